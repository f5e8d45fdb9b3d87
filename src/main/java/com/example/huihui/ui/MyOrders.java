/*
 * Shows the member's orders in a pull-to-refresh, pull-to-load list, filtered by a radio group
 * into all, to-be-paid and paid orders. Each filter change, refresh, load-more and successful
 * cancellation goes through loadData, which starts LoadDataTask with the current filter and
 * pageIndex. The task's onPostExecute replaces the adapter data for page 1 and appends it for
 * later pages. pageIndex is shared state: it is raised before a load-more request and lowered
 * again when a later page fails or comes back empty. Tapping a paid order opens its detail screen,
 * and tapping any other order opens the goods screen for its service and first shop.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.OrderAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的订单
 */
public class MyOrders extends       BaseActivity	
								 implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView listview;
	private TextView txt;
	/**
	 * Status filter sent to the server, where "0" selects all orders. It stays null until a radio
	 * button is checked, and onCreate forces that check.
	 */
	private String selectOrderOpt;
	private static String TAG = "MyOrders";
	
	private Activity mActivity;
	
	private OrderAdapter mAdapter;

	private RadioGroup radioGroup_list;
	private RadioButton radio_all;
	/**
	 * The page last requested, counting from 1. onLoadMore raises it before loading, and failed or
	 * empty later pages lower it again.
	 */
	private int pageIndex = 1;
	private LinearLayout layout_noorder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.my_orders);
		layout_noorder = (LinearLayout) findViewById(R.id.layout_noorder);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new OrderAdapter(this);
		listview.setXListViewListener(this); 
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt = (TextView) findViewById(R.id.txt_notran);
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		radioGroup_list=(RadioGroup) findViewById(R.id.radioGroup_list);

		// The listener is registered before radio_all.setChecked below, so that the check runs it
		// and performs the first load.
		radioGroup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_all:
					// Each case also writes the filter into the static Constants.OPERATION_ORDER,
					// so any code reading it sees the current tab. Resetting pageIndex to 1 makes
					// the result replace the list rather than append to it.
					Constants.OPERATION_ORDER="0";
					selectOrderOpt="0";
					pageIndex=1;
					loadData();
					break;
				case R.id.radio_no_pay:
					Constants.OPERATION_ORDER="ToBePaid"; 
					selectOrderOpt="ToBePaid";
					pageIndex=1;
					loadData();
					break;
				case R.id.radio_has_pay:
					Constants.OPERATION_ORDER="HasBeenPaid";
					selectOrderOpt="HasBeenPaid";
					pageIndex=1;
					loadData();
					break;
				default:
					break;
				}
			}

		});
		// This runs the radio listener above, which sets selectOrderOpt and loads page 1 of all
		// orders.
		radio_all.setChecked(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		JSONObject mer;
		try {
			// List positions are one ahead of adapter items, so position 1 maps to item 0.
			mer = (JSONObject)mAdapter.getItem(position - 1);
			// A paid order is handed to the detail screen whole, as its JSON text.
			if(mer.getString("Status").equals("HasBeenPaid")){
				NameValuePair keyInfo = new BasicNameValuePair("keyInfo", mer.toString());
				IntentUtil.pushActivityAndValues(mActivity, MyOrderDetailActivity.class, keyInfo);
			}else{
					// An unpaid order opens the goods screen with infokey "1", its ServiceID and
					// the MerchantShopID of the first MerchantShopList entry. An empty shop list
					// throws JSONException, which ends in the error toast.
					NameValuePair Infokey = new BasicNameValuePair("infokey", "1") ;
					NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId",mer.getString("ServiceID"));
					NameValuePair MerchantShopId = new BasicNameValuePair("merchantShopId", mer.getJSONArray("MerchantShopList").getJSONObject(0).getString("MerchantShopID"));
					IntentUtil.pushActivityAndValues(mActivity,MerchantGoodsDetail.class,Infokey,merchantGoodsId,MerchantShopId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showLongToast(mActivity,
					mActivity.getString(R.string.message_response_error));
		}
	}
	
	public void loadData(){
		// The filter and page are passed as task parameters, so the request uses the values
		// current at the moment of the call.
		new LoadDataTask().execute(selectOrderOpt,String.valueOf(pageIndex));
	}
	/**
	 * Starts cancelling the given order id. On success, the list reloads from page 1.
	 */
	public void cancel(String orderId) {
		new CancelTask().execute(orderId);
	}
	private class CancelTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if any step fails, including a reply that is not JSON. onPostExecute
			// reports null as a response error.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair orderId = new BasicNameValuePair("orderId",
						params[0]);
				
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MemberCancelOrder.ashx",
								uid,orderId,key);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// After a successful cancel, the list reloads from page 1 so the order's new
					// state appears. In both branches the server's msg is shown.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						pageIndex = 1;
						loadData();
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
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
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair ordStatus = new BasicNameValuePair("Status",
						params[0]);
				NameValuePair PageIndex = new BasicNameValuePair("PageIndex",
						params[1]);
				// Each page holds 10 orders. With PageIndex 3, the third block of ten is
				// requested.
				NameValuePair PageSize = new BasicNameValuePair("PageSize","10");
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MemberOrderList_1.ashx",
								uid,ordStatus,PageIndex,PageSize,key);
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
				// Only later pages are rolled back. If a load-more from page 2 to 3 fails,
				// pageIndex goes back to 2, so the next pull asks for page 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray item = response.getJSONArray("OrderList");
						// An empty first page clears the adapter, hides and disables the list,
						// turns off load-more and shows the no-order layout instead.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false); 
								listview.setVisibility(View.GONE);
								layout_noorder.setVisibility(View.VISIBLE);
							}else{
								listview.setVisibility(View.VISIBLE);
								layout_noorder.setVisibility(View.GONE);
								mAdapter.setDatas(item);
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
							}
						}else{
							// On later pages, a non-empty result is appended. An empty one means
							// the end has been passed: pageIndex steps back and load-more is
							// turned off.
							if(item!=null &&item.length()!=0){
								mAdapter.addDatas(item);
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
							}else{
								pageIndex--;
								listview.setPullLoadEnable(false);
								listview.setEnabled(true);
							}
						}
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRefresh() { 
		// The header and footer indicators stop at once, and the alert dialog shown by
		// LoadDataTask gives the loading feedback instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and onPostExecute lowers it again if nothing
		// usable comes back.
		listview.stopLoadMore(); 
		pageIndex++; 
		loadData(); 
	}
	 
}
