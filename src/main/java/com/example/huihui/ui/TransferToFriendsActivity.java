package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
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

/**
 * 转账给好友：从好友列表选一位，再填写金额和支付密码
 */
public class TransferToFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "TransferToFriendsActivity";
	private Activity mActivity = this;
	private ListView listView;
	private TextView txtNone;
	private SortAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_to_friends);
		setTitleColor();
		setBackButtonListener();
		txtNone = (TextView) findViewById(R.id.transfer_friends_none);
		listView = (ListView) findViewById(R.id.transfer_friends_list);
		mAdapter = new SortAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		new LoadDataTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel friend = (SortModel) mAdapter.getItem(position);
		NameValuePair friendId = new BasicNameValuePair("friendId", friend.getMemberID());
		NameValuePair name = new BasicNameValuePair("name", friend.getRealName());
		IntentUtil.pushActivityAndValues(mActivity, TransferToAccountActivity.class, friendId, name);
	}

	/** 好友列表 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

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
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/MemberInviteList.ashx", uid, key);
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
				if (!response.getBoolean("status")) {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
					return;
				}
				JSONArray friends = response.getJSONArray("memberJoinedInvite");
				List<SortModel> items = new ArrayList<SortModel>();
				CharacterParser parser = CharacterParser.getInstance();
				for (int i = 0; i < friends.length(); i++) {
					JSONObject friend = friends.getJSONObject(i);
					SortModel sort = new SortModel();
					sort.setMemberID(friend.getString("MemberID"));
					sort.setNickName(friend.getString("NickName"));
					sort.setRealName(friend.getString("RealName"));
					sort.setPhotoUrl(friend.getString("PhotoUrl"));
					String letter = (parser.getSelling(friend.getString("RealName")) + "#").substring(0, 1).toUpperCase();
					sort.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
					items.add(sort);
				}
				Collections.sort(items, new PinyinComparator());
				mAdapter.setDatas(items);
				listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
				txtNone.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
