package com.example.huihui.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步取图：已缓存(内存或本地文件)的返回一份副本(调用方可自行回收)，否则返回 null，后台下载完成后回调 imageLoad。
 */
public class AsyncImageLoader {

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public Bitmap loadBitmap(ImageView imageView, String imageUrl, ImageCallBack callBack) {
		ImageManager2 manager = ImageManager2.from(imageView.getContext());
		Bitmap bitmap = manager.getBitmap(imageUrl, 0, 0, 0, false);
		if (bitmap == null) {
			manager.load(imageView, imageUrl, 0, 0, 0, callBack);
		}
		return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
	}
}
