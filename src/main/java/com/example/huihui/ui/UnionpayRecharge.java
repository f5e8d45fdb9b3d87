/*
 * Collects a recharge amount, converts it to hundredths, and posts it with the member id and
 * server key from a background task. The task shows a wait dialog, and on a true status passes the
 * returned msg to the inherited load method; otherwise it shows msg or a generic error.
 * doStartUnionPayPlugin is the base-class hook that opens the UnionPay payment activity for a
 * given tn and mode.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联充值界面
 *
 */
public class UnionpayRecharge extends BaseYinlianActivity {
	private static String TAG = "UnionpayRecharge";
	private EditText txtRechargeValue;
	private Boolean flag ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unionpay_recharge);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		txtRechargeValue = (EditText) findViewById(R.id.txtRechargeValue);
		txtRechargeValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Caps the input at two decimals: for "12.345", posDot is 2 and 6-2-1=3 digits follow,
			// so the char at index 5 is deleted, giving "12.34". posDot <= 0 skips text with no
			// dot or a leading dot. The delete fires this callback again, so a pasted "1.23456"
			// loses one digit per pass until two decimals remain.
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot <= 0) return;
				if (temp.length() - posDot - 1 > 2)
				{
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rechargeValue = txtRechargeValue.getText().toString().trim();
				if (TextUtils.isEmpty(rechargeValue)) {
					UnionpayRecharge.this.showLongToast("请输入充值金额");
				} else {
					// The amount goes out as whole hundredths: "12.34" becomes 1234, and
					// Math.round turns "0.005" into 1.
					new RechargeTask().execute(new String[]{String.valueOf(Math.round(Double.parseDouble(rechargeValue) * 100))});
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs the recharge request off the UI thread; the dialog shown in onPreExecute is always
	 * dismissed in onPostExecute.
	 */
	private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {
		private UnionpayRecharge mActivity = UnionpayRecharge.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether network or JSON parsing, leaves json null, and onPostExecute
			// reports that as a generic response error.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair rechargeAmount = new BasicNameValuePair("amount", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8016/UnionMobileRecharge.ashx", uid,key,rechargeAmount);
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
					// On success, msg carries the value handed to load; on failure, the same field
					// holds the text to show the user.
					if (response.getBoolean("status")) {
						load(response.getString("msg"));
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

	/**
	 * Passes null for the two middle arguments and forwards the caller's tn and mode unchanged.
	 */
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}
}
