package com.example.huihui.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.example.huihui.chat.db.UserManager;
import com.example.huihui.model.Member;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SortAdapter;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择一个好友（本地保存的好友，按首字母排序），返回其 id（"username"）
 */
public class PickContactNoCheckboxActivity extends BaseActivity implements OnItemClickListener {

	protected SortAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pick_contact);
		setTitleColor();
		setBackButtonListener();
		ListView listView = (ListView) findViewById(R.id.pick_contact_list);
		listView.setEmptyView(findViewById(R.id.pick_contact_empty));
		mAdapter = new SortAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		CharacterParser characterParser = CharacterParser.getInstance();
		List<SortModel> contacts = new ArrayList<SortModel>();
		for (Member friend : new UserManager(this).queryUserList()) {
			String name = TextUtils.isEmpty(friend.getRealName()) ? friend.getJID() : friend.getRealName();
			SortModel sort = new SortModel();
			sort.setMemberID(friend.getJID());
			sort.setNickName(friend.getNickName());
			sort.setRealName(name);
			sort.setPhotoUrl(friend.getImageUrl());
			String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
			sort.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
			contacts.add(sort);
		}
		Collections.sort(contacts, new PinyinComparator());
		mAdapter.setDatas(contacts);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onListItemClick(position);
	}

	/** 选中一个好友：返回其 id */
	protected void onListItemClick(int position) {
		SortModel contact = (SortModel) mAdapter.getItem(position);
		setResult(RESULT_OK, new Intent().putExtra("username", contact.getMemberID()));
		finish();
	}
}
