/*
 * Lists the dishes of one order from a JSON array, each row showing a picture, the dish name, its
 * price with the yuan unit and the ordered amount with a portion unit. Rows are recycled through a
 * ViewHolder kept in the view tag, and setDatas swaps in a new array and notifies the list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOrderDetailAdapter extends BaseAdapter {
	private JSONArray itemList = new JSONArray();
	private Activity mActivity;
	
	public MenuOrderDetailAdapter(Activity mActivity){
		this.mActivity = mActivity;
	}
	
	@Override
	public int getCount() {
		return itemList.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// JSONArray.get throws for a position with no value; the trace is printed and null is
			// returned.
			return itemList.get(position);
		} catch (JSONException e){
			e.printStackTrace();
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
			final JSONObject item = itemList.getJSONObject(position);
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) { 
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mActivity);
	            convertView = inflater.inflate(R.layout.activity_menu_order_detail_item, null);
	            holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
	            holder.mctName = (TextView) convertView.findViewById(R.id.mctName);
	            holder.price = (TextView) convertView.findViewById(R.id.price);
	            holder.num = (TextView) convertView.findViewById(R.id.num);
	            convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();
			}  
			
			holder.mctName.setText(item.getString("MenuName"));
			holder.price.setText(item.getString("MenuPrice")+"元");
			// MenuAmount "2" shows as "2份", and MenuPrice "15" as "15元".
			holder.num.setText(item.getString("MenuAmount")+"份");
			
			String imageUrl = item.getString("MenuImageS");
			holder.ivPicture.setScaleType(ScaleType.FIT_XY);
			// Runs on every bind, recycled rows included, with this row's MenuImageS URL and the
			// mipmap resource.
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
		} catch (JSONException e) {
			// A missing key is printed and the row is returned with whatever fields were already
			// set.
			e.printStackTrace();
		} 
		return convertView;
	}  
	
	/**
	 * A null array is ignored; otherwise the caller's array is kept by reference, not copied.
	 */
	public void setDatas(JSONArray items) {
		if(items ==null){
			return;
		}
		itemList = items;
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder{
		private ImageView ivPicture;
		private TextView mctName;
		private TextView price;
		private TextView num;
	}
}
