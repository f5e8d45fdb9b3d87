/*
 * Lists hotels for a city code and coordinates in a paged pull-to-refresh list, with the address
 * shown in a header row. onCreate reads cityId, mapX, mapY and address from the intent, wires the
 * list and calls loadData, which starts a LoadDataTask for the current pageIndex. Refresh resets
 * pageIndex to 1 and load-more increments it before loading. The task posts to the hotel list
 * service in the background. Back on the UI thread it replaces or appends adapter data, or rolls
 * pageIndex back when a later page fails or comes back empty. Tapping a hotel opens its detail
 * screen with city, hotel id and hotel code.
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
import android.widget.TextView;

import com.example.huihui.adapter.ActivityHotelAdapter;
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

public class ActivityHotelList extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	
	private XListView listview;
	private TextView txtAddress;
	private View contentView;
	/**
	 * One-based page number sent with each request; it is shared by refresh, load-more and the
	 * task's result handling.
	 */
	private int pageIndex = 1;
 
	private String cityId;
	private String mapX;
	private String mapY;
	private String address;
	private LinearLayout layout_nohotel;
	private Activity mActivity = this;
	private ActivityHotelAdapter mAdapter;
	private static final String TAG = "ActivityHotelList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_list);
		setTitleColor();
		setBackButtonListener();
		setView();		

		//初始化头部内容
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_hotel_top, null);			
		txtAddress = (TextView) contentView.findViewById(R.id.txtAddress);
		
		//获取传入的城市、坐标和地址
		cityId = getIntent().getStringExtra("cityId");
		mapX = getIntent().getStringExtra("mapX");
		mapY = getIntent().getStringExtra("mapY");	
		address = getIntent().getStringExtra("address");	
		txtAddress.setText("距离："+address);
		layout_nohotel= (LinearLayout)findViewById(R.id.layout_nohotel);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new ActivityHotelAdapter(this);
		listview.setXListViewListener(this);
		// Added before setAdapter; this header shifts the click positions that onItemClick maps
		// back to adapter indexes.
		listview.addHeaderView(contentView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		loadData(); 
		
	}
		
	private void loadData(){
			LoadDataTask  mLoadDataTask = new LoadDataTask();
		// Parameters are positional: city code, an empty hotel name, mapX as latitude, mapY as
		// longitude, then the page number. This order matches the indexes read in doInBackground.
		mLoadDataTask.execute(cityId,"",mapX,mapY,String.valueOf(pageIndex));
	}

	


	@Override
	public void onRefresh() {
		// The list's progress indicators stop at once rather than when the response arrives.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Incremented before loading. onPostExecute decrements it if this page fails or is empty,
		// so the next load-more asks for the same page again.
		pageIndex++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			try {
				// Click positions include header rows ahead of the data, contentView among them,
				// so two is subtracted to get the adapter index; the first hotel arrives as
				// position 2 and reads adapter item 0.
				JSONObject obj = (JSONObject)mAdapter.getItem(position - 2);
				NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
				NameValuePair hotelId = new BasicNameValuePair("hotelId", obj.getString("HotelDescriptiveInfoID"));
				NameValuePair hotelCode = new BasicNameValuePair("hotelCode", obj.getString("HotelCode"));
				
			IntentUtil.pushActivityAndValues(mActivity, ActivityHotelDetail.class,CityId,hotelId,hotelCode);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	}
	
	/*
	 * 异步线程
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{

		/**
		 * Captured when the task is constructed, which loadData does after pageIndex has been
		 * changed, so each task remembers the page it requested.
		 */
		private final int taskPageIndex = pageIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));			
		}
				
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// 构造需要发送的参数
				NameValuePair cityId = new BasicNameValuePair("hotelCityCode", params[0]);
				NameValuePair hotelName = new BasicNameValuePair("hotelName", params[1]);
			  NameValuePair latitude = new BasicNameValuePair("latitude", params[2]);
			  NameValuePair longitude = new BasicNameValuePair("longitude", params[3]);
			  NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[4]);
				// 发送请求获得返回值
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.77:8013/HotelList.ashx",
						cityId,hotelName,latitude,longitude,pageIndex);
								
				// 解析获得json对象
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);			
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Drops a stale result. For example, page 3 is requested, then a refresh resets
			// pageIndex to 1; when the page-3 response arrives, 3 > 1, so it is ignored instead of
			// being appended to the fresh list.
			if (taskPageIndex > pageIndex) {
				return;
			}
			if (result == null) {				
				// A failed first page keeps pageIndex at 1, while later pages roll back by one so
				// the index stays at the last page actually loaded.
				if (pageIndex > 1) {
					pageIndex -= 1;					
				}		
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));		
			} else {
				try {
					if(result.getBoolean("status")){
						JSONArray list = result.getJSONArray("HotelListSession");					
						//如果为第一个页加装数据，首先请空适配器中原有数据						
						if (pageIndex == 1) {
							if (list == null || list.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
			        	listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nohotel.setVisibility(View.VISIBLE);
								return;
							}else{
								listview.setVisibility(View.VISIBLE);
							layout_nohotel.setVisibility(View.GONE);
								mAdapter.setDatas(list);
							}				
						} else { //添加数据
							if (list == null || list.length() == 0) {					
								//无数据的时候将pageIndex - 1
								pageIndex -= 1;															
							} else {
							mAdapter.addDatas(list);
							}
						}	
						// Re-enabled after each successful page, undoing the disabled state an
						// earlier empty first page may have left.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						if (pageIndex > 1) {
							pageIndex -= 1;					
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					if (pageIndex > 1) {
						pageIndex -= 1;					
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}	
			}			
		}
	}	
}
