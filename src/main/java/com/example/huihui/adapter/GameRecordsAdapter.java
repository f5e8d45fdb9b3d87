/*
 * Maps a JSONArray of game transactions to transactionrecord_item rows showing TranType as the
 * title, CreateTime, a coloured status label and a signed two-decimal amount. Each inflated row
 * caches its four text views in a ViewHolder tag for reuse. All fields but count are read with
 * optString, so a missing key blanks a view instead of ending the bind. setDatas, addDatas and
 * clearData update the backing array and notify the list.
 */
package com.example.huihui.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRecordsAdapter extends BaseAdapter {
	private static String TAG = "GameRecordsAdapter";
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// Out-of-range positions make get throw, giving null after the log line.
			obj = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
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
			JSONObject obj = chantItems.getJSONObject(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.transactionrecord_item, null);
				holder.remark = (TextView) convertView.findViewById(R.id.remark);
				holder.get_money = (TextView) convertView.findViewById(R.id.money);
				holder.get_time = (TextView) convertView.findViewById(R.id.time);
				holder.get_name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.get_name.setText(obj.optString("TranType"));
			holder.get_time.setText(obj.optString("CreateTime"));
			// Other statuses clear remark, so a recycled row does not keep the previous item's
			// text.
			if (obj.optString("status").equals("HasCompleted")) {
				holder.remark.setTextColor(Color.rgb(58, 197, 50));
				holder.remark.setText("交易成功");
			} else if (obj.optString("status").equals("Pending") || obj.optString("status").equals("WAProcessing")) {
				holder.remark.setTextColor(Color.rgb(243, 103, 72));
				holder.remark.setText("确认中");
			} else if (obj.optString("status").equals("HasRefused") || obj.optString("status").equals("Unusual")) {
				holder.remark.setTextColor(Color.rgb(210, 47, 26));
				holder.remark.setText("交易失败");
			} else {
				holder.remark.setText("");
			}
			// For example, Expenditure with count "3" shows "-3.00"; an unlisted TradingOperations
			// value clears the amount.
			if (obj.optString("TradingOperations").equals("Income")) {
				// Here a missing count makes getString throw, which sends control to the catch
				// block.
				holder.get_money.setText("+"+String.format("%.2f", Double.parseDouble(obj.getString("count"))));
			} else if (obj.optString("TradingOperations").equals("Expenditure")) {
				holder.get_money.setText("-"+String.format("%.2f", Double.parseDouble(obj.getString("count"))));
			} else {
				holder.get_money.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// convertView is still null only if getJSONObject failed before inflation. Otherwise
			// its tag holds the ViewHolder and the amount is blanked.
			if (convertView != null) {
				((ViewHolder) convertView.getTag()).get_money.setText("");
			}
		}

		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			// The array passed in is kept by reference, not copied.
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				// A JSONException from get leaves earlier items appended and skips
				// notifyDataSetChanged.
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * getView never assigns send_layout or date; it assigns the other four fields.
	 */
	static class ViewHolder {
		TextView get_name;
		TextView get_money;
		TextView get_time;
		TextView remark;
		LinearLayout send_layout;
		TextView date;
	}
}
