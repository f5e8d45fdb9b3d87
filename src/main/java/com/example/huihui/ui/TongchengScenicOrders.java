/*
 * Shows the signed-in account's scenic-ticket orders as a pull-to-refresh list that is paged ten
 * orders at a time. Each load runs LoadDataTask, which receives the page number as a string when
 * it starts. The task posts the account as the booking mobile and then either replaces the list
 * (page 1) or appends to it (later pages). The pageIndex field is shared by the refresh, load-more
 * and result callbacks. onLoadMore raises it before loading, and onPostExecute lowers it again
 * when a later page fails or comes back empty. Tapping a row opens the detail screen for that
 * order's serialId.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.huihui.adapter.TongchengScenicOrderAdapter;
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

public class TongchengScenicOrders extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private static String TAG = "TongchengScenicOrders";

    private Activity mActivity;
    private XListView listview;

    /**
     * 1-based page number for the next or current request. It is reset to 1 by onResume and
     * onRefresh, and raised by onLoadMore.
     */
    private int pageIndex = 1;
    private TongchengScenicOrderAdapter mAdapter;
    /**
     * Shown in place of the list when the first page has no orders.
     */
    private LinearLayout layout_nohotel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.tongcheng_scenic_order_list);

        setTitleColor();
        setBackButtonListener();
        setView();

        listview = (XListView) findViewById(R.id.listView_record);
        // Load-more stays off until a non-empty page has arrived, so page 2 cannot be requested
        // before page 1 has loaded.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);

        mAdapter = new TongchengScenicOrderAdapter(TongchengScenicOrders.this);

        listview.setXListViewListener(TongchengScenicOrders.this);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(TongchengScenicOrders.this);

        layout_nohotel = (LinearLayout) findViewById(R.id.layout_nohotel);
    }

    @Override
    protected void onResume() {
        // onCreate never loads data, so this is the first load as well. Because it runs on every
        // resume, returning from the detail screen reloads from page 1 and replaces the list.
        pageIndex = 1;
        loadData();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // The row position is reduced by one to get the adapter index; position 1 maps to the
            // first order at index 0.
            JSONObject order = (JSONObject) mAdapter.getItem(position - 1);
            NameValuePair orderId = new BasicNameValuePair("orderId",
                    order.getString("serialId"));

            IntentUtil.pushActivityAndValues(mActivity,
                    TongchengScenicOrderDetail.class, orderId);

        } catch (JSONException e1) {
            // An order without serialId only prints a stack trace and opens nothing.
            e1.printStackTrace();
        }
    }

    /** 请求订单列表异步任务 */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A wait dialog covers the whole request; onPostExecute dismisses it on every outcome.
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {

                // The stored account is sent as bookingMobile and is the only filter with a value.
                String account = getSharedPreferenceValue(Constants.ACCOUNT);

                // 参数列表
                NameValuePair pageIndex = new BasicNameValuePair("page",
                        params[0]);
                // The local pageIndex declared just above shadows the field, so the page number
                // comes from params[0]. That string was captured when execute ran, so later
                // changes to the field do not alter this request. Every other filter is sent
                // empty.
                NameValuePair pageSize = new BasicNameValuePair("pageSize",
                        "10");
                NameValuePair cStartDate = new BasicNameValuePair("cStartDate",
                        "");
                NameValuePair cEndDate = new BasicNameValuePair("cEndDate", "");
                NameValuePair tStartDate = new BasicNameValuePair("tStartDate",
                        "");
                NameValuePair tEndDate = new BasicNameValuePair("tEndDate", "");
                NameValuePair orderStatus = new BasicNameValuePair(
                        "orderStatus", "");
                NameValuePair serialId = new BasicNameValuePair("serialId", "");
                NameValuePair bookingMan = new BasicNameValuePair("bookingMan",
                        "");
                NameValuePair bookingMobile = new BasicNameValuePair(
                        "bookingMobile", account);
                NameValuePair guestName = new BasicNameValuePair("guestName",
                        "");
                NameValuePair guestMobile = new BasicNameValuePair(
                        "guestMobile", "");

                // 网络请求获取订单列表
                String url = "http://203.0.113.10:8014/Scenery/GetTCSceneryOrderList.ashx";
                // A network failure and a body that is not JSON both land in the catch, and the
                // task then returns null.
                String resJson = HttpUtils.postByHttpClient(mActivity, url,
                        pageIndex, pageSize, cStartDate, cEndDate, tStartDate,
                        tEndDate, orderStatus, serialId, bookingMan,
                        bookingMobile, guestName, guestMobile);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // Undoes the increment made by onLoadMore, so the next pull retries the same page. For
            // example, a failed page 3 leaves pageIndex at 2, and the next load-more asks for 3
            // again; page 1 is never lowered.
            if (response == null) {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {

                        JSONArray item = response.getJSONArray("tcOrderList");

                        if (pageIndex == 1) {
                            // An empty first page clears old rows, hides the list and shows the
                            // empty layout. The return skips the re-enable steps below, so
                            // load-more stays off.
                            if (item == null || item.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nohotel.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                layout_nohotel.setVisibility(View.GONE);
                                mAdapter.setDatas(item);
                            }
                        } else {
                            // An empty later page lowers pageIndex back to the last page that had
                            // data. For example, if page 4 is empty it becomes 3, and the next
                            // pull requests 4 again.
                            if (item == null || item.length() == 0) {
                                pageIndex--;
                            } else {
                                mAdapter.addDatas(item);
                            }
                        }
                        // Reached after a non-empty first page or after any later page, empty or
                        // not.
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        // When the server reports failure, the page is rolled back the same way
                        // and the server's msg text is shown.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key gets the same rollback, and the exception message
                    // is shown as a toast.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    public void loadData() {
        new LoadDataTask().execute(pageIndex + "");
    }

    @Override
    public void onRefresh() {
        // The pull indicators stop at once rather than when data arrives; the wait dialog stands
        // in for them during the load.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        // Page 1 makes onPostExecute replace the rows with setDatas instead of appending.
        pageIndex = 1;

        loadData();

    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // The page is raised before the request, and onPostExecute lowers it again if the page
        // fails or is empty.
        pageIndex++;
        loadData();
    }
}
