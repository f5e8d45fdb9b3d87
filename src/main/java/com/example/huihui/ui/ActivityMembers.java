/*
 * Lists the members of one activity in a pull-to-refresh XListView, fetched from the server;
 * tapping a member offers to call or text the number in their "Account" field. onCreate reads the
 * "activityId" and "actType" extras and calls loadData, which maps the type to "0" or "1" and
 * starts LoadDataTask. The task posts the logged-in member id, a server key and both activity
 * values. Its onPostExecute then shows an empty placeholder, replaces the list or appends to it,
 * depending on pageIndex.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MemberAdapter;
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

public class ActivityMembers extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private Activity mActivity = this;
	private XListView listview;
	private MemberAdapter mAdapter;
	/**
	 * Page number that decides how a response is used: 1 replaces the adapter's data and larger
	 * values append to it. The failure branches step it back by one.
	 */
	private int pageIndex = 1;
	private String actId = null;
	private String actType = null;
	private LinearLayout layout_noactMember;
	
	private static final String TAG = "ActivityMembers";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		actId = getIntent().getStringExtra("activityId");
		actType = getIntent().getStringExtra("actType");
		layout_noactMember = (LinearLayout)findViewById(R.id.layout_noactMember);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MemberAdapter(this);
		
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		loadData();
	}
	
	private void loadData() {
		String type = "0";
		// actType must be non-null. "Activity" is sent as type 0, and any other value is sent as
		// 1.
		if(actType.equals("Activity")){
			type = "0";
		}else{
			type = "1";
		}
		new LoadDataTask().execute(actId, type);
	}
	
	public void onRefresh() {
		// Both pull indicators are stopped at once rather than when the response arrives; the wait
		// dialog from LoadDataTask covers the request instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	/**
	 * Loading more repeats the same request, since the parameters sent carry no page number.
	 */
	public void onLoadMore() {
		listview.stopLoadMore();
		loadData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// The list position is offset by one to reach the adapter row, so list position 1 maps
			// to adapter item 0.
			JSONObject obj = (JSONObject)mAdapter.getItem(position - 1);
			String phone = obj.getString("Account");
			dialog(phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] arrayPlanning = { "打电话", "发短信", "取消" };
		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the index into arrayPlanning: 0 calls and 1 texts. 2 (cancel) falls to
				// default and does nothing beyond the dismiss.
				switch (which) {
				case 0:
					callPhone(phone);
					break;
				case 1:
					sendSMS(phone);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	public void callPhone(String phone) {
		Uri uri = Uri.parse("tel:"+ phone);
		// ACTION_CALL starts the call directly, without the dialer's confirmation, which Android
		// allows only with the CALL_PHONE permission.
		Intent mIntent = new Intent(Intent.ACTION_CALL, uri);
		mActivity.startActivity(mIntent);
		overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	}
	private void sendSMS(String phone) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, leaving
		// the user to write and send the text.
		Uri smsUri = Uri.parse("smsto:"+ phone);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
		startActivity(sendIntent);
		overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	}

	/**
	 * 加载数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog stays up until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the preference read, the request or the JSON parse throws, and
			// onPostExecute treats null as a response error.
			JSONObject responceJson = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair actId = new BasicNameValuePair("actId",params[0]);
				NameValuePair actType = new BasicNameValuePair("actType",params[1]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);

				String responce = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.77:8010/HuiHuiApple/ActivityMemberList.ashx", uid, key, actId, actType);
				responceJson = new JSONObject(responce);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return responceJson;
		}

		@Override
		protected void onPostExecute(JSONObject responce) {
			// The wait dialog is closed before any branch below runs, so it disappears on every
			// outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (responce == null) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = responce.getBoolean("status");
					if (status) {
						JSONArray mctEvaluate = responce
								.getJSONArray("ActMemberList");
						if (pageIndex == 1) {
							// 首次加载时
							if (mctEvaluate == null
									|| mctEvaluate.length() == 0) {
								// 暂无任何成员
								mAdapter.clearData();
								// 列表点击无效
								listview.setEnabled(false);
								// 设置不为上拉加载
								listview.setPullLoadEnable(false);
								// An empty first page hides the list and shows the no-member
								// layout. Returning here leaves pull-to-load and item clicks
								// disabled.
								listview.setVisibility(View.GONE);
								layout_noactMember.setVisibility(View.VISIBLE);
								return;
							} else {
								// 设置成员列表显示
								listview.setVisibility(View.VISIBLE);
								layout_noactMember.setVisibility(View.GONE);
								mAdapter.setDatas(mctEvaluate);
							}

						} else {
							// 加载更多时返回条数为0，回退页码
							if (mctEvaluate == null
									|| mctEvaluate.length() == 0) {
								// An empty later page leaves the adapter unchanged and only steps
								// pageIndex back by one.
								pageIndex--;
							} else {
								// 加载到更多的成员
								mAdapter.addDatas(mctEvaluate);
							}
						}
						// Reached after a non-empty first page or after any later page, and
						// re-enables loading more and item clicks.
						listview.setPullLoadEnable(true);
						// 恢复列表点击有效
						listview.setEnabled(true);

					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// When status is false, the server's "msg" text is shown. A missing "msg"
						// throws and lands in the catch below.
						ToastUtil.showLongToast(mActivity,responce.getString("msg"));
					}

				} catch (JSONException e) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					// Reached when "status", "ActMemberList" or "msg" is missing or has the wrong
					// type; the exception's message is shown as a toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
