/*
 * Shows a list of members built from a JSON array passed in the launching intent, and lets the
 * user send a friend request to a listed member or open that member's detail page. Each array
 * entry supplies NickName, Type and OtmemId, and Type decides whether a row offers a request
 * button ("1") or opens FriendDetail on tap ("2"). Tapping the button opens a message dialog,
 * which records the chosen id and message in fields. If the local user store has no JID for that
 * id, LoadFriendInfoTask fetches and saves the profile before addContact sends the request through
 * the chat SDK. SearchTask and AttentionTask post to the server with the stored member id and
 * server key, and report failures as toasts.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * memberId and say hold the target id and trimmed request text chosen in dialog, so
	 * LoadFriendInfoTask can still use them after its network call finishes; content is the
	 * intent's content extra.
	 */
	private String attentionJson, memberId, say, content;
	/**
	 * These are the rows shown by the adapter: set from the intent in onCreate and replaced
	 * wholesale by SearchTask, so getCount and getView always read the current array.
	 */
	private JSONArray attention;
	private static String TAG = "SearchResult";
	private ListView listView;
	private MyListAdapter listAdapter;
	private ProgressDialog progressDialog;
	private Activity mActivity = this;
	/**
	 * This is the local user store, queried for a member's JID before a request is sent and
	 * updated by LoadFriendInfoTask.
	 */
	private UserManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_result);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		// 初始化数据库
		manager = new UserManager(this);
		attentionJson = getIntent().getStringExtra("attention");
		content = getIntent().getStringExtra("content");
		// A parse failure is only printed, and attention keeps its previous value, which is null
		// at first.
		try {
			attention = new JSONArray(attentionJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		listAdapter.notifyDataSetChanged();
	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count follows the array length directly, so replacing attention and calling
			// notifyDataSetChanged is enough to refresh the list.
			return attention.length();
		}

		@Override
		public Object getItem(int index) {
			try {
				// Returns the raw element, which onItemClick casts to JSONObject; an out-of-range
				// index makes org.json throw, so null is returned after the trace is printed.
				return attention.get(index);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			try {
				final JSONObject item = attention.getJSONObject(index);
				// A new row is inflated only when the list has no recycled view to hand back.
				if (convertView == null)
					convertView = LayoutInflater.from(context).inflate(
							R.layout.search_result_item, null);
				final Button btnOption = (Button) convertView
						.findViewById(R.id.btnOption);
				TextView txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				txtName.setText(item.getString("NickName"));
				// Type "1" shows the request button and "2" hides it; any other value leaves the
				// visibility the recycled view already had.
				if (item.getString("Type").equals("1"))
					btnOption.setVisibility(View.VISIBLE);
				else if (item.getString("Type").equals("2"))
					btnOption.setVisibility(View.GONE);
				// The id is captured per binding and the listener is set again on every call, so a
				// recycled row never sends a request for the member it showed earlier.
				final String id = item.getString("OtmemId");
				btnOption.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog(id);
					}
				});
			} catch (JSONException e) {
				// If a key is missing, the partly bound or recycled view is still returned.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	private class SearchTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The search text comes from the first execute argument, not from the content
				// field.
				NameValuePair content = new BasicNameValuePair("content",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PhoneSearch.ashx", uid, key,
						content);
				// Any network or parse failure leaves json null, which onPostExecute turns into
				// the generic error toast.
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the new attentionInfo array replaces the rows; otherwise the
					// server's msg is shown.
					if (response.getBoolean("status")) {
						attention = response.getJSONArray("attentionInfo");
						listView.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	private class AttentionTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// Sends the current member as memberid and the target as otherId.
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair otherId = new BasicNameValuePair("otherId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AttentionAdd.ashx", uid, key,
						otherId);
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
					// Only the presence of a boolean status is checked: a true or false value
					// shows nothing, and a missing one shows the parse error.
					response.getBoolean("status");
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	public void dialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// This EditText is the dialog's only content and holds the optional request message.
		final EditText saySome = new EditText(mActivity);
		builder.setTitle("请输入请求消息");
		builder.setView(saySome);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// These are stored in fields because LoadFriendInfoTask reads them when its
				// request finishes, so a later confirmation made before then replaces them.
				memberId = id;
				say = saySome.getText().toString().trim();
				Member member = manager.queryUser(id);
				// A member with no JID in the local store is fetched and saved first; otherwise
				// the request goes out directly.
				if (member.getJID() == null || member.getJID().equals("")) {
					new LoadFriendInfoTask().execute(id);
				} else {
					addContact(id, say);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void addContact(final String id, final String saySome) {
		// Comparing against the logged-in chat user name stops requests to oneself. Both checks
		// show their message in the chat AlertDialog activity and send nothing.
		if (HuihuiApplication.getInstance().getUserName().equals(id)) {
			startActivity(new Intent(this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg",
					"不能添加自己"));
			return;
		}

		if (((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(id)) {
			// 此用户已是你的好友
			startActivity(new Intent(this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg",
					"此用户已是你的好友"));
			return;
		}
		// The progress dialog is a field so the worker thread's UI callbacks can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The SDK call runs on its own thread, and each outcome is posted back with runOnUiThread
		// because the dialog and toasts must be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(id, saySome);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证",
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"请求添加好友失败:" + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	private class LoadFriendInfoTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The target member goes out as getMemberId.
				NameValuePair otherId = new BasicNameValuePair("getMemberId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ChatUserDetail.ashx", uid, key,
						otherId);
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
						// Uses the memberId field set by dialog, not the task argument.
						Member member = manager.queryUser(memberId);
						// This is checked again because a record may have been saved since the
						// dialog looked.
						if (member.getJID() == null
								|| member.getJID().equals("")) {
							Member user = new Member();
							user.setJID(memberId);
							user.setRealName(response.getString("RealName"));
							user.setNickName(response.getString("NickName"));
							user.setImageUrl(response.getString("PhotoMid"));
							// New records start with chat type, chat status and friend flag all
							// set to "0".
							user.setChatType("0");
							user.setChatStatus("0");
							user.setIsFriend("0");
							manager.saveUser(user);
						}
						// The request is sent whether or not a record had to be saved, using the
						// message from the dialog.
						addContact(memberId, say);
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		try {
			final JSONObject item = (JSONObject) listAdapter.getItem(index);
			// Only Type "2" rows open a detail page; other rows react only through their button.
			if (!item.getString("Type").equals("2"))
				return;
			NameValuePair friendId = new BasicNameValuePair("friendId",
					item.getString("OtmemId"));
			// FriendDetail receives the row's OtmemId as friendId.
			IntentUtil.pushActivityAndValues(mActivity, FriendDetail.class,
					friendId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
