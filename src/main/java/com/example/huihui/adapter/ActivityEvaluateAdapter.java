/*
 * Shows evaluation entries from a JSON array as list rows with a nickname, a star rating, a date,
 * description text and a logo image loaded through ImageManager2 with a placeholder resource. The
 * Activity passed to the constructor serves only to obtain that image loader. Rows are replaced,
 * appended or cleared through setDatas, addDatas and clearData, each followed by
 * notifyDataSetChanged. getView binds one JSON object per position into a row whose child views
 * are cached in a ViewHolder tag. The implemented OnClickListener has an empty onClick.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvaluateAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = ActivityEvaluateAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();
	/**
	 * Used only as the context for ImageManager2.from in getView.
	 */
	private Activity mActivity;

	public ActivityEvaluateAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public int getCount() {
		return this.chantItems.length();
	}

	public Object getItem(int position) {
		// Stays null when position is out of range and get throws; the exception is only logged.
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
			ActivityEvaluateAdapter.ViewHolder holder = null;
			// A row is inflated once and its views cached in the holder tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				holder = new ActivityEvaluateAdapter.ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.merchant_evaluate_item, null);
				holder.ivPicture = ((ImageView) convertView
						.findViewById(R.id.membLogo));
				holder.nick = ((TextView) convertView.findViewById(R.id.nick));
				holder.rating = ((RatingBar) convertView
						.findViewById(R.id.mctEvaluateRank));
				holder.date = ((TextView) convertView.findViewById(R.id.date));
				holder.context = ((TextView) convertView
						.findViewById(R.id.context));
				convertView.setTag(holder);
			} else {
				holder = (ActivityEvaluateAdapter.ViewHolder) convertView
						.getTag();

			}
			holder.nick.setText(json.getString("Nick"));
			// Rank is read with getInt, so a value such as 4.5 is truncated and shows as 4 stars.
			holder.rating.setRating(json.getInt("Rank"));
			holder.date.setText(json.getString("CreateDate"));
			holder.context.setText(json.getString("Description"));
			String imageUrl = json.getString("Logo");
			// FIT_XY stretches the logo to fill the view whatever its aspect ratio.
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(this.mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo);
		} catch (JSONException ex) {
			// A missing key leaves the remaining fields unset, so a recycled row can keep text
			// from an earlier item.
			Log.e(TAG, "", ex);
		}
		return convertView;
	}

	public void clearData() {
		this.chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored; otherwise the caller's array becomes the backing store, and later addDatas
	 * calls append into it.
	 */
	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.chantItems = datas;
			notifyDataSetChanged();
		}
	}

	/**
	 * If reading an element throws, the elements already appended remain, but no redraw is
	 * requested.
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
		ImageView ivPicture;
		RatingBar rating;
		TextView nick;
		TextView date;
		TextView context;
		
	}
}
