/*
 * Lets a user reset a password by phone number in two steps: request an SMS code, then submit a
 * new password with that code. The SMS button's listener starts ForgetSendSmsTask, which posts the
 * number and, on a successful reply, sets the shared status flag. Together with st_time, that flag
 * blocks repeat sends for two minutes. The verify button, wired in init, checks the four fields in
 * order and starts ForgetPassWordTask, which posts them and closes the screen when the server
 * reports success. Each task shows a wait dialog before its request and dismisses it afterwards on
 * the UI thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ForgetPassword";
	private Button btnVerify;
	private String account;
	private String passWord;
	private String confirmPassWord;
	private String auth;
	private EditText etAccount,etPassWord,etConfirmPassWord,etAuth;
	/**
	 * Set to true only after the server confirms an SMS was sent, and never reset to false here,
	 * so once set only st_time governs the throttle.
	 */
	private Boolean status  = false;
	/**
	 * Time in milliseconds of the last SMS request; 0 means no request has been made yet.
	 */
	private   long  st_time = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		super.setTitleColor();
		super.setBackButtonListener();
		super.setView();
		// Must run before any click, because both click paths read the EditText fields that init
		// looks up.
		init();
		final Button btnSendSms = (Button) findViewById(R.id.btnSendSms);
		btnSendSms.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 短信发送成功后2分钟内不允许重复发送
				if(status&&st_time>0 &&(System.currentTimeMillis()-st_time)<120000){
					ToastUtil.showLongToast(ForgetPassword.this,"短信已发送，请过2分钟后再试。");
					return ; 
				}
		   // The timestamp is taken when a request starts, not when it succeeds. With status
		   // already true, a click 90000 ms later is refused because 90000 < 120000, while a click
		   // at 130000 ms goes through.
		   st_time  = System.currentTimeMillis(); 
					account = etAccount.getText().toString().trim();	
					new ForgetSendSmsTask().execute(account);	
			      
			}
		});
	}

	@Override
	public void onClick(View view) {
		account = etAccount.getText().toString().trim();	
		if(TextUtils.isEmpty(account)){
			showLongToast("请输入账号");
			return;
		}
		passWord = etPassWord.getText().toString().trim();
		if(TextUtils.isEmpty(passWord)){
			showLongToast("请输入密码");
			return;
		}
		confirmPassWord = etConfirmPassWord.getText().toString().trim();
		if(TextUtils.isEmpty(confirmPassWord)){
			showLongToast("请输入确认密码");
			return;
		}
		// Compared after trimming, so "abc " and "abc" count as matching.
		if(!confirmPassWord.equals(passWord)){
			showLongToast("输入密码和确认密码不一致，请重新输入密码");
			return ; 
		}
		auth = etAuth.getText().toString().trim();	
		if(TextUtils.isEmpty(auth)){
			showLongToast("请输入短信验证码");
			return;
		}
		new ForgetPassWordTask().execute(account,passWord,confirmPassWord,auth);	
	}
	private void init(){
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassWord = (EditText) findViewById(R.id.etPassWord);
		etConfirmPassWord = (EditText) findViewById(R.id.etConfirmPassWord);
		etAuth = (EditText) findViewById(R.id.etAuth);
		btnVerify = (Button)findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(ForgetPassword.this);
	}


	private class ForgetPassWordTask extends AsyncTask<String, Integer, JSONObject>{

		private Activity mActivity = ForgetPassword.this;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject response = null;
			// Any failure, whether from the network or from parsing the JSON, is logged and leaves
			// response null, which onPostExecute reports as a response error.
			try{
				NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber",param[0]);
				NameValuePair newPwd = new BasicNameValuePair("newPwd",param[1]);
				NameValuePair confirmPwd = new BasicNameValuePair("confirmPwd",param[2]);
				NameValuePair smsCode = new BasicNameValuePair("smsCode",param[3]);
				String resultJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.77:8010/HuiHuiApple/FindBackPassword.ashx",phoneNumber,newPwd,confirmPwd,smsCode);
				Log.w(TAG, "resJson" + resultJson);
				response = new JSONObject(resultJson);
			}catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(result == null){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));

			}else{
				try{
					// getBoolean throws JSONException if status is missing or not a boolean, and
					// the catch then shows that exception's message.
					if(result.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
						// The screen closes only on success, so after a failure the user can
						// correct the input and retry.
						finish();
					}else{

						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				}catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}


	private class ForgetSendSmsTask extends AsyncTask<String, Integer, JSONObject>{

		private Context mActivity =  ForgetPassword.this;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));

		}
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject response = null;
			try{
				NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber",param[0]);
				NameValuePair type = new BasicNameValuePair("type","33");
				String resultJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.77:8010/HuiHuiApple/FindBackSMSCode.ashx", phoneNumber, type);
				response = new JSONObject(resultJson);		
			}catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(result == null){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try{
					if(result.getBoolean("status")){
						// Only a true status reaches this line, so it always stores true and arms
						// the two-minute throttle in onCreate.
						status  =  result.getBoolean("status") ;
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity, result.getString("msg"));	
					}
				}catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
