/*
 * Shows the signed-in member's bound bank cards and lets the user add, verify, set as default or
 * delete them. Each time the screen resumes, MyBankListTask posts the member id from shared
 * preferences to the card-list endpoint. It stores the returned array in bankList, and
 * setViewValue rebuilds one inflated card view per entry. Every card view is tagged with its
 * MemberBankCardId, and its Status string decides which dialog the card and its verify button
 * open. Setting a default runs SelectBankTask and then recolors the existing views in place, while
 * deleting asks for confirmation, runs DeleteBankTask and reloads the whole list on success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankListActivity extends BaseActivity {
	private static String TAG = "MyBankListActivity";
	private Activity mActivity = this;
	private LinearLayout rootView;
	private TextView labInfo;
	/**
	 * Latest card array from the server; setViewValue, verifyBank and refreshListView all read it,
	 * and refreshListView assumes its order matches the child order of rootView.
	 */
	private JSONArray bankList;
	private String cardname;
	/**
	 * Parallel arrays: the org code at index i of banks pairs with the card name at index i of
	 * bank.
	 */
	private String[] banks = { "0100", "0102", "0103", "0104", "0105", "0302",
			"0303", "0305", "0306", "0308", "0309" };
	private String[] bank = { "中国邮政储蓄银行储蓄卡", "中国工商银行储蓄卡", "中国农业银行储蓄卡",
			"中国银行储蓄卡", "中国建设银行储蓄卡", "中信银行储蓄卡", "中国光大银行储蓄卡", "中国民生银行储蓄卡",
			"广发银行储蓄卡", "招商银行储蓄卡", "兴业银行储蓄卡" };
	private String bankString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		setTitleColor();
		setBackButtonListener();
		setView();

		rootView = (LinearLayout) findViewById(R.id.rootView);
		labInfo = (TextView) findViewById(R.id.labInfo);

		ImageButton btnTopAdd = (ImageButton) findViewById(R.id.btnTopAdd);
		btnTopAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addBank();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than only in onCreate fetches the list again whenever the screen
		// comes back to the front, for example after returning from AddBankActivity.
		loadData();
	}

	private void loadData() {
		new MyBankListTask().execute("");
	}


	private void addBank() {

		Class<?> c = AddBankActivity.class;
		// Passes infio with value "0" as an extra; AddBankActivity decides what it means.
		NameValuePair infio = new BasicNameValuePair("infio", "0");
		IntentUtil.pushActivityAndValues(MyBankListActivity.this, c, infio);
	}

	private void setViewValue() throws JSONException {
		// Clearing first keeps repeated loads (every onResume and after each delete) from stacking
		// duplicate card views.
		rootView.removeAllViews();
		labInfo.setText(String.format("已绑定的银行卡（%d）", bankList.length()));
		for (int i = 0; i < bankList.length(); i++) {
			final JSONObject bankInfo = bankList.getJSONObject(i);
			ViewGroup bankView = getBankView();
			bankView.setTag(bankInfo.getString("MemberBankCardId"));
			// 显示到屏幕上
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last card gets a bottom margin, so with three cards the first two get
			// 13,13,13,0 and the third gets 13 on every side, leaving space after the list but
			// none doubled between cards.
			if (i == bankList.length() - 1) { // 最后一个元素需要设置较大间距
				params.setMargins(13, 13, 13, 13);
			} else {
				params.setMargins(13, 13, 13, 0);
			}
			rootView.addView(bankView, params);
			// 设置背景色
			boolean isDefault = bankInfo.getBoolean("IsDefault");
			if (isDefault) {
				bankView.setBackgroundResource(R.mipmap.panel_bank_card_selected);
			} else {
				bankView.setBackgroundResource(R.mipmap.panel_bank_card);
			}
			// Status is captured per card when the view is built, so both click listeners act on
			// that value until the next reload.
			final String status = bankInfo.getString("Status");
			bankView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 设为默认银行卡
					final String bankId = (String) view.getTag();
					// A verified card offers set-default or delete, and a failed card offers only
					// delete. Any other status opens no dialog on a card tap, because those cases
					// are handled through the verify button.
					if ("VerificationSucc".equals(status)) { // 验证成功的
						new AlertDialog.Builder(MyBankListActivity.this)
								.setPositiveButton("设为默认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												setDefaultBank(bankId);
											}
										})
								.setNeutralButton("删除",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteBank(bankId);
											}
										}).setNegativeButton("取消", null).show();
					} else if ("Fail".equals(status)) { // 验证失败的
						new AlertDialog.Builder(MyBankListActivity.this)
								.setPositiveButton("删除",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteBank(bankId);
											}
										}).setNegativeButton("取消", null).show();
					}
				}
			});

			// 按钮是否显示
			final TextView txtbankStatus = (TextView) bankView
					.findViewById(R.id.txtbankStatus);
			TextView verifySuccess = (TextView) bankView
					.findViewById(R.id.verifySuccess);

			final ImageButton btnVerify = (ImageButton) bankView
					.findViewById(R.id.btnVerify);
			String buttonImageName = "";

			// Each status sets the status label, the button's enabled state and the icon name. For
			// VerificationSucc the button is only disabled, and the visibility of verifySuccess
			// and btnVerify is left as the layout inflated it.
			if ("PaySucc".equals(status)) { // 待验证
				buttonImageName = "icon_bank_vld";
				txtbankStatus.setText("状态：待验证");
				btnVerify.setEnabled(true);
				verifySuccess.setVisibility(View.GONE);
				btnVerify.setVisibility(View.VISIBLE);
			} else if ("Verification".equals(status)) { // 验证中
				buttonImageName = "icon_bank_vld";
				txtbankStatus.setText("状态：验证中");
				btnVerify.setEnabled(true);
				verifySuccess.setVisibility(View.GONE);
				btnVerify.setVisibility(View.VISIBLE);
			} else if ("VerificationSucc".equals(status)) { // 验证成功
				txtbankStatus.setText("状态：验证成功");
				btnVerify.setEnabled(false);
			} else if ("Fail".equals(status)) { // 验证失败
				buttonImageName = "icon_bank_issue";
				txtbankStatus.setText("状态：验证失败");
				btnVerify.setEnabled(true);
				verifySuccess.setVisibility(View.GONE);
				btnVerify.setVisibility(View.VISIBLE);
			} else if ("Locked".equals(status)) {
				buttonImageName = "icon_back_card_locked";
				txtbankStatus.setText("状态：卡已锁定");
				btnVerify.setEnabled(true);
				verifySuccess.setVisibility(View.GONE);
				btnVerify.setVisibility(View.VISIBLE);
			}
			bankString = bankInfo.getString("OrgCode");
			// The icon is resolved by name at runtime, so Fail becomes
			// package:mipmap/icon_bank_issue; getIdentifier returns 0 when no drawable has that
			// name.
			int resId = getResources().getIdentifier(
					getPackageName() + ":mipmap/" + buttonImageName, null, null);
			btnVerify.setImageResource(resId);
			btnVerify.setTag(bankInfo.getString("MemberBankCardId"));
			btnVerify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// PaySucc and Verification cards can start phone verification or delete. Fail
					// and Locked only show an information dialog, and a disabled button for
					// VerificationSucc receives no clicks.
					if ("PaySucc".equals(status)) {
						final String bankId = (String) view.getTag();
						new AlertDialog.Builder(MyBankListActivity.this)
								.setPositiveButton("验证银行卡",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												verifyBank(bankId, cardname);
											}
										})
								.setNeutralButton("删除",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteBank(bankId);
											}
										}).setNegativeButton("取消", null).show();

					} else if ("Verification".equals(status)) {
						final String bankId = (String) view.getTag();
						new AlertDialog.Builder(MyBankListActivity.this)
								.setPositiveButton("验证银行卡",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												verifyBank(bankId, cardname);
											}
										})
								.setNeutralButton("删除",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteBank(bankId);
											}
										}).setNegativeButton("取消", null).show();
					} else if ("Fail".equals(status)) {
						AlertDialogUtil.showConfirmDialog(
								MyBankListActivity.this, "失败原因", "请联系客服", null);

					} else if ("Locked".equals(status)) {
						AlertDialogUtil.showConfirmDialog(
								MyBankListActivity.this, "锁定原因", "请联系客服", null);
					}
				}
			});

			// logo设置
			String logo = String.format("bank_logo_%s",
					bankInfo.getString("OrgCode"));
			ImageView bankLogo = (ImageView) bankView
					.findViewById(R.id.bankLogo);
			// The logo name is built from the org code, so OrgCode 0102 is looked up as
			// bank_logo_0102 under mipmap.
			int rid = getResources().getIdentifier(
					getPackageName() + ":mipmap/" + logo, null, null);
			bankLogo.setImageResource(rid);
			// 卡号设置
			TextView bankCardNo = (TextView) bankView
					.findViewById(R.id.bankCardNo);
			bankCardNo.setText(bankInfo.getString("CardNumber"));
			// 身份证号设置
			TextView bankIdCard = (TextView) bankView
					.findViewById(R.id.bankIdCard);
			bankIdCard.setText(String.format("身份证号：%s",
					bankInfo.getString("IDCard")));
		}
	}

	/**
	 * Finds the card by MemberBankCardId with a linear scan of bankList and opens
	 * VerifyPhoneActivity with its number, bank name and id. If no entry matches or the JSON read
	 * fails, the org code and card number stay empty strings, and the screen still opens.
	 */
	private void verifyBank(String bankId, String cardname2) {
		// 查找并获取指定的银行卡信息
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
		// 跳转到验证手机号界面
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

		NameValuePair bankIfo = new BasicNameValuePair("bankInfo", findbankInfo);
		Class<?> c = VerifyPhoneActivity.class;
		NameValuePair banknumber = new BasicNameValuePair("banknumber",
				cardnumberString);
		NameValuePair banks = new BasicNameValuePair("bank", cardname);
		NameValuePair bankid = new BasicNameValuePair("bankid", bankId);

		// Sends the extras banknumber (read from the card's Membercardnumber field), bank and
		// bankid.
		IntentUtil.pushActivityAndValues(MyBankListActivity.this, c,
				banknumber, banks, bankid);
	}

	public void setDefaultDialog() {
	}

	private void setDefaultBank(String bankId) {
		// Only sends the request; the views change in SelectBankTask.onPostExecute, and only after
		// the server reports success.
		new SelectBankTask().execute(bankId);
	}

	private void deleteBank(String bankId) {
		final String bankCode = bankId;
		// Nothing is deleted until the user confirms; only the confirm button's listener starts
		// DeleteBankTask.
		AlertDialogUtil.showConfirmDialog(MyBankListActivity.this, "确定删除？",
				null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new DeleteBankTask().execute(bankCode);
					}
				});
	}

	/**
	 * 获取银行卡的界面
	 */
	private ViewGroup getBankView() {
		// 动态生成界面
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(
				R.layout.list_card_info, null);
		return vg;
	}

	/**
	 * Matches views and JSON entries by position, so it relies on setViewValue having added one
	 * child per bankList entry in the same order. Every card is reset to non-default first, and
	 * then the card whose tag equals cardId is marked, so exactly one card ends up highlighted
	 * when the id is present.
	 */
	private void refreshListView(String cardId) throws JSONException {
		int count = rootView.getChildCount();
		for (int i = 0; i < count; i++) {
			JSONObject bankInfo = bankList.getJSONObject(i);
			View child = rootView.getChildAt(i);
			bankInfo.put("IsDefault", "0");
			child.setBackgroundResource(R.mipmap.panel_bank_card);
			if (cardId.equals(child.getTag())) {
				bankInfo.put("IsDefault", "1");
				child.setBackgroundResource(R.mipmap.panel_bank_card_selected);
			}
		}
	}

	/**
	 * Removes the child views whose tag equals cardId; a null id does nothing.
	 */
	private void deleteListView(String cardId) throws JSONException {
		if (cardId != null) {
			int count = rootView.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = rootView.getChildAt(i);
				if (child != null) {
					if (cardId.equals(child.getTag())) {
						rootView.removeViewAt(i);
					}
				}
			}
		}
	}

	/**
	 * 异步任务
	 */
	private class MyBankListTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shadows the outer activity field with the same object typed as Context, for the dialog,
		 * toast and HTTP helpers.
		 */
		private Context mActivity = MyBankListActivity.this;

		/**
		 * Shows a wait dialog on the UI thread; onPostExecute dismisses it on every path.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Runs off the UI thread and posts memberid, the server key pair and bnkListType=ALL. Any
		 * failure, whether in the network call or the JSON parse, is logged and turns into a null
		 * result.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair type = new BasicNameValuePair("bnkListType",
						"ALL");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/BankCarList.ashx",
								uid, key, type);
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
					if (response.getBoolean("status")) {
						bankList = response.getJSONArray("memberBankCard");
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
	 * Asks the server to make one card the member's default and then updates the highlighted card
	 * locally without reloading.
	 */
	private class SelectBankTask extends AsyncTask<String, Integer, JSONObject> {
		private Context mActivity = MyBankListActivity.this;
		private String cardId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stored in a field so onPostExecute, which only receives the response, knows which
			// card to mark.
			cardId = params[0];
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// The card id is sent under the key MemberBankCardId, together with memberid and
				// the server key.
				NameValuePair memberBankCardId = new BasicNameValuePair(
						"MemberBankCardId", cardId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/CityPay/DefaultBank.ashx",
								uid, key, memberBankCardId);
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
					// Only a success status updates the views; otherwise the server's msg is shown
					// and the highlight stays unchanged.
					if (response.getBoolean("status")) {
						refreshListView(cardId);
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
	 * 删除指定的银行卡
	 */
	private class DeleteBankTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts memberid and MemberBankCardId to the delete endpoint; an exception leaves the
		 * result null, which onPostExecute reports as a response error.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair cardid = new BasicNameValuePair(
						"MemberBankCardId", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/BankCardDelete.ashx",
								uid, cardid);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// On success the whole list is fetched again rather than removing the view
						// locally, so the card count label and margins are rebuilt. The server's
						// msg is shown in both cases.
						loadData();
					}
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
