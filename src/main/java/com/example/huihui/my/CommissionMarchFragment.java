/*
 * Loads the member's commission records once, when its view is created, and shows them in an
 * XListView beneath a header row, or shows layout_nograde when there are none. onCreateView wires
 * up the list and adapter and then calls loadData. That starts an AsyncTask which POSTs memberid
 * with a fixed typeid and passes the returned "lm" array to CommissionAdapter. Pull-to-refresh and
 * load-more only stop the list's indicators and send no request.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.huihui.adapter.CommissionAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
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
 * 佣金列表
 */
public class CommissionMarchFragment extends Fragment implements XListView.IXListViewListener {

    private static final String TAG = "CommissiontodayFragment";
    private Activity mActivity = getActivity();
    private XListView listview;
    private CommissionAdapter mAdapter;
    private LinearLayout layout_nograde;
    /**
     * Holds the array from the most recent successful response; each load replaces it.
     */
    private JSONArray item;
    /**
     * Header row inflated from commission_top_item; it is added before setAdapter, which older
     * Android ListView versions require for header views.
     */
    private View convertView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_commission_march_fragment, container, false);
        convertView = LayoutInflater.from(getActivity())
                .inflate(R.layout.commission_top_item, null);
        listview = (XListView) rootView.findViewById(R.id.recordlist1);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        layout_nograde = (LinearLayout) rootView.findViewById(R.id.layout_nograde);
        mAdapter = new CommissionAdapter();
        listview.addHeaderView(convertView);
        listview.setAdapter(mAdapter);
        loadData();
        return rootView;
    }

    /**
     * Each call starts a fresh task, and its result replaces the adapter's data rather than
     * appending to it.
     */
    public void loadData() {
        new LoadDataTask2().execute();
    }


    @Override
    public void onRefresh() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");

    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();

    }

    private class LoadDataTask2 extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {

                String mid = SharedPreferenceUtil.getSharedPreferenceValue(getActivity(), Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", mid);

                // typeid is fixed at "2" for every request made by this fragment.
                NameValuePair type = new BasicNameValuePair("typeid", "2");
                String resJson = HttpUtils.postByHttpClient(getActivity(), "http://203.0.113.77:8010/HLChess/GetMyCommission.ashx", uid, type);

                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Dismisses any alert dialog on the host activity before the result is applied.
            AlertDialogUtil.dismissAlertDialog(getActivity());
            if (response != null) {
                try {
                    if (response.getBoolean("status")) {

                        item = response.getJSONArray("lm");
                        // An empty "lm" array, e.g. length 0, clears the adapter, disables and
                        // hides the list, and shows layout_nograde; a non-empty one reverses all
                        // of this.
                        if (item == null || item.length() == 0) {
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            mAdapter.setDatas(item);

                            listview.setPullLoadEnable(true);
                            listview.setEnabled(true);
                        }
                    } else {
                        // A false status shows the server's msg, and a JSONException is only
                        // printed, so in both cases the list keeps whatever it showed before.
                        ToastUtil.showLongToast(getActivity(), response
                                .getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(getActivity(), "网络请求失败");
            }
        }

    }

}
