/*
 * Shows the card grades in a pull-to-refresh list and opens MyCardGradeAdd. The add button sends
 * "infokey" "0"; a tapped row sends "infokey" "1" with the grade's JSON as a string. The activity
 * stores itself in a static field on creation so the form can call loadData after a save, and
 * onDestroy clears that field. loadData starts LoadDataTask, which posts the member ID and server
 * key. It then either fills the adapter or hides the list and shows the empty layout.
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

import com.example.huihui.adapter.MyCardGradeAdapter;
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

public class MyCardGradeList extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private static final String TAG = "MyCardGradeList";
	private LinearLayout layout_nograde;
	private Button btnAdd;
	/**
	 * Static handle read by MyCardGradeAdd through getInstance to trigger a reload.
	 */
	private static MyCardGradeList myGrade;
	private XListView listview;
	private MyCardGradeAdapter mAdapter;
	private Activity mActivity = this;
	
	/**
	 * Returns the registered list screen, or null once onDestroy has cleared it.
	 */
	public static MyCardGradeList getInstance() {
		return myGrade != null ? myGrade : null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_grade_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Registered before the add button or any row can open the form.
		myGrade = this;
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity, MyCardGradeAdd.class, infokey);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		// Load-more is off; the whole list comes in one request and only refresh reloads it.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyCardGradeAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Rows are not clickable until a load returns at least one grade; the task enables the
		// list then.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		// Data loads here, on pull refresh, or when the form calls loadData after a save; onResume
		// does not reload.
		loadData();
	}
	public void loadData(){
		new LoadDataTask().execute();//执行请求
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		// Clears the field only if it still points at this instance, so destroying an older screen
		// does not unregister a newer one.
		if (myGrade == this) {
			myGrade = null;
		}
		super.onDestroy();
	}
	@Override
	public void onRefresh() {
		// The refresh indicator stops at once rather than on the response; the wait dialog covers
		// the request.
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
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
		// The adapter index is the list position minus one, so a tap at position 1 opens the first
		// grade.
		JSONObject grade = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair Grade = new BasicNameValuePair("grade",grade.toString());
		NameValuePair infokey = new BasicNameValuePair("infokey", "1");
		IntentUtil.pushActivityAndValues(mActivity, MyCardGradeAdd.class, Grade,infokey);
	}
	//会员卡等级列表
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberID = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberID);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/VIPCardGradeList.ashx", uid, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						// A missing GradeList key throws and ends in the toast of the catch below.
						JSONArray datas = result.getJSONArray("GradeList");
						// An empty list clears old rows, disables taps, and swaps the list for the
						// no-grade layout.
						if (datas == null || datas.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
							return;
						}
						listview.setVisibility(View.VISIBLE);
						layout_nograde.setVisibility(View.GONE);
						mAdapter.setDatas(datas);
						listview.setEnabled(true);
						// Load-more stays off even after a non-empty load.
						listview.setPullLoadEnable(false);
						
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
