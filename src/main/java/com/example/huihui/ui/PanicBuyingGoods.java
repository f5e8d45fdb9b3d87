/*
 * Shows the member's flash-sale goods in a pull-to-refresh list. onCreate wires the views and
 * starts LoadDataTask, which posts the stored member id and server key and parses the reply into a
 * JSONObject. Its onPostExecute fills, extends or empties the adapter according to pageIndex.
 * pageIndex is shared state: the list callbacks change it and the task rolls it back on failure.
 * Tapping a row opens PanicBuyGoodsDetail with that item's id.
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

import com.example.huihui.adapter.PanicBuyingGoodsAdapter;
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

public class PanicBuyingGoods extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

    /**
     * Keeps the Activity reachable as a Context inside the listeners and the inner task, where
     * `this` would mean the inner object.
     */
    private Activity mActivity=this;
    private static final String TAG="PanicBuyingGoods";

    /**
     * Page counter starting at 1. Pull-to-refresh resets it, load-more increments it, and
     * LoadDataTask steps it back when a later page fails or comes back empty, so it tracks the
     * last page actually shown.
     */
    private int pageIndex=1;

    private XListView listview;
    private PanicBuyingGoodsAdapter mAdapter;

    /**
     * Placeholder shown in place of the list when the first page has no goods.
     */
    private LinearLayout layout_noPanicGoods;

    private Button btnToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panic_buying_goods);
        setTitleColor();
        setBackButtonListener();
        setView();
        
        layout_noPanicGoods=(LinearLayout) findViewById(R.id.layout_noPanicGoods);
        btnToken=(Button) findViewById(R.id.btnToken);
        // Opens GetToken.
        btnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IntentUtil.pushActivity(mActivity, GetToken.class);
            }
        });

        listview = (XListView) findViewById(R.id.listView_record);
        // Both gestures start enabled; an empty first page turns load-more off again in
        // LoadDataTask.
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);

        mAdapter=new PanicBuyingGoodsAdapter(this);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        // Runs after the adapter is attached, because onPostExecute writes into mAdapter.
        loadData();
    }

    /**
     * The last tapped item. It is only read inside onItemClick.
     */
    private JSONObject PanicBuyGoods;
    private void loadData(){
        new LoadDataTask().execute();
    }

    @Override
    public void onRefresh() {
        // Closes both indicators at once, stamps the header with "just now" and puts the counter
        // back to the first page.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        pageIndex=1;
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        // The indicator is closed before the counter moves; only the counter changes here.
        pageIndex++;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            //第0项为列表头
            PanicBuyGoods= (JSONObject) mAdapter.getItem(position-1);
            // The detail screen receives PanicBuyGoodID under the key merchantGoodsId. If the
            // field is missing, the JSONException is printed and nothing opens.
            NameValuePair param = new BasicNameValuePair("merchantGoodsId", PanicBuyGoods.getString("PanicBuyGoodID"));
            IntentUtil.pushActivityAndValues(mActivity , PanicBuyGoodsDetail.class , param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The blocking dialog opened in onPreExecute is closed first thing in onPostExecute on the UI
     * thread, whatever the outcome.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));//等待数据加载
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null on any failure, such as a network error or a non-JSON body, and
            // onPostExecute treats null as a failed request.
            JSONObject response=null;
            try {
                String memberId= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair param_memberId=new BasicNameValuePair("memberid", memberId);//登录ID
                NameValuePair param_serverKey= CommonUtil.getServerKey(mActivity);//请求Key
                String resJson= HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/WisdomBuyList.ashx", param_memberId, param_serverKey);
                response=new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response==null){
                // Undoes the load-more increment so a retry asks for the same page; page 1 is
                // never decremented below 1.
                if(pageIndex>1){
                    pageIndex--;
                }
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            }else{
                try {
                    // Requires a boolean status; a missing field throws and lands in the catch
                    // below.
                    if(response.getBoolean("status")){
                        JSONArray service = response.getJSONArray("PanicBuyGoodList");
                        if(pageIndex==1){
                            //为第一页

                            if(service == null || service.length() == 0){
                                mAdapter.clearData();
                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_noPanicGoods.setVisibility(View.VISIBLE);
                                return;
                            }
                            listview.setVisibility(View.VISIBLE);
                            layout_noPanicGoods.setVisibility(View.GONE);
                            // setDatas replaces the contents for page 1; later pages go through
                            // addDatas, which appends.
                            mAdapter.setDatas(service);
                        }else{
                            //不是第一页
                            if(service == null || service.length() == 0){
                                //没有数据
                                pageIndex--;
                            }else{
                                //有数据
                                mAdapter.addDatas(service);
                            }
                        }
                        // Re-enabled here because an earlier empty first page may have switched
                        // these off.
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    }else{
                        if(pageIndex>1){
                            pageIndex--;
                        }
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse error rolls the counter back just like a network failure.
                    if(pageIndex>1){
                        pageIndex--;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

}
