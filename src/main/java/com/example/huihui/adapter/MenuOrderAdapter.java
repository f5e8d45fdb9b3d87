/*
 * Binds order records held in a JSON array to rows showing the customer name, account, time, party
 * size, order number, total and a status label. Rows are recycled through a ViewHolder stored in
 * each view's tag, so every bind must set or reset each field it touches. setDatas replaces the
 * array, addDatas appends to it and clearData empties it, and each then calls notifyDataSetChanged
 * so the list redraws.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOrderAdapter extends BaseAdapter implements OnClickListener {
	private static String TAG = MenuOrderAdapter.class.getSimpleName(); 
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	
	public MenuOrderAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return chantItems.length(); 
	}

	@Override
	public Object getItem(int position) {
		try {
			return chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG,"",e);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			final JSONObject item = chantItems.getJSONObject(position);
			// The first time a row is built its views are found once and kept in the tag; a
			// recycled row takes that holder back and skips findViewById.
			if (convertView == null) { 
				holder = new ViewHolder();
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(R.layout.activity_menu_order_item, null);
	            holder.orderName = (TextView) convertView.findViewById(R.id.orderName);
	            holder.orderPhone = (TextView) convertView.findViewById(R.id.orderPhone);
	            holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
	            holder.orderPeopleNum = (TextView) convertView.findViewById(R.id.orderPeopleNum);
	            holder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
	            holder.orderPrice = (TextView) convertView.findViewById(R.id.orderPrice);
	            holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
	            convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();
			}  
			
			holder.orderName.setText(item.getString("NickName"));
			holder.orderPhone.setText(item.getString("Account"));
			// An empty BookDateTime falls back to CreateDate, so an order with no booked time
			// shows when it was created.
			if (item.getString("BookDateTime").equals("")) {
				holder.orderTime.setText(item.getString("CreateDate"));
			} else {
				holder.orderTime.setText(item.getString("BookDateTime"));
			}
			// Party size is hidden when empty; the VISIBLE branch is needed because a recycled row
			// may have been hidden by an earlier item.
			if (item.getString("CloudMenuPerson").equals("")) {
				holder.orderPeopleNum.setVisibility(View.GONE);
			} else {
				holder.orderPeopleNum.setVisibility(View.VISIBLE);
				holder.orderPeopleNum.setText(item.getString("CloudMenuPerson"));
			}
			holder.orderCode.setText(item.getString("OrderNumber"));
			// PriceAmount "56.5" shows as "￥56.5".
			holder.orderPrice.setText("￥" + item.getString("PriceAmount"));
			// Status codes "0" through "8" map to fixed labels, for example "2" shows 已取消; any
			// other value sets no text, so a recycled row keeps the label it showed before.
			if (item.getString("Status").equals("0")) {
				holder.orderStatus.setText("未支付");
			} else if (item.getString("Status").equals("1")) {
				holder.orderStatus.setText("未消费");
			} else if (item.getString("Status").equals("2")) {
				holder.orderStatus.setText("已取消");
			} else if (item.getString("Status").equals("3")) {
				holder.orderStatus.setText("未评价");
			} else if (item.getString("Status").equals("4")) {
				holder.orderStatus.setText("订单异常");
			} else if (item.getString("Status").equals("5")) {
				holder.orderStatus.setText("已退款");
			} else if (item.getString("Status").equals("6")) {
				holder.orderStatus.setText("待收货");
			} else if (item.getString("Status").equals("7")) {
				holder.orderStatus.setText("退款中");
			} else if (item.getString("Status").equals("8")) {
				holder.orderStatus.setText("已评价");
			}
		} catch (JSONException e) {
			// A JSONException, such as a missing key, is logged and ends the bind, so fields after
			// that point keep what the recycled row held.
			Log.e(TAG,"",e);
		} 
		return convertView;
	}  

	static class ViewHolder {
		TextView orderName;
		TextView orderPhone;
		TextView orderTime;
		TextView orderPeopleNum;
		TextView orderCode;
		TextView orderPrice;
		TextView orderStatus;
	}	
	
	/**
	 * Swaps in a new empty array instead of emptying the old one, so an array given earlier to
	 * setDatas is left as it was.
	 */
	public void clearData(){
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null array is ignored; otherwise the caller's array is kept by reference, so later
	 * addDatas calls append into that same array.
	 */
	public void setDatas(JSONArray items) {
		if(items ==null){
			return;
		}
		chantItems = items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends each element of items in order. A JSONException from items.get propagates after the
	 * earlier elements are already appended and before notifyDataSetChanged runs.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if(items ==null){
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			chantItems.put(items.get(i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
	}
}
