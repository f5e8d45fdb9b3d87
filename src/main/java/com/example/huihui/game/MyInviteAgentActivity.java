/*
 * Shows the member's agent invitation link as a QR code and lets the user copy it, send it by SMS,
 * or share it to QQ, Qzone, a WeChat chat or the WeChat timeline. onCreate binds the six buttons,
 * builds the QQ and WeChat API objects, then starts pubInvCodeConfirmTask. That task posts the
 * stored member id and server key and, on a true status, fills duanxin, logo and url from the
 * response's inviteCode object and draws the QR code. Every share path reads those three fields,
 * so until that task succeeds they pass null values. Share calls run on new threads, and the QQ
 * listeners ignore every outcome.
 */
package com.example.huihui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.QRCodeHelper;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.Util;
import com.example.huihui.widget.SelectPicPopupWindow;
import com.google.zxing.WriterException;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteAgentActivity extends BaseActivity implements View.OnClickListener
{

	private static final String TAG = "MyInviteAgentActivity";
	private Activity mActivity = this;
	/**
	 * Receives the QR bitmap as its background once the invite link arrives.
	 */
	private ImageView qrCode;
	private ImageView btn_qqShare,btn_zoomShare,btn_weixinShare,btn_friendShare,btn_message,btnCopy;
	private QRCodeHelper qrCodeHelper;
	private Tencent tencent;
	/**
	 * SMS body, share image URL and invite link. They are written only by
	 * pubInvCodeConfirmTask.onPostExecute on a true status and are null before that.
	 */
	private String duanxin,logo,url;
	private SelectPicPopupWindow menuWindow;
	private QQAuth mQQAuth;
	private QQShare mQQShare = null;
	/**
	 * Passed unchanged as the QQ share extra flag; nothing in this class changes it from 0.
	 */
	private int mExtarFlag = 0;
	/**
	 * Size handed to Util.loadThumb for the WeChat thumbnail image.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite_agent);
		setTitleColor();
		setBackButtonListener();
		init();
		
		// mQQAuth backs mQQShare for QQ friend sharing, while the separate Tencent instance is
		// used only for Qzone sharing. Both are built before any click can reach doShareToQQ or
		// doShareToQzone.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
		// Fetches the invite link; doInBackground never reads the empty-string argument.
		new pubInvCodeConfirmTask().execute("");
	}

	private void init()
	{
		qrCodeHelper = new QRCodeHelper();
		qrCode = (ImageView) findViewById(R.id.PayCode);
		
	    btn_qqShare = (ImageView)findViewById(R.id.btn_qqShare);
	    btn_zoomShare = (ImageView)findViewById(R.id.btn_zoomShare);
	    btn_weixinShare = (ImageView)findViewById(R.id.btn_weixinShare);
	    btn_friendShare = (ImageView)findViewById(R.id.btn_friendShare);
	    btn_message = (ImageView)findViewById(R.id.btn_message);
	    btnCopy = (ImageView)findViewById(R.id.btnCopy);
	    
	    btnCopy.setOnClickListener(this);
	    btn_message.setOnClickListener(this);
	    btn_qqShare.setOnClickListener(this);
	    btn_weixinShare.setOnClickListener(this);
	    btn_zoomShare.setOnClickListener(this);
	    btn_friendShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnCopy:
			copyMsg();
			// The toast shows even when url is still null, since copyMsg does not check it.
			ToastUtil.showLongToast(mActivity, "复制成功");
			break;
		case R.id.btn_message://短信
			// smsto with no recipient opens the messaging app with only the body filled in, taken
			// from duanxin.
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", duanxin);
			startActivity(intent);
			break;
		case R.id.btn_qqShare://qq分享
		    final Bundle params = new Bundle();
		    params.putString(QQShare.SHARE_TO_QQ_TITLE, "虎啦游戏邀请");
		    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, logo);
		    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "虎啦游戏代理诚邀您加入他的团队，点击链接即可加入");
		    params.putString(QQShare.SHARE_TO_QQ_APP_NAME,"城与城");
		    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
		    doShareToQQ(params);
			break;
		case R.id.btn_zoomShare://分享到QQ空间 
			final Bundle params_zone = new Bundle();
			params_zone.putString("title", "虎啦游戏邀请");//标题
            ArrayList<String> imageUrls = new ArrayList<String>();  
            imageUrls.add(logo);  
			params_zone.putStringArrayList("imageUrl", imageUrls);
			params_zone.putString("targetUrl", url);
			params_zone.putString("summary", "虎啦游戏代理诚邀您加入他的团队，点击链接即可加入");//描述
			params_zone.putString("appName", "城与城");//应用名称
			// The Qzone bundle uses plain string keys and a list of image URLs holding only logo,
			// unlike the single image URL in the QQ bundle.
			params_zone.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            doShareToQzone(params_zone);
			break;
		case R.id.btn_weixinShare:	
			// Runs off the UI thread because Util.loadThumb is given the logo URL and the request
			// is sent only after it returns.
			new Thread(new Runnable() {
			public void run() {
			try
			{
				api.registerApp("YOUR_WECHAT_APP_ID");
	            WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = url;
	            WXMediaMessage msg = new WXMediaMessage(webpage);
	            msg.title = "虎啦游戏邀请邀请";
	            msg.description = "虎啦游戏代理诚邀您加入他的团队，点击链接即可加入";
	            URL urls;
				urls = new URL(logo);
				// A malformed logo URL or an IOException from loading it stops before sendReq, so
				// the share is dropped and only a stack trace is printed.
				msg.thumbData = Util.loadThumb(urls, THUMB_SIZE);
	            
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = buildTransaction("webpage");
	            req.message = msg;
	            // The session scene sends to a WeChat chat; the btn_friendShare branch is
	            // identical except for the timeline scene and its title.
	            req.scene = SendMessageToWX.Req.WXSceneSession;
	            api.sendReq(req);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			}
			}).start();
			break;
		// Posts the same webpage message to the WeChat timeline instead of a chat.
		case R.id.btn_friendShare:
			new Thread(new Runnable() {
			public void run() {
			try
			{
				api.registerApp("YOUR_WECHAT_APP_ID");
	            WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = url;
	            WXMediaMessage msg = new WXMediaMessage(webpage);
	            msg.title = "虎啦游戏邀请";
	            msg.description = "虎啦游戏代理诚邀您加入他的团队，点击链接即可加入";
	            URL urls;
				urls = new URL(logo);
				msg.thumbData = Util.loadThumb(urls, THUMB_SIZE);
	            
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = buildTransaction("webpage");
	            req.message = msg;
	            req.scene = SendMessageToWX.Req.WXSceneTimeline;
	            api.sendReq(req);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			}
			}).start();
			break;
		default:
			break;
		}
	}

	private void copyMsg()
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		// Uses the android.text ClipboardManager and sets the invite link as plain text.
		clipboard.setText(url);
	}
	private void doShareToQQ(final Bundle params) {
	    new Thread(new Runnable() {
	      @Override
	      public void run() {
	    	  // All three listener methods are empty, so success, error and cancel give the user
	    	  // no feedback.
	    	  mQQShare.shareToQQ(mActivity, params, new IUiListener() {
	  			@Override
	  			public void onError(UiError e) {}
	  			
	  			@Override
	  			public void onComplete(Object response) {}
	  			
	  			@Override
	  			public void onCancel() {}
	  		});
	      }
	    }).start();
	}
	private void doShareToQzone(final Bundle params) { 
		new Thread(new Runnable() { 
            public void run() { 
            	tencent.shareToQzone(mActivity, params, new IUiListener() {
					
					@Override
					public void onError(UiError e) {
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
					}
				}); 
            } 
		}).start();
	}
	
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds so each request gets its own transaction id.
		// For example, type "webpage" at 1234 ms gives "webpage1234", and a null type gives just
		// "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	 }
	
	/**
	 * 获取邀请链接任务
	 */
	private class pubInvCodeConfirmTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			// Any failure, whether network or parse, is logged and leaves json null, which
			// onPostExecute reports with a toast.
			JSONObject json = null;
			try
			{
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID) ;
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// Server key pair from CommonUtil, posted alongside the member id.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GetUrlLink.ashx", uid, key);
				json = new JSONObject(resJson);
			}
			catch (Exception e)
			{
				Log.e(TAG, "网络请求失败",e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			if (response == null)
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			else
			{
				try
				{
					// A false status leaves the three fields null and shows nothing to the user.
					if (response.getBoolean("status"))
					{
						duanxin = response.getJSONObject("inviteCode").getString("DuanXin");
						logo = response.getJSONObject("inviteCode").getString("QrCodeUrl");
						// Each field does its own lookup of inviteCode. A missing key throws
						// JSONException, which is shown as a toast with the exception message.
						url = response.getJSONObject("inviteCode").getString("MemberInviteCode");
						try
						{
							@SuppressWarnings("deprecation")
							Bitmap image = qrCodeHelper.createQRCode(url, 300, 300);
							qrCode.setBackgroundDrawable(new BitmapDrawable(image));
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e(TAG, "二维码生成失败",e);
						} catch (WriterException e)
						{
							Log.e(TAG, "二维码生成失败",e);
						}
						
						
					}
				}
				catch (JSONException e)
				{
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败",e);
				}
			}
		}
	}
}
