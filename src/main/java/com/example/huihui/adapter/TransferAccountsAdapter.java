/*
 * Inflates transfer_accounts_item rows for a JSONArray and tags each new row with a ViewHolder.
 * getView only checks the entry through getJSONObject, so rows show the layout's own content.
 * setDatas, addDatas and clearData change the array and notify the list.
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

public class TransferAccountsAdapter extends BaseAdapter {
	private static String TAG = "TransferAccountsAdapter";
	/**
	 * setDatas stores the caller's array itself; clearData replaces it with a new one.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public TransferAccountsAdapter(Activity activity) {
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
			item = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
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
			// The result is discarded. A non-object or out-of-range entry still throws and is
			// logged, and convertView is then returned as passed in, possibly null.
			chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_accounts_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView m_content, m_Time, m_Money, m_Status;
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

	/**
	 * A null list is ignored; elements are appended in order, followed by one notification.
	 */
	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
