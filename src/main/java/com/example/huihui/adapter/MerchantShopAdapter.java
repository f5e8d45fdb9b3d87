/*
 * Lists shops from a JSON array, using one of three key sets chosen by the key given at
 * construction. Key 1 reads ShopName, Address, OpeningHours and Phone; key 2 reads name, address
 * and telephone; any other value reads MctShop-prefixed keys. Each row shows name, address,
 * opening hours and phone, and gets two listeners: the call button passes the row's phone to
 * MerchantShop.callPhone, and the address area opens BaiduMapActivity with the row's coordinates.
 * The listeners capture the row's own object because the item, dianpingItem and ticketItem fields
 * are overwritten on each getView call. setDatas, addDatas and clearData update the array and
 * request a redraw.
 */
package com.example.huihui.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.chat.activity.BaiduMapActivity;
import com.example.huihui.ui.MerchantShop;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantShopAdapter extends BaseAdapter implements View.OnClickListener {

	private static String TAG = "MerchantShopAdapter";

	/**
	 * Host activity: it receives callPhone requests, serves as the Context for the map Intent and
	 * starts it with a slide transition.
	 */
	private MerchantShop merchantShop;
	private JSONArray chantItems = new JSONArray();
	/**
	 * Exactly one of these three is written per getView, depending on key, and each holds the row
	 * bound most recently, not the row a listener belongs to.
	 */
	private JSONObject item;
	private JSONObject dianpingItem;
	private JSONObject ticketItem;
	
	/**
	 * Selects the key set for every row and every listener; nothing changes it after construction.
	 */
	private int key;

	public MerchantShopAdapter(MerchantShop m,int key) {
		merchantShop = m;
		this.key=key;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// An index outside the array is logged and null is returned.
			object = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if(key==1){
				item = chantItems.getJSONObject(position);
			}else if(key==2){
				dianpingItem= chantItems.getJSONObject(position);
			}else{
				ticketItem = chantItems.getJSONObject(position);
			}
			// the listeners below must use this row's data, not the last bound row
			final JSONObject rowItem = chantItems.getJSONObject(position);
			
			ViewHolder holder;
			// New rows are inflated and their views looked up once; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.merchant_shop_item, null);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.shopAddress= (TextView) convertView
						.findViewById(R.id.shopAddress);
				holder.shopOpenTime = (TextView) convertView
						.findViewById(R.id.shopOpenTime);
				holder.askTel= (TextView) convertView
						.findViewById(R.id.askTel);
				holder.lv_shopAddress = (LinearLayout) convertView
						.findViewById(R.id.lv_shopAddress);
				holder.btnCall = (ImageButton) convertView
						.findViewById(R.id.btnCall);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(key==1){
				holder.shopName.setText(item.getString("ShopName"));
				holder.shopAddress.setText(item.getString("Address"));
				holder.shopOpenTime.setText("营业时间："+item.getString("OpeningHours"));
				holder.askTel.setText("咨询电话："+item.getString("Phone"));
			}else if(key==2){
				holder.shopName.setText(dianpingItem.getString("name"));
				holder.shopAddress.setText(dianpingItem.getString("address"));
				// This key set reads no opening-hours field, so only the label is shown.
				holder.shopOpenTime.setText("营业时间:");
				holder.askTel.setText("咨询电话："+dianpingItem.getString("telephone"));
			}else{
				holder.shopName.setText(ticketItem.getString("MctShopName"));
				holder.shopAddress.setText(ticketItem.getString("MctShopAdress"));
				holder.shopOpenTime.setText("营业时间："+ticketItem.getString("MctShopOpeningHours"));
				holder.askTel.setText("咨询电话："+ticketItem.getString("MctShopPhone"));
			}

			// A new listener replaces the previous one on each bind, so a recycled row's button
			// always targets the row now shown.
			holder.btnCall.setOnClickListener(new android.view.View.OnClickListener(){  
				  
	            public void onClick(View v) {  
	            	try {
	        			if(key==1){
	        				String phone = rowItem.getString("Phone");
		        			merchantShop.callPhone(phone);
	        			}else if(key==2){
	        				String phone =rowItem.getString("telephone");
		        			merchantShop.callPhone(phone);
	        			}else{
	        				String phone =rowItem.getString("MctShopPhone");
	        				merchantShop.callPhone(phone);
	        			}	
	        		} catch (JSONException e) {
	        			Log.e(TAG, "", e);
	        		}
	            }  
	        });  
			
			holder.lv_shopAddress.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					try {
						if(key==1){
							// Coordinates arrive as strings and are parsed, MapY giving latitude
							// and MapX longitude; "31.23" becomes 31.23.
							double latitude = Double.parseDouble(rowItem.getString("MapY"));
							double longitude = Double.parseDouble(rowItem.getString("MapX"));
							// The address extra is always sent empty, so the map screen works only
							// from the coordinates.
							String address ="";
							Intent approvalIntent = new Intent(merchantShop, BaiduMapActivity.class);

							approvalIntent.putExtra("latitude", latitude);
							approvalIntent.putExtra("longitude", longitude);
							approvalIntent.putExtra("address", address);

							merchantShop.startActivity(approvalIntent);
							// overridePendingTransition takes effect only when called right after
							// startActivity, which is why it follows immediately.
							merchantShop.overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_remain);
						}else if(key==2){
							double latitude = Double.parseDouble(rowItem.getString("latitude"));
							double longitude = Double.parseDouble(rowItem.getString("longitude"));
							String address ="";
							Intent approvalIntent = new Intent(merchantShop, BaiduMapActivity.class);

							approvalIntent.putExtra("latitude", latitude);
							approvalIntent.putExtra("longitude", longitude);
							approvalIntent.putExtra("address", address);

							merchantShop.startActivity(approvalIntent);
							merchantShop.overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_remain);
						}else{
							// This key set takes latitude from MctShopMapY but longitude from
							// MctMapX.
							double latitude = Double.parseDouble(rowItem.getString("MctShopMapY"));
							double longitude = Double.parseDouble(rowItem.getString("MctMapX"));
							String address ="";
							Intent approvalIntent = new Intent(merchantShop, BaiduMapActivity.class);

							approvalIntent.putExtra("latitude", latitude);
							approvalIntent.putExtra("longitude", longitude);
							approvalIntent.putExtra("address", address);

							merchantShop.startActivity(approvalIntent);
							merchantShop.overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_remain);									
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			// A missing key or bad position ends binding here; the listeners set so far stay
			// attached and the view is still returned.
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray jsonArray) {
		// Null input keeps the current rows and skips the redraw.
		if (jsonArray == null) {
			return;
		}
		chantItems = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * Appends each element in order, then requests one redraw.
	 */
	public void addDatas(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			chantItems.put(jsonArray.get(i));
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView shopName;
		TextView shopAddress;
		TextView shopOpenTime;
		TextView askTel;
		LinearLayout lv_shopAddress;
		ImageButton btnCall;
	}

	@Override
	public void onClick(View arg0) {

	}
}
