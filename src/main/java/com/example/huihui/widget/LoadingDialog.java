package com.example.huihui.widget;

import android.app.Dialog;
import android.content.Context;

import com.example.huihui.ui.R;

/**
 * 加载中的提示框：无标题、透明背景，内容为调用者给的布局
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutResId) {
		super(context, R.style.dialog);
		setContentView(layoutResId);
	}
}
