/*
 * Shows a page given by the intent's "url" extra in a WebView, titled by the "title" extra or by
 * the page's own title, and lets the user share that link. MyWebViewClient intercepts each
 * navigation: links carrying a cityandcitytype parameter open native screens with values parsed
 * from the URL, one case first fetching merchant data through LoadDataTask, and every other link
 * is loaded back into the same WebView. The share button opens SelectPicPopupWindow, whose buttons
 * send url and Title to QQ, Qzone, WeChat chat, WeChat moments or two in-app share screens. The QQ
 * and Qzone paths attach a logo JPEG that onCreate writes to external storage before any share can
 * be started.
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

/**
 * 广告展示
 */
public class AdvertActivity extends BaseActivity {
	private final static String TAG = "AdvertActivity";
	private Button btnShare;
	/**
	 * Context handed to navigation helpers, the popup and toasts from inner classes, where this
	 * would name the inner object instead of the activity.
	 */
	private Activity mActivity = this;
	private WebView more_txt_info_detail;
	private IWXAPI api;
	/**
	 * Edge in pixels of the WeChat thumbnail; the logo is stretched to a 150 by 150 square
	 * whatever its aspect ratio.
	 */
	private final static int THUMB_SIZE = 150;
	private QQAuth mQQAuth;
	/**
	 * Both are read from the intent in onCreate and reused by every share button as the shared
	 * link and its summary text.
	 */
	private String url, Title;
	private QQShare mQQShare = null;
	private Tencent tencent;
	/**
	 * Sent to QQ as the extra int flag; nothing here changes it from 0.
	 */
	private int mExtarFlag = 0;
	private TextView txtTitle;

	/**
	 * Built once, when the class loads, from the external storage root; saveImage creates this
	 * folder if it is absent.
	 */
	final public static String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/sampleapp/CacheDir";
	/**
	 * Fixed path of the logo copy that QQ and Qzone shares attach as a local image; it is
	 * rewritten on each onCreate.
	 */
	final public static String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/shareLogo.jpg";

	/**
	 * Replaced by a freshly built popup on every tap of the share button.
	 */
	private SelectPicPopupWindow menuWindow;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail);
		this.setTitleColor();
		this.setView();
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		// The listener reads the WebView field only when clicked, and the field is assigned a few
		// lines further down, so it is set by then.
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown: steps back through page history first and leaves the screen
				// only when there is none, hiding the soft keyboard before finish().
				if (more_txt_info_detail.canGoBack()) {
					more_txt_info_detail.goBack();
				} else {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}

			}
		});

		more_txt_info_detail = (WebView) findViewById(R.id.webView);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		Title = getIntent().getStringExtra("title");
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				// An empty "title" extra lets the page's own title show; any other value replaces
				// every title the page reports, including after later navigation.
				if (Title.equals("")) {
					txtTitle.setText(title);					
				} else {
					txtTitle.setText(Title);
				}

			}
		};
		more_txt_info_detail.setWebChromeClient(wvcc);
		url = getIntent().getStringExtra("url");
		more_txt_info_detail.loadUrl(url);
		WebSettings webSettings = more_txt_info_detail.getSettings();
		// Scripts may run, open windows and use DOM storage and geolocation, while passwords and
		// form data are not saved.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		webSettings.setDomStorageEnabled(true);
		more_txt_info_detail.requestFocus();
		more_txt_info_detail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		more_txt_info_detail.setWebViewClient(new MyWebViewClient());
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(mActivity);
				menuWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.CENTER, 0, 0);
			}
		});
		// SDK handles are created once here and reused by the share buttons; QQShare takes its
		// token from mQQAuth, so mQQAuth must exist first.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WECHAT_APP_ID", false);
		// 保存图片
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.lianjie);
		// Written now so the file already exists when the QQ or Qzone button passes
		// SD_CARD_IMAGE_N; a failed write is only logged.
		saveImage(bitmap, SD_CARD_IMAGE_N);
	}


	/**
	 * WebView的点击触发事件
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true tells the WebView the app has handled the URL. Every routed case returns
		 * true, as do plain links, which this method reloads itself; only an unknown custom code
		 * falls back to WebViewClient's default.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isTrue = false;
			Log.d(TAG, "url="+url);
			// ...?CityAndCityType=1&ShopId=<商家ID>
			if (url.indexOf("cityandcitytype") != -1) {
				// 16 is the length of "cityandcitytype=", so type is everything after its last
				// occurrence: "…cityandcitytype=10" gives "10", while "…cityandcitytype=1&id=42"
				// gives "1&id=42", which matches none of the four codes and falls to the else
				// branch.
				String type = url.substring(url.lastIndexOf("cityandcitytype=") + 16);
				if (type.equals("10")) {
					// ...?CityAndCityType=10
					NameValuePair cateId = new BasicNameValuePair("cateId", "");
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
					isTrue = true;
				} else if (type.equals("12")) {
					IntentUtil.pushActivityAndValues(mActivity,SelectMenuMctList.class);
					isTrue = true;
				} else if(type.equals("4")){
					// Code 4 keeps the link inside this WebView rather than opening a native
					// screen.
					view.loadUrl(url);
					isTrue = true;
				} else if (type.equals("21")) {
					// ...?CityAndCityType=21
					IntentUtil.pushActivityAndValues(mActivity,
							ApplyAgentNow.class);
					isTrue = true;
				} else {
					// Takes the code between the key and the first "&" in the URL:
					// "…cityandcitytype=14&cmtID=116&shopid=1&SvcID=1057" gives "14".
					String custom = url.substring(url.indexOf("cityandcitytype=") + 16, url.indexOf("&"));
					if (custom.equals("1")) {
						// The goods id is whatever follows the last "=":
						// "…cityandcitytype=1&id=42" gives "42".
						String merchantGoodsId = url.substring(url.lastIndexOf("=") + 1);
						NameValuePair merchantGoodsIdValue = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
						IntentUtil.pushActivityAndValues(mActivity,PanicBuyGoodsDetail.class,merchantGoodsIdValue);
						isTrue = true;
					} else if (custom.equals("2")) {
						String merchantGoodsId = url
								.substring(url.lastIndexOf("=") + 1);
						// The shop id runs from "ShopId=", matched with this exact capitalisation,
						// up to the last "&": "…cityandcitytype=2&ShopId=7&SvcID=30" yields shop
						// "7" and goods "30".
						String MerchantShopId = url.substring(
								url.indexOf("ShopId=") + 7,
								url.lastIndexOf("&"));
						NameValuePair infokey = new BasicNameValuePair("infokey", "1");
						NameValuePair merchantGoodsIdValue = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
						NameValuePair MerchantShopIdValue = new BasicNameValuePair("merchantShopId", MerchantShopId);
						NameValuePair logo = new BasicNameValuePair("logo", "");
						IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class,infokey,merchantGoodsIdValue,MerchantShopIdValue,logo);
						//${CityAndCityType}&ShopId=${ShopID}&SvcID=${SvcID}
						isTrue = true;
					} else if (custom.equals("11")) {
						// The merchant id is the text after the last "=" in the URL.
						String MerchantId = url.substring(url.lastIndexOf("=") + 1);
						NameValuePair MerchantIdValue = new BasicNameValuePair("merchantId", MerchantId);
						NameValuePair infokeyValue = new BasicNameValuePair("infokey", "2");
						IntentUtil.pushActivityAndValues(mActivity, MerchantGoods.class,MerchantIdValue,infokeyValue);
						isTrue = true;
					} else if (custom.equals("13")) {
						String merchantId = url.substring(url.lastIndexOf("=") + 1);
						// Code 13 needs a server lookup first; the task opens the menu screen
						// itself once the response arrives, and the WebView does nothing
						// meanwhile.
						new LoadDataTask().execute(merchantId);
						isTrue = true;
					}else if (custom.equals("14")) {
					// ...?CityAndCityType=14&cmtID=116&shopid=1&SvcID=1057

						String merchantGoodsId = url
								.substring(url.lastIndexOf("=") + 1);
						// Same parsing as code 2 but keyed on lowercase "shopid=": for
						// "…cityandcitytype=14&cmtID=116&shopid=1&SvcID=1057" the shop id is "1"
						// and the goods id "1057".
						String MerchantShopId = url.substring(
								url.indexOf("shopid=") + 7,
								url.lastIndexOf("&"));
						NameValuePair infokey = new BasicNameValuePair("infokey", "1");
						NameValuePair merchantGoodsIdValue = new BasicNameValuePair("merchantGoodsId", merchantGoodsId);
						NameValuePair MerchantShopIdValue = new BasicNameValuePair("merchantShopId", MerchantShopId);
						NameValuePair logo = new BasicNameValuePair("logo", "");
						IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class,infokey,merchantGoodsIdValue,MerchantShopIdValue,logo);
						isTrue = true;
					}else if (custom.equals("20")) {
						// ...?CityAndCityType=20&memberId=1
						String id = url.substring(url.lastIndexOf("=") + 1);
						// The member id follows the last "=": "…cityandcitytype=20&memberId=1"
						// gives "1".
						NameValuePair idNv = new BasicNameValuePair("memberId",
								id);
						IntentUtil.pushActivityAndValues(mActivity,
								OtherDynamic.class, idNv);
						isTrue = true;
					} else {
						// The default WebViewClient answer is false, so the WebView loads such a
						// URL itself.
						isTrue = super.shouldOverrideUrlLoading(view, url);
					}
				}
			} else {
				// Plain links are reloaded into the same view and reported as handled, so they
				// stay on this screen.
				view.loadUrl(url);
				isTrue = true;
			}

			return isTrue;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks page history first; only when nothing is left does it pass to the
		// default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && more_txt_info_detail.canGoBack()) {
			more_txt_info_detail.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*QQ分享*/
	private void doShareToQQ(final Bundle params) {
		// The share call runs on a new thread each time; all three listener callbacks are empty,
		// so success, error and cancel are not reported to the user.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(mActivity, params, new IUiListener() {

					@Override
					public void onComplete(Object response) {

					}

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onCancel() {

					}
				});
			}
		}).start();
	}

	/**
	 * Same pattern as doShareToQQ, but through the Tencent handle and its Qzone share.
	 */
	private void doShareToQzone(final Bundle params) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQzone(AdvertActivity.this, params,
						new IUiListener() {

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
/*微信分享*/
	private String buildTransaction(final String type) {
		// Builds a request id from the type plus the current time in milliseconds, so "webpage" at
		// 12345 ms gives "webpage12345"; a null type yields just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Ensures the folder exists, removes any earlier copy, creates the file and writes the bitmap
	 * as JPEG through Util.saveJpeg; an IOException is logged and not rethrown.
	 */
	private void saveImage(Bitmap bitmap, String filePath) {
		File file = new File(SD_CARD_TEMP_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			Util.saveJpeg(bitmap, file);
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	/**
	 * 分享框。里面有平台logo
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		private Button btn_cancel;
		private ImageButton  btn_qqShare,btn_zoomShare,btn_weixinShare,btn_friendShare,btn_huihuiShare,
					btn_huihuifriend;
		private View mMenuView;

		/**
		 * Inflates the share sheet, wires each button, then sets full width, focus, slide
		 * animation and a transparent background. Each share button dismisses the popup right
		 * after starting its share.
		 */
		public SelectPicPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_share, null);
			btn_qqShare = (ImageButton) mMenuView.findViewById(R.id.btn_qqShare);
			btn_zoomShare = (ImageButton) mMenuView.findViewById(R.id.btn_zoomShare);
			btn_weixinShare = (ImageButton) mMenuView.findViewById(R.id.btn_weixinShare);
			btn_friendShare = (ImageButton) mMenuView.findViewById(R.id.btn_friendShare);
			btn_huihuiShare = (ImageButton) mMenuView.findViewById(R.id.btn_huihuiShare);
			btn_huihuifriend=(ImageButton) mMenuView.findViewById(R.id.btn_huihuifriend);
			btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_qqShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					// Default-type QQ share: the link is url, the picture is the local logo file
					// and the summary is Title.
					params.putString(QQShare.SHARE_TO_QQ_TITLE, "分享一条链接");
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,
							SD_CARD_IMAGE_N);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Title);
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");

					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
					doShareToQQ(params);
					dismiss();
				}
			});
			btn_zoomShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					// Qzone takes a list of image paths; here it holds only the local logo file.
					params.putString("title", "分享一条链接");
					ArrayList<String> administrator = new ArrayList<String>();
					administrator.add(SD_CARD_IMAGE_N);
					params.putStringArrayList("imageUrl", administrator);
					params.putString("targetUrl", url);
					params.putString("summary", Title);
					params.putInt("req_type", 1);
					params.putString("appName", "示例应用");
					doShareToQzone(params);
					dismiss();
				}
			});
			btn_weixinShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The app is registered with WeChat before every send. The logo is decoded,
					// scaled to a THUMB_SIZE square, and the full bitmap recycled because only the
					// thumbnail is kept.
					api.registerApp("YOUR_WECHAT_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = Title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.mipmap.lianjie);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends to a chat; the next button differs only in using the
					// timeline scene.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					dismiss();
				}
			});
			btn_friendShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					api.registerApp("YOUR_WECHAT_APP_ID");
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
					// WXSceneTimeline posts the link to moments instead of a chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					dismiss();
				}
			});
			btn_huihuiShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In-app share: passes title, type "WEB", a remote cover image and the link as
					// shareString to ShareMessageActivity.
					BasicNameValuePair Logo = new BasicNameValuePair("coverphoto", "http://www.sample-site.example/Resource/Attached/common/lianjie.png");
					BasicNameValuePair TitleS = new BasicNameValuePair("title", Title);
					BasicNameValuePair type = new BasicNameValuePair("type", "WEB");
					BasicNameValuePair shareString = new BasicNameValuePair("shareString",url);
					IntentUtil.pushActivityAndValues(mActivity, ShareMessageActivity.class,TitleS,type,Logo,shareString);
					dismiss();

				}
			});
			btn_huihuifriend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens ShareHuihuiSpace with infokey "3", the link as webUrl, Title as the
					// detail and an empty logo.
					BasicNameValuePair infokey=new BasicNameValuePair("infokey", "3");
					BasicNameValuePair SvcName=new BasicNameValuePair("svcName", "分享一条链接");
					BasicNameValuePair Logo=new BasicNameValuePair("logo", "");
					BasicNameValuePair SvcDetail=new BasicNameValuePair("svcDetail",Title );
					BasicNameValuePair Web=new BasicNameValuePair("webUrl",url);
					IntentUtil.pushActivityAndValues(mActivity, ShareHuihuiSpace.class,infokey,Web,SvcName,SvcDetail,Logo);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				// Buttons handle their own taps; this handler sees touches on the sheet itself. A
				// release above the top of ll_popup dismisses: with its top at 400 px, a release
				// at y 120 closes the sheet and one at y 500 does not. Returning true consumes
				// every touch event.
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

	}
	/**
	 *
	 * 商家会惠云广告跳转
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		public LoadDataTask() {
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether the request or parsing the body, is logged and leaves json null
			// for onPostExecute.
			JSONObject json = null;
			try {
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				String result = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/CityAndCityType13.ashx", merchantId);
				json = new JSONObject(result);
			} catch (Exception e) {
				Log.e(TAG,"网络请求失败",e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Any alert dialog is closed before the outcome is shown.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				// 连接错误提示
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// With status true the merchant logo is stored under CARD_LOGO and the first
					// shop of ShopList is opened; an empty list or a missing key throws
					// JSONException, whose message becomes a toast. With status false the server's
					// "msg" is shown.
					if (json.getBoolean("status")) {
						JSONObject resultJson = json.getJSONObject("CACT13SesionModel");
						setSharedPreferenceValue(Constants.CARD_LOGO,resultJson.getString("Logo"));
						JSONObject shopJson = resultJson.getJSONArray("ShopList").getJSONObject(0);
						String merchantShopId = shopJson.getString("MctShopID");
						NameValuePair merchantShopIdNv = new BasicNameValuePair("shopId", merchantShopId);
						IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class,merchantShopIdNv);
					} else {
						ToastUtil.showLongToast(mActivity, json.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
