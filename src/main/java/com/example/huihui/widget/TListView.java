package com.example.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 行内可左滑出菜单（TSlidLayout）的ListView
 */
public class TListView extends ListView {

	public TListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 收起所有行已滑出的菜单 */
	public void hideAllMenuView() {
		for (int i = 0; i < getChildCount(); i++) {
			hideMenu(getChildAt(i));
		}
	}

	private void hideMenu(View v) {
		if (v instanceof TSlidLayout) {
			((TSlidLayout) v).smoothScrollTo(0, 0);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				hideMenu(g.getChildAt(i));
			}
		}
	}
}
