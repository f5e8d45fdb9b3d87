/*
 * Shows a merchant's goods in a pull-to-refresh list that a background task fetches from the
 * server page by page. onCreate reads the merchant and mode extras, wires up the list and loads
 * page 1. onRefresh resets the shared pageIndex to 1 and onLoadMore advances it before each load.
 * The task's onPostExecute then replaces or appends the adapter data, and it rolls pageIndex back
 * when a page fails or comes back empty. Tapping a row opens MerchantGoodsDetail with the good's
 * ID, a shop ID and a type, chosen by the infokey mode.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.MerchantGoodsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家商品列表界面
 */
public class MerchantGoods extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private final static String TAG = MerchantGoods.class.getSimpleName();
    private Activity mActivity = MerchantGoods.this;
    private String merchantId;
    private XListView listview;
    private MerchantGoodsAdapter mAdapter;
    /**
     * Page currently being requested. It moves forward before a load and is stepped back when that
     * load yields nothing, so after a failed or empty page it again names the last page shown.
     */
    private int pageIndex = 1;// 页码
    /**
     * merchantShopId is read only when infokey is "1"; in any other mode it stays null and
     * onItemClick takes the shop from the tapped item instead.
     */
    private String merchantShopId, infokey;
    private LinearLayout layout_nomctGoods;
    private JSONObject merchantGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_goods);
        setTitleColor();
        setBackButtonListener();
        setView();
        merchantId = getIntent().getStringExtra("merchantId");
        infokey = getIntent().getStringExtra("infokey");
        // Mode "1" carries a fixed shop ID in the intent, and any other value leaves
        // merchantShopId unset. getStringExtra returns null for a missing extra, so the caller
        // must supply infokey.
        if (infokey.equals("1")) {
            merchantShopId = getIntent().getStringExtra("merchantShopId");
        }
        layout_nomctGoods = (LinearLayout) findViewById(R.id.layout_nomctGoods);
        listview = (XListView) findViewById(R.id.listView_record);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        mAdapter = new MerchantGoodsAdapter(MerchantGoods.this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        // The page number is passed to the task as a string, but the task's onPostExecute reads
        // the pageIndex field directly to decide between replacing and appending.
        new LoadDataTask().execute(merchantId, String.valueOf(pageIndex));
    }

    @Override
    public void onRefresh() {
        // The header and footer animations stop at once, not when the response arrives; the
        // blocking dialog the task shows covers the wait.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // Advanced before the request, and onPostExecute undoes this if the page fails or is
        // empty. For example, if page 3 is empty, pageIndex returns to 2 and the next pull asks
        // for page 3 again.
        ++pageIndex;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions run one ahead of adapter indices, so the row at position 1 maps to
            // item 0.
            merchantGoods = (JSONObject) mAdapter.getItem(position - 1);
            NameValuePair Infokey = new BasicNameValuePair("infokey", "1");
            NameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId",
                    merchantGoods.getString("ServiceID"));
            NameValuePair type;
            NameValuePair MerchantShopId;
            // Mode "1" sends type 1 with the shop ID from the intent. Otherwise it sends type 2
            // with the MerchantShopID of the first MctList entry; if that array is absent or
            // empty, a JSONException is thrown and caught below.
            if (infokey.equals("1")) {
                type = new BasicNameValuePair("type", "1");
                MerchantShopId = new BasicNameValuePair("merchantShopId", merchantShopId);
            } else {
                type = new BasicNameValuePair("type", "2");
                MerchantShopId = new BasicNameValuePair("merchantShopId",
                        merchantGoods.getJSONArray("MctList").getJSONObject(0).getString("MerchantShopID"));
            }
            IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class, Infokey, merchantGoodsId,
                    MerchantShopId, type);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
        }
    }

    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if the request or the JSON parse fails, and onPostExecute treats null as
            // an error.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair page = new BasicNameValuePair("pageIndex", params[1]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/ServiceList.ashx", uid, key, page, merchantId);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // Failed request: step back from the page just attempted, but never below 1.
            if (response == null) {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray service = response.getJSONArray("service");
                        // Page 1 replaces the adapter's contents; later pages are appended.
                        if (pageIndex == 1) {
                            // No goods at all: clear any old rows, hide the list, show the
                            // empty-state layout and disable load-more. The return skips the
                            // re-enable below.
                            if (service == null || service.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nomctGoods.setVisibility(View.VISIBLE);
                                return;
                            }
                            listview.setVisibility(View.VISIBLE);
                            layout_nomctGoods.setVisibility(View.GONE);
                            mAdapter.setDatas(service);
                        } else {
                            // An empty later page means the end has been reached; undoing the
                            // increment keeps pageIndex on the last page that had data.
                            if (service == null || service.length() == 0) {
                                pageIndex--;
                            } else {
                                mAdapter.addDatas(service);
                            }
                        }
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        // The server reported status false, so its msg is shown and the page step
                        // is undone.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
}
