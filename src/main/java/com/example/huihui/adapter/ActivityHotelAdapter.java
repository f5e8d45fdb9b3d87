/*
 * Lists hotels from a JSON array, showing the name, a rating to one decimal, the lowest price with
 * a ￥ sign to two decimals, a category, an address, a distance label and a picture loaded through
 * ImageManager2. The distance value is labelled in metres and becomes a fixed under-100 m text, a
 * metre figure or a kilometre figure to one decimal. Data enters through setDatas and addDatas and
 * is emptied by clearData, each ending in notifyDataSetChanged. getView then binds the object at
 * each position into a recycled row.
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

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = ActivityHotelAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();
	/**
	 * Used only as the context for ImageManager2.from in getView.
	 */
	private Activity mActivity;

	public ActivityHotelAdapter(Activity activity) {
		this.mActivity = activity;
	}
	

	public int getCount() {
		return this.chantItems.length();
	}

	public Object getItem(int position) {
		Object ret = null;
		try {
			ret = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			JSONObject json = chantItems.getJSONObject(position);
			ActivityHotelAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new ActivityHotelAdapter.ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.activity_hotel_item, null);
				holder.ivPicture = ((ImageView) convertView
						.findViewById(R.id.goodsLogo));
				holder.goodsName = ((TextView) convertView
						.findViewById(R.id.goodsName));
				holder.rating = ((TextView) convertView
						.findViewById(R.id.rating));
				holder.price = ((TextView) convertView.findViewById(R.id.price));
				holder.type = ((TextView) convertView.findViewById(R.id.type));
				holder.address = ((TextView) convertView
						.findViewById(R.id.address));
				holder.near_me = ((TextView) convertView
						.findViewById(R.id.near_me));

				convertView.setTag(holder);
			} else {
				holder = (ActivityHotelAdapter.ViewHolder) convertView.getTag();
			}

			holder.goodsName.setText(json.getString("HotelName"));
			
			// The rating number is formatted to one decimal, so 4.66 shows as 4.7; getDouble also
			// accepts numeric strings.
			holder.rating.setText(String.format("%.1f",
							json.getDouble("CtripCommRate")));
			
			// MinRate gets two decimals and a ￥ prefix, so 328 shows as ￥328.00.
			holder.price.setText(String.format(
							"￥%.2f", json.getDouble("MinRate")));
			
			holder.type.setText(json.getString("SegmentCategoryName"));
			
			holder.address.setText(json.getString("Address"));
			
			double near = json.getDouble("Distance");
			// Below 100 the fixed text meaning "less than 100m" is shown; for example, 57.3 gets
			// that label.
			if (near < 100) {
				holder.near_me.setText("小于100m");
			} else if (near < 1000) {
				// From 100 up to below 1000 the raw double is concatenated, so 250 shows as
				// 250.0m.
				holder.near_me.setText(near + "m");
			} else if (near >= 1000) {
				// movePointLeft(3) divides by 1000, and setScale(1, 4) rounds half up (4 is
				// BigDecimal.ROUND_HALF_UP) to one decimal: 1250 gives 1.250, then 1.3, shown as
				// 1.3km.
				BigDecimal den = BigDecimal.valueOf(near).movePointLeft(3);
				den = den.setScale(1, 4);
				holder.near_me.setText(den + "km");
			}

			
			// FIT_XY stretches the picture to the view's bounds, ignoring aspect ratio.
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = json.getString("ImgText");
			ImageManager2.from(this.mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	public void clearData() {
		this.chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.chantItems = datas;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray datas) throws JSONException {
		if (datas != null) {
			for (int j = 0; j < datas.length(); j++) {
				this.chantItems.put(datas.get(j));
			}
			notifyDataSetChanged();
		}
	}

	public void onClick(View view) {
	}

	/**
	 * Child views of one row, cached as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		TextView goodsName;
		TextView rating;
		TextView price;
		TextView type;
		TextView address;
		TextView near_me;
		ImageView ivPicture;

	}
}
