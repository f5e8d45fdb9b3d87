/*
 * Collects public registration details, requests an SMS code, and submits the registration over
 * HTTP, moving to the login screen on success. onCreate wires the form fields and buttons. The
 * send-SMS button runs RegisterSendSmsTask, whose success sets the shared status flag; together
 * with sendTime, that flag enforces a two-minute wait before resending. The verify button runs
 * onClick, which validates the fields in a fixed order, copies them into registInfo, and starts
 * RegisterTask to read registInfo off the UI thread and post it. The sex field is filled from a
 * cached choice dialog.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.example.huihui.R;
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

public class PublicRegister extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PublicRegister";
	private EditText etName, etNickName, etSex, etPhone, etEmail, etSet,
			etPassWord, etAuth;
	private Button btnVerify;
	private String name, nickName, sex, phone, email, set, passWord, auth;
	/**
	 * Shared between onClick, which fills it on the UI thread, and RegisterTask.doInBackground,
	 * which reads it; each submission overwrites the same keys.
	 */
	private JSONObject registInfo = new JSONObject();
	/**
	 * Becomes true after the first successful SMS reply and is never set back to false, so from
	 * then on every resend is subject to the wait.
	 */
	private Boolean status = false;
	/**
	 * Wall-clock milliseconds of the last send attempt, 0 before any attempt.
	 */
	private long sendTime = 0;
	private String pubInvCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_register);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Null if the launching intent lacks the extra; putting null into registInfo then leaves
		// no pubInvCode key, so the background getString throws and the generic error toast
		// appears.
		pubInvCode = getIntent().getStringExtra("pubInvCode");
		init();
		Button btnSelectSex = (Button) findViewById(R.id.btnSelectSex);
		btnSelectSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSelectDialog().show();
			}
		});
		Button btnSendSms = (Button) findViewById(R.id.btnSendSms);
		btnSendSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// an SMS code may be requested again only after 2 minutes
				if (status && sendTime > 0
						&& System.currentTimeMillis() - sendTime < 2 * 60
								* 1000) {
					ToastUtil.showLongToast(PublicRegister.this,
							"短信已发送，请过2分钟后再试。");
				} else {
					// The time is recorded before the request runs, so the wait is measured from
					// the click. Example: status is true, the code was sent at 1,000,000 ms, and
					// the button is clicked again at 1,090,000 ms; 90,000 is less than 2*60*1000 =
					// 120,000, so only the toast is shown.
					sendTime = System.currentTimeMillis();
					phone = etPhone.getText().toString().trim();
					// The number is sent as typed, without the format check that onClick applies.
					new RegisterSendSmsTask().execute(phone);
				}
			}
		});

	}

	/**
	 * Posts the values held in registInfo; the String parameter is not read.
	 */
	private class RegisterTask extends AsyncTask<String, Integer, JSONObject> {
		private Activity mActivity = PublicRegister.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// getString throws JSONException if a key is missing; the catch below turns that,
				// network errors and unparsable replies alike into a null result.
				NameValuePair realNameNV = new BasicNameValuePair("realName",
						registInfo.getString("realName"));
				NameValuePair sexNV = new BasicNameValuePair("sex",
						registInfo.getString("sex"));
				NameValuePair phoneNumberNV = new BasicNameValuePair(
						"phoneNumber", registInfo.getString("phoneNumber"));
				NameValuePair pubInvCodeNV = new BasicNameValuePair(
						"pubInvCode", registInfo.getString("pubInvCode"));
				NameValuePair emailNV = new BasicNameValuePair("email",
						registInfo.getString("email"));
				NameValuePair nickNameNV = new BasicNameValuePair("nickName",
						registInfo.getString("nickName"));
				NameValuePair passwordNV = new BasicNameValuePair("password",
						registInfo.getString("password"));
				NameValuePair confirmPasswordNV = new BasicNameValuePair(
						"confirmPassword",
						registInfo.getString("confirmPassword"));
				NameValuePair smsCodeNV = new BasicNameValuePair("smsCode",
						registInfo.getString("smsCode"));
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/PublicInviteInfoVld_1.ashx",
								pubInvCodeNV, realNameNV, sexNV,
								phoneNumberNV, emailNV, nickNameNV, passwordNV,
								confirmPasswordNV, smsCodeNV);
				Log.w(TAG, "resJson" + resJson);
				// A body that is not a JSON object throws here and also yields null.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Null means the request or its parsing failed in doInBackground.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// The reply must carry a boolean status and a string msg; a missing field
					// lands in the JSONException branch, which toasts the exception message.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// The login screen is started before the exit call and finish, while this
						// activity is still alive.
						IntentUtil.pushActivity(PublicRegister.this,
								LoginActivity.class);
						ExitApplication.getInstance().exit();
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Requests an SMS verification code for the phone number passed as the first parameter.
	 */
	private class RegisterSendSmsTask extends AsyncTask<String, Integer, JSONObject> {
		private Context mActivity = PublicRegister.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair phoneNV = new BasicNameValuePair("phone",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/PublicInviteSMSVld.ashx",
								phoneNV);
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
						// Assigned only on a true reply, so a failed send never clears an earlier
						// success.
						status = response.getBoolean("status");
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Handles the verify button only. Fields are checked top to bottom, and the first empty or
	 * invalid one shows a toast and stops; nothing is submitted unless all of them pass.
	 */
	@Override
	public void onClick(View v) {

		try {
			name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showLongToast("请输入真实姓名");
			} else {
				nickName = etNickName.getText().toString().trim();
				if (TextUtils.isEmpty(nickName)) {
					showLongToast("请输入昵称");
				} else {
					sex = etSex.getText().toString().trim();
					if (TextUtils.isEmpty(sex)) {
						showLongToast("请选择性别");
					} else {
						// The dialog writes the Chinese labels for male and female, which are
						// mapped to Male and Female; any other text in the field is sent
						// unchanged.
						if("男".equals(sex)){
							sex = "Male";
						} else if("女".equals(sex)){
							sex = "Female";
						}
						phone = etPhone.getText().toString().trim();
						if (TextUtils.isEmpty(phone)) {
							showLongToast("请输入手机号码");
						} else {
							if (!CheckPhoneAndEmail.isMobileNO(phone)) {
								showLongToast("请输入正确的手机号码");
							} else {
								email = etEmail.getText().toString().trim();
								if (TextUtils.isEmpty(email)) {
									showLongToast("请输入邮箱");
								} else {
									set = etSet.getText().toString().trim();
									if (TextUtils.isEmpty(set)) {
										showLongToast("请输入密码");
									} else {
										passWord = etPassWord.getText()
												.toString().trim();
										if (TextUtils.isEmpty(passWord)) {
											showLongToast("请输入确认密码");
										} else {
											// The first entry (set) must equal the confirmation;
											// set is the value stored under password.
											if (!passWord.equals(set)) {
												showLongToast("输入密码和确认密码不一致，请重新输入密码");
											} else {
												auth = etAuth.getText()
														.toString().trim();
												if (TextUtils.isEmpty(auth)) {
													showLongToast("请输入短信验证码");
												} else {
													// put replaces existing keys, so a retry after a
													// failed attempt overwrites every value.
													registInfo.put(
															"pubInvCode",
															pubInvCode);
													registInfo.put("realName",
															name);
													registInfo.put("nickName",
															nickName);
													registInfo.put("sex", sex);
													registInfo.put(
															"phoneNumber",
															phone);
													registInfo.put("email",
															email);
													registInfo.put("password",
															set);
													registInfo
															.put("confirmPassword",
																	passWord);
													registInfo.put("smsCode",
															auth);
													Log.d(TAG, "registInfo prepared");
													// The empty string only fills execute's varargs.
													new RegisterTask()
															.execute("");
												}
											}
										}
									}
								}
							}
						}

					}

				}
			}
		} catch (JSONException e) {
			// A failure while building registInfo is only printed; no toast is shown and no
			// request starts.
			e.printStackTrace();
		}

	}

	/**
	 * Must run after setContentView, since it looks up views in the inflated layout.
	 */
	private void init() {
		etName = (EditText) findViewById(R.id.etName);
		etNickName = (EditText) findViewById(R.id.etNickname);
		etSex = (EditText) findViewById(R.id.etSex);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etSet = (EditText) findViewById(R.id.etSet);
		// The confirmation field is stored as etPassWord, while etSet holds the first password
		// entry.
		etPassWord = (EditText) findViewById(R.id.etAffirmPassWord);
		etAuth = (EditText) findViewById(R.id.etAuth);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(this);
	}

	/**
	 * Built lazily once and reused, so repeated taps show the same dialog.
	 */
	private AlertDialog dialog;

	private AlertDialog getSelectDialog() {
		if (dialog != null) {
			return dialog;
		}

		// The light theme wrapper styles the dialog and its list independently of the activity
		// theme.
		Context mContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		final String[] items = new String[] { "男", "女" };
		ListAdapter adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择");
		// A checked index of -1 starts with nothing selected. Tapping an item dismisses the dialog
		// and writes the matching label into etSex: index 0 gives 男 and 1 gives 女.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						switch (item) {
						case 0:
							etSex.setText("男");
							break;
						case 1:
							etSex.setText("女");
							break;
						}
					}

				});
		// Cancel only dismisses, leaving etSex as it was.
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog = builder.create();
		return dialog;
	}
}
