/*
 * Shows the stored invitation and notification messages as a list, after making sure every sender
 * has a local profile. onCreate reads all invite messages and looks each sender up in the local
 * user store. It gathers the ids with no profile into one comma-separated string. If that string
 * is empty, the adapter is attached at once. Otherwise a background task posts the ids to the
 * server and saves a Member for each returned profile still missing locally. The adapter is
 * attached only after that. The "new friends" contact entry also has its unread count reset to
 * zero.
 */
package com.example.huihui.chat.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.adapter.NewFriendsMsgAdapter;
import com.example.huihui.chat.db.InviteMessgeDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.InviteMessage;
import com.example.huihui.chat.domain.User;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {

	private ListView listView;
	private NewFriendsMsgAdapter adapter;
	private UserManager manager;
	/**
	 * Used as the log tag when the background request fails.
	 */
	private static String TAG = "NewFriends";
	/**
	 * Gives the inner task a reference to this activity for context, string resources and toasts.
	 */
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		setTitleColor();
		setBackButtonListener();
		setView();
		manager = new UserManager(this);
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		// 收集本地尚无资料的发送者id，用逗号分隔
		String ids = "";
		// Each sender with an empty or null JID gets "id," appended, except the last message,
		// which gets no trailing comma. If the last sender already has a profile, the trailing
		// comma left by earlier entries is cut. For example, A and B unknown and C known give "A,"
		// then "A,B," and then "A,B". A known last sender with no earlier unknowns leaves the
		// string empty.
		for (int i = 0; i < msgs.size(); i++) {
			if (i < msgs.size() - 1) {
				Member user = manager.queryUser(msgs.get(i).getFrom());
				if (user.getJID() == null || user.getJID().equals("")) {
					ids += msgs.get(i).getFrom() + ",";
				}
			}
			else {
				Member user = manager.queryUser(msgs.get(i).getFrom());
				if (user.getJID() == null || user.getJID().equals("")) {
					ids += msgs.get(i).getFrom();
				}
				else {
					if (ids.contains(",")) {
						ids = ids.substring(0, ids.lastIndexOf(","));
					}
				}
			}
		}
		// The adapter is built before any lookup. It shows the same message list either way; only
		// the moment it is attached differs.
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		// An empty list of messages also yields an empty id string, so no request is made.
		if (ids.equals("")) {
			listView.setAdapter(adapter);
		}
		else {
			new LoadGroupUsersTask().execute(ids);
		}
		// Clears the unread badge of the new-friends contact entry, if it is in the contact list.
		User user = ((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.get("item_new_friends");
		if (user != null) {
			user.setUnreadMsgCount(0);
		}
	}

	public void back(View view) {
		finish();
	}

	private class LoadGroupUsersTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObjectResult = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair otherIds = new BasicNameValuePair("otherIds", params[0]);
				String jsonResult = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/GetMemberDetail.ashx", uid, key, otherIds);
				jsonObjectResult = new JSONObject(jsonResult);
			}
			catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObjectResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null result means the request or parsing failed, so a generic response-error toast
			// is shown instead of the list.
			if (jsonObject == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}
			else {
				try {
					// The list is attached only when the server reports a true status.
					if (jsonObject.getBoolean("status")) {
						JSONArray jsonArray = jsonObject.getJSONArray("friendsInfos");
						for (int i = 0; i < jsonArray.length(); i++) {
							String memberId = jsonArray.getJSONObject(i).getString("MemberId");
							Member user1 = manager.queryUser(memberId);
							// The sender is checked again before saving, so a profile stored
							// meanwhile is not overwritten. New entries are saved with chat type,
							// chat status and friend flag all set to "0".
							if (user1.getJID() == null || user1.getJID().equals("")) {
								Member user = new Member();
								user.setJID(memberId);
								user.setRealName(jsonArray.getJSONObject(i).getString("RealName"));
								user.setNickName(jsonArray.getJSONObject(i).getString("NickName"));
								user.setImageUrl(jsonArray.getJSONObject(i).getString("PhotoMidUrl"));
								user.setChatType("0");
								user.setChatStatus("0");
								user.setIsFriend("0");
								manager.saveUser(user);
							}
						}
						listView.setAdapter(adapter);
					}

				}
				catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
