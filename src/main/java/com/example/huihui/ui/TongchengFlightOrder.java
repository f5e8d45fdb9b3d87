package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.TongchengFlightOrderAdapter;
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

/**
 * 同程机票订单，点击订单可申请返现
 */
public class TongchengFlightOrder extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static String TAG = "TongchengFlightOrder";
	private Activity mActivity = this;
	private XListView listview;
	private TongchengFlightOrderAdapter mAdapter;
	private int pageIndex = 1;
	private LinearLayout layout_noorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongcheng_flight_order_list_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new TongchengFlightOrderAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		layout_noorder = (LinearLayout) findViewById(R.id.layout_noorder);
	}

	@Override
	protected void onResume() {
		pageIndex = 1;
		loadData();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			final String orderId = ((JSONObject) mAdapter.getItem(position - 1)).getString("orderId");
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确定为订单" + orderId + "申请返现？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new ApplyDataTask().execute(orderId);
						}
					}).setNegativeButton("取消", null).create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadData() {
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		pageIndex += 1;
		loadData();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair page = new BasicNameValuePair("pageIndex", params[0]);
				NameValuePair pageSize = new BasicNameValuePair("pageSize", "20");
				NameValuePair bookMobile = new BasicNameValuePair("bookMobile", getSharedPreferenceValue(Constants.ACCOUNT));
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8014/Flight/GetTCFlightOrderList.ashx", page, pageSize, bookMobile);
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
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					JSONArray item = response.getJSONArray("orderList");
					if (pageIndex == 1) {
						if (item.length() == 0) {
							mAdapter.clearData();
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noorder.setVisibility(View.VISIBLE);
							return;
						}
						listview.setVisibility(View.VISIBLE);
						layout_noorder.setVisibility(View.GONE);
						mAdapter.setDatas(item);
					} else if (item.length() == 0) {
						pageIndex--;
					} else {
						mAdapter.addDatas(item);
					}
					listview.setPullLoadEnable(true);
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	/** 申请返现，成功后打开返现记录 */
	private class ApplyDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair memberId = new BasicNameValuePair("memberId", getSharedPreferenceValue(Constants.MEMBER_ID));
				NameValuePair orderId = new BasicNameValuePair("orderId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8014/Flight/ApplyFlightRebate.ashx", memberId, orderId);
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
				return;
			}
			try {
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
				if (response.getBoolean("status")) {
					IntentUtil.pushActivity(mActivity, TongchengFlightBackList.class);
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
