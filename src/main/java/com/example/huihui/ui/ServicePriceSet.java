/*
 * Runs a form screen for the price and sale terms of a service. It collects the shelf time, the
 * original and current prices, the commission rate, a validity range, the quantity and the return,
 * reservation and delivery flags, then opens ServicePosterActivity with them. onCreate first calls
 * init, which finds the views and, when a "svcInfo" extra is given, fills them from that JSON. It
 * then attaches listeners and parses the "registInfo" extra into the shared registInfo object. The
 * date fields open a wheel dialog through selectDateAndTime, which uses the shared type field to
 * choose its target. onClick checks the fields in a fixed order, merges them into registInfo and
 * moves to the next screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.SwitchButton;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务消费设置
 *
 */
public class ServicePriceSet extends BaseActivity implements OnClickListener {


    /**
     * Tag for every Log call in this activity.
     */
    private static String TAG = ServicePriceSet.class.getSimpleName();
    private Activity mActivity = this;
    /**
     * Replaced in onCreate by the parsed "registInfo" extra. onClick adds the form values to it
     * and forwards it whole. If parsing fails, it stays the empty object created here.
     */
    private JSONObject registInfo = new JSONObject();
    private EditText etUnderDate,etPriceOld,etPriceNow,etBackRate,etVaildDateS,etVaildDateE,etNumber;
    private CheckBox cbIsExpiredReturn,cbIsAnyTimeReturn,cbIsReservation,cbIsDeliver;
    private SwitchButton fullseed_button;//全返按钮
    private TextView seedActivitytxt,zhouqitxt ;//是否参加全返活动
    /**
     * type names the date field the picker targets: "underDate", "start", or anything else for the
     * end date. The date click listeners set it before the picker opens, and the dialog's OK
     * handler reads it again later. IsSpecial comes from the "isSpecial" key, and only the exact
     * text "True" counts as special.
     */
    private String type,IsSpecial,isWuliu;//是哪一个开始或者结
    /**
     * SvcInfo is the raw "svcInfo" extra. When it is null or empty, the form is for a new service.
     * Otherwise init prefills the form from it and onClick forwards it together with Type.
     */
    private String SvcInfo,Type,svcId;//从卖出商品管理传递过来的服务商品信息
    /**
     * Each of these is set to "1" or "0" from its checkbox in onClick, just before being stored.
     */
    private String isAnyTimeReturn,isExpiredReturn,isReservation;//是否随时退、过期退、可预约
    private JSONObject svcInfo;//接受传过来的json对象
    private LinearLayout fullback_layout,fullmoney_layout;//全返周期 全返金额
    private DateFormat dateFormat;
    private WheelMain wheelMain;
    /**
     * These are only starting values, because each date field's click listener overwrites hasTime
     * and format before calling selectDateAndTime.
     */
    private String hasTime = "Date";//含有时间的标识
    private String format = "yy-MM-dd";//时间格式
    private String fregiht;//物流费
    /**
     * Choices for the cycle dialog; the chosen entry's text is copied into zhouqitxt as shown.
     */
    private  String[] zhouqis = {"5.76年","4.78年","1.83","1.71"};
    private Spinner spinner2;
    private ArrayAdapter adapter2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_consume_set);
        ExitApplication.getInstance().addActivity(this);
        setTitleColor();
        setBackButtonListener();
        setView();
        // init assigns the view fields that the listener setup below dereferences, so it must run
        // first.
        init();
        // This string is parsed into registInfo further down, after the switch and cycle listeners
        // are attached.
        String registInfoStr = getIntent().getStringExtra("registInfo");
        fullseed_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch shows or hides the cycle and amount layouts together, and updates the
                // label to match.
                if(isChecked){
                    seedActivitytxt.setText("支持全返付活动");
                    fullback_layout.setVisibility(View.VISIBLE);//全返周期
                    fullmoney_layout.setVisibility(View.VISIBLE);//全返金额
                }else{
                    seedActivitytxt.setText("不支持全返付活动");
                    fullback_layout.setVisibility(View.GONE);//全返周期
                    fullmoney_layout.setVisibility(View.GONE);//全返金额
                }
            }
        });
        zhouqitxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice dialog with the first entry preselected; tapping any entry applies
                // it and closes the dialog.
                new AlertDialog.Builder(mActivity).setTitle("全选择全返周期")
                        .setSingleChoiceItems(zhouqis, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The toast shows the zero-based index, so picking the second
                                // entry shows 1.
                                ToastUtil.showLongToast(mActivity, "您选择了" + which);
                                zhouqitxt.setText(zhouqis[which]);
                                dialog.dismiss();
                            }

                        }).show();
            }
        });
        try {
            // If parsing or reading "isSpecial" throws JSONException, the stack trace is printed
            // and the rest of this block is skipped.
            registInfo = new JSONObject(registInfoStr);
            IsSpecial = registInfo.getString("isSpecial");
            Log.d(TAG, "IsSpecial:"+IsSpecial);
            // Special merchants get the rate preset to 0. The rate watcher is attached only
            // further down, so neither this value nor one prefilled by init is checked by it.
            if(IsSpecial.equals("True")){
                etBackRate.setText("0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shelf-time field uses "DateAndTime" mode, so its wheel also offers hour and minute.
        // The validity fields use date only.
        etUnderDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type="underDate";
                hasTime = "DateAndTime";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime,format);
            }
        });

        etVaildDateS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type="start";
                hasTime = "Date";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime,format);
            }
        });

        etVaildDateE.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type="end";
                hasTime = "Date";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime,format);
            }
        });

        // Keeps non-special merchants from entering a zero commission rate while they type.
        etBackRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!etBackRate.getText().toString().trim().equals("")){
                    int number = Integer.parseInt(etBackRate.getText().toString().trim());
                    // Example: a non-special merchant types "0" or "00", which parses to 0, so the
                    // field is reset to "1". That setText fires the watcher again, now with 1, so
                    // it stops there.
                    if(!IsSpecial.equals("True") && number==0){
                        ToastUtil.showLongToast(mActivity, "您还不是特殊商户，返利比例不能为0");
                        etBackRate.setText("1");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                           int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        cbIsDeliver.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            }});
        // The verify button sends its clicks to this activity's onClick.
        Button btn_next = (Button) findViewById(R.id.btnVerify);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in nested order: shelf time, prices, rate, start date, end date,
        // quantity. Only the first empty field produces a toast, and nothing is stored or sent
        // until all are filled. A JSONException from put is caught below.
        try {
            String underDate = etUnderDate.getText().toString().trim();
            if(TextUtils.isEmpty(underDate)){
                showLongToast("请选择下架时间");
            }else{
                String priceOld = etPriceOld.getText().toString().trim();
                if (TextUtils.isEmpty(priceOld)){
                    showLongToast("请输入原价格");
                }else{
                    String priceNow = etPriceNow.getText().toString().trim();
                    if(TextUtils.isEmpty(priceNow)){
                        showLongToast("请输入城与城价格");
                    }else{
                        String backRate = etBackRate.getText().toString().trim();
                        if(TextUtils.isEmpty(backRate)){
                            showLongToast("请输入返利比例");
                        }else{
                            String vaildDateS = etVaildDateS.getText().toString().trim();
                            if(TextUtils.isEmpty(vaildDateS)){
                                showLongToast("请输入开始日期");
                            }else{
                                String vaildDateE = etVaildDateE.getText().toString().trim();
                                if(TextUtils.isEmpty(vaildDateE)){
                                    showLongToast("请输入结束日期");
                                }else{
                                    String number = etNumber.getText().toString().trim();
                                    if(TextUtils.isEmpty(number)){
                                        showLongToast("请输入产品数量");
                                    }else{
                                        // Each checkbox becomes the string "1" when checked or "0"
                                        // when not.
                                        if(cbIsAnyTimeReturn.isChecked()){
                                            isAnyTimeReturn = "1";
                                        }else {
                                            isAnyTimeReturn = "0";
                                        }

                                        if(cbIsExpiredReturn.isChecked()){
                                            isExpiredReturn = "1";
                                        }else{
                                            isExpiredReturn ="0";
                                        }

                                        if(cbIsReservation.isChecked()){
                                            isReservation = "1";
                                        }else {
                                            isReservation = "0";
                                        }
                                        if(cbIsDeliver.isChecked()){
                                            isWuliu ="1";
                                        }else {
                                            isWuliu = "0";
                                        }
                                        // put overwrites same-named keys, so tapping again after
                                        // an edit replaces the earlier values. These keys are
                                        // mostly lowercase camel case, while "IsWuLiu" and the
                                        // keys read from svcInfo in init are capitalized.
                                        registInfo.put("shelfTime",underDate);
                                        registInfo.put("originalPrice",priceOld);
                                        registInfo.put("price",priceNow);
                                        registInfo.put("commissionRate",backRate);
                                        registInfo.put("keyVaildDateS",vaildDateS);
                                        registInfo.put("keyVaildDateE",vaildDateE);
                                        registInfo.put("quantity",number);
                                        registInfo.put("isAnyTimeReturn",isAnyTimeReturn);
                                        Log.d(TAG, "isAnyTimeReturn:"+isAnyTimeReturn);
                                        registInfo.put("isExpiredReturn",isExpiredReturn);
                                        registInfo.put("isReservation",isReservation);
                                        registInfo.put("IsWuLiu",isWuliu);

                                        // The whole object travels as one string extra named
                                        // "registInfo".
                                        NameValuePair registInfoP = new BasicNameValuePair("registInfo", registInfo.toString());
                                        // For a new service only registInfo is passed on. When
                                        // editing or viewing, the original svcInfo string and the
                                        // type are forwarded as well.
                                        if(SvcInfo == null || SvcInfo.equals("")){
                                            IntentUtil.pushActivityAndValues(mActivity, ServicePosterActivity.class, registInfoP);
                                        }else{
                                            NameValuePair svcInfo = new BasicNameValuePair("svcInfo", SvcInfo.toString());
                                            NameValuePair type = new BasicNameValuePair("type",Type);
                                            IntentUtil.pushActivityAndValues(mActivity, ServicePosterActivity.class,registInfoP,svcInfo,type);
                                        }


                                    }
                                }
                            }
                        }

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Finds every form view, stores the "svcInfo" and "type" extras, prefills the form when
     * svcInfo exists, and locks the fields in detail mode.
     */
    private void init() {
        try {
            //全返按钮
            fullseed_button=(SwitchButton)findViewById(R.id.seed_button);
            //是否参加全返活动
            seedActivitytxt =findViewById(R.id.txtSeedActivity);
            //全反周期和金额
            fullback_layout=findViewById(R.id.lv_full_back);
            fullmoney_layout=findViewById(R.id.lv_fullmoney);
            zhouqitxt= (TextView) findViewById(R.id.zhouqi);
            //下架时间
            etUnderDate = (EditText)findViewById(R.id.etUnderDate);
            //原价格
            etPriceOld = (EditText)findViewById(R.id.etPriceOld);
            //城与城价格
            etPriceNow = (EditText)findViewById(R.id.etPriceNow);
            //返利比例
            etBackRate = (EditText)findViewById(R.id.etBackRate);
            //有效期范围
            etVaildDateS = (EditText)findViewById(R.id.etVaildDateS);
            etVaildDateE = (EditText)findViewById(R.id.etVaildDateE);
            //数量
            etNumber = (EditText)findViewById(R.id.etNumber);
            //是否支持过期退
            cbIsExpiredReturn = (CheckBox)findViewById(R.id.cbIsExpiredReturn);
            cbIsAnyTimeReturn = (CheckBox)findViewById(R.id.cbIsAnyTimeReturn);
            cbIsReservation = (CheckBox)findViewById(R.id.cbIsReservation);
            cbIsDeliver = (CheckBox)findViewById(R.id.cbIsDeliver);
            //服务信息
            SvcInfo = getIntent().getStringExtra("svcInfo");
            Type = getIntent().getStringExtra("type");
            // With no service info the fields are left blank for a new entry.
            if(SvcInfo == null || SvcInfo.equals("")){

            }else{
                // getString throws JSONException when a key is missing, which skips the remaining
                // prefill and the detail-mode lock below.
                svcInfo = new JSONObject(SvcInfo);
                svcId = svcInfo.getString("ServiceID");
                etUnderDate.setText(svcInfo.getString("ShelfTime"));
                etPriceOld.setText(svcInfo.getString("OriginalPrice"));
                etPriceNow.setText(svcInfo.getString("Price"));
                etBackRate.setText(svcInfo.getString("CommissionRate"));
                etVaildDateS.setText(svcInfo.getString("KeyVaildDateS"));
                etVaildDateE.setText(svcInfo.getString("KeyVaildDateE"));
                etNumber.setText(svcInfo.getString("Quantity"));
                // The return and reservation flags arrive as "Yes", but IsWuLiu arrives as "1".
                // Any other value leaves the checkbox at its layout default.
                if(svcInfo.getString("IsExpiredReturn").equals("Yes")){
                    cbIsExpiredReturn.setChecked(true);
                }
                if(svcInfo.getString("IsAnyTimeReturn").equals("Yes")){
                    cbIsAnyTimeReturn.setChecked(true);
                }
                if(svcInfo.getString("IsReservation").equals("Yes")){
                    cbIsReservation.setChecked(true);
                }
                if(svcInfo.getString("IsWuLiu").equals("1")){
                    cbIsDeliver.setChecked(true);
                }
            }
            // Detail mode disables the seven text fields and three of the checkboxes. Disabled
            // views deliver no clicks, so the date pickers cannot open.
            if(Type!= null && Type.equals("detail")){
                etUnderDate.setEnabled(false);
                etPriceOld.setEnabled(false);
                etPriceNow.setEnabled(false);
                etBackRate.setEnabled(false);
                etVaildDateS.setEnabled(false);
                etVaildDateE.setEnabled(false);
                etNumber.setEnabled(false);
                cbIsExpiredReturn.setEnabled(false);
                cbIsAnyTimeReturn.setEnabled(false);
                cbIsReservation.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 选择时间日期
     */
    private void selectDateAndTime(String hasTime,String format){
        // Builds a wheel picker dialog that starts at the target field's current value and writes
        // the chosen value back to the field named by type.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(mActivity);
        // The wheel is built in the mode given by hasTime, and the screen height is handed to it
        // before it is set up.
        wheelMain = new WheelMain(timepickerview,hasTime);
        wheelMain.screenheight = screenInfo.getHeight();
        String time;
        // Reads the text of the field that type points at. Any value other than "underDate" or
        // "start" reads the end-date field.
        if(type.equals("underDate")){
            time = etUnderDate.getText().toString();
        }else if(type.equals("start")){
            time = etVaildDateS.getText().toString();
        }else{
            time = etVaildDateE.getText().toString();
        }
        // The calendar starts at the current moment and is replaced only when the field's text
        // matches format. An empty field therefore opens the wheel at today.
        Calendar calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(format);
        if (JudgeDate.isDate(time,format)) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and it is passed to the wheel unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // Three modes: date and time, date only, or, for any other hasTime, time only.
        if (hasTime.equals("DateAndTime")) {
            wheelMain.initDateTimePicker(year,month,day,hour,min);
        } else if (hasTime.equals("Date")) {
            wheelMain.initDateTimePicker(year,month,day);
        } else {
            wheelMain.initDateTimePicker(hour,min);
        }

        new AlertDialog.Builder(mActivity).setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the shelf time, the wheel text is parsed as "yyyy-MM-dd HH:mm" and
                        // now is subtracted in milliseconds. Integer division by 86,400,000 must
                        // be positive. Example: 30 hours ahead is 108,000,000 ms, which gives 1
                        // and is accepted; 23 hours gives 0, and a past time gives 0 or less, so
                        // both are rejected with the toast. Text that fails to parse leaves the
                        // field unchanged.
                        if(type.equals("underDate")){
                            try {
                                Date now = new Date();
                                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                long time = sd.parse(wheelMain.getTime()).getTime()-now.getTime();
                                Log.d(TAG, "time:"+time);
                                if(time/24/60/60/1000>0){
                                    etUnderDate.setText(wheelMain.getTime());
                                }else{
                                    showLongToast("下架时间距离现在不能小于24小时");
                                }
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }
                        }else if(type.equals("start")){
                            // Start and end dates are written as the wheel returns them, with no
                            // comparison to each other.
                            etVaildDateS.setText(wheelMain.getTime());
                        }else{
                            etVaildDateE.setText(wheelMain.getTime());
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows a reminder toast only when the spinner's first item is selected; other positions do
     * nothing.
     */
    class SpinnerXMLSelectedListener implements OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if( position == 0 ){

                ToastUtil.showLongToast(mActivity, "亲、请最后选择全返周期；更改全返金额后全返周期也要改动。");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
