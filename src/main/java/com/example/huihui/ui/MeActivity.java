/*
 * Shows the user's "me" screen: it fills the header from values cached in shared preferences and
 * wires each menu row to open another screen. Every row except the key row, plus the avatar,
 * launches through getParent(), so this activity expects to be hosted inside another activity.
 * Each onResume repaints the header from preferences and starts LoadUserInfoTask. That task posts
 * the member id and server key on a background thread. On the UI thread it stores real-name fields
 * in preferences and keeps balance and status fields that the wallet row sends along when clicked.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MeActivity extends BaseActivity {

	/**
	 * Log tag used when the background request fails.
	 */
	private static String TAG = "MeActivity";
	/**
	 * Captured at construction so the anonymous listeners and the inner task can use the activity
	 * as their context.
	 */
	private Activity mActivity = this;
	private TextView nickName;
	private TextView account;
	private CircleImageView iv_logo;
	private ImageView iv_sex;
	private ImageView iv_VipLogo; //vip卡

	private ImageButton btnSet;

	private ImageView unread_key;

	private ImageView unread_order;
	private ImageView unread_token;
	private ImageView unread_transaction;
	private ImageView unread_grade;
	/**
	 * Balance text with a currency sign and two decimals, e.g. myBalance 12.5 becomes "￥12.50"; it
	 * stays null until the first successful load.
	 */
	private String money;

	/**
	 * Copied from the "appMore" response object; the same value is also written to preferences.
	 */
	private String realAuStatus;
	private LinearLayout lv_myKey;
	private LinearLayout lv_myOrder;
	private LinearLayout lv_myTransaction;
	private LinearLayout lv_myWallet;
	private LinearLayout lv_myLing;
	private LinearLayout lv_myShopCar;
	private LinearLayout lv_myVIPCard;
	private LinearLayout lv_myPicture;
	private LinearLayout lv_myCollect;
	private LinearLayout lv_myShare;
	/**
	 * The most recent "appMore" object from a successful response.
	 */
	private JSONObject moreInfo;
	/**
	 * Two-decimal text without a currency sign, e.g. 3 becomes "3.00".
	 */
	private String MeBalance;
	/**
	 * Raw "Shouyi" string from the response, kept as-is.
	 */
	private String jinzhongzi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		// Must run before the listeners below, because init() assigns the views they are attached
		// to.
		setTitleColor();
		init();
		iv_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity.getParent(), PersonalMessage.class);

			}
		});
		lv_myWallet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are read at click time, so the wallet screen gets whatever the
				// latest successful load stored, or null before any load.
				NameValuePair Money = new BasicNameValuePair("money", money);
				NameValuePair RealAuStatus = new BasicNameValuePair("realAuStatus", realAuStatus);
				IntentUtil.pushActivityAndValues(mActivity.getParent(), MyWalletActivity.class, Money, RealAuStatus);
			}
		});
		lv_myKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The only row that launches from this activity itself rather than from its
				// parent.
				IntentUtil.pushActivity(mActivity, MeNewActivity.class);
			}
		});
		lv_myOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), MyOrderType.class);
			}
		});
		lv_myTransaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), PaymentRecordActivity.class);

			}
		});
		lv_myLing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), GetToken.class);

			}
		});
		lv_myShopCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), ShopCar.class);

			}
		});

		// Read once in onCreate, so a changed VIP logo value only shows after the activity is
		// recreated; the placeholder drawable covers a missing image.
		String imageUrl = getSharedPreferenceValue("VipLogo");
		iv_VipLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(iv_VipLogo,imageUrl,R.mipmap.invite_reg_no_photo);

		lv_myVIPCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), MyCardList.class);
			}
		});
		lv_myPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), GameMainActivity.class);

			}
		});
		lv_myCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), CollectionActivity.class);

			}
		});
		// Only the exact value "1" shows the share row; any other value hides it. The click
		// listener below is attached in both cases.
		if (getSharedPreferenceValue(Constants.ISDAILI).equals("1")) {
			lv_myShare.setVisibility(View.VISIBLE);

		} else {
			lv_myShare.setVisibility(View.GONE);
		}

		lv_myShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), MyShareActivity.class);
			}
		});
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity.getParent(), SetActivity.class);
			}
		});
	}

	/**
	 * Looks up every view by id; it has to run after setContentView so the layout exists.
	 */
	private void init() {
		lv_myKey = (LinearLayout) findViewById(R.id.lv_myKey);
		lv_myOrder = (LinearLayout) findViewById(R.id.lv_myOrder);
		lv_myTransaction = (LinearLayout) findViewById(R.id.lv_myTransaction);
		lv_myWallet = (LinearLayout) findViewById(R.id.lv_myWallet);
		lv_myLing = (LinearLayout) findViewById(R.id.lv_myLing);
		lv_myShopCar = (LinearLayout) findViewById(R.id.lv_myShopCar);
		lv_myShare = (LinearLayout) findViewById(R.id.lv_myShare);
		lv_myVIPCard = (LinearLayout) findViewById(R.id.lv_myVIPCard);
		lv_myPicture = (LinearLayout) findViewById(R.id.lv_myPicture);
		lv_myCollect = (LinearLayout) findViewById(R.id.lv_myCollect);

		nickName = (TextView) findViewById(R.id.nickName);
		account = (TextView) findViewById(R.id.account);
		iv_logo = (CircleImageView) findViewById(R.id.iv_logo);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_VipLogo = (ImageView) findViewById(R.id.iv_VipLogo);
		unread_key = (ImageView) findViewById(R.id.unread_key);
		unread_order = (ImageView) findViewById(R.id.unread_order);
		unread_token = (ImageView) findViewById(R.id.unread_token);
		unread_transaction = (ImageView) findViewById(R.id.unread_transaction);
		btnSet = (ImageButton) findViewById(R.id.btnSet);

	}

	/**
	 * Runs on first display and on every return, so the header and server data are refreshed each
	 * time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String logo = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.LOGO);
		// Loads the avatar only when the text after the last "/" is non-empty. For "img/a.png"
		// that text is "a.png", so it loads; for "img/" it is "", so the view keeps what it had.
		// With no "/", lastIndexOf gives -1 and the whole string is checked.
		if (logo.substring(logo.lastIndexOf("/") + 1) != null && !logo.substring(logo.lastIndexOf("/") + 1).equals(""))
		ImageManager.from(mActivity).displayImage(iv_logo, logo,
				R.mipmap.invite_reg_no_photo, 30);

		String NickName = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.NICK);
		nickName.setText(NickName);
		String Account = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ACCOUNT);
		account.setText(Account);
		// Only the exact value "男" selects gr_xingbie2; every other value, empty included, selects
		// gr_xingbie.
		if (SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.SEX).equals("男")) {
			iv_sex.setBackgroundDrawable(getResources().getDrawable(R.mipmap.gr_xingbie2));
		} else {
			iv_sex.setBackgroundDrawable(getResources().getDrawable(R.mipmap.gr_xingbie));
		}

		// Starts a new request task on every resume.
		loadData();

	}

	public void loadData() {
		// The "" argument is not read by doInBackground.
		new LoadUserInfoTask().execute("");
	}

	private class LoadUserInfoTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the request or the JSON parsing throws, which onPostExecute reports
			// as a network failure.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// The server key pair is sent alongside memberid in the same POST.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/More_1.ashx",
								uid, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					// Missing keys make the getters throw JSONException, which is caught below.
					// Preference writes done before the failing key are kept.
					if (response.getBoolean("status")) {
						SharedPreferenceUtil.setSharedPreferenceValue(
								mActivity, "realAccountName", response.getJSONObject("appMore")
										.getString("memberName"));
						SharedPreferenceUtil.setSharedPreferenceValue(
								mActivity, "realAccountIdcard", response.getJSONObject("appMore")
										.getString("realAuIdCard"));

						SharedPreferenceUtil.setSharedPreferenceValue(
								mActivity, "realAuStatus", response.getJSONObject(
										"appMore").getString("realAuStatus"));
						moreInfo = response.getJSONObject("appMore");
						// "%.2f" rounds to two places, e.g. 7.005 becomes "7.00" or "7.01"
						// depending on its double representation.
						money = String.format("￥%.2f",
								moreInfo.getDouble("myBalance"));
						MeBalance = String.format("%.2f",
								moreInfo.getDouble("MeBalance"));

						realAuStatus = moreInfo.getString("realAuStatus");
						jinzhongzi= moreInfo.getString("Shouyi");
					} else {
						// When status is false, the server's "msg" text is shown instead of
						// updating any fields.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached whenever doInBackground returned null.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}

}
