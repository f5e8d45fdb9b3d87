/*
 * Changes the member's password. The three fields are checked locally first, and the old password
 * is compared with the stored one when a stored value exists. ChangePwdTask then posts the old and
 * new passwords with the member id and server key. On success it stores the new password and
 * closes the screen.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

	private static String TAG = ChangePwdActivity.class.getSimpleName();

	private EditText txtOldPwd;

	private EditText txtNewPwd;

	private EditText txtConfrimPwd;

	private Button btnChangePwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		setTitleColor();
		setBackButtonListener();
		setView();

		txtOldPwd = (EditText) findViewById(R.id.txtOldPwd);
		txtNewPwd = (EditText) findViewById(R.id.txtNewPwd);
		txtConfrimPwd = (EditText) findViewById(R.id.txtConfrimPwd);

		btnChangePwd = (Button) findViewById(R.id.btnChangePwd);
		btnChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwd();
			}
		});
	}

	private void changePwd()
	{
		String txtoldPwd = txtOldPwd.getText().toString().trim();
		String txtnewPwd = txtNewPwd.getText().toString().trim();
		String txtconfirmPwd = txtConfrimPwd.getText().toString().trim();

		if(TextUtils.isEmpty(txtoldPwd))
		{
			showLongToast("请输入原始密码");
		}else if(txtnewPwd.length() < 6)
		{
			showLongToast("新密码至少6位");
		}else if(txtconfirmPwd.length() < 6)
		{
			showLongToast("确认密码至少6位");
		}else
		{
			// The comparison with the stored password runs only after the length checks pass.
			String pwd = SharedPreferenceUtil.getSharedPreferenceValue(this, Constants.PWD);
			if(!TextUtils.isEmpty(pwd) && !pwd.equals(txtoldPwd))//判断输入的原始密码是否正确（QQ登录时没有存密码，由服务器判断）
			{
				showLongToast("原始密码不正确");
			}else if(!txtnewPwd.equals(txtconfirmPwd))//判断两次新密码是否相同
			{
				showLongToast("两次输入新密码不相同");
			}else
			{
				// The argument is ignored; the task reads the password fields itself when it runs.
				new ChangePwdTask().execute( "" );
			}
		}
	}

	//向后台发送修改密码请求，并接受返回的数据
	private class ChangePwdTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ChangePwdActivity.this.showAlertDialog(ChangePwdActivity.this.getString(R.string.message_title_tip), ChangePwdActivity.this.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(ChangePwdActivity.this, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				// Values are taken from the fields when the request is sent, so they match what
				// changePwd checked unless they were edited in between.
				NameValuePair oriPwd = new BasicNameValuePair("oriPwd", txtOldPwd.getText().toString().trim());
				NameValuePair newPwd = new BasicNameValuePair("newPwd", txtNewPwd.getText().toString().trim());
				NameValuePair key = CommonUtil.getServerKey(ChangePwdActivity.this);


				String resJson = HttpUtils.postByHttpClient(ChangePwdActivity.this, "http://203.0.113.10:8010/HuiHuiApple/ChangePassword.ashx", uid, oriPwd,newPwd, key);

				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			ChangePwdActivity.this.dismissAlertDialog();
			if (response == null) {
				ChangePwdActivity.this.showLongToast(ChangePwdActivity.this.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")){
						// Keeps the stored password equal to the new one, so the next local
						// old-password check compares against it.
						setSharedPreferenceValue(Constants.PWD,txtNewPwd.getText().toString().trim());//将新密码写入到配置文件中
						showLongToast(response.getString("msg"));
						ChangePwdActivity.this.finish();
					}else{
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply missing the expected keys is only logged; the dialog is already
					// closed and the user sees no message.
					e.printStackTrace();
				}
			}
		}
	}
}
