/*
 * Feeds a list view with rows built from a JSONArray of service records, each row showing a name,
 * a coloured status label, a price with its commission rebate, and a modification date. The array
 * is the only state: setDatas replaces it, addDatas appends to it and clearData empties it, each
 * then calling notifyDataSetChanged so the list asks again for getCount and getView. getView
 * recycles row views through a ViewHolder stored in the view tag, so lookups by id happen only
 * when a row is first inflated.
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

public class ServiceListAdapter extends BaseAdapter {

	/**
	 * Holds the four text views of one row so a recycled row can be rebound without searching its
	 * layout again.
	 */
	static class ViewHolder {
		TextView svcName;
		TextView svcStatus;
		TextView svcPrice;
		TextView svcDate;
	}

	private static String TAG = ServiceListAdapter.class.getSimpleName();

	/**
	 * Backing data; each element is expected to be a JSONObject carrying the keys read in getView.
	 */
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		try {
			// A position outside the array makes get throw JSONException, which is logged, so the
			// method returns null.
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

		JSONObject item = null;
		ViewHolder holder = null;
        try {
        	item = chantItems.getJSONObject(position);

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached as the tag.
            if(convertView == null){
            	holder = new ViewHolder();
            	convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.service_records_item, null);

                holder.svcName = (TextView) convertView.findViewById(R.id.svcName);
            	holder.svcStatus	= (TextView)convertView.findViewById(R.id.svcStatus);
            	holder.svcPrice = (TextView)convertView.findViewById(R.id.svcPrice);
            	holder.svcDate	= (TextView)convertView.findViewById(R.id.svcDate);

                convertView.setTag(holder);
            }else{
	            holder = (ViewHolder)convertView.getTag();
            }

            holder.svcName.setText(item.getString("SvcSimpleName"));
            // Status codes map to labels: SVCAuditing and SVCSelling in blue, SVCUnder and
            // SVCViolation in red, SVCProjecting without colour, and any other code clears the
            // label so a recycled row shows no stale status.
            if (item.getString("Status").equals("SVCProjecting")) {
                holder.svcStatus.setText("状态：开发中");
            } else if (item.getString("Status").toString().equals("SVCAuditing")) {
                holder.svcStatus.setText(Html.fromHtml("<font color='#5CACEE'>状态：待审核</font>"));
            } else if (item.getString("Status").toString().equals("SVCSelling")) {
                holder.svcStatus.setText(Html.fromHtml("<font color='#5CACEE'>状态：销售中</font>"));
            } else if (item.getString("Status").toString().equals("SVCUnder")) {
                holder.svcStatus.setText(Html.fromHtml("<font color='#FF0000'>状态：已下架</font>"));
            } else if (item.getString("Status").toString().equals("SVCViolation")) {
                holder.svcStatus.setText(Html.fromHtml("<font color='#FF0000'>状态：违规产品</font>"));
            } else {
                holder.svcStatus.setText("");
            }

            String price = item.getString("Price");
            String rate = item.getString("CommissionRate");
            // Rebate is price times commission rate divided by 100, so price 200 and rate 5 give
            // 10.0, shown as ￥200(返利:￥10.00).
            Double pircee = Double.parseDouble(price)*Double.parseDouble(rate)/100;
            String backMoney = String.format("￥%.2f", pircee);
            holder.svcPrice.setText("￥" + price + "(返利:" + backMoney + ")");
            holder.svcDate.setText(item.getString("ModifyDate").toString());

        } catch (JSONException e) {
			// A missing key stops binding at that field; fields already set keep their new values
			// and later ones keep whatever the recycled row held.
			e.printStackTrace();
        }
        return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		// A null array is ignored and the current rows stay; otherwise the given array itself
		// becomes the backing data, not a copy of it.
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			// Elements are appended one by one after the existing rows, and the list is notified
			// once after the loop.
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
