/*
 * Loads, edits and saves a set of cloud menu options, each turned on by a checkbox and backed by
 * input fields. onCreate binds the views, wires five checkboxes that show or hide their input
 * sections, and starts LoadDataTask, which posts the member ID and server key and fills the
 * checkboxes and fields from the JSON reply. The save button checks each enabled section and
 * passes fourteen strings to SetDataTask, which posts them and closes the screen when the reply's
 * status is true. modelType, set by the load reply, is the state shared by loading, the
 * checkBox_waimai listener and saving.
 */
package com.example.huihui.ui;

import android.app.Activity;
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

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的云菜单设置
 *
 */
public class MyCloudMenuSet extends BaseActivity {

    /**
     * Log tag used by both tasks when a request or JSON parse fails.
     */
    private static String TAG = MyCloudMenuSet.class.getSimpleName();

    /**
     * ModelType from the load reply: "0" selects the lv_waimai inputs (etQisong, etSendPrice,
     * etTime) and "2" selects the lv_wuliu input (etWuliuPrice); it is read by the checkBox_waimai
     * listener and the save handler.
     */
    private String modelType;

    /** 当前Activity **/
    private Activity mActivity = this;
    /**
     * Each input is read on save only while its section's checkbox is checked; otherwise its
     * parameter is sent as an empty string.
     */
    private EditText etPrice, etMinusPrice, etNotice, etQisong, etSendPrice, etTime, etWuliuPrice, etFirst, etZengPrice, etZeng;
    /**
     * Each checkbox sets the "1" or "0" flag posted for its section and, through its listener, the
     * visibility of that section's LinearLayout.
     */
    private CheckBox checkBox_waimai, checkBox_youhui, checkBox_notice, checkBox_zeng, checkBox_first;

    /**
     * Sections shown or hidden by the checkboxes; lv_waimai and lv_wuliu both follow
     * checkBox_waimai, and modelType picks which one of them appears.
     */
    private LinearLayout lv_youhui, lv_notice, lv_waimai, lv_wuliu, lv_first, lv_zeng;

    private Button btnSet;// 保存

    /**
     * Listeners are registered before LoadDataTask starts, so the setChecked calls in its
     * onPostExecute also run these listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        setContentView(R.layout.my_cloud_menu_set);

        setTitleColor();

        setBackButtonListener();

        setView();

        // Must run before the listener registrations below, because it assigns every checkbox,
        // layout and input field they use; without it those calls would hit null fields.
        init();

        // Shows lv_youhui (etPrice, etMinusPrice) only while checked; unchecking hides the fields
        // without clearing them, and save ignores their text while unchecked.
        checkBox_youhui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    lv_youhui.setVisibility(View.VISIBLE);
                } else {
                    lv_youhui.setVisibility(View.GONE);
                }

            }
        });


        // Shows lv_notice (etNotice) only while checked; hidden text is kept but not sent.
        checkBox_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    lv_notice.setVisibility(View.VISIBLE);
                } else {
                    lv_notice.setVisibility(View.GONE);
                }

            }
        });

        // Shows lv_first (etFirst) only while checked.
        checkBox_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    lv_first.setVisibility(View.VISIBLE);
                } else {
                    lv_first.setVisibility(View.GONE);
                }

            }
        });

        // Shows lv_zeng (etZengPrice, etZeng) only while checked.
        checkBox_zeng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    lv_zeng.setVisibility(View.VISIBLE);
                } else {
                    lv_zeng.setVisibility(View.GONE);
                }

            }
        });

        // Checking picks the section from modelType; for any value other than "0" or "2" checking
        // changes neither section's visibility.
        checkBox_waimai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    // modelType 在数据加载成功前为 null
                    if ("0".equals(modelType)) {
                        lv_waimai.setVisibility(View.VISIBLE);
                        lv_wuliu.setVisibility(View.GONE);
                    } else if ("2".equals(modelType)) {
                        lv_waimai.setVisibility(View.GONE);
                        lv_wuliu.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Unchecking hides both sections whatever modelType holds.
                    lv_waimai.setVisibility(View.GONE);
                    lv_wuliu.setVisibility(View.GONE);
                }

            }
        });

        // Checks the checked sections in a fixed order (waimai, first, youhui, zeng, notice) and
        // stops at the first empty required field with a toast, so nothing is posted until every
        // checked section is complete.
        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Value strings start as "" so unchecked sections post empty values; each flag
                // gets "1" or "0" on every branch.
                String IsZCWaiMai, QsPrice = "", PsPrice = "", PsMinutes = "", IsZCHowMuchLess = "", MoreThanPrice = "", MinuesPrice = "", IsZCNotice = "", Notice = "";
                String IsZCFirstBuy, FirstBuyYHPrice = "", IsZCMLZ, ManPrice = "", ZengPin = "";

                // Example: checked with modelType "2" gives IsZCWaiMai "1", PsPrice from
                // etWuliuPrice, and QsPrice and PsMinutes left "". Checked with any other
                // modelType gives "1" with all three values empty.
                if (checkBox_waimai.isChecked()) {
                    IsZCWaiMai = "1";
                    if ("0".equals(modelType)) {
                        // trim() makes a field holding only spaces count as empty in the check
                        // below.
                        QsPrice = etQisong.getText().toString().trim();

                        if (TextUtils.isEmpty(QsPrice)) {
                            showLongToast("\u8bf7\u8f93\u5165\u8d77\u9001\u4ef7\u683c");
                            return;
                        }

                        PsPrice = etSendPrice.getText().toString().trim();

                        if (TextUtils.isEmpty(PsPrice)) {
                            showLongToast("\u8bf7\u8f93\u5165\u914d\u9001\u8d39");
                            return;
                        }

                        PsMinutes = etTime.getText().toString().trim();

                        if (TextUtils.isEmpty(PsMinutes)) {
                            showLongToast("\u8bf7\u8f93\u5165\u914d\u9001\u65f6\u95f4");
                            return;
                        }
                    } else if ("2".equals(modelType)) {
                        // Shipping mode reuses the PsPrice parameter for etWuliuPrice, so the
                        // server gets the same key in both modes.
                        PsPrice = etWuliuPrice.getText().toString().trim();

                        if (TextUtils.isEmpty(PsPrice)) {
                            showLongToast("\u8bf7\u8f93\u5165\u8fd0\u8d39");
                            return;
                        }
                    }

                } else {
                    IsZCWaiMai = "0";
                }

                if (checkBox_first.isChecked()) {
                    IsZCFirstBuy = "1";
                    // Only emptiness is checked here and in the other sections; any non-empty
                    // text, numeric or not, is sent as typed.
                    FirstBuyYHPrice = etFirst.getText().toString().trim();
                    if (TextUtils.isEmpty(FirstBuyYHPrice)) {
                        showLongToast("\u8bf7\u8f93\u5165\u9996\u6b21\u8d2d\u4e70\u4f18\u60e0\u4ef7\u683c");
                        return;
                    }

                } else {
                    IsZCFirstBuy = "0";
                }

                if (checkBox_youhui.isChecked()) {
                    IsZCHowMuchLess = "1";
                    MoreThanPrice = etPrice.getText().toString().trim();

                    if (TextUtils.isEmpty(MoreThanPrice)) {
                        showLongToast("\u8bf7\u8f93\u5165\u6ee1\u7acb\u51cf\u7684\u6d88\u8d39\u4ef7\u683c");
                        return;
                    }

                    MinuesPrice = etMinusPrice.getText().toString().trim();

                    if (TextUtils.isEmpty(MinuesPrice)) {
                        showLongToast("\u8bf7\u8f93\u5165\u6ee1\u7acb\u51cf\u7684\u7acb\u51cf\u4ef7\u683c");
                        return;
                    }
                } else {
                    IsZCHowMuchLess = "0";
                }

                if (checkBox_zeng.isChecked()) {
                    IsZCMLZ = "1";
                    ManPrice = etZengPrice.getText().toString().trim();

                    if (TextUtils.isEmpty(ManPrice)) {
                        showLongToast("\u8bf7\u8f93\u5165\u6ee1\u7acb\u8d60\u7684\u6d88\u8d39\u4ef7\u683c");
                        return;
                    }

                    ZengPin = etZeng.getText().toString().trim();

                    if (TextUtils.isEmpty(ZengPin)) {
                        showLongToast("\u8bf7\u8f93\u5165\u8d60\u54c1");
                        return;
                    }
                } else {
                    IsZCMLZ = "0";
                }

                if (checkBox_notice.isChecked()) {
                    IsZCNotice = "1";
                    Notice = etNotice.getText().toString().trim();

                    if (TextUtils.isEmpty(Notice)) {
                        showLongToast("\u8bf7\u8f93\u5165\u516c\u544a");
                        return;
                    }
                } else {
                    IsZCNotice = "0";
                }

                // Argument order is the contract with SetDataTask.doInBackground, which reads
                // params by index (0 IsZCHowMuchLess through 13 Notice, for example 3 is
                // IsZCWaiMai); reordering here without changing those indices posts values under
                // the wrong keys.
                new SetDataTask().execute(IsZCHowMuchLess, MoreThanPrice, MinuesPrice, IsZCWaiMai, QsPrice, PsPrice, PsMinutes, IsZCFirstBuy, FirstBuyYHPrice, IsZCMLZ, ManPrice, ZengPin, IsZCNotice, Notice);
            }
        });

        // The "" argument is never read; LoadDataTask.doInBackground ignores params.
        new LoadDataTask().execute("");

    }

    /**
     * Every id must exist in my_cloud_menu_set; findViewById returns null for a missing id, and
     * later calls on that field would throw.
     */
    private void init() {
        etPrice = (EditText) findViewById(R.id.etPrice);
        etMinusPrice = (EditText) findViewById(R.id.etMinusPrice);
        etNotice = (EditText) findViewById(R.id.etNotice);
        etQisong = (EditText) findViewById(R.id.etQisong);
        etSendPrice = (EditText) findViewById(R.id.etSendPrice);
        etTime = (EditText) findViewById(R.id.etTime);
        etWuliuPrice = (EditText) findViewById(R.id.etWuliuPrice);
        etFirst = (EditText) findViewById(R.id.etFirst);
        etZengPrice = (EditText) findViewById(R.id.etZengPrice);
        etZeng = (EditText) findViewById(R.id.etZeng);

        lv_youhui = (LinearLayout) findViewById(R.id.lv_youhui);
        lv_notice = (LinearLayout) findViewById(R.id.lv_notice);
        lv_waimai = (LinearLayout) findViewById(R.id.lv_waimai);
        lv_wuliu = (LinearLayout) findViewById(R.id.lv_wuliu);
        lv_first = (LinearLayout) findViewById(R.id.lv_first);
        lv_zeng = (LinearLayout) findViewById(R.id.lv_zeng);

        checkBox_waimai = (CheckBox) findViewById(R.id.checkBox_waimai);
        checkBox_first = (CheckBox) findViewById(R.id.checkBox_first);
        checkBox_youhui = (CheckBox) findViewById(R.id.checkBox_youhui);
        checkBox_notice = (CheckBox) findViewById(R.id.checkBox_notice);
        checkBox_zeng = (CheckBox) findViewById(R.id.checkBox_zeng);

        btnSet = (Button) findViewById(R.id.btnSet);

    }

    /**
     * Posts all fourteen values with the member ID and server key, and closes the screen when the
     * reply reports success.
     */
    private class SetDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the request and dismissed first thing in
            // onPostExecute.
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null on any failure, such as a failed request or a reply that is not a JSON
            // object; onPostExecute turns null into the generic error toast.
            JSONObject json = null;

            try {
                // 接口url
                String url = "http://203.0.113.77:8010/HuiHuiApple/SetCloudMenuActivity_2.ashx";

                // 填入post数据
                String uid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);

                // Member ID comes from shared preferences stored under Constants.MEMBER_ID.
                NameValuePair mid = new BasicNameValuePair("MemberID", uid);
                NameValuePair appKey = CommonUtil.getServerKey(mActivity);
                NameValuePair IsZCHowMuchLess = new BasicNameValuePair(
                        "IsZCHowMuchLess", params[0]);
                NameValuePair MoreThanPrice = new BasicNameValuePair(
                        "MoreThanPrice", params[1]);
                NameValuePair MinuesPrice = new BasicNameValuePair(
                        "MinuesPrice", params[2]);
                NameValuePair IsZCWaiMai = new BasicNameValuePair("IsZCWaiMai",
                        params[3]);
                NameValuePair QsPrice = new BasicNameValuePair("QsPrice",
                        params[4]);
                NameValuePair PsPrice = new BasicNameValuePair("PsPrice",
                        params[5]);
                NameValuePair PsMinutes = new BasicNameValuePair("PsMinutes",
                        params[6]);
                NameValuePair IsZCFirstBuy = new BasicNameValuePair(
                        "IsZCFirstBuy", params[7]);
                NameValuePair FirstBuyYHPrice = new BasicNameValuePair(
                        "FirstBuyYHPrice", params[8]);
                NameValuePair IsZCMLZ = new BasicNameValuePair("IsZCMLZ",
                        params[9]);
                NameValuePair ManPrice = new BasicNameValuePair("ManPrice",
                        params[10]);
                NameValuePair ZengPin = new BasicNameValuePair("ZengPin",
                        params[11]);
                NameValuePair IsZCNotice = new BasicNameValuePair("IsZCNotice",
                        params[12]);
                NameValuePair Notice = new BasicNameValuePair("Notice",
                        params[13]);

                // Sixteen pairs are posted: MemberID, the server key, then the fourteen form
                // values in params order.
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        url, mid, appKey, IsZCHowMuchLess,
                        MoreThanPrice, MinuesPrice, IsZCWaiMai, QsPrice,
                        PsPrice, PsMinutes, IsZCFirstBuy, FirstBuyYHPrice,
                        IsZCMLZ, ManPrice, ZengPin, IsZCNotice, Notice);

                // 把返回的结果字符串转化为JSONObject对象
                json = new JSONObject(resJson);

            } catch (Exception e) {
                // Logs the failure; json stays null, which onPostExecute reports.
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jsonResultObject) {

            // Dismissed before the result is checked, so the dialog closes on every path.
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (jsonResultObject == null) {
                ToastUtil.showLongToast(
                        mActivity,
                        mActivity
                                .getString(R.string.message_response_error));
            } else {
                try {
                    // getBoolean throws JSONException when "status" is missing or not a boolean;
                    // that lands in the catch below, which shows the exception message.
                    if (jsonResultObject.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity, jsonResultObject.getString("msg"));
                        // Closes only on success; when status is false the screen stays open with
                        // the inputs intact, so the user can correct them and save again.
                        finish();

                    } else {
                        ToastUtil.showLongToast(mActivity, jsonResultObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }

    }

    /**
     * Fetches the saved settings, stores ModelType and sets each checkbox, section and field from
     * the reply.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;

            try {
                // 接口url
                String url = "http://203.0.113.77:8010/HuiHuiApple/GetMerchantMLJ.ashx";

                // 填入post数据
                String uid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);

                NameValuePair mid = new BasicNameValuePair("MemberID", uid);
                NameValuePair appKey = CommonUtil.getServerKey(mActivity);

                // Only MemberID and the server key are sent; the reply carries every value the
                // form shows.
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        url, mid, appKey);
                // 把返回的结果字符串转化为JSONObject对象

                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject jsonResultObject) {

            AlertDialogUtil.dismissAlertDialog(mActivity);

            // A failed load leaves the form in its layout defaults and modelType null.
            if (jsonResultObject == null) {
                ToastUtil.showLongToast(
                        mActivity,
                        mActivity
                                .getString(R.string.message_response_error));
            } else {
                try {
                    if (jsonResultObject.getBoolean("status")) {
                        // Assigned before setChecked(true) below, so the checkBox_waimai listener
                        // fired by that call sees the loaded value rather than null.
                        modelType = jsonResultObject.getString("ModelType");
                        // Each flag is compared with the string "1"; any other value counts as
                        // off.
                        if (jsonResultObject.getString("IsZCWaiMai").equals("1")) {
                            checkBox_waimai.setChecked(true);
                            // Visibility is also set directly because setChecked fires the
                            // listener only when the checked state changes.
                            if (modelType.equals("0")) {
                                lv_waimai.setVisibility(View.VISIBLE);
                                lv_wuliu.setVisibility(View.GONE);

                                etQisong.setText(jsonResultObject.getString("QsPrice"));
                                etSendPrice.setText(jsonResultObject.getString("PsPrice"));
                                etTime.setText(jsonResultObject.getString("PsMinutes"));
                            } else if (modelType.equals("2")) {
                                lv_waimai.setVisibility(View.GONE);
                                lv_wuliu.setVisibility(View.VISIBLE);

                                etWuliuPrice.setText(jsonResultObject.getString("PsPrice"));
                            } else {
                                // The checkbox is hidden but stays checked, so a later save posts
                                // IsZCWaiMai "1" with QsPrice, PsPrice and PsMinutes empty.
                                checkBox_waimai.setVisibility(View.GONE);
                                lv_waimai.setVisibility(View.GONE);
                                lv_wuliu.setVisibility(View.GONE);
                            }

                        } else {
                            // Both sections are hidden directly since setChecked(false) on an
                            // unchecked box runs no listener.
                            lv_waimai.setVisibility(View.GONE);
                            lv_wuliu.setVisibility(View.GONE);

                            checkBox_waimai.setChecked(false);
                        }

                        // Fields are filled only when the flag is "1"; otherwise any existing text
                        // is left as it is.
                        if (jsonResultObject.getString("IsZCFirstBuy").equals("1")) {
                            lv_first.setVisibility(View.VISIBLE);
                            checkBox_first.setChecked(true);

                            etFirst.setText(jsonResultObject.getString("FirstBuyYHPrice"));
                        } else {
                            lv_first.setVisibility(View.GONE);

                            checkBox_first.setChecked(false);
                        }

                        if (jsonResultObject.getString("IsZCHowMuchLess").equals("1")) {
                            lv_youhui.setVisibility(View.VISIBLE);
                            checkBox_youhui.setChecked(true);

                            // The load reply names these values Man and Jian, while save posts
                            // them as MoreThanPrice and MinuesPrice.
                            etPrice.setText(jsonResultObject.getString("Man"));
                            etMinusPrice.setText(jsonResultObject.getString("Jian"));
                        } else {
                            lv_youhui.setVisibility(View.GONE);

                            checkBox_youhui.setChecked(false);
                        }

                        if (jsonResultObject.getString("IsZCMLZ").equals("1")) {
                            lv_zeng.setVisibility(View.VISIBLE);
                            checkBox_zeng.setChecked(true);

                            // Same keys, ManPrice and ZengPin, are used by both endpoints for this
                            // section.
                            etZengPrice.setText(jsonResultObject.getString("ManPrice"));
                            etZeng.setText(jsonResultObject.getString("ZengPin"));
                        } else {
                            lv_zeng.setVisibility(View.GONE);

                            checkBox_zeng.setChecked(false);
                        }

                        if (jsonResultObject.getString("IsZCNotice").equals("1")) {
                            lv_notice.setVisibility(View.VISIBLE);
                            checkBox_notice.setChecked(true);

                            etNotice.setText(jsonResultObject.getString("Notice"));
                        } else {
                            lv_notice.setVisibility(View.GONE);

                            checkBox_notice.setChecked(false);
                        }

                    } else {
                        // Status false leaves every checkbox and field as it was and only shows
                        // the server's msg.
                        ToastUtil.showLongToast(mActivity, jsonResultObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing key stops the filling where it occurs; sections handled before
                    // that key keep their loaded values, and the rest keep their current state.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }

    }
}
