/*
 * Shows a list of shops in one of three modes chosen by the "infokey" intent extra: "1" loads a
 * merchant's shops from the server page by page, "2" shows a JSON array passed as "shops", and any
 * other value shows one passed as "shopList". The mode number is also given to the adapter. Only
 * mode 1 enables pull gestures; pageIndex is advanced before each request and rolled back whenever
 * a page fails or comes back empty, so the next pull asks for the same page again. callPhone and
 * openMapActivity are public entry points that confirm and place a call, or open a map at an
 * item's coordinates.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.adapter.MerchantShopAdapter;
import com.example.huihui.chat.activity.BaiduMapActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantShop extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = "MerchantShop";
    private Activity mActivity = this;
    private XListView listview;
    private JSONArray shop;
    private JSONArray ticketShop;
    private String merchantId;
    private MerchantShopAdapter mAdapter;
    private LinearLayout layout_nomctShop;
    private String shops;
    private String infokey;
    /**
     * Page 1 replaces the adapter data; any larger page is appended to it.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_shop);
        setTitleColor();
        setBackButtonListener();
        setView();
        infokey = getIntent().getStringExtra("infokey");
        // infokey is required; a missing extra is null and the equals call here would throw.
        if (infokey.equals("1")) {
            merchantId = getIntent().getStringExtra("merchantId");
        } else if (infokey.equals("2")) {
            shops = getIntent().getStringExtra("shops");
            try {
                // On a parse error shop stays null, and that null is what reaches
                // mAdapter.setDatas below; the same holds for ticketShop.
                shop = new JSONArray(shops);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String shopList = getIntent().getStringExtra("shopList");
            try {
                ticketShop = new JSONArray(shopList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        layout_nomctShop = (LinearLayout) findViewById(R.id.layout_nomctShop);
        listview = (XListView) findViewById(R.id.listView_record);

        // Only mode 1 fetches from the server; modes 2 and 3 show the array parsed above and never
        // call loadData.
        if (infokey.equals("1")) {
            listview.setPullLoadEnable(true);
            listview.setPullRefreshEnable(true);
            mAdapter = new MerchantShopAdapter(this, 1);
            listview.setXListViewListener(this);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(this);
            loadData();
        } else if (infokey.equals("2")) {
            listview.setPullLoadEnable(false);
            listview.setPullRefreshEnable(false);
            mAdapter = new MerchantShopAdapter(this, 2);
            listview.setXListViewListener(this);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(this);
            mAdapter.setDatas(shop);
        } else {
            listview.setPullLoadEnable(false);
            listview.setPullRefreshEnable(false);
            mAdapter = new MerchantShopAdapter(this, 3);
            listview.setXListViewListener(this);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(this);
            mAdapter.setDatas(ticketShop);
        }
    }

    private void loadData() {
        // pageIndex is converted to text when the task starts, so later changes to it do not
        // affect this request.
        new LoadDataTask().execute(merchantId, String.valueOf(pageIndex));
    }

    public void callPhone(String phone) {
        dialog(phone);
    }

    /**
     * Asks for confirmation before dialing, since ACTION_CALL places the call without the dialer
     * step.
     */
    protected void dialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("您确定要拨打电话？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 照约定的格式写
                Uri uri = Uri.parse("tel:" + phone);
                // 创建一个意图
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mActivity.startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void openMapActivity(JSONObject item) {
        try {
            // MapY is read as latitude and MapX as longitude; a missing key throws JSONException,
            // which is caught and no map opens.
            double latitude = Double.parseDouble(item.getString("MapY"));
            double longitude = Double.parseDouble(item.getString("MapX"));
            String address = "";

            Intent intent = new Intent(mActivity, BaiduMapActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("address", address);
            mActivity.startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        // Refresh resets to page 1 in every mode, but only mode 1 actually reloads.
        pageIndex = 1;
        if (infokey.equals("1")) {
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // Incremented before the request; if page 2 then fails or comes back empty, onPostExecute
        // sets it back to 1.
        pageIndex++;
        if (infokey.equals("1")) {
            loadData();
        }
    }

    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待对话框
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Left null on any failure, which onPostExecute treats as a network error.
            JSONObject response = null;
            try {

                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);

                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair page = new BasicNameValuePair("pageIndex", params[1]);

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/MerchantShopList.ashx", uid,
                        key, page, merchantId);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // 关闭等待对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                // Undo the increment made by onLoadMore so the next pull retries the same page;
                // page 1 is never lowered to 0.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray merchantShop = response.getJSONArray("merchantShop");
                        // An empty first page clears the list, disables it and load-more, shows
                        // the empty layout, and returns early so the re-enabling below is skipped.
                        if (pageIndex == 1) {
                            if (merchantShop == null || merchantShop.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nomctShop.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                layout_nomctShop.setVisibility(View.GONE);
                                mAdapter.setDatas(merchantShop);
                            }
                        } else {
                            // An empty later page means no more data: the index steps back, for
                            // example from 3 to 2, and the next pull requests 3 again.
                            if (merchantShop == null || merchantShop.length() == 0) {
                                pageIndex -= 1;
                            } else {
                                mAdapter.addDatas(merchantShop);
                            }
                        }
                        // Reached after a non-empty first page or any later page, turning
                        // load-more back on if an earlier empty first page had disabled it.
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        // A false status rolls back the page the same way a failed request does,
                        // then shows the server's message.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response (missing "status", "merchantShop" or "msg") is handled
                    // like a failed page and its exception message is shown.
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
}
