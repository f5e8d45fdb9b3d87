/*
 * Lists the cards the current user has published for a merchant, and opens the publishing screen
 * either blank from the add button or with a tapped card. LoadDataTask runs on every onResume and
 * on pull-to-refresh. It posts the stored member id and merchant id, and then either fills the
 * adapter with the returned card array or shows an empty-state layout. The list stays disabled
 * until a non-empty result arrives.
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

import com.example.huihui.adapter.PublishCardAdapter;
import com.example.huihui.common.Constants;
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

public class MyCardPublishList extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "MyCardPublishList";
	private Activity mActivity = this;
	private LinearLayout layout_nocard;
	private Button btnAdd;
	private PublishCardAdapter mAdapter;
	private XListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_vip_card_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends infokey "0" with no card data. Tapping an existing card sends "1" along
				// with the card's JSON.
				NameValuePair infokey = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity,
						PublishVIPCard.class, infokey);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		// 启用上拉加载更多
		listview.setPullLoadEnable(true);
		// 启用下拉刷新
		listview.setPullRefreshEnable(true);
		mAdapter = new PublishCardAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Disabled until a load returns cards, so taps cannot reach an empty adapter.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
	}

	private void loadData() {
		LoadDataTask loadDataTaskCategory = new LoadDataTask();
		loadDataTaskCategory.execute();
	}

	@Override
	protected void onResume() {
		// Loading here, not in onCreate, means the list reloads each time the screen returns to
		// the foreground, such as after the publishing screen closes.
		loadData();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// 重新加载第一页的数据
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The whole list comes back in one reply, so loading more just closes the footer.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one higher than adapter indices, so position 1 is adapter item 0. The
		// card goes across as a JSON string.
		JSONObject card = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair nvp = new BasicNameValuePair("card", card.toString());
		NameValuePair nvp2 = new BasicNameValuePair("infokey", "1");
		IntentUtil.pushActivityAndValues(mActivity, PublishVIPCard.class, nvp,
				nvp2);

	}

	private class LoadDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any failure in the preference reads, the request or the parse.
			// onPostExecute then shows the generic error toast.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// Read under the key "MerchantId" and sent as the merchantId parameter.
				String mctId = getSharedPreferenceValue("MerchantId");
				NameValuePair nvp = new BasicNameValuePair("memberid", memberId);
				NameValuePair nvp2 = new BasicNameValuePair("merchantId", mctId);
				// 网络请求
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MyPubVIPCard.ashx",
								nvp, nvp2);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray array=response.getJSONArray("cardList");
						// Replaces the adapter data with the new array, then turns off
						// pull-to-load, since everything has already arrived in this reply.
						if(array != null && array.length() != 0){
							listview.setVisibility(View.VISIBLE);
							layout_nocard.setVisibility(View.GONE);
							mAdapter.setDatas(array);
							listview.setPullLoadEnable(false);
							listview.setEnabled(true);
						}else{
							// Clears the adapter so no stale cards stay behind the hidden list,
							// and disables the list again.
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nocard.setVisibility(View.VISIBLE);
						}		
					} else {
						// A false status shows the server's "msg" text. A missing "msg" key throws
						// and ends in the catch below.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
