/*
 * ListView meant to sit inside a scrolling parent. It measures itself at its full content height
 * so that the parent does the scrolling. It also keeps a loading flag that is tied to an optional
 * footer view.
 */
package com.example.huihui.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.example.huihui.ui.R;

/**
 *	嵌套在滚动容器中时展开全部高度的ListView
 */
public class ImbeddedListView extends ListView {
	private boolean isLoading;
	private View footer;
	public ImbeddedListView(Context context) {
		super(context);
	}

	public ImbeddedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImbeddedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//防止listview的高度只是一行的高度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest value that fits the 30 size bits of a MeasureSpec,
		// so AT_MOST lets the list take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * 加载完成时调用 隐藏loadingView
	 */
	public void loadComplete() {
		// Both this method and startLoading leave isLoading untouched while footer is null.
		if (footer != null) {
			isLoading = false;
			footer.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		}

	}

	/**
	 * 开始加载数据是调用
	 */
	public void startLoading() {
		if (footer != null) {
			isLoading = true;
			footer.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断是否正在加载数据
	 */
	public boolean isLoading() {
		return isLoading;
	}
}
