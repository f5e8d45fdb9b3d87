/*
 * Supplies a list view with shop rows taken from a JSONArray, each showing the shop name, a phone
 * line, opening hours and a modification date. The array is replaced by setDatas, extended by
 * addDatas and emptied by clearData, each followed by notifyDataSetChanged so the list rebinds
 * through getView. Rows are recycled with a ViewHolder kept in the view tag.
 */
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

public class ShopAdapter extends BaseAdapter {

	/**
	 * Caches the four text views of a row so rebinding a recycled row needs no findViewById calls.
	 */
	static class ViewHolder {
		TextView shopName;
		TextView shopPhone;
		TextView shopOpeningtime;
		TextView shopDate;
	}

	private static String TAG = "MerchantListAdapter";

	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		try {
			// Out-of-range positions throw JSONException here, which is logged, leaving null as
			// the result.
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

		JSONObject item = null;
		ViewHolder holder = null;
        try {
        	item = chantItems.getJSONObject(position);

            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder from their tag.
            if(convertView == null){
            	holder = new ViewHolder();
            	convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.shop_records_item, null);
            	holder.shopName	= (TextView)convertView.findViewById(R.id.shopName);
            	holder.shopPhone = (TextView)convertView.findViewById(R.id.shopPhone);
            	holder.shopOpeningtime	= (TextView)convertView.findViewById(R.id.shopOpeningtime);
            	holder.shopDate	= (TextView)convertView.findViewById(R.id.shopDate);

                convertView.setTag(holder);
            }else{
	            holder = (ViewHolder)convertView.getTag();
            }

            // Names longer than 18 characters are cut to their first 16 plus an ellipsis, so a
            // 20-character name shows as 19 characters; a name of exactly 18 is shown whole.
            if (item.getString("ShopName").toString().length() > 18) {
                holder.shopName.setText(item.getString("ShopName").toString().substring(0,16)+ "...");
            }else {
                holder.shopName.setText(item.getString("ShopName").toString());
            }
            holder.shopPhone.setText("联系电话：" + item.getString("Phone").toString());
            holder.shopOpeningtime.setText("营业时间：" + item.getString("OpeningHours").toString());
            holder.shopDate.setText(item.getString("ModifyDate").toString());
        } catch (JSONException e) {
			// A missing key ends binding at that field, leaving later fields with the values of
			// the recycled row.
			e.printStackTrace();
        }
        return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		// Null is ignored; otherwise the passed array becomes the backing data without copying.
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			// Each element is appended after the current rows, then a single notification triggers
			// the redraw.
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
