package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.Bimp;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表动态：文字加最多9张图片（经 Bimp 选取），发表成功后好友动态首条显示刚发的动态
 */
public class ShareDynamic extends BaseActivity {
	private static final String TAG = "ShareDynamic";
	private static final int MAX_PICTURES = 9;
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/cityandcity/CacheDir";

	private Activity mActivity = this;
	private EditText etContent;
	private PictureAdapter adapter = new PictureAdapter();
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dynamic);
		setTitleColor();
		setBackButtonListener();
		// 新的动态从没有图片开始
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;

		etContent = (EditText) findViewById(R.id.etDynamicContent);
		GridView gridView = (GridView) findViewById(R.id.gvDynamicPictures);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position == Bimp.bmp.size()) {
					selectPicture();
				} else {
					new AlertDialog.Builder(mActivity).setItems(new String[] { "删除" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bimp.drr.remove(position);
									Bimp.bmp.remove(position);
									Bimp.max--;
									adapter.notifyDataSetChanged();
								}
							}).show();
				}
			}
		});
		Button btnPublish = (Button) findViewById(R.id.btnDynamicPublish);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(content) && Bimp.drr.isEmpty()) {
					showLongToast("请输入动态内容或添加图片");
					return;
				}
				new PublishTask().execute(content);
			}
		});
	}

	private void selectPicture() {
		new AlertDialog.Builder(mActivity).setTitle("请选择")
				.setItems(new String[] { "马上拍照", "相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doTakePhoto();
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, TAKE_GALLERY_ID);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void doTakePhoto() {
		if (!CommonUtils.isExitsSdcard()) {
			showLongToast("SD卡不存在，不能拍照");
			return;
		}
		File tempDir = new File(SD_CARD_TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		cameraFile = new File(SD_CARD_TEMP_DIR, "dynamic" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, TAKE_CAMERA_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_CAMERA_ID && cameraFile != null && cameraFile.exists()) {
			path = cameraFile.getAbsolutePath();
		} else if (requestCode == TAKE_GALLERY_ID && data != null) {
			path = FriendDynamic.getRealFilePath(mActivity, data.getData());
		}
		if (path == null) {
			return;
		}
		try {
			Bimp.bmp.add(Bimp.revitionImageSize(path));
			Bimp.drr.add(path);
			Bimp.max++;
			adapter.notifyDataSetChanged();
		} catch (IOException e) {
			Log.e(TAG, "读取图片失败", e);
		}
	}

	/** 已选图片，最后一格为添加按钮（满9张时不再显示） */
	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Math.min(Bimp.bmp.size() + 1, MAX_PICTURES);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(mActivity);
				int size = getResources().getDisplayMetrics().widthPixels / 4 - 10;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			if (position == Bimp.bmp.size()) {
				image.setImageResource(R.mipmap.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(Bimp.bmp.get(position));
			}
			return image;
		}
	}

	/**
	 * 提交动态，params[0] 为文字
	 */
	private class PublishTask extends AsyncTask<String, Integer, JSONObject> {
		private String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			content = params[0];
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Map<String, String> file = new HashMap<String, String>();
					file.put("name", "picUrl" + i);
					file.put("path", Bimp.drr.get(i));
					files.add(file);
				}
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicShareAdd.ashx", files,
						new BasicNameValuePair("memberId", memberId), CommonUtil.getServerKey(mActivity),
						new BasicNameValuePair("serviceID", ""), new BasicNameValuePair("activityID", ""),
						new BasicNameValuePair("source", getString(R.string.app_name)),
						new BasicNameValuePair("contents", content),
						new BasicNameValuePair("dynamicType", "OriginalDyn"), new BasicNameValuePair("title", ""),
						new BasicNameValuePair("subTitle", ""), new BasicNameValuePair("webUrl", ""),
						new BasicNameValuePair("merchantShopID", ""), new BasicNameValuePair("dealId", ""),
						new BasicNameValuePair("picCount", String.valueOf(files.size())));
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
				if (response.getBoolean("status")) {
					// 好友动态首条先显示刚发的动态
					Bimp.content = content;
					Bimp.dynamic = 1;
					if (FriendDynamic.getInstance() != null) {
						FriendDynamic.getInstance().loadfirstData();
					}
					finish();
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
