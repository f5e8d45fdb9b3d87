/*
 * Second step of adding a bank card: it shows the masked phone number it received and checks the
 * SMS code the user enters. The extras come from VerifyPhoneActivity: number (masked), number1
 * (raw phone), banknumber and bankid. A 60-second countdown starts at once and blocks resending
 * until it ends; a resend repeats the code request with the card number and raw phone. Submitting
 * posts the entered code with the member id, server key and bank card id; on success the screen
 * finishes and AddSuccessActivity opens with the server's msg.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.RegisterCodeTimer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private ImageButton backButton;
	private Button mGetCodeBtn;
	private TimeCount time;
	private TextView txtphone;
	private EditText codenumer;
	private Button btnSubmit;
	private Intent mIntent;
	private String phone;
	private String bankId;
	private String banknumber;
	private String number1;
	private Activity mActivity = this;
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				mGetCodeBtn.setText(msg.obj.toString());
			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setText(msg.obj.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		setTitleColor();
		setBackButtonListener();
		setView();
		phone = getIntent().getStringExtra("number");
		bankId = getIntent().getStringExtra("bankid");
		banknumber = getIntent().getStringExtra("banknumber");
		number1 = getIntent().getStringExtra("number1");

		txtphone = (TextView) findViewById(R.id.txtphone22);
		txtphone.setText("请输入手机" + phone + "收到的短信验证码");
		// 60000 ms total with a tick every 1000 ms. A tick at 59500 ms left shows 59500/1000 = 59
		// seconds.
		time = new TimeCount(60000, 1000);
		// initView assigns mGetCodeBtn, which onTick and onFinish write to, so it must run before
		// time.start().
		initView();
		// Starts right away because arriving here means the previous screen has just asked for a
		// code.
		time.start();

		codenumer = (EditText) findViewById(R.id.phone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the text is sent as typed, without trimming.
				if (!codenumer.getText().toString().equals("")) {
					new VerifyCardTask().execute(codenumer.getEditableText()
							.toString());

				} else {
					ToastUtil.showShortToast(mActivity, "请输入正确的校验码");
				}
			}
		});
	}

	private void initView() {
		mGetCodeBtn = (Button) findViewById(R.id.get_code_btn1);
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled here and re-enabled only in onFinish (or by an END_RUNNING message), so
				// the user cannot resend while the countdown runs.
				mGetCodeBtn.setEnabled(false);
				time.start();
				new PhoneCodeTask().execute(banknumber, number1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick/onFinish callbacks from touching the button after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Requests a new SMS code from the same endpoint VerifyPhoneActivity uses. Only a false status
	 * is shown; success stays silent because the countdown is already running.
	 */
	private class PhoneCodeTask extends AsyncTask<String, Integer, JSONObject> {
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
				NameValuePair cardnumber = new BasicNameValuePair("cardNumber", params[0]);
				NameValuePair phone = new BasicNameValuePair("Account", params[1]);

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/BankCarAddMsg.ashx", uid, cardnumber, phone);
				json = new JSONObject(resJson);
			} catch (Exception e) {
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
					if (!response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class VerifyCardTask extends
			AsyncTask<String, Integer, JSONObject> {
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
				// The entered code is sent under the field name playMoney, and memberBankCardId
				// comes from the bankid extra.
				NameValuePair playMoney = new BasicNameValuePair("playMoney", params[0]);
				NameValuePair memberBankCardId = new BasicNameValuePair("memberBankCardId", bankId);
			
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/BankCardVerification.ashx", uid, key,playMoney,memberBankCardId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				e.printStackTrace();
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
					if (response.getBoolean("status")) {
						// finish only schedules this activity to close, so the following start of
						// AddSuccessActivity still works. The server msg goes along as the "tip"
						// extra.
						mActivity.finish();
						NameValuePair remark = new BasicNameValuePair("tip", response.getString("msg"));
						IntentUtil.pushActivityAndValues(mActivity,AddSuccessActivity.class, remark);
					}
					// Runs for both outcomes, so the server's msg is shown whether or not
					// verification succeeded.
					ToastUtil.showLongToast(mActivity,response.getString("msg"));
				}catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		/**
		 * onTick also makes the button non-clickable, and onFinish makes it clickable and enabled
		 * again.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetCodeBtn.setText("重发校验码");
			mGetCodeBtn.setClickable(true);
			mGetCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetCodeBtn.setClickable(false);
			// Integer division floors the seconds; 1999 ms left shows "1秒后重发".
			mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
