package com.example.huihui.chat.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Map;

/**
 * 把文字中的表情代码（如"[哭]"）换成表情图片，图片按faceMap里的资源名在drawable或mipmap中查找。
 * 原文已有的样式（如超链接）保留。
 */
public class ImageSpan {

	private final Context context;
	private final Map<String, String> faceMap;

	public ImageSpan(Context context, Map<String, String> faceMap) {
		this.context = context;
		this.faceMap = faceMap;
	}

	public Spanned getImageSpan(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String str = text.toString();
		for (Map.Entry<String, String> face : faceMap.entrySet()) {
			int resId = context.getResources().getIdentifier(face.getValue(), "drawable", context.getPackageName());
			if (resId == 0) {
				resId = context.getResources().getIdentifier(face.getValue(), "mipmap", context.getPackageName());
			}
			if (resId == 0) {
				continue;
			}
			String key = face.getKey();
			for (int start = str.indexOf(key); start >= 0; start = str.indexOf(key, start + key.length())) {
				builder.setSpan(new android.text.style.ImageSpan(context, resId), start,
						start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
