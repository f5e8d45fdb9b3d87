/*
 * Lists the current member's invitation records, showing each invitee's name and whether the
 * invitation is pending (邀请中) or expired (已过期), and opens a detail screen when a row is tapped.
 * onCreate builds the adapter and starts LoadDataTask. The adapter reads the shared myInviteFriend
 * array directly, and the list only gets the adapter after a successful response has stored that
 * array. Tapping a row branches on InviteStatus: "Invitation" opens InviteResultActivity with the
 * invite code view and phone, and any other status opens InviteFirendActivity with name, sex and
 * phone.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteFriend extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private static String TAG = "MyInviteFriend";

    private Activity mActivity = this;

    private ListView listView;

    private MyListAdapter listAdapter;

    private JSONArray myInviteFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_invite_friend);
        setTitleColor();
        setBackButtonListener();
        setView();

        // The adapter is created here but only attached to the list in onPostExecute, once
        // myInviteFriend holds data.
        listAdapter = new MyListAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        new LoadDataTask().execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        try {
            // getItem hands back the raw JSONObject from the array, so its fields are read
            // directly by key below.
            JSONObject item = (JSONObject) listAdapter.getItem(position);

            // All five keys are read before the branch, so if any one is missing the exception is
            // logged and no screen opens, even when that branch would not use the field.
            String Status = item.getString("InviteStatus");
            String message = item.getString("InviteCodeView");
            String phone = item.getString("InvitePhone");
            String sex = item.getString("InviteSex");
            String name = item.getString("InviteName");

            // This is an exact, case-sensitive match. getView applies the same test to show 邀请中,
            // so rows labelled pending open the result screen and all other rows open the invite
            // form.
            if (Status.equals("Invitation")) {//为邀请邀请码的详情
                Intent intent = new Intent(mActivity, InviteResultActivity.class);

                intent.putExtra("message", message);
                intent.putExtra("phone", phone);

                mActivity.startActivity(intent);
                // Called right after startActivity so the slide-in animation applies to this
                // transition.
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

            } else {  //邀请信息
                Intent intent = new Intent(mActivity, InviteFirendActivity.class);

                intent.putExtra("name", name);
                intent.putExtra("sex", sex);
                intent.putExtra("phone", phone);

                mActivity.startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

    }

    /**
     * 邀请记录 HTTP请求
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

            // Stays null on any network or parse failure, which onPostExecute reports with the
            // generic error toast.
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
                                "http://203.0.113.77:8010/HuiHuiApple/MemberRelationList.ashx",
                                param1, param2);
                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            // Dismissed first so the wait dialog closes on every path, including errors.
            AlertDialogUtil.dismissAlertDialog(mActivity);

            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
                return;
            }
            try {
                boolean status = response.getBoolean("status");
                if (status) {

                    // The adapter holds no copy of its own; replacing this field changes what
                    // every adapter method reads.
                    myInviteFriend = response.getJSONArray("memberInvitationInvite");

                    // The adapter is attached only after myInviteFriend is set. Because
                    // getJSONArray throws on a missing key, this line is never reached while the
                    // array is still unset.
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.showLongToast(mActivity, msg);
                }
            } catch (JSONException e) {
                // The JSON exception message is shown to the user as it stands.
                ToastUtil.showLongToast(mActivity, e.getMessage());
            }
        }
    }

    private class MyListAdapter extends BaseAdapter {

        private Context context;

        private MyListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count follows the array length directly, so it changes as soon as
            // myInviteFriend is replaced.
            return myInviteFriend.length();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                // Returns the element as a plain Object; onItemClick casts it back to JSONObject.
                obj = myInviteFriend.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it is not stable if the array changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                JSONObject item = myInviteFriend.getJSONObject(position);

                // Recycled rows are reused as they are, and a new row is inflated only when none
                // is offered.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.child, null);
                }

                ImageView ivPicture = (ImageView) convertView
                        .findViewById(R.id.iv_picture);
                TextView realName = (TextView) convertView
                        .findViewById(R.id.realName);
                TextView status = (TextView) convertView.findViewById(R.id.status);

                // Visibility is set on every call, so a recycled row always shows the status text
                // and hides the picture, whatever its earlier state.
                ivPicture.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                realName.setText(item.getString("InviteName"));
                // Only "Invitation" counts as pending; any other value, including an empty one, is
                // shown as expired (已过期).
                boolean mebeIn = item.getString("InviteStatus").equals("Invitation");
                if (mebeIn) {
                    status.setText("邀请中");
                } else {
                    status.setText("已过期");
                }
            } catch (JSONException e) {
                // The view is still returned after a JSON error so the list can draw the row, but
                // its text may not have been updated for this position.
                Log.e(TAG, "", e);
            }
            return convertView;
        }
    }
}
