/*
 * Shows the agent-purchase screen. It reads the unit price, price difference, category id, status
 * and remark from the launching intent, lets the user pick one to three years, and keeps the
 * confirm button's label in step with the computed total. The radio listener writes the chosen
 * year count into counts. The confirm click hands counts to AgentOrderTask together with cid and
 * status. The task posts the order on a background thread and, on success, closes this screen and
 * opens AgentOrderActivity with the order details from the response.
 */
package com.example.huihui.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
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
 * 代理购买界面
 *
 */
public class PurchasingAgentActivity extends BaseActivity {

	private static final String TAG = "PurchasingAgentActivity";
	private Activity mActivity = this;
	private RadioGroup radioGroup;
	private RadioButton oneyear;
	private Button btn_rechange, records;
	private TextView tips_txt;
	private TextView remark_txt;
	/**
	 * Total shown on the button, recomputed on each year change. It is only displayed: the server
	 * receives counts, not this amount.
	 */
	private Double account;
	/**
	 * Year count sent as the order's count; it starts at one to match the preselected one-year
	 * option.
	 */
	private String counts = "1";
	private String price;
	private String chajia;
	private String cid;
	private String money;
	private String status;
	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasing_agent);
		setTitleColor();
		setBackButtonListener();
		price = getIntent().getStringExtra("price");
		chajia = getIntent().getStringExtra("chajia");
		cid = getIntent().getStringExtra("cid");
		status = getIntent().getStringExtra("status");
		remark = getIntent().getStringExtra("remark");

		tips_txt = (TextView) findViewById(R.id.tips_txt);
		tips_txt.setText("选择代理年限（" + price + "/年）");
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		remark_txt.setText(remark);
		btn_rechange = (Button) findViewById(R.id.btn_rechange);

		// Status "3" charges only the price difference for the first year. The status extra and
		// the chosen amount string must be present and numeric, or equals and Double.valueOf throw
		// and creation fails.
		if (status.equals("3")) {
			account = Double.valueOf(chajia);
		} else {
			account = Double.valueOf(price);
		}
		money = String.format("%.2f", account);
		btn_rechange.setText("(" + money + ") 确认充值");
		// Must run after btn_rechange is found, because the radio listener installed there writes
		// the button label.
		setupWidgets();
		btn_rechange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arguments are positional and match doInBackground: index 0 is the category id, 1
				// the year count, 2 the status.
				new AgentOrderTask().execute(cid, counts, status);
			}
		});
		records = (Button) findViewById(R.id.records);
		records.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						AccountFlowActivity.class);
			}
		});
	}

	private void setupWidgets() {
		oneyear = (RadioButton) findViewById(R.id.oneyear);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// With status "3", year one costs chajia and each further year costs
						// price; otherwise every year costs price. Example: price 100, chajia 40,
						// status 3 and two years gives 140.00; status 1 and three years gives
						// 300.00.
						switch (checkedId) {
						case R.id.oneyear:
							if (status.equals("3")) {
								account = Double.valueOf(chajia);
							} else {
								account = Double.valueOf(price);
							}
							btn_rechange.setText("("
									+ String.format("%.2f", account)
									+ ") 确认充值");
							counts = "1";
							break;
						case R.id.twoyear:
							if (status.equals("3")) {
								account = Double.valueOf(price)
										+ Double.valueOf(chajia);
							} else {
								account = Double.valueOf(price) * 2;
							}
							btn_rechange.setText("("
									+ String.format("%.2f", account)
									+ ") 确认充值");
							counts = "2";
							break;
						case R.id.threeyear:
							if (status.equals("3")) {
								account = Double.valueOf(price) * 2
										+ Double.valueOf(chajia);
							} else {
								account = Double.valueOf(price) * 3;
							}
							btn_rechange.setText("("
									+ String.format("%.2f", account)
									+ ") 确认充值");
							counts = "3";
							break;
						default:
							break;
						}
					}

				});
		// Checking one year here fires the listener, so counts and the label match the default. If
		// the layout already checks it, no change fires and the values set in onCreate stand.
		oneyear.setChecked(true);
	}

	/**
	 * 充值异步请求
	 * 
	 */
	private class AgentOrderTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair count = new BasicNameValuePair("count", params[1]);
				NameValuePair cids = new BasicNameValuePair("categoryId",
						params[0]);
				// The status extra is sent to the server under the name type.
				NameValuePair zhuangtai = new BasicNameValuePair("type",
						params[2]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HLChess/Agent/AddOrder.ashx",
						uid, count, cids, zhuangtai);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Any failure, whether from the network call or from parsing a non-JSON reply, is
				// logged and yields null. onPostExecute then does nothing and shows the user no
				// message.
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			btn_rechange.setEnabled(true);
			if (response != null) {
				try {
					// On success this screen is finished so that backing out of the order screen
					// does not return here. The order number, subject, original and unit price,
					// count, deduction and total are forwarded as extras. If one of these keys is
					// missing, the JSONException message is shown as a toast after finish has
					// already been called.
					if (response.getBoolean("status")) {
						mActivity.finish();
						NameValuePair ordernum = new BasicNameValuePair(
								"OrderNumber", response.getString("orderNumber"));
						NameValuePair ordername = new BasicNameValuePair(
								"OrderName", response.getString("orderSubject"));
						NameValuePair Original = new BasicNameValuePair(
								"Original",
								response.getString("originalUnitPrice"));
						NameValuePair Present = new BasicNameValuePair(
								"Present", response.getString("unitPrice"));
						NameValuePair Number = new BasicNameValuePair("Number",
								response.getString("count"));
						NameValuePair Deductible = new BasicNameValuePair(
								"Deductible", response.getString("dkPrice"));
						NameValuePair Total = new BasicNameValuePair("Total",
								response.getString("orderPrice"));
						IntentUtil.pushActivityAndValues(mActivity,
								AgentOrderActivity.class, ordernum, ordername,
								Original, Present, Number, Deductible, Total);
					} else {
						// A false status shows the server's msg text and leaves the screen open
						// for another attempt.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
