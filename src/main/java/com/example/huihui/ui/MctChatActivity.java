package com.example.huihui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺客服聊天：infokey 为 "1" 时与 userId 指定的客服聊天；
 * 为 "0" 时按 merchantShopId 向服务器取该店铺的客服，只有一位时直接聊天，多位时转到客服列表选择。
 */
public class MctChatActivity extends BaseActivity {
	private static final String TAG = "MctChatActivity";
	private Activity mActivity = this;

	private String merchantShopId;
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText editContent;
	private Button btnSend;
	private TextView txtTitle, txtTip;
	private MessageAdapter adapter = new MessageAdapter();
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mct_chat);
		setTitleColor();
		setBackButtonListener();
		txtTitle = (TextView) findViewById(R.id.mct_chat_title);
		txtTip = (TextView) findViewById(R.id.mct_chat_tip);
		listView = (ListView) findViewById(R.id.mct_chat_list);
		listView.setAdapter(adapter);
		editContent = (EditText) findViewById(R.id.mct_chat_edit);
		btnSend = (Button) findViewById(R.id.mct_chat_send);
		btnSend.setEnabled(false);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editContent.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					editContent.setText("");
					sendText(content);
				}
			}
		});

		merchantShopId = getIntent().getStringExtra("merchantShopId");
		if ("1".equals(getIntent().getStringExtra("infokey"))) {
			startChat(getIntent().getStringExtra("userId"), null);
		} else {
			new LoadServiceTask().execute(merchantShopId);
		}
	}

	/** 开始与客服 username 的会话 */
	private void startChat(String username, String name) {
		toChatUsername = username;
		if (!TextUtils.isEmpty(name)) {
			txtTitle.setText("客服：" + name);
		}
		conversation = EMChatManager.getInstance().getConversation(username);
		btnSend.setEnabled(true);
		// 高于主界面（3）：发给本会话的消息在这里显示，不再往下传
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (toChatUsername.equals(intent.getStringExtra("from"))) {
					abortBroadcast();
					refresh();
				}
			}
		};
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(4);
		registerReceiver(receiver, filter);
		refresh();
	}

	private void refresh() {
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLongToast("发送失败：" + error);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 取店铺的客服列表
	 */
	private class LoadServiceTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair shopId = new BasicNameValuePair("merchantShopId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CustomerServiceList.ashx", uid, key, shopId);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (!response.getBoolean("status")) {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
					return;
				}
				// 自己是该店铺的客服时不与自己聊天
				String me = HuihuiApplication.getInstance().getUserName();
				JSONArray list = response.getJSONArray("CusServiceMemberList");
				List<JSONObject> services = new ArrayList<JSONObject>();
				for (int i = 0; i < list.length(); i++) {
					if (!list.getJSONObject(i).getString("MemberId").equals(me)) {
						services.add(list.getJSONObject(i));
					}
				}
				if (services.isEmpty()) {
					txtTip.setVisibility(View.VISIBLE);
				} else if (services.size() == 1) {
					startChat(services.get(0).getString("MemberId"), services.get(0).getString("RealName"));
				} else {
					Intent intent = new Intent(mActivity, CustomServiceList.class);
					intent.putExtra("merchantId", response.getString("MerchantId"));
					intent.putExtra("merchantShopId", merchantShopId);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = (TextView) convertView;
			if (item == null) {
				item = new TextView(mActivity);
				item.setPadding(20, 12, 20, 12);
				item.setTextSize(16);
			}
			EMMessage message = messages.get(position);
			boolean received = toChatUsername.equals(message.getFrom());
			item.setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			String body = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			item.setText(DateFormat.format("MM-dd HH:mm", message.getMsgTime()) + "\n" + body);
			return item;
		}
	}
}
