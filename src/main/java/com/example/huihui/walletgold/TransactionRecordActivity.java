/*
 * Shows a member's paged gold transaction records in a pull-to-refresh list, filtered by a type
 * picked with radio buttons. Tab changes, refresh, load-more and retry all call loadData, which
 * runs LoadDataTask1 with the type and page. The task replaces the list for page 1 and appends for
 * later pages. pageIndex is shared: callers move it before loading, and the task moves it back
 * when a page fails or comes back empty. Failures show a no-network layout with a countdown retry,
 * and an empty first page shows a no-records layout.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.TransactionRecordAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private final String TAG = TransactionRecordActivity.class.getSimpleName();
	private Activity mActivity = this;

	private TransactionRecordAdapter mAdapter;
	/**
	 * Page last requested; it is reset to 1 only by a tab change or a refresh.
	 */
	private int pageIndex = 1;
	private LoadingDialog dialog;
	private JSONArray item;
	private XListView listview;
	private LinearLayout layout_nowifi, layout_nograde;
	private Button btn_retry;
	private RadioGroup mRadioGroup;
	private RadioButton radio_in_all, radio_in_get;
	/**
	 * Sent as typeid. The initial "1" is replaced by "0" when onCreate checks the all radio.
	 */
	private String selectTradOpt = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_record);
		setBackButtonListener();
		setupWidgets();
		// Must follow setupWidgets, because checking the radio fires the group listener, which
		// sets type "0" and starts the first load. The views assigned below are ready in time,
		// since onPostExecute is posted to the UI thread after onCreate returns.
		radio_in_all.setChecked(true);

		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		listview = (XListView) findViewById(R.id.recordlist1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		mAdapter = new TransactionRecordAdapter();
		listview.setAdapter(mAdapter);
	}

	private void setupWidgets() {
		radio_in_all = (RadioButton) findViewById(R.id.radio_in_all);
		radio_in_get = (RadioButton) findViewById(R.id.radio_in_get);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {

						// Each tab sets its type, restarts at page 1 and reloads; any other id
						// does nothing.
						switch (checkId) {
						case R.id.radio_in_all:
							selectTradOpt = "0";
							pageIndex = 1;
							loadData(selectTradOpt,pageIndex);
							break;
						case R.id.radio_in_get:
							selectTradOpt = "1";
							pageIndex = 1;
							loadData(selectTradOpt,pageIndex);
							break;
						case R.id.radio_out_give:
							selectTradOpt = "2";
							pageIndex = 1;
							loadData(selectTradOpt,pageIndex);
							break;
						}
					}
				});
	}

	public void loadData(String type,int pageindex) {
		new LoadDataTask1().execute(type,String.valueOf(pageindex));// -->doinBack
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData(selectTradOpt,pageIndex);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advances before loading. If that page fails or is empty the task steps back, so 2
		// becomes 3 and then 2 again.
		pageIndex++;
		loadData(selectTradOpt,pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {}

	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		/*本次请求的页码*/
		private int reqPage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// Parsed before the try, so reqPage is set even when the request fails and
			// onPostExecute can compare it with pageIndex.
			reqPage = Integer.parseInt(params[1]);
			// 组装数据
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid", mid);
				NameValuePair typeid = new BasicNameValuePair("typeid",
						params[0]);
				NameValuePair pageindex = new BasicNameValuePair("pageIndex",
						params[1]);
				String url = "http://203.0.113.1:8010/Bonus/RecordList.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						memberid, typeid, pageindex);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "load transaction records failed", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dialog.dismiss();
			// Drops a result for a page beyond the current one, for example page 3 still loading
			// when a refresh resets pageIndex to 1.
			if (reqPage > pageIndex) {
				return;
			}
			if (response == null) {// 网络不通时显示的页面
				// Rolls back the page that load-more advanced, so a retry asks for it again; the
				// page never drops below 1.
				if (pageIndex > 1)
					pageIndex--;
				dialog.dismiss();
				listview.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				// Retry becomes usable only after the 5-second countdown, which ticks each second;
				// a click reloads the current type and page.
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");
					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								loadData(selectTradOpt,pageIndex);
								btn_retry.setEnabled(false);
								btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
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
						item = response.getJSONArray("gdList");
						if (reqPage == 1) {
							// Page 1 with no records clears and disables the list and turns off
							// load-more; returning here skips the re-enable below.
							if (item == null || item.length() == 0) {// 没有历史记录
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
						} else {
							if (item == null || item.length() == 0) {
								// For example, an empty page 4 leaves pageIndex at 3, so the next
								// pull asks for page 4 again.
								pageIndex--;// 后台最后一页跳过不算
							} else {
								mAdapter.addDatas(item);
							}
						}
						// Re-enables scrolling and load-more after any good page, undoing an
						// earlier empty state.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A false status rolls back the page and shows the server's msg.
						if (pageIndex > 1)
							pageIndex--;
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing or malformed field also rolls back the page, then shows a generic
					// failure toast.
					if (pageIndex > 1)
						pageIndex--;
					ToastUtil.showLongToast(mActivity, "数据加载失败");
				}
			}
		}
	}
}
