/*
 * Shows the confirmation screen for a placed order, filling either a reservation panel or a
 * delivery panel from order JSON. That JSON comes either from the launching Intent or from a
 * server request made by LoadDataTask when the "infokey" extra is "0". The share button opens a
 * bottom popup whose targets (QQ, Qzone, WeChat chat, WeChat timeline and two in-app screens) each
 * share the link url + orderId. onCreate must look up the views before filling them. It also sets
 * url and the share clients before any popup click can read them, and writes the logo image to
 * external storage so the QQ and Qzone shares can point at a local file path.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.chat.activity.ShareMessageActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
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
 * 预定订单成功界面
 */
public class ActivityOrderMenuSuccess extends BaseActivity {
	/**
	 * Log tag used by saveImage and LoadDataTask when logging failures.
	 */
	private static String TAG = ActivityOrderMenuSuccess.class.getSimpleName();
	// 生成在sdcard上的临时文件目录
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/cityandcity/CacheDir";
	/**
	 * Fixed local path of the share logo; saveImage writes it in onCreate, and the QQ and Qzone
	 * listeners pass this path as the local image.
	 */
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/shareLogo.jpg";
	/**
	 * Fields from txtShop through txtAddress plus orderPeople belong to the reservation panel
	 * lv_yuyue; txtLinkName through txtPeisongAddress belong to the delivery panel lv_waimai.
	 */
	private TextView txtShop, txtDate, txtName, txtAddress, txtLinkName,
			txtPhone, txtPeisongDate, txtPeisongAddress, orderPeople;
	private Button btnShare, btnCancle;
	/**
	 * infokey "0" means fetch by orderId, and any other value means parse the "order" extra;
	 * IsSelectSeat "0" shows the booker's name, otherwise the person count; orderId is appended to
	 * url for every share link.
	 */
	private String infokey, order, orderId, IsSelectSeat;
	private LinearLayout lv_yuyue, lv_waimai;
	/**
	 * Replaced with a new popup on every share-button click.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义弹出框

	// 分享
	private Activity mActivity = this;
	// qq的分享
	private QQAuth mQQAuth;
	private QQShare mQQShare = null;
	/**
	 * Passed to QQ as SHARE_TO_QQ_EXT_INT; nothing in this class changes it from 0.
	 */
	private int mExtarFlag = 0x00;
	private Tencent tencent;
	/**
	 * Base link assigned in onCreate; each share target appends orderId, so orderId "123" yields
	 * the base followed by "123".
	 */
	private String url;// 跳转连接
	/**
	 * WeChat thumbnails are scaled to exactly 150 by 150 pixels, whatever the source aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_menu_success);

		setView();
		setTitleColor();
		setBackButtonListener();
		// init() must run before the extras are handled, because both branches below write into
		// the views it looks up.
		init();
		infokey = getIntent().getStringExtra("infokey");
		orderId = getIntent().getStringExtra("orderId");
		IsSelectSeat = getIntent().getStringExtra("IsSelectSeat");
		// With infokey "0" and orderId "123", LoadDataTask posts "123" and fills the views later
		// in onPostExecute; any other infokey parses the "order" extra synchronously here.
		if (infokey.equals("0")) {
			new LoadDataTask().execute(orderId);
		} else {
			try {
				order = getIntent().getStringExtra("order");
				JSONObject item = new JSONObject(order);
				// IsWaiMai "0" shows only the reservation panel; any other value shows only the
				// delivery panel, the same split onPostExecute applies to server data.
				if (item.getString("IsWaiMai").equals("0")) {
					lv_waimai.setVisibility(View.GONE);
					lv_yuyue.setVisibility(View.VISIBLE);
					if (IsSelectSeat.equals("0")) {
						orderPeople.setText("预订人");
						txtName.setText(item.getString("LinkName"));
					} else {
						orderPeople.setText("预订人数");
						txtName.setText(item.getString("CloudMenuPerson"));
					}
					txtShop.setText(item.getString("ShopName"));
					txtDate.setText(item.getString("BookDateTime"));
					txtAddress.setText(item.getString("ShopAddress"));
				} else {
					lv_waimai.setVisibility(View.VISIBLE);
					lv_yuyue.setVisibility(View.GONE);
					txtLinkName.setText(item.getString("LinkName"));
					txtPhone.setText(item.getString("LinkPhone"));
					txtPeisongDate.setText(item.getString("PeiSongTime"));
					txtPeisongAddress.setText(item.getString("Address"));
				}
			} catch (JSONException e) {
				// On a missing key the parse error message is toasted, and views set before the
				// failing getString keep their new text.
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
		// Set after the data branch; the share listeners read it only when clicked, which happens
		// after onCreate has finished.
		url = "http://m.shop.example/diandan/OrderDetail.aspx?orderid=";
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityOrderMenuSuccess.this.finish();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anchored on the root view R.id.main; the popup's own layout settings make it
				// full width and wrap its height.
				menuWindow = new SelectPicPopupWindow(mActivity);
				// 显示窗口
				menuWindow
						.showAtLocation((View)
								ActivityOrderMenuSuccess.this
										.findViewById(R.id.main),
								Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		// 初始化参数
		mQQAuth = QQAuth
				.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The QQShare instance takes its token from mQQAuth, so mQQAuth must be created first.
		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		tencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The WeChat client is created once here, and both WeChat listeners call registerApp on it
		// before each send.
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WEIXIN_APP_ID", false);
		// 保存分享用的本地图片
		saveImage(
				BitmapFactory.decodeResource(this.getResources(),
						R.mipmap.lianjie), SD_CARD_IMAGE_N);

	}

	/**
	 * Looks up every view field; the lookups run against the layout set in onCreate, so that
	 * layout must be set first.
	 */
	private void init() {
		txtShop = (TextView) findViewById(R.id.txtShop);
		txtDate = (TextView) findViewById(R.id.txtDate);
		orderPeople = (TextView) findViewById(R.id.orderPeople);
		txtName = (TextView) findViewById(R.id.txtName);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtLinkName = (TextView) findViewById(R.id.txtLinkName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtPeisongDate = (TextView) findViewById(R.id.txtPeisongDate);
		txtPeisongAddress = (TextView) findViewById(R.id.txtPeisongAddress);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnCancle = (Button) findViewById(R.id.btnCancle);
		lv_yuyue = (LinearLayout) findViewById(R.id.lv_yuyue);
		lv_waimai = (LinearLayout) findViewById(R.id.lv_waimai);
	}

	/**
	 * Creates the cache directory if needed and deletes any old file, so each onCreate rewrites
	 * the logo; an IOException is only logged, and the QQ and Qzone shares still pass the path.
	 */
	private void saveImage(Bitmap image, String path) {
		File tempDir = new File(SD_CARD_TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			Util.saveJpeg(image, file);
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	/**
	 * 自定义弹出框
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		/**
		 * Inflated share layout; the touch listener also reads its ll_popup child to decide on
		 * dismissal.
		 */
		private View mMenuView;

		/**
		 * Wires every share button to build its payload from url + orderId and then dismiss the
		 * popup, then configures the window as a full-width, focusable popup with a transparent
		 * background.
		 */
		public SelectPicPopupWindow(final Activity context) {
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
			Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			// 分享到QQ按钮
			btn_qqShare.setOnClickListener(new View.OnClickListener() {
				// Builds a default-type QQ share with the local logo path as its image and url +
				// orderId as the target link, hands it to doShareToQQ, then closes the popup.
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString(QQShare.SHARE_TO_QQ_TITLE, "分享一条链接");
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,
							SD_CARD_IMAGE_N);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url
							+ orderId);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "恭喜您下单成功");
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "城与城");
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
					doShareToQQ(params);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			// 分享到QZone按钮
			btn_zoomShare.setOnClickListener(new View.OnClickListener() {
				// Qzone takes plain string keys and a list of image paths; here the list holds
				// only the local logo, and req_type is set to 1.
				public void onClick(View v) {
					final Bundle params = new Bundle();
					params.putString("title", "分享一条链接");
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(SD_CARD_IMAGE_N);
					params.putStringArrayList("imageUrl", imageUrls);
					params.putString("targetUrl", url + orderId);
					params.putString("summary", "恭喜您下单成功");
					params.putString("appName", "城与城");
					params.putInt("req_type", 1);
					doShareToQzone(params);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			// 微信点击事件
			btn_weixinShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a web-page message with the fixed title and description and a
					// thumbnail made from the lianjie resource.
					api.registerApp("YOUR_WEIXIN_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url + orderId;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = "恭喜您下单成功";
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.mipmap.lianjie);
					// The full-size bitmap is recycled right after scaling because only the 150 by
					// 150 thumbnail goes into the message.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Gives the request a transaction id of "webpage" followed by the current
					// milliseconds.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends to a chat, while the next listener is identical except
					// that it uses WXSceneTimeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			// 微信朋友圈点击事件
			btn_friendShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same payload as the chat share above; only req.scene differs.
					api.registerApp("YOUR_WEIXIN_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url + orderId;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "分享一条链接";
					msg.description = "恭喜您下单成功";
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.mipmap.lianjie);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			btn_huihuiShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the QQ shares, the cover photo here is a remote image URL rather than
					// the local file; the four pairs go to ShareMessageActivity through
					// IntentUtil.
					NameValuePair Logo = new BasicNameValuePair("coverphoto",
							"http://www.shop.example/CacheDir.com/Resource/Attached/common/lianjie.png");
					NameValuePair title = new BasicNameValuePair("title", "恭喜您下单成功");
					NameValuePair type = new BasicNameValuePair("type", "WEB");
					NameValuePair shareString = new BasicNameValuePair(
							"shareString", url + orderId);
					IntentUtil.pushActivityAndValues(mActivity,
							ShareMessageActivity.class, title, type, Logo,
							shareString);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			btn_huihuifriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This local infokey shadows the field and always sends "3"; the logo value is
					// an empty string.
					NameValuePair infokey = new BasicNameValuePair("infokey", "3");
					NameValuePair SvcName = new BasicNameValuePair("svcName",
							"分享一条链接");
					NameValuePair Logo = new BasicNameValuePair("logo", "");
					NameValuePair SvcDetail = new BasicNameValuePair("svcDetail",
							"恭喜您下单成功");
					NameValuePair Web = new BasicNameValuePair("webUrl", url
							+ orderId);
					IntentUtil.pushActivityAndValues(mActivity,
							ShareHuihuiSpace.class, infokey, Web, SvcName,
							SvcDetail, Logo);
					SelectPicPopupWindow.this.dismiss();
				}
			});
			// 取消按钮
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					SelectPicPopupWindow.this.dismiss();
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
			// 实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 触摸外面其它地方消失
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				// On ACTION_UP above the top of ll_popup the popup is dismissed; returning true
				// consumes every touch on mMenuView.
				public boolean onTouch(View v, MotionEvent event) {
					// getTop is ll_popup's offset inside mMenuView, so with a top of 400 a release
					// at y 250 dismisses, while one at 450 lands on the panel and keeps it open.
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
	 * 分享Qq
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// Runs the QQ share on a new thread; all three listener callbacks are empty, so the screen
		// gets no result, cancel or error feedback.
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
	 * Same pattern as doShareToQQ, but it uses the Tencent instance and its shareToQzone call.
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
	 * A null type gives just the current milliseconds as a string; "webpage" gives "webpage"
	 * followed by those milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 预约订单确认
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts the member id from shared preferences, the server key and the order id; any
		 * failure, whether from the network or the JSON parse, is logged, and null is returned.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair CloudMenuOrderID = new BasicNameValuePair(
						"CloudMenuOrderID", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/SuccessOrderMsg.ashx",
						uid, key, CloudMenuOrderID);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Called before the response is checked, so it runs on the error path as well as on
			// success.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response means the request or parse failed in doInBackground, and the generic
			// error string is shown.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					// A false status toasts the server's "msg"; true fills the panels with the
					// same IsWaiMai and IsSelectSeat rules used in onCreate.
					boolean isSuccess = response.getBoolean("status");
					if (isSuccess == true) {
						if (response.getString("IsWaiMai").equals("0")) {
							lv_waimai.setVisibility(View.GONE);
							lv_yuyue.setVisibility(View.VISIBLE);
							if (IsSelectSeat.equals("0")) {
								orderPeople.setText("预订人");
								txtName.setText(response.getString("LinkName"));
							} else {
								orderPeople.setText("预订人数");
								txtName.setText(response
										.getString("CloudMenuPerson"));
							}
							txtShop.setText(response.getString("ShopName"));
							txtDate.setText(response.getString("BookDateTime"));
							txtAddress.setText(response.getString("ShopAddress"));
						} else {
							lv_waimai.setVisibility(View.VISIBLE);
							lv_yuyue.setVisibility(View.GONE);
							txtLinkName.setText(response.getString("LinkName"));
							txtPhone.setText(response.getString("LinkPhone"));
							txtPeisongDate.setText(response
									.getString("PeiSongTime"));
							txtPeisongAddress.setText(response.getString("Address"));
						}

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key in the response shows the JSON error message, and views
					// already set keep their new text.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}

			}
		}
	}
}
