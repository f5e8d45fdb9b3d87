package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * 邀请好友：有已通过的公众邀请码时，把带邀请码的邀请语经短信发给好友（可带 "phone"）或分享出去；
 * 否则只能实名邀请（InviteFirendActivity，带上 "name"、"phone"）
 */
public class InviteActivity extends BaseActivity {
	private static final String TAG = "InviteActivity";
	private Activity mActivity = this;
	private String name, phone, inviteText;
	private TextView txtInviteText;
	private Button btnSms, btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		setTitleColor();
		setBackButtonListener();
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		txtInviteText = (TextView) findViewById(R.id.txtInviteText);
		btnSms = (Button) findViewById(R.id.btnInviteSms);
		btnSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
				intent.putExtra("sms_body", inviteText);
				startActivity(intent);
			}
		});
		btnShare = (Button) findViewById(R.id.btnInviteShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, inviteText);
				startActivity(Intent.createChooser(intent, "分享邀请"));
			}
		});
		findViewById(R.id.btnRealInvite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, InviteFirendActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}
		});
		new InviteCodeTask().execute("");
	}

	/**
	 * 取本人的公众邀请码
	 */
	private class InviteCodeTask extends AsyncTask<String, Integer, JSONObject> {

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
						"http://203.0.113.10:8010/HuiHuiApple/PublicInviteIsExist_1.ashx", uid, key);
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
				if (response.getBoolean("status")
						&& "PublicInviteCodePassed".equals(response.getJSONObject("inviteCode").getString("InviteCodeStatus"))) {
					inviteText = (TextUtils.isEmpty(name) ? "" : name + "，")
							+ "诚邀您加入本地实名邀请制品质人脉社交分享平台。点击此公众邀请码即可进城注册："
							+ response.getJSONObject("inviteCode").getString("MemberInviteCode");
					txtInviteText.setText(inviteText);
					btnSms.setVisibility(View.VISIBLE);
					btnShare.setVisibility(View.VISIBLE);
				} else if (!response.getBoolean("status") && response.getString("msg").equals("1")) {
					ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录");
				} else {
					txtInviteText.setText("您还没有可分享的公众邀请码，可填写好友的姓名和手机号发送实名邀请。");
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
