package com.example.huihui.application;

import android.app.Application;

/**
 * 应用入口：启动聊天帮助类，保存当前聊天账号、密码和昵称。
 */
public class HuihuiApplication extends Application {
	private static HuihuiApplication instance;
	/** 当前用户在聊天中显示的昵称 */
	public static String currentUserNick = "";
	private static HuihuiHXSDKHelper hxSDKHelper = new HuihuiHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		hxSDKHelper.onInit(this);
	}

	public static HuihuiApplication getInstance() {
		return instance;
	}

	/** 聊天账号，未登录过时为 null */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/** 聊天密码，未登录或已登出时为 null */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
}
