/*
 * Shows the member's withdrawal history in a paged pull-to-refresh list and decides what the two
 * withdraw buttons do from a state fetched from the server. onCreate starts four background tasks.
 * One loads the record page named by pageIndex, one fetches the withdrawal state into statype and
 * desc, and two fetch ad data into the fields that the two ad dialogs read. The shared click
 * handler checks flag2 first, then statype, and opens the withdraw screen only when the state
 * allows it. A result from that screen can then bring up the post-withdrawal ad dialog. pageIndex
 * is shared by the list callbacks and LoadDataTask, which steps it back when a page fails or comes
 * back empty.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.GetCashAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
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

/**
 * 提现记录/我要提现
 */

public class GetCashRecordActivity extends BaseActivity implements
		OnItemClickListener, IXListViewListener {

	private static String TAG = GetCashRecordActivity.class.getSimpleName();

	/**
	 * Holds this activity so that the anonymous listeners and the inner tasks can use it as their
	 * Context.
	 */
	private Activity mActivity;

	private Button btn_record_cash;

	private XListView listview;
	private GetCashAdapter mAdapter;
	/**
	 * One-based page number sent with the next record request. onRefresh and onResume reset it to
	 * 1 and onLoadMore advances it. LoadDataTask rolls it back on a failed or empty page, so the
	 * next pull asks for the same page again.
	 */
	private int pageIndex = 1;
	private LinearLayout layout_nocash;
	private TextView total_txt;

	private Button btn_record_Mycash;
	/**
	 * Taken from the Income field of the last successful record response and passed to
	 * GetCashActivity formatted to two decimals. It stays 0 until such a response arrives.
	 */
	private double balance;
	/**
	 * Written in two places: from the "name" extra returned by the withdraw screen, and from the
	 * IsExit field of the official ad response. Only onActivityResult reads it.
	 */
	private String flag = "0";
	private String flag2;// 为"Yes"时显示春节活动广告
	/**
	 * imageurl1, url1 and title1 are filled by OfficalAdvertDataTask, while imageurl2 and tip come
	 * from NewYearAdvertDataTask; each stays null until its task succeeds.
	 */
	private String imageurl1, url1;
	private String imageurl2, tip, title1;
	// 提现状态："1"时仅提示desc，"2"时提示每日提现额度后可继续提现
	private String statype, desc;

	/**
	 * Both ad tasks assign the first item of their list here, so whichever finishes later decides
	 * what the click branches of the post-withdrawal dialog read.
	 */
	private JSONObject aditem1;// 广告内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.get_cash_record);
		setTitleColor();
		setBackButtonListener();
		setView();
		// These tasks deliver their results on the main thread only after onCreate returns, so the
		// views looked up below are already set when their onPostExecute runs. onResume calls
		// loadData again right after this, so the first page is requested twice on launch.
		loadData();
		new MoneyNumDataTask().execute();
		total_txt = (TextView) findViewById(R.id.total_txt);

		listview = (XListView) findViewById(R.id.listView_record);
		// Pull-down and pull-up are routed to onRefresh and onLoadMore through the listener set
		// below.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new GetCashAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

		layout_nocash = (LinearLayout) findViewById(R.id.layout_nocash);

		// 两个提现按钮做同一件事
		OnClickListener cashClick = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The New Year ad takes precedence. While flag2 is "Yes", the buttons only show
				// that dialog and never reach the withdrawal state checks.
				if ("Yes".equals(flag2)) {
					NewYearAdvertisementDialog();
				} else {

					// A null state means MoneyNumDataTask has not yet succeeded, so the click
					// shows a wait message and re-runs the task instead of opening the withdraw
					// screen.
					if (statype == null) {
						showLongToast(getString(R.string.message_wait_load_data));
						new MoneyNumDataTask().execute();
					} else if ("2".equals(statype)) {
						dialog();
					} else if ("1".equals(statype)) {
						nomoneydialog();
					} else {
						// Any other state value opens the withdraw screen directly; a balance of
						// 12.5, for example, is passed as "￥12.50". onActivityResult does not
						// check request code 10.
						Intent intent = new Intent(GetCashRecordActivity.this,
								GetCashActivity.class);
						intent.putExtra("balance",
								String.format("￥%.2f", balance));
						startActivityForResult(intent, 10);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
					}
				}
			}
		};
		btn_record_Mycash = (Button) findViewById(R.id.btn_record_Mycash);
		btn_record_Mycash.setOnClickListener(cashClick);

		btn_record_cash = (Button) findViewById(R.id.btn_record_cash);
		btn_record_cash.setOnClickListener(cashClick);

		new NewYearAdvertDataTask().execute();

		new OfficalAdvertDataTask().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry data are handled. Their extras are expected to hold a "name"
		// string, and when it equals the withdraw label the official ad dialog is shown.
		if (data != null) {
			flag = data.getExtras().getString("name");
			if (flag.equals("提现")) {

				showtemporaryAdvertisementDialog();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used for state "2". It shows the daily limit taken from desc, and its confirm button opens
	 * the same withdraw screen as the direct path, while cancel just closes.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("经过系统评估，您的账号每日提现额度仅限"
				+ desc
				+ "元，未提现余额可以用于星河即将推出的官方商城、游戏业务等消费。如有疑问，请详询星河当地合作商。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(GetCashRecordActivity.this,
								GetCashActivity.class);
						intent.putExtra("balance",
								String.format("￥%.2f", balance));
						startActivityForResult(intent, 10);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Used for state "1". It shows desc alone and offers no way on to the withdraw screen.
	 */
	protected void nomoneydialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage(desc);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 新年活动广告Dialog的显示
	 */
	private void NewYearAdvertisementDialog() {
		// Builds a non-cancelable dialog from a custom layout that shows imageurl2 and tip. Only
		// its cancel button closes it, and nothing follows that close.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_avertisement_dialog2, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		// The custom layout is installed after show(), because showing an AlertDialog sets its own
		// default content, which would otherwise replace the layout.
		conflictBuilder.show();
		// Clearing these window flags lets the dialog take focus and show the soft keyboard.
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		ImageView advertisement = (ImageView) layout
				.findViewById(R.id.advertisement);
		advertisement.setScaleType(ScaleType.FIT_CENTER);
		ImageManager2.from(mActivity).displayImage(advertisement, imageurl2, R.mipmap.kong);
		TextView tiptxt = (TextView) layout.findViewById(R.id.tip);
		tiptxt.setText(tip);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				conflictBuilder.dismiss();
			}
		});
	}

	/**
	 * Post-withdrawal ad dialog. Tapping the image closes it first and then routes by what url1
	 * contains; the cancel button only closes it.
	 */
	private void showtemporaryAdvertisementDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_avertisement_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		ImageView advertisement = (ImageView) layout
				.findViewById(R.id.advertisement);
		advertisement.setScaleType(ScaleType.FIT_CENTER);
		ImageManager2.from(mActivity).displayImage(advertisement, imageurl1, R.mipmap.kong);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setEnabled(true);
		advertisement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
				// url1 stays null until OfficalAdvertDataTask succeeds, and in that case a tap
				// just closes the dialog.
				if (url1 == null) {
					return;
				}
				// The substring checks run in the order type 3, then 6, then 5. Any url1 matching
				// none of them is opened as a web page.
				if (url1.indexOf("cityandcitytype=3") != -1) {

					String merchantGoodsId;
					String merchantShopId;

					// 从广告链接中解析商品和门店ID
					merchantShopId = url1.substring(url1
							.indexOf("&merchantShopId=") + 16);
					merchantGoodsId = url1.substring(url1.indexOf("&serviceId=") + 11,
							url1.indexOf("&merchantShopId="));

					NameValuePair infokey = new BasicNameValuePair("infokey",
							"1");
					NameValuePair MerchantGoodsId = new BasicNameValuePair(
							"merchantGoodsId", merchantGoodsId);
					NameValuePair MerchantShopId = new BasicNameValuePair(
							"merchantShopId", merchantShopId);
					NameValuePair logo = new BasicNameValuePair("logo", "");
					NameValuePair type = new BasicNameValuePair("type", "2");

					IntentUtil.pushActivityAndValues(mActivity,
							MerchantGoodsDetail.class, infokey,
							MerchantGoodsId, MerchantShopId, logo, type);

				} else if (url1.indexOf("cityandcitytype=6") != -1) {
					try {
						// Both values are read from aditem1. A missing key throws, and the
						// navigation is skipped even though the dialog has already closed.
						NameValuePair Title = new BasicNameValuePair(
								"AdRemark", aditem1.getString("AdRemark"));
						NameValuePair Intro = new BasicNameValuePair("AdTitle",
								aditem1.getString("AdTitle"));

						IntentUtil.pushActivityAndValues(mActivity,
								OfficialAdvertisementActivity.class, Title,
								Intro);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (url1.indexOf("cityandcitytype=5") != -1) {
					try {
						// The merchant logo is saved to shared preferences before the menu opens,
						// and only the first shop in ShopList is passed on.
						setSharedPreferenceValue(Constants.CARD_LOGO, aditem1.getString("Logo"));
						NameValuePair shanghuId = new BasicNameValuePair(
								"shanghuId", aditem1.getString("MerchantID"));
						NameValuePair shopId = new BasicNameValuePair(
								"shopId", aditem1
										.getJSONArray("ShopList")
										.getJSONObject(0).getString("MctShopID"));
						IntentUtil.pushActivityAndValues(mActivity,
								ActivityCloudMenuMain.class, shopId, shanghuId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					NameValuePair Title = new BasicNameValuePair("title",
							title1);

					// A value beginning with "www" gets the http scheme prepended, and anything
					// else is passed on unchanged. url1 needs at least three characters for this
					// check.
					if (url1.substring(0, 3).equals("www")) {
						NameValuePair Url = new BasicNameValuePair("url",
								"http://" + url1);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					} else {
						NameValuePair Url = new BasicNameValuePair("url", url1);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					}

				}

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				conflictBuilder.dismiss();
			}
		});
	}

	/**
	 * 初始化提现记录信息
	 */
	public void loadData() {
		// Requests whatever page pageIndex holds at the time of the call, so callers set pageIndex
		// before calling this.
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	/**
	 * List positions sit one above the adapter index, hence the subtraction by one. The chosen
	 * record is handed to GetCashDetail as its JSON text.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// 点击进入提现详情
		JSONObject item = (JSONObject) mAdapter.getItem(position - 1);

		NameValuePair Cash = new BasicNameValuePair("cash",item.toString());
		IntentUtil.pushActivityAndValues(mActivity, GetCashDetail.class, Cash);
	}

	@Override
	public void onRefresh() {
		// The refresh and load indicators stop at once rather than when the request finishes.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. LoadDataTask undoes the step if that page fails
		// or is empty.
		listview.stopLoadMore();
		pageIndex++;
		loadData();
	}

	/**
	 * 获取提现记录
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Any network or parse failure leaves the response null, and onPostExecute treats null
			// as a failed request.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair serverKey = CommonUtil
						.getServerKey(mActivity);
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						arg0[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.1:8010/HuiHuiApple/MemberWithdrawalsRecord_1.ashx",
						uid, serverKey, pageIndex);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Every task here dismisses the shared alert dialog on completion, whatever the
			// outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// Rolls back the load-more step so the next pull retries the same page; page 1 is
				// never taken below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {

						// Balance and cumulative total are refreshed from every successful page,
						// not just the first.
						balance = response.getDouble("Income");
						Double totals = response.getDouble("Total");
						total_txt.setText(String.format("累计提现金额：%.2f", totals));
						JSONArray item = response
								.getJSONArray("WithdrawalsRecord");

						// Page 1 replaces the list. When it is empty, the placeholder is shown and
						// the early return skips the re-enabling below.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setVisibility(View.GONE);
								layout_nocash.setVisibility(View.VISIBLE);

								return;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nocash.setVisibility(View.GONE);

							mAdapter.setDatas(item);
						} else {
							// An empty later page is rolled back. For example, pageIndex 3 returns
							// nothing, so it becomes 2 and the next pull asks for 3 again.
							if (item == null || item.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A false status carries a server message. The page step is undone as in
						// the null case.
						if (pageIndex > 1) {
							pageIndex--;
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
	 * 获取用户提现的状况
	 */
	private class MoneyNumDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/CashWithdrawalState.ashx",
								uid);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// State and desc change only on a true status, so after a failure a null
					// statype keeps the buttons in retry mode. Both values are also mirrored to
					// shared preferences under "typeid" and "desc".
					if (response.getBoolean("status")) {
						statype = response.getString("StateID");
						desc = response.getString("Descs");
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
								"typeid", response.getString("StateID"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity,
								"desc", response.getString("Descs"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取提现活动广告
	 */
	private class OfficalAdvertDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/AdOffList.ashx",
								CityId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {

					if (response.getBoolean("status")) {

						// IsExit is stored in flag whether or not the status is true.
						flag = response.getString("IsExit");
						JSONObject addata = response.getJSONObject("MctIndex");
						JSONArray adlist = addata.getJSONArray("AdgldAdList");

						// Only the first ad in the list is used. An empty list throws and is
						// reported as a toast with the exception message.
						aditem1 = adlist.getJSONObject(0);
						imageurl1 = aditem1.getString("AdImg");
						url1 = aditem1.getString("AdUrl");
						// 广告标题
						title1 = aditem1.getString("AdTitle");
					} else {
						flag = response.getString("IsExit");
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 获取春节活动广告
	 */
	private class NewYearAdvertDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/NewYearAD.ashx");
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						JSONArray adlist = response
								.getJSONArray("NewYearADList");

						// The first New Year item replaces aditem1 too. Its IsPublic value goes to
						// flag2, where "Yes" makes the withdraw buttons show this ad.
						aditem1 = adlist.getJSONObject(0);
						imageurl2 = aditem1.getString("PhotoUrl");
						tip = aditem1.getString("desc");
						flag2 = aditem1.getString("IsPublic");
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
