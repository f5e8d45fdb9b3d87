package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红马首页的翻牌卡片：还能签到（IsSignIn为true）的显示正面，否则显示已翻开的背面
 */
public class RedGridViewAdapter extends BaseAdapter {
	private static String TAG = "RedGridViewAdapter";
	private Activity mActivity;
	private JSONArray chantItems;

	public RedGridViewAdapter(Activity activity, JSONArray items) {
		this.mActivity = activity;
		this.chantItems = items;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject item = chantItems.getJSONObject(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_red_card, null);
			}
			// RedPonyActivity翻牌时按id找这张图
			ImageView picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			String url = item.getString("IsSignIn").equals("true") ? item.getString("FrontPhoto")
					: item.getString("ReversePhoto");
			ImageManager2.from(mActivity).displayImage(picture, url, R.mipmap.add_no1);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}
}
