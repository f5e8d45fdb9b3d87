/*
 * Lists the member's entries in a single request, under a header row that opens the
 * transfer-to-account screen. LoadDataTask posts the member id with a fixed ID and fills the
 * adapter from listFule. There is no paging: refresh reloads the whole list and load-more only
 * stops its indicator. Tapping a list row other than position 1 opens the transfer-to-friends
 * screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.TransferAccountsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferAccountsActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

	private static final String TAG = "TransferAccountsActivity";
	private XListView listview;
	/**
	 * Header view inflated from transfer_accounts_top; it holds the transfer-to-account entry.
	 */
	private View view;
	private LinearLayout trans_account_layout;
	private com.example.huihui.adapter.TransferAccountsAdapter mAdapter;
	private Activity mActivity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_accounts);
        
        setBackButtonListener();//头部返回按钮
        
        // Inflated with no parent so that the ListView can attach it as a header.
        view = LayoutInflater.from(TransferAccountsActivity.this).inflate(R.layout.transfer_accounts_top, null);
        
        listview = (XListView) findViewById(R.id.listView_record);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        mAdapter = new TransferAccountsAdapter(TransferAccountsActivity.this);
        listview.setXListViewListener(TransferAccountsActivity.this);
        // The header is added before setAdapter, which older ListView versions require.
        listview.addHeaderView(view);
        listview.setAdapter(mAdapter);
        // The list stays disabled until a non-empty result arrives.
        listview.setEnabled(false);
        listview.setOnItemClickListener(TransferAccountsActivity.this);
       
        // Starting the load before the header click is wired is fine, because onPostExecute runs
        // on the main thread only after onCreate returns.
        loadData();//加载油品数据
        
        trans_account_layout = (LinearLayout) view.findViewById(R.id.trans_account_layout);
        trans_account_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, TransferToAccountActivity.class);
			}
		});
	}
	
	/** 请求油品异步任务 */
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
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				// The ID value "13" is sent with every request.
				NameValuePair carid = new BasicNameValuePair("ID", "13");
				String url = "http://203.0.113.10:8010/RedHorse/MaintainList.ashx";

				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid, carid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response means the request or the JSON parse failed in doInBackground.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						
						JSONArray cardList = response.getJSONArray("listFule");
						// An empty result hides the whole list, header included, so the
						// transfer-to-account entry disappears too.
						if(cardList == null || cardList.length() == 0){
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							return;
						}else {
							listview.setVisibility(View.VISIBLE);
							mAdapter.setDatas(cardList);
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}
	
	private void loadData(){
		// No page parameter is passed; each load fetches the full list.
		new LoadDataTask().execute();
	}
	
	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		
		// Refresh fetches and replaces the whole list.
		loadData();
	}

	@Override
	public void onLoadMore() {
		// No further pages exist, so load-more only stops its indicator.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Every tapped position except 1 opens TransferToFriendsActivity; a tap on position 1 does
		// nothing.
		if(position != 1){
			//转账给朋友
			IntentUtil.pushActivityAndValues(mActivity, TransferToFriendsActivity.class);
		}
		
	}

}
