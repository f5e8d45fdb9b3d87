/*
 * Binds a JSON array of posts to list rows. Each row shows the poster's avatar and nickname, the
 * text, the likers, the two newest comments, and either a picture grid or a tappable link card,
 * chosen by the item's DynamicType. Taps on pictures, the card or the comments open other screens,
 * using values read from that row's JSON. The delete label opens a confirmation dialog whose
 * confirm button starts deleteTask. That task posts the id off the main thread and, when the
 * server reports success, rebuilds chantItems without that id and refreshes the list. getView, the
 * listeners, the data setters and the task all read or replace the one chantItems array.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDynamicAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static String TAG = "MyDynamicAdapter";

	/**
	 * Backing list for every row; getCount is its length, so the list is empty until setDatas or
	 * addDatas runs. clearData and a successful delete replace it with a new array, while addDatas
	 * appends to the current one in place.
	 */
	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	/**
	 * Overwritten on every bind that shows a grid, so it only ever refers to the adapter of the
	 * most recently bound row.
	 */
	private GridViewAdapter gridViewAdapter;

	private int current_position;

	public MyDynamicAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return chantItems.length();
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
		ViewHolder holder = null;
		try {
			// All binding sits in one try block, so a missing key or a value of the wrong type
			// anywhere below abandons the row and falls through to the catch at the end.
			final JSONObject item = chantItems.getJSONObject(position);
			// Read even when IsPraise is "0", so every item must carry a DynamicPraise array or
			// the row fails to bind.
			final JSONArray zanList = item.getJSONArray("DynamicPraise");
			// A null tag also covers the bare fallback View returned from the catch block: that
			// view is never reused as a holder row, and a fresh layout is inflated in its place.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.friend_dynamic_item, null);
				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.iv_logo);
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
				holder.noScrollgridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
				holder.zan = (ImageView) convertView.findViewById(R.id.zan);
				holder.share = (ImageView) convertView.findViewById(R.id.share);
				holder.pinglun = (ImageView) convertView
						.findViewById(R.id.pinglun);
				holder.btnMore = (Button) convertView.findViewById(R.id.btnMore);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.goodsName);
				holder.goodsDetail = (TextView) convertView
						.findViewById(R.id.goodsDetail);
				holder.lv_huihuiShare = (LinearLayout) convertView
						.findViewById(R.id.lv_huihuiShare);
				holder.ivLogo = (ImageView) convertView
						.findViewById(R.id.ivLogo);
				holder.lvZanPeople = (LinearLayout) convertView
						.findViewById(R.id.lvZanPeople);
				holder.lvpinglunPeople = (LinearLayout) convertView
						.findViewById(R.id.lvpinglunPeople);
				holder.zanNames = (TextView) convertView
						.findViewById(R.id.zanNames);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			// Required because the loop below appends rather than sets. Without the reset, a
			// recycled row would keep the previous item's likers; for likers A and B the text
			// becomes " A B".
			holder.zanNames.setText("");
			holder.nick.setText(item.getString("NickName"));
			final String fromType = item.getString("FormDynamicType");
			final String Type = item.getString("DynamicType");
			String FormTitle = item.getString("FormTitle");

			// IsPraise is compared as a string, so only an exact "0" hides the likers strip.
			if (item.getString("IsPraise").equals("0")) {
				holder.lvZanPeople.setVisibility(View.GONE);
			} else {
				holder.lvZanPeople.setVisibility(View.VISIBLE);
				for (int i = 0; i < zanList.length(); i++) {
					JSONObject zan = zanList.getJSONObject(i);
					String zanname = zan.getString("NickName");
					holder.zanNames.append(" " + zanname);
				}
			}

			// Each branch sets the visibility of the grid, the forwarded-text views and the link
			// card, because a recycled row keeps whatever the last branch left visible.
			if (item.getString("DynamicType").equals("OriginalDyn")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.content.setText(item
						.getString("Contents"));
				holder.lv_huihuiShare.setVisibility(View.GONE);

				// The grid is shown when either picture list is non-empty, but the adapter below
				// is always built from DynamicPicList.
				if (item.getJSONArray("DynamicPicList").length() != 0
						|| item.getJSONArray("ForwardingDynPicList").length() != 0) {
					holder.noScrollgridview.setVisibility(View.VISIBLE);

				} else {
					holder.noScrollgridview.setVisibility(View.GONE);
				}

				gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("DynamicPicList"),1);
				if (gridViewAdapter != null) {
					holder.noScrollgridview.setAdapter(gridViewAdapter);
				}

			} else if (item.getString("DynamicType").equals("ForwardingDyn")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.VISIBLE);
				holder.otherContent.setVisibility(View.VISIBLE);
				// The "|" separates the forwarder's own words from the forwarded text shown after
				// it. When the forwarder wrote nothing, no separator is added.
				if (!item.getString("Contents").equals("")) {
					holder.content.setText(item
							.getString("Contents")+"|");
				} else {
					holder.content.setText("");
				}


				holder.otherNick.setText(item
						.getString("FormNickName"));
				holder.otherContent
						.setText(":"
								+ item.getString("ForwardingContents"));

				// An empty FormTitle means the forwarded post was plain pictures, so the grid is
				// shown. Otherwise the forwarded source is drawn as a card with its first picture,
				// title and subtitle.
				if (FormTitle.equals("")) {
					holder.lv_huihuiShare.setVisibility(View.GONE);
					holder.noScrollgridview.setVisibility(View.VISIBLE);
					gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("ForwardingDynPicList"),1);
					if (gridViewAdapter != null) {
						holder.noScrollgridview.setAdapter(gridViewAdapter);
					}
				} else {
					holder.lv_huihuiShare.setVisibility(View.VISIBLE);
					holder.noScrollgridview.setVisibility(View.GONE);

					String imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
					holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.color.bg_background);
					holder.goodsName.setText(item.getString("FormTitle"));
					holder.goodsDetail
							.setText(item
									.getString("FormSubTitle"));
				}

			} else if (item.getString("DynamicType").equals("SvcShare")) {
				// SvcShare, DianPingShare, WebViewShare and any unrecognised type are all drawn
				// the same way: a card showing the first picture of DynamicPicList with Title and
				// SubTitle. They differ only in what a tap on the card opens.
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item
						.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item
						.getString("SubTitle"));



			} else if (item.getString("DynamicType").equals("DianPingShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item
						.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item
						.getString("SubTitle"));
			} else if (item.getString("DynamicType").equals("WebViewShare")) {
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				
				holder.content.setText(item
						.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item
						.getString("SubTitle"));

			}else{
				holder.type.setText("");
				holder.otherNick.setVisibility(View.GONE);
				holder.otherContent.setVisibility(View.GONE);
				holder.noScrollgridview.setVisibility(View.GONE);
				holder.lv_huihuiShare.setVisibility(View.VISIBLE);
				holder.content.setText(item
						.getString("Contents"));
				String imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.color.bg_background);
				holder.goodsName.setText(item.getString("Title"));
				holder.goodsDetail.setText(item
						.getString("SubTitle"));
			}

			holder.date.setText(item.getString("CreateDate"));


			// Comments are shown newest-last, so the last entry goes in the first line. For 4
			// comments, nickOne shows index 3, nickSec shows index 2, and btnMore appears. For 1
			// comment, only nickOne shows index 0.
			final JSONArray pinglunList = item.getJSONArray("DynamicComment");
			if (pinglunList != null && pinglunList.length() != 0) {
				holder.lvpinglunPeople.setVisibility(View.VISIBLE);
				holder.nickOne.setVisibility(View.VISIBLE);
				holder.nickSec.setVisibility(View.VISIBLE);
				if (pinglunList.length() < 3) {
					holder.btnMore.setVisibility(View.GONE);

					if (pinglunList.length() == 1) {
						holder.nickSec.setVisibility(View.GONE);
						JSONObject onePing = pinglunList.getJSONObject(pinglunList.length() - 1);
						holder.nickOne.setText(onePing.getString("NickName")
								+ ":" + onePing.getString("Contents"));
					} else {
						JSONObject onePing = pinglunList.getJSONObject(pinglunList.length() - 1);
						JSONObject secPing = pinglunList.getJSONObject(pinglunList.length() - 2);
						holder.nickOne.setText(onePing.getString("NickName")
								+ ":" + onePing.getString("Contents"));
						holder.nickSec.setText(secPing.getString("NickName")
								+ ":" + secPing.getString("Contents"));
					}
				} else {
					holder.btnMore.setVisibility(View.VISIBLE);
					JSONObject onePing = pinglunList.getJSONObject(pinglunList.length() - 1);
					JSONObject secPing = pinglunList.getJSONObject(pinglunList.length() - 2);
					holder.nickOne.setText(onePing.getString("NickName")
							+ ":" + onePing.getString("Contents"));
					holder.nickSec.setText(secPing.getString("NickName")
							+ ":" + secPing.getString("Contents"));

				}

			} else {
				holder.nickOne.setVisibility(View.GONE);
				holder.nickSec.setVisibility(View.GONE);
				holder.btnMore.setVisibility(View.GONE);
				holder.lvpinglunPeople.setVisibility(View.GONE);
			}


			// In this list the "from" text view acts as the delete control. The like, comment and
			// share icons and the cancel label are all hidden.
			holder.from.setText("删除");
			holder.from.setTextSize(16);
			holder.cancel.setVisibility(View.GONE);
			holder.zan.setVisibility(View.GONE);
			holder.pinglun.setVisibility(View.GONE);
			holder.share.setVisibility(View.GONE);


			final String dynamicId = item.getString("DynamicID");

			// Listeners are rebound on every bind, so a recycled row always acts on its current
			// position and dynamicId, never on the item it showed before.
			holder.from.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDynamicAdapter.this.current_position = position;
					dialog(dynamicId);
				}
			});

			// The more-comments button and the comments strip open the same screen, passing the
			// whole item serialised as JSON under "dynamic".
			holder.btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The item is re-read from chantItems when the user clicks, not when the
						// row was bound, so it reflects whatever array is current at that moment.
						JSONObject item = MyDynamicAdapter.this.chantItems.getJSONObject(position);
						NameValuePair dynamic = new BasicNameValuePair(
								"dynamic", item.toString());
						IntentUtil.pushActivityAndValues(
								MyDynamicAdapter.this.mActivity,
								PinglunDynamic.class, dynamic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			holder.lvpinglunPeople.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject item = MyDynamicAdapter.this.chantItems.getJSONObject(position);
						NameValuePair dynamic = new BasicNameValuePair(
								"dynamic", item.toString());
						IntentUtil.pushActivityAndValues(
								MyDynamicAdapter.this.mActivity,
								PinglunDynamic.class, dynamic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			// PhotoMidUrl must be present like every other key read here. The mipmap resource is
			// passed as the placeholder image.
			String imageUrl = item.getString("PhotoMidUrl");
			ImageManager2.from(mActivity).displayImage(
					holder.ivPicture,imageUrl,R.mipmap.invite_reg_no_photo, 60, 60);



			holder.noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
							try {

								JSONArray picList = new JSONArray();
								// This mirrors the choice made during binding: original posts open
								// their own pictures, and every other type opens the forwarded
								// list. The tapped index becomes the starting position in the
								// viewer.
								if (item.getString("DynamicType").equals("OriginalDyn")) {
									picList = item.getJSONArray("DynamicPicList");
								} else {
									picList = item.getJSONArray("ForwardingDynPicList");
								}
								Intent intent = new Intent(mActivity,
										ShowBigPictrue.class);
								intent.putExtra("position", index);
								intent.putExtra("picList", picList.toString());
								mActivity.startActivity(intent);
								mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
							} catch (JSONException e) {
								Log.e(TAG, "", e);

							}

						}
					});


			holder.lv_huihuiShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
							// Checks the item's own type first and falls back to the forwarded
							// source's type. Its own fields are used when Type matches, and the
							// Form-prefixed fields otherwise. Types that match none of the three
							// branches do nothing on tap.
							if (Type.equals("SvcShare") || fromType.equals("SvcShare")) {
								String imageUrl = "";
								String goodsId = "";
								String shopId = "";

								if (Type.equals("SvcShare")) {
									imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));

									goodsId = item.getString("ServiceID");
									shopId = item.getString("MerchantShopID");
								} else {
									imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
									goodsId = item.getString("FormSvcId");
									shopId = item.getString("FormMerchantShopId");
								}

								// A service share sends infokey "1" along with the service id and
								// shop id to the goods detail screen.
								NameValuePair infokey = new BasicNameValuePair(
										"infokey", "1");
								NameValuePair merchantGoodsId = new BasicNameValuePair(
										"merchantGoodsId", goodsId);
								NameValuePair MerchantShopId = new BasicNameValuePair(
										"merchantShopId", shopId);

								NameValuePair logo = new BasicNameValuePair("logo",
										imageUrl);
								IntentUtil.pushActivityAndValues(
										MyDynamicAdapter.this.mActivity,
										MerchantGoodsDetail.class, infokey,
										merchantGoodsId, MerchantShopId, logo);

							} else if (Type.equals("DianPingShare") || fromType.equals("DianPingShare")) {

								String goodsId = "";
								String imageUrl = "";
								if (Type.equals("DianPingShare")) {
									imageUrl = CommonUtil.firstPic(item.getJSONArray("DynamicPicList"));
									goodsId = item.getString("DealId");
								} else {
									imageUrl = CommonUtil.firstPic(item.getJSONArray("ForwardingDynPicList"));
									goodsId = item.getString("FormdealId");
								}
								// A DianPingShare sends infokey "2", the deal id and an empty shop
								// id to the same detail screen.
								NameValuePair infokey = new BasicNameValuePair(
										"infokey", "2");
								NameValuePair merchantGoodsId = new BasicNameValuePair(
										"merchantGoodsId", goodsId);
								NameValuePair MerchantShopId = new BasicNameValuePair(
										"merchantShopId", "");
								NameValuePair logo = new BasicNameValuePair("logo",
										imageUrl);
								IntentUtil.pushActivityAndValues(
										MyDynamicAdapter.this.mActivity,
										MerchantGoodsDetail.class, infokey ,merchantGoodsId,
										MerchantShopId, logo);

							} else if (Type.equals("WebViewShare") || fromType.equals("WebViewShare")) {

								// A web share opens the in-app web page with the subtitle as its
								// title. It does not read any picture.
								String title = "";
								String url = "";

								if (Type.equals("WebViewShare")) {
									title = item.getString("SubTitle");
									url = item.getString("WebUrl");
								} else {
									title = item.getString("FormSubTitle");
									url = item.getString("FormWebUrl");
								}

								NameValuePair Title = new BasicNameValuePair("title",
										title);
								NameValuePair Url = new BasicNameValuePair("url",
										url);

								IntentUtil.pushActivityAndValues(
										MyDynamicAdapter.this.mActivity,
										ShareWebActivity.class, Title, Url);

							}

					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			});

		} catch (JSONException e) {
			Log.e(TAG, "", e);
			// A row left half bound would show another dynamic's data and delete it on a tap.
			convertView = new View(parent.getContext());
		}
		return convertView;
	}

	/**
	 * Replaces the array instead of emptying it, so an array handed earlier to setDatas is left
	 * untouched.
	 */
	public void clearData() {
		this.chantItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's array itself, so later addDatas calls write into that same array. A null
	 * argument is ignored and triggers no refresh.
	 */
	public void setDatas(JSONArray chantItems) {
		if (null != chantItems) {
			this.chantItems = chantItems;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends elements one by one and refreshes once at the end. For current length 10 and 5 new
	 * items, getCount becomes 15. A null argument does nothing.
	 */
	public void addDatas(JSONArray chantItems) throws JSONException {
		if (null != chantItems) {
			for (int i = 0; i < chantItems.length(); i++) {
				this.chantItems.put(chantItems.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}


	
	/**
	 * Asks for confirmation before deleting. Only the positive button starts the request; the
	 * negative button just closes the dialog.
	 */
	public void dialog(final String dynamicId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您确定要删除此动态？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除动态
				dialog.dismiss();
				// The dialog is closed before the task starts. The list changes only later, in
				// onPostExecute, once the server has answered.
				new deleteTask().execute(dynamicId);	

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
	
			}
		});
		builder.create().show();
	}

	/**
	 * Runs a single delete request. doInBackground runs off the main thread, and onPostExecute
	 * runs back on it, where chantItems is replaced.
	 */
	private class deleteTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs these two in order, so
		 * the id is in place before the result is handled.
		 */
		private String deletedId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				deletedId = params[0];
				NameValuePair dynamicID = new BasicNameValuePair("dynamicID", params[0]);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.77:8010/HuiHuiSpace/DynamicDelete.ashx" ,uid,key,dynamicID);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response means the request or parsing failed, and the user sees the generic
			// response-error message.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing status key throws and is reported through the catch below, not
					// treated as failure.
					if (response.getBoolean("status")) {
						JSONArray arrary = new JSONArray();
						// The new array holds every entry whose DynamicID differs from the deleted
						// one. If several entries share that id, all are dropped. Building a new
						// array keeps the old one intact for any code still holding it.
						for (int i = 0; i < chantItems.length(); i++) {
							if (!chantItems.getJSONObject(i).optString("DynamicID").equals(deletedId)) {
								arrary.put( chantItems.getJSONObject(i));
							}
						}

						chantItems = arrary;
						notifyDataSetChanged();

					} else {
						// When the server returns a false status, its msg text is shown as the
						// error.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}

				} catch (JSONException e) {
					// Parse errors in the reply are shown to the user as raw exception text.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 由于频繁调用findViewById会引起性能问题，在此声明一个Widget的持有者，
	 * 当setTag为null时创建该持有者并存放这需要findViewById的view
	 * 当setTag不是null时可以通过强制转换类型的效果取得该view
	 */
	static class ViewHolder {
		/**
		 * Each field is filled once from friend_dynamic_item when the row is inflated, then reused
		 * for every later bind of that row.
		 */
		ImageView ivPicture;
		ImageView zan;
		ImageView share;
		GridView noScrollgridview;
		TextView nick;
		TextView type;
		TextView date;
		TextView content;
		TextView otherNick;
		TextView otherContent;
		TextView nickOne;
		TextView nickSec;
		TextView from;
		TextView cancel;
		ImageView pinglun;
		TextView goodsName;
		TextView goodsDetail;
		LinearLayout lv_huihuiShare;
		ImageView ivLogo;
		LinearLayout lvZanPeople;
		LinearLayout lvpinglunPeople;
		TextView zanNames;
		Button btnMore;
	}

}
