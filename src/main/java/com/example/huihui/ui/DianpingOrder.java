package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.DianpingOrderAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评团购订单，点击查看团购详情
 */
public class DianpingOrder extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static String TAG = "DianpingOrder";
	private Activity mActivity = this;
	private XListView listview;
	private DianpingOrderAdapter mAdapter;
	private int pageIndex = 1;
	private LinearLayout layout_noorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianping_order_list_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new DianpingOrderAdapter(this);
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
			JSONObject order = (JSONObject) mAdapter.getItem(position - 1);
			NameValuePair infokey = new BasicNameValuePair("infokey", "2");
			NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", order.getString("deal_id"));
			NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", "");
			NameValuePair logo = new BasicNameValuePair("logo", order.getString("s_image_url"));
			IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class, infokey, merchantGoodsId,
					merchantShopId, logo);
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
				NameValuePair uid = new BasicNameValuePair("memberid", getSharedPreferenceValue(Constants.MEMBER_ID));
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/DianpingOrderList.ashx", uid, key, page);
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
}
