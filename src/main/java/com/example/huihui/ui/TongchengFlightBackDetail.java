/*
 * Shows the status of one flight rebate application. The record id comes in through the launching
 * Intent. onCreate binds the views and then starts LoadDataTask, which posts that id with the
 * stored member id and fills in the order code, apply time, status and optional return reason from
 * the reply. Each network task shows a wait dialog before it runs and dismisses it when done, and
 * reports a missing or failed reply as a long toast. CancelTask posts a cancellation for a serial
 * id and reloads the detail when the server reports success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengFlightBackDetail extends BaseActivity {
	private static String TAG = "TongchengHotelOrderDetail";
	/**
	 * Set when the activity is constructed, so the inner tasks can use it as a Context and for
	 * string lookups.
	 */
	private Activity mActivity = this;
	/**
	 * Record id passed by the list screen under the "orderId" extra and sent to the server as
	 * recordId.
	 */
	private String orderId;// 订单
	private TextView orderCode,applyTime,orderStatus,orderReturn;
	private LinearLayout lv_reason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongcheng_flight_back_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Views must be bound before loadData runs, because the task's onPostExecute writes
		// straight into them.
		init();
		Intent intent = getIntent();
		// Read before loadData, which passes this value as the task's only parameter.
		orderId = intent.getStringExtra("orderId");
		loadData();
		
	}

	private void init() {
		orderCode = (TextView)findViewById(R.id.orderCode);
		applyTime = (TextView)findViewById(R.id.applyTime);
		orderStatus = (TextView)findViewById(R.id.orderStatus);
		orderReturn = (TextView)findViewById(R.id.orderReturn);
		lv_reason = (LinearLayout)findViewById(R.id.lv_reason);
		
	}

	public void loadData() {
		new LoadDataTask().execute(orderId);
	}
	/**
	 * 取消订单
	 * @param orderId
	 */
	public void cancel(String orderId){
		new CancelTask().execute(orderId);
	}
	/**
	 * 取消订单
	 */
	private class CancelTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = getSharedPreferenceValue(Constants.MEMBER_ID);
				NameValuePair serialId = new BasicNameValuePair("serialId",params[0]);
				// A second execute argument becomes the reason; when only the serial id is given,
				// the reason is sent as an empty string.
				NameValuePair cancelReason = new BasicNameValuePair("cancelReason",params.length > 1 ? params[1] : "");
				NameValuePair memberId2 = new BasicNameValuePair("memberId",memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8014/Scenery/CancelSceneryOrder.ashx",serialId,cancelReason, memberId2);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			// A null response means the HTTP call or the JSON parsing threw inside doInBackground.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Reloads the detail so the status shown reflects the cancellation.
						loadData();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = getSharedPreferenceValue(Constants.MEMBER_ID);
			
				NameValuePair recordId = new BasicNameValuePair("recordId",params[0]);
				NameValuePair memberId2 = new BasicNameValuePair("memberId",memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8014/Flight/FlightRebateDetail.ashx",recordId, memberId2);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Status decides the layout. "1" hides the reason row and shows 处理中. "2"
						// shows the row filled with Description and shows 已退回. Any other value,
						// for example "3", hides the row and shows 成功.
						JSONObject	item = response.getJSONObject("flightRebate");
							if(item.getString("Status").equals("1")){
								lv_reason.setVisibility(View.GONE);
								orderStatus.setText("处理中");
							}else if(item.getString("Status").equals("2")){
								lv_reason.setVisibility(View.VISIBLE);
								orderReturn.setText(item.getString("Description"));
								orderStatus.setText("已退回");
							}else{
								lv_reason.setVisibility(View.GONE);
								orderStatus.setText("成功");
							}
							// Order code and creation date are filled the same way for every
							// status.
							orderCode.setText(item.getString("OrderId"));
							applyTime.setText(item.getString("CreateDate"));
							
							
						} else {
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					}catch (JSONException e) {
					// A missing key such as flightRebate or Status throws here; any fields already
					// set stay as they are, and the generic error toast is shown.
					e.printStackTrace();
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
}
