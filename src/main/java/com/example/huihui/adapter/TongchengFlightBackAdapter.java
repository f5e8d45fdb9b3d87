/*
 * Shows order rows (order id, creation time and a colored status label) in a list. setDatas,
 * addDatas and clearData replace, extend or empty the one JSONArray that getCount, getItem and
 * getView read by position, and each ends with notifyDataSetChanged so the list asks the adapter
 * again. getView inflates a row only when none is recycled, caches its three TextViews in a
 * ViewHolder stored as the view's tag, and on later calls only rewrites their text.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.text.Html;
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

public class TongchengFlightBackAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String TAG = "TongchengFlightBackAdapter";
	/**
	 * Row source, one JSONObject per position. setDatas stores the caller's array itself, so a
	 * later addDatas appends to that caller-owned array.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	
	public TongchengFlightBackAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// JSONArray.get throws for an index outside 0 to length-1 or for a null entry; the
			// error is logged and null is returned.
			item = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with an order when the data is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject item = chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongcheng_flight_back_item, null);

				holder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
				holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
				holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.orderCode.setText(item.getString("OrderId"));
			holder.orderTime.setText(item.getString("CreateDate"));
			// Status "1" gives the blue first label and "2" the grey second label; any other
			// value, such as "0" or "3", falls through to the blue third label.
			if (item.getString("Status").equals("1")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>处理中</font>"));
			}else if (item.getString("Status").equals("2")) {
				holder.orderStatus.setText(Html.fromHtml("<font color='#949494'>已退回</font>"));
			}else{
				holder.orderStatus.setText(Html.fromHtml("<font color='#48A2F5'>成功</font>"));
			}
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView orderCode, orderStatus,orderTime;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			chantItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
