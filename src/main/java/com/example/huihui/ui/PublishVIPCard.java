/*
 * Lets a merchant publish a new VIP card or edit an existing one. The "infokey" extra picks the
 * mode: "1" fills the form from the card JSON in the "card" extra and shows the member and grade
 * buttons, while other values show an empty form. Tapping the shop field runs shopTask, which
 * fetches the merchant's shops and opens SelectShop for a result. onActivityResult writes the
 * chosen shops back into the form. Submitting checks the three fields and posts them through
 * LoadDataTask. On success it offers grade setup after an "add", or closes the screen after a
 * "modify".
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PublishVIPCard extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PublishTicket";
	private EditText etTitle;
	private EditText etDetail;
	private EditText etShop;
	private Button btnSubmit;
	private Button btnVipMember;
	private Button btnSetGrade;

	/**
	 * Card parsed from the "card" extra; assigned only in edit mode, and read later for its
	 * "cardId".
	 */
	private JSONObject item;
	private Activity mActivity = this;

	/**
	 * Comma-joined shop ids sent as merchantShopId; built from the card in init, then replaced
	 * wholesale by a SelectShop result.
	 */
	private String shopIds = "";
	private String shopNames = "";
	/**
	 * Set to 101 just before shopTask runs; shopTask passes it as the request code, and
	 * onActivityResult matches it.
	 */
	private int reqCode;
	private String card;
	/**
	 * Mode flag from the launching intent: init treats "1" as edit, and onClick sends "add" only
	 * for "0".
	 */
	private String infokey;
	private TextView txtTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vip_card);
		setTitleColor();
		setBackButtonListener();
		setView();

		// init must run first, because it assigns infokey and every view used below.
		init();
		if(infokey.equals("1")){
			btnSubmit.setText("保存");
		}
		etShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 101;
				new shopTask().execute("");
			}
		});
		
		btnVipMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is made visible only in edit mode, where item holds the parsed card.
				// If "cardId" is missing, null is passed on.
				String cardId = null;
				try {
					cardId = item.getString("cardId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NameValuePair CardId = new BasicNameValuePair("cardId", cardId);
				IntentUtil.pushActivityAndValues(mActivity,MyCardMember.class, CardId);
			}
		});
		
		btnSetGrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,MyCardGradeList.class);
			}
		});
		
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each check stops at the first empty field, in the order title, detail, shop, so only one
		// toast shows.
		try {
			String title = etTitle.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showLongToast("请填写会员卡标题");
				return;
			}
			String detail = etDetail.getText().toString().trim();
			if (TextUtils.isEmpty(detail)) {
				showLongToast("请填写会员卡的详细说明");
				return;
			}
			// The shop field is filled only by init or by a SelectShop result, so a non-empty
			// value means shopIds was set with it.
			String shop = etShop.getText().toString().trim();
			if (TextUtils.isEmpty(shop)) {
				showLongToast("请选择会员卡可适用店铺");
				return;
			}
			String type = null;
			String cardId = null;
			// For "0" a new card is sent with an empty id; for any other value the existing card's
			// id is sent with type "modify".
			if(infokey.equals("0")){
				type = "add";
				cardId = "";
			}
			else{
				type = "modify";
				cardId = item.getString("cardId");
			}
			
			String merchantId = this.getSharedPreferenceValue("MerchantId");
			// Argument order must match the params indices read in LoadDataTask: title, detail,
			// merchant, shop ids, type, card id.
			new LoadDataTask().execute(title, detail, merchantId, shopIds, type, cardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		infokey = getIntent().getStringExtra("infokey");
		etTitle = (EditText) findViewById(R.id.etTitle);
		etDetail = (EditText) findViewById(R.id.etDetail);
		etShop = (EditText) findViewById(R.id.etShop);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnVipMember = (Button) findViewById(R.id.btnVipMember);
		btnSetGrade = (Button) findViewById(R.id.btnSetGrade);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		if(infokey.equals("1")){
			//编辑会员
			btnVipMember.setVisibility(View.VISIBLE);
			btnSetGrade.setVisibility(View.VISIBLE);
			txtTitle.setText("编辑会员卡");
			card = getIntent().getStringExtra("card");
			try {
				item = new JSONObject(card);
				etTitle.setText(item.getString("cardTitle"));
				etDetail.setText(item.getString("description"));
				JSONArray shopList = item.getJSONArray("VoucherMctShopList");
				// The separator is appended only when another shop follows. For example, shops A
				// (id 7) and B (id 9) give shopNames "A,B" and shopIds "7,9".
				for(int i=0;i<shopList.length();i++){
					JSONObject shop = shopList.getJSONObject(i);
					if(i+1<shopList.length()){
						shopNames += shop.getString("MctShopName")+",";
						shopIds += shop.getString("MctShopID")+",";
					}
					else{
						shopNames += shop.getString("MctShopName");
						shopIds += shop.getString("MctShopID");
					}
				}
				etShop.setText(shopNames);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			btnVipMember.setVisibility(View.GONE);
			btnSetGrade.setVisibility(View.GONE);
			txtTitle.setText("发布会员卡");
		}
	}

	/**
	 * Called from LoadDataTask after a successful add, so it first checks that the activity is not
	 * finishing before showing a window.
	 */
	private void showDialog() {
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
					.create();
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			// The custom layout is set after show(), because AlertDialog installs its own content
			// when it is first shown.
			conflictBuilder.getWindow().setContentView(layout);
			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			title.setText("设置会员卡等级?");
			// The transaction dialog layout is reused as a plain yes/no prompt, so its merchant,
			// shop and amount rows are hidden.
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			btnCancel.setText("下次再说");
			btnSubmit.setText("立即设置");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					// Opens the grade list without finishing, so this screen stays on the back
					// stack.
					IntentUtil.pushActivity(mActivity, MyCardGradeList.class);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * Any non-null result intent for code 101 is applied; resultCode is not checked. Only shopIds
	 * and the field text change; shopNames keeps its init value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String Shop = null;
		String ShopId = null;
		if (intent != null) {
			Shop = intent.getStringExtra("ShopName");
			ShopId = intent.getStringExtra("ShopId");
		}
		switch (requestCode) {
		case 101:
			if (intent != null) {
				shopIds = ShopId;
				etShop.setText(Shop);
			}
			break;
		}
	}

	/**
	 * Fetches the merchant's shop list on a background thread, then hands it to SelectShop as a
	 * JSON string.
	 */
	private class shopTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String merchantId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "MerchantId");
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair MerchantId = new BasicNameValuePair("merchantId", merchantId);
				// Any network or parse failure lands in the catch below, leaving json null.
				String res = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantShopDrp.ashx",uid, key, MerchantId);
				json = new JSONObject(res);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response means the request or the JSON parse failed, so a generic error toast
			// is shown instead of server text.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						JSONArray shopList = response.getJSONArray("merchantShopDrpInfo");
						String tmp = shopList.toString();
						// The shop array travels as a string extra, which SelectShop receives
						// under "itemArray".
						NameValuePair itemArray = new BasicNameValuePair("itemArray", tmp);
						IntentUtil.pushActivityForResult(mActivity, SelectShop.class, reqCode, itemArray);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Posts the card form to the publish endpoint. params must hold exactly six values in the
	 * order built by onClick.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair title = new BasicNameValuePair("cardTitle",params[0]);
				NameValuePair description = new BasicNameValuePair("description",params[1]);
				NameValuePair merchantId = new BasicNameValuePair("merchantId",params[2]);
				NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId",params[3]);
				// The amount is always sent empty from this screen.
				NameValuePair amount = new BasicNameValuePair("amount","");
				NameValuePair type = new BasicNameValuePair("type",params[4]);
				NameValuePair vipCardId = new BasicNameValuePair("vipCardId",params[5]);
				String res = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/PubVIPCard.ashx",uid, merchantId, title, description,merchantShopId,amount,type,vipCardId);
				json = new JSONObject(res);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Checks the same flag as onClick: a new card leads to the grade prompt,
						// and an edited card simply closes.
						if(infokey.equals("0")){
							showDialog();
						}
						else{
							finish();
						}
					} else {
						// On a false status the server's "msg" is shown and the form stays open
						// for another try.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Posts params[0] as voucherId to the delete endpoint with the member id and server key, and
	 * finishes the screen on success.
	 */
	private class DelDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair voucherId = new BasicNameValuePair("voucherId",params[0]);
				String res = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/VoucherDelete.ashx",uid, key, voucherId);
				json = new JSONObject(res);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
