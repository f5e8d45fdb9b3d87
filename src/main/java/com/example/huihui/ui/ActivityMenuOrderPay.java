/*
 * Lets a member pay an ordered menu by one of three payment methods, each chosen with a check box,
 * and then shows the server's answer. onCreate reads orderId, shopId and IsSelectSeat from the
 * launching intent and wires up the views. It then starts LoadDataTask, which fetches the amount
 * and two balances and keeps the amount in price. The submit button acts on whichever box is
 * checked: PayDataTask posts the shop and order ids, the WeixinPayUtil path is given the amount in
 * cents, and YuEPayDataTask posts only the order id. Each task posts from a background thread and
 * handles the JSON reply on the UI thread, mostly by toasting its "msg" field; a failed card
 * payment can lead through showDialog to GetCardDataTask.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenuOrderPay extends BaseActivity {
	private Activity mActivity = this;
	/**
	 * Holds the running instance for getInstance; it is set in onCreate and cleared in onDestroy.
	 */
	private static ActivityMenuOrderPay menuPay;
	private Button btnSubmit;
	private CheckBox checkBox_vip, checkBox_weixin, checkBox_huihui;
	private TextView balance, yuebalance;
	private ImageView ivLogo;
	private EditText payPassword;
	private LinearLayout lv_password;
	private TextView orderPrice;
	/**
	 * Stays null until a LoadDataTask reply with a true status arrives, and the WeChat branch
	 * checks for that.
	 */
	private String price;// 支付金额
	/**
	 * Public, so code that gets this activity through getInstance can read the order number.
	 */
	public String orderId;//订单号
	private WeixinPayUtil weixinPay;
	private String shopId;
	private String IsSelectSeat;
	/**
	 * Returns null before any onCreate has run and after the published instance is destroyed.
	 */
	public static ActivityMenuOrderPay getInstance() {
		if (menuPay != null) {
			return menuPay;
		} else {
			return null;
		}
	}

	private static final String TAG = "MerchantBuyPay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_order_pay);
		setTitleColor();
		setBackButtonListener();
		setView();
		menuPay = this;
		orderId = getIntent().getStringExtra("orderId");
		shopId = getIntent().getStringExtra("shopId");
		IsSelectSeat = getIntent().getStringExtra("IsSelectSeat");
		// init assigns the view fields, so it must run before the logo and the listeners below use
		// them, or those calls would hit null fields.
		init();
		String logo = getSharedPreferenceValue(Constants.CARD_LOGO);// 从preferences获取的商家卡log
		ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager.from(mActivity).displayImage(ivLogo, logo, R.mipmap.invite_reg_no_photo, 10);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branches are tested in a fixed order: vip, then weixin, then huihui. The
				// listeners below keep at most one box checked, so only one branch runs.
				if (!checkBox_vip.isChecked() && !checkBox_weixin.isChecked() && !checkBox_huihui.isChecked()) {
					showLongToast("请选择支付方式");
				} else if (checkBox_vip.isChecked()) {
					PayDataTask task = new PayDataTask();
					task.execute(shopId, orderId);
				} else if (checkBox_weixin.isChecked()) {
					if (price == null) {
						showLongToast("订单金额获取失败");
						return;
					}
					// The preference is written before loadData, so it is already set when the
					// payment flow starts.
					SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "TYPE", "goods");
					// The amount string is turned into whole cents. For example, "12.5" becomes
					// 1250.0 and is sent as "1250". Rounding also absorbs binary error: 0.29 * 100
					// gives 28.999999999999996, which rounds to 29.
					weixinPay = new WeixinPayUtil(mActivity, ""+Math.round(Double.parseDouble(price) *  100), orderId,
							"http://wx.shop.example/wxpays/mobilecloudmenupay_url.aspx", "点单商品");
					weixinPay.loadData();
				} else if (checkBox_huihui.isChecked()) {
					
					YuEPayDataTask BusinesstcketpayTask = new YuEPayDataTask();
					BusinesstcketpayTask.execute(orderId);
				}
			}
		});
		// Checking a box clears the other two, so the three act like a radio group. Unchecking
		// does nothing, so no box may be selected, and onClick answers that case with a toast. The
		// setChecked(false) calls fire the other listeners with isChecked false, and those return
		// at once, so the calls do not loop.
		checkBox_vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Hides the payment password row for this method.
					lv_password.setVisibility(View.GONE);
					checkBox_weixin.setChecked(false);
					checkBox_huihui.setChecked(false);
				}

			}

		});
		checkBox_huihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (isChecked) {
						checkBox_weixin.setChecked(false);
						checkBox_vip.setChecked(false);
					} else {
						lv_password.setVisibility(View.GONE);
					}
				}

			}

		});
		checkBox_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					checkBox_vip.setChecked(false);
					checkBox_huihui.setChecked(false);
				}

			}

		});
		// Started last, after the listeners are set; shopId and orderId arrive as params[0] and
		// params[1].
		LoadDataTask loadDataTask = new LoadDataTask();
		loadDataTask.execute(shopId, orderId);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if it still points at this instance, so a newer instance
		// published by its own onCreate is not wiped when an older one is destroyed.
		if (menuPay == this) {
			menuPay = null;
		}
		super.onDestroy();
	}

	private void init() {
		balance = (TextView) findViewById(R.id.balance);
		yuebalance = (TextView) findViewById(R.id.memberBalance);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		checkBox_vip = (CheckBox) findViewById(R.id.checkBox_vip);
		checkBox_weixin = (CheckBox) findViewById(R.id.checkBox_weixin);
		checkBox_huihui = (CheckBox) findViewById(R.id.checkBox_huihui);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		orderPrice = (TextView) findViewById(R.id.orderPrice);
		payPassword = (EditText) findViewById(R.id.input_pay_password);
		lv_password = (LinearLayout) findViewById(R.id.lv_password);
	}

	/**
	 * Fetches the order's payable amount together with the two balances, and shows a wait dialog
	 * while the request runs.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));// 显示提示
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// Any exception here, from the network or from a body that is not JSON, is only
				// logged. json stays null, and onPostExecute reports that as a response error.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", params[0]);
				NameValuePair cloudMenuOrderId = new BasicNameValuePair("cloudMenuOrderId", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CloudMenuOrderPayCheck_2.ashx", uid, merchantShopId, key,
						cloudMenuOrderId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭显示提示
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// getBoolean and getString throw JSONException if a key is missing; the catch
					// below toasts the exception message instead.
					if (response.getBoolean("status")) {// 请求成功
						// The only place price is assigned, so after a failed load the WeChat
						// branch refuses to pay.
						price = response.getString("PrizeAmount");
						orderPrice.setText(price + "元");
						balance.setText("(余额：" + response.getString("Balance") + "元)");
						yuebalance.setText("(余额：" + response.getString("MemBalance") + "元)");

					} else {
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Pays the order by the vip method. It sends the same parameters as LoadDataTask but to a
	 * different endpoint.
	 */
	private class PayDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));// 显示提示
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", params[0]);
				NameValuePair cloudMenuOrderId = new BasicNameValuePair("cloudMenuOrderId", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CloudMenuOrderPay_2.ashx", uid, merchantShopId, key, cloudMenuOrderId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭显示提示
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {// 支付成功，跳转到成功页
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						NameValuePair infokey = new BasicNameValuePair("infokey", "1");
						NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat", IsSelectSeat);
						// The whole reply is passed on as a string under "order", along with
						// infokey "1" and the IsSelectSeat value from the launching intent.
						NameValuePair order = new BasicNameValuePair("order", response.toString());
						IntentUtil.pushActivityAndValues(mActivity, ActivityOrderMenuSuccess.class, infokey, order, isSelectSeat);
						// Finishing here means going back from the success screen does not return
						// to this payment page.
						ActivityMenuOrderPay.this.finish();
					} else {
						// 格式为 "提示|会员卡ID" 时弹出领卡对话框
						if (response.getString("msg").contains("|")) {
							// split takes a regular expression, so the pipe must be escaped. For
							// example, "tip|42" splits into the title "tip" and the card id "42".
							String[] str = response.getString("msg").split("\\|");
							showDialog(str[0], str[1]);
						}else{
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Offers to claim the card whose id came back in a failed payment reply. The dialog cannot be
	 * dismissed by back or an outside touch, only by its two buttons.
	 */
	private void showDialog(String name, final String cardId) {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.context_card_transcation_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();

		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// AlertDialog installs its own layout when it is first shown, so the custom layout is set
		// after show() to replace it.
		conflictBuilder.getWindow().setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
		TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
		TextView money = (TextView) layout.findViewById(R.id.alert_money);
		layout.findViewById(R.id.view);
		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

		title.setText(name);

		// Only the title and the two buttons stay visible in this use of the shared layout.
		mct.setVisibility(View.GONE);
		shop.setVisibility(View.GONE);
		money.setVisibility(View.GONE);

		btnCancel.setText("下次再说");
		btnSubmit.setText("立即领取");
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the claim request starts, so it cannot be tapped
				// twice for the same task.
				conflictBuilder.dismiss();
				GetCardDataTask getCardDataTask = new GetCardDataTask();
				getCardDataTask.execute(cardId);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();

			}

		});
	}

	/**
	 * 领取卡包数据
	 */
	private class GetCardDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// Sends only the member id and the card id, without the server key the payment
				// tasks add.
				NameValuePair vipCardId = new BasicNameValuePair("vipCardId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetCards.ashx", uid,
						vipCardId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭显示提示
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Both outcomes only show the server's message; nothing on this screen
					// changes.
					if (response.getBoolean("status")) {// 成功
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Pays the order with the member's balance, posting only the order id along with the member id
	 * and the server key.
	 */
	private class YuEPayDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));// 显示提示
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// This endpoint receives the member id under "memberId", not the "memberid" key
				// the other tasks send.
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair ordIds = new BasicNameValuePair("cloudMenuOrderId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/NewCloudMenuOrderPay_2.ashx",
						uid, ordIds, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭显示提示
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the screen just closes; unlike PayDataTask, it opens no success
					// page.
					if (response.getBoolean("status")) {// 支付成功
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
