/*
 * Lists the current member's activities, filtered by the status tab checked in the radio group.
 * Changing the tab sets status to "1" through "4" and reloads through LoadActivityTask, which
 * replaces the adapter rows or shows a placeholder when the list is empty. Tapping a row stores
 * its ActivityID in actId. On the planning tab the dialog offers edit, delete or submit, and on
 * the underway and end tabs it offers members or details. Delete and submit post an operation code
 * through LoadActivityOptionTask and reload the list on success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.PlanningActivityAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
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
 * 我的活动
 * 
 */
public class MyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Button btnPlanning;
	private XListView listview;
	private PlanningActivityAdapter mAdapter;
	private LinearLayout txt;
	private Activity mActivity = this;
	private RadioGroup radioGroup_list;
	private RadioButton radioPlanning;
	private RadioButton radioUnderway;
	private RadioButton radioEnd;
	/**
	 * Starts as "1" to match the planning tab, which checkActivity selects at startup.
	 */
	private String status = "1";
	private static String TAG = "MyActivity";
	private JSONObject item;
	private String actId;
    private String Logo;
    /**
     * Sent with every list request; load-more is disabled on the list and each result replaces the
     * rows, so in practice the value stays 1 unless onLoadMore is triggered.
     */
    private int pageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		setTitleColor();
		ExitApplication.getInstance().clear();
		ExitApplication.getInstance().addActivity(this);
		setBackButtonListener();
		setView();
		radioGroup_list = (RadioGroup) this
				.findViewById(R.id.radioGroup_list);
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_activity_planning:
							status = "1";
							loadData();
							break;
						case R.id.radio_activity_audit:
							status = "2";
							loadData();
							break;
						case R.id.radio_activity_underway:
							status = "3";
							loadData();
							break;
						case R.id.radio_activity_end:
							status = "4";
							loadData();
							break;
						default:
							break;
						}
					}
				});
		radioPlanning = (RadioButton) this
				.findViewById(R.id.radio_activity_planning);
		radioUnderway = (RadioButton) this
				.findViewById(R.id.radio_activity_underway);
		radioEnd = (RadioButton) this.findViewById(R.id.radio_activity_end);
		btnPlanning = (Button) this
				.findViewById(R.id.btnPlanning);
		btnPlanning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, ActivityBaseInfo.class);
			}
		});
		listview = (XListView) this.findViewById(R.id.listView_record);
		// Load-more is off for this list, so onLoadMore is not normally reached from the footer.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new PlanningActivityAdapter(mActivity, "0");
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt = (LinearLayout) findViewById(R.id.layout_noactivity);
		// Must run after the radio listener is registered: checking the planning button fires
		// onCheckedChanged, which sets status "1" and performs the first load, the only initial
		// load this screen makes.
		checkActivity();
	}

	public void onResume() {
		super.onResume();
	}

	public void checkActivity() {

		radioPlanning.setChecked(true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position counts the pull-to-refresh header row that sits before the adapter
			// rows, so one is subtracted to index the adapter.
			item = (JSONObject) mAdapter.getItem(position - 1);
			// Kept in a field so the dialog click listeners, which run later, know which activity
			// was tapped.
			actId = item.getString("ActivityID");

			// On the audit tab neither branch matches, so a tap there only records actId and shows
			// no dialog.
			if (radioPlanning.isChecked()) {
				dialog();
			} else if (radioUnderway.isChecked() || radioEnd.isChecked()) {
				dialog2();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] arrayPlanning = { "编辑", "删除", "提交", "取消" };

		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The which index follows the array order: 0 opens ActivityBaseInfo with actId for
				// editing, 1 sends operation "1" (delete), 2 sends operation "2" (submit), and 3
				// only closes the dialog.
				if (which == 0) {
					NameValuePair activityId = new BasicNameValuePair("actId",
							actId);
					IntentUtil.pushActivityAndValues(mActivity,
							ActivityBaseInfo.class, activityId);
					dialog.dismiss();
				} else if (which == 1) {
					new LoadActivityOptionTask().execute(new String[] { "1",
							actId });
					dialog.dismiss();
				} else if (which == 2) {
					new LoadActivityOptionTask().execute(new String[] { "2",
							actId });
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();

	}

	/**
	 * 活动选项操作
	 * params: 操作标识(1:删除活动 2:提交活动), 活动ID
	 */
	private class LoadActivityOptionTask extends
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
				NameValuePair operation = new BasicNameValuePair("operation",
						params[0]);
				NameValuePair actId = new BasicNameValuePair("actId",
						params[1]);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/ActivityOptions.ashx",
						user, operation, actId, serverKey);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {
				try {
					if (response.getBoolean("status")) {
						// Reloads with the current status and pageIndex so a deleted or submitted
						// activity leaves the planning list.
						loadData();
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	protected void dialog2() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] arrayPlanning = { "查看成员", "查看详情", "取消" };

		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both real options pass the same activityId and actType "Activity": 0 opens
				// ActivityMembers and 1 opens PlanningActivityDetail.
				if (which == 0) {
					NameValuePair ActId = new BasicNameValuePair("activityId",
							actId);
					NameValuePair actType = new BasicNameValuePair("actType",
							"Activity");
					IntentUtil.pushActivityAndValues(mActivity,
							ActivityMembers.class, ActId, actType);
					dialog.dismiss();
				} else if (which == 1) {
					NameValuePair ActId = new BasicNameValuePair("activityId",
							actId);
					NameValuePair actType = new BasicNameValuePair("actType",
							"Activity");
					IntentUtil.pushActivityAndValues(mActivity,
							PlanningActivityDetail.class, ActId, actType);
					dialog.dismiss();
				} else if (which == 2) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();

	}

	public void loadData() {
		// The task reads these by position, status as params[0] and the page as params[1], so the
		// order must match doInBackground.
		new LoadActivityTask().execute(new String[] { status,String.valueOf(pageIndex)});
	}

	public void onRefresh() {
	
		// The indicators are stopped at once; the refreshed data arrives later through
		// LoadActivityTask.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
		
	}

	public void onLoadMore() {
		listview.stopLoadMore();
		pageIndex += 1;
		loadData();
		
	}

	/**
	 * 获取活动列表
	 * params: 活动状态, 页码
	 */
	private class LoadActivityTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String uid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair user = new BasicNameValuePair("memberid", uid);
				NameValuePair type = new BasicNameValuePair("activityType", "0");
				NameValuePair status = new BasicNameValuePair("status",
						params[0]);
				NameValuePair pageindex = new BasicNameValuePair("pageIndex",
						params[1]);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/ActivityList.ashx", user, type,
						status, pageindex, serverKey);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray item = response
								.getJSONArray("ActivityList");

						// The adapter is not cleared on an empty result, so the previous rows stay
						// behind the hidden list until a non-empty result replaces them.
						if (item == null || item.length() == 0) {
							listview.setVisibility(View.GONE);
							txt.setVisibility(View.VISIBLE);
							return;
						}
						listview.setVisibility(View.VISIBLE);
						txt.setVisibility(View.GONE);
						// setDatas replaces the rows rather than appending, so each load shows
						// only the page just fetched.
						mAdapter.setDatas(item);
					} else {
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
