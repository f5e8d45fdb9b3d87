package com.example.huihui.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.model.Member;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息页（主界面第一个tab）：所有会话，按最后一条消息时间倒序，显示最后一条消息和未读数
 */
public class ChatAllHistoryActivity extends BaseActivity implements OnItemClickListener {

	private static ChatAllHistoryActivity instance;
	/** 连接聊天服务器出错时显示 */
	public View errorItem;
	public TextView errorText;
	private ConversationAdapter adapter;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private UserManager manager;

	public static ChatAllHistoryActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_all_history);
		setTitleColor();
		instance = this;
		manager = new UserManager(this);
		errorItem = findViewById(R.id.chat_error_item);
		errorText = (TextView) findViewById(R.id.chat_error_text);
		ListView listView = (ListView) findViewById(R.id.chat_history_list);
		listView.setEmptyView(findViewById(R.id.chat_history_empty));
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 重新读取会话列表 */
	public void refresh() {
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	private static boolean isGroup(EMConversation conversation) {
		return conversation.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = conversations.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		if (isGroup(conversation)) {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", conversation.getUserName());
		} else {
			intent.putExtra("userId", conversation.getUserName());
		}
		startActivity(intent);
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatAllHistoryActivity.this, R.layout.chat_all_history_item, null);
			}
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			String id = conversation.getUserName();
			String name = id;
			String photo = null;
			if (isGroup(conversation)) {
				name = ChatActivity.groupName(id);
			} else {
				Member member = manager.queryUser(id);
				if (member.getRealName() != null) {
					name = member.getRealName();
				}
				photo = member.getImageUrl();
			}
			ImageManager2.from(ChatAllHistoryActivity.this).displayImage(
					(ImageView) convertView.findViewById(R.id.chat_history_avatar), photo,
					R.mipmap.invite_reg_no_photo);
			((TextView) convertView.findViewById(R.id.chat_history_name)).setText(name);
			((TextView) convertView.findViewById(R.id.chat_history_message)).setText(ChatActivity.messageText(last));
			((TextView) convertView.findViewById(R.id.chat_history_time)).setText(
					DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
			TextView unread = (TextView) convertView.findViewById(R.id.chat_history_unread);
			int count = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(count));
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
