/*
 * Binds delivery orders from a JSON array to rows showing the contact name and phone, creation
 * time, PeiSongTime, address, order number, total and a status label. Rows are recycled through a
 * ViewHolder in each view's tag, so every bind rewrites the fields it sets. setDatas replaces the
 * array, addDatas appends to it and clearData empties it, each followed by notifyDataSetChanged.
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

public class MenuOrderWaimaiAdapter extends BaseAdapter implements OnClickListener {
	private static String TAG = MenuOrderWaimaiAdapter.class.getSimpleName(); 
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	
	public MenuOrderWaimaiAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public int getCount() {
		return chantItems.length();
	}

	public Object getItem(int position) {
		try {
			// A position with no value makes JSONArray.get throw; it is logged and null is
			// returned.
			return chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG,"",e);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			final JSONObject item = chantItems.getJSONObject(position);
			// Views are found once when a row is first inflated and kept in the tag for later
			// binds of the recycled row.
			if (convertView == null) { 
				holder = new ViewHolder();
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(R.layout.activity_menu_order_waimai_item, null);
	            holder.orderName = (TextView) convertView.findViewById(R.id.orderName);
	            holder.orderPhone = (TextView) convertView.findViewById(R.id.orderPhone);
	            holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
	            holder.orderArriveTime = (TextView) convertView.findViewById(R.id.orderArriveTime);
	            holder.orderAddress = (TextView) convertView.findViewById(R.id.orderAddress);
	            holder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
	            holder.orderPrice = (TextView) convertView.findViewById(R.id.orderPrice);
	            holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
	            convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.orderName.setText(item.getString("LinkName"));
			holder.orderPhone.setText(item.getString("LinkPhone"));
			holder.orderTime.setText(item.getString("CreateDate"));
			// PeiSongTime is shown as the raw string in the arrival-time field.
			holder.orderArriveTime.setText(item.getString("PeiSongTime"));
			holder.orderAddress.setText(item.getString("Address"));
			holder.orderCode.setText(item.getString("OrderNumber"));
			// PriceAmount "32" shows as "￥32".
			holder.orderPrice.setText("￥" + item.getString("PriceAmount"));
			// Status codes "0" through "8" map to labels, and "1" here shows 待配送; any other value
			// sets no text, so a recycled row keeps its earlier label.
			if (item.getString("Status").equals("0")) {
				holder.orderStatus.setText("待付款");
			} else if (item.getString("Status").equals("1")) {
				holder.orderStatus.setText("待配送");
			} else if (item.getString("Status").equals("2")) {
				holder.orderStatus.setText("已取消");
			} else if (item.getString("Status").equals("3")) {
				holder.orderStatus.setText("待评价");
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
			// A JSONException, such as a missing key, is logged and stops the bind partway,
			// leaving later fields as the recycled row had them.
			Log.e(TAG,"",e);
		} 
		return convertView;
	}  

	static class ViewHolder {
		TextView orderName;
		TextView orderPhone;
		TextView orderTime;
		TextView orderArriveTime;
		TextView orderAddress;
		TextView orderCode;
		TextView orderPrice;
		TextView orderStatus;
	}	
	
	/**
	 * Swaps in a new empty array, leaving any array given earlier to setDatas unchanged.
	 */
	public void clearData(){
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null array is ignored; otherwise the caller's array is kept by reference, so addDatas
	 * later appends into it.
	 */
	public void setDatas(JSONArray items) {
		if(items ==null){
			return;
		}
		chantItems = items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends items one by one; a JSONException from items.get propagates after earlier elements
	 * are already added and before the list is notified.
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
