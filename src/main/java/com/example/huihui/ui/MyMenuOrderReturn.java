/*
 * Lets the user request a refund for one order by typing a reason and submitting it to the server.
 * The order id comes from the launching intent. Submission is blocked while the reason is blank.
 * Otherwise a background task posts the member id, server key, order id and reason, showing a wait
 * dialog meanwhile. On a true status it shows the server's message and closes; on a false status
 * it shows the message and stays open for another try.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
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

public class MyMenuOrderReturn extends BaseActivity {
	private Button btnSubmit;
	private Activity mActivity = this;
	private EditText et_evaluate;
	private static final String TAG = "MyMenuOrderReturn";

	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_menu_order_return);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		Intent intent = this.getIntent();
		// Null if the launching intent lacks the "orderId" extra; it is still sent as the order
		// parameter.
		this.orderId = intent.getStringExtra("orderId");
		et_evaluate = (EditText) this.findViewById(R.id.et_evaluate);
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String say = et_evaluate.getText().toString().trim();
				// The reason is trimmed first, so whitespace-only input counts as empty and no
				// request is sent.
				if (TextUtils.isEmpty(say)) {
					showLongToast("请输入退款原因");
				} else {
					// Parameters arrive in doInBackground as params[0] = order id and params[1] =
					// reason.
					new LoadDataTask().execute(orderId, say);
				}
			}
		});
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether network, missing member id or unparsable reply, is logged and
			// leaves json null, which onPostExecute reports as a generic response error.
			JSONObject json = null;
			try {
				String uid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("MemberID", uid);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair ids = new BasicNameValuePair("CloudMenuOrderID",
						params[0]);
				NameValuePair refundReason = new BasicNameValuePair("RefundReason",
						params[1]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/ApplyCloudMenuRefund.ashx",
								memberId, key, ids, refundReason);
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
					// Throws JSONException if "status" or "msg" is absent or mistyped, which lands
					// in the catch below.
					if (response.getBoolean("status")) {
						ToastUtil
								.showLongToast(mActivity, response.getString("msg"));
						finish();
					} else {
						ToastUtil
								.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {

					// Shows the parsing error text itself instead of a server message.
					ToastUtil.showLongToast(mActivity, e.getMessage());

				}
			}

		}
	}
}
