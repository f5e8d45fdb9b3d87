/*
 * Shows merchant development records from a JSON array, each row giving the merchant's full name,
 * a status label, the contact's phone and name, and the last modified date. The Status code is
 * matched against five known values and turned into a Chinese label. The pending-review and
 * contracted states are drawn blue and the frozen and returned states red, through an HTML font
 * tag rendered by Html.fromHtml. Rows are inflated once with their views cached in a ViewHolder
 * tag, and setDatas, addDatas and clearData swap, extend or empty the array and request a redraw.
 */
package com.example.huihui.adapter;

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

public class MerchantListAdapter extends BaseAdapter {

	private static String TAG = "MerchantListAdapter";
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// An index past the end is logged and null is returned.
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
			// Inflation and view lookups happen once per row view; recycled views reuse the cached
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.merchant_list_item, null);
				holder.mctName = (TextView) convertView
						.findViewById(R.id.mctName);
				holder.developStatus = (TextView) convertView
						.findViewById(R.id.developStatus);
				holder.developPhone = (TextView) convertView
						.findViewById(R.id.developPhone);
				holder.developName = (TextView) convertView
						.findViewById(R.id.developName);
				holder.developDate = (TextView) convertView
						.findViewById(R.id.developDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mctName.setText(item.getString("AllName"));

			// Matching is exact and case-sensitive; Projecting keeps the default text colour, and
			// any code outside the five listed sets no text on developStatus.
			if (item.getString("Status").toString().equals("Projecting")) {
				holder.developStatus.setText("状态："+"完善中");
			} else if (item.getString("Status").toString()
					.equals("Processing")) {
				holder.developStatus.setText(Html.fromHtml("<font color='#5CACEE'>"+"状态："+"审核中"+"</font>"));
			} else if (item.getString("Status").toString()
					.equals("Contracted")) {
				holder.developStatus.setText(Html.fromHtml("<font color='#5CACEE'>"+"状态："+"已签约"+"</font>"));
			} else if (item.getString("Status").toString().equals("Stop")) {
				holder.developStatus.setText(Html.fromHtml("<font color='#FF0000'>"+"状态："+"冻结"+"</font>"));
			} else if (item.getString("Status").toString()
					.equals("Returned")) {
				holder.developStatus.setText(Html.fromHtml("<font color='#FF0000'>"+"状态："+"已退回"+"</font>"));
			}

			holder.developPhone.setText(item.getString("OfficialContactsPhone")
					.toString());
			// The contact name is wrapped in full-width parentheses, so a name X shows as （X）.
			holder.developName.setText("（"
					+ item.getString("OfficialContacts").toString() + "）");
			holder.developDate.setText(item.getString("ModifyDate").toString());

		} catch (JSONException e) {
			// A missing key ends binding for this row at that field, and the view is still
			// returned below.
			e.printStackTrace();
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray jsonArray) {
		// Null input is ignored, leaving the current rows and skipping the redraw.
		if (jsonArray == null) {
			return;
		}
		chantItems = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Appends in order and redraws once at the end.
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

	static class ViewHolder {
		TextView mctName;
		TextView developName;
		TextView developStatus;
		TextView developPhone;
		TextView developDate;
	}
}
