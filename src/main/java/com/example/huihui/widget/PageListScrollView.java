package com.example.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时告诉监听者滚动位置、是否已滚到底部的ScrollView（用于吸顶和分页加载）
 */
public class PageListScrollView extends ScrollView {

	private OnScrollToBottomListener onScrollToBottomListener;
	private OnScrollListener onScrollListener;

	public PageListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
		onScrollToBottomListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
		if (onScrollToBottomListener != null && getChildCount() > 0) {
			onScrollToBottomListener.onScrollBottomListener(
					t + getHeight() >= getChildAt(0).getMeasuredHeight());
		}
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
