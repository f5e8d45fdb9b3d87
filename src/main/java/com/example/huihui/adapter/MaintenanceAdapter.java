/*
 * Lists maintenance and repair applications from a JSONArray. Each row shows an amount with a 元
 * suffix, an icon and type name chosen by Type, a state text and an apply time. Data arrives
 * through setDatas, addDatas or clearData, each followed by notifyDataSetChanged. getView rebinds
 * recycled rows through the ViewHolder kept in the row's tag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceAdapter extends BaseAdapter {

	private static String TAG = "OilSubsidyAdapter";

	private Activity mActivity;
	/**
	 * Starts empty, so the list shows no rows until data is set.
	 */
	private JSONArray chantItems = new JSONArray();

	public MaintenanceAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object objects = null;
		try {
			// Out-of-range positions throw inside JSONArray.get; the error is logged and null is
			// returned.
			objects = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return objects;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(position);
			final ViewHolder holder;
			// A row is inflated only when none is recycled; otherwise its ViewHolder comes from
			// the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.maintenance_item, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.statusimage);
				holder.m_Money = (TextView) convertView.findViewById(R.id.m_money);
				holder.m_Status = (TextView) convertView.findViewById(R.id.m_status);
				holder.m_Time = (TextView) convertView.findViewById(R.id.m_time);
				holder.m_content = (TextView) convertView.findViewById(R.id.service);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Amount is shown as text with 元 appended, so "200" becomes 200元.
			holder.m_Money.setText( item.getString("Amount")+"元");
			// Type "2" shows the weixiu icon and "1" the baoyang icon, each with TypeName. Any
			// other Type sets neither the icon nor m_content, so a recycled row keeps what its
			// previous item set there.
			if(item.getString("Type").equals("2")){
				holder.ivPicture.setBackgroundResource(R.mipmap.weixiu);
				holder.m_content.setText(item.getString("TypeName"));
			}
			else if(item.getString("Type").equals("1")){
				holder.ivPicture.setBackgroundResource(R.mipmap.baoyang);
				holder.m_content.setText(item.getString("TypeName"));
			}

			holder.m_Status.setText( item.getString("State"));
			holder.m_Time.setText( item.getString("ApplyTime"));
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		// A null array is ignored and the current rows remain.
		if (datas != null) {
			chantItems = datas;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray datas) throws JSONException {
		if (datas != null) {
			// Each element is appended in order; if datas.get throws, earlier appends stay and no
			// redraw is requested.
			for (int i = 0; i < datas.length(); i++) {
				chantItems.put(datas.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView m_Money;
		TextView m_Status;
		TextView m_Time;
		TextView m_content;
	}
}
