/*
 * Shows one merchant's fan statistics and record list for the logged-in member. onCreate reads the
 * merchant id and title from the launching Intent, wires the views and starts LoadDataTask. The
 * task posts the stored member id and the merchant id to a server endpoint and parses the JSON
 * reply off the UI thread. onPostExecute then fills the counters and either feeds the record array
 * to the adapter or shows the empty placeholder. Pull-to-refresh reruns the same request, and
 * several views open detail screens with the merchant id.
 */
package com.example.huihui.fans;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.FansShopDetailAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.ProfitDetaicActivity;
import com.example.huihui.ui.QuotaDetailsActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansShopDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "FansShopDetailActivity";
	/**
	 * Kept as a field so the anonymous click listeners and the inner task can reach the Activity
	 * without a qualified `this`.
	 */
	private Activity mActivity = FansShopDetailActivity.this;
	private FansShopDetailAdapter mAdapter;
	private XListView listview;
	private String mid, name;
	private Button detail_packet;
	private LinearLayout layout_nocard1,shop_layout,shouyi_layout;
	private TextView Title, TodayNum, TotalNum, TotalPacketNum, ActivityNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_shop_detail);
		setBackButtonListener();

		// This merchant id is sent with the network request and passed on by every click handler.
		mid = getIntent().getStringExtra("mid");
		name = getIntent().getStringExtra("name");
		Title = (TextView) findViewById(R.id.txtTitle);
		Title.setText(name);
		shop_layout=(LinearLayout) findViewById(R.id.shop_layout);
		shouyi_layout=(LinearLayout) findViewById(R.id.shouyi_layout);
		TodayNum = (TextView) findViewById(R.id.TodayNum);
		TotalNum = (TextView) findViewById(R.id.TotalNum);
		TotalPacketNum = (TextView) findViewById(R.id.TotalPacketNum);
		ActivityNum = (TextView) findViewById(R.id.ActivityNum);
		layout_nocard1 = (LinearLayout) findViewById(R.id.layout_nocard1);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		// 设置能否下拉刷新
		listview.setPullRefreshEnable(true);
		mAdapter = new FansShopDetailAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list stays disabled until a non-empty result arrives; onPostExecute enables it only
		// in that case.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		loadData();
		// The total-red-packet text opens the quota details screen with the merchant id and type
		// "1".
		TotalNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair mids=new BasicNameValuePair("mid", mid);
				NameValuePair type = new BasicNameValuePair("type", "1");
				IntentUtil.pushActivityAndValues(mActivity, QuotaDetailsActivity.class,mids,type);

			}
		});
		// Today's count and the earnings layout both open the profit details screen with the same
		// two values.
		TodayNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair mids=new BasicNameValuePair("mid", mid);
				NameValuePair type = new BasicNameValuePair("type", "1");
				IntentUtil.pushActivityAndValues(mActivity, ProfitDetaicActivity.class,type,mids);
			}
		});
		shouyi_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NameValuePair mids=new BasicNameValuePair("mid", mid);
				NameValuePair type = new BasicNameValuePair("type", "1");
				IntentUtil.pushActivityAndValues(mActivity, ProfitDetaicActivity.class,type,mids);
			}
		});
		shop_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		detail_packet = (Button) findViewById(R.id.detail_packet);
		detail_packet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 红包明细
				NameValuePair mids=new BasicNameValuePair("mid", mid);
				IntentUtil.pushActivityAndValues(mActivity, RedEnvelopeDetails.class,mids);

			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		new LoadDataTask().execute(mid);
	}

	/**
	 * 加载数据-异步操作
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if anything fails, including a reply that is not valid JSON;
			// onPostExecute turns null into a "request failed" toast.
			JSONObject response = null;
			try {
				// The member id comes from shared preferences saved elsewhere, and params[0] is
				// the merchant id passed by loadData.
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberid);
				NameValuePair Mid = new BasicNameValuePair("MerchantID",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/api/FansMemIndex_1.ashx", uid, Mid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (null == response) {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
				return;
			}
			try {
				// A false `status` shows the server's `msg` text instead of touching the views.
				if (response.getBoolean("status")) {
					// The array is read before any counter is set, so a reply without `ybtrList`
					// throws here and leaves every counter unchanged.
					JSONArray cardList = response.getJSONArray("ybtrList");

					TodayNum.setText(response.getString("TodayNum"));
					// The total is wrapped in a label and unit; for example, "12.5" is shown as
					// "总红包：12.5元".
					TotalNum.setText("总红包：" + response.getString("TotalNum")
							+ "元");
					TotalPacketNum.setText(response
							.getString("TotalPacketNum"));
					ActivityNum.setText(response.getString("ActivityNum"));
					// With an empty array the adapter is cleared, and the list is disabled and
					// hidden behind the no-data layout.
					if (cardList == null || cardList.length() == 0) {
						mAdapter.clearData();
						listview.setEnabled(false);
						listview.setPullLoadEnable(false);
						listview.setVisibility(View.GONE);
						layout_nocard1.setVisibility(View.VISIBLE);
					} else {
						// With records the list is shown again and paging is re-enabled, undoing
						// an earlier empty result.
						listview.setVisibility(View.VISIBLE);
						layout_nocard1.setVisibility(View.GONE);

						mAdapter.setDatas(cardList);
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}
				} else {
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				}

			} catch (JSONException e) {
				// A missing field or a wrong field type ends up here, and the exception's message
				// is shown to the user.
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The refresh and load-more indicators are stopped at once, before the new request
		// finishes, and the new data arrives later in onPostExecute.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// There is no paging: the whole list comes from one request, so load-more only hides its
		// footer.
		listview.stopLoadMore();
	}

}
