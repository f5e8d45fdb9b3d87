/*
 * Offers the member a choice of recharge methods. Three buttons open UnionpayRecharge,
 * WXrechangeActivity and ZFBrechangeActivity directly. Fast recharge first runs questionTestTask,
 * which posts the member id and server key to a payment safety check. If the check passes, the
 * member is routed by the realAuStatus extra from the launching intent to RechargeActivity,
 * IdCardActivity or RealAccountStatusActivity. If it fails, SecuritySetting is opened and the
 * server's message is shown.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.idcard.IdCardActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值类型选择界面  --快速充值 银联充值
 */
public class RechargeType extends BaseActivity {
    private static String TAG = "RechargeType";
    private Button btnFastRecharge;
    private Button btnUnionpayRecharge;
    private Button btnWeixinpayRechange;
    private Button btnZFBpayRechange;
    /**
     * Real-name status passed in by the launching screen. It is null if the extra is absent, and
     * the routing then treats it as neither valid nor not certified.
     */
    private String realAuStatus;
    /**
     * Lets the inner task reach this activity for dialogs, preferences and navigation.
     */
    private Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recharge_type);
        setTitleColor();
        setBackButtonListener();
        setView();

        realAuStatus = getIntent().getStringExtra("realAuStatus");
        Log.d(TAG, "realAuStatus:" + realAuStatus);
        //快速充值
        btnFastRecharge = (Button) findViewById(R.id.btnFastRecharge);
        btnFastRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast recharge is not opened directly; the safety check has to reply before any
                // screen is chosen.
                new questionTestTask().execute("");
            }
        });
        btnUnionpayRecharge = (Button) findViewById(R.id.btnUnionpayRecharge);
        btnUnionpayRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivity(RechargeType.this, UnionpayRecharge.class);
            }
        });

        /**
         * 微信充值
         */
        btnWeixinpayRechange = (Button) findViewById(R.id.btnWeixinRecharge);
        btnWeixinpayRechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.pushActivity(RechargeType.this, WXrechangeActivity.class);
            }
        });

        /**
         * 支付宝充值
         */
        btnZFBpayRechange = (Button) findViewById(R.id.btnZFBRecharge);
        btnZFBpayRechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.pushActivity(RechargeType.this, ZFBrechangeActivity.class);
            }
        });
    }

    private class questionTestTask extends AsyncTask<String, Integer, JSONObject> {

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

                String url = "http://203.0.113.10:8010/HuiHuiApple/PaymentSafetyTesting.ashx";
                String resJson = HttpUtils.postByHttpClient(mActivity, url, uid, key);
                // Any failure, network or parsing, leaves json null, which onPostExecute reports
                // as a generic response error.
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
                    // A missing status key throws, so only the exception message is shown as a
                    // toast and no screen is opened.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The constants are on the left of equals, so a null realAuStatus matches
                        // neither branch and falls through to RealAccountStatusActivity.
                        if (Constants.VLD_STATUS_VALID.equals(realAuStatus)) {//已实名认证
                            IntentUtil.pushActivityAndValues(mActivity, RechargeActivity.class);
                        } else if (Constants.VLD_STATUS_NOT_CERTIFIED.equals(realAuStatus)) {//未实名认证
                            IntentUtil.pushActivityAndValues(mActivity, IdCardActivity.class);
                        } else {
                            IntentUtil.pushActivityAndValues(mActivity, RealAccountStatusActivity.class);
                        }
                    } else {
                        // The toast is raised after SecuritySetting is pushed, so the server's
                        // reason is still shown as the member lands on that screen.
                        IntentUtil.pushActivityAndValues(mActivity, SecuritySetting.class);
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException err) {
                    String msg = err.getMessage();
                    ToastUtil.showLongToast(mActivity, msg);
                }
            }
        }
    }
}
