/*
 * Lists the fare offers of one flight from a JSON array, each row with a supplier name, a
 * discounted price, an optional economy-class discount label and an order button. Pressing the
 * button opens ActivityPlaneOrder through IntentUtil. It passes the whole row object as a JSON
 * string under "plane" and the week string given to the constructor under "week". The backing
 * array is managed through setDatas, addDatas and clearData, each followed by
 * notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.ui.ActivityPlaneOrder;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlaneRoomAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = ActivityPlaneRoomAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Set only by the constructor and sent unchanged with every order.
	 */
	private String week;
	public ActivityPlaneRoomAdapter(Activity activity,String Week) {
		this.mActivity = activity;
		this.week=Week;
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
			// final so that the order button's listener can capture this row's object.
			final JSONObject json = chantItems.getJSONObject(position);
			ActivityPlaneRoomAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new ActivityPlaneRoomAdapter.ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.activity_plane_room_item, null);
				holder.txtRoom = ((TextView) convertView
						.findViewById(R.id.txtRoom));
				holder.txtPrice = ((TextView) convertView
						.findViewById(R.id.txtPrice));
				holder.txtDiscount = ((TextView) convertView
						.findViewById(R.id.txtDiscount));
				holder.btnOrder = (Button)convertView
						.findViewById(R.id.btnOrder);
				convertView.setTag(holder);
			} else {
				holder = (ActivityPlaneRoomAdapter.ViewHolder) convertView
						.getTag();

			}
			holder.txtRoom.setText(json.getString("supplierName"));
			double Discount = json.getDouble("discount");
			
			// Only a discount strictly between 0 and 10 shows the label, so 6.5 gives 经济舱6.5折;
			// both branches set visibility so a recycled row drops the previous state.
			if (Discount >0 && Discount <10){
				holder.txtDiscount.setVisibility(View.VISIBLE);
				holder.txtDiscount.setText("经济舱"+Discount + "折");
			}else {
				holder.txtDiscount.setVisibility(View.GONE);
			}
			 
			holder.txtPrice.setText("￥"+json.getString("discountPrice"));
			
			// A new listener is set on every bind, replacing the one from the item the recycled
			// row showed before, so a press sends the object now displayed.
			holder.btnOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// toString serialises the complete row object, so every field of the offer
					// reaches the order screen.
					NameValuePair plane = new BasicNameValuePair("plane",json.toString());
					NameValuePair Week = new BasicNameValuePair("week",week);
					IntentUtil.pushActivityAndValues(mActivity, ActivityPlaneOrder.class,plane,Week);
				}
			});
			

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
	 * An element that fails to read stops the loop after the earlier ones are appended, and no
	 * redraw is requested.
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
		TextView txtRoom;
		TextView txtPrice;
		TextView txtDiscount;
		Button btnOrder;

	}
}
