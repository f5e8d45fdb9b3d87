/*
 * Collects the timing, location and participant limits of a gathering, merges them into JSON
 * handed over from the previous screen, and posts the result to the server. The registInfo JSON
 * from the intent carries the data: onClick validates the form, copies each field into it, and
 * JuhuiSubmitTask sends it in the background. A non-empty activityInfo extra switches to edit
 * mode, where init prefills the form, the task sends that ActivityID with operation "2" instead of
 * "0" and "1", and success opens PublishedActivity with type "edit". Date and time fields pass
 * their choice to selectDateAndTime through the shared type, hasTime and format fields, and the
 * three location fields get their picker results back through onActivityResult.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起聚会时间设置
 */
public class JuhuiTimeSet extends BaseActivity implements OnClickListener {
    private static String TAG = "JuhuiTimeSet";
    private Activity mActivity = JuhuiTimeSet.this;
    /**
     * Holds the data from the previous screen, replaced in onCreate by the parsed "registInfo"
     * extra; onClick adds this screen's fields and JuhuiSubmitTask reads all of them back out.
     */
    private JSONObject registInfo = new JSONObject();

    private WheelMain wheelMain;
    private EditText etEndtime;
    private EditText etDateS;
    private EditText etDateE;
    private EditText etTimeS;
    private EditText etTimeE;
    private EditText etCity;
    private EditText etArea;
    private EditText etMerchant;
    private EditText etAddress;
    private EditText etPeopleMin;
    private EditText etPeopleMax;
    private EditText etOldMin;
    private EditText etOldMax;
    private EditText etSex;


    /**
     * Server ids for the chosen city, area and merchant district, set by onActivityResult or by
     * the edit-mode prefill; the displayed names live only in the EditTexts.
     */
    private String cityId;
    private String areaId;
    private String townId;
    /**
     * Snapshots of the city and area text taken when a picker is opened, so the TextWatchers can
     * tell whether the picker result actually changed the selection.
     */
    private String cityName;
    private String areaName;
    /**
     * Raw "activityInfo" extra; a non-null, non-empty value marks edit mode, and activityInfo
     * below is its parsed form.
     */
    private String ActivityInfo;
    private JSONObject activityInfo;

    /**
     * Request code of the picker launched last, which tells onActivityResult which field the
     * result belongs to: 101 city, 102 area, 103 merchant.
     */
    private int reqCode;

    private DateFormat dateFormat;
    /**
     * Picker state written by each date or time click listener just before selectDateAndTime runs;
     * type names the target EditText and is read again when the dialog's OK button is pressed.
     */
    private String type;
    private String hasTime = "Date";
    private String format = "yy-MM-dd";

    /**
     * Cached sex-choice dialog, built once by getSelectDialog and reused on later clicks.
     */
    private AlertDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planning_time_set);
        ExitApplication.getInstance().addActivity(this);
        setTitleColor();
        setBackButtonListener();
        setView();

        // Parses the handed-over JSON; if parsing fails, the empty registInfo created at
        // declaration stays in place.
        String registInfoStr = getIntent().getStringExtra("registInfo");

        try {
            registInfo = new JSONObject(registInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // init binds the views before any listener below is attached, so its edit-mode prefill of
        // etCity and etArea runs before the TextWatchers exist and cannot clear the prefilled area
        // and merchant.
        init();

        // Each date field uses hasTime "Date" with "yy-MM-dd", and each time field uses "Time"
        // with "HH:mm"; the same format is used to parse the field's current text and is expected
        // back from the wheel.
        etEndtime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "etEndtime";
                hasTime = "Date";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime, format);
            }
        });

        etDateS.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "etDateS";
                hasTime = "Date";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime, format);
            }
        });

        etDateE.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "etDateE";
                hasTime = "Date";
                format = "yy-MM-dd";
                selectDateAndTime(hasTime, format);
            }
        });

        etTimeS.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "etTimeS";
                hasTime = "Time";
                format = "HH:mm";
                selectDateAndTime(hasTime, format);
            }
        });

        etTimeE.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "etTimeE";
                hasTime = "Time";
                format = "HH:mm";
                selectDateAndTime(hasTime, format);
            }
        });

        etCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current city before the picker opens; if the picker returns the same
                // name, the TextWatcher below leaves area and merchant alone.
                cityName = etCity.getText().toString();
                reqCode = 101;
                NameValuePair type = new BasicNameValuePair("type", "city");

                IntentUtil.pushActivityForResult(mActivity,SelectOneCity.class,reqCode, type);
            }
        });

        etCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the dependent fields only when a picker returned a different city, for
                // example "A" recorded on click and "B" set by onActivityResult; a null cityName
                // means no city picker was opened yet.
                if (cityName == null || s.toString().equals(cityName)) {
                    return;
                } else {
                    etArea.setText("");
                    etMerchant.setText("");
                }
            }
        });

        etArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                areaName = etArea.getText().toString();
                cityName = etCity.getText().toString();
                reqCode = 102;
                // getText().toString() does not return null, so this check is in effect an
                // emptiness test; the area list is requested by passing the selected cityId with
                // type "area".
                if (cityName!=null&&!cityName.equals("")) {
                    NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
                    NameValuePair type = new BasicNameValuePair("type", "area");

                    IntentUtil.pushActivityForResult(mActivity,SelectCityActivity.class,reqCode,CityId, type);
                } else {
                    showLongToast("请先选择城市");
                }
            }
        });

        etArea.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule one level down: a different area clears the merchant field, while the
                // same area or no recorded areaName keeps it.
                if (areaName == null || s.toString().equals(areaName)) {
                    return;
                } else {
                    etMerchant.setText("");
                }
            }
        });

        etMerchant.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                areaName = etArea.getText().toString();
                reqCode = 103;
                // The merchant picker needs an area first and is queried with the stored areaId
                // and type "merchant" through the same SelectCityActivity.
                if (areaName!=null&&!areaName.equals("")) {
                    NameValuePair AreaId = new BasicNameValuePair("areaId", areaId);
                    NameValuePair type = new BasicNameValuePair("type", "merchant");

                    IntentUtil.pushActivityForResult(mActivity,SelectCityActivity.class,reqCode,AreaId, type);
                } else {
                    showLongToast("请先选择区域");
                }
            }
        });

        etSex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSelectDialog().show();
            }
        });

        Button btn_next = (Button) findViewById(R.id.btnVerify);
        btn_next.setOnClickListener(this);
    }


    /**
     * Submit handler for btnVerify: checks each field in screen order, stops at the first empty
     * one with a toast, and only then writes anything to registInfo and starts the upload.
     */
    @Override
    public void onClick(View v) {
        try {
            // Values are trimmed before the empty test, so a field holding only spaces counts as
            // empty.
            String endTime = etEndtime.getText().toString().trim();
            if (TextUtils.isEmpty(endTime)) {
                showLongToast("请输入报名截止日期");
                return;
            }

            String dateS = etDateS.getText().toString().trim();
            if (TextUtils.isEmpty(dateS)) {
                showLongToast("请输入开始日期");
                return;
            }

            String dateE = etDateE.getText().toString().trim();
            if (TextUtils.isEmpty(dateE)) {
                showLongToast("请输入结束日期");
                return;
            }

            String timeS = etTimeS.getText().toString().trim();
            if (TextUtils.isEmpty(timeS)) {
                showLongToast("请输入开始时间");
                return;
            }

            String timeE = etTimeE.getText().toString().trim();
            if (TextUtils.isEmpty(timeE)) {
                showLongToast("请输入结束时间");
                return;
            }

            String city = etCity.getText().toString().trim();
            if (TextUtils.isEmpty(city)) {
                showLongToast("请选择城市");
                return;
            }

            String area = etArea.getText().toString().trim();
            if (TextUtils.isEmpty(area)) {
                showLongToast("请选择地区");
                return;
            }

            String merchant = etMerchant.getText().toString().trim();
            if (TextUtils.isEmpty(merchant)) {
                showLongToast("请选择商圈");
                return;
            }

            String address = etAddress.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                showLongToast("请输入详细地址");
                return;
            }

            String peopleMin = etPeopleMin.getText().toString().trim();
            if (TextUtils.isEmpty(peopleMin)) {
                showLongToast("请输入最小人数");
                return;
            }

            String peopleMax = etPeopleMax.getText().toString().trim();
            if (TextUtils.isEmpty(peopleMax)) {
                showLongToast("请输入最多人数");
                return;
            }

            String oldMin = etOldMin.getText().toString().trim();
            if (TextUtils.isEmpty(oldMin)) {
                showLongToast("请输入最小年龄");
                return;
            }

            String oldMax = etOldMax.getText().toString().trim();
            if (TextUtils.isEmpty(oldMax)) {
                showLongToast("请输入最大年龄");
                return;
            }

            String sex = etSex.getText().toString().trim();
            if (TextUtils.isEmpty(sex)) {
                showLongToast("请选择性别");
                return;
            }else{
                // Converts the displayed label to the server value: "男" becomes "Male", "女"
                // becomes "Female", "不限" becomes an empty string, and any other text is sent as
                // typed.
                if ("男".equals(sex)) {
                    sex = "Male";
                }else if ("女".equals(sex)) {
                    sex = "Female";
                }else if ("不限".equals(sex)) {
                    sex = "";
                }
            }

            // Dates and times are stored exactly as displayed, so in "yy-MM-dd" and "HH:mm"; the
            // location is sent as the picker ids, not the visible names.
            registInfo.put("regStopTime", endTime);
            registInfo.put("actStartDate", dateS);
            registInfo.put("actEndDate", dateE);
            registInfo.put("actStartTime", timeS);
            registInfo.put("actEndTime", timeE);
            registInfo.put("cityIDTxt", cityId);
            registInfo.put("areaIDTxt", areaId);
            registInfo.put("districtIDTxt", townId);
            registInfo.put("address", address);

            registInfo.put("peoperNumMin", peopleMin);
            registInfo.put("peoperNumMax", peopleMax);
            registInfo.put("ageMin", oldMin);
            registInfo.put("ageMax", oldMax);
            registInfo.put("sexTxt", sex);

            // The two task arguments become actId and operation: the existing ActivityID with "2"
            // when editing, or "0" with "1" for a new gathering.
            if (ActivityInfo!=null&&!ActivityInfo.equals("")) {
                new JuhuiSubmitTask().execute(activityInfo.getString("ActivityID"),"2");
            }else {
                new JuhuiSubmitTask().execute("0","1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every EditText and, in edit mode, fills the form from the activityInfo JSON; a
     * JSONException there is printed and leaves the rest of the prefill undone.
     */
    private void init() {
        try {
            etEndtime = (EditText) findViewById(R.id.etEndtime);
            etDateS = (EditText) findViewById(R.id.etDateS);
            etDateE = (EditText) findViewById(R.id.etDateE);
            etTimeS = (EditText) findViewById(R.id.etTimeS);
            etTimeE = (EditText) findViewById(R.id.etTimeE);
            etCity = (EditText) findViewById(R.id.etCity);
            etArea = (EditText) findViewById(R.id.etArea);
            etMerchant = (EditText) findViewById(R.id.etMerchant);
            etAddress = (EditText) findViewById(R.id.etAddress);
            etPeopleMin = (EditText) findViewById(R.id.etPeopleMin);
            etPeopleMax = (EditText) findViewById(R.id.etPeopleMax);
            etOldMin = (EditText) findViewById(R.id.etOldMin);
            etOldMax = (EditText) findViewById(R.id.etOldMax);
            etSex = (EditText) findViewById(R.id.etSex);

            ActivityInfo = getIntent().getStringExtra("activityInfo");
            if (ActivityInfo!=null&&!ActivityInfo.equals("")) {
                activityInfo = new JSONObject(ActivityInfo);
                etEndtime.setText(activityInfo.getString("RegStopTime"));
                etDateS.setText(activityInfo.getString("ActStartDate"));
                etDateE.setText(activityInfo.getString("ActEndDate"));
                etTimeS.setText(activityInfo.getString("ActStartTime"));
                etTimeE.setText(activityInfo.getString("ActEndtTime"));
                // AddressDetail holds the city, area and merchant names separated by spaces, taken
                // here as the first three tokens; the matching ids come from separate keys below.
                String[] str = activityInfo.getString("AddressDetail").split(" ");
                etCity.setText(str[0]);
                etArea.setText(str[1]);
                etMerchant.setText(str[2]);
                cityId = activityInfo.getString("CityID");
                areaId = activityInfo.getString("AreaID");
                townId = activityInfo.getString("DistrictID");
                etAddress.setText(activityInfo.getString("Address"));
                etPeopleMin.setText(activityInfo.getString("PeoperNumMin"));
                etPeopleMax.setText(activityInfo.getString("PeoperNumMax"));
                etOldMin.setText(activityInfo.getString("AgeMin"));
                etOldMax.setText(activityInfo.getString("AgeMax"));
                // Reverses the submit mapping: "Male" shows "男", "Female" shows "女", and any other
                // value, including an empty one, shows "不限".
                if (activityInfo.getString("Sex").equals("Male")) {
                    etSex.setText("男");
                }else if (activityInfo.getString("Sex").equals("Female")) {
                    etSex.setText("女");
                }else{
                    etSex.setText("不限");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the dialog lazily and returns the same instance afterwards, so its list and listeners
     * are created only once.
     */
    private AlertDialog getSelectDialog(){
        if (dialog != null) {
            return dialog;
        }
        // Wraps the activity in the platform light theme, and the adapter and builder both use
        // this context so the dialog is drawn in that theme.
        Context ctx = new ContextThemeWrapper(this,android.R.style.Theme_Light);
        // 抛出一个对话框给用户选择
        String cancel = "取消";
        String[] datas =  {"男", "女", "不限"};
        ListAdapter adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datas);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("请选择");
        // A checked item of -1 means no row is preselected; picking a row closes the dialog at
        // once, without a confirm step.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index follows the order of datas, so 0, 1 and 2 map to the same three labels
                // that onClick translates for the server.
                switch (which) {
                case 0:// 男
                    etSex.setText("男");
                    break;
                case 1:// 女
                    etSex.setText("女");
                    break;
                case 2:// 不限
                    etSex.setText("不限");
                    break;
                default:
                    break;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;
    }

    // 日期和时间选择器
    private void selectDateAndTime(String hasTime, String format) {
        // A new WheelMain is created on each call and stored in the field, so the OK listener
        // below reads the wheel of the dialog currently shown.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(mActivity);
        wheelMain = new WheelMain(timepickerview, hasTime);
        wheelMain.screenheight = screenInfo.getHeight();
        String time;
        // Starts the wheel from the target field's current text; any type other than the first
        // four falls through to etTimeE.
        if (type.equals("etEndtime")) {
            time = etEndtime.getText().toString();
        } else if (type.equals("etDateS")) {
            time = etDateS.getText().toString();
        } else if (type.equals("etDateE")) {
            time = etDateE.getText().toString();
        } else if (type.equals("etTimeS")) {
            time = etTimeS.getText().toString();
        } else {
            time = etTimeE.getText().toString();
        }
        Calendar calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(format);
        // The field's text is parsed only when JudgeDate accepts it in this format; an empty or
        // malformed field leaves the calendar at the current moment, which then becomes the
        // wheel's start value.
        if (JudgeDate.isDate(time,format)) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, so a field reading "15-06-01" starts the wheel with month
        // 5; for a "Time" field only hour and minute are used, for example "09:30" gives 9 and 30.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Chooses the wheel layout: year, month, day, hour and minute for "DateAndTime", the date
        // only for "Date", and hour and minute for anything else.
        if (hasTime.equals("DateAndTime")) {
            wheelMain.initDateTimePicker(year, month, day, hour, min);
        }else if (hasTime.equals("Date")) {
            wheelMain.initDateTimePicker(year, month, day);
        }else {
            wheelMain.initDateTimePicker(hour, min);
        }
        // Only OK writes back; Cancel passes a null listener and simply closes the dialog, leaving
        // the field unchanged.
        new AlertDialog.Builder(mActivity).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // type is read when OK is pressed, not when the dialog opened, and the field
                // receives whatever wheelMain.getTime() returns.
                if (type.equals("etEndtime")) {
                    etEndtime.setText(wheelMain.getTime());
                } else if (type.equals("etDateS")) {
                    etDateS.setText(wheelMain.getTime());
                } else if (type.equals("etDateE")) {
                    etDateE.setText(wheelMain.getTime());
                } else if (type.equals("etTimeS")) {
                    etTimeS.setText(wheelMain.getTime());
                } else {
                    etTimeE.setText(wheelMain.getTime());
                }
            }
        }).setNegativeButton("取消", null).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker, or one returning no data, leaves the text and ids unchanged.
        if (resultCode == RESULT_CANCELED || intent == null) {
            return;
        }
        String Result = null;
        String City = null;
        String CityId = null;
        if (intent != null){
            // All three pickers answer with the same "CityName" and "CityId" extras; only the
            // request code decides whether they fill the city, area or merchant field and id.
            City = intent.getStringExtra("CityName");
            CityId = intent.getStringExtra("CityId");
        }
        if (requestCode == 101) {
            Result = City;
            // Setting the text fires that field's TextWatcher, which may clear the fields that
            // depend on it.
            etCity.setText(Result);
            cityId = CityId;
        }
        if (requestCode == 102) {
            Result = City;
            etArea.setText(Result);
            areaId = CityId;
        }
        if (requestCode == 103) {
            Result = City;
            etMerchant.setText(Result);
            townId = CityId;
        }
    }

    /**
     * Uploads registInfo off the UI thread; params[0] is the activity id and params[1] the
     * operation code supplied by onClick.
     */
    private class JuhuiSubmitTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null unless the request and the JSON parse of the reply both succeed, and null
            // is what onPostExecute treats as a failed request.
            JSONObject json = null;
            try {
                // The member id comes from shared preferences and the server key from CommonUtil;
                // both are sent with every submit.
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", userId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair actId = new BasicNameValuePair("actId", params[0]);
                NameValuePair operation = new BasicNameValuePair("operation", params[1]);
                // classIDTxt, activityName, fee, content and explain come from the earlier
                // screen's JSON, the rest from what onClick stored; getString throws for a missing
                // key, which is caught below.
                NameValuePair classIDTxt = new BasicNameValuePair("classIDTxt", registInfo.getString("classIDTxt"));
                NameValuePair activityName = new BasicNameValuePair("activityName", registInfo.getString("activityName"));
                NameValuePair fee = new BasicNameValuePair("fee", registInfo.getString("fee"));
                NameValuePair content = new BasicNameValuePair("content", registInfo.getString("content"));
                NameValuePair explain = new BasicNameValuePair("explain", registInfo.getString("explain"));
                NameValuePair regStopTime = new BasicNameValuePair("regStopTime", registInfo.getString("regStopTime"));
                NameValuePair actStartDate = new BasicNameValuePair("actStartDate", registInfo.getString("actStartDate"));
                NameValuePair actEndDate = new BasicNameValuePair("actEndDate", registInfo.getString("actEndDate"));
                NameValuePair actStartTime = new BasicNameValuePair("actStartTime", registInfo.getString("actStartTime"));
                NameValuePair actEndTime = new BasicNameValuePair("actEndTime", registInfo.getString("actEndTime"));
                NameValuePair cityIDTxt = new BasicNameValuePair("cityIDTxt", registInfo.getString("cityIDTxt"));
                NameValuePair areaIDTxt = new BasicNameValuePair("areaIDTxt", registInfo.getString("areaIDTxt"));
                NameValuePair districtIDTxt = new BasicNameValuePair("districtIDTxt", registInfo.getString("districtIDTxt"));
                NameValuePair address = new BasicNameValuePair("address", registInfo.getString("address"));
                NameValuePair peoperNumMin = new BasicNameValuePair("peoperNumMin", registInfo.getString("peoperNumMin"));
                NameValuePair peoperNumMax = new BasicNameValuePair("peoperNumMax", registInfo.getString("peoperNumMax"));
                NameValuePair ageMin = new BasicNameValuePair("ageMin", registInfo.getString("ageMin"));
                NameValuePair ageMax = new BasicNameValuePair("ageMax", registInfo.getString("ageMax"));
                NameValuePair sexTxt = new BasicNameValuePair("sexTxt", registInfo.getString("sexTxt"));

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/ActivityLifeAdd.ashx", uid, key, actId, operation, classIDTxt, activityName, fee, content, explain, regStopTime, actStartDate, actStartTime, actEndDate, actEndTime, cityIDTxt, areaIDTxt, districtIDTxt, address, peoperNumMin, peoperNumMax, ageMin, ageMax, sexTxt);

                json = new JSONObject(resJson);

            } catch (Exception e) {
                // Any failure, such as a missing key, a network error or a non-JSON reply, is
                // logged here and ends with a null result instead of an exception on the UI
                // thread.
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            // Any alert dialog registered for this activity through AlertDialogUtil is dismissed
            // before the result is handled.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            }else {
                try {
                    // The reply must carry a boolean "status"; when true, its "ActivityId" is
                    // passed to PublishedActivity together with infokey "Juhui".
                    if (response.getBoolean("status")) {
                        NameValuePair actId = new BasicNameValuePair("actId", response.getString("ActivityId"));
                        NameValuePair infokey = new BasicNameValuePair("infokey","Juhui");
                        // The extra type "edit" is added only when this screen was opened with
                        // activityInfo, so a new gathering is opened without it.
                        if (ActivityInfo != null && !ActivityInfo.equals("")) {
                            NameValuePair type = new BasicNameValuePair("type","edit");
                            IntentUtil.pushActivityAndValues(mActivity,PublishedActivity.class,actId,type,infokey);
                        }else {
                            IntentUtil.pushActivityAndValues(mActivity,PublishedActivity.class,actId,infokey);
                        }
                    }else {
                        // A false status shows the server's own "msg" text, and the user stays on
                        // this screen.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
