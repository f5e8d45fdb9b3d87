/*
 * Shows the member's transaction records one page at a time, filtered by a radio group into all,
 * income or expenditure. Each filter change or refresh resets pageIndex to 1 and replaces the
 * adapter's rows, while pulling up increments pageIndex and appends. Every load runs a new
 * LoadDataTask stored in currentTask, and only that latest task may update the screen, so results
 * of superseded requests are dropped. pageIndex is advanced before a request and stepped back when
 * it fails or returns an empty later page, keeping it on the last page that showed data.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.MyBalanceAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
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

/**
 * 我的余额
 * 
 */
public class MyBalance extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private XListView listview;
	private MyBalanceAdapter mAdapter;
	private LinearLayout layout_nograde;
	private Activity mActivity = this;
	/**
	 * 1-based page of the latest request; page 1 replaces the rows and higher pages append.
	 */
	private int pageIndex = 1;
	private RadioGroup mRadioGroup;
	private RadioButton radio_all;
	/**
	 * Value posted as tradOpt: "All", "Income" or "Expenditure", chosen by the radio group.
	 */
	private String selectTradOpt = "All";
	private LoadingDialog dialog;
	private JSONArray item;
	/**
	 * The most recently started task; onPostExecute ignores results from any other.
	 */
	private LoadDataTask currentTask;
	private static String TAG = "MyBalance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		setTitleColor();
		setBackButtonListener();
		setView();
		setupWidgets();
		// Starts before listview and mAdapter are found below; this works because onPostExecute
		// runs on the UI thread only after onCreate has returned.
		loadData(selectTradOpt, pageIndex);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyBalanceAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
	}

	private void setupWidgets() {
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Every filter change restarts from page 1, so rows of the previous filter
						// are replaced rather than mixed in.
						switch (checkedId) {
						case R.id.radio_all:
							selectTradOpt = "All";
							pageIndex = 1;
							loadData(selectTradOpt, pageIndex);
							break;
						case R.id.radio_get:
							selectTradOpt = "Income";
							pageIndex = 1;
							loadData(selectTradOpt, pageIndex);
							break;
						case R.id.radio_out:
							selectTradOpt = "Expenditure";
							pageIndex = 1;
							loadData(selectTradOpt, pageIndex);
							break;
						}
					}
				});
		// If this changes the group's selection, the listener above also starts a load;
		// currentTask keeps only the result of the later of the two.
		radio_all.setChecked(true);

	}

	public void loadData(String selectTradOpt, int pageIndex) {
		currentTask = new LoadDataTask();
		// Argument order matters: doInBackground reads the page from params[0] and the filter from
		// params[1].
		currentTask.execute(String.valueOf(pageIndex), selectTradOpt);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData(selectTradOpt, pageIndex);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Incremented before the request, e.g. 2 becomes 3; onPostExecute steps it back to 2 if
		// page 3 fails or is empty, so the next pull asks for 3 again.
		pageIndex = pageIndex + 1;
		loadData(selectTradOpt, pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is one ahead of the adapter index: position 1 reads item 0.
		JSONObject item=(JSONObject) mAdapter.getItem(position-1);
		NameValuePair transaction = new BasicNameValuePair("transaction",
				item.toString());
		IntentUtil.pushActivityAndValues(mActivity,
				TransactionInfoActivity.class, transaction);
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only one loading dialog is kept; a newer task closes the dialog of the task it
			// supersedes.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
			dialog.setCancelable(true);// 可以用“返回键”取消
			dialog.setCanceledOnTouchOutside(true);// 设置是否让对话框在外面点击
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair tradOpt = new BasicNameValuePair("tradOpt",
						params[1]);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/TransactionRecords_2.ashx", uid, tradOpt, pageIndex);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A stale task stops here without touching the dialog, which the newer task's
			// onPreExecute has already replaced.
			if (this != currentTask) {
				return;
			}
			AlertDialogUtil.dismissAlertDialog(mActivity); // 关闭对话框

			if (response == null) {
				dialog.dismiss();
				// A failed later page gives the page back, e.g. 3 returns to 2; page 1 is never
				// decremented.
				if(pageIndex>1){
					pageIndex=pageIndex-1;
				}
				
				ToastUtil.showLongToast(
						mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						dialog.dismiss();
						item = response.getJSONArray("transactionRecords");
						// Reads the field's current value, which is the page of the latest request
						// because older tasks returned above.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								// Returning early skips the re-enable below, so the list stays
								// disabled with pull-up off until a non-empty first page arrives.
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nograde.setVisibility(View.GONE);
								mAdapter.setDatas(item);
							}
						} else {
							dialog.dismiss();
							// An empty later page is not an error: the rows stay, and the counter
							// goes back to the last page that had data.
							if (item == null || item.length() == 0) {
								pageIndex = pageIndex - 1;
							} else {
								mAdapter.addDatas(item);
							}
						}
						// Re-enabled after every successful later page, even an empty one, so the
						// user can pull again.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						dialog.dismiss();
						if(pageIndex>1){
							pageIndex=pageIndex-1;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status or array key lands here and is handled like a failed
					// request, including the page rollback.
					e.printStackTrace();
					dialog.dismiss();
					if(pageIndex>1){
						pageIndex=pageIndex-1;
					}
					ToastUtil.showLongToast(mActivity,
							mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
}
