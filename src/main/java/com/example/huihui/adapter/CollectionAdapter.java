/*
 * Binds a list of collected goods, held as a JSON array of objects, to rows built from the
 * merchant_goods_item layout. The owning screen fills the array through setDatas, addDatas or
 * clearData, and each of these calls notifyDataSetChanged so the list asks again for getCount and
 * getView. getView reads the name, detail, rank, both prices and the picture URL of the element at
 * the row position and writes them into views cached in a ViewHolder, so recycled rows skip the
 * view lookups.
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

import com.example.huihui.ui.CollectionActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收藏的商品列表
 * */
public class CollectionAdapter extends BaseAdapter {
	
	private static String TAG = "CollectionAdapter";
	/**
	 * Passed to ImageManager2.from when loading row pictures.
	 */
	private Activity mActivity;
	public CollectionAdapter(CollectionActivity ma){
		mActivity = ma;
	}
	
	/**
	 * Backing rows; it starts empty and setDatas ignores null, so it is never null and getCount is
	 * 0 before any data arrives.
	 */
	private  JSONArray chantItems = new JSONArray();

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position makes JSONArray.get throw; this is logged and null is returned
		// instead.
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
			// Views are looked up only for a newly inflated row; a recycled row gets its holder
			// back from the tag set below.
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
				
				convertView.setTag(viewHolder);
			}else{
					viewHolder = (ViewHolder)convertView.getTag();
			}

			// A missing key throws JSONException, which skips the rest of the binding for this
			// row; the view is still returned.
			viewHolder.simpleName.setText(item.getString("ServiceName"));
			viewHolder.allName.setText(item.getString("Detail"));
			
			viewHolder.rating.setRating(item.getInt("Rank"));
			
			// Two decimals after the currency sign, e.g. a Price of 12.5 shows as ￥12.50.
			viewHolder.price_now.setText(String.format("￥%.2f", item.getDouble("Price")));
			viewHolder.price_old.setText(String.format("￥%.2f", item.getDouble("OriginalPrice")));
			// setFlags replaces every paint flag, so anti-aliasing is listed again next to the
			// strike-through that crosses out the old price.
			viewHolder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			final String imageUrl = item.getString("ServicePic");
			viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(viewHolder.ivPicture, imageUrl,R.mipmap.invite_reg_no_photo);
		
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
	}
	
	/**
	 * Swaps in a new empty array rather than clearing, so an array given earlier to setDatas is
	 * left untouched.
	 */
	public void clearData()
	{
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}
	/**
	 * A null argument is ignored and the current rows stay; a non-null array is kept by reference,
	 * so later appends through addDatas also change the caller's array.
	 */
	public void setDatas(JSONArray items)
	{
		if (items != null)
		{
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Elements are appended in order; if items.get throws partway, the earlier elements stay added
	 * and no redraw is requested.
	 */
	public void addDatas(JSONArray items) throws JSONException
	{
		if (items != null)
		{
			for (int i=0; i<items.length(); i++)
				this.chantItems.put(items.get(i));
				
			this.notifyDataSetChanged();
		}
	}
}
