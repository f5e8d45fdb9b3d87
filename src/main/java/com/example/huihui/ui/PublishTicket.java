/*
 * Android screen that publishes a new voucher, or edits or deletes an existing one, chosen by the
 * "infokey" intent extra ("0" new, "1" edit). In edit mode, init parses the "ticket" extra into
 * item and prefills the fields. The shop field runs shopTask, which fetches the merchant's shops
 * and opens SelectShop for a result; onActivityResult stores the chosen ids in shopIds. The date
 * fields open a wheel-picker dialog that writes back into whichever field type names. Submission
 * goes through LoadDataTask, and deletion through DelDataTask; each shows a wait dialog and
 * finishes the screen when the server reports success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布券券
 */
public class PublishTicket extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by the three tasks when a request or JSON parse fails.
	 */
	private static String TAG = "PublishTicket";
	/**
	 * The activity itself, kept as the Context passed from listeners and inner task classes.
	 */
	private Activity mActivity = this;

	private EditText etTitle;
	private EditText etDetail;
	private EditText etVaildDateS;
	private EditText etVaildDateE;
	private EditText etShop;
	private EditText etTotal;
	private EditText etEachNumber;

	private Button btnPublish;
	private Button btnSubmit;

	/**
	 * Read from the intent in init; "1" switches the screen to edit mode, and "0" makes the submit
	 * button publish a new voucher.
	 */
	private String infokey;
	private String ticket;

	/**
	 * Parsed edit-mode voucher; its "VouchersID" is sent when updating or deleting. Stays null
	 * when publishing a new voucher.
	 */
	private JSONObject item;
	/**
	 * Set to 101 before shopTask runs; used as the request code for SelectShop, and
	 * onActivityResult only accepts 101.
	 */
	private int reqCode;
	/**
	 * Comma-joined shop ids sent as "mctShopIds"; prefilled in edit mode and replaced by the
	 * picker result. shopNames is only shown in etShop.
	 */
	private String shopIds = "";
	private String shopNames = "";

	private TextView txtTitle;
	/**
	 * Names the date field that the open picker dialog writes back to; each date field's click
	 * listener sets it before opening the dialog.
	 */
	private String type;
	private WheelMain wheelMain;
	/**
	 * Defaults only; each date field click overwrites these with "Date" and "yy.MM.dd" before
	 * opening the picker.
	 */
	private String hasTime = "Date";// 日期标志
	private String format = "yy-MM-dd";// 时间格式
	private DateFormat dateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_publish);

		setTitleColor();
		setBackButtonListener();

		setView();
		// init reads infokey and binds every view, so it has to run before the mode check and the
		// listener setup below.
		init();

		// 改变按钮样式
		if (infokey.equals("1")) {
			btnSubmit.setText("删除");
			btnSubmit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
		}

		etShop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// reqCode has to be set before the task starts, because its onPostExecute passes
				// it as the request code when launching SelectShop.
				reqCode = 101;
				new shopTask().execute("");
			}
		});
		etVaildDateS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = "etVaildDateS";
				hasTime = "Date";// 日期标志
				format = "yy.MM.dd";
				selectDateAndTime(hasTime, format);
			}
		});
		etVaildDateE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = "etVaildDateE";
				hasTime = "Date";// 日期标志
				format = "yy.MM.dd";
				selectDateAndTime(hasTime, format);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In new mode, each field is checked in order and the first empty one stops with a
				// toast; then the voucher is posted. In edit mode this button deletes by
				// VouchersID without checking any field.
				try {
					if (infokey.equals("0")) {
						String title = etTitle.getText().toString().trim();
						if (TextUtils.isEmpty(title)) {
							showLongToast("请填写券券标题");
							return;
						}

						String detail = etDetail.getText().toString().trim();
						if (TextUtils.isEmpty(detail)) {
							showLongToast("请填写券券的详细说明");
							return;
						}

						String vaildDateS = etVaildDateS.getText().toString()
								.trim();
						if (TextUtils.isEmpty(vaildDateS)) {
							showLongToast("请选择券券的生效时间");
							return;
						}

						String vaildDateE = etVaildDateE.getText().toString()
								.trim();
						if (TextUtils.isEmpty(vaildDateE)) {
							showLongToast("请选择券券的失效时间");
							return;
						}

						// Only the displayed shop names are checked here; the ids actually sent
						// come from shopIds.
						String shop = etShop.getText().toString().trim();
						if (TextUtils.isEmpty(shop)) {
							showLongToast("请选择券券可适用店铺");
							return;
						}

						String total = etTotal.getText().toString().trim();
						if (TextUtils.isEmpty(total)) {
							showLongToast("请填写券券可以使用的总份数");
							return;
						}

						String eachNumber = etEachNumber.getText().toString()
								.trim();
						if (TextUtils.isEmpty(eachNumber)) {
							showLongToast("请填写每个用户可使用的券券份数");
							return;
						}

						// Argument order must match the params indices read in LoadDataTask; the
						// trailing "0" is the voucherId sent for a new voucher.
						new LoadDataTask().execute(title, detail, vaildDateS,
								vaildDateE, shopIds, total, eachNumber, "0");
					} else {
						new DelDataTask().execute(item.getString("VouchersID"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btnPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handler for btnPublish: it runs the same field checks as the submit button, then posts
		// to the same endpoint in either mode.
		try {

			String title = etTitle.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showLongToast("请填写券券标题");
				return;
			}

			String detail = etDetail.getText().toString().trim();
			if (TextUtils.isEmpty(detail)) {
				showLongToast("请填写券券的详细说明");
				return;
			}

			String vaildDateS = etVaildDateS.getText().toString().trim();
			if (TextUtils.isEmpty(vaildDateS)) {
				showLongToast("请选择券券的生效时间");
				return;
			}

			String vaildDateE = etVaildDateE.getText().toString().trim();
			if (TextUtils.isEmpty(vaildDateE)) {
				showLongToast("请选择券券的失效时间");
				return;
			}

			String shop = etShop.getText().toString().trim();
			if (TextUtils.isEmpty(shop)) {
				showLongToast("请选择券券可适用店铺");
				return;
			}

			String total = etTotal.getText().toString().trim();
			if (TextUtils.isEmpty(total)) {
				showLongToast("请填写券券可以使用的总份数");
				return;
			}

			String eachNumber = etEachNumber.getText().toString().trim();
			if (TextUtils.isEmpty(eachNumber)) {
				showLongToast("请填写每个用户可使用的券券份数");
				return;
			}

			String id;
			// New mode sends voucherId "0"; edit mode sends the stored VouchersID so the request
			// refers to the existing voucher.
			if (infokey.equals("0")) {
				id = "0";
			} else {
				id = item.getString("VouchersID");
			}
			new LoadDataTask().execute(title, detail, vaildDateS, vaildDateE,
					shopIds, total, eachNumber, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件数据
	 */
	private void init() {
		Intent intent = getIntent();
		infokey = intent.getStringExtra("infokey");

		etTitle = (EditText) findViewById(R.id.etTitle);
		etDetail = (EditText) findViewById(R.id.etDetail);
		etVaildDateS = (EditText) findViewById(R.id.etVaildDateS);
		etVaildDateE = (EditText) findViewById(R.id.etVaildDateE);
		etShop = (EditText) findViewById(R.id.etShop);
		etTotal = (EditText) findViewById(R.id.etTotal);
		etEachNumber = (EditText) findViewById(R.id.etEachNumber);

		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Edit mode fills the form from the "ticket" JSON. A missing key throws JSONException,
		// which is printed, and the remaining fields are left as they are.
		if (infokey.equals("1")) {
			txtTitle.setText("编辑券券");
			Intent intent2 = getIntent();
			ticket = intent2.getStringExtra("ticket");
			try {
				item = new JSONObject(ticket);
				etTitle.setText(item.getString("Title"));
				etDetail.setText(item.getString("Description"));
				etVaildDateS.setText(item.getString("MinDateTime"));
				etVaildDateE.setText(item.getString("MaxDateTime"));
				etTotal.setText(item.getString("Amount"));
				etEachNumber.setText(item.getString("AllowGetAmount"));

				// Names and ids are joined with a comma after every entry except the last; shops A
				// (id 3) and B (id 7) give "A,B" and "3,7". An empty array leaves both strings
				// empty.
				JSONArray array1 = item.getJSONArray("VoucherMctShopList");
				for (int i = 0; i < array1.length(); i++) {
					JSONObject item = array1.getJSONObject(i);
					if (i + 1 < array1.length()) {
						shopNames += item.getString("MctShopName") + ",";
						shopIds += item.getString("MctShopID") + ",";
					} else {
						shopNames += item.getString("MctShopName");
						shopIds += item.getString("MctShopID");
					}
				}
				etShop.setText(shopNames);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			txtTitle.setText("发布券券");
		}
	}

	/**
	 * 选择时间
	 */
	private void selectDateAndTime(String hasTime, String format) {

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// The picker layout is inflated fresh on each call, and wheelMain is replaced so the
		// dialog's confirm button reads the current wheels.
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(mActivity);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		// The target field's current text is read so the wheels can start on the date already
		// chosen.
		String time;
		if (type.equals("etVaildDateS")) {
			time = etVaildDateS.getText().toString();
		} else {
			time = etVaildDateE.getText().toString();
		}
		Calendar calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(format);

		// Only text that matches the format is parsed into the calendar; empty or non-matching
		// text leaves the wheels on the current date and time.
		if (JudgeDate.isDate(time, format)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		// The date fields always pass "Date", so only year, month and day reach the picker here.
		if (hasTime.equals("DateAndTime")) {
			wheelMain.initDateTimePicker(year, month, day, h, m);
		} else if (hasTime.equals("Date")) {
			wheelMain.initDateTimePicker(year, month, day);
		} else {
			wheelMain.initDateTimePicker(h, m);
		}

		new AlertDialog.Builder(mActivity).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm writes the picker's text into the field chosen by type; cancel
						// leaves both fields unchanged.
						if (type.equals("etVaildDateS")) {
							etVaildDateS.setText(wheelMain.getTime());
						} else {
							etVaildDateE.setText(wheelMain.getTime());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 获取选中数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked. The shop selection is replaced only when data is present and
		// the request was the shop picker (101); returning without data keeps the earlier
		// selection.
		String Shop = null;
		String ShopId = null;

		if (data != null) {
			Shop = data.getStringExtra("ShopName");
			ShopId = data.getStringExtra("ShopId");
		}

		if (requestCode == 101 && data != null) {
			shopIds = ShopId;
			etShop.setText(Shop);
		}
	}

	/**
	 * 删除
	 */
	private class DelDataTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Shows a modal wait dialog that onPostExecute dismisses, whatever the outcome.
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
			JSONObject json = null;
			try {
				// 基本参数
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair nameValuePairOne = new BasicNameValuePair(
						"memberid", memberid);
				NameValuePair nameValuePairTwo = CommonUtil.getServerKey(mActivity);

				NameValuePair Id = new BasicNameValuePair("voucherId",
						params[0]);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.1:8010/HuiHuiApple/VoucherDelete.ashx",
						nameValuePairOne, nameValuePairTwo, Id);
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
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 获取下属店铺信息
	 */
	private class shopTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// 基本参数
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				String merchantId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, "MerchantId");

				NameValuePair nameValuePairOne = new BasicNameValuePair(
						"memberid", memberid);
				NameValuePair nameValuePairTwo = CommonUtil.getServerKey(mActivity);

				NameValuePair MerchantId = new BasicNameValuePair("merchantId",
						merchantId);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.1:8010/HuiHuiApple/MerchantShopDrp.ashx",
						nameValuePairOne, nameValuePairTwo, MerchantId);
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
						String itemJsonArray = response.getJSONArray(
								"merchantShopDrpInfo").toString();
						// 店铺列表传给选择页
						NameValuePair code = new BasicNameValuePair("itemArray",
								itemJsonArray);

						IntentUtil.pushActivityForResult(mActivity,
								SelectShop.class, reqCode, code);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 提交券券数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// 基本参数
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair nameValuePairOne = new BasicNameValuePair(
						"memberid", memberid);
				NameValuePair nameValuePairTwo = CommonUtil.getServerKey(mActivity);

				NameValuePair titleid = new BasicNameValuePair("title",
						params[0]);
				NameValuePair Description = new BasicNameValuePair(
						"description", params[1]);
				NameValuePair MinDateTime = new BasicNameValuePair(
						"minDateTime", params[2]);
				NameValuePair MaxDateTime = new BasicNameValuePair(
						"maxDateTime", params[3]);
				NameValuePair MctShopIds = new BasicNameValuePair("mctShopIds",
						params[4]);
				NameValuePair Amount = new BasicNameValuePair("amount",
						params[5]);
				NameValuePair AllowGetAmount = new BasicNameValuePair(
						"allowGetAmount", params[6]);
				NameValuePair voucherId = new BasicNameValuePair("voucherId",
						params[7]);

				// The date strings are sent in the picker's "yy.MM.dd" text form, or as prefilled
				// from the ticket JSON.
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/VoucherAdd.ashx",
								nameValuePairOne, nameValuePairTwo, titleid,
								Description, MinDateTime, MaxDateTime,
								MctShopIds, Amount, AllowGetAmount, voucherId);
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
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
