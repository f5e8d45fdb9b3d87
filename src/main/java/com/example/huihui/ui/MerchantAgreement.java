/*
 * Shows the merchant agreement. On creation, a background task fetches the agreement HTML from the
 * server, and the result is rendered in a WebView on the UI thread. The user can move on to the
 * merchant base-info screen only after ticking the agree checkbox. Before any of this, the
 * ExitApplication list is cleared and this activity is registered in it.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.example.huihui.R;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户协议页面
 */

public class MerchantAgreement extends BaseActivity{
	private final static String TAG = "MerchantAgreement";
	private MerchantAgreement mActivity;
	private WebView agreement;
	private CheckBox cbAgree;
	private Button btnVerify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_agreement);

		// 添加Activity到堆栈
		ExitApplication.getInstance().clear();
		ExitApplication.getInstance().addActivity(this);

		// 初始化
		setTitleColor(); // 统一标题颜色
		setBackButtonListener(); // 设置返回按钮事件
		setView();	// 设置界面显示处理
		// Assigned before the task starts and before any click can happen, since both the listener
		// and the task use it.
		mActivity = this;
		agreement = (WebView) findViewById(R.id.webView);
		cbAgree = (CheckBox)findViewById(R.id.cbAgree);
		btnVerify = (Button)findViewById(R.id.btnVerify);

		// 点击验证
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check only looks at the checkbox, so the user can continue even if the
				// agreement text failed to load.
				if (!cbAgree.isChecked()) {
					showLongToast("请先阅读协议并选择同意本协议");
					return;
				}
				IntentUtil.pushActivity(mActivity, MerchantBaseInfo.class);
			}
		});

		// 加载协议内容
		new AgreementTask().execute();
	}

	//获取商户协议任务
	private class AgreementTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// Sends a POST with no parameters beyond the context.
				String resJson= HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/Agreement.ashx");
				response = new JSONObject(resJson);
			}catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response means the request or the parsing threw; a generic error string
			// resource is shown instead.
			if(response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));

			} else {
				try {
					// 判断返回结果
					boolean status = response.getBoolean("status"); //请求状态
					if (status) {	// 请求成功
						JSONObject data = response.getJSONObject("infoAbout");
						// The HTML comes from the "Content" key inside "infoAbout" and is loaded
						// as UTF-8 text/html with no base URL.
						agreement.loadDataWithBaseURL(null, data.getString("Content"), "text/html", "UTF-8", null);
					} else {	// 请求失败
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// Missing keys surface here as a toast with the exception message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
