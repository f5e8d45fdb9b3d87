/*
 * Lets the user search bank organizations and hands the chosen one back to the caller. On create
 * it reads an "orgCode" extra and runs a search at once with the empty search text, and the search
 * button reruns it with whatever text is typed. A background task posts the member id, server key,
 * org code and name to the server. On success it replaces the shared items array through the
 * adapter. Tapping a row returns that row's OrgName and OrgValue with result code 100 and
 * finishes.
 */
package com.example.huihui.ui;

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
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 总行及分行查询
 * 
 */
public class SelectBankStationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static String TAG = SelectBankStationActivity.class.getSimpleName();

	private EditText txtSearch;
	private ListView listView;
	private MyListAdapter listAdapter;
	private String orgCode;

	/**
	 * Starts empty so the list shows no rows before the first response; the adapter and
	 * onItemClick both index this array, and the list has no header, so a list position equals an
	 * array index.
	 */
	private JSONArray items = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bank_station);
		setTitleColor();
		setBackButtonListener();
		setView();

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		// May be null if the caller omits the extra; it is passed on unchanged as the task's first
		// parameter.
		orgCode = getIntent().getStringExtra("orgCode");

		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject item = items.getJSONObject(position);
			Intent intent = new Intent();
			intent.putExtra("OrgName", item.getString("OrgName"));
			intent.putExtra("OrgValue", item.getString("OrgValue"));
			// Callers must check for result code 100 to read the OrgName and OrgValue extras.
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void onClick(View v) {
		loadData();
	}

	private void loadData() {
		// Parameter order matters to doInBackground: index 0 is the org code and index 1 is the
		// search text sent as OrgName.
		new BankSearchTask().execute(orgCode, txtSearch.getText().toString());
	}

	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		public void setItems(JSONArray infos) {
			// Swaps the activity-level reference rather than copying, so later clicks read the
			// same array the rows were drawn from.
			items = infos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				// On a bad index the error is logged and null is returned.
				o = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject item = items.getJSONObject(position);
				// A recycled row is reused, and only its text is reset.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
				}

				TextView textView = (TextView) convertView.findViewById(R.id.text1);
				textView.setText(item.getString("OrgName"));
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
	}

	private class BankSearchTask extends AsyncTask<String, Integer, JSONObject> {
		private SelectBankStationActivity mActivity = SelectBankStationActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This wait dialog stays up until onPostExecute dismisses it, whatever the outcome.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair orgCode = new BasicNameValuePair("OrgCode", params[0]);
				NameValuePair orgName = new BasicNameValuePair("OrgName", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/CNAPSList.ashx", uid, key, orgName, orgCode);
				// Any exception, network or JSON parsing, leaves json null, which onPostExecute
				// reports as a response error.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A true "status" carries the rows in "cNAPSInfo", and a false one carries a
					// "msg" to show; a missing key throws and its message is toasted.
					if (response.getBoolean("status")) {
						JSONArray infos = response.getJSONArray("cNAPSInfo");
						listAdapter.setItems(infos);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
}
