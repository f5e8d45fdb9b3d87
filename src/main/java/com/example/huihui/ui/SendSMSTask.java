/*
 * Requests an SMS code for the logged-in member, showing a wait dialog on the given context while
 * the request runs. Only the stored member id and the server key are posted, so any execute
 * arguments are ignored. The reply's msg is toasted in both cases, and on success the reply's
 * status is stored in the task's own field.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class SendSMSTask extends AsyncTask<String, Integer, JSONObject> {
	private static String TAG = "SendSMSTask";
	/**
	 * Holds the constructor's value until a successful reply sets it to true.
	 */
	private Boolean status = false;
	private Context mActivity;

	public SendSMSTask(Context activity,Boolean status) {
		this.mActivity = activity;
		this.status = status;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		AlertDialogUtil.showAlertDialog(mActivity,
				mActivity.getString(R.string.message_title_tip),
				mActivity.getString(R.string.message_wait_load_data));
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// Null is returned for any failure, including a reply that is not JSON, and becomes the
		// generic error toast.
		JSONObject json = null;
		try {
			String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
					mActivity, Constants.MEMBER_ID);
			NameValuePair action = new BasicNameValuePair("memberid", memberId);
			NameValuePair key = CommonUtil.getServerKey(mActivity);
			String resJson = HttpUtils
					.postByHttpClient(mActivity,
							"http://203.0.113.77:8010/HuiHuiApple/MobileSMSCode.ashx",
							action, key);
			json = new JSONObject(resJson);
		} catch (Exception e) {
			Log.e(TAG, "网络请求失败", e);
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		
		// Dismissed before the result is checked, so it closes on every outcome.
		AlertDialogUtil.dismissAlertDialog(mActivity);		
		if (response == null) {
			ToastUtil.showLongToast(mActivity,
					mActivity.getString(R.string.message_response_error));
		} else {
			try {
				if (response.getBoolean("status")) {
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
					status=response.getBoolean("status");
				} else {
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				// Unlike the send screens, a parse failure here is only toasted, not logged.
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
