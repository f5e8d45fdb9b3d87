package com.example.huihui.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住打开的界面，需要时一起关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	protected ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 忘掉已记住的界面（不关闭） */
	public void clear() {
		activities.clear();
	}

	/** 关闭所有记住的界面 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
