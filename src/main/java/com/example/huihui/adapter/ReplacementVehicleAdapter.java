/*
 * Binds a JSONArray of cars to rows that show the plate number, brand name, a remotely loaded
 * image and a status badge whose look depends on CarStatus. Each row's holder captures the status
 * background and both text colour lists as inflated. A later binding for an ordinary status can
 * then put back what a greyed "已退回" or "审核中" row changed. setDatas, addDatas and clearData change
 * the array and notify the list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代步车
 */
public class ReplacementVehicleAdapter extends BaseAdapter {
	private static String TAG = ReplacementVehicleAdapter.class.getSimpleName();
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Shared by every getView call and reassigned on each one before use, so it only points at the
	 * row currently being bound.
	 */
	ViewHolder holder=null;
	private int index=0;


	/**
	 * 带参构造函数
	 * @param activity
	 */
	public ReplacementVehicleAdapter(Activity activity){
		mActivity = activity;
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
		try {
			// A non-object entry or missing key is logged below, and the row is returned partly
			// bound, or null if nothing was inflated.
			final JSONObject o = chantItems.getJSONObject(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.select_car_item, null);
				holder.ivPicture=(ImageView) convertView.findViewById(R.id.logo);
				holder.status=(ImageView)convertView.findViewById(R.id.status);
				holder.carname=(TextView)convertView.findViewById(R.id.name);
				holder.carnumber=(TextView)convertView.findViewById(R.id.number);
				// Captured right after inflation, before any binding changes them, so these hold
				// the layout's own badge and colours.
				holder.statusBg=holder.status.getBackground();
				holder.carnameColors=holder.carname.getTextColors();
				holder.carnumberColors=holder.carnumber.getTextColors();
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.carnumber.setText(o.getString("carNo"));
			holder.carname.setText(o.getString("BrandName"));
			String imageUrl=o.getString("CarImg");
			// Each binding, including on recycled rows, passes ivPicture, this row's CarImg URL
			// and a mipmap resource to ImageManager2.
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);

			// Only "已退回" and "审核中" set a status badge here, and both grey the car name and number
			// with #A9A1A1. Any other CarStatus restores the row's original badge and colours.
			if(o.getString("CarStatus").equals("已退回")){
				holder.status.setBackgroundResource(R.mipmap.weitong);
				holder.carnumber.setTextColor(Color.parseColor("#A9A1A1"));
				holder.carname.setTextColor(Color.parseColor("#A9A1A1"));
			}else if(o.getString("CarStatus").equals("审核中")){
				holder.status.setBackgroundResource(R.mipmap.shenzhong);
				holder.carnumber.setTextColor(Color.parseColor("#A9A1A1"));
				holder.carname.setTextColor(Color.parseColor("#A9A1A1"));
			}else{
				// Restoring here matters because a recycled row may still carry grey text and a
				// badge from an earlier binding.
				holder.status.setBackgroundDrawable(holder.statusBg);
				holder.carnumber.setTextColor(holder.carnumberColors);
				holder.carname.setTextColor(holder.carnameColors);
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	/**
	 * Swaps in a new empty array, so an array passed earlier to setDatas keeps its contents.
	 */
	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			this.chantItems = items;
			notifyDataSetChanged();
		}

	}

	/**
	 * Appends each element to the current array; if get throws midway, earlier elements stay
	 * appended and no notify is sent.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public final class ViewHolder {
		ImageView ivPicture,status;
		TextView carname,carnumber;
		Drawable statusBg;
		ColorStateList carnameColors,carnumberColors;
	}
}
