/*
 * Shows a business-details form prefilled from the JSON in the "registInfo" intent extra and
 * submits it to the server. onCreate parses that extra into registInfo and merchantId, which the
 * click handler and the background task read later. A click on the verify button checks the fields
 * in a fixed order and stops at the first bad one. If all pass, LoadDataTask posts them with the
 * member id and a server key. On a true "status" reply it opens ReceiveMoneyAccount and passes
 * registInfo on.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CheckPhoneAndEmail;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuisnessInfo extends BaseActivity implements
		OnClickListener {
	/**
	 * Kept as a field so the inner AsyncTask can use the activity as its Context for preferences,
	 * HTTP, dialogs and toasts.
	 */
	private Activity mActivity = this;
	private EditText business_licence_number, legal_person, authority_person,
			authority_email, legal_person_number;
	/**
	 * Starts as an empty object, so if parsing the extra throws JSONException,
	 * registInfo.toString() in onPostExecute still has a value.
	 */
	private JSONObject registInfo = new JSONObject();
	private String merchantId;
	private static String TAG = BuisnessInfo.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buisness_info);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must run before the setText calls below, because it binds the EditText fields they
		// write to.
		init();
		String registInfoStr = getIntent().getStringExtra("registInfo");
		try {
			// Keys are read in order with getString, which throws on a missing key. If
			// "MerchantId" is absent, merchantId stays null and none of the fields is prefilled.
			registInfo = new JSONObject(registInfoStr);
			merchantId = registInfo.getString("MerchantId");
			business_licence_number.setText(registInfo
					.getString("BusinessLicense"));
			legal_person.setText(registInfo.getString("Legal"));
			authority_person.setText(registInfo
					.getString("OfficialContacts"));
			authority_email.setText(registInfo.getString("OfficialMail"));
			legal_person_number.setText(registInfo
					.getString("OfficialContactsPhone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: licence, legal person, phone, official contact, email. Each failure
		// shows one toast and returns, so the task starts only when every check passes.
		String business_number = business_licence_number.getText()
				.toString().trim();
		if (TextUtils.isEmpty(business_number)) {
			showLongToast("请输入营业执照号");
			return;
		}
		String legal_personName = legal_person.getText().toString().trim();
		if (TextUtils.isEmpty(legal_personName)) {
			showLongToast("请输入法人代表");
			return;
		}
		String legal_personNumber = legal_person_number.getText()
				.toString().trim();
		if (TextUtils.isEmpty(legal_personNumber)) {
			showLongToast("请输入法人手机");
			return;
		} else if (legal_personNumber.length() != 11) {
			showLongToast("请输入正确的法人手机号码");
			return;
		}
		String authority_personName = authority_person.getText()
				.toString().trim();
		if (TextUtils.isEmpty(authority_personName)) {
			showLongToast("请输入官方联系人");
			return;
		}
		String authorityEmail = authority_email.getText().toString().trim();
		if (TextUtils.isEmpty(authorityEmail)) {
			showLongToast("请输入官方邮箱");
			return;
		}
		if (!CheckPhoneAndEmail.checkEmail(authorityEmail)) {
			showLongToast("请输入正确的邮箱地址");
			return;
		}
		// The argument order fixes the params indices in doInBackground: 0 merchantId, 1 licence,
		// 2 legal name, 3 contact name, 4 phone (sent as officialContactsPhone), 5 email.
		new LoadDataTask()
				.execute(merchantId, business_number, legal_personName,
						authority_personName, legal_personNumber,
						authorityEmail);

	}

	private void init() {
		business_licence_number = (EditText) findViewById(R.id.business_licence_number);
		legal_person = (EditText) findViewById(R.id.legal_person);
		authority_person = (EditText) findViewById(R.id.authority_person);
		authority_email = (EditText) findViewById(R.id.authority_email);
		legal_person_number = (EditText) findViewById(R.id.legal_person_number);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if any step below throws, and onPostExecute reads null as a failed
			// response.
			JSONObject json = null;
			try {
				// 注意捕获Exception，避免一次请求失败直接导致整个请求流程对象全体崩溃
				// MemberId
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantID = new BasicNameValuePair("merchantID",
						params[0]);
				NameValuePair businessLicense = new BasicNameValuePair(
						"businessLicense", params[1]);
				// This form does not collect tax certificate, treasurer, treasurer phone or fax,
				// so those are posted as empty strings.
				NameValuePair taxCertificate = new BasicNameValuePair(
						"taxCertificate", "");
				NameValuePair legal = new BasicNameValuePair("legal",
						params[2]);
				NameValuePair officialContacts = new BasicNameValuePair(
						"officialContacts", params[3]);
				NameValuePair officialContactsPhone = new BasicNameValuePair(
						"officialContactsPhone", params[4]);
				NameValuePair treasurer = new BasicNameValuePair("treasurer",
						"");
				NameValuePair treasurerPhone = new BasicNameValuePair(
						"treasurerPhone", "");
				NameValuePair fax = new BasicNameValuePair("fax", "");
				NameValuePair officialMail = new BasicNameValuePair(
						"officialMail", params[5]);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MerchantAddStep2.ashx",
								uid,
								key,
								merchantID,
								businessLicense,
								taxCertificate,
								legal,
								officialContacts,
								officialContactsPhone,
								treasurer,
								treasurerPhone,
								fax,
								officialMail);
				// A reply that is not valid JSON throws here and is caught below, so the task
				// returns null.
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
				return;
			} else {
				try {
					// A missing or non-boolean "status" throws JSONException, which is only
					// printed, so the user sees no message.
					if (response.getBoolean("status")) {
						// Forwards the registInfo JSON string as the "registInfo" extra for the
						// next activity.
						NameValuePair RegistInfo = new BasicNameValuePair(
								"registInfo", registInfo.toString());
						IntentUtil.pushActivityAndValues(mActivity,
								ReceiveMoneyAccount.class, RegistInfo);

					} else {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
