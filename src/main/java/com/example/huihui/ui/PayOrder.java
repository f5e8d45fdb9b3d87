/*
 * Shows a payment screen for one or more orders passed in as a JSON array, and sends the chosen
 * payment to the server. onCreate parses the orders into the item list and a comma-joined order id
 * string. It wires the four payment checkboxes so that checking one unchecks the others, then
 * starts MemberBalanceTask, whose reply fills in the totals and sets goodsSum. The pay button
 * dispatches on the checked box: balance payment with a password through LoadDataTask,
 * WeixinPayUtil with an amount in cents, a confirmed HuaHuaPaymentCheckTask, or otherwise
 * RechargeBuyTask followed by start_upomp_pay. Each task posts to a server handler on a background
 * thread and reports the parsed reply through toasts on the UI thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder extends BaseActivity {
	private Activity mActivity = this;
	private TextView price_sum;
	private TextView balance;
	private TextView get_grade;
	private TextView price_heji;
	private EditText payPassword;
	private Button btnPay;
	private Button btnRecharge;// 充值
	private Button btnForgetPassword;//忘记密码
	private LinearLayout key_list_panel;
	private CheckBox ch_yinlian;
	private CheckBox ch_huihui;
	private CheckBox ch_weixin;
	private CheckBox ch_huahua;
	private static final String TAG = "PayOrder";
	/**
	 * Comma-joined ids of every order, built once in onCreate and sent as the order parameter by
	 * each task. It is empty when the intent extra fails to parse.
	 */
	private String orderId;
	/**
	 * Raw JSON text of the orderList intent extra, parsed into orderList in onCreate.
	 */
	private String List;
	private JSONArray orderList;
	private WeixinPayUtil weixinPay;
	/**
	 * Order total as text, taken from the balance reply. It stays null until MemberBalanceTask
	 * succeeds, which is why the WeixinPayUtil branch checks it before use.
	 */
	private String goodsSum;
	/**
	 * Order title handed to WeixinPayUtil: the first order's ServiceName, with a suffix when there
	 * are several orders.
	 */
	private String name;
	/**
	 * Set from tranEnvironment in RechargeBuyTask just before start_upomp_pay copies it into the
	 * bundle's test entry.
	 */
	private Boolean flag;
	/**
	 * Ids read from each order's OrderId, in array order; cleared before filling so they are never
	 * counted twice.
	 */
	private List<String> orderIds = new ArrayList<String>();
	private LinearLayout lv_password;//支付密码布局
	private LinearLayout lv_huahuapay;//花花支付窗口
	private TextView huabalance;//花花支付余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must run before the listeners below are attached, because it looks up every view
		// they use.
		init();
		//得到OrderDetail List集合及集合的第一个订单名称
		Intent intent = getIntent();
		List = intent.getStringExtra("orderList");
		// If the extra is not a JSON array, or is an empty one (getJSONObject(0) throws), the
		// JSONException is caught here. In that case the item list is not drawn, and orderIds may
		// stay empty.
		try {
			orderList = new JSONArray(List);
			orderIds.clear();
			for(int i=0;i<orderList.length();i++){
			orderIds.add(orderList.getJSONObject(i).getString("OrderId"));
			}
			// Example: two orders whose first ServiceName is A give the title A等商品; a single order
			// gives just A.
			if(orderList.length()>1){
			name = orderList.getJSONObject(0).getString("ServiceName")+"等商品";
		}else{
			name = orderList.getJSONObject(0).getString("ServiceName");
		}
			reflashKeyList(orderList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 拼接订单号，以逗号分隔
		orderId = "";
		// Example: ids A1, B2, C3 give "A1,B2,C3". The separator is added only when another id
		// follows, so there is no trailing comma.
		for(int i =0;i < orderIds.size();i++){
			if(i+1 < orderIds.size()){
			orderId += orderIds.get(i)+",";
			}else{
			orderId += orderIds.get(i);
			}
		}
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With none of the four boxes checked, only a toast is shown and no request is
				// made.
				if (!((ch_yinlian.isChecked()) || (ch_huihui.isChecked()) || (ch_weixin.isChecked()) || (ch_huahua.isChecked()))) {
					showLongToast("请选择支付方式");
				} else {
					if (ch_huihui.isChecked()) {
						String password = payPassword.getText().toString().trim();
						if (TextUtils.isEmpty(password)) {
							showLongToast("请输入支付密码");
						} else {
							// LoadDataTask reads params[0] as the order ids and params[1] as the
							// password, so this argument order matters.
							new LoadDataTask().execute(orderId, password);
						}
					} else if (ch_weixin.isChecked()) {
						// goodsSum is a yuan amount, converted to whole cents for the helper.
						// Example: "12.345" times 100 is 1234.5, which Math.round turns into 1235
						// and sends as "1235". The TYPE value of goods is stored first so that
						// later code reading TYPE can tell this payment apart.
						if (goodsSum == null) {
							showLongToast(mActivity.getString(R.string.message_response_error));
							return;
						}
						//将type==goods存入SharedPreferences中
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "TYPE", "goods");
						//微信支付处理
						weixinPay = new WeixinPayUtil(mActivity, String.valueOf(Math.round(Double.parseDouble(goodsSum) * 100)), orderId,
								"http://wx.pay-notify.example/wxpays/mobilenotifysvc_url.aspx", name);
						weixinPay.loadData();
					} else if (ch_huahua.isChecked()){
						// ch_huahua pays only after the user confirms in this dialog; Cancel just
						// closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("你确定使用花花支付吗？");
						builder.setTitle("花花友情提示！");
						builder.setPositiveButton("确认",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new HuaHuaPaymentCheckTask().execute(orderId);
							}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						// One box is known to be checked here, and the other three were ruled out,
						// so this branch is ch_yinlian. goodsSum is passed unchecked as the
						// amount.
						new RechargeBuyTask().execute(goodsSum, orderId);
					}
				}
			}
		});
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored realAuStatus value is forwarded to RechargeType as an extra of the
				// same name.
				String realAuStatus = getSharedPreferenceValue("realAuStatus");
				NameValuePair RealAuStatus = new BasicNameValuePair("realAuStatus", realAuStatus);
				IntentUtil.pushActivityAndValues(mActivity, RechargeType.class, RealAuStatus);
			}
		});
		btnForgetPassword.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, ResetPasswordActivity.class);
                
			}
			
		});
		// Each listener reacts only to being checked and unchecks the other three boxes, which
		// keeps at most one checked. Those unchecks call back into the other listeners with
		// isChecked false, and only ch_huihui's listener acts on that.
		ch_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
					ch_yinlian.setChecked(false);
					ch_huahua.setChecked(false);
				}
			}
		});
		ch_yinlian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
					ch_weixin.setChecked(false);
					ch_huahua.setChecked(false);
				}
			}
		});
		// ch_huihui is the only method that shows the password layout. Unchecking it, directly or
		// because another box was checked, hides the layout again.
		ch_huihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.VISIBLE);
					ch_yinlian.setChecked(false);
					ch_weixin.setChecked(false);
					ch_huahua.setChecked(false);
				} else {
					lv_password.setVisibility(View.GONE);
				}
			}
		});
		ch_huahua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lv_password.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
					ch_weixin.setChecked(false);
					ch_yinlian.setChecked(false);
				}
			}
		});
		// This runs after orderId is built, since the balance request is keyed by the joined ids.
		// Its reply is the only place goodsSum is set.
		new MemberBalanceTask().execute(orderId);
	}


	/**
	 * Looks up every view used by onCreate and the tasks, and hides the lv_huahuapay panel at
	 * start.
	 */
	private void init() {
		price_sum = (TextView) findViewById(R.id.price_sum);
		balance = (TextView) findViewById(R.id.balance);
		get_grade = (TextView) findViewById(R.id.get_grade);
		price_heji = (TextView) findViewById(R.id.price_heji);
		payPassword = (EditText) findViewById(R.id.input_pay_password);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnRecharge = (Button) findViewById(R.id.btnRecharge);
		key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
		ch_yinlian = (CheckBox) findViewById(R.id.checkBox_yinlian);
		ch_huihui = (CheckBox) findViewById(R.id.checkBox_huihui);
		ch_weixin = (CheckBox) findViewById(R.id.checkBox_weixin);
		lv_password = (LinearLayout) findViewById(R.id.lv_password);
		btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
		ch_huahua = (CheckBox) findViewById(R.id.checkBox_huahua);
		huabalance = (TextView) findViewById(R.id.huaBalance);
		lv_huahuapay = (LinearLayout) findViewById(R.id.lv_huahuapay);
		lv_huahuapay.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the item panel with one inflated order_pay_item row per order. A row whose JSON
	 * lacks ServiceName, Price, Amount or ServiceLog throws before addView, so it is skipped while
	 * the other rows are still shown.
	 */
	private void reflashKeyList(JSONArray keyValues) {
		key_list_panel.removeAllViews();
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				JSONObject value = keyValues.getJSONObject(i);
				// 填充order_pay_item中的各个控件
				View convertView = LayoutInflater.from(this).inflate(R.layout.order_pay_item, null);
				ImageView ivPicture = (ImageView) convertView.findViewById(R.id.goodsLogo);
				TextView goodsName = (TextView) convertView.findViewById(R.id.goodsName);
				TextView price = (TextView) convertView.findViewById(R.id.price);
				TextView num = (TextView) convertView.findViewById(R.id.goods_num);
				goodsName.setText(value.getString("ServiceName"));
				price.setText(value.getString("Price"));
				num.setText(value.getString("Amount"));

				// 载入网络图片
				String imageUrl = value.getString("ServiceLog");
				 ivPicture.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸图片填满控件
				 // Loads the ServiceLog image into the row, with invite_reg_no_photo as the
				 // fallback.
				 ImageManager2.from(mActivity).displayImage(ivPicture, imageUrl, R.mipmap.invite_reg_no_photo);
				key_list_panel.addView(convertView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    //银联支付
	public void start_upomp_pay(Activity thisActivity, String LanchPay) {
		// The request text is encoded with the platform default charset, while the handler below
		// decodes reply bytes as UTF-8.
		byte[] to_upomp = LanchPay.getBytes();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is expected to hold the raw reply bytes; null is reported as a failed
				// trade.
				byte[] data = (byte[]) msg.obj;
				if (data != null) {
					byte[] xml = (byte[]) msg.obj;
					try {
						String resultinfo = new String(xml, "utf-8");
						// Success is judged only by finding a respCode element of 0000 in the
						// decoded text. Any other text counts as failure.
						if (resultinfo.indexOf("<respCode>0000</respCode>") != -1) {
							ToastUtil.showShortToast(mActivity, "您已成功购买，正常情况下即时到账，由于网络原因可能会有延时！");
						} else {
							ToastUtil.showLongToast(mActivity, "交易失败!");
						}
					} catch (Exception e) {
						Log.d(TAG, "Exception is " + e);
					}
				} else {
					ToastUtil.showLongToast(mActivity, "交易失败!");
				}
			}
		};
		// The bundle carries the request bytes under xml, the command name, and flag as the test
		// entry.
		Bundle mbundle = new Bundle();
		mbundle.putByteArray("xml", to_upomp);
		mbundle.putString("action_cmd", "cmd_pay_plugin");
		mbundle.putBoolean("test", flag);
	}
   //银联充值购买接口
	private class RechargeBuyTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a waiting dialog, which onPostExecute always dismisses.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String resJson = "";
			// A failure in the request or in parsing is logged and leaves json null, which
			// onPostExecute turns into the generic error toast.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// params[0] is goodsSum and params[1] is the joined order ids, matching the
				// execute call in the pay button.
				NameValuePair rechargeAmount = new BasicNameValuePair("amount", params[0]);
				NameValuePair ordersId = new BasicNameValuePair("ordersId", params[1]);
				String url = "http://203.0.113.10:8010/HuiHuiApple/UnionMobileRechargeBuy.ashx";
				resJson = HttpUtils.postByHttpClient(mActivity, url, uid, key, rechargeAmount, ordersId);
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
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						String LanchPay = response.getString("respXml");
						// tranEnvironment "0" clears flag and "1" sets it; any other value leaves
						// flag as it was before start_upomp_pay reads it.
						String Status = response.getString("tranEnvironment");
						//根据交易环境设置测试标志
						if (Status.equals("0")) {
							flag = false;
						} else if (Status.equals("1")) {
							flag = true;
						}
						start_upomp_pay(mActivity, LanchPay);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply missing status, msg, respXml or tranEnvironment lands here and shows
					// the parser message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
   //加载用户余额信息
	private class MemberBalanceTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String resJson = "";
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The joined order ids let the server total these orders. The same id string is
				// later sent by the payment tasks.
				NameValuePair ordIds = new BasicNameValuePair("ordIds", params[0]);
				String url = "http://203.0.113.10:8010/HuiHuiApple/MemberBalance.ashx";
				resJson = HttpUtils.postByHttpClient(mActivity, url, uid, ordIds, key);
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
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONObject memberBalance = response.getJSONObject("memberBalanceInfo");
						// goodsSum is set only here, which enables the WeixinPayUtil branch. The
						// same text is shown both with a ￥ prefix and without it.
						goodsSum = memberBalance.getString("Total");
						price_sum.setText("￥"+goodsSum);
						// Balances are shown with two decimals. Example: "3" becomes 3.00 and
						// "7.456" becomes 7.46.
						balance.setText("平台余额:"+String.format("%.2f",Double.parseDouble(memberBalance.getString("Balance"))));
						huabalance.setText("余额:"+String.format("%.2f",Double.parseDouble(memberBalance.getString("Huahuabalance"))));
						price_heji.setText(goodsSum);
						// The points shown are the total cut to an int. Example: "99.9" gives 99,
						// displayed as 99分.
						int grade =(int)Double.parseDouble(memberBalance.getString("Total"));
						get_grade.setText(grade + "分");
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}
    //订单余额支付接口 ConfirmPayment.ashx
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String resJson = "";
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The joined order ids and the entered password are posted together with the
				// member id and server key.
				NameValuePair ordIds = new BasicNameValuePair("ordIds", params[0]);
				NameValuePair password = new BasicNameValuePair("password", params[1]);
				String url = "http://203.0.113.10:8010/HuiHuiApple/ConfirmPayment.ashx";
				resJson = HttpUtils.postByHttpClient(mActivity, url, uid, ordIds, key, password);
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
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Only a successful balance payment closes this screen.
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// The && stops early, so ErrorCode is read only when msg is the exact
						// password-not-set text. A match opens SecuritySetting so the user can set
						// a payment password.
						if(response.getString("msg").equals("支付密码未设置，请先设置！") && response.getString("ErrorCode").equals("1")){
							IntentUtil.pushActivityAndValues(mActivity, SecuritySetting.class);
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	//花花支付接口
	private class HuaHuaPaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {
		
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String resJson = "";
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The whole comma-joined id string is sent under orderID.
				NameValuePair ordersId = new BasicNameValuePair("orderID", params[0]);
				String url = "http://203.0.113.10:8010/HuiHuiApple/PaymentCheck_huahua.ashx";
				resJson = HttpUtils.postByHttpClient(mActivity, url, uid, key, ordersId);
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
			} else {
				try {
					// Both outcomes only show the server's msg; the screen stays open either way.
					if (response.getBoolean("status")) {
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
}
