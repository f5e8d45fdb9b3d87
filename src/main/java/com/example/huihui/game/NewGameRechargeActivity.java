package com.example.huihui.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.example.huihui.adapter.NewGameRechargeAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.AddSuccessActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.GridInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给自己绑定的游戏ID充值：选数量，从游戏账户扣等额游戏币
 */
public class NewGameRechargeActivity extends BaseActivity {

	private static final String TAG = "NewGameRechargeActivity";
	/** 可选的充值数量 */
	private static final String[] COUNTS = { "10", "20", "50", "100", "200", "500" };
	private Activity mActivity = this;
	private String gameCategoryId, balancename, gameid, balance;
	private TextView txtBalance;
	private Button btnRecharge;
	private List<GridInfo> counts = new ArrayList<GridInfo>();
	private NewGameRechargeAdapter mAdapter;
	private int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_game_recharge);
		setTitleColor();
		setBackButtonListener();
		gameCategoryId = getIntent().getStringExtra("gameCategoryId");
		balancename = getIntent().getStringExtra("balancename");
		gameid = getIntent().getStringExtra("gameid");
		((TextView) findViewById(R.id.recharge_gameid)).setText("游戏ID：" + gameid);
		txtBalance = (TextView) findViewById(R.id.recharge_balance);
		for (int i = 0; i < COUNTS.length; i++) {
			counts.add(new GridInfo(COUNTS[i] + balancename, i == selected));
		}
		GridView grid = (GridView) findViewById(R.id.recharge_grid);
		mAdapter = new NewGameRechargeAdapter(this, counts);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				counts.set(selected, new GridInfo(counts.get(selected).getTitle(), false));
				counts.set(position, new GridInfo(counts.get(position).getTitle(), true));
				selected = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (balance == null) {
					showLongToast(mActivity.getString(R.string.message_response_error));
					new BalanceTask().execute();
				} else if (Double.parseDouble(COUNTS[selected]) > Double.parseDouble(balance)) {
					showLongToast("游戏账户余额不足");
				} else {
					btnRecharge.setEnabled(false);
					new RechargeTask().execute(COUNTS[selected]);
				}
			}
		});
		new BalanceTask().execute();
	}

	/** 游戏账户余额 */
	private class BalanceTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MyGaneYueInfo.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						balance = response.getString("Balance");
						txtBalance.setText("游戏账户余额：" + balance);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/** 充值到自己的游戏ID */
	private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair gid = new BasicNameValuePair("gameCategoryId", gameCategoryId);
				NameValuePair count = new BasicNameValuePair("count", params[0]);
				NameValuePair type = new BasicNameValuePair("type", balancename);
				NameValuePair target = new BasicNameValuePair("targetGameId", gameid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HLChess/Game/Recharge.ashx", uid, gid, count, type, target);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			btnRecharge.setEnabled(true);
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
