/*
 * Shows a pull-to-refresh, paged feed of friends' posts under a header with the member's nickname,
 * avatar and a 2:1 cover image, and lets the member replace that cover by camera or gallery. Four
 * AsyncTasks do the network and list work: one pages through the feed, one fetches the header
 * config, one uploads a new cover and then reruns the header fetch, and one puts a locally built
 * post at the top of the list from Bimp's static fields. The field pageIndex is shared between the
 * XListView callbacks and the feed task, which rolls it back when a page fails or comes back
 * empty. A cover change runs camera capture, then the system crop into a fixed cache file, then
 * upload; a gallery pick is uploaded from its resolved file path without cropping. The field path
 * carries the chosen file between these steps and is read by the upload task on its background
 * thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.R;
import com.example.huihui.adapter.FriendDynamicAdapter;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.Bimp;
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

public class FriendDynamic extends BaseActivity implements IXListViewListener {
	private static final String TAG = "FriendDynamic";
	private Activity mActivity = this;
	private XListView listview;
	private TextView txtTitle;
	private TextView nickName;
	private ImageView iv_logo;
	private ImageView iv_background;
	private Button btnPublish;
	private LinearLayout lv_share;
	private LinearLayout layout_nodynamic;
	private View convertView;
	/**
	 * Next feed page to request, starting at 1; onLoadMore raises it before the request and
	 * LoadDataTask lowers it again when that page yields nothing.
	 */
	public int pageIndex = 1;
	private FriendDynamicAdapter mAdapter;
	private ImageButton btnImgCommon;
	/**
	 * Holds the locally built post at index 0 for LoadFirstDataTask; put(0, ...) replaces that
	 * slot, so repeated calls keep a single entry.
	 */
	private JSONArray firstList = new JSONArray();
	private SelectPicPopupWindow menuWindow; // 自定义的图片选择弹出框

	/**
	 * File to upload as the new cover; set by the capture, crop and gallery steps on the UI thread
	 * and read by PictureDataTask in the background.
	 */
	private String path;

	private File cameraFile;
	private File cropFile;

	/**
	 * Set in onCreate so other screens can reach the live instance through getInstance.
	 */
	private static FriendDynamic friendDynamic = null;

	// 启动摄像头标识码
	private static final int TAKE_CAMERA_ID = 1001;
	// 启动图库标识码
	private static final int TAKE_GALLERY_ID = 1002;
	// 裁剪标识码
	private static final int CROP_PICTURE = 1003;

	/**
	 * Built once at class load from the external storage root; the camera shot, crop output and
	 * directory checks all use this folder.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory()
			+ "/cityandcity/CacheDir";

	/**
	 * Crop output file; its presence after a successful crop is what triggers the upload.
	 */
	public static String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/dynamic_config.jpg";

	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/dynamic_Nomal.jpg";

	/**
	 * Returns the last instance created by onCreate, or null if none has been created yet.
	 */
	public static FriendDynamic getInstance() {
		if (friendDynamic != null)
			return friendDynamic;
		else
			return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.friend_dynamic);
		setTitleColor();
		setBackButtonListener();
		setView();
		friendDynamic = this;

		// The header view is inflated with no parent, and every header widget below is looked up
		// in it rather than in the activity layout.
		convertView = LayoutInflater.from(this).inflate(
				R.layout.friend_dynamic_first_item, null);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText("好友动态");
		nickName = (TextView) convertView.findViewById(R.id.nickName);
		iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyDynamic.class);

			}
		});
		iv_background = (ImageView) convertView
				.findViewById(R.id.iv_background);
		// 设置宽高比例始终是2：1
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Reads the screen width so the cover height can be half of it, e.g. a 1080 px wide screen
		// gives a 540 px tall cover, matching the 2:1 crop ratio.
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The cast requires the cover's parent in the header layout to be a RelativeLayout.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_background
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = width / 2;// 控件的高设为屏幕宽度的一半
		iv_background.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		// Tapping the cover opens the bottom sheet offering camera, gallery or cancel, anchored at
		// the bottom of the activity's main view.
		iv_background.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(mActivity);
				// 显示窗口
				menuWindow.showAtLocation((View)
						findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		// set 笔
		btnImgCommon = (ImageButton) (this.findViewById(R.id.btnAdd));
		btnImgCommon.setVisibility(View.VISIBLE);
		btnImgCommon.setOnClickListener(new OnClickListener() {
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

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new FriendDynamicAdapter(this, listview);
		listview.setXListViewListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		// The header config and the first feed page are fetched in parallel; neither depends on
		// the other.
		new GetPictureDataTask().execute("");
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Draws a rounded rectangle, then paints the bitmap with SRC_IN so only pixels inside the
	 * rounded shape survive. Radii are width/roundPx and height/roundPx, e.g. a 200x100 bitmap
	 * with roundPx 10 gets radii 20 and 10. The input bitmap is recycled, so callers must use only
	 * the returned one.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 canvas to fully transparent so the corners outside the shape
		// stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / roundPx,
				bitmap.getHeight() / roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		return output;
	}

	public void loadData() {

		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	/**
	 * Declares JSONException although it only starts LoadFirstDataTask, so callers must still
	 * handle it.
	 */
	public void loadfirstData() throws JSONException {
		new LoadFirstDataTask().execute("");
	}

	/**
	 * The refresh spinner is stopped at once rather than when data arrives; resetting to page 1
	 * makes the task replace the list instead of appending.
	 */
	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Raised before the request so LoadDataTask captures the new page in onPreExecute; the
		// task lowers it again if that page is empty or fails.
		pageIndex++;
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are read from cameraFile, not from data, since capture writes to the
		// EXTRA_OUTPUT file and data may be null.
		System.out.println("地址:" + data);
		if (TAKE_CAMERA_ID == requestCode) {
			// 若resultCode为0则为放弃选择
			if (Activity.RESULT_OK != resultCode) {
				return;
			}

			// doTakePhoto deletes any earlier file, so existence here means the camera just wrote
			// a new shot, which then goes to the crop step.
			if (null != cameraFile && cameraFile.exists()) {
				getCropImageIntent(Uri.fromFile(cameraFile));

			}

		}
		if (TAKE_GALLERY_ID == requestCode) {
			// 若resultCode为0则为放弃选择
			if (Activity.RESULT_OK != resultCode) {
				return;
			}
			// A gallery pick skips cropping and uploads the file resolved from the returned URI
			// directly.
			if (null != data) {

				Uri uri = data.getData();
				path = getRealFilePath(mActivity, uri);

				new PictureDataTask().execute("");
			}

		}
		if (CROP_PICTURE == requestCode) {

			if (Activity.RESULT_OK == resultCode) {
				// getCropImageIntent deleted the old crop file first, so the upload only runs when
				// the crop activity wrote a new one.
				if (new File(SD_CARD_IMAGE_L).exists()) {
					path = SD_CARD_IMAGE_L;
					new PictureDataTask().execute("");

				}
			}
		}

	}

	/**
	 * Maps a URI to a filesystem path: no scheme or file scheme uses the URI path, content scheme
	 * reads the MediaStore DATA column of the first row, and any other scheme or a null URI gives
	 * null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					// A missing DATA column yields -1, leaving the result null rather than
					// throwing.
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	// 拍照获得图片
	private void doTakePhoto() {
		// Only starts the camera when the helper reports external storage; otherwise a toast is
		// shown and path is left unchanged.
		if (CommonUtils.isExitsSdcard()) {
			path = SD_CARD_IMAGE_N;

			File tempFile = new File(SD_CARD_TEMP_DIR);
			if (!tempFile.exists()) {
				tempFile.mkdirs();

			}
			cameraFile = new File(path);
			// Removing the old file lets onActivityResult use the file's existence as proof of a
			// new capture.
			if (cameraFile.exists()) {
				cameraFile.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_CAMERA_ID);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 通过从相册获得图片

	private void doPickPhotoFromGallery() {
		// path is set to the crop file here, but onActivityResult replaces it with the gallery
		// file's real path before uploading.
		path = SD_CARD_IMAGE_L;

		File tempFile2 = new File(SD_CARD_TEMP_DIR);
		if (!tempFile2.exists()) {
			tempFile2.mkdirs();
		}
		cropFile = new File(path);
		if (cropFile.exists()) {
			cropFile.delete();
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_GALLERY_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	// 裁剪封面图片
	public void getCropImageIntent(Uri photoUri) {
		// Sets the upload target to the crop output so the CROP_PICTURE result can upload it.
		path = SD_CARD_IMAGE_L;

		File tempFile3 = new File(SD_CARD_TEMP_DIR);
		if (!tempFile3.exists()) {
			tempFile3.mkdirs();
		}
		cropFile = new File(path);
		if (cropFile.exists()) {

			cropFile.delete();
		}
		// Relies on the platform crop activity; with return-data false the result is written only
		// to the EXTRA_OUTPUT file, at 480x240, the same 2:1 ratio as the cover view.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 调用系统裁剪功能
		intent.setDataAndType(photoUri, "image/*");

		intent.putExtra("crop", "true"); // crop=true 有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectX", 2); // 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1); // x:y=2:1
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 240); // outputX outputY 是裁剪图片宽高
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		startActivityForResult(intent, CROP_PICTURE);
	}

	// 实现自定义的窗口效果
	public class SelectPicPopupWindow extends PopupWindow {

		/**
		 * Inner, non-static class so its buttons can call the activity's doTakePhoto and
		 * doPickPhotoFromGallery.
		 */
		private View mMenuView;

		@SuppressWarnings("deprecation")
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
					// 销毁弹出框
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable lets the window take touches and the back key while it is showing.
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom);
			// A semi-transparent dark background dims the screen behind the sheet.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);

			// A finger lifted above the top of ll_popup, in the dimmed area, dismisses the window;
			// returning true consumes every touch on the sheet view.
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

	/*************************************** 联网获取数据 ********************************************/

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * The page this request was sent for, captured on the UI thread before pageIndex can
		 * change again.
		 */
		private int requestPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			requestPage = pageIndex;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("memberid",
						memberid);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[0]);
				// Posts memberid, the server key and the page number to the feed endpoint; any
				// exception, including unparsable JSON, leaves jsonObj null.
				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicList.ashx", memberId, serverKey,
						pageIndex);
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// Drops stale replies: if a refresh reset pageIndex to 1 while page 3 was loading,
			// that reply has requestPage 3 > 1 and is ignored.
			if (requestPage > pageIndex) {
				return;
			}
			// On a failed request the page counter is rolled back so the next load-more asks for
			// the same page again; page 1 is never lowered to 0.
			if (null == jsonObj) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean isSuccess = jsonObj.getBoolean("status");
					if (isSuccess) {

						JSONArray jsonArray = jsonObj
								.getJSONArray("DynamicList");
						// Page 1 replaces the list contents; later pages are appended.
						if (requestPage == 1) {
							if (jsonArray == null || jsonArray.length() == 0) {
								mAdapter.clearData();
								layout_nodynamic.setVisibility(View.VISIBLE);
								// An empty first page shows the no-posts header and turns off
								// load-more, returning before pull is enabled again below.
								listview.setPullLoadEnable(false);

								return;
							} else {
								layout_nodynamic.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								// Clears the local-post flag that LoadFirstDataTask checks, since
								// server data now fills the list.
								Bimp.dynamic = 0;
								mAdapter.setDatas(jsonArray);
							}

						} else {
							if (jsonArray == null || jsonArray.length() == 0) {
								// An empty later page means no more posts; lowering pageIndex
								// makes the next load-more retry the same page.
								pageIndex--;
							} else {
								mAdapter.addDatas(jsonArray);

							}
						}
						listview.setPullRefreshEnable(true);
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A false status rolls the page back the same way and shows the server's
						// msg text.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								jsonObj.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing or mistyped field also rolls the page back, shown with the
					// parser's message.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Does no background work; it only runs onPostExecute on the UI thread to show a locally built
	 * post without waiting for the server.
	 */
	private class LoadFirstDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {

			try {
				// Only builds the post when Bimp.dynamic is 1; otherwise a generic error toast is
				// shown.
				if (Bimp.dynamic == 1) {
					String nickName = getSharedPreferenceValue(Constants.NICK);
					String iconURL = getSharedPreferenceValue(Constants.LOGO);
					String locationId = getSharedPreferenceValue(Constants.MEMBER_ID);
					// Fills every field the feed adapter reads, using the stored nickname, avatar
					// URL and member id, Bimp.content as text, and empty strings for the rest.
					JSONObject obj = new JSONObject();
					obj.put("IsPraise", "0");
					obj.put("PhotoMidUrl", iconURL);
					obj.put("NickName", nickName);
					obj.put("FormSvcId", "");
					obj.put("FormActId", "");
					obj.put("FormMerchantShopId", "");
					obj.put("FormdealId", "");
					obj.put("FormTitle", "");
					obj.put("FormSubTitle", "");
					obj.put("FormWebUrl", "");
					obj.put("FormDynamicType", "");
					obj.put("MerchantShopID", "");
					obj.put("DealId", "");
					obj.put("WebUrl", "");
					obj.put("SubTitle", "");
					obj.put("Title", "");
					obj.put("ForwardingContents", "");
					obj.put("FormNickName", "");
					obj.put("FormMemberID", "");
					obj.put("FormDynamicID", "");
					obj.put("DynamicID", "");
					obj.put("ServiceID", "");
					obj.put("ActivityID", "");
					obj.put("MemberID", locationId);
					obj.put("DynamicType", "OriginalDyn");
					obj.put("Source", "城与城");
					obj.put("Contents", Bimp.content);
					obj.put("IsPublic", "");
					obj.put("CreateDate", "刚刚");
					// Each entry of Bimp.drr becomes a MidImgUrl object in DynamicPicList; an
					// empty list gives an empty array.
					JSONArray PicArray = new JSONArray();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						JSONObject pic = new JSONObject();
						pic.put("MidImgUrl", Bimp.drr.get(i));
						PicArray.put(pic);
					}
					JSONArray Comment = new JSONArray();
					obj.put("DynamicPicList", PicArray);
					obj.put("DynamicComment", Comment);
					obj.put("DynamicPraise", new JSONArray());
					obj.put("ForwardingDynPicList", new JSONArray());
					firstList.put(0, obj);
					// Replaces all adapter data with firstList, so the list then shows only this
					// local post.
					mAdapter.setDatas(firstList);
					// Pull-refresh is switched off while the local post is shown; a successful
					// first-page load in LoadDataTask turns it back on.
					listview.setPullRefreshEnable(false);
					listview.setPullLoadEnable(true);
					listview.setEnabled(true);
				} else {
					ToastUtil.showLongToast(mActivity, "发生未知错误！");
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	/**
	 * 获取动态设置
	 * 
	 */

	private class GetPictureDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);

				NameValuePair memberId = new BasicNameValuePair("memberid",
						memberid);

				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);

				// Fetches the member's header config with memberid and the server key; errors
				// leave jsonObj null and are reported in onPostExecute.
				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicConfig.ashx", memberId, serverKey);
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// Closes the wait dialog opened by PictureDataTask, which runs this task after a
			// successful upload.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == jsonObj) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean isSuccess = jsonObj.getBoolean("status");
					if (isSuccess) {
						// On success fills the header nickname, avatar and cover from DynConfig,
						// using the no-photo image as placeholder.
						JSONObject obj = jsonObj.getJSONObject("DynConfig");
						nickName.setText(obj.getString("NickName"));
						ImageManager2.from(mActivity).displayImage(
								iv_logo,
								obj.getString("PhotoMidUrl"),
								R.mipmap.invite_reg_no_photo);
						iv_background.setScaleType(ScaleType.FIT_XY);
						ImageManager2.from(mActivity).displayImage(
								iv_background,
								obj.getString("FrontCover"),
								R.mipmap.invite_reg_no_photo);
						// Once the server copy is shown, the local camera and crop files are
						// deleted.
						if (null != cameraFile && cameraFile.exists()) {
							cameraFile.delete();
						}
						if (null != cropFile && cropFile.exists()) {
							cropFile.delete();
						}

					} else {
						ToastUtil.showLongToast(mActivity,
								jsonObj.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 修改动态设置
	 * 
	 */

	private class PictureDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Uploads the file at path as the cover and, on success, reruns GetPictureDataTask so the
		 * header shows the server's new image.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog stays up through the upload and is dismissed in onPostExecute, or
			// again by the chained GetPictureDataTask.
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);

				NameValuePair memberId = new BasicNameValuePair("memberid",
						memberid);

				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);

				// The upload is described as one file entry whose form field name is frontCover
				// and whose path is the current value of path.
				Map<String, String> file = new HashMap<String, String>();
				List<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
				file.put("name", "frontCover");
				file.put("path", path);
				fileList.add(file);

				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicConfigAdd.ashx", fileList, memberId,
						serverKey);

				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == jsonObj) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean isSuccess = jsonObj.getBoolean("status");
					if (isSuccess) {
						new GetPictureDataTask().execute("");

					} else {
						ToastUtil.showLongToast(mActivity,
								jsonObj.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
