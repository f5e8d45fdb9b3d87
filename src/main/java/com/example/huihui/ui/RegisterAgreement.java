/*
 * Shows a usage agreement screen: the info extra picks the title, the user agreement when it
 * equals "111" and the merchant agreement otherwise, and AgreementTask then fills the WebView. The
 * task shows a wait dialog first and dismisses it when its result arrives; a reply with a true
 * status has infoAbout.Content loaded into the WebView as UTF-8 HTML, a false status shows msg in
 * a toast, and a null result shows the generic response error.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 使用协议界面
public class RegisterAgreement extends BaseActivity {
	private static final String TAG = "RegisterAgreement";

	private WebView agreement;

	private String info;

	private TextView txtTitle;

	/**
	 * Kept so the inner task can reach the activity for its dialog, strings and toasts.
	 */
	private RegisterAgreement mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_agreement);
		setTitleColor();
		setBackButtonListener();
		setView();
		mActivity = this;
		info = this.getIntent().getStringExtra("info");
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// info must be present, since equals is called on it directly.
		if (info.equals("111")) {
			txtTitle.setText("用户使用协议");
		} else {
			txtTitle.setText("商户使用协议");
		}
		agreement = (WebView) this.findViewById(R.id.register_webView);
		AgreementTask task = new AgreementTask();
		task.execute();
	}

	/**
	 * 协议获取请求
	 * 
	 */
	private class AgreementTask extends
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
			JSONObject json = null;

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
					boolean status = response.getBoolean("status");

					if (status) {
						JSONObject data = response.getJSONObject("infoAbout");
						// With a null base URL the WebView resolves the content against
						// about:blank, so relative links in it have no real base.
						agreement.loadDataWithBaseURL(null, data.getString("Content"),
										"text/html", "UTF-8", null);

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
}
