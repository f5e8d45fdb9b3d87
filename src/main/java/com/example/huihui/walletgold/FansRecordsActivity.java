/*
 * Shows a paged list of records fetched for the stored member ID under one of three filter codes,
 * with pull-to-refresh, pull-up paging, a no-network retry screen and an empty-list screen. Every
 * page-1 load bumps loadGeneration, and each LoadDataTask1 copies that value when it is created.
 * onPostExecute then discards any reply that belongs to an earlier refresh or filter change.
 * pageIndex is raised before a load-more request and stepped back when that page fails, is refused
 * by the server or comes back empty. Tapping a row opens RecordsDetailActivity with that row's
 * fields.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.FansRecordsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRecordsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/*基本参数*/
	private Activity mActivity = this;
	private final String TAG = "FansRecordsActivity";
	/*加载对话框*/
	private LoadingDialog dialog;
	/*分页*/
	private int pageIndex = 1;
	/*列表重新加载的批次*/
	private int loadGeneration;
	/*存储当前交易操作筛选条件*/
	private String selectTradOpt = "1";
	private XListView listview;
	private LinearLayout layout_nowifi;
	private Button btn_retry;
	private LinearLayout layout_nograde;	
	private FansRecordsAdapter mAdapter;	
	private RadioGroup mRadioGroup;
	private RadioButton radio_in_all,radio_in_get;
	private JSONArray item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_records);
		setBackButtonListener();
		setupWidgets();
		// Checking this button runs the group listener when its state changes, which sets filter
		// "1" and starts the first load; the views looked up below are assigned before that reply
		// is delivered on the UI thread.
		radio_in_all.setChecked(true);
		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// 设置监听器
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		mAdapter = new FansRecordsAdapter();
		listview.setAdapter(mAdapter);
	}
	
	//初始化控件
	private void setupWidgets() {
		radio_in_all=(RadioButton)findViewById(R.id.radio_in_all);
		radio_in_get=(RadioButton)findViewById(R.id.radio_in_get);
		mRadioGroup= (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case stores the Type code sent to the server and restarts at page 1, so
				// every filter change also starts a new load generation.
				switch (checkedId) {
					case R.id.radio_in_all:
						selectTradOpt = "1";//全部
						pageIndex = 1;
						loadData(selectTradOpt, pageIndex);
						break;
					case R.id.radio_in_get:
						selectTradOpt = "2";
						pageIndex = 1;
						loadData(selectTradOpt, pageIndex);						
						break;
					case R.id.radio_out_give:
						selectTradOpt = "3";
						pageIndex = 1;
						loadData(selectTradOpt, pageIndex);
						break;
				}	
			}
			
		});
	}
	
	public void loadData(String type, int pageindex) {
		// Only page-1 loads start a new generation, and load-more requests share the current one,
		// so a newer refresh or filter change makes every older reply stale; for example, a page-2
		// request made in generation 4 is dropped once a refresh moves the counter to 5.
		if (pageindex == 1) {
			loadGeneration++;
		}
		// The task's generation field is set while this constructor runs, after the increment
		// above, so the task carries the new value.
		new LoadDataTask1().execute(type, String.valueOf(pageindex));// 开启异步实现
	}
	
	@Override
	public void onRefresh() {
		// 设置现在更新时间
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData(selectTradOpt, pageIndex);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Raised before the request; a failed, refused or empty reply lowers it again, e.g. 4 back
		// to 3.
		pageIndex++;
		loadData(selectTradOpt, pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The list position is shifted down by one to index the adapter, so position 1 reads
			// adapter item 0.
			JSONObject data = (JSONObject) mAdapter.getItem(position-1);
			// All ten fields are required; if one key is missing, getString throws, the catch logs
			// it and no detail screen opens.
			NameValuePair icon = new BasicNameValuePair("icon", data.getString("icon"));
			NameValuePair name = new BasicNameValuePair("name", data.getString("name"));
			NameValuePair count = new BasicNameValuePair("count", data.getString("count"));
			NameValuePair status = new BasicNameValuePair("status", data.getString("status"));
			NameValuePair CostDesc = new BasicNameValuePair("CostDesc", data.getString("CostDesc"));
			NameValuePair TranType = new BasicNameValuePair("TranType", data.getString("TranType"));
			NameValuePair GoodsDesc = new BasicNameValuePair("GoodsDesc", data.getString("GoodsDesc"));
			NameValuePair CreateTime = new BasicNameValuePair("CreateTime", data.getString("CreateTime"));
			NameValuePair OrderNo = new BasicNameValuePair("OrderNo", data.getString("OrderNo"));
			NameValuePair TradingOperations = new BasicNameValuePair("TradingOperations", data.getString("TradingOperations"));
			IntentUtil.pushActivityAndValues(mActivity, RecordsDetailActivity.class, 
					icon, name, count, status,CostDesc,TranType,GoodsDesc,CreateTime,OrderNo,TradingOperations);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Copied on the UI thread when the task is built and compared with the live counter once
		 * the reply comes back.
		 */
		private final int generation = loadGeneration;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
						Constants.MEMBER_ID);
				NameValuePair phone = new BasicNameValuePair("MemberID", mid);
				NameValuePair pwd = new BasicNameValuePair("Type", params[0]);
				NameValuePair icode = new BasicNameValuePair("pageIndex", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MyFansTranList.ashx", phone, pwd,icode);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Request and parse errors alike end up as a null reply, which onPostExecute shows
				// as the no-network layout.
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dialog.dismiss();
			// The dialog is dismissed before this check, so even a stale reply closes it, while
			// that reply's data and the page counter are left alone.
			if (generation != loadGeneration) {
				return;
			}

			if (response == null) {
				// Rolls back the load-more increment so the retry asks for the failed page; page 1
				// stays at 1.
				if(pageIndex > 1){
					pageIndex--;
				}
				dialog.dismiss();
				listview.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division drops the remainder, so 3999 ms left shows 3.
						btn_retry.setText(millisUntilFinished / 1000+ "秒后重试");
					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Reloads with the filter and page as they stand now, already
								// rolled back above.
								loadData(selectTradOpt, pageIndex);
								btn_retry.setEnabled(false);
								btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
								listview.setVisibility(View.VISIBLE);
								layout_nowifi.setVisibility(View.GONE);
							}
						});
					}
				}.start();
			} else {
				try {
					if (response.getBoolean("status")) {
						dialog.dismiss();
						item = response.getJSONArray("transactionRecords");
						// Tests the live pageIndex, not the page this task asked for, to choose
						// between replacing and appending.
						if(pageIndex == 1){
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								// An empty first page hides the list, turns off load-more and
								// shows the empty layout; the early return skips the re-enabling
								// below.
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						} else {
							if (item == null || item.length() == 0) {
								// No new rows on a later page: the counter steps back so the next
								// pull-up asks for the same page.
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						if(pageIndex > 1){
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pageIndex > 1){
						// A reply that cannot be parsed rolls the page back like a network
						// failure, but only shows a toast.
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, "数据解析失败");
				}
			}
		}
	}
}
