/*
 * Shows the logged-in member's transaction records from the server in a pull-to-refresh list, and
 * swaps in an empty-state layout when the server returns none. onCreate sets up the list and
 * adapter and calls loadData, which starts a LoadDataTask. The task shows a wait dialog and posts
 * the stored member id plus a server key on a background thread. Back on the UI thread it either
 * fills the adapter or shows a toast. Pull-to-refresh and load-more both rerun the same full
 * request rather than fetching further pages.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.example.huihui.adapter.MyFlowersAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFlowers extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private static String TAG = "MyFlowers";

	/** 当前Activity */
	private Activity mActivity = this;
	/** 记录列表 */
	private XListView listview;
	/** 适配器 */
	private MyFlowersAdapter mAdapter;
	/** 列表信息 */
	private JSONArray item;

	private double balance;

	private RadioGroup radioGroup_list;

	private LinearLayout layout_nograde;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_my_flowers);
		setTitleColor();
		setBackButtonListener();
		setView();

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyFlowersAdapter();

		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The task starts before layout_nograde is looked up on the next line, which works because
		// onPostExecute runs on the main thread only after onCreate has returned.
		loadData();
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);

	}

	/**
	 * Each call starts a new task and calls are not merged, so two quick pulls send two requests,
	 * and whichever response arrives last decides what the list shows.
	 */
	public void loadData() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if the request or the JSON parse fails, which onPostExecute reports as a
			// generic response error.
			JSONObject response = null;

			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair param1 = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair param2 = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/GetHuaHuaTranList.ashx",
								param1, param2);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// Dismissed before any branch, so the wait dialog closes on every outcome, including
			// failures.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				// A missing "status" key throws JSONException and lands in the catch below as a
				// generic error toast.
				boolean status = response.getBoolean("status");
				if (status) {
					item = response.getJSONArray("ybtrList");
					// getJSONArray throws rather than returning null when the key is absent, so in
					// practice only an empty array takes this branch.
					if (item == null || item.length() == 0) {
						mAdapter.clearData();
						// Disabling the list and its pull-load stops further loads from the footer
						// while the empty-state layout is shown.
						listview.setEnabled(false);
						listview.setPullLoadEnable(false);
						listview.setVisibility(View.GONE);
						layout_nograde.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.VISIBLE);
						layout_nograde.setVisibility(View.GONE);
						mAdapter.setDatas(item);

						// Turns pull-load back on, since an earlier empty result may have switched
						// it off.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}
				} else {
					// When status is false, the server's own "msg" text is shown to the user
					// unchanged.
					String msg = response.getString("msg");
					ToastUtil.showLongToast(mActivity, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		// The refresh header and footer are stopped at once, before the new request finishes, and
		// the header time label is set to "just now" (刚刚).
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		loadData();
	}
}
