/*
 * Shows the confirmation screen for a delivery order built from the dishes picked on
 * ActivityCloudMenuList, where the user adjusts quantities, picks an address and a delivery slot,
 * and posts the order. The cart state belongs to other classes: item objects live in that screen's
 * totalList and the running price lives in the static CloudMenuListAdapter.priceSum. Every
 * quantity change here writes both back and refreshes that screen's adapters. onCreate filters the
 * cart, prices it under one discount rule taken from the Intent extras, builds rows with
 * reflashKeyList and starts LoadDataTask for the default address and delivery times. Submitting
 * flattens the cart into a goodList JSON payload and runs AddOrderDataTask, which on success opens
 * the payment screen and finishes the menu screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.adapter.CloudMenuListAdapter;
import com.example.huihui.adapter.MenuClassListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.math.BigDecimal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every cart read and write goes through ActivityCloudMenuList.getInstance() and that class's
 * static adapters, so this screen depends on the menu screen's state and changes it in place
 * rather than keeping a copy.
 */
public class ActivityMenuWaimaiOrder extends BaseActivity {
    private static String TAG = "ActivityMenuWaimaiOrder";
    /**
     * Row containers whose visibility is switched by the discount branches and by the address
     * state; lv_hasAddress is made visible exactly when txtnoAddress is hidden, and the other way
     * round.
     */
    private LinearLayout lv_address, lv_arriveTime, lv_hasAddress, lv_youhui, lv_jian, lv_zeng;
    private LinearLayout key_list_panel;
    private TextView arriveTime;
    private TextView txtAddress, txtPhone, txtName, txtnoAddress, goodsNum, totalPrice, youhui, youhuiPrice, jian, AllPrice, zeng, zengPin;
    /**
     * Server id of the chosen address. A null or empty value blocks submission, and it is set to
     * "0" before opening the picker while the no-address prompt is showing.
     */
    private String addressId;
    private String merchantId;
    private String shopId;
    private Button btnSubmit;
    private EditText etRequire;
    /**
     * PsTime object from LoadDataTask, holding Date and TimesList. It stays null until that task
     * succeeds, and while it is null the arrive-time row only shows a toast saying delivery is not
     * available.
     */
    private JSONObject psTime;
    private MyListAdapter listAdapter;
    /**
     * date and Time (below) are joined as date + " " + Time to form the submitted delivery time.
     * LoadDataTask fills both from the first slot, and Time is overwritten when a slot is picked
     * in the dialog.
     */
    private String date;
    /**
     * Promotion switches copied from Intent extras, where "1" turns a rule on and IsFirstBuy must
     * equal the literal "IsFirstBuy". The ones reached in onCreate are compared with equals, so
     * the caller must supply them.
     */
    private String ModelType, IsZCHowMuchLess, IsFirstBuy, IsZCFirstBuy, IsZCMLZ;
    /**
     * Man is the spend threshold and Jian the amount taken off once priceSum reaches it. Both are
     * read from the Intent only in the IsZCHowMuchLess branch, and later code parses them only
     * behind the same branch order, so they are set whenever they are used. ZengDesc and zengP
     * hold the gift description and gift item text.
     */
    private String YHDescription, Man, Jian, ZengDesc, zengP;
    /**
     * Fixed deduction for a first purchase, kept as a decimal string and parsed with
     * Double.parseDouble each time the payable total is shown.
     */
    private String firstPrice;
    private String Time;
    /**
     * Menu screen whose totalList is the cart: a JSONArray of categories, each with a MenuList of
     * item objects that carry count, goodsNum, AttrList, position and childPosition.
     */
    private ActivityCloudMenuList acmList;
    private Activity mActivity = this;
    /**
     * Total units in the cart, summed from goodsNum of the items whose count is above 0. Each plus
     * or minus changes it by one, and a confirmed removal recomputes it from totalList.
     */
    private int num = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_waimai_order);
        setTitleColor();
        setBackButtonListener();
        setView();

        // init must run before the Intent handling below, because the discount branches change the
        // text and visibility of the views it looks up.
        init();

        merchantId = getIntent().getStringExtra("merchantId");
        shopId = getIntent().getStringExtra("shopId");
        ModelType = getIntent().getStringExtra("ModelType");
        IsZCHowMuchLess = getIntent().getStringExtra("IsZCHowMuchLess");
        IsFirstBuy = getIntent().getStringExtra("IsFirstBuy");
        IsZCFirstBuy = getIntent().getStringExtra("IsZCFirstBuy");
        firstPrice = getIntent().getStringExtra("firstPrice");
        IsZCMLZ = getIntent().getStringExtra("IsZCMLZ");
        ZengDesc = getIntent().getStringExtra("ZengDesc");
        zengP = getIntent().getStringExtra("zengPin");

        // An order with ModelType "2" has no delivery time, so the time row is hidden here and
        // submission sends a fixed label instead of a date and slot.
        if (ModelType.equals("2")) {
            lv_arriveTime.setVisibility(View.GONE);
        } else {
            lv_arriveTime.setVisibility(View.VISIBLE);
        }
        acmList = ActivityCloudMenuList.getInstance();

        //获取数据
        JSONArray jsonList = new JSONArray();


        // Collects the items whose count is above 0 into jsonList and adds their goodsNum to num.
        // Each kept item's AttrList is replaced with only the attributes whose count is above 0.
        // org.json returns the stored object, so this rewrite also changes the item inside
        // totalList. Example: an item with goodsNum 3 and attributes with counts 2, 0 and 1 adds 3
        // to num and keeps two attributes, which later become two rows.
        for (int i = 0; i < acmList.totalList.length(); ++i) {
            try {
                JSONArray list = acmList.totalList.getJSONObject(i).getJSONArray("MenuList");
                for (int j = 0; j < list.length(); ++j) {
                    JSONObject json = list.getJSONObject(j);


                    if (json.getInt("count") > 0) {
                        num += json.getInt("goodsNum");
                        JSONArray array = new JSONArray();
                        for (int c = 0; c < json.getJSONArray("AttrList").length(); ++c) {

                            if (json.getJSONArray("AttrList").getJSONObject(c).getInt("count") > 0) {
                                array.put(json.getJSONArray("AttrList").getJSONObject(c));
                            }
                        }
                        json.put("AttrList", array);
                        jsonList.put(json);
                    }
                }
            } catch (JSONException e) {
                // A category that fails to parse is skipped; the categories already processed stay
                // in jsonList and num.
                e.printStackTrace();
            }
        }

        // Only one price rule applies, checked in this order: first purchase, spend-threshold
        // reduction, gift only, none. The plus, minus and delete handlers repeat the same order
        // for the payable total. First-purchase example: priceSum 30.0 and firstPrice "5" give a
        // payable text of 25.0元.
        if (IsFirstBuy.equals("IsFirstBuy") && IsZCFirstBuy.equals("1")) {
            youhui.setText("首次购买立减" + firstPrice + "元");
            youhuiPrice.setText("优惠" + firstPrice + "元");
            jian.setText("-" + firstPrice);
            lv_youhui.setVisibility(View.VISIBLE);
            lv_jian.setVisibility(View.VISIBLE);
            // The gift line does not depend on the price rule; IsZCMLZ "1" shows ZengDesc and the
            // gift item in both discount branches and also on its own.
            if (IsZCMLZ.equals("1")) {
                lv_zeng.setVisibility(View.VISIBLE);
                zeng.setText(ZengDesc);
                zengPin.setText("赠" + zengP);
            } else {
                lv_zeng.setVisibility(View.GONE);
            }
            AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(firstPrice) + "元");
        } else if (IsZCHowMuchLess.equals("1")) {
            YHDescription = getIntent().getStringExtra("YHDescription");
            Man = getIntent().getStringExtra("Man");
            Jian = getIntent().getStringExtra("Jian");
            youhui.setText(YHDescription);
            youhuiPrice.setText("优惠" + Jian + "元");
            jian.setText("-" + Jian);
            if (IsZCMLZ.equals("1")) {
                lv_zeng.setVisibility(View.VISIBLE);
                zeng.setText(ZengDesc);
                zengPin.setText("赠" + zengP);
            } else {
                lv_zeng.setVisibility(View.GONE);
            }
            // Checks the current total against the threshold. Example with Man "20" and Jian "3":
            // priceSum 25.0 shows the discount row and 22.0元, while priceSum 15.0 shows 15.0元 and
            // leaves lv_youhui as it was.
            if (CloudMenuListAdapter.priceSum >= Double.parseDouble(Man)) {
                lv_youhui.setVisibility(View.VISIBLE);
                AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(Jian) + "元");
            } else
                AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
        } else if (IsZCMLZ.equals("1")) {

            // Gift-only rule: the deduction row is hidden and the payable total equals priceSum.
            lv_youhui.setVisibility(View.VISIBLE);
            lv_jian.setVisibility(View.GONE);
            lv_zeng.setVisibility(View.VISIBLE);
            zeng.setText(ZengDesc);
            zengPin.setText("赠" + zengP);
            AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
        } else {
            AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
        }


        goodsNum.setText("共有" + num + "件商品");
        totalPrice.setText("合计:" + CloudMenuListAdapter.priceSum + "元");


        // Builds one editable row for each kept item without attributes and one for each kept
        // attribute of the other items; see getItem for how rows map to items.
        reflashKeyList(jsonList);

        lv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 101 is the request code that onActivityResult checks. When the no-address prompt
                // is visible, "0" is sent as the current address id.
                int reqCode = 101;
                if (txtnoAddress.getVisibility() == View.VISIBLE)
                    addressId = "0";
                NameValuePair AddressId = new BasicNameValuePair("addressId", addressId);
                IntentUtil.pushActivityForResult(mActivity, MyAddressSelectList.class, reqCode, AddressId);
            }
        });
        lv_arriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (psTime == null) {
                        showLongToast("暂不能配送！");
                    } else {
                        // If the TimesList key is missing, getJSONArray throws, and the catch
                        // below logs it without showing a toast.
                        if (psTime.getJSONArray("TimesList") == null || psTime.getJSONArray("TimesList").length() == 0) {
                            showLongToast("此时间不支持配送！");
                        } else {
                            // date is refreshed from psTime so the submitted time pairs it with
                            // whichever slot the dialog stores in Time.
                            date = psTime.getString("Date");
                            showDialog(psTime.getJSONArray("TimesList"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An address is required before anything else is checked; addressId comes from
                // LoadDataTask's default address or from the picker result.
                if (addressId == null || addressId.equals("")) {
                    showLongToast("请选择地址");
                } else {
                    String name = txtName.getText().toString();
                    String phone = txtPhone.getText().toString();
                    String address = txtAddress.getText().toString();
                    String arriveTime_ = arriveTime.getText().toString();

                    // For timed orders the label only shows that a slot was chosen. The value
                    // actually sent is date, a space and Time, not the label text.
                    if (!ModelType.equals("2")) {
                        if (TextUtils.isEmpty(arriveTime_)) {
                            showLongToast("请选择配送时间");
                            return;
                        } else
                            arriveTime_ = date + " " + Time;
                    } else {
                        arriveTime_ = "C模式无送达时间";
                    }

                    String require = etRequire.getText().toString().trim();

                    JSONObject order = new JSONObject();
                    JSONArray array = new JSONArray();
                    JSONArray jsonList = new JSONArray();
                    Log.d(TAG, "list:" + acmList.totalList);
                    // Re-reads the cart from totalList instead of the jsonList built in onCreate,
                    // so the quantity changes made on this screen are included.
                    for (int i = 0; i < acmList.totalList.length(); ++i) {
                        try {
                            JSONArray list = acmList.totalList.getJSONObject(i).getJSONArray("MenuList");
                            for (int j = 0; j < list.length(); ++j) {
                                if (list.getJSONObject(j).getInt("count") > 0) {
                                    jsonList.put(list.getJSONObject(j));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // If every item has been brought down to zero, the order is refused here,
                    // before the payload is built.
                    if (jsonList.length() == 0) {
                        showLongToast("您还未选择任何商品，请先选择商品");
                        return;
                    }

                    // Flattens the cart into goodList entries of menuId, amount and attribute. An
                    // item without attributes becomes one entry whose amount is goodsNum and whose
                    // attribute is empty. An item with attributes becomes one entry for each
                    // attribute whose count is above 0, with that count as the amount.
                    for (int i = 0; i < jsonList.length(); ++i) {
                        try {
                            JSONObject json = jsonList.getJSONObject(i);
                            if (json.getJSONArray("AttrList") == null || json.getJSONArray("AttrList").length() == 0) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("menuId", jsonList.getJSONObject(i).getString("CloudMenuID"));
                                jsonObject.put("amount", jsonList.getJSONObject(i).getString("goodsNum"));
                                jsonObject.put("attribute", "");
                                array.put(jsonObject);
                            } else {
                                for (int c = 0; c < json.getJSONArray("AttrList").length(); ++c) {

                                    if (json.getJSONArray("AttrList").getJSONObject(c).getInt("count") > 0) {

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("menuId", jsonList.getJSONObject(i).getString("CloudMenuID"));
                                        jsonObject.put("amount", json.getJSONArray("AttrList").getJSONObject(c).getInt("count"));
                                        String value = "";
                                        // Joins the attribute's ValueList as AttributeName,Value
                                        // pairs separated by a pipe, with no pipe after the last
                                        // pair. Example: the pairs Size/L and Spice/Mild give
                                        // "Size,L|Spice,Mild", and an empty ValueList gives an
                                        // empty string.
                                        for (int j = 0; j < json.getJSONArray("AttrList").getJSONObject(c).getJSONArray("ValueList").length(); ++j) {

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
                        order.put("goodList", array);
                        Log.d(TAG, "order:" + order);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The button is disabled before the request so a second tap cannot post the
                    // order again. AddOrderDataTask enables it again on each failure path, and it
                    // stays disabled after a success.
                    btnSubmit.setEnabled(false);
                    // The arguments are positional: AddOrderDataTask reads goods, delivery time,
                    // remark, name, phone and address as params 0 to 5, in this order.
                    new AddOrderDataTask().execute(order.toString(), arriveTime_, require, name, phone, address);
                }
            }
        });
        // 加载数据
        new LoadDataTask().execute("");

    }

    /**
     * Looks up every view field that the rest of the class uses; none of them can be used before
     * this runs.
     */
    private void init() {
        txtName = (TextView) findViewById(R.id.txtName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        arriveTime = (TextView) findViewById(R.id.arriveTime);
        txtnoAddress = (TextView) findViewById(R.id.txtnoAddress);
        goodsNum = (TextView) findViewById(R.id.goodsNum);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        youhui = (TextView) findViewById(R.id.youhui);
        youhuiPrice = (TextView) findViewById(R.id.youhuiPrice);
        jian = (TextView) findViewById(R.id.jian);
        AllPrice = (TextView) findViewById(R.id.AllPrice);
        zeng = (TextView) findViewById(R.id.zeng);
        zengPin = (TextView) findViewById(R.id.zengPin);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etRequire = (EditText) findViewById(R.id.etRequire);

        lv_address = (LinearLayout) findViewById(R.id.lv_address);
        lv_hasAddress = (LinearLayout) findViewById(R.id.lv_hasAddress);
        key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
        lv_arriveTime = (LinearLayout) findViewById(R.id.lv_arriveTime);
        lv_youhui = (LinearLayout) findViewById(R.id.lv_youhui);
        lv_jian = (LinearLayout) findViewById(R.id.lv_jian);
        lv_zeng = (LinearLayout) findViewById(R.id.lv_zeng);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String address = null;
        if (intent != null)
            address = intent.getStringExtra("address");
        try {
            if (requestCode == 101) {
                if (address != null && !address.equals("")) {

                    lv_hasAddress.setVisibility(View.VISIBLE);
                    txtnoAddress.setVisibility(View.GONE);

                    JSONObject item = new JSONObject(address);
                    addressId = item.getString("AddressID");
                    txtName.setText(item.getString("LinkName"));
                    txtPhone.setText(item.getString("LinkPhone"));
                    // The displayed address joins province, city, area and street with no
                    // separator, and this text is what the order sends as the address.
                    txtAddress.setText(item.getString("ProvinceName") + item.getString("CityName") +
                            item.getString("AreaName") + item.getString("Address"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示配送时间选择弹窗
     *
     * @param itemList 可选的配送时间列表
     */
    private void showDialog(JSONArray itemList) {
        // No dialog is shown while the activity is finishing, since a dialog cannot be attached to
        // a window that is going away.
        if (!mActivity.isFinishing()) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityMenuWaimaiOrder.this).
                    inflate(R.layout.activity_select_address, null);
            final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
            // show() comes before the window's setContentView because AlertDialog installs its own
            // content when it is first shown; setting the custom layout afterwards keeps that
            // layout from being replaced.
            conflictBuilder.show();
            conflictBuilder.getWindow().setContentView(layout);
            ListView listView = (ListView) layout.findViewById(R.id.listView);
            TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
            // The title is always the today label, which matches the single Date carried by
            // PsTime.
            txtTitle.setText("今天");
            // listAdapter is stored in a field so that the click listener below reads the chosen
            // slot through this dialog's adapter.
            listAdapter = new MyListAdapter(ActivityMenuWaimaiOrder.this, itemList);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject item = (JSONObject) listAdapter.getItem(position);
                    try {
                        // Submission uses the stored Time; the label is only for display and
                        // carries the today prefix.
                        Time = item.getString("Time");
                        arriveTime.setText("今天" + item.getString("Time"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    conflictBuilder.dismiss();
                }
            });
        }
    }

    /**
     * Rebuilds the quantity rows from scratch for the given filtered items. It first counts the
     * rows, one for each item with an empty AttrList and one for each attribute otherwise, then
     * maps each row position back to an item index and an attribute index through getItem. A null
     * or empty array gives no rows and leaves the panel empty.
     */
    private void reflashKeyList(JSONArray keyValues) {
        // The panel is cleared first because the delete dialog calls this again after a removal;
        // without clearing, the old rows would stay next to the new ones.
        key_list_panel.removeAllViews();

        int count=0;
        if (keyValues !=null && keyValues.length()!=0){
            for (int i=0;i<keyValues.length();++i) {
                try {
                    JSONArray AttrList = keyValues.getJSONObject(i).getJSONArray("AttrList");
                    if (AttrList==null || AttrList.length()==0){
                        count++;
                    }
                    else{
                        count=count+AttrList.length();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // Example: item A without attributes, item B with two attributes and item C without
        // attributes give a count of 4, and positions 0 to 3 map to "0,0", "1,0", "1,1" and "2,0".
        // j only matters for items that have attributes.
        for (int position = 0; position < count; ++position) {

            JSONObject item = null;
            try {
                String str=getItem(keyValues, position);
                int i = Integer.parseInt(str.split(",")[0]);
                int j=Integer.parseInt(str.split(",")[1]);
                item = keyValues.getJSONObject(i);

                LayoutInflater inflater = LayoutInflater.from(ActivityMenuWaimaiOrder.this);
                View child = inflater.inflate(R.layout.activity_menu_waimai_order_item, null);

                TextView mctName = (TextView) child.findViewById(R.id.mctName);
                TextView price_ = (TextView) child.findViewById(R.id.price);
                TextView txtValue = (TextView) child.findViewById(R.id.txtValue);
                final EditText menuNumber = (EditText) child.findViewById(R.id.menuNumber);
                final Button btnMinus = (Button) child.findViewById(R.id.btnMinus);
                ImageView ivPicture = (ImageView) child.findViewById(R.id.menuLogo);

                Button btnPlus = (Button) child.findViewById(R.id.btnPlus);
                // finalItem is the same object that is held in totalList, so the listeners'
                // changes to it are changes to the shared cart.
                final JSONObject finalItem = item;
                final int finalI = i;
                final int finalJ=j;
                mctName.setText(item.getString("MenuName"));
                final String price = item.getString("MenuPrice");
                price_.setText(price + "元");
                String values = "";
                // Builds the value text for attribute row j by joining its values with commas. The
                // text stays empty when the item has no attributes or when that attribute's count
                // is 0.
                if (item.getJSONArray("AttrList")==null || item.getJSONArray("AttrList").length() == 0){

                }
                else {
                    Log.d(TAG, "j:" + j);
                    for (int c = 0; c < item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").length(); ++c) {
                        JSONObject json = item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").getJSONObject(c);
                        if (item.getJSONArray("AttrList").getJSONObject(j).getInt("count") > 0) {
                            if (c < item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").length() - 1) {
                                values += json.getString("Value") + ",";
                            } else {
                                values += json.getString("Value") ;

                            }
                        }
                    }
                }
                txtValue.setText(values);
                // An item without attributes shows goodsNum and hides its controls at zero. An
                // attribute row always shows its controls, with the attribute's own count.
                if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {
                    if (item.getInt("count") > 0) {
                        menuNumber.setVisibility(View.VISIBLE);
                        btnMinus.setVisibility(View.VISIBLE);
                        menuNumber.setText(item.getInt("goodsNum") + "");
                    } else {
                        menuNumber.setVisibility(View.GONE);
                        btnMinus.setVisibility(View.GONE);
                    }
                }
                else {

                    menuNumber.setVisibility(View.VISIBLE);
                    btnMinus.setVisibility(View.VISIBLE);
                    menuNumber.setText(item.getJSONArray("AttrList").getJSONObject(j).getInt("count") + "");
                }

                final String imageUrl = item.getString("MenuImage");
                ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                // Loads the menu image into the row and falls back to the no-photo placeholder
                // resource.
                ImageManager.from(mActivity).displayImage(ivPicture,
                        imageUrl, R.mipmap.invite_reg_no_photo, 10);


                // Adds one unit of this row. The price is added with BigDecimal built from the
                // decimal string of priceSum, which keeps binary rounding out of the total. For
                // example, 0.1 plus 0.2 gives 0.3 here, where adding the doubles would give
                // 0.30000000000000004.
                btnPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            menuNumber.setVisibility(View.VISIBLE);
                            btnMinus.setVisibility(View.VISIBLE);
                            // An empty quantity field would make parseInt throw, so it is treated
                            // as 0.
                            if (menuNumber.getText().toString().equals("")) {
                                menuNumber.setText("0");
                            }


                            int number = Integer.parseInt(menuNumber.getText().toString().trim()) + 1;
                            menuNumber.setText("" + number);

                            BigDecimal b = new BigDecimal(price);
                            BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                            CloudMenuListAdapter.priceSum = sum.add(b).doubleValue();
                            goodsNum.setText("共有" + (++num) + "件商品");
                            totalPrice.setText("合计:" + CloudMenuListAdapter.priceSum + "元");

                            if (IsFirstBuy.equals("IsFirstBuy") && IsZCFirstBuy.equals("1")) {
                                AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(firstPrice) + "元");
                            } else if (IsZCHowMuchLess.equals("1")) {
                                // Adding can only raise the total, so in this branch the discount
                                // row is only ever made visible and never hidden.
                                if (CloudMenuListAdapter.priceSum >= Double.parseDouble(Man)) {
                                    lv_youhui.setVisibility(View.VISIBLE);
                                    AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(Jian) + "元");
                                } else
                                    AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                            } else {
                                AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                            }

                            // goodsNum is the item's total across all of its attribute rows, and
                            // count is set to 1 or 0 as an in-cart flag. With a non-negative
                            // goodsNum, the first branch is the one taken.
                            if (finalItem.getInt("goodsNum") + 1 > 0) {
                                finalItem.put("count", 1);
                                finalItem.put("goodsNum", finalItem.getInt("goodsNum") + 1);
                            } else {
                                finalItem.put("count", 0);
                                finalItem.put("goodsNum", 0);
                            }
                            if (finalItem.getJSONArray("AttrList") == null || finalItem.getJSONArray("AttrList").length() == 0) {

                            } else {
                                // For attribute rows the attribute's own count also goes up, so
                                // the item total and the per-attribute count stay in step.
                                finalItem.getJSONArray("AttrList").getJSONObject(finalJ).put("count", finalItem.getJSONArray("AttrList").getJSONObject(finalJ).getInt("count") + 1);
                            }
                            // Writes the item back at its category position and MenuList index,
                            // then refreshes the category adapter. When that category is the one
                            // currently shown, it also refreshes the item adapter, so the menu
                            // screen shows the new quantity.
                            int pos = finalItem.getInt("position");
                            int childPos = finalItem.getInt("childPosition");
                            acmList.totalList.getJSONObject(pos).getJSONArray("MenuList").put(childPos, finalItem);
                            ActivityCloudMenuList.cla.notifyDataSetChanged();
                            if (pos == MenuClassListAdapter.cur_pos) {
                                ActivityCloudMenuList.childcla.setDatas(acmList.totalList.getJSONObject(pos).getJSONArray("MenuList"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                btnMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            // Removing a unit while the item has more than one left is handled
                            // here in place. Removing the item's last unit goes to the
                            // confirmation dialog instead.
                            if (finalItem.getInt("goodsNum") - 1 > 0) {

                                int number = Integer.parseInt(menuNumber.getText().toString().trim()) - 1;
                                // When an attribute row drops to 0 while the item still has other
                                // units, the row's controls are hidden, and the row stays in the
                                // panel until the list is rebuilt.
                                if (number < 1) {
                                    menuNumber.setVisibility(View.GONE);
                                    btnMinus.setVisibility(View.GONE);
                                    menuNumber.setText("0");

                                    BigDecimal b = new BigDecimal(price);
                                    BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                                    CloudMenuListAdapter.priceSum = sum.subtract(b).doubleValue();
                                } else {
                                    BigDecimal b = new BigDecimal(price);
                                    BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                                    CloudMenuListAdapter.priceSum = sum.subtract(b).doubleValue();
                                    menuNumber.setText("" + number);
                                }


                                if (finalItem.getInt("goodsNum") - 1 > 0) {
                                    finalItem.put("count", 1);
                                    finalItem.put("goodsNum", finalItem.getInt("goodsNum") - 1);
                                } else {
                                    finalItem.put("count", 0);
                                    finalItem.put("goodsNum", 0);
                                }
                                goodsNum.setText("共有" + (--num) + "件商品");
                                totalPrice.setText("合计:" + CloudMenuListAdapter.priceSum + "元");

                                if (IsFirstBuy.equals("IsFirstBuy") && IsZCFirstBuy.equals("1")) {
                                    AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(firstPrice) + "元");
                                } else if (IsZCHowMuchLess.equals("1")) {
                                    // Unlike the plus handler, this branch can fall below Man, so
                                    // the discount row is hidden again in that case. Example with
                                    // Man "20" and Jian "3": 21.0 minus a 2.0 item gives 19.0,
                                    // which hides the row and shows 19.0元.
                                    if (CloudMenuListAdapter.priceSum >= Double.parseDouble(Man)) {
                                        lv_youhui.setVisibility(View.VISIBLE);
                                        AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(Jian) + "元");
                                    } else {
                                        lv_youhui.setVisibility(View.GONE);
                                        AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                                    }
                                } else {
                                    AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                                }
                                if (finalItem.getJSONArray("AttrList") == null || finalItem.getJSONArray("AttrList").length() == 0) {

                                } else {
                                    finalItem.getJSONArray("AttrList").getJSONObject(finalJ).put("count", finalItem.getJSONArray("AttrList").getJSONObject(finalJ).getInt("count") - 1);
                                }

                                int pos = finalItem.getInt("position");
                                int childPos = finalItem.getInt("childPosition");
                                acmList.totalList.getJSONObject(pos).getJSONArray("MenuList").put(childPos, finalItem);
                                Log.d("", "totalList:" + acmList.totalList);
                                ActivityCloudMenuList.cla.notifyDataSetChanged();
                                if (pos == MenuClassListAdapter.cur_pos) {
                                    ActivityCloudMenuList.childcla.setDatas(acmList.totalList.getJSONObject(pos).getJSONArray("MenuList"));
                                }
                            } else {
                                // goodsNum is 1 or less here, so this is the item's last unit and
                                // the removal waits for confirmation.
                                showDialog(finalItem, finalI, finalJ);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                key_list_panel.addView(child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps a flat row position to "itemIndex,attributeIndex". It first recounts the rows the same
     * way reflashKeyList does, then walks the items while categroyFirstIndex tracks the first row
     * of the current item. Example with sizes 1, 2 and 1: for position 2, item 0 gives offset 2,
     * which is not below 1, so the start becomes 1; item 1 then gives offset 1, which is below 2,
     * and "1,1" is returned. Returns null when the position is not below the count or the array is
     * null or empty.
     */
    private String getItem(JSONArray keyValues,int position){
        int count=0;
        if (keyValues !=null && keyValues.length()!=0){
            for (int i=0;i<keyValues.length();++i){
                try {
                    JSONArray AttrList=keyValues.getJSONObject(i).getJSONArray("AttrList");
                    if (AttrList==null || AttrList.length()==0){
                        count++;
                    }
                    else{
                        count+=AttrList.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(position<count){
            int categroyFirstIndex=0;
            for(int index=0;index<keyValues.length();index++) {
                try {
                    JSONArray AttrList = keyValues.getJSONObject(index).getJSONArray("AttrList");
                    int size;
                    // An item without attributes still takes up one row, so its size is 1.
                    if (AttrList == null || AttrList.length() == 0) {
                        size = 1;
                    } else {
                        size = AttrList.length();
                    }
                    int categoryIndex=position - categroyFirstIndex;
                    if(categoryIndex<size)
                        return index+","+categoryIndex;
                    else
                        categroyFirstIndex+=size;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Asks for confirmation before removing the last unit of an item from row j. Confirming
     * applies the same price, count and shared-list updates as the minus button. It then recounts
     * the cart and either rebuilds the rows or closes this screen when nothing is left.
     */
    private void showDialog(final JSONObject item, int i, final int j) {

        try {


            LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).
                    inflate(R.layout.context_card_transcation_dialog, null);
            final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
            // The dialog cannot be cancelled, so it closes only through its two buttons and the
            // removal is always either confirmed or cancelled.
            conflictBuilder.setCancelable(false);
            conflictBuilder.show();
            conflictBuilder.getWindow().setContentView(layout);

            TextView title = (TextView) layout.findViewById(R.id.title);
            TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
            TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
            TextView money = (TextView) layout.findViewById(R.id.alert_money);
            layout.findViewById(R.id.view);
            Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            title.setText("确定要删除" + item.getString("MenuName") + "?");
            // The shared dialog layout has merchant, shop and amount fields that this prompt
            // hides, leaving only the title and the two buttons.
            mct.setVisibility(View.GONE);
            shop.setVisibility(View.GONE);
            money.setVisibility(View.GONE);
            btnCancel.setText("取消");
            btnSubmit.setText("确定");
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BigDecimal b = new BigDecimal(item.getString("MenuPrice"));
                        BigDecimal sum = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                        CloudMenuListAdapter.priceSum = sum.subtract(b).doubleValue();

                        if (item.getInt("goodsNum") - 1 > 0) {
                            item.put("count", 1);
                            item.put("goodsNum", item.getInt("goodsNum") - 1);
                        } else {
                            item.put("count", 0);
                            item.put("goodsNum", 0);
                        }
                        // The label shows num minus one without changing num; num itself is
                        // recomputed from totalList further down.
                        goodsNum.setText("共有" + (num - 1) + "件商品");
                        totalPrice.setText("合计:" + CloudMenuListAdapter.priceSum + "元");
                        if (IsFirstBuy.equals("IsFirstBuy") && IsZCFirstBuy.equals("1")) {
                            AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(firstPrice) + "元");
                        } else if (IsZCHowMuchLess.equals("1")) {
                            if (CloudMenuListAdapter.priceSum >= Double.parseDouble(Man)) {
                                lv_youhui.setVisibility(View.VISIBLE);
                                AllPrice.setText(CloudMenuListAdapter.priceSum - Double.parseDouble(Jian) + "元");
                            } else {
                                lv_youhui.setVisibility(View.GONE);
                                AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                            }
                        } else {
                            AllPrice.setText(CloudMenuListAdapter.priceSum + "元");
                        }
                        if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {
                        } else {
                            item.getJSONArray("AttrList").getJSONObject(j).put("count", item.getJSONArray("AttrList").getJSONObject(j).getInt("count") - 1);
                        }


                        int pos = item.getInt("position");
                        int childPos = item.getInt("childPosition");
                        acmList.totalList.getJSONObject(pos).getJSONArray("MenuList").put(childPos, item);
                        Log.d("", "totalList:" + acmList.totalList);
                        ActivityCloudMenuList.cla.notifyDataSetChanged();
                        if (pos == MenuClassListAdapter.cur_pos) {
                            ActivityCloudMenuList.childcla.setDatas(acmList.totalList.getJSONObject(pos).getJSONArray("MenuList"));
                        }


                        // Recounts num and rebuilds the item list from totalList, dropping
                        // zero-count attributes as onCreate does. Those AttrList arrays are
                        // rewritten in place, so the attribute row that was just removed is
                        // missing from the rebuilt rows.
                        JSONArray jsonList = new JSONArray();

                        // 重新统计商品件数
                        num = 0;
                        for (int i = 0; i < acmList.totalList.length(); ++i) {
                            try {
                                JSONArray list = acmList.totalList.getJSONObject(i).getJSONArray("MenuList");
                                for (int j = 0; j < list.length(); ++j) {
                                    JSONObject json = list.getJSONObject(j);
                                    if (json.getInt("count") > 0) {
                                        num += json.getInt("goodsNum");
                                        JSONArray array = new JSONArray();
                                        for (int c = 0; c < json.getJSONArray("AttrList").length(); ++c) {

                                            if (json.getJSONArray("AttrList").getJSONObject(c).getInt("count") > 0) {
                                                array.put(json.getJSONArray("AttrList").getJSONObject(c));
                                            }
                                        }
                                        json.put("AttrList", array);
                                        jsonList.put(json);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When nothing is left in the cart, acmList.lv_bottom is hidden and this
                        // screen finishes. Otherwise the rows are rebuilt for the items that
                        // remain.
                        if (jsonList.length() == 0) {
                            acmList.lv_bottom.setVisibility(View.GONE);
                            finish();
                        } else {
                            reflashKeyList(jsonList);

                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, e.getMessage());
                    }
                    conflictBuilder.dismiss();
                }
            });

            // Cancel changes nothing: the unit stays in the cart and the totals are left as they
            // were.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conflictBuilder.dismiss();
                }
            });


        } catch (JSONException e) {
            ToastUtil.showLongToast(mActivity, e.getMessage());
        }
    }


    /**
     * 加载配送时间和默认地址的异步任务
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a wait dialog, which onPostExecute dismisses on every path.
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Posts the member id from shared preferences together with the server key. Any
            // failure, including a reply that is not JSON, is logged and returns null, which
            // onPostExecute reports as a response error.
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);

                String Url = "http://203.0.113.10:8010/app/CloudMenuPeiSongTime.ashx";
                String resJson = HttpUtils.postByHttpClient(mActivity, Url, uid, key);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // A status of true comes with DefaultAddress and PsTime; a status of false
                    // comes with a msg that is shown as a toast.
                    boolean flag = response.getBoolean("status");
                    if (flag) {

                        // DefaultAddress is read before PsTime, so a reply without DefaultAddress
                        // throws before psTime is assigned, and the time row then reports that
                        // delivery is not available.
                        JSONArray defAddress = response.getJSONArray("DefaultAddress");


                        psTime = response.getJSONObject("PsTime");

                        // Only the first default address is used; it fills the same fields and
                        // addressId that a picker result would.
                        if (defAddress == null || defAddress.length() == 0) {
                            lv_hasAddress.setVisibility(View.GONE);
                            txtnoAddress.setVisibility(View.VISIBLE);
                        } else {
                            lv_hasAddress.setVisibility(View.VISIBLE);
                            txtnoAddress.setVisibility(View.GONE);
                            addressId = defAddress.getJSONObject(0).getString("AddressID");
                            txtName.setText(defAddress.getJSONObject(0).getString("LinkName"));
                            txtPhone.setText(defAddress.getJSONObject(0).getString("LinkPhone"));
                            String address = defAddress.getJSONObject(0).getString("ProvinceName") +
                                    defAddress.getJSONObject(0).getString("CityName") +
                                    defAddress.getJSONObject(0).getString("AreaName") +
                                    defAddress.getJSONObject(0).getString("Address");
                            txtAddress.setText(address);
                        }
                        // The first slot in TimesList is preselected by setting both date and
                        // Time, so a timed order can be submitted without opening the slot dialog.
                        if (psTime == null || psTime.getJSONArray("TimesList") == null || psTime.getJSONArray("TimesList").length() == 0) {

                        } else {
                            date = psTime.getString("Date");
                            Time = psTime.getJSONArray("TimesList").getJSONObject(0).getString("Time");
                            arriveTime.setText("今天 " + psTime.getJSONArray("TimesList").getJSONObject(0).getString("Time"));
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
     * 提交外卖订单的异步任务
     */
    private class AddOrderDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Builds the order request from the member id, the server key, the shop id, the goods
            // JSON and the five user values in params. Fixed fields mark it as a delivery order
            // (isWaiMai "1") with an empty seat, person count and booking time.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
                        Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair goods = new BasicNameValuePair("goods", params[0]);
                NameValuePair seatId = new BasicNameValuePair("seatId", "");
                NameValuePair cloudMenuPerson = new BasicNameValuePair("cloudMenuPerson", "");
                NameValuePair bookDateTime = new BasicNameValuePair("bookDateTime", "");
                NameValuePair isWaiMai = new BasicNameValuePair("isWaiMai", "1");
                NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", shopId);
                NameValuePair peiSongTime = new BasicNameValuePair("peiSongTime", params[1]);
                NameValuePair remark = new BasicNameValuePair("remark", params[2]);
                NameValuePair linkName = new BasicNameValuePair("linkName", params[3]);
                NameValuePair linkPhone = new BasicNameValuePair("linkPhone", params[4]);
                NameValuePair address = new BasicNameValuePair("address", params[5]);

                String addMessageUrl = "http://203.0.113.10:8010/app/AddCloudMenuOrder_3.ashx";
                String resJson = HttpUtils.postByHttpClient(mActivity, addMessageUrl, uid, key, merchantShopId,
                        goods, seatId, cloudMenuPerson, bookDateTime, isWaiMai, peiSongTime, remark, linkName,
                        linkPhone, address);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // Each failure path, whether there is no response, the status is false or the JSON is
            // bad, enables the submit button again so the user can retry.
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
                btnSubmit.setEnabled(true);
            } else {
                try {
                    boolean status = response.getBoolean("status");
                    // On success the new CloudMenuOrderId is passed to the payment screen together
                    // with the shop id and IsSelectSeat "2", and the menu screen is finished; this
                    // screen is not finished here.
                    if (status) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        String orderId = response.getString("CloudMenuOrderId");
                        NameValuePair ShopId = new BasicNameValuePair("shopId", shopId);
                        NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
                        NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat", "2");
                        IntentUtil.pushActivityAndValues(mActivity, ActivityMenuOrderPay.class, ShopId, OrderId,
                                isSelectSeat);
                        acmList.finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        btnSubmit.setEnabled(true);
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    btnSubmit.setEnabled(true);
                }
            }

        }

    }

    /**
     * Adapter over the TimesList array for the slot dialog. Each element is a JSON object whose
     * Time string is shown on one row, and getItem returns that object to the click listener.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context context;
        private JSONArray itemList;

        private MyListAdapter(Context context, JSONArray itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // A JSONException gives null instead of being passed on to the caller.
                return itemList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                JSONObject item = itemList.getJSONObject(position);
                // Reuses convertView when the ListView offers one and inflates the row layout only
                // when it does not.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.search_list_item, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text1);
                textView.setText(item.getString("Time"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
