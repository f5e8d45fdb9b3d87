/*
 * Shows the member's consumption records (the title is set to 消费明细) as a pull-to-refresh list,
 * paged by a pageIndex field shared between the callbacks and LoadDataTask. The first load starts
 * in onCreate, and later loads come only from refresh (page 1, which replaces the rows) or
 * load-more (the next page, which is appended). Failed or empty later pages lower pageIndex again,
 * except when the response cannot be parsed. Tapping a row copies that record's fields into extras
 * for ConsumptionDetailActivity.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.SkuAdapter;
import com.example.huihui.adapter.TotalSeedFragmentAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Bean;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalSeedFragment extends BaseActivity implements XListView.IXListViewListener, SkuAdapter.onItemClickListener{
	private TextView titleTextView;
	private String statusString;
	private XListView listview;
	private TotalSeedFragmentAdapter mAdapter;
	private int pageIndex = 1;
	private Activity mActivity = this;
	/**
	 * Holds the array from the latest successful response and is overwritten by each one.
	 */
	private JSONArray item;
	private static String TAG = "TotalSeedFragment";
	  /**
	   * Shown instead of the list when the first page has no records.
	   */
	  private LinearLayout layout_nograde;

	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_seed_fragment);
		setBackButtonListener();//头部返回按钮
		
		titleTextView = (TextView) findViewById(R.id.txtTitle);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist);
		// Load-more is on before any data arrives; an empty first page turns it off in
		// onPostExecute.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		mAdapter = new TotalSeedFragmentAdapter(mActivity);
		listview.setAdapter(mAdapter);
		titleTextView.setText("消费明细");
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Position minus one gives the adapter index of the tapped record.
					JSONObject mct = (JSONObject)mAdapter.getItem(position-1);
					// Each field of the record is forwarded as a string extra, and category is
					// always "3". If any key is missing, getString throws, no screen opens, and
					// the exception message is shown.
					NameValuePair shangpin=new BasicNameValuePair("names",mct.getString("Desc"));
					NameValuePair money=new BasicNameValuePair("accounts",mct.getString("Num"));
					NameValuePair category = new BasicNameValuePair("category","3");
					NameValuePair zhuangtai =new BasicNameValuePair("states",mct.getString("status"));
					NameValuePair shuoming =new BasicNameValuePair("introduces",mct.getString("Descdetail"));
					NameValuePair shop =new BasicNameValuePair("shopname",mct.getString("ShopName"));
					NameValuePair quanfan =new BasicNameValuePair("allaccount",mct.getString("allaccount"));
					NameValuePair number =new BasicNameValuePair("number",mct.getString("TranRcdsid"));
					NameValuePair pc1 =new BasicNameValuePair("contracts",mct.getString("pic1"));
					NameValuePair pc2 =new BasicNameValuePair("receipts",mct.getString("pic2"));
					NameValuePair shijian =new BasicNameValuePair("times",mct.getString("Date"));
					IntentUtil.pushActivityAndValues(mActivity, ConsumptionDetailActivity.class, shangpin,money,zhuangtai,shijian,number,shop,quanfan,pc1,pc2,shuoming,category);
				}
				catch(JSONException e){
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
				
			}
		});
		
			// This is the only automatic load; after it, data changes only through pull-to-refresh
			// and load-more.
			loadData();
	}
	/** 请求分页异步任务 */
		private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject response = null;
				try {

					String memberId = SharedPreferenceUtil
							.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
					// The member id from shared preferences selects whose records are returned.
					NameValuePair uid = new BasicNameValuePair("memberid",
							memberId);
					
					// The local pageIndex shadows the field, and the page comes from params[0]. No
					// page size is sent.
					NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
							params[0]);

					String url = "http://203.0.113.10:8010/HuiHuiApple/Gldedu_3.ashx";

					String resJson = HttpUtils.postByHttpClient(mActivity, url,
							uid,pageIndex);
					response = new JSONObject(resJson);
				} catch (Exception e) {
					Log.e(TAG, "网络请求失败", e);
				}
				return response;
			}
			
			
			@Override
			protected void onPostExecute(JSONObject response) {
				// Dismissed on every outcome, although onPreExecute here shows nothing.
				AlertDialogUtil.dismissAlertDialog(mActivity);
				if (response == null) {
					// A failed request only rolls back the page and shows no message.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					try {
						if (response.getBoolean("status")) {
							
							item = response.getJSONArray("ybtrList");
							if(pageIndex == 1){
								// An empty first page hides the list and shows layout_nograde. The
								// return leaves load-more off.
								if(item == null || item.length() == 0){
									mAdapter.clearData();
									listview.setEnabled(false);
									listview.setPullLoadEnable(false);
									listview.setVisibility(View.GONE);
									layout_nograde.setVisibility(View.VISIBLE);
									return;
								}else {
									listview.setVisibility(View.VISIBLE);
									layout_nograde.setVisibility(View.GONE);
									mAdapter.setDatas(item);
								}
							}else {
								if(item == null || item.length() == 0){
									// An empty later page undoes the load-more increment, so the
									// same page is asked for next time.
									pageIndex--;
								}else{
									mAdapter.addDatas(item);
								}
							}
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						} else {
							if (pageIndex > 1) {
								pageIndex--;
							}
							ToastUtil.showLongToast(mActivity,
									response.getString("msg"));
						}
					} catch (JSONException e) {
						
						// Parse errors are only printed, and pageIndex is not rolled back. For
						// example, a bad reply to page 3 leaves pageIndex at 3, so the next
						// load-more requests page 4.
						e.printStackTrace();
					}
				}
			}
		}
		
		public void loadData() {
			new LoadDataTask().execute(pageIndex + "");
		}
		@Override
		public void onRefresh() {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime("刚刚");
			// Page 1 makes onPostExecute replace the rows instead of appending them.
			pageIndex = 1;
			loadData();
		}
		@Override
		public void onLoadMore() {
			listview.stopLoadMore();
			// Raised before the request; onPostExecute lowers it if the page fails or is empty.
			pageIndex++;
			loadData();
		}
		@Override
		public void onItemClick(Bean item, int position) {
		}

	
}
