/*
 * Loads one information item, chosen by the "infoKey" intent extra, and shows its title and HTML
 * body. MoreInfoTask shows a wait dialog, then posts the member id, a server key and the info id
 * in the background. On a true "status" it puts "Title" into the title view and renders "Content"
 * in the WebView. Failures are shown as toasts.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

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
 * 
 * 更多信息详情
 * 
 */
public class MoreInfoDetailActivity extends BaseActivity {
	private static final String TAG = "MoreInfoDetailActivity";
	private MoreInfoDetailActivity mActivity;
	private WebView more_txt_info_detail;
	private TextView txtTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Assigned before the task starts because onPreExecute runs at once on this thread and
		// uses mActivity for the dialog and its strings.
		mActivity = this;
		more_txt_info_detail = (WebView) findViewById(R.id.webView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		String infoKey = getIntent().getStringExtra("infoKey");
		new MoreInfoTask().execute(new String[] { infoKey });
	}

	/**
	 * 获取信息详情，params[0] 为信息ID
	 */
	private class MoreInfoTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String uid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair user = new BasicNameValuePair("memberid", uid);
				NameValuePair serverKey = CommonUtil.getServerKey(mActivity);
				NameValuePair infoId = new BasicNameValuePair("infoId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/MoreAbout.ashx", user,
						serverKey, infoId);
				// Any network or parse failure is caught below and yields null, which
				// onPostExecute reports with the generic error toast.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The wait dialog from onPreExecute is dismissed first, so it closes on success,
			// failure and JSON errors alike.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {

				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {
				try {
					if (response.getBoolean("status")) {
						JSONObject data = response.getJSONObject("infoAbout");
						txtTitle.setText(data.getString("Title"));
						// With a null base URL the content is rendered as "text/html" decoded as
						// UTF-8, and relative links in it resolve against about:blank.
						more_txt_info_detail.loadDataWithBaseURL(null,
								data.getString("Content"), "text/html",
								"UTF-8", null);

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

					}

				} catch (JSONException e) {
					// A missing "infoAbout", "Title" or "Content" key reaches here, and the
					// exception text is shown to the user.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}

			}
		}
	}

}
