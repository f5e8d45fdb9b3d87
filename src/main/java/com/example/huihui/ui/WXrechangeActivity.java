/*
 * Lets the member top up their balance through WeChat Pay. The submit button reads the trimmed
 * amount, and RechargeTask posts the member id and that amount to the server to create an order.
 * When the server reports success, the returned order number and the amount in cents go to
 * WeixinPayUtil to start the payment. The order id and a "rechange" type are then stored in shared
 * preferences. The click handler and onPostExecute share the rechargeValue field: the handler
 * writes it and onPostExecute parses it again.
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

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过微信方式充值余额界面
 *
 */
public class WXrechangeActivity extends BaseActivity {
	private Activity mActivity = this;
	private EditText txtRechargeValue;
	/**
	 * Overwritten on every submit click and read again in onPostExecute, so the amount charged is
	 * whatever the field holds when the response arrives.
	 */
	private String rechargeValue;
	private String orderid;
	private WeixinPayUtil weixinPay;
	
	private static String TAG = WXrechangeActivity.class.getSimpleName(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxrechange);
		setTitleColor();
		setBackButtonListener();
		setView();
		txtRechargeValue = (EditText) findViewById(R.id.txtRechargeValue);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rechargeValue = txtRechargeValue.getText().toString().trim();
				// Only empty input is rejected here; any other text is sent to the server as
				// typed.
				if (TextUtils.isEmpty(rechargeValue)) {
					showLongToast("请输入充值金额");
				} else {
					new RechargeTask().execute(rechargeValue);
				}
			}
		});
	}

	/**
	 * 余额充值任务
	 *
	 */
	private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_weixin));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the request or JSON parsing throws, and onPostExecute treats null as a
			// network error toast.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				String URL = "http://203.0.113.10:8010/HuiHuiApple/AddMX_Order.ashx";
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair rechargeAmount = new BasicNameValuePair("price", params[0]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, URL, uid, rechargeAmount);
				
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
					if (response.getBoolean("status")) {
						orderid = response.getString("ordenumber");
						// The amount is converted to whole cents as a string, e.g. "12.5" gives
						// 1250.0, rounded to 1250, sent as "1250".
						weixinPay = new WeixinPayUtil(mActivity, Math.round(Double.parseDouble(rechargeValue)*100)+"", orderid, 
								"http://wx.shop.example/wxpays/mobilecloudmenupay_url.aspx", "余额充值");
						
						weixinPay.loadData();
						// Saved only after the payment load has been started, keyed by "ID" and
						// "TYPE".
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "ID", orderid);
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "TYPE", "rechange");

					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing "status" or "ordenumber" key lands here and its message is shown
					// as a toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

}
