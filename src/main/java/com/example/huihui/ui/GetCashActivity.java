/*
 * Lets a member withdraw money to one of their bank cards. onCreate starts a balance request
 * (LoadDataTask1) whose result replaces the balance taken from the intent. Every onResume reloads
 * the card list (LoadDataTask), which refills bankList, the parallel arrays statu and banid, and
 * the page cache before setViewValue refreshes the pager. The selected page sets selectIndex,
 * which the status-dependent buttons and the withdrawal request both read. Submitting checks the
 * amount on the UI thread, then GetCashTask posts it with the selected card id and finishes with
 * result code 100 on success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.idcard.IdCardActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description (提现页面)
 */
public class GetCashActivity extends BaseActivity {

	private static String TAG = GetCashActivity.class.getSimpleName();
	private EditText txtGetcash;

	/**
	 * Card ids in server order, parallel to bankList and indexed by selectIndex; rebuilt only when
	 * a reload returns at least one card.
	 */
	private String[] banid;
	private TextView balance, moneytxt;

	private TextView txtBankNone;
	private CustomViewPager bankPage;
	private ImageButton btnAddBank, btnAddBank1;
	/**
	 * Page views cached by pager position; slots stay null until inflated, and the list is cleared
	 * on each reload so pages are rebuilt from new data.
	 */
	private List<ViewGroup> bankViewList;
	private JSONArray bankList; // 银行卡列表
	/**
	 * Pager position of the chosen card, set by onPageSelected and read by both button handlers
	 * and GetCashTask.
	 */
	private int selectIndex; // 当前选中的银行卡
	private Activity mActivity = this;
	/**
	 * Read from shared preferences; when typeid is "2", desc is shown as the daily limit and also
	 * parsed as a number to cap the amount.
	 */
	private String typeid, desc;
	/**
	 * Status string of each card, parallel to bankList; it decides which of the two card buttons
	 * is visible.
	 */
	private String[] statu;
	/**
	 * Display string with a leading currency sign; the submit check drops the first character, so
	 * "¥350.00" is compared as 350.00.
	 */
	private String balance_cash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_cash);
		setTitleColor();
		setBackButtonListener();
		setView();

		// The result arrives on the UI thread after onCreate returns, so balance is assigned by
		// then and the server value overwrites the intent extra set below.
		this.loadData();

		bankViewList = new ArrayList<ViewGroup>();
		bankList = new JSONArray();

		selectIndex = 0;
		balance_cash = getIntent().getStringExtra("balance");

		this.typeid = SharedPreferenceUtil.getSharedPreferenceValue(this,
				"typeid");
		this.desc = SharedPreferenceUtil.getSharedPreferenceValue(this, "desc");

		moneytxt = (TextView) findViewById(R.id.moneynum);
		// The limit message is set only for typeid "2"; for other types moneytxt keeps its layout
		// text.
		if (typeid.equals("2")) {
			moneytxt.setText("今天可提现最大金额为" + desc + "。");
		}

		balance = (TextView) findViewById(R.id.balance);
		balance.setText(balance_cash);

		txtBankNone = (TextView) findViewById(R.id.txtBankNone);
		bankPage = (CustomViewPager) findViewById(R.id.cashbankPage);
		bankPage.setAdapter(new BankListAdapter());
		bankPage.setOnPageChangeListener(new BankPageChangeListener());

		txtGetcash = (EditText) findViewById(R.id.txtGetcash);

		btnAddBank1 = (ImageButton) findViewById(R.id.btnAddBank1);
		// This button is visible only for a card whose status is "PaySucc"; it opens phone
		// verification for the card on the current page.
		btnAddBank1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyBank(banid[selectIndex]);
			}
		});
		btnAddBank = (ImageButton) findViewById(R.id.btnAddBank);
		// This button is visible only for a card whose status is "VerificationSucc"; where it
		// leads depends on the stored real-name status.
		btnAddBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal checks run first, so the Constants branches matter only if those
				// constants hold other values; any unmatched status goes to the status page.
				String realAuStatus = getSharedPreferenceValue("realAuStatus");
				if ("Valid".equals(realAuStatus)) { // 实名认证状态有效
					NameValuePair infio = new BasicNameValuePair("infio", "1");
					IntentUtil.pushActivityAndValues(mActivity,
							AddBankActivity.class, infio);
				} else if ("NotCertified".equals(realAuStatus)) { // 实名认证未提交
					IntentUtil.pushActivityAndValues(mActivity,
							IdCardActivity.class);
				} else if ("Invalid".equals(realAuStatus)) { // 实名认证无效
					IntentUtil.pushActivityAndValues(mActivity,
							RealAccountStatusActivity.class);
				} else if ("Audit".equals(realAuStatus)) { // 实名认证审核中
					IntentUtil.pushActivityAndValues(mActivity,
							RealAccountStatusActivity.class);
				} else if (Constants.VLD_STATUS_VALID.equals(realAuStatus)) { // 实名认证状态有效
					NameValuePair infio = new BasicNameValuePair("infio", "1");
					IntentUtil.pushActivityAndValues(mActivity,
							AddBankActivity.class, infio);
				} else if (Constants.VLD_STATUS_NOT_CERTIFIED
						.equals(realAuStatus)) { // 实名认证未提交
					IntentUtil.pushActivityAndValues(mActivity,
							IdCardActivity.class);
				} else { // 实名认证无效或审核中
					IntentUtil.pushActivityAndValues(mActivity,
							RealAccountStatusActivity.class);
				}

			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btnGetCash);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: empty, non-numeric, below 100, above the balance, above the
				// daily cap for typeid "2". With balance "¥350.00", "120" passes and "400" is
				// rejected by the balance check.
				String cashValue = txtGetcash.getText().toString().trim();
				if (TextUtils.isEmpty(cashValue)) {
					showLongToast("请输入提现金额");
				} else if (!CommonUtil.isNumber(cashValue)) {
					showLongToast("请输入提现金额");
				} else if (Double.parseDouble(cashValue) < 100) {
					showLongToast("提现金额不能小于100元");
				} else if (Double.parseDouble(cashValue) > Double
						.parseDouble(balance_cash.substring(1))) {
					showLongToast("提现金额不能大于可提现金额");
				} else if (typeid.equals("2")
						&& Double.parseDouble(cashValue) > Double
								.parseDouble(desc)) {
					showLongToast("提现金额不能大于" + desc);
				} else {
					// Only a value that passed every check is sent; the card is taken from
					// selectIndex when the task runs.
					new GetCashTask().execute(cashValue);
				}
			}
		});
	}

	public void loadData() {
		new LoadDataTask1().execute("");
	}

	/**
	 * Finds the card by a linear search of bankList on MemberBankCardId. If no card matches or
	 * parsing fails, the card number and code stay empty, and an unmapped OrgCode leaves the
	 * display name empty.
	 */
	private void verifyBank(String bankId) {
		String findbankInfo = "";
		String OrgCode = "";
		String cardname = "";
		String cardnumberString = "";
		try {
			for (int i = 0; i < bankList.length(); i++) {
				JSONObject bankInfo = bankList.getJSONObject(i);
				String id = bankInfo.getString("MemberBankCardId");
				if (bankId.equals(id)) {
					findbankInfo = bankInfo.toString();
					OrgCode = bankInfo.getString("OrgCode");
					cardnumberString = bankInfo.getString("Membercardnumber");
					break;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		// Maps the card's OrgCode to a readable card name; the codes are distinct, so at most one
		// branch assigns.
		if (OrgCode.equals("0100")) {
			cardname = "中国邮政储蓄银行储蓄卡";
		}
		if (OrgCode.equals("0102")) {
			cardname = "中国工商银行储蓄卡";
		}
		if (OrgCode.equals("0103")) {
			cardname = "中国农业银行储蓄卡";
		}
		if (OrgCode.equals("0104")) {
			cardname = "中国银行储蓄卡";
		}
		if (OrgCode.equals("0105")) {
			cardname = "中国建设银行储蓄卡";
		}
		if (OrgCode.equals("0302")) {
			cardname = "中信银行储蓄卡";
		}
		if (OrgCode.equals("0303")) {
			cardname = "中国光大银行储蓄卡";
		}
		if (OrgCode.equals("0305")) {
			cardname = "中国民生银行储蓄卡";
		}
		if (OrgCode.equals("0306")) {
			cardname = "广发银行储蓄卡";
		}
		if (OrgCode.equals("0308")) {
			cardname = "招商银行储蓄卡";
		}
		if (OrgCode.equals("0309")) {
			cardname = "兴业银行储蓄卡";
		}

		NameValuePair bankInfo = new BasicNameValuePair("bankInfo", findbankInfo);
		Class<?> c = VerifyPhoneActivity.class;
		NameValuePair banknumber = new BasicNameValuePair("banknumber",
				cardnumberString);
		NameValuePair banks = new BasicNameValuePair("bank", cardname);
		NameValuePair bankid = new BasicNameValuePair("bankid", bankId);
		// The verification screen gets the number from "Membercardnumber", the display name and
		// the card id.
		IntentUtil.pushActivityAndValues(this, c, banknumber, banks, bankid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads cards each time the screen comes to the foreground, first display included, so
		// the pager shows changes made in the screens opened from here.
		new LoadDataTask().execute("");
	}

	/**
	 * @Description (加载银行账户成功后设置显示内容)
	 */
	private void setViewValue() {
		// An empty list hides the pager and shows the empty-state text instead.
		int count = bankList.length();
		if (count <= 0) {
			txtBankNone.setVisibility(View.VISIBLE);
			bankPage.setVisibility(View.GONE);
		} else {
			txtBankNone.setVisibility(View.GONE);
			bankPage.getAdapter().notifyDataSetChanged();
			// When this changes the page, the pager calls onPageSelected, which updates
			// selectIndex before the button state below reads it.
			bankPage.setCurrentItem(getDefaultIndex());
			bankPage.setVisibility(View.VISIBLE);
			if (statu[selectIndex].equals("VerificationSucc")) {
				btnAddBank.setVisibility(View.VISIBLE);
				btnAddBank1.setVisibility(View.GONE);
			} else if (statu[selectIndex].equals("PaySucc")) {
				btnAddBank1.setVisibility(View.VISIBLE);
				btnAddBank.setVisibility(View.GONE);
			} else {
				btnAddBank1.setVisibility(View.GONE);
				btnAddBank.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @Description (返回最后一张默认银行卡的位置，没有则为0)
	 */
	private int getDefaultIndex() {
		// The loop does not break, so the last default card wins: flags [false, true, true] give
		// 2. On a parse error it returns the index found so far.
		int defaultIndex = 0;
		try {
			System.out.println("滑动1");
			for (int i = 0; i < bankList.length(); i++) {
				boolean isDefalt = bankList.getJSONObject(i).getBoolean(
						"IsDefault");
				if (isDefalt) {
					defaultIndex = i;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "解析失败", e);
		}
		return defaultIndex;
	}

	/**
	 * @Description (银行集合分页加载数据)
	 */
	private class BankListAdapter extends PagerAdapter {
		// 获取组件数量
		@Override
		public int getCount() {
			// Page count follows bankList directly, so it changes as soon as a reload replaces the
			// array.
			return bankList.length();
		}

		// 判断View是否与Object是同一个
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page,
			// so a reloaded list is rebuilt rather than reused.
			return POSITION_NONE;
		}

		// 实例化组件
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup view = null;
			try {
				// Reuses a cached page; otherwise inflates one and pads the cache with nulls so
				// set() can address the position: size 1, position 3 adds three nulls to reach
				// size 4.
				if (bankViewList.size() > position
						&& bankViewList.get(position) != null) {
					view = bankViewList.get(position);
				} else {
					JSONObject data = bankList.getJSONObject(position);
					view = (ViewGroup) getLayoutInflater().inflate(
							R.layout.card_info, null);
					while (bankViewList.size() <= position) {
						bankViewList.add(null);
					}
					bankViewList.set(position, view);

					ImageView logoView = (ImageView) view
							.findViewById(R.id.bankLogo);
					// The logo is found by resource name from OrgCode, "bank_logo_" plus the code
					// under mipmap; getIdentifier gives 0 when no such resource exists.
					String logo = String.format("bank_logo_%s",
							data.getString("OrgCode"));
					int resId = getResources().getIdentifier(
							getPackageName() + ":mipmap/" + logo, null, null);
					logoView.setImageResource(resId);

					TextView bankCardNo = (TextView) view
							.findViewById(R.id.bankCardNo);
					bankCardNo.setText(data.getString("CardNumber"));

					TextView bankIdCard = (TextView) view
							.findViewById(R.id.bankIdCard);
					bankIdCard.setText("身份证号：" + data.getString("IDCard"));
				}
				container.addView(view);
			} catch (JSONException e) {
				// A parse error can return a null view or an inflated view that was never added to
				// the container.
				Log.e(TAG, "解析失败", e);
			}
			return view;
		}

		// 销毁组件
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cached views are not dropped here, so returning to a page reuses the same view.
			if (object != null) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * @Description (翻页选择后记录选中的银行卡，并根据其状态切换按钮显示)
	 */
	private class BankPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the page so submission and the card buttons act on the card now shown.
			selectIndex = position;
			if (statu[position].equals("VerificationSucc")) {
				btnAddBank.setVisibility(View.VISIBLE);
				btnAddBank1.setVisibility(View.GONE);
			} else if (statu[position].equals("PaySucc")) {
				btnAddBank1.setVisibility(View.VISIBLE);
				btnAddBank.setVisibility(View.GONE);
			} else {
				btnAddBank1.setVisibility(View.GONE);
				btnAddBank.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @Description (加载银行账户数据)
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shadows the activity's field with the same name inside this task.
		 */
		private Context mActivity = GetCashActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A wait dialog stays up until onPostExecute dismisses it, whether or not the request
			// succeeded.
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// "ALL" asks for every card of the member, whatever its status.
				NameValuePair type = new BasicNameValuePair("bnkListType", "ALL");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/BankCarList.ashx",
								uid, key, type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				// Any network or JSON failure leaves json null, which onPostExecute reports as a
				// response error.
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
					if (response.getBoolean("status")) {
						// Replaces the list before clearing the cache, so new pages are inflated
						// from the new data.
						bankList = response.getJSONArray("memberBankCard");
						bankViewList.clear();
						if (bankList != null && bankList.length() != 0) {
							// statu and banid are sized to the new list only when it has cards;
							// otherwise the previous arrays stay.
							statu = new String[bankList.length()];
							banid = new String[bankList.length()];
							for (int i = 0; i < bankList.length(); i++) {
								JSONObject bankJsonObject = (JSONObject) bankList
										.get(i);
								statu[i] = bankJsonObject.getString("Status");
								banid[i] = bankJsonObject.getString("MemberBankCardId");
							}
						}
						setViewValue();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * @Description (提现)
	 */
	private class GetCashTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Typed as the activity itself so finish() can be called after a successful withdrawal.
		 */
		private GetCashActivity mActivity = GetCashActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair amount = new BasicNameValuePair("amount", params[0]);
				// Reads the selected card's id on the background thread from bankList at
				// selectIndex.
				NameValuePair memberBankCardId = new BasicNameValuePair(
						"memberBankCardId", bankList
								.getJSONObject(selectIndex).getString(
										"MemberBankCardId"));
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MemberWithdrawal.ashx",
								uid, key, amount, memberBankCardId);
				json = new JSONObject(resJson);
				return json;
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			// Reached only after an exception; onPostExecute then shows the generic response
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						Intent intent = new Intent();
						intent.putExtra("name", "提现");
						// Result code 100 with a "name" extra tells the calling screen a
						// withdrawal was made before this one closes.
						setResult(100, intent);
						mActivity.finish();
					} else {
						// A refused withdrawal shows the server's message in a dialog and keeps
						// the screen open so the amount can be changed.
						String msg = response.getString("msg");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GetCashActivity.this,
								AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setMessage(msg);
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.create().show();
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			} else {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}
		}
	}

	/**
	 * @Description (加载可提现余额)
	 */
	private class LoadDataTask1 extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Uses the activity's mActivity field; this task declares none of its own.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/WithdrawAccount.ashx",
								uid);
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
					if (response.getBoolean("status")) {
						// Adds the currency sign that the submit check strips with substring(1); a
						// false status leaves the previous balance shown.
						balance_cash = "¥" + response.getString("Balance");
						balance.setText(balance_cash);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
