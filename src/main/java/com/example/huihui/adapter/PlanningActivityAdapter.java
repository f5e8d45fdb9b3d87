/*
 * Lists activities from a JSONArray, one row per object, showing poster, name, schedule, price,
 * categories, registration deadline and a line of recruiting requirements. The type string fixed
 * at construction picks the price display for every row. "0" shows a current price beside a
 * struck-through original price, and any other value shows the Fee field alone. setDatas, addDatas
 * and clearData change the array and trigger a redraw. getView binds the object at each position
 * into a reused or newly inflated row.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.graphics.Paint;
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

public class PlanningActivityAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	private static String TAG = "PlanningActivityAdapter";
	
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Set once in the constructor and compared with "0" on every getView call.
	 */
	private String type=null;
	public PlanningActivityAdapter(Activity activity, String typeString) {
		this.type=typeString;
		this.mActivity=activity;
	}
	
	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		
		try {
			// A position outside the array makes get throw JSONException, which is logged, so the
			// caller receives null.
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
			
			// A ViewHolder kept as the view's tag lets reused rows skip the eight findViewById
			// lookups.
			if (null == view) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.planning_activity_item, null);
				vh.ivPicture=(ImageView) view.findViewById(R.id.activityLogo);
				vh.activityName=(TextView) view.findViewById(R.id.activityName);
				vh.activityTime=(TextView) view.findViewById(R.id.activityTime);
				vh.price_now=(TextView) view.findViewById(R.id.price_now);
				vh.price_old=(TextView) view.findViewById(R.id.price_old);
				vh.activityType=(TextView) view.findViewById(R.id.activityType);
				vh.endtime=(TextView) view.findViewById(R.id.endtime);
				vh.demand=(TextView) view.findViewById(R.id.demand);
				
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.activityName.setText(jsonObj.getString("ActivityName"));
			// Built as start date~end date, a space, then start time 至 end time, for example
			// "D1~D2 T1至T2".
			vh.activityTime.setText(jsonObj.getString("ActStartDate")+"~"+jsonObj.getString("ActEndDate")+" "+jsonObj.getString("ActStartTime")+"至"+jsonObj.getString("ActEndtTime"));
			// Both branches set price_old's visibility, so a reused row never keeps the other
			// mode's state. With "0", Price 88.5 shows as "￥88.50".
			if(type.equals("0")) {
				vh.price_old.setVisibility(View.VISIBLE);
				vh.price_now.setText(String.format("￥%.2f",jsonObj.getDouble("Price")));
				vh.price_old.setText(String.format("￥%.2f",jsonObj.getDouble("OriginalPrice")));
				// setFlags replaces the paint's flags with strike-through plus anti-aliasing
				// instead of adding to the existing flags.
				vh.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				vh.price_old.setVisibility(View.GONE);
				// Fee is shown exactly as received, without the yuan sign or number formatting.
				vh.price_now.setText(jsonObj.getString("Fee"));
			}
			
			vh.activityType.setText(jsonObj.getString("ActCatgNames"));
			vh.endtime.setText(jsonObj.getString("RegStopTime"));
			// "Male" gives 男, any other non-empty Sex gives 女, and an empty Sex gives 不限. For
			// example, PeoperNumMin 2, PeoperNumMax 10, AgeMin 18, AgeMax 30 and Male produce
			// "最少2人最多10人/年龄18-30岁/性别：男".
			if(jsonObj.getString("Sex")!=null&&!jsonObj.getString("Sex").equals("")) {
				if(jsonObj.getString("Sex").equals("Male"))
				vh.demand.setText("最少"+jsonObj.getString("PeoperNumMin")+"人最多"+jsonObj.getString("PeoperNumMax")+"人/年龄"+jsonObj.getString("AgeMin")+"-"+jsonObj.getString("AgeMax")+"岁/"+"性别：男");
				else vh.demand.setText("最少"+jsonObj.getString("PeoperNumMin")+"人最多"+jsonObj.getString("PeoperNumMax")+"人/年龄"+jsonObj.getString("AgeMin")+"-"+jsonObj.getString("AgeMax")+"岁/"+"性别：女");
			}else 
				vh.demand.setText("最少"+jsonObj.getString("PeoperNumMin")+"人最多"+jsonObj.getString("PeoperNumMax")+"人/年龄"+jsonObj.getString("AgeMin")+"-"+jsonObj.getString("AgeMax")+"岁/"+"性别：不限");
			String imageUrl = jsonObj.getString("Poster");
			// FIT_XY stretches the poster to the view's bounds. The Poster URL and a mipmap
			// resource id are passed to ImageManager2 for display.
			vh.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(
					vh.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
			
			
		} catch (JSONException e) {
			// A missing key ends binding at that field, and the remaining fields keep the reused
			// row's earlier content.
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
	 * Null is ignored. Otherwise the caller's own array becomes the data source.
	 */
	public void setDatas(JSONArray items) {
		if (null != items) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends each element in order and requests one redraw after the loop.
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
		// logo图片
		ImageView ivPicture;
		// 活动名字
		TextView activityName;
		// 活动时间
		TextView activityTime;
		// 当前的价格
		TextView price_now;
		//原先的价格
		TextView price_old;
		// 活动类型
		TextView activityType;
		// 报名截至时间
		TextView endtime;
		//招募需求
		TextView demand;
	}

}
