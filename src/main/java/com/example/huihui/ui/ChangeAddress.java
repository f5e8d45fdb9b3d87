/*
 * Lets a member pick province, city and district through SelectCityActivity and saves the choice
 * as their live address. Each field's click opens the picker with a request code and a type. The
 * city and district pickers also get the parent's id. onActivityResult writes the returned name
 * into the field and its id into a field of this class. Text watchers clear the lower levels when
 * a higher level changes. Save checks that all three fields have text, then ChangeMessageTask
 * posts the three ids and, on success, stores the readable names locally and closes the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改居住地
 *
 */
public class ChangeAddress extends BaseActivity {
    private final static String TAG = ChangeAddress.class.getSimpleName();
    private EditText etProvince;
    private EditText etCity;
    private EditText etArea;
    /**
     * Request code of the last picker opened: 101 province, 102 city, 103 district.
     * onActivityResult checks the code it is handed against these same values to decide which
     * field to fill.
     */
    private int reqCode;
    private Activity mActivity = this;
    // 省，市，区
    private String provinceName;
    private String cityName;
    /**
     * Server ids returned by the picker and set in onActivityResult. The city and district pickers
     * send the parent id, and save joins all three.
     */
    private String provinceId;
    private String cityId;
    private String areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_address);
        setTitleColor();
        setBackButtonListener();
        setView();
        etProvince = (EditText) findViewById(R.id.etProvince);
        etCity = (EditText) findViewById(R.id.etCity);
        etArea = (EditText) findViewById(R.id.etArea);
        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember the current province so afterTextChanged can tell whether the picker
                // returned a different one.
                provinceName = etProvince.getText().toString();
                reqCode = 101;
                NameValuePair nvp1 = new BasicNameValuePair("type", "memberProvince");
                IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, new NameValuePair[] {nvp1});
            }
        });
        etProvince.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clears only after a province picker has been opened (provinceName non-null) and
                // only when the text differs from the saved copy: picking B after A clears city
                // and district, while picking A again leaves them. setText in onActivityResult is
                // what triggers this watcher.
                if (provinceName != null && !s.toString().equals(provinceName)) {
                    etCity.setText("");
                    etArea.setText("");
                }
            }

        });

        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityName = etCity.getText().toString();
                provinceName = etProvince.getText().toString();
                reqCode = 102;
                // The city list is looked up by provinceId, so the picker is not opened until a
                // province has been chosen.
                if (provinceName == null || provinceName.equals("")) {
                    showLongToast("请先选择省份");
                    return;
                }
                NameValuePair nvp2 = new BasicNameValuePair("memberProvinceId", provinceId);
                NameValuePair nvp3 = new BasicNameValuePair("type", "memberCity");
                IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, nvp2, nvp3);
            }
        });

        etCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule one level down: a new city clears only the district.
                if (cityName != null && !s.toString().equals(cityName)) {
                    etArea.setText("");
                }
            }

        });

        etArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityName = etCity.getText().toString();
                reqCode = 103;
                // The district list is looked up by cityId, so a city must be chosen first.
                if (cityName == null || cityName.equals("")) {
                    showLongToast("请先选择城市");
                    return;
                }
                NameValuePair nvp4 = new BasicNameValuePair("memberCityId", cityId);
                NameValuePair nvp5 = new BasicNameValuePair("type", "memberArea");
                IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, nvp4, nvp5);
            }
        });

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = etProvince.getText().toString().trim();
                if (TextUtils.isEmpty(province)) {
                    showLongToast("请选择省份");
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
                // The server takes ids, not names, joined by pipes: ids 3, 45 and 678 give
                // 3|45|678.
                String address = provinceId + "|" + cityId + "|" + areaId;
                // The first three parameters are nickname, birthday and sex, sent as empty
                // strings. Only the fourth, liveAddress, carries a value.
                new ChangeMessageTask().execute("", "", "", address);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker, or getting no Intent back, leaves the fields and ids
        // unchanged.
        if (resultCode == RESULT_CANCELED || data == null) {
            return;
        }
        String City = null;
        String CityId = null;
        if (data != null) {
            City = data.getStringExtra("CityName");
            CityId = data.getStringExtra("CityId");
        }
        // Each request code fills one field and its id. The picker answers with CityName and
        // CityId whatever the level.
        if (requestCode == 101)
        { etProvince.setText(City); provinceId = CityId;}
        if (requestCode == 102)
        { etCity.setText(City); cityId = CityId;}
        if (requestCode == 103)
        { etArea.setText(City); areaId = CityId;}
    }

    /**
     * Posts the member update in the background; params are nickName, birthday, sex and
     * liveAddress, in that order. Any network or JSON error is logged and turns into a null
     * result.
     */
    private class ChangeMessageTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair nvp1 = new BasicNameValuePair("memberId", memberId);
                NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
                NameValuePair nvp3 = new BasicNameValuePair("nickName", params[0]);
                NameValuePair nvp4 = new BasicNameValuePair("birthday", params[1]);
                NameValuePair nvp5 = new BasicNameValuePair("sex", params[2]);
                NameValuePair nvp6 = new BasicNameValuePair("liveAddress", params[3]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MemberUpdata.ashx", nvp1, nvp2, nvp3, nvp4,
                        nvp5, nvp6);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null result means the request or the parsing failed in doInBackground.
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
                return;
            }
            try {
                if (response.getBoolean("status")) {
                    // On a true status, stores the readable names joined by spaces, such as "A B
                    // C", rather than the ids sent to the server, and then closes the screen. On
                    // any other status the server's msg is shown instead.
                    String address = etProvince.getText().toString().trim() + " " + etCity.getText().toString().trim()
                            + " " + etArea.getText().toString().trim();
                    setSharedPreferenceValue(Constants.LIVE_ADDRESS, address);
                    finish();
                } else {
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                ToastUtil.showLongToast(mActivity, e.getMessage());
                Log.e(TAG, "解析失败", e);
            }
        }
    }
}
