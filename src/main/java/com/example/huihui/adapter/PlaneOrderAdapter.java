/*
 * Shows flight orders from a JSONArray as list rows, each with route, departure time, airports,
 * carrier plus flight number, and price. The data methods replace, append to or empty the array
 * and then request a redraw. getView binds the object at the given position into a reused or newly
 * inflated row.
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

import com.example.huihui.common.Constants;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneOrderAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private static String TAG = "PlaneOrderAdapter";

	/**
	 * Starts empty. setDatas stores the caller's array itself rather than a copy.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public PlaneOrderAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		try {
			// Out-of-range positions make get throw JSONException, which is logged, so null is
			// returned.
			obj = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			JSONObject jsonObj = chantItems.getJSONObject(position);
			ViewHolder vh;

			// A new row stores its ViewHolder as its tag, and reused rows read it back, which
			// avoids repeated lookups.
			if (null == view) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_plane_order_item, null);
				vh.txtCity = (TextView) view.findViewById(R.id.txtCity);
				vh.txtStartTime = (TextView) view
						.findViewById(R.id.txtStartTime);
				vh.txtAirport = (TextView) view.findViewById(R.id.txtAirport);
				vh.txtFlyNumber = (TextView) view
						.findViewById(R.id.txtFlyNumber);
				vh.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
				vh.btnPay = (Button) view.findViewById(R.id.btnPay);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// Fields are joined as received: departureCity A and arrivalCity B give "A-B", and
			// shortCompanyName is joined directly to flightNum with no space.
			vh.txtCity.setText(jsonObj.getString("departureCity") + "-"
					+ jsonObj.getString("arrivalCity"));
			vh.txtStartTime.setText(jsonObj.getString("departureDate") + " "
					+ jsonObj.getString("departureTime"));
			vh.txtAirport.setText(jsonObj.getString("departureAirportName")
					+ "-" + jsonObj.getString("arrivalAirportName"));
			vh.txtFlyNumber.setText(jsonObj.getString("shortCompanyName")
					+ jsonObj.getString("flightNum"));
			// The price string is shown unformatted after the yuan sign.
			vh.txtPrice.setText("￥" + jsonObj.getString("hhPurchasePrice"));

			// The pay button's visibility depends only on the constant, so every row shows or
			// hides it alike.
			if(Constants.OPERATION_ORDER.equals("0")){
				vh.btnPay.setVisibility(View.VISIBLE);
			}else{
				vh.btnPay.setVisibility(View.GONE);
			}
			vh.btnPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
		} catch (JSONException e) {
			// A missing field ends binding at that field, and the later fields keep whatever text
			// the reused row last showed.
			Log.e(TAG, "", e);
		}

		return view;
	}
	
	@Override
	public void onClick(View view) {
		
	}
	public void clearData() {
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored. Otherwise the caller's array becomes the adapter's data, and
	 * addDatas later appends to it.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element in order, then redraws once.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (null != items) {
			for (int i = 0; i < items.length(); i++) {
				this.chantItems.put(items.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		// 出发城市-到达城市
		TextView txtCity;
		// 出发时间
		TextView txtStartTime;
		// 机场名称
		TextView txtAirport;
		// 机号
		TextView txtFlyNumber;
		// 飞机票价格
		TextView txtPrice;
		// 支付按钮
		Button btnPay;
		
	}
}
