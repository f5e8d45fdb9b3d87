/*
 * Lets a member convert part of a gold balance into account balance. LoadDataTask posts the member
 * id and, on a true status, stores the price in goldmoney and the balance in goldnum, then shows
 * the balance and sets the input hint. The text watcher previews the converted value from those
 * two fields. The convert button checks the input against goldnum, then SellDataTask posts the
 * amount with the stored price. Both fields stay null until the load succeeds, so the preview and
 * the button do nothing before then.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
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
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.text.DecimalFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SellGoldActivity extends BaseActivity{
	private final String TAG = SellGoldActivity.class.getSimpleName();
	private Activity mActivity = this;
	private EditText num_edit;// 兑换金额
	private Button btn_rechange,record_btn,goldrecords_btn;// 兑换
	private TextView goldnum_txt,remark_txt;
	/**
	 * Stay null until LoadDataTask gets a true status; the watcher and the convert button test for
	 * null before using either.
	 */
	private String goldnum,goldmoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_gold);
		setBackButtonListener();
		goldnum_txt = (TextView) findViewById(R.id.goldnum_txt);
		record_btn = (Button)findViewById(R.id.records);
		record_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, TransactionRecordActivity.class);
			}
		});
		goldrecords_btn = (Button)findViewById(R.id.gold_records);
		goldrecords_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, GoldRecordsActivity.class);
			}
		});
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		num_edit = (EditText)findViewById(R.id.num_edit);
		num_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Clears the preview for empty or non-numeric text and while the price has not
				// loaded yet.
				if (str.equals("") || goldmoney == null || !CommonUtil.isNumber(str))
					remark_txt.setText("");
				else{
					// Preview is 0.001 × amount × price. For example, 500 entered with a price of
					// 300 gives 0.001*500*300 = 150, shown as "150.00" by the 0.00 pattern.
					Double xxl= 0.001*Double.parseDouble(s.toString())*Double.parseDouble(goldmoney);
					DecimalFormat df1 = new DecimalFormat("0.00");
					remark_txt.setText("折合账户余额" + df1.format(xxl) + "元");
				}
			}

		});
		btn_rechange = (Button) findViewById(R.id.btn_rechange);
		btn_rechange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String num = num_edit.getText().toString();
				// Taps are ignored silently while the input is empty or non-numeric, or before the
				// balance has loaded.
				if (num.equals("") || goldnum == null || !CommonUtil.isNumber(num))
					return;
				// Compared as doubles, so an amount equal to the balance is allowed; a larger one
				// only shows a toast and sends nothing.
				if (Double.parseDouble(num) > Double.parseDouble(goldnum))
					ToastUtil.showShortToast(mActivity, "您还没有那么多黄金可兑换，请玩游戏获取呦！");
				else {
					new SellDataTask().execute(num);
					// Disabled while the request runs so repeated taps cannot submit twice;
					// onPostExecute re-enables it on a network failure or a false status, and
					// closes the screen on success.
					btn_rechange.setEnabled(false);
				}
			}
		});
		// Starts fetching price and balance; the listeners set up above stay inert until this
		// returns.
		loadData();
	}
	public void loadData() {
		new LoadDataTask().execute();// -->doinBack
	}

	private class SellDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// 组装数据
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid", mid);
				// GoldNums is the raw text the user typed; the price sent is the one loaded
				// earlier, not fetched again.
				NameValuePair goldnum = new BasicNameValuePair("GoldNums", params[0]);
				NameValuePair goldprice = new BasicNameValuePair("GoldPrice", goldmoney);
				String url = "http://203.0.113.1:8010/Bonus/SubmitSell.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url, memberid,goldnum,goldprice);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				btn_rechange.setEnabled(true);
			} else {
				try {
					// On a true status the activity is finished first, then the server's msg is
					// shown.
					if (response.getBoolean("status")) {
						
						mActivity.finish();
						ToastUtil.showLongToast(mActivity,response.getString("msg") );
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
	/**
	 * 加载数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// 组装数据
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid", mid);
				String url = "http://203.0.113.1:8010/Bonus/SellLoad.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url,memberid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// On a null response nothing changes, so the fields stay null and the screen stays
			// inert.
			if (response == null) {
			} else {
				try {
					if (response.getBoolean("status")) {
						goldmoney = response.getString("goldprice");
						goldnum = response.getString("goldsum");
						goldnum_txt.setText(goldnum);
						num_edit.setHint("此次最多兑换"+goldnum+"毫克黄金");
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
