/*
 * Drives the invited-user registration screen: the invitation arrives as a JSON string extra, is
 * parsed into registInfo and shown, and the same object later carries the typed fields to the
 * submit request. Two background tasks do the network work: RegisterSendSmsTask asks for an SMS
 * code for the invite's phone, and RegisterTask posts the completed form. The status and sendTime
 * fields link the SMS button to the send task, so repeat requests are held back for two minutes
 * after a successful send. Each task shows a wait dialog before its request, dismisses it when the
 * reply is back, then toasts the server's msg.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Register";
	private Button btnVerify;
	private ImageView ivPhoto;
	private TextView tvGreet_one, tvInformation;
	private JSONObject registInfo;
	private EditText etName, etNickName, etEmail, etSet, etPassWord, etAuth;
	/**
	 * Set true only by RegisterSendSmsTask after the server reports a successful send; until then
	 * the SMS button is never throttled.
	 */
	private Boolean status = false;
	/**
	 * Millisecond time of the last SMS button press that passed the throttle check; it is set
	 * before the task runs, so it records the attempt rather than the reply.
	 */
	private long sendTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		this.setBackButtonListener();
		this.setView();
		init();
		// registInfo is built from this extra and must hold PhotoMidUrl, Content, MemberInviteId
		// and InviteName; bad JSON or a missing key is only logged, and the views after the
		// failing key keep their layout defaults.
		String registInfoStr = this.getIntent().getStringExtra("registInfo");
		try {
			registInfo = new JSONObject(registInfoStr);
			String imageUrl = registInfo.getString("PhotoMidUrl");
			ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(this).displayImage(ivPhoto, imageUrl,
					R.mipmap.invite_reg_no_photo);
			// Content is rendered as HTML, so markup in the invitation text shows as formatted
			// text.
			tvGreet_one.setText(Html.fromHtml(registInfo.getString("Content")));
			int number = registInfo.getInt("MemberInviteId");
			tvInformation.setText("完善一下您的基础信息，让新老朋友都来认识你！在此之前已有 " + number
					+ " 位朋友受邀注册");
			etName.setText(registInfo.getString("InviteName"));
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		Button btnSendSms = (Button) this.findViewById(R.id.btnSendSms);
		btnSendSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a successful send at time T sets status true; a press at T+90s gives
				// chazhi 90000, below 120000, so it only toasts; a press at T+130s goes through.
				// If no send has succeeded, status stays false and every press sends again.
				if (status && sendTime > 0) {
					long chazhi = System.currentTimeMillis() - sendTime;
					if (chazhi < 2 * 60 * 1000) {
						ToastUtil.showLongToast(Register.this,
								"短信已发送，请过2分钟后再试。");
						return;
					}
				}
				sendTime = System.currentTimeMillis();
				RegisterSendSmsTask task = new RegisterSendSmsTask();
				task.execute("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Checks the fields in screen order and stops at the first problem with a toast, so one
		// message shows per press; the confirm password must equal the first one exactly after
		// trimming.
		try {
			String nickName = etNickName.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				showLongToast("请输入昵称");
				return;
			}
			String email = etEmail.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				showLongToast("请输入邮箱");
				return;
			}
			String set = etSet.getText().toString().trim();
			if (TextUtils.isEmpty(set)) {
				showLongToast("请输入密码");
				return;
			}
			String passWord = etPassWord.getText().toString().trim();
			if (TextUtils.isEmpty(passWord)) {
				showLongToast("请输入确认密码");
				return;
			} else if (!passWord.equals(set)) {
				showLongToast("输入密码和确认密码不一致，请重新输入密码");
				return;
			}

			String auth = etAuth.getText().toString().trim();
			if (TextUtils.isEmpty(auth)) {
				showLongToast("请输入短信验证码");
				return;
			}

			// These keys are the ones RegisterTask reads back in doInBackground, so the names must
			// stay in step with it.
			registInfo.put("nickName", nickName);
			registInfo.put("email", email);
			registInfo.put("password", set);
			registInfo.put("confirmPassword", passWord);
			registInfo.put("smsCode", auth);

			RegisterTask task = new RegisterTask();
			task.execute("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvGreet_one = (TextView) findViewById(R.id.tvGreet_one);
		tvInformation = (TextView) findViewById(R.id.tvInformation);
		etName = (EditText) findViewById(R.id.etName);
		etNickName = (EditText) findViewById(R.id.etNickname);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etSet = (EditText) findViewById(R.id.etSet);
		etPassWord = (EditText) findViewById(R.id.etAffirmPassWord);
		etAuth = (EditText) findViewById(R.id.etAuth);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		// The activity itself is the verify button's listener, so a press runs the validation and
		// submit in onClick(View).
		btnVerify.setOnClickListener(this);
	}

	/**
	 * 邀请注册获取短信验证请求
	 * 
	 */
	private class RegisterSendSmsTask extends
			AsyncTask<String, Integer, JSONObject> {
		private Context mActivity = Register.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity.getString(R.string.message_title_tip),
							mActivity
									.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				// MemberInviteId is read as a string here although onCreate reads it as an int;
				// JSONObject converts the stored value either way.
				NameValuePair param_flag = new BasicNameValuePair(
						"MemberInviteId", registInfo
								.getString("MemberInviteId"));
				NameValuePair param_one = new BasicNameValuePair("phone",
						registInfo.getString("Phone"));

				String url = "http://203.0.113.10:8010"
						+ "/HuiHuiApple/RegInviteVldSMS.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						param_flag, param_one);
				// Any failure, network or parse, leaves json null, which onPostExecute reports
				// with the generic response error.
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
					boolean status = response.getBoolean("status");

					// Only a true status arms the two-minute throttle in the SMS button listener;
					// the server's msg is toasted in both branches.
					if (status) {
						Register.this.status = response.getBoolean("status");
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
	 * 提交注册请求
	 * 
	 */
	private class RegisterTask extends AsyncTask<String, Integer, JSONObject> {
		private Activity mActivity = Register.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity.getString(R.string.message_title_tip),
							mActivity
									.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				// realName and inviteCode come from the invitation data, not from the etName
				// field, so edits to the name field are not sent.
				NameValuePair param_flag = new BasicNameValuePair("realName",
						registInfo.getString("InviteName"));
				NameValuePair param_one = new BasicNameValuePair("inviteCode",
						registInfo.getString("InviteCode"));
				NameValuePair param_three = new BasicNameValuePair("email",
						registInfo.getString("email"));
				NameValuePair param_four = new BasicNameValuePair("nickName",
						registInfo.getString("nickName"));
				NameValuePair param_five = new BasicNameValuePair("password",
						registInfo.getString("password"));
				NameValuePair param_six = new BasicNameValuePair(
						"confirmPassword", registInfo
								.getString("confirmPassword"));
				NameValuePair param_seven = new BasicNameValuePair("smsCode",
						registInfo.getString("smsCode"));
				String url = "http://203.0.113.10:8010"
						+ "/HuiHuiApple/RegInviteSubmit_1.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						param_one, param_flag, param_three, param_four,
						param_five, param_six, param_seven);
				Log.w(TAG, "resJson" + resJson);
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
					boolean status = response.getBoolean("status");

					if (status) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// On success the login screen is started first, then
						// ExitApplication.exit() and finish() are called for this activity.
						IntentUtil.pushActivity(Register.this,
								LoginActivity.class);
						ExitApplication.getInstance().exit();
						Register.this.finish();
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
