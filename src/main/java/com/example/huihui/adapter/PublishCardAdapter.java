/*
 * Lists membership cards from a JSONArray, with each row showing the card title, the number of
 * supporting shops and the member count. setDatas, addDatas and clearData change the array and ask
 * for a redraw. getView fills a reused or newly inflated row from the object at that position.
 */
package com.example.huihui.adapter;

import android.app.Activity;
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

public class PublishCardAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private static String TAG = "PublishCardAdapter";

	/**
	 * Starts empty. setDatas stores the caller's array rather than a copy, so addDatas appends to
	 * that array.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public PublishCardAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		try {
			// A position outside the array makes get throw JSONException, which is logged, so null
			// comes back.
			obj = chantItems.get(position);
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
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			JSONObject jsonObj = chantItems.getJSONObject(position);
			ViewHolder vh;

			// The ViewHolder kept as the tag lets reused rows skip the lookups.
			if (null == view) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.add_vip_card_item, null);
				vh.mctName = (TextView) view.findViewById(R.id.mctName);
				vh.shopNum = (TextView) view.findViewById(R.id.shopNum);
				vh.memberNum = (TextView) view.findViewById(R.id.memberNum);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.mctName.setText(jsonObj.getString("cardTitle"));
			// Counts are inserted as strings into fixed phrases: merchentShopCount 3 gives
			// "支持3家门店", and memberCount 120 gives "共120名会员".
			vh.shopNum.setText("支持" + jsonObj.getString("merchentShopCount")
					+ "家门店");
			vh.memberNum.setText("共" + jsonObj.getString("memberCount") + "名会员");
		} catch (JSONException e) {
			// A missing field stops binding at that point, and the fields not yet set keep the
			// reused row's earlier text.
			Log.e(TAG, "", e);
		}

		return view;
	}

	@Override
	public void onClick(View view) {

	}

	public void clearData() {
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * Null is ignored with no redraw.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element in order, then requests a single redraw.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (null != items) {
			for (int i = 0; i < items.length(); i++) {
				this.chantItems.put(items.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		// 卡名
		TextView mctName;
		// 支持门店数
		TextView shopNum;
		// 会员数
		TextView memberNum;

	}
}
