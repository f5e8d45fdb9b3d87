/*
 * Shows one image from a URL, and a tap on the image closes the host activity. A long press on the
 * image or a tap on the save icon opens a one-item dialog. Choosing that item starts
 * SaveImageTask, which writes mBitmap as a JPEG named by the current time into a folder on
 * external storage, then sends a media scanner broadcast for that folder. The URL goes through the
 * arguments Bundle, and mBitmap is downloaded once in initView and shared by both save paths.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("ValidFragment")
public class PictrueFragment extends Fragment {
	
	private Fragment mActivity=this;
	private ImageView iv;
	private String url;
	private Bitmap mBitmap;
	private ImageView save;
	private int resId;
	private String sdcard = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * The folder is created only when SaveImageTask runs, and it is the one both the save and the
	 * scan broadcast use.
	 */
	private File file = new File(sdcard + "/城与城");

	/**
	 * Android needs this no-argument constructor to recreate the fragment; the URL then comes back
	 * from the arguments.
	 */
	public PictrueFragment() {
	}

	@SuppressLint("ValidFragment")
	public PictrueFragment(String url) {
		this.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the URL from the arguments instead of the field means it is still there after
		// the framework recreates the fragment with the empty constructor.
		url = getArguments().getString("url");
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.scale_pic_item, null);
		initView(root);
		return root;
	}

	private void initView(View root) {
		iv = (ImageView) root.findViewById(R.id.scale_pic_item);
		iv.setScaleType(ScaleType.FIT_XY);
		// ImageManager2 fills the visible image, while the mBitmap decoded just below is the copy
		// that gets saved.
		ImageManager2.from(getActivity()).displayImage(iv, url,
				R.mipmap.b22);
		try {
			// If the download or the decode throws, the exception is only printed and mBitmap
			// stays null.
			mBitmap = getBitmapFromUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		iv.setOnLongClickListener(new OnLongClickListenerImpl());
		
		save = (ImageView) root.findViewById(R.id.save);
		save.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(getActivity());
				String[] items = { "保存图片" };
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The scan broadcast is sent right after the task starts, and it points at
						// the folder, not at the new file.
						new SaveImageTask().execute(mBitmap);
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						// 通知媒体扫描器扫描图片目录
						getActivity().sendBroadcast(intent);
					}
				});
				builder.show();
			}
		});
		
		
		
	}

	/**
	 * Opens the URL and decodes the stream with BitmapFactory, which returns null for data it
	 * cannot decode. I/O errors are passed on to the caller.
	 */
	public Bitmap getBitmapFromUrl(String url) throws Exception {
		URL mUrl = new URL(url);
		BufferedInputStream bis = new BufferedInputStream(mUrl.openConnection().getInputStream());
		Bitmap bitmap = BitmapFactory.decodeStream(bis);
		bis.close();
		return bitmap;
	}

	/**
	 * Shows the same dialog as the save icon. Returning true consumes the long press, so the tap
	 * listener that would finish the activity does not also fire.
	 */
	private class OnLongClickListenerImpl implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			Builder builder = new AlertDialog.Builder(getActivity());
			String[] items = { "保存图片" };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new SaveImageTask().execute(mBitmap);
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					// 通知媒体扫描器扫描图片目录
					getActivity().sendBroadcast(intent);
				}
			});
			builder.show();
			return true;
		}
	}

	/**
	 * The result starts as the failure string and is replaced with the success text, which
	 * includes the folder path, only after saveJpeg returns without throwing.
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			String result = getResources().getString(
					R.string.save_picture_failed);
			try {
				if (!file.exists()) {
					// 如果文件夹不存在则创建
					file.mkdirs();
				}
				// Create a media file name
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				// java.sql.Date is a subclass of java.util.Date, so the formatter accepts it. The
				// name has one-second resolution, so two saves in the same second get the same
				// file name.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				// 以时间命名
				File mediaFile = new File(file.getAbsolutePath(), str + ".jpg");
				Util.saveJpeg(params[0], mediaFile);
				result = getResources().getString(
						R.string.save_picture_success,
						file.getAbsolutePath());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
					.show();
			iv.setDrawingCacheEnabled(false);
		}

	}

}
