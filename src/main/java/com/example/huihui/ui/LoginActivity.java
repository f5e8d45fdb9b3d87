/*
 * Runs the sign-in screen, which logs in with an account and password or with QQ or WeChat
 * authorization. Every path that succeeds stores the member in shared preferences, fetches site
 * settings, logs into the chat service and opens MainActivity. Password login runs loginTask and
 * then AppInfoTask. QQ gets an openid from the SDK, and WeChat swaps a code for an openid through
 * loadData and LoadDataTask; both then run CheckDataTask with type "1" or "2", which either logs
 * the member in or fetches the profile and opens BindPhone. The tasks pass data through fields
 * (type, item, code, openid, access_token, value, isWeixin), so each must run after the step that
 * fills them.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.db.UserDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.User;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.DateUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.RoundCornerImage;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used by every background task when it logs a failed request.
     */
    private static String TAG = "LoginActivity";
    private EditText userName;
    private EditText password;
    private Button register;
    private ImageView ivLogo;
    private Button btnForgetPassword;
    private Button login;
    private LinearLayout lv_qq, lv_weixin;
    private UserManager manager;
    private String user;
    private String pw;
    private static String USER_NAME_CHECKED = "userNameChecked";
    private static String PASSWORD_CHECKED = "passwordChecked";
    private boolean progressShow;
    private Activity mActivity = this;
    private Tencent mTencent;
    /**
     * Static handle to the live login screen. onCreate sets it, and onDestroy clears it only while
     * it still points to that same instance.
     */
    private static LoginActivity mlogin = null;
    /**
     * Returns the current login screen, or null before any onCreate or after that instance is
     * destroyed.
     */
    public static LoginActivity getInstance() {
        if (mlogin != null) {
            return mlogin;
        } else {
            return null;
        }
    }

    // QQ登录
    public static QQAuth mQQAuth;
    public static String mAppid;
    /**
     * WeChat API handle, created and registered in onCreate and used by the WeChat button to send
     * the authorization request.
     */
    private IWXAPI api;
    /**
     * Builds the form, prefills it from preferences and wires the login, register,
     * forgot-password, QQ and WeChat actions. No network work starts here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mlogin = this;
        // The "True" preference reads "True" while this screen is open. AppInfoTask sets it to
        // "False" only after a login has fully succeeded.
        setSharedPreferenceValue("True", "True");
        // Local member store. After a login it is checked for the member, and a record is added if
        // none exists.
        manager = new UserManager(this);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is shown with its corners rounded at radius 10.
        ivLogo.setImageBitmap(RoundCornerImage.getRoundCornerImage(bmp, 10));
        userName = (EditText) findViewById(R.id.userName);
        // Account and password come from the last successful password login (loginTask writes
        // ACCOUNT and PWD).
        userName.setText(getSharedPreferenceValue(Constants.ACCOUNT));
        password = (EditText) findViewById(R.id.password);
        password.setText(getSharedPreferenceValue(Constants.PWD));
        // The watcher is added after both fields are prefilled, so the setText on the account
        // above does not wipe the remembered password.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the account empties the password, so a saved password is not sent
                // with a different account.
                password.setText(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 忘记密码单击事件
        btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        // Html.fromHtml underlines the label so it reads as a link.
        btnForgetPassword.setText(Html.fromHtml("<u>忘记密码？</u>"));
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.pushActivity(LoginActivity.this, ForgetPassword.class);
            }
        });
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(Invite.class);
            }
        });

        // mQQAuth is static and is also used by CheckDataTask, which takes the QQ token from it
        // for the profile request. mTencent runs the login itself.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The WeChat API has to be registered with the app id before sendReq can start an
        // authorization.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        lv_qq = (LinearLayout) findViewById(R.id.lv_qq);
        lv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the flow as QQ. When the server has no member for the openid,
                // CheckDataTask reads type to pick between the QQ and WeChat profile fetch.
                type = "1";
                // Logs out an existing QQ session, so each tap starts a fresh authorization.
                if (mQQAuth.isSessionValid()) {
                    // 二次登陆
                    mQQAuth.logout(LoginActivity.this);
                }
                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        // Keeps the raw authorization result. CheckDataTask later reads its
                        // "openid" when it opens BindPhone.
                        item = values;
                        try {
                            // With an openid in the result, it is saved as OpenId and checked.
                            // Without one, the OpenId saved by an earlier authorization is checked
                            // instead.
                            if (values.has("openid")) {
                                LoginActivity.this.setSharedPreferenceValue("OpenId", values.getString("openid"));
                                new CheckDataTask().execute(values.getString("openid"), "1");
                            } else {
                                String openId = getSharedPreferenceValue("OpenId");
                                new CheckDataTask().execute(openId, "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The result goes to the listener above. Failures reach BaseUiListener.onError,
                // which shows a toast, and a cancel is ignored.
                mTencent.loginWithOEM(LoginActivity.this, "all", listener, "YOUR_QQ_APP_ID",
                        "YOUR_QQ_APP_ID", "cityandcity");
            }
        });
        lv_weixin = (LinearLayout) findViewById(R.id.lv_weixin);
        lv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the flow as WeChat. isWeixin "1" flags an authorization in progress;
                // CheckDataTask and AppInfoTask set it back to "0" on success.
                type = "2";
                isWeixin = "1";
                // Sending the request does not return a result here. The flow continues only when
                // code is set and loadData is called.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "cityandcity";
                LoginActivity.this.api.sendReq(req);
            }
        });

    }

    /**
     * Starts the WeChat code exchange. The "" argument is ignored, because LoadDataTask reads the
     * code field.
     */
    public void loadData() {

        // 执行异步获取数据task
        new LoadDataTask().execute("");

    }

    /**
     * "1" means QQ and "2" means WeChat, set by the two buttons. It stays null until one of them
     * is tapped.
     */
    private String type;
    /**
     * Handles the login button. The account is checked first, so an empty account and an empty
     * password never both produce a toast; both values are trimmed before sending.
     */
    public void onClick(View view) {
        hideKeyboard(view);
        user = userName.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            showLongToast(getString(R.string.check_account_not_null));
        } else {
            pw = password.getText().toString().trim();
            if (TextUtils.isEmpty(pw)) {
                showLongToast(getString(R.string.check_password_not_null));
            } else {
                new loginTask().execute(user, pw);
            }
        }
    }

    /**
     * WeChat authorization code used to build the token-exchange URL. It must be set before
     * loadData, and nothing in this class assigns it.
     */
    public String code;
    /**
     * Set to "1" when the WeChat button is tapped and back to "0" when CheckDataTask finds a
     * member or AppInfoTask completes.
     */
    public String isWeixin;
    /**
     * 用微信授权码换取access_token和openid的task
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * No setup, and no dialog is shown during the exchange.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null on any network or JSON failure, and onPostExecute then shows the generic
            // response-error toast.
            JSONObject json = null;
            try {
                // Swaps the code for an access token and openid using the app id, the secret and
                // grant_type authorization_code.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID" +
                        "&secret=YOUR_WECHAT_APP_SECRET" +
                        "&code=" + code +
                        "&grant_type=authorization_code";
                String resJson = HttpUtils.postByHttpClient(LoginActivity.this, url);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response == null) {
                ToastUtil.showLongToast(LoginActivity.this, getString(R.string.message_response_error));
            } else {
                try {
                    // A reply with an openid counts as success. Any other reply is treated as an
                    // error, and the login screen is closed.
                    if (response.has("openid")) {
                        // Both values are kept in fields because LoadWxInfoTask reads them if the
                        // server turns out to have no member for this openid.
                        openid = response.getString("openid");
                        access_token = response.getString("access_token");
                        // Asks the server whether this WeChat openid is already linked, passing
                        // type "2".
                        new CheckDataTask().execute(openid, "2");
                    } else {
                        showLongToast("请求失败");
                        finish();
                    }

                } catch (JSONException e) {
                    ToastUtil.showLongToast(LoginActivity.this, e.getMessage());
                }
            }
        }
    }

    /**
     * 获取微信用户信息的task
     */
    public String openid;
    /**
     * Filled by LoadDataTask and read only by LoadWxInfoTask.
     */
    private String access_token;
    /**
     * Fetches the WeChat profile. It depends on openid and access_token from a successful
     * LoadDataTask, and is started only by CheckDataTask.
     */
    private class LoadWxInfoTask extends AsyncTask<String, Integer, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // Requests the profile for the stored token and openid, with lang=zh_CN for
                // Chinese field values.
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +access_token +
                        "&openid=" +openid +  //用户的唯一标识
                        "&lang=zh_CN";
                String resJson = HttpUtils.postByHttpClient(LoginActivity.this, url);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response == null) {
                ToastUtil.showLongToast(LoginActivity.this, getString(R.string.message_response_error));
            } else {
                try {
                    // getString throws JSONException when nickname is missing, and the catch below
                    // shows that error as a toast.
                    if (response.getString("nickname") != null) {
                        // BindPhone receives the openid, type "2" and the whole profile as JSON
                        // text under "values".
                        NameValuePair pid = new BasicNameValuePair("openId", openid);
                        NameValuePair pType = new BasicNameValuePair("type", "2");
                        NameValuePair pInfo = new BasicNameValuePair("values", response.toString());
                        IntentUtil.pushActivityAndValues(LoginActivity.this, BindPhone.class,
                                pid, pType, pInfo);

                    } else {
                        showLongToast("请求失败");
                    }

                } catch (JSONException e) {
                    ToastUtil.showLongToast(LoginActivity.this, e.getMessage());
                }
            }
        }
    }

    /**
     * Last QQ authorization result. CheckDataTask reads its openid for BindPhone, so it belongs to
     * the most recent QQ tap.
     */
    private JSONObject item;

    /**
     * Takes params[0] as the openid and params[1] as the type ("1" for QQ, "2" for WeChat), and
     * asks the server whether that openid is linked to a member.
     */
    private class CheckDataTask extends AsyncTask<String, Integer, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is dismissed first thing in onPostExecute, whatever the outcome.
            AlertDialogUtil.showAlertDialog(LoginActivity.this, getString(R.string.message_title_tip),
                    getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // The openid is sent as "wxQq" and the source as "type".
                NameValuePair pa = new BasicNameValuePair("wxQq", params[0]);
                NameValuePair pt = new BasicNameValuePair("type", params[1]);
                String resJson = HttpUtils.postByHttpClient(LoginActivity.this,
                        "http://203.0.113.10:8010/HuiHuiApple/WxQqCheck.ashx", pa, pt);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Dismissing before branching means no outcome leaves the dialog on screen.
            AlertDialogUtil.dismissAlertDialog(LoginActivity.this);
            if (response == null) {
                ToastUtil.showLongToast(LoginActivity.this, getString(R.string.message_response_error));
            } else {
                try {

                    // When the server returns true, the openid is linked, and the same member
                    // fields as loginTask are stored, except PWD and FANLI_RATE. A missing key
                    // throws JSONException, which stops the remaining writes while keeping those
                    // already made, and ends in a toast.
                    if (response.getBoolean("status")) {
                        isWeixin = "0";
                        // Stores the offset between the server time in sDatetime and local time,
                        // as computed by DateUtil.
                        LoginActivity.this.setSharedPreferenceValue(Constants.SERVER_TIME_DIFF,
                                DateUtil.computerServerTimeDiff(response.getString("sDatetime")));
                        LoginActivity.this.setSharedPreferenceValue(Constants.MEMBER_ID, response.getJSONObject("member")
                                .getString("memberId"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.MEMBER_CODE, response.getJSONObject("member")
                                .getString("memberCode"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.ACCOUNT, response.getJSONObject("member")
                                .getString("account"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.NICK, response.getJSONObject("member")
                                .getString("nick"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.REAL_NAME, response.getJSONObject("member")
                                .getString("name"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.LIVE_ADDRESS,
                                response.getJSONObject("member").getString("liveAddress"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.EMAIL,
                                response.getJSONObject("member").getString("email"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.BIRTHDAY,
                                response.getJSONObject("member").getString("birthday"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.LOGO,
                                response.getJSONObject("member").getString("photoMidUrl"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.SEX, response.getJSONObject("member")
                                .getString("sex"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.CONNECT_PWD,
                                response.getString("ChatRoomPassword"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.XIAOFEI_FANLI,
                                response.getString("XiaoFeiFanLiBiLi"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.ISDAILI,
                                response.getString("IsDaiLiAndMct"));

                        // A local record counts as absent when its JID is null or empty. In that
                        // case a new member is saved with chat type, chat status and friend flag
                        // all "0".
                        Member user = manager.queryUser(response.getJSONObject("member")
                                .getString("memberId"));
                        if (user.getJID() == null || user.getJID().equals("")) {
                            Member member = new Member();
                            member.setJID(response.getJSONObject("member").getString("memberId"));
                            member.setRealName(response.getJSONObject("member").getString("name"));
                            member.setNickName(response.getJSONObject("member").getString("nick"));
                            member.setImageUrl(response.getJSONObject("member").getString("photoMidUrl"));
                            member.setChatType("0");
                            member.setChatStatus("0");
                            member.setIsFriend("0");
                            manager.saveUser(member);
                        }
                        // AppInfoTask reads MEMBER_ID from preferences, so it has to start after
                        // the writes above.
                        new AppInfoTask().execute("");
                    } else {

                        // When the server returns false, no member is linked yet. The QQ or WeChat
                        // profile is fetched so BindPhone can link one, and type picks which.
                        if (type.equals("1")) {
                            IUiListener listener = new IUiListener() {
                                @Override
                                public void onError(UiError e) {
                                }

                                @Override
                                public void onComplete(final Object response) {
                                    try {
                                        // The QQ profile is passed with the openid from item,
                                        // which doComplete set during the same QQ flow.
                                        JSONObject json = (JSONObject) response;
                                        value = json;
                                        // BindPhone gets the openid, type "1" and the profile JSON
                                        // text, matching the WeChat branch in LoadWxInfoTask.
                                        NameValuePair pid = new BasicNameValuePair("openId", item.getString("openid"));
                                        NameValuePair pType = new BasicNameValuePair("type", "1");
                                        NameValuePair pInfo = new BasicNameValuePair("values", value.toString());
                                        IntentUtil.pushActivityAndValues(LoginActivity.this, BindPhone.class,
                                                pid, pType, pInfo);
                                    } catch (JSONException e) {
                                        ToastUtil.showLongToast(LoginActivity.this, e.getMessage());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            };
                            // The profile request uses the token held by the static mQQAuth from
                            // the authorization that just finished.
                            mInfo = new UserInfo(LoginActivity.this, mQQAuth.getQQToken());
                            mInfo.getUserInfo(listener);
                        } else {
                            // The WeChat profile task uses the openid and access_token that
                            // LoadDataTask stored.
                            new LoadWxInfoTask().execute("");
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(LoginActivity.this, e.getMessage());
                }
            }
        }
    }

    /**
     * Last QQ profile returned to CheckDataTask's listener, passed on to BindPhone as text.
     */
    private JSONObject value;
    private UserInfo mInfo;

    private class AppInfoTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * No setup, because the dialog from the task that started this one is still showing.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // The member id was written to preferences by loginTask or CheckDataTask just
                // before this task started.
                String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
                        LoginActivity.this, Constants.MEMBER_ID);
                NameValuePair mID = new BasicNameValuePair("memberid", memberid);
                // Sent with a server key from CommonUtil alongside the member id.
                NameValuePair key = CommonUtil.getServerKey(LoginActivity.this);
                String resJson = HttpUtils.postByHttpClient(LoginActivity.this,
                        "http://203.0.113.10:8010/HuiHuiApple/AppSiteInfo.ashx", mID, key);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Closes the wait dialog left open by the task that started this one.
            dismissAlertDialog();
            if (response == null) {
                showLongToast(getString(R.string.message_login_failed));
            } else {
                try {

                    // When the server returns true, the logo, merchant id, colour, health-page URL
                    // and background image from BtPageConfig are stored. A missing key throws
                    // JSONException, which is only printed, and the user stays on this screen.
                    if (response.getBoolean("status")) {
                        LoginActivity.this.setSharedPreferenceValue("VipLogo",
                                response.getJSONObject("BtPageConfig").getString(
                                        "LogoBigUrl"));
                        LoginActivity.this.setSharedPreferenceValue("MerchantId",
                                response.getJSONObject("BtPageConfig").getString(
                                        "MerchantId"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.RGB,
                                response.getJSONObject("BtPageConfig").getString("Rgb"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.YANG_SHENG, response
                                .getJSONObject("BtPageConfig").getString("YunDongYSUrl"));

                        String imageUrl = response.getJSONObject("BtPageConfig").getString(
                                "MaxBgImg");
                        LoginActivity.this.setSharedPreferenceValue(Constants.IMAGE_URL, imageUrl);

                        String user = SharedPreferenceUtil.getSharedPreferenceValue(
                                LoginActivity.this, Constants.MEMBER_ID);
                        String realName = SharedPreferenceUtil.getSharedPreferenceValue(
                                LoginActivity.this, Constants.REAL_NAME);
                        // The chat identity is the member id, with the real name as the display
                        // nick.
                        HuihuiApplication.currentUserNick = realName;
                        HuihuiApplication.getInstance().setUserName(user);
                        // Every member logs into chat with the fixed password "888888". The login
                        // is asynchronous, so the contact list is built and MainActivity opened
                        // without waiting for its result.
                        HuihuiApplication.getInstance().setPassword("888888");
                        EMChatManager.getInstance().login(user, "888888", new EMCallBack() {

                            @Override
                            public void onSuccess() {

                                // On chat success, local groups and conversations are loaded and
                                // groups are refreshed from the server. A failure is only printed,
                                // and the nick is still updated.
                                try {
                                    // ** 加载所有本地群和会话
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();
                                    // 从服务器获取群列表
                                    EMGroupManager.getInstance().getGroupsFromServer();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                EMChatManager.getInstance().updateCurrentUserNick(HuihuiApplication.currentUserNick);
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, final String message) {
                                // The error toast is posted through runOnUiThread, so it is shown
                                // on the UI thread whichever thread calls back.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "聊天服务登录失败: " + message, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                        }
                        );

                        // 生成通讯录

                        User newFriends = new User();
                        // The contact list holds just two fixed entries, "item_new_friends" and
                        // "item_groups", each with an empty header.
                        newFriends.setUsername("item_new_friends");
                        newFriends.setNick("申请与通知");
                        newFriends.setHeader("");
                        Map<String, User> userlist = new HashMap<String, User>();
                        userlist.put("item_new_friends", newFriends);
                        // 添加"群聊"
                        User groupUser = new User();
                        groupUser.setUsername("item_groups");
                        groupUser.setNick("群聊");
                        groupUser.setHeader("");
                        userlist.put("item_groups", groupUser);
                        ((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
                        // 存入数据库
                        UserDao dao = new UserDao(LoginActivity.this);
                        List<User> users = new ArrayList<User>(userlist.values());
                        dao.saveContactList(users);
                        // Opens the main screen, sets the "True" preference to "False", clears the
                        // WeChat flag and closes the login screen.
                        openActivity(MainActivity.class);
                        LoginActivity.this.setSharedPreferenceValue("True", "False");
                        isWeixin = "0";
                        finish();
                    } else {
                        // The server's msg is shown when it rejects the site-settings request.
                        showLongToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 登录时检查用户asyncTask
     */
    private class loginTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Shows the login wait dialog, which onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAlertDialog(getString(R.string.message_title_tip),
                    getString(R.string.message_login_wait));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {

                // Posts the account, the password and the fixed versionType "HuiHuiAndroid".
                NameValuePair uid = new BasicNameValuePair("account", params[0]);
                NameValuePair pw = new BasicNameValuePair("password", params[1]);
                NameValuePair pa = new BasicNameValuePair("versionType", "HuiHuiAndroid");
                String resJson = HttpUtils.postByHttpClient(LoginActivity.this,
                        "http://203.0.113.10:8010/HuiHuiApple/Login.ashx", uid, pw, pa);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The dialog is closed before branching, so it never stays open after an error.
            dismissAlertDialog();
            if (response == null) {
                showLongToast(getString(R.string.message_login_failed));
            } else {
                try {
                    // When the server returns true, the member fields are stored, then AppInfoTask
                    // runs. A missing key throws JSONException, which is only printed, and keeps
                    // the fields already written.
                    if (response.getBoolean("status")) {

                        LoginActivity.this.setSharedPreferenceValue(Constants.SERVER_TIME_DIFF,
                                DateUtil.computerServerTimeDiff(response.getString("sDatetime")));
                        LoginActivity.this.setSharedPreferenceValue(Constants.MEMBER_ID, response.getJSONObject("member")
                                .getString("memberId"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.MEMBER_CODE, response.getJSONObject("member")
                                .getString("memberCode"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.ACCOUNT, response.getJSONObject("member")
                                .getString("account"));
                        // PWD is read from the password field at this moment, not taken from the
                        // task's parameters. It matches what was sent unless the field changed
                        // during the request.
                        LoginActivity.this.setSharedPreferenceValue(Constants.PWD,
                                password.getText().toString().trim());
                        LoginActivity.this.setSharedPreferenceValue(Constants.NICK, response.getJSONObject("member")
                                .getString("nick"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.REAL_NAME, response.getJSONObject("member")
                                .getString("name"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.LIVE_ADDRESS,
                                response.getJSONObject("member").getString("liveAddress"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.EMAIL,
                                response.getJSONObject("member").getString("email"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.BIRTHDAY,
                                response.getJSONObject("member").getString("birthday"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.LOGO,
                                response.getJSONObject("member").getString("photoMidUrl"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.SEX, response.getJSONObject("member")
                                .getString("sex"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.CONNECT_PWD,
                                response.getString("ChatRoomPassword"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.XIAOFEI_FANLI,
                                response.getString("XiaoFeiFanLiBiLi"));
                        // FANLI_RATE comes from DPRebates and is stored only by the password
                        // login.
                        LoginActivity.this.setSharedPreferenceValue(Constants.FANLI_RATE,
                                response.getString("DPRebates"));
                        LoginActivity.this.setSharedPreferenceValue(Constants.ISDAILI,
                                response.getString("IsDaiLiAndMct"));

                        // Adds a local member record, with the same rule as in CheckDataTask, when
                        // none with this JID exists.
                        Member user = manager.queryUser(response.getJSONObject("member")
                                .getString("memberId"));
                        if (user.getJID() == null || user.getJID().equals("")) {
                            Member member = new Member();
                            member.setJID(response.getJSONObject("member").getString("memberId"));
                            member.setRealName(response.getJSONObject("member").getString("name"));
                            member.setNickName(response.getJSONObject("member").getString("nick"));
                            member.setImageUrl(response.getJSONObject("member").getString("photoMidUrl"));
                            member.setChatType("0");
                            member.setChatStatus("0");
                            member.setIsFriend("0");
                            manager.saveUser(member);
                        }
                        // Must follow the MEMBER_ID write, because AppInfoTask reads that
                        // preference.
                        new AppInfoTask().execute("");
                    } else {
                        // When login is rejected, the server's msg is shown, and nothing is
                        // stored.
                        showLongToast(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }


    /**
     * Sets a contact's index header: the nick, or the username when the nick is empty, is reduced
     * to one letter. "item_new_friends" gets "", a leading digit gets "#", and otherwise it is the
     * first letter of the pinyin of the first character.
     */
    protected void setUserHearder(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // HanziToPinyin turns the first character into tokens, and the first letter of the
            // first token's target is uppercased. For example, a target "zhang" gives "Z".
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0,
                    1).toUpperCase());
            // A first letter outside a to z after lowercasing, for example "@", falls back to "#".
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static handle is cleared only when it still points to this instance, so destroying
        // an older screen does not clear a newer one.
        if (mlogin == this) {
            mlogin = null;
        }
        super.onDestroy();
    }

    /**
     * Consumes every back-key event. Only the first press, a down action with no repeat, closes
     * the screen; key-up and repeats are swallowed without effect.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 判断是否是返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // 点击返回关闭登录界面
                finish();
            }

            // 返回键事件已处理
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adapts the QQ callback interface. onComplete casts the result to JSONObject and passes it to
     * doComplete, which the QQ button overrides. Errors show a toast, and cancels are ignored.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            showLongToast("QQ授权失败");
        }

        @Override
        public void onCancel() {

        }
    }

}
