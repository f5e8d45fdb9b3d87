/*
 * Binds order JSON objects to list rows showing hotel and room names, room count, amount, creation
 * time and a colored status. The data methods replace, append to or empty the single JSONArray
 * that getCount, getItem and getView read, each followed by notifyDataSetChanged. getView inflates
 * a row once, caches its six TextViews in a ViewHolder tag, and rewrites every field on recycled
 * rows.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengHotelOrderAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String TAG = "TongchengHotelOrderAdapter";
	/**
	 * Indexed by list position. setDatas keeps the passed array itself rather than a copy, and
	 * clearData swaps in a new array instead of emptying the old one.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	
	public TongchengHotelOrderAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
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
				// With a null root, no parent LayoutParams are generated, so layout_ attributes on
				// the row's top view are not applied.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongcheng_hotel_orders_item, null);

				holder.hotelName = (TextView) convertView.findViewById(R.id.hotelName);
				holder.roomName = (TextView) convertView.findViewById(R.id.roomName);
				holder.roomNumber = (TextView) convertView.findViewById(R.id.roomNumber);
				holder.roomPrice = (TextView) convertView.findViewById(R.id.roomPrice);
				holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
				holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.hotelName.setText(item.getString("hotelName"));
			holder.roomName.setText(item.getString("roomName"));
			holder.roomNumber.setText(item.getString("roomCount")+"间");
			// Formats with the default locale to two decimals, rounding half up: 128.5 shows as
			// "￥128.50" and 99.999 as "￥100.00".
			holder.roomPrice.setText(String.format("￥%.2f", item.getDouble("orderAmount")));
			// Parsing and formatting use the same pattern and default time zone, so a well-formed
			// value comes back unchanged. The lenient parse pads a single-digit field to two
			// digits and drops any text after the seconds, such as a fraction.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time;
			try {
				time = sd.parse(item.getString("createDate"));
				holder.orderTime.setText(sd.format(time.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.orderTime.setText(item.getString("createDate"));
			}
			// A status outside "1" to "6" clears orderStatus, so a recycled row does not keep
			// the earlier order's label.
			if (item.getString("orderStatus").equals("1")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>待确认</font>"));
			}else if (item.getString("orderStatus").equals("2")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#949494'>已取消</font>"));
			}else if (item.getString("orderStatus").equals("3")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>已确认</font>"));
			}else if (item.getString("orderStatus").equals("4")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>已入住</font>"));
			}else if (item.getString("orderStatus").equals("5")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>未入住</font>"));
			}else if (item.getString("orderStatus").equals("6")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>暂存</font>"));
			}else {
				holder.orderStatus.setText("");
			}
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView hotelName, roomName,roomNumber,roomPrice,orderStatus,orderTime;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void setDatas(JSONArray list) {
		if (list != null) {
			chantItems = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends in order to the current array. If reading an element throws, the earlier ones are
	 * already appended and no change notification is sent.
	 */
	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
