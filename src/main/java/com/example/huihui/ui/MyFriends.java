/*
 * Shows the members who joined through the current member's invitations as a contact list sorted
 * by the pinyin initial of each real name, with a side letter bar for jumping through it. onCreate
 * sets up the pinyin parser, comparator, side bar and SortAdapter, then starts LoadDataTask. The
 * task posts the stored member id and a server key in the background. onPostExecute turns each
 * JSON entry into a SortModel with a sort letter, sorts the shared item list with PinyinComparator
 * and hands it to the adapter. Tapping a row opens FriendDetail for that member.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortAdapter;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 通讯录 */
public class MyFriends extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private static String TAG = "MyFriends";

    private Activity mActivity = this;

    /** 拼音帮助类 */
    private CharacterParser characterParser;
    /** 右边的字母排序选择栏 */
    private SideBar sideBar;
    private String content;
    /** 放大显示当前选择的字母 */
    private TextView dialog;
    /** 联系人列表 */
    private ListView listView;
    /** ListView的adapter */
    private SortAdapter mAdapter;

    private FrameLayout fl_myFreiends;

    /** 我的联系人 */
    private JSONArray myFriends;

    private LinearLayout layout_nofriend;
    private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类
    /**
     * Backing list for the adapter: onPostExecute appends one SortModel per friend and then sorts
     * this same list in place before passing it on.
     */
    private List<SortModel> item = new ArrayList<SortModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_friends);
        setTitleColor();
        setBackButtonListener();
        setView();

        //实例化
        characterParser = CharacterParser.getInstance();

        layout_nofriend = (LinearLayout)findViewById(R.id.layout_nofriend);

        fl_myFreiends = (FrameLayout)findViewById(R.id.fl_myFreiends);

        //实例化
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialog = (TextView)findViewById(R.id.dialog);
        // The side bar is given the overlay TextView so it can show, enlarged, the letter
        // currently under the finger.
        sideBar.setTextView(dialog);

        listView = (ListView)findViewById(R.id.listView);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no contact starts with that letter, so the list is left
                // where it is instead of jumping.
                if (position != -1) {
                    //选中该字母首次出现的位置
                    listView.setSelection(position);
                }

            }
        });


        // The letter listener above reads mAdapter only when the bar is touched, which is after
        // this assignment, so the order of setup here is safe.
        mAdapter = new SortAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // The empty string argument is ignored; doInBackground builds its parameters from stored
        // preferences instead.
        new LoadDataTask().execute("");
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's SortModel supplies the member id, which is passed to FriendDetail under the
        // key "friendId".
        SortModel item = (SortModel) mAdapter.getItem(position);
        // 打开好友详情
        NameValuePair param_productId = new BasicNameValuePair("friendId",
                item.getMemberID());
        IntentUtil.pushActivityAndValues(mActivity, FriendDetail.class,
                param_productId);
    }


    /**
     * 通讯录 HTTP请求
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Stays null when the request or parse fails, so onPostExecute shows the generic error
            // toast.
            JSONObject json = null;

            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                NameValuePair param1 = new BasicNameValuePair(
                        "memberid", memberId);
                NameValuePair param2 = CommonUtil.getServerKey(mActivity);
                String resJson = HttpUtils
                        .postByHttpClient(
                                mActivity,
                                "http://203.0.113.77:8010/HuiHuiApple/MemberInviteList.ashx",
                                param1, param2);
                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            // Closed first so the wait dialog goes away whatever the response holds.
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
                return;
            }
            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    // getJSONArray throws if "memberJoinedInvite" is missing, and that case goes
                    // to the catch below.
                    myFriends = response.getJSONArray("memberJoinedInvite");

                    // With no friends, only the visibility changes: the frame is hidden, the
                    // no-friend layout is shown, and the adapter is never given data.
                    if (myFriends == null || myFriends.length() == 0) {
                        fl_myFreiends.setVisibility(View.GONE);
                        layout_nofriend.setVisibility(View.VISIBLE);
                    } else {
                        fl_myFreiends.setVisibility(View.VISIBLE);
                        layout_nofriend.setVisibility(View.GONE);

                        for (int i = 0; i < myFriends.length(); i++) {
                            JSONObject friend = myFriends.getJSONObject(i);

                            SortModel sort = new SortModel();
                            // Each of these getString calls throws if its key is missing, which
                            // ends the loop early; the adapter then never receives the list, and
                            // the exception message is toasted.
                            sort.setMemberID(friend.getString("MemberID"));
                            sort.setNickName(friend.getString("NickName"));
                            sort.setRealName(friend.getString("RealName"));
                            sort.setPhotoUrl(friend.getString("PhotoUrl"));

                            //得到拼音，截取首字母并大写
                            String sortString = (characterParser.getSelling(friend.getString("RealName")) + "#").substring(0, 1).toUpperCase();
                            // Appending "#" guarantees at least one character to take from the
                            // spelling. A spelling starting "zhang" gives "Z" and passes the
                            // check, while one starting with a digit, or an empty spelling, yields
                            // a character outside A–Z and is filed under "#".
                            if (sortString.matches("[A-Z]")) {
                                sort.setSortLetters(sortString.toUpperCase());
                            } else {
                                sort.setSortLetters("#");
                            }
                            //将处理好数据放到item集合里去
                            item.add(sort);
                        }
                        //根据a-z进行排序源数据
                        Collections.sort(item, pinyinComparator);

                        // The adapter receives the same list object that was just sorted, so its
                        // rows appear in pinyin-letter order.
                        mAdapter.setDatas(item);
                    }
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.showLongToast(mActivity, msg);
                }
            } catch (JSONException e) {
                // The raw JSONException message is what the user sees here, not a localized
                // string.
                ToastUtil.showLongToast(mActivity, e.getMessage());
            }
        }
    }

    /** 头像本地缓存目录 */
    public static final String SD_CARD_TEMP_DIR = Environment
            .getExternalStorageDirectory() + "/cityandcity/CacheDir/";

}
