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
 * 商户的客服列表，会员点一位客服进入聊天
 */
public class CustomServiceAdapter extends BaseAdapter {
	private static String TAG = CustomServiceAdapter.class.getSimpleName();

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public CustomServiceAdapter(Activity activity) {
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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_service, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.service_logo);
				holder.name = (TextView) convertView.findViewById(R.id.service_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(item.getString("RealName"));
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, item.getString("PhotoSmlUrl"),
					R.mipmap.invite_reg_no_photo);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	/** 清除原有数据 */
	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/** 设置数据 */
	public void setDatas(JSONArray array) {
		if (array != null) {
			chantItems = array;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView name;
	}
}
