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
	}

	/** 文字进入时的动画 */
	public void setInanim(int animResId) {
		switcher.setInAnimation(context, animResId);
	}

	/** delay毫秒后开始，每period毫秒换下一条 */
	public void setTime(long delay, final long period) {
		switcher.postDelayed(new Runnable() {
			public void run() {
				if (!texts.isEmpty()) {
					index = (index + 1) % texts.size();
					switcher.setText(texts.get(index));
				}
				switcher.postDelayed(this, period);
			}
		}, delay);
	}
}
