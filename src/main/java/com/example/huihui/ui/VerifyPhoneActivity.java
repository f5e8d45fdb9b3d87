/*
 * First step of adding a bank card: it shows the bank name, takes a phone number, checks it for 11
 * digits and the mobile pattern, and builds a copy with digits 3 to 6 masked. It then posts the
 * card number and phone to request an SMS code. On a true status it opens VerificationCodeActivity
 * with the masked number, raw number, bank id and card number. The click handler builds that
 * intent into mIntent, and onPostExecute launches it.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity {
	private TextView cardtype;
	private EditText phoneedit;
	private Button submit;
	private Intent mIntent;
	private String phone;
	private String bankid;
	private String bankname;
	private String banknumber;
	private ImageView jieshi;
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		setTitleColor();
		setBackButtonListener();
		setView();

		banknumber = getIntent().getStringExtra("banknumber");
		bankname = getIntent().getStringExtra("bank");

		bankid = getIntent().getStringExtra("bankid");

		cardtype = (TextView) findViewById(R.id.cardtype);
		cardtype.setText(bankname);
		phoneedit = (EditText) findViewById(R.id.phone);
		submit = (Button) findViewById(R.id.btnSubmit);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String number = phoneedit.getText().toString();

				// Replaces the chars at indices 3 through 6 with '*': "13812345678" becomes
				// "138****5678".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < number.length(); i++) {
					char sss = number.charAt(i);

					if (i >= 3 && i <= 6) {
						sb.append('*');
					} else {
						sb.append(sss);
					}
				}
				boolean isPhone = isMobileNO(number);

				// Length is checked before the pattern, so a wrong length and a wrong prefix get
				// different messages.
				if (!TextUtils.isEmpty(number) && number.length() == 11) {

					if (isPhone == false) {
						ToastUtil.showShortToast(mActivity,"亲、您输入的不是正确的手机号码呦");
					} else {
						// The task starts before mIntent is assigned, but onPostExecute runs on
						// the UI thread only after this handler returns, so mIntent is set by
						// then.
						new PhoneCodeTask().execute(banknumber, number);
						Intent intent = new Intent();
						intent.putExtra("number", sb.toString());
						intent.putExtra("bankid", bankid);
						intent.putExtra("banknumber", banknumber);
						intent.putExtra("number1", number);
						intent.setClass(mActivity, VerificationCodeActivity.class);
						mIntent = intent;
					}
				} else {
					ToastUtil.showShortToast(mActivity, "请正确输入11位手机号码");
				}

			}
		});
	}

	/**
	 * The pattern needs 1, then one of 3, 4, 5, 7 or 8, then nine digits, for 11 in total.
	 * matches() tests the whole string: "13812345678" passes and "16812345678" fails. Null or
	 * empty input returns false.
	 */
	public boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private class PhoneCodeTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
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
				// Only logged, so json stays null and onPostExecute shows the generic error.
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
					// Only a true status moves on to the code entry screen; a JSON error is just
					// printed, and the user stays on this screen.
					if (!response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					} else {
						startActivity(mIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
