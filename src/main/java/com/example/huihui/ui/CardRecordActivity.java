/*
 * Shows a paged list of records for the recordId passed in the intent, filtered by the business
 * type chosen in a three-button radio group. Every load goes through loadData, which starts a
 * LoadDataTask1 that posts member id, type, page and record id. Its onPostExecute replaces the
 * list for page 1 and appends for later pages. pageIndex is shared state: onLoadMore raises it
 * before the request, and failed or empty replies lower it again. A null response swaps the list
 * for a retry panel whose button unlocks after a five-second countdown. Tapping a row passes the
 * record's fields to RecordsDetailActivity.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.example.huihui.adapter.CardRecordsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.RecordsDetailActivity;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;
import com.example.huihui.widget.XListView.IXListViewListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRecordActivity extends BaseActivity implements
		IXListViewListener, OnItemClickListener {
	private Activity mActivity = this;
	private final String TAG = "CardRecordActivity";
	private RadioButton radio_integral;
	private RadioGroup mRadioGroup;
	private LoadingDialog dialog;
	private LinearLayout layout_nowifi, layout_nograde;
	private XListView listview;
	private Button btn_retry;
	private CardRecordsAdapter mAdapter;
	/**
	 * Holds the page most recently asked for, not the last page loaded, because onLoadMore
	 * increments it before the reply arrives.
	 */
	private int pageIndex = 1;// 加载的页数
	private JSONArray item;
	private String recordId;
	private String selectTradOpt = "1";// 选择的业务类型 1-消费积分，2-交易红包，3-账户余额
	/**
	 * Kept in a field so onDestroy can cancel a countdown that is still running.
	 */
	private CountDownTimer retryTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_record);
		setTitleColor();
		setBackButtonListener();
		setView();
		setupWidgets();
		recordId = getIntent().getStringExtra("recordId");
		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);

		// 初始化适配器
		mAdapter = new CardRecordsAdapter();
		listview.setAdapter(mAdapter);
		// First load uses type "1" and page 1.
		loadData(selectTradOpt, pageIndex);

	}

	private void setupWidgets() {
		radio_integral = (RadioButton) findViewById(R.id.radio_integral);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case resets pageIndex to 1, so the new type's reply goes through the
				// reqPage == 1 branch and replaces the list instead of adding to it.
				switch (checkedId) {
				case R.id.radio_integral: {
					selectTradOpt = "1";
					pageIndex = 1;
					loadData(selectTradOpt, pageIndex);
					break;
				}
				case R.id.radio_redpackage: {
					selectTradOpt = "2";
					pageIndex = 1;
					loadData(selectTradOpt, pageIndex);
					break;
				}

				case R.id.radio_balance: {
					selectTradOpt = "3";
					pageIndex = 1;
					loadData(selectTradOpt, pageIndex);
					break;
				}
				}
			}
		});
		radio_integral.setChecked(true);
	}

	public void loadData(String type, int pageindex) {
		// Each call starts its own task, so several requests can be in flight at once;
		// onPostExecute uses reqPage to ignore stale ones.
		new LoadDataTask1().execute(type, String.valueOf(pageindex));

	}

	/**
	 * 异步加载
	 */
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		/*本次请求的页码*/
		private int reqPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task creates a new dialog and stores it in the shared field, so dismiss acts on
			// whichever dialog was stored last.
			dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			reqPage = Integer.parseInt(params[1]);
			try {
				// 注意捕获Exception，避免一次请求失败直接导致整个请求流程对象全体崩溃
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair vrid = new BasicNameValuePair("vipCardRecordId",
						recordId);
				NameValuePair type = new BasicNameValuePair("Types", params[0]);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/VIPAccountList.ashx",
						uid, type, pageIndex, vrid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 插入数据结束后执行的方法
			dialog.dismiss();
			// Drops replies for pages beyond the current one. Example: load-more asks for page 3,
			// then a refresh resets pageIndex to 1; the page-3 reply has reqPage 3 > 1 and is
			// ignored.
			if (reqPage > pageIndex) {
				return;
			}

			if (response == null) {

				// Undoes the increment from onLoadMore, but never goes below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				dialog.dismiss();
				listview.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				// Counts 5000 ms in 1000 ms ticks. The label shows the whole seconds left (4999 ms
				// / 1000 = 4), and onFinish enables the button.
				retryTimer = new CountDownTimer(5000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");

					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retries the current type at the already rolled-back pageIndex,
								// then hides the retry panel and shows the list again.
								loadData(selectTradOpt, pageIndex);
								btn_retry.setEnabled(false);
								btn_retry
										.setBackgroundResource(R.drawable.bg_btn_gray_all);
								listview.setVisibility(View.VISIBLE);
								layout_nowifi.setVisibility(View.GONE);
							}
						});

					}
				}.start();

			} else {
				try {
					if (response.getBoolean("status")) {
						dialog.dismiss();
						item = response.getJSONArray("ListVIPRecord");
						// A first page replaces the adapter data. An empty first page instead
						// clears the adapter, turns off pull-load and shows the no-records panel.
						if (reqPage == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						} else {
							if (item == null || item.length() == 0) {
								// An empty later page undoes the increment, so the next load-more
								// asks for the same page again.
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						// Turns pull-load back on after any successful page, reversing the earlier
						// empty-first-page state.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A false status also rolls back the page and shows the server's "msg"
						// text.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled the same way: roll back the page and show a
					// generic toast.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, "数据加载失败");
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Stops both pull indicators at once, then reloads from page 1 so the reply replaces the
		// list.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData(selectTradOpt, pageIndex);

	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Increments before requesting; a failed or empty reply lowers it again in onPostExecute.
		pageIndex++;
		loadData(selectTradOpt, pageIndex);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The adapter is read at position minus one. getString throws if any of the ten keys
			// is missing, and then no activity is opened.
			JSONObject data = (JSONObject) mAdapter.getItem(position - 1);
			NameValuePair icon = new BasicNameValuePair("icon",
					data.getString("icon"));
			NameValuePair name = new BasicNameValuePair("name",
					data.getString("name"));
			NameValuePair count = new BasicNameValuePair("count",
					data.getString("count"));
			NameValuePair status = new BasicNameValuePair("status",
					data.getString("status"));
			NameValuePair CostDesc = new BasicNameValuePair("CostDesc",
					data.getString("CostDesc"));
			NameValuePair TranType = new BasicNameValuePair("TranType",
					data.getString("TranType"));
			NameValuePair GoodsDesc = new BasicNameValuePair("GoodsDesc",
					data.getString("GoodsDesc"));
			NameValuePair CreateTime = new BasicNameValuePair("CreateTime",
					data.getString("CreateTime"));
			NameValuePair OrderNo = new BasicNameValuePair("OrderNo",
					data.getString("OrderNo"));
			NameValuePair TradingOperations = new BasicNameValuePair(
					"TradingOperations", data.getString("TradingOperations"));
			IntentUtil.pushActivityAndValues(mActivity,
					RecordsDetailActivity.class, icon, name, count, status,
					CostDesc, TranType, GoodsDesc, CreateTime, OrderNo,
					TradingOperations);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
