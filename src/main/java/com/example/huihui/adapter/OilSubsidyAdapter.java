/*
 * Lists subsidy applications from a JSON array, showing each row's amount with a currency suffix,
 * its state and its apply time. getView builds or reuses a ViewHolder before reading the row, so
 * the catch block can blank the fields of that same view.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilSubsidyAdapter extends BaseAdapter {
	private Activity mActivity;
	private static String TAG = OilSubsidyAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();

	public OilSubsidyAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {

		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// Missing or null entries throw here; they are logged and come back as null.
			object = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.oil_subsidy_item, null);

				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.dataimage);
				holder.oilMoney = (TextView) convertView
						.findViewById(R.id.oil_money);
				holder.oilStatus = (TextView) convertView
						.findViewById(R.id.oil_status);
				holder.oilTime = (TextView) convertView
						.findViewById(R.id.oil_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A missing field is shown empty; a row that is not an object leaves all fields empty.
			JSONObject item = chantItems.getJSONObject(position);
			// optString gives an empty string for a missing key, so a row without "Amount" shows
			// only the suffix.
			holder.oilMoney.setText(item.optString("Amount") + "元");
			holder.oilStatus.setText(item.optString("State"));
			holder.oilTime.setText(item.optString("ApplyTime"));
		

		} catch (JSONException e) {
			Log.e(TAG, "", e);
			// The tag is set by this point, since the view was either just inflated with a holder
			// or recycled from this adapter; blanking stops a reused row from showing the previous
			// row's values.
			ViewHolder emptyHolder = (ViewHolder) convertView.getTag();
			emptyHolder.oilMoney.setText("");
			emptyHolder.oilStatus.setText("");
			emptyHolder.oilTime.setText("");
		}

		return convertView;
	}

	/**
	 * Views found once per inflated row and reused through the view's tag.
	 */
	static class ViewHolder {
		ImageView ivPicture;
		TextView oilMoney;
		TextView oilStatus;
		TextView oilTime;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's array, so addDatas later appends into that same array.
	 */
	public void setDatas(JSONArray items) {
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element and refreshes once; a failing element stops the loop and skips the
	 * refresh.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
