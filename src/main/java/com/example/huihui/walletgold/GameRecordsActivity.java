/*
 * Shows the member's game-currency transaction history as a paged, pull-to-refresh list filtered
 * by a radio choice. Picking a filter, pulling to refresh and pulling for more all go through
 * loadData, which starts a LoadDataTask1 and records it as currentTask. Only that latest task may
 * change the screen, so replies to replaced requests are dropped. pageIndex is advanced before a
 * load-more request and rolled back when that request fails or returns nothing, so the next
 * attempt asks for the same page. Tapping a row opens RecordsDetailActivity with that record's
 * fields.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.GameRecordsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏银交易记录
 *
 */

public class GameRecordsActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Activity mActivity = this;
    private final String TAG = "GameRecordsActivity";
    private GameRecordsAdapter mAdapter;
    private XListView listview;
    /**
     * 1-based number of the last requested page. Page 1 replaces the adapter's rows; later pages
     * are appended.
     */
    private int pageIndex = 1;
    private LoadingDialog dialog;
    private LinearLayout layout_nowifi, layout_nograde;
    private RadioGroup mRadioGroup;
    private RadioButton radio_in_all, radio_in_get;
    /**
     * Type value sent with each request: "1", "2" or "3" for the three radio buttons. It starts at
     * "1" to match radio_in_all.
     */
    private String selectTradOpt = "1";
    private Button btn_retry;
    /**
     * Rows from the most recent reply; written and read only in onPostExecute.
     */
    private JSONArray item;
    /**
     * The most recently started task; onPostExecute compares itself against it to ignore results
     * from older tasks.
     */
    private LoadDataTask1 currentTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_records);

        setupWidgets();
        setBackButtonListener();

        // setupWidgets has already attached the change listener. Checking this button therefore
        // fires onCheckedChanged and starts the first load, type "1", page 1. If the button were
        // already checked, no change event would fire.
        radio_in_all.setChecked(true);

        this.layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
        this.btn_retry = (Button) findViewById(R.id.sure_btn);
        this.layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
        // The list is looked up after that first load has started. This works because
        // onPostExecute runs on the main thread only after onCreate returns.
        listview = (XListView) findViewById(R.id.recordlist1);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(this);
        mAdapter = new GameRecordsAdapter();
        listview.setAdapter(mAdapter);

    }

    private void setupWidgets() {
        this.radio_in_all = (RadioButton) findViewById(R.id.radio_in_all);
        this.radio_in_get = (RadioButton) findViewById(R.id.radio_in_get);

        mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every filter change resets to page 1, so the new type's rows replace the old
                // list instead of being appended to it.
                switch (checkedId) {
                    case R.id.radio_in_all:
                        selectTradOpt = "1";
                        pageIndex = 1;
                        loadData(selectTradOpt, pageIndex);
                        break;
                    case R.id.radio_in_get:
                        selectTradOpt = "2";
                        pageIndex = 1;
                        loadData(selectTradOpt, pageIndex);
                        break;
                    // This button has no field; it is matched here by id only.
                    case R.id.radio_out_give:
                        selectTradOpt = "3";
                        pageIndex = 1;
                        loadData(selectTradOpt, pageIndex);
                        break;
                }
            }
        });
    }

    public void loadData(String type, int pageindex) {
        LoadDataTask1 task = new LoadDataTask1();
        // Set before execute, so any earlier task sees that it is no longer current when it
        // finishes.
        currentTask = task;
        task.execute(type, String.valueOf(pageindex));
    }

    @Override
    public void onRefresh() {
        // The pull indicators stop at once, not when the data arrives; the loading dialog shows
        // progress instead.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        pageIndex = 1;
        loadData(selectTradOpt, pageIndex);
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // Incremented before the request. onPostExecute steps it back if the page fails or is
        // empty. Example: pages 1 and 2 are loaded, page 3 comes back empty, and pageIndex goes 3
        // then back to 2.
        pageIndex++;
        loadData(selectTradOpt, pageIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // position - 1 turns the list position into an adapter index, which assumes one row
            // sits before the adapter's data. If the record lacks any of these keys, getString
            // throws and the tap only prints the trace.
            JSONObject data = (JSONObject) mAdapter.getItem(position - 1);
            NameValuePair icon = new BasicNameValuePair("icon", data
                    .getString("icon"));
            NameValuePair name = new BasicNameValuePair("name", data
                    .getString("name"));
            NameValuePair count = new BasicNameValuePair("count", data
                    .getString("count"));
            NameValuePair status = new BasicNameValuePair("status", data
                    .getString("status"));
            NameValuePair CostDesc = new BasicNameValuePair("CostDesc", data
                    .getString("CostDesc"));
            NameValuePair TranType = new BasicNameValuePair("TranType", data
                    .getString("TranType"));
            NameValuePair GoodsDesc = new BasicNameValuePair("GoodsDesc", data
                    .getString("GoodsDesc"));
            NameValuePair CreateTime = new BasicNameValuePair("CreateTime",
                    data.getString("CreateTime"));
            NameValuePair OrderNo = new BasicNameValuePair("OrderNo", data
                    .getString("OrderNo"));
            NameValuePair TradingOperations = new BasicNameValuePair(
                    "TradingOperations", data.getString("TradingOperations"));
            // The ten values are passed as extras under these exact names.
            IntentUtil.pushActivityAndValues(mActivity,
                    RecordsDetailActivity.class, icon, name, count, status,
                    CostDesc, TranType, GoodsDesc, CreateTime, OrderNo,
                    TradingOperations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task creates a new dialog and stores it in the shared field, so dismiss calls
            // act on the dialog of the latest task.
            dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", mid);
                NameValuePair type = new BasicNameValuePair("Type", args[0]);
                // args[1] is the page number as text, supplied by loadData.
                NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
                        args[1]);
                String resJson = HttpUtils.postByHttpClient(
                        mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MyGameTranList.ashx",
                        uid, type, pageIndex);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Drops the reply of a task that a newer loadData call has replaced, so the screen
            // reflects only the latest filter and page.
            if (this != currentTask) {
                return;
            }
            dialog.dismiss();
            if (response == null) {
                // Rolls back a failed load-more so the retry asks for the same page; page 1 stays
                // at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                dialog.dismiss();
                listview.setVisibility(View.GONE);
                layout_nowifi.setVisibility(View.VISIBLE);
                // Counts down 5 seconds in 1-second ticks, showing the whole seconds left (integer
                // division) on the retry button. When it finishes, the button becomes clickable.
                CountDownTimer timer = new CountDownTimer(5 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");
                    }

                    @Override
                    public void onFinish() {
                        btn_retry.setText("点击重试");
                        btn_retry.setEnabled(true);
                        btn_retry.setBackgroundResource(R.drawable.bg_btn3);
                        // The listener is attached only when the countdown ends. Retry reloads the
                        // current filter and page and swaps the no-network layout back for the
                        // list.
                        btn_retry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadData(selectTradOpt, pageIndex);
                                // Disabled and greyed again so it cannot be tapped twice; a
                                // further failure runs the countdown again.
                                btn_retry.setEnabled(false);
                                btn_retry
                                        .setBackgroundResource(R.drawable.bg_btn_gray_all);
                                listview.setVisibility(View.VISIBLE);
                                layout_nowifi.setVisibility(View.GONE);
                            }
                        });
                    }
                };
                timer.start();


            } else {
                try {
                    if (response.getBoolean("status")) {
                        dialog.dismiss();
                        // getJSONArray throws when transactionRecords is missing, which leads to
                        // the catch below.
                        item = response.getJSONArray("transactionRecords");
                        if (pageIndex == 1) {
                            // An empty first page means this filter has no records. The list is
                            // cleared, disabled and hidden behind layout_nograde, and the method
                            // returns before the re-enable lines below.
                            if (item == null || item.length() == 0) {
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nograde.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                layout_nograde.setVisibility(View.GONE);
                                mAdapter.setDatas(item);
                            }
                        } else {
                            // An empty later page means there is nothing past the rows already
                            // shown. pageIndex steps back so the next pull asks for this page
                            // again, and the existing rows stay.
                            if (item == null || item.length() == 0) {
                                pageIndex--;
                            } else {
                                mAdapter.addDatas(item);
                            }
                        }
                        // Turns back on the pulling and taps that an empty first page had switched
                        // off.
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        // The server reported a failure: a load-more page is rolled back and the
                        // reply's msg is shown.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is handled like a failed load-more: the page is rolled
                    // back and a generic toast appears.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    ToastUtil.showLongToast(mActivity, "数据加载失败");
                }
            }
        }
    }

}
