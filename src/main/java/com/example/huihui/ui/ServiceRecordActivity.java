/*
 * Shows the signed-in member's services in a pull-to-refresh list, filtered by a status chosen in
 * a radio group. onCreate wires the views, then LoadMerchantDataTask asks the server whether the
 * member has contracted merchants. With none, it shows the no-merchant layout and hides the radio
 * group. With some, it sets flag, relabels the add button and checks the development radio, whose
 * listener sets status and pageIndex and runs LoadDataTask. Refresh and load-more change pageIndex
 * and reload. Item clicks open detail screens; for services in development they open a dialog
 * whose delete and submit choices run LoadServiceOptionTask, which reloads the list on success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.ServiceListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务列表展示界面，包括未通过商家信息及已通过商家信息展示。
 */
public class ServiceRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Log tag used by all three background tasks when a request or JSON parse fails.
	 */
	private static String TAG = ServiceRecordActivity.class.getSimpleName();

	private LinearLayout layout_noservice; // 无服务提示界面

	private LinearLayout layout_nomerchant; // 无商家提示界面
	private TextView txt; // 提示内容

	private XListView listview; // 服务列表

	private ServiceListAdapter mAdapter; // 服务列表适配器

	private Activity mActivity;
	private Button add; // 完善服务信息／添加服务
	private Button btn_add; // 完善服务信息／添加服务
	private Button btn_record_merchant; // 添加商家
	private RadioGroup radioGroup_list; // 单选列表
	private RadioButton radioDevelopment; // 开发中

	private JSONArray item; // 服务列表节点
	public String status;
	public int pageIndex = 1; // 页码
	private JSONObject svcInfo; // 服务信息
	/**
	 * Stays false until LoadMerchantDataTask finds at least one merchant. While false, both add
	 * buttons open the merchant record screen instead of the service base info screen.
	 */
	private Boolean flag = false; // 是否已有商家
	private String svcId; // 服务ID

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live instance through
	 * getInstance.
	 */
	private static ServiceRecordActivity svcList = null;

	/**
	 * Returns the registered instance, or null once it has been destroyed or before any onCreate;
	 * both branches return the field's current value.
	 */
	public static ServiceRecordActivity getInstance() {
		if (svcList != null) {
			return svcList;
		} else {
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_record);
		setTitleColor();
		setBackButtonListener();
		setView();
		mActivity = this;
		svcList = this;

		layout_noservice = (LinearLayout) findViewById(R.id.layout_noservice);
		layout_nomerchant = (LinearLayout) findViewById(R.id.layout_nomerchant);
		txt = (TextView) findViewById(R.id.txt);
		listview = (XListView) findViewById(R.id.listView_record);
		// Load-more stays off until a successful LoadDataTask enables it, so no page 2 can be
		// requested before page 1 arrives.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new ServiceListAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

		add = (Button) findViewById(R.id.add_service);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!flag) {
					IntentUtil.pushActivity(mActivity,
							MerchantRecordActivity.class);
				} else {
					IntentUtil.pushActivity(mActivity, ServiceBaseInfo.class);
				}

			}
		});
		btn_add = (Button) findViewById(R.id.btn_record_service);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!flag) {
					IntentUtil.pushActivity(mActivity,
							MerchantRecordActivity.class);
				} else {
					IntentUtil.pushActivity(mActivity, ServiceBaseInfo.class);
				}
			}
		});

		btn_record_merchant = (Button) findViewById(R.id.btn_record_merchant);
		btn_record_merchant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MerchantRecordActivity.class);
			}
		});

		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioDevelopment = (RadioButton) findViewById(R.id.radio_development);
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_development:
							// Each case resets pageIndex to 1 so a newly chosen status starts from
							// its first page. Ids not listed leave status and the list unchanged.
							pageIndex = 1;
							status = "SVCProjecting";
							loadData();
							break;
						case R.id.radio_offShelf:
							pageIndex = 1;
							status = "SVCUnder";
							loadData();
							break;
						case R.id.radio_outLine:
							pageIndex = 1;
							status = "SVCViolation";
							loadData();
							break;
						case R.id.radio_audit:
							pageIndex = 1;
							status = "SVCAuditing";
							loadData();
							break;
						case R.id.radio_sales:
							pageIndex = 1;
							status = "SVCSelling";
							loadData();
							break;
						}
					}
				});
		// Runs after every view and listener is wired, because its success path calls checkRadio,
		// and that fires the radio listener which loads the list.
		LoadMct();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so an older instance being
		// destroyed cannot wipe a newer one registered by its own onCreate.
		if (svcList == this) {
			svcList = null;
		}
		super.onDestroy();
	}

	/**
	 * 判断商家信息是否存在
	 */
	public void LoadMct() {
		new LoadMerchantDataTask().execute("");
	}

	/**
	 * radio选中状态方法
	 */
	public void checkRadio() {
		// Checking the button fires the group's listener only when the check state changes, which
		// starts loading development services from page 1.
		radioDevelopment.setChecked(true);
	}

	/**
	 * listview列表事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position runs one ahead of the adapter index, so row position 1 maps to adapter
		// item 0.
		svcInfo = (JSONObject) mAdapter.getItem(position - 1);
		try {
			// If ServiceID is missing, the exception is only printed and svcId keeps the value
			// from the previous click.
			svcId = svcInfo.getString("ServiceID");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Dispatches on the status set by the radio listener. Only auditing services also pass a
		// status pair; the other non-development states pass just the service JSON and type
		// detail.
		if (status.equals("SVCProjecting")) {// 开发中服务
			dialog();
		} else if (status.equals("SVCAuditing")) {// 审核中服务
			NameValuePair SvcInfo = new BasicNameValuePair("svcInfo",
					svcInfo.toString());
			NameValuePair type = new BasicNameValuePair("type", "detail");
			NameValuePair Status = new BasicNameValuePair("status", "SVCAuditing");
			IntentUtil.pushActivityAndValues(mActivity, ServiceBaseInfo.class,
					SvcInfo, type, Status);
		} else if (status.equals("SVCSelling")) {// 销售中服务
			NameValuePair SvcInfo = new BasicNameValuePair("svcInfo",
					svcInfo.toString());
			NameValuePair type = new BasicNameValuePair("type", "detail");
			IntentUtil.pushActivityAndValues(mActivity, ServiceBaseInfo.class,
					SvcInfo, type);
		} else if (status.equals("SVCUnder")) {// 下架服务
			NameValuePair SvcInfo = new BasicNameValuePair("svcInfo",
					svcInfo.toString());
			NameValuePair type = new BasicNameValuePair("type", "detail");
			IntentUtil.pushActivityAndValues(mActivity, ServiceBaseInfo.class,
					SvcInfo, type);
		} else if (status.equals("SVCViolation")) {// 违规待下架
			NameValuePair SvcInfo = new BasicNameValuePair("svcInfo",
					svcInfo.toString());
			NameValuePair type = new BasicNameValuePair("type", "detail");
			IntentUtil.pushActivityAndValues(mActivity, ServiceBaseInfo.class,
					SvcInfo, type);
		}

	}

	/**
	 * 弹出对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		// The chosen index selects the action: 0 edit, 1 delete, 2 submit, and 3 or any other
		// index just dismisses.
		String[] arrayPlanning = { "编辑", "删除", "提交", "取消" };
		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 编辑
					NameValuePair SvcInfo = new BasicNameValuePair("svcInfo",
							svcInfo.toString());
					NameValuePair type = new BasicNameValuePair("type", "edit");
					IntentUtil.pushActivityAndValues(mActivity,
							ServiceBaseInfo.class, SvcInfo, type);
					dialog.dismiss();
				} else if (which == 1) {// 删除
					// Delete sends option code 2 and submit sends code 1, matching the task's
					// codes. svcId is the one captured by the last onItemClick.
					new LoadServiceOptionTask().execute("2", svcId);
					dialog.dismiss();
				} else if (which == 2) {// 提交
					new LoadServiceOptionTask().execute("1", svcId);
					dialog.dismiss();
				} else {// 不做处理
					dialog.dismiss();
				}
			}
		});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

	/**
	 * 加载数据方法
	 */
	public void loadData() {
		// The page and status go as params[0] and params[1]. onPostExecute later reads the
		// pageIndex field as it stands at completion, not the value sent.
		new LoadDataTask().execute(String.valueOf(pageIndex), status);
	}

	/**
	 * 列表刷新
	 */
	@Override
	public void onRefresh() {

		// The refresh header is closed at once, before data arrives. LoadDataTask shows its own
		// wait dialog instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// The page is advanced before loading, and LoadDataTask steps it back on failure or an
		// empty page. For example, if page 3 comes back empty, pageIndex returns to 2, so the next
		// pull asks for page 3 again.
		pageIndex++;
		loadData();

	}

	/**
	 * 服务基本操作异步线程 1-提交；2-删除
	 */
	private class LoadServiceOptionTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any exception, network or JSON alike, and onPostExecute treats null as
			// a response error.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid",
						memberId); // 用户ID
				NameValuePair operation = new BasicNameValuePair("option",
						params[0]);
				NameValuePair svcId = new BasicNameValuePair("serviceId",
						params[1]);
				// Every request in this class also carries the server key pair from CommonUtil.
				NameValuePair key = CommonUtil.getServerKey(mActivity);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ServiceOptions.ashx",
						uid, operation, svcId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil
						.showLongToast(mActivity, mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					// On success it reloads the current page and status so the list reflects the
					// change, then shows the server's message. On failure only the message is
					// shown.
					if (response.getBoolean("status")) {
						loadData();
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载服务列表
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberId", userId); // 用户ID
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// These local pairs shadow the outer pageIndex and status fields only inside
				// doInBackground.
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[0]);
				NameValuePair status = new BasicNameValuePair("status",
						params[1]);

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberServiceList_1_0.ashx",
						uid, key, pageIndex, status);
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
				// A failed request undoes load-more's increment so the same page can be retried.
				// Page 1 is never lowered below 1.
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
				}
				ToastUtil
						.showLongToast(mActivity, mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// getJSONArray throws JSONException when the key is missing or not an
						// array. The catch below then only prints it, and the views stay as they
						// were.
						item = response.getJSONArray("memberSerivceInfo");
						// Page 1 replaces the adapter's data; later pages append to it.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {// 无服务
								mAdapter.clearData();
								listview.setVisibility(View.GONE);
								layout_nomerchant.setVisibility(View.GONE);
								layout_noservice.setVisibility(View.VISIBLE);
								// Returning here skips enabling load-more, so an empty list offers
								// no pull-up.
								return;
							} else {// 有服务
								listview.setVisibility(View.VISIBLE);
								layout_noservice.setVisibility(View.GONE);
								layout_nomerchant.setVisibility(View.GONE);
								mAdapter.setDatas(item);
							}
						} else {
							if (item == null || item.length() == 0) {
								// An empty later page means no more data, so the increment from
								// onLoadMore is undone and the list is left unchanged.
								pageIndex = pageIndex - 1;
							} else {
								mAdapter.addDatas(item);
							}
						}
						// Reached after page 1 with data or after any later page, including an
						// empty one, so pull-up stays available.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载已有商家
	 */
	private class LoadMerchantDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberId", userId); // 用户ID
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair status = new BasicNameValuePair("status",
						"Contracted");

				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberMerchantList_1_0.ashx",
						uid, key, status);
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
				ToastUtil
						.showLongToast(mActivity, mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					// A false status leaves flag and the views as they were and only shows the
					// server message.
					if (response.getBoolean("status")) {
						JSONArray merchants = response
								.getJSONArray("merchantInfo");
						// With no merchants, the radio group is hidden so no status can be chosen,
						// and flag is set false so both add buttons lead to merchant registration.
						if (merchants == null || merchants.length() == 0) {// 如无商家信息
							mAdapter.clearData();
							listview.setVisibility(View.GONE);
							layout_noservice.setVisibility(View.GONE);
							layout_nomerchant.setVisibility(View.VISIBLE);
							radioGroup_list.setVisibility(View.GONE);
							flag = false;
							add.setText("完善");
						} else {// 有商家信息
							radioGroup_list.setVisibility(View.VISIBLE);
							flag = true;
							add.setText("发布");
							// Triggers the first service list load for the development status.
							checkRadio();
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
