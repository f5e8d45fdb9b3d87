/*
 * Supplies list rows from a JSONArray of member objects. Each row inflates extension_member_item
 * and caches its views in a ViewHolder stored on the row's tag, so recycled rows skip
 * findViewById. setDatas, addDatas and clearData replace, extend or reset the backing array, then
 * call notifyDataSetChanged so the list re-queries getCount and getView.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionMembersAdapter extends BaseAdapter {
	private static String TAG = "FansRecordsAdapter";
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// JSONArray.get throws for an index outside the array, so such a position returns null
		// after logging.
		Object obj = null;
		try {
			obj = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject obj = chantItems.getJSONObject(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.extension_member_item, null);
				holder.tname = (TextView) convertView.findViewById(R.id.tname);
				holder.ttime = (TextView) convertView.findViewById(R.id.ttime);
				holder.tjibie = (TextView) convertView.findViewById(R.id.tjibie);

				holder.tlogo = (CircleImageView) convertView.findViewById(R.id.tlogo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name view is filled, from StatusName; getView writes none of the other
			// cached views.
			holder.tname.setText(obj.getString("StatusName"));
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
			// The caller's array is kept, not copied, so later addDatas calls append into that
			// same object.
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				// If get throws partway, the items already appended stay and notifyDataSetChanged
				// is skipped.
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView tname;
		TextView tjibie;
		TextView ttime;
		CircleImageView tlogo;
	}
}
