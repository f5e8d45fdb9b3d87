/*
 * Shows the signed-in member's saved addresses and hands the tapped one back to the calling screen
 * as a result. onResume and pull-to-refresh start LoadDataTask, which posts the stored member id
 * and server key in the background. Back on the UI thread it either fills SelectAddressAdapter or
 * swaps the list for the empty-address layout. The manage button opens MyAddressList, and edits
 * made there appear because every resume reloads. A row tap returns that address as JSON text
 * under result code 101 and closes the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.adapter.SelectAddressAdapter;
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

public class MyAddressSelectList extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listview;
	private SelectAddressAdapter mAdapter;
	private LinearLayout layout_noaddress;
	private Button btnManage;
	private Activity mActivity = this;
	/**
	 * Id passed in by the caller under "addressId"; the adapter receives it only when it is
	 * constructed.
	 */
	private String addressId;

	private static final String TAG = "MyAddressSelectList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_select_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Must be read before the adapter is created below, since the constructor is the only
		// place it is passed on.
		addressId=getIntent().getStringExtra("addressId");
		layout_noaddress = (LinearLayout) findViewById(R.id.layout_noaddress);
		btnManage = (Button) findViewById(R.id.btnManage);
		btnManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IntentUtil.pushActivityAndValues(mActivity, MyAddressList.class);
			}
		});
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new SelectAddressAdapter(this,addressId);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// Rows stay disabled until a non-empty list arrives in onPostExecute.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);

	}

	public void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	protected void onResume() {
		// Loads on every resume, not only the first, so changes made in MyAddressList show up on
		// return.
		loadData();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The pull indicator is stopped at once rather than when data arrives; the progress dialog
		// of LoadDataTask covers the wait.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Pull-to-load-more is never enabled on this list, so this only resets the footer.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is one ahead of the adapter index: position 1 reads item 0.
		JSONObject address = (JSONObject) mAdapter.getItem(position - 1);
		Intent intent=new Intent();
		intent.putExtra("address", address.toString());
		// The caller gets the address as a JSON string under "address" and must parse it back; 101
		// is the result code it has to check for.
		setResult(101, intent);
		finish();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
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
			// Any failure, whether network or an unparsable body, is logged and leaves response
			// null, which onPostExecute reports as a generic error.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CloudMenuAddressList.ashx", uid, key);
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
					if (response.getBoolean("status")) {
						JSONArray AddressList = response
								.getJSONArray("AddressList");
						// An empty array hides the list and shows the no-address layout; clearing
						// the adapter drops rows left from an earlier load.
						if (AddressList == null || AddressList.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noaddress.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_noaddress.setVisibility(View.GONE);
							mAdapter.setDatas(AddressList);
							listview.setEnabled(true);
							listview.setPullLoadEnable(false);
						}
					} else {
						// With status false the server's "msg" text is shown and the rows already
						// on screen are left as they were.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key, such as "status" or "AddressList", ends up here and shows the
					// exception's message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
