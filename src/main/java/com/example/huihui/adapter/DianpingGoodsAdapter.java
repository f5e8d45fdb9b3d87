/*
 * Lists goods deals from a JSON array in merchant_goods_item rows, adding a distance label, and
 * opens a detail screen when a row is tapped. setDatas and addDatas keep only elements whose
 * current_price is above zero, so free or unpriced entries never reach getView. getView binds
 * title, description, both prices, distance and the small image from the element at the row
 * position, and installs a click listener that captures that element and its image URL. The detail
 * screen is started through IntentUtil on the activity's parent, with the deal id and logo as
 * extras.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.ui.MerchantGoodsDetail;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;

import java.math.BigDecimal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianpingGoodsAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "DianpingGoodsAdapter";
	/**
	 * Supplies the image loader context and, through getParent, the activity that starts the
	 * detail screen.
	 */
	private Activity mActivity;
	
	public DianpingGoodsAdapter(Activity ma){
		mActivity = ma;
	}
	
	/**
	 * Holds only positively priced deals once loaded through setDatas or addDatas; starts empty,
	 * never null.
	 */
	private  JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Logs and returns null for a position outside the array.
		Object o = null;
		try {
			o = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(position);
			final ViewHolder viewHolder;
			// Inflation and view lookup happen only when no recycled row is offered; otherwise the
			// holder comes from the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView =inflater.inflate(R.layout.merchant_goods_item, null);

				viewHolder.ivPicture = (ImageView)convertView.findViewById(R.id.goodsLogo);
				viewHolder.simpleName = (TextView)convertView.findViewById(R.id.simpleName);
				viewHolder.allName = (TextView)convertView.findViewById(R.id.allName);
				viewHolder.rating = (RatingBar)convertView.findViewById(R.id.goodsRank);
				viewHolder.price_now = (TextView)convertView.findViewById(R.id.price_now);
				viewHolder.price_old = (TextView)convertView.findViewById(R.id.price_old);
				viewHolder.near_me = (TextView)convertView.findViewById(R.id.near_me);
				
				convertView.setTag(viewHolder);
			}else{
					viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.simpleName.setText(item.getString("title"));
			viewHolder.allName.setText(item.getString("description"));
			// Always reset to zero, so a recycled row never keeps stars from an earlier deal.
			viewHolder.rating.setRating(0);
			
			viewHolder.price_now.setText(String.format("￥%.2f", item.getDouble("current_price")));
			viewHolder.price_old.setText(String.format("￥%.2f", item.getDouble("list_price")));
			// Setting both flags together keeps anti-aliasing, since setFlags overwrites the
			// paint's flags.
			viewHolder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// Distance is read as an int number of metres; a missing key throws and skips the rest
			// of the binding, including the click listener.
			int distance = item.getInt("distance");
			// Below 100, including negative values, shows a fixed "less than 100m" label.
			if(distance<100)
			{
				viewHolder.near_me.setText("小于100m");
			}
			else if(distance<1000)
			{
				// 100 to 999 shows whole metres, e.g. 350 gives "350m".
				viewHolder.near_me.setText(distance+"m");
			}
			else if(distance>=1000)
			{
				//保留一位小数
				BigDecimal bd = BigDecimal.valueOf(distance, 3).setScale(1, BigDecimal.ROUND_HALF_UP);
				// valueOf(distance, 3) divides by 1000, then HALF_UP to one decimal: 1250 gives
				// 1.3km and 1240 gives 1.2km.
				viewHolder.near_me.setText(bd+"km");
			}
			
			viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			final String imageUrl = item.getString("s_image_url");
			
			ImageManager2.from(mActivity).displayImage(viewHolder.ivPicture, imageUrl,R.mipmap.invite_reg_no_photo);
			// A new listener per bind replaces the one a recycled row had, so a tap always opens
			// the deal now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// infokey "2" and an empty merchantShopId are sent with every deal,
						// alongside the deal_id and the same image URL shown in the row.
						NameValuePair infoKey = new BasicNameValuePair("infokey", "2");
						NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", item.getString("deal_id"));
						NameValuePair merchantShopId   = new BasicNameValuePair("merchantShopId", "");
						NameValuePair logo   = new BasicNameValuePair("logo", imageUrl);
						// Pushed on mActivity.getParent(), the activity hosting this one, instead
						// of mActivity itself.
						IntentUtil.pushActivityAndValues(mActivity.getParent(), MerchantGoodsDetail.class,
								infoKey, merchantGoodsId, merchantShopId, logo );
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}

			});
		
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	static class ViewHolder{
		ImageView ivPicture;
		TextView simpleName;
		TextView allName;
		RatingBar rating;
		TextView price_now;
		TextView price_old;
		TextView near_me;
	}
	
	/**
	 * Replaces the array with an empty one and redraws.
	 */
	public void clearData()
	{
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	/**
	 * Builds the filtered array first and assigns it only at the end, so a throw from a non-object
	 * element or a missing current_price leaves the old rows in place.
	 */
	public void setDatas(JSONArray items) throws JSONException
	{
		if (items != null)
		{
			//结果集滤真实价格大于0的
				JSONArray realitems =  new JSONArray();
			for (int i=0; i<items.length(); i++){
				JSONObject jsonObject = items.getJSONObject(i);
				// Strictly greater than zero: a current_price of 0 or below is dropped.
				if(jsonObject.getDouble("current_price")>0)
					realitems.put(items.get(i));
				}
			this.chantItems = realitems;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies the same price filter but appends straight into the live array, so a throw midway
	 * keeps the elements already added and skips the redraw.
	 */
	public void addDatas(JSONArray items) throws JSONException
	{
		if (items != null)
		{
			for (int i=0; i<items.length(); i++){
				JSONObject jsonObject = items.getJSONObject(i);
				if(jsonObject.getDouble("current_price")>0)
					this.chantItems.put(items.get(i));
				}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
	}
}
