/*
 * Shows the signed-in member's own dynamics in a pull-to-refresh list, under a header with the
 * member's nickname, avatar and cover image, and lets the member replace that cover. onCreate
 * builds the header and starts two requests at once: GetPictureDataTask fills the header and
 * LoadDataTask fills the list for the current pageIndex. Changing the cover runs popup, then
 * camera or gallery, then onActivityResult, then crop if needed, then PictureDataTask uploads the
 * file and chains GetPictureDataTask to redraw the header. Every way of leaving resets the shared
 * FriendDynamic instance to page 1 and reloads it.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.adapter.MyDynamicAdapter;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.layout.SildingFinishLayout;
import com.example.huihui.layout.SildingFinishLayout.OnSildingFinishListener;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;
import com.example.huihui.widget.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDynamic extends BaseActivity implements
		OnItemClickListener, IXListViewListener {
	private static final String TAG = "MyDynamic";
	/**
	 * Context used by the async tasks, the popup and navigation helpers after onCreate has
	 * returned.
	 */
	private Activity mActivity = MyDynamic.this;
	/**
	 * One-based page sent to the server. onLoadMore raises it before the request, and LoadDataTask
	 * lowers it again when that page fails or comes back empty, so it stays on the last page that
	 * loaded.
	 */
	private int pageIndex = 1;
	/**
	 * Header view inflated on its own and added to the list. Nickname, avatar, cover, publish
	 * button and empty-state layout live inside it, so they are looked up through it and not
	 * through findViewById.
	 */
	private View convertView;
	private ImageView iv_logo;
	private ImageView iv_background;
	private ImageButton btnAdd;
	private Button btnPublish;
	private LinearLayout layout_nodynamic;
	private TextView txtTitle, nickName;
	private XListView listview;
	private MyDynamicAdapter mAdapter;
	private LinearLayout lv_share;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Set in onCreate from FriendDynamic.getInstance(). The leave handlers run only after onCreate
	 * returns, so it is already assigned when they reset it.
	 */
	private FriendDynamic friendDynamic;

	

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static final int CROP_PICTURE = 1003;
	/**
	 * Camera output goes to SD_CARD_IMAGE_N. The crop output goes to SD_CARD_IMAGE_L, which is the
	 * file PictureDataTask uploads.
	 */
	private File cameraFile;
	private File cropFile;
	private String path;

	/**
	 * Scratch directory under the external storage root. It is created on demand before each
	 * capture or crop.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/cityandcity/CacheDir";
	/**
	 * Crop target for both the gallery flow and the camera-then-crop flow, so one upload path
	 * serves both.
	 */
	public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/dynamic_config.jpg";
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/dynamic_Nomal.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_dynamic);

		setTitleColor();

		// Hides the soft keyboard before finishing, plays the slide-out animation, then resets
		// FriendDynamic to its first page and reloads it.
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				friendDynamic.pageIndex=1;
				friendDynamic.loadData();

			}
		});
		// The swipe-to-finish gesture does the same FriendDynamic reset, but without hiding the
		// keyboard or playing the exit animation.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);

		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
						friendDynamic.pageIndex=1;
						friendDynamic.loadData();

					}
				});

		friendDynamic = FriendDynamic.getInstance();

		// Inflated with no parent, so only its own children can be found through convertView.
		convertView = LayoutInflater.from(this).inflate(
				R.layout.friend_dynamic_first_item, null);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		nickName = (TextView) convertView.findViewById(R.id.nickName);
		iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				 IntentUtil.pushActivity(mActivity, PersonalMessage.class);

			}
		});
		iv_background = (ImageView) convertView
				.findViewById(R.id.iv_background);
		// Cover height is half the screen width, for example 1080 px wide gives 540 px tall. That
		// is the same 2:1 shape as the 480x240 crop requested below.
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The cast assumes iv_background sits in a RelativeLayout inside the header layout. Any
		// other parent type would throw ClassCastException here.
		LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_background
				.getLayoutParams();
		linearParams.height = width / 2;// 背景图高度设为屏幕宽度的一半
		iv_background.setLayoutParams(linearParams);
		// Tapping the cover opens the camera/gallery popup, anchored to the bottom of the
		// R.id.main view.
		iv_background.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		// The title-bar add button and the header publish button both open ShareDynamic.
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				IntentUtil.pushActivity(mActivity, ShareDynamic.class);
			}
		});
		btnPublish = (Button) convertView.findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, ShareDynamic.class);
			}
		});
		layout_nodynamic = (LinearLayout) convertView
				.findViewById(R.id.layout_nodynamic);
		// Both pull-to-refresh and load-more are enabled at first. LoadDataTask switches load-more
		// off only when the first page is empty.
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyDynamicAdapter(this);
		listview.setXListViewListener(this);
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		// The header config and the first page are requested in parallel, and each task updates
		// its own views when it finishes.
		new GetPictureDataTask().execute("");
		loadData();

	}

	/**
	 * Draws an anti-aliased rounded rectangle as a mask, then draws the source with SRC_IN so only
	 * pixels inside the mask remain. Corner radii are width/pixels and height/pixels, so pixels is
	 * a divisor: a 200x100 bitmap with pixels 10 gets radii 20 and 10. The input bitmap is
	 * recycled, so callers must not use it afterwards.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so the corners outside the mask stay transparent
		// in the output.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / pixels,
				bitmap.getHeight() / pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		return output;
	}

	private void loadData() {
		// Snapshots pageIndex as the request parameter. onPostExecute later reads the live field,
		// not this snapshot.
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		// The refresh and load-more indicators stop at once, before the request completes. The
		// wait dialog in LoadDataTask covers the loading time instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// Going back to page 1 makes onPostExecute replace the adapter's data instead of appending
		// to it.
		pageIndex = 1;
		loadData();

	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Raised before the request, for example 2 becomes 3. LoadDataTask lowers it back to 2 if
		// page 3 fails or is empty, so the next pull asks for page 3 again.
		pageIndex++;
		loadData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A blocking wait dialog stays up until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiSpace/DynamicAboutMeList.ashx",
								uid, key, page);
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
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
				return;
			}
			try {
				// A missing "status" or "DynamicList" key throws JSONException. The catch below
				// handles it like a server error: the page is rolled back and the message is shown
				// in a toast.
				if (response.getBoolean("status")) {
					JSONArray dynamicList = response
							.getJSONArray("DynamicList");
					if (pageIndex == 1) {
						// An empty first page clears the list, shows the empty-state layout in the
						// header and turns load-more off. The early return skips the re-enable
						// below.
						if (dynamicList == null || dynamicList.length() == 0) {
							mAdapter.clearData();
							layout_nodynamic.setVisibility(View.VISIBLE);
							listview.setPullLoadEnable(false);
							return;

						} else {
							layout_nodynamic.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							mAdapter.setDatas(dynamicList);
							
						}
					} else {
						// An empty later page means there is nothing more. The page is rolled back
						// and load-more stays enabled, so the next pull asks for the same page
						// again.
						if (dynamicList == null || dynamicList.length() == 0) {
							
							pageIndex--;
							
						} else {
							mAdapter.addDatas(dynamicList);
						}
					}
					listview.setPullLoadEnable(true);
					listview.setEnabled(true);
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, e.getMessage());

			}
		}
	}

	/**
	 * Fetches the member's display config without a wait dialog. It runs at startup and again
	 * after each successful cover upload.
	 */
	private class GetPictureDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicConfig.ashx",
						uid, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					JSONObject dynamicConfig = response
							.getJSONObject("DynConfig");
					// The same nickname fills both the title bar and the header.
					txtTitle.setText(dynamicConfig.getString("NickName"));
					nickName.setText(dynamicConfig.getString("NickName"));
					ImageManager2.from(mActivity).displayImage(
							iv_logo,
							dynamicConfig.getString("PhotoMidUrl"),

							R.mipmap.invite_reg_no_photo);
					// FIT_XY stretches the cover to fill the fixed 2:1 frame set in onCreate.
					iv_background.setScaleType(ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(
							iv_background,
							dynamicConfig.getString("FrontCover"),

							R.mipmap.invite_reg_no_photo);
					// Once the header reloads, any local camera and crop files left from a cover
					// change are deleted.
					if (cameraFile != null && cameraFile.exists()) {
						cameraFile.delete();
					}
					if (cropFile != null && cropFile.exists()) {
						cropFile.delete();
					}

				} else {
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The three request-code checks are separate, but the codes differ, so at most one branch
		// runs. A cancelled camera or gallery result returns without doing anything.
		if (TAKE_CAMERA_ID == requestCode) {
			if (resultCode != RESULT_OK) {
				return;
			} else {
				// doTakePhoto deleted any old file before capture, so this file exists only if the
				// camera wrote a new image. That image is then sent to cropping.
				if (cameraFile != null && cameraFile.exists()) {
					getCropImageIntent(Uri.fromFile(cameraFile));

				}
			}
		}

		if (TAKE_GALLERY_ID == requestCode) {

			if (resultCode != RESULT_OK) {
				return;
			} else {
				// The gallery picker was asked to crop and write straight to cropFile. If no file
				// appears, nothing is uploaded.
				if (cropFile != null && cropFile.exists()) {

					new PictureDataTask().execute("");

				}

			}
		}
		if (CROP_PICTURE == requestCode) {
			if (resultCode == RESULT_OK) {
				// The crop activity wrote to cropFile, which is the same path PictureDataTask
				// uploads.
				if (cropFile != null && cropFile.exists()) {

					new PictureDataTask().execute("");

				}
			}

		}

	}

	/**
	 * Bottom sheet offering camera, gallery and cancel. It is full width, fits its content's
	 * height and is focusable, with a dark translucent background (alpha 0xb0, about 69% opaque).
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;

		@SuppressLint("InflateParams")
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

			// Each choice launches its flow first and then dismisses the sheet.
			bt1.setOnClickListener(new OnClickListener() {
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

			// 取消按钮
			bt3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dismiss();

				}

			});

			// 设置SelectPicPopupWindow的View

			this.setContentView(mMenuView);

			// 设置SelectPicPopupWindow弹出窗体的宽

			this.setWidth(LayoutParams.FILL_PARENT);

			// 设置SelectPicPopupWindow弹出窗体的高

			this.setHeight(LayoutParams.WRAP_CONTENT);

			// 设置SelectPicPopupWindow弹出窗体可点击

			this.setFocusable(true);

			// 设置SelectPicPopupWindow弹出窗体动画效果

			this.setAnimationStyle(R.style.AnimBottom);

			// 实例化一个ColorDrawable颜色为半透明

			ColorDrawable dw = new ColorDrawable(0xb0000000);

			// 设置SelectPicPopupWindow弹出窗体的背景

			this.setBackgroundDrawable(dw);

			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

			mMenuView.setOnTouchListener(new OnTouchListener() {

				// Dismisses on release when the touch is above the top offset of ll_popup, so
				// tapping the dimmed area closes the sheet. Returning true consumes every touch on
				// the sheet's root.
				@SuppressLint("ClickableViewAccessibility")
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

	// 拍照
	private void doTakePhoto() {

		// Capture needs external storage. Without it, a short toast is shown and nothing starts.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		path = SD_CARD_IMAGE_N;

		File dir = new File(SD_CARD_TEMP_DIR);

		if (!dir.exists()) {

			dir.mkdirs();

		}

		cameraFile = new File(path);

		// Deleting any earlier capture makes the exists check in onActivityResult prove that the
		// camera wrote a new file.
		if (cameraFile.exists()) {

			cameraFile.delete();

		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// EXTRA_OUTPUT asks the camera to save the full-size image to cameraFile instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));

		startActivityForResult(intent, TAKE_CAMERA_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);

	}

	// 从相册选取图片
	private void doPickPhotoFromGallery() {

		path = SD_CARD_IMAGE_L;

		File dir = new File(SD_CARD_TEMP_DIR);

		if (!dir.exists()) {

			dir.mkdirs();

		}

		cropFile = new File(path);

		if (cropFile.exists()) {

			cropFile.delete();

		}

		Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);

		intentFromGallery.setType("image/*");

		// These crop extras ask the picker for a 2:1 crop scaled to 480x240 and saved as JPEG to
		// cropFile. With return-data false, no bitmap comes back in the result intent.
		intentFromGallery.putExtra("crop", "true");

		intentFromGallery.putExtra("aspectX", 2);

		intentFromGallery.putExtra("aspectY", 1);

		intentFromGallery.putExtra("outputX", 480);

		intentFromGallery.putExtra("outputY", 240);

		intentFromGallery.putExtra("scale", true);

		intentFromGallery.putExtra("return-data", false);

		intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cropFile));

		intentFromGallery.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intentFromGallery.putExtra("noFaceDetection", true);

		startActivityForResult(intentFromGallery, TAKE_GALLERY_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);

	}

	/**
	 * Starts the crop activity itself rather than returning an intent. Its result comes back under
	 * CROP_PICTURE.
	 */
	public void getCropImageIntent(Uri photoUri) {
		path = SD_CARD_IMAGE_L;
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cropFile = new File(path);

		// Clears the old crop, so the exists check after CROP_PICTURE only passes for a newly
		// written file.
		if (cropFile.exists()) {
			cropFile.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// Uses the same 2:1 shape and 480x240 output as the gallery flow, so both upload an image
		// of the same size.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 240);
		intent.putExtra("scale", true);

		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cropFile));

		startActivityForResult(intent, CROP_PICTURE);

	}

	/**
	 * Uploads the cropped cover with the member id and server key, behind a wait dialog. On
	 * success it chains GetPictureDataTask so the header shows the new cover.
	 */
	private class PictureDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);

				// Each map names a form field and a local file. The one entry sends
				// SD_CARD_IMAGE_L as "frontCover".
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> file1 = new HashMap<String, String>();
				file1.put("name", "frontCover");
				file1.put("path", SD_CARD_IMAGE_L);

				files.add(file1);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiSpace/DynamicConfigAdd.ashx",
								files, uid, key);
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

				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					// The header is refreshed from the server instead of showing the local file.
					new GetPictureDataTask().execute("");
				} else {
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());

			}
		}
	}
	@Override
	public void onBackPressed() {
		// Same FriendDynamic reset as the back button, but without hiding the keyboard.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		friendDynamic.pageIndex=1;
		friendDynamic.loadData();
	}

}
