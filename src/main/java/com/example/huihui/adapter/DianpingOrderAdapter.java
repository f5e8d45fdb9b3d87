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
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评团购订单列表：每行需要 title、s_image_url、quantity、total_price、create_time 和 status
 */
public class DianpingOrderAdapter extends BaseAdapter {
	private static String TAG = "DianpingOrderAdapter";
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public DianpingOrderAdapter(Activity activity) {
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
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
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
			JSONObject item = chantItems.getJSONObject(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dianping_order_row, null);
				holder.goodsLogo = (ImageView) convertView.findViewById(R.id.goodsLogo);
				holder.dealTitle = (TextView) convertView.findViewById(R.id.dealTitle);
				holder.dealNumber = (TextView) convertView.findViewById(R.id.dealNumber);
				holder.dealPrice = (TextView) convertView.findViewById(R.id.dealPrice);
				holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
				holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.dealTitle.setText(item.getString("title"));
			holder.dealNumber.setText("数量:" + item.getString("quantity"));
			holder.dealPrice.setText(String.format("￥%.2f", item.getDouble("total_price")));
			holder.orderTime.setText(item.getString("create_time"));
			holder.orderStatus.setText(item.getString("status"));
			holder.goodsLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(holder.goodsLogo, item.getString("s_image_url"),
					R.mipmap.invite_reg_no_photo);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView goodsLogo;
		TextView dealTitle, dealNumber, dealPrice, orderTime, orderStatus;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			chantItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
