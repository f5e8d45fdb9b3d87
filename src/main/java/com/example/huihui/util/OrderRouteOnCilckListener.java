package com.example.huihui.util;

public interface OrderRouteOnCilckListener {

	/**
	 * Reports a click on the view with the given id in the row at position.
	 */
	void OnClicked(int id, int position);
}
