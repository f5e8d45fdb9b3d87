/*
 * Binds JSON records to rows with four text cells: a signed amount, a description, a date and a
 * shop name. The data methods swap, extend or reset the JSONArray behind getCount, getItem and
 * getView, then call notifyDataSetChanged. New rows cache their TextViews in a ViewHolders tag,
 * and recycled rows are refilled from the item at the same position.
 */
package com.example.huihui.adapter;

import android.app.Activity;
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

public class TotalSeedFragmentAdapter extends BaseAdapter{
	private static String TAG = "TotalSeedFragmentAdapter";
	/**
	 * setDatas keeps the passed array rather than a copy; clearData replaces it with a new empty
	 * one.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public TotalSeedFragmentAdapter(Activity activity) {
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
			JSONObject item = chantItems.getJSONObject(position);
			ViewHolders holder;
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.totai_seed_item, null);

				holder.good = (TextView) convertView.findViewById(R.id.shangpin);
				holder.time = (TextView) convertView.findViewById(R.id.riqi);
				holder.money = (TextView) convertView.findViewById(R.id.jine);
				holder.shop = (TextView) convertView.findViewById(R.id.shop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();

			}
			// Joins two fields with no separator: if Ispositive held "+" and Num "12", the cell
			// would read "+12".
			holder.money.setText(item.getString("Ispositive")+item.getString("Num"));
			holder.good.setText(item.getString("Desc"));
			holder.time.setText(item.getString("Date"));
			holder.shop.setText(item.getString("ShopName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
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
	 * A null list is ignored; otherwise every element is appended in order and the list is
	 * notified once.
	 */
	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}


	public final class ViewHolders {
		TextView bianhao,jinzhongzi, good, time, money, shop;
	}

}
