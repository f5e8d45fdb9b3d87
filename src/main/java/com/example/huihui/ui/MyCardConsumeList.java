/*
 * Shows a member card's transaction records in a paged list that supports pull-to-refresh and
 * load-more. onCreate reads the card record id from the intent and wires the list. onResume and
 * refresh reset pageIndex to 1, load-more increments it, and each of them starts LoadDataTask,
 * which posts the member id, page, page size and record id off the UI thread. onPostExecute then
 * either replaces or appends the adapter data, or shows the empty layout. The activity and the
 * task share pageIndex, and the task reads it only when the result arrives.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MyCardConsumeAdapter;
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
 * 会员卡消费记录
 */
public class MyCardConsumeList extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "MyCardConsumeList";

	/**
	 * Used by the inner task as the context for dialogs, toasts, preferences and the HTTP call.
	 */
	private Activity mActivity = MyCardConsumeList.this;

	private XListView listview;
	private MyCardConsumeAdapter mAdapter;

	/**
	 * The page index starts at 1 and is raised before a request and lowered again on failure, so
	 * it tracks the last page that loaded. For example, load-more on page 2 sends 3, and an error
	 * brings it back to 2.
	 */
	private int pageIndex = 1;
	private String recordId;

	private LinearLayout layout_noconsume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_list);
		setTitleColor();
		setBackButtonListener();
		setView();

		recordId = this.getIntent().getStringExtra("recordId");
		layout_noconsume = (LinearLayout) findViewById(R.id.layout_noconsume);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyCardConsumeAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Stays disabled until a non-empty successful response re-enables it.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		new LoadDataTask().execute(new String[] { String.valueOf(pageIndex),
				recordId });
	}

	@Override
	protected void onResume() {

		// Reloads from the first page every time the activity returns to the foreground, which
		// includes its first display.
		pageIndex = 1;
		loadData();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The header and footer indicators stop at once, and the blocking dialog shown in
		// onPreExecute signals the load instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;

		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();

		pageIndex += 1;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 加载数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			String url = "http://203.0.113.10:8010/HuiHuiApple/GetVIPCardTransactionRecords.ashx";
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair page = new BasicNameValuePair("pageIndex",
						params[0]);
				// Sends a page size of 10, which matches the full-page check in onPostExecute.
				NameValuePair pageSize = new BasicNameValuePair("pageSize",
						"10");
				NameValuePair vipCardRecordId = new BasicNameValuePair(
						"vipCardRecordId", params[1]);

				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						uid, pageSize, page, vipCardRecordId);
				// A network or parse failure is caught below and leaves response null, which
				// onPostExecute reports as an error.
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
				// On page 1 the index is never lowered, so it does not drop below 1.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						JSONArray recordList = response
								.getJSONArray("recordList");
						if (pageIndex == 1) {
							if ((null == recordList) || (0 == recordList.length())) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_noconsume.setVisibility(View.VISIBLE);
								// Returning here skips the later enabling, so the empty list stays
								// disabled and load-more stays off.
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_noconsume.setVisibility(View.GONE);
								mAdapter.setDatas(recordList);
							}
						} else {
							if ((null == recordList)
									|| (0 == recordList.length())) {
								// An empty later page undoes the increment, so the next load-more
								// asks for the same page again.
								pageIndex--;
							} else {
								mAdapter.addDatas(recordList);
							}
						}
						// A full page of 10 means more may follow, so load-more stays on. A page
						// of 7 turns it off.
						if (recordList.length() == 10) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);
						}

						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex -= 1;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// Parse errors, such as a missing status or msg key, roll back the page like
					// other failures.
					if (pageIndex > 1) {
						pageIndex -= 1;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

}
