/*
 * Shows the signed-in member's profile: nickname, avatar, game id, agent category, an amount, and
 * start and end dates. LoadMainDataTask fetches these again on every onResume, posting the member
 * id stored in shared preferences. Three rows open a certificate dialog, ExtensionMembersActivity
 * or PromotersInformationActivity. A bind dialog runs IdNameTask on each edit to show the nickname
 * for the typed id, and BindIdTask on submit. A successful bind closes the dialog and reloads the
 * profile. The dialog and the tasks share the conflictBuilder, btnSubmit and id_name fields, and
 * the dialog must create them before the tasks use them.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * hula信息界面。
 */
public class MyHulaInfoActivity extends BaseActivity {
    private LinearLayout see_layout;
    private Activity mActivity = this;
    private Button btnSubmit;
    private final String TAG = "MyHulaInfoActivity";
    private TextView id_name;
    /**
     * Holds the last text read from the bind dialog's input, either in afterTextChanged or when
     * submit is clicked.
     */
    private String idname;
    private String isBindGame;
    private String downurl;
    private LinearLayout dowln_layout;
    private LinearLayout flow_layout, promortes_layout, promortesdetail_layout;
    private CircleImageView logo;
    private TextView nickname, gameid, allaccount, agent, starttime, endtime;
    private TextView fkaccount, ybaccount;
    /**
     * Holds the bind dialog so BindIdTask can dismiss it after a successful bind;
     * showCertificateDialog declares a local of the same name, so that dialog never touches this
     * field.
     */
    private Dialog conflictBuilder;

    /**
     * init must run before the listeners are attached, because see_layout and the promoter rows
     * are null until it looks them up. The profile request is left to onResume, which follows
     * onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hula_info);
        setTitleColor();
        setBackButtonListener();
        init();
        see_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCertificateDialog();
            }
        });
        promortes_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(mActivity, ExtensionMembersActivity.class);
            }
        });
        promortesdetail_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.pushActivityAndValues(mActivity, PromotersInformationActivity.class);
            }
        });
    }

    /**
     * Looks up the header views that LoadMainDataTask fills and the three clickable rows that
     * onCreate wires.
     */
    private void init() {
        see_layout = (LinearLayout) findViewById(R.id.see_layout);
        logo = (CircleImageView) findViewById(R.id.logo);
        nickname = (TextView) findViewById(R.id.nickname);
        gameid = (TextView) findViewById(R.id.gameid);
        allaccount = (TextView) findViewById(R.id.allaccount);
        agent = (TextView) findViewById(R.id.agent);
        starttime = (TextView) findViewById(R.id.starttime);
        endtime = (TextView) findViewById(R.id.endtime);
        promortes_layout = (LinearLayout) findViewById(R.id.promortes_layout);
        promortesdetail_layout = (LinearLayout) findViewById(R.id.promortesdetail_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the profile is fetched again each time the user comes back from any
        // of the screens opened from it.
        loadMainData();
    }

    /**
     * 绑定id的输入dialog
     */
    private void showBindIdDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bind_id_dialog, null);
        conflictBuilder = new AlertDialog.Builder(mActivity).create();
        conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        conflictBuilder.setCancelable(false);
        conflictBuilder.show();

        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        conflictBuilder.getWindow().setContentView(layout);
        btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        final EditText id_edit = (EditText) layout.findViewById(R.id.id_edit);
        id_name = (TextView) layout.findViewById(R.id.id_name);
        /**
         * 验证输入框里面id
         */
        id_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
//输入前回调
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // Clears the previous nickname or error as soon as the text changes, so a stale
                // result is not shown next to new input.
                id_name.setText("");
//输入时回调
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入后回调
                idname = editable.toString();
                // Empty input starts no lookup. Each non-empty change starts its own request, so
                // typing 123 sends lookups for 1, 12 and 123 in turn.
                if (idname.length() > 0) {
                    new IdNameTask().execute(editable.toString());
                }
            }
        });
        // 确定
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read again at click time; empty input sends nothing and leaves the
                // dialog open.
                idname = id_edit.getText().toString();
                if (idname.length() > 0) {
                    new BindIdTask().execute(idname);
                }
            }
        });

        // 取消
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                conflictBuilder.dismiss();
            }
        });
    }

    /**
     * 启动子线程请求主界面数据
     */
    public void loadMainData() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        new LoadMainDataTask().execute();
    }

    /**
     * 子线程请求主界面数据，包括id，昵称等
     */
    private class LoadMainDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any failure, whether network, HTTP or a body that is not valid JSON, is logged and
         * turned into a null result, which onPostExecute then ignores.
         */
        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", mid);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Mine/Data.ashx", uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // This runs before the null check, so any open alert dialog is dismissed even when the
            // request failed.
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (response != null) {
                try {
                    // getBoolean and getString throw JSONException when a key is missing, and
                    // fields set before the throw keep their new values. For example, if startDate
                    // is missing, agent, nickname, logo and allaccount are updated but both dates
                    // and gameid keep their old text.
                    if (response.getBoolean("status")) {
                        agent.setText(response.getString("agentCategoryName"));
                        nickname.setText(response.getString("nickName"));
                        ImageManager2.from(mActivity).displayImage(logo,response.getString("headPic"),R.mipmap.kong);
                        // Prefixes the raw string with a yen sign, so a Shoru value of 12.5
                        // displays as "¥ 12.5".
                        allaccount.setText("¥ "+response.getString("Shoru"));
                        starttime.setText(response.getString("startDate"));
                        endtime.setText(response.getString("endDate"));
                        gameid.setText(response.getString("gameId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动子线程绑定id
     */
    private class BindIdTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // The member id comes from shared preferences and the game id is the single argument
            // passed to execute. The form keys are spelled Memberid and GameId, unlike the
            // memberId key used by LoadMainDataTask.
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
                NameValuePair gid = new BasicNameValuePair("GameId", arg0[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Game/BindGame.ashx", gid, uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                try {
                    // On success the dialog closes, the server message is toasted and the profile
                    // is reloaded so the newly bound game id appears. On a false status the dialog
                    // stays open and only the message is toasted. A null response shows nothing.
                    if (response.getBoolean("status")) {
                        conflictBuilder.dismiss();
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        loadMainData();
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
     * 验证id输入框输入的id对应的昵称
     */
    private class IdNameTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Sends only the typed game id. No member id is sent, because this lookup just
            // resolves the nickname for that id.
            JSONObject response = null;
            try {
                NameValuePair gid = new BasicNameValuePair("gameid", arg0[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Bind_TestingNickName.ashx", gid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            if (response != null) {
                try {
                    // A true status enables submit and shows the returned NickName in blue.
                    // Otherwise the server's msg is shown in red in the same label.
                    if (response.getBoolean("status")) {
                        btnSubmit.setEnabled(true);
                        id_name.setTextColor(getResources().getColor(R.color.background_blue));
                        id_name.setText(response.getString("NickName"));
                    } else {
                        id_name.setText(response.getString("msg"));
                        id_name.setTextColor(getResources().getColor(R.color.background_red));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a dark-themed dialog with the same show-then-set-content order as the bind dialog.
     * Unlike that dialog it is cancelable, so back or an outside touch also closes it.
     */
    private void showCertificateDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hulaid_dialog, null);
        final Dialog conflictBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK).create();
        conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        conflictBuilder.setCancelable(true);
        conflictBuilder.show();

        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        conflictBuilder.getWindow().setContentView(layout);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancelid);
        // 取消
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                conflictBuilder.dismiss();
            }
        });
    }
}
