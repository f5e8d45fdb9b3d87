package com.example.huihui.adapter;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 红马首页的服务图标格子，图标和标题同首页分类图标
 */
public class PoneyAdapter extends NativeIconsAdapter {

	public PoneyAdapter(Activity activity, JSONArray items) {
		super(activity, items);
	}
}
