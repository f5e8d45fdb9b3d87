package com.example.huihui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.example.huihui.common.Constants;
import com.example.huihui.layout.SildingFinishLayout;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

/**
 * 各界面的基类：标题栏、滑动关闭、提示与配置读写
 */
public class BaseActivity extends FragmentActivity {

	/** 右滑关闭界面 */
	protected void setView() {
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						BaseActivity.this.finish();
					}
				});
	}

	/** 标题栏背景色取 Constants.RGB（"r,g,b"） */
	protected void setTitleColor() {
		FrameLayout titleColor = (FrameLayout) findViewById(R.id.titleColor);
		String RGB = Constants.RGB;
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3) {
				if (!rgb[0].equals("") && !rgb[1].equals("")
						&& !rgb[2].equals("")) {
					int red = Integer.parseInt(rgb[0].trim());
					int green = Integer.parseInt(rgb[1].trim());
					int blue = Integer.parseInt(rgb[2].trim());
					titleColor.setBackgroundColor(Color.rgb(red, green, blue));
				}
			}
		}
	}

	/** 标题栏返回按钮：隐藏键盘并关闭界面 */
	protected void setBackButtonListener() {
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				BaseActivity.this.finish();
				BaseActivity.this.overridePendingTransition(0,
						R.anim.base_slide_right_out);
			}
		});
	}

	protected void hideKeyboard(View view) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showLongToast(String msg) {
		ToastUtil.showLongToast(this, msg);
	}

	protected void showAlertDialog(String title, String msg) {
		AlertDialogUtil.showAlertDialog(this, title, msg);
	}

	protected void dismissAlertDialog() {
		AlertDialogUtil.dismissAlertDialog(this);
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected String getSharedPreferenceValue(String key) {
		return SharedPreferenceUtil.getSharedPreferenceValue(this, key);
	}

	protected void setSharedPreferenceValue(String key, String value) {
		SharedPreferenceUtil.setSharedPreferenceValue(this, key, value);
	}

	protected void setSharedPreferenceValue(String key, long value) {
		SharedPreferenceUtil.setSharedPreferenceValue(this, key, value);
	}
}
