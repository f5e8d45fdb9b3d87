/*
 * Shows the member's own cards ten per request, with pull-to-refresh and load-more. pageIndex is
 * the shared cursor: onResume and onRefresh reset it to 1 and onLoadMore increments it.
 * onPostExecute moves it back when a later page fails or comes back empty, so the next load-more
 * asks for that page again. Page 1 replaces the adapter contents or shows the no-card layout, and
 * later pages are appended. Tapping a card saves its logo URL to shared preferences and opens
 * MyCardDetail with the card JSON.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MyCardAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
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
 * 我的会员卡列表
 */
public class MyCardList extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "MyCardList";
	private LinearLayout layout_nocard;
	private ImageButton btnAdd;
	private XListView listview;
	private MyCardAdapter mAdapter;
	private Activity mActivity = this;
	/**
	 * One-based page number of the last page requested.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity, SelectVIPCardListActivity.class, infokey);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyCardAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setEnabled(false);
		// onCreate does no loading; the first request comes from onResume. onResume also reloads
		// page 1 each time the screen returns from the detail or add screen.
		listview.setOnItemClickListener(this);

	}

	private void loadData() {
		// The page number is captured as a string when the task starts.
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	protected void onResume() {
		// Reset before loadData, because loadData reads pageIndex at the moment it is called.
		pageIndex = 1;
		loadData();
		super.onResume();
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
		// Example: after page 1 loads, pulling up sets pageIndex to 2 and requests page 2; if that
		// page is empty, onPostExecute moves it back to 1.
		pageIndex++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// The list position minus one gives the adapter index, so position 1 is the first card.
		JSONObject card = (JSONObject) mAdapter.getItem(position - 1);
		try {
			// A missing logoMidUrl only prints the stack trace; the detail screen still opens.
			setSharedPreferenceValue(Constants.CARD_LOGO,card.getString("logoMidUrl"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NameValuePair Card = new BasicNameValuePair("card", card.toString());
		IntentUtil.pushActivityAndValues(mActivity, MyCardDetail.class, Card);
	}

	// 会员卡列表
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberID = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberID);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[0]);
				// Page size is fixed at 10 and the keyword is always empty.
				NameValuePair pageSize = new BasicNameValuePair("pageSize", "10");
				NameValuePair keyword = new BasicNameValuePair("keyword", "");
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/MyVIPCardList_2.ashx", uid,pageSize,pageIndex,keyword);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A failed request moves the cursor back only past page 1, so pageIndex never drops
			// below 1.
			if (result == null) {
				if (pageIndex > 1) {
					pageIndex--;
				}
			} else {
				try {
					if (result.getBoolean("status")) {
						JSONArray datas = result.getJSONArray("cardList");
						// This reads the field at completion time, so a refresh that ran in
						// between makes the response count as page 1.
						if (pageIndex == 1) {
							if (datas == null || datas.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nocard.setVisibility(View.VISIBLE);
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nocard.setVisibility(View.GONE);
								mAdapter.setDatas(datas);
							}
						} else {
							// An empty later page leaves the adapter unchanged and moves back one
							// page.
							if (datas == null || datas.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(datas);
							}
						}
						// Load-more is switched back on after any page-1 result with data and
						// after any later page.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// The server's refusal is handled like a failed request: the page is moved
						// back and its message is shown.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key, such as status, cardList or msg, moves the page back too.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
