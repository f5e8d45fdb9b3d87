/*
 * Collects poster images for one service, lets the user mark one as the cover, and uploads them
 * together with the service fields passed in by intent; it can also load the posters of an
 * existing service and take that service off sale. The images live in static lists on Bimp that
 * are kept parallel by index: drr holds file paths, bmp the decoded bitmaps, mImage_bs the cover
 * flags and max how many paths have been decoded. The camera, gallery, crop, delete and
 * poster-loading paths edit those lists, and GridAdapter renders them with one extra "add" cell.
 * Pressing btnVerify derives the big, mid, sml and isFrontCover lists, which ActivitySubmitTask
 * then reads by the same index.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.R;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.Bimp;
import com.example.huihui.pic.FileUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.AsyncImageLoader;
import com.example.huihui.util.AsyncImageLoader.ImageCallBack;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePosterActivity extends BaseActivity {
	private static String TAG = "ServicePosterActivity";
	private Activity mActivity = this;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private SelectPicPopupWindow menuWindow;
	private Button btnVerify, btnUnder;
	private AlertDialog dialog;
	private File cameraFile, cropFile;
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static final int CROP_PICTURE = 1003;
	private String path = "";
	/**
	 * These paths are built once, when the class loads, so the timestamp suffix stays fixed for
	 * the whole process. For example, SD_CARD_IMAGE_S + 0 + ".jpg" names the same small thumbnail
	 * on every submit, and saveImage overwrites it each time.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir";
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR + "/dynamic_Nomal.jpg";
	public static String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR + "/big"
			+ System.currentTimeMillis();
	public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR + "/small"
			+ System.currentTimeMillis();
	public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR + "/middle"
			+ System.currentTimeMillis();
	public static final String SD_CARD_IMAGE_P = SD_CARD_TEMP_DIR + "/poster"
			+ System.currentTimeMillis();
	/**
	 * Index into the Bimp lists of the image currently flagged as cover, or -1 when none is
	 * flagged. changeState, delete and ActivityPosterTask keep it in step with mImage_bs.
	 */
	private int lastPosition = -1;
	/**
	 * Set during a submit click when at least one image is flagged as cover. The upload only
	 * starts when it is true.
	 */
	private Boolean flag = false;
	/**
	 * Paths of every image removed in this activity. delete passes each of them to
	 * FileUtils.delFile.
	 */
	private List<String> del = new ArrayList<String>();
	private ServiceRecordActivity svcList;

	private JSONObject svcInfo;
	private JSONArray posterList;
	private String svcId; // 修改服务时服务的id
	private String type, SvcInfo;
	/**
	 * Holds the service fields from the previous screen. ActivitySubmitTask reads every key with
	 * getString, so one missing key throws inside doInBackground and the request is never sent.
	 */
	private JSONObject registInfo = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_poster);
		ExitApplication.getInstance().addActivity(this);
		setBackButtonListener();
		setView();
		setTitleColor();
		svcList = ServiceRecordActivity.getInstance();
		// The Bimp lists are static, so they are emptied before Init creates the adapter. Without
		// this, images left from an earlier visit would appear in the grid and be uploaded again.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.mImage_bs.clear();
		Bimp.max = 0;
		Bimp.isFrontCover.clear();
		SvcInfo = getIntent().getStringExtra("svcInfo");
		type = getIntent().getStringExtra("type");
		String registInfoStr = getIntent().getStringExtra("registInfo");
		// A JSONException here is only printed, which leaves registInfo as the empty object from
		// its field initializer.
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Init();
		// A non-empty type means an existing service is being shown. Its id is read, its posters
		// are fetched in the background, and the take-down button is shown only while Status
		// equals "SVCSelling".
		if (type != null && !type.equals("")) {
			SvcInfo = getIntent().getStringExtra("svcInfo");

			try {
				svcInfo = new JSONObject(SvcInfo);
				svcId = svcInfo.getString("ServiceID");
				new ActivityPosterTask().execute(svcId);
				if (svcInfo.getString("Status") != null
						&& svcInfo.getString("Status").equals("SVCSelling")) {
					btnUnder.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The derived lists are cleared and rebuilt on every press, so pressing submit
				// twice does not leave duplicate entries for ActivitySubmitTask.
				Bimp.big.clear();
				Bimp.mid.clear();
				Bimp.sml.clear();
				Bimp.isFrontCover.clear();
				flag = false;
				// Each bitmap i gets a small and a mid thumbnail written to disk, and its original
				// path goes to big. For three images with the cover at index 1, isFrontCover ends
				// up as "0","1","0" and flag becomes true.
				for (int i = 0; i < Bimp.bmp.size(); i++) {
					Bitmap picture = Bimp.bmp.get(i);
					// setImageSize stretches to exactly 105x65 (and 223x139 for the mid thumbnail)
					// without keeping the aspect ratio. A 450x280 crop becomes 105x65.
					Bitmap smlphoto = setImageSize(picture, 105, 65);
					saveImage(smlphoto, SD_CARD_IMAGE_S + i + ".jpg");
					Bimp.sml.add(SD_CARD_IMAGE_S + i + ".jpg");
					Bitmap midphoto = setImageSize(picture, 223, 139);
					saveImage(midphoto, SD_CARD_IMAGE_M + i + ".jpg");
					Bimp.mid.add(SD_CARD_IMAGE_M + i + ".jpg");
					Bimp.big.add(Bimp.drr.get(i));

					if (Bimp.mImage_bs.elementAt(i)) {
						Bimp.isFrontCover.add("1");
					} else {
						Bimp.isFrontCover.add("0");
					}
					if (Bimp.isFrontCover.get(i).equals("1")) {
						flag = true;
					}
				}
				// The checks run in order: no images at all shows a toast asking for an image
				// first; images with no cover ask for a cover to be set; only otherwise does the
				// upload start.
				if (Bimp.bmp.size() == 0) {
					showLongToast("请先上传图片");
				} else if (!flag) {
					showLongToast("请先设置某一张图片为封面");
				} else {
					// When no service id came in with the intent, "0" is sent as serviceId.
					if (svcId == null || svcId.equals("")) {
						svcId = "0";
					}
					new ActivitySubmitTask().execute(svcId);
				}
			}
		});
		btnUnder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialog();
			}
		});
		// In "detail" mode the grid stops taking clicks and the submit button is hidden, so the
		// images can be viewed but not changed.
		if (type != null && type.equals("detail")) {
			noScrollgridview.setEnabled(false);
			btnVerify.setVisibility(View.GONE);
		}

	}

	public void Init() {
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		btnUnder = (Button) findViewById(R.id.btnUnder);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// getCount returns bmp.size() + 1, so the position equal to bmp.size() is the
				// trailing add cell and opens the camera/gallery menu. Any lower position is an
				// existing image and opens the cover/delete dialog.
				if (arg2 == Bimp.bmp.size()) {
					menuWindow = new SelectPicPopupWindow(mActivity);
					// 显示窗口
					menuWindow.showAtLocation((View)
							ServicePosterActivity.this.findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				} else {

					Log.d(TAG, "arg:" + arg2);
					dialog(arg2);
				}
			}
		});
	}

	/**
	 * Shows a non-cancellable confirmation built from a shared layout. The merchant, shop and
	 * amount rows are hidden, leaving only the question and two buttons. Nothing happens when the
	 * activity is already finishing.
	 */
	private void showDialog() {
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.context_card_transcation_dialog, null);

			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
					.create();

			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			// The content view is replaced after show(), so the custom layout takes the place of
			// the default alert content.
			conflictBuilder.getWindow().setContentView(layout);

			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			View view = layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

			title.setText("您确定要下架此商品？");
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			btnCancel.setText("取消");
			btnSubmit.setText("确定");

			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					// 下架
					new LoadServiceOptionTask().execute("3", svcId);
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					conflictBuilder.dismiss();

				}

			});

		}

	}

	/**
	 * Offers two actions for the tapped image. Item 0 makes it the cover through changeState, and
	 * item 1 removes it through delete; both receive the grid position.
	 */
	protected void dialog(int arg) {
		final int position = arg;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		final String[] arrayPlanning = { "设置封面", "删除" };

		builder.setTitle("请选择");
		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					changeState(position);
					dialog.dismiss();
					break;
				case 1:
					delete(position);
					dialog.dismiss();
					break;
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	/**
	 * Only one image should carry the cover flag, so the previous cover is cleared before the
	 * tapped one is toggled. With lastPosition 1 and position 3, index 1 becomes false, index 3
	 * becomes true and lastPosition becomes 3.
	 */
	public void changeState(int position) {
		Log.d(TAG, "position:" + position);
		Log.d(TAG, "lastPosition:" + lastPosition);
		Log.d(TAG, "mImage_bs:" + Bimp.mImage_bs.size());
		if (lastPosition != -1) {
			Bimp.mImage_bs.setElementAt(false, lastPosition);
		}
		Bimp.mImage_bs.setElementAt(!Bimp.mImage_bs.elementAt(position),
				position);
		lastPosition = position;

		adapter.update();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private boolean shape;

		public GridAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.published_poster_item,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.txtSelected = (TextView) convertView
						.findViewById(R.id.txtSelected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell width comes from the screen width, and the height copies it to make a
			// square. A 720 px screen gives (720 - 100) / 2 = 310 px; a 320 px screen gives (320 -
			// 60) / 2 = 130 px.
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams(); // 取图片控件当前的布局参数
			if (width <= 320) {
				linearParams.width = (width - 60) / 2;
			} else {
				linearParams.width = (width - 100) / 2;
			}
			linearParams.height = linearParams.width;
			holder.image.setLayoutParams(linearParams);
			holder.image.setScaleType(ScaleType.FIT_XY);

			if (position == Bimp.bmp.size()) {
				holder.txtSelected.setVisibility(View.GONE);
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.mipmap.icon_addpic_unfocused));
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
				// mImage_bs must have an entry for every index in bmp, because elementAt throws
				// when the flag list is shorter than the bitmap list.
				if (Bimp.mImage_bs.elementAt(position)) {
					holder.txtSelected.setVisibility(View.VISIBLE);
					holder.txtSelected.setText("封面");
				} else {

					holder.txtSelected.setVisibility(View.GONE);
					holder.txtSelected.setText("");
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public TextView txtSelected;
		}

		/**
		 * loading() runs on a worker thread, so refreshes are posted here as message 1.
		 * notifyDataSetChanged then runs on the thread that created the adapter, which is the UI
		 * thread since Init builds it.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes paths from drr, starting at index max, until max reaches drr.size(), and posts a
		 * refresh after each one and again at the end. Callers that have already appended a bitmap
		 * and raised max, such as onActivityResult, therefore get only the final refresh.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// For example, with drr holding 3 paths and max at 1, paths 1 and 2 are
						// decoded and appended to bmp, max reaches 3, and the loop ends after
						// posting message 1.
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);

								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;

		public SelectPicPopupWindow(Activity context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_popupwindows, null);

			Button bt1 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doTakePhoto();
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doPickPhotoFromGallery();
					dismiss();
				}
			});

			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dismiss();
				}
			});

			setContentView(mMenuView);

			setWidth(LayoutParams.MATCH_PARENT);

			setHeight(LayoutParams.WRAP_CONTENT);

			setFocusable(true);

			setAnimationStyle(R.style.AnimBottom);

			ColorDrawable dw = new ColorDrawable(0xb0000000);

			setBackgroundDrawable(dw);

			mMenuView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

	}

	/**
	 * Removes one image from all three parallel lists and shifts the cover index to match. With
	 * the cover at 3, deleting 1 moves lastPosition to 2; deleting the cover itself resets it to
	 * -1.
	 */
	public void delete(int position) {

		String newStr = Bimp.drr.get(position);
		Bimp.drr.remove(position);
		Bimp.bmp.remove(position);

		if (Bimp.mImage_bs.get(position)) {
			lastPosition = -1;
		} else if (lastPosition > position) {
			lastPosition--;
		}
		Bimp.mImage_bs.remove(position);
		// max is lowered together with drr so the two stay equal. Otherwise loading() would try to
		// decode an index past the end of drr.
		Bimp.max--;
		del.add(newStr);
		// The whole del list is passed to FileUtils.delFile on every call, each entry with ".jpg"
		// appended, not just the path removed now.
		for (int i = 0; i < del.size(); i++) {
			FileUtils.delFile(del.get(i) + ".jpg");
		}
		adapter.update();
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * The camera result only starts a crop. The gallery result is decoded directly, and the crop
	 * result is decoded from cropFile. In each case a cancelled result returns before anything is
	 * added.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;

		System.out.println("照片:" + data);
		if (TAKE_CAMERA_ID == requestCode) {
			if (resultCode == RESULT_OK) {
				// photo stays null in this branch, so nothing is added yet. The image is appended
				// when the crop activity reports back under CROP_PICTURE.
				if (cameraFile != null && cameraFile.exists()) {
					Uri uri = Uri.fromFile(cameraFile);
					getCropImageIntent(uri);
				}
			} else {
				return;
			}
		}
		if (TAKE_GALLERY_ID == requestCode) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// path is overwritten with the file path resolved from the gallery uri,
					// replacing the one doPickPhotoFromGallery prepared. It may be null when the
					// uri cannot be resolved, while the bitmap is still read from the stream.
					path = getRealFilePath(mActivity, uri);
					ContentResolver contentResolver = getContentResolver();
					try (InputStream in = contentResolver.openInputStream(uri)) {
						photo = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						Log.e("Exception", e.getMessage(), e);
					}
				}
			} else {
				return;
			}
		}

		if (CROP_PICTURE == requestCode) {
			if (resultCode == RESULT_OK) {
				if (cropFile != null && cropFile.exists()) {
					photo = BitmapFactory.decodeFile(cropFile.getPath(), null);
				}
			} else {
				return;
			}
		}
		// A decoded image is appended to drr, bmp and mImage_bs at the same index, and max is
		// raised. The new image is never the cover until the user chooses it.
		if (photo != null) {

			Bimp.drr.add(path);
			Bimp.bmp.add(photo);
			Bimp.max += 1;
			Bimp.mImage_bs.add(false);
			adapter.update();
		}

	}

	/**
	 * 转化URL到文件路径
	 */
	public static String getRealFilePath(Context context, Uri contentUri) {
		// Returns null for a null uri, for a scheme other than file or content, and when the media
		// query gives no row or no DATA column.
		String path = null;
		if (contentUri == null) {
			return path;
		}

		String scheme = contentUri.getScheme();
		if (scheme == null)
			path = contentUri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = contentUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(contentUri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 设置缩略图大小，修改像素
	 */
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		// The width and height scale independently. A 900x560 bitmap scaled to 223x139 uses
		// factors of about 0.248 and 0.248; a bitmap with a different shape is distorted to fit.
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float scaleWidth = (float) sWidth / bmpWidth;
		float scaleHeight = (float) sHeight / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, false);
		return resizeBitmap;
	}

	/**
	 * 保存图片到SD卡
	 */
	private void saveImage(Bitmap image, String path) {
		// Any existing file at path is deleted first so it is rewritten from scratch. Failures are
		// only logged, and the caller still records the path.
		File tempDir = new File(SD_CARD_TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The bitmap is encoded as JPEG at quality 100 into memory, and the bytes are then
				// written to the file. Both streams are closed in finally even when the write
				// fails.
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	private void doTakePhoto() {
		// The camera needs external storage. Without it a short toast is shown and no capture
		// starts.
		if (CommonUtils.isExitsSdcard()) {
			path = SD_CARD_IMAGE_N;
			File tempDir = new File(SD_CARD_TEMP_DIR);
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			cameraFile = new File(path);
			// The fixed capture file is deleted before the capture so that the exists() check in
			// onActivityResult only passes for a newly taken photo.
			if (cameraFile.exists()) {
				cameraFile.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_CAMERA_ID);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void doPickPhotoFromGallery() {
		// A fresh timestamp is appended to SD_CARD_IMAGE_L, giving a name such as
		// big<loadTime><nowTime>.jpg that does not clash with earlier picks in the same process.
		path = SD_CARD_IMAGE_L+System.currentTimeMillis() +".jpg";
		File tempDir = new File(SD_CARD_TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		cropFile = new File(path);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_GALLERY_ID);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	public void getCropImageIntent(Uri photoUri) {
		// path is set to the crop output file before the crop starts, and onActivityResult later
		// adds this path to Bimp.drr when the crop succeeds.
		path = SD_CARD_IMAGE_L+System.currentTimeMillis() +".jpg";
		File tempDir = new File(SD_CARD_TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		cropFile = new File(path);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// The 45:28 ratio matches the 450x280 output size, so the crop box and the output share
		// the same shape.
		intent.putExtra("aspectX", 45); // 比例可调整
		intent.putExtra("aspectY", 28); // 比例可调整
		intent.putExtra("outputX", 450); // 输出的高宽可调整
		intent.putExtra("outputY", 280); // 输出的高宽可调整
		intent.putExtra("scale", true);
		// The crop result is not returned in the intent. It is written to cropFile through
		// EXTRA_OUTPUT and decoded from there in onActivityResult.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * 修改服务--提交
	 * 
	 */
	private class ActivitySubmitTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shows a wait dialog that onPostExecute dismisses, whether the request succeeded or not.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception, including a missing registInfo key or a reply that is not JSON, is
			// logged, and null is returned. onPostExecute then shows the generic response error.
			JSONObject json = null;
			try {
				// userId
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);

				NameValuePair merchantId = new BasicNameValuePair(
						"merchantId", registInfo.getString("merchantId"));

				NameValuePair svcId = new BasicNameValuePair("serviceId",
						params[0]);
				NameValuePair mctShopIDs = new BasicNameValuePair(
						"mctShopIDs", registInfo.getString("mctShopIDs"));
				NameValuePair classId = new BasicNameValuePair("classId",
						registInfo.getString("classId"));

				NameValuePair svcName = new BasicNameValuePair("svcName",
						registInfo.getString("svcName"));
				NameValuePair svcSimpleName = new BasicNameValuePair(
						"svcSimpleName",
						registInfo.getString("svcSimpleName"));
				NameValuePair tags = new BasicNameValuePair("tags", "");

				NameValuePair explain = new BasicNameValuePair("explain",
						registInfo.getString("explain"));
				NameValuePair introduction = new BasicNameValuePair(
						"introduction",
						registInfo.getString("introduction"));
				NameValuePair shelfTime = new BasicNameValuePair(
						"shelfTime", registInfo.getString("shelfTime"));
				NameValuePair price = new BasicNameValuePair("price",
						registInfo.getString("price"));

				NameValuePair originalPrice = new BasicNameValuePair(
						"originalPrice",
						registInfo.getString("originalPrice"));
				NameValuePair commissionRate = new BasicNameValuePair(
						"commissionRate",
						registInfo.getString("commissionRate"));
				NameValuePair keyVaildDateS = new BasicNameValuePair(
						"keyVaildDateS",
						registInfo.getString("keyVaildDateS"));
				NameValuePair keyVaildDateE = new BasicNameValuePair(
						"keyVaildDateE",
						registInfo.getString("keyVaildDateE"));

				NameValuePair quantity = new BasicNameValuePair("quantity",
						registInfo.getString("quantity"));
				NameValuePair isExpiredReturn = new BasicNameValuePair(
						"isExpiredReturn",
						registInfo.getString("isExpiredReturn"));
				NameValuePair isAnyTimeReturn = new BasicNameValuePair(
						"isAnyTimeReturn",
						registInfo.getString("isAnyTimeReturn"));
				// The value is read from the registInfo key "IsWuLiu" but sent under the name
				// "isWuLiu".
				NameValuePair IsWuLiu = new BasicNameValuePair("isWuLiu",
						registInfo.getString("IsWuLiu"));
				Log.d(TAG, "isAnyTimeReturn:" + isAnyTimeReturn);
				NameValuePair isReservation = new BasicNameValuePair(
						"isReservation",
						registInfo.getString("isReservation"));
			
				NameValuePair picCount = new BasicNameValuePair("picCount", ""
						+ Bimp.drr.size());
				List<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();

				// Suffixes are 1-based. For i = 0 the request gets IsFrontCover1 and the files
				// photoBigUrl1, photoMidUrl1 and photoSmlUrl1. isFrontCover, big, mid and sml must
				// each have at least drr.size() entries, which the submit click provides.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					NameValuePair IsFrontCover = new BasicNameValuePair(
							"IsFrontCover" + (i + 1), Bimp.isFrontCover.get(i));
					NameValuePairs.add(IsFrontCover);

					// Add Big Poster Image
					Map<String, String> bigfile = new HashMap<String, String>();
					bigfile.put("name", "photoBigUrl" + (i + 1));
					bigfile.put("path", Bimp.big.get(i));
					Log.d(TAG, "big:" + Bimp.big.get(i));
					files.add(bigfile);

					// Add Mid Poster Image
					Map<String, String> midfile = new HashMap<String, String>();
					midfile.put("name", "photoMidUrl" + (i + 1));
					midfile.put("path", Bimp.mid.get(i));
					files.add(midfile);

					// Add Small Poster Image
					Map<String, String> smlfile = new HashMap<String, String>();
					smlfile.put("name", "photoSmlUrl" + (i + 1));
					smlfile.put("path", Bimp.sml.get(i));
					files.add(smlfile);
				}

				// The file list, the per-image cover fields and the fixed form fields are sent in
				// one multipart post, and the reply text is parsed as a JSON object.
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ServiceAdd_1.ashx", files,
						NameValuePairs, uid, key, svcId, merchantId, mctShopIDs,
						classId, svcName, svcSimpleName, tags, explain,
						introduction, shelfTime, price, originalPrice,
						commissionRate, keyVaildDateS, keyVaildDateE, quantity,
						isExpiredReturn, isAnyTimeReturn, isReservation,IsWuLiu,
						picCount);
				json = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the server message is shown, the service list is reset to its
					// first page and reloaded, and ExitApplication.exit() is called.
					if (response.getBoolean("status")) {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
						// 提交（成功）
						svcList.pageIndex = 1;
						svcList.loadData();
						ExitApplication.getInstance().exit();
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 修改服务（详情）
	 * 
	 */
	private class ActivityPosterTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Fetches the poster list for the service id in params[0], sending the member id and
			// server key with it. Exceptions are logged, and null is returned.
			JSONObject json = null;
			try {
				// userId
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair svcId = new BasicNameValuePair("serviceId",
						params[0]);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/ServicePosterList.ashx",
								uid, key, svcId);
				json = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {

						// The Bimp lists are cleared before refilling, so the adapter and
						// lastPosition match only the posters from this reply.
						posterList = response.getJSONArray("svcPoster");
						Bimp.drr.clear();
						Bimp.max = 0;
						Bimp.mImage_bs.clear();
						Bimp.bmp.clear();
						Bimp.isFrontCover.clear();
						for (int i = 0; i < posterList.length(); i++) {
							JSONObject poster = posterList.getJSONObject(i);
							String imageUrl = poster.getString("BigPoster");
							String isFrontCover = poster.getString("IsCover");
							AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
							ImageView iv = new ImageView(mActivity);

							// Each poster's BigPoster url is passed to an AsyncImageLoader, and
							// only a bitmap returned by the call is added. Posters whose call
							// returns null are left out this round.
							asyncImageLoader.loadBitmap(iv, imageUrl,
									new ImageCallBack() {

										@Override
										public void imageLoad(ImageView imageView,
												Bitmap bitmap) {

											imageView.setImageBitmap(bitmap);
										}
									});
							Handler handler = new Handler();

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
								}
							}, 50);
							Bitmap photo = asyncImageLoader.loadBitmap(iv,
									imageUrl, new ImageCallBack() {

										@Override
										public void imageLoad(ImageView imageView,
												Bitmap bitmap) {

											imageView.setImageBitmap(bitmap);
										}
									});


							if (photo != null) {
								Bimp.drr.add(AsyncImageLoader.keptPath(imageUrl));
								Bimp.bmp.add(photo);
								Bimp.max += 1;
								// An IsCover of "1" marks the poster as cover and records its
								// index in lastPosition, so a later changeState clears it.
								if (isFrontCover.equals("1")) {
									Bimp.mImage_bs.add(true);
									lastPosition = i;
								} else {
									Bimp.mImage_bs.add(false);
								}
								
							}
						}

						// When every poster produced a bitmap, the grid is refreshed. When fewer
						// bitmaps than posters came back, the whole fetch runs again with the same
						// svcId.
						if (Bimp.bmp != null && Bimp.bmp.size() == posterList.length()) {
							Log.d(TAG, "bmp:" + Bimp.bmp);
							adapter.notifyDataSetChanged();
						} else {
							Log.d(TAG, "111111");

							new ActivityPosterTask().execute(svcId);
						}
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 服务管理--下架服务
	 * 
	 */
	private class LoadServiceOptionTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// params[0] is the option code and params[1] the service id; showDialog passes "3" and
			// svcId. The member id goes under the key "memberid".
			JSONObject response = null;
			try {
				// memberId
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair operation = new BasicNameValuePair("option",
						params[0]);
				NameValuePair svcId = new BasicNameValuePair("serviceId",
						params[1]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ServiceOptions.ashx", uid, operation,
						svcId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the service list is set to its first page with status
					// "SVCSelling" and reloaded before ExitApplication.exit() is called.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// 刷新服务管理页面
						svcList.pageIndex = 1;
						svcList.status = "SVCSelling";
						svcList.loadData();
						ExitApplication.getInstance().exit();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
