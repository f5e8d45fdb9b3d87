/*
 * Shows a paged list of balance withdrawal records for the merchant whose id arrives in the intent
 * extra "mid". onCreate starts the first load, and the XListView refresh and load-more callbacks
 * reset or advance the shared pageIndex before calling loadData again. LoadDataTask posts the
 * member id, merchant id and page index to the server off the UI thread. In onPostExecute it
 * replaces the adapter rows for page 1 and appends them for later pages, stepping pageIndex back
 * when a later page fails or comes back empty.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.MoneyLogAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额提现记录
 * 
 */
public class MoneyLogActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private LinearLayout layout_nograde;
	private XListView listview;
	private MoneyLogAdapter mAdapter;
	private Activity mActivity = this;
	private static String TAG = "MoneyLogActivity";
	private JSONArray item;
	/**
	 * One-based page counter shared by the callbacks and the task; onPostExecute reads this field,
	 * not the value sent, to decide between replacing, appending or rolling back.
	 */
	private int pageIndex = 1;
	private String description;
	private TextView explaintxt;
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_log);
		setTitleColor();
		setBackButtonListener();
		setView();

		mid = getIntent().getStringExtra("mid");
		// Started before listview and mAdapter are assigned; this works because onPostExecute is
		// delivered on the main thread and cannot run until onCreate has returned.
		loadData();
		listview = (XListView) this.findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MoneyLogAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
	}

	public void loadData() {
		new LoadDataTask().execute(new String[] { String.valueOf(pageIndex),
				mid });
	}

	public void onRefresh() {
		// Both indicators are stopped right away rather than when the data arrives, so a failed
		// request never leaves a spinner running.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	public void onLoadMore() {
		listview.stopLoadMore();
		// Example: after page 1 is shown, this asks for page 2; if page 2 is empty or fails,
		// onPostExecute sets pageIndex back to 1, so the next pull asks for page 2 again.
		pageIndex += 1;
		loadData();
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	private class LoadDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String uid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair user = new BasicNameValuePair("memberid", uid);
				NameValuePair mercid = new BasicNameValuePair("MerchantID",
						params[1]);
				NameValuePair pageindex = new BasicNameValuePair("pageIndex",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/FansGetMoneyMerchantTran.ashx",
								user, mercid, pageindex);

				// A body that is not valid JSON throws here and is caught below, leaving response
				// null so onPostExecute takes the error branch.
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
				// 加载失败并判断是否在第一页
				if (pageIndex > 1)
					pageIndex -= 1;
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {
				try {
					if (response.getBoolean("status")) {
						item = response.getJSONArray("ybtrList");

						if (pageIndex == 1) {
							// An empty first page clears the old rows, disables the list and
							// load-more, and swaps in the placeholder; the return skips the
							// re-enabling below.
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						} else if (item == null || item.length() == 0) {
							pageIndex -= 1;
						}

						else {
							mAdapter.addDatas(item);
						}

						// Re-enables pulling and the list because an earlier empty first page may
						// have turned them off.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);

					} else {
						// 加载失败判断是否在第一页
						if (pageIndex > 1)
							pageIndex -= 1;
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
