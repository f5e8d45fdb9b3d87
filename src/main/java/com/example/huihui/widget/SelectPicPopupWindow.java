package com.example.huihui.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.huihui.ui.R;

/**
 * 从底部弹出的菜单窗口：全宽、半透明底，点菜单以外的地方关闭
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(View menuView) {
		super(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setOutsideTouchable(true);
	}
}
