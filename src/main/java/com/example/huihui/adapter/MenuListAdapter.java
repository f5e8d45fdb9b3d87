/*
 * Shows a list of menu dishes from a JSON array, one row per element, with the dish name, the
 * current price, the original price struck through, and a picture. setDatas swaps in the array and
 * notifies the list, and the other methods read that array by position.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListAdapter extends BaseAdapter {
	private JSONArray itemList = new JSONArray();
	private Context context;
	public static int cur_pos = 0;
	
	public MenuListAdapter(Context context){
		this.context = context;
	}
	public int getCount() {
		return itemList.length();
	}

	public Object getItem(int position) {
		try {
			// JSONArray.get throws for a position that has no value; the stack trace is printed
			// and null is returned instead.
			return itemList.get(position);
		} catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row layout is inflated on each call and the passed convertView is not reused, so
	 * Datalist only groups this row's views locally. A JSONException, such as a missing key, is
	 * printed and the view as it stood is returned; if getJSONObject fails, that is the
	 * convertView the list passed in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Datalist data = new Datalist();
			final JSONObject item = itemList.getJSONObject(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.my_cloud_menu_item, null);
			
			data.ivPicture = (ImageView) convertView.findViewById(R.id.menuLogo);
			data.mctName = (TextView) convertView.findViewById(R.id.mctName);
			data.price = (TextView) convertView.findViewById(R.id.price);//现价
			data.oldPrice = (TextView) convertView.findViewById(R.id.oldPrice);//原价
			data.mctName.setText(item.getString("MenuName"));
			// Prices are the raw JSON string plus the yuan unit, so MenuPriceCC "28" shows as
			// "28元".
			data.price.setText(item.getString("MenuPriceCC")+"元");
			data.oldPrice.setText(item.getString("MenuPrice")+"元");
			// setFlags replaces the paint's flags instead of adding to them, so anti-aliasing is
			// listed again alongside strike-through.
			data.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			
			String imageUrl = item.getString("MenuImageS");
			data.ivPicture.setScaleType(ScaleType.FIT_XY);
			ImageManager.from(context).displayImage(data.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo, 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * A null array is ignored and the current rows stay; otherwise the caller's array itself is
	 * kept, not a copy.
	 */
	public void setDatas(JSONArray items) {
		if(items ==null){
			return;
		}
		itemList = items;
		notifyDataSetChanged();
	}
	
	private class Datalist{
		private ImageView ivPicture;
		private TextView mctName;
		private TextView price;
		private TextView oldPrice;
	}
}
