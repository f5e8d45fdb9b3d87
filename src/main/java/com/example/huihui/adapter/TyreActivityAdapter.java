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
 * 我的轮胎格子：图片和名称
 */
public class TyreActivityAdapter extends BaseAdapter {
	private static String TAG = "TyreActivityAdapter";
	private Activity mActivity;
	private JSONArray chantItems = new JSONArray();

	public TyreActivityAdapter(Activity activity) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			JSONObject item = chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_tyre, null);
				holder.picture = (ImageView) convertView.findViewById(R.id.tyre_picture);
				holder.title = (TextView) convertView.findViewById(R.id.tyre_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(item.getString("Title"));
			ImageManager2.from(mActivity).displayImage(holder.picture, item.getString("PhotoImg"), R.mipmap.kong);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		if (datas != null) {
			chantItems = datas;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView picture;
		TextView title;
	}
}
