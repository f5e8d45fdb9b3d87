/*
 * Shows a success screen whose message comes from the "tip" intent extra; tapping the success text
 * closes it.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class AddSuccessActivity extends BaseActivity {
	private TextView success_txt,tips;
	private String tip = "成功";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_success);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Replaces the default "成功". If the extra is absent, tip becomes null and tips shows empty
		// text.
		tip = getIntent().getStringExtra("tip");
		success_txt = (TextView) findViewById(R.id.success_txt);
		success_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tips = (TextView) findViewById(R.id.tips);
		tips.setText(tip);
	}

}
