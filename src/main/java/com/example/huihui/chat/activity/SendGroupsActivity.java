package com.example.huihui.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

import java.util.List;

/**
 * 把分享页交来的产品或链接发到选中的群
 */
public class SendGroupsActivity extends BaseActivity implements OnItemClickListener {

	private List<EMGroup> groups;
	private EMGroup selectGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_groups);
		setTitleColor();
		setBackButtonListener();
		((TextView) findViewById(R.id.chat_groups_title)).setText("选择群聊");
		ListView listView = (ListView) findViewById(R.id.chat_groups_list);
		listView.setEmptyView(findViewById(R.id.chat_groups_empty));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		groups = EMGroupManager.getInstance().getAllGroups();
		for (EMGroup group : groups) {
			adapter.add(group.getGroupName());
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectGroup = groups.get(position);
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "确定发送到" + selectGroup.getGroupName() + "？");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && selectGroup != null) {
			sendToGroup(selectGroup.getGroupId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送群消息，附带的字段与分享给好友时相同
	 */
	private void sendToGroup(String groupId) {
		Intent extras = getIntent();
		String type = extras.getStringExtra("type");
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("coverphoto", extras.getStringExtra("coverphoto"));
		message.setAttribute("title", extras.getStringExtra("title"));
		message.setAttribute("type", type);
		if ("PRO".equals(type)) {
			message.setAttribute("m_productId", extras.getStringExtra("m_productId"));
			message.setAttribute("merchatShopId", extras.getStringExtra("merchantShopId"));
			message.setAttribute("m_FromDPId", extras.getStringExtra("m_FromDPId"));
			message.addBody(new TextMessageBody("[产品]"));
		} else {
			message.setAttribute("shareString", extras.getStringExtra("shareString"));
			message.addBody(new TextMessageBody("[链接]"));
		}
		message.setReceipt(groupId);
		EMChatManager.getInstance().getConversation(groupId).addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLongToast("分享成功");
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLongToast("分享失败，请重新发送");
					}
				});
			}
		});
	}
}
