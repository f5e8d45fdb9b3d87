package com.example.huihui.util;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemClickHelp3 {

	/**
	 * Reports a click on a view inside a list row: which is the clicked view's id, the rest that row's data.
	 */
	void onClick(View item, ViewGroup widget, int position, int which, String remark, String cid, String status,
			String chajia, String price);
}
