/*
 * Collects a payment password, its confirmation, three security questions with answers and an SMS
 * code, and sends them to the server in one post. Tapping a question field stores a request code
 * in reqCode and starts questionTask, which fetches the question list and opens a picker with that
 * code. onActivityResult then fills the matching field and id by code 101, 102 or 103. The SMS
 * button runs RegisterSendSmsTask, whose success sets smsStatus for the two-minute limit. onClick
 * checks every field, rejects repeated questions, builds the answer string and runs
 * PaymentSetTask, which closes the screen when the server reports success.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the payment password together with three security questions.
 */
public class SecuritySetting extends BaseActivity implements
		View.OnClickListener{

	/**
	 * Tag for the Log.e calls made when a request or parse fails in the tasks below.
	 */
	private static String TAG = "SecuritySetting";
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private EditText txtFirstQ;
	private EditText txtFirstA;
	private EditText txtSecondQ;
	private EditText txtSecondA;
	private EditText txtThirdQ;
	private EditText txtThirdA;
	private EditText etAuth;
	/**
	 * Id of the question picked for each slot, taken from the QuestionValue extra; null until a
	 * pick returns, and joined into the answer string as it stands.
	 */
	private String firstId;
	private String secondId;
	private String thirdId;
	/**
	 * Code of the question field tapped last; questionTask reads it only when its reply arrives,
	 * so a second tap before then changes which slot the pick fills.
	 */
	private int reqCode;
	/**
	 * Becomes true only when the server reports a successful send; nothing in this class sets it
	 * back to false.
	 */
	private Boolean smsStatus = false;
	/**
	 * Millisecond time of the last send press that passed the two-minute check; set when the
	 * request starts, before its outcome is known.
	 */
	private long sendTime = 0;
	/**
	 * JSON array text from the last question fetch, handed to the picker as the itemArray extra.
	 */
	private String questionList;

	/**
	 * The layout must be set before the findViewById calls, or they find no views; the question
	 * fields start a lookup when tapped instead of only taking typed text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_setting);
		setTitleColor();
		setBackButtonListener();
		setView();
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		txtFirstQ = (EditText) findViewById(R.id.txtFirstQ);
		// Each question field sets its own code, and a new task is made per tap because an
		// AsyncTask instance can run only once.
		txtFirstQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reqCode = 101;
				new questionTask().execute("");
			}
		});
		txtFirstA = (EditText) findViewById(R.id.txtFirstA);
		txtSecondQ = (EditText) findViewById(R.id.txtSecondQ);
		txtSecondQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reqCode = 102;
				new questionTask().execute("");
			}
		});
		txtSecondA = (EditText) findViewById(R.id.txtSecondA);
		txtThirdQ = (EditText) findViewById(R.id.txtThirdQ);
		txtThirdQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reqCode = 103;
				new questionTask().execute("");
			}
		});
		txtThirdA = (EditText) findViewById(R.id.txtThirdA);
		etAuth = (EditText) findViewById(R.id.etAuth);
		Button btnSendSms = (Button) findViewById(R.id.btnSendSms);
		btnSendSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a successful send, another SMS code may only be requested after two minutes
				if (smsStatus && sendTime>0 && (System.currentTimeMillis()-sendTime < 120000))
				{
					// For example, 30 000 ms after a successful send, 30 000 < 120 000, so only
					// this toast is shown and no request is made.
					ToastUtil.showLongToast(SecuritySetting.this, "\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u8bf7\u8fc72\u5206\u949f\u540e\u518d\u8bd5\u3002");
					return;
				}
				// Stamped before the request runs, so the wait is counted from this press.
				sendTime = System.currentTimeMillis();
				new RegisterSendSmsTask().execute("");
			}
		});
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * resultCode is not checked; when no Intent comes back, val and id stay null, which clears the
	 * field's text and its id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String val = null;
		String id = null;
		if (data != null) {
			val = data.getStringExtra("Question");
			id = data.getStringExtra("QuestionValue");
		}
		if (requestCode == 101) {
			txtFirstQ.setText(val);
			firstId = id;
		}
		if (requestCode == 102) {
			txtSecondQ.setText(val);
			secondId = id;
		}
		if (requestCode == 103) {
			txtThirdQ.setText(val);
			thirdId = id;
		}
	}

	/**
	 * Only btnSubmit uses this listener; fields are trimmed and checked in screen order, and the
	 * first empty one shows its toast and stops the submit.
	 */
	@Override
	public void onClick(View view) {
		String password = txtPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			showLongToast("\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");
			return;
		}
		String confirmPassword = txtConfirmPassword.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			showLongToast("\u8bf7\u8f93\u5165\u786e\u8ba4\u652f\u4ed8\u5bc6\u7801");
			return;
		}
		String firstQ = txtFirstQ.getText().toString().trim();
		if (TextUtils.isEmpty(firstQ)) {
			showLongToast("\u8bf7\u9009\u62e9\u7b2c\u4e00\u4e2a\u63d0\u793a\u95ee\u9898");
			return;
		}
		String firstA = txtFirstA.getText().toString().trim();
		if (TextUtils.isEmpty(firstA)) {
			showLongToast("\u8bf7\u8f93\u5165\u7b2c\u4e00\u4e2a\u63d0\u793a\u95ee\u9898\u7b54\u6848");
			return;
		}
		String secondQ = txtSecondQ.getText().toString().trim();
		if (TextUtils.isEmpty(secondQ)) {
			showLongToast("\u8bf7\u9009\u62e9\u7b2c\u4e8c\u4e2a\u63d0\u793a\u95ee\u9898");
			return;
		}
		String secondA = txtSecondA.getText().toString().trim();
		if (TextUtils.isEmpty(secondA)) {
			showLongToast("\u8bf7\u8f93\u5165\u7b2c\u4e8c\u4e2a\u63d0\u793a\u95ee\u9898\u7b54\u6848");
			return;
		}
		String thirdQ = txtThirdQ.getText().toString().trim();
		if (TextUtils.isEmpty(thirdQ)) {
			showLongToast("\u8bf7\u9009\u62e9\u7b2c\u4e09\u4e2a\u63d0\u793a\u95ee\u9898");
			return;
		}
		String thirdA = txtThirdA.getText().toString().trim();
		if (TextUtils.isEmpty(thirdA)) {
			showLongToast("\u8bf7\u8f93\u5165\u7b2c\u4e09\u4e2a\u63d0\u793a\u95ee\u9898\u7b54\u6848");
			return;
		}

		String auth = etAuth.getText().toString().trim();
		if (TextUtils.isEmpty(auth)) {
			showLongToast("\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
			return;
		}

		// These three pairwise checks cover every pair; they compare the shown question text, not
		// the ids.
		if (firstQ.equals(secondQ)) {
			showLongToast("\u7b2c\u4e00\u4e2a\u548c\u7b2c\u4e8c\u4e2a\u63d0\u793a\u95ee\u9898\u76f8\u540c\uff0c\u8bf7\u9009\u62e9\u4e0d\u540c\u63d0\u793a\u95ee\u9898");
			return;
		}

		if (firstQ.equals(thirdQ)) {
			showLongToast("\u7b2c\u4e00\u4e2a\u548c\u7b2c\u4e09\u4e2a\u63d0\u793a\u95ee\u9898\u76f8\u540c\uff0c\u8bf7\u9009\u62e9\u4e0d\u540c\u63d0\u793a\u95ee\u9898");
			return;
		}

		if (secondQ.equals(thirdQ)) {
			showLongToast("\u7b2c\u4e8c\u4e2a\u548c\u7b2c\u4e09\u4e2a\u63d0\u793a\u95ee\u9898\u76f8\u540c\uff0c\u8bf7\u9009\u62e9\u4e0d\u540c\u63d0\u793a\u95ee\u9898");
			return;
		}

		// Format: id,answer|id,answer|id,answer
		String question = firstId + "," + firstA + "|" + secondId + "," + secondA + "|" + thirdId + "," + thirdA;
		// The order password, confirmation, answers, SMS code must match params[0] to params[3] in
		// PaymentSetTask.doInBackground.
		new PaymentSetTask().execute(password, confirmPassword, question,auth);
	}

	/**
	 * Asks the server to send an SMS code for the member id kept in shared preferences, with the
	 * server key pair added.
	 */
	private class RegisterSendSmsTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * The outer activity, used for the dialog, toasts and preference lookup.
		 */
		private Context mActivity = SecuritySetting.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberidPair = new BasicNameValuePair("memberid",memberid);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ChangePayPasswordSendSmsCode.ashx", memberidPair, key);
				// A reply that is not JSON throws here; the catch logs it and returns null, which
				// leads to the general error toast.
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A reply without a boolean status throws JSONException, whose message is
					// shown as a toast.
					boolean status = result.getBoolean("status");
					if (status) {
						// Reads the same status again, so it is true in this branch.
						smsStatus = result.getBoolean("status");
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

	/**
	 * Fetches the question list with no parameters and, on success, opens SelectQuestionActivity
	 * with the current reqCode so the pick returns to the right slot.
	 */
	private class questionTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mActivity = SecuritySetting.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberSecurityQuestion.ashx");
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = result.getBoolean("status");
					if (status) {
						// The array goes across as text because the picker gets it as a name-value
						// pair extra.
						questionList = result.getJSONArray("Questions").toString();
						NameValuePair json = new BasicNameValuePair("itemArray", questionList);
						// Let the user pick a question; the choice comes back in onActivityResult
						IntentUtil.pushActivityForResult(SecuritySetting.this,
								com.example.huihui.ui.SelectQuestionActivity.class, reqCode, json);
						// The server's msg is shown as the picker opens.
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

	/**
	 * Posts the password, confirmation, answer string and SMS code along with the member id and
	 * server key.
	 */
	private class PaymentSetTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mActivity = SecuritySetting.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberidPair = new BasicNameValuePair("memberid",memberid);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Relies on execute being called with exactly four strings; fewer would throw an
				// index error, which the catch turns into a null result.
				NameValuePair psd = new BasicNameValuePair("password", params[0]);
				NameValuePair psdConfirm = new BasicNameValuePair("psdConfirm", params[1]);
				NameValuePair questionAnswer = new BasicNameValuePair("questionAnswer", params[2]);
				NameValuePair sCode = new BasicNameValuePair("smsCode", params[3]);
				String jsonStr = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentSecuritySettings.ashx",
						memberidPair, key, psd, psdConfirm, questionAnswer, sCode);

				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = result.getBoolean("status");
					if (status) {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
						// Closes the screen only on success; on failure the entries stay so the
						// user can correct them.
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					// A parse error is both shown as a toast and logged, unlike the other two
					// tasks, which only toast it.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "\u89e3\u6790\u5931\u8d25", e);
				}
			}
		}

	}

}
