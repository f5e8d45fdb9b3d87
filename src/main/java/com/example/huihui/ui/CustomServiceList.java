/*
 * Shows a merchant's customer-service members in a pull-to-refresh list and opens a chat with the
 * member the user taps. Each load runs LoadDataTask, which posts the logged-in member id, a server
 * key and the merchant id taken from the launching intent. On success the returned member array
 * replaces the adapter's data; an empty array hides the list and shows the empty-state layout
 * instead. Pull-to-refresh and pull-to-load-more both reload the whole list. Taps stay disabled
 * until a non-empty list has arrived.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.example.huihui.adapter.CustomServiceAdapter;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceList extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private final static String TAG ="CustomServiceList";
	/**
	 * Held so the inner task and the listeners can pass the activity as the context for dialogs,
	 * toasts and preferences.
	 */
	private Activity mActivity = this;

	private XListView listview;
	private CustomServiceAdapter mAdapter;

	private LinearLayout layout_nocustomService;

	/**
	 * merchantId is sent with every load; merchantShopId is only forwarded to the chat screen.
	 */
	private String merchantId, merchantShopId;
	private List<EMGroup> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_service_list);
		setTitleColor();
		setBackButtonListener();
		setView();

		merchantId = this.getIntent().getStringExtra("merchantId");
		merchantShopId = this.getIntent().getStringExtra("merchantShopId");

		layout_nocustomService = (LinearLayout) findViewById(R.id.layout_nocustomList);
		listview = (XListView) findViewById(R.id.listView_record);

		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new CustomServiceAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Disabled until a load returns at least one member, so taps before data arrives do
		// nothing.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
        loadData();
	}

    /**
     * Each call starts a separate task. Refresh and load-more can overlap, and every task that
     * completes replaces the adapter data.
     */
    private void loadData(){
    	new LoadDataTask().execute(merchantId);
    }


    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if reading preferences, the post or the JSON parse throws; onPostExecute
			// then shows the generic response-error toast.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair merchantId = new BasicNameValuePair("merchantId",params[0]);

				// 服务器端验证
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CustomerServiceList.ashx", uid,
						key,merchantId);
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
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {

				try {

					// getBoolean throws JSONException when "status" is missing or not a boolean,
					// and getJSONArray throws when the array is absent; both end in the catch
					// below, which toasts the exception message.
					if(response.getBoolean("status")){

						JSONArray cusServiceMemberList = response.getJSONArray("CusServiceMemberList");

						// An empty array, e.g. {"status":true,"CusServiceMemberList":[]}, clears
						// the adapter and turns off both taps and load-more.
						if(cusServiceMemberList == null || cusServiceMemberList.length() == 0){
							mAdapter.clearData();
	                        listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nocustomService.setVisibility(View.VISIBLE);
						}else{
							listview.setVisibility(View.VISIBLE);
							layout_nocustomService.setVisibility(View.GONE);
							mAdapter.setDatas(cusServiceMemberList);
							listview.setPullLoadEnable(true);
	                        listview.setEnabled(true);
						}


					}else{
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}

				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// The indicators are stopped before the reload starts, so the header does not wait for the
		// response.
		listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        loadData();
	}

	@Override
	public void onLoadMore() {
		// Nothing is paged: load-more fetches the same full list again.
		listview.stopLoadMore();
        loadData();
	}

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     	try {
			// The adapter index is the list position minus one, so a tap reported at position 1
			// reads the adapter's first member. Its "MemberId" is used as the chat partner's user
			// id.
			String username = ((JSONObject) mAdapter.getItem(position - 1)).getString("MemberId");
			// A member whose id equals the application's current user name is refused, so the user
			// cannot open a chat with themselves.
			if (username.equals(HuihuiApplication.getInstance().getUserName())) {
				Toast.makeText(mActivity, "不能和自己聊天", Toast.LENGTH_SHORT).show();
			}else {
				// 进入商铺聊天页面
				Intent intent = new Intent(mActivity, MctChatActivity.class);
				intent.putExtra("merchantShopId", merchantShopId);
				intent.putExtra("userId", username);
				// The chat screen receives the shop id, the partner id and a fixed infokey of "1".
				intent.putExtra("infokey", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			}
		} catch (JSONException e) {
			ToastUtil.showLongToast(mActivity,e.getMessage());
		}

     }



}
