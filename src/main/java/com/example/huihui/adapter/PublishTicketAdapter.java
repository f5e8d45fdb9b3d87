/*
 * Lists tickets from a JSONArray, with each row showing a title, a validity period and a colored
 * status word. The data methods replace, append to or empty the array and request a redraw.
 * getView binds the object at the row position into a reused or newly inflated row.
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

public class PublishTicketAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private static String TAG = "PublishTicketAdapter";

	/**
	 * Starts empty. setDatas stores the caller's own array, which addDatas then appends to.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public PublishTicketAdapter(Activity activity) {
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
			// An out-of-range position makes get throw JSONException, which is logged, so null is
			// returned.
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

			// The ViewHolder is stored as the view's tag, so reused rows skip the findViewById
			// lookups.
			if (null == view) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_my_ticket_item, null);
				vh.ticketName = (TextView) view.findViewById(R.id.ticketName);
				vh.ticketVaildTime = (TextView) view
						.findViewById(R.id.ticketVaildTime);
				vh.ticketStatus = (TextView) view
						.findViewById(R.id.ticketStatus);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.ticketName.setText(jsonObj.getString("Title"));
			// The text is "有效期:" followed by MinDateTime and MaxDateTime, joined by a hyphen, both
			// shown as received.
			vh.ticketVaildTime.setText("有效期:"+jsonObj.getString("MinDateTime") + "-"
					+ jsonObj.getString("MaxDateTime"));
			// Status "0" shows 未开始 in blue, "1" shows 进行中 in red and "2" shows 已结束 in gray, using
			// Html.fromHtml font colors. For any other value no branch runs, and the status keeps
			// whatever text the reused row had.
			if (jsonObj.getString("Status").equals("0")) {
				vh.ticketStatus.setText(Html.fromHtml("<font color='#1E90FF'>"
						+ "未开始" + "</font>"));
			} else if (jsonObj.getString("Status").equals("1")) {
				vh.ticketStatus.setText(Html.fromHtml("<font color='#FF0000'>"
						+ "进行中" + "</font>"));
			} else if (jsonObj.getString("Status").equals("2")) {
				vh.ticketStatus.setText(Html.fromHtml("<font color='#D1D1D1'>"
						+ "已结束" + "</font>"));
			}

		} catch (JSONException e) {
			// A missing key ends binding at that field, so the later fields keep their previous
			// text.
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
	 * A null argument is ignored. Otherwise the caller's array becomes the data and the list
	 * redraws.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element in order and redraws once after the loop.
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
		// 票名
		TextView ticketName;
		// 有限期
		TextView ticketVaildTime;
		// 状态
		TextView ticketStatus;

	}
}
