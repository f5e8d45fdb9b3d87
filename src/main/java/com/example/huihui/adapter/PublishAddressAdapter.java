package com.example.huihui.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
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

/**
 * 我的收货地址列表：联系人、电话、地址，默认地址前加红色[默认]
 */
public class PublishAddressAdapter extends BaseAdapter {
	private static String TAG = "PublishAddressAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public PublishAddressAdapter(Activity activity) {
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
		ViewHolder vh;
		try {
			JSONObject o = chantItems.getJSONObject(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_my_address, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.address_name);
				vh.txtPhone = (TextView) convertView.findViewById(R.id.address_phone);
				vh.txtAddress = (TextView) convertView.findViewById(R.id.address_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txtName.setText(o.getString("LinkName"));
			vh.txtPhone.setText(o.getString("LinkPhone"));
			if (o.getString("IsDefault").equals("0")) {
				vh.txtAddress.setText(o.getString("Address"));
			} else {
				vh.txtAddress.setText(TextUtils.concat(Html.fromHtml("<font color='#FF0000'>[默认]</font>"),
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
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView txtName, txtPhone, txtAddress;
	}
}
