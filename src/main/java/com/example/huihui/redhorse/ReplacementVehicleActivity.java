/*
 * Lists the member's cars from MyCarInfoList.ashx and hands the tapped car back to the screen that
 * started this one. A load runs from onCreate, again from each onResume (which also follows
 * onCreate), and from both pull gestures. Each load posts the stored member id, then fills the
 * adapter or shows layout_nocard. A tap writes the car's id, image and brand name into the
 * starting intent's extras and finishes with RESULT_OK.
 */
package com.example.huihui.redhorse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.ReplacementVehicleAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 置换车辆
 */
public class ReplacementVehicleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "ReplacementVehicleActivity";

	private XListView listview;
	private ReplacementVehicleAdapter mAdapter;
	private LinearLayout layout_nocard;
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacement_vehicle);

		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);

		loadData();

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new ReplacementVehicleAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list stays disabled until a non-empty result enables it, so taps are ignored before
		// rows arrive or when there are none.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
	}

	/***
	 * 获取数据
	 */
	private void loadData() {

		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("LongLogTag")
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// The parameter name is sent as "MemberId" with this capitalisation.
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.1:8010/RedHorse/MyCarInfoList.ashx", uid);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			if (response != null) {
				try {
					if (response.getBoolean("status")) {

						JSONArray cardList = response.getJSONArray("listCar");

						if (cardList == null || cardList.length() == 0) {
							
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nocard.setVisibility(View.VISIBLE);

						} else {
								
							listview.setVisibility(View.VISIBLE);
							layout_nocard.setVisibility(View.GONE);
							mAdapter.setDatas(cardList);
								
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
					}

					else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

					}

				} catch (JSONException e) {
					// A missing or mistyped "status", "listCar" or "msg" shows the raw JSON
					// exception message to the user.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}

		}
	}

	@Override
	protected void onResume() {
		// Reloads every time the screen returns to the foreground, so the list reflects cars
		// changed on other screens.
		loadData();
		super.onResume();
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
		// There is no paging; load-more refetches the whole list.
		listview.stopLoadMore();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// position - 1: the list has a header row
			JSONObject mct = (JSONObject) mAdapter.getItem(position - 1);
			Intent intent = getIntent();
			// The caller must start this screen with at least one extra, since getExtras returns
			// null when there are none and the put calls below need a bundle.
			Bundle bundle = intent.getExtras();
			// A row lacking "ID", "CarImg" or "BrandName" throws, shows a toast, and leaves the
			// screen open without setting a result.
			bundle.putString("carid", mct.getString("ID"));
			bundle.putString("caricon", mct.getString("CarImg"));
			bundle.putString("carname", mct.getString("BrandName"));

			intent.putExtras(bundle);
			// The starting intent is sent back, so the caller receives its own original extras
			// plus carid, caricon and carname.
			setResult(RESULT_OK, intent);
			finish();

		} catch (JSONException e) {
			ToastUtil.showLongToast(mActivity, e.getMessage());
		}

	}

}
