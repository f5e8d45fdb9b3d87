/*
 * Feeds one list with two kinds of goods: the rows in chantItems come first, then the rows in
 * dianpingItems, and getCount is the sum of both. getView picks the array from the position and
 * binds name, detail, rating, prices and image, plus a distance label for the second kind only. It
 * also attaches a click listener that opens MerchantGoodsDetail with an infokey of "1" or "2" and
 * the item's ids. The two arrays are set, appended and cleared separately, and the second kind is
 * kept only when its current_price is above zero.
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

public class GoodsAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	
	private final static String TAG = GoodsAdapter.class.getSimpleName();

	/**
	 * First block of positions, read with the keys ServiceName, Detail, Rank, Price,
	 * OriginalPrice, ServicePic, ServiceId and MerchantShopId.
	 */
	private JSONArray chantItems = new JSONArray();
	/**
	 * Second block, read with title, description, current_price, list_price, distance, s_image_url
	 * and deal_id; position p maps to index p minus chantItems.length().
	 */
	private JSONArray dianpingItems = new JSONArray();
	/**
	 * Last object fetched by getView for each kind; these are shared across calls and overwritten
	 * by the next getView of that kind.
	 */
	private JSONObject item,dianpingItem;
	
	private Activity mActivity;
	public GoodsAdapter(Activity acitvity){
		this.mActivity=acitvity;
	}
	
    @Override
    public int getCount() {
        return chantItems.length()+dianpingItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
        	// Same split as getView: with 3 chantItems and 2 dianpingItems, position 4 returns
        	// dianpingItems index 1. An out-of-range position is logged and null is returned.
        	item = position<chantItems.length() ? chantItems.get(position) : dianpingItems.get(position-chantItems.length());
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {

        ImageView ivPicture;
        TextView simpleName;
        TextView allName;
        RatingBar rating;
        TextView price_now;
        TextView price_old;
        TextView near_me;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	ViewHolder holder;
        try {
            // Only the object for this position's kind is refreshed; the other field keeps
            // whatever an earlier call left in it.
            if(position < chantItems.length()){
            	item = chantItems.getJSONObject(position);
            }else{
            	dianpingItem=dianpingItems.getJSONObject(position-chantItems.length());
            }
        	
    		
            if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_goods_item, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.goodsLogo);
				holder.simpleName = (TextView) convertView.findViewById(R.id.simpleName);
				holder.allName = (TextView) convertView.findViewById(R.id.allName);
				holder.rating = (RatingBar) convertView.findViewById(R.id.goodsRank);
				holder.price_now = (TextView) convertView.findViewById(R.id.price_now);
				holder.price_old = (TextView) convertView.findViewById(R.id.price_old);
				holder.near_me=(TextView)convertView.findViewById(R.id.near_me);
                convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            
          //畅吃
            if(position<chantItems.length()){
				// Both branches set near_me visibility and every other field, because a recycled
				// row may last have shown the other kind.
				holder.near_me.setVisibility(View.GONE);
				holder.simpleName.setText(item.getString("ServiceName"));
				holder.allName.setText(item.getString("Detail"));
				// getInt drops any fraction, so a rank of 3.7 shows 3 stars.
				holder.rating.setRating(item.getInt("Rank"));
				// Prices get two decimals after the ￥ sign: 12.5 gives "￥12.50".
				holder.price_now.setText(String.format("￥%.2f", item.getDouble("Price")));
				holder.price_old.setText(String.format("￥%.2f",item.getDouble("OriginalPrice")));
				// setFlags replaces the paint's flags rather than adding to them, leaving only
				// strike-through and anti-aliasing on the old price.
				holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
				
                holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);

				String imageUrl1 = item.getString("ServicePic");
				ImageManager2.from(mActivity).displayImage(holder.ivPicture,imageUrl1, R.mipmap.invite_reg_no_photo);
                
				
				// A new listener is set on every bind so a recycled row opens the item now at its
				// position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The item is re-read at click time from the captured position,
							// because the shared item field is overwritten by later getView calls.
							JSONObject item = chantItems.getJSONObject(position);
							String imageUrl = item.getString("ServicePic");
							NameValuePair infokey = new BasicNameValuePair("infokey", "1");
    						NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", item.getString("ServiceId"));
    						NameValuePair MerchantShopId = new BasicNameValuePair("merchantShopId", item.getString("MerchantShopId"));
    						NameValuePair logo = new BasicNameValuePair("logo", imageUrl);
				            IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class, infokey,merchantGoodsId,MerchantShopId,logo);
						} catch (JSONException e) {
							Log.e(TAG, "", e);
						}
						
					}
				});
			} else {// 点评
            	holder.near_me.setVisibility(View.VISIBLE);
				holder.simpleName.setText(dianpingItem.getString("title"));
				holder.allName.setText(dianpingItem.getString("description"));
				// The second kind has no rating, so zero stars are set to clear a recycled row's
				// stars.
				holder.rating.setRating((float) 0);
				
				holder.price_now.setText(String.format("￥%.2f", dianpingItem.getDouble("current_price")));
				holder.price_old.setText(String.format("￥%.2f",dianpingItem.getDouble("list_price")));
				holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
				//几公里得物品
				int distance=dianpingItem.getInt("distance");
				// Under 100 shows a fixed under-100m label, 100 to 999 shows the whole number with
				// "m", and 1000 or more shows kilometres.
				if(distance<100){
					holder.near_me.setText("小于100m");
				}else if(distance<1000){
					holder.near_me.setText(distance+"m");
				}else if(distance>=1000){
					// valueOf(distance, 3) is distance divided by 1000 exactly, and one decimal is
					// then kept with half-up rounding: 1250 gives 1.250 and then "1.3km", while
					// 1249 gives "1.2km".
					BigDecimal bd= BigDecimal.valueOf(distance, 3).setScale(1, BigDecimal.ROUND_HALF_UP);
					holder.near_me.setText(bd+"km");
				}
                holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);

				String imageUrl1 = dianpingItem.getString("s_image_url");
				ImageManager2.from(mActivity).displayImage(holder.ivPicture,imageUrl1, R.mipmap.invite_reg_no_photo);
                
				
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							JSONObject dianpingItem = dianpingItems.getJSONObject(position-chantItems.length());
							String imageUrl = dianpingItem.getString("s_image_url");
    						NameValuePair infokey = new BasicNameValuePair("infokey", "2");
    						NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", dianpingItem.getString("deal_id"));
    						// Second-kind items carry no shop id, so an empty merchantShopId is
    						// sent.
    						NameValuePair MerchantShopId = new BasicNameValuePair("merchantShopId", "");
    						NameValuePair logo = new BasicNameValuePair("logo", imageUrl);
				            IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class, infokey,merchantGoodsId,MerchantShopId,logo);
						} catch (JSONException e) {
							Log.e(TAG, "", e);
						}
						
					}
				});
			}
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return convertView;
    }
    
    
    public void clearData() {
        chantItems = new JSONArray();
        dianpingItems = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * Drops only the second block, leaving chantItems and their positions as they were.
     */
    public void clearDianpingData() {
        dianpingItems = new JSONArray();
        notifyDataSetChanged();
    }


    public void setDatas(JSONArray datas) {
        if (datas != null) {
            chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new filtered array, so the caller's array is not changed, leaving out items whose
     * current_price is zero or below. getDouble throws on a missing or non-numeric price, and
     * dianpingItems then stays as it was.
     */
    public void setDianpingDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
			JSONArray jSONArray = new JSONArray();
			for (int i = 0; i < datas.length(); i++) {
				if (datas.getJSONObject(i).getDouble("current_price")>0.0) {
					jSONArray.put(datas.get(i));
				}
			}
			dianpingItems = jSONArray;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place with the same price filter; if a later item throws, the items already
     * appended stay and no notification is sent.
     */
    public void addDingpingDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                if (datas.getJSONObject(i).getDouble("current_price")>0.0) {
                	dianpingItems.put(datas.get(i));
				}
            }
            notifyDataSetChanged();
        }
    }
    @Override
	public void onClick(View v) {
	}
}
