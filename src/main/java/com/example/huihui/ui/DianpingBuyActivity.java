/*
 * Opens a purchase page in a WebView. The page URL comes from the intent, with a fixed query and
 * the logged-in member id appended. Back presses and the top back button walk the WebView history
 * first and only leave the screen when there is no page to go back to. The page client keeps http
 * and https links inside the WebView, hands any other scheme to the system, and cancels loads that
 * hit SSL errors. A button that clears all cookies and reloads the starting URL is visible only
 * until the first page navigation after the initial load.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.util.SharedPreferenceUtil;

/**
 * @Description 购买页面
 */
public class DianpingBuyActivity extends BaseActivity {

	private final static String TAG = "DianpingBuyActivity";
	
	private Activity mActivity = this;


    private WebView more_txt_info_detail;

    private String title, url,dianpingUrl,apiUrl="http://api.dianping.com/v1/deal/get_single_deal";
    private TextView txtTitle;
	private Button btnPhone;
	
	/**
	 * Counts page starts. It is 0 only before the first page begins loading, which is what lets
	 * onPageStarted show btnPhone for that page alone.
	 */
	private int req = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianping_buy);
		setTitleColor();
		setView();
        ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (more_txt_info_detail.canGoBack()) {
					more_txt_info_detail.goBack();
				}else{
				// The soft keyboard is hidden before finishing, so it does not stay up after a
				// form field on the page had focus.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				finish();
				}
			}
		});
        more_txt_info_detail = (WebView) findViewById(R.id.webView);
        //促销标题
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        title = getIntent().getStringExtra("title");
        txtTitle.setText(title);
	
        //促销URL
        url = getIntent().getStringExtra("url");
     	String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
        dianpingUrl = url+ "?hasheader=0&direct=true&uid=" +memberId;
        more_txt_info_detail.loadUrl(dianpingUrl);
        System.out.println("url0的值::"+dianpingUrl);
        WebSettings webSettings = more_txt_info_detail.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);// 支持JS
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setLoadWithOverviewMode(true);
        more_txt_info_detail.setWebViewClient(new MyWebViewClient());

		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {

				// All WebView cookies are removed before the starting URL is reloaded, so the page
				// loads without any session it had stored. Because req is already above 0 by then,
				// this reload hides the button.
				CookieSyncManager.createInstance(mActivity);
				CookieManager cookieManager = CookieManager.getInstance(); 
				cookieManager.removeAllCookie();
				more_txt_info_detail.loadUrl(dianpingUrl);
			}
		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only a back key with WebView history is consumed here; every other key, including back
		// on the first page, goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && more_txt_info_detail.canGoBack()) {
			more_txt_info_detail.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Web links are loaded in the same WebView, so they stay in its history for the back
			// handling.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
				return false;
			}

			// Non-web schemes are not loaded in the WebView
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// Returning true whether or not an app was found keeps the WebView from trying to load
			// the non-web URL itself. A missing handler is ignored without any message.
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app on the device handles this scheme
			}
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (req > 0) {
				btnPhone.setVisibility(View.GONE);
			} else {
				btnPhone.setVisibility(View.VISIBLE);
			}
			req++;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling the handler stops the load, so a page with a certificate error is never
			// shown.
			handler.cancel();
		}
	}



}
