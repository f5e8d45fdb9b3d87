/*
 * Binds a list of collected shops, held as a JSON array of objects, to rows built from the
 * merchant_shoplist_item layout. Data enters through setDatas, addDatas or clearData, each of
 * which triggers notifyDataSetChanged so the list calls getView again. getView takes the shop at
 * the row position and fills name, address, phone and logo into views cached in a ViewHolder.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.CollectionActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收藏的商铺列表
 * */
public class CollectionAdapter2 extends BaseAdapter {
	
	private static String TAG = "CollectionAdapter2";
	private Activity mActivity;
	public CollectionAdapter2(CollectionActivity ma){
		mActivity = ma;
	}
	
	/**
	 * Never null: it starts empty and setDatas skips null, so getCount is safe before loading.
	 */
	private  JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null after logging when position is outside the array.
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
			final ViewHolder viewHolder;
			// Only a fresh inflation pays for findViewById; recycled rows reuse the holder kept in
			// the view tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView =inflater.inflate(R.layout.merchant_shoplist_item, null);

				viewHolder.ivPicture = (ImageView)convertView.findViewById(R.id.ivLogo);
				viewHolder.MctName = (TextView)convertView.findViewById(R.id.shopName);
				// The layout's monthNum and sendTime views are used here to show the phone number
				// and the address.
				viewHolder.Phone = (TextView)convertView.findViewById(R.id.monthNum);
				viewHolder.Address = (TextView)convertView.findViewById(R.id.sendTime);
				convertView.setTag(viewHolder);
			}else{
					viewHolder = (ViewHolder)convertView.getTag();
			}

			// Any missing key throws, leaving the remaining fields of this row unbound while the
			// view is still returned.
			viewHolder.MctName.setText(item.getString("MctName"));
			viewHolder.Address.setText(item.getString("Address"));
			viewHolder.Phone.setText(item.getString("Phone"));
			
			viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			final String imageUrl = item.getString("LogoBigUrl");
			viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(viewHolder.ivPicture, imageUrl,R.mipmap.invite_reg_no_photo);
		
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	static class ViewHolder{
		ImageView ivPicture;
		TextView MctName;
		TextView Phone;
		TextView Address;
	}
	
	/**
	 * Replaces the array instead of emptying it, so an array handed in through setDatas keeps its
	 * contents.
	 */
	public void clearData()
	{
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	/**
	 * Null is ignored; otherwise the caller's array becomes the backing store without a copy.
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
	 * Appends in order and redraws once at the end; a throw midway keeps what was already appended
	 * and skips the redraw.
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
