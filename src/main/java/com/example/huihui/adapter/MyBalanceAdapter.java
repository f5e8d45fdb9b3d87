/*
 * Shows balance records from a JSONArray, one row per trade with its type, signed amount and date.
 * Data enters through setDatas, addDatas or clearData, and each calls notifyDataSetChanged.
 * getView then turns the JSONObject at a position into text on a recycled row, found through its
 * ViewHolder tag.
 */
package com.example.huihui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

public class MyBalanceAdapter extends BaseAdapter {
	 
	private static String TAG = MyBalanceAdapter.class.getSimpleName();
	 
	private JSONArray chantItems = new JSONArray(); //适配器数据
	 
	 
	 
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
 
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			JSONObject item = this.chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.mybalance_item, null);
				holder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
				holder.txt_grade = (TextView) convertView.findViewById(R.id.txt_grade);
				holder.txt_gradeDate = (TextView) convertView.findViewById(R.id.txt_gradeDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 String operation=item.getString("tradingOperations");
			 // Only the OPERATION_INCOME value counts as income; every other operation, including
			 // unknown ones, is shown as money going out.
			 if(Constants.OPERATION_INCOME.equals(operation))
			 {
				 holder.txt_grade.setText(item.getString("transactionType"));
				 // Amounts are rounded to two decimals, so an income of 12.5 reads "+12.50" and an
				 // outgoing 3 reads "-3.00".
				 holder.txt_money.setText("+"+String.format("%.2f", item.getDouble("amount")));
				 // Both branches set a colour, so a reused row never keeps the previous row's
				 // colour.
				 holder.txt_money.setTextColor(Color.parseColor("#16a951"));
			 }else{
				 holder.txt_grade.setText(item.getString("transactionType"));
				 holder.txt_money.setText("-"+String.format("%.2f", item.getDouble("amount")));
				 holder.txt_money.setTextColor(Color.parseColor("#FF0000"));
			 }
			holder.txt_gradeDate.setText(item.getString("transactionDate"));			
			 
		} catch (JSONException e) {
			// A missing key stops binding at that point, and the fields after it keep the reused
			// view's old text.
			e.printStackTrace();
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
			// Keeps the caller's array, so appending through addDatas also changes that array.
			this.chantItems = array;
			this.notifyDataSetChanged();
		}
	}
 
	/** 添加数据 */
	public void addDatas(JSONArray array) throws JSONException {
		if (array != null) {
			// Entries are added in order, and the list refreshes once at the end.
			for (int i = 0; i < array.length(); i++)
				this.chantItems.put(array.get(i));
			this.notifyDataSetChanged();
		}
	}
 
	static class ViewHolder {
		TextView txt_money, txt_grade,txt_gradeDate,txt_balance;
	}
 
 
}
