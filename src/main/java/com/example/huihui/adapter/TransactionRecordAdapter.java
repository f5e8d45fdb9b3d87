/*
 * Lists records showing an amount with a unit suffix, a time, a type name and a state text. No
 * Activity is held: rows are inflated through the parent's context. The data methods replace,
 * append to or empty the JSONArray behind getCount, getItem and getView, and call
 * notifyDataSetChanged after each change.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordAdapter extends BaseAdapter {
	private static String TAG = "TransactionRecordAdapter";
	/**
	 * Indexed by list position; setDatas makes this the caller's own array.
	 */
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// Throws for an index out of range or a null entry; this is logged and null returned.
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
			JSONObject item = chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactionrecord_item, null);

				holder.get_money = (TextView) convertView.findViewById(R.id.money);
				holder.get_time = (TextView) convertView.findViewById(R.id.time);
				holder.get_name = (TextView) convertView.findViewById(R.id.name);
				holder.txt_remark = (TextView) convertView.findViewById(R.id.remark);
				holder.send_layout =(LinearLayout) convertView.findViewById(R.id.send_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// goldnums is shown as received, with the unit suffix appended and no number
			// formatting.
			holder.get_money.setText(item.getString("goldnums")+"克");
			holder.get_time.setText(item.getString("recordtime"));
			holder.get_name.setText(item.getString("typename"));
			// recordstate is shown raw; no status-to-label mapping is done here.
			holder.txt_remark.setText(item.getString("recordstate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView get_money, get_time, get_name, cuxiaopeople, date, txt_good, people,
				 txt_remark, txt_grade;
		LinearLayout  get_layout,send_layout;
		ImageView image_statu;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			chantItems = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appending goes into the current array, which after setDatas is the caller's array.
	 */
	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
