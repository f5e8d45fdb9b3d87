/*
 * Shows one group-buy order from the JSON string passed in the intent extra "keyInfo", fills a
 * header with the service details and lists every entry of its KeyList as an inflated row. A row
 * can mark its key for batch use, open that key alone in Code, or ask for a refund after a
 * confirmation dialog. The checkbox narrows the rows to keys whose KeyStatus is "0". selectCode
 * and keyValues are shared by all these handlers. A confirmed refund runs LoadDrawBackTask, which
 * on success marks the key as status "2" in keyValues, clears the selection and rebuilds the list.
 */
package com.example.huihui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity {
	private static final String TAG = "MyOrderDetailActivity";
	private CheckBox checkUse;
	private TextView txtTitle;
	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvShow;
	private TextView tvCount;
	private TextView tvPrice;

	/**
	 * "1" shows the refund button on each row; it is set in setViewValue before the first
	 * reflashKeyList, which reads it for every row.
	 */
	private String isReturn;
	private String keyInfo;
	/**
	 * KeyVal strings marked for batch use; it is emptied whenever the rows are rebuilt, because
	 * new rows start unmarked.
	 */
	private List<String> selectCode;

	private JSONObject mItem;
	private JSONObject key;
	/**
	 * The full KeyList; the filtered view is built as a separate array, so this keeps every key
	 * and takes the in-place status updates after a refund.
	 */
	private JSONArray keyValues;
	private LinearLayout key_list_panel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Created before any listener is attached, so every click handler finds a list.
		selectCode = new ArrayList<String>();

		keyInfo = getIntent().getStringExtra("keyInfo");
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("团购订单详情");
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		tvShow = (TextView) findViewById(R.id.tvShow);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
		checkUse = (CheckBox) findViewById(R.id.checkUse);
		checkUse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are about to be rebuilt without marks, so earlier selections are dropped to
				// match.
				selectCode.clear();
				boolean checked = checkUse.isChecked();
				if (checked) {
					checkUse.setButtonDrawable(R.mipmap.comm_check_box_selected);
					JSONArray useList = new JSONArray();
					for (int i = 0; i < keyValues.length(); i++) {
						try {
							JSONObject keyVal = keyValues.getJSONObject(i);
							String statues = keyVal.getString("KeyStatus");
							// Example: statuses "0", "1", "0" give a filtered list of two rows.
							if ("0".equals(statues)) {
								useList.put(keyVal);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					reflashKeyList(useList);
				} else {
					checkUse.setButtonDrawable(R.mipmap.comm_check_box_def);
					reflashKeyList(keyValues);
				}

			}
		});
		Button btnBatch = (Button) findViewById(R.id.btnBatch);
		btnBatch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectCode.size() == 0) {
					showLongToast("请至少选择一个KEY");
				} else {
					// List.toString sends the selection as one string such as "[A1, B2]".
					NameValuePair keys = new BasicNameValuePair("keys", selectCode.toString());
					IntentUtil.pushActivityAndValues(MyOrderDetailActivity.this, Code.class, keys);
				}
			}
		});

		// If the extra does not parse, the header and key list keep their layout defaults.
		try {
			mItem = new JSONObject(keyInfo);
			setViewValue(mItem);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void loadDrawBackData(String keyId) {
		// The key id is the single task parameter, read as params[0] in doInBackground.
		new LoadDrawBackTask().execute(String.valueOf(keyId));
	}

	/**
	 * Each getter throws when its field is missing, which skips every later step, including
	 * loading keyValues and building the rows.
	 */
	private void setViewValue(JSONObject key) {
		try {
			String imageUrl = key.getString("MidPoster");
			ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(this).displayImage(ivPhoto, imageUrl, R.mipmap.invite_reg_no_photo);
			tvName.setText(key.getString("ServiceName"));
			tvShow.setVisibility(View.GONE);
			tvCount.setText("数量：" + key.getString("Amount"));
			// getDouble makes the price print as a double, so 12 appears as "12.0".
			tvPrice.setText("单价：" + key.getDouble("UnitPrice"));
			isReturn = key.getString("IsAnyTimeReturn");
			keyValues = key.getJSONArray("KeyList");
			reflashKeyList(keyValues);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field, so a filtered array can be shown while the field still
	 * holds every key.
	 */
	private void reflashKeyList(JSONArray keyValues) {
		key_list_panel.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				final JSONObject keyVal = keyValues.getJSONObject(i);
				View child = LayoutInflater.from(this).inflate(R.layout.my_key_info_item, null);
				final Button btn_key_select = (Button) child.findViewById(R.id.btn_key_select);
				Button btn_key_use = (Button) child.findViewById(R.id.btn_key_use);
				final Button btn_key_show = (Button) child.findViewById(R.id.btn_key_show);
				Button btn_key_drawback = (Button) child.findViewById(R.id.btn_key_drawback);
				btn_key_select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The selection state lives in btn_key_show's background: null means
							// unmarked, so the first click adds the KeyVal and sets the selected
							// image, and the second click removes it and clears the image.
							Drawable drawable = btn_key_show.getBackground();
							if (drawable == null) {
								selectCode.add(keyVal.getString("KeyVal"));
								btn_key_show.setBackgroundResource(R.mipmap.mykey_btn_selected);
							} else {
								selectCode.remove(keyVal.getString("KeyVal"));
								btn_key_show.setBackgroundDrawable(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				btn_key_use.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							NameValuePair keys = new BasicNameValuePair("keys", keyVal.getString("KeyVal"));
							IntentUtil.pushActivityAndValues(MyOrderDetailActivity.this, Code.class, keys);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// 是否可以退款0:不可退款1：可退款
				if (isReturn.equals("1")) {
					btn_key_drawback.setVisibility(View.VISIBLE);
				} else {
					btn_key_drawback.setVisibility(View.GONE);
				}
				btn_key_drawback.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// MemberKeysID, not the displayed KeyVal, identifies the key to the
							// refund service.
							final String keyId = keyVal.getString("MemberKeysID");
							dialog(keyId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				TextView txt_key_value = (TextView) child.findViewById(R.id.txt_key_value);
				txt_key_value.setText(keyVal.getString("KeyVal"));

				String statues = keyVal.getString("KeyStatus");
				// Statuses "1", "2" and "3" hide the show, use and refund buttons, overriding the
				// refund visibility set above; the select button stays.
				if ("1".equals(statues) || "2".equals(statues) || "3".equals(statues)) {
					btn_key_show.setVisibility(View.GONE);
					btn_key_use.setVisibility(View.GONE);
					btn_key_drawback.setVisibility(View.GONE);
				}

				TextView txt_key_states = (TextView) child.findViewById(R.id.txt_key_states);
				// Status "2" gets no validity date in its label; other statuses append "KeyValid"
				// to the dictionary text.
				if (!statues.equals("2")) {
					txt_key_states.setText(Constants.keyStatusDict.get(statues) + "-有效期至"
							+ keyVal.getString("KeyValid"));
				} else {
					txt_key_states.setText(Constants.keyStatusDict.get(statues));
				}

				key_list_panel.addView(child);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Only the positive button starts the refund; cancel just closes the dialog.
	 */
	protected void dialog(final String keyId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认此KEY值退款？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadDrawBackData(keyId);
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
	 * Posts the member id, a key type (params[0]) and a resource id (params[1]) with the server
	 * key, and on success shows the "myKeys" object through setViewValue.
	 */
	private class LoadKeysTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertDialog(getString(R.string.message_title_tip), getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = getSharedPreferenceValue(Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair type = new BasicNameValuePair("keyType", params[0]);
				NameValuePair resId = new BasicNameValuePair("resId", params[1]);
				NameValuePair key = CommonUtil.getServerKey(MyOrderDetailActivity.this);
				String resJson = HttpUtils.postByHttpClient(MyOrderDetailActivity.this,
						"http://203.0.113.10:8010/HuiHuiApple/MyKeys.ashx", uid, type, resId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dismissAlertDialog();
			if (response == null) {
				showLongToast(getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						key = response.getJSONObject("myKeys");
						if (key == null) {
							showLongToast(getString(R.string.message_response_null));
						} else {
							setViewValue(key);
						}
					} else {
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class LoadDrawBackTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Kept from doInBackground so onPostExecute can find the refunded key in keyValues.
		 */
		private String keysId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertDialog(getString(R.string.message_title_tip), getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = getSharedPreferenceValue(Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				keysId = params[0];
				NameValuePair keyId = new BasicNameValuePair("memberKeysID", params[0]);
				NameValuePair key = CommonUtil.getServerKey(MyOrderDetailActivity.this);
				String resJson = HttpUtils.postByHttpClient(MyOrderDetailActivity.this,
						"http://203.0.113.10:8010/HuiHuiApple/MyKeyReturned_1.ashx", uid, keyId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dismissAlertDialog();
			if (response == null) {
				showLongToast(getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						showLongToast(response.getString("msg"));
						// Example: keysId "42" matches the entry whose MemberKeysID is "42", and
						// its KeyStatus becomes "2", so the rebuilt row loses its buttons and
						// shows the status without a date.
						for (int i = 0; i < keyValues.length(); i++) {
							if (keyValues.getJSONObject(i).getString("MemberKeysID").equals(keysId))
								keyValues.getJSONObject(i).put("KeyStatus", "2");
						}
						selectCode.clear();
						// setChecked does not fire the click listener, so the drawable is reset
						// here and the full keyValues list is shown below.
						checkUse.setChecked(false);
						checkUse.setButtonDrawable(R.mipmap.comm_check_box_def);
						reflashKeyList(keyValues);
					} else {
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
