/*
 * Shows one screen that either adds a customer-service account by member phone number or edits an
 * existing one, chosen by the "infokey" intent extra ("1" means edit, any other value means add).
 * In add mode, the submit button posts the trimmed phone number through AddCustomServiceTask. In
 * edit mode, the delete button opens a confirmation dialog whose confirm button runs
 * DeleteCustomServiceTask with serviceid, and the enable/disable button runs ReCustomServiceTask.
 * Each task shows a wait dialog before its request, posts from a background thread, then dismisses
 * the dialog and toasts the server's "msg". The fields infokey, status and serviceid are set in
 * onCreate and read later by the click listeners and tasks.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomServiceAdd extends BaseActivity {
	/**
	 * Log tag for the request-failure entries that each task's doInBackground writes.
	 */
	private static String TAG = "MyCustomServiceAdd";
	private TextView txtTitle;
	private EditText etPhone;
	private Button btnSubmit;
	private Button btnDelete;
	private Button btnForbidden;
	/**
	 * Same object as this; the inner listeners and AsyncTask classes pass it as the Context for
	 * preferences, dialogs, toasts and HTTP calls.
	 */
	private Activity mActivity = MyCustomServiceAdd.this;
	private String custom;
	private String phone;
	private String infokey;
	/**
	 * Current state as text: "0" is treated as disabled, so the button offers 启用 (enable). Any
	 * other value offers 禁用 (disable). ReCustomServiceTask flips it after the server accepts a
	 * change.
	 */
	private String status;
	private JSONObject item;
	/**
	 * Server id of the record, taken from the "serviceid" extra and sent as CustomerServiceID by
	 * the delete and status tasks. The list's add button passes only infokey, so this stays null
	 * in add mode.
	 */
	private String serviceid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_service_add);
		setTitleColor();
		setBackButtonListener();
		setView();

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnForbidden = (Button) findViewById(R.id.btnForbidden);

		Intent intent = getIntent();

		// Callers must always supply "infokey", because the equals call below dereferences it. In
		// edit mode "status" must be present too.
		infokey = getIntent().getStringExtra("infokey");
		status = getIntent().getStringExtra("status");
		serviceid = getIntent().getStringExtra("serviceid");

		// Edit mode shows delete and the status button and hides submit. For example, status "0"
		// labels the button 启用, so a click will request "1".
		if (infokey.equals("1")) {
			if (status.equals("0")) {
				btnForbidden.setText("启用");
			} else {
				btnForbidden.setText("禁用");
			}
			txtTitle.setText("编辑客服");
			btnSubmit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			custom = intent.getStringExtra("custom");
			phone = intent.getStringExtra("phone");
			serviceid = intent.getStringExtra("serviceid");
			etPhone.setText(phone);
			System.out.println("编号："+serviceid);
		} else {
			// Add mode hides the status and delete buttons, which leaves submit as the only action
			// on the screen.
			txtTitle.setText("添加客服");
			btnForbidden.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only infokey "0" posts an add request; any other value opens the delete
				// confirmation instead. A blank entry is rejected with a toast before any task
				// starts.
				if (infokey.equals("0")) {
					// 请求网络，添加客服
					String account = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(account)) {
						showLongToast("请填写会员手机号");
					} else {
						AddCustomServiceTask task = new AddCustomServiceTask();
						task.execute(account);
					}
				} else {
					showDialog();
				}
			}

		});

		// Deletion always goes through the confirmation dialog and never starts the task directly.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					
				showDialog();
			}

		});
		btnForbidden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the opposite of the current status: "0" sends "1", and anything else
				// sends "0". The field changes only after the server confirms, in
				// ReCustomServiceTask.onPostExecute.
				if (status.equals("0")) {
					// 执行启用操作
					ReCustomServiceTask task = new ReCustomServiceTask();
					task.execute("1");
				} else {
					// 执行禁用操作
					ReCustomServiceTask task = new ReCustomServiceTask();
					task.execute("0");
				}

			}

		});

	}

	/**
	 * Posts a form built from six positional parameters (cardTitle, description, merchantId,
	 * merchantShopId, type, vipCardId), plus the stored member id and an empty amount. Fewer than
	 * six parameters throw inside the try, which gives a null result and the generic error toast.
	 * On success it reopens the confirmation dialog when infokey is "0"; otherwise it finishes the
	 * screen.
	 */
	private class SubmitDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocking wait dialog; onPostExecute dismisses it on every outcome, including a null
			// response.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = null;
			try {
				String MEMBERID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid",
						MEMBERID);
				NameValuePair cardTitle = new BasicNameValuePair("cardTitle",
						param[0]);
				NameValuePair description = new BasicNameValuePair(
						"description", param[1]);
				NameValuePair merchantId = new BasicNameValuePair("merchantId",
						param[2]);
				NameValuePair merchantShopId = new BasicNameValuePair(
						"merchantShopId", param[3]);
				NameValuePair amount = new BasicNameValuePair("amount", "");
				NameValuePair type = new BasicNameValuePair("type", param[4]);
				NameValuePair vipCardId = new BasicNameValuePair("vipCardId",
						param[5]);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/PubVIPCard.ashx", memberid,
						merchantId, cardTitle, description, merchantShopId,
						amount, type, vipCardId);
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
					// getBoolean throws JSONException when "status" is missing or not
					// boolean-like. The catch then shows that exception's message instead of
					// "msg".
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						if (infokey.equals("0")) {
							showDialog();
						} else {
							finish();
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
	}

	/**
	 * Builds a non-cancelable confirmation from the card-transaction dialog layout with its three
	 * detail rows hidden. Confirm starts DeleteCustomServiceTask with the current serviceid and
	 * dismisses the dialog; cancel only dismisses. Nothing is shown once the activity is
	 * finishing, because adding a dialog window to a finishing activity can throw.
	 */
	private void showDialog() {
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog dialog = new AlertDialog.Builder(mActivity).create();
			dialog.setCancelable(false);
			dialog.show();

			// The custom layout is set after show(), because AlertDialog installs its own content
			// when first shown, and that would replace content set earlier.
			dialog.getWindow().setContentView(layout);
			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

			title.setText("确定要删除此客服?");
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);

			btnCancel.setText("取消");
			btnSubmit.setText("确定");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//发请求删除
					DeleteCustomServiceTask task = new DeleteCustomServiceTask();
					task.execute(serviceid);
					
					dialog.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}

	}

	/**
	 * Same request and result handling as SubmitDataTask: six positional parameters posted with
	 * the stored member id, then on success either the confirmation dialog or finish, depending on
	 * infokey.
	 */
	private class DeleteDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = null;
			try {
				String MEMBERID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid",
						MEMBERID);
				NameValuePair cardTitle = new BasicNameValuePair("cardTitle",
						param[0]);
				NameValuePair description = new BasicNameValuePair(
						"description", param[1]);
				NameValuePair merchantId = new BasicNameValuePair("merchantId",
						param[2]);
				NameValuePair merchantShopId = new BasicNameValuePair(
						"merchantShopId", param[3]);
				NameValuePair amount = new BasicNameValuePair("amount", "");
				NameValuePair type = new BasicNameValuePair("type", param[4]);
				NameValuePair vipCardId = new BasicNameValuePair("vipCardId",
						param[5]);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/PubVIPCard.ashx", memberid,
						merchantId, cardTitle, description, merchantShopId,
						amount, type, vipCardId);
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
						if (infokey.equals("0")) {
							showDialog();
						} else {
							finish();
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
	}

	/**
	 * 删除客服
	 */
	private class DeleteCustomServiceTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		/**
		 * Posts memberId, CustomerServiceID (params[0], the serviceid passed in from showDialog)
		 * and the server key.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String MEMBERID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("memberId",
						MEMBERID);
				NameValuePair CustomerServiceID = new BasicNameValuePair(
						"CustomerServiceID", params[0]);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/DeleteCustomerService.ashx", memberId,
						CustomerServiceID, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				// Any exception leaves json null, and onPostExecute then shows the generic error
				// toast.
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
						// Closing returns to the list screen, whose onResume reloads the list, so
						// the deleted row disappears there.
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
	 * 添加客服
	 */
	private class AddCustomServiceTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		/**
		 * Sends the trimmed phone number as "Account" together with memberId and the server key.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String MEMBERID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("memberId",
						MEMBERID);
				NameValuePair Account = new BasicNameValuePair("Account",
						params[0]);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/AddCustomerService.ashx", memberId, Account, key);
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
					// Success and failure both only toast the server's msg. The screen stays open
					// and the entry keeps its text.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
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
	 * 禁用、启用客服
	 */
	private class ReCustomServiceTask extends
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
			JSONObject json = null;
			try {
				String MEMBERID = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("memberID",
						MEMBERID);
				NameValuePair Status = new BasicNameValuePair("Status",
						params[0]);
				// Reads the serviceid field directly; params[0] carries only the new status value.
				NameValuePair CustomerServiceID = new BasicNameValuePair(
						"CustomerServiceID", serviceid);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/ChangeCustomerServiceStatus.ashx",
								memberId, Status, key, CustomerServiceID);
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
						// The local status flips only after the server reports success, so the
						// label keeps matching the server. For example, "0" becomes "1", and the
						// button then reads 禁用.
						status = status.equals("0") ? "1" : "0";
						btnForbidden.setText(status.equals("0") ? "启用" : "禁用");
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
