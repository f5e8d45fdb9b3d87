/*
 * Shows a paged list fetched from the server for the merchant id in the intent extra "mid", and
 * the "type" extra picks which of two request tasks runs. onCreate makes this activity the
 * XListView's refresh and load-more listener and starts the first load. onRefresh resets pageIndex
 * to 1 and onLoadMore advances it, and both then call loadData. Each task posts the stored member
 * id, merchant id and page number, then replaces the adapter data on page 1 or appends it on later
 * pages. The shared pageIndex goes back by one when a later page gets no response, a false status
 * or an empty list, so the next load-more asks for that page again.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.adapter.QuotaDetailsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额度详情；
 */
public class QuotaDetailsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private static String TAG="QuotaDetailsActivity";
	private Activity mActivity = QuotaDetailsActivity.this;

	private XListView listview; //数据加载，刷新
	/**
	 * 1-based page number sent as pageIndex. The tasks read it again in onPostExecute to choose
	 * between replacing and appending, so they see its value when the result arrives, not when the
	 * request began.
	 */
	private int pageIndex = 1;  //页数
	private LinearLayout layout_nograde;
	/**
	 * Intent extras: id is sent as MerchantID, and type selects the task in loadData.
	 */
	private String id,type;
	private QuotaDetailsAdapter mAdapter;
	/**
	 * Array from the most recent response only, not the accumulated list; each successful result
	 * overwrites it.
	 */
	private JSONArray item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quota_details);
		
		setBackButtonListener();
		id = getIntent().getStringExtra("mid");
		type = getIntent().getStringExtra("type");
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		mAdapter = new QuotaDetailsAdapter(mActivity);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		loadData();
	}
	
	/**
	 * type "1" runs LoadDataTask and "2" runs LoadDataTask1, while any other value starts no
	 * request. The page number is passed as a string and arrives as params[0].
	 */
	public void loadData(){
		if(type.equals("1")){
			new LoadDataTask().execute(String.valueOf(pageIndex));
		}else if(type.equals("2")){
			new LoadDataTask1().execute(String.valueOf(pageIndex));
		}
	}

	/**
	 * Ends both pull indicators at once rather than when the result arrives, then restarts from
	 * page 1 so the result replaces the adapter contents.
	 */
	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");

		pageIndex = 1;
		loadData();
	}

	/**
	 * Advances the page before loading, and onPostExecute moves it back if that page fails or is
	 * empty. Example: at page 2, load-more requests page 3, and an empty list returns pageIndex to
	 * 2.
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		pageIndex = pageIndex + 1;
		loadData();
	}
	
	/*
	 * 商家
	 */
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Runs off the UI thread. Any exception from the request or JSON parsing is logged and
		 * yields null, which onPostExecute treats as a failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair mid = new BasicNameValuePair("MerchantID", id);
				NameValuePair pageIndex=new BasicNameValuePair("pageIndex", params[0]);
				// Sends the same parameters as LoadDataTask; only the endpoint differs.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MctRPMemShouyiIndex.ashx", uid,pageIndex,mid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			// With no response, the page advance is undone so the next load-more retries it; page
			// 1 is never decremented.
			if(response == null){
				if(pageIndex > 1){
					pageIndex--;
				}
			}else{
				try {
					boolean status=response.getBoolean("status");
					if(status){
						item = response.getJSONArray("ybtrList");
						// Page 1 replaces the list. An empty first page clears the adapter, hides
						// and disables the list, stops pull-loading and shows the empty-state
						// layout, returning before the re-enable below.
						if(pageIndex == 1){
							if(item == null || item.length() == 0){
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}else{
							// Later pages append. An empty page rolls pageIndex back so it matches
							// the last page actually shown.
							if(item != null && item.length() != 0){
								mAdapter.addDatas(item);
							}else{
								pageIndex--;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						if(pageIndex > 1){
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
	
	
	
	/**
	 * Same flow as LoadDataTask1, used when type is "1" and posting to a different endpoint.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair mid = new BasicNameValuePair("MerchantID", id);
				NameValuePair pageIndex=new BasicNameValuePair("pageIndex", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/FansMemShouyiIndex_1.ashx", uid,pageIndex,mid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			if(response == null){
				if(pageIndex > 1){
					pageIndex--;
				}
			}else{
				try {
					boolean status=response.getBoolean("status");
					if(status){
						item = response.getJSONArray("ybtrList");
						if(pageIndex == 1){
							if(item == null || item.length() == 0){
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}else{
							if(item != null && item.length() != 0){
								mAdapter.addDatas(item);
							}else{
								pageIndex--;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						if(pageIndex > 1){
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
