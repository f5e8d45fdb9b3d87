/*
 * Flattens two JSON arrays into one ListView: merchant objects, each followed by the services in
 * its "SvcList" array, then, if any deals are present, a single header row and the dianpingItems
 * deals. getCount, getItem and getItemViewType each recompute the merchant section size from
 * scratch and map a flat position to a merchant, service, header or deal. getView relies on that
 * mapping to pick one of two layouts and bind fields. Header rows are disabled, tapping an item
 * row opens MerchantGoodsDetail with ids from that row, and the setters replace or extend the
 * arrays and refresh the list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.ui.MerchantGoodsDetail;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearGoodsAdapter extends BaseAdapter {
	private Activity mActivity;
	private static String TAG = NearGoodsAdapter.class.getSimpleName();
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Size of the merchant section (merchants plus services), written by getView before binding;
	 * positions below it are merchant rows, the rest belong to the dianping section.
	 */
	private int count;

	/**
	 * Merchant objects; each must carry a "SvcList" array for the position arithmetic in getCount,
	 * getItem and getItemViewType to line up.
	 */
	private JSONArray chantItems = new JSONArray();

	private JSONArray dianpingItems = new JSONArray();
	/**
	 * Row objects last bound by getView; each call overwrites them, so the click listeners fetch
	 * getItem(position) again instead of reading these.
	 */
	private JSONObject item;
	private JSONObject dianpingItem;
	private List<Integer> postions = new ArrayList<Integer>();

	public NearGoodsAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Example: merchants with 3 and 1 services give 2 + 4 = 6 rows; five deals add 5 rows plus 1
	 * header, for 12. The header is counted only when the deal array is non-empty.
	 */
	@Override
	public int getCount() {

		int total = chantItems.length();
		if (chantItems != null && chantItems.length() != 0) {
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray jArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					total += jArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (dianpingItems != null && dianpingItems.length() != 0) {
			total += dianpingItems.length();
			total++;// 大众点评标题
		}
		return total;
	}

	/**
	 * Maps a flat position to its object: the merchant at the start of its block, a service inside
	 * it, null for the dianping header, or a deal after the header.
	 */
	@Override
	public Object getItem(int position) {
		Object o = null;
		if (chantItems == null || position < 0 || position > getCount()) {
			return o;
		}
		// total is the merchant section size, which is also the position of the dianping header.
		int total = chantItems.length();
		if (chantItems != null && chantItems.length() != 0) {
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray jArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					total += jArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (position < total) {
			int categroyFirstIndex = 0;
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray itemArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					// A block is the merchant row plus its services; with merchants A (3 services)
					// and B (1), A spans 0 to 3 and B spans 4 to 5, so position 5 gives
					// categoryIndex 1, B's first service.
					int size = itemArray.length() + 1;
					int categoryIndex = position - categroyFirstIndex;
					if (categoryIndex < size) {
						return categoryIndex == 0 ? chantItems
								.getJSONObject(i)
								: itemArray
										.getJSONObject(categoryIndex - 1);
					}
					categroyFirstIndex += size;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (position > total) {
			try {
				o = dianpingItems.getJSONObject(position - total - 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * Returns TYPE_CATEGORY_ITEM for the first row of each merchant block and for the dianping
	 * header at position total, otherwise TYPE_ITEM (1).
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = 1;
		if (chantItems == null || position < 0 || position > getCount()) {
			return viewType;
		}
		int total = chantItems.length();
		if (chantItems != null && chantItems.length() != 0) {
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray jArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					total += jArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (position < total) {
			int categroyFirstIndex = 0;
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray itemArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					int size = itemArray.length() + 1;
					int categoryIndex = position - categroyFirstIndex;
					// Once position lies inside an earlier block, later blocks give negative
					// offsets that never equal 0, so the loop ends and falls through to TYPE_ITEM.
					if (categoryIndex == 0) {
						return TYPE_CATEGORY_ITEM;
					}
					categroyFirstIndex += size;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (position == total) {
			return TYPE_CATEGORY_ITEM;
		}
		return viewType;
	}

	/**
	 * With two types, ListView hands getView only a convertView inflated for the same type, so the
	 * header branch never gets a ViewHolder row and the reverse.
	 */
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recomputes the merchant section size so the branches below can tell merchant rows from
		// dianping rows.
		count = chantItems.length();// 商户

		if (chantItems != null && chantItems.length() != 0) {
			for (int i = 0; i < chantItems.length(); i++) {
				try {
					JSONArray jArray = chantItems.getJSONObject(i)
							.getJSONArray("SvcList");
					count += jArray.length();// 产品
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		ViewHolder holder = null;
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_CATEGORY_ITEM:
			JSONObject object = null;
			try {
				// Only merchant headers have an object; the dianping header at position count is
				// labelled with fixed text instead.
				if (position < count) {
					object = (JSONObject) getItem(position);
				}
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.near_item_header, null);
				}
				TextView categoryLabel = (TextView) convertView
						.findViewById(R.id.mctName);
				if (position < count) {
					categoryLabel.setText(object.getString("MctName"));
				} else {
					categoryLabel.setText("大众点评");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case TYPE_ITEM:
			try {
				// Reads from whichever array the position falls in; only one of the two fields is
				// refreshed per call.
				if (position < count) {
					item = (JSONObject) getItem(position);
				} else {
					dianpingItem = (JSONObject) getItem(position);
				}
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.near_goods_item, null);

					holder.ivPicture = (ImageView) convertView
							.findViewById(R.id.goodsLogo);
					holder.simpleName = (TextView) convertView
							.findViewById(R.id.simpleName);
					holder.allName = (TextView) convertView
							.findViewById(R.id.allName);

					holder.rating = (RatingBar) convertView
							.findViewById(R.id.goodsRank);
					holder.price_now = (TextView) convertView
							.findViewById(R.id.price_now);
					holder.price_old = (TextView) convertView
							.findViewById(R.id.price_old);
					holder.near_me = (TextView) convertView
							.findViewById(R.id.near_me);
					holder.lv_goods = (LinearLayout) convertView
							.findViewById(R.id.lv_goods);
					holder.lv_more = (LinearLayout) convertView
							.findViewById(R.id.lv_more);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Both branches set every field, including near_me visibility and the rating,
				// because a recycled row may last have shown the other kind of item.
				if (position < count) {
					holder.near_me.setVisibility(View.GONE);
					holder.simpleName.setText(item.getString("ServiceName"));
					holder.allName.setText(item.getString("Detail"));
					// Rank arrives as a string and is parsed to a whole number; a non-numeric
					// value throws NumberFormatException, which the JSONException catch does not
					// cover.
					holder.rating.setRating(Integer.parseInt(item
							.getString("Rank")));
					holder.price_now.setText(String.format("￥%.2f",
							item.getDouble("Price")));
					holder.price_old.setText(String.format("￥%.2f",
							item.getDouble("OriginalPrice")));
					// setFlags replaces the paint's flags, leaving only strike-through and
					// anti-aliasing on.
					holder.price_old.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					holder.ivPicture.setScaleType(ScaleType.FIT_XY);
					String imageUrl = item.getString("ServicePic");
					ImageManager2.from(mActivity).displayImage(
							holder.ivPicture, imageUrl,
							R.mipmap.invite_reg_no_photo);

					// A new listener is set on each bind; it calls getItem(position) at click time
					// and opens MerchantGoodsDetail with infokey 1, the service and shop ids, the
					// picture and type 2.
					holder.lv_goods.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								JSONObject obj = (JSONObject) getItem(position);
								NameValuePair infokey = new BasicNameValuePair(
										"infokey", "1");
								NameValuePair merchantGoodsId = new BasicNameValuePair(
										"merchantGoodsId",
										obj.getString("ServiceId"));
								NameValuePair MerchantShopId = new BasicNameValuePair(
										"merchantShopId",
										obj.getString("MerchantShopId"));
								NameValuePair logo = new BasicNameValuePair(
										"logo", obj.getString("ServicePic"));
								NameValuePair type = new BasicNameValuePair(
										"type", "2");
								IntentUtil.pushActivityAndValues(mActivity,
										MerchantGoodsDetail.class,
										infokey,
										merchantGoodsId,
										MerchantShopId,
										logo,
										type);
							} catch (JSONException e) {
								Log.e(TAG, "", e);
							}
						}
					});
				} else {
					holder.near_me.setVisibility(View.VISIBLE);
					holder.simpleName.setText(dianpingItem.getString("title"));
					holder.allName.setText(dianpingItem
							.getString("description"));
					holder.rating.setRating(0);
					holder.price_now.setText(String.format("￥%.2f",
							dianpingItem.getDouble("current_price")));
					holder.price_old.setText(String.format("￥%.2f",
							dianpingItem.getDouble("list_price")));
					holder.price_old.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					// Distance is shown in three ranges: below 100 a fixed label, below 1000 whole
					// metres, otherwise kilometres with one decimal.
					int distance = dianpingItem.getInt("distance");
					if (distance < 100) {
						holder.near_me.setText("小于100m");
					} else if (distance < 1000) {
						holder.near_me.setText(distance + "m");
					} else if (distance >= 1000) {
						// valueOf(distance, 3) divides by 1000, so 1250 becomes 1.250, which
						// rounds half up to 1.3 and shows "1.3km"; 1249 shows "1.2km".
						BigDecimal dis = BigDecimal.valueOf(distance, 3);
						BigDecimal dis1 = dis.setScale(1, BigDecimal.ROUND_HALF_UP);
						holder.near_me.setText(dis1 + "km");
					}
					holder.ivPicture.setScaleType(ScaleType.FIT_XY);
					String imageUrl = dianpingItem.getString("s_image_url");
					ImageManager2.from(mActivity).displayImage(
							holder.ivPicture, imageUrl,
							R.mipmap.invite_reg_no_photo);

					// Deals open the same screen with infokey 2, the deal id, an empty shop id and
					// no type pair.
					holder.lv_goods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject dianpingItem = (JSONObject) getItem(position);
								NameValuePair infokey = new BasicNameValuePair(
										"infokey", "2");
								NameValuePair merchantGoodsId = new BasicNameValuePair(
										"merchantGoodsId",
										dianpingItem.getString("deal_id"));
								NameValuePair MerchantShopId = new BasicNameValuePair(
										"merchantShopId", "");
								NameValuePair logo = new BasicNameValuePair(
										"logo",
										dianpingItem.getString("s_image_url"));
								IntentUtil.pushActivityAndValues(mActivity,
										MerchantGoodsDetail.class,
										infokey,
										merchantGoodsId,
										MerchantShopId,
										logo);
							} catch (JSONException e) {
								Log.e(TAG, "", e);
							}
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;

		default:
			break;
		}
		return convertView;

	}

	private class ViewHolder {
		ImageView ivPicture;
		TextView simpleName;
		TextView allName;
		TextView price_now;
		TextView price_old;
		TextView near_me;
		RatingBar rating;
		LinearLayout lv_goods;
		LinearLayout lv_more;
	}

	/**
	 * Returning false makes ListView ask isEnabled for each row, which disables both kinds of
	 * header row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	/**
	 * Resets both sections; clearDianpingData below resets only the deals and leaves the
	 * merchants.
	 */
	public void clearData() {
		chantItems = new JSONArray();
		dianpingItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void clearDianpingData() {
		dianpingItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's array itself, so a later addDatas appends into that same array; null is
	 * ignored with no refresh.
	 */
	public void setDatas(JSONArray items) {
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends element by element and refreshes once at the end; a JSONException from items stops
	 * the copy and skips the refresh.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public void setDianpingDatas(JSONArray items) {
		if (items != null) {
			dianpingItems = items;
			notifyDataSetChanged();
		}
	}

	public void addDingpingDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				dianpingItems.put(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
