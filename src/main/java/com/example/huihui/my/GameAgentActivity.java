/*
 * Runs a game-agent screen: on create and on every resume it posts the stored member id to a
 * user-info endpoint and fills the nickname, balances and bound game id, then shows either the
 * agent tab set or the become-agent list. Fields such as gameid, gameCategoryId, url, logo and
 * duanxin are written by the network tasks and read later by click handlers, so each button acts
 * on the reply that arrived last. Every request runs in an AsyncTask whose doInBackground returns
 * null on any exception and whose onPostExecute updates views on the UI thread. Radio tabs switch
 * between sections and start the matching load, and the commission tab swaps two fragments. A
 * popup shares the invite link to QQ, Qzone and WeChat, and a scroll listener moves one header row
 * between two containers so it stays pinned.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.example.huihui.adapter.BecomeAgentAdapter;
import com.example.huihui.adapter.MoreAgentGameAdapter;
import com.example.huihui.adapter.MyTeamAdapter;
import com.example.huihui.adapter.NoticeAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ListItemClickHelp3;
import com.example.huihui.util.QRCodeHelper;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.Util;
import com.example.huihui.walletgold.RechangeGameActivity;
import com.example.huihui.walletgold.RechangeOtherGActivity;
import com.example.huihui.widget.HL_TextSwitcher;
import com.example.huihui.widget.PageListScrollView;
import com.google.zxing.WriterException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both scroll callbacks of PageListScrollView. initViews registers this instance for
 * both, so onScroll drives the pinned header row.
 */
public class GameAgentActivity extends BaseActivity implements PageListScrollView.OnScrollToBottomListener,
        PageListScrollView.OnScrollListener {
    private static final String TAG = "GameAgentActivity";

    /**
     * Passed to Util.loadThumb as the thumbnail size in both WeChat share paths.
     */
    private static final int THUMB_SIZE = 150;

    private FrameLayout rlayout;
    private PageListScrollView scrollView;
    /**
     * Scroll offset at which txt_layout gets pinned. It is refreshed from rlayout's bottom each
     * time the window gains focus and stays 0 until then, so before the first focus any scrollY of
     * 0 or more counts as past it.
     */
    private int searchLayoutTop;
    private LinearLayout layout_nograde;
    private LinearLayout mogame_layout;
    /**
     * top_account and account are the two possible parents of txt_layout, and onScroll keeps it in
     * exactly one of them.
     */
    private LinearLayout top_account;
    private LinearLayout account;
    private LinearLayout txt_layout;
    private FrameLayout above_fl;
    private LinearLayout id_layout;
    private LinearLayout abindid_layout;
    private Button rechange_other;
    private Button rechange_me;
    private Button give_other;

    private RadioGroup mRadioGroup;
    private RadioGroup rRadioGroup;
    private RadioButton radio_become;
    private RadioButton radio_today;
    private RadioButton radio_acer;
    private QRCodeHelper qrCodeHelper;
    private ImageView qrCode;
    private Button btnCopy;
    private Button btnShare;

    private LinearLayout team_layout;
    private LinearLayout become_layout;
    private LinearLayout recommend_layout;
    private LinearLayout commssion_layout;
    private TextView allpeople;
    private TextView zhipeople;
    private TextView jianpeople;
    private TextView sanpeople;
    /**
     * Team list; initViews adds convertView as its header before any adapter is set.
     */
    private ImbeddedListView listview;
    private ImageView bananer;
    private Button btn_message;

    private MyTeamAdapter mAdapter;
    private BecomeAgentAdapter bAdapter;
    private MoreAgentGameAdapter gAdapter;
    private ImbeddedListView becomelist;
    private ImbeddedListView gamelist;
    private ImbeddedListView noticelist;
    private NoticeAdapter nAdapter;

    /**
     * Alias of this, used inside anonymous listeners and AsyncTasks where a bare this would mean
     * the inner object.
     */
    private Activity mActivity = this;
    /**
     * Shared by the bind-id and remark dialogs. Each open replaces the reference, so BindIdTask
     * dismisses whichever of the two was opened last.
     */
    private Dialog conflictBuilder;
    private QQAuth mQQAuth;
    private IWXAPI api;
    private Tencent tencent;
    private QQShare mQQShare = null;
    private SelectPicPopupWindow menuWindow;

    /**
     * Written by both LoadTeamDataTask and LoadDataTask1, so it holds whichever list was parsed
     * last.
     */
    private JSONArray item;
    private View convertView;
    private JSONArray gameitem;
    private JSONArray noticeitem;
    private JSONArray messageitem;

    private TextSwitcher notice_ts;
    private HL_TextSwitcher hl_TextSwitcher;
    private TextView agent_txt;
    private TextView nickName;
    private ImageView game_logo;
    private TextView acernum;
    private TextView roomcard;
    private TextView idnum;
    private TextView id_name;
    private Button btnSubmit;

    /**
     * Reset from every user-info reply. The three recharge and give buttons check it before they
     * pass gameid or the currency fields on.
     */
    private Boolean isbindid = false;
    private Boolean isagent = false;
    // 腾讯分享
    private int mExtarFlag = 0;
    /**
     * Set from the invite reply's QrCodeUrl and used as the share image and the WeChat thumbnail
     * source; it stays null until that reply succeeds.
     */
    private String logo;
    /**
     * Invite link taken from MemberInviteCode. It is encoded into the QR image, copied to the
     * clipboard and used as the share target, and it stays null until the recommend tab's task
     * succeeds.
     */
    private String url;
    /**
     * Put into the SMS intent as sms_body; it is filled only by pubInvCodeConfirmTask.
     */
    private String duanxin;

    /**
     * Both commission fragments are created the first time their tab is picked and reused after
     * that, so each child tab keeps one instance.
     */
    private CommissiontodayFragment todayFragment;
    private CommissionMarchFragment marchFragment;
    /**
     * Each child-tab switch starts a new transaction and stores it here before committing it.
     */
    private FragmentTransaction transaction;
    private String card_num;
    private String acer_num;
    private String gameCategoryId;
    private String currencyName;
    private String gameBalance;
    private String gameid;
    private String idname;
    private Bitmap image;
    private TextView txt_detail1;
    private int remarkid;
    private String key;



    /**
     * Messages for the rolling notice. The list is cleared and refilled on every successful
     * game-data reply, before any switcher is built from it.
     */
    private ArrayList<String> info = new ArrayList<String >();

    /**
     * One callback shared by the game, notice and become-agent adapters, dispatched on the clicked
     * view id. For btndownload the price1 argument carries a link, not a price.
     */
    ListItemClickHelp3 clickmyClickHelp = new ListItemClickHelp3() {

        @Override
        public void onClick(View item, ViewGroup parent, int position, int id, String remark, String cid, String staus,String chajia,
                            String price1) {
            // The detail button shows the row's remark in a cancelable dialog.
            if (id == R.id.wei_see) {


                showRemarkDialog(remark);


            } else if (id == R.id.btnpurchase) {
                // Each row value is passed under a fixed key, so the order of the arguments given
                // to pushActivityAndValues does not matter to the receiver as long as it reads by
                // key.
                NameValuePair price = new BasicNameValuePair("price", price1);
                NameValuePair cha = new BasicNameValuePair("chajia", chajia);
                NameValuePair categoryid = new BasicNameValuePair("cid", cid);
                NameValuePair statu = new BasicNameValuePair("status", staus);
                NameValuePair shuoming = new BasicNameValuePair("remark",remark);
                IntentUtil.pushActivityAndValues(mActivity,
                        PurchasingAgentActivity.class,price,categoryid,cha,statu,shuoming);
            } else if (id == R.id.btndownload) {
                // resolveActivity returns null when no installed app can open the URI, and in that
                // case the click does nothing at all.
                Uri uri = Uri.parse(price1);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

        }
    };

    /**
     * initViews must run before any listener is attached, because it assigns every button field
     * used below. onResume also calls loadMainData, so on a first start the user-info request is
     * sent from both places.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_agent);

        setTitleColor();
        setBackButtonListener();
        // Used only by pubInvCodeConfirmTask to turn url into the QR bitmap.
        qrCodeHelper = new QRCodeHelper();

        // 初始化View
        initViews();

        // 注册事件监听
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyMsg();
                ToastUtil.showLongToast(mActivity, "复制成功");
            }
        });

        // 注册事件监听
        btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转短信
                Uri uri = Uri.parse("smsto:");
                // smsto: with no number opens a message composer with no recipient, and the
                // duanxin text is placed in the body.
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", duanxin);
                startActivity(it);

            }
        });


        // mQQShare uses this auth token for QQ friend sharing, while the separate tencent instance
        // below handles Qzone sharing.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The WeChat API is created here without being registered; each WeChat share thread calls
        // registerApp itself before sending.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);

        // 注册事件监听
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 实例化PopupWindow
                menuWindow = new SelectPicPopupWindow(mActivity);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.click_layout), Gravity.CENTER, 0, 0);
            }
        });

        // 点击绑定游戏ID
        id_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示绑定游戏ID对话框
                showBindIdDialog();
            }
        });

        //充值其他人
        rechange_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // gameid is assigned only when the reply says a game is bound, so this check stops
                // a never-set gameid from being forwarded.
                if (isbindid) {
                    NameValuePair gid = new BasicNameValuePair("gameid",gameid);
                    // The only difference from the rechange_me handler is peppletype "2" instead
                    // of "1"; both open RechangeGameActivity.
                    NameValuePair people = new BasicNameValuePair("peppletype","2");
                    IntentUtil.pushActivityAndValues(mActivity,
                            RechangeGameActivity.class,gid, people);
                }else {
                    ToastUtil.showLongToast(mActivity,"你还没有绑定游戏ID，去绑定吧");
                }
            }

        });

        //充值给自己
        rechange_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isbindid) {
                    NameValuePair gid = new BasicNameValuePair("gameid",gameid);
                    NameValuePair people = new BasicNameValuePair("peppletype","1");
                    IntentUtil.pushActivityAndValues(mActivity,
                            RechangeGameActivity.class,gid, people);
                }else {
                    ToastUtil.showLongToast(mActivity,"你还没有绑定游戏ID，去绑定吧");
                }
            }

        });

        //赠送给其他人
        give_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isbindid) {
                    // Forwards the category id, balance and currency name from the last user-info
                    // reply to RechangeOtherGActivity.
                    NameValuePair gtype = new BasicNameValuePair("gameCategoryId",gameCategoryId);
                    NameValuePair balancename = new BasicNameValuePair("balancename",gameBalance);
                    NameValuePair types = new BasicNameValuePair("type",currencyName);
                    IntentUtil.pushActivityAndValues(mActivity,
                            RechangeOtherGActivity.class,gtype,balancename,types);
                }else {
                    ToastUtil.showLongToast(mActivity,"你还没有绑定游戏ID，去绑定吧");
                }

            }
        });

        //我的代理
        agent_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyHulaInfoActivity with no extras.
                IntentUtil.pushActivityAndValues(mActivity, MyHulaInfoActivity.class);

            }
        });

        loadMainData();
        loadMoreGameData();

    }

    /**
     * Re-reads user info each time the screen returns to the front, so balances, the bound id and
     * the agent tabs reflect any change made on screens opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadMainData();
    }

    /**
     * Every call starts a new task and none is cancelled, so when calls overlap their replies are
     * applied in the order they arrive.
     */
    public void loadMainData() {
        new LoadMainDataTask().execute();
    }

    /**
     * Builds a new non-cancelable dialog on each call and stores it in conflictBuilder. It closes
     * only through the cancel button or a successful BindIdTask.
     */
    private void showBindIdDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.bind_id_dialog, null);

        conflictBuilder = new AlertDialog.Builder(mActivity).create();
        // The window feature is requested before show and setContentView, because window features
        // must be requested before any content is added.
        conflictBuilder.requestWindowFeature(8);
        conflictBuilder.setCancelable(false);
        // The custom layout is set on the dialog's window after show(), where it replaces the
        // dialog's own content.
        conflictBuilder.show();

        // 清除不可获取焦点的标志，使对话框内可以输入
        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // 自动弹出软键盘
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        conflictBuilder.getWindow().setContentView(layout);

        // btnSubmit and id_name are fields so that IdNameTask can update them; each new dialog
        // points them at its own views.
        btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        final EditText id_edit = (EditText) layout.findViewById(R.id.id_edit);
        id_name = (TextView) layout.findViewById(R.id.id_name);

        // Every edit clears the name label, and every non-empty result starts a lookup. Typing
        // "123" starts requests for "1", "12" and "123", and their replies set id_name in whatever
        // order they arrive.
        id_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                id_name.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                idname = editable.toString();
                if (idname.length() > 0) {
                    // The text is read from the Editable again rather than from idname, though at
                    // this point both hold the same value.
                    new IdNameTask().execute(editable.toString());
                }

            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field text is read again on submit. Empty input sends nothing and
                // leaves the dialog open.
                idname = id_edit.getText().toString();
                if (idname.length() > 0) {
                    new BindIdTask().execute(idname);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without changing idname or the bind state.
                conflictBuilder.dismiss();
            }
        });
    }


    /**
     * Looks up every view once. This must finish before onCreate attaches listeners and before any
     * task writes to these fields.
     */
    private void initViews() {

        // 初始化视图
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        rlayout = (FrameLayout) findViewById(R.id.rlayout);
        top_account = (LinearLayout) findViewById(R.id.top_account);
        account = (LinearLayout) findViewById(R.id.account);
        txt_layout = (LinearLayout) findViewById(R.id.txt_latyout);
        recommend_layout = (LinearLayout) findViewById(R.id.recommend_layout);
        become_layout = (LinearLayout) findViewById(R.id.become_layout);
        id_layout = (LinearLayout) findViewById(R.id.id_layout);
        abindid_layout = (LinearLayout) findViewById(R.id.abindid_layout);
        rechange_other = (Button) findViewById(R.id.rechange_other);
        rechange_me = (Button) findViewById(R.id.rechange_me);
        give_other = (Button) findViewById(R.id.give_other);

        qrCode = (ImageView) findViewById(R.id.PayCode);
        btnCopy = (Button) findViewById(R.id.btnCopy);

        team_layout = (LinearLayout) findViewById(R.id.team_layout);
        //初始化头部项视图
        convertView = LayoutInflater.from(this).inflate(R.layout.team_top_item, null);

        listview = (ImbeddedListView) findViewById(R.id.recordlist1);
        listview.addHeaderView(convertView);
        allpeople = (TextView) convertView.findViewById(R.id.allpeople);
        zhipeople = (TextView) convertView.findViewById(R.id.zhipeople);
        jianpeople = (TextView) convertView.findViewById(R.id.jianpeople);
        sanpeople = (TextView) convertView.findViewById(R.id.sanpeople);
        listview.setFocusable(false);

        commssion_layout = (LinearLayout) findViewById(R.id.commission_layout);
        btn_message = (Button) findViewById(R.id.btn_message);
        btnShare = (Button) findViewById(R.id.btnShare);

        // Both scroll callbacks come back to this activity.
        scrollView.setOnScrollToBottomListener(this);
        scrollView.setOnScrollListener(this);

        agent_txt = (TextView) findViewById(R.id.agent);
        nickName = (TextView) findViewById(R.id.nickName);
        game_logo = (ImageView) findViewById(R.id.game_logo);
        acernum = (TextView) findViewById(R.id.acernum);
        roomcard = (TextView) findViewById(R.id.roomcard);
        idnum = (TextView) findViewById(R.id.idnum);
        bananer = (ImageView) findViewById(R.id.bananer);
        becomelist = (ImbeddedListView) findViewById(R.id.becomelist);
        layout_nograde = (LinearLayout)findViewById(R.id.no_detail);
        mogame_layout = (LinearLayout)findViewById(R.id.mogame_layout);
        gamelist = (ImbeddedListView) findViewById(R.id.gamelist);
        // The game and notice adapters are created once here and later refilled with setDatas,
        // while the team and become-agent adapters are rebuilt on every tab switch.
        gAdapter = new MoreAgentGameAdapter(mActivity, clickmyClickHelp);
        gamelist.setAdapter(gAdapter);

        noticelist = (ImbeddedListView) findViewById(R.id.noticelist);
        nAdapter = new NoticeAdapter(mActivity, clickmyClickHelp);
        noticelist.setAdapter(nAdapter);

        notice_ts = (TextSwitcher) findViewById(R.id.ts);
    }

    /**
     * Runs on every agent user-info reply, which includes each resume. Checking radio_become at
     * the end fires the listener when another tab is selected, so coming back to the screen
     * returns an agent to the become section.
     */
    private void setupWidgets() {
        mRadioGroup = (RadioGroup) this.findViewById(R.id.mainGroup_list);
        mRadioGroup.setVisibility(View.VISIBLE);

        radio_become = (RadioButton) this.findViewById(R.id.radio_become);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows one of the four sections and hides the other three together with
                // the empty-state layout.
                switch (checkedId) {
                    case R.id.radio_become:
                        layout_nograde.setVisibility(View.GONE);
                        become_layout.setVisibility(View.VISIBLE);
                        recommend_layout.setVisibility(View.GONE);
                        team_layout.setVisibility(View.GONE);
                        commssion_layout.setVisibility(View.GONE);

                        // A new adapter on every selection, so the old list is dropped before
                        // loadBecomeData fills the new one.
                        bAdapter = new BecomeAgentAdapter(mActivity, clickmyClickHelp);
                        becomelist.setAdapter(bAdapter);
                        loadBecomeData();
                        break;
                    case R.id.radio_recommend:
                        layout_nograde.setVisibility(View.GONE);
                        become_layout.setVisibility(View.GONE);
                        recommend_layout.setVisibility(View.VISIBLE);
                        team_layout.setVisibility(View.GONE);
                        commssion_layout.setVisibility(View.GONE);

                        // The empty-string argument is never read by the task. Its reply fills
                        // duanxin, logo, url and the QR image.
                        new pubInvCodeConfirmTask().execute("");

                        break;
                    case R.id.radio_my_team:

                        layout_nograde.setVisibility(View.GONE);
                        become_layout.setVisibility(View.GONE);
                        recommend_layout.setVisibility(View.GONE);
                        team_layout.setVisibility(View.VISIBLE);
                        commssion_layout.setVisibility(View.GONE);

                        // Recreated on each selection, which guarantees mAdapter is set before
                        // LoadTeamDataTask reaches clearData or setDatas.
                        mAdapter = new MyTeamAdapter();
                        listview.setAdapter(mAdapter);
                        loadData();

                        break;
                    case R.id.radio_my_commission:

                        layout_nograde.setVisibility(View.GONE);
                        become_layout.setVisibility(View.GONE);
                        recommend_layout.setVisibility(View.GONE);
                        team_layout.setVisibility(View.GONE);
                        commssion_layout.setVisibility(View.VISIBLE);

                        // childsetupWidgets must run first, so that radio_today is found and the
                        // listener is attached; checking the button then places todayFragment in
                        // the container.
                        childsetupWidgets();
                        radio_today.setChecked(true);
                        break;

                    default:
                        break;
                }
            }
        });
        // Checking this button triggers the listener above, which shows the become section and
        // starts its load.
        radio_become.setChecked(true);
    }

    /**
     * Uses the same window setup as the bind dialog but is cancelable and has no input. It only
     * shows the given remark text.
     */
    private void showRemarkDialog(String remrk) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.remark_dialog_item, null);

        conflictBuilder = new AlertDialog.Builder(mActivity).create();
        conflictBuilder.requestWindowFeature(8);
        conflictBuilder.setCancelable(true);
        conflictBuilder.show();

        // 清除不可获取焦点的标志，使对话框内可以输入
        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // 自动弹出软键盘
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        conflictBuilder.getWindow().setContentView(layout);

        TextView remark_txt =  (TextView) layout.findViewById(R.id.remark);
        remark_txt.setText(remrk);


    }



    /**
     * Runs on every commission-tab selection, and each setOnCheckedChangeListener call replaces
     * the previous listener. replace removes any fragment already in fragment_container before
     * adding the chosen one.
     */
    private void childsetupWidgets() {
        radio_today = (RadioButton) this.findViewById(R.id.radio_today);
        rRadioGroup = (RadioGroup) this.findViewById(R.id.child_radio);
        rRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_today:

                        // The fragment is created on first use and kept in the field, so switching
                        // back reuses the same instance.
                        if (todayFragment == null) {
                            todayFragment = new CommissiontodayFragment();
                        }
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, todayFragment);
                        transaction.commit();

                        break;
                    case R.id.radio_march:
                        if (marchFragment == null) {
                            marchFragment = new CommissionMarchFragment();
                        }
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, marchFragment);
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }
        });


    }


    /**
     * Copies url as plain text through android.text.ClipboardManager; before the invite reply
     * arrives url is still null.
     */
    private void copyMsg() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(url);
    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View positions are only known after layout, so rlayout's bottom is read when the window
        // gains focus, and again on every later focus gain.
        if (hasFocus) {
            // 获取搜索框距整个布局顶端的高度
            searchLayoutTop = rlayout.getBottom();
        }

    }
    /**
     * 对滚动的状态进行处理
     */
    @Override
    public void onScroll(int scrollY) {

        // With searchLayoutTop 400, a scrollY of 420 moves txt_layout into top_account and pins
        // it, and scrolling back to 390 returns it to account. The parent checks make repeated
        // calls on the same side do nothing.
        if (scrollY >= searchLayoutTop) {
            if (txt_layout.getParent() != top_account) {
                // The view is removed from its current parent before it is added to the other one,
                // because a view that already has a parent cannot be added elsewhere.
                account.removeView(txt_layout);
                top_account.addView(txt_layout);
            }
        } else {
            if (txt_layout.getParent() != account) {
                top_account.removeView(txt_layout);
                account.addView(txt_layout);
            }
        }
    }

    /**
     * 当滚动到底部时的处理
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
    }

    public void loadData() {
        new LoadTeamDataTask().execute();
    }

    public void loadMoreGameData() {
        new LoadGameDataTask().execute();
    }

    public void loadBecomeData() {
        new LoadDataTask1().execute();
    }


    /**
     * A non-static inner class, so its handlers read the activity's logo, url, api and mExtarFlag
     * at the moment a button is tapped.
     */
    public class SelectPicPopupWindow extends PopupWindow {


        private View mMenuView;

        public SelectPicPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The share layout is inflated without a parent and becomes the popup's content at the
            // end of the constructor.
            mMenuView = inflater.inflate(R.layout.item_share2, null);
            ImageButton btn_qqShare = (ImageButton) mMenuView.findViewById(R.id.btn_qqShare);
            ImageButton btn_zoomShare = (ImageButton) mMenuView.findViewById(R.id.btn_zoomShare);
            ImageButton btn_weixinShare = (ImageButton) mMenuView.findViewById(R.id.btn_weixinShare);
            ImageButton btn_friendShare = (ImageButton) mMenuView.findViewById(R.id.btn_friendShare);
            Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

            // QQ好友分享
            btn_qqShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // These keys are handed unchanged to shareToQQ through doShareToQQ; here
                    // imageUrl is a single string.
                    Bundle params = new Bundle();
                    params.putString("title", "虎啦棋牌邀请");
                    params.putString("imageUrl", logo);
                    params.putString("targetUrl", url);
                    params.putString("summary", "虎啦棋牌代理诚邀您加入他的团队，点击链接即可加入");
                    params.putString("appName", "城与城");
                    params.putInt("req_type", 1);
                    params.putInt("cflag", mExtarFlag);
                    doShareToQQ(params);
                    SelectPicPopupWindow.this.dismiss();
                }
            });
            // QQ空间分享
            btn_zoomShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("title", "虎啦棋牌邀请");
                    // For Qzone the image is given as a list, so logo is wrapped in a one-element
                    // list, and no cflag is set.
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(logo);
                    params.putStringArrayList("imageUrl", imageUrls);
                    params.putString("targetUrl", url);
                    params.putString("summary", "虎啦棋牌代理诚邀您加入他的团队，点击链接即可加入");
                    params.putString("appName", "城与城");
                    params.putInt("req_type", 1);
                    doShareToQzone(params);
                    SelectPicPopupWindow.this.dismiss();
                }
            });

            // 微信好友分享
            btn_weixinShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The work runs on a new thread and the popup is dismissed immediately,
                    // without waiting for it to finish.
                    new Thread(new Runnable() {
                    public void run() {
                    try {
                        // The app is registered before every send, because the API created in
                        // onCreate was never registered.
                        api.registerApp("YOUR_WX_APP_ID");
                         //初始化一个WXWebpageObject对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "虎啦棋牌邀请";
                        msg.description = "虎啦棋牌代理诚邀您加入他的团队，点击链接即可加入";
                        // A malformed logo URL throws MalformedURLException here, before sendReq,
                        // so that share sends nothing and only the stack trace is printed.
                        msg.thumbData = Util.loadThumb(new URL(logo), THUMB_SIZE);

                // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Gives the request a unique tag, for example "webpage" followed by the
                        // current milliseconds.
                        req.transaction = buildTransaction("webpage");

                        req.message = msg;
                        // WXSceneSession sends to a chat; the timeline share below differs only by
                        // using WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    }).start();

                    // The popup closes while the share thread may still be running.
                    SelectPicPopupWindow.this.dismiss();
                }
            });

            // 微信朋友圈分享
            btn_friendShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    new Thread(new Runnable() {
                    public void run() {
                    try {
                        api.registerApp("YOUR_WX_APP_ID");
                        //初始化一个WXWebpageObject对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;

                        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "虎啦棋牌邀请";
                        msg.description = "虎啦棋牌代理诚邀您加入他的团队，点击链接即可加入";
                        msg.thumbData = Util.loadThumb(new URL(logo), THUMB_SIZE);

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");

                        req.message = msg;
                        // This scene value is the only thing that differs from the chat share
                        // above.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    }).start();

                    SelectPicPopupWindow.this.dismiss();
                }
            });



            // 取消按钮
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 销毁弹出框
                    SelectPicPopupWindow.this.dismiss();
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可获取焦点
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // 点击弹出框上方的空白区域时关闭
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Uses the top of ll_popup as the boundary. With that top at 600, releasing
                    // the touch at y=200 dismisses the popup, while releasing it at y=700 is
                    // inside the panel and keeps it open.
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            SelectPicPopupWindow.this.dismiss();
                        }
                    }
                    // Returning true consumes every touch on the menu root, including those that
                    // do not dismiss.
                    return true;
                }
            });

        }

    }

    /**
     * Calls shareToQQ from a new thread. Every listener method is empty, so cancel, completion and
     * error all pass without effect.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mQQShare.shareToQQ(mActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(Object response) {
                    }

                    @Override
                    public void onError(UiError e) {
                    }
                });
            }
        }).start();
    }

    /**
     * Same pattern as doShareToQQ, but sends through the Tencent instance to Qzone, and its
     * listener also ignores every outcome.
     */
    private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(mActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }



                    @Override
                    public void onError(UiError e) {

                    }

                    @Override
                    public void onComplete(Object response) {

                    }
                });

            }
        }).start();
    }



    /**
     * When type is null only the milliseconds are returned; otherwise type is prefixed, so
     * "webpage" at time 123456 gives "webpage123456".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Posts the member id to the team endpoint. Any exception, whether network or JSON parsing,
     * yields null, which onPostExecute shows as the empty state.
     */
    private class LoadTeamDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", mid);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Mine/Team.ashx",
                        uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null reply hides the list and shows the empty-state layout without a toast.
            if (response == null) {
                listview.setVisibility(View.GONE);
                layout_nograde.setVisibility(View.VISIBLE);
            } else {
                try {
                    boolean success = response.getBoolean("status");
                    if (success) {
                        // Each count gets the 人 suffix appended, so a quanbu of "12" shows as
                        // "12人".
                        allpeople.setText(response.getString("quanbu") + "人");
                        zhipeople.setText(response.getString("zhijie") + "人");
                        jianpeople.setText(response.getString("jianjie") + "人");
                        sanpeople.setText(response.getString("sanji") + "人");
                        // getJSONArray throws when ailist is missing; the catch below then only
                        // prints it, after the counts have already been updated.
                        item = response.getJSONArray("ailist");

                        if (item == null || item.length() == 0) {

                            // An empty list clears the adapter and disables and hides the list,
                            // then shows the empty-state layout.
                            mAdapter.clearData();
                            listview.setEnabled(false);
                            listview.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            mAdapter.setDatas(item);
                            listview.setEnabled(true);
                        }

                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Loads the become-agent category list. Unlike the other requests it sends memberId in camel
     * case. A null reply changes nothing and shows no message.
     */
    private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", mid);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HLChess/GetAgentCategoryInfo_1.ashx", uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // bAdapter is always assigned just before loadBecomeData at both of its call sites, so
            // it exists by the time this runs.
            if (response != null) {
                try {
                    boolean success = response.getBoolean("status");
                    if (success) {
                        item = response.getJSONArray("CateGoryInfoList");


                        if (item == null || item.length() == 0) {
                            bAdapter.clearData();
                            becomelist.setEnabled(false);
                            becomelist.setVisibility(View.GONE);
                            layout_nograde.setVisibility(View.VISIBLE);
                        } else {
                            becomelist.setVisibility(View.VISIBLE);
                            layout_nograde.setVisibility(View.GONE);
                            bAdapter.setDatas(item);
                            becomelist.setEnabled(true);
                        }


                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * One reply drives four areas: the banner image, the rolling messages, the game list and the
     * notice list.
     */
    private class LoadGameDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", mid);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HLChess/GetHLInfo.ashx", uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response != null) {
                try {
                    boolean success = response.getBoolean("status");


                    if (success) {
                        ImageManager2
                                .from(mActivity)
                                .displayImage(bananer, response.getString("bannerPic"), R.mipmap.kong);
                        // A missing gameList, noticeList or messageList throws JSONException,
                        // which skips the rest of this block after the banner has been set.
                        gameitem = response.getJSONArray("gameList");
                        noticeitem = response.getJSONArray("noticeList");
                        messageitem = response.getJSONArray("messageList");

                        //滚动公告
                        info.clear();
                        // Keeps only each entry's message string, so two entries leave info
                        // holding two strings in reply order.
                        for (int i = 0; i < messageitem.length(); i++) {
                            JSONObject xinxiin = (JSONObject) messageitem.get(i);
                            info.add(xinxiin.getString("message"));
                        }

                        // A new HL_TextSwitcher is built on every reply that has at least one
                        // message; with no messages the switcher is not touched.
                        if (info.size() >0) {
                            hl_TextSwitcher = new HL_TextSwitcher(info, mActivity,notice_ts);
                            hl_TextSwitcher.setInanim(R.anim.slide_bootom_out);
                            hl_TextSwitcher.setInanim(R.anim.slide_top_in);
                            hl_TextSwitcher.setTime(500, 1000);
                        }

                        // Visibility depends only on gameList, so the notice list is filled
                        // whenever games exist and cleared whenever they do not, whatever
                        // noticeList holds.
                        if (gameitem == null || gameitem.length() == 0) {
                            gAdapter.clearData();
                            nAdapter.clearData();
                            gamelist.setEnabled(false);
                            // Hiding mogame_layout hides the game section when no games came back.
                            mogame_layout.setVisibility(View.GONE);
                        } else {
                            mogame_layout.setVisibility(View.VISIBLE);
                            gAdapter.setDatas(gameitem);
                            nAdapter.setDatas(noticeitem);
                            gamelist.setEnabled(true);
                        }


                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Central refresh for both onCreate and onResume. A reply with status false is ignored without
     * a message, unlike most other tasks here.
     */
    private class LoadMainDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", mid);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HLChess/GetUserInfo.ashx", uid);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response != null) {
                try {
                    // getBoolean throws when status is missing, and the catch below only prints
                    // the exception, leaving every view unchanged.
                    boolean success = response.getBoolean("status");
                    if (success) {



                        agent_txt.setText(response.getString("AgentGrade"));
                        nickName.setText(response.getString("NickName"));
                        card_num = response.getString("RemainingRoomcard");
                        acer_num = response.getString("RemainingAcer");
                        gameCategoryId = response.getString("gameCategoryId");
                        currencyName = response.getString("currencyName");
                        gameBalance = response.getString("GameBalance");
                        roomcard.setText(card_num);
                        acernum.setText(acer_num);
                        // Drives both the button checks and which of the two id layouts is
                        // visible.
                        isbindid = response.getBoolean("isBindGame");
                        //绑定游戏ID判断
                        if (isbindid) {
                            // gameID is read only for a bound account; for an unbound one gameid
                            // keeps whatever value it had before.
                            gameid = response.getString("gameID");
                            idnum.setText(gameid);
                            abindid_layout.setVisibility(View.VISIBLE);
                            id_layout.setVisibility(View.GONE);
                        } else {
                            abindid_layout.setVisibility(View.GONE);
                            id_layout.setVisibility(View.VISIBLE);
                        }

                        // Agents get the tabbed sections through setupWidgets; other users go
                        // straight to the become section, and the RadioGroup is never made visible
                        // for them.
                        isagent = response.getBoolean("IsAgent");
                        //代理页面加载
                        if (isagent) {
                            setupWidgets();

                        } else {
                            // Mirrors the radio_become case of setupWidgets but without any radio
                            // state.
                            layout_nograde.setVisibility(View.GONE);
                            become_layout.setVisibility(View.VISIBLE);
                            recommend_layout.setVisibility(View.GONE);
                            team_layout.setVisibility(View.GONE);
                            commssion_layout.setVisibility(View.GONE);

                            bAdapter = new BecomeAgentAdapter(mActivity, clickmyClickHelp);
                            becomelist.setAdapter(bAdapter);
                            loadBecomeData();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Binds the id given in params[0] to the stored member. Success closes the dialog and reloads
     * user info, which swaps id_layout for abindid_layout and sets isbindid and gameid.
     */
    private class BindIdTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {

                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,  Constants.MEMBER_ID);
                // The keys Memberid and GameId are capitalised here, unlike the lowercase names
                // used by the other requests.
                NameValuePair uid = new BasicNameValuePair("Memberid",memberId );
                NameValuePair gid = new BasicNameValuePair("GameId", params[0]);

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Game/BindGame.ashx", gid,uid);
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
                    boolean success = response.getBoolean("status");
                    // The server's msg is shown whether or not the bind succeeded; only success
                    // closes the dialog.
                    if (success) {

                        conflictBuilder.dismiss();
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));

                        // The reload is needed because gameid and isbindid are set only by
                        // LoadMainDataTask.
                        loadMainData();

                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }

                } catch (JSONException e) {
                    // A malformed reply shows the exception's own message as a toast.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * Looks up the nickname for a typed game id without sending the member id. Success enables
     * submit and shows the name in blue; failure shows the server message in red.
     */
    private class IdNameTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {

                // The id is sent under the lowercase key gameid.
                NameValuePair gid = new BasicNameValuePair("gameid", params[0]);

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
                    boolean success = response.getBoolean("status");
                    // The submit button is only enabled here; a failed lookup does not change its
                    // state.
                    if (success) {

                        btnSubmit.setEnabled(true);
                        id_name.setTextColor(getResources().getColor(R.color.background_blue));
                        id_name.setText(response.getString("NickName"));


                    } else {
                        // The text is set before the colour here, the reverse of the success
                        // branch; the end state is the same.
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
     * Fetches the invite data. Unlike the other tasks it also sends the key returned by
     * CommonUtil.getServerKey, and it shows an error toast when the reply is null.
     */
    private class pubInvCodeConfirmTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {

                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,  Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                // The key pair comes from CommonUtil and is sent next to memberid.
                NameValuePair key = CommonUtil.getServerKey(mActivity);

                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GetUrlLink.ashx", uid,key);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            // A null reply uses the app's generic response-error string; a reply with status false
            // shows nothing.
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    boolean success = response.getBoolean("status");
                    if (success) {
                        // All three values come from the nested inviteCode object, and a missing
                        // field throws before the later ones are set.
                        duanxin = response.getJSONObject("inviteCode").getString("DuanXin");
                        logo = response.getJSONObject("inviteCode").getString("QrCodeUrl");
                        url = response.getJSONObject("inviteCode").getString("MemberInviteCode");

        try{
        // Encodes url into a 300 by 300 QR bitmap and sets it as the ImageView background.
        Bitmap image = qrCodeHelper.createQRCode(url, 300,300);
        qrCode.setBackgroundDrawable(new BitmapDrawable(image));
        }catch(UnsupportedEncodingException e){
            // Encoding failures are only logged, so whatever QR image was shown before stays in
            // place.
            Log.e(TAG, "二维码生成失败", e);
        }catch(WriterException e){
            Log.e(TAG, "二维码生成失败", e);
        }


                    }


                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }

}
