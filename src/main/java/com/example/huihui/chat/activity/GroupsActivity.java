package com.example.huihui.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

import java.util.List;

/**
 * 群聊列表：当前账号所在的群，点击进入群聊；主界面在群变动时调用 onResume 刷新
 */
public class GroupsActivity extends BaseActivity implements OnItemClickListener {

	public static GroupsActivity instance;
	private List<EMGroup> groups;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_groups);
		setTitleColor();
		setBackButtonListener();
		instance = this;
		ListView listView = (ListView) findViewById(R.id.chat_groups_list);
		listView.setEmptyView(findViewById(R.id.chat_groups_empty));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		groups = EMGroupManager.getInstance().getAllGroups();
		adapter.clear();
		for (EMGroup group : groups) {
			adapter.add(group.getGroupName());
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("groupId", groups.get(position).getGroupId());
		startActivity(intent);
	}
}
