/*
 * Fills list rows from ticket order JSON objects: name, rebate, ticket count, amount, travel date
 * and a colored payment label. setDatas, addDatas and clearData change the single JSONArray that
 * getCount, getItem and getView read, and then call notifyDataSetChanged. Each row is inflated
 * once and its six TextViews are kept in a ViewHolder tag for reuse.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengScenicOrderAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String TAG = "TongchengScenicOrderAdapter";
	/**
	 * setDatas stores the caller's array itself, so later appends also grow that array.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	
	public TongchengScenicOrderAdapter(Activity activity) {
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
			// An out-of-range index or a null entry throws; the error is logged and null is
			// returned.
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongcheng_scenic_orders_item, null);

				holder.orderName = (TextView) convertView.findViewById(R.id.orderName);
				holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
				holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
				holder.orderNumber = (TextView) convertView.findViewById(R.id.orderNumber);
				holder.orderBack = (TextView) convertView.findViewById(R.id.orderBack);
				holder.orderPrice = (TextView) convertView.findViewById(R.id.orderPrice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.orderName.setText(item.getString("sceneryName"));
			// rebate is shown as the raw string, with no number formatting.
			holder.orderBack.setText(item.getString("rebate"));
			holder.orderNumber.setText(item.getString("ticketQuantity")+"张");
			// Same default-locale two-decimal formatting as the price: a ticketAmount of 60 shows
			// as "￥60.00".
			holder.orderPrice.setText(String.format("￥%.2f",item.getDouble("ticketAmount")));
			holder.orderTime.setText(item.getString("travelDate"));
			// Only payStatus "1" and "3" get blue labels. Every other value, "2" included, shows
			// the grey label, so an unmapped status looks the same as that one.
			if (item.getString("payStatus").equals("1")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>预订成功</font>"));
			}else if(item.getString("payStatus").equals("3")){
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>已使用</font>"));
			}else{
				holder.orderStatus.setText(Html.fromHtml("<font color='#949494'>已取消</font>"));
			}
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView orderName, orderStatus,orderTime,orderNumber,orderBack,orderPrice;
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
	 * Appends in order, and notifies even when the list is empty; a null list changes nothing.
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
