/*
 * Lets a member change their nickname. The save button checks the trimmed input and starts
 * ChangeMessageTask, which posts the member id, server key and nickname to the member-update
 * endpoint off the main thread, sending birthday, sex and live address as empty strings. Back on
 * the UI thread, a true status stores the nickname locally under Constants.NICK and closes the
 * screen. Otherwise the server's msg, or a generic error, is shown as a toast.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 更改昵称界面
 *
 */
public class ChangeNickName extends BaseActivity {

	private static String TAG = ChangeNickName.class.getSimpleName();

	/**
	 * Context the inner task uses for preferences, the HTTP call, the dialog and toasts.
	 */
	private Activity mActivity = this;
	private EditText etNickName;// 昵称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nicheng);

		setTitleColor();
		setBackButtonListener();
		setView();

		etNickName = (EditText) findViewById(R.id.etNickname);
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it is rejected below.
				String nickName = etNickName.getText().toString().trim();
				// 验证有效性
				if (TextUtils.isEmpty(nickName)) {
					showLongToast("请输入昵称");// 提示输入昵称信息
					return;
				}
				// Argument positions matter: doInBackground reads index 0 as nickname, 1 as
				// birthday, 2 as sex and 3 as live address, and the last three are passed as empty
				// strings here.
				new ChangeMessageTask().execute(new String[] { nickName, "","", "" });
			}
		});
	}

	/**
	 * 异步请求数据
	 *
	 */
	private class ChangeMessageTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected JSONObject doInBackground(String... param) {
			// Stays null when the request or the JSON parsing throws, because the catch only logs;
			// onPostExecute treats null as a network failure.
			JSONObject jsonObject = null;
			try {
				// 构造参数
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberIdPair = new BasicNameValuePair("memberId", memberId);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);// 获得后台验证key
				NameValuePair nickname = new BasicNameValuePair("nickName", param[0]);// 昵称
				NameValuePair birthdate = new BasicNameValuePair("birthday", param[1]);// 出生日期
				NameValuePair sex = new BasicNameValuePair("sex", param[2]);// 性别
				NameValuePair address = new BasicNameValuePair("liveAddress", param[3]);// 居住城市

				// 发起网络请求
				String jsonStr = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MemberUpdata.ashx", memberIdPair, serverKey, nickname, birthdate, sex, address);
				// 解析返回值
				jsonObject = new JSONObject(jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {

			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null)// 网络请求失败
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			else {
				try {
					if (result.getBoolean("status")) {
						// 保存昵称至本地
						setSharedPreferenceValue(Constants.NICK, etNickName.getText().toString().trim());
						finish();
					} else {
						String msg = result.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					}
				} catch (JSONException e) {
					// A reply without a status or msg key lands here, and the parse exception's
					// message is shown.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}

	}
}
