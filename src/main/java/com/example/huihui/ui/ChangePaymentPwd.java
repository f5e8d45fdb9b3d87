/*
 * Changes the payment password with an SMS code. The resend button asks the server to text a code
 * through ReSendSmsTask, guarded by a two-minute cooldown kept in sendTime and status. The reset
 * button checks that every field is filled and that the new and confirm passwords match, then runs
 * ChangePaymentPwdTask, which posts the member id, server key, old and new passwords and the code.
 * Both tasks show a wait dialog, parse the reply as JSON in the background and toast the server's
 * msg on the UI thread. Only a successful password change closes the screen.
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

/**
 * 更改支付密码
 *
 */
public class ChangePaymentPwd extends BaseActivity {

	private static String TAG = ChangePaymentPwd.class.getSimpleName();

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmPassword;
	private EditText etResetCode;
	/**
	 * Set to true only when a send reply reports success, and nothing here resets it. While it is
	 * false the cooldown check is skipped, so a failed or unanswered send does not block another
	 * click.
	 */
	private Boolean status = false;
	/**
	 * Time in milliseconds of the last click that started a send; 0 means no send has been started
	 * yet.
	 */
	private long sendTime;//发送时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_payment_password);

		setTitleColor();
		
		setBackButtonListener();
		setView();
		
		sendTime = Long.parseLong("0");//默认是0

		etOldPassword = (EditText) findViewById(R.id.PayPwd);
		etNewPassword = (EditText) findViewById(R.id.NewPayPwd);
		etConfirmPassword = (EditText) findViewById(R.id.ConfirmPayPwd);
		etResetCode = (EditText) findViewById(R.id.etChangeCode);
		
		// 点击重发短信
		Button btnReSendSms = (Button) findViewById(R.id.btnChSendSms);
		btnReSendSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防止恶意连续点击   如果还在两分钟之内就不让用户第二次点击
				if (status&&sendTime>0&& (System.currentTimeMillis()-sendTime) < 2*60*1000) {
					ToastUtil.showLongToast(ChangePaymentPwd.this,"短信已发送，请过2分钟后再试。");
			 	} else {	// ------ 首次点击或则两分钟之后  
		 			// Recorded when the request starts, before its result is known, so the
		 			// two-minute window counts from the click, not from the reply.
		 			sendTime = System.currentTimeMillis();
			 		new ReSendSmsTask().execute(new String[] {""});
			 	}
					 	
			}
		});
		
		Button btnReset = (Button) findViewById(R.id.btnChangePayPwd);
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks run in order: old password, new password, confirmation, SMS code, then
				// equality. The first one that fails shows its toast and stops the click.
				String oriPwd = etOldPassword.getText().toString().trim();
				if (TextUtils.isEmpty(oriPwd)) {
					showLongToast("请输入原秘密");// 提示输入原秘密
					return;
				}
				String newPwd = etNewPassword.getText().toString().trim();
				if (TextUtils.isEmpty(newPwd)) {
					showLongToast("请输入新秘密");// 提示输入新秘密
					return;
				}
				String confirmNewPwd = etConfirmPassword.getText().toString().trim();
				// 验证有效性
				if (TextUtils.isEmpty(confirmNewPwd)) {
					showLongToast("请输入确认秘密");// 提示输入确认秘密
					return;
				}
				String smsCode = etResetCode.getText().toString().trim();
				if (TextUtils.isEmpty(smsCode)){
					showLongToast("请输入短信验证码");//提示输入短信验证码
					return;
				}
				// Compares the trimmed strings, which are also the values sent.
				if (!newPwd.equals(confirmNewPwd)) {
					showLongToast("输入密码和确认密码不一致，请重新输入密码");//	提示输入密码和确认密码不一致，请重新输入密码
					return;
				}
					
				// Array order matters: doInBackground reads index 0 as the old password, 1 as the
				// new password and 2 as the SMS code.
				new ChangePaymentPwdTask().execute(new String[] { oriPwd,newPwd,smsCode });
			}
		});
	}
	
	/**
	 * 重新发送短信验证码  异步请求数据
	 *
	 */
	private class ReSendSmsTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mActivity = ChangePaymentPwd.this;

		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		};

		@Override
		protected JSONObject doInBackground(String... param) {
			// Left null if the request or JSON parsing throws; onPostExecute reads null as a
			// network failure.
			JSONObject jsonObject = null;
			try {
				// 构造参数
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// This request names the field memberid in lower case, while the change request
				// below sends memberId.
				NameValuePair memberid = new BasicNameValuePair("memberid",memberId);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);// 獲得後台驗證key

				// 发起网络请求
				String jsonStr = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/ChangePayPasswordSendSmsCode.ashx", memberid,serverKey);

				// 解析返回值
				jsonObject = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null)// 网络请求失败
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			else {
				try {
					if (result.getBoolean("status")) {
						// Only this branch sets the activity flag, so the cooldown starts applying
						// after the first successful send and stays in force from then on.
						ChangePaymentPwd.this.status = result.getBoolean("status");
						String msg = result.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					} else {
						String msg = result.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 异步请求数据
	 *
	 */
	private class ChangePaymentPwdTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Typed as the activity itself so onPostExecute can call finish on it.
		 */
		private ChangePaymentPwd mActivity = ChangePaymentPwd.this;

		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		};

		@Override
		protected JSONObject doInBackground(String... param) {
			// Null here also signals a failed request or unparsable reply to onPostExecute.
			JSONObject jsonObject = null;
			try {
				// 构造参数
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberId",memberId);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);// 獲得後台驗證key
				NameValuePair oriPwd = new BasicNameValuePair("oriPwd", param[0]);// 原秘密
				NameValuePair newPwd = new BasicNameValuePair("newPwd", param[1]);// 新秘密
				NameValuePair smsCode = new BasicNameValuePair("smsCode", param[2]);// 短信验证码

				// 发起网络请求
				String jsonStr = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/ChangePayPassword.ashx", memberid,serverKey, oriPwd,newPwd, smsCode);
				// 解析返回值
				jsonObject = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {

			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null)// 网络请求失败
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			else {
				try {
					if (result.getBoolean("status")) {
						String msg = result.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
						// The screen closes only on success; after a failure it stays open with
						// the fields filled in, so the user can correct them and try again.
						mActivity.finish();
					}else {
						String msg = result.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					}
						
				} catch (JSONException e) {
					// A reply missing status or msg shows the parse error's message instead of the
					// server's.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
}
