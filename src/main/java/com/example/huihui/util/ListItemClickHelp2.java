package com.example.huihui.util;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemClickHelp2 {

	/**
	 * Reports a click on a view inside a list row: which is the clicked view's id, id the row's member id.
	 */
	void onClick(View item, ViewGroup widget, int position, int which, String id);
}
