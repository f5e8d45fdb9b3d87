/*
 * Runs the checkout screen for one goods order. The order and goods details come in as intent
 * extras, and five checkboxes, kept mutually exclusive, choose the payment route. Submit then
 * branches by route. Balance pay runs PaymentCheckTask and then LoadDataTask. UnionPay runs
 * RechargeBuyTask and hands its result to load(). WeChat goes to WeixinPayUtil, the huahua route
 * asks for confirmation and then runs HuaHuaPaymentCheckTask, and Alipay opens AdvertActivity on a
 * URL. MemberBalanceTask runs once at startup to fill both balance labels. Each task posts form
 * pairs with the member id and a server key, parses the reply as JSON, and reads its "status" and
 * "msg" fields on the UI thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantBuyPay extends BaseYinlianActivity {

	private static final String TAG = "MerchantBuyPay";

	private Activity mActivity = this;

	private Button btnSubmit;

	/**
	 * Payment-method checkboxes. Checking any one unchecks the other four, so the submit handler
	 * sees at most one checked box.
	 */
	private CheckBox ch_zhifubao, ch_weixin, ch_yinlian, ch_huihui, ch_huahua;

	private Button btnForgetPassword;

	private TextView goodsNumber, price, priceSum, svcName, balance,
			huabalance;

	private EditText payPassword;

	/**
	 * Filled from intent extras in onCreate and shown as-is in the labels; goodsId and orderId are
	 * also sent to the server tasks.
	 */
	private String goodsId, Price, number, sum, goodsName;

	/**
	 * Numeric part of sum without its first character. It is parsed to compute amounts in
	 * hundredths for UnionPay and WeChat.
	 */
	private String goodsSum;

	/**
	 * lv_password holds the payment-password input and is visible only while the balance option is
	 * checked. lv_zhifubao and lv_huahua are hidden or shown from intent extras.
	 */
	private LinearLayout lv_zhifubao, lv_password, lv_huahua;

	private String alipayUrl;

	private String isAlipay;

	private String orderId;

	/**
	 * Real-name status taken from a PaymentCheckTask reply with msg "2". dialog() reads it later,
	 * so it must be set before dialog() runs.
	 */
	private String realStatus;

	private WeixinPayUtil weixinPay;

	/**
	 * When this extra equals "2", the huahua payment row is hidden.
	 */
	private String typess;

	private Boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order_pay);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		// The typess and isAlipay extras only decide which payment rows are visible. The "0" check
		// is called on isAlipay itself, so the extra must be present.
		typess = this.getIntent().getStringExtra("typess");
		isAlipay = this.getIntent().getStringExtra("isAlipay");

		if ("2".equals(typess)) {

			lv_huahua.setVisibility(View.GONE);
		} else {
			lv_huahua.setVisibility(View.VISIBLE);

		}
		if (isAlipay.equals("0")) {
			lv_zhifubao.setVisibility(View.GONE);
		} else {
			lv_zhifubao.setVisibility(View.VISIBLE);
		}

		alipayUrl = this.getIntent().getStringExtra("alipayUrl");
		orderId = this.getIntent().getStringExtra("orderId");
		goodsId = this.getIntent().getStringExtra("goodsId");
		goodsName = this.getIntent().getStringExtra("name");
		Price = this.getIntent().getStringExtra("price");
		number = this.getIntent().getStringExtra("number");
		sum = this.getIntent().getStringExtra("sum");
		// Drops the first character of the displayed total. For example, "¥12.50" becomes "12.50",
		// which Double.parseDouble can read later; the full sum still goes to priceSum.
		goodsSum = sum.substring(1);
		Log.d(TAG, "goodsSum:" + goodsSum);
		svcName.setText(goodsName);
		price.setText(Price);
		priceSum.setText(sum);
		goodsNumber.setText(number);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branches are tested in order: none checked, balance, UnionPay, WeChat, huahua.
				// The final else is reached only when the Alipay box is the one checked. For
				// UnionPay, goodsSum "12.50" becomes Math.round(12.50 * 100) = 1250, sent as
				// "1250" along with orderId.
				if (!ch_yinlian.isChecked() && !ch_huihui.isChecked()
						&& !ch_zhifubao.isChecked() && !ch_weixin.isChecked()
						&& !ch_huahua.isChecked()) {
					showLongToast("请选择支付方式");
				} else if (ch_huihui.isChecked()) {
					String password = payPassword.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						showLongToast("请输入支付密码");
					} else {
						// Balance pay first checks the member against goodsId. The password is
						// read again later, in PaymentCheckTask's success path, when LoadDataTask
						// is started.
						new PaymentCheckTask().execute(goodsId);
					}
				} else if (ch_yinlian.isChecked()) {
					// 选择银联支付
					new RechargeBuyTask().execute(
							String.valueOf((int) Math.round(Double
									.parseDouble(goodsSum) * 100)), orderId);
				} else if (ch_weixin.isChecked()) {
					// 选择微信支付
					SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
							"TYPE", "goods");
					// Gets the same amount in hundredths as the UnionPay branch, so "12.50"
					// becomes "1250". It also gets the order id, a notify URL and the goods name.
					// The "TYPE" preference is written as "goods" just before this.
					weixinPay = new WeixinPayUtil(
							mActivity,
							(int) Math.round(Double.parseDouble(goodsSum) * 100) + "",
							orderId,
							"http://wx.shop.example/wxpays/mobilenotifysvc_url.aspx",
							goodsName);
					weixinPay.loadData();
				} else if (ch_huahua.isChecked()) {
					// Huahua pay only starts after the user confirms. Cancelling just closes the
					// dialog.
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage("你确定使用花花支付吗？");
					builder.setTitle("花花友情提示！");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Sends orderId, not goodsId, unlike the balance check.
									new HuaHuaPaymentCheckTask()
											.execute(orderId);

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// 支付宝支付
					NameValuePair title = new BasicNameValuePair("title",
							svcName.getText().toString());
					// Alipay is handled by opening AdvertActivity with the goods name as title and
					// the alipayUrl extra; this screen does no further work for it.
					NameValuePair url = new BasicNameValuePair("url", alipayUrl);
					IntentUtil.pushActivityAndValues(mActivity,
							AdvertActivity.class, title, url);
				}

			}
		});

		// Only the checked event acts. Unchecking the others fires their own listeners with false,
		// which changes nothing except in the balance listener, where it hides the password row.
		ch_zhifubao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							lv_password.setVisibility(View.GONE);
							ch_yinlian.setChecked(false);
							ch_huihui.setChecked(false);
							ch_weixin.setChecked(false);
							ch_huahua.setChecked(false);

						}
					}
				});

		ch_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_zhifubao.setChecked(false);
					ch_huihui.setChecked(false);
					ch_yinlian.setChecked(false);
					ch_huahua.setChecked(false);
				}
			}
		});

		ch_yinlian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_zhifubao.setChecked(false);
					ch_huihui.setChecked(false);
					ch_weixin.setChecked(false);
					ch_huahua.setChecked(false);
				}
			}
		});

		// This is the only listener that reacts to being unchecked: it hides the password row. So
		// choosing any other method, which unchecks this box, also hides the row.
		ch_huihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.VISIBLE);
					ch_yinlian.setChecked(false);
					ch_zhifubao.setChecked(false);
					ch_weixin.setChecked(false);
					ch_huahua.setChecked(false);
				} else {
					lv_password.setVisibility(View.GONE);

				}
			}
		});
		ch_huahua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_zhifubao.setChecked(false);
					ch_huihui.setChecked(false);
					ch_weixin.setChecked(false);
					ch_yinlian.setChecked(false);
				}

			}
		});

		// Opens the password reset screen with no extra values.
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						ResetPasswordActivity.class);

			}
		});

		// 获取会惠余额
		new MemberBalanceTask().execute(orderId);
	}

	/**
	 * Binds every view field. It must run before onCreate sets text, listeners or visibility on
	 * them.
	 */
	private void init() {
		svcName = (TextView) findViewById(R.id.goodsName);
		price = (TextView) findViewById(R.id.goodsPrice);
		priceSum = (TextView) findViewById(R.id.totalPrice);
		goodsNumber = (TextView) findViewById(R.id.goodsNumber);
		balance = (TextView) findViewById(R.id.memberBalance);
		payPassword = (EditText) findViewById(R.id.input_pay_password);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		ch_yinlian = (CheckBox) findViewById(R.id.checkBox_yinlian);
		ch_huihui = (CheckBox) findViewById(R.id.checkBox_huihui);
		lv_zhifubao = (LinearLayout) findViewById(R.id.lv_zhifubao);
		lv_password = (LinearLayout) findViewById(R.id.lv_password);
		btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
		ch_zhifubao = (CheckBox) findViewById(R.id.checkBox_zhifubao);
		ch_weixin = (CheckBox) findViewById(R.id.checkBox_weixin);
		ch_huahua = (CheckBox) findViewById(R.id.checkBox_huahua);
		huabalance = (TextView) findViewById(R.id.huahuaBalance);
		lv_huahua = (LinearLayout) findViewById(R.id.lv_huahua);
	}

	/**
	 * 会惠余额不足，弹出对话框
	 */
	protected void dialog() {
		// Shown when PaymentCheckTask reports msg "2". Choosing recharge passes the stored
		// realStatus on to RechargeType.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您的账户余额不足，是否立即充值");
		builder.setTitle("提示");
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NameValuePair realAuStatus = new BasicNameValuePair(
						"realAuStatus", realStatus); // 实名认证状态
				IntentUtil.pushActivityAndValues(mActivity,
						RechargeType.class, realAuStatus);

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

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Starts the UnionPay plugin's PayActivity with the transaction number tn and the mode
		// given by the caller.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn,
				mode);
	}

	/**
	 * 花花支付
	 * 
	 */
	private class HuaHuaPaymentCheckTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载提示
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any network or parse exception is logged and leaves json null. onPostExecute reports
			// that as a response error.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity); // 动态加密码
				NameValuePair ordersId = new BasicNameValuePair("orderID",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentCheck_huahua.ashx",
						uid, key, ordersId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载页面
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// 请检查网络!
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Both outcomes just show the server's msg; nothing on this screen changes
					// after a huahua payment.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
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
	 * 会惠支付前校验
	 * 
	 */
	private class PaymentCheckTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载提示
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Posts the goods id as "svcId" with the member id and key. A null result means the
			// request or parse failed.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity); // 动态加密码
				NameValuePair goodsId = new BasicNameValuePair("svcId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentCheck_2.ashx",
						uid, key, goodsId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载页面
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// 请检查网络!
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Only when the check passes does the real payment run, with orderId and the
					// trimmed password as read at this moment.
					if (response.getBoolean("status")) {
						new LoadDataTask().execute(orderId, payPassword
								.getText().toString().trim());
					} else {
						String msg = response.getString("msg");
						// Failure replies carry a code in msg. "1" asks the user to log in again,
						// "2" reads RealNameAuStatus and then offers recharge, and "3" opens the
						// security settings to set a payment password. Any other code shows
						// nothing.
						if (msg.equals("1")) {
							// 用户信息丢失
							ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录");
						} else if (msg.equals("2")) {
							// Must be assigned before dialog(), whose recharge button forwards
							// this value.
							realStatus = response.getString("RealNameAuStatus"); // 实名认证状态
							dialog();
						} else if (msg.equals("3")) {
							// 支付密码未设置
							IntentUtil.pushActivity(mActivity,
									SecuritySetting.class);
							ToastUtil.showLongToast(mActivity, "支付密码未设置");
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

	/**
	 * 查询会惠余额花花余额
	 * 
	 */
	private class MemberBalanceTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Posts the order id as "ordIds", with the pairs in a different order from the other
			// tasks.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity); // 动态加密码
				NameValuePair ordIds = new BasicNameValuePair("ordIds",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MemberBalance.ashx",
								uid, ordIds, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载页面
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// This task has no progress dialog of its own, but it still calls the shared dismiss
			// before checking the reply.
			if (response == null) {
				// 请检查网络!
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONObject memberBalance = response
								.getJSONObject("memberBalanceInfo");
						// Both balances are parsed as doubles and shown with two decimals, so
						// "36.5" is shown as "余额:36.50".
						balance.setText("余额:"
								+ String.format(
										"%.2f",
										Double.parseDouble(memberBalance
												.getString("Balance"))));
						huabalance.setText("余额:"
								+ String
										.format("%.2f", Double
												.parseDouble(memberBalance
														.getString("Huahuabalance"))));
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
	 * 会惠余额确认支付
	 * 
	 */
	private class LoadDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// params[0] is the order id and params[1] is the payment password, in the order
			// PaymentCheckTask passes them.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity); // 动态加密码
				NameValuePair ordIds = new BasicNameValuePair("ordIds",
						params[0]);
				NameValuePair password = new BasicNameValuePair("password",
						params[1]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/ConfirmPayment.ashx",
								uid, ordIds, key, password);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载页面
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// 请检查网络!
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A successful payment shows the server message and then closes this screen. A
					// failure keeps the screen open so the user can retry.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						finish();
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
	 * 银联支付下单，成功后启动银联插件
	 * 
	 */
	private class RechargeBuyTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载提示
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// params[0] is the amount in hundredths and params[1] is the order id, matching the
			// UnionPay branch of the submit handler.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity); // 动态加密码
				NameValuePair rechargeAmount = new BasicNameValuePair("amount",
						params[0]);
				NameValuePair ordersId = new BasicNameValuePair("ordersId",
						params[1]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8016/UnionMobileRechargeBuy.ashx",
								uid, key, rechargeAmount, ordersId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载页面
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// 请检查网络!
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success, msg carries the value passed to load(); on failure it is the
					// text shown to the user.
					if (response.getBoolean("status")) {
						load(response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}

	}
}
