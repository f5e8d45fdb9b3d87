/*
 * Shows one shop's detail screen. onCreate binds the views, reads the city coordinates from shared
 * preferences and the shop id from the launching intent, wires the call button and two row taps,
 * then starts LoadDataTask. LoadDataTask posts the member id, server key, shop id and coordinates
 * to the shop-info endpoint on a background thread. Back on the UI thread it fills the name,
 * score, sales line, distance, promotion rows, hours and logo. The phone and imageUrl fields are
 * set only by a successful load, so the call dialog and the picture screen use whatever those
 * fields hold at tap time, which is null before the load completes.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.math.BigDecimal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情(点菜)
 */
public class ActivityCloudMenuMct extends BaseActivity {
    private static String TAG = "ActivityCloudMenuMct";
    private Activity mActivity=ActivityCloudMenuMct.this;
    private ImageButton btnCall;
    private RatingBar menuEvaluateRank;
    private ImageView ivPicture;
    /**
     * Filled only in LoadDataTask.onPostExecute. Until then they show whatever the layout defines.
     */
    private TextView shopName,evaluate,menu_detail,address,distance,notice,first,youhui,zeng,shopHours;
    /**
     * Read from preferences under "CityMapY" and "CityMapX" in onCreate and sent with the
     * shop-info request.
     */
    private String mapY;
    private String mapX;
    /**
     * Set from the "Tel" field of a successful response. It stays null until then, so showDialog
     * would build "tel:null".
     */
    private String phone;
    /**
     * Taken from "BusinessLicensePhoto" in the response and passed to the picture screen when
     * lv_mctPicture is tapped.
     */
    private String imageUrl;
    /**
     * The "shopId" intent extra. It is used both as the request's MerchantShopID and as the value
     * handed to the suggestion screen.
     */
    private String shopId;
    /**
     * Promotion rows. onPostExecute shows each one only when its flag in the response equals "1".
     */
    private LinearLayout lv_notice,lv_first,lv_man,lv_zeng;
    private LinearLayout lv_mctPicture,lv_suggestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because findViewById searches the content view set
        // here.
        setContentView(R.layout.activity_order_menu_mct_detail);

        // Must run before the listeners are attached below, otherwise btnCall and the two rows are
        // still null.
        init();

        mapX = getSharedPreferenceValue("CityMapX");
        mapY = getSharedPreferenceValue("CityMapY");
        shopId = getIntent().getStringExtra("shopId") ;

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone value current at tap time, not at setup time, because the
                // listener reads the field on each click.
                showDialog(phone);
            }
        });

        lv_mctPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the license photo URL to the picture screen under the key "imageUrl".
                NameValuePair ImageUrl = new BasicNameValuePair("imageUrl",imageUrl);
                IntentUtil.pushActivityAndValues(mActivity,ActivityOrderMenuMctPic.class,ImageUrl);
            }
        });


        lv_suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion screen receives the same shop id that was used for the detail
                // request.
                NameValuePair ShopId = new BasicNameValuePair("shopId",shopId);
                //跳转到商家建议页面
                IntentUtil.pushActivityAndValues(mActivity, ActivityOrderMenuSuggestion.class,ShopId);
            }
        });


        // Runs asynchronously, so onCreate returns before any shop data is shown.
        new LoadDataTask().execute(shopId);

    }

    /**
     * Caches every view reference once. It relies on setContentView having already inflated the
     * layout.
     */
    private void init() {
        shopName = (TextView)findViewById(R.id.shopName);
        evaluate = (TextView)findViewById(R.id.evaluate);
        menu_detail = (TextView)findViewById(R.id.menu_detail);
        address = (TextView)findViewById(R.id.address);
        distance = (TextView)findViewById(R.id.distance);
        notice = (TextView)findViewById(R.id.notice);
        first = (TextView)findViewById(R.id.first);
        youhui = (TextView)findViewById(R.id.youhui);
        zeng = (TextView)findViewById(R.id.zeng);
        shopHours = (TextView)findViewById(R.id.shopHours);

        menuEvaluateRank = (RatingBar) findViewById(R.id.menuEvaluateRank);

        ivPicture = (ImageView)findViewById(R.id.ivPicture);

        btnCall = (ImageButton) findViewById(R.id.btnCall);

        lv_notice = (LinearLayout) findViewById(R.id.lv_notice);
        lv_first = (LinearLayout) findViewById(R.id.lv_first);
        lv_man = (LinearLayout) findViewById(R.id.lv_man);
        lv_zeng = (LinearLayout) findViewById(R.id.lv_zeng);
        lv_mctPicture = (LinearLayout) findViewById(R.id.lv_mctPicture);
        lv_suggestion = (LinearLayout) findViewById(R.id.lv_suggestion);
    }
    /**
     * Reuses a generic confirmation layout as a call prompt. It hides the three info lines so only
     * the number, as the title, and the two buttons remain.
     */
    private void showDialog(final String phone) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout textEntryView = (LinearLayout) inflater.inflate(R.layout.context_card_transcation_dialog, null);
        final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
        // The dialog cannot be dismissed with back or an outside touch, only through the two
        // buttons.
        conflictBuilder.setCancelable(false);
        // The dialog is shown before setContentView so that the custom layout replaces the content
        // the dialog installs when it is first shown.
        conflictBuilder.show();
        Window window = conflictBuilder.getWindow();
        window.setContentView(textEntryView);
        // 提示信息标题
        TextView title = (TextView) textEntryView.findViewById(R.id.title);
        // 第一行信息
        TextView mct = (TextView) textEntryView.findViewById(R.id.alert_mct);
        // 第二行信息
        TextView shop = (TextView) textEntryView.findViewById(R.id.alert_shop);
        // 第三行信息
        TextView money = (TextView) textEntryView.findViewById(R.id.alert_money);
        // 确定按钮
        Button btnSubmit = (Button) textEntryView.findViewById(R.id.btn_submit);
        // 取消按钮
        Button btnCancel = (Button) textEntryView.findViewById(R.id.btn_cancel);

        // Hidden because the call prompt needs only the title line.
        mct.setVisibility(View.GONE);
        shop.setVisibility(View.GONE);
        money.setVisibility(View.GONE);

        title.setText(phone);
        btnSubmit.setText("拨打");
        btnCancel.setText("取消");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conflictBuilder.dismiss();
                // For example, phone "12345" becomes "tel:12345". ACTION_CALL places the call
                // directly instead of opening the dialer, which requires the CALL_PHONE
                // permission.
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mActivity.startActivity(intent);
                // Applies a slide-in animation to the activity that handles the call intent.
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conflictBuilder.dismiss();
            }
        });

    }

    /**
     * Fetches the shop details off the UI thread and applies them to the views on it. A null
     * result means the request or parsing failed.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a wait dialog for the duration of the request. onPostExecute dismisses it
            // first, on every path.
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if anything below throws, for example a network failure or a non-JSON
            // body. onPostExecute then shows the generic error toast.
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID",memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair MerchantShopID= new BasicNameValuePair("MerchantShopID",params[0]);
                NameValuePair MapX= new BasicNameValuePair("MapX",mapY);
                NameValuePair MapY= new BasicNameValuePair("MapY",mapX);
                //调用接口获取商户信息
                String url = "http://203.0.113.10:8010/api/GetMerchantShopInfo.ashx";
                // Posts all five pairs: member id, server key, shop id and both coordinates.
                String resJson = HttpUtils.postByHttpClient(mActivity,url, uid,key,MerchantShopID,MapX,MapY);
                json = new JSONObject(resJson);

            } catch (Exception e) {
                // The exception is only logged. The caller learns of the failure solely through
                // the null return.
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            }
            else {
                try {
                    // A false status means the server rejected the request. Its "msg" text is
                    // shown instead of any details.
                    boolean status = response.getBoolean("status");
                    if(status){
                        //返回正确结果
                        imageUrl=response.getString("BusinessLicensePhoto");
                        phone=response.getString("Tel");
                        shopName.setText(response.getString("MerchantShopName"));
                        // The score is shown with one decimal (4.26 becomes "4.3"), while the
                        // rating bar receives the unrounded value.
                        evaluate.setText(String.format("%.1f",response.getDouble("Score")));
                        menuEvaluateRank.setRating((float)response.getDouble("Score"));
                        // The sales line takes one of three shapes. With IsZCWaiMai not "1" it
                        // shows sales only. With "1" and ModelType "0" it adds the minimum order
                        // and the delivery fee. With any other ModelType it adds only the delivery
                        // fee.
                        if(response.getString("IsZCWaiMai").equals("1")){
                            if(response.getString("ModelType").equals("0")){
                                //有起送价
                                menu_detail.setText("总销量"+response.getString("Sales")+" | "
                                        +response.getString("QsPrice") +"元起送" +"  | 配送费"+response.getString("PsPrice")+"元");
                            }
                            else{
                                menu_detail.setText("总销量"+response.getString("Sales")+" | "
                                        +"配送费"+response.getString("PsPrice")+"元");
                            }
                        }
                        else{
                            menu_detail.setText("总销量"+response.getString("Sales"));
                        }
                        address.setText(response.getString("Address"));
                        // Distance is in kilometres. Values below 1 are shown as whole metres,
                        // truncated rather than rounded: 0.4567 becomes 456.7, then "456米".
                        double dis = Double.parseDouble(response.getString("Distance"));
                        if(dis <1){
                            double meter = (int)(1000*dis/1);
                            distance.setText((int)meter+"米");
                        }
                        else if(dis >= 1){
                            // The BigDecimal is built from the original string, so rounding works
                            // on exact digits: "2.35" becomes 2.4 and is shown as "2.4千米".
                            BigDecimal bd = new BigDecimal(response.getString("Distance")).setScale(1, BigDecimal.ROUND_HALF_UP);
                            distance.setText(bd+"千米");
                        }
                        // Each of the four promotion rows follows the same rule: it is visible
                        // with its text filled when the flag is "1", and hidden for any other
                        // value.
                        if(response.getString("IsZCNotice").equals("1")){
                            lv_notice.setVisibility(View.VISIBLE);
                            notice.setText(response.getString("Notice"));
                        }else {
                            lv_notice.setVisibility(View.GONE);
                        }
                        if (response.getString("IsZCFirstBuy").equals("1")){
                            lv_first.setVisibility(View.VISIBLE);
                            first.setText("首次购买立减" + response.getString("FirstBuyYHPrice"));
                        }else {
                            lv_first.setVisibility(View.GONE);
                        }
                        if (response.getString("IsZCHowMuchLess").equals("1")){
                            lv_man.setVisibility(View.VISIBLE);
                            youhui.setText("满"+response.getString("MoreThanPrice")+"减"+
                                    response.getString("MinuesPrice"));
                        }else {
                            lv_man.setVisibility(View.GONE);
                        }
                        if (response.getString("IsZCMLZ").equals("1")){
                            lv_zeng.setVisibility(View.VISIBLE);
                            zeng.setText("满"+response.getString("ManPrice")+"立赠"+response.getString("ZengPin"));

                        }
                        else {
                            lv_zeng.setVisibility(View.GONE);
                        }
                        shopHours.setText("营业时间："+response.getString("OpeningHours"));

                        // FIT_XY stretches the logo to fill the view, ignoring its aspect ratio.
                        ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                        String logoUrl = response.getString("Logo");
                        // The placeholder drawable is shown while the logo loads or if it cannot
                        // be loaded.
                        ImageManager2.from(mActivity).displayImage(ivPicture,logoUrl, R.mipmap.invite_reg_no_photo);
                    }else{
                        //返回错误消息
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key stops the update at that point. Views set before
                    // the failing key keep their new values, and the rest keep their old ones.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }

    }


}
