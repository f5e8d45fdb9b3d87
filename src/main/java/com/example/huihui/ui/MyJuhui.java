/*
 * Shows the member's own gatherings in a pull-to-refresh list, filtered by one of four status
 * tabs. Planned gatherings can be edited, deleted or submitted, and running or finished ones can
 * have their members or details opened. Checking a tab sets status and calls loadData, which runs
 * LoadActivityTask to post the member id, status and page, then fills the adapter or shows the
 * empty placeholder. Delete and submit go through LoadActivityOptionTask, which on success calls
 * loadData again so the list shows the server's state after the change. The status and pageIndex
 * fields are shared state read by every load.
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

public class MyJuhui extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static String TAG = "MyJuhui";
	private Activity mActivity = this;
	private PlanningActivityAdapter mAdapter;
	private XListView listview;
	private String status = "1";// 1:未开始 2：费审核中 3：进行中 4：已结束
	/**
	 * Page number sent with each list request; onRefresh resets it to 1 and onLoadMore adds one to
	 * it.
	 */
	private int pageIndex = 1;
	private LinearLayout txt;
	/**
	 * Row and id of the last clicked item, set in onItemClick.
	 */
	private JSONObject item;
	private String actId;
	private RadioGroup radioGroup_list;
	private RadioButton radioPlanning;
	private RadioButton radioUnderway;
	private RadioButton radioEnd;
	private Button btnPlanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_juhui);
		ExitApplication.getInstance().clear();
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		// Each tab change stores the status code and reloads. The first load also comes through
		// here when checkJuhui checks the planning tab, so this listener must be registered before
		// that call.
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
		radioPlanning = (RadioButton) findViewById(R.id.radio_activity_planning);
		radioUnderway = (RadioButton) findViewById(R.id.radio_activity_underway);
		radioEnd = (RadioButton) findViewById(R.id.radio_activity_end);
		btnPlanning = (Button) findViewById(R.id.btnPlanning);
		btnPlanning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, JuhuiBaseInfo.class);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		// 设置可下拉刷新，不可以加载更多
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new PlanningActivityAdapter(mActivity, "1");
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt = (LinearLayout) findViewById(R.id.layout_noactivity);
		// Called last because the load it triggers writes its results into listview, mAdapter and
		// txt, which must already be assigned.
		checkJuhui();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void checkJuhui() {
		radioPlanning.setChecked(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// 列表第一行是下拉刷新头部
			item = (JSONObject) mAdapter.getItem(position - 1);
			// getString throws JSONException when the row lacks ActivityID; the catch below prints
			// it and the click does nothing.
			actId = item.getString("ActivityID");
			// Planning rows get the edit/delete/submit menu and underway or ended rows get the
			// view menu; rows on the audit tab match neither branch and open nothing.
			if (radioPlanning.isChecked()) {
				dialog(actId);
			} else if (radioUnderway.isChecked() || radioEnd.isChecked()) {
				dialog2(actId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Menu indexes drive the action: 0 opens JuhuiBaseInfo with actId for editing, 1 sends
	 * operation "1" (delete), 2 sends operation "2" (submit), and 3 (cancel) only closes the
	 * dialog.
	 */
	protected void dialog(final String actId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] arrayPlanning = new String[] {"编辑", "删除", "提交", "取消", };
		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					NameValuePair activityId = new BasicNameValuePair("actId",
							actId);
					IntentUtil.pushActivityAndValues(mActivity,
							JuhuiBaseInfo.class, activityId);
					dialog.dismiss();
				} else if (which == 1) {
					new LoadActivityOptionTask().execute("1", actId);
					dialog.dismiss();
				} else if (which == 2) {

					new LoadActivityOptionTask().execute("2", actId);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();

	}

	/**
	 * Index 0 opens ActivityMembers and 1 opens PlanningActivityDetail, both with activityId and
	 * actType "Juhui"; 2 only closes the dialog.
	 */
	protected void dialog2(final String actId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] arrayPlanning = new String[] { "查看成员", "查看详情", "取消", };
		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					NameValuePair ActId = new BasicNameValuePair("activityId",
							actId);
					NameValuePair actType = new BasicNameValuePair("actType",
							"Juhui");
					IntentUtil.pushActivityAndValues(mActivity,
							ActivityMembers.class, ActId, actType);
					dialog.dismiss();
				} else if (which == 1) {
					NameValuePair ActId = new BasicNameValuePair("activityId",
							actId);
					NameValuePair actType = new BasicNameValuePair("actType",
							"Juhui");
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
		// status and pageIndex are read at call time and become params[0] and params[1] of
		// LoadActivityTask, so a tab change made just before this call is the one used.
		new LoadActivityTask().execute(status, String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		// 停止刷新和加载，更新显示时间
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// 刷新请求第一页
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// 停止加载
		listview.stopLoadMore();
		// 获取更多数据
		pageIndex += 1;
		loadData();
	}

	/**
	 * 对活动执行删除或提交操作
	 * 
	 */
	private class LoadActivityOptionTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the request or JSON parsing throws; onPostExecute treats null as a
			// failed request.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair operation = new BasicNameValuePair("operation",
						params[0]);
				NameValuePair actId = new BasicNameValuePair("actId", params[1]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/ActivityOptions.ashx", uid, operation,
						actId, key);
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
				return;
			} else {
				try {
					// getBoolean throws if "status" is missing; the catch then prints the trace
					// and no toast is shown.
					if (response.getBoolean("status")) {
						// On success the list is reloaded with the current status and page before
						// the server's message is shown.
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

	/**
	 * 获取我的聚会列表
	 * 
	 */
	private class LoadActivityTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// activityType is fixed to "1" for this list; the local status and pageIndex here
				// are request pairs that shadow the outer fields of the same names.
				NameValuePair type = new BasicNameValuePair("activityType",
						"1");
				NameValuePair status = new BasicNameValuePair("status",
						params[0]);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[1]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/ActivityList.ashx", uid, type, status,
						pageIndex, key);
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
				return;
			} else {
				try {
					if (response.getBoolean("status")) {
						// getJSONArray throws when ActivityList is absent, so that case ends in
						// the catch; an empty array switches to the no-activity placeholder.
						JSONArray item = response.getJSONArray("ActivityList");
						if (item == null || item.length() == 0) {
							listview.setVisibility(View.GONE);
							txt.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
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
