/*
 * Lets a member write an email title and body and send them to a list of other members passed in
 * through the launching intent. onCreate reads the comma-terminated id list and wires the button,
 * which checks both fields and starts SendAllEmailTask with the trimmed id list, title and body.
 * The task shows a wait dialog, posts the sender id, server key and those three values off the
 * main thread, then dismisses the dialog and toasts the server's msg. The screen closes only when
 * the reply's status is true.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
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

public class SendAllEmail extends BaseActivity {
	private Activity mActivity = this;
	private static String TAG = "SendAllEmail";
	private Button btnVerify;
	private EditText etEmailTitle;
	private EditText etEmailContent;
	/**
	 * Recipient ids from the "memberIds" extra, separated and terminated by commas, e.g.
	 * "3,7,12,".
	 */
	private String memberIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_email);
		setTitleColor();
		setBackButtonListener();
		setView();

		Intent intent = getIntent();
		memberIds = intent.getStringExtra("memberIds");
		// The extra must be non-null and contain a comma: lastIndexOf gives -1 otherwise, and
		// substring(0, -1) throws. For "3,7,12," the log shows "3,7,12".
		Log.d(TAG, "memberIds:"
				+ memberIds.substring(0, memberIds.lastIndexOf(",")));
		etEmailTitle = (EditText) findViewById(R.id.etEmailTitle);
		etEmailContent = (EditText) findViewById(R.id.etEmailContent);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both fields are trimmed, so whitespace-only input counts as empty and stops the
				// send with a toast before any request is made.
				String title = etEmailTitle.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					showLongToast("请输入邮件标题");
					return;
				}
				String emailContent = etEmailContent.getText().toString()
						.trim();
				if (TextUtils.isEmpty(emailContent)) {
					showLongToast("请输入邮件内容");
					return;
				}
				// the id list ends with a comma, which is cut off before sending
				new SendAllEmailTask().execute(memberIds.substring(0,
						memberIds.lastIndexOf(",")), title, emailContent);
			}
		});

	}

	private class SendAllEmailTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any exception, whether the request fails or the reply is not JSON;
			// onPostExecute turns null into the generic response-error toast.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair action = new BasicNameValuePair("memberId",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);

				// The params order is fixed by the execute call in onClick: ids, then title, then
				// body.
				NameValuePair toMemberIds = new BasicNameValuePair(
						"toMemberIds", params[0]);
				NameValuePair title = new BasicNameValuePair("title", params[1]);
				NameValuePair emailContent = new BasicNameValuePair(
						"emailContent", params[2]);

				// Blocking POST on the background thread; the five name-value pairs are the
				// request's form fields.
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/SendEmails.ashx",
								action, key, toMemberIds, title, emailContent);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The dialog is dismissed first, so it closes on every outcome, including errors.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil
						.showLongToast(mActivity,
								mActivity
										.getString(R.string.message_response_error));
			} else {
				try {
					// A missing status or msg key throws JSONException, whose message is toasted
					// instead of the server's.
					if (response.getBoolean("status")) {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
						mActivity.finish();
					} else {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
}
