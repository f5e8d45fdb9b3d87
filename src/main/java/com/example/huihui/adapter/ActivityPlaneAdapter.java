/*
 * Lists flights from a JSON array, each row with departure and arrival times and airport names, an
 * airline, the lowest price and, when the discount is in range, an economy-class discount label.
 * setDatas, addDatas and clearData change the backing array and call notifyDataSetChanged. getView
 * binds the object at a position into a row whose views are cached in a ViewHolder tag. The
 * implemented OnClickListener has an empty onClick.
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

public class ActivityPlaneAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = ActivityPlaneAdapter.class.getSimpleName();

	/**
	 * Backing rows; a list position indexes this array directly.
	 */
	private JSONArray chantItems = new JSONArray();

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
			ActivityPlaneAdapter.ViewHolder holder = null;
			// Views are looked up once per inflated row, then reused through the tag.
			if (convertView == null) {
				holder = new ActivityPlaneAdapter.ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.activity_plane_item, null);
				holder.txtStartTime = ((TextView) convertView
						.findViewById(R.id.txtStartTime));
				holder.txtStartAirport = ((TextView) convertView
						.findViewById(R.id.txtStartAirport));
				holder.txtEndtTime = ((TextView) convertView
						.findViewById(R.id.txtEndtTime));
				holder.txtEndAirport = ((TextView) convertView
						.findViewById(R.id.txtEndAirport));
				holder.txtPlane = ((TextView) convertView
						.findViewById(R.id.txtPlane));
				holder.txtPrice = ((TextView) convertView
						.findViewById(R.id.txtPrice));
				holder.txtDiscount = ((TextView) convertView
						.findViewById(R.id.txtDiscount));
				convertView.setTag(holder);
			} else {
				holder = (ActivityPlaneAdapter.ViewHolder) convertView
						.getTag();

			}
			holder.txtStartTime.setText(json.getString("dptTime"));
			holder.txtStartAirport.setText(json.getString("dptCodeName"));
			holder.txtEndtTime.setText(json.getString("arrTime"));
			holder.txtEndAirport.setText(json.getString("arrCodeName"));
			holder.txtPlane.setText(json.getString("airlineCompany"));
			double Discount = json.getDouble("lowestDiscount");
			// Only a discount strictly between 0 and 10 shows the label, so 7.5 gives 经济舱7.5折,
			// meaning economy class at 75% of full fare, while 0 or 10 hides it. Both branches set
			// visibility because a recycled row may carry the other state.
			if (Discount > 0 && Discount < 10) {
				holder.txtDiscount.setVisibility(View.VISIBLE);
				// The double is concatenated directly, so a whole value keeps a trailing .0: 8
				// gives 8.0折.
				holder.txtDiscount.setText("经济舱" + Discount + "折");
			} else {
				holder.txtDiscount.setVisibility(View.GONE);
			}

			// The price string is shown as received after a ￥ sign, with no reformatting.
			holder.txtPrice.setText("￥" + json.getString("lowestPrice"));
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

	/**
	 * If reading an element throws, the elements already appended stay but no redraw is requested.
	 */
	public void addDatas(JSONArray datas) throws JSONException {
		if (datas != null) {
			for (int j = 0; j < datas.length(); j++) {
				this.chantItems.put(datas.get(j));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Empty; getView registers this adapter on no view.
	 */
	public void onClick(View view) {
	}

	static class ViewHolder {
		TextView txtStartTime;
		TextView txtStartAirport;
		TextView txtEndtTime;
		TextView txtEndAirport;
		TextView txtPlane;
		TextView txtPrice;
		TextView txtDiscount;

	}
}
