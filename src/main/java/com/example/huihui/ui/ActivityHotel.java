/*
 * Shows a web page in a WebView, with its address and title taken from the launching Intent. Back
 * navigation is shared by the top back button and the hardware back key: with page history they
 * step back or confirm leaving, and without history they go through a two-press exit. exitTime is
 * the shared state behind that two-press check, and backUrl is the remembered address both back
 * paths compare against. The installed WebViewClient lets http and https links load in place and
 * sends any other scheme to the system.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityHotel extends BaseActivity {

    /**
     * Kept so anonymous listeners can use the activity as a Context for toasts and dialogs.
     */
    private Activity mActivity = this;
    private WebView more_txt_info_detail;
    private final static String TAG = "ActivityTrain";

    private TextView txtTitle;
    private String title;
    private String url;
    /**
     * Starts empty, so the back-path comparisons all fail until a client assigns an address.
     */
    private String backUrl="";
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; zero makes the
     * first press always show the toast.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_detail);     //设置布局
        setTitleColor();//状态栏
        setView();//顶部、底部

        ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
        btnTransactionBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This listener only runs on a click, which happens after onCreate has assigned
                // the WebView below.
                if (more_txt_info_detail.canGoBack()) {
                    if (backUrl.equals("http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=cityandcity/CacheDir")
                            ||backUrl.equals("http://m.ly.com/scenery/?refid=40019126")
                            ||backUrl.equals("http://m.ly.com/flightnew/?refid=40019126")
                            ||backUrl.equals("http://m.ly.com/hotel/?refid=40019126")
                                    ){
                        exitApp();
                    } else {
                        more_txt_info_detail.goBack();
                    }
                } else {
                    // The soft keyboard is hidden before the exit check so it does not stay over
                    // the page on the way out.
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    exitApp();
                }
            }
        });

        more_txt_info_detail = (WebView) this.findViewById(R.id.webView);
        txtTitle = (TextView)findViewById(R.id.txtTitle);

        // 获取Intent传过来的参数
        Intent intent = getIntent();
        title = intent.getStringExtra("title");

        txtTitle.setText(title);

        url = intent.getStringExtra("url");
        System.out.println("url::" + url);
        // A null or non-web address leaves the WebView blank instead of loading it.
        if (isWebUrl(url)) {
            more_txt_info_detail.loadUrl(url);
        }

        // 设置webView
        WebSettings webSettings = more_txt_info_detail.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        // Geolocation data is kept in the app's private "database" directory.
        String appCacheDir = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(appCacheDir);
        webSettings.setDomStorageEnabled(true);
        more_txt_info_detail.requestFocus();
        more_txt_info_detail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        more_txt_info_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean state = false;
                // Web links return false so the WebView loads them itself and keeps them in its
                // history.
                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                try {
                    // Other schemes, such as a "tel:" link, go to whichever app handles
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));   //交给android系统去处理--打电话、发短信
                    startActivity(intent);
                } catch (Exception e) {
                    // the URL is consumed even if no app can open it
                }
                // The link counts as handled even if no activity could start, so the WebView never
                // tries to load a non-web scheme.
                state = true;

                return state;
            }
        });

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Needs two back presses within 2000 ms to exit. Example: a press at 10000 ms with exitTime 0
     * differs by 10000, so it shows the toast and sets exitTime to 10000; a press at 11500 differs
     * by 1500, so the activity finishes and the process ends.
     */
    private void exitApp() {

        if (System.currentTimeMillis() - exitTime > 2000) {

            Toast.makeText(mActivity, "再按一次退出", Toast.LENGTH_SHORT).show();

            // Resetting the time here means a slow third press starts a new two-press window.
            exitTime = System.currentTimeMillis();
            System.out.println("444");

        } else {

            finish();
            System.out.println("555");
            System.exit(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history either asks before leaving, for the remembered addresses, or
        // steps back one page; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && more_txt_info_detail.canGoBack()) {
            if (backUrl.equals("http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=cityandcity/CacheDir")
                    ||backUrl.equals("http://m.ly.com/scenery/?refid=40019126")
                    ||backUrl.equals("http://m.ly.com/flightnew/?refid=40019126")
                    ||backUrl.equals("http://m.ly.com/hotel/?refid=40019126")
                    ){
                dialog();
            } else {
                more_txt_info_detail.goBack();
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Asks for confirmation; confirming only finishes this activity, while cancelling just closes
     * the dialog and keeps the page.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 3);
        builder.setMessage("您确定要退出此页面？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * A WebViewClient that decides by exact address matches rather than by scheme.
     */
    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any address not on this list returns false, so the WebView loads it normally.
            if (!url.equals("http://m.17u.cn/client/qr/26903253") &&
                    !url.equals("http://m.ly.com/home/index.html") &&
                    !url.equals("http://www.ly.com/?fromwap=1") &&
                    !url.equals("http://m.ly.com/help/index.html") &&
                    !url.equals("http://m.ly.com/member/") &&
                    !url.equals("https://passport.ly.com/m/login.html?returnUrl=https%3A%2F%2Fpassport.ly.com%2Fm%2Flogin.html%3FreturnUrl%3Dhttp%253A%252F%252Fm.ly.com%252Fmember%252F") &&

                    !url.equals("http://m.ly.com/tuan/hotel/list_226.html") &&
                    !url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fscenery%2F%3Frefid%3D40019126") &&
                    !url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fhotel%2F%3Frefid%3D40019126") &&
                    !url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fflightnew%2F%3Frefid%3D40019126") &&
                    !url.equals("tel:4007-555-555") &&
                    !url.equals("http://m.17u.cn/client/qr/42931179") &&
                    !url.equals("http://m.17u.cn/client/qr/42931214") &&
                    !url.equals("http://m.17u.cn/client/qr/42931218/flight%7Chome")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityHotel.this.url));
                return false;
            } else {
                if (url.equals("http://m.tieyou.com/download/android.html?f=h_02") ||
                        url.equals("http://m.tieyou.com/download/android.html?f=h_04") ||
                        url.equals("http://m.tieyou.com/download/android.html?f=h_09")) {
                    url = "http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=cityandcity";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // For a listed address, the address is logged and stored in backUrl for the
                // back-key checks, and true stops the WebView from loading it.
                Log.d(TAG, "url:"+url);
                backUrl = url;

                return true;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String js = "var newscript = document.createElement(\"script\");";
            js += "newscript.src=\"" + url + "\";";
            js += "newscript.onload=function(){myFunction(document.getElementsByClassName('jalfjadsjf')[0].style.display = 'none');};";
            js += "document.body.appendChild(newscript);";
            view.loadUrl("javascript:" + js);
        }

    }

}
