/*
 * Shows a web page whose title and address come from the launching Intent's "title" and "url"
 * extras, and routes back navigation through the page history or a double-press exit. The top back
 * button and the hardware back key share one rule. If the WebView can go back and backUrl matches
 * none of four fixed addresses, it goes back a page; if backUrl does match one, exitApp is called.
 * MyWebViewClient hands links that are neither http nor https to other apps and records them in
 * backUrl, the state both back paths read. exitApp closes the process only on a second call within
 * 2000 ms.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityTrain extends BaseActivity
{
	private static final String TAG = "ActivityTrain";
	private WebView more_txt_info_detail;
	/**
	 * Kept as a plain Activity reference so anonymous listeners can pass this screen as the
	 * Context for toasts and dialogs.
	 */
	private Activity mActivity = this;
	private TextView txtTitle;
	private String title = "";
	private String url = "";
	private String backUrl = "";
	/**
	 * Time in ms of the last back press that only warned; starting at 0 makes the first press
	 * always warn instead of exit.
	 */
	private long exitTime = 0;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail);
		setTitleColor();
		setView();
		ImageButton btnTransactionBack = (ImageButton) this.findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With history available, a match against one of the four fixed addresses starts
				// the exit sequence instead of going back a page.
				if (more_txt_info_detail.canGoBack())
				{
					if (backUrl.equals("http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=harborlane")
							|| backUrl.equals("http://m.ly.com/scenery/?refid=40019126")
							|| backUrl.equals("http://m.ly.com/flightnew/?refid=40019126")
							|| backUrl.equals("http://m.ly.com/hotel/?refid=40019126"))
					{
						exitApp();
					} else
					{
						more_txt_info_detail.goBack();
					}
				} else
				{
					// Without history, the soft keyboard is hidden first so it does not cover the
					// exit toast.
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					exitApp();
				}
			}
		});
		// The click listener above reads this field only when clicked, which happens after
		// onCreate has assigned it here.
		more_txt_info_detail = (WebView) findViewById(R.id.webView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		url = getIntent().getStringExtra("url");
		System.out.println("url::" + url);
		more_txt_info_detail.loadUrl(url);
		WebSettings webSettings = more_txt_info_detail.getSettings();

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		// 启用html5定位
		webSettings.setGeolocationEnabled(true);
		// 设定存储路径
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		// 开启dom的storage
		webSettings.setDomStorageEnabled(true);
		more_txt_info_detail.requestFocus();
		more_txt_info_detail.setScrollBarStyle(0);
		// MyWebViewClient returns false for http and https links, so the WebView itself loads
		// them.
		more_txt_info_detail.setWebViewClient(new MyWebViewClient());
	}

	protected void onResume()
	{
		super.onResume();
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 非http链接交给系统处理
			if (!url.startsWith("http:") && !url.startsWith("https:"))
			{
				// A non-web scheme is sent out as an implicit VIEW intent; CATEGORY_BROWSABLE
				// limits targets to activities that accept links from a browser, and the null
				// component keeps the intent implicit.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				try
				{
					startActivity(intent);
				} catch (ActivityNotFoundException e)
				{
					// When no app can open the scheme, true is still returned so the WebView does
					// not try to load it, and backUrl keeps its old value.
					return true;
				}
				// Only links handed to another app reach this assignment, so backUrl holds the
				// last such link.
				backUrl = url;
				return true;
			}
			return false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Same decision as the top back button; a match calls exitApp and then falls through to
		// the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && more_txt_info_detail.canGoBack())
		{
			if (backUrl.equals("http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=harborlane")
					|| backUrl.equals("http://m.ly.com/scenery/?refid=40019126")
					|| backUrl.equals("http://m.ly.com/flightnew/?refid=40019126")
					|| backUrl.equals("http://m.ly.com/hotel/?refid=40019126"))
			{
				exitApp();
			} else
			{
				more_txt_info_detail.goBack();
				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_BACK && more_txt_info_detail.canGoBack())
		{
				exitApp();
			}
		// Other keys, and back with no history, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出
	 */
	private void exitApp()
	{
		// 判断2此点击事件时间
		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			// Reached when more than 2000 ms have passed since exitTime: the user is warned and a
			// new two-second window starts.
			Toast.makeText(mActivity, "再按一次退出", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
			System.out.println("444");
		} else
		{
			// Example: a first press at t=10000 stores exitTime=10000; a press at 11500 gives
			// 1500, not over 2000, so the app exits; a press at 12500 gives 2500, warns again and
			// moves the window.
			finish();
			System.out.println("555");
			// Ends the whole process after finish(), not just this activity.
			System.exit(0);
		}
	}

	// 弹出确定是退出当前窗口
	public void dialog()
	{
		// Confirmation dialog: confirm dismisses and finishes only this activity, unlike exitApp;
		// cancel only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您确定要退出此页面？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ActivityTrain.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
