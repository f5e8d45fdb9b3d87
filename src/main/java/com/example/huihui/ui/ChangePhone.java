/*
 * Runs a phone-number change for the logged-in member, gated by a server-chosen security question
 * and an SMS code. On each resume, SelectQuestionTask fetches a question, and setViewValue stores
 * its text and its secretSecurityId in fields. ReSendSmsTask texts a code to the number typed in
 * etNewPhone. Either submit button checks the three inputs and starts ResetPhoneTask, which posts
 * the answer, number and code together with the current secretSecurityId. On success it saves the
 * new number as the account and closes the screen, so the question must have loaded before
 * submitting for the matching id to be sent.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ChangePhone extends BaseActivity{

	private static String TAG = ChangePhone.class.getSimpleName();

	private Activity mActivity = this;

	private String question;

	private String secretSecurityId;

	private TextView tvQuestion;

	private EditText etAnswer;

	private EditText etNewPhone;

	private EditText etResetCode;

	private Button btnSelect;
	
	/**
	 * Time in epoch milliseconds of the last SMS request, or 0 before any; used with status for
	 * the two-minute wait.
	 */
	private long sendTime;
	
	/**
	 * Becomes true once the server reports a successful SMS send; only then does the resend button
	 * enforce the wait.
	 */
	private Boolean status = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone);
        setTitleColor();
        setBackButtonListener();
        setView();
        
        sendTime = 0;
		// Starting id sent with the first question request; replaced by the server's id once a
		// question arrives.
		secretSecurityId = "0";
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		etNewPhone = (EditText) findViewById(R.id.etNewPhone);
		etResetCode = (EditText) findViewById(R.id.etResetCode);
		btnSelect = (Button) findViewById(R.id.btnSelect);

		Button btnReSendSms = (Button) findViewById(R.id.btnReSendSms);
		btnReSendSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks only when a send has succeeded and under 120,000 ms have passed since the
				// last click that started a request. For example, a request at t and a click at
				// t+90,000 shows the wait toast, while a click at t+130,000 sends again.
				if((status && sendTime > 0 && (System.currentTimeMillis() - sendTime) < 1000 * 60 * 2))
				{
					ToastUtil.showLongToast(ChangePhone.this, "短信已发送，请过2分钟后再试。");
				}
				else
				{
					// The time is recorded when the request starts, before the result is known, so
					// the wait is measured from the click rather than from the server's reply.
					sendTime = System.currentTimeMillis();
					// Sends whatever is in the phone field, even if it is empty; no check is made
					// here.
					new ReSendSmsTask().execute(etNewPhone.getText().toString().trim());
				}

			}
		});

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = etAnswer.getText().toString().trim();
				if (TextUtils.isEmpty(answer)){
					showLongToast("请输入答案");
					return;
				}

				String newPhone = etNewPhone.getText().toString().trim();
				if (TextUtils.isEmpty(newPhone)){
					showLongToast("请输入新手机号码");
					return;
				}

				String sms = etResetCode.getText().toString().trim();
				if (TextUtils.isEmpty(sms)){
					showLongToast("请输入短信验证码");
					return;
				}
				new ResetPhoneTask().execute(answer, newPhone, sms);

			}
		});

		// Runs the same checks and the same ResetPhoneTask as the save button.
		Button btnReset = (Button) findViewById(R.id.btnVerify);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = etAnswer.getText().toString().trim();
				if (TextUtils.isEmpty(answer)){
					showLongToast("请输入答案");
					return;
				}

				String newPhone = etNewPhone.getText().toString().trim();
				if (TextUtils.isEmpty(newPhone)){
					showLongToast("请输入新手机号码");
					return;
				}

				String sms = etResetCode.getText().toString().trim();
				if (TextUtils.isEmpty(sms)){
					showLongToast("请输入短信验证码");
					return;
				}
				new ResetPhoneTask().execute(answer, newPhone, sms);

			}
		});

	}

	/**
	 * Fills the question label and records the question's id, which ResetPhoneTask and the next
	 * SelectQuestionTask both send. The select button gets its listener only here, so it does
	 * nothing until the first question has loaded; each press then asks for another question and
	 * passes the current id.
	 */
	private void setViewValue(JSONObject randomQuestion, String msg) throws JSONException {
		question = randomQuestion.getString("Question");
		tvQuestion.setText(question);
		Log.w(TAG, "question:" + question);

		// Throws JSONException if the key is absent; the caller turns that into a toast.
		secretSecurityId = randomQuestion.getString("SecretSecurityId");

		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectQuestionTask().execute("");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, so the question and its id can change while the
		// user is away and an answer typed earlier may no longer match.
		new SelectQuestionTask().execute("");

	}

	private class ReSendSmsTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null on any failure, whether a network error or an unparsable body;
			// onPostExecute shows the generic error toast for null.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber", params[0]);
				NameValuePair type = new BasicNameValuePair("type", "4");

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/SMSCode.ashx", uid, key, phoneNumber, type);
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
			} else {
				try {
					if (response.getBoolean("status")){
						// Only a true result is stored, so a later failed send does not clear an
						// earlier success.
						status = response.getBoolean("status");
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}

		}
	}


	private class SelectQuestionTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Sends the id of the question currently shown; the first call sends the starting
				// value set in onCreate.
				NameValuePair selectId = new BasicNameValuePair("secretSecurityId", secretSecurityId);

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/PaymentRandomQuestion.ashx", uid, key, selectId);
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
			} else {
				try {
					if (response.getBoolean("status")){
						setViewValue(response.getJSONObject("randomQuestion"), response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}

		}
	}

	private class ResetPhoneTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Reads the shared field in the background, so the id is the one from the most
				// recent question load.
				NameValuePair selectId = new BasicNameValuePair("secretSecurityId", secretSecurityId);
				NameValuePair answer = new BasicNameValuePair("answer", params[0]);
				NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber", params[1]);
				NameValuePair vaildCode = new BasicNameValuePair("vaildCode", params[2]);
				NameValuePair vaildType = new BasicNameValuePair("vaildType", "4");

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/ChangePhoneNumber.ashx", uid, key, selectId, answer, phoneNumber, vaildCode, vaildType);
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
			} else {
				try {
					if (response.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Reads the field again instead of using the task's argument; the text is
						// trimmed the same way, so it is the number that was sent unless it was
						// edited while the request ran.
						setSharedPreferenceValue(Constants.ACCOUNT, etNewPhone.getText().toString().trim());
						mActivity.finish();
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

}
