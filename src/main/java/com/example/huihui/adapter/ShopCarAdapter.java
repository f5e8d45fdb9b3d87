/*
 * Binds shopping-cart entries from a JSONArray to list rows with a selection checkbox, picture,
 * name, current and struck-through old price, and an amount with plus and minus buttons. Selection
 * state and the running total live in static fields shared with the ShopCar activity: isSelect
 * holds one flag per position and must be filled by the caller before rows are drawn, and priceSum
 * changes as boxes are ticked, its value written to the activity's price_sum view. The plus and
 * minus buttons pass the new amount for the row's ServiceId to the activity's option method. Data
 * is replaced, appended or cleared through three methods that then call notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.ui.ShopCar;
import com.example.huihui.util.ImageManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Owning activity, used for its price_sum view, its option method and as the image loader's
	 * context.
	 */
	private ShopCar mActivity;
	static class ViewHolder {
		ImageView ivPicture;
		TextView  goodsName;
		TextView price_now;
		TextView price_old;
		TextView goodsNumber;
		ImageButton num_minus;
		ImageButton num_plus;
		CheckBox checkBox_select;
	} 

	private static String TAG = "OrderAdapter";

	private JSONArray chantItems = new JSONArray();
	/**
	 * Static, so selection flags outlive row recycling and adapter instances;
	 * isSelect.get(position) in getView throws if the vector is shorter than the data.
	 */
	public static Vector<Boolean> isSelect = new Vector<Boolean>();
	public static List<String> shopCarIds = new ArrayList<String>();
	/**
	 * Sum of price times amount over ticked rows; for price 12.5 and amount 2, ticking adds 25.0
	 * and unticking subtracts it again.
	 */
	public static double priceSum = 0;

	@Override
	public int getCount() {
		return chantItems.length();
	}
	
	public ShopCarAdapter(ShopCar mActivity){
		this.mActivity = mActivity;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		JSONObject item = null;
		ViewHolder holder = null;
        try {
        	item = chantItems.getJSONObject(position);
        	

            if(convertView == null){
            	holder = new ViewHolder();
            	convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.shop_car_item, null);
            	holder.checkBox_select = (CheckBox) convertView.findViewById(R.id.checkBox_select);
            	holder.ivPicture=(ImageView)convertView.findViewById(R.id.goodsLogo);
            	holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
            	holder.price_now=(TextView)convertView.findViewById(R.id.price_now);
            	holder.price_old=(TextView)convertView.findViewById(R.id.price_old);
            	holder.goodsNumber = (TextView)convertView.findViewById(R.id.goodsNumber);
            	holder.num_minus=(ImageButton)convertView.findViewById(R.id.num_minus);
            	holder.num_plus=(ImageButton)convertView.findViewById(R.id.num_plus);
                convertView.setTag(holder);
            }else{
	            holder = (ViewHolder)convertView.getTag();
            }
            
            // Detach the listener of a recycled row so restoring the check state does not touch its old position
            holder.checkBox_select.setOnCheckedChangeListener(null);
            // setChecked is called only when the state differs, and with no listener attached at
            // this point priceSum stays unchanged while a row is rebound.
            if(isSelect.get(position)){
            	if(!holder.checkBox_select.isChecked()){
            		holder.checkBox_select.setChecked(true);
            	}
            }else{
            	if(holder.checkBox_select.isChecked()){
            		holder.checkBox_select.setChecked(false);
            	}
            }
            
            
            holder.goodsName.setText(item.getString("ServiceName"));
            holder.price_now.setText(item.getString(("Price")));
            // Price and amount are captured at bind time, so the checkbox listener adds or removes
            // the values the row had when last drawn.
            final double price = Double.parseDouble(item.getString("Price"));
            final int num = Integer.parseInt(item.getString("Amount"));
            holder.price_old.setText(item.getString("OldPric"));
            // setFlags replaces the paint's flags, leaving strike-through and anti-aliasing on for
            // the old price.
            holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);

            holder.goodsNumber.setText(item.getString("Amount"));
            String imageUrl = "";
            imageUrl = item.getString("ServiceLog");
            final String serviceId = item.getString("ServiceId");
         
            holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
    		ImageManager2.from(mActivity).displayImage(
    				holder.ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
            // Final copy so the click listeners can read this row's amount text.
            final ViewHolder holder1 = holder;
            holder.num_plus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blank amount is treated as 1 before parsing; apart from that, the click
					// does not change the displayed amount itself.
					if(holder1.goodsNumber.getText().toString().equals("")){
						holder1.goodsNumber.setText("1");
					}
					int number = Integer.parseInt(holder1.goodsNumber.getText().toString().trim());
					number++;
					// From any amount of 1 or more the new value is at least 2, so an amount of 3
					// sends "4" to option.
					if(number>1){
						mActivity.option(serviceId, number+"");
					}
				}
			});
            holder.num_minus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder1.goodsNumber.getText().toString().equals("")){
						holder1.goodsNumber.setText("1");
					}
					int number = Integer.parseInt(holder1.goodsNumber.getText().toString().trim());
					number--;
					// An amount of 1 would become 0, which is not sent, so minus never requests
					// fewer than one; an amount of 3 sends "2".
					if(number>0){
						mActivity.option(serviceId, number+"");
					}
				}
			});
            holder.checkBox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking adds this row's price times amount to priceSum and unticking
					// subtracts it; the total is then shown with two decimals and the flag for
					// this position is stored.
					if (isChecked) {
						priceSum = priceSum + price*num;
						mActivity.price_sum.setText(String.format("%.2f",priceSum) );
						isSelect.set(position, true);
					} else {
						priceSum = priceSum - price*num;
						mActivity.price_sum.setText(String.format("%.2f",priceSum));
						isSelect.set(position, false);
					}
				}
			});
        	
        } catch (JSONException e) {
        	// A missing key is logged and the row is returned with whatever was bound before the
        	// failing field.
        	Log.e(TAG, "", e);
        }
        return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray items) {
		if (items != null) {
			// Null keeps the current rows; the array is held without copying, and isSelect is not
			// resized here.
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
}
