/*
 * Feeds a list view with review rows held in a JSON array, one object per row, carrying a
 * nickname, a star rank, a creation date, a text and a logo image address. Fields are read with
 * opt lookups, so a missing key shows empty text instead of stopping the bind. setDatas replaces
 * the rows, addDatas appends to them and clearData empties them, and each calls
 * notifyDataSetChanged so the list redraws. getView inflates a row only when no view is recycled
 * and caches its child views in a ViewHolder tag.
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

import com.example.huihui.ui.MerchantEvaluateRecord;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantEvaluateAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static String TAG = "MerchantEvaluateAdapter";

	/**
	 * setDatas stores the caller's array itself, so later addDatas calls append into that same
	 * array object.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public MerchantEvaluateAdapter(MerchantEvaluateRecord merchantEvaluateRecord) {
		mActivity = merchantEvaluateRecord;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position makes get throw JSONException, which is logged, and null is
		// returned instead.
		Object object = null;
		try {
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
			ViewHolder holder;
			// A recycled row already carries its ViewHolder tag, so findViewById runs only for
			// freshly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.merchant_evaluate_item, null);
				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.membLogo);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.rating = (RatingBar) convertView
						.findViewById(R.id.mctEvaluateRank);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.context = (TextView) convertView
						.findViewById(R.id.context);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nick.setText(item.optString("Nick"));
			// Rank is read as a number, so "4" gives four stars. An empty or non-numeric value
			// shows no stars.
			holder.rating.setRating((float) item.optDouble("Rank", 0));
			holder.date.setText(item.optString("CreateDate"));
			holder.context.setText(item.optString("Description"));

			String imageUrl = item.optString("Logo");

			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo);

		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * A null array is ignored: the current rows stay and no redraw is requested.
	 */
	public void setDatas(JSONArray jsonArray) {
		if (jsonArray != null) {
			chantItems = jsonArray;
			notifyDataSetChanged();
		}
	}

	/**
	 * Elements are appended in order; an empty array still requests a redraw.
	 */
	public void addDatas(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				chantItems.put(jsonArray.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView nick;
		RatingBar rating;
		TextView date;
		TextView context;
	}

	@Override
	public void onClick(View arg0) {
	}

}
