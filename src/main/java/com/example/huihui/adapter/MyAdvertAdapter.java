/*
 * Binds a JSONArray of adverts to list rows, each showing a title, a type label, a default marker
 * and an image. setDatas replaces the data, addDatas appends a page and clearData empties it, and
 * each is followed by notifyDataSetChanged. getView then reads one JSONObject per position and
 * fills a recycled row through its tagged ViewHolder. The onClick required by View.OnClickListener
 * has an empty body.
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
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdvertAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = MyAdvertAdapter.class.getSimpleName();
	
	private JSONArray chantItems = new JSONArray();
	
	public MyAdvertAdapter(Activity activity) {
		this.mActivity = activity;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// If the entry is not a JSONObject, the logging catch below skips binding and
			// convertView is returned unchanged.
			JSONObject item = this.chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.my_advert_item, null);
				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.advertLogo);
				holder.advertTitle = (TextView) convertView.findViewById(R.id.advertTitle);
				holder.advertType=(TextView) convertView.findViewById(R.id.advertType);
				holder.Type=(TextView) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.advertTitle.setText(item.getString("Title"));
			// "gldad" shows 全反付, "up-ad" shows 首页, and every other Type clears the label, so a
			// reused row never keeps an earlier row's label.
			if (item.getString("Type").equals("gldad")) {
				holder.advertType.setText("全反付");
			}else if (item.getString("Type").equals("up-ad")) {
				holder.advertType.setText("首页");	
			}else {
				holder.advertType.setText("");	
			}
			// Only "1" and "0" change visibility; any other Isdefault value leaves the marker as
			// the reused view had it.
			if (item.getString("Isdefault").equals("1")) {
				holder.Type.setVisibility(View.VISIBLE);
			}else if (item.getString("Isdefault").equals("0")) {
				holder.Type.setVisibility(View.GONE);
			}
			// An alpha of 150 out of 255 leaves the title background partly see-through over the
			// image.
			holder.advertTitle.getBackground().setAlpha(150);
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = item.getString("OldImgUrl");
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY );
			// The image URL comes from OldImgUrl and is handed to ImageManager2 together with
			// R.mipmap.invite_reg_no_photo.
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
			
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
			// Holds the caller's array by reference rather than copying it.
			this.chantItems = array;
			this.notifyDataSetChanged();
		}
	}

	/** 添加数据 */
	public void addDatas(JSONArray array) throws JSONException {
		if (array != null) {
			// Appends each entry in order with no duplicate check, then refreshes once.
			for (int i = 0; i < array.length(); i++)
				this.chantItems.put(array.get(i));
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView ivPicture;
		TextView advertTitle, advertType,Type;
	}

	private Activity mActivity;

	@Override
	public void onClick(View v) {
	}
}
