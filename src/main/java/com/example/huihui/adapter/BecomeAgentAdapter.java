/*
 * Lists purchasable categories from a JSON array, each row with a name, a yearly price, a
 * struck-through original yearly price, a view link and a purchase button labelled by btnStatus.
 * Both clickable views forward to the ListItemClickHelp3 passed to the constructor. Each call
 * carries the parent, the position, the id of the clicked view and the row's Remark, CategoryId,
 * btnStatus, MatchingPrice and Price strings. The view id is the only argument that differs
 * between the two controls. Data is replaced, appended or cleared through setDatas, addDatas and
 * clearData, each calling notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ListItemClickHelp3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BecomeAgentAdapter extends BaseAdapter {
	private static String TAG = "MyTeamAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Receives every click from the view link and the purchase button of every row.
	 */
	private ListItemClickHelp3 clickHelp;

	public BecomeAgentAdapter(Activity activity,ListItemClickHelp3 myclick) {
		this.mActivity = activity;
		this.clickHelp=myclick;
	}

	public int getCount() {
		return this.chantItems.length();
	}

	public Object getItem(int position) {
		Object ret = null;
		try {
			ret = this.chantItems.get(position);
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
			// final so that the click listeners below can capture values read from this row.
			final JSONObject json = this.chantItems.getJSONObject(position);
			BecomeAgentAdapter.ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new BecomeAgentAdapter.ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.becomeagent_item, null);
				viewHolder.name = ((TextView) convertView
						.findViewById(R.id.name));
				viewHolder.price = ((TextView) convertView
						.findViewById(R.id.price));
				viewHolder.see = ((TextView) convertView
						.findViewById(R.id.wei_see));
				viewHolder.oldprice = ((TextView) convertView
						.findViewById(R.id.oldprice));
				viewHolder.btnpurchase = ((Button) convertView.findViewById(R.id.btnpurchase));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BecomeAgentAdapter.ViewHolder) convertView
						.getTag();
			}
			viewHolder.name.setText(json.getString("CateGoryName"));
			// Price is shown as received with a per-year suffix, so 99 shows as 99/年.
			viewHolder.price.setText(json.getString("Price") + "/年");
			viewHolder.oldprice.setText(json.getString("OriginalPrice")+ "/年");
			// The original price is drawn struck through to set it apart from the current price.
			viewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			final String remark=json.getString("Remark");
			final String is=json.getString("btnStatus");
			final String Price=json.getString("Price");
			final String cid=json.getString("CategoryId");
			final String chajia=json.getString("MatchingPrice");
			// Status 1 labels the button buy, 2 renew and 3 upgrade; any other value leaves
			// whatever text the layout or the recycled row already had.
			if(is.equals("1")){
				viewHolder.btnpurchase.setText("购买");
			}else if(is.equals("2")){
				viewHolder.btnpurchase.setText("续费");
			}else if(is.equals("3")){
				viewHolder.btnpurchase.setText("升级");
			}
			// A final copy of the holder so the listeners can read the view ids from it.
			final ViewHolder holder=viewHolder;
			// Listeners are reattached on every bind so that the captured position and strings
			// belong to the item now shown, not one a recycled row showed earlier.
			viewHolder.see.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickHelp.onClick(v, parent, position, holder.see.getId(),remark,cid,is,chajia,Price);
				}
			});
			
			viewHolder.btnpurchase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same values as the view link's call are sent; only the id of the
					// purchase button differs.
					clickHelp.onClick(v, parent, position, holder.btnpurchase.getId(),remark,cid,is,chajia,Price);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void clearData() {
		this.chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.chantItems = datas;
			notifyDataSetChanged();
		}
	}

	/**
	 * If reading an element throws, the elements already appended stay but no redraw is requested.
	 */
	public void addDatas(JSONArray datas) throws JSONException {
		if (datas != null) {
			for (int j = 0; j < datas.length(); j++) {
				this.chantItems.put(datas.get(j));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView name;
		TextView price;
		TextView see;
		TextView oldprice;
		Button btnpurchase;

	}
}
