/*
 * Shows one membership card that arrives as a JSON string in the "card" intent extra: it fills the
 * title, number, balance, HongBao, JiFen, description and shop list, and draws the card's QRCode
 * field as a 220x220 bitmap. A Handler reposts a Runnable every 60 seconds to run LoadDataTask,
 * and the refresh button runs it once; that task posts recordId and redraws the QR image from the
 * returned qrCode. The option button opens a popup whose first row runs CancleTopTask or
 * SetTopTask, depending on isTop, and whose second row runs DeleteVipCardTask. Those three tasks
 * send the same request shape and close the screen when the server reports success. The other rows
 * open the transfer, record and goods screens, passing recordId or the whole card JSON.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.QRCodeHelper;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single card. Its state is the parsed card JSON plus the values read from it in
 * onCreate, which the click listeners and background tasks read later.
 */
public class MyCardDetail extends BaseActivity {

    private static String TAG = "MyCardDetail";
    /**
     * Holds this activity so the anonymous listeners and inner AsyncTasks can pass it as a Context
     * or Activity without qualifying this.
     */
    private Activity mActivity = this;
    private TextView txtTitle;
    private TextView cardNum;
    private TextView cardBlance;
    private TextView cardRed;
    private TextView cardintegral;
    private TextView txtDetail;
    private Button btnRefresh;
    private Button btnOption;
    /**
     * The raw JSON string from the intent; cardInfo is its parsed form and is forwarded whole to
     * MyVipGoods as the "cardInfo" value.
     */
    private String card;
    private ImageView cardCode;
    private ImageView ivPicture;
    private String merchantId;
    /**
     * Read from vipCardRecordId. It is the only argument passed to every task and the value handed
     * to the transfer and record screens.
     */
    private String recordId;
    private LinearLayout key_list_panel;
    private LinearLayout lv_shops;
    private LinearLayout lv_transaction;
    private LinearLayout lv_cardGoods;
    private TextView shopNum;
    /**
     * Compared with "1" in two places: to pick the first popup label and to pick which task runs
     * when that row is tapped.
     */
    private String isTop;
    private QRCodeHelper qrCodeHelper;
    private JSONObject cardInfo;
    private TextView turnout_txt;
    private JSONArray shopList;
    /**
     * A non-empty value enables the goods screen; the empty string shows a toast instead.
     */
    private String IsSelectSeat;
    private String hongbao;
    private String jifen;
    private PopupWindow mPopWin;
    private LinearLayout layout;
    /**
     * Reused by every popup; showPopupWindow clears it before adding rows, so labels never pile up
     * across openings.
     */
    private List<String> priceList = new ArrayList<String>();
    private ListView rootList;
    private PriceListAdapter pla;
    private Runnable runnable;
    /**
     * handler and runnable are kept as fields so onDestroy can remove the same runnable that
     * onCreate posted.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card_detail);

        setTitleColor();
        setBackButtonListener();
        setView();
        // init must run before the JSON block below, because that block writes into the views that
        // init looks up.
        init();

        card = getIntent().getStringExtra("card");
        // The keys are read in order, and getString or getJSONArray throws JSONException on a
        // missing key. For example, if "JiFen" is absent, shopList, the texts, recordId, isTop and
        // the QR image are never set, and the exception is only printed.
        try {
            cardInfo = new JSONObject(card);
            merchantId = cardInfo.getString("merchantId");
            IsSelectSeat = cardInfo.getString("IsSelectSeat");
            hongbao=cardInfo.getString("HongBao");
            jifen=cardInfo.getString("JiFen");
            shopList = cardInfo.getJSONArray("shopList");
            txtTitle.setText(cardInfo.getString("cardTitle"));
            cardNum.setText(cardInfo.getString("cardNumber"));
            cardBlance.setText("余额：￥" + cardInfo.getString("balance"));
            cardRed.setText("红包：￥" + hongbao);
            cardintegral.setText("积分：" + jifen);
            txtDetail.setText(cardInfo.getString("description"));
            recordId = cardInfo.getString("vipCardRecordId");
            isTop = cardInfo.getString("IsZD");
            // Shows the shop count followed by a suffix, for example three entries in shopList
            // give "3" plus the suffix.
            shopNum.setText(cardInfo.getJSONArray("shopList").length() + "家店");
            reflashKeyList(cardInfo.getJSONArray("shopList"));
            qrCodeHelper = new QRCodeHelper();
            String key = cardInfo.getString("QRCode");
            try {
                // Encodes the QRCode string into a 220x220 bitmap. An encoding or writer failure
                // is only logged and leaves the image view unchanged.
                Bitmap image = qrCodeHelper.createQRCode(key, 220, 220);
                cardCode.setImageBitmap(image);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG,"二维码生成失败",e);
            } catch (WriterException e) {
                Log.e(TAG,"二维码生成失败",e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        turnout_txt=(TextView)findViewById(R.id.turnout_btn);
        turnout_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity as finishing, so the start call after it can
                // still use mActivity. The detail screen is not left beneath the transfer screen.
                finish();
                NameValuePair RecordId =new BasicNameValuePair("recordId",recordId);
                IntentUtil.pushActivityAndValues(mActivity, CardTurnoutActivity.class, RecordId);
            }
        });


        btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               // A one-off refresh that runs alongside the timer; it does not reset the 60-second
               // schedule.
               new LoadDataTask().execute(recordId);		
			}
		});

        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cur_pos is static on the adapter. Resetting it to -1 before building the popup
                // means no row shows as chosen from an earlier opening.
                PriceListAdapter.cur_pos = -1;//查看列表 的list中所选定的项
                showPopupWindow();
            }
        });

        lv_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameValuePair RecordId = new BasicNameValuePair("recordId", recordId);
                IntentUtil.pushActivityAndValues(mActivity, CardRecordActivity.class, RecordId);

            }
        });
        lv_cardGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty IsSelectSeat opens MyVipGoods; the empty string shows a toast
                // instead.
                if (!(IsSelectSeat.equals(""))) {
                    NameValuePair CardInfo = new BasicNameValuePair("cardInfo", cardInfo.toString());
                    IntentUtil.pushActivityAndValues(mActivity, MyVipGoods.class, CardInfo);
                } else {
                    showLongToast("本商户还未有开通云菜单功能");
                }
            }
        });

        lv_shops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the shop list panel and swaps the arrow icon to match, so the icon
                // always reflects the panel's current visibility.
                if (key_list_panel.getVisibility() == View.VISIBLE) {
                    key_list_panel.setVisibility(View.GONE);
                    ivPicture.setImageResource(R.mipmap.price_below);
                } else {
                    key_list_panel.setVisibility(View.VISIBLE);
                    ivPicture.setImageResource(R.mipmap.price_up);
                }
            }
        });
        //启动定时任务
        handler = new Handler();
        //创建定时任务
        runnable  = new Runnable() {
            @Override
            public void run() {
                // Each run starts a new LoadDataTask without waiting for the previous one, then
                // reposts itself. The refresh therefore repeats every 60000 ms until
                // removeCallbacks drops the pending post.
                new LoadDataTask().execute(recordId);
                handler.postDelayed(this,60*1000);
            }
        };
        //启动定时器
        handler.postDelayed(runnable,60*1000);
    }

    @Override
    protected void onDestroy() {
        //关闭定时器
        handler.removeCallbacks(runnable);
        // removeCallbacks above cancels only the pending post of the runnable. Without it the
        // handler would keep rescheduling refreshes after the screen is gone.
        super.onDestroy();
    }

    /**
     * 获取页面控件
     */
    private void init() {
        // Looks up the views that onCreate fills. turnout_txt is looked up separately in onCreate,
        // after the JSON block.
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        cardNum =(TextView) findViewById(R.id.cardNum);
        cardBlance = (TextView) findViewById(R.id.cardBlance);
        txtDetail = (TextView) findViewById(R.id.txtDetail);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnOption = (Button) findViewById(R.id.btnOption);
        cardCode = (ImageView) findViewById(R.id.cardCode);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        lv_transaction = (LinearLayout) findViewById(R.id.lv_transaction);
        shopNum = (TextView) findViewById(R.id.shopNum);
        key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
        lv_shops = (LinearLayout) findViewById(R.id.lv_shops);
        lv_cardGoods = (LinearLayout)findViewById(R.id.lv_cardGoods);
        cardintegral =(TextView)findViewById(R.id.cardintegral);
        cardRed =(TextView)findViewById(R.id.cardRed);
    }

    /**
     * 弹出置顶/删除选项
     */
    private void showPopupWindow() {
        // Inflates a fresh layout and creates a new PopupWindow on every call. Only the latest
        // window is kept in mPopWin for the item listener to dismiss.
        layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.popup_price, null);
        rootList = (ListView) layout.findViewById(R.id.rootcategory);
        priceList.clear();
        // Row order is fixed: index 0 is the top toggle, whose label follows isTop, and index 1 is
        // delete. The item listener below relies on these positions.
        if(isTop.equals("1")) {
            priceList.add("取消置顶");
        }  else {
            priceList.add("设置置顶");
        }
        priceList.add("删除");
        pla = new PriceListAdapter(mActivity, priceList);
        rootList.setAdapter(pla);
        pla.notifyDataSetChanged();
        // The last argument makes the window focusable so it takes touch and key input. The
        // background drawable set next lets touches outside or the back key dismiss it.
        mPopWin = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the popup under btnOption, offset 5 px right and 1 px down.
        mPopWin.showAsDropDown(btnOption, 5, 1);//设置下拉

        mPopWin.update();
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismisses the popup before starting a task, so the task's progress dialog is not
                // shown under it.
                if (mPopWin != null) {
                    mPopWin.dismiss();
                }
                // Re-checks isTop the same way as the label code, so the task chosen always
                // matches the text the user tapped.
                if(position == 0) {
                    if (isTop.equals("1")) {
                        new CancleTopTask().execute(recordId);
                    } else {
                        new SetTopTask().execute(recordId);
                    }
                } else if(position == 1) {
                    new DeleteVipCardTask().execute(recordId);
                }
            }
        });
    }

    /**
     * Rebuilds the shop rows from scratch. removeAllViews first keeps repeated calls from
     * duplicating rows, and an entry that fails to parse is skipped while the rest are still
     * added.
     */
    private void reflashKeyList(JSONArray keyValues) {
        key_list_panel.removeAllViews();
        for (int i = 0; i < keyValues.length(); i++) {
            try {
                JSONObject keyVal = keyValues.getJSONObject(i);
                View child = LayoutInflater.from(this).inflate(R.layout.activity_card_shop_item, null);
                TextView shopName = (TextView) child.findViewById(R.id.shopName);
                TextView shopAddress = (TextView) child.findViewById(R.id.shopAddress);
                shopName.setText(keyVal.getString("MctShopName"));
                // The key strings must match the server's field names exactly as spelled, or
                // getString throws and that shop row is dropped.
                shopAddress.setText(keyVal.getString("DisrictName"));
                key_list_panel.addView(child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a wait dialog, then posts memberid, the server key pair and vipCardRecordId. On
     * success it closes this screen, so the card list is not refreshed in place here.
     */
    private class CancleTopTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // The member id comes from shared preferences and is sent as "memberid" with each
                // request.
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
                        Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid",memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair vipCardRecordId = new BasicNameValuePair("vipCardRecordId",params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/CancelTopVIPCard.ashx", uid, key, vipCardRecordId);
                // Any failure, whether network or a reply that is not JSON, is caught by the broad
                // catch and leaves response null. onPostExecute turns that into the generic error
                // toast.
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null) {
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // A true status toasts the server's msg and finishes the activity, and a false
                    // status toasts msg only. A missing status or msg key toasts the exception
                    // message instead.
                    if(response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity,e.getMessage());
                }
            }
        }
    }

    /**
     * Same request and result handling as CancleTopTask; only the endpoint differs.
     */
    private class SetTopTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
                        Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid",memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair vipCardRecordId = new BasicNameValuePair("vipCardRecordId",params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/SetTopVIPCard.ashx", uid, key, vipCardRecordId);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null) {
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if(response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity,e.getMessage());
                }
            }
        }
    }

    /**
     * Same request and result handling as CancleTopTask, against the delete endpoint. Success
     * closes the screen.
     */
    private class DeleteVipCardTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
                        Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid",memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair vipCardRecordId = new BasicNameValuePair("vipCardRecordId",params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/DeleteVIPCard.ashx", uid, key, vipCardRecordId);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null) {
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if(response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity,e.getMessage());
                }
            }
        }
    }
    /**
     * Unlike the other tasks, it shows no wait dialog and sends no server key pair, only memberid
     * and vipCardRecordId.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
                        Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid",memberId);
                NameValuePair vipCardRecordId = new BasicNameValuePair("vipCardRecordId",params[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/RefreshQRCode.ashx", uid, vipCardRecordId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null response is ignored without a toast, so a failed timed refresh leaves the
            // previous QR image in place.
            if(response != null) {
                try {
                    if(response.getBoolean("status")) {
                        // Replaces the shared qrCodeHelper field and then draws the new code at
                        // the same 220x220 size used in onCreate.
                        qrCodeHelper = new QRCodeHelper();
                        String key = response.getString("qrCode");
                        try {
                            Bitmap image = qrCodeHelper.createQRCode(key, 220, 220);
                            cardCode.setImageBitmap(image);
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG,"二维码生成失败",e);
                        } catch (WriterException e) {
                            Log.e(TAG,"二维码生成失败",e);
                        }
                    } else {
                        // A false status shows the server's msg. A JSONException from a missing
                        // key is swallowed, and nothing changes on screen.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
 }
