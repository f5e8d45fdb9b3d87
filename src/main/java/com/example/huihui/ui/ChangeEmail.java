/*
 * Changes the member's bound email after three checks: an answer to a security question, the new
 * address, and a code sent to that address. Each onResume fetches a random question with
 * SelectQuestionTask; its result sets the shown question and secretSecurityId and wires the button
 * that fetches another. ReSendSmsTask asks the server to send a code to the entered address,
 * limited to one every two minutes once a send has succeeded. Save and verify both check the three
 * inputs and start ResetEmailTask, which on success stores the new email locally and closes the
 * screen. Each task shows a wait dialog before its request and dismisses it when the result
 * arrives.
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
import android.widget.TextView;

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
 * 重置绑定邮箱
 */
public class ChangeEmail extends BaseActivity {
    private final static String TAG = ChangeEmail.class.getSimpleName();
    private EditText etAnswer;
    private EditText etNewEmail;
    private EditText etResetCode;
    /**
     * Id of the question now shown. It starts as "0" before any question has loaded and is sent
     * with both the next question request and the reset request.
     */
    private String secretSecurityId;
    private Button btnSelect;
    private TextView tvQuestion;
    private String question;
    private Activity mActivity = this;
    private long sendTime;// 发送验证码的时间（时间戳）
    /**
     * Set to true by the first successful code send and never set back in this class. The resend
     * limit applies only while it is true.
     */
    private Boolean status = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email);
        setTitleColor();
        setBackButtonListener();
        setView();
        sendTime = 0;
        secretSecurityId = "0";
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        etAnswer = (EditText) findViewById(R.id.etAnswer);
        etNewEmail = (EditText) findViewById(R.id.etNewEmail);
        etResetCode = (EditText) findViewById(R.id.etResetCode);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        Button btnReSendSms = (Button) findViewById(R.id.btnReSendSms);
        btnReSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit applies only after a successful send. 2*60*1000 = 120000 ms, so with
                // sendTime 1000000 a tap at 1090000 (90000 elapsed) shows the toast, while a tap
                // at 1130000 sends again. Until a send has succeeded, every tap sends.
                if (status &&(sendTime > 0) && ((System.currentTimeMillis() - sendTime) < (2*60*1000))) {// 2分钟内不能获取验证
                    ToastUtil.showLongToast(ChangeEmail.this, "短信已发送，请过2分钟后再试。");
                } else {
                    // The time is recorded when the request starts, before the server answers, so
                    // once status is true even a failed send restarts the two-minute window.
                    sendTime = System.currentTimeMillis();
                    // The code goes to whatever address is typed at that moment.
                    new ReSendSmsTask().execute(etNewEmail.getText().toString().trim());
                }
            }
        });
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order answer, email, code and stop at the first empty one with
                // its own toast. Because of trim, input of only spaces counts as empty.
                String answer = etAnswer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    showLongToast("请输入答案");
                    return;
                }
                String newEmail = etNewEmail.getText().toString().trim();
                if (TextUtils.isEmpty(newEmail)) {
                    showLongToast("请输入新邮箱地址");
                    return;
                }
                String sms = etResetCode.getText().toString().trim();
                if (TextUtils.isEmpty(sms)) {
                    showLongToast("请输入短信验证码");
                    return;
                }
                new ResetEmailTask().execute(answer, newEmail, sms);
            }
        });
        // The button with id btnVerify runs the same three checks and the same ResetEmailTask as
        // save.
        Button btnReset = (Button) findViewById(R.id.btnVerify);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = etAnswer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    showLongToast("请输入答案");
                    return;
                }
                String newEmail = etNewEmail.getText().toString().trim();
                if (TextUtils.isEmpty(newEmail)) {
                    showLongToast("请输入新邮箱地址");
                    return;
                }
                String sms = etResetCode.getText().toString().trim();
                if (TextUtils.isEmpty(sms)) {
                    showLongToast("请输入短信验证码");
                    return;
                }
                new ResetEmailTask().execute(answer, newEmail, sms);
            }
        });
    }

    /**
     * 随机问题 返回结果处理
     * @param jsonObject
     * @param msg
     * @throws JSONException 
     */
    private void setViewValue(JSONObject jsonObject, String msg) throws JSONException {
        // Reads Question and SecretSecurityId from the randomQuestion object. A missing key throws
        // JSONException, which the calling task turns into a toast.
        question = jsonObject.getString("Question");
        tvQuestion.setText(question);
        Log.w(TAG,"question:"+question);
        secretSecurityId = jsonObject.getString("SecretSecurityId");

        // The refresh button gets a listener only after the first question has loaded, so taps
        // before that do nothing. Each new question replaces the listener.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectQuestionTask().execute("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a new question is fetched each time, sending
        // the id of the previous one ("0" the first time).
        new SelectQuestionTask().execute("");
    }

    /**
     * Requests a verification code for the address in params[0]. Its type "12" is the same value
     * ResetEmailTask sends as vaildType.
     */
    private class ReSendSmsTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair nvp1 = new BasicNameValuePair("memberid", memberId);
                NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
                NameValuePair nvp6 = new BasicNameValuePair("email", params[0]);
                NameValuePair nvp7 = new BasicNameValuePair("type", "12");

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/EmailSMSCode.ashx",
                        nvp1, nvp2, nvp6, nvp7);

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
                return;
            }
            try {
                // Only a true status turns the resend limit on; a false one leaves the flag as it
                // was, so a user who has never had a successful send can retry at once.
                if(response.getBoolean("status")){
                    status = response.getBoolean("status");
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                }else{
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                ToastUtil.showLongToast(mActivity, e.getMessage());
            }
        }
    }

    /**
     * Fetches a random security question for the member. doInBackground ignores its argument and
     * sends the current secretSecurityId.
     */
    private class SelectQuestionTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair nvp1 = new BasicNameValuePair("memberid", memberId);
                NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
                NameValuePair nvp3 = new BasicNameValuePair("secretSecurityId", secretSecurityId);

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/PaymentRandomQuestion.ashx", nvp1,
                        nvp2, nvp3);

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
                return;
            }
            try {
                if (response.getBoolean("status")) {
                    // On success the question is in the nested randomQuestion object, and
                    // setViewValue updates the shown text and the id together.
                    JSONObject jsonObject = response.getJSONObject("randomQuestion");
                    String msg = response.getString("msg");
                    setViewValue(jsonObject, msg);
                } else {
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                ToastUtil.showLongToast(mActivity, e.getMessage());
            }
        }
    }

    /**
     * Submits answer, new email and code, in params order, along with the current secretSecurityId
     * and the member id. Network or parse errors give a null result.
     */
    private class ResetEmailTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair nvp1 = new BasicNameValuePair("memberId", memberId);
                NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
                NameValuePair nvp3 = new BasicNameValuePair("secretSecurityId", secretSecurityId);
                NameValuePair nvp4 = new BasicNameValuePair("answer", params[0]);
                NameValuePair nvp5 = new BasicNameValuePair("email", params[1]);
                NameValuePair nvp6 = new BasicNameValuePair("vaildCode", params[2]);
                NameValuePair nvp7 = new BasicNameValuePair("vaildType", "12");
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/ChangeEmailAuth.ashx", nvp1, nvp2,
                        nvp3, nvp4, nvp5, nvp6, nvp7);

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
                return;
            }
            try {
                if (response.getBoolean("status")) {
                    // Reads the field again instead of using the submitted value, so the stored
                    // email is what the field holds when the response arrives.
                    String email = etNewEmail.getText().toString().trim();
                    ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    // The new address is saved under Constants.EMAIL only after the server reports
                    // success, and then the screen closes.
                    setSharedPreferenceValue(Constants.EMAIL, email);
                    mActivity.finish();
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
