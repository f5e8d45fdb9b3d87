/*
 * Shows the signed-in member's saved favourites in two tabs: favourited services and favourited
 * merchant shops. Each tab has its own XListView, and a radio group switches between them. Picking
 * a tab swaps which layout is visible and starts a background request that posts the member id and
 * server key. When the JSON reply arrives, the request fills that tab's adapter and a pair of
 * parallel id arrays. Row taps read those arrays to open a detail screen. A long press on a
 * service row asks for confirmation, then sends a delete request through LoadCollectionDataTask.
 * The item field is shared and is overwritten by whichever list reply last succeeded.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.CollectionAdapter;
import com.example.huihui.adapter.CollectionAdapter2;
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
 * The activity itself listens for pull gestures on both lists and for clicks on the shop list;
 * service-row clicks use their own anonymous listener.
 */
public class CollectionActivity extends BaseActivity implements
        XListView.IXListViewListener, android.widget.AdapterView.OnItemClickListener {
    private static String TAG = CollectionActivity.class.getSimpleName();
    private Activity mActivity = this;
    private CollectionAdapter mAdapter;// 服务列表
    private CollectionAdapter2 mAdapter2;// 商户
    private XListView listview, listView2;
    private TextView txt, txt2;
    private RadioGroup radioGroup_list;
    private RadioButton radio_income;
    /**
     * Records which tab is selected: "goods" for services, "shops" for merchant shops.
     */
    private String selectTradOpt = "goods";
    private LinearLayout layout_goods, layout_shops;

    private Button btnGetcash;
    /**
     * shopid and serviceid are parallel arrays filled by LoadDataTask; index i belongs to row i of
     * the service adapter's data. Until the first successful reply they are null.
     */
    private String[] shopid;
    private String[] serviceid;
    /**
     * shopid2 and merchantid2 are the matching parallel arrays for the shop list, filled by
     * LoadShopDataTask.
     */
    private String[] shopid2;
    private String[] merchantid2;
    /**
     * Holds the last JSONArray handed to either adapter, since both list tasks write here.
     */
    private JSONArray item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitleColor();
        setBackButtonListener();
        setView();
        layout_goods = (LinearLayout) findViewById(R.id.layout_goods);
        layout_shops = (LinearLayout) findViewById(R.id.layout_shop);
        /**
         * 服务
         */
        listview = (XListView) findViewById(R.id.listView_record);
        // The service list allows pull-to-refresh and load-more; both gestures end in loadData,
        // which reloads the whole list.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        mAdapter = new CollectionAdapter(this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        /**
         * 商户
         */
        listView2 = (XListView) findViewById(R.id.listView_shop);
        // The shop list has both gestures turned off, so it is loaded only when its tab is
        // selected.
        listView2.setPullLoadEnable(false);
        listView2.setPullRefreshEnable(false);
        mAdapter2 = new CollectionAdapter2(this);
        listView2.setXListViewListener(this);
        listView2.setAdapter(mAdapter2);
        listView2.setOnItemClickListener(this);

        // Positions passed to the listener count the list's header row, so position 1 is the first
        // service row and reads index 0 of the id arrays.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The infokey value is sent to the detail screen as-is, along with the service id
                // and shop id of the tapped row.
                NameValuePair Infokey = new BasicNameValuePair("infokey", "1");
                NameValuePair merchantGoodsId = new BasicNameValuePair(
                        "merchantGoodsId", serviceid[position - 1]);
                NameValuePair MerchantShopId = new BasicNameValuePair(
                        "merchantShopId", shopid[position - 1]);
                IntentUtil.pushActivityAndValues(mActivity,
                        MerchantGoodsDetail.class, Infokey, merchantGoodsId,
                        MerchantShopId);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {
                // A long press opens an action sheet with a single delete entry; choosing it opens
                // a second confirm/cancel dialog before anything is sent.
                new ActionSheetDialog(mActivity).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("提示")
                                        .setMessage("你确定要删除这个收藏？")
                                        .setPositiveButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Starts the asynchronous delete for the row's
                                                        // service and shop ids, using the same one-row
                                                        // offset as the click listener.
                                                        loadData1(
                                                                serviceid[position - 1],
                                                                shopid[position - 1]);
                                                        // Calls onResume directly to run
                                                        // listview.startRefresh(), the same step the
                                                        // activity takes when it returns to the foreground.
                                                        onResume();
                                                    }
                                                })
                                        .setNegativeButton(
                                                "取消",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                            }
                        }).show();
                // Returning true consumes the long press, so the ordinary click listener does not
                // also open the detail screen.
                return true;
            }
        });
        txt = (TextView) findViewById(R.id.txt_notran);
        txt2 = (TextView) findViewById(R.id.txt2);
        radio_income = (RadioButton) findViewById(R.id.radio_goods);
        radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
        radioGroup_list
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each branch shows one tab's layout, hides the other, and reloads that
                        // tab from the server, so every tab switch fetches fresh data.
                        switch (checkedId) {
                            case R.id.radio_goods:// 服务
                                selectTradOpt = "goods";
                                layout_goods.setVisibility(View.VISIBLE);
                                layout_shops.setVisibility(View.GONE);
                                loadData();
                                break;
                            case R.id.radio_shops:// 商户
                                selectTradOpt = "shops";
                                layout_goods.setVisibility(View.GONE);
                                layout_shops.setVisibility(View.VISIBLE);
                                loadData2();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // If the services button is not already checked, this fires the listener above, which
        // shows the services layout and performs the first load.
        radio_income.setChecked(true);
    }

    /**
     * Selects the services tab again; the change listener does the reload.
     */
    public void checkIncome() {
        RadioButton radio_income = (RadioButton) findViewById(R.id.radio_goods);
        radio_income.setChecked(true);
    }

    /**
     * Click handler for the shop list only. It opens the shop's menu screen with the shop id and
     * merchant id from the parallel arrays, using the same header offset of one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NameValuePair shopId = new BasicNameValuePair("shopId",
                shopid2[position - 1]);
        NameValuePair MenId = new BasicNameValuePair("shanghuId",
                merchantid2[position - 1]);
        IntentUtil.pushActivityAndValues(mActivity,
                ActivityCloudMenuMain.class, shopId, MenId);
    }

    /** 载入服务列表 */
    public void loadData() {
        // Each call creates a new task because an AsyncTask instance can be executed only once.
        new LoadDataTask().execute();
    }

    /** 载入商户列表 */
    public void loadData2() {
        new LoadShopDataTask().execute();
    }

    /** 载入删除 服务列表 */
    public void loadData1(String serviceid, String shopid) {
        // The service id becomes params[0] and the shop id params[1] in the task's doInBackground.
        new LoadCollectionDataTask().execute(serviceid, shopid);
    }

    @Override
    public void onRefresh() {
        // The pull indicators are stopped at once rather than when data arrives; the list contents
        // change only when LoadDataTask's reply is handled.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        loadData();
    }

    @Override
    protected void onResume() {
        // Starts the list's refresh animation each time the screen comes to the foreground, and
        // again after a delete is confirmed.
        listview.startRefresh();
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        // There is no paging; loading more simply reloads the full service list.
        listview.stopLoadMore();
        loadData();
    }

    /**
     * Deletes one service favourite. It expects exactly two string params: service id, then shop
     * id.
     */
    private class LoadCollectionDataTask extends
            AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A wait dialog covers the screen until onPostExecute dismisses it.
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        /**
         * 服务删除
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                // The option type and merchant id are sent as the fixed value "0" for every
                // service delete; only the service and shop ids vary.
                NameValuePair option = new BasicNameValuePair("optionType", "0");
                NameValuePair serviceid = new BasicNameValuePair("serviceId",
                        params[0]);
                NameValuePair merchantid = new BasicNameValuePair("merchantId",
                        "0");
                NameValuePair merchantshopId = new BasicNameValuePair(
                        "merchantShopId", params[1]);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/Favorites.ashx",
                                uid, key, option, serviceid, merchantid,
                                merchantshopId);
                // Any failure, including a network error or a reply that is not JSON, leaves
                // response null; onPostExecute treats null as an error.
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // On success this only shows a toast; the list itself is not reloaded here.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity, "删除成功");
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                mActivity.getString(R.string.message_response_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showLongToast(mActivity,
                            mActivity.getString(R.string.message_response_error));
                }
            }
        }

    }

    /**
     * 商户列表获取
     */
    private class LoadShopDataTask extends
            AsyncTask<String, Integer, JSONObject> {

        /**
         * Unlike the delete task, no wait dialog is shown before the shop list request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/FavMerchantShopList.ashx",
                                uid, key);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // Builds the id arrays in reply order. For example, a reply with two shops
                        // yields arrays of length 2, and shopid2[1] comes from the second object's
                        // MerchantShopId. A missing key throws JSONException, which skips the
                        // adapter update below.
                        item = response.getJSONArray("merchantShop");
                        shopid2 = new String[item.length()];
                        merchantid2 = new String[item.length()];
                        for (int i = 0; i < item.length(); i++) {
                            JSONObject idObject = (JSONObject) item.get(i);
                            shopid2[i] = idObject.getString("MerchantShopId");
                            merchantid2[i] = idObject.getString("MerchantId");
                        }
                        // An empty array clears the adapter, hides the list and shows the txt2
                        // placeholder in its place.
                        if (item == null || item.length() == 0) {
                            mAdapter2.clearData();
                            listView2.setEnabled(false);
                            listView2.setPullLoadEnable(false);
                            listView2.setVisibility(View.GONE);
                            txt2.setVisibility(View.VISIBLE);
                        } else {
                            listView2.setVisibility(View.VISIBLE);
                            txt2.setVisibility(View.GONE);
                            // Load-more stays off for shops even when data is present.
                            mAdapter2.setDatas(item);
                            listView2.setPullLoadEnable(false);
                            listView2.setEnabled(true);
                        }
                    } else {
                        // When status is false, the server's own msg text is shown to the user.
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the user gets no toast on this path.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 服务列表获取
     */
    private class LoadDataTask extends
            AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/FavSvcList.ashx",
                                uid, key);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // Same steps as the shop task, but reading serviceList and filling shopid
                        // and serviceid with each object's MerchantShopId and ServiceId.
                        item = response.getJSONArray("serviceList");
                        shopid = new String[item.length()];
                        serviceid = new String[item.length()];
                        for (int i = 0; i < item.length(); i++) {
                            JSONObject idObject = (JSONObject) item.get(i);
                            shopid[i] = idObject.getString("MerchantShopId");
                            serviceid[i] = idObject.getString("ServiceId");
                        }
                        // An empty reply hides the list, shows the txt placeholder and turns off
                        // load-more.
                        if (item == null || item.length() == 0) {
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setPullLoadEnable(false);
                            listview.setVisibility(View.GONE);
                            txt.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.GONE);
                            mAdapter.setDatas(item);
                            // Load-more is switched back on here, because an earlier empty reply
                            // turned it off.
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
