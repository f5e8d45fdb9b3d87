/*
 * Builds the member's profile screen: a header with avatar, nickname and account, a row of
 * counters, and entries that open other screens. On every resume, onResume fills the header from
 * shared preferences, shows or hides the merchant entry from the stored agent flag, and then
 * starts LoadUserInfoTask. That task posts the member id and a server key, saves the real-name
 * fields back to shared preferences, and writes balances and counters into views and fields.
 * onClick forwards the money and realAuStatus fields set by that task when it opens the wallet.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.CollectionActivity;
import com.example.huihui.ui.GradeRecordActivity;
import com.example.huihui.ui.InviteActivity;
import com.example.huihui.ui.MyCardList;
import com.example.huihui.ui.MyFlowers;
import com.example.huihui.ui.MyOrderType;
import com.example.huihui.ui.MyShareActivity;
import com.example.huihui.ui.MyWalletActivity;
import com.example.huihui.ui.PersonalMessage;
import com.example.huihui.ui.R;
import com.example.huihui.ui.SetActivity;
import com.example.huihui.ui.ShopCar;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.MyFansActivity;
import com.example.huihui.walletgold.MyGoldActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MeNewActivity extends BaseActivity implements View.OnClickListener{
	private Activity mActivity = this;
	private static String TAG = "MeNewActivity";

	private CircleImageView to_logo;
	private LinearLayout mycard_layout,myinvite_layout,hula_layout,game_layout,
	fans_layout,hua_layout,golden_layout,integral_layout,order_layout,collection_layout,shop_layout,
	merchant_layout,set_layout;
	private TextView nickName,phone,account,fansnum,huanum,goldennum,integral_num,invite_num,line;
	
	/**
	 * Filled from the appMore object on each successful reply and then written into the counter
	 * views.
	 */
	private String jinzhongzi,jifen,jianglijin,invitenum;
	private JSONObject moreInfo;
	/**
	 * Wallet balance formatted to two decimals, for example 12.5 becomes "12.50"; it is shown in
	 * the account view and passed to the wallet screen.
	 */
	private String money;
	private String MeBalance;
	/**
	 * Verification status from the last successful reply, sent to the wallet screen together with
	 * money.
	 */
	private String realAuStatus;
	private String isDaili;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_new);
		init();
	}
	private void init() {
		to_logo = (CircleImageView) findViewById(R.id.logo);
		nickName = (TextView) findViewById(R.id.nickname);
		phone = (TextView) findViewById(R.id.phone);
		account = (TextView) findViewById(R.id.account);
		fansnum = (TextView) findViewById(R.id.fansnum);
		huanum = (TextView) findViewById(R.id.huanum);
		goldennum = (TextView) findViewById(R.id.goldennum);
		integral_num = (TextView) findViewById(R.id.integral_num);
		invite_num = (TextView) findViewById(R.id.invite_num);
		mycard_layout= (LinearLayout) findViewById(R.id.mycard_layout);
		myinvite_layout= (LinearLayout) findViewById(R.id.myinvite_layout);
		hula_layout= (LinearLayout) findViewById(R.id.hula_layout);
		game_layout= (LinearLayout) findViewById(R.id.game_layout);
		fans_layout= (LinearLayout) findViewById(R.id.fans_layout);
		hua_layout= (LinearLayout) findViewById(R.id.hua_layout);
		golden_layout= (LinearLayout) findViewById(R.id.golden_layout);
		integral_layout= (LinearLayout) findViewById(R.id.integral_layout);
		order_layout= (LinearLayout) findViewById(R.id.order_layout);
		collection_layout= (LinearLayout) findViewById(R.id.collection_layout);
		shop_layout= (LinearLayout) findViewById(R.id.shop_layout);
		merchant_layout= (LinearLayout) findViewById(R.id.merchant_layout);
		set_layout= (LinearLayout) findViewById(R.id.set_layout);
		line = (TextView) findViewById(R.id.line);
		account.setOnClickListener(this);
		mycard_layout.setOnClickListener(this);
		myinvite_layout.setOnClickListener(this);
		hula_layout.setOnClickListener(this);
		game_layout.setOnClickListener(this);
		to_logo.setOnClickListener(this);
		fans_layout.setOnClickListener(this);
		hua_layout.setOnClickListener(this);
		golden_layout.setOnClickListener(this);
		integral_layout.setOnClickListener(this);
		order_layout.setOnClickListener(this);
		collection_layout.setOnClickListener(this);
		shop_layout.setOnClickListener(this);
		merchant_layout.setOnClickListener(this);
		set_layout.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Pairs are built only in the cases that pass values along with the target screen.
		NameValuePair moneyPair,realAuStatusPair,type;
		switch (v.getId()) {
		case R.id.account:	
			// money and realAuStatus stay null until LoadUserInfoTask has succeeded once, so a tap
			// before that sends null values.
			moneyPair = new BasicNameValuePair("money",money);
			realAuStatusPair = new BasicNameValuePair("realAuStatus",realAuStatus);
			IntentUtil.pushActivityAndValues(mActivity, MyWalletActivity.class, moneyPair,realAuStatusPair);
			break;	
		case R.id.shop_layout://商城
			IntentUtil.pushActivity(mActivity, ShopCar.class);
			break;	
		case R.id.logo://头像
			IntentUtil.pushActivityAndValues(mActivity, PersonalMessage.class);
			break;	
		case R.id.fans_layout://我的粉丝
			IntentUtil.pushActivityAndValues(mActivity, MyFansActivity.class);
			break;	
		case R.id.hua_layout://我的花花
			IntentUtil.pushActivity(mActivity, MyFlowers.class);
			break;	
		case R.id.golden_layout://我的奖励金
			IntentUtil.pushActivity(mActivity, MyGoldActivity.class);
			break;	
		case R.id.integral_layout://积分
			IntentUtil.pushActivity(mActivity, GradeRecordActivity.class);
			break;	
		case R.id.mycard_layout://我的银行卡
			IntentUtil.pushActivity(mActivity, MyCardList.class);
			break;	
		case R.id.hula_layout:
			// The game-agent screen is opened with types set to 1.
			type = new BasicNameValuePair("types","1");
			IntentUtil.pushActivityAndValues(mActivity, GameAgentActivity.class, type);
			break;	
		case R.id.game_layout://经典游戏
			IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
			break;	
		case R.id.order_layout://我的订单
			IntentUtil.pushActivity(mActivity, MyOrderType.class);
			break;	
		case R.id.collection_layout://我的收藏
			IntentUtil.pushActivity(mActivity, CollectionActivity.class);
			break;	
		case R.id.myinvite_layout://我的邀请
			IntentUtil.pushActivity(mActivity, InviteActivity.class);
			break;	
		case R.id.merchant_layout://商家中心
			IntentUtil.pushActivity(mActivity, MyShareActivity.class);
			break;	
		case R.id.set_layout://设置
			IntentUtil.pushActivity(mActivity,SetActivity.class);
			break;	
		default:
			break;
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String logo = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.LOGO);
		// The avatar loads only when the stored path has text after its last slash. For example,
		// ".../a.png" gives "a.png" and loads, while ".../" gives an empty name and keeps the
		// current image.
		String logo_head = logo.substring(logo.lastIndexOf("/") + 1);
		if(logo_head!=null && !logo.substring(logo.lastIndexOf("/") + 1).equals("")){
			ImageManager.from(mActivity).displayImage(to_logo,
					logo, R.mipmap.invite_reg_no_photo, 30);
		}
		String nickNameValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.NICK);
		nickName.setText(nickNameValue);
		String accountValue = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ACCOUNT);
		phone.setText(accountValue);
		isDaili = getSharedPreferenceValue(Constants.ISDAILI);
		// Only the value "1" shows the merchant entry and its divider line; any other value hides
		// both.
		if(isDaili.equals("1")){
			merchant_layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			merchant_layout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// Runs on every return to this screen, so the counters are refetched after a child screen
		// closes.
		loadData();
	}

	public void loadData() {
		new LoadUserInfoTask().execute("");
	}
	/**
	 * 加载用户信息
	 */
	private class LoadUserInfoTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... mobile) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				// Server key pair from CommonUtil, sent along with the member id.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/More_1.ashx",
								uid, key);
				response = new JSONObject(resJson);
			} catch (Exception ex) {
				Log.e(TAG, "网络请求失败", ex);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismisses any alert dialog held for the activity; this task does not show one
			// itself.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			// A null response from a failed request or parse changes nothing and shows no message.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						
						// Stored under the keys realAccountName, realAccountIdcard and
						// realAuStatus before any view is updated.
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
								"realAccountName", response.getJSONObject(
										"appMore").getString("memberName"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
								"realAccountIdcard", response.getJSONObject(
										"appMore").getString("realAuIdCard"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
								"realAuStatus", response.getJSONObject(
										"appMore").getString("realAuStatus"));
						// A missing key throws JSONException, which is caught below. Values set
						// before that key keep their new content, and the rest keep their old
						// content.
						moreInfo = response.getJSONObject("appMore");
						// %.2f rounds to two decimals in the default locale, for example 3.456
						// becomes "3.46".
						money = String.format("%.2f", moreInfo.getDouble("myBalance"));
						account.setText("钱包余额:" + money);
						MeBalance = String.format("%.2f", moreInfo.getDouble("MeBalance"));
						realAuStatus = moreInfo.getString("realAuStatus");
						jinzhongzi = moreInfo.getString("Fensibao");
						jifen = moreInfo.getString("Jifen");
						jianglijin = moreInfo.getString("Jianglijin");
						invitenum = moreInfo.getString("Yaoqing");
						fansnum.setText(jinzhongzi);
						// The huanum counter shows MeBalance, not the wallet balance held in
						// money.
						huanum.setText(MeBalance);
						goldennum.setText(jianglijin+"毫克");
						integral_num.setText(jifen);
						invite_num.setText("已邀请"+invitenum+"人");
					} else {
						// A false status shows the server's msg as a long toast and leaves every
						// view as it was.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
}
