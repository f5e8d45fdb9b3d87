package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页分类图标格子：图标和标题
 */
public class NativeIconsAdapter extends BaseAdapter {
	private static String TAG = "NativeIconsAdapter";
	private Activity mActivity;
	private JSONArray chantItems;
	private String titleKey;
	private String iconKey;

	public NativeIconsAdapter(Activity activity, JSONArray items) {
		this(activity, items, "Title", "Icon");
	}

	/** 格子数据里标题和图标的字段名由 titleKey、iconKey 指定 */
	protected NativeIconsAdapter(Activity activity, JSONArray items, String titleKey, String iconKey) {
		this.mActivity = activity;
		this.chantItems = items;
		this.titleKey = titleKey;
		this.iconKey = iconKey;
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
		ViewHolder holder;
		try {
			JSONObject item = chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_icon, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
				holder.title = (TextView) convertView.findViewById(R.id.icon_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(item.getString(titleKey));
			ImageManager2.from(mActivity).displayImage(holder.icon, item.getString(iconKey), R.mipmap.kong);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
