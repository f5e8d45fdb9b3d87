/*
 * Lists CarType shops with name and address, picking one of two icons for every row from the type
 * string given at construction; setDatas replaces the list, addDatas appends to it, and each
 * refreshes the view.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.redhorse.CarType;
import com.example.huihui.ui.R;

import java.util.ArrayList;

import org.json.JSONException;

public class NearbyShopAdapter extends BaseAdapter {
	private ArrayList<CarType> chantItems;
	private Activity mActivity;
	private static String TAG = NearbyShopAdapter.class.getSimpleName();
	/**
	 * Fixed at construction; getView compares it with one literal to choose the icon, so it must
	 * not be null.
	 */
	private String type;

	public NearbyShopAdapter(Activity activity, String str) {
		chantItems = new ArrayList<CarType>();
		mActivity = activity;
		type = str;
	}

	@Override
	public int getCount() {
		return chantItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the CarType itself; a position outside the list throws
		// IndexOutOfBoundsException.
		return chantItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.nearby_shop_item, null);
			holder.ivPicture = (ImageView) convertView
					.findViewById(R.id.dataimage);
			holder.name = (TextView) convertView.findViewById(R.id.shopname);
			holder.address = (TextView) convertView
					.findViewById(R.id.shopaddress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name, address and icon are set on every call so recycled rows show the current shop.
		holder.name.setText(chantItems.get(position).getSname());
		holder.address.setText(chantItems.get(position).getSaddress());
		if (type.equals("加油站")){
			holder.ivPicture.setImageResource(R.mipmap.jiayouzhan);
		}else {
			holder.ivPicture.setImageResource(R.mipmap.fours);
		}

		return convertView;

	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView name;
		TextView address;
	}

	public void clearData() {
		chantItems = new ArrayList<CarType>();
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's list, not a copy, so addDatas later grows that same list.
	 */
	public void setDatas(ArrayList<CarType> data) {
		if (data != null) {
			chantItems = data;
			notifyDataSetChanged();
		}
	}

	public void addDatas(ArrayList<CarType> data) throws JSONException {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				chantItems.add(data.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
