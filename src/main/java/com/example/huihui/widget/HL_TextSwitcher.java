package com.example.huihui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * 滚动公告：让给定的TextSwitcher按时轮流显示texts里的各条文字
 */
public class HL_TextSwitcher {

	private final List<String> texts;
	private final Context context;
	private final TextSwitcher switcher;
	private int index;
	private Runnable ticker;
	private long tickPeriod;
	private boolean paused;
	private View.OnAttachStateChangeListener attachListener;

	public HL_TextSwitcher(List<String> texts, final Context context, TextSwitcher switcher) {
		this.texts = texts;
		this.context = context;
		this.switcher = switcher;
		if (switcher.getChildCount() == 0) {
			switcher.setFactory(new ViewSwitcher.ViewFactory() {
				public View makeView() {
					TextView tv = new TextView(context);
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.END);
					return tv;
				}
			});
		}
		if (!texts.isEmpty()) {
			switcher.setCurrentText(texts.get(0));
		}
		// 页面每次加载都为同一个TextSwitcher新建一个，先停掉前一个的轮换
		if (switcher.getTag() instanceof HL_TextSwitcher) {
			HL_TextSwitcher last = (HL_TextSwitcher) switcher.getTag();
			switcher.removeCallbacks(last.ticker);
			switcher.removeOnAttachStateChangeListener(last.attachListener);
		}
		switcher.setTag(this);
		attachListener = new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				if (paused && ticker != null) {
					paused = false;
					v.postDelayed(ticker, tickPeriod);
				}
			}

			public void onViewDetachedFromWindow(View v) {
				if (ticker != null) {
					v.removeCallbacks(ticker);
					paused = true;
				}
			}
		};
		switcher.addOnAttachStateChangeListener(attachListener);
	}

	/** 文字进入时的动画 */
	public void setInanim(int animResId) {
		switcher.setInAnimation(context, animResId);
	}

	/** delay毫秒后开始，每period毫秒换下一条 */
	public void setTime(long delay, final long period) {
		switcher.removeCallbacks(ticker);
		tickPeriod = period;
		paused = false;
		ticker = new Runnable() {
			public void run() {
				if (!texts.isEmpty()) {
					index = (index + 1) % texts.size();
					switcher.setText(texts.get(index));
				}
				switcher.postDelayed(this, tickPeriod);
			}
		};
		switcher.postDelayed(ticker, delay);
	}
}
