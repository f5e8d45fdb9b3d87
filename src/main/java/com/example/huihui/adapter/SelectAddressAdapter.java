/*
 * Lists addresses from a JSONArray, showing contact name, phone and address, and marks with a
 * check image the row whose AddressID equals the addressId given at construction. Rows whose
 * IsDefault is anything but "0" get a red default tag in front of the address. As in the other
 * list adapters, setDatas, addDatas and clearData change the array and call notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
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
import org.json.JSONObject;

public class SelectAddressAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String TAG = "PublishAddressAdapter";

	private JSONArray chantItems = new JSONArray();

	private Activity mActivity;
	/**
	 * Compared with each row's AddressID through equals; if this is null, no row matches and
	 * nothing is marked.
	 */
	private String addressId;

	public SelectAddressAdapter(Activity activity, String addressId) {
		mActivity = activity;
		this.addressId = addressId;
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
		} catch (JSONException e) {
			Log.e(TAG, "", e);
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
			// A non-object entry or missing key is logged below, and the row is returned only as
			// far as it was bound.
			final JSONObject o = chantItems.getJSONObject(position);
			ViewHolder vh;

			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_address_select_list_item, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.txtName);
				vh.txtPhone = (TextView) convertView
						.findViewById(R.id.txtPhone);
				vh.txtAddress = (TextView) convertView
						.findViewById(R.id.txtAddress);
				vh.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}

			vh.txtName.setText(o.getString("LinkName"));
			vh.txtPhone.setText(o.getString("LinkPhone"));
			Log.d(TAG, "addressId:" + addressId);
			Log.d(TAG, "AddressID:" + o.getString("AddressID"));
			// Both branches set the background, so a recycled row that was marked loses the check
			// image when it now shows another address.
			if (o.getString("AddressID").equals(addressId)) {
				vh.iv_select.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.mipmap.login_gouxuan1));
			} else {
				// Resource id 0 removes the background.
				vh.iv_select.setBackgroundResource(0);
			}

			// Only the exact string "0" counts as not default; any other value gets the tag.
			if (o.getString("IsDefault").equals("0")) {
				vh.txtAddress.setText(o.getString("Address"));
			} else {

				// keep the red styling of the default marker in front of the address
				vh.txtAddress.setText(TextUtils.concat(Html
						.fromHtml("<font color='#FF0000'>[默认]</font>"),
						o.getString("Address")));
			}

		} catch (JSONException e) {
			Log.e(TAG, "", e);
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
	 * Appends each element to the current array; if get throws midway, earlier elements stay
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

	@Override
	public void onClick(View v) {
	}

	static class ViewHolder {
		TextView txtName, txtAddress, txtPhone;
		ImageView iv_select;
	}
}
