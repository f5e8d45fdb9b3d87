package com.example.huihui.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页：单聊（"userId"）或群聊（"chatType"=CHATTYPE_GROUP，"groupId"），显示会话消息并发送文字
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** 正在显示的聊天页，主界面据此判断新消息是否交给本页处理 */
	public static ChatActivity activityInstance = null;

	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private UserManager manager;
	private ListView listView;
	private EditText editContent;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		setTitleColor();
		setBackButtonListener();
		activityInstance = this;
		manager = new UserManager(this);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		TextView title = (TextView) findViewById(R.id.chat_title);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			title.setText(groupName(toChatUsername));
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			title.setText(userName(toChatUsername));
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		editContent = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(this);

		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 低于主界面（3）：主界面先收到，正在与发送方聊天时才放行到这里
		filter.setPriority(2);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/** 标为已读并重新显示会话的全部消息 */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		String content = editContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		editContent.setText("");
		sendText(content);
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		conversation.addMessage(message);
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

	private String userName(String id) {
		String name = manager.queryUser(id).getRealName();
		return name == null ? id : name;
	}

	/** 群名，找不到该群时为群 id */
	static String groupName(String groupId) {
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group.getGroupName();
			}
		}
		return groupId;
	}

	/** 消息显示的文字：正文，分享的消息再加上标题 */
	static String messageText(EMMessage message) {
		String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		String title = message.getStringAttribute("title", null);
		return title == null ? text : text + title;
	}

	/**
	 * 新消息广播：发给本会话的消息在这里显示，不再往下传
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			String target = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
					: intent.getStringExtra("from");
			if (toChatUsername.equals(target)) {
				abortBroadcast();
				refresh();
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
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.chat_message_item, null);
			}
			EMMessage message = messages.get(position);
			String from = message.getFrom();
			boolean received = from != null && !from.equals(HuihuiApplication.getInstance().getUserName());
			((LinearLayout) convertView).setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			String time = DateFormat.format("MM-dd HH:mm", message.getMsgTime()).toString();
			((TextView) convertView.findViewById(R.id.chat_msg_info)).setText(
					received && chatType == CHATTYPE_GROUP ? userName(from) + "  " + time : time);
			((TextView) convertView.findViewById(R.id.chat_msg_content)).setText(messageText(message));
			return convertView;
		}
	}
}
