/*
 * Lists the red-packet records a member received from one merchant on one date, one page at a
 * time. onCreate reads time, mid and account, builds the header and calls loadData, which posts
 * the member id, merchant id, date and current pageIndex. Each LoadDataTask fixes the page and
 * refresh generation it was created with. onPostExecute ignores replies from an older generation,
 * replaces the list for page 1 and appends for later pages. pageIndex steps back when a later page
 * fails or comes back empty, so the next pull retries that page.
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
 * 红包详情的明细
 * <p>Description: 红包详情</p>
 *
 *
 */
public class PacketDetailActivity extends BaseActivity implements
        XListView.IXListViewListener{
    private static String TAG = PacketDetailActivity.class.getSimpleName();

    private XListView listview; //订单列表
    private MerchantPacketDetailAdapter mAdapter;//适配器
    private Activity mActivity;
    private JSONArray item;
    /**
     * 1-based number of the page most recently requested; onLoadMore raises it and onRefresh
     * resets it to 1.
     */
    private int pageIndex=1;
    private int refreshGeneration;//每次下拉刷新递增，用于丢弃之前发起的请求结果
    private View convertView;
    private TextView Income, people_txt;//充值总金额显示，商家名称
    private String mid,time,account;
    private LinearLayout layout_nograde;
    private CircleImageView image_logo;//商家logo；
    private String data;
    public PacketDetailActivity(){
        mActivity = PacketDetailActivity.this;
    }

    //=========================方法========================================

    //页面初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_detail);

        setTitleColor();
        setBackButtonListener();
        setView();
        time = this.getIntent().getStringExtra("time");
        mid = this.getIntent().getStringExtra("mid");
        account = this.getIntent().getStringExtra("account");
        convertView = LayoutInflater.from(this).inflate(R.layout.packet_detail_top, null);
        Income = (TextView) convertView.findViewById(R.id.lastshouyi);
        image_logo = (CircleImageView) convertView.findViewById(R.id.image);
        people_txt = (TextView) convertView.findViewById(R.id.peoplename);
        Income.setText(account);
        loadData();
        listview = (XListView) findViewById(R.id.detaillist);
        layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // Mode "1" of the shared adapter, where MerchantPacketDetailActivity uses mode "0".
        mAdapter = new MerchantPacketDetailAdapter(mActivity, "1");
        listview.addHeaderView(convertView);
        listview.setAdapter(mAdapter);
        listview.setXListViewListener(this);

    }

    //=========================接口========================================

    //加载交易详情数据
    public void loadData(){
        // Sends pageIndex as a string; the new task also copies it into its page field when it is
        // constructed.
        new LoadDataTask().execute(time,String.valueOf(pageIndex));
    }

    //下拉刷新
    @Override
    public void onRefresh(){
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        // The generation is bumped before the new request, so a load-more reply still in flight is
        // thrown away. Otherwise an old page could be appended after page 1 has been replaced.
        refreshGeneration++;
        pageIndex=1;
        loadData();
    }

    //上拉加载
    @Override
    public void onLoadMore(){
        listview.stopLoadMore();
        // Raised before the request and stepped back on a failed or empty reply. Example:
        // pageIndex goes from 2 to 3, page 3 comes back empty, pageIndex returns to 2, and the
        // next pull asks for page 3 again.
        pageIndex++;
        loadData();
    }


    /**
     * 加载交易详情的数据
     */
    private class LoadDataTask extends
            AsyncTask<String, Integer, JSONObject> {
        /**
         * These initialisers run when loadData constructs the task on the UI thread, so they keep
         * the values from that moment, not from when the reply lands.
         */
        private final int page = pageIndex;
        private final int generation = refreshGeneration;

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
                        .getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
                NameValuePair mids = new BasicNameValuePair("MerchantID", mid);
                NameValuePair date = new BasicNameValuePair("TransactionDate", params[0]);
                NameValuePair packageindex = new BasicNameValuePair("pageIndex", params[1]);

                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/FansMerchantPacketList.ashx",
                                mids, uid, date, packageindex);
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
            // The reply belongs to a request started before the latest refresh, so it is ignored
            // entirely, including any pageIndex rollback.
            if (generation != refreshGeneration) {
                return;
            }
            if (response == null) {
                // A failed request undoes the load-more increment, but never takes pageIndex below
                // 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // A fixed "red packet total" label replaces the name, unlike the merchant
                        // screen; the logo comes from the Logo key.
                        people_txt.setText("红包总计");
                        ImageManager2.from(mActivity)
                                .displayImage(image_logo, response.getString("Logo"),
                                        R.mipmap.invite_reg_no_photo);
                        item = response.getJSONArray("ybtrList");

                        // This choice uses the page fixed at creation, while the rollbacks below
                        // change the live pageIndex.
                        if (page == 1) {
                            if (item == null || item.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nograde.setVisibility(View.VISIBLE);
                                // Returning here skips the re-enable at the end, so pull-up
                                // loading stays off until a non-empty first page arrives.
                                return;
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                layout_nograde.setVisibility(View.GONE);
                                mAdapter.setDatas(item);
                            }
                        } else {
                            if (item != null && item.length() != 0) {
                                mAdapter.addDatas(item);
                            } else {
                                // An empty later page is treated as no more data; undoing the
                                // increment keeps the next pull on the same page number.
                                pageIndex--;
                            }
                        }
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
