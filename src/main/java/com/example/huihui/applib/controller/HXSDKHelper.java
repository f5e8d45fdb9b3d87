package com.example.huihui.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 聊天功能的全局帮助类：保存聊天账号(hxId)和密码，登出时清除。
 * 应用启动时 onInit，之后经 getInstance 取用。
 */
public abstract class HXSDKHelper {
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private static HXSDKHelper me;

	protected Context appContext;
	private String hxId;
	private String password;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** 启动聊天 SDK */
	public synchronized void onInit(Context context) {
		appContext = context;
		EMChat.getInstance().init(context);
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public String getHXId() {
		if (hxId == null) {
			hxId = preferences().getString(PREF_USERNAME, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		preferences().edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		if (password == null) {
			password = preferences().getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		preferences().edit().putString(PREF_PWD, password).commit();
	}

	/**
	 * 登出聊天服务器，清除保存的密码(下次启动不再自动登录)和本地数据，完成后通知 callback(可为 null)。
	 * unbindDeviceToken: 是否解除推送绑定，本应用不用推送。
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setPassword(null);
		onLogout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 登出时清掉本账号在内存和本地库里的数据 */
	protected abstract void onLogout();
}
