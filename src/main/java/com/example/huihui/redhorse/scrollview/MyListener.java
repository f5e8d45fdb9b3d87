/*
 * Answers both pull-to-refresh and load-more callbacks by posting a delayed message that, 5000 ms
 * later, reports result code 0 back to the same PullToRefreshLayout.
 */
package com.example.huihui.redhorse.scrollview;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener
{
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
	{
		// A Handler made with no arguments binds to the calling thread's looper, so the finish
		// call runs on that thread.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
}
