package com.example.huihui.walletgold;

import android.app.Activity;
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
import com.example.huihui.ui.AddSuccessActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包转出到余额：type 为 0 粉丝钱包、1 赛马钱包、2 游戏钱包，num 为可转出的限额
 */
public class TurnOutActivity extends BaseActivity {

	private static final String TAG = "TurnOutActivity";
	/** 各钱包在服务器上的 Type（MyBalance.ashx 所用），按 type 取 */
	private static final String[] WALLET_TYPES = { "2", "1", "3" };
	private static final String[] WALLET_NAMES = { "粉丝钱包", "赛马钱包", "游戏钱包" };
	private Activity mActivity = this;
	private TextView txtBalance;
	private EditText numEdit;
	private Button btnTurnOut;
	private String limit, walletType, balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn_out);
		setTitleColor();
		setBackButtonListener();
		limit = getIntent().getStringExtra("num");
		int type = Integer.parseInt(getIntent().getStringExtra("type"));
		walletType = WALLET_TYPES[type];
		((TextView) findViewById(R.id.turn_out_wallet)).setText(WALLET_NAMES[type] + "余额(元)");
		txtBalance = (TextView) findViewById(R.id.turn_out_balance);
		numEdit = (EditText) findViewById(R.id.turn_out_num);
		if (limit != null) {
			numEdit.setHint("本次最多能转出" + limit + "元");
		}
		btnTurnOut = (Button) findViewById(R.id.btn_turn_out);
		btnTurnOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = numEdit.getText().toString().trim();
				if (TextUtils.isEmpty(money) || !CommonUtil.isNumber(money) || Double.parseDouble(money) <= 0) {
					showLongToast("请输入转出金额");
				} else if (balance != null && Double.parseDouble(money) > Double.parseDouble(balance)) {
					showLongToast("转出金额不能大于钱包余额");
				} else if (limit != null && Double.parseDouble(money) > Double.parseDouble(limit)) {
					showLongToast("您最多只能转出" + limit + "元");
				} else {
					btnTurnOut.setEnabled(false);
					new TurnOutTask().execute(money);
				}
			}
		});
		new BalanceTask().execute();
	}

	/** 钱包余额 */
	private class BalanceTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair type = new BasicNameValuePair("Type", walletType);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/MyBalance.ashx", uid, type);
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
						balance = response.getString("Balance");
						txtBalance.setText(balance);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/** 转出到余额 */
	private class TurnOutTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair type = new BasicNameValuePair("Type", walletType);
				NameValuePair amount = new BasicNameValuePair("Amount", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/TurnOut.ashx", uid, type, amount);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			btnTurnOut.setEnabled(true);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					mActivity.finish();
					NameValuePair tip = new BasicNameValuePair("tip", response.getString("msg"));
					IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, tip);
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
