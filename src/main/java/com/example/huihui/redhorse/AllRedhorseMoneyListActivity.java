/*
 * Lists the signed-in member's red-packet records. LoadDataTask2 posts the member id stored in
 * shared preferences to the server and writes the cumulative total into a header view. It then
 * hands the record array to RedHorseRecordAdapter, or shows an empty-state layout when there are
 * no records. Pull-to-refresh repeats the whole request, while load-more only stops its indicator,
 * so each response replaces the full list. Tapping a record copies its JSON fields into extras and
 * opens RedHorseDetailActivity.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.RedHorseRecordAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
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
 * 易保套利--所有套利界面数据展示
 */
public class AllRedhorseMoneyListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView listview;
	private RedHorseRecordAdapter mAdapter;
	private View convertView;
	private JSONArray item;
	private TextView redname, allmoney;
	private Activity mActivity = this;
	private final String TAG = "AllRedhorseMoneyListActivity";
	private LinearLayout layout_nograde;
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_redhorse_money_list);
		setBackButtonListener();
		// Inflated without a parent so it can be added as the list header; its two text views are
		// filled when the response arrives.
		convertView = LayoutInflater.from(this).inflate(
				R.layout.redhorse_getallmoney, null);
		redname = (TextView) convertView.findViewById(R.id.redname);
		allmoney = (TextView) convertView.findViewById(R.id.allmoney);
		// Starting the task before listview and layout_nograde are assigned still works.
		// onPostExecute runs on the main thread, so it cannot run until onCreate returns.
		loadData();
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(convertView);
		mAdapter = new RedHorseRecordAdapter();
		listview.setAdapter(mAdapter);
	}

	public void loadData() {
		new LoadDataTask2().execute();
	}

	@Override
	public void onRefresh() {
		// Indicators stop at once rather than when the reload finishes.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// loadData sends no page number, so there is nothing further to fetch; this only stops the
		// indicator.
		listview.stopLoadMore();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Positions count header rows first. With h headers, position h maps to record 0, and
			// taps on a header give a negative index and are ignored.
			int index = position - listview.getHeaderViewsCount();
			if (index < 0) {
				return;
			}
			// Each listed key must exist; a missing one throws JSONException, which is shown as a
			// toast, and no screen opens.
			JSONObject mct = (JSONObject) mAdapter.getItem(index);
			NameValuePair yonghu = new BasicNameValuePair("users",
					mct.getString("Memberid"));
			NameValuePair jinzhongzi = new BasicNameValuePair("jinzhongzis",
					mct.getString("Num"));
			NameValuePair shangpin = new BasicNameValuePair("names",
					mct.getString("Brandname"));
			NameValuePair fens = new BasicNameValuePair("fen",
					mct.getString("TotalPart"));
			NameValuePair times = new BasicNameValuePair("times",
					mct.getString("CreateDate"));
			NameValuePair shuoming = new BasicNameValuePair("introduces",
					mct.getString("MemDesc"));
			NameValuePair shop = new BasicNameValuePair("shopname",
					mct.getString("MerchantID"));
			NameValuePair number = new BasicNameValuePair("number",
					mct.getString("TranID"));
			NameValuePair carno = new BasicNameValuePair("carno",
					mct.getString("CarNo"));
			NameValuePair fan = new BasicNameValuePair("allaccount",
					mct.getString("Allaccount"));
			NameValuePair image1 = new BasicNameValuePair("contracts",
					mct.getString("CarInvoiceImg"));
			IntentUtil.pushActivityAndValues(mActivity,
					RedHorseDetailActivity.class, fens, carno, yonghu, shop,
					image1, fan, number, jinzhongzi, shangpin, shuoming, times);
		} catch (JSONException e) {
			ToastUtil.showLongToast(mActivity, e.getMessage());
		}
	}

	private class LoadDataTask2 extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/RedHorse/RedMemTran.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Failures yield null, which onPostExecute skips without any message.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					// A false status shows the server's msg text. Any JSON error is only printed,
					// leaving the previous list on screen.
					if (response.getBoolean("status")) {
						redname.setText("累计红包(元)");
						allmoney.setText(response.getString("SumMoney"));
						item = response.getJSONArray("ybtrList");
						// An empty array clears the adapter, disables the list and its
						// pull-to-load, and shows the empty-state layout. A missing ybtrList key
						// throws in getJSONArray and goes to the catch instead.
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
							// Turns back on what an earlier empty response may have switched off.
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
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
