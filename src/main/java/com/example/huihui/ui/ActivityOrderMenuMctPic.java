/*
 * Shows a single large picture whose URL comes from the "imageUrl" intent extra, loading it into
 * the layout's ImageView through ImageManager2 after the shared title, back-button and view setup
 * inherited from BaseActivity.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.huihui.util.ImageManager2;

/**
 * 餐厅大图片
 */
public class ActivityOrderMenuMctPic extends BaseActivity {
	private static final String TAG = ActivityOrderMenuMctPic.class.getSimpleName();
	private Activity mActivity = ActivityOrderMenuMctPic.this;
	private ImageView ivPicture;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_menu_mct_picture);
		setTitleColor();
		setBackButtonListener();
		setView();
		imageUrl = getIntent().getStringExtra("imageUrl");
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		ImageManager2.from(mActivity).displayImage(ivPicture, imageUrl, 0);
	}
}
