/*
 * Lists the member's merchant records for one review status, picked with a radio group, and
 * fetches them from a server in a background task. onCreate wires the list, two navigation buttons
 * and the radio listener, then checks the default tab so the listener starts the first load. Each
 * tab sets the public status field and calls loadData, whose LoadDataTask posts member id, server
 * key and status; onPostExecute either fills the adapter or swaps in the empty-state layout. A
 * static reference to the live instance is exposed through getInstance and cleared on destroy.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.R;
import com.example.huihui.adapter.MerchantListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Returns the most recently created instance that has not yet been destroyed, or null when
	 * there is none.
	 */
	public static MerchantRecordActivity getInstance() {
		return mctList != null ? mctList : null;
	}

	private static MerchantRecordActivity mctList=null;

	private static String TAG = "MerchantRecordActivity";
	private JSONArray item;
	private LinearLayout layout_nomerchant;
	private Activity mActivity;
	private Button add,btn_add;
	private RadioGroup radioGroup_list;
	private RadioButton radioPerfection;
	/**
	 * Server status value of the selected tab; it is set before every loadData call and sent as
	 * the "status" parameter.
	 */
	public String status;

	private XListView listview;
	private MerchantListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		mActivity = this;
		mctList = this;
		layout_nomerchant = (LinearLayout) findViewById(R.id.layout_nomerchant);
		listview = (XListView) findViewById(R.id.listView_record);
		// Both pull gestures are off, so loads normally come from tab changes rather than from
		// onRefresh or onLoadMore.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		mAdapter=new MerchantListAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		add = (Button) findViewById(R.id.btnAdd);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MerchantAgreement.class);
			}
		});
		btn_add = (Button) findViewById(R.id.btn_record_merchant);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity,MerchantBaseInfo.class);
			}
		});
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioPerfection = (RadioButton) findViewById(R.id.radio_perfection);
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each known tab maps to one status string and reloads; an unmatched id
						// leaves status and the list as they were.
						switch (checkedId) {
						case R.id.radio_return:
							status = "Returned";
							loadData();
							break;
						case R.id.radio_perfection:
							status = "Projecting";
							loadData();
							break;
						case R.id.radio_audit:
							status = "Processing";
							loadData();
							break;
						case R.id.radio_signed:
							status = "Contracted";
							loadData();
							break;
						case R.id.radio_freeze:
							status = "Stop";
							loadData();
							break;

						default:
							break;
						}
					}
				});
		// Runs after the listener is attached, so the check change reaches onCheckedChanged and
		// loads the "Projecting" records.
		checkRadio();
	}

	public void checkRadio() {
		radioPerfection.setChecked(true);
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if it still points here, so a newer instance that
		// already replaced it is not lost.
		if (mctList == this) {
			mctList = null;
		}
		super.onDestroy();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取点击的商户对象
		JSONObject merchant=(JSONObject)mAdapter.getItem(position-1);
		// The list position is one ahead of the adapter index (position 1 is adapter item 0); the
		// chosen merchant travels to the detail screen as a JSON string under "merchant".
		NameValuePair Merchant=new BasicNameValuePair("merchant",merchant.toString());
		IntentUtil.pushActivityAndValues(mActivity, MerchantDetailActivity.class, Merchant);
	}

	public void loadData() {
		// The current status is handed to the task as its only parameter, so a later tab change
		// does not alter a request already running.
		new LoadDataTask().execute(status);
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
		//最后可以不做加载
		listview.stopLoadMore();
		
	}
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示等待对话框
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity
									.getString(R.string.message_title_tip),
							mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any failure, network error or non-JSON body alike, which onPostExecute
			// reports as a response error.
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key =CommonUtil.getServerKey(mActivity);
				NameValuePair status=new BasicNameValuePair("status",params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/MemberMerchantList_1_0.ashx",
								uid,key,status);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 关闭等待对话框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing "status" or "merchantInfo" key throws JSONException and is only
					// logged; the wait dialog is already dismissed by then.
					if (response.getBoolean("status")) {
						item = response.getJSONArray("merchantInfo");
						if (item != null
								&& item.length() != 0) {
							listview.setVisibility(View.VISIBLE);
							layout_nomerchant.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						} else {
							// An empty result clears the adapter so rows from the previous tab are
							// not kept behind the empty-state layout.
							mAdapter.clearData();
							listview.setVisibility(View.GONE);
							layout_nomerchant.setVisibility(View.VISIBLE);
						}
					} else {
						// On a false status the list keeps whatever the previous load showed and
						// only the server's message is displayed.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}
}
