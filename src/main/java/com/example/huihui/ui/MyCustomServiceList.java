/*
 * Lists the member's customer-service accounts fetched from the server and opens
 * MyCustomServiceAdd to add or edit one. The add button passes infokey "0". Tapping a row passes
 * infokey "1" with that row's Account, CustomerServiceID, Status and full JSON. loadData runs
 * LoadDataTask on create, on every resume and on pull-to-refresh; the task either fills the
 * adapter or swaps the list for the empty-state layout.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.adapter.MyCustomServiceAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomServiceList extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private static String TAG = "MyCustomServiceList";
    private XListView listview;
    private MyCustomServiceAdapter mAdapter;
    private Activity mActivity;
    private Button btnAdd;
    private LinearLayout layout_noservice;
    /**
     * Values from the most recently tapped row, used only to build the extras in onItemClick.
     */
    private String phone;
    private String serviceid;
    private String status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_custom_service_list);
        setTitleColor();
        setBackButtonListener();
        setView();

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NameValuePair infokey = new BasicNameValuePair("infokey", "0");
                IntentUtil.pushActivityAndValues(mActivity, MyCustomServiceAdd.class, infokey);
            }

        });

        listview = (XListView) findViewById(R.id.listView);
        // LoadDataTask fetches the whole list in one request with no page parameter, so only
        // pull-to-refresh is enabled.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyCustomServiceAdapter(this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        listview.setEnabled(true);
        listview.setOnItemClickListener(this);

        layout_noservice = (LinearLayout) findViewById(R.id.layout_noservice);
        loadData();

    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up adds, deletes and status changes made in
        // MyCustomServiceAdd. On first launch this follows the onCreate load, so two requests are
        // sent.
        loadData();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the list header
        JSONObject custom = (JSONObject) mAdapter.getItem(position - 1);
        // If a key is missing, the exception is only printed. Fields not yet read keep their
        // values from the previous tap (or null), and the edit screen still opens.
        try {
            phone = custom.getString("Account");
            serviceid = custom.getString("CustomerServiceID");
            status = custom.getString("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("电话：" + serviceid);
        NameValuePair infokey = new BasicNameValuePair("infokey", "1");
        NameValuePair Phone = new BasicNameValuePair("phone", phone);
        NameValuePair Status = new BasicNameValuePair("status", status);
        NameValuePair ServiceId = new BasicNameValuePair("serviceid", serviceid);
        // The row's JSON is passed as a string; the edit screen reads phone, status and serviceid
        // from their separate extras.
        NameValuePair Custom = new BasicNameValuePair("custom", custom.toString());
        IntentUtil.pushActivityAndValues(mActivity, MyCustomServiceAdd.class, infokey, Custom, Phone, ServiceId, Status);
    }

    public void loadData() {
        LoadDataTask task = new LoadDataTask();
        task.execute();
    }

    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String MEMBERID = getSharedPreferenceValue(Constants.MEMBER_ID);
                NameValuePair memberId = new BasicNameValuePair("MemberID", MEMBERID);

                NameValuePair key = CommonUtil.getServerKey(mActivity);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/GetCustomerServiceList.ashx", memberId,
                        key);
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
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray CustomerServiceList = response.getJSONArray("CustomerServiceList");
                        // An empty array hides the list and shows the no-service layout, and
                        // clearData removes rows left from an earlier load. getJSONArray throws
                        // rather than returning null when the key is missing, so that case goes to
                        // the catch.
                        if (CustomerServiceList == null || CustomerServiceList.length() == 0) {
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setPullLoadEnable(false);
                            listview.setVisibility(View.GONE);
                            layout_noservice.setVisibility(View.VISIBLE);
                        } else {
                            // Re-enables and shows the list, which an earlier empty result may
                            // have disabled and hidden.
                            listview.setEnabled(true);
                            listview.setVisibility(View.VISIBLE);
                            layout_noservice.setVisibility(View.GONE);
                            mAdapter.setDatas(CustomerServiceList);
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh indicator stops and the time label is set at once, while the reload itself
        // finishes later in the background.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled, so this only resets the footer if it is ever triggered.
        listview.stopLoadMore();
    }
}
