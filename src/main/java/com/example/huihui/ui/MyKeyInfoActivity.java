/*
 * Shows the keys a member holds for one service, activity or panic-buy item and lets them select,
 * use or refund keys. onCreate reads the item JSON from the launching intent and calls loadData,
 * which sends the key type and resource id through LoadKeysTask. That task's reply goes to
 * setViewValue, which fills the header and passes the mkey array to reflashKeyList. reflashKeyList
 * builds one row per key and wires its select, use and refund buttons, and selected key values
 * collect in selectCode for the batch button. A confirmed refund runs LoadDrawBackTask, which on
 * success clears the selection and reloads the screen.
 */
package com.example.huihui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * 我的Key详情Activity
 */
public class MyKeyInfoActivity extends BaseActivity {

	private static final String TAG = "MyKeyInfoActivity";

	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvShow;
	private TextView tvCount;
	private TextView tvPrice;
	private LinearLayout key_list_panel;
	private CheckBox checkUse;

	/**
	 * The myKeys object from the last successful load; reflashKeyList reads the per-type
	 * any-time-return flags from it, so it must be set before any list is built.
	 */
	private JSONObject key;
	/**
	 * Parsed copy of keyInfo, parsed again in loadData and for every row built in reflashKeyList.
	 */
	private JSONObject mItem;
	/**
	 * Refund flag from the server reply; only "1" allows the refund button, and the per-type flag
	 * in key must also agree.
	 */
	private String isReturn;
	/**
	 * Raw JSON string received under the "keyInfo" extra; it is the source for the key type and
	 * resource id.
	 */
	private String keyInfo;

	/**
	 * Full mkey array from the last load, kept so the unused-only filter can be turned off without
	 * a new request; it is null until the first reply arrives.
	 */
	private JSONArray keyValues;
	/**
	 * Values of the keys ticked in the current rows; each row's select button adds or removes
	 * values, and the batch button sends them.
	 */
	private List<String> selectCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_detail);

		setTitleColor(); // 设置标题颜色和状态栏颜色
		setBackButtonListener(); // 设置返回按钮监听器
		setView();

		// Created before any listener can fire, because both click handlers and the refund task
		// read it.
		selectCode = new ArrayList<String>();

		// 获取上个页面中传过来的信息
		Intent intent = getIntent();
		keyInfo = intent.getStringExtra("keyInfo");

		// 定义对象
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		tvShow = (TextView) findViewById(R.id.tvShow);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
		checkUse = (CheckBox) findViewById(R.id.checkUse);
		checkUse.setOnClickListener(new OnClickListener() {

			/**
			 * 勾选后只显示未使用的KEY
			 * @param v
			 */
			@Override
			public void onClick(View v) {
				// The rows are rebuilt below and lose their selected look, so the selection is
				// emptied to match.
				selectCode.clear();
				// Before data has loaded there is nothing to filter, so the box is forced back to
				// unchecked.
				if (keyValues == null) {
					checkUse.setChecked(false);
					return;
				}
				boolean isChecked = checkUse.isChecked();
				if(isChecked){
					checkUse.setButtonDrawable(R.mipmap.comm_check_box_selected);
					//增加未使用KEY
					JSONArray useList = new JSONArray();
					for (int i = 0; i < keyValues.length(); i++) {
						try{
							JSONObject keyVal = keyValues.getJSONObject(i);
							String statues = keyVal.getString("keyStatus");
							// Status "0" marks an unused key; for example, statuses 0, 1, 0 leave
							// two rows.
							if("0".equals(statues)){
								useList.put(keyVal);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					reflashKeyList(useList);
				}else{
					checkUse.setButtonDrawable(R.mipmap.comm_check_box_def);
					// Unchecking restores the full list held in keyValues.
					reflashKeyList(keyValues);
				}
			}
		});
		Button btnBatch = (Button) findViewById(R.id.btnBatch);
		btnBatch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Batch use needs at least one ticked key.
				if(selectCode.size() == 0){
					showLongToast("请至少选择一个KEY");
				}else{
					//跳转到二维码页面，进行输入码值
					NameValuePair keys = new BasicNameValuePair("keys",selectCode.toString());
					IntentUtil.pushActivityAndValues(MyKeyInfoActivity.this, Code.class, keys);					
				}
			}
		});

		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// 异步从服务器获取数据
		try {
			// Each load parses the intent data again; a malformed string or missing field is only
			// printed, and no request is sent.
			mItem = new JSONObject(keyInfo);
			String keyType = mItem.getString("keyType");
			long resId;
			// The id field depends on the key type: the service id, the activity id, or the
			// panic-buy goods id for any other type.
			if (Constants.KEY_TYPE_SERVICE.equals(keyType)) {
				resId = mItem.getLong("serviceId");
			} else if (Constants.KEY_TYPE_ACTIVITY.equals(keyType)) {
				resId = mItem.getLong("activityId");
			} else {
				resId = mItem.getLong("panicBuyGoodID");
			}
			// LoadKeysTask reads the two string arguments by position, key type first and then
			// resource id.
			new LoadKeysTask().execute(keyType, String.valueOf(resId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退款
	 */
	public void loadDrawBackData(String keyID) {
		// Runs the refund request for one memberKeysId; the refund button reaches it only through
		// the dialog's confirm button.
		new LoadDrawBackTask().execute(String.valueOf(keyID));
	}

	/**
	 * 将数据显示到视面
	 */
	private void setViewValue(JSONObject value) {
		// A missing field ends the method at that point, so later steps, including building the
		// key list, are skipped.
		try {
			String logoUrl = value.getString("log");
			ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(this).displayImage(ivPhoto, logoUrl,
					R.mipmap.invite_reg_no_photo);
			tvName.setText("消费商户：" + value.getString("allName"));
			tvCount.setText("KEY数量：" + value.getString("keyNum"));
			tvPrice.setText("资源单价：" + value.getDouble("price"));

			String keyType = null;
			
			try {
				keyType = mItem.getString("keyType");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The item name shown also depends on the key type, using the same three branches as
			// loadData.
			if (Constants.KEY_TYPE_SERVICE.equals(keyType)) {
				tvShow.setText(value.getString("svcName"));
			} else if (Constants.KEY_TYPE_ACTIVITY.equals(keyType)) {
				tvShow.setText(value.getString("activityName"));
			} else {
				tvShow.setText(value.getString("goodName"));
			}

			// isReturn must be set before reflashKeyList runs, because every row reads it to
			// decide on the refund button.
			isReturn = value.getString("isreturn");

			// Stored in the field so the filter checkbox can reuse it.
			keyValues = value.getJSONArray("mkey");
			reflashKeyList(keyValues);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器获取KEY列表的异步类
	 */
	private class LoadKeysTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度对话框，并设置文字提示
			showAlertDialog(getString(R.string.message_title_tip),
					getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the request or the JSON parse throws, and onPostExecute reports that
			// as a connection error.
			JSONObject response = null;

			try {
				String mid = getSharedPreferenceValue(Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", mid);
				NameValuePair keyType = new BasicNameValuePair("keyType",
						params[0]);
				NameValuePair resId = new BasicNameValuePair("resId",
						params[1]);

				NameValuePair key = CommonUtil.getServerKey(MyKeyInfoActivity.this);

				// 使用HttpClient发送post请求，并返回json
				String resJson = HttpUtils.postByHttpClient(MyKeyInfoActivity.this,
						"http://203.0.113.77:8010/HuiHuiApple/MyKeys.ashx", uid, keyType,
						resId, key);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 如果服务器无响应，则您提示与服务器连接失败
			dismissAlertDialog();

			if (response == null) {
				showLongToast(getString(R.string.message_response_error));
			} else {
				try {
					// A true status carries the data under myKeys; a false status carries the
					// reason in msg.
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

	/**
	 * 刷新KEY列表
	 */
	private void reflashKeyList(JSONArray keyValues) {
		// Old rows are removed first so that repeated calls replace the list rather than add to
		// it.
		key_list_panel.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				// 生成KEY
				final JSONObject keyVal = keyValues.getJSONObject(i);
				LayoutInflater inflater = LayoutInflater.from(this);
				View child = inflater.inflate(R.layout.my_key_info_item, null);

				final Button btn_key_select = (Button) child
						.findViewById(R.id.btn_key_select);
				final Button btn_key_use = (Button) child
						.findViewById(R.id.btn_key_use);
				final Button btn_key_show = (Button) child
						.findViewById(R.id.btn_key_show);
				final Button btn_key_drawback = (Button) child
						.findViewById(R.id.btn_key_drawback);

				// 勾选按钮监听器
				btn_key_select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// 勾选
							Drawable drawable = btn_key_show.getBackground();
							if (drawable == null) {
								selectCode.add(keyVal.getString("keyVal"));
								btn_key_show.setBackgroundResource(R.mipmap.mykey_btn_selected);
							} else {
								selectCode.remove(keyVal.getString("keyVal"));
								btn_key_show.setBackgroundDrawable(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// 立即使用按钮监听器
				btn_key_use.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Single use sends only this key's value, under the same extra name as
							// the batch button.
							NameValuePair keys = new BasicNameValuePair("keys",keyVal.getString("keyVal"));
							IntentUtil.pushActivityAndValues(MyKeyInfoActivity.this, Code.class, keys);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// 根据isReturn和SVCIsAnyTimeReturn显示退款按钮
				mItem = new JSONObject(keyInfo);
				// The type is read again from keyInfo for every row and chooses which
				// any-time-return field of key applies.
				String keyType = mItem.getString("keyType");
				String SVCIsAnyTime;
				if (Constants.KEY_TYPE_SERVICE.equals(keyType)) {
					SVCIsAnyTime = key.getString("SVCIsAnyTimeReturn");
				} else if (Constants.KEY_TYPE_ACTIVITY.equals(keyType)) {
					SVCIsAnyTime = key.getString("ACTIsAnyTimeReturn");
				} else {
					SVCIsAnyTime = key.getString("QGIsAnyTimeReturn");
				}

				// Refund is offered only when isReturn is "1" and the type's flag is "Yes"; for
				// example, "1" with "No" hides the button.
				if (isReturn.equals("1")) {
					if (SVCIsAnyTime.equals("Yes")) {
						btn_key_drawback.setVisibility(View.VISIBLE);
					} else {
						btn_key_drawback.setVisibility(View.GONE);
					}
				} else {
					btn_key_drawback.setVisibility(View.GONE);
				}
				// 退款按钮监听器
				btn_key_drawback.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Refunds are identified by memberKeysId, not by the key value shown
							// in the row.
							String keyID = keyVal.getString("memberKeysId");
							dialog(keyID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// 显示KEY
				final TextView txt_key_value = (TextView) child
						.findViewById(R.id.txt_key_value);
				txt_key_value.setText(keyVal.getString("keyVal"));

				// 根据状态控制按钮的显示
				String statues = keyVal.getString("keyStatus");
				// Statuses 1, 2 and 3 hide the show, use and refund buttons, overriding the refund
				// visibility chosen above; the select button stays visible.
				if ("1".equals(statues) || "2".equals(statues)
						|| "3".equals(statues)) {
					btn_key_show.setVisibility(View.GONE);
					btn_key_use.setVisibility(View.GONE);
					btn_key_drawback.setVisibility(View.GONE);
				}

				// 显示KEY状态以及有效期
				final TextView txt_key_states = (TextView) child
						.findViewById(R.id.txt_key_states);
				// Status 2 shows only its label from keyStatusDict, while every other status also
				// shows the expiration date.
				if (!statues.equals("2")) {
					txt_key_states.setText(Constants.keyStatusDict.get(statues)
							+ "-有效期至" + keyVal.getString("expirationDate"));
				} else {
					txt_key_states.setText(Constants.keyStatusDict.get(statues));
				}

				key_list_panel.addView(child);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 确认退款的弹出窗口
	 */
	protected void dialog(final String keyID) {
		// Confirming dismisses the dialog and then starts the refund; cancelling only dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认此KEY值退款？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadDrawBackData(keyID);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 退款的异步类
	 */
	private class LoadDrawBackTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度对话框，并设置文字提示
			showAlertDialog(getString(R.string.message_title_tip),
					getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;

			try {
				String mid = getSharedPreferenceValue(Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", mid);
				NameValuePair keyID = new BasicNameValuePair("memberKeysID",
						params[0]);

				NameValuePair key = CommonUtil.getServerKey(MyKeyInfoActivity.this);

				// 使用HttpClient发送post请求，并返回json
				String resJson = HttpUtils.postByHttpClient(MyKeyInfoActivity.this,
						"http://203.0.113.77:8010/HuiHuiApple/MyKeyReturned_1.ashx", uid, keyID,
						key);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			// Null here means the request or the parse failed, and onPostExecute shows the
			// response-error toast.
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 如果服务器无响应，则您提示与服务器连接失败
			dismissAlertDialog();

			if (response == null) {
				showLongToast(getString(R.string.message_response_error));
			} else {
				try {
					// On success the selection is emptied and loadData fetches the list again, so
					// refunded keys show their new status; in both cases the server's msg is
					// shown.
					if (response.getBoolean("status")) {
						showLongToast(response.getString("msg"));
						selectCode.clear();
						loadData();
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
