/*
 * Collects a payment password and three security question/answer pairs during registration, merges
 * them into the registration JSON and passes it on to RegisterHeadActivity. onCreate parses the
 * "registInfo" extra and derives reqName from the "reqName" extra. In the non-"111" case it also
 * caches the "questioninfo" array as questionList. Tapping a question field either opens
 * SelectQuestionActivity with that list under request code 101, 102 or 103, or runs questionTask
 * when no list is cached. onActivityResult writes the chosen question back into the field that
 * matches the request code. Submit validates and writes the entered values, while Jump writes
 * empty ones.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全设置
 * 
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "SecuritySettingActivity";
	private EditText txtPassword, txtConfirmPassword,
			txtFirstQ, txtFirstA, txtSecondQ, txtSecondA, txtThirdQ, txtThirdA;
	/**
	 * Ids of the chosen questions, set only in onActivityResult from the "QuestionValue" extra,
	 * and joined with the answers when the form is submitted.
	 */
	private String firstId, secondId, thirdId;
	/**
	 * Records which question field (101, 102 or 103) started questionTask.
	 */
	private int reqCode;
	/**
	 * JSON array text of selectable questions, passed to the selection screen as "itemArray"; null
	 * or empty means no list is cached yet.
	 */
	private String questionList;
	/**
	 * Either "public" or "personal", handed to IntentUtil.pushActivityAndValues along with the
	 * updated registration data.
	 */
	private String reqName;
	/**
	 * Registration data from earlier steps; payment password and question answers are added to it
	 * before it is forwarded.
	 */
	private JSONObject registInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_setting);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
        Intent intent=getIntent();
		String registinfo=intent.getStringExtra("registInfo");
		String name=intent.getStringExtra("reqName");
		// A JSONException here is only logged; if it is thrown by the "questioninfo" lookup,
		// registInfo is set but questionList stays null, so question taps fall back to
		// questionTask.
		try {
			registInfo = new JSONObject(registinfo);
			// In the "111" branch questionList is not filled, so every question tap in that mode
			// starts questionTask.
			if (name.equals("111")) {
				reqName = "public";
				Log.d(TAG, "reqName:" + reqName);
				Log.d(TAG, "registInfo:" + registInfo);
			}else {
				reqName = "personal";
				questionList = registInfo.getJSONArray("questioninfo").toString();
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		txtFirstQ = (EditText) findViewById(R.id.txtFirstQ);
		txtFirstQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a non-empty list goes to selectQuestion. Null or an empty list
				// starts questionTask, with reqCode recording which field asked (101, 102 or 103).
				// The second and third questions follow the same rule.
				if (questionList != null && !questionList.equals(""))
					selectQuestion(101);
				else {
					reqCode = 101;
					new questionTask().execute("");
				}

			}
		});

		txtFirstA = (EditText) findViewById(R.id.txtFirstA);

		txtSecondQ = (EditText) findViewById(R.id.txtSecondQ);
		txtSecondQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (questionList != null && !questionList.equals(""))
					selectQuestion(102);
				else {
					reqCode = 102;
					new questionTask().execute("");
				}
			}
		});

		txtSecondA = (EditText) findViewById(R.id.txtSecondA);

		txtThirdQ = (EditText) findViewById(R.id.txtThirdQ);
		txtThirdQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (questionList != null && !questionList.equals(""))
					selectQuestion(103);
				else {
					reqCode = 103;
					new questionTask().execute("");
				}
			}
		});
		txtThirdA = (EditText) findViewById(R.id.txtThirdA);

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		Button btnJump= (Button)findViewById(R.id.btnJump);
		btnJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Keeps the "id,answer|id,answer|id,answer" shape used on submit, but with
					// every id and answer empty.
					String question = "," + "|" + "," + "|" + ",";
					registInfo.put("PaymentPwd","");
					registInfo.put("ConfirmPaymentPwd","");
					registInfo.put("questionAnswer", question);
					Class<?> classInten=RegisterHeadActivity.class;
					NameValuePair nameValuePair = new BasicNameValuePair("registInfo", registInfo.toString());
					// The updated registInfo travels as the "registInfo" extra, with reqName as
					// the extra routing value.
					IntentUtil.pushActivityAndValues(SecuritySettingActivity.this,  classInten,  reqName,  nameValuePair);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});



	}

	/**
	 * The parameter shadows the reqCode field; the request code is what lets onActivityResult pick
	 * the field to fill.
	 */
	private void selectQuestion(int reqCode) {
		NameValuePair nameValuePair = new BasicNameValuePair("itemArray", questionList);
		IntentUtil.pushActivityForResult(this, SelectQuestionActivity.class, reqCode, nameValuePair);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result intent leaves value and id null, so the matching question field is cleared
		// and its id reset.
		String value = null;
		String id = null;
		if (intent != null) {
			value = intent.getStringExtra("Question");
			id = intent.getStringExtra("QuestionValue");
		}
		if (requestCode == 101) {
			txtFirstQ.setText(value);
			firstId = id;
		}
		if (requestCode == 102) {
			txtSecondQ.setText(value);
			secondId = id;
		}
		if (requestCode == 103) {
			txtThirdQ.setText(value);
			thirdId = id;
		}
	}

	@Override
	public void onClick(View arg0) {
		try {
		// Checks run in screen order and stop at the first empty field with a toast; values are
		// trimmed first, so whitespace-only input counts as empty.
		String password = txtPassword.getText().toString()
				.trim();
		if (TextUtils.isEmpty(password)) {
			showLongToast("请输入支付密码");
		} else {
			String confirmPassword = txtConfirmPassword
					.getText().toString().trim();
			if (TextUtils.isEmpty(confirmPassword)) {
				showLongToast("请输入确认支付密码");
			} else {

				String firstQ = txtFirstQ.getText().toString()
						.trim();
				if (TextUtils.isEmpty(firstQ)) {
					showLongToast("请选择第一个提示问题");
				} else {

					String firstA = txtFirstA.getText().toString()
							.trim();
					if (TextUtils.isEmpty(firstA)) {
						showLongToast("请输入第一个提示问题答案");
					} else {
						String secondQ = txtSecondQ.getText()
								.toString().trim();
						if (TextUtils.isEmpty(secondQ)) {
							showLongToast("请选择第二个提示问题");
						} else {
							String secondA = txtSecondA
									.getText().toString().trim();
							if (TextUtils.isEmpty(secondA)) {
								showLongToast("请输入第二个提示问题答案");
							} else {
								String thirdQ = txtThirdQ
										.getText().toString().trim();
								if (TextUtils.isEmpty(thirdQ)) {
									showLongToast("请选择第三个提示问题");
								} else {

									String thirdA = txtThirdA
											.getText().toString().trim();
									if (TextUtils.isEmpty(thirdA)) {
										showLongToast("请输入第三个提示问题答案");
									} else {
										// Duplicates are detected by the displayed question text,
										// not by the stored ids.
										if (firstQ.equals(secondQ)) {
											showLongToast("第一个和第二个提示问题相同，请选择不同提示问题");
										} else if (firstQ.equals(thirdQ)) {
											showLongToast("第一个和第三个提示问题相同，请选择不同提示问题");
										} else if (secondQ.equals(thirdQ)) {
											showLongToast("第二个和第三个提示问题相同，请选择不同提示问题");
										} else {
											// For example, ids 3, 7 and 9 with answers a, b and c
											// give "3,a|7,b|9,c".
											String question = firstId + ","
													+ firstA + "|" + secondId
													+ "," + secondA + "|"
													+ thirdId + "," + thirdA;
									registInfo.put("PaymentPwd",
											password);
									registInfo.put(
											"ConfirmPaymentPwd",
											confirmPassword);
									registInfo
											.put("questionAnswer",
													question);
                                    Class<?> classInten=RegisterHeadActivity.class;
									NameValuePair nameValuePair = new BasicNameValuePair("registInfo", registInfo.toString());
							// Reached only when all eight checks and the three duplicate checks
							// pass.
							IntentUtil.pushActivityAndValues(this,  classInten,  reqName,  nameValuePair);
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
		e.printStackTrace();
	}
	}

	/**
	 * Shows a wait dialog while it runs. When the result has a true status, it caches the
	 * "Questions" array as questionList, so the next tap on a question field opens the selection
	 * screen; it does not open that screen itself.
	 */
	private class questionTask extends
			AsyncTask<String, Integer, JSONObject> {
		private Context mActivity = SecuritySettingActivity.this;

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
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null result shows the generic response-error toast and leaves questionList
			// unchanged.
			if (null == result) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing "status", "Questions" or "msg" key throws JSONException, and its
					// message is shown as a toast.
					if (result.getBoolean("status")) {
						questionList = result.getJSONArray("Questions")
								.toString();
						NameValuePair nameValuePair = new BasicNameValuePair("itemArray", questionList);
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
            }
		}
	}

}
