/*
 * Shows the signed-in member's profile, an invite or payment QR code and share actions. onCreate
 * fills profile views from SharedPreferenceUtil, wires the buttons and creates the QQ, Qzone and
 * WeChat clients, then starts pubInvCodeConfirmTask. That task asks the server for the member's
 * public invite code and, in onPostExecute, stores logo, url, pubCode, pubCodeId, invMember,
 * status, reason and key in fields. It then switches which buttons are visible and encodes key
 * into the QR bitmap held in image. The click handlers for apply, copy, save and the share popup
 * read those fields, so they see null until the lookup has succeeded.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.QRCodeHelper;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.Util;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields act as shared state between the server lookup and the button handlers,
 * which run later on the UI thread.
 */
public class MyCode extends BaseActivity {
	private Activity mActivity = this;
	private final static String TAG = "MyCode";
	private ImageView qrCode;
	private QRCodeHelper qrCodeHelper;
	private Bitmap image;
	private ImageView iv_logo,iv_sex;
	/**
	 * Filled from the "inviteCode" object of the server reply. url holds MemberInviteCode and logo
	 * holds QrCodeUrl; both are sent when sharing or copying.
	 */
	private String logo, url, pubCode, pubCodeId, invMember, reason, status,isDaili;
	private QQAuth mQQAuth;
	private QQShare mQQShare = null;
	/**
	 * Sent to the QQ share as the "cflag" value; nothing here changes it from 0.
	 */
	private int mExtarFlag = 0;
	private Tencent tencent;
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	private LinearLayout lv_share;
	private Button btnPublic, btnApply, btnShare, btnSave, btnCopy;
	private TextView  nickName, address, myCode, mctScan;
	/**
	 * Replaced with a new popup on each tap of the share button.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Text that gets encoded into the QR code. Depending on the server reply it is the invite URL
	 * or the stored account value.
	 */
	private String key;

	/**
	 * Resolved once when the activity object is built, so the save folder is fixed for the
	 * activity's lifetime.
	 */
	private String sdcard = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * Folder where saved QR images go; SaveImageTask creates it if it is missing.
	 */
	private File file = new File(sdcard + "/cityandcity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_code);
		setTitleColor();
		setBackButtonListener();

		setView();

		qrCodeHelper = new QRCodeHelper();

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		String Logo = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.LOGO);
		iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(iv_logo, Logo, R.mipmap.invite_reg_no_photo);

		nickName = (TextView) findViewById(R.id.nickName);
		String NickName = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.NICK);
		nickName.setText(NickName);

		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		String sex = SharedPreferenceUtil
				.getSharedPreferenceValue(mActivity, Constants.SEX);
		// A stored sex of "男" selects gr_xingbie2; any other value selects gr_xingbie.
		if (sex.equals("男")) {
			iv_sex.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.gr_xingbie2));
		} else {
			iv_sex.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.gr_xingbie));
		}

		address = (TextView) findViewById(R.id.address);
		String Address = SharedPreferenceUtil.getSharedPreferenceValue(
				mActivity, Constants.LIVE_ADDRESS);
		address.setText(Address);

		qrCode = (ImageView) findViewById(R.id.PayCode);
		myCode = (TextView) findViewById(R.id.myCode);

		mctScan = (TextView) findViewById(R.id.mctScan);

		btnPublic = (Button) findViewById(R.id.btnPublic);
		btnPublic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, ApplyPubInvCode.class);
			}
		});

		lv_share = (LinearLayout) findViewById(R.id.lv_share);
		
		btnApply = (Button) findViewById(R.id.btnApply);
		// The route depends on the last lookup. A non-null status passes the code details to
		// ApplyDelay, adding reason only when one was read. A null status (before the lookup, or
		// after a failed reply) opens ApplyPubInvCode instead.
		btnApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status != null) {
					NameValuePair codeStatus = new BasicNameValuePair(
							"codeStatus", status);

					NameValuePair PubCode = new BasicNameValuePair(
							"pubCode", pubCode);

					NameValuePair PubCodeId = new BasicNameValuePair(
							"pubCodeId", pubCodeId);

					NameValuePair InvMember = new BasicNameValuePair(
							"invMember", invMember);

					// reason is only assigned for the stopped and returned statuses, so other
					// statuses open ApplyDelay without it.
					if (reason != null) {
						NameValuePair Reason = new BasicNameValuePair(
								"reason", reason);
						IntentUtil.pushActivityAndValues(mActivity,
								ApplyDelay.class, codeStatus, PubCode,
								PubCodeId, InvMember, Reason);
					} else {
						IntentUtil
								.pushActivityAndValues(mActivity,
										ApplyDelay.class, codeStatus, PubCode,
										PubCodeId, InvMember);
					}
				} else {
					IntentUtil
							.pushActivity(mActivity, ApplyPubInvCode.class);
				}
			}
		});

		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap inflates a fresh popup and centres it over the layout's main view.
				menuWindow = new SelectPicPopupWindow(
						mActivity);
				menuWindow.showAtLocation((View)
						findViewById(R.id.main), Gravity.CENTER, 0, 0);
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog has a single item, so which is not checked; choosing it saves the
				// current QR bitmap off the UI thread.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setItems(new String[] { "保存二维码图片" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new SaveImageTask().execute(image);
							}
						});
				builder.show();
			}
		});

		btnCopy = (Button) findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyMsg();
				ToastUtil.showLongToast(mActivity, "复制成功");
			}
		});

		// Builds the QQ, Qzone and WeChat clients before the lookup starts, so they exist by the
		// time the share buttons can be used.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WECHAT_APP_ID", false);

		// Started last, after every view it updates has been found. Its argument is not read by
		// doInBackground.
		new pubInvCodeConfirmTask().execute("");
	}

	/**
	 * Puts the invite URL on the clipboard through the older android.text ClipboardManager. The
	 * toast in the caller is shown whatever value url holds.
	 */
	private void copyMsg() {
		 ClipboardManager clipboard = (ClipboardManager)
		 getSystemService(Context.CLIPBOARD_SERVICE);
		 clipboard.setText(url);
	}

	/**
	 * Runs the share on a new thread. The listener's callbacks are empty, so a cancel, error or
	 * success produces no feedback here.
	 */
	private void doShareToQQ(final Bundle params) {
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

	/**
	 * Same pattern as doShareToQQ but through the Tencent Qzone share. Its outcome is likewise
	 * ignored.
	 */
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
	 * Bottom share sheet with four targets plus cancel. It is not focusable-transparent: it takes
	 * focus, uses a transparent background and closes when a touch is released above its panel.
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;

		@SuppressWarnings("deprecation")
		public SelectPicPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_share2, null);
			ImageButton btn_qqShare = (ImageButton) mMenuView
					.findViewById(R.id.btn_qqShare);
			ImageButton btn_zoomShare = (ImageButton) mMenuView
					.findViewById(R.id.btn_zoomShare);
			ImageButton btn_weixinShare = (ImageButton) mMenuView
					.findViewById(R.id.btn_weixinShare);
			ImageButton btn_friendShare = (ImageButton) mMenuView
					.findViewById(R.id.btn_friendShare);
			Button btn_cancel = (Button) mMenuView
					.findViewById(R.id.btn_cancel);
			btn_qqShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString(QQShare.SHARE_TO_QQ_TITLE, "邀请好友");
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, logo);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
							"诚邀您加入本地实名邀请制品质人脉社交分享平台。点击此公众邀请码即可在“城与城”或“城与城App”进城注册");
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
							"城与城");
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					// Extra flag value taken from mExtarFlag.
					params.putInt("cflag", mExtarFlag);
					doShareToQQ(params);
				}
			});
			btn_zoomShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Qzone share uses plain string keys and passes the logo as a one-item
					// image URL list, unlike the QQ share above.
					Bundle params = new Bundle();
					params.putString("title", "邀请好友");
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(logo);
					params.putStringArrayList("imageUrl",
							imageUrls);
					params.putString("targetUrl", url);
					params.putString("summary",
							"诚邀您加入本地实名邀请制品质人脉社交分享平台。点击此公众邀请码即可在“城与城”或“城与城App”进城注册");
					params.putString("appName",
							"城与城");
					// Share type 1 is set under the QQ key-type key for the Qzone share.
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							1);
					doShareToQzone(params);
					dismiss();
				}
			});

			btn_weixinShare.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Runs on a new thread because Util.loadThumb reads the logo through a URL
					// before sending. If the URL is malformed or the read throws IOException, the
					// stack trace is printed and no request is sent. The popup is dismissed right
					// away, without waiting for that thread.
					new Thread(new Runnable() {
					public void run() {
					api.registerApp("YOUR_WECHAT_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "邀请好友";
					msg.description = "诚邀您加入本地实名邀请制品质人脉社交分享平台。点击此公众邀请码即可在“城与城”或“城与城App”进城注册";

					try {
						msg.thumbData = Util.loadThumb(new URL(logo), THUMB_SIZE);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// WXSceneSession sends to a single chat; the friends button below differs
						// only in using WXSceneTimeline.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
					}).start();
					dismiss();
				}
			});

			btn_friendShare.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					new Thread(new Runnable() {
					public void run() {
					api.registerApp("YOUR_WECHAT_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "邀请好友";
					msg.description = "诚邀您加入本地实名邀请制品质人脉社交分享平台。点击此公众邀请码即可在“城与城”或“城与城App”进城注册";

					try {
						msg.thumbData = Util.loadThumb(new URL(logo), THUMB_SIZE);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// Timeline scene posts to the user's moments instead of a chat. The rest
						// matches the WeChat chat share.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
					}).start();
					dismiss();
				}
			});

			// 取消按钮
			btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				// Compares the finger's y position with the top of ll_popup, both in mMenuView
				// coordinates. For example, with a panel top of 400 a release at y=250 dismisses
				// the popup, while one at y=500 leaves it open. Returning true consumes every
				// touch on the root view.
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup)
							.getTop();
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
	 * Tags a request as its type followed by the current milliseconds, for example "webpage"
	 * followed by those digits. A null type yields the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 保存二维码到手机
	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		/**
		 * result keeps the failure text unless every step up to building the success message
		 * completes. Any exception is printed and that text is toasted instead.
		 */
		@Override
		protected String doInBackground(Bitmap... params) {
			String result = "保存失败";
			try {
				if (!file.exists()) {
					file.mkdirs();
				}

				// The file name is the current time formatted down to seconds plus ".jpg".
				// java.sql.Date works here because it extends java.util.Date.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日 HH-mm-ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);

				File imageFile = new File(file.getAbsolutePath(), str + ".jpg");
				Util.saveJpeg(params[0], imageFile);
				// save_picture_success is formatted with the folder path, so the toast tells the
				// user where the image went.
				result = getResources().getString(R.string.save_picture_success,
						file.getAbsolutePath());
				// 最后通知图库更新
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(imageFile);
				intent.setData(uri);
				// The broadcast asks the media scanner to index the new file so it appears in the
				// gallery.
				mActivity.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
		}

	}
	
	private class pubInvCodeConfirmTask extends
	AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts memberid and the server key pair, then parses the reply as JSON. A network, HTTP
		 * or parse failure is logged and returns null, which onPostExecute reports as a response
		 * error.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String url1 = "http://203.0.113.10:8010/HuiHuiApple/PublicInviteIsExist_1.ashx";
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, url1,
						uid, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismissal runs before the result is checked, so it happens on success and failure
			// alike.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A true status means an inviteCode object is present; every field below is
					// read from it.
					if (response.getBoolean("status")) {
						qrCodeHelper = new QRCodeHelper();
						isDaili = response
								.getJSONObject("inviteCode")
								.getString("IsDaiLi");
						logo = response.getJSONObject("inviteCode")
								.getString("QrCodeUrl");
						url = response.getJSONObject("inviteCode").getString(
								"MemberInviteCode");
						pubCodeId = response.getJSONObject("inviteCode")
								.getString("PublicInviteCodeId");
						// pubCode is the part of the invite URL from character 46 up to its last
						// "&memberId".
						pubCode = url.substring(46, url.lastIndexOf("&memberId"));
						invMember = response.getJSONObject("inviteCode")
								.getString("MemberTotal");
						status = response.getJSONObject("inviteCode")
								.getString("InviteCodeStatus");
						// An IsDaiLi value of "1" switches to the public-invite-code layout, where
						// status controls the buttons and the QR content. Any other value takes
						// the ordinary-member branch below.
						if (isDaili.equals("1")) {
							myCode.setText("我的二维码，也是我的公众邀请码");
							mctScan.setText("朋友扫描即可进城");
							// While the code is pending review, the QR carries the account and the
							// disabled public button shows a waiting message. Sharing and apply
							// stay hidden.
							if (status.equals("PublicInviteCodePending")) {
								key = SharedPreferenceUtil
										.getSharedPreferenceValue(mActivity,
												Constants.ACCOUNT);

								btnPublic.setText("审核中，暂不可邀请");
								btnPublic.setEnabled(false);
								lv_share.setVisibility(View.GONE);
								btnApply.setVisibility(View.GONE);
								btnPublic.setVisibility(View.VISIBLE);
							} else if (status.equals("PublicInviteCodePassed")) {
								key = response.getJSONObject("inviteCode")
										.getString("MemberInviteCode");
								
								lv_share.setVisibility(View.VISIBLE);
								btnApply.setVisibility(View.VISIBLE);
								btnPublic.setVisibility(View.GONE);
							} else if (status.equals("PublicInviteCodeStopped")) {
								key = SharedPreferenceUtil
										.getSharedPreferenceValue(mActivity,
												Constants.ACCOUNT);
								btnPublic.setText("已禁用");
								btnPublic.setEnabled(true);
								reason = response.getJSONObject("inviteCode")
										.getString("ReturnDescript");
								
								lv_share.setVisibility(View.GONE);
								btnApply.setVisibility(View.GONE);
								btnPublic.setVisibility(View.VISIBLE);
							} else if (status
									.equals("PublicInviteCodeReturened")) {
								key = SharedPreferenceUtil
										.getSharedPreferenceValue(mActivity,
												Constants.ACCOUNT);
								btnPublic.setText("已退回");
								btnPublic.setEnabled(true);
								reason = response.getJSONObject("inviteCode")
										.getString("ReturnDescript");
								
								lv_share.setVisibility(View.GONE);
								btnApply.setVisibility(View.GONE);
								btnPublic.setVisibility(View.VISIBLE);
							} 
						} else {
							myCode.setText("我的二维码");
							mctScan.setText("朋友扫描即可进城");
							key = response.getJSONObject("inviteCode").getString("MemberInviteCode");
							btnPublic.setText("申请成为代理商");
							btnPublic.setEnabled(true);
							
							lv_share.setVisibility(View.GONE);
							btnApply.setVisibility(View.GONE);
							btnPublic.setVisibility(View.VISIBLE);
						}

						try {
							// Renders key as a 300 by 300 bitmap and keeps it in image for the
							// save button. On an encoding failure the error is only logged, and
							// the view and image keep their earlier values.
							image = qrCodeHelper.createQRCode(key, 300, 300);
							qrCode.setBackgroundDrawable(new BitmapDrawable(
									image));
						} catch (UnsupportedEncodingException e) {
							Log.e(TAG, "二维码生成失败", e);
						} catch (WriterException e) {
							Log.e(TAG, "二维码生成失败", e);
						}
						
					} else {
						// Clearing status makes the apply button open ApplyPubInvCode.
						status = null;
						// A msg of "1" means the stored user info is missing, so only a re-login
						// toast is shown and no QR is drawn.
						if(response.getString("msg").equals("1")){
							ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录");
						}else{
							// For any other failure msg, the QR encodes the stored account and the
							// caption says merchants can scan it to take payment.
							qrCodeHelper = new QRCodeHelper();
							key = SharedPreferenceUtil.getSharedPreferenceValue(
									mActivity, Constants.ACCOUNT);
							Log.d(TAG, "key:" + key);
							try {
								image = qrCodeHelper.createQRCode(key, 300,
										300);
								qrCode.setBackgroundDrawable(new BitmapDrawable(image));
							} catch (UnsupportedEncodingException e) {
								Log.e(TAG, "二维码生成失败", e);
							} catch (WriterException e) {
								Log.e(TAG, "二维码生成失败", e);
							}
							myCode.setText("我的二维码");
							mctScan.setText("商户扫描即可付款");	
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped JSON field lands here; its message is shown to the
					// user and the error is logged.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}

			}

		}
	}

}
