/*
 * Shows a game order passed in through intent extras and lets the user pay it by balance, WeChat,
 * Alipay or fan coins. The isflage field holds the selected method as "0" to "3". The four option
 * click listeners keep exactly one option image checked and update isflage. The confirm button
 * starts the matching AsyncTask with OrderNumber; each task posts memberId from shared preferences
 * and orderNumber on a background thread, then handles the JSON reply on the UI thread. Balance
 * and fan-coin payments end on the success screen, WeChat hands a PayReq to the WeChat SDK, and
 * Alipay runs PayTask on its own thread and reports back through mHandler.
 */
package com.example.huihui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.AddSuccessActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.PayResult;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//游戏订单
public class AcerorCardOrderActivity extends BaseActivity {

	private final static String TAG = "AcerorCardOrderActivity";
	/**
	 * Alias for this so that the inner AsyncTask classes, listeners and the Handler can reach the
	 * activity as a Context.
	 */
	private Activity mActivity = this;
	
	/**
	 * Value of Message.what that marks an Alipay result sent from the payment thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
    /**
     * Holds the order string returned by the Alipay endpoint; it is then handed to PayTask.payV2.
     */
    private String orderid;
    private String wxorderid;
    private WeixinPayUtil weixinPay;
    private IWXAPI api;
    
    private String gameid;
    /**
     * Selected payment method, read by the confirm button: "0" balance (the default), "1" WeChat,
     * "2" Alipay, "3" fan coins.
     */
    private String isflage = "0";
    private String rechangetype = "1";
    private LinearLayout weixin_layout,balance_layout,zhifubao_layout,
    fen_layout;
    private ImageView weixin_image,balance_image,zhifubao_image,fen_image;
    private Button btn_sure;
    private TextView gid_txt,gname_txt,gnum_txt,mingcheng,ordernum_txt,original_txt,dalijia_txt,all_txt;
    private Button paid_btn;
    /**
     * Order details copied from the launching intent's extras in onCreate and shown as-is.
     */
    private String gname,OrderNumber,OrderName,Original,Present,Number,Total;
    private String Deductible;

    private Double account;
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in RechargeByApplyTask; this unchecked
                    // cast depends on that being the only sender of SDK_PAY_FLAG.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        // The activity is finished before the success screen opens, so going back
                        // from that screen skips this order page; the tip here is fixed, unlike
                        // the server-supplied tip of the balance and fan-coin tasks.
                        mActivity.finish();
        				NameValuePair tip = new BasicNameValuePair("tip", "购买成功");
        				IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, tip);
                     } else if(TextUtils.equals(resultStatus, "4000")){
                    	 Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                     }else if(TextUtils.equals(resultStatus, "6001")){
                    	 Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
                     }else if(TextUtils.equals(resultStatus, "6002")){
                    	 Toast.makeText(mActivity, "网络连接出错", Toast.LENGTH_SHORT).show();
                     }else if(TextUtils.equals(resultStatus, "8000")){
                    	 Toast.makeText(mActivity, "支付正在处理中", Toast.LENGTH_SHORT).show();
                     }else{
                    	 Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                     }
                    break;
                }
                default:
                    break;
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aceror_card_order);

		// 初始化顶部
		setTitleColor();
		// 设置返回监听
		setBackButtonListener();
		// The IWXAPI built here is used later by RechargeByWeixinTask to send the payment request.
		api = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER");
		
		gname = getIntent().getStringExtra("gname");
		OrderNumber = getIntent().getStringExtra("OrderNumber");
		OrderName = getIntent().getStringExtra("OrderName");
		Original = getIntent().getStringExtra("Original");
		Present = getIntent().getStringExtra("Present");
		Number = getIntent().getStringExtra("Number");
		Total = getIntent().getStringExtra("Total");
		

		// Must run before the setText calls below; until it runs, every view field is null.
		init();
		
		gnum_txt.setText(Number);
		gname_txt.setText(gname);
		mingcheng.setText(OrderName);
		ordernum_txt.setText(OrderNumber);
		original_txt.setText("¥ " + Original);
		dalijia_txt.setText("¥ " + Present);
		all_txt.setText("¥ " + Total);
		paid_btn.setText("实付：¥" + Total);
		// Strikes through the original price so that it reads as the price before the discount.
		original_txt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		
		// Because isflage starts as "0", only the balance branch runs at creation; the other
		// branches matter only if the initial value changes.
		if (isflage.equals("0")) {
			balance_image.setImageResource(R.mipmap.bg_checkbox_checked);
			weixin_image.setImageResource(R.mipmap.uncheckcar);
			zhifubao_image.setImageResource(R.mipmap.uncheckcar);
			fen_image.setImageResource(R.mipmap.uncheckcar);
		} else if (isflage.equals("1")) {
			weixin_image.setImageResource(R.mipmap.bg_checkbox_checked);
			balance_image.setImageResource(R.mipmap.uncheckcar);
			zhifubao_image.setImageResource(R.mipmap.uncheckcar);
			fen_image.setImageResource(R.mipmap.uncheckcar);
		} else if (isflage.equals("2")) {
			zhifubao_image.setImageResource(R.mipmap.bg_checkbox_checked);
			balance_image.setImageResource(R.mipmap.uncheckcar);
			weixin_image.setImageResource(R.mipmap.uncheckcar);
			fen_image.setImageResource(R.mipmap.uncheckcar);
		}else if (isflage.equals("3")) {
			fen_image.setImageResource(R.mipmap.bg_checkbox_checked);
			balance_image.setImageResource(R.mipmap.uncheckcar);
			weixin_image.setImageResource(R.mipmap.uncheckcar);
			zhifubao_image.setImageResource(R.mipmap.uncheckcar);
		}

		// Each option listener checks its own image, unchecks the other three and records its code
		// in isflage, so exactly one option always looks selected.
		weixin_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixin_image.setImageResource(R.mipmap.bg_checkbox_checked);
				balance_image.setImageResource(R.mipmap.uncheckcar);
				zhifubao_image.setImageResource(R.mipmap.uncheckcar);
				fen_image.setImageResource(R.mipmap.uncheckcar);
				isflage = "1";
			}
		});

		balance_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				balance_image.setImageResource(R.mipmap.bg_checkbox_checked);
				weixin_image.setImageResource(R.mipmap.uncheckcar);
				zhifubao_image.setImageResource(R.mipmap.uncheckcar);
				fen_image.setImageResource(R.mipmap.uncheckcar);
				isflage = "0";
			}
		});

		zhifubao_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubao_image.setImageResource(R.mipmap.bg_checkbox_checked);
				balance_image.setImageResource(R.mipmap.uncheckcar);
				weixin_image.setImageResource(R.mipmap.uncheckcar);
				fen_image.setImageResource(R.mipmap.uncheckcar);
				isflage = "2";
			}
		});
		fen_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fen_image.setImageResource(R.mipmap.bg_checkbox_checked);
				balance_image.setImageResource(R.mipmap.uncheckcar);
				weixin_image.setImageResource(R.mipmap.uncheckcar);
				zhifubao_image.setImageResource(R.mipmap.uncheckcar);
				isflage = "3";
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is sent until the user confirms; each branch passes OrderNumber as the
				// task's only parameter, read as params[0].
				if (isflage.equals("1")) {
					new RechargeByWeixinTask().execute(OrderNumber);
				} else if (isflage.equals("0")) {
					new RechargeGameByBalanceDataTask().execute(OrderNumber);
				} else if (isflage.equals("3")) {
					new RechargeGameByFenDataTask().execute(OrderNumber);
				} else if (isflage.equals("2")) {
					new RechargeByApplyTask().execute(OrderNumber);
				}
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
		balance_layout = (LinearLayout) findViewById(R.id.balance_layout);
		zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		fen_layout = (LinearLayout) findViewById(R.id.fen_layout);
		fen_image = (ImageView) findViewById(R.id.fen_image);
		weixin_image = (ImageView) findViewById(R.id.weixn_image);
		balance_image = (ImageView) findViewById(R.id.balance_image);
		zhifubao_image = (ImageView) findViewById(R.id.zhifubao_image);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		gid_txt = (TextView) findViewById(R.id.gid_txt);
		gname_txt = (TextView) findViewById(R.id.gname_txt);
		gnum_txt = (TextView) findViewById(R.id.gnum_txt);
		mingcheng = (TextView) findViewById(R.id.mingcheng);
		ordernum_txt = (TextView) findViewById(R.id.ordernum_txt);
		original_txt = (TextView) findViewById(R.id.original_txt);
		dalijia_txt = (TextView) findViewById(R.id.dalijia_txt);
		all_txt = (TextView) findViewById(R.id.all_txt);
		paid_btn = (Button) findViewById(R.id.paid_btn);
	}

	/**
	 * 微信充值服务器API获取订单Number的任务
	 */
	private class RechargeByWeixinTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载提示框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_weixin));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the request or JSON parsing throws; onPostExecute treats null as a
			// generic response error.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair gid = new BasicNameValuePair("orderNumber",params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HLChess/GameAccount/Pay_WeChatPay.ashx", uid,
								gid);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载提示框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Reached when doInBackground caught an exception; the loading dialog has already been
			// dismissed above, so it never stays on screen.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// If "status" or any strJson field is missing, getBoolean/getString throw and
					// the catch below shows the exception message.
					if (response.getBoolean("status")) {
						JSONObject item = response.getJSONObject("strJson");
						PayReq req = new PayReq();

						req.appId = item.getString("appId");
						// The server key is spelled "paternerId" and is read exactly as spelled.
						req.partnerId = item.getString("paternerId");
						req.prepayId = item.getString("prepayId");
						req.nonceStr = item.getString("nonceStr");
						req.timeStamp = item.getString("timeStamp");
						req.packageValue = item.getString("package");
						req.sign = item.getString("sign");
						req.extData = "app data"; // optional

						// Hands the signed request to the WeChat app and finishes straight away;
						// no WeChat payment result is handled in this class.
						api.sendReq(req);
						mActivity.finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	/**
	 * 支付宝充值服务器API获取订单Number的任务
	 */
	private class RechargeByApplyTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载提示框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_weixin));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair ordernum = new BasicNameValuePair("orderNumber",params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GameAccount/Pay_ALiPay.ashx", uid,ordernum);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 取消加载提示框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Same request/response shape as the WeChat task: status decides success, and msg
			// carries either the payload or an error text.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// On success "msg" holds the order string that payV2 consumes, not a
						// message for the user.
						orderid = response.getString("msg");
						final String orderInfo = orderid;   // 订单信息
				        
				        // payV2 blocks until the Alipay flow ends, so it runs on a new thread
				        // instead of here on the UI thread; the result comes back as an
				        // SDK_PAY_FLAG message for mHandler to show.
				        Runnable payRunnable = new Runnable() {

				            @Override
				            public void run() {
				                PayTask alipay = new PayTask(mActivity);
				                Map<String,String> result = alipay.payV2(orderInfo,true);
				                Log.i("msp", result.toString());
				                
				                Message msg = new Message();
				                msg.what = SDK_PAY_FLAG;
				                msg.obj = result;
				                mHandler.sendMessage(msg);
				            }
				        };

				       Thread payThread = new Thread(payRunnable);
				       payThread.start();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

	/**
	 * 粉丝币充值服务器API获取订单Number的任务
	 */
	private class RechargeGameByFenDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * No loading dialog is shown for this request, so onPostExecute has none to dismiss.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Null on any network or parse failure, which onPostExecute reports with the generic
			// error toast.
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair ordernum = new BasicNameValuePair("orderNumber",params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GameAccount/Pay_Fans.ashx", uid,ordernum);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		//刷新UI
		@Override
		protected void onPostExecute(JSONObject response) {
			if(response != null){
				try {
					// The server completes the payment itself; on success the order page finishes
					// and AddSuccessActivity opens with the server's "msg" as its tip.
					if (response.getBoolean("status")) {
						mActivity.finish();
						NameValuePair tip = new BasicNameValuePair("tip", response.getString("msg"));
						IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, tip);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// Unlike the WeChat and Alipay tasks, a parse failure here shows the generic
					// error string rather than the exception text.
					e.printStackTrace();
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			} else {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}
		}
	}

	/**
	 * 余额充值服务器API获取订单Number的任务
	 */
	private class RechargeGameByBalanceDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Works like the fan-coin task and differs only in the endpoint it posts to.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair ordernum = new BasicNameValuePair("orderNumber",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HLChess/GameAccount/Pay_CYC.ashx", uid, ordernum);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		// 刷新UI
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					// A true status means the balance was charged on the server, so the flow ends
					// on the success screen with the server's text as the tip.
					if (response.getBoolean("status")) {
						mActivity.finish();

						NameValuePair tip = new BasicNameValuePair("tip",
								response.getString("msg"));
						IntentUtil.pushActivityAndValues(mActivity,
								AddSuccessActivity.class, tip);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				}
			} else {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}
		}
	}
}
