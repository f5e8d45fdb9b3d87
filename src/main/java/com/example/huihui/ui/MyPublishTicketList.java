/*
 * Lists the vouchers the member has published in a pull-to-refresh, pull-to-load list, with a
 * button to publish a new one. LoadDataTask sends the member id, server key and pageIndex, then
 * replaces the adapter data for page 1 or appends it for later pages. onResume reloads page 1 each
 * time the screen returns, and this also performs the first load after onCreate. PublishTicket
 * opens with infokey "0" for a new voucher, or with infokey "1" plus the tapped voucher's JSON.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.adapter.PublishTicketAdapter;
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

public class MyPublishTicketList extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private final static String TAG = "MyPublishTicketList";
	private Activity mActivity = this;
	private XListView listview;
	private PublishTicketAdapter mAdapter;
	/**
	 * The page last requested, counting from 1. onLoadMore raises it before loading, and failures
	 * on later pages lower it again.
	 */
	private int pageIndex = 1;
	private Button btnPublish;
	
	private LinearLayout layout_noticket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		layout_noticket = (LinearLayout) findViewById(R.id.layout_noticket);
		
		btnPublish= (Button)findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity,
						PublishTicket.class,infokey);
				 
			}
		});
		
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);//启用上拉加载更多  
		listview.setPullRefreshEnable(true);//启用下拉刷新  
		mAdapter = new PublishTicketAdapter(this);
		//设置监听器  
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list starts disabled and is enabled only once a non-empty page arrives.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
	}
	
	private void loadData() {
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}
	@Override
	protected void onResume() {
		// Resetting to page 1 before each resume makes the loaded data replace the list, so
		// changes made in PublishTicket show up on return.
		pageIndex = 1;
		loadData();// 重新刷新数据
		super.onResume();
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
		pageIndex++;
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject mer;
		// List positions are one ahead of adapter items, so position 1 maps to item 0. The whole
		// voucher goes to PublishTicket as JSON text.
		mer = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair Ticket = new BasicNameValuePair("ticket", mer.toString());
		NameValuePair infokey = new BasicNameValuePair("infokey", "1");
		IntentUtil.pushActivityAndValues(mActivity,
			PublishTicket.class,Ticket,infokey);
 		 
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {// <doInBackground
																				// 入参
																				// 类型,
																				// onProgressUpdate
																				// 入参
																				// 类型,
																				// // doInBackground
																				// 返回值类型与onPostExecute入参类型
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
			// Stays null if the request or JSON parsing fails. onPostExecute reports null as a
			// response error.
			JSONObject ret = null;
	 		String url="http://203.0.113.10:8010/HuiHuiApple/VocherMctList.ashx";
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Only the page number is sent, with no page size.
				NameValuePair page =new BasicNameValuePair("pageIndex", params[0]);
				
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								url,
								uid,key,page);
				
				ret = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(JSONObject resp) {
 			AlertDialogUtil.dismissAlertDialog(mActivity);

 			if (resp == null) {
				// Only later pages are rolled back. A failed load from page 2 to 3 sets pageIndex
				// back to 2.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (resp.getBoolean("status")) {
						JSONArray item = resp.getJSONArray("VoucherMctList");

						if (pageIndex == 1) {
							// An empty first page hides the list and shows the no-voucher layout.
							// The early return skips the re-enabling below, so the list stays
							// disabled with load-more off.
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false); 
								listview.setVisibility(View.GONE);
								layout_noticket.setVisibility(View.VISIBLE);
								return;
							}else{
								listview.setVisibility(View.VISIBLE);
								layout_noticket.setVisibility(View.GONE);
								mAdapter.setDatas(item);
							}
						}else{
							if(item !=null && item.length()!=0){
								mAdapter.addDatas(item);
							}else{
								// An empty later page steps back, but load-more stays enabled
								// below. For example, after page 3 comes back empty, pageIndex
								// returns to 2 and the next pull asks for page 3 again.
								pageIndex --;
							}
						}
						listview.setPullLoadEnable(true); 
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,resp.getString("msg"));
					}
				} catch (JSONException e) {
					// A JSON error, such as a missing VoucherMctList, rolls back a later page the
					// same way and shows the exception message.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity,  e.getMessage());
				}
			}
		}
	}
}
