/*
 * Shows the details of one voucher. onCreate binds the views, reads ticketId from the intent and
 * runs LoadDataTask, which posts the member ID, the server key and the voucher ID. On success,
 * onPostExecute fills in the merchant name, title, validity range, code and description, keeps
 * VouMctShopList in shopList, loads the logo and draws KeyValue as a QR code. Both row click
 * handlers read shopList: the merchant row opens MctChatActivity for the first shop's MctShopID,
 * and the shop row passes the whole list to MerchantShop. Each handler returns early while
 * shopList is null, which is the case until a reply succeeds.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.QRCodeHelper;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailActivity extends BaseActivity {
	private static String TAG = "TicketDetailActivity";
	/**
	 * Assigned when the object is built, so the listeners and the task can use it as the context.
	 */
	private Activity mActivity = this;
	private String shopNames;
	private String ticketId;
	private TextView mctName;
	private TextView ticketName;
	private TextView ticketVaildDate;
	private TextView ticketCode;
	private TextView ticketDetail;
	private ImageView ticketLogo;

	private ImageView ticketScanCode;
	private LinearLayout lv_mct;
	private LinearLayout lv_shop;

	private QRCodeHelper qrCodeHelper;
	private JSONArray shopList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Must run before the listeners below, because lv_mct and lv_shop are null until init
		// finds them.
		init();

		ticketId = getIntent().getStringExtra("ticketId");
		
		lv_mct.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					// Ignores taps until a reply has succeeded; an empty list makes
					// getJSONObject(0) throw JSONException, and the catch below shows that message
					// as a toast.
					if (shopList == null) return;
					try {
						BasicNameValuePair MerchantShopId = new BasicNameValuePair(
								"merchantShopId", shopList.getJSONObject(0).getString("MctShopID"));
						BasicNameValuePair infokey = new BasicNameValuePair(
								"infokey", "0");
						IntentUtil.pushActivityAndValues(mActivity,
								MctChatActivity.class, MerchantShopId, infokey);
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity,e.getMessage());
					}
					
			}});
		
		lv_shop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					BasicNameValuePair key = new BasicNameValuePair(
							"infokey", "3");
					// The infokey pair is built before this check, and the list is passed on as a
					// JSON string.
					if (shopList == null) return;
					BasicNameValuePair ShopList = new BasicNameValuePair(
							"shopList", shopList.toString());
					IntentUtil.pushActivityAndValues(mActivity,
							MerchantShop.class, key, ShopList);
					
			}});
		
		// ticketId reaches doInBackground as params[0].
		new LoadDataTask().execute(ticketId);
	}

	private void init() {
		ticketLogo = (ImageView) findViewById(R.id.ticketLogo);
		ticketScanCode = (ImageView) findViewById(R.id.ticketScanCode);
		mctName = (TextView) findViewById(R.id.mctName);
		ticketName = (TextView) findViewById(R.id.ticketName);
		ticketVaildDate = (TextView) findViewById(R.id.ticketVaildDate);
		ticketCode = (TextView) findViewById(R.id.ticketCode);
		ticketDetail = (TextView) findViewById(R.id.ticketDetail);
		lv_mct = (LinearLayout) findViewById(R.id.lv_mct);
		lv_shop = (LinearLayout) findViewById(R.id.lv_shop);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The member ID is read from shared preferences under Constants.MEMBER_ID and sent
				// under the lowercase key "memberid".
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				BasicNameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				BasicNameValuePair vouchersID = new BasicNameValuePair(
						"voucherId", params[0]);
				/* 获取代金券详情 */
				String url = "http://203.0.113.10:8010/HuiHuiApple/VoucherDetail.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,
						uid, key, vouchersID);
				// Any exception in the request or the parse leaves json null, and onPostExecute
				// shows a generic error for that.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing status key throws JSONException, which the outer catch shows as a
					// toast.
					if (response.getBoolean("status")) {
						JSONObject ticket = response
								.getJSONObject("VoucherModel");
						mctName.setText(ticket.getString("AllName"));
						ticketName.setText(ticket.getString("Title"));
						// Shown as one line: the label, then MinDateTime, a hyphen, and
						// MaxDateTime.
						ticketVaildDate.setText("有效期："
								+ ticket.getString("MinDateTime") + "-"
								+ ticket.getString("MaxDateTime"));
						ticketCode.setText(ticket.getString("KeyValue"));
						ticketDetail.setText(ticket.getString("Description"));
						// Set only after the fields above have parsed; if any earlier getString
						// throws, shopList keeps its old value and the rows still ignore taps when
						// it is null.
						shopList = ticket.getJSONArray("VouMctShopList");
						ticketLogo.setScaleType(ImageView.ScaleType.FIT_XY);
						String imageUrl = ticket.getString("LogoMidUrl");
						// Loads the logo into ticketLogo, with the given placeholder resource.
						ImageManager.from(mActivity).displayImage(ticketLogo, imageUrl,R.mipmap.invite_reg_no_photo, 40);
						qrCodeHelper = new QRCodeHelper();
						String key = ticket.getString("KeyValue");
						Bitmap image;
						try {
							// Encodes the same KeyValue shown in ticketCode as a 220 by 220
							// bitmap; if either exception is thrown, it is logged and the image
							// view is left unchanged.
							image = qrCodeHelper.createQRCode(key, 220, 220);
							ticketScanCode.setImageBitmap(image);
						} catch (UnsupportedEncodingException e) {
							Log.e(TAG, "二维码生成失败", e);
						} catch (WriterException e) {
							Log.e(TAG, "二维码生成失败", e);
						}

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// Any JSON error while filling the screen stops the remaining steps and shows
					// the exception message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
