/*
 * Shows a title and text passed in the "title" and "content" intent extras, turning each literal
 * "/n" in the content into a line break, so "a/nb" appears on two lines.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.widget.TextView;

public class FullBackAgreementActivity extends BaseActivity{
	private TextView ftitle,fcontent;
	private String content,title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_back_agreement);
		setTitleColor();
		setBackButtonListener();
		setView();
		ftitle = (TextView) findViewById(R.id.txtTitle);
		fcontent = (TextView) findViewById(R.id.txt);
		content = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		String myString = content.replace("/n","\n");
		ftitle.setText(title);
		fcontent.setText(myString);
	}

}
