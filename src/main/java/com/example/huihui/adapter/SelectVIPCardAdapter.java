/*
 * Binds a JSON array of card objects to rows that show a logo, the AllName text and the card
 * title, reusing rows through a ViewHolder kept as the row tag. setDatas replaces the array,
 * addDatas appends to it and clearData empties it, each followed by a refresh.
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
import com.example.huihui.util.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVIPCardAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "SelectVIPCardAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public SelectVIPCardAdapter(Activity activity) {
		mActivity = activity;
	}

	public int getCount() {
		return chantItems.length();
	}

	/**
	 * Returns the raw element at position, or null after logging when the index is out of range.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A non-object element throws here; the exception is caught and logged, and
			// convertView is returned unchanged.
			JSONObject item = chantItems.getJSONObject(position);

			ViewHolder holder;

			// 创建视图并填充数据
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_card_select_item, null);

				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.cardLogo);
				holder.mctName = (TextView) convertView
						.findViewById(R.id.mctName);
				holder.cardName = (TextView) convertView
						.findViewById(R.id.cardName);

				// The holder is kept as the row tag so that a reused row skips the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both texts and the image are set on every bind, so a recycled row never shows the
			// previous card's data.
			holder.mctName.setText(item.optString("AllName"));
			holder.cardName.setText(item.optString("CardTitle"));

			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = item.optString("LogoMidUrl");

			// The image is loaded through ImageManager using the activity given at construction
			// and a placeholder resource.
			ImageManager.from(mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo, 10);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's array as is, so a later addDatas appends into that same array. A null
	 * argument is ignored.
	 */
	public void setDatas(JSONArray items) {

		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends each element in order with no duplicate check. A null argument adds nothing and
	 * skips the refresh.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		
		if (items != null) {
			
			for(int i=0;i<items.length();i++){
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		ImageView ivPicture;
		TextView mctName;
		TextView cardName;
	}

	public void onClick(View v) {

	}

}
