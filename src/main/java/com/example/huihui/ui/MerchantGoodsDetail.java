package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.layout.SlideImageLayout;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品/服务详情：infokey 1 为本平台商品（可购买、加入购物车、收藏），2 为大众点评团购
 */
public class MerchantGoodsDetail extends BaseActivity {

	private static final String TAG = "MerchantGoodsDetail";
	private static final String DIANPING_DEAL_URL = "http://api.dianping.com/v1/deal/get_single_deal";
	private static final String[] CHECK_MSG = { "", "用户信息丢失，请重新登录", "商品不存在", "服务资源不在销售中",
			"服务资源已下架", "服务资源已售完" };
	private Activity mActivity = this;
	private TextView goodsName, price_now, price_old, introdution, explain, shopName, shopAddress, askTel;
	private LinearLayout lv_shop;
	private CustomViewPager pictureList;
	private ViewGroup imageCircleView;
	private SlideImageLayout slideLayout;
	private ArrayList<ImageView> imagePageViews = new ArrayList<ImageView>();
	private Button btnBuyNow, btnAddCar, btnCollect;
	private String infokey, merchantGoodsId, merchantShopId, logo, type, phone, dealUrl;
	private JSONObject goodsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_goods_detail_page);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();

		infokey = getIntent().getStringExtra("infokey");
		merchantGoodsId = getIntent().getStringExtra("merchantGoodsId");
		merchantShopId = getIntent().getStringExtra("merchantShopId");
		logo = getIntent().getStringExtra("logo");
		type = getIntent().getStringExtra("type");
		// 点评团购不能加入购物车和收藏，也没有门店和本平台评价
		if ("2".equals(infokey)) {
			btnAddCar.setVisibility(View.GONE);
			btnCollect.setVisibility(View.GONE);
			lv_shop.setVisibility(View.GONE);
			findViewById(R.id.lv_evaluate).setVisibility(View.GONE);
		}

		// 立即购买
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsInfo == null) {
					return;
				}
				if ("2".equals(infokey)) {
					NameValuePair title = new BasicNameValuePair("title", goodsName.getText().toString());
					NameValuePair url = new BasicNameValuePair("url", dealUrl);
					IntentUtil.pushActivityAndValues(mActivity, DianpingBuyActivity.class, title, url);
				} else {
					new PaymentCheckTask().execute(merchantGoodsId);
				}
			}
		});
		// 加入购物车
		btnAddCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OptionTask().execute("car");
			}
		});
		// 收藏
		btnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OptionTask().execute("fav");
			}
		});
		// 评价记录
		findViewById(R.id.lv_evaluate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair goodsId = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
				IntentUtil.pushActivityAndValues(mActivity, GoodsEvaluateRecord.class, goodsId);
			}
		});
		// 返现活动介绍
		findViewById(R.id.lv_backMoney).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsInfo == null) {
					return;
				}
				NameValuePair key = new BasicNameValuePair("infokey", infokey);
				NameValuePair name = new BasicNameValuePair("svcName", goodsName.getText().toString());
				if ("2".equals(infokey)) {
					NameValuePair price = new BasicNameValuePair("price", price_now.getText().toString());
					NameValuePair title = new BasicNameValuePair("title", goodsName.getText().toString());
					NameValuePair url = new BasicNameValuePair("url", dealUrl);
					IntentUtil.pushActivityAndValues(mActivity, BackMoneyIntro.class, key, price, title, url);
				} else {
					NameValuePair price = new BasicNameValuePair("priceNow", price_now.getText().toString());
					NameValuePair Logo = new BasicNameValuePair("logo", logo);
					NameValuePair goodsId = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
					NameValuePair types = new BasicNameValuePair("types", type);
					NameValuePair isWuLiu = new BasicNameValuePair("IsWuLiu", goodsInfo.optString("IsWuLiu"));
					NameValuePair address = new BasicNameValuePair("PeiSongAddressModel",
							String.valueOf(goodsInfo.optJSONObject("PeiSongAddressModel")));
					IntentUtil.pushActivityAndValues(mActivity, BackMoneyIntro.class, key, price, name, Logo, goodsId, types,
							isWuLiu, address);
				}
			}
		});
		// 拨打门店电话
		findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone != null && !phone.equals("")) {
					callDialog();
				}
			}
		});

		new LoadDataTask().execute(merchantGoodsId);
	}

	private void init() {
		goodsName = (TextView) findViewById(R.id.goodsName);
		price_now = (TextView) findViewById(R.id.price_now);
		price_old = (TextView) findViewById(R.id.price_old);
		introdution = (TextView) findViewById(R.id.introdution);
		explain = (TextView) findViewById(R.id.explain);
		shopName = (TextView) findViewById(R.id.shopName);
		shopAddress = (TextView) findViewById(R.id.shopAddress);
		askTel = (TextView) findViewById(R.id.askTel);
		lv_shop = (LinearLayout) findViewById(R.id.lv_shop);
		pictureList = (CustomViewPager) findViewById(R.id.image_slide_page);
		imageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
		btnAddCar = (Button) findViewById(R.id.btnAddCar);
		btnCollect = (Button) findViewById(R.id.btnCollect);
	}

	private void callDialog() {
		new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("您确定要拨打电话？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/** 商品图片轮播，下方圆点指示当前页 */
	private void showPictures(ArrayList<String> urls) {
		imagePageViews.clear();
		imageCircleView.removeAllViews();
		for (String url : urls) {
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(iv, url, R.mipmap.invite_reg_no_photo);
			imagePageViews.add(iv);
		}
		slideLayout = new SlideImageLayout(mActivity);
		slideLayout.setCircleImageLayout(urls.size());
		for (int i = 0; i < urls.size() && urls.size() > 1; i++) {
			imageCircleView.addView(slideLayout.getLinearLayout(slideLayout.getCircleImageLayout(i), 10, 10));
		}
		pictureList.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagePageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imagePageViews.get(position));
				return imagePageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pictureList.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				slideLayout.setPageIndex(index);
			}
		});
	}

	private void showPrices(double now, double old) {
		price_now.setText(String.format("%.2f", now));
		price_old.setText(String.format("￥%.2f", old));
		price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/** 加载商品详情：本平台商品取自服务器，点评团购取自大众点评 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String resJson;
				if ("2".equals(infokey)) {
					NameValuePair dealId = new BasicNameValuePair("deal_id", params[0]);
					resJson = HttpUtils.postByHttpClient(mActivity, DIANPING_DEAL_URL, dealId);
				} else {
					String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
					NameValuePair uid = new BasicNameValuePair("memberid", memberId);
					NameValuePair key = CommonUtil.getServerKey(mActivity);
					NameValuePair svcId = new BasicNameValuePair("serviceId", params[0]);
					NameValuePair shopId = new BasicNameValuePair("merchantShopId", merchantShopId);
					resJson = HttpUtils.postByHttpClient(mActivity,
							"http://203.0.113.10:8010/HuiHuiApple/ServiceDetail.ashx", uid, key, svcId, shopId);
				}
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				ArrayList<String> pictures = new ArrayList<String>();
				if ("2".equals(infokey)) {
					// 大众点评接口以 status 为 "OK" 表示成功
					if (!"OK".equals(response.getString("status"))) {
						ToastUtil.showLongToast(mActivity, "团购信息获取失败");
						return;
					}
					goodsInfo = response.getJSONArray("deals").getJSONObject(0);
					goodsName.setText(goodsInfo.getString("title"));
					showPrices(goodsInfo.getDouble("current_price"), goodsInfo.getDouble("list_price"));
					introdution.setText(goodsInfo.getString("description"));
					explain.setText(goodsInfo.optString("notice"));
					dealUrl = goodsInfo.getString("deal_h5_url");
					pictures.add(goodsInfo.getString("image_url"));
				} else {
					if (!response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						return;
					}
					goodsInfo = response.getJSONObject("service");
					goodsName.setText(goodsInfo.getString("SvcName"));
					showPrices(goodsInfo.getDouble("Price"), goodsInfo.getDouble("OriginalPrice"));
					introdution.setText(goodsInfo.getString("Introduction"));
					explain.setText(goodsInfo.getString("Explain"));
					logo = goodsInfo.getString("SmlPoster");
					JSONArray posters = response.getJSONArray("svcPoster");
					for (int i = 0; i < posters.length(); i++) {
						pictures.add(posters.getJSONObject(i).getString("BigPoster"));
					}
					JSONObject shop = response.getJSONObject("merchantShop");
					shopName.setText(shop.getString("ShopName"));
					shopAddress.setText(shop.getString("Address"));
					phone = shop.getString("Phone");
					askTel.setText("咨询电话:" + phone);
				}
				if (pictures.isEmpty()) {
					pictures.add(logo);
				}
				showPictures(pictures);
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	/** 点击立即购买时，检查用户信息和商品信息 */
	private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair goodsId = new BasicNameValuePair("svcId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentCheck_1.ashx", uid, key, goodsId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					NameValuePair types = new BasicNameValuePair("types", type);
					NameValuePair priceNow = new BasicNameValuePair("priceNow", goodsInfo.getString("Price"));
					NameValuePair svcName = new BasicNameValuePair("svcName", goodsInfo.getString("SvcName"));
					NameValuePair Logo = new BasicNameValuePair("logo", logo);
					NameValuePair isWuLiu = new BasicNameValuePair("IsWuLiu", goodsInfo.getString("IsWuLiu"));
					NameValuePair address = new BasicNameValuePair("PeiSongAddressModel",
							goodsInfo.getJSONObject("PeiSongAddressModel").toString());
					NameValuePair goodsId = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
					IntentUtil.pushActivityAndValues(mActivity, MerchantBuyNow.class, types, priceNow, svcName,
							Logo, isWuLiu, address, goodsId);
				} else {
					String msg = response.getString("msg");
					int code = msg.matches("[1-5]") ? Integer.parseInt(msg) : 0;
					ToastUtil.showLongToast(mActivity, code > 0 ? CHECK_MSG[code] : msg);
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	/** 加入购物车（"car"）或收藏（"fav"） */
	private class OptionTask extends AsyncTask<String, Integer, JSONObject> {
		private String option;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair svcId = new BasicNameValuePair("serviceId", merchantGoodsId);
				String resJson;
				option = params[0];
				if (option.equals("car")) {
					NameValuePair uid = new BasicNameValuePair("memberid", memberId);
					NameValuePair type = new BasicNameValuePair("type", "2");
					NameValuePair amount = new BasicNameValuePair("amount", "1");
					resJson = HttpUtils.postByHttpClient(mActivity,
							"http://203.0.113.10:8010/HuiHuiApple/BuyCarAdd.ashx", uid, key, svcId, type, amount);
				} else {
					NameValuePair uid = new BasicNameValuePair("memberId", memberId);
					NameValuePair optionType = new BasicNameValuePair("optionType", "1");
					NameValuePair merchantId = new BasicNameValuePair("merchantId", "0");
					NameValuePair shopId = new BasicNameValuePair("merchantShopId", merchantShopId);
					resJson = HttpUtils.postByHttpClient(mActivity,
							"http://203.0.113.10:8010/HuiHuiApple/Favorites.ashx", uid, key, optionType, svcId,
							merchantId, shopId);
				}
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					ToastUtil.showLongToast(mActivity, option.equals("car") ? "已加入购物车" : "收藏成功");
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
