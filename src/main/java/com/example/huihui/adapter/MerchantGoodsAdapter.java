/*
 * Binds a JSON array of goods to list rows showing a short name, a full name, a star rank, the
 * current price, a struck-through original price and a poster image. Every field is read with a
 * strict getter, so an object lacking any of SvcSimpleName, SvcName, Rank, Price, OriginalPrice or
 * SmlPoster stops binding at that field and logs the JSONException, while getView still returns
 * the view. setDatas replaces the array, addDatas appends to it and clearData empties it, each
 * asking the list to redraw. Row views are inflated once and cached in a ViewHolder tag.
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

import com.example.huihui.ui.MerchantGoods;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.widget.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantGoodsAdapter extends BaseAdapter implements View.OnClickListener{

	private static String TAG = "MerchantGoodsAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	private XListView listview;

	public MerchantGoodsAdapter(MerchantGoods merchantGoods) {
		mActivity = merchantGoods;
	}


	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// An out-of-range position is logged and yields null rather than an exception.
			object =chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return object ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject item=chantItems.getJSONObject(position);
			ViewHolder holder;
			// Only a new row needs inflating and view lookups; a recycled one brings its holder in
			// its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.merchant_goods_item, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.goodsLogo);
				holder.simpleName=(TextView) convertView.findViewById(R.id.simpleName);
				holder.allName=(TextView) convertView.findViewById(R.id.allName);
				holder.rating=(RatingBar) convertView.findViewById(R.id.goodsRank);
				holder.price_now = (TextView) convertView.findViewById(R.id.price_now);
				holder.price_old = (TextView) convertView.findViewById(R.id.price_old);
				holder.fanimage = (ImageView) convertView.findViewById(R.id.fanimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.simpleName.setText(item.getString("SvcSimpleName"));
			holder.allName.setText(item.getString("SvcName"));
			// getInt accepts numeric strings and drops any fraction, so a Rank of 4.7 shows four
			// stars.
			holder.rating.setRating(item.getInt("Rank"));
			// Prices use two decimals, so a Price of 12.5 shows as ￥12.50; String.format follows
			// the default locale for the decimal separator.
			holder.price_now.setText(String.format("￥%.2f", item.getDouble("Price")));
			holder.price_old.setText(String.format("￥%.2f", item.getDouble("OriginalPrice")));
			// setFlags replaces all of the paint's flags with strike-through plus anti-aliasing;
			// it runs on every bind, so reused rows get it too.
			holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);  
			
			String imageUrl = item.getString("SmlPoster");
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY); 
			ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl,  
					R.mipmap.invite_reg_no_photo); 
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		
		return convertView;
	}


	public void clearData(){
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}
	
	/**
	 * A null array leaves the current rows in place and skips the redraw.
	 */
	public void setDatas(JSONArray jsonArray){
		if(jsonArray==null){
			return;
		}
		chantItems = jsonArray;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends each element in order and then redraws, even when nothing was added.
	 */
	public void addDatas(JSONArray jsonArray) throws JSONException{
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			chantItems.put(jsonArray.get(i));
		}
		notifyDataSetChanged();
	}

	static class ViewHolder{
		ImageView ivPicture;
		TextView simpleName;
		TextView allName;
		RatingBar rating;
		TextView price_now;
		TextView price_old;
		ImageView fanimage;
	}
	@Override
	public void onClick(View arg0) {
	}
}
