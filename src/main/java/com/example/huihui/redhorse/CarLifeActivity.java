/*
 * Lists car-life entries for the stored member and city and opens an entry's link in a browser
 * when it is tapped. onCreate and pull-to-refresh start LoadDataTask, and its onPostExecute
 * replaces the adapter data when pageIndex is 1 or appends it otherwise. Whenever a later page
 * fails or comes back empty, pageIndex is stepped back one, so the next request asks for the same
 * page again. onLoadMore only stops the footer, and refresh resets pageIndex to 1.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.CarLifeAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarLifeActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private static final String TAG ="CarLifeActivity";
	private Activity mActivity = this;
	
	private XListView listview;
	private CarLifeAdapter mAdapter;
	
	private LinearLayout layout_nocard;
	
	/**
	 * Starts at 1 and is reset to 1 by refresh. Every decrement happens only when it is above 1 or
	 * on the non-first-page branch, so it never drops below 1.
	 */
	private int pageIndex = 1;// 分页下标
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_life);
		setBackButtonListener();
		
		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);
		
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new CarLifeAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		loadData();
	}
	
	private void loadData() {
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}
	
	@Override
	protected void onResume() {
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is shifted by one, so list position 1 maps to adapter item 0.
		JSONObject card = (JSONObject) mAdapter.getItem(position-1);
		String OrderID  = null;
		try {
			OrderID = card.getString("LinkUrl");
			Uri uri = Uri.parse("http://"+OrderID);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair membernvp = new BasicNameValuePair("MemberId", memberId);
				
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair citynvp = new BasicNameValuePair("CityId",cityId);
				
				String resJson =HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/LifeList.ashx",membernvp,citynvp);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response means the request or parsing failed; only the page counter is rolled
			// back.
			if(response==null){
				if (pageIndex > 1) {
					pageIndex--;
				}
			}else{
				try {
					if(response.getBoolean("status")){
						JSONArray cardList = response.getJSONArray("listLife");
						// The first page replaces the data. An empty first page shows
						// layout_nocard and returns early, leaving pull-load and the list
						// disabled.
						if(pageIndex == 1){
							if(null==cardList || cardList.length()==0){
								//无数据
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nocard.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nocard.setVisibility(View.GONE);
							mAdapter.setDatas(cardList);
						}else{
							// An empty later page adds nothing and steps pageIndex back.
							if(null==cardList || cardList.length()==0){
								pageIndex--;
							}else{
								mAdapter.addDatas(cardList);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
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

}
