/*
 * Fills fans_shop_detail_item rows from a JSONArray of record objects. Each row shows StatusName,
 * the count with a unit suffix, and CreateTime in three cached text views. The ViewHolder on each
 * row's tag avoids repeated findViewById on recycled rows. setDatas, addDatas and clearData
 * replace, append to or empty the backing array and then call notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansShopDetailAdapter extends BaseAdapter {
	private JSONArray chantItems = new JSONArray();
	/**
	 * Stored by the constructor; getView does not read it and inflates from the parent's context
	 * instead.
	 */
	private Activity mActivity;

	public FansShopDetailAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	private static String TAG = "FansShopDetailAdapter";

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// JSONArray.get throws for an out-of-range position, so null comes back after logging.
			item = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			JSONObject obj = chantItems.getJSONObject(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.fans_shop_detail_item, null);
				holder.activity_name = ((TextView) convertView
						.findViewById(R.id.activity_name));
				holder.activity_profile = ((TextView) convertView
						.findViewById(R.id.activity_profile));
				holder.activity_detail = ((TextView) convertView
						.findViewById(R.id.activity_detail));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.activity_name.setText(obj.getString("StatusName"));
			// getString throws for a missing key, so the row is returned with only the fields set
			// before it.
			holder.activity_profile.setText(obj.getString("count") + "元");
			holder.activity_detail.setText(obj.getString("CreateTime"));
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			// The caller's array is kept without copying, and addDatas later appends into it.
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView activity_name,activity_profile;
		TextView activity_detail;
		
	}
}
