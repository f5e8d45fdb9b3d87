package com.example.huihui.adapter;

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

/**
 * 从商户处领钱的记录：类型、时间、金额
 */
public class MoneyLogAdapter extends BaseAdapter {
	private static String TAG = "MoneyLogAdapter";
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return item;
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money_log, null);
				holder.type = (TextView) convertView.findViewById(R.id.log_type);
				holder.date = (TextView) convertView.findViewById(R.id.log_date);
				holder.money = (TextView) convertView.findViewById(R.id.log_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.type.setText(item.getString("TransactionType"));
			holder.date.setText(item.getString("TransactionDate"));
			holder.money.setText("+" + item.getString("Account"));
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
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
		TextView type, date, money;
	}
}
