/*
 * Shows one feed entry, passed in as JSON in the "dynamic" extra, and lets the user forward it
 * with an optional comment. onCreate parses the entry into item, dynamicId and source, then lays
 * it out in one of three forms. These are an original post with a picture grid, a shared item with
 * a logo card, or a forward showing the earlier author's text plus either a grid or a card.
 * Tapping the card opens a goods detail or web screen, chosen by share type. The submit button
 * starts ForwardTask, which posts the forward for the stored member and, on success, opens
 * FriendDynamic and closes this screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.GridViewAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardDynamic extends BaseActivity {
	private static String TAG = "ForwardDynamic";
	/**
	 * Kept as a field so the anonymous listeners and ForwardTask can use the activity as their
	 * context.
	 */
	private Activity mActivity = this;
	private ImageView ivPicture, ivLogo;
	private TextView nick, type, date, content, otherNick, otherContent;
	private GridView noScrollgridview;
	private Button btnSubmit;
	private EditText etContent;
	private TextView goodsName, goodsDetail;
	private LinearLayout lv_huihuiShare;
	/**
	 * Stays null if parsing fails before DynamicID is read; the submit listener checks for this
	 * before sending.
	 */
	private String dynamicId;
	private JSONObject item;
	private String source;
	private GridViewAdapter gridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_dynamic);
		super.setBackButtonListener();
		super.setView();
		super.setTitleColor();

		// 初始化
		init();
		String dynamic = getIntent().getStringExtra("dynamic");
		try {
			// Any missing key from here on throws JSONException, which skips the rest of the
			// layout and the card listener. The submit listener below is still installed, and
			// dynamicId may already be set by then.
			item = new JSONObject(dynamic);
			dynamicId = item.getString("DynamicID");
			source = item.getString("Source");
			nick.setText(item.getString("NickName"));
			final String fromType = item.getString("FormDynamicType");
			final String Type = item.getString("DynamicType");
			String FormTitle = item.getString("FormTitle");
			// 判断是否有转发
			if (item.getString("FormNickName").equals("")) {
				// OriginalDyn gets the grid layout; every other type on this branch is shown as a
				// share card.
				if (item.getString("DynamicType").equals("OriginalDyn")) {
					type.setText("发表了");
					otherNick.setVisibility(View.GONE);
					otherContent.setVisibility(View.GONE);
					lv_huihuiShare.setVisibility(View.GONE);
					content.setText(item.getString("Contents"));
					// The grid is hidden only when both picture lists are empty, yet the adapter
					// below is built from DynamicPicList alone.
					if (item.getJSONArray("DynamicPicList").length() == 0
							&& item.getJSONArray("ForwardingDynPicList")
									.length() == 0) {
						noScrollgridview.setVisibility(View.GONE);
					} else {
						noScrollgridview.setVisibility(View.VISIBLE);
					}
					gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("DynamicPicList"), 1);
					if (gridViewAdapter != null) {
						noScrollgridview.setAdapter(gridViewAdapter);
					}
				} else {
					type.setText("分享了");
					otherNick.setVisibility(View.GONE);
					otherContent.setVisibility(View.GONE);
					noScrollgridview.setVisibility(View.GONE);
					lv_huihuiShare.setVisibility(View.VISIBLE);
					content.setText(item.getString("Contents"));
					// Needs at least one picture. An empty list makes getJSONObject(0) throw
					// JSONException, which ends the layout in the outer catch.
					String imageUrl = item.getJSONArray("DynamicPicList")
							.getJSONObject(0).getString("BigImgUrl");
					ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(ivLogo, imageUrl,
							R.color.bg_background);
					goodsName.setText(item.getString("Title"));
					goodsDetail.setText(item.getString("SubTitle"));
				}
			} else {
				type.setText("转发了");
				otherNick.setVisibility(View.VISIBLE);
				otherContent.setVisibility(View.VISIBLE);
				// A non-empty comment of the forwarder gets a "|" separator before the forwarded
				// text, so "nice" is shown as "nice|".
				if (!item.getString("Contents").equals("")) {
					content.setText(item.getString("Contents") + "|");
				} else {
					content.setText("");
				}
				otherNick.setText(item.getString("FormNickName"));
				otherContent.setText(":"
						+ item.getString("ForwardingContents"));
				// An empty FormTitle means the forwarded entry is shown as a picture grid;
				// otherwise it is shown as a share card using the Form-prefixed fields.
				if (FormTitle.equals("")) {
					lv_huihuiShare.setVisibility(View.GONE);
					noScrollgridview.setVisibility(View.VISIBLE);
					gridViewAdapter = new GridViewAdapter(mActivity, item.getJSONArray("ForwardingDynPicList"), 1);
					// 初始化显示
					if (gridViewAdapter != null) {
						noScrollgridview.setAdapter(gridViewAdapter);
					}
				} else {
					lv_huihuiShare.setVisibility(View.VISIBLE);
					noScrollgridview.setVisibility(View.GONE);
					String imageUrl = item
							.getJSONArray("ForwardingDynPicList")
							.getJSONObject(0).getString("BigImgUrl");
					ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageManager2.from(mActivity).displayImage(ivLogo, imageUrl,
							R.color.bg_background);
					goodsName.setText(item.getString("FormTitle"));
					goodsDetail.setText(item.getString("FormSubTitle"));
				}
			}
			// Date and poster photo are filled the same way in all three layouts.
			date.setText(item.getString("CreateDate"));
			ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = item.getString("PhotoMidUrl");
			ImageManager2.from(mActivity).displayImage(ivPicture, imageUrl,
					R.mipmap.invite_reg_no_photo);
			// The listener is attached in every layout, though the card is visible only for shares
			// and for forwards that carry a FormTitle.
			lv_huihuiShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Type describes this entry and fromType the forwarded one. Whichever
						// matches decides whether ids and logo come from the entry's own fields or
						// its Form-prefixed ones. If neither matches any of the three share types,
						// the tap does nothing.
						if (Type.equals("SvcShare")
								|| fromType.equals("SvcShare")) {
							String MerchantShopId = "";
							String MerchantGoodsId = "";
							String logo;
							if (Type.equals("SvcShare")) {
								logo = item.getJSONArray("DynamicPicList")
										.getJSONObject(0).getString("BigImgUrl");
								MerchantGoodsId = item.getString("ServiceID");
								MerchantShopId = item
										.getString("MerchantShopID");
							} else {
								logo = item.getJSONArray("ForwardingDynPicList")
										.getJSONObject(0).getString("BigImgUrl");
								MerchantGoodsId = item.getString("FormSvcId");
								MerchantShopId = item
										.getString("FormMerchantShopId");
							}

							// 调用商品详情
							NameValuePair infokey = new BasicNameValuePair(
									"infokey", "1");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", MerchantGoodsId);
							NameValuePair MerchantShopID = new BasicNameValuePair(
									"merchantShopId", MerchantShopId);
							NameValuePair Logo = new BasicNameValuePair(
									"logo", logo);
							// This branch passes infokey "1" with both goods and shop ids, while
							// the DianPingShare branch passes "2" with an empty shop id.
							IntentUtil.pushActivityAndValues(mActivity,
									MerchantGoodsDetail.class, infokey,
									merchantGoodsId, MerchantShopID, Logo);
						} else if (Type.equals("DianPingShare")
								|| fromType.equals("DianPingShare")) {
							String MerchantGoodsId = "";
							String logo;
							if (Type.equals("DianPingShare")) {
								logo = item.getJSONArray("DynamicPicList")
										.getJSONObject(0).getString("BigImgUrl");
								MerchantGoodsId = item.getString("DealId");
							} else {
								logo = item.getJSONArray("ForwardingDynPicList")
										.getJSONObject(0).getString("BigImgUrl");
								// Each branch here reads the first picture of its list and throws
								// JSONException if that list is empty; the exception is only
								// logged.
								MerchantGoodsId = item.getString("FormdealId");
							}

							// 调用商品详情
							NameValuePair infokey = new BasicNameValuePair(
									"infokey", "2");
							NameValuePair merchantGoodsId = new BasicNameValuePair(
									"merchantGoodsId", MerchantGoodsId);
							NameValuePair MerchantShopID = new BasicNameValuePair(
									"merchantShopId", "");
							NameValuePair Logo = new BasicNameValuePair(
									"logo", logo);
							IntentUtil.pushActivityAndValues(mActivity,
									MerchantGoodsDetail.class, infokey,
									merchantGoodsId, MerchantShopID, Logo);
						} else if (Type.equals("WebViewShare")
								|| fromType.equals("WebViewShare")) {
							String title, url;
							if (Type.equals("WebViewShare")) {
								title = item.getString("SubTitle");
								url = item.getString("WebUrl");
							} else {
								title = item.getString("FormSubTitle");
								url = item.getString("FormWebUrl");
							}

							NameValuePair Title = new BasicNameValuePair(
									"title", title);
							NameValuePair Url = new BasicNameValuePair("url",
									url);
							// Opens the web screen with the title and URL taken from either the
							// entry or the forwarded entry.
							IntentUtil.pushActivityAndValues(mActivity,
									ShareWebActivity.class, Title, Url);

						}
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用转发请求
				if (dynamicId == null) {
					ToastUtil.showLongToast(mActivity,
							mActivity.getString(R.string.message_response_error));
					return;
				}
				// The comment is sent untrimmed and may be empty. source can be null if parsing
				// stopped after DynamicID.
				String content = etContent.getText().toString();
				// Argument order must match doInBackground: dynamic id, source, comment.
				new ForwardTask().execute(dynamicId, source, content);
			}
		});
	}

	private class ForwardTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject response = null;
			try {
				// The member id is read from shared preferences under Constants.MEMBER_ID, and the
				// key from CommonUtil is sent alongside it.
				String uid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair Uid = new BasicNameValuePair("memberid", uid);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair formDynamicID = new BasicNameValuePair(
						"formDynamicID", param[0]);
				NameValuePair Source = new BasicNameValuePair("source",
						param[1]);
				NameValuePair contents = new BasicNameValuePair("contents",
						param[2]);
				String resultJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiSpace/ForwardingDynamic.ashx", Uid, key,
						formDynamicID, Source, contents);
				// Any network or parse failure is caught below and leaves response null, which
				// onPostExecute reports as a response error.
				response = new JSONObject(resultJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil
						.showLongToast(mActivity, mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						// On success the user moves to FriendDynamic and this screen finishes with
						// a close animation. On failure the server's msg is shown and the screen
						// stays open for another try.
						IntentUtil.pushActivity(mActivity, FriendDynamic.class);
						finish();
						overridePendingTransition(R.anim.activity_close_exit, 0);
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Must run before the entry is parsed, because onCreate fills these views right away.
	 * ivPicture holds the poster's photo (R.id.iv_logo), while ivLogo holds the share card image.
	 */
	private void init() {
		ivPicture = (ImageView) findViewById(R.id.iv_logo);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		nick = (TextView) findViewById(R.id.nick);
		type = (TextView) findViewById(R.id.type);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
		otherNick = (TextView) findViewById(R.id.otherNick);
		otherContent = (TextView) findViewById(R.id.otherContent);
		noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		etContent = (EditText) findViewById(R.id.etContent);
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsDetail = (TextView) findViewById(R.id.goodsDetail);
		lv_huihuiShare = (LinearLayout) findViewById(R.id.lv_huihuiShare);
	}
}
