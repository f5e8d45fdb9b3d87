/*
 * Shows a member's accumulated earnings total and the list of earning records, both from a single
 * request. A header view inflated from redhorse_getallmoney holds the total and sits above the
 * rows of RedHorseRecordAdapter. Each load fetches the whole list at once. Refresh repeats that
 * load, while load-more only stops the indicator and requests nothing.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.RedHorseRecordAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarMoneyActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	private RadioGroup mRadioGroup;
	private Activity mActivity = this;
	private final String TAG = "GetCarMoneyActivity";
	private XListView listview;
	private LinearLayout layout_nograde;
	private RedHorseRecordAdapter mAdapter;
	private int pageIndex = 1;
	private TextView allmoney,redname,allred;
	private JSONArray item;
	/**
	 * Header row inflated without a parent; LoadDataTask1 fills its TextViews.
	 */
	private View convertView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_car_money);
		setTitleColor();
		setBackButtonListener();
		convertView = LayoutInflater.from(GetCarMoneyActivity.this).inflate(R.layout.redhorse_getallmoney, null);
		allmoney = (TextView) convertView.findViewById(R.id.allmoney);
		redname = (TextView) convertView.findViewById(R.id.redname);

		// Started before listview and layout_nograde are looked up. onPostExecute runs on the main
		// thread after onCreate returns, so those fields are set by the time it uses them.
		loadData();

		this.layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		// Added before setAdapter, which older Android versions require for header views, so the
		// total shows as the first row.
		listview.addHeaderView(convertView);
		mAdapter = new RedHorseRecordAdapter();
		listview.setAdapter(mAdapter);

	}



	public void loadData() {
		LoadDataTask1 task = new LoadDataTask1();
		task.execute();
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// There is no paging: all records arrive in one reply, so there is nothing more to
		// request.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// The member id is sent under the all-lower-case key memberid, unlike the other
				// requests in this document.
				NameValuePair uid = new BasicNameValuePair("memberid", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/RedHorse/RedGetMoneyTran.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Called before the reply is checked, so it runs on every outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response, from a failed request or an unparsable reply, leaves the screen
			// unchanged with no message.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// The label and the SumMoney total are set before the list is checked, so
						// they show even when there are no records.
						redname.setText("累计收益(元)");
						allmoney.setText(response.getString("SumMoney"));
						item = response.getJSONArray("ybtrList");
						// With no records, the list is cleared, disabled and hidden behind
						// layout_nograde. The method returns before the re-enable lines, which
						// only a load with records reaches.
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
							return;
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status, SumMoney or ybtrList ends up here and only prints the
					// trace; any text set before the failure stays.
					e.printStackTrace();
				}

			}
		}
	}

}
