/*
 * Shows the fuel subsidy page for one car, whose name, icon and id come from the starting intent.
 * The preference stored under the key "false" picks the layout: "0" shows an introduction and an
 * apply button that opens a call dialog, and any other value shows a car header and a
 * pull-to-refresh list filled by LoadDataTask. onResume reloads the list in the list layout,
 * onRefresh resets to page 1, and onActivityResult swaps in the car returned by
 * ReplacementVehicleActivity. pageIndex is shared between the task and these callbacks, and it is
 * stepped back when a later page fails.
 */
package com.example.huihui.redhorse;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.OilSubsidyAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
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
 * 小红马启动页 加油补助
 */
public class OilSubsidyActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
    private Activity mActivity = this;
    private TextView apply_txt,introduct_txt,none_txt,carname;
    private Button apply_btn;
    private XListView listview;
    /**
     * flag decides the layout, and the three car strings start as intent extras and are replaced
     * by onActivityResult when the car changes.
     */
    private String flag,tel,introduct,carnameString,cariconString,caridString;
    private CircleImageView caricon;
    private LinearLayout neary_layout,layout_nocard,layout_nocard1,layout_head;
    private ImageView car_huan;
    /**
     * Starts at 1. The task never lets it drop below 1, because each step back is guarded by
     * pageIndex > 1.
     */
    private int pageIndex = 1;
    private OilSubsidyAdapter mAdapter;
    private static final String TAG="OilSubsidyActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_subsidy);
        setBackButtonListener();


        // flag is compared with "0" both here and in onResume, so the choice of layout also
        // decides whether any data is loaded.
        flag=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"false");
        tel=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"tel");
        introduct=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "introduce");
        // caridString is the value the task later posts as "ID".
        carnameString=getIntent().getStringExtra("carname");
        cariconString=getIntent().getStringExtra("caricon");
        caridString=getIntent().getStringExtra("carid");


        layout_nocard1=(LinearLayout)findViewById(R.id.layout_nocard1);
        layout_nocard=(LinearLayout)findViewById(R.id.layout_nocard);
        layout_head=(LinearLayout)findViewById(R.id.head_layout);
        none_txt=(TextView)findViewById(R.id.txt_none);

        listview=(XListView)findViewById(R.id.listView_record);
        apply_txt=(TextView)findViewById(R.id.apply);
        /*****************************改变布局*************************************/
        if(flag.equals("0")){
            listview.setVisibility(View.GONE);
            layout_head.setVisibility(View.GONE);
            layout_nocard.setVisibility(View.VISIBLE);
            none_txt.setVisibility(View.VISIBLE);
            apply_txt.setVisibility(View.GONE);

            // These two views are looked up only in the "0" branch, because only that layout uses
            // them.
            introduct_txt=(TextView)findViewById(R.id.introduct_txt);
            apply_btn=(Button)findViewById(R.id.apply_btn);
            introduct_txt.setText(introduct);
            apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog(tel);
                }
            });

        }else{

            listview.setVisibility(View.VISIBLE);
            layout_nocard.setVisibility(View.GONE);
            none_txt.setVisibility(View.GONE);
            layout_head.setVisibility(View.VISIBLE);

            caricon=(CircleImageView)findViewById(R.id.caricon);
            carname=(TextView)findViewById(R.id.carname);
            /******************************图片加载**********************************************/
            ImageManager2.from(mActivity).displayImage(caricon, cariconString, R.mipmap.nocar);
            carname.setText(carnameString);

            // Turns on both pull gestures and registers this activity as the listener, so pulls
            // call onRefresh and onLoadMore.
            listview.setPullLoadEnable(true);
            listview.setPullRefreshEnable(true);
            mAdapter = new OilSubsidyAdapter(this);
            listview.setXListViewListener(this);
            listview.setAdapter(mAdapter);

            // The list stays disabled until a successful load in onPostExecute enables it.
            listview.setEnabled(false);
            listview.setOnItemClickListener(this);
        }
        car_huan=(ImageView)findViewById(R.id.car_huan);
        car_huan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the starting intent, with its extras, and only changes the target class.
                // Request code 0 is the one onActivityResult checks for.
                Intent intent = getIntent();
                intent.setClass(mActivity, ReplacementVehicleActivity.class);
                startActivityForResult(intent,0);

            }
        });
        // Sends type "oil" with the current car fields, so after a car change the new values are
        // the ones passed on.
        apply_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local carname is a name/value pair and hides the carname TextView field
                // inside this listener.
                NameValuePair carname=new BasicNameValuePair("carname",carnameString);
                NameValuePair caricon=new BasicNameValuePair("caricon",cariconString);
                NameValuePair flag=new BasicNameValuePair("type","oil");
                NameValuePair carid=new BasicNameValuePair("carid",caridString);
                IntentUtil.pushActivityAndValues(mActivity,SubsidyApplicationActivity.class,flag,carid,caricon,carname);
            }
        });
        neary_layout=(LinearLayout)findViewById(R.id.neary_layout);
        neary_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nearby shop page, passing the name "加油站".
                NameValuePair name=new BasicNameValuePair("name","加油站");
                IntentUtil.pushActivityAndValues(mActivity,NearbyShopActivity.class,name);
            }
        });
    }

    /**
     * Confirmation dialog. Only the positive button dials, using ACTION_CALL with a "tel:" URI.
     */
    protected void dialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("您确定要拨打小红马服务热线" + phone + "?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mActivity.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void loadData() {

        // Passes the current page as a string, so page 1 is sent as "1".
        new LoadDataTask().execute(String.valueOf(pageIndex));
    }
    /**
     *回调刷新数据
     */
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate and after onActivityResult, so the list loads on
        // first display and again after a car change. It is skipped in the "0" layout, where no
        // adapter exists.
        if(!flag.equals("0")){

            loadData();
        }
        super.onResume();
    }

    /**
     *刷新
     */
    @Override
    public void onRefresh() {
        // Stops both indicators before reloading. Resetting pageIndex to 1 makes onPostExecute
        // replace the list instead of appending to it.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
        pageIndex = 1;
        loadData();

    }

    /**
     * 更换车辆
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request 0 with RESULT_OK. The new carid is used by the loadData call in
        // onResume, which runs after this method.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            cariconString=bundle.getString("caricon");
            carnameString=bundle.getString("carname");
            carname.setText(carnameString);
            ImageManager2.from(mActivity).displayImage(caricon, cariconString, R.mipmap.nocar);
            caridString=bundle.getString("carid");
        }
    }

    /**
     *加载更多
     */
    @Override
    public void onLoadMore() {
        // Only hides the load-more indicator; pageIndex is not changed and nothing is requested.
        listview.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if the post or the parse throws, and onPostExecute reports that as a
            // network failure.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

                NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
                // The current car id is sent under the key "ID" together with the member id.
                NameValuePair carid=new BasicNameValuePair("ID",caridString);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/RedHorse/FuelList.ashx", uid, carid);

                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败",e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A failed request steps a later page back, so page 3 becomes 2, and page 1 stays 1.
            if (response == null) {
                if (pageIndex > 1) {
                    --pageIndex;
                }
                ToastUtil.showLongToast(mActivity, "网络请求失败");
            } else {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray cardList = response.getJSONArray("listFule");

                        // An empty first page clears the adapter, hides the list and shows the
                        // empty layout. The early return skips the enabling steps below, so the
                        // list stays disabled.
                        if (pageIndex == 1) {
                            if (cardList == null || cardList.length() == 0) {
                                mAdapter.clearData();

                                listview.setEnabled(false);
                                listview.setPullLoadEnable(false);
                                listview.setVisibility(View.GONE);
                                layout_nocard1.setVisibility(View.VISIBLE);
                                return;
                            }
                            listview.setVisibility(View.VISIBLE);
                            layout_nocard1.setVisibility(View.GONE);
                            mAdapter.setDatas(cardList);
                        } else {
                            // An empty later page steps the index back, so the next request asks
                            // for the same page again rather than skipping one.
                            if (cardList == null || cardList.length() == 0) {
                                --pageIndex;
                            } else {
                                mAdapter.addDatas(cardList);
                            }
                        }
                        // Reached only after page 1 returned data or after any later page, and it
                        // re-enables scrolling, taps and load-more.
                        listview.setPullLoadEnable(true);
                        listview.setEnabled(true);
                    } else {
                        // When status is false, a later page is stepped back and the server's msg
                        // is shown.
                        if (pageIndex > 1) {
                            --pageIndex;
                        }
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A missing key or a wrong type is handled like a failed request: the page is
                    // stepped back and the exception message is shown.
                    if (pageIndex > 1) {
                        --pageIndex;
                    }
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }

        }
    }
}
