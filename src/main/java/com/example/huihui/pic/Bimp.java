package com.example.huihui.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 选好待上传的图片：drr 为图片文件路径，bmp 为对应位图，mImage_bs 为是否选作封面，
 * max 为已载入位图的张数；big/mid/sml/isFrontCover 为提交时生成的大、中、小图路径和封面标记。
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static Vector<Boolean> mImage_bs = new Vector<Boolean>();
	public static List<String> big = new ArrayList<String>();
	public static List<String> mid = new ArrayList<String>();
	public static List<String> sml = new ArrayList<String>();
	public static List<String> isFrontCover = new ArrayList<String>();
	/** 为 1 时朋友圈列表首条显示刚发布、尚未刷新的本地动态 */
	public static int dynamic = 0;
	/** 刚发布的动态文字 */
	public static String content = "";

	/** 读入本地图片，宽高都缩到 1000 像素以内 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, sampleOptions(path, 1000));
		} finally {
			in.close();
		}
	}

	/** 读入本地图片的小图，宽高都缩到 480 像素以内；文件不在时为 null */
	public static Bitmap getSmallBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath, sampleOptions(filePath, 480));
	}

	private static BitmapFactory.Options sampleOptions(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return options;
	}
}
