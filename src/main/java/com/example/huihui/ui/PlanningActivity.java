/*
 * Shows a pull-to-refresh, paged list of either merchant activities or member gatherings, picked
 * by the "infokey" intent extra, and opens a detail screen when a row is tapped. Loading runs in
 * two phases over a shared pageIndex. LoadActivityTopTask pages through the top list until the
 * server reports IsLastPage. It then copies everything shown into itemTop and chains into
 * LoadActivityTask, which pages the regular list from page 1 and keeps the top items in front.
 * onLoadMore picks the phase from IsLastPage, and onRefresh restarts the top phase at page 1.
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
import android.widget.TextView;

import com.example.huihui.adapter.PlanningActivityAdapter;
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

public class PlanningActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Activity mActivity = this;
	private XListView listview;
	private PlanningActivityAdapter mAdapter;
	private static String TAG = "PlanningFragment";
	/**
	 * Server activity type sent with every request; onCreate sets it to "0" when infokey is "0"
	 * and to "1" otherwise.
	 */
	private String activityType = "0";
	/**
	 * Page requested next, shared by both phases; it is reset to 1 when the regular phase starts
	 * and stepped back when a later page is empty or refused.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the latest top-list page, and from the end of the top phase on, a snapshot of every
	 * row then in the adapter.
	 */
	private JSONArray itemTop;
	/**
	 * Set from each successful top response; once true, onLoadMore sends further pages to the
	 * regular list.
	 */
	private Boolean IsLastPage = false;
	private String infokey;
	private TextView txtNo, txtTitle;
	private Button btnRecome, btnjoin;
	private LinearLayout txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planning_activity);
		setTitleColor();
		setBackButtonListener();
		setView();
		infokey = this.getIntent().getStringExtra("infokey");
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		txt = (LinearLayout) findViewById(R.id.layout_noactivity);
		txtNo = (TextView) findViewById(R.id.txtNo);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnjoin = (Button) findViewById(R.id.btnjoin);
		// Both buttons open another screen; this one picks MyActivity or MyJuhui with the same
		// infokey test used for the title.
		btnjoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (infokey.equals("0")) {
					IntentUtil.pushActivity(mActivity,
							MyActivity.class);
				} else {
					IntentUtil.pushActivity(mActivity,
							MyJuhui.class);
				}

			}

		});
		btnRecome = (Button) findViewById(R.id.btnRecome);
		btnRecome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						InviteActivity.class);

			}

		});

		// The two branches differ only in type code, title and button image; each starts the first
		// top-list load.
		if (infokey.equals("0")) {
			activityType = "0";
			txtTitle.setText("商户活动");
			mAdapter = new PlanningActivityAdapter(mActivity, activityType);
			listview.setAdapter(mAdapter);
			btnjoin.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.merchant_btn_cehua));
			pageIndex = 1;
			LoadTopData();

		} else {
			activityType = "1";
			txtTitle.setText("会员聚会");
			mAdapter = new PlanningActivityAdapter(mActivity, activityType);
			listview.setAdapter(mAdapter);
			btnjoin.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.merchant_btn_faqi));
			pageIndex = 1;
			LoadTopData();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			String type;
			if (infokey.equals("0")) {
				type = "Activity";
			} else {
				type = "Juhui";
			}
			// The adapter index is one less than the list position passed in here.
			JSONObject info = (JSONObject) mAdapter.getItem(position - 1);
			NameValuePair param = new BasicNameValuePair("activityId",
					info.getString("ActivityID"));
			// The detail screen gets the row's ActivityID plus "Activity" or "Juhui", matching the
			// current list.
			NameValuePair param1 = new BasicNameValuePair("actType", type);
			IntentUtil.pushActivityAndValues(mActivity,
					PlanningActivityDetail.class, param, param1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void LoadTopData() {
		LoadActivityTopTask async = new LoadActivityTopTask();
		async.execute(
				new String[] { activityType, String.valueOf(pageIndex) });
	}

	/**
	 * The progress dialog is shown here because LoadActivityTask's onPreExecute shows none; when
	 * the top task starts that task itself, no dialog appears.
	 */
	public void LoadData() {
		AlertDialogUtil.showAlertDialog(mActivity, mActivity
				.getString(R.string.message_title_tip), mActivity
				.getString(R.string.message_wait_load_data));
		LoadActivityTask async = new LoadActivityTask();
		async.execute(
				new String[] { activityType, String.valueOf(pageIndex) });
	}

	/**
	 * Loads one page of the regular list; it runs only after the top list has reported its last
	 * page.
	 */
	private class LoadActivityTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair param = new BasicNameValuePair("memberid", memberId);
				NameValuePair param1 = new BasicNameValuePair("activityType", params[0]);
				NameValuePair param2 = new BasicNameValuePair("pageIndex", params[1]);
				NameValuePair param3 = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/ActivityAllList_1_0.ashx",
								param, param1,  param2, param3);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response means the request or JSON parse failed; pageIndex is not stepped
			// back in that case.
			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray item = response
								.getJSONArray("ActivityList");
						// On page 1 the adapter is rebuilt as itemTop followed by this page, so
						// the top rows stay in front. Example: 4 top rows and 10 regular rows give
						// 14 rows.
						if (pageIndex == 1) {
							if (item != null && item.length() != 0) {
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								mAdapter.setDatas(itemTop);

								mAdapter.addDatas(item);
							} else {
								// An empty first regular page shows the "none" panel only if there
								// were no top rows either; otherwise the top rows are shown alone.
								if (itemTop == null
										|| itemTop.length() == 0) {
									mAdapter.clearData();
									listview.setVisibility(View.GONE);
									txt.setVisibility(View.VISIBLE);
									if (infokey.equals("0")) {
										txtNo.setText("暂无活动");
									} else {
										txtNo.setText("暂无聚会");
									}

								} else {
									listview.setVisibility(View.VISIBLE);
									txt.setVisibility(View.GONE);
									mAdapter.setDatas(itemTop);
								}
								// Returning here skips enabling load-more, since the regular list
								// has no rows to page.
								return;
							}
						} else {
							if (item == null || item.length() == 0) {
								// An empty later page undoes the increment from onLoadMore, so the
								// next pull asks for the same page again.
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}

						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A refused request also rolls the page back, but never below 1.
						if (pageIndex > 1)
							pageIndex--;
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
		// The header is stopped at once; the visible progress is the dialog that LoadTopData's
		// task shows.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		LoadTopData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// pageIndex is increased before the phase is chosen, so whichever task runs gets the next
		// page of its own list.
		pageIndex++;
		if (!IsLastPage) {
			LoadTopData();
		} else {
			LoadData();
		}
	}

	/**
	 * Loads one page of the top list and, when the server says it is the last one, hands off to
	 * the regular list.
	 */
	private class LoadActivityTopTask extends
	AsyncTask<String, Integer, JSONObject> {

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
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair param = new BasicNameValuePair("memberid", memberId);
				NameValuePair param1 = new BasicNameValuePair("activityType", params[0]);
				NameValuePair param2 = new BasicNameValuePair("pageIndex", params[1]);
				NameValuePair param3 = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/ActivityAllListTop.ashx",
								param, param1, param2, param3);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// itemTop is overwritten with just this page; the earlier top pages are
						// already in the adapter.
						itemTop = response.getJSONArray("ActivityList");
						IsLastPage = response.getBoolean("IsLastPage");
						if (pageIndex == 1) {
							if (itemTop != null && itemTop.length() != 0) {
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								mAdapter.setDatas(itemTop);

							} else {

								// An empty first page only clears the adapter; if IsLastPage is
								// also true, the chained regular load below decides whether the
								// "none" panel is shown.
								mAdapter.clearData();

							}
						} else {
							if (itemTop == null || itemTop.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(itemTop);
							}
						}

						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
						// Top list exhausted: continue with the regular activity list
						if (IsLastPage) {
							itemTop = new JSONArray();
							for (int i = 0; i < mAdapter.getCount(); i++) {
								itemTop.put(mAdapter.getItem(i));
							}
							pageIndex = 1;
							LoadActivityTask async = new LoadActivityTask();
							async.execute(
									new String[] { activityType,
											String.valueOf(pageIndex) });
						}
					} else {
						if (pageIndex > 1)
							pageIndex--;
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
