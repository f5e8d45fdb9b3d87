package com.example.huihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.huihui.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：先显示默认图，后台经 HttpUtils 下载，缓存在内存和 FileCache 的目录里(存下载的原字节，
 * 图片地址到缓存文件的对应记在 SharedPreferences "image_cache")。
 */
public class ImageManager2 {
	private static final String TAG = "ImageManager2";
	private static ImageManager2 instance;

	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	// 每个 ImageView 最后要显示的图片，列表复用 View 时旧的下载结果不再覆盖
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final FileCache fileCache;
	private final SharedPreferences fileIndex;

	private ImageManager2(Context context) {
		fileCache = new FileCache(context);
		fileIndex = context.getSharedPreferences("image_cache", Context.MODE_PRIVATE);
	}

	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2(context.getApplicationContext());
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int defaultRes) {
		displayImage(imageView, url, defaultRes, 0, 0, 0);
	}

	/** corner: 圆角半径(像素)，0 为直角 */
	public void displayImage(ImageView imageView, String url, int defaultRes, int corner) {
		displayImage(imageView, url, defaultRes, 0, 0, corner);
	}

	/** 图片缩放到 width x height 像素后显示 */
	public void displayImage(ImageView imageView, String url, int defaultRes, int width, int height) {
		displayImage(imageView, url, defaultRes, width, height, 0);
	}

	private void displayImage(ImageView imageView, String url, int defaultRes, int width, int height, int corner) {
		final String key = url + "#" + width + "x" + height + "#" + corner;
		wanted.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		if (url == null || url.equals("")) {
			return;
		}
		load(imageView, url, width, height, corner, new AsyncImageLoader.ImageCallBack() {
			public void imageLoad(ImageView view, Bitmap loaded) {
				if (key.equals(wanted.get(view))) {
					view.setImageBitmap(loaded);
				}
			}
		});
	}

	/** 后台取图，取到后在主线程交给 callBack */
	void load(final ImageView imageView, final String url, final int width, final int height, final int corner,
			final AsyncImageLoader.ImageCallBack callBack) {
		new AsyncTask<Void, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmap(url, width, height, corner, true);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					callBack.imageLoad(imageView, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 依次查内存、本地缓存文件，download 为 true 时再从网络下载并存入本地；都没有时返回 null */
	Bitmap getBitmap(String url, int width, int height, int corner, boolean download) {
		String key = url + "#" + width + "x" + height + "#" + corner;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		String path = fileIndex.getString(url, null);
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null && download) {
			byte[] data = null;
			try {
				InputStream in = HttpUtils.getStreamFromURL(url);
				if (in != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try {
						HttpUtils.copy(in, bytes);
					} finally {
						in.close();
					}
					data = bytes.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (Exception e) {
				Log.e(TAG, "图片下载失败: " + url, e);
			}
			if (bitmap != null) {
				String saved = fileCache.addBytesToSdCard(data);
				if (saved != null) {
					fileIndex.edit().putString(url, saved).commit();
				}
			}
		}
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		if (corner > 0) {
			bitmap = roundCorner(bitmap, corner);
		}
		memoryCache.put(key, bitmap);
		return bitmap;
	}

	/** 把 url 的图片存成 to：有本地缓存文件(下载的原字节)就照抄，没有时把 bitmap 存成 JPEG */
	void keep(String url, Bitmap bitmap, File to) {
		String path = fileIndex.getString(url, null);
		try {
			to.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(to);
			try {
				if (path != null && new File(path).isFile()) {
					InputStream in = new FileInputStream(path);
					try {
						HttpUtils.copy(in, out);
					} finally {
						in.close();
					}
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "图片保存失败: " + to, e);
		}
	}

	private static Bitmap roundCorner(Bitmap bitmap, int corner) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
		return output;
	}
}
