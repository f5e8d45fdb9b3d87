/*
 * Binds shop records from a JSON array to rows with a logo, name, address, opening hours and visit
 * counts, plus call, map and praise buttons. Each button hands the row's record, or its phone
 * number, back to MerchantActivity through callPhone, openMapActivity or interested. Rows are
 * recycled through a ViewHolder in the view tag, and setDatas, addDatas and clearData change the
 * array and then notify the list.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.example.huihui.ui.MerchantActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantAdapter extends BaseAdapter implements OnClickListener {
	private static String TAG = MerchantAdapter.class.getSimpleName(); 
	private JSONArray chantItems = new JSONArray();
	private MerchantActivity mActivity;

	public MerchantAdapter(MerchantActivity mActivity) {
		this.mActivity = mActivity;
	}
	
	public int getCount() {
		return chantItems.length();
	}

	public Object getItem(int position) {
		try {
			// A position with no value makes JSONArray.get throw; it is logged and null is
			// returned.
			return chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG,"",e);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			final JSONObject item = chantItems.getJSONObject(position);
			// Views are found once when a row is first inflated and kept in the tag; recycled rows
			// reuse them.
			if (convertView == null) { 
				holder = new ViewHolder();
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(R.layout.listview_item, null);
	            holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
	            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvBeen = (TextView) convertView.findViewById(R.id.tvBeen);
				holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
				holder.btnMap = (Button) convertView.findViewById(R.id.btnMap);
				holder.btnPraise = (Button) convertView.findViewById(R.id.btnPraise);
	            convertView.setTag(holder);
			} else {  
				holder = (ViewHolder)convertView.getTag();
			}  
			holder.tvName.setText(item.getString("ShopName"));
			holder.tvAddress.setText(item.getString("Address"));
			holder.tvTime.setText(item.getString("OpeningHours"));
			// getInt requires both counts to be numbers; with BeenCount 12 and InterestedCount 3
			// this shows "12 人去过" and "3 觉得不错" on two lines.
			holder.tvBeen.setText(String.format("%d 人去过\n%d 觉得不错",item.getInt("BeenCount"),item.getInt("InterestedCount")));
			// Listeners are set again on every bind because the buttons belong to a recycled row;
			// each closure captures this position's item, so a click acts on the shop now shown.
			// The phone is read when the button is clicked, and a missing Phone key is logged with
			// no call made.
			holder.btnCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						String phone = item.getString("Phone");
						mActivity.callPhone(phone);
					} catch (JSONException e) {
						Log.e(TAG,"",e);
					}
				}
			});
			
			holder.btnMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mActivity.openMapActivity(item);
				}
			});
			
			holder.btnPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mActivity.interested(item);
				}
			});
			
			String imageUrl = item.getString("LogoMidUrl");
			holder.ivPicture.setScaleType(ScaleType.FIT_XY);
			// MerchantActivity serves as the context passed to ImageManager2, with the LogoMidUrl
			// string and the mipmap resource.
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
		} catch (JSONException e) {
			// A JSONException, such as a non-numeric count, is logged and ends the bind, so the
			// buttons and logo may keep the recycled row's settings.
			Log.e(TAG,"",e);
		} 
		return convertView;
	}  

	static class ViewHolder {
		ImageView ivPicture;
		TextView tvName;
		TextView tvAddress;
		TextView tvTime;
		TextView tvBeen;
		Button btnCall;
		Button btnMap;
		Button btnPraise;
	}	
	
	/**
	 * Swaps in a new empty array, leaving any array given earlier to setDatas untouched.
	 */
	public void clearData(){
		chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null array is ignored; otherwise the caller's array is kept by reference, so addDatas
	 * later appends into it.
	 */
	public void setDatas(JSONArray items) {
		if(items ==null){
			return;
		}
		chantItems = items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends items in order; a JSONException from items.get propagates after earlier elements are
	 * added and before the list is notified.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if(items ==null){
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			chantItems.put(items.get(i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
	}
}
