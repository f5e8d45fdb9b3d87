/*
 * Lets the member exchange points in multiples of 2000. It shows the balance from the "credit"
 * intent extra and the largest multiple of 2000 that balance covers. Input is checked on the
 * button press before GetCashTask posts it to the server, and the screen closes only when the
 * server reports success.
 */
package com.example.huihui.ui;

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

public class CreditExchangeActivity extends BaseActivity {
	private static String TAG = CreditExchangeActivity.class.getSimpleName();
	private TextView credit_exchange;
	private TextView myCredit;
	private EditText txtCredit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_exchange);
		setTitleColor();
		setBackButtonListener();
		setView();
		// The credit extra must be a numeric string; parseDouble below throws on null or
		// non-numeric text.
		final String balance_credit = this.getIntent().getStringExtra("credit");
		myCredit = (TextView) findViewById(R.id.Mycredit);
		myCredit.setText(balance_credit);
		double credit = Double.parseDouble(balance_credit);
		// The cast binds before the division, so the balance is truncated first and then divided
		// as an int. Example: "4500.5" gives 4500 / 2000 = 2, and the screen shows 2000 * 2 as
		// "4000.00".
		int grade = (int) credit / 2000;
		credit = grade;
		credit_exchange = (TextView) findViewById(R.id.credit_exchange);
		credit_exchange.setText(String.format("%.2f", 2000 * credit));

		txtCredit = (EditText) findViewById(R.id.txtCredit);

		Button btnSubmit = (Button) findViewById(R.id.btnExchange);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String creditValue = txtCredit.getText().toString().trim();
				if (TextUtils.isEmpty(creditValue)) {
					showLongToast("请输入兑换积分");
				} else if (!CommonUtil.isNumber(creditValue) || Double.parseDouble(creditValue) % 2000 != 0) {
					showLongToast("兑换的积分必须是2000的倍数");
				} else {
					new GetCashTask().execute(creditValue);
				}
			}
		});
	}

	private class GetCashTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shortcut to the enclosing activity, used for the dialog, preferences, the request and
		 * finish().
		 */
		private CreditExchangeActivity mActivity = CreditExchangeActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if reading preferences, the request or JSON parsing throws; onPostExecute
			// then shows the generic error.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair integralValue = new BasicNameValuePair(
						"integralValue", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/CreditsTransaction.ashx",
								uid, key, integralValue);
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
					// On success the server message is shown and the activity finishes. On failure
					// the screen stays open so the amount can be changed.
					if (response.getBoolean("status")) {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
						mActivity.finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply missing status or msg shows the parser's exception message as a
					// toast and logs it.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
}
