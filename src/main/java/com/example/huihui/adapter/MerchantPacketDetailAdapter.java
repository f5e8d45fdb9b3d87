/*
 * Lists account transactions from a JSON array in one of two layouts, chosen by the type string
 * given at construction. Type "0" shows the merchant name, the date, the amount with a plus sign
 * and the merchant logo in a circular image. Any other type hides the image and shows the
 * transaction type and goods name joined by the character 一, with the amount as sent. Rows use the
 * package_item layout with views cached in a ViewHolders tag, and setDatas, addDatas and clearData
 * update the array and request a redraw.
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
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPacketDetailAdapter extends BaseAdapter {

	private static String TAG = "MerchantPacketDetailAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Fixed at construction and shared by every row; only the exact string "0" selects the layout
	 * with the logo.
	 */
	private String type;

	public MerchantPacketDetailAdapter(Activity activity, String string) {
		mActivity = activity;
		type = string;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// Out-of-range positions are logged and give null.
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
			JSONObject item = chantItems.getJSONObject(position);
			ViewHolders holder;
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.package_item, null);

				holder.name = (TextView) convertView.findViewById(R.id.shopname);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.imageView = (CircleImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolders) convertView.getTag();
			}

			// Both branches set the image visibility explicitly, so a row's look never depends on
			// how a reused view was left.
			if (type.equals("0")) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.name.setText(item.getString("MerchantName"));
				holder.date.setText(item.getString("TransactionDate"));
				// Account is taken as text, so the sign is prefixed to it as sent: an Account of
				// "5.00" shows as +5.00.
				holder.money.setText("+" + item.getString("Account"));
				ImageManager2.from(mActivity).displayImage(holder.imageView, item.getString("Logo"),
						R.mipmap.invite_reg_no_photo);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.name.setText(item.getString("TransactionType") + "一"
						+ item.getString("GoodsName"));
				holder.date.setText(item.getString("TransactionDate"));
				holder.money.setText(item.getString("Account"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray jsonArray) {
		// A null array changes nothing and skips the redraw.
		if (jsonArray == null) {
			return;
		}
		chantItems = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Appends every element in order, then redraws once.
	 */
	public void addDatas(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			chantItems.put(jsonArray.get(i));
		}
		notifyDataSetChanged();
	}

	public final class ViewHolders {
		TextView name;
		TextView date;
		TextView money;
		CircleImageView imageView;
	}

}
