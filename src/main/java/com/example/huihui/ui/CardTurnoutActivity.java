/*
 * Lets a member transfer part of a card's balance out, and shows the points the typed amount will
 * cost. Each time the screen resumes, BanlceDataTask loads the balance, a description and the
 * points held into the fields amount, desc and jifen and into the views. Each edit of the amount
 * box posts the text to IntegralDataTask, which stores the server's points figure in integrals.
 * The submit button checks the input against amount, then CardGetDataTask posts the amount
 * together with integrals. On success this screen closes and a success screen opens. All shared
 * fields are written only in onPostExecute, on the main thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡余额转出界面
 */
public class CardTurnoutActivity extends BaseActivity {

	private Button btn_rechange;
	/**
	 * Kept as a field so anonymous listeners and the inner tasks can pass the activity as a
	 * Context without qualifying this.
	 */
	private Activity mActivity = this;
	private TextView remark_txt, amount_txt;
	private EditText numedit;
	private TextView integral_txt, jifen_remark;
	private final String TAG = "CardTurnoutActivity";
	/**
	 * amount, desc and jifen are set only when a balance response has status true. amount stays
	 * null until then, and the click handler uses that null to tell whether the balance has
	 * loaded.
	 */
	private String desc, amount, jifen, recordId;
	/**
	 * Holds the points figure from the last IntegralDataTask that completed with status true. It
	 * is reset to "0" on status false and sent unchanged as the Jifen parameter of the transfer.
	 */
	private String integrals = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_turnout);
		setBackButtonListener();
		setTitleColor();
		// Null if the launching intent has no "recordId" extra; it is sent as vipCardRecordId by
		// both the balance request and the transfer request.
		recordId = this.getIntent().getStringExtra("recordId");
		amount_txt = (TextView) findViewById(R.id.amount_txt);
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		numedit = (EditText) findViewById(R.id.num_edit);
		btn_rechange = (Button) findViewById(R.id.btn_rechange);
		integral_txt = (TextView) findViewById(R.id.integral);
		jifen_remark = (TextView) findViewById(R.id.integral_txt);
		numedit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every change, deletions included, starts a separate request with the box's
					// full current text.
					new IntegralDataTask().execute(s.toString());
				}
			});
		btn_rechange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String moneys = numedit.getText().toString();
				if (moneys.equals("")) {
					ToastUtil.showShortToast(mActivity, "请输入转出金额");
				} else if (amount == null) {
					new BanlceDataTask().execute();
				} else if (Double.parseDouble(moneys) > Double.parseDouble(amount)) {
					dialog(amount);
				}else{
					// Disabled until CardGetDataTask either re-enables it on failure or closes the
					// screen, which blocks duplicate transfers while one is in flight.
					btn_rechange.setEnabled(false);
					new CardGetDataTask().execute(moneys,integrals);
				}
			}
		});
	}

	/**
	 * 提示最多可转出的金额
	 * 
	 * @param money
	 */
	protected void dialog(String money) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 5);
		builder.setMessage("您最多只能转出" + money + "元到游戏账户。");
		builder.setTitle("提示");
		// Both buttons only close the dialog; the transfer is not submitted from here.
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the balance, points and hint refresh after
		// the user leaves and comes back.
		new BanlceDataTask().execute();
	}

	/**
	 * Asks the server how many points a given amount costs; params[0] is the raw text of the
	 * amount box.
	 */
	private class IntegralDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair amount = new BasicNameValuePair("amount", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/CalculateJifen.ashx", amount);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						integrals = response.getString("jiFen");
						// This local desc shadows the field, so the balance description stored by
						// BanlceDataTask is left unchanged.
						String desc = response.getString("Desc");
						// Skipped until points are loaded. For example, with jifen "100" and a
						// required "120", the label reads "积分不足" instead of the server
						// description. Only the label changes.
						if(jifen != null && Double.valueOf(integrals)>Double.valueOf(jifen)){
							jifen_remark.setText("积分不足");
						}else{
							jifen_remark.setText(desc);
						}
					} else {
						integrals = "0";
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 获取余额
	 * 
	 */
	private class BanlceDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair vrid = new BasicNameValuePair("vipCardRecordId", recordId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/VIPRPToMemInfo.ashx", uid, vrid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// The server's HongBaoBalance becomes the upper limit checked by the
						// submit button and shown in the input hint.
						amount = response.getString("HongBaoBalance");
						desc = response.getString("Desc");
						jifen = response.getString("jiFen");
						amount_txt.setText(amount);
						remark_txt.setText(desc);
						integral_txt.setText(jifen);
						numedit.setHint("本次最多能转出"+amount+"元");
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Performs the transfer; params[0] is the amount text and params[1] is the points figure.
	 */
	private class CardGetDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair vrid = new BasicNameValuePair("vipCardRecordId", recordId);
				NameValuePair jifens = new BasicNameValuePair("Jifen", params[1]);
				NameValuePair amount = new BasicNameValuePair("Amount", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/VIPRPToMemAccount.ashx", uid, amount,
						vrid, jifens);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response means the request or the JSON parsing failed; the button is
			// re-enabled for a retry, and no message is shown.
			if(response==null){
				btn_rechange.setEnabled(true);
			}else{
				try {
					if (response.getBoolean("status")) {
						// 提示操作成功
						mActivity.finish();
							NameValuePair remark = new BasicNameValuePair("tip", response.getString("msg"));
							IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, remark);
					} else {
						btn_rechange.setEnabled(true);
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
