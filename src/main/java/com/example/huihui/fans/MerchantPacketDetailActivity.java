/*
 * Shows one day's red-packet claim details for a merchant: a header with the total amount, a name
 * line and a logo, above a pull-to-refresh list of entries. onCreate reads the type, time and
 * account extras, builds the header and calls loadData, which picks one of two server endpoints by
 * type. Both tasks post the member id and the date, then on the UI thread fill the header and
 * either give the returned ybtrList array to the adapter or show the no-data layout. Refresh
 * repeats the same request, and load more only closes the footer because no page number is ever
 * sent.
 */
package com.example.huihui.fans;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.MerchantPacketDetailAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>Description:商家红包立即领取详情</p>
 * <p/>
 */
public class MerchantPacketDetailActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private static String TAG = MerchantPacketDetailActivity.class
            .getSimpleName();

    private XListView listview; //订单列表
    private MerchantPacketDetailAdapter mAdapter;//适配器
    private Activity mActivity;
    /**
     * Holds the last ybtrList array received; every successful response replaces it.
     */
    private JSONArray item;
    private View convertView;
    private TextView Income,people_txt;//充值总金额显示，商家名称
    /**
     * type selects the endpoint in loadData, time is sent as TransactionDate, and account is shown
     * unchanged as the header amount.
     */
    private String type, account, time;
    private LinearLayout layout_nograde;
    private CircleImageView image_logo;//商家logo；
    private String data;

    /**
     * Stored in the constructor so the inner tasks can reach the activity as mActivity; it is the
     * same object as the enclosing this.
     */
    public MerchantPacketDetailActivity() {
        mActivity = MerchantPacketDetailActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_packet_detail);
        setTitleColor();
        setBackButtonListener();
        setView();
        // type must be present, since loadData calls equals on it, and only the values 0 and 2
        // start a request.
        type = this.getIntent().getStringExtra("type");
        time = this.getIntent().getStringExtra("time");
        account = this.getIntent().getStringExtra("account");
        // The header is inflated with no parent so it can be added to the list later with
        // addHeaderView; the account text is set before any data arrives.
        convertView = LayoutInflater.from(this).inflate(R.layout.packet_detail_top, null);
        Income = (TextView) convertView.findViewById(R.id.lastshouyi);
        image_logo=(CircleImageView) convertView.findViewById(R.id.image);
        people_txt=(TextView) convertView.findViewById(R.id.peoplename);
        Income.setText(account);
        // The task is started before listview, layout_nograde and mAdapter are assigned. This
        // works because onPostExecute runs on the UI thread and cannot run until onCreate returns.
        loadData();
        listview = (XListView) findViewById(R.id.detaillist);
        layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // The adapter is built in mode "0" here; PacketDetailActivity uses the same adapter in
        // mode "1".
        mAdapter = new MerchantPacketDetailAdapter(mActivity, "0");
        listview.addHeaderView(convertView);
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);
    }

    public void loadData() {
        // Type 0 uses the fans member endpoint and type 2 the merchant endpoint; any other value
        // sends no request and leaves the list empty.
        if (type.equals("0")) {
            new LoadDataTask().execute(time);
        } else if (type.equals("2")) {
            new LoadDataTask1().execute(time);
        }
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // Both the header and the footer are closed at once, not when the reply arrives; the wait
        // dialog covers the loading time instead.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        loadData();
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoadMore() {
        // No page number is ever sent, so load more only closes the footer and fetches nothing.
        listview.stopLoadMore();
    }

    /**
     * 个人交易详情
     */
    private class LoadDataTask extends
            AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal wait dialog; onPostExecute dismisses it first, whatever the outcome.
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("Memberid",
                        memberId);
                NameValuePair date = new BasicNameValuePair("TransactionDate",
                        params[0]);
                // Any failure, whether network or JSON parsing, is caught and logged here.
                // response stays null, so onPostExecute shows the generic error toast.
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/FansMemMerchantPacket.ashx",
                                uid,   date);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭对话框
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // A false status means the server refused, and its msg text is shown. A
                    // missing key throws JSONException, which is only printed, so the screen keeps
                    // its earlier content.
                    if (response.getBoolean("status")) {
                        // The header line becomes the returned name followed by the "claimed in
                        // total" label; the logo falls back to the placeholder image while loading
                        // or on failure.
                        people_txt.setText(response.getString("Name")
                                + "共领取");
                        ImageManager2.from(mActivity)
                                .displayImage(
                                        image_logo,
                                        response.getString("MemLogo"),
                                        R.mipmap.invite_reg_no_photo);
                        item = response.getJSONArray("ybtrList");
                        // Empty list: clear the adapter, disable the list and pull-up loading, and
                        // show the no-data layout instead. A later non-empty reply undoes each of
                        // these steps.
                        if (item == null || item.length() == 0) {
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setPullLoadEnable(false);
                            listview.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            mAdapter.setDatas(item);
                            listview.setPullLoadEnable(true);
                            listview.setEnabled(true);
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 商家交易详情
     */
    private class LoadDataTask1 extends
            AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("Memberid",
                        memberId);
                NameValuePair date = new BasicNameValuePair("TransactionDate",
                        params[0]);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/MctRPMemMerchantPacket.ashx",
                                uid,   date);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(JSONObject response) {
            // Handles the reply the same way as LoadDataTask: close the dialog, then show either
            // the error toast, the server message, or the list or no-data layout.
            AlertDialogUtil.dismissAlertDialog(mActivity);// 关闭对话框
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        people_txt.setText(response.getString("Name")
                                + "共领取");
                        ImageManager2.from(mActivity)
                                .displayImage(
                                        image_logo,
                                        response.getString("MemLogo"),
                                        R.mipmap.invite_reg_no_photo);
                        item = response.getJSONArray("ybtrList");
                        if (item == null || item.length() == 0) {
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setPullLoadEnable(false);
                            listview.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            mAdapter.setDatas(item);
                            listview.setPullLoadEnable(true);
                            listview.setEnabled(true);
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
