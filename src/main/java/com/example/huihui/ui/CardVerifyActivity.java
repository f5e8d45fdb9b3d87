/*
 * Shows a bank card passed in as JSON and lets the member submit a verification amount for it.
 * onCreate parses the "bankInfo" extra, fills the views, and keeps the card id and the org code. A
 * click checks the input, maps the org code to a display name and starts VerifyCardTask.
 * VerifyCardTask shows a wait dialog, posts the member id, a server key, the amount and the card
 * id, and on success opens the phone verification screen with the card name before closing this
 * one.
 */
package com.example.huihui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CardVerifyActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "CardVerifyActivity";
	private String bankids;
	/**
	 * Maps server status codes to display labels. It is filled once by the static initializer, and
	 * an unmapped status shows as "当前状态：null".
	 */
	private static Map<String, String> cardStatusMap = new HashMap<String, String>();
	private String bankId;
	private EditText txtVerifyAmount;
	private String cardname;
	private JSONObject bankInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_verify);
		setTitleColor();
		setBackButtonListener();
		setView();

		try {
			Intent intent = this.getIntent();
			// Any missing key throws JSONException, which is only logged. Fields assigned after
			// the failing line, such as bankId and bankids, stay null.
			bankInfo = new JSONObject(intent.getStringExtra("bankInfo"));
			TextView bandCardNo = (TextView) findViewById(R.id.bandCardNo);
			bandCardNo.setText(bankInfo.getString("CardNumber"));
			TextView bankStation = (TextView) findViewById(R.id.bankStation);
			bankStation.setText(bankInfo.getString("BranchName"));
			TextView idcardNo = (TextView) findViewById(R.id.idcardNo);
			idcardNo.setText("身份证号：" + bankInfo.getString("IDCard"));
			TextView cardStatus = (TextView) findViewById(R.id.cardStatus);
			cardStatus.setText("当前状态：" + cardStatusMap.get(bankInfo.getString("Status")));

			// bankId is sent as memberBankCardId; bankids, the org code, only selects the display
			// name in onClick.
			bankId = bankInfo.getString("MemberBankCardId");
			bankids = bankInfo.getString("OrgCode");
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		txtVerifyAmount = (EditText) findViewById(R.id.txtVerifyAmount);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	static {
		cardStatusMap.put("PaySucc", "付款成功");
		cardStatusMap.put("VerificationSucc", "验证成功");
		cardStatusMap.put("Fail", "验证失败");
		cardStatusMap.put("Locked", "锁定");
		cardStatusMap.put("Verification", "验证中");
	}

	@Override
	public void onClick(View v) {
		String verifyAmount = txtVerifyAmount.getText().toString().trim();
		// Stays empty when the org code matches none of the codes listed below.
		String name = "";
		if (TextUtils.isEmpty(verifyAmount)) {
			showLongToast("请输入验卡金额");
		} else {
			// Each branch is an independent check, but the codes are distinct, so at most one
			// assigns; for example, "0102" sets the name from that block.
			if (bankids.equals("0100")) {
				name="中国邮政储蓄银行储蓄卡";
			}
			if (bankids.equals("0102")) {
				name="中国工商银行储蓄卡";
			}
			if (bankids.equals("0103")) {
				name="中国农业银行储蓄卡";
			}
			if (bankids.equals("0104")) {
				name="中国银行储蓄卡";
			}
			if (bankids.equals("0105")) {
				name="中国建设银行储蓄卡";
			}
			if (bankids.equals("0302")) {
				name="中信银行储蓄卡";
			}
			if (bankids.equals("0303")) {
				name="中国光大银行储蓄卡";
			}
			if (bankids.equals("0305")) {
				name="中国民生银行储蓄卡";
			}
			if (bankids.equals("0306")) {
				name="广发银行储蓄卡";
			}
			if (bankids.equals("0308")) {
				name="招商银行储蓄卡";
			}
			if (bankids.equals("0309")) {
				name="兴业银行储蓄卡";
			}
			// Stored in a field because VerifyCardTask reads it later, in onPostExecute, to pass
			// as the "bank" extra.
			cardname = name;
			new VerifyCardTask().execute(verifyAmount);
			
		}
	}

	private class VerifyCardTask extends AsyncTask<String, Integer, JSONObject> {

		private CardVerifyActivity mActivity = CardVerifyActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog opens before the request and is dismissed first thing in
			// onPostExecute, whatever the outcome.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// params[0] is the trimmed amount from the input box, already checked to be
				// non-empty.
				NameValuePair playMoney = new BasicNameValuePair("playMoney", params[0]);
				NameValuePair memberBankCardId = new BasicNameValuePair("memberBankCardId", bankId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/BankCardVerification.ashx", uid,
						key, playMoney, memberBankCardId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Null covers both network failures and unparsable responses, which doInBackground
			// only logs.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the next screen is started before this one finishes, so the user
					// does not return here with Back.
					if (response.getBoolean("status")) {
						Intent intent = new Intent();
						intent.putExtra("bank", cardname);
						intent.setClass(mActivity, VerifyPhoneActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
					// Runs for both outcomes, so the server message is shown on success as well as
					// on failure.
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				} catch (JSONException e) {
					// The exception's own message is shown to the user; the full error is logged
					// as well.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}

	}

}
