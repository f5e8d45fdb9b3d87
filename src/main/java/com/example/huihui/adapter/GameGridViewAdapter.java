package com.example.huihui.adapter;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 游戏大厅的游戏格子：图标和游戏名
 */
public class GameGridViewAdapter extends NativeIconsAdapter {

	public GameGridViewAdapter(Activity activity, JSONArray items) {
		super(activity, items, "gameName", "gameIcon");
	}
}
