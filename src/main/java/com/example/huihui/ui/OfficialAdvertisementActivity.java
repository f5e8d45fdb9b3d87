/*
 * Shows an advertisement's title and remark text, passed in as the AdTitle and AdRemark intent
 * extras, using the title bar and back button set up by BaseActivity.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.widget.TextView;

public class OfficialAdvertisementActivity extends BaseActivity {
    private String remark;
    private TextView remarkView;
    private String title;
    private TextView txttitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_advertisement);
        setTitleColor();
        setBackButtonListener();
        setView();
        // A missing extra is null, and TextView.setText shows null as empty text.
        remark = getIntent().getStringExtra("AdRemark");
        title = getIntent().getStringExtra("AdTitle");
        txttitle = (TextView) findViewById(R.id.txtTitle);
        txttitle.setText(title);
        remarkView = (TextView) findViewById(R.id.remrk);
        remarkView.setText(remark);
    }

}
