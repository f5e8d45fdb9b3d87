package com.example.huihui.util;

/**
 * 主界面一组的界面，退出登录时一起关闭
 */
public class ExitMainApplication extends ExitApplication {
	private static ExitMainApplication instance;

	public static synchronized ExitMainApplication getInstance() {
		if (instance == null) {
			instance = new ExitMainApplication();
		}
		return instance;
	}
}
