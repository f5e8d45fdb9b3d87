/*
 * Shows the server's list of the user's phone contacts, where each row can lead to a friend
 * request or an invitation. onCreate reads the contacts string, a count flag and a cached result
 * from shared preferences. It then either posts the contacts through SearchTask or parses the
 * cached JSON into the attention array, which MyListAdapter reads directly. A type 1 row button
 * opens dialog, which stores the target id and message in fields. If a local Member record with a
 * JID already exists, dialog calls addContact; otherwise LoadFriendInfoTask first saves the
 * profile locally and then calls addContact, which sends the request on a worker thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录朋友
 * 
 */
public class SearchPhone extends BaseActivity implements AdapterView.OnItemClickListener {
    private static String TAG = "SearchPhone";
    private TextView txtTitle;
    private Activity mActivity = this;
    /**
     * Rows shown by the list; null until SearchTask succeeds or the cached JSON parses, and the
     * adapter reads it directly.
     */
    private JSONArray attention;
    private MyListAdapter listAdapter;
    private ListView listView;
    /**
     * Passed unchanged as the "contacts" form field to the server, and reused when AttentionTask
     * triggers a refresh.
     */
    private String contacts;
    /**
     * Compared with "1" in onCreate to force a fresh request even when a cached result exists.
     */
    private String count;
    private UserManager manager;
    /**
     * say and memberId are written by the dialog's confirm button and read after
     * LoadFriendInfoTask's network call, because that task receives only the id; the local
     * memberId variables inside the tasks' doInBackground shadow this field.
     */
    private String say;
    private String memberId;
    private ProgressDialog progressDialog;
    /**
     * JSON text of the last attentionInfo array, written by SearchTask.onPostExecute.
     */
    private String searchPhoneJson;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_result);
        FrameLayout colorLayout = (FrameLayout) findViewById(R.id.titleColor);
        colorLayout.setVisibility(View.GONE);
        txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        txtTitle.setText("通讯录朋友");
        this.setBackButtonListener();
        this.setView();
        manager = new UserManager(this);
        contacts = this.getSharedPreferenceValue(Constants.CONTACT);
        count = this.getSharedPreferenceValue(Constants.CONTACT_COUNT);
        searchPhoneJson = this.getSharedPreferenceValue(Constants.SEARCH_PHONE_JSON);
        listAdapter = new MyListAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Request is sent when the cache is empty, or when it exists but count is "1"; for
        // example, a cached "[...]" with count "2" is parsed locally and no request is made.
        if (searchPhoneJson == null || searchPhoneJson.equals("")) {
            new SearchTask().execute(contacts);
        } else {
            if (count.equals("1")) {
                new SearchTask().execute(contacts);
            } else {
                try {
                    attention = new JSONArray(searchPhoneJson);
                    // The adapter is attached only after attention is assigned, because getCount
                    // calls attention.length().
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // If the cached text does not parse, no adapter is set and the list stays
                    // empty.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only rows of type 1 or 2 react to a tap, opening FriendDetail with the row's OtmemId as
     * friendId; types 3 and 4 act only through their button.
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            JSONObject memberJson = (JSONObject) listAdapter.getItem(position);
            if (memberJson.getString("Type").equals("1") || memberJson.getString("Type").equals("2")) {
                NameValuePair friendId = new BasicNameValuePair("friendId", memberJson.getString("OtmemId"));
                IntentUtil.pushActivityAndValues(mActivity, FriendDetail.class, friendId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for the request message; the builder, the input field and the later progress dialog
     * are all created on the parent activity from getParent().
     */
    @SuppressWarnings("deprecation")
    public void dialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getParent());
        final EditText saySome = new EditText(mActivity.getParent());
        builder.setTitle("请输入请求消息");
        builder.setView(saySome);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                memberId = id;
                say = saySome.getText().toString().trim();
                Member member = manager.queryUser(id);
                // With no usable local record, the profile is fetched first, and
                // LoadFriendInfoTask calls addContact once the record is saved.
                if (member.getJID() == null || member.getJID().equals("")) {
                    new LoadFriendInfoTask().execute(id);
                } else {
                    addContact(id, say);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Rejects the user's own id and ids already in the chat contact list by opening the chat
     * AlertDialog activity with a message; otherwise it shows a non-cancelable progress dialog and
     * sends the friend request.
     */
    public void addContact(final String id, final String saySome) {
        if (HuihuiApplication.getInstance().getUserName().equals(id)) {
            startActivity(new Intent(this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg", "不能添加自己"));
            return;
        }

        // The contact list is keyed by user id, so containsKey detects an existing friend.
        if (((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(id)) {
            //提示已在好友列表中，无需添加
            startActivity(new Intent(this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
            return;
        }

        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage("正在发送请求...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The SDK call runs on a new thread; the progress dialog and the toast are touched only
        // inside runOnUiThread because views belong to the UI thread.
        new Thread(new Runnable() {

            public void run() {
                try {
                    // 调用sdk发送好友请求
                    EMContactManager.getInstance().addContact(id, saySome);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts the member id, server key and contacts string to the contacts list endpoint; on
     * success it replaces attention, caches it and attaches the adapter.
     */
    private class SearchTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading dialog shown on the parent activity; onPostExecute dismisses it on the same
            // parent before handling any result.
            AlertDialogUtil.showAlertDialog(mActivity.getParent(), mActivity.getParent().getString(R.string.message_title_tip), mActivity.getParent().getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... contacts) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair contact = new BasicNameValuePair("contacts", contacts[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ContactsList_1.ashx", memberid, key, contact);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            AlertDialogUtil.dismissAlertDialog(mActivity.getParent());
            if (json == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (json.getBoolean("status")) {
                        attention = json.getJSONArray("attentionInfo");
                        // Caching the array here means the next onCreate can skip the request
                        // unless count is "1".
                        setSharedPreferenceValue(Constants.SEARCH_PHONE_JSON, attention.toString());
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // A false status carries the server's explanation in "msg".
                        ToastUtil.showLongToast(mActivity, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }

    /**
     * Fetches a chat profile for the id passed to execute and turns it into a local Member record
     * before sending the friend request.
     */
    private class LoadFriendInfoTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... otherId) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair getMemberId = new BasicNameValuePair("getMemberId", otherId[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ChatUserDetail.ashx", memberid, key, getMemberId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (json == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (json.getBoolean("status")) {
                        // Uses the memberId field set by dialog rather than the task argument; the
                        // same id flows through dialog, so both match. The local store is checked
                        // again before anything is written.
                        Member member = manager.queryUser(memberId);
                        if (member.getJID() == null || member.getJID().equals("")) {
                            // New record keyed by the id as JID, with real name, nickname and
                            // PhotoMid from the response, and chat type, chat status and friend
                            // flag set to "0".
                            Member friend = new Member();
                            friend.setJID(memberId);
                            friend.setRealName(json.getString("RealName"));
                            friend.setNickName(json.getString("NickName"));
                            friend.setImageUrl(json.getString("PhotoMid"));
                            friend.setChatType("0");
                            friend.setChatStatus("0");
                            friend.setIsFriend("0");
                            manager.saveUser(friend);
                        }
                        // Runs on the UI thread after the save, so addContact finds the stored
                        // message in say.
                        addContact(memberId, say);
                    } else {
                        ToastUtil.showLongToast(mActivity, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * Posts otherId to the attention-add endpoint and, on a true status, reruns SearchTask so row
     * types reflect the new relation.
     */
    private class AttentionTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... otherId) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair memberid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair other_memId = new BasicNameValuePair("otherId", otherId[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/AttentionAdd_1.ashx", memberid, key, other_memId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (json == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (json.getBoolean("status")) {
                        // Refreshes with the same contacts string; SearchTask also overwrites the
                        // cached JSON.
                        new SearchTask().execute(contacts);
                    } else {
                        ToastUtil.showLongToast(mActivity, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * Binds the outer attention array without copying it, so callers call notifyDataSetChanged
     * after replacing that array.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context context;

        private MyListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return attention.length();
        }

        /**
         * Returns the row's JSONObject, or null when attention.get throws for that index.
         */
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = attention.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind reads NickName, Phone, Type, PersonId and OtmemId; a missing key throws and
         * stops binding at that point, leaving the row partly filled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final JSONObject memberJson = attention.getJSONObject(position);
                // Recycled row views are reused; only the inflate step is skipped, so every field
                // and the listener are set again below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
                }
                Button btnOption = (Button) convertView.findViewById(R.id.btnOption);
                TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
                txtName.setText(memberJson.getString("NickName"));
                final String nickName = memberJson.getString("NickName");
                final String phone = memberJson.getString("Phone");
                final String type = memberJson.getString("Type");
                memberJson.getString("PersonId");

                // Button by Type: 1 shows "add", 2 hides it, 3 shows "invite", 4 shows "already
                // invited".
                if (type.equals("1")) {
                    btnOption.setVisibility(View.VISIBLE);
                    btnOption.setText("添加");
                } else if (type.equals("2")) {
                    btnOption.setVisibility(View.GONE);
                } else if (type.equals("3")) {
                    btnOption.setVisibility(View.VISIBLE);
                    btnOption.setText("邀请");
                } else if (type.equals("4")) {
                    btnOption.setVisibility(View.VISIBLE);
                    btnOption.setText("已邀请");
                }
                // The id, type, nickname and phone are captured per bind, and the click listener
                // is replaced each time, so a recycled view acts on its current row.
                final String id = memberJson.getString("OtmemId");
                btnOption.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only types 1 and 3 do anything on click; a type 4 button is visible but
                        // inert. Type 1 opens the request dialog; type 3 opens InviteActivity from
                        // the parent activity with the row's name and phone.
                        if (type.equals("1")) {
                            dialog(id);
                        } else if (type.equals("3")) {
                            NameValuePair name = new BasicNameValuePair("name", nickName);
                            NameValuePair Phone = new BasicNameValuePair("phone", phone);
                            IntentUtil.pushActivityAndValues(mActivity.getParent(), InviteActivity.class, name, Phone);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
