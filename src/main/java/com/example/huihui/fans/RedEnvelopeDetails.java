/*
 * Shows a member's paged red-packet transaction list for one merchant, given by the mid extra.
 * onCreate connects the pull-to-refresh list to a RebateDetailsAdapter and calls loadData, which
 * posts the member id, mid and pageIndex. When pageIndex is 1 the reply's ybtrList replaces the
 * list; otherwise it is appended. An empty first page shows the txt_notran text instead of the
 * list. Failures and empty later pages step pageIndex back so the next pull repeats that page.
 */
package com.example.huihui.fans;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.huihui.adapter.RebateDetailsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包详情 只有统计情况
 *
 */
public class RedEnvelopeDetails extends BaseActivity implements
        XListView.IXListViewListener {
    private static String TAG = "RebateDetailsActivity";

    private XListView listview; // 订单列表
    private RebateDetailsAdapter mAdapter;
    private Activity mActivity;
    private JSONArray item;
    /**
     * 1-based page counter shared by loadData, the two list listeners and the task's reply
     * handling.
     */
    private int pageIndex = 1;
    private String mid;
    private TextView txt_notran;

    public RedEnvelopeDetails() {
        mActivity = RedEnvelopeDetails.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope_details);
        setBackButtonListener();
        setTitleColor();
        mid = this.getIntent().getStringExtra("mid");
        txt_notran = (TextView) findViewById(R.id.txt_notran);
        listview = (XListView) findViewById(R.id.listView_record);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        mAdapter = new RebateDetailsAdapter(this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);

        // The first request starts only after the list, listener and adapter are all set up.
        loadData();
    }
    //=================================方法===================================

    //加载交易详情数据
    public void loadData() {
        new LoadDataTask().execute(mid, String.valueOf(pageIndex));
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        // Resetting to the first page makes the reply replace the adapter's contents instead of
        // appending to them.
        pageIndex = 1;
        loadData();
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // Raised before the request and rolled back in onPostExecute if that page fails or comes
        // back empty.
        pageIndex++;
        listview.stopLoadMore();
        loadData();
    }

    /**
     * 加载红包明细数据
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
                // params[0] is mid, sent as the merchant id; params[1] is the page number.
                NameValuePair statu = new BasicNameValuePair("MerchantID", params[0]);
                NameValuePair packageindex = new BasicNameValuePair("pageIndex", params[1]);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/FansMemMerTranList_1.ashx",
                                uid, statu, packageindex);

                // A network or parse failure leaves response null and is only logged here;
                // onPostExecute then shows the failure toast.
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return response;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);//关闭对话框
            if (response == null) {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity, "网络请求失败");

            } else {
                try {
                    if (response.getBoolean("status")) {

                        item = response.getJSONArray("ybtrList");
                        // Uses the live pageIndex at reply time, not a copy taken when the task
                        // was created.
                        if (pageIndex == 1) {
                            if (item == null || item.length() == 0) {
                                mAdapter.clearData();
                                listview.setVisibility(View.GONE);
                                txt_notran.setVisibility(View.VISIBLE);
                                // The early return hides the list and shows the no-record text,
                                // and leaves pull-up loading settings as they were.
                                return;
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                txt_notran.setVisibility(View.GONE);
                                mAdapter.setDatas(item);
                            }
                        } else {
                            if (item != null
                                    && item.length() != 0) {
                                mAdapter.addDatas(item);
                            } else {
                                // Empty later page: undo the increment and show the server's msg,
                                // or an empty string if msg is absent.
                                pageIndex--;
                                ToastUtil.showLongToast(mActivity, response.optString("msg"));
                            }
                        }
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Server refusal: show msg, or the generic network failure text when the
                        // key is missing.
                        ToastUtil.showLongToast(mActivity, response.optString("msg", "网络请求失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
