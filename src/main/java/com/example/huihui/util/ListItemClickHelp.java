package com.example.huihui.util;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemClickHelp {

	/**
	 * Reports a click on a view inside a list row: which is the clicked view's id.
	 */
	void onClick(View item, ViewGroup widget, int position, int which);
}
