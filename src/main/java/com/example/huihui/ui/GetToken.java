/*
 * Shows the member's unused and used token totals and offers a button that opens the invite
 * screen. onCreate binds the views and then starts a single LoadDataTask. The task shows a wait
 * dialog, posts the stored member id and server key on a background thread, and then either fills
 * the two text views or shows a toast on the UI thread. There is no paging and no retry.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取会币页面
 *
 */
public class GetToken extends BaseActivity {
	
	private static final String TAG = "GetToken";

	private Activity mActivity = this;
	
	private TextView my_token;  //未使用的会币
	
	private TextView has_use;  //已使用的会币
	
	private Button btnInvite; //邀请好友
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_token);
		setTitleColor();
		setBackButtonListener();
		setView();
		my_token = (TextView) findViewById(R.id.my_token);
		has_use = (TextView) findViewById(R.id.has_use);
		btnInvite = (Button) findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//邀请好友页面
				IntentUtil.pushActivity(mActivity, InviteActivity.class);
			}
		});
		// The empty-string argument is never read by doInBackground. The views must already be
		// bound before this call, because onPostExecute writes to my_token and has_use.
		new LoadDataTask().execute("");
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// Any exception from the request or from parsing the JSON is caught and logged here.
			// The method then returns null, so onPostExecute shows the generic response-error
			// toast instead.
			try {
				
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair accessKey = CommonUtil.getServerKey(mActivity);
				String url = "http://203.0.113.77:8010/HuiHuiApple/MemberToken.ashx";
				String jsonString = HttpUtils.postByHttpClient(mActivity, url, uid, accessKey);
				response = new JSONObject(jsonString);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog shown here is dismissed first thing in onPostExecute, so it closes on
			// every outcome, including the null and error paths.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A false status means the server refused the request, and its "msg" text is
					// shown. A missing key throws JSONException, whose message becomes the toast.
					if (response.getBoolean("status")) {
						my_token.setText(response.getString("TokenNoUsedTotal"));
						has_use.setText(response.getString("TokenUsedTotal"));
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
}
