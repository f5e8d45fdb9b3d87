package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CheckPhoneAndEmail;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册入口：受邀者凭手机号和收到的邀请码进入邀请注册（Register），或凭公众邀请码进入公众注册（PublicRegister）
 */
public class Invite extends BaseActivity {
	private static final String TAG = "Invite";
	private Activity mActivity = this;
	private EditText etPhone, etInviteCode, etPubInvCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_entry);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		etPhone = (EditText) findViewById(R.id.etInvitePhone);
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
		etPubInvCode = (EditText) findViewById(R.id.etPubInvCode);

		findViewById(R.id.btnInviteNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				String code = etInviteCode.getText().toString().trim();
				if (!CheckPhoneAndEmail.isMobileNO(phone)) {
					showLongToast("请输入正确的手机号码");
				} else if (TextUtils.isEmpty(code)) {
					showLongToast("请输入邀请码");
				} else {
					new InviteVldTask().execute(phone, code);
				}
			}
		});
		findViewById(R.id.btnPubRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pubInvCode = etPubInvCode.getText().toString().trim();
				if (TextUtils.isEmpty(pubInvCode)) {
					showLongToast("请输入公众邀请码");
					return;
				}
				IntentUtil.pushActivityAndValues(mActivity, PublicRegister.class,
						new BasicNameValuePair("pubInvCode", pubInvCode));
			}
		});
	}

	/**
	 * 按手机号和邀请码取邀请信息，params[0] 手机号，params[1] 邀请码
	 */
	private class InviteVldTask extends AsyncTask<String, Integer, JSONObject> {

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
				NameValuePair phone = new BasicNameValuePair("phone", params[0]);
				NameValuePair inviteCode = new BasicNameValuePair("inviteCode", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/RegInviteVld.ashx", phone, inviteCode);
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
				if (response.getBoolean("status")) {
					IntentUtil.pushActivityAndValues(mActivity, Register.class,
							new BasicNameValuePair("registInfo", response.getJSONObject("regInvite").toString()));
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
