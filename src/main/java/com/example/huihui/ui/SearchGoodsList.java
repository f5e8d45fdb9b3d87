package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.GoodsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索结果：按名称搜索当前城市的商品；点击商品进入商品详情
 */
public class SearchGoodsList extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = "SearchGoodsList";
	private Activity mActivity = this;
	private XListView listview;
	private GoodsAdapter mAdapter;
	private LinearLayout layout_nogoods;
	private int pageIndex = 1;
	private String svcName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_goods_list_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		svcName = getIntent().getStringExtra("svcName");
		((TextView) findViewById(R.id.txtTitle)).setText(svcName);
		layout_nogoods = (LinearLayout) findViewById(R.id.layout_nogoods);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new GoodsAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		pageIndex++;
		loadData();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair uid = new BasicNameValuePair("memberid", getSharedPreferenceValue(Constants.MEMBER_ID));
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex", params[0]);
				NameValuePair cityId = new BasicNameValuePair("cityId", getSharedPreferenceValue("CityId"));
				NameValuePair name = new BasicNameValuePair("svcName", svcName);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/SearchServiceList.ashx", uid, key, page, cityId, name);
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
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					JSONArray service = response.getJSONArray("service");
					if (pageIndex == 1) {
						if (service.length() == 0) {
							mAdapter.clearData();
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nogoods.setVisibility(View.VISIBLE);
							return;
						}
						listview.setVisibility(View.VISIBLE);
						layout_nogoods.setVisibility(View.GONE);
						mAdapter.setDatas(service);
					} else if (service.length() == 0) {
						pageIndex--;
					} else {
						mAdapter.addDatas(service);
					}
					listview.setPullLoadEnable(true);
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
