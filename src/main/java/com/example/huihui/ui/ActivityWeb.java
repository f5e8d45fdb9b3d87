/*
 * Displays a web page given by the launching Intent's "title" and "url" extras, and offers a popup
 * that shares that address and title to QQ, Qzone, WeChat chat, WeChat Moments and two in-app
 * share screens. onCreate configures the WebView, wires the share button, creates the SDK handles,
 * and writes a thumbnail image to external storage that the QQ and Qzone shares point at. onResume
 * loads the url only while the WebView has no current URL. The url and title fields set in
 * onCreate are what every share action sends. The back button and back key walk the WebView
 * history before finishing.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityWeb extends BaseActivity
{
	private static final String TAG = "ActivityWeb";
	private WebView more_txt_info_detail;
	private Button btnShare;
	/**
	 * Activity reference used as Context by the popup, the SDK calls and IntentUtil from inside
	 * anonymous classes.
	 */
	private Activity mActivity = this;
	private SelectPicPopupWindow menuWindow;
	private TextView txtTitle;
	private QQAuth mQQAuth;
	private Tencent tencent;
	private String title = "";
	private String url = "";
	private QQShare mQQShare = null;
	/**
	 * Passed to QQ as the extra share flag; nothing in this code changes it from 0.
	 */
	private int mExtarFlag = 0;
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square WeChat thumbnail.
	 */
	private static final int THUMB_SIZE = 150;

	// 缓存目录
	public static final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/harborlane/CacheDir";
	// 临时分享图片路径
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR + "/shareLogo.jpg";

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
				// Goes back a page while history exists; otherwise hides the keyboard and closes
				// the screen.
				if (more_txt_info_detail.canGoBack())
				{
					more_txt_info_detail.goBack();
				} else
				{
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
		// The url is only stored here; onResume performs the first load.
		WebSettings webSettings = more_txt_info_detail.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// explicitly turn form data and password saving off
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		// 启用html5定位
		webSettings.setGeolocationEnabled(true);
		// 设定存储路径
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		// 开启dom的storage
		webSettings.setDomStorageEnabled(true);
		more_txt_info_detail.requestFocus();
		more_txt_info_detail.setScrollBarStyle(0);
		more_txt_info_detail.setWebViewClient(new MyWebViewClient());
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ // 实例化SelectPicPopupWindow
				// A new popup is built on each tap and centered over the R.id.main view.
				menuWindow = new SelectPicPopupWindow(mActivity);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			}
		});
		// The QQAuth token backs QQShare for chat shares, the Tencent instance handles Qzone
		// shares, and api is the WeChat handle used by both WeChat buttons.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
		// Rewrites the local share image on each create, so the QQ and Qzone shares can reference
		// SD_CARD_IMAGE_N as a file path.
		saveImage(BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie), SD_CARD_IMAGE_N);
	}

	protected void onResume()
	{
		// getUrl is null only before the first load, so coming back to this screen does not reload
		// the page or reset its history.
		if (more_txt_info_detail.getUrl() == null)
		{
			more_txt_info_detail.loadUrl(url);
		}
		super.onResume();
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// result stays false, so every link, including matching ones, still loads in this
			// WebView.
			boolean result = false;
			Log.d(TAG, "url=" + url);
			if (url.indexOf("cityandcitytype") != -1)
			{
				String cityandcitytype = "";
				// Takes the text after the last "cityandcitytype=" (16 characters long). For
				// example, "...?cityandcitytype=0" yields "0", which opens GoodsListActivity with
				// an empty cateId; any other value only loads the link.
				cityandcitytype = url.substring(url.lastIndexOf("cityandcitytype=") + 16);
				if (cityandcitytype.equals("0"))
				{
					NameValuePair cateId = new BasicNameValuePair("cateId", "");
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
				}
			}
			return result;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back consumes the key while the page has history; otherwise the default handling
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && more_txt_info_detail.canGoBack())
		{
			more_txt_info_detail.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享弹出层
	 * 
	 */
	@SuppressWarnings("deprecation")
	public class SelectPicPopupWindow extends PopupWindow
	{
		private View mMenuView;

		/**
		 * Inflates the share menu and gives each button a handler that sends the current url and
		 * title, then dismisses the popup.
		 */
		public SelectPicPopupWindow(Activity context)
		{
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_share, null);
			ImageButton btn_qqShare = (ImageButton) mMenuView.findViewById(R.id.btn_qqShare);
			ImageButton btn_zoomShare = (ImageButton) mMenuView.findViewById(R.id.btn_zoomShare);
			ImageButton btn_weixinShare = (ImageButton) mMenuView.findViewById(R.id.btn_weixinShare);
			ImageButton btn_friendShare = (ImageButton) mMenuView.findViewById(R.id.btn_friendShare);
			ImageButton btn_huihuiShare = (ImageButton) mMenuView.findViewById(R.id.btn_huihuiShare);
			ImageButton btn_huihuifriend = (ImageButton) mMenuView.findViewById(R.id.btn_huihuifriend);
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			btn_qqShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// QQ chat share of type default: a fixed heading, the local thumbnail file,
					// the page url as target and the page title as summary.
					Bundle params = new Bundle();
					params.putString(QQShare.SHARE_TO_QQ_TITLE, "分享一条链接");
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, SD_CARD_IMAGE_N);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "港湾巷");
					params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
					doShareToQQ(params);
					dismiss();
				}
			});
			btn_zoomShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Qzone takes plain string keys and a list of image paths, here holding only
					// the local thumbnail file.
					final Bundle params = new Bundle();
					params.putString("title", "分享一条链接");
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(SD_CARD_IMAGE_N);
					params.putStringArrayList("imageUrl", imageUrls);
					params.putString("targetUrl", url);
					params.putString("summary", title);
					params.putString("appName", "港湾巷");
					params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					doShareToQzone(params);
					dismiss();
				}
			});
			btn_weixinShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Registers the app before each send, then builds a webpage message whose
					// description is the page title.
					api.registerApp("YOUR_WX_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = title;
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lianjie);
					// Scales the logo to a 150x150 thumbnail; the full-size bitmap is recycled
					// once the scaled copy exists.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// Session sends to a WeChat chat; the next button differs only by sending to
					// the Timeline scene.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					dismiss();
				}
			});
			btn_friendShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					api.registerApp("YOUR_WX_APP_ID");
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
					dismiss();
				}
			});

			btn_huihuiShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In-app share passes a remote cover image URL, the type "WEB" and the page
					// url as the shared string.
					NameValuePair Logo = new BasicNameValuePair("coverphoto",
							"http://www.harborlane.example/Resource/Attached/common/lianjie.png");
					NameValuePair Title = new BasicNameValuePair("title", title);
					NameValuePair type = new BasicNameValuePair("type", "WEB");
					NameValuePair shareString = new BasicNameValuePair("shareString", url);
					IntentUtil.pushActivityAndValues(mActivity, ShareMessageActivity.class, Title, type, Logo, shareString);
					dismiss();
				}
			});
			btn_huihuifriend.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Opens the in-app space share screen with fixed infokey and heading values,
					// an empty logo, the page title as detail and the page url.
					NameValuePair infokey = new BasicNameValuePair("infokey", "3");
					NameValuePair SvcName = new BasicNameValuePair("svcName", "分享一条链接");
					NameValuePair Logo = new BasicNameValuePair("logo", "");
					NameValuePair SvcDetail = new BasicNameValuePair("svcDetail", title);
					NameValuePair Web = new BasicNameValuePair("webUrl", url);
					IntentUtil.pushActivityAndValues(mActivity, ShareHuihuiSpace.class, infokey, Web, SvcName, SvcDetail, Logo);
					dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
			this.setContentView(mMenuView);
			// Full width and content height; focusable so the popup takes input while shown.
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom);
			// Fully transparent background, so only the inflated layout is visible.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
			// 点击弹出层以外区域时关闭
			mMenuView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// On finger release, a touch above the top of ll_popup (y in mMenuView
					// coordinates) dismisses the menu; returning true consumes every touch.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (y < height)
						{
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	private void doShareToQQ(final Bundle params)
	{
		// The QQ share call runs on a new thread; all listener callbacks are empty, so results are
		// not acted on.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mQQShare.shareToQQ(mActivity, params, new IUiListener()
				{
					@Override
					public void onError(UiError e)
					{
					}

					@Override
					public void onComplete(Object response)
					{
					}

					@Override
					public void onCancel()
					{

					}
				});
			}
		}).start();
	}

	private void doShareToQzone(final Bundle params)
	{
		// Same pattern for Qzone: a separate thread and a listener with empty callbacks.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				tencent.shareToQzone(mActivity, params, new IUiListener()
				{
					@Override
					public void onCancel()
					{
					}

					@Override
					public void onError(UiError error)
					{
					}

					@Override
					public void onComplete(Object response)
					{
					}
				});
			}
		}).start();
	}

	private String buildTransaction(final String type)
	{
		// Unique-ish WeChat transaction id: "webpage" at time 123456 ms gives "webpage123456"; a
		// null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void saveImage(Bitmap bmp, String path)
	{
		// Creates the cache directory if needed and deletes any old file so the image is written
		// fresh; an IOException is only logged, leaving no image at that path.
		File dirPath = new File(SD_CARD_TEMP_DIR);
		if (!dirPath.exists())
		{
			dirPath.mkdirs();
		}
		File newFile = new File(path);
		if (newFile.exists())
		{
			newFile.delete();
		}
		try
		{
			newFile.createNewFile();
			Util.saveJpeg(bmp, newFile);
		} catch (IOException e)
		{
			Log.e(TAG, "保存图片失败", e);
		}
	}
}
