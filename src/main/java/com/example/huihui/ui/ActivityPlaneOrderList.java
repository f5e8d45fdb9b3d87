/*
 * Shows the signed-in member's plane-ticket orders for one status at a time and opens an order's
 * detail when it is tapped. Checking a radio button stores a status code from "0" to "3" in both
 * the static Constants.OPERATION_ORDER and selectOrderOpt. loadData then starts a LoadDataTask,
 * which posts the member id and that code to the order service. The result either fills
 * PlaneOrderAdapter or hides the list behind an empty-state text. The same selectOrderOpt is later
 * passed with a tapped order to ActivityPlaneOrderDetail.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.PlaneOrderAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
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
 * 机票订单列表
 */
public class ActivityPlaneOrderList extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = ActivityPlaneOrderList.class.getSimpleName();

	private Activity mActivity;
	private PlaneOrderAdapter mAdapter;
	private XListView listview;

	private RadioGroup radioGroup_list;
	private RadioButton radio_no_pay;
	private TextView txt;
	/**
	 * Set only by the radio listener; it is the status sent by loadData and the "type" passed to
	 * the detail screen.
	 */
	private String selectOrderOpt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_plane_order_list);
		setTitleColor();
		setBackButtonListener();
		setView();

		listview = (XListView) findViewById(R.id.listView_record);
		// Only pull-to-refresh is used, because each load replaces the whole list.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new PlaneOrderAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

		this.txt = (TextView) findViewById(R.id.txt_notran);

		radio_no_pay = (RadioButton) findViewById(R.id.radio_no_pay);

		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_no_pay:
							// The request and the detail screen use selectOrderOpt, not the static
							// field written here.
							Constants.OPERATION_ORDER = "0";
							selectOrderOpt = Constants.OPERATION_ORDER;
							loadData();
							break;
						case R.id.radio_has_pay:
							Constants.OPERATION_ORDER = "1";
							selectOrderOpt = Constants.OPERATION_ORDER;
							loadData();
							break;
						case R.id.radio_in_deal:
							Constants.OPERATION_ORDER = "2";
							selectOrderOpt = Constants.OPERATION_ORDER;
							loadData();
							break;
						case R.id.radio_back_pay:
							Constants.OPERATION_ORDER = "3";
							selectOrderOpt = Constants.OPERATION_ORDER;
							loadData();
							break;

						default:
							break;
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking the first tab here fires the group listener and so performs the load.
		// setChecked(true) on a button that is already checked changes nothing, so returning with
		// that tab still selected does not reload. Returning from another tab switches back to the
		// first tab and does reload.
		radio_no_pay.setChecked(true);
	}

	// 点击列表项，查看详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing the adapter: tapping position 1
		// reads adapter item 0. The whole order object travels on as a JSON string.
		JSONObject order = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair Order = new BasicNameValuePair("order", order.toString());
		NameValuePair type = new BasicNameValuePair("type", selectOrderOpt);

		IntentUtil.pushActivityAndValues(mActivity,
				ActivityPlaneOrderDetail.class, Order, type);

	}

	public void loadData() {
		new LoadDataTask().execute(selectOrderOpt);
	}

	@Override
	public void onRefresh() {
		// The pull indicator stops at once; progress for the reload is shown by the dialog in
		// LoadDataTask instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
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
			// Stays null if reading the member id, the post or the JSON parsing fails, and
			// onPostExecute reports that as a generic error toast.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair status = new BasicNameValuePair("status",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8012/QunarOrderInfo.ashx", uid, status);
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
					// A false status shows the server's msg. A missing or non-boolean status, or a
					// missing orderList, throws JSONException and is handled by the catch below.
					if (response.getBoolean("status")) {
						JSONArray item = response.getJSONArray("orderList");
						// An empty order list clears the old rows and swaps the list for the
						// empty-state text. A non-empty one restores the list and replaces the
						// adapter's rows.
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);

							listview.setVisibility(View.GONE);
							txt.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(item);
							listview.setPullLoadEnable(false);
							listview.setEnabled(true);// listview使能
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing here keeps rows from a previous tab from staying on screen after a
					// parse error.
					mAdapter.clearData();
					ToastUtil.showLongToast(mActivity,
							mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}

}
