package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.NearGoodsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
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
 * 某一类别（cateId 为空时全部类别）的附近商品，按商户分组；点击商品进入商品详情
 */
public class GoodsListActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = "GoodsListActivity";
	private Activity mActivity = this;
	private XListView listview;
	private NearGoodsAdapter mAdapter;
	private LinearLayout layout_nogoods;
	private int pageIndex = 1;
	private String cateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		cateId = getIntent().getStringExtra("cateId");
		if (cateId != null && !cateId.equals("")) {
			String cateName = new CategoryDBHelper(this).queryCateName(cateId);
			if (cateName != null && !cateName.equals("")) {
				((TextView) findViewById(R.id.txtTitle)).setText(cateName);
			}
		}
		layout_nogoods = (LinearLayout) findViewById(R.id.layout_nogoods);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new NearGoodsAdapter(this);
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
				NameValuePair categoryId = new BasicNameValuePair("categoryId", cateId);
				NameValuePair mapX = new BasicNameValuePair("mapX", getSharedPreferenceValue("CityMapX"));
				NameValuePair mapY = new BasicNameValuePair("mapY", getSharedPreferenceValue("CityMapY"));
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/NearServiceList.ashx", uid, key, page, cityId,
						categoryId, mapX, mapY);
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
					JSONArray merchants = response.getJSONArray("merchantList");
					if (pageIndex == 1) {
						if (merchants.length() == 0) {
							mAdapter.clearData();
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nogoods.setVisibility(View.VISIBLE);
							return;
						}
						listview.setVisibility(View.VISIBLE);
						layout_nogoods.setVisibility(View.GONE);
						mAdapter.setDatas(merchants);
					} else if (merchants.length() == 0) {
						pageIndex--;
					} else {
						mAdapter.addDatas(merchants);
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
