package com.example.huihui.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 超链接文字：点击时打开给定的Intent。
 */
public class MyClickableSpan extends ClickableSpan {

	private final Context context;
	private final Intent intent;

	public MyClickableSpan(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(intent);
	}
}
