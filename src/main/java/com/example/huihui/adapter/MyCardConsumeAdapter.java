/*
 * Shows card consumption and top-up records held in a JSONArray, each row with an amount, a
 * transaction type, a date and a shop. setDatas replaces the array, addDatas extends it and
 * clearData empties it, each followed by notifyDataSetChanged. getView then binds the JSONObject
 * at a position into a recycled row through its tagged ViewHolder. The onClick required by
 * View.OnClickListener does nothing.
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

public class MyCardConsumeAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static String TAG = MyCardConsumeAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();

	public MyCardConsumeAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return this.chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = this.chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			JSONObject item = this.chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_consume_item, null);
				holder.txtMoney = (TextView) convertView
						.findViewById(R.id.txtMoney);
				holder.txtType = (TextView) convertView
						.findViewById(R.id.txtType);
				holder.txtDate = (TextView) convertView
						.findViewById(R.id.txtDate);
				holder.txtShop = (TextView) convertView
						.findViewById(R.id.txtShop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            // Only the type name 充值 gets the first colour and every other transaction type gets
            // the second, so every row sets a colour and none inherits one from a reused view.
            if(item.getString("transTypeName").equals("充值")){            	
            	// The amount is wrapped in a font tag and parsed by Html.fromHtml, so the colour
            	// travels inside the text rather than being set with setTextColor.
            	holder.txtMoney.setText(Html.fromHtml("<font color='#1E90FF'>"+item.getString("amount")+"</font>"));
            }
            else{
            	holder.txtMoney.setText(Html.fromHtml("<font color='#FF0000'>"+item.getString("amount")+"</font>"));
            }			
			holder.txtType.setText(item.getString("transTypeName"));
			holder.txtDate.setText(item.getString("transDate"));
			
			// shopName is read last, so if it is missing the other fields are already set when the
			// exception is logged.
			holder.txtShop.setText(item.getString("shopName"));
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	/** 清除原有数据 */
	public void clearData() {
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/** 设置第一次进入 */
	public void setDatas(JSONArray array) {
		if (array != null) {
			// The caller's array is held as is, so addDatas later appends into it.
			this.chantItems = array;
			this.notifyDataSetChanged();
		}
	}

	/** 添加数据 */
	public void addDatas(JSONArray array) throws JSONException {
		if (array != null) {
			// Appends in order, then refreshes once.
			for (int i = 0; i < array.length(); i++)
				this.chantItems.put(array.get(i));
			this.notifyDataSetChanged();

		}
	}

	static class ViewHolder {
		TextView txtMoney, txtType, txtDate,txtShop;
	}

	private Activity mActivity;

	@Override
	public void onClick(View v) {
		
	}
}
