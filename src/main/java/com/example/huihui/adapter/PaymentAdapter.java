/*
 * Feeds transaction records, held in one JSONArray, into an Android list, one row per JSON object.
 * Callers replace, append to or empty the array with setDatas, addDatas and clearData, and each of
 * these asks the list to redraw. getView then writes the amount, operation, type, number and date
 * of the object at the row's position into a reused or newly inflated row.
 */
package com.example.huihui.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends BaseAdapter {
	private static String TAG = "PaymentAdapter";
	/**
	 * Starts empty, so getCount returns 0 until data arrives.
	 */
	private JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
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
	public View getView(int position, View view, ViewGroup parent) {
		try {
			ViewHolder vh;
			// The ViewHolder kept in the view's tag limits the four findViewById lookups to one
			// set per inflated row.
			if (null == view) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.tran_records_item, null);
				vh.txt_amount = (TextView) view.findViewById(R.id.txt_amount);
				vh.txt_type = (TextView) view.findViewById(R.id.txt_type);
				vh.txt_transactionnumber = (TextView) view
						.findViewById(R.id.txt_transactionnumber);
				vh.txt_transactiondate = (TextView) view
						.findViewById(R.id.txt_transactiondate);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// The amount below is formatted with %.2f, so 12.5 shows as 12.50.
			JSONObject jsonObj = chantItems.getJSONObject(position);

			// 余额
			vh.txt_amount.setText(String.format("%.2f",
					jsonObj.getDouble("amount")));
			// Only OPERATION_INCOME takes the green branch, and every other value takes the red
			// one. In both branches the label is the dictionary text for the operation, followed
			// by transactionType in full-width parentheses.
			String tradingOperations = jsonObj.getString("tradingOperations");
			// 收入
			if (Constants.OPERATION_INCOME.equals(tradingOperations)) {
				vh.txt_type.setText(Html.fromHtml("<font color='#339900'>"
						+ Constants.tradingOperationsDict
								.get(tradingOperations) + "</font>"
						+ "（" + jsonObj.getString("transactionType") + "）"));
			} else {
				vh.txt_type.setText(Html.fromHtml("<font color='#FF0000'>"
						+ Constants.tradingOperationsDict
								.get(tradingOperations) + "</font>"
						+ "（" + jsonObj.getString("transactionType") + "）"));
			}
			vh.txt_transactionnumber.setText(jsonObj
					.getString("transactionNumber"));
			vh.txt_transactiondate
					.setText(jsonObj.getString("transactionDate"));

		} catch (JSONException e) {
			// A missing or mistyped field stops binding at that field, so the row's fields are
			// blanked rather than keeping text from an earlier item.
			e.printStackTrace();
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.txt_amount.setText("");
			vh.txt_type.setText("");
			vh.txt_transactionnumber.setText("");
			vh.txt_transactiondate.setText("");
		}
		return view;
	}

	public void clearData() {
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and no redraw happens. Otherwise the adapter keeps the caller's
	 * array itself, so a later addDatas appends to that same array.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element in order and redraws once, after the loop.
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
		// 余额
		TextView txt_amount;
		// 交易类型
		TextView txt_type;
		// 交易编号
		TextView txt_transactionnumber;
		// 交易时间
		TextView txt_transactiondate;
	}
}
