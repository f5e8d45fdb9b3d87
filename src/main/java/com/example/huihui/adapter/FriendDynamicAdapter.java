/*
 * Binds a JSON array of social feed posts to rows of an XListView and handles every tap inside a
 * row. The outer adapter holds the posts, and getView inflates or recycles a row, fills it
 * according to the post's DynamicType, and attaches fresh click listeners. The like button and the
 * comment popup start PraiseTask and ReplyTask, which post to the server and then patch the
 * visible row before asking the list to refresh. The fields current_position and Contents carry
 * state from a tap to the task that finishes later, so a second tap made before a task completes
 * changes which row that task patches.
 */
package com.example.huihui.adapter;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.Bimp;
import com.example.huihui.ui.ForwardDynamic;
import com.example.huihui.ui.MerchantGoodsDetail;
import com.example.huihui.ui.OtherDynamic;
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

/**
 * List adapter whose items are the JSONObjects in chantItems; it also owns the comment popup, the
 * view holder and the two network tasks.
 */
@SuppressLint("ResourceAsColor")
public class FriendDynamicAdapter extends BaseAdapter implements OnClickListener {

	private static String TAG = "FriendDynamicAdapter";
	private Activity mActivity;
	/**
	 * Backing data read by getCount, getItem and getView. It starts empty so getCount returns 0
	 * before any data arrives.
	 */
	private JSONArray chantItems = new JSONArray();
	private GridViewAdapter gridViewAdapter;
	/**
	 * Trimmed comment text from the popup's send button, read again by ReplyTask.onPostExecute to
	 * show the new comment without waiting for the refresh.
	 */
	private String Contents;
	private SelectPicPopupWindow menuWindow;
	private XListView listview;
	/**
	 * Adapter position of the row whose like or comment button was tapped last; the popup and both
	 * tasks use it to find that row again.
	 */
	private int current_position;
	/**
	 * Comment count at the time of the tap, capped at 3: 0 for none, 1 or 2 as is, and 3 for three
	 * or more.
	 */
	private int req;

	public FriendDynamicAdapter(Activity activity, XListView listview) {
		this.mActivity = activity;
		this.listview = listview;
	}

	/**
	 * Swaps in a new empty array rather than emptying the old one, then redraws so the list shows
	 * no rows.
	 */
	public void clearData() {
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and keeps the current data; otherwise the given array becomes the
	 * backing array itself and the list redraws.
	 */
	public void setDatas(JSONArray items) {
		if (items != null) {
			this.chantItems = items;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each element in order to the existing array, for paging; with 10 rows held and 5
	 * passed in, getCount becomes 15. A null argument does nothing.
	 */
	public void addDatas(JSONArray items) throws JSONException {
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				this.chantItems.put(items.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	/**
	 * Returns null instead of throwing when the position has no element, after logging the
	 * JSONException.
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any missing key that getString or getJSONArray needs throws a JSONException and sends the
	 * whole row to the catch at the end. Because every listener captures this call's position and
	 * item, they are attached again on each bind, so a recycled row never acts on the post it
	 * showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		try {
			final JSONObject item = chantItems.getJSONObject(position);
			// Read before any view work, so a post without DynamicPraise fails early and never
			// leaves a half-filled row.
			final JSONArray zanList = item.getJSONArray("DynamicPraise");
			// A view with no tag is the bare placeholder made in the catch below, so it must be
			// replaced by a freshly inflated row instead of being cast to ViewHolder.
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

				holder.zanNames = (TextView) convertView
						.findViewById(R.id.zanNames);

				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.goodsName);
				holder.goodsDetail = (TextView) convertView
						.findViewById(R.id.goodsDetail);
				holder.noScrollgridview = (GridView) convertView
						.findViewById(R.id.listview_item_gridview);
				holder.zan = (ImageView) convertView.findViewById(R.id.zan);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.pinglun = (ImageView) convertView
						.findViewById(R.id.pinglun);
				holder.btnMore = (Button) convertView
						.findViewById(R.id.btnMore);
				holder.main = (LinearLayout) convertView
						.findViewById(R.id.main);
				holder.lv_huihuiShare = (LinearLayout) convertView
						.findViewById(R.id.lv_huihuiShare);
				holder.lvZanPeople = (LinearLayout) convertView
						.findViewById(R.id.lvZanPeople);
				holder.lvpinglunPeople = (LinearLayout) convertView
						.findViewById(R.id.lvpinglunPeople);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Cleared first because the names are appended below, and a recycled row would
			// otherwise keep the previous post's names.
			holder.zanNames.setText("");
			holder.nick.setText(item.getString("NickName"));

			final String fromType = item.getString("FormDynamicType");
			final String Type = item.getString("DynamicType");
			final String FormTitle = item.getString("FormTitle");
			String iszanString = item.getString("IsPraise");
			// "0" hides the praise row; any other value shows it and lists each NickName from
			// DynamicPraise, each one preceded by a space.
			if (iszanString.equals("0")) {
				holder.lvZanPeople.setVisibility(View.GONE);
			} else {
				holder.lvZanPeople.setVisibility(View.VISIBLE);
				for (int i = 0; i < zanList.length(); i++) {
					JSONObject zan = zanList.getJSONObject(i);
					String zanname = zan.getString("NickName");
					holder.zanNames.append(" " + zanname);
				}
			}

			// The five branches differ in what they show: an original post shows its own text and
			// a picture grid, a forwarded post adds the source author and text, and the share
			// types show the share card with the first picture, title and subtitle.
			if (item.getString("DynamicType").equals("OriginalDyn")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.content.setText(item.getString("Contents"));
				holder.lv_huihuiShare.setVisibility(View.GONE);
				// The grid is hidden only when both picture lists are empty. The adapter is still
				// built from DynamicPicList alone.
				if (item.getJSONArray("DynamicPicList").length() == 0
						&& item.getJSONArray("ForwardingDynPicList").length() == 0) {
					holder.noScrollgridview.setVisibility(View.GONE);
				} else {
					holder.noScrollgridview.setVisibility(View.VISIBLE);
				}
				// The top row uses GridViewAdapter mode 0 only while Bimp.dynamic is 1 and
				// Bimp.drr is not empty. Every other row, and the top row otherwise, uses mode 1.
				if (Bimp.dynamic == 1 && Bimp.drr.size() != 0 && position == 0) {
					gridViewAdapter = new GridViewAdapter(mActivity,
							item.getJSONArray("DynamicPicList"), 0);
				} else {
					gridViewAdapter = new GridViewAdapter(mActivity,
							item.getJSONArray("DynamicPicList"), 1);
				}
				if (gridViewAdapter != null) {
					holder.noScrollgridview.setAdapter(gridViewAdapter);
				}
			} else if (item.getString("DynamicType").equals("ForwardingDyn")) {

				holder.type.setText("");
				holder.otherNick.setVisibility(View.VISIBLE);
				holder.otherContent.setVisibility(View.VISIBLE);
				// A non-empty comment gets a trailing "|" so that it stands apart from the quoted
				// source shown in otherNick and otherContent.
				if (!item.getString("Contents").equals("")) {
					holder.content.setText(item.getString("Contents") + "|");
				} else {
					holder.content.setText("");
				}
				holder.otherNick.setText(item.getString("FormNickName"));
				holder.otherContent
						.setText(":" + item.getString("ForwardingContents"));
				// An empty FormTitle means the forwarded post was a plain post, so its pictures go
				// to the grid. A title means it was a share, so the share card is built from the
				// Form* fields instead.
				if (FormTitle.equals("")) {
					holder.lv_huihuiShare.setVisibility(View.GONE);
					holder.noScrollgridview.setVisibility(View.VISIBLE);
					gridViewAdapter = new GridViewAdapter(mActivity,
							item.getJSONArray("ForwardingDynPicList"), 1);
					if (gridViewAdapter != null) {
						holder.noScrollgridview.setAdapter(gridViewAdapter);
					}
				} else {
					holder.lv_huihuiShare.setVisibility(View.VISIBLE);
					holder.noScrollgridview.setVisibility(View.GONE);
					// The share card shows the first picture of the forwarded post's list, as
					// chosen by CommonUtil.firstPic.
					String imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
					holder.ivLogo.setScaleType(ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(holder.ivLogo,
							imageUrl, R.color.bg_background);
					holder.goodsName.setText(item.getString("FormTitle"));
					holder.goodsDetail.setText(item.getString("FormSubTitle"));
				}
			} else if (item.getString("DynamicType").equals("SvcShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);

				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			} else if (item.getString("DynamicType").equals("DianPingShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);

				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			} else if (item.getString("DynamicType").equals("WebViewShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);

				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}
			else {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);

				holder.content.setText(item.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo,
						imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item.getString("SubTitle"));
			}
			holder.date.setText(item.getString("CreateDate"));

			// Opens the full-size viewer at the tapped index with the whole picture list passed as
			// a JSON string, then plays the slide-in animation.
			holder.noScrollgridview
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int arg2, long arg3) {
							try {
								JSONArray picList = new JSONArray();
								// The type is read again at tap time: an original post uses its
								// own pictures, and every other type uses ForwardingDynPicList.
								if (item.getString("DynamicType").equals(
										"OriginalDyn")) {
									picList = item.getJSONArray("DynamicPicList");
								} else {
									picList = item
											.getJSONArray("ForwardingDynPicList");
								}
								Intent series = new Intent(mActivity,
										ShowBigPictrue.class);
								series.putExtra("position", arg2);
								series.putExtra("picList", picList.toString());
								mActivity.startActivity(series);
								mActivity
										.overridePendingTransition(
												R.anim.base_slide_right_in,
												R.anim.base_slide_remain);
							} catch (JSONException e) {
								Log.e(TAG, "", e);
							}
						}
					});

			
			// Routes a tap on the share card to the page for what was shared. Other types do
			// nothing on a tap.
			holder.lv_huihuiShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String ImgUrl = ""; // 图片地址
					String go_goodsId = ""; // 跳往另一个界面的id
					String go_shopId = "";
					String web_title = "";
					String web_url = ""; // 商品链接
					try {
						// The post's own type is checked before the forwarded type. If Type
						// matches, the post's own fields are used; otherwise the Form* fields of
						// the forwarded share are used.
						if (Type.equals("SvcShare")|| fromType.equals("SvcShare")) {
							if (Type.equals("SvcShare")) {
								ImgUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
								go_goodsId = item.getString("ServiceID");
								go_shopId = item.getString("MerchantShopID");
							} else {
								ImgUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
								go_goodsId = item.getString("FormSvcId");
								go_shopId = item
										.getString("FormMerchantShopId");
							}
							NameValuePair infokey = new BasicNameValuePair(
									"infokey", "1");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", go_goodsId);
							NameValuePair MerchantShopId = new BasicNameValuePair(
									"merchantShopId", go_shopId);
							NameValuePair logo = new BasicNameValuePair("logo",
									ImgUrl);
							IntentUtil.pushActivityAndValues(mActivity,
									MerchantGoodsDetail.class, infokey,
									merchantGoodsId, MerchantShopId, logo);
						} else if (Type.equals("DianPingShare")|| fromType.equals("DianPingShare")) {
							if (Type.equals("DianPingShare")) {
								ImgUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
								go_goodsId = item.getString("DealId");
							} else {
								ImgUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
								go_goodsId = item.getString("FormdealId");
							}
							NameValuePair infokey = new BasicNameValuePair(
									"infokey", "2");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", go_goodsId);
							NameValuePair MerchantShopId = new BasicNameValuePair(
									"merchantShopId", go_shopId);
							NameValuePair logo = new BasicNameValuePair("logo",
									ImgUrl);
							IntentUtil.pushActivityAndValues(mActivity,
									MerchantGoodsDetail.class, infokey,
									merchantGoodsId, MerchantShopId, logo);
						}else if (Type.equals("WebViewShare")|| fromType.equals("WebViewShare")) {
							if (Type.equals("WebViewShare")) {
								web_title = item.getString("SubTitle");
								web_url = item.getString("WebUrl");
							} else {
								web_title = item.getString("FormSubTitle");
								web_url = item.getString("FormWebUrl");
							}
							NameValuePair Title = new BasicNameValuePair(
									"title", web_title);
							NameValuePair Url = new BasicNameValuePair("url",
									web_url);
							IntentUtil.pushActivityAndValues(mActivity,
									ShareWebActivity.class, Title, Url);
						}
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			});

			// Only the two newest comments are drawn, taken from the end of the array, with the
			// last element placed on the first line.
			final JSONArray pinglunList = item.getJSONArray("DynamicComment");
			if (pinglunList != null && pinglunList.length() != 0) {
				holder.lvpinglunPeople.setVisibility(View.VISIBLE);
				// With 1 or 2 comments the "more" button is hidden. With 3 or more it is shown,
				// and tapping it or the comment area opens the full list.
				if (pinglunList.length() < 3) {
					holder.btnMore.setVisibility(View.GONE);
					if (pinglunList.length() == 1) {
						// A single comment sits at index 0 (length 1 minus 1), and the second line
						// is hidden.
						JSONObject onePing = pinglunList.getJSONObject(pinglunList
								.length() - 1);
						holder.nickOne.setVisibility(View.VISIBLE);
						holder.nickSec.setVisibility(View.GONE);
						holder.nickOne.setText(onePing.getString("NickName") + ":"
								+ onePing.getString("Contents"));
					} else {
						// With two comments, index 1 goes to the first line and index 0 to the
						// second.
						JSONObject onePing = pinglunList.getJSONObject(pinglunList
								.length() - 1);
						JSONObject secPing = pinglunList.getJSONObject(pinglunList
								.length() - 2);
						holder.nickOne.setVisibility(View.VISIBLE);
						holder.nickSec.setVisibility(View.VISIBLE);
						holder.nickOne.setText(onePing.getString("NickName") + ":"
								+ onePing.getString("Contents"));
						holder.nickSec.setText(secPing.getString("NickName") + ":"
								+ secPing.getString("Contents"));
					}
				} else {
					// For example, with 5 comments, index 4 fills nickOne and index 3 fills
					// nickSec.
					holder.btnMore.setVisibility(View.VISIBLE);
					holder.nickOne.setVisibility(View.VISIBLE);
					holder.nickSec.setVisibility(View.VISIBLE);
					JSONObject onePing = pinglunList.getJSONObject(pinglunList
							.length() - 1);

					JSONObject secPing = pinglunList.getJSONObject(pinglunList
							.length() - 2);
					holder.nickOne.setText(onePing.getString("NickName") + ":"
							+ onePing.getString("Contents"));
					holder.nickSec.setText(secPing.getString("NickName") + ":"
							+ secPing.getString("Contents"));
				}
			} else {
				holder.nickOne.setVisibility(View.GONE);
				holder.nickSec.setVisibility(View.GONE);
				holder.btnMore.setVisibility(View.GONE);
				holder.lvpinglunPeople.setVisibility(View.GONE);
			}

			holder.from.setText("来自:" + item.getString("Source"));
			// The cancel label mirrors IsPraise: empty when the user has not liked the post, and
			// "取消" when they have. PraiseTask toggles it in place after a successful request.
			String Praise = item.getString("IsPraise");
			if (Praise.equals("0")) {
				holder.cancel.setText("");
			} else {
				holder.cancel.setText("取消");
			}

			holder.ivPicture.setScaleType(ScaleType.FIT_XY);
			String imageUrl = item.getString("PhotoMidUrl");
			ImageManager2.from(mActivity).displayImage(holder.ivPicture,
					imageUrl, R.color.bg_background);
			final String MemberID = item.getString("MemberID");
			// Tapping the avatar opens that member's own feed, keyed by the captured MemberID.
			holder.ivPicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NameValuePair memberId = new BasicNameValuePair("memberId",
							MemberID);
					IntentUtil.pushActivityAndValues(mActivity,
							OtherDynamic.class, memberId);
				}

			});
			final String dynamicId = item.getString("DynamicID");
			// Reads the post from chantItems again at tap time, so it sends whatever sits at this
			// position now rather than the object captured during binding.
			holder.btnMore.setOnClickListener(new OnClickListener() {
				@Override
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
				@Override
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

			// Records the row before starting the task, because PraiseTask uses current_position
			// when it finishes to locate the row on screen.
			holder.zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					current_position = position;
					new PraiseTask().execute(dynamicId);
				}
			});

			// Passes the post as captured during binding, serialised to a string, to the forward
			// screen.
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NameValuePair dynamic = new BasicNameValuePair("dynamic",
							item.toString());
					IntentUtil.pushActivityAndValues(mActivity,
							ForwardDynamic.class, dynamic);
				}
			});
			// Order matters here: current_position is set before the popup is built, because its
			// constructor scrolls the list to that position.
			holder.pinglun.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					current_position = position;
					if (pinglunList == null || pinglunList.length() == 0) {
						req = 0;
					} else if (pinglunList.length() == 1) {
						req = 1;
					} else if (pinglunList.length() == 2) {
						req = 2;
					} else {
						req = 3;
					}
					menuWindow = new SelectPicPopupWindow(mActivity, dynamicId);
					menuWindow.showAtLocation((View)
							mActivity.findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
	 * Bottom popup with a text field for writing a comment on one post; sending starts ReplyTask
	 * with the post id and the text.
	 */
	public class SelectPicPopupWindow extends PopupWindow {
		private View mMenuView;

		@SuppressLint("InflateParams")
		public SelectPicPopupWindow(final Activity context,
				final String dynamicId) {
			super(context);
			// Pans the window rather than resizing it, so the keyboard does not squeeze the list
			// while the popup is open.
			context.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Uses the same offset of 2 that the tasks use when they map current_position to a
			// child view.
			listview.setSelection(current_position + 2);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.edit_popupwindows, null);
			final EditText content = (EditText) mMenuView
					.findViewById(R.id.et_content);
			Button btnSend = (Button) mMenuView.findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the adapter field, not a local, so that ReplyTask.onPostExecute
					// can show the same text later.
					Contents = content.getText().toString().trim();
					if (TextUtils.isEmpty(Contents)) {
						ToastUtil.showShortToast(mActivity, "请输入评论内容");
					} else {
						new ReplyTask()
								.execute(dynamicId, Contents);
						final InputMethodManager im = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						dismiss();
					}
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// A focusable popup takes key input, which the EditText needs for typing.
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom);
			// A fully transparent background drawable is set so the popup draws no frame of its
			// own.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
			// On finger up above the top of ll_popup, the keyboard is hidden and the popup closes.
			// Taps inside the panel leave it open.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = mMenuView.findViewById(R.id.ll_popup)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							final InputMethodManager im = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							dismiss();
						}
					}
					// Returning true consumes every touch on the root view, including those that
					// do not close the popup.
					return true;
				}
			});
			content.setFocusable(true);

		}

	}

	/**
	 * Cached child views of one row, stored as the row's tag so that recycled rows skip
	 * findViewById. The tasks also read it back from a visible row to update it.
	 */
	static class ViewHolder {
		TextView nick;
		TextView date;
		TextView content;
		TextView otherNick;
		TextView nickOne;
		TextView nickSec;
		TextView otherContent;
		TextView type;
		TextView from;
		TextView cancel;
		ImageView ivPicture;
		GridView noScrollgridview;
		TextView goodsName;
		TextView goodsDetail;
		ImageView zan;
		ImageView share;
		ImageView pinglun;
		LinearLayout main;
		Button btnMore;
		TextView zanNames;
		ImageView ivLogo;
		LinearLayout lv_huihuiShare;
		LinearLayout lvZanPeople, lvpinglunPeople;
	}

	/**
	 * Sends a like request for one post id and, on success, flips the cancel label of the tapped
	 * row before refreshing the list.
	 */
	private class PraiseTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if anything fails, including a network error or a reply that is not JSON;
			// onPostExecute then shows the generic error toast.
			JSONObject response = null;
			try {
				// 提交请求
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair dynamicid = new BasicNameValuePair("dynamicid",
						params[0]);

				// Posts the member id from shared preferences, the server key and the post id
				// taken from params[0]. The reply must be a JSON object with a boolean "status".
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/Praise.ashx", uid, key, dynamicid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Runs on every result to close any wait dialog still on screen.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(
						mActivity,
						mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Turns the adapter position into a child index of the visible rows. For
						// example, with current_position 3 and first visible position 4, the child
						// index is 3 + 2 - 4 = 1.
						int visiblePos = listview.getFirstVisiblePosition();
						View view = listview.getChildAt(current_position + 2
								- visiblePos);
						// the row may have scrolled out of sight meanwhile
						if (view != null) {
							ViewHolder holder = new ViewHolder();
							holder = (ViewHolder) view.getTag();
							Log.d(TAG, "holder:" + holder);
							// A local toggle that gives quick feedback; startRefresh then reloads
							// the data from the server.
							if (holder.cancel.getText().toString().equals("")) {
								holder.cancel.setText("取消");
							} else {
								holder.cancel.setText("");
							}
						}
						// Called even when the row was not found, so the list still reloads and
						// shows the new like state.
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
	 * Posts a comment for a post id and text given as params[0] and params[1], behind a wait
	 * dialog, then shows the comment in the row before refreshing.
	 */
	@SuppressLint("NewApi")
	private class ReplyTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed first thing in onPostExecute, whether
			// the request succeeded or failed.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// 提交请求
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair dynamicID = new BasicNameValuePair("dynamicID",
						params[0]);
				NameValuePair toMemberID = new BasicNameValuePair("toMemberID",
						"0");
				NameValuePair contents = new BasicNameValuePair("contents",
						params[1]);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiSpace/DynamicComment.ashx", uid, key, dynamicID,
						toMemberID, contents);
				// A network failure or a reply that is not JSON leaves response null and leads to
				// the error toast.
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
				ToastUtil.showLongToast(
						mActivity,
						mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Same mapping as in PraiseTask. It relies on current_position still
						// naming the row that opened the popup.
						int visiblePos = listview.getFirstVisiblePosition();
						View view = listview.getChildAt(current_position + 2
								- visiblePos);
						// the row may have scrolled out of sight meanwhile
						if (view != null) {
							ViewHolder holder = new ViewHolder();
							holder = (ViewHolder) view.getTag();
							String nickName = SharedPreferenceUtil
									.getSharedPreferenceValue(mActivity,
											Constants.NICK);
							// Puts the new comment into the first empty line. If both lines
							// already hold text, it only shows the "more" button and leaves the
							// full list to the refresh.
							if (holder.nickOne.getText().toString() == null
									|| holder.nickOne.getText().toString()
											.equals("")) {
								holder.nickOne.setVisibility(View.VISIBLE);
								holder.nickOne.setText(nickName + ":" + Contents);
							} else if (holder.nickSec.getText().toString() == null
									|| holder.nickSec.getText().toString()
											.equals("")) {
								holder.nickSec.setVisibility(View.VISIBLE);
								holder.nickSec.setText(nickName + ":" + Contents);
							} else {
								Log.d(TAG,
										"nickOne:"
												+ holder.nickOne.getText()
														.toString());
								Log.d(TAG,
										"nickSec:"
												+ holder.nickSec.getText()
														.toString());
								// Both comment lines are taken, so the button is shown to point to
								// the complete list.
								holder.btnMore.setVisibility(View.VISIBLE);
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

	/**
	 * Scrolls the list so that the tapped view's top edge becomes the new scroll offset.
	 */
	@Override
	public void onClick(View v) {
		listview.scrollTo(0, v.getTop());
	}

}
