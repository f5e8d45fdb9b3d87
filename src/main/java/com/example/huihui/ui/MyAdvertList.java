/*
 * Lists the merchant's uploaded adverts and routes each action on them either to PublishAdvert or
 * to the server. onResume and pull-to-refresh run LoadDataTask, which posts the stored merchant id
 * and fills MyAdvertAdapter or shows the no-advert layout. The add button opens PublishAdvert with
 * infokey "0", and a row tap opens it with infokey "1" plus that advert's JSON. A long press on an
 * advert of type "gldad" offers to make it the default, which runs LoadAdvertDataTask with its
 * AppMctIndexID. When that reply parses, a fresh LoadDataTask follows whichever status it reports.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MyAdvertAdapter;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdvertList extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private MyAdvertAdapter mAdapter;
	private XListView listview;
	/**
	 * Assigned in onCreate rather than at declaration; the listeners and both tasks use it as
	 * their context.
	 */
	private Activity mActivity;
	private LinearLayout layout_noadvert;
	private Button btnAdd;
	private static String TAG = "MyAdvertList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.my_advert_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends infokey "0" with no advert, whereas a row tap sends "1" together with the
				// advert's JSON.
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity, PublishAdvert.class,
						infokey);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdvertAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		layout_noadvert = (LinearLayout) findViewById(R.id.layout_noadvert);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same offset as a normal tap: position 1 reads adapter item 0.
				JSONObject advert = (JSONObject) mAdapter.getItem(position - 1);
				String type, appidString;
				try {
					// getString throws if either key is missing; the catch below then logs it and
					// the press has no other effect.
					type = advert.getString("Type");
					appidString = advert.getString("AppMctIndexID");
					// Only "gldad" adverts get the dialog; other types do nothing but are still
					// consumed by the true returned below.
					if (type.equals("gldad")) {
						new AlertDialog.Builder(mActivity)
								.setPositiveButton("设为默认广告",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The advert's AppMctIndexID travels as params[0] of
												// the task.
												new LoadAdvertDataTask().execute(appidString);
											}
										}).setNegativeButton("取消", null).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Returning true consumes the long press, so the normal item click, which would
				// open PublishAdvert, does not also fire.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads on every resume so changes made in PublishAdvert appear on return.
		loadData();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject advert = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair infokey = new BasicNameValuePair("infokey", "1");
		NameValuePair Advert = new BasicNameValuePair("advert",
				advert.toString());
		IntentUtil.pushActivityAndValues(mActivity, PublishAdvert.class,
				infokey, Advert);
	}

	public void loadData() {
		new LoadDataTask().execute();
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
		listview.stopLoadMore();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// The merchant id is read from shared preferences under "MerchantId" and is the
				// only value posted; no page number is sent.
				String mctId = getSharedPreferenceValue("MerchantId");
				NameValuePair merchantId = new BasicNameValuePair("merchantId",
						mctId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/UpAdList_2.ashx", merchantId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Any network or parse failure is logged and leaves response null, reported in
				// onPostExecute as a generic error.
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity); // 关闭对话框

			if (response == null) {
				ToastUtil.showLongToast(
						mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray item = response
								.getJSONArray("UpAdModelList");
						// An empty array clears old rows, disables the list and shows the
						// no-advert layout instead.
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noadvert.setVisibility(View.VISIBLE);
						} else {
							// Pull-to-load-more is left off here, as set in onCreate, because the
							// request carries no page.
							listview.setEnabled(true);
							listview.setVisibility(View.VISIBLE);
							layout_noadvert.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	private class LoadAdvertDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data)); // 显示进度对话框
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// The server field is named appMctIndexID and takes the id read from the advert's
				// AppMctIndexID.
				NameValuePair appid = new BasicNameValuePair("appMctIndexID",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ADSet_quanfanfu.ashx", appid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity); // 关闭对话框

			if (response == null) {
				ToastUtil.showLongToast(
						mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Both outcomes show the server's msg and reload the list, so it reflects
					// whatever default the server now holds; a null reply or a parse error skips
					// the reload.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						loadData();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						loadData();
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
