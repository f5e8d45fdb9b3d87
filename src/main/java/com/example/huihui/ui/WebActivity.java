/*
 * Shows a web page, whose title and address come from the intent extras "title" and "url", in a
 * JavaScript-enabled WebView. The title-bar back button and the hardware back key step through the
 * WebView history before leaving. A share popup sends the same url and title to QQ, Qzone, WeChat
 * chat or timeline, or to two in-app share screens. A bundled image is written to external storage
 * during onCreate so the QQ shares can refer to it by file path. MyWebViewClient catches links
 * containing "cityandcitytype" and opens native screens for some of their values.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.chat.activity.ShareMessageActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
	private static final String TAG = "AdvertActivity"; 
	private static final String QQAPPKEY = "YOUR_QQ_APP_ID";
	private static final String WEIXINAPPID = "YOUR_WEIXIN_APP_ID";
	private Activity mActivity = this;
	private WebView more_txt_info_detail;
	private TextView txtTitle;
	private String title;
	private String url;
	private Button btnShare;
	/**
	 * Passed to QQ as "cflag"; nothing in this file changes it from 0.
	 */
	private int mExtarFlag = 0;
	
	/**
	 * Side length in pixels of the square thumbnail attached to WeChat shares.
	 */
	private static final int THUMB_SIZE = 150;
	
	// 分享图片缓存地址
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/shop/CacheDir";
	/**
	 * Written by saveImage in onCreate and read by the QQ and Qzone share bundles, so those shares
	 * depend on that write having happened.
	 */
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR + "/shareLogo.jpg";

	private Tencent tencent;
	private QQShare mQQShare = null;
	private QQAuth mQQAuth;
	private IWXAPI api;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail);
		setTitleColor();
		setView();
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);

		btnTransactionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// WebView history is consumed first; the keyboard is hidden and the activity
				// finished only when there is no page to go back to.
				if(more_txt_info_detail.canGoBack()){
					more_txt_info_detail.goBack();
				}else{
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}
			}
		});
		
		more_txt_info_detail = (WebView) findViewById(R.id.webView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		
		url = getIntent().getStringExtra("url");
		more_txt_info_detail.loadUrl(url);
		more_txt_info_detail.getSettings().setJavaScriptEnabled(true);
		more_txt_info_detail.setWebViewClient(new MyWebViewClient());
		// Installing a WebChromeClient is what lets page alert() calls show a dialog; the override
		// keeps the default handling.
		more_txt_info_detail.setWebChromeClient(new WebChromeClient(){ 
		    @Override 
		    public boolean onJsAlert(WebView view, String url, String message, 
		            JsResult result) { 
		        return super.onJsAlert(view, url, message, result); 
		    } 
		});
		
		btnShare =(Button) findViewById(R.id.btnShare);
		btnShare.setVisibility(View.GONE);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh popup and stores it in menuWindow, which all of the
				// popup's button handlers dismiss.
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.CENTER, 0, 0);
			}
		});
		// QQAuth and QQShare serve QQ friend shares, the Tencent instance serves Qzone, and api
		// serves both WeChat scenes.
		mQQAuth = QQAuth.createInstance(QQAPPKEY, getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance(QQAPPKEY, getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(), WEIXINAPPID, false);
		//保存图片
		Bitmap bmpImage = BitmapFactory.decodeResource(getResources(),R.mipmap.lianjie);
		// Rewritten on every creation; saveImage deletes any existing file first.
		saveImage(bmpImage, SD_CARD_IMAGE_N);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the activity stays open while there is history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && more_txt_info_detail.canGoBack()) {
			more_txt_info_detail.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	// 分享菜单弹出窗口
	private SelectPicPopupWindow menuWindow;
	/**
	 * Share menu built from item_share: full width, wrapped height, focusable, with a transparent
	 * background and a bottom animation. A release above the ll_popup panel closes it.
	 */
	public class SelectPicPopupWindow extends PopupWindow {
		private View mMenuView;
		public SelectPicPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_share, null);
			ImageButton btn_qqShare =(ImageButton) mMenuView.findViewById(R.id.btn_qqShare);
			ImageButton btn_zoomShare =(ImageButton) mMenuView.findViewById(R.id.btn_zoomShare);
			ImageButton btn_weixinShare =(ImageButton) mMenuView.findViewById(R.id.btn_weixinShare);
			ImageButton btn_friendShare =(ImageButton) mMenuView.findViewById(R.id.btn_friendShare);
			ImageButton btn_huihuiShare = (ImageButton) mMenuView.findViewById(R.id.btn_huihuiShare);
			ImageButton btn_huihuifriend = (ImageButton) mMenuView.findViewById(R.id.btn_huihuifriend);
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			//分享到qq
			btn_qqShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Bundle params = new Bundle();
					params.putString("title", "分享一条链接");

					// QQ friend shares take a single local file path, the image saved in onCreate.
					params.putString("imageLocalUrl", SD_CARD_IMAGE_N);
					params.putString("targetUrl", url);
					params.putString("summary", title);
					params.putString("appName", "示例商店");
					params.putInt("req_type", 1);
					params.putInt("cflag", mExtarFlag);
					doShareToQQ(params);
					menuWindow.dismiss();
				}
			});
			//分享到QQ空间
			btn_zoomShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Bundle params = new Bundle();
					params.putString("title", "分享一条链接");

					// Qzone expects a list of images under "imageUrl"; it holds only the one saved
					// file.
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(SD_CARD_IMAGE_N);
					params.putStringArrayList("imageUrl", imageUrls);
					params.putString("targetUrl", url);
					params.putString("summary", title);
					params.putString("appName", "示例商店");
					params.putInt("req_type", 1);
					doShareToQzone(params);
					menuWindow.dismiss();
				}
			});
			//分享到微信好友
			btn_weixinShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Registration is repeated before every WeChat send.
					api.registerApp(WEIXINAPPID);

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie);
					// Scaled to THUMB_SIZE square (150x150). The full-size bitmap is recycled
					// right away because only the thumbnail is sent.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends to a chat; the timeline button below is identical
					// except for the scene.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					menuWindow.dismiss();
				}
			});
			//分享到微信朋友圈
			btn_friendShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					api.registerApp(WEIXINAPPID);

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					menuWindow.dismiss();
				}
			});
			//分享到慧慧
			btn_huihuiShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The in-app share uses a remote cover image URL rather than the local file.
					NameValuePair Logo = new BasicNameValuePair("coverphoto", "http://www.shop.example/Resource/Attached/common/lianjie.png");
					NameValuePair Title = new BasicNameValuePair("title", title);
					NameValuePair type = new BasicNameValuePair("type", "WEB");
					NameValuePair shareString = new BasicNameValuePair("shareString", url);
					IntentUtil.pushActivityAndValues(mActivity, ShareMessageActivity.class, Title, type, Logo, shareString);
					menuWindow.dismiss();
				}
			});
			//分享到慧慧朋友圈
			btn_huihuifriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Extras for ShareHuihuiSpace; the logo is left empty and the page url goes
					// under "webUrl".
					NameValuePair infokey = new BasicNameValuePair("infokey", "3");
					NameValuePair SvcName = new BasicNameValuePair("svcName", "分享一条链接");
					NameValuePair Logo = new BasicNameValuePair("logo", "");
					NameValuePair SvcDetail = new BasicNameValuePair("svcDetail", title);
					NameValuePair Web = new BasicNameValuePair("webUrl", url);
					IntentUtil.pushActivityAndValues(mActivity, ShareHuihuiSpace.class, infokey, Web,SvcName,SvcDetail,Logo);
					menuWindow.dismiss();
				}
			});
			//取消分享
			btn_cancel.setOnClickListener(new View.OnClickListener() {														
				@Override
				public void onClick(View v) {
					menuWindow.dismiss();
				}
			});
			//设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			//设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			//设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			//设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			//设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			//实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00000000);
			//设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// The touch y and the top of ll_popup are both in mMenuView coordinates. For
					// example, with a top of 400, a release at y=120 dismisses and a release at
					// y=500 does not. Every touch is consumed because the listener returns true.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
									int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
							}
						}				
					return true;
					}
				});		 
			}
	
	}
	
	//分享到QQ
	private void doShareToQQ(final Bundle params) {
		// The share call runs on a new thread. The listener callbacks are empty, so the outcome of
		// the share is not acted upon.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(mActivity, params, new IUiListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete(Object response) {

					}

					@Override
					public void onError(UiError e) {
						
					}

				});
			}
		}).start();
	}
	//分享到QQ空间
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(mActivity, params, new IUiListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onComplete(Object response) {

					}

				});
			}
		}).start();
	}
	
	/**
	 * Gives each WeChat request a distinct transaction tag, "webpage" followed by the current time
	 * in milliseconds, or the milliseconds alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * 保存图片到指定文件
	 * 
	 */
	private void saveImage(Bitmap bmp, String fileUrl) {
		File dirFile = new File(SD_CARD_TEMP_DIR);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(fileUrl);
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
			Util.saveJpeg(bmp, file);

		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	/**
	 * Posts params[0] as merchantId. On a true "status" it stores the model's "Logo" under
	 * CARD_LOGO and opens ActivityCloudMenuMain with the first shop's "MctShopID".
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String URL = "http://203.0.113.10:8010/HuiHuiApple/CityAndCityType13.ashx";
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, URL, merchantId);
				// Any network or parse failure leaves response null, which onPostExecute reports
				// with the generic error toast.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONObject item = response.getJSONObject("CACT13SesionModel");
						setSharedPreferenceValue(Constants.CARD_LOGO, item.getString("Logo"));

						NameValuePair shopId = new BasicNameValuePair("shopId", item.getJSONArray("ShopList")
								.getJSONObject(0).getString("MctShopID"));
						IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class, shopId);
					} else {
						String message = response.getString("msg");
						ToastUtil.showLongToast(mActivity, message);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	/**
	 * Decides, per link the page navigates to, whether to open a native screen, defer to the
	 * default handling, or load the link in this WebView.
	 */
	private class MyWebViewClient extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        Log.d(TAG, "url=" + url);  
	        boolean ret = true;  
	        //分析返回的Url,截取关键字"cityandcitytype="  
	        int pos = url.indexOf("cityandcitytype");
	        if(pos!=-1){
	        	// 类型值截取到下一个"&"为止，没有"&"时截取到末尾
	        	int start = url.indexOf("cityandcitytype=")+16;
	        	int end = url.indexOf("&", start);
	        	if(end==-1){
	        		end = url.length();
	        	}
	        	String app=url.substring(start,end); 
	        	if(app.equals("20")){
	        		// The member id is the text after the last "=" in the whole url, so in the
	        		// example above it is "7".
	        		String id = url.substring(url.lastIndexOf("=")+1);
	        	    NameValuePair uid = new BasicNameValuePair("memberId", id);
		        	IntentUtil.pushActivityAndValues(mActivity, OtherDynamic.class, uid);
	            }
	        	else if(app.equals("21")){
	        		IntentUtil.pushActivityAndValues(mActivity, ApplyAgentNow.class);
	        	}else{
	        		// Any other value goes to the default implementation, which returns false so
	        		// the WebView loads the link itself.
	        		ret = super.shouldOverrideUrlLoading(view, url);
	        	}
	        }else{
	        	// Links without the keyword are loaded into this same WebView, and ret stays true.
	        	view.loadUrl(url);  
	        }
	        return ret;  
	    }  
	} 
}
