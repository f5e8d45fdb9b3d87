/*
 * Lists earnings records from a JSONArray, with each row showing the transaction type, date and
 * amount. setDatas, addDatas and clearData change the array and request a redraw. getView binds
 * the object at the row position into a reused or newly inflated row.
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

public class ProfitDetailAdapter extends BaseAdapter {
	private static String TAG="ProfitDetailAdapter";
	/**
	 * Starts empty. setDatas later swaps in the caller's array itself.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	
	public ProfitDetailAdapter(Activity activity) {
		this.mActivity = activity;
	}
	private String[] number = { "2.00","10.00","1.00","10","280"	};
	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int i) {
		Object obj = null;

		try {
			// An index outside the array makes get throw JSONException, which is logged, and null
			// is returned.
			obj = chantItems.get(i);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return obj;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		try {
			JSONObject jsonObj = chantItems.getJSONObject(position);
			ViewHolders holder;
		
			// The holder is saved as the view's tag, so reused rows skip the three lookups.
			if (null == view) {
				holder = new ViewHolders();
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profitdetail_item, null);
				holder.name=(TextView) view.findViewById(R.id.name);
				holder.date=(TextView) view.findViewById(R.id.date22);
				holder.money=(TextView) view.findViewById(R.id.money22);
				view.setTag(holder);
			} else {
				holder = (ViewHolders) view.getTag();
			}
			holder.name.setText(jsonObj.getString("TransactionType"));
			holder.date.setText(jsonObj.getString("TransactionDate"));
			// The amount is shown as received with a plus sign in front, so Account "5.00" becomes
			// "+5.00".
			holder.money.setText("+"+jsonObj.getString("Account"));
			
			
		} catch (JSONException e) {
			// A missing field ends binding there, and the later fields keep the reused row's old
			// text.
			e.printStackTrace();
		}
		return view;
		
	}
public final class ViewHolders {
	TextView name, date,money;
 }
	public void clearData() {
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null argument leaves the data and the display unchanged.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends each element in order and redraws once at the end.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (null != items) {
			for (int i = 0; i < items.length(); i++) {
				this.chantItems.put(items.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
}
