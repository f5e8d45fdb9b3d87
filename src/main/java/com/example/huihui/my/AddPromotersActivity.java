/*
 * Shows the add-promoter layout and applies BaseActivity's shared title and back-button setup; it
 * contains no other logic.
 */
package com.example.huihui.my;

import android.os.Bundle;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

//添加推广员
public class AddPromotersActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_promoters);

		//初始化顶部
		setTitleColor();
		// 设置返回监听
		setBackButtonListener();
	}

	
}
