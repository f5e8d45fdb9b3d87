/*
 * Shows a member's red horse totals and record list, switching between income ("1") and subsidy
 * ("2") with a radio group. onCreate inflates a header holding the total label and amount, then
 * starts a load for the current option. The radio listener updates selectTradOpt and calls
 * loadData, which picks LoadDataTask1 or LoadDataTask2. Each task posts the stored member id to
 * its endpoint and, on the main thread, writes the header text and total and either fills the
 * adapter or shows the empty layout. Pull-to-refresh reloads the current option, and load-more
 * only closes its indicator.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.RedHorseRecordAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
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

/**
 * @Description: 红马收支记录
 * 
 */
public class RedhorseRecordActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

    private Activity mActivity = this;
	private final String TAG = "RedhorseRecordActivity";
	private String selectTradOpt = "1";// 默认选中交易，1：收益；2：补贴
	private XListView listview;
	private RedHorseRecordAdapter mAdapter;    
	private int pageIndex = 1;
	private LinearLayout layout_nograde;
	/**
	 * Holds the array from the most recent load, replaced on each successful response whichever
	 * option was requested.
	 */
	private JSONArray item;
	private TextView allred,allmoney;
	private TextView redname;
	private View convertView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The load starts before listview and mAdapter are assigned below; this works because
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redhorse_record);
		setBackButtonListener();
		// Inflated with no parent, so its TextViews are looked up on convertView rather than
		// through the activity; it becomes visible only once added as the list header further
		// down.
		convertView = LayoutInflater.from(this).inflate(R.layout.redhorse_getallmoney, null);
		allmoney=(TextView)convertView.findViewById(R.id.allmoney);
		redname=(TextView)convertView.findViewById(R.id.redname);
		loadData(selectTradOpt);
		// Must run before the next line, because radio_in_get is assigned inside setupWidgets and
		// would otherwise still be null.
		setupWidgets();
		// Marks the income button as the starting choice to match the default selectTradOpt of
		// "1"; if this changes the checked state, the group listener also runs.
		radio_in_get.setChecked(true);

		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		listview.addHeaderView(convertView);
		mAdapter = new RedHorseRecordAdapter();
		listview.setAdapter(mAdapter);
		allred = (TextView) findViewById(R.id.allred);
		allred.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				IntentUtil.pushActivityAndValues(mActivity,
					AllRedhorseMoneyListActivity.class);
				
			}

			
		});

		
	}

   	private RadioButton radio_in_get;
	private RadioGroup mRadioGroup;

	private void setupWidgets() {
		radio_in_get = (RadioButton) findViewById(R.id.radio_in_get);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_in_get:
					Log.v(TAG, "setupWidgets():radio_bank clicked");					
					selectTradOpt = "1";
					loadData(selectTradOpt);
					break;
				case R.id.radio_out_give:
					Log.v(TAG, "setupWidgets():radio_bank clicked");					
					selectTradOpt = "2";
					loadData(selectTradOpt);
					break;
					
				default:
					break;
				}					
			}
		});
	}

	/**
	 * Any value other than "2" runs the income task; for example "1" goes to LoadDataTask1 and
	 * RedGetMoneyTran.ashx, while "2" goes to LoadDataTask2 and RedGetMoneyBT.ashx. pram must not
	 * be null, since equals is called on it.
	 */
	public void loadData(String pram) {

		if(pram.equals("2"))
		{
			new LoadDataTask2().execute();
		}
		else{
			new LoadDataTask1().execute();
		}
	}
	

	/**
	 * Subsidy loader: the background step returns null on any exception, including a body that is
	 * not JSON, and onPostExecute turns that null into the network-failure toast.
	 */
	private class LoadDataTask2 extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", mid);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.1:8010/RedHorse/RedGetMoneyBT.ashx", uid);				

				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// Called before any result checks, so it runs on every outcome, including a failed
			// request.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response != null) {
				try {
					// If "status", "SumMoney" or "ybtrList" is missing or has the wrong type,
					// getBoolean or getString or getJSONArray throws and the catch below shows
					// "数据异常".
					if (response.getBoolean("status")) {

						String sumMoney = response.getString("SumMoney");
						item = response.getJSONArray("ybtrList");
						redname.setText("累计补贴(元)");
						allmoney.setText(sumMoney);
						
						
						// Empty list: clears the adapter, disables taps and pull-load, and swaps
						// the list for layout_nograde, so a previous option's rows do not stay on
						// screen.
						if (item == null || item.length() == 0) {
							
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);

						} else {
								
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
								mAdapter.setDatas(item);
								
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
						}
					
											
					} else {
						
						// A missing "msg" here also throws and ends in the "数据异常" toast.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {

					
					ToastUtil.showLongToast(mActivity, "数据异常");
					e.printStackTrace();
				}				
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
			
		}

	}

	/**
	 * Income loader, following the same flow as LoadDataTask2 but posting to RedGetMoneyTran.ashx
	 * and labelling the header 累计收益(元).
	 */
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", mid);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.1:8010/RedHorse/RedGetMoneyTran.ashx", uid);				

				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response != null) {
				try {
					if (response.getBoolean("status")) {

						String sumMoney = response.getString("SumMoney");
						item = response.getJSONArray("ybtrList");
						redname.setText("累计收益(元)");
						allmoney.setText(sumMoney);
						
						
						if (item == null || item.length() == 0) {
							
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);

						} else {
								
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
								mAdapter.setDatas(item);
								
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
						}
					
											
					} else {
						
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {

					
					ToastUtil.showLongToast(mActivity, "数据异常");
					e.printStackTrace();
				}				
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
			
			
		}

	}


	@Override
	public void onRefresh() {
		// The refresh indicator is stopped at once, not when the reload finishes; the reload keeps
		// the currently selected option.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData(selectTradOpt);			
	}

	@Override
	public void onLoadMore() {
		// Each load already fetches the whole list, so load-more has nothing to add and only
		// closes the footer indicator.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	
}
