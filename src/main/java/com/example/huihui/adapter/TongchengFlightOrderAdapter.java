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

/**
 * 同程机票订单列表：每行需要 orderId、departureCity、arrivalCity、flightNo、takeOffTime、
 * orderAmount 和 orderStatusName
 */
public class TongchengFlightOrderAdapter extends BaseAdapter {
	private static String TAG = "TongchengFlightOrderAdapter";
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public TongchengFlightOrderAdapter(Activity activity) {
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongcheng_flight_orders_row, null);
				holder.flightCity = (TextView) convertView.findViewById(R.id.flightCity);
				holder.flightNo = (TextView) convertView.findViewById(R.id.flightNo);
				holder.takeOffTime = (TextView) convertView.findViewById(R.id.takeOffTime);
				holder.orderAmount = (TextView) convertView.findViewById(R.id.orderAmount);
				holder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
				holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.flightCity.setText(item.getString("departureCity") + "-" + item.getString("arrivalCity"));
			holder.flightNo.setText(item.getString("flightNo"));
			holder.takeOffTime.setText(item.getString("takeOffTime"));
			holder.orderAmount.setText(String.format("￥%.2f", item.getDouble("orderAmount")));
			holder.orderCode.setText("订单号:" + item.getString("orderId"));
			holder.orderStatus.setText(item.getString("orderStatusName"));
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView flightCity, flightNo, takeOffTime, orderAmount, orderCode, orderStatus;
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

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
