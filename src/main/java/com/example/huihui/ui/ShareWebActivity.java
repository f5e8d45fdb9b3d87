/*
 * Shows a web page whose address arrives as an intent extra and lets the user share that link from
 * a bottom popup to QQ, Qzone, WeChat chat or timeline, or two in-app screens. onCreate reads the
 * "title" and "url" extras, loads the page, wires back handling and creates the SDK handles. It
 * also writes a logo JPEG to external storage, and the QQ and Qzone shares point at that file by
 * path. The url and Title fields are shared state: url stays the launched address, while Title
 * starts as the extra and is replaced by each page title the WebChromeClient reports, so a share
 * sends whichever title arrived last. MyWebViewClient1 routes link clicks and injects a script
 * after each page finishes.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.chat.activity.ShareMessageActivity;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.Util;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The layout R.layout.activity_web must provide the webView, txtTitle, btnTopBack, btnShare and
 * main ids, because onCreate looks each of them up and uses it without a null check.
 */
public class ShareWebActivity extends BaseActivity{
	private WebView more_txt_info_detail;
	private Button btnShare;
	/**
	 * Share summary and description; each onReceivedTitle overwrites it, so after in-page
	 * navigation it holds the newest page's title, not the extra.
	 */
	private String Title;
	/**
	 * Set once from the extra; navigating inside the WebView does not change it, so every share
	 * targets the page the activity was launched with.
	 */
	private String url;
	private Activity mActivity = this;
	private WebChromeClient wvcc;
	private SelectPicPopupWindow menuWindow;
	private IWXAPI api;
	private QQShare mQQShare = null;
	private QQAuth mQQAuth;
	private Tencent tencent;
	/**
	 * Edge in pixels of the square WeChat thumbnail; the logo is scaled to 150x150 whatever its
	 * aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private TextView txtTitle;
	/**
	 * Evaluated once at class load from the external storage root; the logo file lives inside this
	 * directory.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() +  "/linkshare/CacheDir";
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR + "/shareLogo.jpg";
	private static final String TAG = "ShareWebActivity";
	/**
	 * Passed unchanged as SHARE_TO_QQ_EXT_INT; with value 0 no flag bits are set.
	 */
	private int mExtarFlag = 0x00;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		setTitleColor();
		setView();
		ImageButton btnTransactionBack=(ImageButton)findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With WebView history, the top back button steps back within the page history;
				// only when there is no history does it hide the soft keyboard and finish the
				// activity.
				if(more_txt_info_detail.canGoBack()){
					more_txt_info_detail.goBack(); 
					more_txt_info_detail.setWebChromeClient(wvcc);  
				}else{
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}
			}
		});
		// The back listener above reads this field only when clicked, which happens after this
		// assignment has run.
		more_txt_info_detail = (WebView) this.findViewById(R.id.webView);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		// May be null if the extra is absent, in which case shares send a null summary until a
		// page title arrives.
		Title = getIntent().getStringExtra("title");  
		url = getIntent().getStringExtra("url");
		more_txt_info_detail.loadUrl(url);
		wvcc = new WebChromeClient() { 
			@Override  
			public void onReceivedTitle(WebView view, String title) {  
				super.onReceivedTitle(view, title);  
				Log.d("ANDROID_LAB", "TITLE=" + title);  
				Title = title;
				txtTitle.setText(title);
			}
		}; 
		more_txt_info_detail.setWebChromeClient(wvcc); 
		WebSettings webSettings = more_txt_info_detail.getSettings();   
		webSettings.setSavePassword(false);  
		webSettings.setSaveFormData(false);  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(false);
		// Page scripts reach a Handler instance as "handler"; its show method has an empty body.
		more_txt_info_detail.addJavascriptInterface(new Handler(), "handler");  
		more_txt_info_detail.setWebViewClient(new MyWebViewClient1());
		btnShare=(Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// A new popup is built on every tap, so its listeners read url and Title at click
				// time rather than at creation.
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) ShareWebActivity.this.findViewById(R.id.main),Gravity.CENTER, 0, 0); 
			}
		});
		// QQAuth supplies the token for QQShare, which handles chat shares, while the Tencent
		// instance handles Qzone shares; the WeChat handle is registered again on each WeChat tap.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent= Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
		// Runs on every onCreate, replacing any earlier copy of the logo file at SD_CARD_IMAGE_N.
		saveImage(BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie),SD_CARD_IMAGE_N);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// The hardware back key consumes the event and steps back while history exists; otherwise
		// the default handling runs, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && more_txt_info_detail.canGoBack()) {
			more_txt_info_detail.goBack(); 
			more_txt_info_detail.setWebChromeClient(wvcc);  
			ret=true;
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;  
	}
	/**
	 * Bottom share sheet inflated from item_share; each button builds its own request from the
	 * outer url and Title and then dismisses the sheet.
	 */
	public class SelectPicPopupWindow extends PopupWindow{
		private View mMenuView;
		@SuppressLint("InflateParams")
		public SelectPicPopupWindow(Activity context){
			super(context);
			 LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 mMenuView = inflater.inflate(R.layout.item_share, null);
			 ImageButton btn_qqShare = (ImageButton) mMenuView
						.findViewById(R.id.btn_qqShare);
			 ImageButton btn_zoomShare = (ImageButton) mMenuView
						.findViewById(R.id.btn_zoomShare);
			 ImageButton btn_weixinShare = (ImageButton) mMenuView
						.findViewById(R.id.btn_weixinShare);
			 ImageButton btn_friendShare = (ImageButton) mMenuView
						.findViewById(R.id.btn_friendShare);
			 ImageButton btn_huihuiShare = (ImageButton) mMenuView
						.findViewById(R.id.btn_huihuiShare);
			 ImageButton btn_huihuifriend = (ImageButton) mMenuView
						.findViewById(R.id.btn_huihuifriend);
			 Button btn_cancel = (Button) mMenuView
					.findViewById(R.id.btn_cancel);
			 btn_qqShare.setOnClickListener(new OnClickListener() {
					
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString(QQShare.SHARE_TO_QQ_TITLE,"分享一条链接");
					// QQ receives the image as a local file path, so this share depends on
					// saveImage having written the logo.
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,SD_CARD_IMAGE_N);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,url);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY,Title);
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "链享");
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
					// The popup is dismissed as soon as the background thread starts, without
					// waiting for the share result.
					doShareToQQ(params);
					dismiss();
				}
			});
			 btn_zoomShare.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						final Bundle params = new Bundle(); 
				        params.putString("title","分享一条链接");
				        // Qzone takes a list of image paths; here the list has one entry, the
				        // saved logo file.
				        ArrayList<String> imageUrls = new ArrayList<String>();  
				        imageUrls.add(SD_CARD_IMAGE_N);
				        params.putStringArrayList("imageUrl", imageUrls);  
				        params.putString("targetUrl", url);
				        params.putString("summary",Title);  
				        params.putString("appName", "链享");
				        params.putInt("req_type", 1);  
						doShareToQzone(params);
						dismiss();
					}
				});
			 btn_weixinShare.setOnClickListener(new OnClickListener() {
					
				public void onClick(View v) {
					// Registering before every send keeps the handle usable even if the popup is
					// opened several times.
					api.registerApp("YOUR_WX_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = Title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie);
					// The scaled copy is made before the source is recycled; thumbData carries the
					// bytes of the 150x150 copy only.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				    bmp.recycle();
				    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends to a chat; the otherwise identical handler below
					// differs only by using WXSceneTimeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					dismiss();
				}
				});
			 btn_friendShare.setOnClickListener(new OnClickListener() {
					
				public void onClick(View v) {
					api.registerApp("YOUR_WX_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = Title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				    bmp.recycle();
				    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					dismiss();
				}
				});
			 btn_huihuiShare.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
					// Hands title, type "WEB", a fixed cover image address and the page url to
					// ShareMessageActivity as name-value extras through IntentUtil.
					NameValuePair Logo = new BasicNameValuePair("coverphoto", "http://www.linkshare.example/Resource/Attached/common/lianjie.png");
					NameValuePair title = new BasicNameValuePair("title", Title);
					NameValuePair type = new BasicNameValuePair("type", "WEB");
					NameValuePair shareString = new BasicNameValuePair("shareString", url);
					IntentUtil.pushActivityAndValues(mActivity, ShareMessageActivity.class, title,type,Logo,shareString);
					dismiss();
					}
				});
			 btn_huihuifriend.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// ShareHuihuiSpace receives infokey "3", an empty logo and the page url
						// and title under its own key names.
						NameValuePair infokey = new BasicNameValuePair("infokey", "3");
						NameValuePair SvcName = new BasicNameValuePair("svcName", "分享一条链接");
						NameValuePair Logo = new BasicNameValuePair("logo", "");
						NameValuePair SvcDetail = new BasicNameValuePair("svcDetail", Title);
						NameValuePair Web = new BasicNameValuePair("webUrl",url);
						IntentUtil.pushActivityAndValues(mActivity, ShareHuihuiSpace.class, infokey,Web,SvcName,SvcDetail,Logo);
						dismiss();
					}
				});
			 btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
			 this.setContentView(mMenuView);  
			 this.setWidth(LayoutParams.MATCH_PARENT); 
		     this.setHeight(LayoutParams.WRAP_CONTENT);  
		     this.setFocusable(true); 
		     this.setAnimationStyle(R.style.AnimBottom);  
		     // The fully transparent ColorDrawable gives the popup a background without drawing
		     // any fill around mMenuView.
		     ColorDrawable dw = new ColorDrawable(0x00000000); 
		     this.setBackgroundDrawable(dw); 
		     // A tap above the popup panel closes it
		     mMenuView.setOnTouchListener(new OnTouchListener() {  
		  
		    	 public boolean onTouch(View v, MotionEvent event) {  
		             // getTop of ll_popup is measured in mMenuView's coordinates, the same space
		             // as event.getY here, because the listener sits on mMenuView.
		             int height = mMenuView.findViewById(R.id.ll_popup).getTop();  
		             int y=(int) event.getY();  
		             if(event.getAction()==MotionEvent.ACTION_UP){  
		                 if(y<height){  
		                     dismiss();  
		                 }  
		             }             
		             // Returning true consumes every touch that reaches mMenuView, including
		             // touches inside the panel that its children do not handle.
		             return true;  
		         }  
		     });
		}
	}
	/**
	 * Runs shareToQQ on a new thread with a listener whose callbacks are empty, so success, cancel
	 * and error all go unreported.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {

			public void run() {
				mQQShare.shareToQQ(mActivity, params, new IUiListener() {
					public void onCancel() {
					}
					public void onComplete(Object response) {
					}
					public void onError(UiError e) {
					}
				});
			}
		}).start();
	}
	/**
	 * Instance exposed to page JavaScript in onCreate; calls to show(data) have no effect.
	 */
	class Handler{ 
	     public void show(String data){ 
	     } 
	}
	/**
	 * Same pattern as doShareToQQ, but through the Tencent instance, with results likewise
	 * ignored.
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQzone(mActivity, params, new IUiListener() {
					public void onCancel() {
					}
					public void onError(UiError e) {
					}
					public void onComplete(Object response) {
					}						
				});
			}
		}).start();
	}
	/**
	 * Appends the current millisecond time to the type, so "webpage" at 12345 ms gives
	 * "webpage12345"; a null type yields just the digits.
	 */
	private String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	private class MyWebViewClient extends WebChromeClient{  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			if (!"huihuigame".equals(url.trim().substring(0, 10))) {  
				view.loadUrl(url);  
			}  
		return true;  
		}  
	}
	private class MyWebViewClient1 extends WebViewClient{  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	    	 // Links starting with huihuigame leave the WebView and go to whichever app handles
	    	 // that scheme via ACTION_VIEW; returning true stops the WebView loading them.
	    	 if (url.trim().startsWith("huihuigame")) {  
	    		Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
	    		startActivity(myIntent);
	    		return true;
	    	 }else if(!(url.equals("http://m.17u.cn/client/qr/26903253")||url.equals("http://m.ly.com/home/index.html")||
	    	url.equals("http://www.ly.com/?fromwap=1")||url.equals("http://m.ly.com/help/index.html")||
	    	url.equals("http://m.ly.com/member/")||url.equals("https://passport.ly.com/m/login.html?returnUrl=https%3A%2F%2Fpassport.ly.com%2Fm%2Flogin.html%3FreturnUrl%3Dhttp%253A%252F%252Fm.ly.com%252Fmember%252F")||
	    	url.equals("http://m.ly.com/tuan/hotel/list_226.html")||url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fscenery%2F%3Frefid%3D40019126")||
	    	url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fhotel%2F%3Frefid%3D40019126")||url.equals("https://passport.ly.com/m/login.html?returnUrl=http%3A%2F%2Fm.ly.com%2Fflightnew%2F%3Frefid%3D40019126")||
	    	url.equals("tel:4007-555-555")||url.equals("http://m.17u.cn/client/qr/42931179")||url.equals("http://m.17u.cn/client/qr/42931214")||url.equals("http://m.17u.cn/client/qr/42931218/flight%7Chome"))) 
	    	{  
	    		// Any other URL is left to the WebView
	    		Intent myIntent1 = new Intent(Intent.ACTION_VIEW,Uri.parse(ShareWebActivity.this.url)); 
	    		 System.out.println("1111");
	    		 // Returning false lets the WebView load the URL itself.
	    		 return false;}
	    	 else if(!(url.equals("http://m.tieyou.com/download/android.html?f=h_02")||url.equals("http://m.tieyou.com/download/android.html?f=h_04")||url.equals("http://m.tieyou.com/download/android.html?f=h_09"))
	    			 ){
	    		 // URLs in the listed set land here: tel: links open through ACTION_VIEW, any
	    		 // other is loaded explicitly into this WebView, and returning true marks the load
	    		 // as handled.
	    		 if (url.startsWith("tel:")) {
	    			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    		 } else {
	    			 view.loadUrl(url);
	    		 }
	    		 System.out.println("444");
	    		 return true; 
	    	 }
	    	 else{
	    		 System.out.println("2222");
	    			Intent myIntent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.tieyou.com/jy/index.php?param=/default/home.html?utm_source=linkshare")); 
	    	 }
    		 return true; 
	    }  
	    @Override  
	    public void onPageFinished(WebView view, String url) {  						  
	        String js = "var newscript = document.createElement(\"script\");";  
	        // Escaping keeps the URL inside the JavaScript string literal, so quotes or
	        // backslashes in it cannot end the literal early.
	        js += "newscript.src=" + toJsString(url) + ";"; 
	        js += "newscript.onload=function(){myFunction(document.getElementsByClassName('jalfjadsjf')[0].style.display = 'none');};";
	        js += "document.body.appendChild(newscript);";  
	        view.loadUrl("javascript:" + js);  
	    }  
	}
	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// Four hex digits cover every Java char; a character outside the Basic
				// Multilingual Plane comes out as two escaped surrogates, which JavaScript joins
				// back into one character.
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.append('"').toString();
	}
	 /**
	  * Creates the cache directory when needed, replaces any existing file at filePath, then
	  * passes the bitmap and file to Util.saveJpeg.
	  */
	 private void saveImage(Bitmap image, String filePath) {
		File dirFile = new File(SD_CARD_TEMP_DIR);
		if(!dirFile.exists()) { 
			dirFile.mkdirs();
		}
		File file = new File(filePath);
		// Deleting first means createNewFile starts an empty file rather than returning false for
		// an existing one.
		if(file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			Util.saveJpeg(image, file);
		} catch (IOException e) {
			// An IOException is only logged, and onCreate carries on without the logo file.
			Log.e(TAG, "保存图片失败", e);
		}
	}
}
