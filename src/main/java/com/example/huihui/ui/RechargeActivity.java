/*
 * Lets a signed-in member top up their balance from one of their bank cards. Each time the screen
 * resumes, LoadDataTask posts the member id and server key to fetch the card list into bankList.
 * The pager then shows one page per card, starting at the card flagged as default. Swiping updates
 * selectIndex, which RechargeTask later uses to pick the card id. Submitting checks the amount,
 * payment password and SMS code on the UI thread, then posts them with that card, and a successful
 * reply closes the screen. The SMS button is throttled through sendTime and status.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷充值界面
 */
public class RechargeActivity extends BaseActivity {

    private static String TAG = "RechargeActivity";
    /**
     * Wall-clock time of the last SMS request in milliseconds; 0 means none has been sent since
     * the screen was created.
     */
    private long sendTime;
    /**
     * True only when the last SMS request replied with status true; a failed or missing reply
     * leaves it false so the user may retry at once.
     */
    private Boolean status = false;
    /**
     * Position of the card page currently selected; RechargeTask reads bankList at this index to
     * get the card id.
     */
    private int selectIndex;
    private TextView txtBankNone;
    private CustomViewPager bankPage;
    /**
     * Cache of inflated card pages indexed by position and padded with null; it is cleared
     * whenever a new card list arrives so stale views are not reused.
     */
    private List<ViewGroup> bankViewList;
    /**
     * Card objects from the server reply; it starts empty so the adapter reports zero pages until
     * the first load finishes.
     */
    private JSONArray bankList;

    private EditText txtRechargeValue;
    private EditText txtPassword;
    private EditText txtSms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitleColor();
        setBackButtonListener();
        setView();

        // Both collections are created before the adapter is attached, because the adapter reads
        // bankList and bankViewList.
        bankViewList = new ArrayList<>();
        bankList = new JSONArray();
        sendTime = 0;
        selectIndex = 0;

        txtBankNone = (TextView) findViewById(R.id.txtBankNone);
        bankPage = (CustomViewPager) findViewById(R.id.bankPage);
        bankPage.setAdapter(new BankListAdapter());
        bankPage.setOnPageChangeListener(new BankPageChangeListener());

        txtRechargeValue = (EditText) findViewById(R.id.txtRechargeValue);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtSms = (EditText) findViewById(R.id.txtSms);

        ImageButton btnAddBank = (ImageButton) findViewById(R.id.btnAddBank);
        btnAddBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(RechargeActivity.this, AddBankActivity.class);
            }
        });

        Button btnForget = (Button) findViewById(R.id.btnforget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(RechargeActivity.this, ResetPasswordActivity.class);
            }
        });

        Button btnSendSms = (Button) findViewById(R.id.btnSendSms);
        btnSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend is blocked only if the last request succeeded and fewer than 120000 ms
                // (two minutes) have passed. For example, if an SMS is sent at t, a tap at t+90 s
                // is refused and a tap at t+130 s sends again. If the last send failed, status is
                // false and a resend goes through immediately.
                if (status && sendTime > 0 && (System.currentTimeMillis() - sendTime) < 120000) {
                    ToastUtil.showLongToast(RechargeActivity.this, "短信已发送，请过2分钟后再试。");
                } else {
                    // The timestamp is taken before the reply comes back, so the two-minute window
                    // counts from the tap, not from the reply.
                    sendTime = System.currentTimeMillis();
                    new SendSMSTask(RechargeActivity.this, status) {
                        @Override
                        protected void onPostExecute(JSONObject response) {
                            super.onPostExecute(response);
                            // A null reply or a missing status key counts as failure, which
                            // disables the throttle.
                            RechargeActivity.this.status = response != null && response.optBoolean("status");
                        }
                    }.execute("");
                }
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty amount, non-numeric
                // amount, then an amount below 200. For example, "150" is refused and "200"
                // passes. The amount is sent as the trimmed string, not as the parsed double.
                String rechargeValue = txtRechargeValue.getText().toString().trim();
                if (TextUtils.isEmpty(rechargeValue)) {
                    showLongToast("请输入充值金额");
                } else if (!CommonUtil.isNumber(rechargeValue)) {
                    showLongToast("请输入正确的充值金额");
                } else if (Double.parseDouble(rechargeValue) < 200) {
                    showLongToast("充值金额不能小于200");
                } else {
                    String password = txtPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        showLongToast("请输入保支付秘密");
                    } else {
                        String sms = txtSms.getText().toString().trim();
                        if (TextUtils.isEmpty(sms)) {
                            showLongToast("请输入短信验证码");
                        } else {
                            // Values are passed by position; RechargeTask reads params[0] as the
                            // amount, params[1] as the password and params[2] as the SMS code.
                            new RechargeTask().execute(rechargeValue, password, sms);
                        }
                    }
                }
            }
        });
    }

    /**
     * activity重新获焦时运行
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The card list is reloaded each time the screen comes back to the foreground, so a card
        // added through AddBankActivity appears without restarting.
        new LoadDataTask().execute("");
    }

    /**
     * Shows the no-card message when the list is empty; otherwise it refreshes the adapter and
     * moves to the default card before making the pager visible.
     */
    private void setViewValue() {
        int count = bankList.length();
        if (count <= 0) {
            txtBankNone.setVisibility(View.VISIBLE);
            bankPage.setVisibility(View.GONE);
        } else {
            txtBankNone.setVisibility(View.GONE);
            // notifyDataSetChanged makes the pager ask getCount again, which now reflects the new
            // bankList.
            bankPage.getAdapter().notifyDataSetChanged();
            bankPage.setCurrentItem(getDefaultIndex());
            bankPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the index of the last card whose IsDefault is true, or 0 if none is; flags [false,
     * true, true] give 2. A card without IsDefault throws, which ends the scan and returns
     * whatever index was found before it.
     */
    private int getDefaultIndex() {
        int defaultIndex = 0;

        try {
            for (int i = 0; i < bankList.length(); i++) {
                JSONObject data = bankList.getJSONObject(i);
                boolean isDefalt = data.getBoolean("IsDefault");
                if (isDefalt) {
                    defaultIndex = i;
                }
            }
        } catch (JSONException err) {
            Log.e(TAG, "解析失败", err);
        }

        return defaultIndex;
    }

    /**
     * 查询绑定的银行卡信息（列表）
     * 为充值做准备
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        private Context mActivity = RechargeActivity.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            org.json.JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair type = new BasicNameValuePair("bnkListType", "VerificationSucc");

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/BankCarList.ashx", uid, key, type);
                // Any failure, whether network or a reply that is not a JSON object, leaves json
                // null, and onPostExecute reports that as a generic response error.
                json = new JSONObject(resJson);
            } catch (Exception err) {
                Log.e(TAG, "网络请求失败", err);
            }

            return json;
        }

        /**
         * @param response 服务器返回结果解析
         */
        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // bankList is replaced only when status is true. If memberBankCard is
                        // absent, the JSONException is shown as a toast and the previous list
                        // stays.
                        bankList = response.getJSONArray("memberBankCard");
                        // The cached pages belong to the old list, so they are dropped before the
                        // adapter is refreshed.
                        bankViewList.clear();
                        setViewValue();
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
     * 充值
     */
    private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {
        private RechargeActivity mActivity = RechargeActivity.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_bank));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                // This request names the field memberId, while the card list request uses
                // memberid.
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair rechargeAmount = new BasicNameValuePair("rechargeAmount", params[0]);
                NameValuePair password = new BasicNameValuePair("password", params[1]);
                NameValuePair smsCode = new BasicNameValuePair("smsCode", params[2]);
                // The selected card is read on the background thread. With an empty list this
                // throws, which is caught below and shows up as the generic response error.
                JSONObject data = bankList.getJSONObject(selectIndex);
                NameValuePair memberBankCardId = new BasicNameValuePair("memberBankCardId", data.getString("MemberBankCardId"));

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/Recharge.ashx", uid, key, rechargeAmount, password, smsCode, memberBankCardId);
                json = new JSONObject(resJson);
            } catch (Exception err) {
                Log.e(TAG, "网络请求失败", err);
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
                    boolean status = response.getBoolean("status");
                    if (status) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        // On success the server message is shown and the screen closes; on failure
                        // the screen stays open so the user can correct the input.
                        mActivity.finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException err) {
                    ToastUtil.showLongToast(mActivity, err.getMessage());
                    Log.e(TAG, "解析失败", err);
                }
            }
        }
    }

    /**
     * Pager adapter that builds one card page per bankList entry and reuses cached views from
     * bankViewList.
     */
    private class BankListAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bankList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; its entry in bankViewList remains, so scrolling back reuses
            // it instead of inflating it again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = null;
            try {
                // Reuses a cached page when one exists at this position; otherwise it inflates
                // card_info and fills it from bankList.
                if (bankViewList.size() > position && bankViewList.get(position) != null) {
                    view = bankViewList.get(position);
                } else {
                    JSONObject data = bankList.getJSONObject(position);
                    view = (ViewGroup) getLayoutInflater().inflate(R.layout.card_info, null);
                    ImageView logoView = (ImageView) view.findViewById(R.id.bankLogo);
                    String logo = String.format("bank_logo_%s", data.getString("OrgCode"));
                    // The logo is looked up by name among mipmap resources: bank_logo_ followed by
                    // OrgCode. getIdentifier returns 0 when no such resource exists.
                    int resId = getResources().getIdentifier(getPackageName() + ":mipmap/" + logo, null, null);
                    logoView.setImageResource(resId);

                    TextView bankCardNo = (TextView) view.findViewById(R.id.bankCardNo);
                    bankCardNo.setText(data.getString("CardNumber"));

                    TextView bankIdCard = (TextView) view.findViewById(R.id.bankIdCard);
                    bankIdCard.setText("身份证号：" + data.getString("IDCard"));

                    // Pads the cache with nulls so that set can reach the position. For example, a
                    // cache of size 1 asked for position 3 gains nulls at 1 to 3, then slot 3 is
                    // filled.
                    while (bankViewList.size() <= position) {
                        bankViewList.add(null);
                    }
                    bankViewList.set(position, view);
                }

                container.addView(view);
            } catch (JSONException err) {
                // If a card field is missing, the view is not added to the container and the error
                // is only logged.
                Log.e(TAG, "解析失败", err);
            }

            return view;
        }
    }

    private class BankPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Only page selection is handled; it keeps selectIndex in step with the card shown, so
            // RechargeTask charges that card.
            selectIndex = index;
        }

    }
}
