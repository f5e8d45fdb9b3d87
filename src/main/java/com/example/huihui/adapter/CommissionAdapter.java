/*
 * Shows commission split records from a JSON array, one row per object, using the commission_item
 * layout. Rows are loaded through setDatas, addDatas or clearData, each followed by
 * notifyDataSetChanged; getView then fills nickname, game id, amount and recharge type from the
 * element at that position into a cached ViewHolder.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 回馈金额–分账记录
 * */
public class CommissionAdapter extends BaseAdapter {
	
	private static String TAG = "CommissionAdapter";
	
	/**
	 * Needs no context: views are inflated from the parent's context and no images are loaded.
	 */
	public CommissionAdapter(){}
	
	/**
	 * Starts empty and is only replaced by non-null arrays, so it is never null.
	 */
	private  JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions are logged and answered with null.
		Object o = null;
		try {
			o = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(position);
			ViewHolder viewHolder;
			// Child views are found once per inflated row and then reached through the tag on
			// recycling.
			if(convertView == null){
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView =inflater.inflate(R.layout.commission_item, null);

				viewHolder.people = (TextView)convertView.findViewById(R.id.t_name);
				viewHolder.id = (TextView)convertView.findViewById(R.id.t_level);
				viewHolder.get_money = (TextView)convertView.findViewById(R.id.t_num);
				viewHolder.get_from = (TextView)convertView.findViewById(R.id.t_fannum);
				
				convertView.setTag(viewHolder);
			}else{
					viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.people.setText(item.getString("NickName"));
			viewHolder.id.setText(item.getString("GameID"));
			// Price is shown as the raw string after the sign, without rounding, e.g. "8.5" shows
			// as ¥8.5.
			viewHolder.get_money.setText("¥"+item.getString("Price"));
			viewHolder.get_from.setText(item.getString("RechargeType"));
			
		} catch (JSONException e) {
			// Errors go to printStackTrace here rather than to Log, so they carry no TAG.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder{
		TextView people;
		TextView id;
		TextView get_money;
		TextView get_from;
		Button btnmoney;
	}
	
	/**
	 * Installs a fresh empty array, leaving any array passed to setDatas unchanged.
	 */
	public void clearData()
	{
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	/**
	 * Null keeps the current rows; a non-null array is adopted as is.
	 */
	public void setDatas(JSONArray items)
	{
		if (items != null)
		{
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each element is appended in order, then one redraw; a failing get leaves a partial append
	 * without a redraw.
	 */
	public void addDatas(JSONArray items) throws JSONException
	{
		if (items != null)
		{
			for (int i=0; i<items.length(); i++)
				this.chantItems.put(items.get(i));
				
			this.notifyDataSetChanged();
		}
	}
}
