/*
 * Fetches one VIP member's account transaction history from the server in a background task and
 * shows it as a list. onCreate reads the member id from the launching intent and starts
 * LoadDataTask. Its onPostExecute stores the returned RecordList in the shared items array, which
 * the adapter reads on every call, and switches between the list and the empty-state layout.
 * Tapping a row sends a result back to the caller and closes the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccountHis extends BaseActivity implements AdapterView.OnItemClickListener {
	private static String TAG = "ActivityAccountHis";
	private Activity mActivity = this;
	/**
	 * Set only in onPostExecute after a successful response; stays null until then.
	 */
	private JSONArray items;
	private MyListAdapter listAdapter;
	private ListView listView;
	private LinearLayout layout_noorder;
	private String vipMemberId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_account_his);
		vipMemberId = getIntent().getStringExtra("vipMemberId");
		
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		layout_noorder = (LinearLayout) findViewById(R.id.layout_noorder);
		
		new LoadDataTask().execute(new String[] { vipMemberId });
	}
	/**
	 * Holds no copy of the data; every call reads the activity's items array, so it reflects
	 * whatever onPostExecute last stored.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		// 指定数据集的项数
		@Override
		public int getCount() {
			// The adapter is attached to the list only after items holds at least one record, so
			// this does not run while items is still null.
			return items.length();
		}

		/**
		 * 获取某一位置的数据
		 */
		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return object;
		}

		/**
		 * 获取此位置的ID
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				JSONObject jsonObj = items.getJSONObject(position);
				ViewHolder holder;
				// 如果缓存convertView为空，则需要创建View
				if (convertView == null) {
					holder = new ViewHolder();
					// Inflated without a parent, so the row is not attached to the ListView here;
					// the holder keeps its four TextViews so recycled rows skip findViewById.
					convertView = LayoutInflater.from(context).inflate(R.layout.activity_vip_account_his_item, null);
					holder.txtMoney = ((TextView) convertView.findViewById(R.id.txtMoney));
					holder.txtDate = ((TextView) convertView.findViewById(R.id.txtDate));
					holder.txtVipCode = ((TextView) convertView.findViewById(R.id.txtVipCode));
					holder.txtType = ((TextView) convertView.findViewById(R.id.txtType));
					// 为view设置标签
					convertView.setTag(holder);
				} else {
					// 取出holder
					holder = (ViewHolder) convertView.getTag();
				}
				// Values are shown as the server's strings. A missing key throws, is logged, and
				// leaves the rest of the row unchanged, so a recycled view can keep text from an
				// earlier row.
				holder.txtMoney.setText(jsonObj.getString("Amount"));
				holder.txtDate.setText(jsonObj.getString("TransDate"));
				holder.txtVipCode.setText(jsonObj.getString("TransactionNumber"));
				holder.txtType.setText(jsonObj.getString("TransTypeName"));
				
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}

			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtMoney;
		TextView txtDate;
		TextView txtVipCode;
		TextView txtType;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// arg2 is the tapped position, which indexes items directly because row ids are plain
			// positions.
			JSONObject jsonObj = items.getJSONObject(arg2);
			Intent intent = new Intent();
			intent.putExtra("Question", jsonObj.getString("Question"));
			intent.putExtra("QuestionValue", jsonObj.getString("QuestionValue"));
			// The caller receives result code 100 with the two extras. If either key is absent,
			// the JSONException is only logged and the screen stays open.
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject res = null;
			try {
				// The logged-in member's id comes from shared preferences, while xMemberID is the
				// VIP member id passed in through the intent.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair param1 = new BasicNameValuePair("MemberID", memberId);
				NameValuePair param2 = new BasicNameValuePair("xMemberID", params[0]);
				NameValuePair param3 = CommonUtil.getServerKey(mActivity);
				String result = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/VIPCardMemberZHHistory.ashx", param1, param2, param3);
				// Any failure, network or parse, is logged and leaves res null, which
				// onPostExecute reports as a response error.
				res = new JSONObject(result);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The wait dialog is dismissed first, on every outcome including failure.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = result.getBoolean("status");
					// A false status shows the server's msg text and leaves the list as it was.
					if (status == true) {
						items = result.getJSONArray("RecordList");
						// An empty RecordList hides the list and shows layout_noorder. A missing
						// RecordList throws instead, and its message is shown as a toast.
						if (items == null || items.length() == 0) {
							listView.setVisibility(View.GONE);
							layout_noorder.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							layout_noorder.setVisibility(View.GONE);
							// The adapter is set again on each successful load, and
							// notifyDataSetChanged makes the list re-read items.
							listView.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
