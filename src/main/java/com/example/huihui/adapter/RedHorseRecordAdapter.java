/*
 * Lists records from a JSONArray in which each object's type field picks one of two layouts inside
 * the same inflated row. Type "1" shows send_layout and fills the amount, transaction date and
 * transaction type; type "2" shows get_layout and fills the number, creation date, member id and
 * goods name. Data is replaced, appended or cleared through setDatas, addDatas and clearData, each
 * followed by notifyDataSetChanged.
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

public class RedHorseRecordAdapter extends BaseAdapter {
	private static String TAG = "JinRechargeAdapter";

	/**
	 * Starts empty; setDatas keeps the caller's array itself, so later addDatas calls append into
	 * that same array.
	 */
	private JSONArray chantItems = new JSONArray();

	public RedHorseRecordAdapter() {

	}

	public int getCount() {
		return chantItems.length();
	}

	/**
	 * An index outside the array or a null entry makes get throw JSONException, which is logged,
	 * and null is returned.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return item;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject o = chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.redhorserecord_item, null);
				holder.txt_grade = (TextView) convertView
						.findViewById(R.id.account);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.people = (TextView) convertView
						.findViewById(R.id.people);
				holder.txt_good = (TextView) convertView
						.findViewById(R.id.commodity);
				holder.get_money = (TextView) convertView
						.findViewById(R.id.money);
				holder.get_time = (TextView) convertView.findViewById(R.id.time);
				holder.get_name = (TextView) convertView.findViewById(R.id.name);
				holder.image_statu = (ImageView) convertView.findViewById(R.id.status_image);
				holder.send_layout = (LinearLayout) convertView.findViewById(R.id.send_layout);
				holder.get_layout = (LinearLayout) convertView.findViewById(R.id.get_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row holds both layouts, and each branch toggles both because a recycled row
			// may come from the other type; any other type value leaves visibility and text as the
			// recycled row had them.
			if (o.getString("type").equals("1")) {
				holder.get_layout.setVisibility(View.GONE);
				holder.send_layout.setVisibility(View.VISIBLE);
				// The amount gets a leading plus, so "20" shows as +20.
				holder.get_money.setText("+" + o.getString("Amount"));
				holder.get_time.setText(o.getString("TransactionDate"));
				holder.get_name.setText(o.getString("TransactionType"));
			} else if(o.getString("type").equals("2")){
				holder.get_layout.setVisibility(View.VISIBLE);
				holder.send_layout.setVisibility(View.GONE);
				holder.txt_grade.setText(o.getString("Num"));
				holder.date.setText(o.getString("CreateDate"));
				holder.people.setText(o.getString("Memberid"));
				holder.txt_good.setText(o.getString("Goodsname"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Swaps in a new empty array instead of emptying the old one, so an array handed to setDatas
	 * is left untouched.
	 */
	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			this.chantItems = items;
			notifyDataSetChanged();
		}

	}

	/**
	 * Appends each element to the current array; if get throws midway, earlier elements stay
	 * appended and no notify is sent.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView people, txt_grade, date, txt_good, get_money, get_time,
		get_name, txt_jine, cuxiaopeople;
		ImageView image_statu;
		LinearLayout get_layout, send_layout;
	}
}
