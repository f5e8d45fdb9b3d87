/*
 * Binds a new email address to the logged-in member in two steps. The resend button posts the
 * email to a code-sending endpoint through ReSendSmsTask. The verify button posts the email and
 * the entered code through SaveEmailTask. After a send the server confirms as successful, further
 * sends are refused for two minutes after the last attempt. A successful save stores the address
 * in shared preferences and closes the screen. Both tasks show a wait dialog while the request
 * runs and toast the server's "msg" for either outcome.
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

public class EmailActivity extends BaseActivity {
	private EditText email, resetcode;
	private Button sendsms, btnsave;
	private static String TAG="EmailActivity";
	private Activity mActivity = this;
	/**
	 * Time of the last send attempt, in milliseconds. It is set when the request starts, not when
	 * the server replies.
	 */
	private long sendTime;
	/**
	 * Becomes true after the first send the server reports as successful and is never reset, so
	 * from then on every send is throttled.
	 */
	private Boolean status = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		email = (EditText) findViewById(R.id.etNewEmail);
		resetcode = (EditText) findViewById(R.id.etResetCode);
		sendsms = (Button) findViewById(R.id.btnReSendSms);
		btnsave = (Button) findViewById(R.id.btnVerify);
		
		sendsms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailString= email.getText().toString().trim();
				if (TextUtils.isEmpty(emailString)) {
					showLongToast("请输入邮箱地址");
				}else if(status == true && sendTime > 0 && System.currentTimeMillis() - sendTime < 1000 * 60 * 2){
					ToastUtil.showLongToast(mActivity, "信息已发送，请过2分钟后再试。");
				}else{
					// The timestamp is recorded before the result is known. A failed send after an
					// earlier success therefore still restarts the two-minute wait.
					sendTime = System.currentTimeMillis();
					new ReSendSmsTask().execute(emailString);
				}
			}
		});
		
		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailString= email.getText().toString().trim();
				String resetcodeString= resetcode.getText().toString().trim();
				if (TextUtils.isEmpty(emailString)) {
					showLongToast("请输入邮箱地址");
				}else if (TextUtils.isEmpty(resetcodeString)) {
					showLongToast("请输入验证码");
				}else{
					
					// The order matters: doInBackground reads the email as params[0] and the code
					// as params[1].
					new SaveEmailTask().execute(emailString,resetcodeString);
	            
				}
			}
		});
	}
	
	
	private class SaveEmailTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
			
			
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject json = null;
			try {
				// Any exception in this block leaves json null, which onPostExecute reports as the
				// generic response error.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				
				// 服务器端验证
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair email = new BasicNameValuePair("email", params[0]);
				NameValuePair vaildCode = new BasicNameValuePair("vaildCode", params[1]);
				// The value "24" here matches the "type" sent when the code was requested.
				NameValuePair vaildType = new BasicNameValuePair("vaildType", "24");
				
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/BindEmail.ashx",
						uid, key,email,vaildCode,vaildType);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						// The email field is read again at this point, so the stored address is
						// whatever the field holds when the response arrives.
						setSharedPreferenceValue(Constants.EMAIL,email.getText().toString().trim());
		                // The screen closes only on a successful bind; on failure it stays open so
		                // the user can correct the code or address.
		                mActivity.finish();
						
					}else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
		
	
	private class ReSendSmsTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
			
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				
				// 服务器端验证
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair email = new BasicNameValuePair("email", params[0]);
				NameValuePair type = new BasicNameValuePair("type", "24");
				
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/EmailSMSCode.ashx",
						uid, key,email,type);
				// An unparsable reply throws here and is logged, returning null like a network
				// failure.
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					
					if (response.getBoolean("status")) {
						// Reached only inside the success branch, so this always stores true and
						// switches on the resend throttle.
						status = response.getBoolean("status");
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						
					}else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing "status" or "msg" field ends here, and the exception message is
					// shown as the toast.
					ToastUtil.showLongToast(mActivity,e.getMessage());
					
				}
			}
		}
	}
}
