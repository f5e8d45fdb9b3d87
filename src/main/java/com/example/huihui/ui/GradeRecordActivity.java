/*
 * Lists the member's points records, filtered to income or expenditure by a radio group and loaded
 * page by page into a pull-to-refresh list. Checking the income button in onCreate fires the group
 * listener, and that listener makes the first request. Every successful response updates the
 * balance, and both buttons pass that balance, formatted, to CreditExchangeActivity. Tapping a row
 * opens GradeInfoActivity with that record's JSON. The paging rules match the evaluation list:
 * load-more increments pageIndex, and onPostExecute rolls it back when a later page fails or is
 * empty.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.GradeAdapter;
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

public class GradeRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Button exchange;
	private Button btn_record_grade;
	private static String TAG = "GradeRecordActivity";
	private Activity mActivity;
	private XListView listview;
	private GradeAdapter mAdapter;
	/**
	 * Sent as "tradingOperations". A change of tab also resets pageIndex to 1.
	 */
	private String selectTradOpt = Constants.OPERATION_INCOME;//选择的收入或支出
	private int pageIndex = 1;//数据页
	private RadioGroup radioGroup_list;
	private RadioButton radio_income;
	private JSONArray item;
	private LinearLayout layout_nograde;
	/**
	 * Stays 0.0 until the first successful response. Until then, both buttons pass "0.00".
	 */
	private double balance;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.grade_records);
        setTitleColor();
		setBackButtonListener();
		setView();
		
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new GradeAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		radio_income = (RadioButton) findViewById(R.id.radio_income);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resetting to page 1 makes the response replace the list instead of being
				// appended to the other tab's records.
				switch (checkedId) {
				case R.id.radio_income:
					selectTradOpt = Constants.OPERATION_INCOME;
					pageIndex = 1;
					loadData();
					break;
				case R.id.radio_expenditure:
					selectTradOpt = Constants.OPERATION_EXPENDITURE;
					pageIndex = 1;
					loadData();
					break;
				default:
					break;
				}
			}
		});
		// onCreate has no other loadData call, so the first load depends on this call firing the
		// listener above.
		radio_income.setChecked(true);
		
		exchange = (Button) findViewById(R.id.exchange);
		exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GradeRecordActivity.this, CreditExchangeActivity.class);
				// Example: a balance of 1234.5 is passed as the string "1234.50".
				intent.putExtra("credit", String.format("%.2f", balance));
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		
		btn_record_grade = (Button) findViewById(R.id.btn_record_grade);
		btn_record_grade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the same exchange screen with the same extra as the exchange button.
				Intent intent = new Intent(GradeRecordActivity.this, CreditExchangeActivity.class);
				intent.putExtra("credit", String.format("%.2f", balance));
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 列表带有下拉刷新头部，位置需减一
		JSONObject gradeInfo = (JSONObject) mAdapter.getItem(position-1);
		// The whole record is serialized to a string here, and GradeInfoActivity parses it back.
		NameValuePair grade = new BasicNameValuePair("grade", gradeInfo.toString());
		IntentUtil.pushActivityAndValues(mActivity, GradeInfoActivity.class, grade);
		
	}
	
	public void loadData() {
		new LoadDataTask().execute(selectTradOpt, String.valueOf(pageIndex));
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
		pageIndex++;
		loadData();
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair tradOpt = new BasicNameValuePair("tradingOperations", params[0]);
				NameValuePair accessKey = CommonUtil.getServerKey(mActivity);
				// This local variable shadows the pageIndex field for the rest of this method.
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[1]);
				String url = "http://203.0.113.77:8010/HuiHuiApple/IntegralRecordList.ashx";
				String jsonString = HttpUtils.postByHttpClient(mActivity, url, uid, tradOpt, accessKey, pageIndex);
				response = new JSONObject(jsonString);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				// Undoes a load-more increment after a failed request. At page 1 there is nothing
				// to undo.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Read before the record array on every successful response, including
						// empty later pages. A missing "Balance" key jumps to the JSONException
						// handler before the list is touched.
						balance = response.getDouble("Balance");
						// Holds only the most recent page, not the accumulated list that the
						// adapter keeps.
						item = response.getJSONArray("integralRecord");
						
						 // An empty first page clears the adapter and shows the empty-state
						 // layout. The return skips re-enabling the list.
						 if (pageIndex == 1) { 
							 if (null == item || item.length() == 0) {
								 	mAdapter.clearData();
			  						listview.setEnabled(false);
			  						listview.setPullLoadEnable(false);
			  						listview.setVisibility(View.GONE);
			  						layout_nograde.setVisibility(View.VISIBLE);
			  						return;
							 } else {
								 listview.setVisibility(View.VISIBLE);
								 layout_nograde.setVisibility(View.GONE);
								 mAdapter.setDatas(item);
							 }
						} else {
							// An empty later page rolls the index back and appends nothing.
							// Load-more stays enabled.
							if (null == item || item.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// For a false status, the page is rolled back and the server's "msg" is
						// shown.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pageIndex > 1) {
						pageIndex--;
					}
					// Unlike the evaluation list, a parse failure here shows the generic
					// response-error text rather than the exception message.
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
}
