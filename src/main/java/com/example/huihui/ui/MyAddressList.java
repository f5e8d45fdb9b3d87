/*
 * Shows the member's saved addresses fetched from the server and opens MyAddressAdd to add or edit
 * one. onCreate stores this activity in a static field so that MyAddressAdd can call loadData
 * after a save or delete, and onDestroy clears the field only if it still points here. loadData
 * runs LoadDataTask, which posts the member id and server key, then either fills
 * PublishAddressAdapter with the AddressList array or swaps the list for the empty-state layout.
 * Pull-to-refresh reloads the list, and load-more stays off.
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

import com.example.huihui.adapter.PublishAddressAdapter;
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

public class MyAddressList extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private Activity mActivity = this;
	private final static String TAG = "MyAddressList";
	/**
	 * Holds the most recently created list screen.
	 */
	private static MyAddressList myAddress;
	private XListView listview;
	private PublishAddressAdapter mAdapter;
	private Button  btnAdd;
	private LinearLayout layout_noaddress;
	
	/**
	 * Returns null when no list screen is registered.
	 */
	public static MyAddressList getInstance() {
		if(myAddress!=null){
			return myAddress;
		}else{
			return null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		myAddress=this;
		layout_noaddress=(LinearLayout)findViewById(R.id.layout_noaddress);
		btnAdd=(Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity, MyAddressAdd.class, infokey);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);  // 设置上拉加载时禁止
		listview.setPullRefreshEnable(true); // 设置下拉刷新可用
		mAdapter = new PublishAddressAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list starts disabled and is enabled only once a non-empty result arrives.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		loadData();
	}
    
	public void loadData() {
		new LoadDataTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears only if this is still the registered instance, so an older screen being destroyed
		// does not remove a newer screen's registration.
		if (myAddress == this) {
			myAddress = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// Stops the pull indicators at once and reloads; the wait dialog shows the progress
		// instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Subtracts one from position, so position 1 reads adapter item 0. The whole address JSON
		// is passed as a string and parsed again in MyAddressAdd.init.
		JSONObject address=(JSONObject)mAdapter.getItem(position-1);
		NameValuePair Address = new BasicNameValuePair("address", address.toString());
		NameValuePair infokey = new BasicNameValuePair("infokey", "1");
		IntentUtil.pushActivityAndValues(mActivity, MyAddressAdd.class, Address, infokey);
	}
	
	/** 加载地址列表数据 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				final String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// 添加用户ID
				final NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				final NameValuePair key = CommonUtil.getServerKey(mActivity);
				// 加载数据
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/CloudMenuAddressList.ashx", uid, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					final Boolean status = response.getBoolean("status");
					if (status) {
						final JSONArray AddressList = response.getJSONArray("AddressList");
						// An empty array hides the list and shows the no-address layout; a
						// non-empty one does the reverse and enables taps.
						if (AddressList == null || AddressList.length() == 0) {
							// 结果为空
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noaddress.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_noaddress.setVisibility(View.GONE);
							mAdapter.setDatas(AddressList);
							listview.setEnabled(true);
							listview.setPullLoadEnable(false);
						}
					} else {
						// 加载失败
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status or AddressList key lands here and shows the parser message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
