/*
 * Shows a member's recharge records as a paged list with pull-to-refresh and load-more. Each load
 * runs LoadDataTask1, which posts the stored member ID and a page number to a server and parses
 * the JSON reply. The activity and the task share pageIndex. Refresh resets it to 1 and load-more
 * raises it first. The task lowers it again when a later page fails, returns status false or comes
 * back empty. A network failure swaps the list for a retry panel whose button unlocks after a
 * countdown.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.adapter.AccountFlowAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFlowActivity extends BaseActivity implements XListView.IXListViewListener{

    private Activity mActivity = this;
    private final String TAG = "AccountFlowActivity";
    private JSONArray item;
    private AccountFlowAdapter mAdapter;
    /**
     * One-based number of the latest requested page. For example, load-more from page 2 sets it to
     * 3, and a failed or empty page 3 puts it back to 2, so the next load-more asks for page 3
     * again.
     */
    private int pageIndex = 1;
    private LoadingDialog dialog;
    private LinearLayout layout_nowifi;
    private Button btn_retry;
    private LinearLayout layout_nograde;
    private XListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_flow);
        setBackButtonListener();
        layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
        btn_retry = (Button) findViewById(R.id.sure_btn);
        layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
        listview = (XListView) findViewById(R.id.recordlist1);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);

        mAdapter = new AccountFlowAdapter();
        listview.setAdapter(mAdapter);
        loadData(pageIndex);

    }

    public void loadData(int pageindex) {
        new LoadDataTask1().execute(String.valueOf(pageindex));

    }

    @Override
    public void onRefresh() {
        // Stops the header and footer animations at once rather than when the reply arrives; the
        // loading dialog covers the wait.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        pageIndex = 1;
        loadData(pageIndex);

    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // The index moves ahead before the request, so the stale check in onPostExecute lets this
        // page through unless a refresh resets the index meanwhile.
        pageIndex++;
        loadData(pageIndex);

    }
    /**
     * Fetches one page off the main thread behind a loading dialog, then updates the list, the
     * empty panel or the retry panel on the main thread.
     */
    private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {

        private int requestedPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task creates its own dialog and stores it in the shared field that
            // onPostExecute dismisses; the user may also cancel it with back or a touch outside.
            dialog=new LoadingDialog(mActivity, R.layout.view_tips_loading);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Saved so onPostExecute can compare the page this task asked for with the index,
            // which refresh or load-more may have changed meanwhile.
            requestedPage = Integer.parseInt(params[0]);
            // Stays null if the request or JSON parsing throws, and onPostExecute treats null as a
            // network failure.
            JSONObject obj= null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair MemberID = new BasicNameValuePair(
                        "MemberID", mid);
                NameValuePair pageIndex = new BasicNameValuePair(
                        "pageIndex", params[0]);

                String resJson = HttpUtils.postByHttpClient(
                        mActivity, "http://203.0.113.10:8010/HLChess/GetRechargeRecord.ashx", MemberID, pageIndex);
                obj=new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return obj;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {


            dialog.dismiss();

            // A later page than the current one was overtaken by a refresh and is out of date.
            if (requestedPage > pageIndex) {
                return;
            }

            if (result == null) {
                if (pageIndex > 1) {
                    pageIndex-- ;

                }
                dialog.dismiss();
                listview.setVisibility(View.GONE);
                layout_nowifi.setVisibility(View.VISIBLE);
                // Counts down five seconds in one-second ticks, and integer division shows 4 for
                // 4999 ms left. When the countdown finishes, the button becomes active.
                new CountDownTimer(5000,1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        btn_retry.setText(millisUntilFinished/1000+"秒后重试");
                    }

                    @Override
                    public void onFinish() {
                        btn_retry.setText("点击重试");
                        btn_retry.setEnabled(true);
                        btn_retry.setBackgroundResource(R.drawable.bg_btn3);
                        btn_retry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Requests the page that failed again, advancing the index to it.
                                pageIndex = requestedPage;
                                loadData(pageIndex);
                                // The button stays disabled until a later failure's countdown
                                // enables it again.
                                btn_retry.setEnabled(false);
                                btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
                                listview.setVisibility(View.VISIBLE);
                                layout_nowifi.setVisibility(View.GONE);
                            }
                        });
                    }
                }.start();

            } else {

                try {
                    // Throws JSONException if status or the list key is missing. The catch below
                    // only prints it, leaving the views and the index unchanged.
                    boolean status=result.getBoolean("status");
                    if(status) {
                        dialog.dismiss();



                    item = result.getJSONArray("rechargeRecordList");
                    // Page 1 replaces the adapter contents. An empty page 1 clears the list,
                    // disables load-more and shows the no-records panel, then returns before
                    // load-more is enabled again below.
                    if (pageIndex == 1) {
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
                            mAdapter.setDatas(item);;
                            }
                    } else {
                        // An empty later page means there are no more records, so undoing the
                        // increment keeps the index on the last page shown.
                        if (item == null || item.length() == 0) {
                            pageIndex-- ;

                        } else {
                            mAdapter.addDatas(item);
                        }

                    }
                    // Reached after a non-empty first page or any later page, which enables the
                    // list and load-more again after an earlier empty first page.
                    listview.setPullLoadEnable(true);
                    listview.setEnabled(true);
                }
                    else
                    {
                        // The server answered with status false. Page 1 stays as it is; a later
                        // page undoes the load-more increment, and the server's msg text is shown.
                        if (pageIndex > 1) {
                            pageIndex--;

                        }
                        ToastUtil.showLongToast(mActivity, result
                                .getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
