package com.example.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 列表行：内容占满一行，右边藏着菜单，左滑过半松手即展开，否则收回；
 * 点内容时菜单开着就收起，关着就当作点了所在ListView的第pos行
 */
public class TSlidLayout extends HorizontalScrollView {

	public int pos;
	private View content, menu;

	public TSlidLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void addItemAndMenu(View content, View menu) {
		this.content = content;
		this.menu = menu;
		LinearLayout row = new LinearLayout(getContext());
		row.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.addView(menu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		removeAllViews();
		addView(row);
		content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getScrollX() > 0) {
					smoothScrollTo(0, 0);
					return;
				}
				ViewParent p = getParent();
				while (p != null && !(p instanceof ListView)) {
					p = p.getParent();
				}
				if (p != null) {
					ListView lv = (ListView) p;
					lv.performItemClick(TSlidLayout.this, pos, lv.getAdapter().getItemId(pos));
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 内容宽度等于本行宽度
		if (content != null) {
			content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (menu != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			super.onTouchEvent(ev);
			smoothScrollTo(getScrollX() > menu.getWidth() / 2 ? menu.getWidth() : 0, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
