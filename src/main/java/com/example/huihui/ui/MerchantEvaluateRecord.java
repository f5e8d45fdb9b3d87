/*
 * Lists a merchant's evaluations page by page in a pull-to-refresh XListView, fetching each page
 * with LoadDataTask. pageIndex is shared state: onRefresh resets it to 1, onLoadMore advances it
 * before the request, and onPostExecute steps it back whenever a later page fails or comes back
 * empty, so the next load-more asks for the same page again. A first page with records replaces
 * the adapter data, and later pages are appended. An empty first page hides the list and shows the
 * no-evaluation layout instead.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MerchantEvaluateAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantEvaluateRecord extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "MerchantEvaluateRecord";
	private Activity mActivity = this;
	private XListView listview;
	private MerchantEvaluateAdapter mAdapter;
	private String merchantId;
	/**
	 * 1-based number of the most recently requested page, sent as the pageIndex parameter.
	 */
	private int pageIndex = 1;
	private LinearLayout layout_nomctEvaluate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_evaluate_record);
		setTitleColor();
		setBackButtonListener();
		setView();
		merchantId = getIntent().getStringExtra("merchantId");
		layout_nomctEvaluate = (LinearLayout) findViewById(R.id.layout_nomctEvaluate);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MerchantEvaluateAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Stays disabled until a status-true reply arrives that is not an empty first page, so the
		// list ignores touches while the first request runs.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		new LoadDataTask().execute(merchantId, String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		// The header and footer indicators stop at once; the waiting dialog opened by LoadDataTask
		// shows progress instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// 重置当前页码索引
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advanced before the request. From page 2, for example, this asks for page 3, and an
		// empty or failed reply puts it back to 2.
		pageIndex++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * 商家评价列表的异步任务类，目前作为一个private的内部类
	 */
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
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex", params[1]);
				
				// Posts memberid, key, pageIndex and merchantId; params[0] is the merchant id and
				// params[1] the page number.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantEvaluateList.ashx", uid, key, page, merchantId);

				// 此处获取得到的代码是服务器返回的实体类的JSON字符串，将该字符串转换成JSONObject对象，以便接下来获取JSONObject数组
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				// The guard keeps the index at 1 or above, so a failed refresh stays on page 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// getJSONArray throws JSONException when mctEvaluate is missing, and the
						// catch below treats that like a failed request.
						JSONArray mctEvaluate = response.getJSONArray("mctEvaluate");
						if (pageIndex == 1) {
							if (mctEvaluate == null || mctEvaluate.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nomctEvaluate.setVisibility(View.VISIBLE);
								// Returning here skips the re-enabling below, so no further pages
								// can be pulled until a refresh finds records.
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nomctEvaluate.setVisibility(View.GONE);
								mAdapter.setDatas(mctEvaluate);
							}
						} else {
							if (mctEvaluate == null || mctEvaluate.length() == 0) {
								// An empty later page means there are no more records, so stepping
								// back lets the next load-more retry the same page number.
								pageIndex--;
							} else {
								mAdapter.addDatas(mctEvaluate);
							}
						}
						// Reached after page 1 data or any later page, including an empty one, so
						// pull-to-load stays available.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// Same rollback as for a null response, so a parse failure on page 4 leaves
					// pageIndex at 3.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
