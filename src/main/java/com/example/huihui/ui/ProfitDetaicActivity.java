/*
 * Shows a paged, pull-to-refresh list of profit transactions for the logged-in member, with a
 * header row that shows a total. The "type" extra picks one of four AsyncTask classes. Each one
 * posts the member id, and for types "1" and "3" also the "mid" extra as MerchantID, together with
 * the page number to its own endpoint. On return it fills the header, then replaces or appends the
 * list rows. The shared pageIndex counter goes up before a load-more request and is rolled back
 * when that request fails or returns nothing; tapping a row opens a detail screen chosen by the
 * same type.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.ProfitDetailAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.fans.MerchantPacketDetailActivity;
import com.example.huihui.fans.PacketDetailActivity;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitDetaicActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private static String TAG = ProfitDetaicActivity.class.getSimpleName();
	/**
	 * A TextView inside the inflated header; each successful response sets it to "totalaccount".
	 */
	private TextView Income;
	private XListView listview;
	private Activity mActivity = this;
	private ProfitDetailAdapter mAdapter;
	/**
	 * The 1-based page that the next or in-flight request asks for, shared by all four tasks and
	 * both pull callbacks.
	 */
	private int pageIndex=1;
	/**
	 * Holds only the array from the latest response. Page 1 hands it to setDatas and later pages
	 * hand it to addDatas.
	 */
	private JSONArray item;
	private View convertView;
	private LinearLayout layout_nograde;
	/**
	 * A value from "0" to "3" taken from the intent. It selects the endpoint in loadData and the
	 * detail screen in onItemClick.
	 */
	private String type;
	/**
	 * data and account hold the tapped row's TransactionDate and Account only long enough to build
	 * the next screen's extras.
	 */
	private String data;
	private String account;
	/**
	 * Sent as MerchantID by LoadDataTask1 and LoadDataTask3, and forwarded to PacketDetailActivity
	 * for type "1".
	 */
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_detaic);
		setTitleColor();
		setBackButtonListener();
		setView();
		type=getIntent().getStringExtra("type");
		mid=getIntent().getStringExtra("mid");
		// Inflated without a parent and added as a list header, so it scrolls with the rows and
		// takes a list position ahead of them.
		convertView = LayoutInflater.from(this).inflate(R.layout.profit_top, null);
		Income=(TextView) convertView.findViewById(R.id.lastshouyi);
		listview=(XListView) findViewById(R.id.detaillist);
		layout_nograde=(LinearLayout) findViewById(R.id.layout_nograde);
		// Both pull gestures start enabled; a first page with no rows turns load-more off again.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter=new ProfitDetailAdapter(mActivity);
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		loadData();
	}

	public void loadData() {
		// Any type other than "0" to "3" starts no request, so the list stays empty.
		if(type.equals("0")){
			new LoadDataTask().execute(String.valueOf(pageIndex));
		}else if(type.equals("1")){
			new LoadDataTask1().execute(String.valueOf(pageIndex));
		}else if(type.equals("2")){
			new LoadDataTask2().execute(String.valueOf(pageIndex));
		}else if(type.equals("3")){
			new LoadDataTask3().execute(String.valueOf(pageIndex));
		}
		
	}

	@Override
	public void onRefresh() {
		// The pull indicators stop at once instead of waiting for the reply; the modal dialog from
		// onPreExecute shows progress instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// Going back to page 1 makes the reply replace the adapter's rows through setDatas instead
		// of appending to them.
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();     
		// The counter goes up before the request, and the task lowers it again if that page fails
		// or comes back empty, so the next pull asks for the same number. For example, on page 2 a
		// pull sets it to 3; an empty reply sets it back to 2, and the next pull asks for 3 again.
		pageIndex++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 1 is skipped, and any other position maps to adapter index position - 2. For
		// example, tapping position 2 reads adapter item 0, so the first two list positions are
		// treated as non-data rows.
		if(position != 1){
			JSONObject jb = (JSONObject) mAdapter.getItem(position-2);
			// Types "0" and "2" both open MerchantPacketDetailActivity and differ only in the
			// "type" extra. Type "1" opens PacketDetailActivity and passes mid instead. Type "3"
			// matches no branch, so a tap does nothing.
			if(this.type.equals("0")){
				try {
					data = jb.getString("TransactionDate");
					account = jb.getString("Account");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NameValuePair datas = new BasicNameValuePair("time",data);
				NameValuePair accounts = new BasicNameValuePair("account",account);
				NameValuePair Type = new BasicNameValuePair("type","0");
				IntentUtil.pushActivityAndValues(mActivity, MerchantPacketDetailActivity.class, datas,accounts,Type);
			}else if(this.type.equals("1")){	
				try {
					data = jb.getString("TransactionDate");
					account = jb.getString("Account");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NameValuePair datas = new BasicNameValuePair("time",data);
				NameValuePair accounts = new BasicNameValuePair("account",account);
				NameValuePair mids =  new BasicNameValuePair("mid",mid);
				
				IntentUtil.pushActivityAndValues(mActivity, PacketDetailActivity.class,datas,accounts,mids);
			}else if(this.type.equals("2")){
				try {
					data = jb.getString("TransactionDate");
					account = jb.getString("Account");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NameValuePair datas = new BasicNameValuePair("time",data);
				NameValuePair accounts = new BasicNameValuePair("account",account);
				NameValuePair Type = new BasicNameValuePair("type","2");
				IntentUtil.pushActivityAndValues(mActivity, MerchantPacketDetailActivity.class, datas,accounts,Type);
			}
		}
		
	}
	
	/**
	 * Used for type "0": posts Memberid and pageIndex. The other three tasks repeat this same pre,
	 * background and post flow and differ only in URL and parameters.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request; every path through onPostExecute first
			// dismisses this dialog.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resultJson = null;
			try {
				String url = "http://203.0.113.10:8010/HuiHuiApple/FansGetMoneyTranMember.ashx";

				// The member id is read from shared preferences on each request, not cached in a
				// field.
				NameValuePair uid = new BasicNameValuePair("Memberid", SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID));
				// params[0] is the page number string that loadData passes to execute.
				NameValuePair pageindex = new BasicNameValuePair("pageIndex", params[0]);

				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid, pageindex);
				// Any exception here, from a network failure or a body that is not JSON, is logged
				// and leaves null, which onPostExecute reports as a response error.
				resultJson = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				// A failed load-more gives back its page number. Page 1 is never lowered, so
				// pageIndex stays at 1 or above.
				if(pageIndex>1){
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A true "status" means success. A missing "totalaccount" or "ybtrList" throws
					// and ends up in the catch below.
					if (result.getBoolean("status")) {
						Income.setText(result.getString("totalaccount"));
						item = result.getJSONArray("ybtrList");
						// Page 1 replaces the adapter's rows, and later pages append to them.
						if (pageIndex == 1) {
							 // An empty first page clears the rows, swaps the list for the
							 // empty-state layout and disables load-more. The return skips the
							 // re-enabling at the end of this block.
							 if(item==null||item.length()==0){
								 mAdapter.clearData();
								 listview.setEnabled(false);
									listview.setPullLoadEnable(false);
									listview.setVisibility(View.GONE);
									layout_nograde.setVisibility(View.VISIBLE);
								 return;
							 }else{
								 listview.setVisibility(View.VISIBLE);
									layout_nograde.setVisibility(View.GONE);
									mAdapter.setDatas(item);
							 }
						} else {
							if (item != null&&item.length()!=0) {
								mAdapter.addDatas(item);
							} else {
								// An empty later page means there is nothing past it, so the
								// counter goes back to the last page that had rows.
								pageIndex--;
							}
						}
						// Undoes the empty-first-page state, for example after a refresh that now
						// returns rows.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// On a failure reported by the server, a load-more is rolled back and the
						// server's "msg" is shown.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// optBoolean("status") is false when the status-false branch has already
					// rolled the page back and its getString("msg") then threw, so the page is not
					// lowered twice.
					if (pageIndex > 1 && result.optBoolean("status")) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
	/**
	 * Used for type "1": same flow as LoadDataTask, but posts to a merchant endpoint and also
	 * sends mid.
	 */
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resultJson = null;
			try {
				String url = "http://203.0.113.10:8010/HuiHuiApple/FansGetMoneyMerchantTran.ashx";

				NameValuePair uid = new BasicNameValuePair("Memberid", SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID));
				// mid comes straight from the intent extra and is sent as MerchantID.
				NameValuePair mids = new BasicNameValuePair("MerchantID",mid);
				NameValuePair pageindex = new BasicNameValuePair("pageIndex", params[0]);

				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid,mids, pageindex);
				resultJson = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				if(pageIndex>1){
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						Income.setText(result.getString("totalaccount"));
						item = result.getJSONArray("ybtrList");
						if (pageIndex == 1) {
							 if(item==null||item.length()==0){
								 mAdapter.clearData();
								 listview.setEnabled(false);
									listview.setPullLoadEnable(false);
									listview.setVisibility(View.GONE);
									layout_nograde.setVisibility(View.VISIBLE);
								 return;
							 }else{
								 listview.setVisibility(View.VISIBLE);
									layout_nograde.setVisibility(View.GONE);
									mAdapter.setDatas(item);
							 }
						} else {
							if (item != null&&item.length()!=0) {
								mAdapter.addDatas(item);
							} else {
								pageIndex--;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The same guard against a double rollback as in LoadDataTask.
					if (pageIndex > 1 && result.optBoolean("status")) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
	
	/**
	 * Used for type "2": sends the same parameters as LoadDataTask (member id and page only) to a
	 * different endpoint.
	 */
	private class LoadDataTask2 extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resultJson = null;
			try {
				String url = "http://203.0.113.10:8010/HuiHuiApple/MctRPGetMoneyTranMember.ashx";

				NameValuePair uid = new BasicNameValuePair("Memberid", SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID));
				NameValuePair pageindex = new BasicNameValuePair("pageIndex", params[0]);

				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid, pageindex);
				resultJson = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				if(pageIndex>1){
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						Income.setText(result.getString("totalaccount"));
						item = result.getJSONArray("ybtrList");
						if (pageIndex == 1) {
							 if(item==null||item.length()==0){
								 mAdapter.clearData();
								 listview.setEnabled(false);
									listview.setPullLoadEnable(false);
									listview.setVisibility(View.GONE);
									layout_nograde.setVisibility(View.VISIBLE);
								 return;
							 }else{
								 listview.setVisibility(View.VISIBLE);
									layout_nograde.setVisibility(View.GONE);
									mAdapter.setDatas(item);
							 }
						} else {
							if (item != null&&item.length()!=0) {
								mAdapter.addDatas(item);
							} else {
								pageIndex--;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pageIndex > 1 && result.optBoolean("status")) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
	/**
	 * Used for type "3": sends the same parameters as LoadDataTask1, including MerchantID, to its
	 * own endpoint. Rows loaded this way open no detail screen on tap.
	 */
	private class LoadDataTask3 extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resultJson = null;
			try {
				String url = "http://203.0.113.10:8010/HuiHuiApple/MctRPGetMoneyMerchantTran.ashx";

				NameValuePair uid = new BasicNameValuePair("Memberid", SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID));
				NameValuePair mids = new BasicNameValuePair("MerchantID",mid);
				NameValuePair pageindex = new BasicNameValuePair("pageIndex", params[0]);

				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid,mids, pageindex);
				resultJson = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				if(pageIndex>1){
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						Income.setText(result.getString("totalaccount"));
						item = result.getJSONArray("ybtrList");
						if (pageIndex == 1) {
							 if(item==null||item.length()==0){
								 mAdapter.clearData();
								 listview.setEnabled(false);
									listview.setPullLoadEnable(false);
									listview.setVisibility(View.GONE);
									layout_nograde.setVisibility(View.VISIBLE);
								 return;
							 }else{
								 listview.setVisibility(View.VISIBLE);
									layout_nograde.setVisibility(View.GONE);
									mAdapter.setDatas(item);
							 }
						} else {
							if (item != null&&item.length()!=0) {
								mAdapter.addDatas(item);
							} else {
								// An empty later page rolls back here too, so the next pull
								// retries the same page number.
								pageIndex--;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// This guard keeps a page that was already rolled back from being lowered a
					// second time.
					if (pageIndex > 1 && result.optBoolean("status")) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			}
		}
	}
}
