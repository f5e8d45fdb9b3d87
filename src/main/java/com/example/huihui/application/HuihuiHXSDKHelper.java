package com.example.huihui.application;

import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.chat.db.DbOpenHelper;
import com.example.huihui.chat.db.UserDao;
import com.example.huihui.chat.domain.User;

import java.util.Map;

/**
 * 本应用的聊天帮助类：通讯录在内存中一份，存库在 UserDao。
 */
public class HuihuiHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;

	/** 内存中的通讯录，首次取用时从本地库读出 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	protected void onLogout() {
		contactList = null;
		DbOpenHelper.closeDB();
	}
}
