/*
 * Shows the member's wallet balance and routes taps to the balance, recharge and withdrawal
 * screens; the transfer entry only shows a not-yet-available toast. LoadDataTask posts the stored
 * member id and, when the response status is true, writes Balance into myBalance. The balance is
 * requested in onCreate and again in every onResume, so it refreshes when the user returns from
 * the screens opened here. The realAuStatus extra is kept only to be forwarded to the recharge
 * screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName MyWalletActivity
 */
public class MyWalletActivity extends BaseActivity {
    private static String TAG = "MyWalletActivity";

    private Activity mActivity = this;
    private LinearLayout transfer_layout;

    private LinearLayout btnRecharge;
    private LinearLayout btnPay;
    private TextView myBalance;

    private TextView Jinzhongzinum;
    private TextView myhuahuayue;
    private String moneytype;
    private String money;
    private String agreeString;
    private String realAuStatus;
    private String jinzhongzi;
    private String myhuahua;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        setTitleColor();
        setBackButtonListener();
        setView();

        // The task starts before init() looks up myBalance; this works because onPostExecute runs
        // on the main thread only after onCreate has returned.
        loadData();

        realAuStatus = getIntent().getStringExtra("realAuStatus");
        init();
        //更多信息 - 账户余额页面
        myBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.pushActivity(mActivity, MyBalance.class);
            }
        });

        //充值
        btnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the realAuStatus extra as received, null if the caller did not supply
                // it.
                NameValuePair realAuStatusValue = new BasicNameValuePair("realAuStatus", realAuStatus);
                IntentUtil.pushActivityAndValues(mActivity, RechargeType.class, realAuStatusValue);
            }
        });
        //提现
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.pushActivity(mActivity, GetCashRecordActivity.class);
            }
        });

        transfer_layout = (LinearLayout) findViewById(R.id.transfer_layout);
        transfer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShortToast(MyWalletActivity.this, "亲、请稍等此功能暂未开放");
            }
        });
    }

    public void loadData() {
        // The empty-string argument is ignored by doInBackground.
        new LoadDataTask().execute("");
    }

    // 初始化方法
    private void init() {
        btnRecharge = (LinearLayout) findViewById(R.id.btnRecharge);
        btnPay = (LinearLayout) findViewById(R.id.btnPay);
        myBalance = (TextView) findViewById(R.id.myBalance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so a recharge or withdrawal made elsewhere shows up
        // in the balance.
        loadData();
    }

    /**
     * 加载数据，刷新余额显示
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

                // Only the member id is sent, with no server key, unlike the order request in
                // MyVipGoods.
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);

                String josnStr = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/WithdrawAccount.ashx", uid);
                json = new JSONObject(josnStr);

            } catch (Exception e) {
                // Any failure is logged and null is returned, which onPostExecute turns into a
                // short toast.
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (json != null) {
                try {
                    boolean result = json.getBoolean("status");
                    // A false status leaves the previous balance text unchanged, and a missing key
                    // is only printed.
                    if (result) {
                        myBalance.setText(json.getString("Balance"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShortToast(mActivity, "网络请求失败");
            }
        }
    }
}
