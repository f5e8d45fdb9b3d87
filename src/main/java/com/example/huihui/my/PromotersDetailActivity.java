/*
 * Shows a promoter detail layout with the standard title styling and back button; tapping
 * modify_txt opens ModifyDivideActivity.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;

public class PromotersDetailActivity extends BaseActivity {
    private TextView modify_txt;
    private Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_promoters_detail);
              setTitleColor();
              setBackButtonListener();
        modify_txt = (TextView) findViewById(R.id.modify_txt);
        // Only the activity and the target class are passed, so the next screen receives no data
        // about which promoter was being viewed.
        modify_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(mActivity, ModifyDivideActivity.class);
            }
        });
    }
}
