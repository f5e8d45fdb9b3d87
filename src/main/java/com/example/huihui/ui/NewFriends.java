/*
 * Shows pending member invitations followed by phone contacts, and lets the user accept or add
 * each one. Both lists are JSON arrays held in fields and cached as strings in shared preferences.
 * onCreate either renders the cache or starts SearchTask to fetch both lists from the server.
 * MyListAdapter reads the two arrays directly, with invitations first and contacts after them.
 * Pressing a row's button runs AttentionTask with that row's id, and on success it reloads either
 * the invitations through InviteFriendTask or both lists through SearchTask; each reload rewrites
 * the cache and switches between the list and the empty-state layout.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新朋友
 */
public class NewFriends extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Activity reference that the inner tasks and the adapter use as their Context; it is this
     * same instance.
     */
    private Activity mActivity = this;
    private static String TAG = "NewFriends";
    private TextView txtTitle;
    /**
     * Intent extra read in onCreate; the value "1" forces a network fetch even when both lists are
     * already cached.
     */
    private String infokey;
    private MyListAdapter listAdapter;
    /**
     * Invitations and contacts respectively; both must be non-null before the adapter is attached,
     * because getCount and getView read both lengths.
     */
    private JSONArray memberInvite,attentionInfo;
    private ListView listView;
    /**
     * Scratch holders for the row getView is binding: item1 for an invitation row, item2 for a
     * contact row; each getView call overwrites one of them.
     */
    private JSONObject item1,item2;
    /**
     * Id sent by the last button press: MemberID for an invitation row, OtmemId for a contact row.
     */
    private String id;
    /**
     * contacts is read once from preferences and sent with every SearchTask; the two Json strings
     * are the cached arrays read at startup.
     */
    private String contacts,memInviteJson,attentionInfoJson;
    private LinearLayout layout_noNewFriends;
    /**
     * Adapter position of the last pressed button; AttentionTask compares it with the invitation
     * count to choose which list to reload.
     */
    private int req = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        setTitleColor();
        infokey = getIntent().getStringExtra("infokey");
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("新朋友");
        setBackButtonListener();
        setView();
        contacts = getSharedPreferenceValue(Constants.CONTACT);

        layout_noNewFriends = (LinearLayout) findViewById(R.id.layout_noNewFriends);

        listAdapter = new MyListAdapter(mActivity);
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        memInviteJson = getSharedPreferenceValue(Constants.MEM_INVITE_JSON);
        attentionInfoJson = getSharedPreferenceValue(Constants.ATTENTION_INFO_JSON);
        // The cache is used only when both cached strings are non-empty; if either is missing,
        // both lists are fetched, since the adapter needs both arrays.
        if (memInviteJson == null || memInviteJson.equals("") || attentionInfoJson == null || attentionInfoJson.equals("")){
            new SearchTask().execute(contacts);
        }else {
            if (infokey.equals("1")){
                new SearchTask().execute(contacts);
            }else {
                try {
                    memberInvite = new JSONArray(memInviteJson);
                    attentionInfo = new JSONArray(attentionInfoJson);
                    // Total row count: for example, 2 invitations and 3 contacts give 5 rows, and
                    // a total of 0 shows the empty layout instead of the list.
                    int i = memberInvite.length() + attentionInfo.length();
                    if ((memberInvite == null && attentionInfo == null)||i ==0) {
                        layout_noNewFriends.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        layout_noNewFriends.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter is attached only after both arrays are parsed; attaching it
                        // earlier would let getCount read null arrays.
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // On malformed cached JSON the exception is only printed, and nothing is
                    // fetched or shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches both arrays for the current member and contact string, caches them and renders the
     * list, with a wait dialog shown for the whole request.
     */
    private class SearchTask extends AsyncTask<String, Integer, JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // The request carries the stored member id, the pair from CommonUtil.getServerKey
                // and the contact string passed to execute.
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair pair1 = new BasicNameValuePair("memberId", memberId);
                NameValuePair pair2= CommonUtil.getServerKey(mActivity);
                NameValuePair pair3 = new BasicNameValuePair("contacts",params[0]);
                String url = "http://203.0.113.10:8010/HuiHuiApple/NewFriedsList.ashx";
                String result = HttpUtils.postByHttpClient(mActivity, url, pair1, pair2,pair3);
                // Any network or parse failure is logged and yields null, which onPostExecute
                // turns into an error toast.
                response = new JSONObject(result);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            }
            else {
                try {
                    // A false status shows the server's msg text; a missing status, array or msg
                    // key falls into the JSONException handler, which toasts the parser message.
                    boolean result = response.getBoolean("status");
                    if(result) {
                        attentionInfo = response.getJSONArray("attentionInfo");
                        memberInvite = response.getJSONArray("memberInvite");
                        // Writing both arrays back to preferences lets a later onCreate render
                        // from the cache without a request.
                        setSharedPreferenceValue(Constants.ATTENTION_INFO_JSON,attentionInfo.toString());
                        setSharedPreferenceValue(Constants.MEM_INVITE_JSON,memberInvite.toString());

                        int i = memberInvite.length()+attentionInfo.length();
                        if ((memberInvite == null && attentionInfo == null)||i ==0){
                            layout_noNewFriends.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else {
                            layout_noNewFriends.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                        }

                    }else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }


    /**
     * Reloads only the invitation array and keeps the current attentionInfo, so attentionInfo must
     * already be set when this task finishes.
     */
    private class InviteFriendTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair pair1 = new BasicNameValuePair("memberId", memberId);
                NameValuePair pair2 = CommonUtil.getServerKey(mActivity);
                String url = "http://203.0.113.10:8010/HuiHuiApple/InviteFriedsList.ashx";
                // Unlike SearchTask, this request sends no contacts parameter.
                String result = HttpUtils.postByHttpClient(mActivity, url, pair1, pair2);
                response = new JSONObject(result);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null) {
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
            }
            else {
                try {
                    boolean result = response.getBoolean("status");
                    if(result) {
                        memberInvite = response.getJSONArray("memberInvite");
                        // Only the invitation cache is rewritten; the cached contacts keep their
                        // earlier value.
                        setSharedPreferenceValue(Constants.MEM_INVITE_JSON,memberInvite.toString());
                        int i = memberInvite.length()+ attentionInfo.length();
                        if ((memberInvite == null && attentionInfo == null)||i ==0){
                            layout_noNewFriends.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else {
                            layout_noNewFriends.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                        }

                    }else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }
            }
        }
    }

    /**
     * Posts the member id and the pressed row's id, then reloads the affected list on success; it
     * shows no wait dialog of its own before running.
     */
    private class AttentionTask extends AsyncTask<String, Integer, JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId =  SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair pair1 = new BasicNameValuePair("memberid", memberId);
                NameValuePair pair2= CommonUtil.getServerKey(mActivity);
                NameValuePair pair3 = new BasicNameValuePair("otherId", params[0]);
                String url = "http://203.0.113.10:8010/HuiHuiApple/AttentionAdd_1.ashx";
                String result = HttpUtils.postByHttpClient(mActivity, url, pair1,pair2,pair3);
                response = new JSONObject(result);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(response == null){
                ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
            }
            else {
                try {
                    boolean result = response.getBoolean("status");
                    if(result) {
                        // req below the invitation count means an invitation row was pressed. With
                        // 3 invitations and 2 contacts, pressing position 1 stores "2" and reloads
                        // only the invitations, while pressing position 4 reloads both lists
                        // through SearchTask.
                        if (req < memberInvite.length()){
                            int i = memberInvite.length()-1;
                            // The stored count is the invitation count before the reload, minus
                            // one; it is computed before InviteFriendTask replaces memberInvite.
                            setSharedPreferenceValue(Constants.MEM_FANS_COUNT,""+i);
                            new InviteFriendTask().execute("");
                        }else {
                            //重新加载列表
                            new SearchTask().execute(contacts);
                        }

                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Holds a row's child views so a recycled row skips findViewById; each row view keeps it as
     * its tag.
     */
    static class ViewHolder{
        TextView txtNickName,txtPhone,txtRealName;
        Button btnOption;
        ImageView iv_picture;
    }

    /**
     * Presents the two arrays as one list: positions below memberInvite.length() are invitations,
     * and the rest index attentionInfo after that length is subtracted.
     */
    private class MyListAdapter extends BaseAdapter{
        private Context context;
        private MyListAdapter(Context context) {
                super();
            this.context = context;
        }
        @Override
        public int getCount() {
                // Both arrays must be non-null here; 2 invitations plus 3 contacts give 5 rows.
                return memberInvite.length()+attentionInfo.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                if (position < memberInvite.length()){
                    object = memberInvite.get(position);
                }else {
                    // With 2 invitations, position 3 maps to attentionInfo index 1.
                    object = attentionInfo.get(position-memberInvite.length());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
        @Override
        public long getItemId(int position) {
            // The position serves as the id because rows carry no stable id of their own.
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            try {
                // Picks this row's data first, so the binding branch below reads the item1 or
                // item2 set in this same call.
                if (position < memberInvite.length()){
                    item1 = memberInvite.getJSONObject(position);
                }else{
                    item2 = attentionInfo.getJSONObject(position-memberInvite.length());
                }

                if(view == null){
                    viewHolder = new ViewHolder();
                    // Inflated without a parent, so the layout parameters of the XML root are not
                    // applied.
                    view = LayoutInflater.from(context).inflate(R.layout.new_friends_item, null);
                    viewHolder.btnOption = (Button) view.findViewById(R.id.btnOption);
                    viewHolder.iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                    viewHolder.txtNickName = (TextView) view.findViewById(R.id.txtNickName);
                    viewHolder.txtPhone = (TextView) view.findViewById(R.id.txtPhone);
                    viewHolder.txtRealName = (TextView) view.findViewById(R.id.txtRealName);
                    view.setTag(viewHolder);
                }else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                if (position < memberInvite.length()){
                    // Visibility, button text and every text field are set in both branches,
                    // because a recycled view may last have shown the other row type.
                    viewHolder.iv_picture.setVisibility(View.VISIBLE);
                    viewHolder.btnOption.setText("同意");
                    viewHolder.txtNickName.setText(item1.getString("NickName"));
                    viewHolder.txtPhone.setText(item1.getString("PhoneNumber"));
                    viewHolder.txtRealName.setText("来自城与城会员："+item1.getString("RealName"));

                    viewHolder.iv_picture.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Shows the image at PhotoUrl, with the no-photo mipmap as the default image.
                    ImageManager2.from(mActivity).displayImage(viewHolder.iv_picture, item1.getString("PhotoUrl"), R.mipmap.invite_reg_no_photo);

                }else {
                    viewHolder.iv_picture.setVisibility(View.GONE);
                    viewHolder.btnOption.setText("添加");
                    viewHolder.txtNickName.setText(item2.getString("NickName"));
                    // Contact rows use the keys Phone and Name, where invitation rows use
                    // PhoneNumber and RealName.
                    viewHolder.txtPhone.setText(item2.getString("Phone"));
                    viewHolder.txtRealName.setText("手机联系人："+item2.getString("Name"));
                }
                // A new listener is set on every bind, so a recycled button acts on the position
                // captured by this call.
                viewHolder.btnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Recorded before the request so that AttentionTask's result handler
                            // knows which section the pressed row was in.
                            req = position;
                            // 取点击行自己的数据
                            if (position < memberInvite.length()){
                                id = memberInvite.getJSONObject(position).getString("MemberID");
                            }else {
                                id = attentionInfo.getJSONObject(position-memberInvite.length()).getString("OtmemId");
                            }
                            new AttentionTask().execute(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON error is printed, and whatever view has been bound so far is returned.
                e.printStackTrace();
            }
            return view;
        }
    }
}
