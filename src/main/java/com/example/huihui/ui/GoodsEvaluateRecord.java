/*
 * Lists the evaluation records for one goods or service item, page by page, in a pull-to-refresh
 * list. The item id comes from the "merchantGoodsId" intent extra and is sent with every request.
 * The pageIndex field is shared state: refresh sets it to 1, and load-more increments it before
 * the request. onPostExecute rolls the increment back when a later page fails or comes back empty,
 * so the next load-more asks for the same page again. A first page replaces the adapter data or
 * switches to the empty-state layout, and later pages are appended.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.GoodsEvaluateAdapter;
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

/**
 * 
 * 商品/服务详情评价记录
 *
 */
public class GoodsEvaluateRecord extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private static final String TAG = "GoodsEvaluateRecord";
	
	private Activity mActivity = this;
	private XListView listview; //记录列表
	private GoodsEvaluateAdapter mAdapter; //评价记录适配器
	/**
	 * Starts at 1. Rollbacks only decrement it while it is above 1, so it never drops below 1
	 * through them.
	 */
	private int pageIndex = 1;//数据页
	private String merchantGoodsId; //商品/服务ID
	private LinearLayout layout_nogoodsEvaluate; //暂无评价
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_evaluate_record);
        setTitleColor();
		setBackButtonListener();
		setView();
		// Null if the extra is absent. The value is passed unchanged as the "serviceId" parameter.
		merchantGoodsId = this.getIntent().getStringExtra("merchantGoodsId");
		layout_nogoodsEvaluate = (LinearLayout) findViewById(R.id.layout_nogoodsEvaluate);
		
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new GoodsEvaluateAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list stays disabled until a successful non-empty response re-enables it near the end
		// of onPostExecute.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		
		loadData();
	}
	private void loadData()
	{
		// The page is captured as a string when the task starts. onPostExecute, however, reads the
		// field when the response arrives.
		new LoadDataTask().execute(merchantGoodsId,String.valueOf(pageIndex));
	}
	@Override
	public void onRefresh() {
		// Both indicators are stopped immediately rather than after the response. The wait dialog
		// from onPreExecute covers the load instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Example: pageIndex 2 becomes 3 and page 3 is requested. If that page comes back empty or
		// fails, onPostExecute sets the index back to 2.
		pageIndex++;
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	private class LoadDataTask extends AsyncTask<String,Integer,JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair serviceId = new BasicNameValuePair("serviceId", params[0]);

				NameValuePair accessKey = CommonUtil.getServerKey(mActivity);
				// This local variable shadows the pageIndex field for the rest of this method
				// only.
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[1]);
				String url = "http://203.0.113.77:8010/HuiHuiApple/ServiceEvaluateList.ashx";
				String jsonString = HttpUtils.postByHttpClient(mActivity, url, uid, accessKey,pageIndex,serviceId);
				response = new JSONObject(jsonString);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				// Undoes the increment from onLoadMore, so a failed page can be requested again.
				// When the index is 1, nothing is undone.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray svcEvaluate = response.getJSONArray("svcEvaluate");
						// When an empty first page arrives, the return skips the re-enabling steps
						// below. Pull-to-load then stays off until a later refresh brings data.
						if (pageIndex == 1) { 
							if (null == svcEvaluate || svcEvaluate.length() == 0) {
								mAdapter.clearData();
		  						listview.setEnabled(false);
		  						listview.setPullLoadEnable(false);
		  						listview.setVisibility(View.GONE);
		  						layout_nogoodsEvaluate.setVisibility(View.VISIBLE);
		  						return;
		  					}
							listview.setVisibility(View.VISIBLE);
							layout_nogoodsEvaluate.setVisibility(View.GONE);
							mAdapter.setDatas(svcEvaluate);
						} else {
							// An empty later page only rolls the index back. Nothing is appended,
							// and load-more stays enabled.
							if (null == svcEvaluate || svcEvaluate.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(svcEvaluate);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// For a false status, the page is rolled back the same way and the
						// server's "msg" is shown.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// Reached when a key such as "status" or "svcEvaluate" is missing. The
					// exception message is shown as the toast.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
		
	}
	
}
