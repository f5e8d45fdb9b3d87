package com.example.huihui.redhorse.scrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

/**
 * 下拉刷新、上拉加载的布局。布局里的第一个子控件是被拉动的内容：它实现了Pullable就按它判断能否拉动，
 * 否则在它滚到顶（底）时才能下拉（上拉）。头部和尾部由本控件加上。
 * 拉过头部（尾部）的高度后松手就调用OnRefreshListener，处理完后要调用refreshFinish（loadmoreFinish）。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	private float lastY;
	/** 下拉的距离（>=0）和上拉的距离（<=0） */
	private float pullDownY, pullUpY;
	private View pullableView, refreshView, loadmoreView;
	private ImageView refreshImage;
	private TextView refreshStateText, loadStateText;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** imageUrl不为空时，头部显示这张图片 */
	public void setOnRefreshListener(OnRefreshListener listener, String imageUrl) {
		mListener = listener;
		if (imageUrl != null && imageUrl.length() > 0) {
			ImageManager2.from(getContext()).displayImage(refreshImage, imageUrl, R.mipmap.arrow_down);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pullableView = getChildAt(0);
		refreshView = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_head, this, false);
		loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.pull_load_more, this, false);
		addView(refreshView);
		addView(loadmoreView);
		refreshImage = (ImageView) refreshView.findViewById(R.id.pull_refresh_image);
		refreshStateText = (TextView) refreshView.findViewById(R.id.pull_refresh_text);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.pull_load_text);
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/** direction小于0问能否下拉，大于0问能否上拉 */
	private boolean canPull(int direction) {
		if (pullableView instanceof Pullable) {
			return direction < 0 ? ((Pullable) pullableView).canPullDown() : ((Pullable) pullableView).canPullUp();
		}
		return !pullableView.canScrollVertically(direction);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动距离为手指移动的一半，显得有阻力
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (state == REFRESHING || state == LOADING || state == DONE) {
				break;
			}
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPull(-1))) {
				pullDownY = Math.max(0, pullDownY + dy);
			} else if (pullUpY < 0 || (dy < 0 && canPull(1))) {
				pullUpY = Math.min(0, pullUpY + dy);
			} else {
				break;
			}
			changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH
					: -pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			requestLayout();
			// 拉动时内容控件不再响应这次触摸（不滚动、不点击）
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				moveTo(refreshView.getMeasuredHeight(), 0);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				moveTo(0, -loadmoreView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
				moveTo(0, 0);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 刷新结束，refreshResult为SUCCEED或FAIL；显示结果一秒后收起头部 */
	public void refreshFinish(int refreshResult) {
		refreshStateText.setText(refreshResult == SUCCEED ? R.string.pull_refresh_succeed : R.string.pull_refresh_fail);
		finish();
	}

	/** 加载结束，loadResult为SUCCEED或FAIL；显示结果一秒后收起尾部 */
	public void loadmoreFinish(int loadResult) {
		loadStateText.setText(loadResult == SUCCEED ? R.string.pull_load_succeed : R.string.pull_load_fail);
		finish();
	}

	private void finish() {
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				moveTo(0, 0);
			}
		}, 1000);
	}

	/** 以动画把头部、尾部移到指定的拉动距离，都收起后回到初始状态 */
	private void moveTo(float downY, float upY) {
		final float fromDown = pullDownY, fromUp = pullUpY;
		final float toDown = downY, toUp = upY;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				if (f == 1f && toDown == 0 && toUp == 0 && state == DONE) {
					changeState(INIT);
				}
				requestLayout();
			}
		});
		animator.start();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshStateText.setText(R.string.pull_to_refresh);
			loadStateText.setText(R.string.pull_up_to_load);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateText.setText(R.string.pull_release_to_refresh);
			break;
		case REFRESHING:
			refreshStateText.setText(R.string.pull_refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.pull_release_to_load);
			break;
		case LOADING:
			loadStateText.setText(R.string.pull_loading);
			break;
		}
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
