/*
 * Lets a member send a written suggestion about a merchant shop, whose id comes from the launching
 * intent's "shopId" extra. The click handler checks the text, then starts a background task that
 * posts the member id, server key, shop id and text to the server. A wait dialog stays up for the
 * request. The activity closes only when the server replies with status true; on any other result
 * the text stays for another try.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写点餐建议和评价
 */
public class ActivityOrderMenuSuggestion extends BaseActivity {

    private final static String TAG = "ActivityOrderMenuSuggestion";

    /**
     * Kept as a field so the inner task can use this activity as its Context.
     */
    private Activity mActivity = this;

    private EditText et_evaluate;
    private Button btnSubmit;

    private String merchantShopId;//商家ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_menu_suggestion);

        setTitleColor();
        setBackButtonListener();
        setView();

        // May be null if the extra is absent; it is still sent as params[0] without a check.
        merchantShopId = getIntent().getStringExtra("shopId");

        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming first means text made only of whitespace counts as empty, and the
                // length limit counts only the trimmed text.
                String say = et_evaluate.getText().toString().trim();
                if (TextUtils.isEmpty(say)) {
                    showLongToast("请输入您的建议");
                    return;
                } else if (say.length() < 20) {
                    showLongToast("请输入不少于20个字");
                    return;
                }
                // Argument order matters: doInBackground reads params[0] as the shop id and
                // params[1] as the suggestion text.
                new LoadDataTask().execute(merchantShopId, say);
            }
        });
    }


    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if reading the member id, the request or the JSON parse throws;
            // onPostExecute treats null as a failed request.
            JSONObject result = null;

            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair MemberID = new BasicNameValuePair("MemberID", memberId);

                NameValuePair serverKey = CommonUtil.getServerKey(mActivity);
                NameValuePair MerchantShopID = new BasicNameValuePair("MerchantShopID", params[0]);
                NameValuePair Description = new BasicNameValuePair("Description", params[1]);


                String json = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/AddCloudMenuAdvice.ashx", MemberID, serverKey, MerchantShopID, Description);
                result = new JSONObject(json);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed before any branch so the wait dialog closes on every outcome.
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (result == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // getBoolean throws JSONException if "status" is missing or not a boolean; the
                    // catch below shows that exception's message instead.
                    if (result.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity, result.getString("msg"));

                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }
}
