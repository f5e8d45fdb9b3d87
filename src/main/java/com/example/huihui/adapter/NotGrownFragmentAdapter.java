/*
 * Shows rows from a JSON array, each with a "totaledu" amount and a "cycle" term rendered through
 * HTML so the term number appears coloured; the setters replace, append to or clear the array and
 * refresh the list.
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

public class NotGrownFragmentAdapter extends BaseAdapter {
	private Activity mActivity;
	private static String TAG = NotGrownFragmentAdapter.class.getSimpleName();
	private JSONArray chantItems = new JSONArray();

	public final class ViewHolders {

		TextView totaledu;
		TextView cycle;
	}

	public NotGrownFragmentAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {

		return chantItems.length();
	}

	/**
	 * JSONArray.get throws for a missing or null entry, so an out-of-range position is logged and
	 * returns null here.
	 */
	@Override
	public Object getItem(int position) {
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
			ViewHolders holder = null;
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.notgrown_item, null);

				holder.totaledu = (TextView) convertView
						.findViewById(R.id.number);
				holder.cycle = (TextView) convertView.findViewById(R.id.rite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			// The row's object is read after the view exists; a JSONException skips all
			// binding below.
			JSONObject item = chantItems.getJSONObject(position);
			// optString yields an empty string for a missing key, so such a row shows only the
			// currency sign.
			holder.totaledu.setText(" ¥ " + item.optString("totaledu"));
			// Html.fromHtml turns the font tag into a coloured span around the cycle value inside
			// the label.
			holder.cycle.setText(Html.fromHtml("(<font color='#01C25D'>"+item.optString("cycle")+"</font>年期)返利额度:"));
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
	 * Keeps the caller's array, so a later addDatas appends into it; null is ignored with no
	 * refresh.
	 */
	public void setDatas(JSONArray items) {
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * A JSONException from items ends the loop early, keeping the elements already appended and
	 * skipping the refresh.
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
