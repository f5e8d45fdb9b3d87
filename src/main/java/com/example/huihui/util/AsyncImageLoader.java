package com.example.huihui.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * 异步取图：已缓存(内存或本地文件)的返回一份副本(调用方可自行回收)，否则返回 null，后台下载完成后回调 imageLoad。
 * 返回的图片也存在 keptPath，编辑海报时没换的海报照此再上传。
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
			return null;
		}
		manager.keep(imageUrl, bitmap, new File(keptPath(imageUrl)));
		return bitmap.copy(bitmap.getConfig(), false);
	}

	/** loadBitmap 交出的 imageUrl 的图片存在这里：SD 卡 cityandcity/CacheDir/<地址最后一段> */
	public static String keptPath(String imageUrl) {
		return Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
	}
}
