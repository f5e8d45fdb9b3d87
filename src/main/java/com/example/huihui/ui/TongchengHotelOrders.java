/*
 * Lists the signed-in user's hotel orders page by page in a pull-to-refresh list and opens an
 * order's detail screen when a row is tapped. Each load runs LoadDataTask, which posts the page
 * number and the stored account to the order-list service off the UI thread, then fills or extends
 * the adapter on the UI thread. The field pageIndex is shared between the refresh and load-more
 * callbacks and the task, and onPostExecute rolls it back when a page fails or comes back empty.
 * When the first page has no rows, the list is hidden and an empty-state layout is shown instead.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.TongchengHotelOrderAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengHotelOrders extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private static String TAG = "TongchengHotelOrders";

    private Activity mActivity;

    private XListView listview;
    private TongchengHotelOrderAdapter mAdapter;
    /**
     * Number of the last page asked for, starting at 1. Reset to 1 by onResume and onRefresh,
     * raised by onLoadMore, and lowered again by onPostExecute when a later page fails, so the
     * next pull asks for the same page again.
     */
    private int pageIndex = 1;// 当前页码
    private LinearLayout layout_nohotel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.tongcheng_hotel_order_list);
        setTitleColor();
        setBackButtonListener();
        setView();

        listview = (XListView) findViewById(R.id.listView_record);
        // Pull-to-load stays off until a first page with rows arrives; onPostExecute then enables
        // it.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        mAdapter = new TongchengHotelOrderAdapter(this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        layout_nohotel = (LinearLayout) findViewById(R.id.layout_nohotel);

    }

    /**
     * Runs after onCreate and again on every return to this screen, such as coming back from the
     * detail screen, so the first load happens here and the list always restarts at page 1.
     */
    @Override
    protected void onResume() {
        // 重新加载数据
        pageIndex = 1;
        loadData();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Adapter index is the list position minus one: tapping position 1 reads adapter item
            // 0.
            JSONObject order = (JSONObject) mAdapter.getItem(position - 1);
            // 传递Id值
            NameValuePair param = new BasicNameValuePair("orderId", order.getString("orderId"));
            IntentUtil.pushActivityAndValues(mActivity, TongchengHotelOrderDetail.class, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The page number is sent as a string, but onPostExecute reads the field pageIndex as it
        // stands when the response arrives.
        new LoadDataTask().execute(String.valueOf(pageIndex));
    }

    /**
     * 下拉刷新的回调
     * */
    @Override
    public void onRefresh() {
        // The pull indicators are stopped at once; the wait dialog from LoadDataTask shows
        // progress instead.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");

        pageIndex = 1;
        loadData();
    }

    /**
     * 上拉加载下一页的回调
     */
    @Override
    public void onLoadMore() {
        listview.stopLoadMore();

        // Example: after pages 1 and 2 have loaded, this asks for page 3; if page 3 fails or is
        // empty, onPostExecute puts the value back to 2.
        pageIndex += 1;
        loadData();
    }

    /**
     * 异步加载数据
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
            JSONObject response = null;
            try {
                String account = getSharedPreferenceValue(Constants.ACCOUNT);
                // 设置请求参数
                NameValuePair param_pageIndex = new BasicNameValuePair("pageIndex", params[0]);
                // Fixed page size of 20, filter fields left empty, status and type sent as "0",
                // and the stored account sent as the booking mobile.
                NameValuePair param_pageSize = new BasicNameValuePair("pageSize", "20");
                NameValuePair param_startDate = new BasicNameValuePair("startDate", "");
                NameValuePair param_endDate = new BasicNameValuePair("endDate", "");
                NameValuePair param_orderStatus = new BasicNameValuePair("orderStatus", "0");
                NameValuePair param_orderId = new BasicNameValuePair("orderId", "");
                NameValuePair param_bookMan = new BasicNameValuePair("bookMan", "");
                NameValuePair param_bookMobile = new BasicNameValuePair("bookMobile", account);
                NameValuePair param_guestName = new BasicNameValuePair("guestName", "");
                NameValuePair param_orderType = new BasicNameValuePair("orderType", "0");

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.77:8014/Hotel/GetTCHotelOrderList.ashx",
                        param_pageIndex, param_pageSize, param_startDate, param_endDate,
                        param_orderStatus, param_orderId, param_bookMan, param_bookMobile,
                        param_guestName, param_orderType);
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
                // Page 1 is never lowered, so pageIndex never drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    /** 获取调用结果 */
                    if (response.getBoolean("status")) {
                        JSONArray item = response.getJSONArray("orderList");
                        // The first page replaces the adapter's data; later pages append to it.
                        if (pageIndex == 1) {// 首页
                            if (item == null || item.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nohotel.setVisibility(View.VISIBLE);
                                // Returning early skips the enabling lines below, so the hidden
                                // list keeps pull-to-load off.
                                return;
                            }
                            else {
                                listview.setVisibility(View.VISIBLE);
                                layout_nohotel.setVisibility(View.GONE);
                                mAdapter.setDatas(item);// 设置数据
                            }
                        }
                        else {
                            if (item != null && item.length() != 0) {
                                mAdapter.addDatas(item);// 添加新加载的数据
                            }
                            else {
                                // An empty later page appends nothing and steps back one page, yet
                                // pull-to-load stays enabled for another try.
                                pageIndex--;
                            }
                        }
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    }
                    else {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // 提示服务器返回的msg
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key, such as an absent "orderList", rolls back a later
                    // page just like a network failure, and the parser's message is shown.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
}
