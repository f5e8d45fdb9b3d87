/*
 * Lets a logged-in member reset a password by answering a security question and entering an SMS
 * code. onResume fetches a random question and keeps its SecretSecurityId in a field. The resend
 * button requests an SMS code and records the send time. The reset button checks the four inputs
 * locally before posting them with that id. Each request runs as an AsyncTask that shows a wait
 * dialog and posts the member id from shared preferences plus the server key; the reply's status
 * and msg fields are then read on the UI thread.
 */
package com.example.huihui.ui;

import android.content.Context;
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

public class ResetPasswordActivity extends BaseActivity {
	private static String TAG = ResetPasswordActivity.class.getSimpleName();
	// 密保问题
	private TextView tvQuestion;
	// 输入答案
	private EditText etAnswer;
	// 新密码
	private EditText etNewPassword;
	// 确认密码
	private EditText etConfirmPassword;
	// 短信验证码
	private EditText etResetCode;
	
	// 选择密保
	private Button btnSelect;
	
	// 状态
	private Boolean status = false;
	// 发送时间
	private long sendTime;
	
	// SecretSecurityId
	private String secretSecurityId;
	// Question
	private String question;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		// A sendTime of 0 means no SMS has been requested, which the resend check treats as
		// unlocked, and "0" is the id sent before any question has loaded.
		sendTime = 0;
		secretSecurityId = "0";
		
		// 密保问题
		tvQuestion = (TextView)findViewById(R.id.tvQuestion);
		// 输入答案
		etAnswer = (EditText)findViewById(R.id.etAnswer);
		// 新密码
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		// 确认密码
		etConfirmPassword = (EditText)findViewById(R.id.etConfirmPassword);
		// 短信验证码
		etResetCode = (EditText)findViewById(R.id.etResetCode);
		
		// 选择密保
		btnSelect = (Button)findViewById(R.id.btnSelect);
		
		Button btnReSendSms = (Button)findViewById(R.id.btnReSendSms);
		btnReSendSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 短信发送成功后两分钟内不允许重发
				if (status && sendTime > 0 && System.currentTimeMillis() - sendTime < 120000) {
					ToastUtil.showLongToast(ResetPasswordActivity.this, "短信已发送，请过2分钟后再试。");
					return;
				}
				// The time is stamped before the request runs, but the lock only applies once
				// status has become true. For example, with status true and a send 90,000 ms ago,
				// 90,000 < 120,000 so the toast shows; at 130,000 ms a new request goes out.
				sendTime = System.currentTimeMillis();
				new ReSendSmsTask().execute("");
			}
		});
		
		Button btnReset = (Button)findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: answer, new password, confirmation, SMS code, then
				// equality. The first failure shows its toast and stops, so one tap gives at most
				// one message. Values are trimmed, so input made only of whitespace counts as
				// empty.
				String answer = etAnswer.getText().toString().trim();
				if (TextUtils.isEmpty(answer)) {
					showLongToast("请输入答案");
					return;
				}
				
				String newPassword = etNewPassword.getText().toString().trim();
				if (TextUtils.isEmpty(newPassword)) {
					showLongToast("请输入新秘密");
					return;
				}
				
				String confirmPassword = etConfirmPassword.getText().toString().trim();
				if (TextUtils.isEmpty(confirmPassword)) {
					showLongToast("请输入确认秘密");
					return;
				}
				
				String sms = etResetCode.getText().toString().trim();
				if (TextUtils.isEmpty(sms)) {
					showLongToast("请输入短信验证码");
					return;
				}
				
				if (!newPassword.equals(confirmPassword)) {
					showLongToast("输入密码和确认密码不一致，请重新输入密码");
					return;
				}
				
				// Order matters: ResetPasswordTask reads params[0] as the answer, params[1] as the
				// new password and params[2] as the SMS code.
				new ResetPasswordTask().execute(answer, newPassword, sms);
			}
		});
	}
	
	/**
	 * 显示密保问题
	 * @param json
	 * @throws JSONException 
	 */
	private void setViewValue(JSONObject json, String msg) throws JSONException {
		// Called from SelectQuestionTask.onPostExecute with the randomQuestion object. getString
		// throws JSONException if Question or SecretSecurityId is absent, and the caller turns
		// that into a toast. The msg argument is not read here.
		question = json.getString("Question");
		tvQuestion.setText(question);
		Log.w(TAG, "question:"+question);
		
		// The stored id goes out with both the next question request and the reset request, so the
		// reset is sent for the question last shown.
		secretSecurityId = json.getString("SecretSecurityId");
		// The select button has no listener until the first question loads; after that, a tap
		// requests a new question. Each load replaces the listener.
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
		
		// A question is requested on every resume, including the first start right after onCreate,
		// so coming back to this screen can change the question shown.
		new SelectQuestionTask().execute("");
	}
	
	/**
	 * 获取密保问题
	 */
	private class SelectQuestionTask extends AsyncTask<String, Integer, JSONObject> {
		private Context mActivity;
		
		{
			// The instance initializer captures the enclosing activity as the Context for dialogs,
			// preferences and the request.
			mActivity = ResetPasswordActivity.this;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair nvp1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
				
				// Sends the current secretSecurityId, which is "0" before any question has been
				// loaded.
				NameValuePair nvp3 = new BasicNameValuePair("secretSecurityId", secretSecurityId);
				
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentRandomQuestion.ashx", 
						nvp1, nvp2, nvp3);
				// Any failure in the request or in parsing the reply is caught below and leaves
				// json null, which onPostExecute reports as a response error.
				json = new JSONObject(resJson);
			} catch (Exception ex) {
				Log.e(TAG, "网络请求失败", ex);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// The wait dialog is dismissed first so it closes on every outcome, including null and
			// parse errors.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			
			try {
				// A reply with status true must carry randomQuestion; otherwise its msg is shown
				// as the error text.
				boolean status = json.getBoolean("status");
				if (status){
					JSONObject randomQuestion = json.getJSONObject("randomQuestion");
					setViewValue(randomQuestion, json.getString("msg"));
				} else {
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
				}
			} catch (JSONException ex) {
				ToastUtil.showLongToast(mActivity, ex.getMessage());
			}
		}
	}
	
	/**
	 * 重置密码
	 */
	private class ResetPasswordTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Typed as the activity rather than Context so onPostExecute can call finish.
		 */
		private ResetPasswordActivity mActivity;
		
		{
			mActivity = ResetPasswordActivity.this;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// This request names the key memberId, while the question and SMS requests use
				// memberid.
				NameValuePair nvp1 = new BasicNameValuePair("memberId", memberId);
				NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
				NameValuePair nvp3 = new BasicNameValuePair("secretSecurityId", secretSecurityId);
				NameValuePair nvp4 = new BasicNameValuePair("answer", params[0]);
				NameValuePair nvp5 = new BasicNameValuePair("newPwd", params[1]);
				NameValuePair nvp6 = new BasicNameValuePair("smsCode", params[2]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ForgetPayPassword.ashx", 
						nvp1, nvp2, nvp3, nvp4, nvp5, nvp6);
				json = new JSONObject(resJson);
			} catch (Exception ex) {
				Log.e(TAG, "网络请求失败", ex);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			
			try {
				boolean status = json.getBoolean("status");
				// On success the server message is shown and the activity closes; on failure it
				// stays open with the inputs kept, so the user can retry.
				if (status){
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
					mActivity.finish();
				} else {
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
				}
			} catch (JSONException ex) {
				ToastUtil.showLongToast(mActivity, ex.getMessage());
				Log.e(TAG, "解析失败", ex);
			}
		}
	}
	
	/**
	 * 重发短信
	 */
	private class ReSendSmsTask extends AsyncTask<String, Integer, JSONObject> {
		private Context mActivity;
		
		{
			mActivity = ResetPasswordActivity.this;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// Only the member id and server key are sent; no phone number is passed from this
				// screen.
				NameValuePair nvp1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ChangePayPasswordSendSmsCode.ashx", 
						nvp1, nvp2);
				json = new JSONObject(resJson);
			} catch (Exception ex) {
				Log.e(TAG, "网络请求失败", ex);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			
			try {
				boolean status = json.getBoolean("status");
				if (status){
					// Copies the reply's status into the activity field; it is always true here,
					// since this branch runs only when status is true. This starts the two-minute
					// lock checked by the resend button.
					ResetPasswordActivity.this.status = json.getBoolean("status");
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
				} else {
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
				}
			} catch (JSONException ex) {
				ToastUtil.showLongToast(mActivity, ex.getMessage());
			}
		}
	}
}
