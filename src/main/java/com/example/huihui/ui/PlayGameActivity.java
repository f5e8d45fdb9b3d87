package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.AndroidJsG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏页面：title 为标题，url 为游戏地址；agree 为“未同意”时先显示游戏协议，同意后才打开游戏
 */
public class PlayGameActivity extends BaseActivity {

	private static final String TAG = "PlayGameActivity";
	private Activity mActivity = this;
	private WebView webView;
	private String url;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_game);
		setTitleColor();
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.txtTitle)).setText(title == null ? "" : title);
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.game_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new AndroidJsG(mActivity), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		findViewById(R.id.btnTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		if ("未同意".equals(getIntent().getStringExtra("agree"))) {
			new AgreementTask().execute();
		} else {
			webView.loadUrl(url);
		}
	}

	/** 显示游戏协议：同意则提交并打开游戏，不同意则退出 */
	private void showAgreementDialog(String title, String content) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_xieyi_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		layout.findViewById(R.id.img).setBackgroundResource(R.mipmap.quanfanfu);
		((TextView) layout.findViewById(R.id.txt_title)).setText(title);
		((TextView) layout.findViewById(R.id.content_txt)).setText(content.replace("/n", "\n"));
		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		btnSubmit.setText("我确认同意");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new AgreeTask().execute();
				webView.loadUrl(url);
			}
		});
		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/** 读取游戏协议（type 4） */
	private class AgreementTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair type = new BasicNameValuePair("type", "4");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/Agreement.ashx", type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					showAgreementDialog(response.getString("Title"), response.getString("Content"));
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}

	/** 提交同意游戏协议 */
	private class AgreeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "1");
				NameValuePair type = new BasicNameValuePair("type", "4");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx", uid, isagree, type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (!response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
