/*
 * Lists the member's cars in a pull-to-refresh XListView and lets the user set a default car, open
 * a car's details or add a car. LoadDataTask fetches the whole car list and either fills the
 * adapter or shows an empty panel. It runs on create, on every resume, on refresh and on
 * load-more. A check-box tap in a row reaches clickmyClickHelp, which starts RequireDataTask with
 * the string the adapter passes; on success that task reloads the list. Item taps open
 * CarDetailActivity with the row's ID and CarStatus.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.adapter.VehicleManagementAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ListItemClickHelp2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆管理
 * 
 */
public class VehicleManagementActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private static final String TAG = "VehicleManagementActivity";
	private Activity mActivity = this;;
	private XListView listview;
	private VehicleManagementAdapter mAdapter;
    private LinearLayout layout_nocard;
    private Button Add_car ;
    /**
     * Callback handed to the adapter. Only clicks on the check_box view set a default car.
     */
    ListItemClickHelp2 clickmyClickHelp=new ListItemClickHelp2() {
		public void onClick(View item, ViewGroup parent, int position, int id,String memberid) {
				if(id==R.id.check_box){
					new RequireDataTask().execute(memberid);
				}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_management);
		setBackButtonListener();
		layout_nocard=(LinearLayout)findViewById(R.id.layout_nocard);
		// Starts before listview is assigned, which works because onPostExecute runs on the UI
		// thread after onCreate has finished. onResume also calls loadData, so opening the screen
		// sends two list requests.
		loadData();
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new VehicleManagementAdapter(this,clickmyClickHelp);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Stays disabled until a non-empty list arrives, so rows cannot be tapped before data
		// exists. LoadDataTask turns it back on or off.
		listview.setEnabled(false);
		listview.setOnItemClickListener(VehicleManagementActivity.this);	
		Add_car=(Button)findViewById(R.id.add_car);
		Add_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, AddVehicleActivity.class);
			}
		});
		
	}

	// 获取车辆列表
	private void loadData() {
		new LoadDataTask().execute();
	}

	// 刷新
	@Override
	protected void onResume() {
		loadData();
		super.onResume();
	}
	@Override
	public void onRefresh() {
		// The refresh header and load footer are stopped at once, not when the reload finishes.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	/**
	 * There is no paging: loading more requests the full list again.
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try{
			// The list's header view takes position 0, hence position - 1. For example, a tap on
			// the first car arrives as position 1 and reads adapter item 0.
			JSONObject mct = (JSONObject)mAdapter.getItem(position - 1);
        	NameValuePair Card=new BasicNameValuePair("carid",mct.getString("ID"));
        	NameValuePair status=new BasicNameValuePair("status",mct.getString("CarStatus"));
        	IntentUtil.pushActivityAndValues(mActivity, CarDetailActivity.class,Card,status);//跳转到车辆详情
        }catch(JSONException e){
        	ToastUtil.showLongToast(mActivity, e.getMessage());	
        }

	}
private class RequireDataTask extends AsyncTask<String, Integer, JSONObject> {
		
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
				// params[0] is the string from the row's check-box callback, and it is posted as
				// the car ID.
				NameValuePair id = new BasicNameValuePair("ID", params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/Service/SetDefaultCar.ashx", uid,id);
                response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// Reloads the list on success so the changed default is shown.
						loadData();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());	
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}
	/**
	 * Posts only the member id. Each result resets the list's visibility, enabled state and
	 * load-more setting.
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
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
               
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/Service/MyCarInfoList.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if(response.getBoolean("status")){
						JSONArray cardList=response.getJSONArray("listCar");//返回的列表为空的时候
						// A non-empty array makes the list visible and enabled with load-more on.
						// An empty array clears the adapter, disables the list and shows
						// layout_nocard. A missing listCar key throws instead, and its message is
						// toasted.
						if(cardList!=null&&cardList.length()!=0){

							listview.setVisibility(View.VISIBLE);
							layout_nocard.setVisibility(View.GONE);
                            mAdapter.setDatas(cardList);
                            listview.setPullLoadEnable(true);
                            listview.setEnabled(true);
						}
						else{
							 mAdapter.clearData();
							 listview.setEnabled(false);
		                     listview.setPullLoadEnable(false);
							 listview.setVisibility(View.GONE);
							 layout_nocard.setVisibility(View.VISIBLE);
						}
						
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());	
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}

}
