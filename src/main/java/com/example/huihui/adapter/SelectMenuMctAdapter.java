/*
 * Binds a JSON array of merchant objects to rows that show shop name, monthly sales, distance,
 * delivery fee, rating, logo and three optional promotion lines. getView inflates a row once,
 * stores its views in a ViewHolder kept as the row tag, and refills that holder on reuse, so each
 * optional section has its visibility set on every bind. setDatas replaces the array, addDatas
 * appends further pages to it, and clearData swaps in an empty one, each followed by
 * notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMenuMctAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "SelectVIPCardAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;

	public SelectMenuMctAdapter(Activity activity) {
		mActivity = activity;
	}

	public int getCount() {
		return chantItems.length();
	}

	/**
	 * Returns the raw element at position after printing the position, or null after logging when
	 * the index is out of range.
	 */
	public Object getItem(int position) {
		System.out.println("po是几：" + position);
		Object item = null;

		try {
			item = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A non-object element throws here; the exception is caught and logged, and
			// convertView is returned unchanged.
			JSONObject item = chantItems.getJSONObject(position);

			ViewHolder holder;

			// 创建视图并填充数据
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_menu_mct_select_item, null);

				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.startMoney = (TextView) convertView
						.findViewById(R.id.startMoney);
				holder.monthNum = (TextView) convertView
						.findViewById(R.id.monthNum);
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.sendTime);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.sendMoney = (TextView) convertView
						.findViewById(R.id.sendMoney);
				holder.firstBuy = (TextView) convertView
						.findViewById(R.id.firstBuy);
				holder.menuJian = (TextView) convertView
						.findViewById(R.id.menuJian);
				holder.menuSend = (TextView) convertView
						.findViewById(R.id.menuSend);
				holder.ivLogo = (ImageView) convertView
						.findViewById(R.id.ivLogo);
				holder.menuEvaluateRank = (RatingBar) convertView
						.findViewById(R.id.menuEvaluateRank);
				holder.lv_first = (LinearLayout) convertView
						.findViewById(R.id.lv_first);
                holder.lv_jian = (LinearLayout) convertView
                        .findViewById(R.id.lv_jian);
                holder.lv_send = (LinearLayout) convertView
                        .findViewById(R.id.lv_send);
                holder.lv_qsPrice = (LinearLayout) convertView
                        .findViewById(R.id.lv_qsPrice);
                holder.lv_psTime = (LinearLayout) convertView
                        .findViewById(R.id.lv_psTime);
                holder.lv_psPrice = (LinearLayout) convertView
                        .findViewById(R.id.lv_psPrice);


				// The holder is kept as the row tag so that a reused row skips the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.shopName.setText(item.optString("MerchantShopName"));

            // IsZCWaiMai "1" shows the delivery-fee line, and ModelType "0" also shows the minimum
            // order and the delivery time. Each branch sets every section's visibility because a
            // recycled row still carries the previous merchant's state.
            if(item.optString("IsZCWaiMai").equals("1")){
                holder.lv_psPrice.setVisibility(View.VISIBLE);

                if(item.optString("ModelType").equals("0")){
                    holder.lv_qsPrice.setVisibility(View.VISIBLE);
                    holder.lv_psTime.setVisibility(View.VISIBLE);
                    holder.startMoney.setText(item.optString("QsPrice"));
                    holder.sendTime.setText(item.optString("PsMinutes") + "分钟送达");
                }else{
                    holder.lv_qsPrice.setVisibility(View.GONE);
                    holder.lv_psTime.setVisibility(View.GONE);
                }
            }else{//不支持外卖
                holder.lv_psPrice.setVisibility(View.GONE);
                holder.lv_qsPrice.setVisibility(View.GONE);
                holder.lv_psTime.setVisibility(View.GONE);
            }


			holder.monthNum.setText("月售" + item.optString("LastMonthSales")
					+ "单");

			// Distance is shown in meters below 1 and in kilometers from 1 up. For example, 0.4567
			// is truncated to 456米, and 1.26 is rounded half-up to one decimal as 1.3千米. A
			// non-numeric value throws NumberFormatException, which the JSONException handler does
			// not catch.
			if (item.optString("Distance") == null|| item.optString("Distance").equals("")) {
				holder.distance.setVisibility(View.GONE);
			} else {

				holder.distance.setVisibility(View.VISIBLE);
				double distance = Double.parseDouble(item
						.optString("Distance"));
				if (distance < 1) {
					holder.distance.setText((int) ((distance * 1000) / 1) + "米");
				} else if (distance >= 1) {
					BigDecimal bd = new BigDecimal(distance);
					bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
					holder.distance.setText(bd + "千米");
				}

			}
			// The fee text is set even when its line is hidden, so the row already holds the text
			// if a later bind shows the line.
			holder.sendMoney.setText("配送费" + item.optString("PsPrice") + "元");
			// optInt drops any fraction, so a Score of 4.5 sets rating 4.
			holder.menuEvaluateRank.setRating(item.optInt("Score"));
			holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			String logoUrl = item.optString("Logo");

			// Loads the logo through ImageManager2 using the activity given at construction, with
			// a placeholder resource passed for the view.
			ImageManager2.from(mActivity).displayImage(holder.ivLogo,
					logoUrl, R.mipmap.invite_reg_no_photo);
			// Each promotion flag equal to "1" shows its section and fills its text; the 满X减Y
			// label is built from Man and Jian.
			if (item.optString("IsZCFirstBuy").equals("1")) {
				holder.lv_first.setVisibility(View.VISIBLE);
				holder.firstBuy.setText(item.optString("FirstBuyDesc"));
			} else {
				holder.lv_first.setVisibility(View.GONE);
			}
            if (item.optString("IsZCHowMuchLess").equals("1")) {
				holder.lv_jian.setVisibility(View.VISIBLE);
				holder.menuJian.setText("满"+item.optString("Man") + "减"
						+ item.optString("Jian"));
			} else {
				holder.lv_jian.setVisibility(View.GONE);
			}
            if (item.optString("IsZCMLZ").equals("1")) {
				holder.lv_send.setVisibility(View.VISIBLE);
				holder.menuSend.setText(item.optString("MLZDesc"));
			} else {
				holder.lv_send.setVisibility(View.GONE);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's array as is, so a later addDatas appends into that same array. A null
	 * argument is ignored.
	 */
	public void setDatas(JSONArray items) {

		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends each element in order with no duplicate check. A null argument adds nothing and
	 * skips the refresh.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		
		if (items != null) {
			
			for(int i=0;i<items.length();i++){
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		TextView shopName;
		TextView startMoney;
		TextView monthNum;
		TextView sendTime;
		TextView distance;
		TextView sendMoney;
		ImageView ivLogo;
		TextView firstBuy;
		TextView menuJian;
        TextView menuSend;
		RatingBar menuEvaluateRank;
		LinearLayout lv_first;
        LinearLayout lv_jian;
        LinearLayout lv_send;
        LinearLayout lv_qsPrice;
        LinearLayout lv_psTime;
        LinearLayout lv_psPrice;

	}
	

	public void onClick(View v) {

		

	}

}
