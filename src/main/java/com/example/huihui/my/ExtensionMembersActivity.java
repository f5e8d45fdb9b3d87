/*
 * Pages through the member's fan transaction records in a pull-to-refresh list. onCreate wires up
 * the list and requests page 1. Each request runs in its own AsyncTask that posts the member id,
 * type 1 and the page number. onPostExecute replaces the rows for page 1 and appends them for
 * later pages. The field pageIndex is shared between the gestures and the tasks: onLoadMore raises
 * it before sending, and failed or empty replies lower it again so the next pull asks for the same
 * page.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.huihui.adapter.ExtensionMembersAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionMembersActivity extends BaseActivity implements XListView.IXListViewListener{
	private Activity mActivity = this;
	private XListView listview;
	private JSONArray item;
	private LinearLayout layout_nograde;
	private final String TAG = "ExtensionMembersActivity";
	private ExtensionMembersAdapter mAdapter;
	/**
	 * Page the list last asked for, starting at 1; refresh resets it to 1 and load more increments
	 * it.
	 */
	private int pageIndex=1;
	private LoadingDialog dialog;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extension_members);
		setTitleColor();
		setBackButtonListener();
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		mAdapter = new ExtensionMembersAdapter();
		listview.setAdapter(mAdapter);
		loadData(pageIndex);
	}
	
	public void loadData(int pageindex) {
		new LoadDataTask1().execute(String.valueOf(pageindex));
		
	}
	
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Page this task requested, parsed from its string argument so onPostExecute can compare
		 * it with the shared pageIndex.
		 */
		private int page;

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
			page = Integer.parseInt(params[0]);
			try {
				String mid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair type = new BasicNameValuePair("Type", "1");
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MyFansTranList.ashx",
								uid, type,pageIndex);
				response = new JSONObject(resJson);
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dialog.dismiss();
			// A reply for a page beyond the current pageIndex is dropped. For example, load more
			// asks for page 3, a refresh then resets pageIndex to 1, and the late page-3 reply is
			// ignored.
			if (page > pageIndex) {
				return;
			}
			if (response == null) {
				// Undoes the increment from onLoadMore so the next pull retries the same page, and
				// never goes below 1.
				if(pageIndex>1){
					pageIndex--;
				}
				dialog.dismiss();
				ToastUtil.showLongToast(mActivity, "网络异常，请稍后重试");
				// Only a failed first page hides the list; a failed later page keeps the rows
				// already shown.
				if (page == 1) {
					listview.setVisibility(View.GONE);
					layout_nograde.setVisibility(View.VISIBLE);
				}
			} else {
				try {
					if (response.getBoolean("status")) {
						dialog.dismiss();
						item = response.getJSONArray("transactionRecords");
						// Page 1 replaces all rows, so a refresh starts the list over.
						if (page == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								// With no records at all, load more is switched off and the method
								// returns before the list is re-enabled below.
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
								// An empty later page steps pageIndex back, so the next pull asks
								// for that same page again.
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}

						// Reached for page 1 with rows and for every later page, empty or not.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A server-reported failure rolls back the page in the same way as a
						// network failure.
						if(pageIndex>1){
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// The indicators are stopped before the new request is sent, not when its reply arrives.
		pageIndex = 1;
		loadData(pageIndex);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		pageIndex++;
		loadData(pageIndex);
	}
	
	
}
