package com.example.huihui.merchantred;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

/**
 * 商家红包店铺：该商家（mid）的红包额度、收益与领取记录，标题为 name
 */
public class MerchantRedShopDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "MerchantRedShopDetailActivity";
	private Activity mActivity = this;
	private FansShopDetailAdapter mAdapter;
	private XListView listview;
	private String mid;
	private LinearLayout layout_nocard1;
	private TextView TodayNum, TotalNum, TotalPacketNum, ActivityNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_red_shop_detail);
		setTitleColor();
		setBackButtonListener();
		mid = getIntent().getStringExtra("mid");
		((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("name"));
		TodayNum = (TextView) findViewById(R.id.TodayNum);
		TotalNum = (TextView) findViewById(R.id.TotalNum);
		TotalPacketNum = (TextView) findViewById(R.id.TotalPacketNum);
		ActivityNum = (TextView) findViewById(R.id.ActivityNum);
		layout_nocard1 = (LinearLayout) findViewById(R.id.layout_nocard1);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new FansShopDetailAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// 总红包打开商家红包额度明细，今日收益打开该商家的收益明细
		TotalNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair mids = new BasicNameValuePair("mid", mid);
				NameValuePair type = new BasicNameValuePair("type", "2");
				IntentUtil.pushActivityAndValues(mActivity, QuotaDetailsActivity.class, mids, type);
			}
		});
		findViewById(R.id.shouyi_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair mids = new BasicNameValuePair("mid", mid);
				NameValuePair type = new BasicNameValuePair("type", "3");
				IntentUtil.pushActivityAndValues(mActivity, ProfitDetaicActivity.class, type, mids);
			}
		});
		new LoadDataTask().execute(mid);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberid);
				NameValuePair Mid = new BasicNameValuePair("MerchantID", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/api/MctRPMemIndex.ashx", uid, Mid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					TodayNum.setText(response.getString("TodayNum"));
					TotalNum.setText("总红包：" + response.getString("TotalNum") + "元");
					TotalPacketNum.setText(response.getString("TotalPacketNum"));
					ActivityNum.setText(response.getString("ActivityNum"));
					JSONArray list = response.getJSONArray("ybtrList");
					if (list.length() == 0) {
						mAdapter.clearData();
						listview.setVisibility(View.GONE);
						layout_nocard1.setVisibility(View.VISIBLE);
					} else {
						mAdapter.setDatas(list);
						listview.setVisibility(View.VISIBLE);
						layout_nocard1.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
		new LoadDataTask().execute(mid);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}
}
