package com.example.huihui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Util {

	/** 位图转 PNG 字节(微信分享缩略图用)，needRecycle 时转完回收位图 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** 把图片以 JPEG(质量100)写入文件，写完或出错都关闭文件 */
	public static void saveJpeg(Bitmap image, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 取网上的图片缩成 size×size 的分享缩略图字节，读完关闭连接；取到的不是图片时为 null。须在后台线程调用
	 */
	public static byte[] loadThumb(URL u, int size) throws IOException {
		Bitmap bmp;
		InputStream in = u.openStream();
		try {
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bmp == null) {
			return null;
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, size, size, true);
		bmp.recycle();
		return bmpToByteArray(thumbBmp, true);
	}
}
