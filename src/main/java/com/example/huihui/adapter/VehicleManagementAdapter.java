/*
 * Shows car rows (image, car number, brand, a status icon and a default-car radio button) from a
 * JSONArray. The data methods replace, extend or reset that array and call notifyDataSetChanged.
 * getView inflates a row once, caches its views in a ViewHolder tag, and rewrites every view on
 * each bind. It also attaches a fresh click listener to the radio area that forwards the row,
 * parent, position, button id and the entry's ID to the ListItemClickHelp2 passed to the
 * constructor.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.ListItemClickHelp2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleManagementAdapter extends BaseAdapter {
	private static String TAG = "VehicleManagementAdapter";
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
    /**
     * Receives clicks on a row's default-car area, along with the row view, parent, position, the
     * radio button's id and the entry's ID string.
     */
    private ListItemClickHelp2 clickHelp;
    private int index=0;
	public VehicleManagementAdapter(Activity activity,ListItemClickHelp2 myclick) {
		this.mActivity = activity;
		 this.clickHelp=myclick;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			item = chantItems.get(position);
		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A field shared by all getView calls rather than a local. After each bind it holds the holder
	 * of the row bound last, and the click listener reads it at click time.
	 */
	ViewHolder holder=null;
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		try {
			final int position1=position;
			// This is convertView as passed in, so it is null for a row inflated in this call.
			final View view=convertView;
			final JSONObject item = chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_management_item, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.logo);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				// Read before any status icon is set, so it holds the layout's own background
				// rather than one set for an earlier car.
				holder.statusBackground = holder.status.getBackground();
				holder.carname = (TextView) convertView.findViewById(R.id.name);
				holder.carnumber = (TextView) convertView.findViewById(R.id.number);
				holder.check_status=(RadioButton) convertView.findViewById(R.id.check_box);
				holder.check_layout =(LinearLayout) convertView.findViewById(R.id.check_layout);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.carnumber.setText(item.getString("carNo"));
			holder.carname.setText(item.getString("BrandName"));
			String iconurl = item.getString("CarImg");
			// Passes the CarImg URL and a mipmap resource to ImageManager2 on each bind, so a
			// recycled ImageView is given the new car's URL.
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, iconurl, R.mipmap.invite_reg_no_photo);
			// Only these two CarStatus values set an icon. Any other value restores the
			// row's original background.
			if (item.getString("CarStatus").equals("已退回")) {
				holder.status.setBackgroundResource(R.mipmap.weitong);
			}else if (item.getString("CarStatus").equals("审核中")) {
				holder.status.setBackgroundResource(R.mipmap.shenzhong);
			}else {
				holder.status.setBackgroundDrawable(holder.statusBackground);
			}
			// Only "1" counts as default. Both branches set the checked state and the text, so a
			// recycled row never keeps the previous car's marking.
			if (item.getString("DefaultCar").equals("1")) {
				holder.check_status.setChecked(true);
				holder.check_status.setText(" 默认车辆");
			}else {
				holder.check_status.setChecked(false);
				holder.check_status.setText(" 选为默认");
			}
			final String memberid=item.getString("ID");
			// Unlike view, this is the inflated or recycled row and is not null; it is what the
			// callback receives.
			final View rowView=convertView;
			// A new listener replaces the old one on each bind, so a recycled row reports its
			// current position and ID.
			holder.check_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					 // holder is read when the row is clicked, not when it is bound. Every row
					 // inflates the same layout, so getId returns R.id.check_box either way.
					 clickHelp.onClick(rowView, parent , position1, holder.check_status.getId(), memberid);
					
				}
			});

		} catch (JSONException ex) {
			Log.e(TAG, "", ex);
		}

		return convertView;
	}

	public final class ViewHolder {
		ImageView ivPicture,status;
		Drawable statusBackground;
		TextView carname, carnumber;
		public RadioButton check_status;
		public LinearLayout check_layout;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * A null list keeps the current rows. Otherwise the caller's array is stored without copying.
	 */
	public void setDatas(JSONArray list) {
		if (list != null) {
			chantItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				chantItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
