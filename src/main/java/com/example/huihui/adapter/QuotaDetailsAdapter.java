/*
 * Binds a JSONArray of quota records to list rows, one object per row, showing the amount with a
 * leading plus, the goods name, the creation date and the merchant shop field. setDatas, addDatas
 * and clearData replace, extend or empty the array, and each calls notifyDataSetChanged so the
 * list asks getView again. getView reuses a recycled row's tagged holder instead of looking its
 * views up on every bind.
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

public class QuotaDetailsAdapter extends BaseAdapter {
	private static String TAG = QuotaDetailsAdapter.class.getSimpleName();

	/**
	 * Starts empty, so getCount is 0 until data arrives; setDatas keeps the caller's own array
	 * rather than a copy.
	 */
	private JSONArray chantItems = new JSONArray();

	private Activity mActivity;

	public QuotaDetailsAdapter(Activity activity) {
		mActivity = activity;

	}

	public int getCount() {
		return chantItems.length();
	}

	/**
	 * An index outside 0..length-1 or a null entry makes get throw JSONException, which is logged,
	 * so null is returned.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return item;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// If this entry isn't a JSONObject, the exception is caught below and convertView
			// comes back as passed in, which is null when no row was recycled.
			final JSONObject o = chantItems.getJSONObject(position);
			ViewHolders holder;
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.totai_seed_item, null);
				holder.good = (TextView) convertView.findViewById(R.id.shangpin);
				holder.time = (TextView) convertView.findViewById(R.id.riqi);
				holder.money = (TextView) convertView.findViewById(R.id.jine);
				holder.shop = (TextView) convertView.findViewById(R.id.shop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			
			// A missing key throws here and skips the remaining setText calls, leaving those views
			// as the recycled row last showed them.
			holder.money.setText("+" + o.getString("Allaccount"));
			holder.good.setText(o.getString("GoodsName"));
			holder.time.setText(o.getString("CreateDate"));
			holder.shop.setText(o.getString("MerchantShopID"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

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
	 * Appends each element to the current array; if get throws midway, the earlier elements stay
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

	public final class ViewHolders {
		TextView bianhao, money, good, time, shop, jinzhongzi;

	}
}
