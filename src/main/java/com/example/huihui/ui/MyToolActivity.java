/*
 * Shows a tools menu whose two rows each open a separate list screen: one for adverts and one for
 * customer service.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.util.IntentUtil;

/*
 * 我的工具
 */
public class MyToolActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = MyToolActivity.class.getSimpleName();
	/**
	 * Initialised at construction so the click listeners can pass the activity as the launch
	 * context.
	 */
	private Activity mActivity = this;
	private LinearLayout lv_myAdvert;
	private LinearLayout lv_customService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tool);
		//设置标题的颜色
		setTitleColor();
		//返回监听
		setBackButtonListener();
		setView();
		
		lv_myAdvert = (LinearLayout) findViewById(R.id.lv_myAdvert);
		lv_myAdvert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyAdvertList.class);
			}
		});
		lv_customService = (LinearLayout) findViewById(R.id.lv_customService);
		lv_customService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyCustomServiceList.class);
			}
		});
	}	
}
