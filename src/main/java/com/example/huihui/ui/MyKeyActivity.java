/*
 * Lists the member's keys in a pull-to-refresh list filtered by four key-type tabs, and opens a
 * detail screen for a tapped key. Checking a tab stores keyType and calls loadData, which runs
 * LoadKeysTask to post the member id and key type. The result either fills KeyAdapter or shows a
 * placeholder whose button and text depend on the checked tab. The placeholder button closes this
 * screen and switches MainActivity's static tab host to the native tab. There is no paging:
 * refresh reloads the whole list for the current keyType.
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
import android.widget.TabHost;
import android.widget.TextView;

import com.example.huihui.adapter.KeyAdapter;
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

public class MyKeyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static String TAG = "MyKeyActivity";
	private Activity mActivity = this;
	private KeyAdapter mAdapter;
	private XListView listview;
	private LinearLayout txt;
	/**
	 * Starts at the service type, matching the tab that checkMyKey checks; the listener overwrites
	 * it on each tab change.
	 */
	private String keyType = Constants.KEY_TYPE_SERVICE;
	private RadioGroup radioGroup_list;
	private RadioButton radioGoods;
	private RadioButton radioActivity;
	private RadioButton radioPanic;
	private Button btnNokey;
	private TextView txtNo;
	/**
	 * Layout texts saved at startup so the placeholder can be restored after the activity or rush
	 * tabs have changed it.
	 */
	private CharSequence defaultNokeyText;
	private CharSequence defaultNoText;
	private MainActivity main;
	private TabHost tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_keys);
		setTitleColor();
		setBackButtonListener();
		setView();
		listview = (XListView) findViewById(R.id.listView_record);
		// 设置可下拉刷新，不可以加载更多
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new KeyAdapter(mActivity);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt = (LinearLayout) findViewById(R.id.layout_nokey);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		// Tab changes set keyType and reload. The first load also comes from here when checkMyKey
		// checks the service tab, so the listener is registered before that call.
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_key_resouce:
							keyType = Constants.KEY_TYPE_SERVICE;
							loadData();
							break;
						case R.id.radio_key_activity:
							keyType = Constants.KEY_TYPE_ACTIVITY;
							loadData();
							break;
						case R.id.radio_key_rush:
							keyType = Constants.KEY_TYPE_RUSH;
							loadData();
							break;
						case R.id.radio_key_other:
							keyType = Constants.KEY_TYPE_OTHER;
							loadData();
							break;
						default:
							break;
						}
					}
				});
		radioGoods = (RadioButton) findViewById(R.id.radio_key_resouce);
		radioActivity = (RadioButton) findViewById(R.id.radio_key_activity);
		radioPanic = (RadioButton) findViewById(R.id.radio_key_rush);
		btnNokey = (Button) findViewById(R.id.btnNokey);
		txtNo = (TextView) findViewById(R.id.txtNo);
		// Read before any load has run, so the captured values are the layout's own texts.
		defaultNokeyText = btnNokey.getText();
		defaultNoText = txtNo.getText();
		btnNokey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen, then uses MainActivity's static radioNative and mTabHost,
				// which must already be set when the button is clicked.
				finish();
				MainActivity.radioNative.setChecked(true);
				MainActivity.mTabHost.setCurrentTabByTag("tab_native");
			}
		});
		// Called last because the resulting load uses listview, mAdapter, txt, btnNokey and txtNo.
		checkMyKey();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void checkMyKey() {
		radioGoods.setChecked(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表第一行是下拉刷新头部
		JSONObject item = (JSONObject) mAdapter.getItem(position - 1);
		try {
			// Keys of the other type open OtherKeyDetail and every other type opens
			// MyKeyInfoActivity; both get the whole row serialized as the keyInfo string. A row
			// without keyType throws JSONException and nothing opens.
			if (!item.getString("keyType").equals(Constants.KEY_TYPE_OTHER)) {
				NameValuePair key = new BasicNameValuePair("keyInfo",
						item.toString());
				IntentUtil.pushActivityAndValues(mActivity,
						MyKeyInfoActivity.class, key);
			} else {
				NameValuePair key = new BasicNameValuePair("keyInfo",
						item.toString());
				IntentUtil.pushActivityAndValues(mActivity,
						OtherKeyDetail.class, key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadData() {
		// keyType becomes params[0] of LoadKeysTask.
		new LoadKeysTask().execute(keyType);
	}

	@Override
	public void onRefresh() {
		// 停止刷新和加载，更新显示时间
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// Reloads the current tab in full, since no page index is kept.
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 获取我的钥匙列表
	 * 
	 */
	private class LoadKeysTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// A null result tells onPostExecute that the request or parsing failed.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair type = new BasicNameValuePair("keyType", params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/MyKeyList.ashx", uid, type, key);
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
				return;
			} else {
				try {
					if (response.getBoolean("status")) {
						// A missing myKeysList throws and lands in the catch; an empty array shows
						// the placeholder.
						JSONArray item = response.getJSONArray("myKeysList");
						if (item == null || item.length() == 0) {
							listview.setVisibility(View.GONE);
							txt.setVisibility(View.VISIBLE);
							// Placeholder wording follows the checked tab: the activity and rush
							// tabs get their own button and message, while the service and other
							// tabs get back the saved layout texts.
							if (radioActivity.isChecked()) {
								btnNokey.setText("去报名");
								txtNo.setText("您还未参加过活动");
							} else if (radioPanic.isChecked()) {
								btnNokey.setText("去抢购");
								txtNo.setText("您还未抢购过商品");
							} else {
								btnNokey.setText(defaultNokeyText);
								txtNo.setText(defaultNoText);
							}

						} else {
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
					} else {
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
