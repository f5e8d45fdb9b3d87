/*
 * Shows the logged-in member's transaction records as a paged list, with a radio group that
 * switches between income and expenditure. A type switch, a pull-to-refresh or a load-more sets
 * the shared pageIndex and calls loadData, which starts a LoadDataTask that posts the member id,
 * type, device key and page number to the server. When the response arrives, the list is replaced
 * for page 1 and appended for later pages, the empty-state text is shown when page 1 has no rows,
 * and pageIndex is stepped back when a later page fails or comes back empty. Tapping a row opens
 * its details, and the button opens the cash withdrawal records.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.huihui.adapter.PaymentAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;
import com.example.huihui.widget.XListView.IXListViewListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordActivity extends BaseActivity implements
		OnItemClickListener ,IXListViewListener{

	private static String TAG = "PaymentRecordActivity";
	private Activity mActivity;
	private RadioGroup radioGroup_list;
	private RadioButton radio_income;
	// 收支类型
	private String selectTradOpt = Constants.OPERATION_INCOME;
	// 当前加载的页码
	private int pageIndex = 1;
	private XListView listview;
	// 适配器
	private PaymentAdapter mAdapter;
	private TextView txt;
	private Button btnGetcash;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.tran_records);
		setTitleColor();
		setBackButtonListener();
		setView();
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new PaymentAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt = (TextView) findViewById(R.id.txt_notran);
		radio_income = (RadioButton) findViewById(R.id.radio_income);

		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_income:
							selectTradOpt = Constants.OPERATION_INCOME;
							pageIndex = 1;
							loadData();
							break;
						case R.id.radio_expenditure:
							selectTradOpt = Constants.OPERATION_EXPENDITURE;
							pageIndex = 1;
							loadData();
							break;
						default:
							break;
						}
					}
				});
		// If this changes the checked state, the listener above runs, resets pageIndex and makes
		// the first request; nothing else in onCreate calls loadData.
		radio_income.setChecked(true);
		btnGetcash = (Button) findViewById(R.id.btnGetcash);

		btnGetcash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, GetCashRecordActivity.class);
			}
		});

	}

	public void checkIncome() {
		RadioButton r1 = (RadioButton) findViewById(R.id.radio_income);
		r1.setChecked(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one to index the adapter, and the row is passed on
		// as its JSON text under the key "transaction".
		JSONObject tran =  (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair transaction=new BasicNameValuePair("transaction", tran.toString());
		IntentUtil.pushActivityAndValues(mActivity, TransactionInfoActivity.class, transaction);
	}

	/**
	 * Takes two string parameters from loadData: params[0] is the income or expenditure option and
	 * params[1] is the page number.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载进度对话框
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the network call or the JSON parse throws, and onPostExecute treats
			// null as a response error.
			JSONObject result = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// 请求参数
				NameValuePair memberid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair tradOpt = new BasicNameValuePair("tradOpt",
						params[0]);
				// 设备验证key
				NameValuePair mKey = CommonUtil.getServerKey(mActivity);

				// This local shadows the pageIndex field and carries the page number captured when
				// loadData started the task.
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/TransactionRecords_1.ashx", memberid, tradOpt, mKey,
						pageIndex);
				result = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 关闭加载进度对话框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Steps back the increment made by onLoadMore, so the next load-more asks for the same
			// page again; page 1 is never decremented.
			if (result == null) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				boolean status = result.getBoolean("status");
				if (status) {
					JSONArray items = result.getJSONArray("transactionRecords");
					// Page 1 replaces the adapter's data. An empty first page hides the list,
					// shows txt and turns off load-more, and the return skips the re-enabling
					// below.
					if (pageIndex == 1) {
						if (items == null || items.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							txt.setVisibility(View.VISIBLE);
							return;
						} else {
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(items);
						}
					} else {
						// An empty later page means no more records, so the page number is stepped
						// back. For example, with two pages of data, a load-more moves pageIndex
						// from 2 to 3, gets nothing back, and returns to 2.
						if (items == null || items.length() == 0) {
							pageIndex--;
						} else {
							mAdapter.addDatas(items);
						}
					}
					// This undoes the disabling that an earlier empty first page may have left on
					// the list.
					listview.setPullLoadEnable(true);
					listview.setEnabled(true);
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					// When status is false, the server's own msg text is shown instead of the
					// generic error.
					String msg = result.getString("msg");
					ToastUtil.showLongToast(mActivity, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}

		}

	}

	public void loadData() {
		// Takes the current type and page as strings at the time of the call, so later changes to
		// the fields do not affect a task that is already running.
		new LoadDataTask().execute(selectTradOpt, String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		// The pull indicators stop at once, before any data arrives; during the wait, the dialog
		// from onPreExecute is shown instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// The page number goes up before the request. onPostExecute steps it back if the request
		// fails or the page is empty.
		pageIndex++;
		loadData();

	}

}
