/*
 * Shows a web page inside the app. The URL, the title text and a phone number come from the
 * launching intent, and the page is loaded into a WebView with JavaScript and DOM storage turned
 * on. A Java object built with the phone number is exposed to page scripts under the name "test".
 * Links clicked in the page open in the same WebView, and the top back button steps back through
 * page history before it closes the screen.
 */
package com.example.huihui.redhorse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CarWebActivity extends BaseActivity {
    private WebView more_txt_info_detail;
    private String url;
    private Activity mActivity = this;
    private String phone;
    private TextView txtTitle;
    private String Title;
    private Button btnShare;

    /**
     * The lint check suppressed here is the one about the addJavascriptInterface call made below.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_web);
        setTitleColor();
        setView();
        // Read here because it is passed to the bridge object registered later in this method. It
        // is null if the intent has no "phone" extra.
        phone=getIntent().getStringExtra("phone");
        ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
        btnTransactionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener runs only on a click, after onCreate has returned, so the WebView
                // field assigned further down is already set. Going back through page history
                // first means the screen closes only once the WebView has no earlier page.
                if(more_txt_info_detail.canGoBack()){
                    more_txt_info_detail.goBack();//返回上一页面   
                 }else{
                     // The soft keyboard is hidden before the activity finishes.
                     InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                     finish();
                     }
            }
        });
        more_txt_info_detail=(WebView)findViewById(R.id.webView);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        Title=getIntent().getStringExtra("title");
        txtTitle.setText(Title);
        url=getIntent().getStringExtra("url");
        WebSettings webSettings = more_txt_info_detail.getSettings();
        //设置是否支持js，必须设置。
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        /**
         * 第一个参数是用来与H5页面交互的java类。第二个参数是java代理在H5页面被调用的名称
         */
        more_txt_info_detail.addJavascriptInterface(
                new AndroidtoJs(mActivity,phone), "test");
        // The URL comes from the intent's "url" extra. The client set on the next line handles
        // link navigations from then on.
        more_txt_info_detail.loadUrl(url);
        more_txt_info_detail.setWebViewClient(new myWebViewClient());
    }
    
      /**
       * Keeps every link navigation inside this WebView. view.loadUrl starts the load, and
       * returning true tells the WebView that the navigation has already been handled here.
       */
      class myWebViewClient extends WebViewClient {
              /**
               * 所有链接都在当前WebView中打开
               */
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                      Log.d("111", "url:"+url);
                      view.loadUrl(url);
                      return true;
              }
      }
    /**
     * Reads an asset file as text and joins its lines with nothing between them, so the lines "ab"
     * and "cd" give "abcd". Returns null if opening or reading the file throws.
     */
    public String getFromAssets(String fileName)
    {
        try
        {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null)
                Result += line;
            if(bufReader!=null)  
            	bufReader.close();
            if(inputReader!=null)  
            	inputReader.close();
            return Result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }    
        return null;
    }
}
