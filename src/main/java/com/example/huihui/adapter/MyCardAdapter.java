/*
 * Lists membership cards from a JSONArray, each row showing the merchant's name, the card title
 * and a logo. setDatas, addDatas and clearData change the array and call notifyDataSetChanged.
 * After that, getView fills a recycled row, found through its ViewHolder tag, from the JSONObject
 * at that position. Images are loaded through ImageManager rather than ImageManager2, and the
 * onClick from View.OnClickListener has an empty body.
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
import com.example.huihui.util.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = MyCardAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray(); // 适配器数据

	public MyCardAdapter(Activity activity) {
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
			// If this entry is not a JSONObject, binding is skipped and convertView is returned as
			// given.
			JSONObject item = this.chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_card_list_item, null);
				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.cardLogo);
				holder.mctName = (TextView) convertView
						.findViewById(R.id.mctName);
				holder.cardName = (TextView) convertView
						.findViewById(R.id.cardName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mctName.setText(item.getString("allName"));
			holder.cardName.setText(item.getString("cardTitle"));
			// FIT_XY stretches the logo to the view's bounds without keeping its aspect ratio.
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = item.getString("logoMidUrl");
			// Passes the logoMidUrl value, R.mipmap.invite_reg_no_photo and 10 to
			// ImageManager.displayImage.
			ImageManager.from(mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo, 10);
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
			// The caller's array is stored, not copied.
			this.chantItems = array;
			this.notifyDataSetChanged();
		}
	}

	/** 添加数据 */
	public void addDatas(JSONArray array) throws JSONException {
		if (array != null) {
			// Each new entry goes to the end in order, and the list refreshes once afterwards,
			// even for an empty array.
			for (int i = 0; i < array.length(); i++)
				this.chantItems.put(array.get(i));
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView mctName, cardName;
	}

	private Activity mActivity;

	@Override
	public void onClick(View v) {

	}
}
