/*
 * Shows a service page for users without a red horse: header views are filled from saved
 * preferences, and taps on the hotline and "add" views open a call confirmation dialog. Grid item
 * taps and the link button both open CarWebActivity with the saved title, link and phone. onCreate
 * reads every preference and attaches every listener before starting LoadDataTask as its last
 * step. The task posts the member id and city id, then on success fills the grid with the returned
 * icons and shows the ExtField tip.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.adapter.PoneyAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.redhorse.scrollview.MyListener;
import com.example.huihui.redhorse.scrollview.PullToRefreshLayout;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小红马首页 无红马
 */

public class NoRedPonyActivity extends BaseActivity{

    /**
     * Holds this activity so the anonymous listeners and the inner task can pass it as the Context
     * argument.
     */
    private Activity mActivity = this;
    private GridView noScrollgridview;
    private PoneyAdapter sim_adapter;
    private PullToRefreshLayout scroll;
    private TextView horse_tel,horse_name,horse_introduce,tips;
    private ImageView horse_image;
    private Button horse_link;
    /**
     * These strings are read once in onCreate, so later taps use the values saved at creation time
     * even if the preferences change afterwards.
     */
    private String url,telString,linktitle,linlurl;
    /**
     * Column count for the grid, set in onPostExecute to half the number of returned icons.
     */
    private int num;
    private TextView add;
    private static final String TAG="NoRedPonyActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_red_pony);
        setBackButtonListener();

        // The link and title are read here, ahead of the listeners that capture them.
        linlurl=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "www.cityancity.com");
        linktitle=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "title");
        horse_tel=(TextView)findViewById(R.id.tel);
        horse_name=(TextView)findViewById(R.id.horse_name);
        horse_introduce=(TextView)findViewById(R.id.horse_introduce);
        horse_image=(ImageView)findViewById(R.id.horse_image);
        horse_link=(Button)findViewById(R.id.horse_link);
        tips=(TextView)findViewById(R.id.tips);
        scroll=(PullToRefreshLayout)findViewById(R.id.refresh_view);
        add=(TextView)findViewById(R.id.add);

        // Passed to the pull-to-refresh layout together with the listener.
        url= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "IMAGE");
        telString= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "tel");
        String iconUrl=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "horseimage");

        horse_tel.setText("服务热线:" + telString);
        horse_name.setText(SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"horsename"));
        horse_introduce.setText(SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "introduce"));
        // The placeholder shows until the icon URL has loaded.
        ImageManager2.from(mActivity).displayImage(horse_image, iconUrl, R.mipmap.invite_reg_no_photo);


        // The hotline text and the "add" view open the same confirmation dialog with the same
        // number.
        horse_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //      电话
                dialog(telString);

            }
        });
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog(telString);
            }
        });

        /******************************下拉刷新*****************************************/
        scroll.setOnRefreshListener(new MyListener(),url);
        noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
        // A transparent selector (color 0), so pressed grid items show no highlight.
        noScrollgridview.setSelector(new ColorDrawable(0));
        // Every grid item opens the same page with the same three values; position and id are not
        // used.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NameValuePair Title=new BasicNameValuePair("title",linktitle);
                NameValuePair phone=new BasicNameValuePair("phone",telString);
                if(linlurl.startsWith("www")){
                    NameValuePair Url=new BasicNameValuePair("url","http://"+linlurl);
                    IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class,Title,Url,phone);
                }else{
                    NameValuePair Url=new BasicNameValuePair("url",linlurl);
                    IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class,Title,Url,phone);
                }


            }
        });

        // Does the same as a grid item tap: same title, link handling and phone.
        horse_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NameValuePair phone=new BasicNameValuePair("phone",telString);
                NameValuePair Title=new BasicNameValuePair("title",linktitle);
                if(linlurl.startsWith("www")){
                    NameValuePair Url=new BasicNameValuePair("url","http://"+linlurl);
                    IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class,Title,Url,phone);
                }else{
                    NameValuePair Url=new BasicNameValuePair("url",linlurl);
                    IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class,Title,Url,phone);
                }
            }
        });
        // Runs after the grid and tips views are bound, because onPostExecute writes into both.
        loadData();
    }

    /**
     * Builds a confirmation dialog. Only the positive button dials, and it starts an ACTION_CALL
     * intent that places the call directly instead of opening the dialer.
     */
    protected void dialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("您确定要拨打养车宝服务热线" + phone + "?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Prefixes the raw number with the "tel:" scheme, so "12345" becomes "tel:12345".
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

        new LoadDataTask().execute();
    }

    /**
     * Does the HTTP post and JSON parse in doInBackground off the main thread, then touches views
     * only in onPostExecute, which runs on the main thread.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if the request or the parse throws, and onPostExecute then does nothing
            // at all, not even a toast.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

                NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
                // The city id is read through the one-argument helper, whereas the member id comes
                // from SharedPreferenceUtil.
                String cityId=getSharedPreferenceValue("CityId");
                NameValuePair CityId=new BasicNameValuePair("cityid",cityId);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/RedHorse/Index.ashx", uid, CityId);

                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败",e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A null response leaves the grid empty and the tips text unchanged.
            if (response != null) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray  IconList=response.getJSONArray("Icons");
                        sim_adapter = new PoneyAdapter(mActivity, IconList);
                        // Integer division lays the icons out in two rows: 8 icons give 4 columns,
                        // and 5 icons give 2 columns, which makes three rows.
                        num=IconList.length()/2;
                        noScrollgridview.setNumColumns(num);
                        noScrollgridview.setAdapter(sim_adapter);
                        // The server's ExtField string is shown as the tip under the grid.
                        tips.setText(response.getString("ExtField"));

                    } else {
                        // When status is false, the server's msg text is shown instead of any
                        // data.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A missing key or a wrong type in the response shows the JSON exception
                    // message as a toast.
                    ToastUtil.showLongToast(mActivity, e.getMessage());

                }
            }
        }
    }
}
