/*
 * Shows fan-club merchant rows from a JSONArray, each with the merchant's logo, name and remark
 * and a red-packet button whose text and state depend on the record's Canget code. The activity
 * supplies data through setDatas, addDatas or clearData, and supplies a ListItemClickHelp3 through
 * the constructor. getView binds each recycled row through its ViewHolder and attaches three click
 * listeners. Each listener forwards the row position, the clicked view's id, a string value, the
 * row's picture view and AccountTotal to that callback. Pressing the receive button also switches
 * the row to its claimed look before the callback runs.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.fans.ListItemClickHelp3;
import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 粉丝会
public class MFansMainAdapter extends BaseAdapter {
	private static String TAG = "MFansMainAdapter";

	private Activity mActivity;

	/**
	 * Starts empty; setDatas replaces it with the caller's array and addDatas appends to whichever
	 * array is current.
	 */
	private JSONArray chantItems = new JSONArray();
	private LinearLayout imageview;
	private ImageView gridImage;
	/**
	 * Written by the receive-button listener of any row, so it holds the Adpublic URL from the
	 * most recent press.
	 */
	private String imageUrl;
	/**
	 * The one callback that receives every click from the logo, picture and receive button of
	 * every row.
	 */
	private ListItemClickHelp3 clickHelp;

	public MFansMainAdapter(Activity activity,ListItemClickHelp3 myclick) {
		this.mActivity = activity;
		this.clickHelp = myclick;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object objects = null;
		try {
			objects = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return objects;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		try {
			// the view passed to the click callback is the recycled view as received
			final View view = convertView;
			final JSONObject item = chantItems.getJSONObject(position);
			final ViewHolder holder;
			// Only a new row is inflated and looked up; a recycled row returns its ViewHolder from
			// the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_main_item, null);
				holder.image_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.add_image);
				holder.fans_money = (TextView) convertView.findViewById(R.id.fans_money);
				holder.data_layout = (LinearLayout) convertView.findViewById(R.id.shuju_layout);
				holder.bg_layout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
				holder.fans_shop_image = (CircleImageView) convertView.findViewById(R.id.fans_shop);
				holder.receive_money = (Button) convertView.findViewById(R.id.receive_money);
				holder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
				holder.fans_remark = (TextView) convertView.findViewById(R.id.fans_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Canget "0" enables a red button and shows the daily amount, so AccountTotal "5"
			// gives 今日可领取5元红包. "2" and "3" disable the button on a white background and show the
			// bare amount. Any other value is drawn as claimed: the data layout is hidden and the
			// picture from Adpublic is shown with a + before the amount. Every branch sets both
			// layouts' visibility, because a recycled row may carry the other state.
			if(item.getString("Canget").equals("0")){

				holder.receive_money.setText("可领取");
				holder.receive_money.setBackgroundResource(R.drawable.bg_btn_red);
				holder.data_layout.setVisibility(View.VISIBLE);
				holder.image_layout.setVisibility(View.GONE);
				holder.receive_money.setEnabled(true);
				holder.fans_money.setText("今日可领取"+item.getString("AccountTotal")+"元红包");
			}else if(item.getString("Canget").equals("2")){
				holder.receive_money.setText("下周可领");
				holder.data_layout.setVisibility(View.VISIBLE);
				holder.image_layout.setVisibility(View.GONE);
				holder.receive_money.setBackgroundResource(R.color.background_white);
				holder.receive_money.setEnabled(false);
				holder.fans_money.setText(item.getString("AccountTotal"));
			}else if(item.getString("Canget").equals("3")){
				holder.receive_money.setText("红包暂停");
				holder.data_layout.setVisibility(View.VISIBLE);
				holder.image_layout.setVisibility(View.GONE);
				holder.receive_money.setBackgroundResource(R.color.background_white);
				holder.receive_money.setEnabled(false);
				holder.fans_money.setText(item.getString("AccountTotal"));
			}else{
				holder.receive_money.setText("已领取");
				holder.receive_money.setBackgroundResource(R.color.background_white);
				holder.receive_money.setEnabled(false);
				holder.data_layout.setVisibility(View.GONE);
				holder.image_layout.setVisibility(View.VISIBLE);
				holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.fans_money.setText("+"+item.getString("AccountTotal"));
				ImageManager2.from(mActivity).displayImage(holder.ivPicture, item.getString("Adpublic"),R.mipmap.ad_no);
			}
			holder.fans_name.setText(item.getString("MerchantName"));
			holder.fans_remark.setText(item.getString("ztinfo"));
			ImageManager2.from(mActivity).displayImage(holder.fans_shop_image, item.getString("Logo"),R.mipmap.invite_reg_no_photo);
			// Holds the background layout of the row bound most recently; each getView call
			// overwrites it.
			imageview=holder.bg_layout;
			// gridImage now points at this row's picture, but the click callbacks pass their own
			// row's picture, so they are not affected by whichever row was bound most
			// recently.
			gridImage=holder.ivPicture;

			// Captured as final locals for the listeners below. Each bind sets new listeners on
			// the holder's views, so a recycled row reports the item it currently shows.
			final  String imageurl=item.getString("AdAdress");
			final String merchantid=item.getString("MerchantID");
			final String account=item.getString("AccountTotal");
			// Switches the row to the claimed look first, then calls the callback with MerchantID,
			// then loads the Adpublic picture. Only the views change and the JSON record does not,
			// so the next bind of this position draws from Canget again.
			holder.receive_money.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					holder.data_layout.setVisibility(View.GONE);
					holder.image_layout.setVisibility(View.VISIBLE);
					holder.receive_money.setBackgroundResource(R.color.background_white);
					holder.receive_money.setEnabled(false);
					holder.receive_money.setText("已领取");
					// The first argument is the view getView received, which is null when the row
					// was inflated in that call.
					clickHelp.onClick(view, parent, position, holder.receive_money.getId(), merchantid, holder.ivPicture,account);

					// If Adpublic is missing, the exception is printed and imageUrl keeps whatever
					// an earlier press stored.
					try {
						imageUrl = item.getString("Adpublic");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl,R.mipmap.ad_no);
				}
			});
			// The picture click passes AdAdress as the string, where the other two listeners pass
			// MerchantID.
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickHelp.onClick(view, parent, position, holder.ivPicture.getId(), imageurl, holder.ivPicture, account);
				}
			});
			// Passes the same MerchantID as the receive button; the callback can tell the two
			// apart only by the view id.
			holder.fans_shop_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickHelp.onClick(view,parent,position,holder.fans_shop_image.getId(),merchantid,holder.ivPicture,account);
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	public void clearData() {
		// A new empty array is assigned, leaving any array given to setDatas unchanged.
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		// Null is ignored and the current rows stay.
		if (datas != null) {
			chantItems = datas;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray datas) throws JSONException {
		if (datas != null) {
			// Appends in order without duplicate checks; a failing datas.get leaves the earlier
			// appends in place and skips the redraw.
			for (int i = 0; i < datas.length(); i++) {
				chantItems.put(datas.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's views, including the picture and layouts the click listeners change
	 * directly.
	 */
	static class ViewHolder {
		Button receive_money;
		TextView fans_money;
		TextView fans_name;
		TextView fans_remark;
		ImageView ivPicture;
		LinearLayout data_layout;
		LinearLayout image_layout;
		CircleImageView fans_shop_image;
		LinearLayout bg_layout;
	}
}
