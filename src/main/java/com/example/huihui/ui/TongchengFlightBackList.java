/*
 * Lists the member's flight rebate applications and lets them apply for a new rebate by order
 * number. A header row, inflated from its own layout, holds the order-number field and the apply
 * button. It is added to the XListView ahead of the adapter, so list positions are offset from
 * adapter indices. LoadDataTask fetches the list for the stored member id and either fills the
 * adapter or shows the empty-state layout. ApplyDataTask submits an order number and reloads the
 * list on success. Tapping a record opens TongchengFlightBackDetail with its RecordId.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.huihui.adapter.TongchengFlightBackAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengFlightBackList extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = TongchengFlightBackList.class.getSimpleName();
	private Activity mActivity;
	private XListView listview;
	private TongchengFlightBackAdapter mAdapter;
	private LinearLayout layout_nohotel;
	private EditText etOrderCode;
	private Button btnApply;
	private View convertView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.tongcheng_flight_back_list);
		setTitleColor();
		setBackButtonListener();
		setView();

		// Inflated with no parent, so its views are looked up on the header itself; they only join
		// the activity's hierarchy once the header is added to the list.
		convertView = LayoutInflater.from(this).inflate(R.layout.tongcehng_flight_back_top, null);
		etOrderCode = (EditText) convertView.findViewById(R.id.etOrderCode);
		btnApply = (Button) convertView.findViewById(R.id.btnApply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String orderCode = etOrderCode.getText().toString().trim();
				// Blank or whitespace-only input is rejected with a toast and no request is sent.
				if(TextUtils.isEmpty(orderCode)){
					showLongToast("请输入订单号");
				}else{
					new ApplyDataTask().execute(orderCode);
				}
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		// Pull-up loading stays off because the list arrives in a single request; only pull-down
		// refresh is offered.
		listview.setPullLoadEnable(false);// 设置上拉加载
		listview.setPullRefreshEnable(true);// 设置下拉刷新
		mAdapter = new TongchengFlightBackAdapter(this);
		listview.setXListViewListener(this);
		// Added before setAdapter so the apply header sits above the records, which shifts the
		// positions handled in onItemClick.
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);// listview填充适配器
		listview.setOnItemClickListener(this);
		layout_nohotel = (LinearLayout) findViewById(R.id.layout_nohotel);
		loadData();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			
			// Subtracts two for the rows ahead of the first record, one of which is the apply
			// header added in onCreate. For example, position 2 maps to adapter index 0.
			JSONObject order = (JSONObject) mAdapter.getItem(position - 2);
			NameValuePair orderId = new BasicNameValuePair("orderId", order.getString("RecordId"));
			// The RecordId is handed over under the "orderId" extra that TongchengFlightBackDetail
			// reads.
			IntentUtil.pushActivityAndValues(mActivity,TongchengFlightBackDetail.class, orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	public void onRefresh() {
		// The refresh header is stopped at once rather than after the load finishes;
		// LoadDataTask's wait dialog covers the request.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Pull-up loading is disabled in onCreate, so this only resets the footer.
		listview.stopLoadMore();
	}
	/**
	 * 申请返现
	 */
	private class ApplyDataTask extends AsyncTask<String, Integer, JSONObject> {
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
				NameValuePair memberId2 = new BasicNameValuePair("memberId", memberId);
				// The trimmed order number typed in the header is the only execute argument.
				NameValuePair orderId = new BasicNameValuePair("orderId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8014/Flight/ApplyFlightRebate.ashx", memberId2, orderId);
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
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// On success the list is reloaded so the new application shows up.
						loadData();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				}catch (JSONException e) {
					// A reply missing status or msg is reported with the exception's own message.
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	/**
	 * 申请记录
	 */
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
				NameValuePair memberId2 = new BasicNameValuePair("memberId", memberId);
				// Only the member id is sent; no paging parameters are included.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8014/Flight/FlightRebateList.ashx", memberId2);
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
						JSONArray item = response.getJSONArray("flightRebateList");

						// An empty array clears the adapter and shows the empty-state layout while
						// keeping the list, and with it the apply header, visible.
						if (item == null || item.length() == 0) {
							
							mAdapter.clearData();
							listview.setEnabled(true);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.VISIBLE);
							layout_nohotel.setVisibility(View.VISIBLE);
						} else {

							listview.setVisibility(View.VISIBLE);
							layout_nohotel.setVisibility(View.GONE);
							// A non-empty array replaces the adapter's data, and the empty-state
							// layout is hidden.
							mAdapter.setDatas(item);
						}

					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				}catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
}
