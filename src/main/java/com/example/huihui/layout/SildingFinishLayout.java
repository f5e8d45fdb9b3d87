package com.example.huihui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 向右滑动关闭界面的布局：手指向右拖动时整个界面跟着移动，
 * 松开时超过宽度的三分之一就滑出屏幕并通知监听器关闭界面，否则弹回原处。
 */
public class SildingFinishLayout extends RelativeLayout {

	private OnSildingFinishListener onSildingFinishListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private int downX, downY;
	private boolean isSilding;
	private boolean isFinish;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
		this.onSildingFinishListener = onSildingFinishListener;
	}

	// 水平向右的拖动由本布局接管，其余的交给子控件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if ((int) ev.getRawX() - downX > mTouchSlop
					&& Math.abs((int) ev.getRawY() - downY) < mTouchSlop) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - downX;
			if (dx > mTouchSlop) {
				isSilding = true;
			}
			if (isSilding) {
				scrollTo(-Math.max(dx, 0), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isSilding = false;
			isFinish = getScrollX() <= -getWidth() / 3;
			// 滑出屏幕或弹回原处
			int target = isFinish ? -getWidth() : 0;
			mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
			postInvalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			if (mScroller.isFinished() && isFinish) {
				isFinish = false;
				if (onSildingFinishListener != null) {
					onSildingFinishListener.onSildingFinish();
				}
			}
		}
	}

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
