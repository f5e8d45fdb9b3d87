/*
 * Shows an agent's order summary taken from the launching Intent and lets the user pay for it by
 * account balance, WeChat Pay or Alipay. The isflage field holds the chosen method ("0" balance,
 * "1" WeChat, "2" Alipay). The three layout listeners set that flag and swap the checkbox images,
 * and the pay button reads it to start one of three AsyncTasks. Each task POSTs the member id from
 * shared preferences plus the order number to a server endpoint. A balance payment is settled by
 * the server reply alone, the Alipay task passes the returned order string to the Alipay SDK and
 * gets its result back through mHandler, and the WeChat task builds a PayReq and sends it through
 * api.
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentOrderActivity extends BaseActivity {

    private static final String TAG ="AgentOrderActivity" ;
    private Activity mActivity = this;
    /**
     * The order fields hold the raw Intent extras and are displayed unchanged apart from a
     * currency or quantity prefix; orderid receives the Alipay order string returned by the
     * server.
     */
    private String OrderNumber,OrderName,Original,Present,Number,Deductible,Total,orderid;//orderid是支付宝支付的订单信息
    /**
     * Starts at "0" so balance payment is preselected; only "0", "1" and "2" are ever assigned,
     * and the pay button does nothing for any other value.
     */
    private String isflage = "0"; // 不同支付方式的标记
    private LinearLayout weixin_layout,balance_layout,zhifubao_layout;//支付方式
    private ImageView weixin_image,balance_image,zhifubao_image;
    private TextView ordernum_txt,ordername_txt,original_txt,present_txt,number_txt,deductible_txt,total_txt;
    private Button paid_btn,recharge_btn;
    /**
     * Created in onCreate and used only when RechargeByWeixinTask sends its PayReq.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_order);
        setTitleColor();
        setBackButtonListener();
        // Must be created before any payment task can finish, because
        // RechargeByWeixinTask.onPostExecute calls api without a null check.
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
        // A missing extra yields null, and string concatenation below would then display it as
        // "¥null" or "xnull".
        OrderNumber = getIntent().getStringExtra("OrderNumber");
        OrderName = getIntent().getStringExtra("OrderName");
        Original = getIntent().getStringExtra("Original");
        Present = getIntent().getStringExtra("Present");
        Number = getIntent().getStringExtra("Number");
        Deductible = getIntent().getStringExtra("Deductible");
        Total = getIntent().getStringExtra("Total");
        // init must run before the setText calls below, because every view field is null until it
        // binds them.
        init();
        ordernum_txt.setText(OrderNumber);
        ordername_txt.setText(OrderName);
        original_txt.setText("¥"+Original);
        present_txt.setText("¥"+Present);
        number_txt.setText("x"+Number);
        deductible_txt.setText("¥"+Deductible);
        total_txt.setText("¥"+Total);
        // The button repeats the payable total, e.g. Total "99.00" shows as "实付：¥99.00".
        paid_btn.setText("实付：¥"+Total);
        //设置中划线
        original_txt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // isflage is always "0" at this point, so the balance checkbox starts checked; each branch
        // marks one image checked and the other two unchecked.
        if (isflage.equals("0")) {
            balance_image.setImageResource(R.mipmap.bg_checkbox_checked);
            weixin_image.setImageResource(R.mipmap.uncheckcar);
            zhifubao_image.setImageResource(R.mipmap.uncheckcar);
        } else if (isflage.equals("1")) {
            weixin_image.setImageResource(R.mipmap.bg_checkbox_checked);
            balance_image.setImageResource(R.mipmap.uncheckcar);
            zhifubao_image.setImageResource(R.mipmap.uncheckcar);
        } else if (isflage.equals("2")){
            zhifubao_image.setImageResource(R.mipmap.bg_checkbox_checked);
            balance_image.setImageResource(R.mipmap.uncheckcar);
            weixin_image.setImageResource(R.mipmap.uncheckcar);
        }

        //微信支付
        weixin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixin_image.setImageResource(R.mipmap.bg_checkbox_checked);
                balance_image.setImageResource(R.mipmap.uncheckcar);
                zhifubao_image.setImageResource(R.mipmap.uncheckcar);
                isflage = "1";
            }
        });

        //余额支付
        balance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balance_image.setImageResource(R.mipmap.bg_checkbox_checked);
                weixin_image.setImageResource(R.mipmap.uncheckcar);
                zhifubao_image.setImageResource(R.mipmap.uncheckcar);
                isflage = "0";
            }
        });

        zhifubao_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhifubao_image.setImageResource(R.mipmap.bg_checkbox_checked);
                balance_image.setImageResource(R.mipmap.uncheckcar);
                weixin_image.setImageResource(R.mipmap.uncheckcar);
                isflage = "2";
            }
        });

        //去支付
        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isflage.equals("0")) {
                    new AgentBuyCityTask().execute(OrderNumber);
                } else if (isflage.equals("2")) {
                    new RechargeByApplyTask().execute(OrderNumber);
                } else if (isflage.equals("1")) {
                    new RechargeByWeixinTask().execute(OrderNumber);
                }

            }
        });
    }

    /**
     * Binds every view field from activity_agent_order, so it must be called after setContentView.
     */
    private void init() {
        weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
        balance_layout = (LinearLayout) findViewById(R.id.balance_layout);
        zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
        weixin_image = (ImageView) findViewById(R.id.weixn_image);
        balance_image = (ImageView) findViewById(R.id.balance_image);
        zhifubao_image = (ImageView) findViewById(R.id.zhifubao_image);
        ordernum_txt = (TextView) findViewById(R.id.ordernum_txt);
        ordername_txt = (TextView) findViewById(R.id.ordername_txt);
        original_txt = (TextView) findViewById(R.id.original_txt);
        present_txt = (TextView) findViewById(R.id.present_txt);
        number_txt = (TextView) findViewById(R.id.number_txt);
        deductible_txt = (TextView) findViewById(R.id.deductible_txt);
        total_txt = (TextView) findViewById(R.id.total_txt);
        paid_btn = (Button) findViewById(R.id.paid_txt);
        recharge_btn = (Button) findViewById(R.id.recharge_btn);
    }

    /**
     * 代理商购买城市 余额支付
     */
    private class AgentBuyCityTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if reading preferences, the request or JSON parsing throws, and
            // onPostExecute then shows the generic response-error text.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair ordernum = new BasicNameValuePair("orderNumber", params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HLChess/Agent/Pay_CYC.ashx", uid,ordernum);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // getBoolean throws JSONException when status is absent or not boolean-like;
                    // the catch below shows that exception's message as a toast.
                    if (response.getBoolean("status")) {
                        // Finishing before pushing the success screen keeps the paid order screen
                        // off the back stack.
                        mActivity.finish();
                        NameValuePair remark = new BasicNameValuePair("tip", response.getString("msg"));
                        IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, remark);
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**********************************支付宝APP**************************************/
    /**
     * 支付宝支付异步请求
     */
    private class RechargeByApplyTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog uses the same string as the WeChat task and is dismissed first thing
            // in onPostExecute, before any result handling.
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_weixin));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair ornum = new BasicNameValuePair("orderNumber", params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HLChess/Agent/Pay_ALiPay.ashx", uid,ornum); //支付宝APP支付接口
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
                        // On success msg carries the Alipay order string rather than a readable
                        // message.
                        orderid = response.getString("msg").toString();
                        // A final local is needed so the anonymous Runnable can capture the order
                        // string.
                        final String orderInfo = orderid;   // 订单信息

                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, so it runs on this
                                // worker thread instead of the UI thread.
                                PayTask alipay = new PayTask(mActivity);
                                Map<String,String> result = alipay.payV2(orderInfo,true);
                                Log.i("msp", result.toString());

                                // Views and toasts cannot be touched from the worker thread, so
                                // the result map is posted to mHandler, which was created on the
                                // main thread.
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
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }

    /**
     * Message code that marks a message as an Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the SDK result map; only its resultStatus decides what
                    // happens next.
                    PayResult payResult = new PayResult((Map<String,String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus(); // 同步返回结果码标识符
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                        NameValuePair remark = new BasicNameValuePair("tip", "购买成功");
                        IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, remark);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(mActivity, "网络连接出错", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付正在处理中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**********************************微信APP支付**************************************/
    /**
     * 微信支付异步请求
     */
    private class RechargeByWeixinTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_weixin));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair gid = new BasicNameValuePair("orderNumber", params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HLChess/Agent/Pay_WeChatPay.ashx", uid,gid); //微信APP支付接口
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
                        // Keys are read exactly as the server names them, including "paternerId"
                        // for partnerId; any missing key throws JSONException, so no request is
                        // sent.
                        JSONObject item = response.getJSONObject("strJson");
                        PayReq req = new PayReq();
                        req.appId = item.getString("appId");
                        req.partnerId = item.getString("paternerId");
                        req.prepayId = item.getString("prepayId");
                        req.nonceStr = item.getString("nonceStr");
                        req.timeStamp = item.getString("timeStamp");
                        req.packageValue = item.getString("package");
                        req.sign = item.getString("sign");
                        req.extData = "app data";

                        // The screen is finished right after the request is handed to WeChat, so
                        // it is gone when the user comes back from the WeChat app.
                        api.sendReq(req);
                        mActivity.finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }
}
