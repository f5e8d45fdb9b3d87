/*
 * Lets the member turn a typed count into a game-currency order. onCreate shows the balance passed
 * in the intent and starts BanlceDataTask, which posts the stored member id and shows the returned
 * Desc text in remark_txt. The recharge button posts the typed count through CardandAcerOrderTask.
 * On success, the order fields from the reply are handed to AcerorCardOrderActivity and this
 * screen closes. Both tasks read the member id from shared preferences on the background thread
 * and touch views only in onPostExecute.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.my.AcerorCardOrderActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏银充值
 *
 */
public class GameRechargeActivity extends BaseActivity {
	/**
	 * Kept so the anonymous listeners and inner tasks can use this activity as their Context.
	 */
	private Activity mActivity = this;
	private final String TAG= "GameRechargeActivity";
	private TextView amount_txt,remark_txt ;
	private EditText numedit;
	private Button btn_rechange;
	private String amount,desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_recharge);
		setTitleColor();
		setBackButtonListener();
		// Shown exactly as received; getStringExtra gives null when the starting intent did not
		// set the balance extra.
		this.amount = getIntent().getStringExtra("balance");


		amount_txt = (TextView) findViewById(R.id.amount_txt);
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		numedit= (EditText) findViewById(R.id.num_edit);
		btn_rechange = (Button) findViewById(R.id.btn_rechange);

		amount_txt.setText(this.amount);

		btn_rechange.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String moneys = numedit.getText().toString();
				// Only empty text is rejected here; the input goes out as typed, with no numeric
				// or range check in this code.
				if(moneys.equals("")) {
					ToastUtil.showShortToast(mActivity, "请输入充值数量");
				}else {
					// Stays disabled until CardandAcerOrderTask.onPostExecute enables it again, so
					// a second tap cannot start another order while one is in flight.
					btn_rechange.setEnabled(false);
					CardandAcerOrderTask task= new CardandAcerOrderTask();
					task.execute(moneys);
				}
			}
		});

		// Its result only fills remark_txt. A failed fetch leaves that text unchanged and shows no
		// message, because onPostExecute skips a null response.
		BanlceDataTask task= new BanlceDataTask();
		task.execute();
	}

	/**
	 * 提示最多可转出到游戏账户的金额
	 */
	protected void dialog(String money) {
		// Both buttons only dismiss the dialog; neither starts any action.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("您最多只能转出"+money+"元到游戏账户。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class BanlceDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject response = null;
			try {
				// Any exception, including a reply that is not valid JSON, is logged and leaves
				// response null.
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// Parameter names are sent exactly as written, and their casing differs between
				// the requests in this document (MemberID here, memberId for the order).
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MyGaneYueInfo.ashx", uid);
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
					// getBoolean throws JSONException when status is missing or not a boolean; the
					// catch below only prints the trace.
					if (response.getBoolean("status")) {
						desc=response.getString("Desc");
						remark_txt.setText(desc);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private class CardandAcerOrderTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				// args[0] is the raw text taken from numedit in the click listener.
				NameValuePair count = new BasicNameValuePair("count", args[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/GameAccount/AddOrder.ashx", uid,count);
				response = new JSONObject(resJson);


			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Runs before the response is checked, so the button comes back on every outcome,
			// including a null response.
			btn_rechange.setEnabled(true);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						mActivity.finish();
						// Each reply field becomes a named extra. A missing field throws
						// JSONException, and the catch below shows its message as a toast.
						NameValuePair ordernum = new BasicNameValuePair("OrderNumber", response.getString("orderNumber"));
						NameValuePair ordername = new BasicNameValuePair("OrderName", response.getString("orderSubject"));
						NameValuePair Original = new BasicNameValuePair("Original", response.getString("originalUnitPrice"));
						NameValuePair Present = new BasicNameValuePair("Present", response.getString("unitPrice"));
						NameValuePair Number = new BasicNameValuePair("Number", response.getString("count"));
						NameValuePair Total = new BasicNameValuePair("Total", response.getString("orderPrice"));
						// A fixed label, not read from the reply.
						NameValuePair nicheng = new BasicNameValuePair("gname", "游戏币购买");
						IntentUtil.pushActivityAndValues(mActivity, AcerorCardOrderActivity.class, ordernum, ordername, Original, Present, Number, Total,nicheng);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}

			} else {
				// Null means the request or the JSON parsing failed in doInBackground.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}



}
