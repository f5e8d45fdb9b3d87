/*
 * Loads the member's entries with status "3" from the server and shows them in a pull-to-refresh
 * XListView, or shows an empty-state layout when there are none. onCreateView wires up the list
 * and the adapter and starts the first load. Refresh and load-more both call loadData, which runs
 * LoadDataTask to fetch the whole list again. The result is handed to the adapter through
 * setDatas.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.huihui.adapter.NotGrownFragmentAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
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
 * 待成熟
 */
public class NotGrownFragment extends Fragment implements  XListView.IXListViewListener {
    private static String TAG = "NotGrownFragment";
    private LinearLayout layout_nograde;

    private Fragment mActivity = this;
    /**
     * The last fetched array, replaced on every successful load.
     */
    private JSONArray item;
    private NotGrownFragmentAdapter mAdapter;
    private int pageIndex=1;
    private XListView listview;

    @Override
    public View onCreateView(LayoutInflater local, ViewGroup root, Bundle savedInstance) {
        View v = local.inflate(R.layout.activity_not_grown_fragment, root, false);
        layout_nograde = (LinearLayout) v.findViewById(R.id.layout_nograde);
        listview = (XListView) v.findViewById(R.id.recordlist);
        // Both pull gestures start enabled; an empty result turns pull-load off, and a non-empty
        // one turns it back on.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        mAdapter = new NotGrownFragmentAdapter(getActivity());
        listview.setAdapter(mAdapter);
        loadData();
        return v;
    }

    public void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onRefresh() {
        // The indicators stop at once rather than when the request finishes, so no spinner shows
        // while the data reloads.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        loadData();
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // Runs the same request as a refresh, so the whole list is fetched again.
        loadData();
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
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(getActivity(),Constants.MEMBER_ID);
                NameValuePair pair1 = new BasicNameValuePair("memberId", memberId);
                // The status sent is always "3" for this fragment.
                NameValuePair pair2 = new BasicNameValuePair("status", "3");
                String url = "http://203.0.113.10:8010/HuiHuiApple/JinzhongziDetail.ashx";
                String result = HttpUtils.postByHttpClient(getActivity(), url, pair1,pair2);
                // Network or parse failures are logged and yield null, which onPostExecute reports
                // with a toast.
                response = new JSONObject(result);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(getActivity());
            if(response != null)
            {
                try {
                    boolean result = response.getBoolean("status");
                    if(result){
                        item = response.getJSONArray("ybtrList");

                        // An empty array clears the adapter and disables the list and pull-load,
                        // so pulling up starts no further loads.
                        if (item == null || item.length() ==0){
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setPullLoadEnable(false);
                            listview.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        }else {
                            listview.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            mAdapter.setDatas(item);
                            listview.setPullLoadEnable(true);
                            listview.setEnabled(true);
                        }

                    } else {
                        ToastUtil.showLongToast(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the previous list stays on screen.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(getActivity(), "网络请求失败");
            }
        }
    }
}
