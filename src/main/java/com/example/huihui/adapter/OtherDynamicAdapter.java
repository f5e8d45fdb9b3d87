/*
 * Binds a JSON array of feed entries to rows of an XListView, picking each row's layout from its
 * DynamicType: an own post with a picture grid, a forwarded post, or a share card with logo, title
 * and subtitle. Each row routes taps to other activities (picture viewer, friend profile, comment
 * list, forward screen, goods detail or web page) and to two background tasks: PraiseTask toggles
 * a like, and ReplyTask posts a comment typed into SelectPicPopupWindow. The row click sets the
 * shared fields current_position and req just before the work starts, and the popup sets Contents.
 * On success a task patches the visible row through its ViewHolder and then asks the list to
 * refresh. Data enters through setDatas, addDatas or clearData, and each of these notifies the
 * list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.ForwardDynamic;
import com.example.huihui.ui.FriendDetail;
import com.example.huihui.ui.MerchantGoodsDetail;
import com.example.huihui.ui.PinglunDynamic;
import com.example.huihui.ui.R;
import com.example.huihui.ui.ShareWebActivity;
import com.example.huihui.ui.ShowBigPictrue;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDynamicAdapter extends BaseAdapter implements OnClickListener{

	// 上下文对象
	private Activity mActivity;

	/**
	 * Backing list; each element is read as a JSONObject by getView. It is replaced by setDatas
	 * and clearData and appended to by addDatas.
	 */
	private JSONArray chantItems = new JSONArray();
	private static String TAG = OtherDynamicAdapter.class.getSimpleName();
	private XListView listview;
	/**
	 * Trimmed text of the last comment sent from the popup; ReplyTask.onPostExecute reads it back
	 * to show in the row.
	 */
	private String Contents;
	/**
	 * Most recent comment popup; a new one is built on every tap of a row's comment icon.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Rebuilt for each row that shows a grid, so the field only ever holds the adapter of the last
	 * row bound.
	 */
	private GridViewAdapter gridViewAdapter;

	public OtherDynamicAdapter(Activity activity, XListView listview) {
		this.mActivity = activity;
		this.listview = listview;
	}

	public int getCount() {
		return chantItems.length();
	}

	/**
	 * Returns the raw element, or null when org.json throws for an out-of-range position (the
	 * exception is logged).
	 */
	public Object getItem(int position) {
		Object o = null;
		try {
			o = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		return o;
	}

	/**
	 * The id is the position itself, so ids are not stable once setDatas replaces the array.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject item = chantItems.getJSONObject(position);
			// DynamicPraise must be present; if it is missing, getJSONArray throws and the row
			// falls to the catch below.
			JSONArray zanList = item.getJSONArray("DynamicPraise");

			ViewHolder holder;

			// The placeholder View built in the catch has no tag, so it is never reused as a row;
			// a fresh row is inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.friend_dynamic_item, null);

				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.otherNick = (TextView) convertView
						.findViewById(R.id.otherNick);
				holder.otherContent = (TextView) convertView
						.findViewById(R.id.otherContent);
				holder.nickOne = (TextView) convertView
						.findViewById(R.id.nickOne1);
				holder.nickSec = (TextView) convertView
						.findViewById(R.id.nickSec);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.cancel = (TextView) convertView.findViewById(R.id.cancel);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
				holder.goodsDetail = (TextView) convertView.findViewById(R.id.goodsDetail);
				holder.noScrollgridview = (GridView) convertView
						.findViewById(R.id.listview_item_gridview);
				holder.zan = (ImageView) convertView.findViewById(R.id.zan);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.pinglun = (ImageView) convertView
						.findViewById(R.id.pinglun);
				holder.btnMore = (Button) convertView
						.findViewById(R.id.btnMore);
				holder.main = (LinearLayout) convertView.findViewById(R.id.main);
				holder.lv_huihuiShare = (LinearLayout) convertView.findViewById(R.id.lv_huihuiShare);
				holder.lvZanPeople = (LinearLayout) convertView.findViewById(R.id.lvZanPeople);
				holder.lvpinglunPeople = (LinearLayout) convertView.findViewById(R.id.lvpinglunPeople);
				holder.zanNames = (TextView) convertView.findViewById(R.id.zanNames);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Liker names are appended below, so a recycled row must start empty or it would keep
			// the previous entry's names.
			holder.zanNames.setText("");
			
			holder.nick.setText(item.getString("NickName"));
			
			final String fromType = item.getString("FormDynamicType");
			final String Type = item.getString("DynamicType");
			String FormTitle = item.getString("FormTitle");
			String iszanString = item.getString("IsPraise");
			// IsPraise "0" hides the liker strip. Otherwise each liker's NickName is appended with
			// a leading space; for example, likers A and B give " A B".
			if (iszanString.equals("0")) {
				holder.lvZanPeople.setVisibility(View.GONE);
			}else {
				holder.lvZanPeople.setVisibility(View.VISIBLE);
				for (int i = 0; i < zanList.length(); i++) {
					JSONObject zan = zanList.getJSONObject(i);
					String zanname = zan.getString("NickName");
					holder.zanNames.append(" "+zanname);
				}
			}

			// Every branch sets the visibility of otherNick, otherContent, the picture grid and
			// the share card, because a recycled row keeps whatever the last entry left.
			if (item.getString("DynamicType").equals("OriginalDyn")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.content.setText(item.getString("Contents"));
				holder.lv_huihuiShare.setVisibility(View.GONE);
				// The grid shows when either picture list has entries, but its adapter is fed from
				// DynamicPicList.
				if (item.getJSONArray("DynamicPicList").length() == 0 && item.getJSONArray("ForwardingDynPicList").length() == 0) {
					holder.noScrollgridview.setVisibility(View.GONE);
				}else {
					holder.noScrollgridview.setVisibility(View.VISIBLE);
				}
				
				gridViewAdapter = new GridViewAdapter(mActivity,
						item.getJSONArray("DynamicPicList"),1);
				if (gridViewAdapter != null) {
					holder.noScrollgridview.setAdapter(gridViewAdapter);
				}
				
			} else if(item.getString("DynamicType").equals("ForwardingDyn")){
				holder.type.setText("");
				holder.otherNick.setVisibility(View.VISIBLE);
				holder.otherContent.setVisibility(View.VISIBLE);
				// A non-empty own text gets a trailing "|", so the row reads as own text, then the
				// forwarded author, then ":" and the forwarded text.
				if (!item.getString("Contents").equals("")) {
					holder.content.setText(item.getString("Contents") + "|");
				}else {
					holder.content.setText("");
				}
				holder.otherNick.setText(item.getString("FormNickName"));
				holder.otherContent.setText(":"
						+ item.getString("ForwardingContents"));
				// An empty FormTitle marks a forwarded plain post, which shows its pictures in the
				// grid. A non-empty one marks a forwarded share, shown as a card with the first
				// forwarded picture and the Form title and subtitle.
				if (FormTitle.equals("")) {
					holder.lv_huihuiShare.setVisibility(View.GONE);
					holder.noScrollgridview.setVisibility(View.VISIBLE);
					gridViewAdapter = new GridViewAdapter(mActivity,
							item.getJSONArray("ForwardingDynPicList"),1);
					if (gridViewAdapter != null) {
						holder.noScrollgridview.setAdapter(gridViewAdapter);
					}
				}else {
					holder.lv_huihuiShare.setVisibility(View.VISIBLE);
					holder.noScrollgridview.setVisibility(View.GONE);
					String imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
					holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(holder.ivLogo,
							imageUrl, R.color.bg_background);
					holder.goodsName.setText(item.getString("FormTitle"));
					holder.goodsDetail.setText(item.getString("FormSubTitle"));
				}
				
				
			}else if (item.getString("DynamicType").equals("SvcShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}else if (item.getString("DynamicType").equals("DianPingShare")){
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}else if (item.getString("DynamicType").equals("WebViewShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}else {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}

			holder.date.setText(item.getString("CreateDate"));
			// Only OriginalDyn uses its own pictures; every other type opens the forwarded list.
			// The tapped index and the list serialized as a string go to ShowBigPictrue.
			holder.noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					try {
						JSONArray picList = new JSONArray();
						if (item.getString("DynamicType").equals("OriginalDyn")) {
							picList = item.getJSONArray("DynamicPicList");
						} else {
							picList = item.getJSONArray("ForwardingDynPicList");
						}
						Intent intent = new Intent(mActivity,
								ShowBigPictrue.class);
						intent.putExtra("position", arg2);
						intent.putExtra("picList", picList.toString());
						mActivity.startActivity(intent);
						// The transition must be set right after startActivity to apply to this
						// launch.
						mActivity.overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			});
			
			// The card routes by the entry's own type first, then by the forwarded type. A
			// forwarded share therefore opens the same target as the original, built from Form*
			// fields. When neither type matches any branch, the tap does nothing.
			holder.lv_huihuiShare.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try {
						if (Type.equals("SvcShare") || fromType.equals("SvcShare")) {
							String imageUrl = "";
							String suppliereId = "";
							String serviceId = "";
							if (Type.equals("SvcShare")) {
								imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
								serviceId = item.getString("ServiceID");
								suppliereId = item.getString("MerchantShopID");
							}else {
								imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
								serviceId = item.getString("FormSvcId");
								suppliereId = item.getString("FormMerchantShopId");
							}
							// infokey "1" carries a service id and shop id, while the
							// DianPingShare branch sends "2" with a deal id and an empty shop id,
							// all to the same detail screen.
							NameValuePair infokey = new BasicNameValuePair("infokey",
									"1");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", serviceId);
							NameValuePair MerchantShopId = new BasicNameValuePair(
									"merchantShopId", suppliereId);
							NameValuePair logo = new BasicNameValuePair(
									"logo", imageUrl);
							IntentUtil.pushActivityAndValues(
									mActivity, MerchantGoodsDetail.class,
									infokey, merchantGoodsId, MerchantShopId,logo);
							
						}else if(Type.equals("DianPingShare") || fromType.equals("DianPingShare")){
							String imageUrl = "";
							String dealId = "";
							if (Type.equals("DianPingShare")) {
								imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
								dealId = item.getString("DealId");
							}else {
								imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
								dealId = item.getString("FormdealId");
							}
							NameValuePair infokey = new BasicNameValuePair("infokey",
									"2");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", dealId);
							NameValuePair MerchantShopId = new BasicNameValuePair(
									"merchantShopId", "");
							NameValuePair logo = new BasicNameValuePair(
									"logo", imageUrl);
							IntentUtil.pushActivityAndValues(
									mActivity, MerchantGoodsDetail.class,
									infokey, merchantGoodsId, MerchantShopId,logo);
							
						}else if (Type.equals("WebViewShare") || fromType.equals("WebViewShare")) {
							String Url = "";
							String title = "";
							if (Type.equals("WebViewShare")) {
								title = item.getString("SubTitle");
								Url = item.getString("WebUrl");
							}else {
								title = item.getString("FormSubTitle");
								Url = item.getString("FormWebUrl");
							}
							NameValuePair Title = new BasicNameValuePair(
									"title", title);
							NameValuePair url = new BasicNameValuePair(
									"url", Url);
							IntentUtil.pushActivityAndValues(mActivity, ShareWebActivity.class,
									Title,url);
						}
						
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			});
			final JSONArray pinglunList = item
					.getJSONArray("DynamicComment");

			// Shows at most the two newest comments: nickOne gets the last element and nickSec the
			// one before it. btnMore appears only from three comments up; with five comments, for
			// example, nickOne shows index 4, nickSec index 3, and the button is visible.
			if (pinglunList != null && pinglunList.length() != 0) {
				holder.lvpinglunPeople.setVisibility(View.VISIBLE);
				if (pinglunList.length() < 3) {
					holder.btnMore.setVisibility(View.GONE);
					if (pinglunList.length() == 1) {
						JSONObject onePing = pinglunList.getJSONObject(pinglunList
								.length() - 1);
						holder.nickOne.setVisibility(View.VISIBLE);
						holder.nickSec.setVisibility(View.GONE);
						holder.nickOne
						.setText(onePing.getString("NickName")
								+ ":" + onePing.getString("Contents"));
					} else {
						JSONObject onePing = pinglunList.getJSONObject(pinglunList
								.length() - 1);
						JSONObject secPing = pinglunList.getJSONObject(pinglunList
								.length() - 2);
						holder.nickOne.setVisibility(View.VISIBLE);
						holder.nickSec.setVisibility(View.VISIBLE);
						holder.nickOne
						.setText(onePing.getString("NickName")
								+ ":" + onePing.getString("Contents"));
						holder.nickSec
						.setText(secPing.getString("NickName")
								+ ":" + secPing.getString("Contents"));
					}

				} else {
					holder.btnMore.setVisibility(View.VISIBLE);
					holder.nickOne.setVisibility(View.VISIBLE);
					holder.nickSec.setVisibility(View.VISIBLE);
					JSONObject onePing = pinglunList.getJSONObject(pinglunList
							.length() - 1);
					JSONObject secPing = pinglunList.getJSONObject(pinglunList
							.length() - 2);
					holder.nickOne.setText(onePing
							.getString("NickName")
							+ ":" + onePing.getString("Contents"));
					holder.nickSec.setText(secPing
							.getString("NickName")
							+ ":" + secPing.getString("Contents"));
				}
			} else {
				holder.nickOne.setVisibility(View.GONE);
				holder.nickSec.setVisibility(View.GONE);
				holder.btnMore.setVisibility(View.GONE);
				holder.lvpinglunPeople.setVisibility(View.GONE);
			}

			// The label prefix is fixed text; Source is appended unchanged.
			holder.from.setText("来自:" + item.getString("Source"));
			String Praise = item.getString("IsPraise");
			// The cancel label is empty when IsPraise is "0" and non-empty otherwise; PraiseTask
			// later flips it locally by testing for the empty string.
			if (Praise.equals("0")) {
				holder.cancel.setText("");
			} else {
				holder.cancel.setText("取消");
			}

			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = item.getString("PhotoMidUrl");
			ImageManager2.from(mActivity).displayImage(holder.ivPicture,
					imageUrl, R.mipmap.invite_reg_no_photo);
			
			// Captured as finals so the click listeners below can use this entry's ids after
			// getView returns.
			final String dynamicId = item.getString("DynamicID");
			final String memberId = item.getString("MemberID");
			holder.ivPicture.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					NameValuePair friendId = new BasicNameValuePair(
							"friendId", memberId);
					IntentUtil.pushActivityAndValues(mActivity,
							FriendDetail.class, friendId);
				}
			});
			// Both the more button and the comment strip re-read chantItems at tap time, so they
			// pass whatever sits at this position then, not the entry bound here.
			holder.btnMore.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try {
						JSONObject item = chantItems.getJSONObject(position);
						NameValuePair dynamic = new BasicNameValuePair(
								"dynamic", item.toString());
						IntentUtil.pushActivityAndValues(mActivity,
								PinglunDynamic.class, dynamic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.lvpinglunPeople.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					try {
						JSONObject item = chantItems.getJSONObject(position);
						NameValuePair dynamic = new BasicNameValuePair(
								"dynamic", item.toString());
						IntentUtil.pushActivityAndValues(mActivity,
								PinglunDynamic.class, dynamic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The row position goes into the shared field before the task starts, so onPostExecute
			// can find this row again.
			holder.zan.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					current_position = position;
					new PraiseTask().execute(dynamicId);
				}
			});

			// Unlike the comment listeners, this one sends the item captured when the row was
			// bound.
			holder.share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NameValuePair dynamic = new BasicNameValuePair(
							"dynamic", item.toString());
					IntentUtil.pushActivityAndValues(mActivity,
							ForwardDynamic.class, dynamic);
				}
			});
			
			holder.pinglun.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// req records the comment count, capped at 3, at tap time; ReplyTask uses it
					// to pick which line shows the new comment. Zero comments give 0 and five give
					// 3.
					current_position = position;
					
					if (pinglunList != null && pinglunList.length() != 0) {
						if (pinglunList.length() == 1) {
							req = 1;
						} else if (pinglunList.length() == 2) {
							req = 2;
						} else {
							req = 3;
						}
					} else {
						req = 0;
					}
					// The popup constructor reads current_position, so it must be built after the
					// assignment above.
					menuWindow = new SelectPicPopupWindow(mActivity, dynamicId);
					menuWindow.showAtLocation((View) mActivity
							.findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}
			});

		} catch (JSONException e) {
			Log.e(TAG, "", e);
			// A row left half bound would show another dynamic's data and act on it on a tap.
			convertView = new View(parent.getContext());
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row; it is stored as the row's tag and fetched again in
	 * getView and in both tasks.
	 */
	static class ViewHolder {
		ImageView ivLogo;
		ImageView ivPicture;
		TextView nick;
		TextView type;
		TextView date;
		TextView content;
		TextView otherContent;
		TextView nickOne;
		TextView nickSec;
		TextView goodsName;
		TextView goodsDetail;
		GridView noScrollgridview;
		TextView from;
		TextView otherNick;
		TextView cancel;
		ImageView zan;
		ImageView share;
		ImageView pinglun;
		Button btnMore;
		LinearLayout main;
		LinearLayout lv_huihuiShare;
		LinearLayout lvZanPeople;
		LinearLayout lvpinglunPeople;
		TextView zanNames;
	}
	/**
	 * Comment count (0 to 3) of the row whose comment icon was tapped last.
	 */
	private int req;

	/**
	 * Adapter position of the row whose like or comment icon was tapped last; it is shared by both
	 * tasks and the popup, and every later tap overwrites it.
	 */
	private int current_position;

	public void clearData() {
		// A new array is swapped in rather than emptying the old one, so an array passed earlier
		// to setDatas is left untouched.
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored: the old data stays and no notify happens. Otherwise the passed
	 * array itself becomes the backing list.
	 */
	public void setDatas(JSONArray items) {
		if (items != null) {
			chantItems = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * Elements are appended one by one. If items.get throws part way, the earlier ones stay
	 * appended and notifyDataSetChanged is skipped.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				chantItems.put(items.get(i));
			}

			notifyDataSetChanged();
		}
	}
	/**
	 * Bottom popup with a text field and send button for commenting on one entry.
	 */
	public class SelectPicPopupWindow extends PopupWindow {
		private View mMenuView;

		public SelectPicPopupWindow(final Activity context,
				final String dynamicId) {
			super(context);
			// Panning keeps the popup above the soft keyboard instead of resizing the activity
			// window.
			context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Scrolls the list to the tapped row using the same offset of two that both tasks add
			// when they look up the row with getChildAt.
			listview.setSelection(current_position + 2);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.edit_popupwindows, null);
			final EditText content = (EditText) mMenuView
					.findViewById(R.id.et_content);
			Button btnSend = (Button) mMenuView.findViewById(R.id.btnSend);
			// 发送按钮
			btnSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Stored in the adapter field so ReplyTask can show the same text once the
					// server accepts it. An empty entry only shows a toast and keeps the popup
					// open.
					Contents = content.getText().toString().trim();
					if (TextUtils.isEmpty(Contents)) {
						ToastUtil.showShortToast(mActivity, "请输入评论内容");
					} else {
						new ReplyTask().execute(dynamicId,Contents);
						InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dismiss();
					}
				}
			});
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可获得焦点
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				// A touch released above the top of ll_popup, outside the input panel, hides the
				// keyboard and dismisses the popup. Returning true consumes every touch on the
				// popup view.
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							dismiss();

						}
					}
					return true;
				}
			});
			
			content.setFocusable(true);
		}

	}
	/**
	 * Sets the list's scroll offset to the clicked view's top edge.
	 */
	@Override
	public void onClick(View arg0) {
		listview.scrollTo(0, arg0.getTop());
	}
	/**
	 * params[0] is the entry id and params[1] the comment text. A wait dialog is shown before the
	 * request and dismissed when it ends.
	 */
	private class ReplyTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;

			try {
				// The member id comes from shared preferences and the key from CommonUtil; both
				// are sent with every request.
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair dynamicID = new BasicNameValuePair("dynamicID",
						params[0]);
				NameValuePair toMemberID = new BasicNameValuePair("toMemberID",
						"0");
				NameValuePair contents = new BasicNameValuePair("contents",
						params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiSpace/DynamicComment.ashx", uid, key, dynamicID,
						toMemberID, contents);

				// Any failure, network or unparsable body, leaves the response null, which
				// onPostExecute turns into a generic error toast.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						int visiblePos = listview
								.getFirstVisiblePosition();
						// Maps the adapter position to a child of the list: with current_position
						// 5 and first visible position 4, the index is 5+2-4 = 3. A row scrolled
						// off screen gives null, and then only the refresh runs.
						View view = listview.getChildAt(current_position + 2
								- visiblePos);
						if (view != null) {
						ViewHolder holder = new ViewHolder();
						holder = (ViewHolder) (view.getTag());
						String nickName = SharedPreferenceUtil
								.getSharedPreferenceValue(mActivity,
										Constants.NICK);
						// With req 0 the new comment fills the first line, and with 1 it fills the
						// second. With 2 or 3 both lines are taken, so only the more button is
						// shown.
						if (req == 0) {
							holder.nickOne.setVisibility(View.VISIBLE);
							holder.nickOne.setText(nickName + ":" + Contents);

						} else if (req == 1) {
							holder.nickSec.setVisibility(View.VISIBLE);
							holder.nickSec.setText(nickName + ":" + Contents);

						} else {
							holder.btnMore.setVisibility(View.VISIBLE);
						}
						}
						// The refresh reloads the feed from the server; the local edits above only
						// cover the gap until then.
						listview.startRefresh();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}
	/**
	 * Sends the same member id and key as ReplyTask, plus the entry id. The result is read as a
	 * toggle, so the same call both likes and unlikes.
	 */
	private class PraiseTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;

			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair dynamicid = new BasicNameValuePair("dynamicid",
						params[0]);
				
				
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiSpace/Praise.ashx", uid, key, dynamicid);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						int visiblePos = listview.getFirstVisiblePosition();
						// Uses the same position-to-child mapping as ReplyTask; a row scrolled off
						// screen is skipped.
						View view = listview.getChildAt(current_position+2-visiblePos);
						if (view != null) {
						ViewHolder holder = new ViewHolder();
						holder = (ViewHolder) (view.getTag());
						Log.d(TAG, "holder:"+holder);
						// Flips the label between empty and its non-empty text to mirror the
						// toggle until the refresh brings the server state.
						if (holder.cancel.getText().toString().equals("")) {
							holder.cancel.setText("取消");
						}else {
							holder.cancel.setText("");
						}
						}
						listview.startRefresh();	
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}
}
