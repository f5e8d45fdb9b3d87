package com.example.huihui.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 圆角网络图片：下载与缓存交给 ImageManager2。
 */
public class ImageManager {
	private final ImageManager2 loader;

	private ImageManager(Context context) {
		loader = ImageManager2.from(context);
	}

	public static ImageManager from(Context context) {
		return new ImageManager(context);
	}

	/** 先显示 defaultRes，图片到后按 corner 像素的圆角显示 */
	public void displayImage(ImageView imageView, String url, int defaultRes, int corner) {
		loader.displayImage(imageView, url, defaultRes, corner);
	}
}
