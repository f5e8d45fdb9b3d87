/*
 * Drives a menu ordering screen for one merchant shop. A chain of background requests loads the
 * shop's settings, then its menu categories, then the dishes of whichever category is selected,
 * and the user's per-dish counts live in the static totalList, with one slot per category. Loading
 * starts in onCreate with LoadShopDataTask, whose result sets the order type and seat mode and may
 * first ask the user to pick a service; LoadClassDataTask then resets totalList and starts
 * LoadDataTask for a category. Submitting opens a cart popup built from every item with a positive
 * count. From the cart, an in-shop order is posted by AddOrderDataTask, possibly after a date,
 * time and party-size popup, while the other order type passes the shop's promotion settings to
 * the takeaway order screen. Fields copied from the shop response, such as ModelType, QsPrice and
 * IsSelectSeat, are read by the submit handlers, so the shop request has to finish before a submit
 * can go through.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.CloudMenuListAdapter;
import com.example.huihui.adapter.MenuClassListAdapter;
import com.example.huihui.adapter.SelectMenuListAdapter;
import com.example.huihui.adapter.TimeAdapter;
import com.example.huihui.adapter.TimeAfternoonAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.NoScrollGridView;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点餐主页
 *
 */
public class ActivityCloudMenuList extends BaseActivity {
    /**
     * Tag used by every Log call in this activity and its inner classes.
     */
    private static String TAG = "ActivityCloudMenuList";

    /**
     * Activity
     */
    private Activity mActivity = this;

    /**
     * Builder for the shop-choice dialog; dialog() replaces it with a new builder on each call.
     */
    private AlertDialog.Builder builder;
    /**
     * 总价钱
     */
    public TextView totalPrice, notice;
    /**
     * 提示信息
     */
    public TextView txtNoAllMenu, txtNoMenu, txtYouhui;
    /**
     * 提交
     */
    private Button btnSubmit;
    /**
     * Button inside the category list footer; it opens the merchant goods screen.
     */
    private Button btnClassMenuAdd;
    /**
     * Bottom bar container, public so code outside this class can reach it.
     */
    public LinearLayout lv_bottom;
    /**
     * lv_notice holds the shop notice and is shown or hidden by the shop response; lv_list wraps
     * both lists and is hidden when the shop has no categories.
     */
    private LinearLayout lv_notice, lv_list;
    /**
     * rootList shows categories and childList shows the dishes of the selected category.
     */
    private ListView rootList, childList;
    /**
     * Footer view for the category list, inflated once in onCreate.
     */
    private View classView;
    /**
     * Category list adapter. It is held in a static field, so it stays reachable after this
     * instance goes away and is replaced on each onCreate.
     */
    public static MenuClassListAdapter cla;
    /**
     * Dish list adapter. Its priceSum is the running order total that the submit check, the cart
     * popup and the time popup all read, and LoadClassDataTask sets it back to 0.
     */
    public static CloudMenuListAdapter childcla;
    /**
     * Category array from the last successful category response; its indexes match the slots of
     * totalList.
     */
    private JSONArray menuClassList = new JSONArray();
    /**
     * Dish array from the latest dish response, whichever category it was for.
     */
    private JSONArray menuList = new JSONArray();
    /**
     * Scratch array that LoadDataTask fills with decorated dish objects before storing them into a
     * totalList slot.
     */
    private JSONArray jsonList;
    private JSONArray ShopList;
    /**
     * Shared selection state. It holds one object per category index with a "MenuList" array that
     * stays empty until that category's dishes are fetched. Each dish then carries count,
     * goodsNum, position, childPosition and AttrList. The submit paths filter on count, so any
     * code that changes a selection has to write it back into these objects.
     */
    public static JSONArray totalList = new JSONArray();
    /**
     * Cart popup, rebuilt on each hasOrder call.
     */
    public SelectMenuPopupWindow menuWindow;
    /**
     * Date, time and party-size popup, created only when the chosen shop mode supports seat
     * selection.
     */
    private SelectTimePopupWindow timeWindow;
    /**
     * Order type, set to "1" or "2" by the shop response or the service dialog. It is posted with
     * each dish request, and in the cart "2" means the order is placed here while any other value
     * forwards to the takeaway screen.
     */
    private String type;
    /**
     * Shop id from the launching intent. The shop-choice dialog can replace it, and every request
     * after the first reads the current value.
     */
    private String shopId;
    private String shopList;
    /**
     * Category id for the next LoadDataTask. It is set by a category click or by the category
     * response, and the task copies it when it is constructed.
     */
    private String classId;
    /**
     * Set to "1" or "0" by the shop response for ModelType "0" or "1". "0" means the order is
     * posted straight away and the user goes on to the payment screen; any other value opens the
     * time popup and later the pay-now or pay-later dialog.
     */
    private String IsSelectSeat;
    /**
     * Shop settings copied as strings from the shop info response. They stay null until
     * LoadShopDataTask succeeds, and several are compared with equals by the submit handlers, so
     * those handlers need that task to have finished.
     */
    private String ModelType;
    private String QsPrice;
    private String PsPrice;
    private String PsMinutes;
    private String IsFirstBuy;
    private String IsZCHowMuchLess;
    private String Man;
    private String Jian;
    private String IsZCFirstBuy;
    private String firstPrice;
    private String IsZCMLZ;
    private String zengPrice;
    private String zeng;
    /**
     * City coordinates read from shared preferences in onCreate and sent with the shop info
     * request.
     */
    private String mapX;
    private String mapY;
    private String IsZCWaiMai;
    /**
     * Merchant id forwarded to the takeaway screen; it is copied from shanghuId once the shop info
     * arrives.
     */
    private String merchantId;
    /**
     * Merchant id from the launching intent, passed to the merchant goods screen by the footer
     * button.
     */
    private String shanghuId;
    /**
     * Order body posted by AddOrderDataTask. Each cart submit puts a fresh "goodList" into it,
     * which replaces the previous list under that key.
     */
    private JSONObject order = new JSONObject();
    /**
     * Reference to the most recently created instance, set at the start of onCreate.
     */
    private static ActivityCloudMenuList acmList = null;

    /**
     * Both branches return acmList, so the result is the last instance that ran onCreate, or null
     * if none has run yet.
     */
    public static ActivityCloudMenuList getInstance() {
        if (acmList != null) {
            return acmList;
        } else {
            return null;
        }
    }

    /**
     * Wires up the views and their handlers, resets the shared selection pointers, and then starts
     * LoadShopDataTask, which begins the chain of requests that fills the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_menu);
        // Stored first so that getInstance returns this screen to any code that runs while the
        // views below are being set up.
        acmList = this;
        // Clears the running total before any new selection is made. childcla is static, so at
        // this point it may still hold the adapter of an earlier instance.
        childcla.priceSum = 0;
        // Inflated without a parent because it is attached as a list footer further down, not
        // added to a layout.
        classView = LayoutInflater.from(ActivityCloudMenuList.this).inflate(
                R.layout.activity_order_menu_class_bottom, null);

        //获取传递参数
        shopId = getIntent()
                .getStringExtra("shopId");
        shanghuId = getIntent()
                .getStringExtra("shanghuId");
        mapX = getSharedPreferenceValue("CityMapX");
        mapY = getSharedPreferenceValue("CityMapY");
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        txtNoAllMenu = (TextView) findViewById(R.id.txtNoAllMenu);
        txtNoMenu = (TextView) findViewById(R.id.txtNoMenu);
        txtYouhui = (TextView) findViewById(R.id.txtYouhui);
        notice = (TextView) findViewById(R.id.notice);
        lv_notice = (LinearLayout) findViewById(R.id.lv_notice);
        lv_list = (LinearLayout) findViewById(R.id.lv_list);
        lv_bottom = (LinearLayout) findViewById(R.id.lv_bottom);
        btnClassMenuAdd = (Button) classView.findViewById(R.id.btnClassMenuAdd);
        // Opens the merchant goods screen with merchantId set to shanghuId and infokey set to "2".
        btnClassMenuAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameValuePair MerchantId = new BasicNameValuePair("merchantId",
                        shanghuId);
                NameValuePair infokey = new BasicNameValuePair("infokey",
                        "2");
                IntentUtil.pushActivityAndValues(mActivity, MerchantGoods.class, MerchantId, infokey);
            }
        });
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Collects every dish with count above zero across all categories. If there are none, it
        // shows a toast and stops. For a shop with takeaway support in ModelType "0" it also
        // enforces the minimum order price. For example, with QsPrice "20" and priceSum 15.0, the
        // toast reports 20.0 - 15.0 = 5.0 still missing and the cart never opens.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonList = new JSONArray();
                // Categories whose dishes were never fetched still have an empty MenuList and add
                // nothing.
                for (int i = 0; i < totalList.length(); i++) {
                    try {
                        JSONArray list = totalList.getJSONObject(i).getJSONArray("MenuList");
                        for (int j = 0; j < list.length(); j++) {
                            if (list.getJSONObject(j).getInt("count") > 0) {
                                jsonList.put(list.getJSONObject(j));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonList.length() == 0) {
                    showLongToast("\u60a8\u8fd8\u672a\u9009\u62e9\u4efb\u4f55\u5546\u54c1\uff0c\u8bf7\u5148\u9009\u62e9\u5546\u54c1");
                } else {
                    if (IsZCWaiMai.equals("1") && ModelType.equals("0")) {
                        if (childcla.priceSum < Double.parseDouble(QsPrice)) {
                            showLongToast("\u6b64\u5546\u6237\u8d77\u9001\u4ef7\u4e3a" + QsPrice + "\u5143,\u8fd8\u5dee" +
                                    (Double.parseDouble(QsPrice) - childcla.priceSum) + "\u5143");
                            return;
                        }
                    }
                    // The total is not checked for the other modes, so reaching this line opens
                    // the cart popup.
                    hasOrder();
                }
            }
        });
        // Category list; the footer has to be added before the adapter is set further down.
        rootList = (ListView) findViewById(R.id.rootcategory);
        cla = new MenuClassListAdapter(mActivity);
        // Added before setAdapter because older ListView versions accept header and footer views
        // only before an adapter is attached.
        rootList.addFooterView(classView);
        rootList.setAdapter(cla);
        childList = (ListView) findViewById(R.id.childcategory);
        childcla = new CloudMenuListAdapter(ActivityCloudMenuList.this);
        childList.setAdapter(childcla);
        // Resets the static selected-category index, so the first category is highlighted and the
        // first dish response goes into slot 0.
        MenuClassListAdapter.cur_pos = 0;
        // Order matters here: cur_pos and classId are set before loadData, because LoadDataTask
        // copies both when it is constructed and uses them to pick the request and the totalList
        // slot.
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject json;
                try {
                    json = (JSONObject) cla.getItem(position);
                    classId = json.getString("CloudMenuClassID");
                    MenuClassListAdapter.cur_pos = position;
                    cla.notifyDataSetChanged();
                    loadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the dish detail screen with the current category's MenuList serialized to a string
        // and the clicked index. The detail screen gets a text copy, so changes made there do not
        // reach totalList through this intent.
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String list = totalList.getJSONObject(MenuClassListAdapter.cur_pos)
                            .getJSONArray("MenuList").toString();
                    Intent intent = new Intent(mActivity, ActivityMenuDetail.class);
                    intent.putExtra("menu", list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the chain: the shop info result chooses the order type, and that choice starts
        // the category request.
        new LoadShopDataTask().execute(shopId);
    }

    /**
     * Adds nothing to the base behaviour; the lists are not refreshed on return from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
              * 点餐窗口
              */
    public void hasOrder() {
        // A new popup is built on each call, so it always reflects the current totalList and
        // priceSum. It is anchored to the bottom of the root view with id main.
        menuWindow = new SelectMenuPopupWindow(this);

        menuWindow.showAtLocation((View) this.findViewById(R.id.main),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查询菜单分类数据
     */
    public void loadClassData() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; the empty string argument is not read.
        new LoadClassDataTask().execute("");
    }

    /**
     * 查询菜单数据
     */
    public void loadData() {
        // The task reads classId, cur_pos and type as they are at this moment.
        new LoadDataTask().execute();
    }

    /**
     * Shown after a seat-selecting order is placed. The dialog cannot be cancelled, so the user
     * has to choose. The submit button opens the payment screen with the shop id, order id and
     * IsSelectSeat; the cancel button opens the order success screen with infokey "0". Both
     * buttons dismiss the dialog and finish this activity.
     */
    private void showTranscationDialog(final String orderId, final String shopId) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityCloudMenuList.this).inflate(
                R.layout.context_card_transcation_dialog, null);
        final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
        conflictBuilder.setCancelable(false);
        // show() comes first because the dialog builds its own default content when shown;
        // setContentView on its window afterwards replaces that content with the custom layout.
        conflictBuilder.show();
        conflictBuilder.getWindow().setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
        TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
        TextView money = (TextView) layout.findViewById(R.id.alert_money);
        Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        // The merchant, shop and amount rows of the shared layout are hidden, leaving only the
        // title and the two buttons.
        mct.setVisibility(View.GONE);
        shop.setVisibility(View.GONE);
        money.setVisibility(View.GONE);
        title.setText("\u60a8\u5df2\u4e0b\u5355\u6210\u529f");
        btnSubmit.setText("\u7acb\u5373\u652f\u4ed8");
        btnCancel.setText("\u73b0\u573a\u652f\u4ed8");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameValuePair ShopId = new BasicNameValuePair("shopId",
                        shopId);
                NameValuePair OrderId = new BasicNameValuePair("orderId",
                        orderId);
                NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat",
                        IsSelectSeat);
                IntentUtil.pushActivityAndValues(mActivity, ActivityMenuOrderPay.class, ShopId, OrderId, isSelectSeat);
                conflictBuilder.dismiss();
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conflictBuilder.dismiss();
                finish();
                NameValuePair infokey = new BasicNameValuePair("infokey",
                        "0");
                NameValuePair OrderId = new BasicNameValuePair("orderId",
                        orderId);
                NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat",
                        IsSelectSeat);
                IntentUtil.pushActivityAndValues(mActivity, ActivityOrderMenuSuccess.class, infokey, OrderId, isSelectSeat);
            }
        });
    }

    /**
     * Lists each shop's MctShopName in a dialog that cannot be cancelled. Tapping row "which"
     * takes MctShopID from the same index of ShopList, makes it the current shopId and reloads the
     * categories, which clears totalList. The back button closes the activity. If any shop entry
     * lacks a name, the exception message is shown as a toast and no dialog appears.
     */
    protected void dialog(final JSONArray ShopList) {
        try {
            builder = new AlertDialog.Builder(mActivity);

            // Built in parallel with ShopList, so the dialog's row index is also the index into
            // ShopList.
            String arrayPlanning[] = new String[ShopList.length()];
            for (int i = 0; i < ShopList.length(); i++) {
                arrayPlanning[i] = ShopList.getJSONObject(i).getString("MctShopName");
            }
            builder.setTitle("\u8bf7\u9009\u62e9\u5e97\u94fa");
            builder.setCancelable(false);
            builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        shopId = ShopList.getJSONObject(which).getString("MctShopID");
                        loadClassData();
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("\u8fd4\u56de", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        } catch (JSONException e) {
            ToastUtil.showLongToast(mActivity, e.getMessage());
        }
    }

    /**
     * 选择送货类型对话框
     */
    private void showServiceDialog() {
        // 页面未关闭时才显示对话框
        if (!mActivity.isFinishing()) {
            // Lets the user choose between the two services when the shop supports both. The first
            // image sets type "1" and the second sets type "2", each then loads the categories,
            // and the cancel button closes the activity. The finishing check matters because this
            // is called from a network callback that can arrive after the screen has been closed.
            View layout = LayoutInflater.from(ActivityCloudMenuList.this).inflate(
                    R.layout.context_service_dialog, null);
            final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
            conflictBuilder.setCancelable(false);
            conflictBuilder.show();
            conflictBuilder.getWindow().setContentView(layout);
            TextView title = (TextView) layout.findViewById(R.id.title);
            ImageView ivDeliverGoods = (ImageView) layout.findViewById(R.id.ivDeliverGoods);
            ImageView ivOrder = (ImageView) layout.findViewById(R.id.ivOrder);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            ivDeliverGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is set before loadClassData because the dish requests started by that
                    // chain post type as a parameter.
                    type = "1";
                    loadClassData();
                    conflictBuilder.dismiss();
                }
            });
            ivOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = "2";
                    loadClassData();
                    conflictBuilder.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conflictBuilder.dismiss();
                    finish();
                }
            });
        }
    }


    /**
     * 打开点餐窗口
     *
     */
    public class SelectMenuPopupWindow extends PopupWindow {

        private View mMenuView;
        private SelectMenuListAdapter selAdapter;
        public TextView price;
        private Button btnSubmit;

        /**
         * Builds the cart from totalList. Every dish with a positive count is shown through
         * SelectMenuListAdapter, and its attribute rows are cut down to those with a positive
         * count. The submit button then either builds the order for an in-shop order or forwards
         * the shop's promotion settings to the takeaway order screen.
         */
        public SelectMenuPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(
                    R.layout.activity_order_menu_select_list, null);

            rootList = (ListView) mMenuView.findViewById(R.id.listView);
            price = (TextView) mMenuView.findViewById(R.id.totalPrice);
            btnSubmit = (Button) mMenuView.findViewById(R.id.btnSubmit);
            // Shows the running total as a plain double string, so 23.5 shows as "23.5" and a
            // whole total of 30 shows as "30.0".
            price.setText("" + childcla.priceSum);
            selAdapter = new SelectMenuListAdapter(this, ActivityCloudMenuList.this);
            rootList.setAdapter(selAdapter);
            // This loop changes the shared data as well as building the cart list: getJSONObject
            // returns the stored object, so the trimmed AttrList put below replaces the one inside
            // totalList.
            JSONArray jsonList = new JSONArray();
            for (int i = 0; i < totalList.length(); i++) {
                try {
                    JSONArray list = totalList.getJSONObject(i).getJSONArray("MenuList");
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject json = list.getJSONObject(j);
                        if (json.getInt("count") > 0) {
                            JSONArray array = new JSONArray();
                            for (int c = 0; c < json.getJSONArray("AttrList").length(); c++) {
                                if (json.getJSONArray("AttrList").getJSONObject(c).getInt("count") > 0) {
                                    array.put(json.getJSONArray("AttrList").getJSONObject(c));
                                }
                            }
                            // For example, an AttrList of three rows with counts 2, 0 and 1
                            // becomes a two-row list holding the first and third rows, both here
                            // and in totalList.
                            json.put("AttrList", array);
                            jsonList.put(json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Logs the whole selection state and the cart contents for debugging.
            Log.d(TAG, "totalList:" + totalList);
            Log.d(TAG, "jsonList:" + jsonList);
            selAdapter.setDatas(jsonList);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "2" builds and places the order from here; every other type goes to the
                    // takeaway order screen in the else branch.
                    if (type.equals("2")) {
                        // The same positive-count scan as the main submit button, repeated because
                        // the selection may have changed while the cart was open.
                        JSONArray jsonList = new JSONArray();
                        Log.d(TAG, "list:" + totalList);
                        for (int i = 0; i < totalList.length(); i++) {
                            try {
                                JSONArray list = totalList
                                        .getJSONObject(i).getJSONArray("MenuList");
                                for (int j = 0; j < list.length(); j++) {
                                    if (list.getJSONObject(j).getInt("count") > 0) {
                                        jsonList.put(list.getJSONObject(j));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jsonList.length() == 0) {
                            showLongToast("\u60a8\u8fd8\u672a\u9009\u62e9\u4efb\u4f55\u5546\u54c1\uff0c\u8bf7\u5148\u9009\u62e9\u5546\u54c1");
                            // Returns before dismiss, so the cart stays open when nothing is
                            // selected.
                            return;
                        } else {
                            // Converts the cart into goodList entries of menuId, amount and
                            // attribute. A dish without attribute rows gives one entry whose
                            // amount is its goodsNum and whose attribute is empty. A dish with
                            // rows gives one entry for each row with a positive count, whose
                            // amount is that row's count.
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < jsonList.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = jsonList.getJSONObject(i);
                                    if (json.getJSONArray("AttrList") == null ||
                                            json.getJSONArray("AttrList").length() == 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("menuId", jsonList.getJSONObject(i).getString("CloudMenuID"));
                                        jsonObject.put("amount", jsonList.getJSONObject(i).getString("goodsNum"));
                                        jsonObject.put("attribute", "");
                                        array.put(jsonObject);
                                    } else {
                                        for (int c = 0; c < json.getJSONArray("AttrList").length(); c++) {
                                            if (json.getJSONArray("AttrList").getJSONObject(c).getInt("count") > 0) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("menuId", jsonList.getJSONObject(i).getString("CloudMenuID"));
                                                jsonObject.put("amount", json.getJSONArray("AttrList").getJSONObject(c).getInt("count"));
                                                String value = "";
                                                // Joins the row's values as "name,value" pairs
                                                // separated by "|" with no trailing separator. For
                                                // example, values A=x and B=y give "A,x|B,y", and a
                                                // single value A=x gives "A,x".
                                                for (int j = 0; j < json.getJSONArray("AttrList").getJSONObject(c).getJSONArray("ValueList").length(); j++) {
                                                    JSONObject js = json.getJSONArray("AttrList").getJSONObject(c).getJSONArray("ValueList").getJSONObject(j);
                                                    if (j < json.getJSONArray("AttrList").getJSONObject(c).getJSONArray("ValueList").length() - 1) {
                                                        value += js.getString("AttributeName") + "," + js.getString("Value") + "|";
                                                    } else {
                                                        value += js.getString("AttributeName") + "," + js.getString("Value");
                                                    }
                                                }
                                                jsonObject.put("attribute", value);
                                                array.put(jsonObject);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // Replaces any goodList left from an earlier submit, so the posted
                                // order matches the current cart.
                                order.put("goodList", array);
                                Log.d(TAG, "order:" + order);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // In non-seat mode the order is posted at once with an empty party
                            // size and booking time. Otherwise the time popup collects both and
                            // posts the order itself.
                            if (IsSelectSeat.equals("0")) {
                                //不支持选座
                                new AddOrderDataTask().execute(order.toString(), "", "");
                            } else {
                                //支持选座
                                timeWindow = new SelectTimePopupWindow(ActivityCloudMenuList.this);
                                timeWindow.showAtLocation((View) findViewById(R.id.main),
                                        Gravity.BOTTOM, 0, 0);
                            }
                        }
                    } else {
                        // Forwards the shop's promotion settings as intent extras. IsZCHowMuchLess
                        // is sent as the constant "1" rather than the stored field, and the two
                        // description extras are built by joining fixed text with Man and Jian,
                        // and with zengPrice and zeng.
                        NameValuePair MerchantId = new BasicNameValuePair("merchantId",
                                merchantId);
                        NameValuePair ShopId = new BasicNameValuePair("shopId",
                                shopId);
                        NameValuePair modelType = new BasicNameValuePair("ModelType",
                                ModelType);
                        NameValuePair isZCHowMuchLess = new BasicNameValuePair("IsZCHowMuchLess",
                                "1");
                        NameValuePair yHDescription = new BasicNameValuePair("YHDescription",
                                "\u6ee1" + Man + "\u7acb\u51cf" + Jian);
                        NameValuePair man = new BasicNameValuePair("Man",
                                Man);
                        NameValuePair jian = new BasicNameValuePair("Jian",
                                Jian);
                        NameValuePair isFirstBuy = new BasicNameValuePair("IsFirstBuy",
                                IsFirstBuy);
                        NameValuePair isZCFirstBuy = new BasicNameValuePair("IsZCFirstBuy",
                                IsZCFirstBuy);
                        NameValuePair FirstPrice = new BasicNameValuePair("firstPrice",
                                firstPrice);
                        NameValuePair isZCMLZ = new BasicNameValuePair("IsZCMLZ",
                                IsZCMLZ);
                        NameValuePair zengDesc = new BasicNameValuePair("ZengDesc",
                                "\u6ee1" + zengPrice + "\u7acb\u8d60" + zeng);

                        NameValuePair zengPin = new BasicNameValuePair("zengPin",
                                zeng);
                        IntentUtil.pushActivityAndValues(mActivity, ActivityMenuWaimaiOrder.class, MerchantId, modelType, isZCHowMuchLess,
                                yHDescription, man, jian, isFirstBuy, isZCFirstBuy,
                                FirstPrice, isZCMLZ, zengDesc, zengPin, ShopId);
                    }
                    // Reached on both paths once the order is under way. The time popup is a
                    // separate window, so it stays visible after the cart closes.
                    dismiss();
                }
            });

            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom2);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                // Closes the popup when a finger lifts above the top edge of the ll_popup panel.
                // With the panel top at 400, a lift at y 250 dismisses it and a lift at y 500 does
                // not. Returning true consumes every touch that reaches the root view.
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }

    /***
     ** 打开选择时间
     *
     */
    public class SelectTimePopupWindow extends PopupWindow {

        // 定义数组来存放时间
        public List<String> morning = new ArrayList<String>();
        /**
         * Half-hour slots from 12:30 to 23:00, filled in the constructor and shown in the
         * afternoon grid.
         */
        public List<String> afternoon = new ArrayList<String>();
        /**
         * Root view of the popup; its ll_popup child marks the edge used by the outside-touch
         * check.
         */
        private View mMenuView;
        public NoScrollGridView gridview_morning, gridview_afternoon;
        public TimeAdapter mAdapter;
        public TimeAfternoonAdapter aAdapter;
        /**
         * date holds the chosen day as "year-month-day" text, and selectTime holds the chosen
         * slot, which submit requires to be non-empty.
         */
        public TextView date, time, selectTime, price;
        /**
         * selectPeople holds the chosen party-size label, which submit also requires.
         */
        private TextView people, selectDate, selectPeople;
        /**
         * btn1 to btn4 select a party size, and btnSubmit posts the order.
         */
        private Button btn1, btn2, btn3, btn4, btnSubmit;
        private RadioGroup radioList;
        private RadioButton radioToday, radioTomorrow, radioHoutian;

        /**
         * Sets up the booking popup: date choices for today and the next two days, two grids of
         * time slots, four party-size buttons, and a submit button that posts the order with the
         * chosen size and date-time.
         */
        public SelectTimePopupWindow(final ActivityCloudMenuList context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(
                    R.layout.activity_order_select_time, null);
            gridview_morning = (NoScrollGridView) mMenuView.findViewById(R.id.gridview_morning);
            gridview_afternoon = (NoScrollGridView) mMenuView.findViewById(R.id.gridview_afternoon);
            date = (TextView) mMenuView.findViewById(R.id.date);
            time = (TextView) mMenuView.findViewById(R.id.time);
            people = (TextView) mMenuView.findViewById(R.id.people);
            selectDate = (TextView) mMenuView.findViewById(R.id.selectDate);
            selectTime = (TextView) mMenuView.findViewById(R.id.selectTime);
            selectPeople = (TextView) mMenuView.findViewById(R.id.selectPeople);
            radioList = (RadioGroup) mMenuView.findViewById(R.id.radioGroup_list);
            radioToday = (RadioButton) mMenuView.findViewById(R.id.radio_today);
            radioTomorrow = (RadioButton) mMenuView.findViewById(R.id.radio_tomorrow);
            radioHoutian = (RadioButton) mMenuView.findViewById(R.id.radio_houtian);
            price = (TextView) mMenuView.findViewById(R.id.totalPrice);
            btnSubmit = (Button) mMenuView.findViewById(R.id.btnSubmit);
            btn1 = (Button) mMenuView.findViewById(R.id.btn1);
            btn2 = (Button) mMenuView.findViewById(R.id.btn2);
            btn3 = (Button) mMenuView.findViewById(R.id.btn3);
            btn4 = (Button) mMenuView.findViewById(R.id.btn4);
            // Nine morning slots, 08:00 to 12:00 in half-hour steps; the afternoon list below has
            // 22 slots, 12:30 to 23:00.
            morning.clear();
            morning.add("08:00");
            morning.add("08:30");
            morning.add("09:00");
            morning.add("09:30");
            morning.add("10:00");
            morning.add("10:30");
            morning.add("11:00");
            morning.add("11:30");
            morning.add("12:00");
            // date has not been filled in yet at this point, so these first adapters get the
            // layout's initial text; the radio listener below rebuilds both adapters whenever the
            // day changes.
            mAdapter = new TimeAdapter(context, this, morning, date.getText().toString());
            gridview_morning.setAdapter(mAdapter);
            afternoon.clear();
            afternoon.add("12:30");
            afternoon.add("13:00");
            afternoon.add("13:30");
            afternoon.add("14:00");
            afternoon.add("14:30");
            afternoon.add("15:00");
            afternoon.add("15:30");
            afternoon.add("16:00");
            afternoon.add("16:30");
            afternoon.add("17:00");
            afternoon.add("17:30");
            afternoon.add("18:00");
            afternoon.add("18:30");
            afternoon.add("19:00");
            afternoon.add("19:30");
            afternoon.add("20:00");
            afternoon.add("20:30");
            afternoon.add("21:00");
            afternoon.add("21:30");
            afternoon.add("22:00");
            afternoon.add("22:30");
            afternoon.add("23:00");
            aAdapter = new TimeAfternoonAdapter(context, this, afternoon, date.getText().toString());
            gridview_afternoon.setAdapter(aAdapter);
            // Shows the same running total as the cart.
            price.setText("" + childcla.priceSum);
            // All three calendars use the GMT+8 zone. MONTH is zero-based, hence the +1, and no
            // zero padding is added: month index 2 and day 5 print as year-3-5.
            final Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            radioToday.setText(String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "\n\u4eca\u5929");
            date.setText(String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            selectDate.setText("\u60a8\u9009\u62e9\u4e86 " + String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            final Calendar c1 = Calendar.getInstance();
            c1.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Tomorrow is found by setting DAY_OF_MONTH one higher. The default lenient Calendar
            // normalizes an overflow, so day 31 of a 31-day month becomes day 32 and then day 1 of
            // the next month, with the year moving on after December.
            c1.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH) + 1);
            radioTomorrow.setText(String.valueOf(c1.get(Calendar.YEAR)) + "-" + String.valueOf(c1.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(c1.get(Calendar.DAY_OF_MONTH)) + "\n\u660e\u5929");
            final Calendar cc = Calendar.getInstance();
            cc.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Two days ahead, by the same lenient rollover: day 30 of a 30-day month plus 2
            // becomes day 2 of the next month.
            cc.set(Calendar.DAY_OF_MONTH, cc.get(Calendar.DAY_OF_MONTH) + 2);
            radioHoutian.setText(String.valueOf(cc.get(Calendar.YEAR)) + "-" + String.valueOf(cc.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(cc.get(Calendar.DAY_OF_MONTH)) + "\n\u540e\u5929");
            // All three cases do the same thing for their own calendar. Each writes the day into
            // date and selectDate, rebuilds both slot adapters with the new date text, resets each
            // adapter's selected index to -1, and clears time and selectTime, so a slot picked for
            // one day cannot be submitted with another.
            radioList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radio_today:
                            date.setText(String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                            selectDate.setText("\u60a8\u9009\u62e9\u4e86 " + String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                            mAdapter = new TimeAdapter(context, SelectTimePopupWindow.this, morning,
                                    date.getText().toString());
                            gridview_morning.setAdapter(mAdapter);
                            mAdapter.pos = -1;
                            aAdapter = new TimeAfternoonAdapter(context, SelectTimePopupWindow.this, afternoon,
                                    date.getText().toString());
                            gridview_afternoon.setAdapter(aAdapter);
                            TimeAfternoonAdapter.pos = -1;
                            time.setText("");
                            selectTime.setText("");
                            break;
                        case R.id.radio_tomorrow:
                            date.setText(String.valueOf(c1.get(Calendar.YEAR)) + "-" + String.valueOf(c1.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(c1.get(Calendar.DAY_OF_MONTH)));
                            selectDate.setText("\u60a8\u9009\u62e9\u4e86 " + String.valueOf(c1.get(Calendar.YEAR)) + "-" + String.valueOf(c1.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(c1.get(Calendar.DAY_OF_MONTH)));
                            mAdapter = new TimeAdapter(context, SelectTimePopupWindow.this, morning,
                                    date.getText().toString());
                            gridview_morning.setAdapter(mAdapter);
                            mAdapter.pos = -1;
                            aAdapter = new TimeAfternoonAdapter(context, SelectTimePopupWindow.this, afternoon,
                                    date.getText().toString());
                            gridview_afternoon.setAdapter(aAdapter);
                            TimeAfternoonAdapter.pos = -1;
                            time.setText("");
                            selectTime.setText("");
                            break;
                        case R.id.radio_houtian:
                            date.setText(String.valueOf(cc.get(Calendar.YEAR)) + "-" + String.valueOf(cc.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(cc.get(Calendar.DAY_OF_MONTH)));
                            selectDate.setText("\u60a8\u9009\u62e9\u4e86 " + String.valueOf(cc.get(Calendar.YEAR)) + "-" + String.valueOf(cc.get(Calendar.MONTH) + 1) + "-"
                                    + String.valueOf(cc.get(Calendar.DAY_OF_MONTH)));
                            mAdapter = new TimeAdapter(context, SelectTimePopupWindow.this, morning,
                                    date.getText().toString());
                            gridview_morning.setAdapter(mAdapter);
                            mAdapter.pos = -1;
                            aAdapter = new TimeAfternoonAdapter(context, SelectTimePopupWindow.this, afternoon,
                                    date.getText().toString());
                            gridview_afternoon.setAdapter(aAdapter);
                            TimeAfternoonAdapter.pos = -1;
                            time.setText("");
                            selectTime.setText("");
                            break;
                    }
                }
            });
            // Selects today as the default day after the listener is attached, so any change of
            // check state goes through the handler above.
            radioToday.setChecked(true);
            // Each of the four size buttons writes its own label into both people and
            // selectPeople, turns itself red and turns the other three black, so exactly one
            // button is highlighted after any click.
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    people.setText("1-3\u4eba");
                    selectPeople.setText("1-3\u4eba");
                    btn1.setTextColor(context.getResources().getColor(R.color.background_red));
                    btn2.setTextColor(context.getResources().getColor(R.color.black));
                    btn3.setTextColor(context.getResources().getColor(R.color.black));
                    btn4.setTextColor(context.getResources().getColor(R.color.black));
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    people.setText("4-6\u4eba");
                    selectPeople.setText("4-6\u4eba");
                    btn2.setTextColor(context.getResources().getColor(R.color.background_red));
                    btn1.setTextColor(context.getResources().getColor(R.color.black));
                    btn3.setTextColor(context.getResources().getColor(R.color.black));
                    btn4.setTextColor(context.getResources().getColor(R.color.black));
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    people.setText("7-10\u4eba");
                    selectPeople.setText("7-10\u4eba");
                    btn3.setTextColor(context.getResources().getColor(R.color.background_red));
                    btn2.setTextColor(context.getResources().getColor(R.color.black));
                    btn1.setTextColor(context.getResources().getColor(R.color.black));
                    btn4.setTextColor(context.getResources().getColor(R.color.black));
                }
            });
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    people.setText("10\u4eba\u4ee5\u4e0a");
                    selectPeople.setText("10\u4eba\u4ee5\u4e0a");
                    btn4.setTextColor(context.getResources().getColor(R.color.background_red));
                    btn2.setTextColor(context.getResources().getColor(R.color.black));
                    btn3.setTextColor(context.getResources().getColor(R.color.black));
                    btn1.setTextColor(context.getResources().getColor(R.color.black));
                }
            });

            // Requires a time slot and then a party size, showing a toast and returning if either
            // is empty. It then closes the popup and posts the order. The booking time joins the
            // date text, a space, the slot and ":00", so slot "18:30" gives a date followed by "
            // 18:30:00".
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Time = selectTime.getText().toString();
                    if (TextUtils.isEmpty(Time)) {
                        showLongToast("\u8bf7\u9009\u62e9\u65f6\u95f4");
                        return;
                    } else {
                        String People = selectPeople.getText().toString();
                        if (TextUtils.isEmpty(People)) {
                            showLongToast("\u8bf7\u9009\u62e9\u4eba\u6570");
                            return;
                        } else {
                            dismiss();
                            new AddOrderDataTask().execute(order.toString(), People, date.getText().toString() + " " + Time + ":00");
                        }
                    }
                }
            });

            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom2);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }


    /**
     * 加载商户具体信息
     */
    private class LoadShopDataTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Shows a blocking wait dialog. It is closed in onPostExecute of this task, and the later
         * tasks in the chain also call dismiss.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Posts the member id, the server key, the shop id passed to execute, and the stored
            // coordinates. Any failure, whether from the network or from parsing the reply as
            // JSON, is logged and gives a null result.
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);

                NameValuePair MerchantShopID = new BasicNameValuePair("MerchantShopID", params[0]);
                NameValuePair MapX = new BasicNameValuePair("MapX", mapY);
                NameValuePair MapY = new BasicNameValuePair("MapY", mapX);

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetMerchantShopInfo.ashx", uid, key, MerchantShopID, MapX, MapY);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // A null response means the request or parsing failed, and the user sees the generic
            // error toast.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // A false status shows the server's msg and leaves the screen empty, since no
                    // categories are loaded.
                    if (response.getBoolean("status")) {
                        if (response.getString("IsZCNotice").equals("1")) {
                            lv_notice.setVisibility(View.VISIBLE);
                            notice.setText(response.getString("Notice"));
                        } else {
                            lv_notice.setVisibility(View.GONE);
                        }
                        // merchantId is set only here, so the takeaway path of the cart needs this
                        // response to have succeeded.
                        merchantId = shanghuId;
                        IsFirstBuy = response.getString("IsFirstBuy");
                        ModelType = response.getString("ModelType");
                        QsPrice = response.getString("QsPrice");
                        PsPrice = response.getString("PsPrice");
                        PsMinutes = response.getString("PsMinutes");
                        IsZCWaiMai = response.getString("IsZCWaiMai");
                        IsZCHowMuchLess = response.getString("IsZCHowMuchLess");
                        Man = response.getString("MoreThanPrice");
                        Jian = response.getString("MinuesPrice");
                        IsZCFirstBuy = response.getString("IsZCFirstBuy");
                        firstPrice = response.getString("FirstBuyYHPrice");
                        IsZCMLZ = response.getString("IsZCMLZ");
                        zengPrice = response.getString("ManPrice");
                        zeng = response.getString("ZengPin");
                        // Picks one promotion text in priority order: first-purchase discount,
                        // then spend-and-save, then spend-and-gift, otherwise the line is hidden.
                        // The first two branches add the gift part when IsZCMLZ is "1". For
                        // example, IsZCHowMuchLess "1" with IsZCMLZ "0" gives text built from Man
                        // and Jian only.
                        if (IsFirstBuy.equals("IsFirstBuy") && IsZCFirstBuy.equals("1")) {
                            txtYouhui.setVisibility(View.VISIBLE);
                            if (IsZCMLZ.equals("1")) {
                                txtYouhui.setText("\u9996\u6b21\u8d2d\u4e70\u7acb\u51cf" + firstPrice + ",\u6ee1" + zengPrice + "\u7acb\u8d60" + zeng);
                            } else {
                                txtYouhui.setText("\u9996\u6b21\u8d2d\u4e70\u7acb\u51cf" + firstPrice);
                            }
                        } else if (IsZCHowMuchLess.equals("1")) {
                            txtYouhui.setVisibility(View.VISIBLE);
                            if (IsZCMLZ.equals("1")) {
                                txtYouhui.setText("\u6ee1" + Man + "\u7acb\u51cf" + Jian
                                        + ",\u6ee1" + zengPrice + "\u7acb\u8d60" + zeng);
                            } else {
                                txtYouhui.setText("\u6ee1" + Man + "\u7acb\u51cf" + Jian);
                            }
                        } else if (IsZCMLZ.equals("1")) {
                            txtYouhui.setVisibility(View.VISIBLE);
                            txtYouhui.setText("\u6ee1" + zengPrice + "\u7acb\u8d60" + zeng);
                        } else {
                            txtYouhui.setVisibility(View.GONE);
                        }
                        // ModelType decides the flow. "2" sets type "1" and loads categories,
                        // leaving IsSelectSeat null. "0" enables seat selection and either asks
                        // for the service, when takeaway is supported, or uses type "2". "1"
                        // disables seat selection and uses type "2". Any other value loads
                        // nothing.
                        if (ModelType.equals("2")) {
                            type = "1";
                            loadClassData();
                        } else if (ModelType.equals("0")) {
                            IsSelectSeat = "1";
                            if (IsZCWaiMai.equals("1")) {
                                showServiceDialog();
                            } else {
                                type = "2";
                                loadClassData();
                            }
                        } else if (ModelType.equals("1")) {
                            IsSelectSeat = "0";
                            type = "2";
                            loadClassData();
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

    /**
     * Fetches the category list for the current shopId. On success it resets the selection state
     * and starts the dish request for the first category.
     */
    private class LoadClassDataTask extends AsyncTask<String, Integer, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                // Reads shopId when the task runs, so a shop picked in the shop-choice dialog is
                // used.
                NameValuePair MerchantShopID = new BasicNameValuePair("MerchantShopID", shopId);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetCloudMenuClassList_2.ashx", uid, key, MerchantShopID);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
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
                        // Starting over with a fresh array and a zero total drops every earlier
                        // selection, for example from a previous shop or service choice.
                        totalList = new JSONArray();
                        childcla.priceSum = 0;
                        menuClassList = response.getJSONArray("MenuClassList");
                        // With no categories the list area is hidden and the no-menu message is
                        // shown instead.
                        if (menuClassList == null || menuClassList.length() == 0) {
                            lv_list.setVisibility(View.GONE);
                            txtNoAllMenu.setVisibility(View.VISIBLE);
                        } else {
                            lv_list.setVisibility(View.VISIBLE);
                            txtNoAllMenu.setVisibility(View.GONE);
                            // One placeholder with an empty MenuList per category, so every
                            // category index has a slot and totalList.length() matches the
                            // category count.
                            for (int i = 0; i < menuClassList.length(); i++) {
                                JSONArray jsonList = new JSONArray();
                                JSONObject json = new JSONObject();
                                json.put("MenuList", jsonList);
                                totalList.put(json);
                            }
                            cla.setDatas(menuClassList);
                            // Requests dishes for the first category's id. The task copies cur_pos
                            // as it stands, which onCreate set to 0.
                            classId = menuClassList.getJSONObject(0).getString("CloudMenuClassID");
                            new LoadDataTask().execute();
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

    /**
     * Fetches the dishes of one category and stores them in that category's totalList slot unless
     * the slot already holds dishes.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Copied when the task is constructed, so a response that arrives after the user has
         * switched categories still goes to the slot and id it was started for.
         */
        private final int pos = MenuClassListAdapter.cur_pos;
        private final String menuClassId = classId;
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair cloudMenuClassId = new BasicNameValuePair("cloudMenuClassId", menuClassId);
                NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", shopId);
                // The order type chosen earlier is sent with each dish request.
                NameValuePair Type = new BasicNameValuePair("type", type);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetCloudMenuList_4.ashx", uid, key, cloudMenuClassId,
                        merchantShopId, Type);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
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
                        menuList = response.getJSONArray("MenuList");
                        // An empty result hides the dish list and leaves the slot empty, so a
                        // later click on the same category requests it again.
                        if (menuList == null || menuList.length() == 0) {
                            childList.setVisibility(View.GONE);
                            txtNoMenu.setVisibility(View.VISIBLE);
                        } else {
                            childList.setVisibility(View.VISIBLE);
                            txtNoMenu.setVisibility(View.GONE);
                            // A filled slot is kept as it is. Reopening a category with saved
                            // counts discards the fresh response and keeps the user's selections.
                            if (totalList.getJSONObject(pos).getJSONArray("MenuList").length() == 0) {
                                jsonList = new JSONArray();
                                JSONObject json = new JSONObject();
                                for (int i = 0; i < menuList.length(); i++) {
                                    JSONObject item = menuList.getJSONObject(i);
                                    // Each dish starts with zero counts, its category index and
                                    // own index for locating it again, and an empty AttrList.
                                    item.put("count", 0);
                                    item.put("goodsNum", 0);
                                    item.put("position", pos);
                                    item.put("childPosition", i);
                                    JSONArray AttrList = new JSONArray();
                                    item.put("AttrList", AttrList);
                                    jsonList.put(item);
                                }
                                json.put("MenuList", jsonList);
                                // Replaces the placeholder at the same index, so the other
                                // categories' slots are untouched.
                                totalList.put(pos, json);
                            }
                            // The list is updated only if this category is still the selected one,
                            // so a late response for a category the user has left does not replace
                            // the visible dishes.
                            if (pos == MenuClassListAdapter.cur_pos) {
                                childcla.setDatas(totalList.getJSONObject(pos).getJSONArray("MenuList"));
                            }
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

    /**
     * 提交订单
     */
    private class AddOrderDataTask extends AsyncTask<String, Integer, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", shopId);
                NameValuePair goods = new BasicNameValuePair("goods", params[0]);
                NameValuePair seatId = new BasicNameValuePair("seatId", "");
                NameValuePair cloudMenuPerson = new BasicNameValuePair("cloudMenuPerson", params[1]);
                NameValuePair bookDateTime = new BasicNameValuePair("bookDateTime", params[2]);
                NameValuePair isWaiMai = new BasicNameValuePair("isWaiMai", "0");
                NameValuePair merchantId = new BasicNameValuePair("merchantId", "");
                NameValuePair peiSongTime = new BasicNameValuePair("peiSongTime", "");
                NameValuePair remark = new BasicNameValuePair("remark", "");
                NameValuePair linkName = new BasicNameValuePair("linkName", "");
                NameValuePair linkPhone = new BasicNameValuePair("linkPhone", "");
                NameValuePair address = new BasicNameValuePair("address", "");
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/AddCloudMenuOrder_3.ashx", uid, key, merchantShopId,
                        goods, seatId, cloudMenuPerson, bookDateTime, isWaiMai, merchantId, peiSongTime, remark, linkName,
                        linkPhone, address);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Calls dismiss even though this task shows no wait dialog of its own.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // On success the server's msg is shown and the new order id is read. In
                    // non-seat mode the user goes straight to the payment screen, while this
                    // activity stays open. Otherwise the dialog lets the user pay now or later,
                    // and either choice closes this screen.
                    if (response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        String orderId = response.getString("CloudMenuOrderId");
                        if (IsSelectSeat.equals("0")) {
                            NameValuePair ShopId = new BasicNameValuePair("shopId",
                                    shopId);
                            NameValuePair OrderId = new BasicNameValuePair("orderId",
                                    orderId);
                            NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat",
                                    IsSelectSeat);
                            IntentUtil.pushActivityAndValues(mActivity, ActivityMenuOrderPay.class, ShopId, OrderId, isSelectSeat);
                        } else {
                            showTranscationDialog(orderId, shopId);
                        }
                    } else {
                        // A false status shows the server's msg, and the selections stay in place
                        // so the user can try again.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
}
