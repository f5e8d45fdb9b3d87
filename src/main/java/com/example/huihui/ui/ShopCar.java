/*
 * Shows the signed-in member's shopping cart, fetched from the server, and lets the user tick
 * rows, see a running total, change quantities, delete ticked rows or check them out. onResume
 * calls loadData, whose LoadDataTask fills service and rebuilds the adapter's isSelect and
 * shopCarIds lists, so index i means the same cart row in all three. The select-all box recomputes
 * the total from service. The delete and checkout buttons join the ticked ids with commas and post
 * them. A successful delete or quantity change reloads the cart, and a successful checkout pairs
 * the returned order ids with the ticked rows and opens PayOrder.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.ShopCarAdapter;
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

public class ShopCar extends BaseActivity implements OnItemClickListener,
		IXListViewListener {
	private static final String TAG = "ShopCar";
	/**
	 * Context passed to every dialog, toast, preference read and HTTP call, including those run
	 * from the inner tasks.
	 */
	private Activity mActivity = this;
	private XListView listview;
	private LinearLayout layout_ShopCar, layout_noShopCar;
	private Button btnGo;
	private CheckBox ch_selectAll;
	private ImageButton btnDelete;
	private ImageButton btnJiesuan;

	/**
	 * Shows mAdapter.priceSum with two decimals; it is set back to 0.00 on every non-empty reload
	 * and after a successful delete.
	 */
	public TextView price_sum;

	private ShopCarAdapter mAdapter;
	/**
	 * Starts at 1; onLoadMore raises it, onRefresh resets it, and a failed load lowers it by one
	 * but never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * Last shopCarInfo array received; row i here matches isSelect.get(i) and shopCarIds.get(i) in
	 * the adapter.
	 */
	private JSONArray service;

	/**
	 * Rebuilt from scratch on each delete or checkout click.
	 */
	private String shopCarIds;

	/**
	 * Replaced on each successful checkout and sent to PayOrder as a JSON string.
	 */
	private JSONArray orderlist = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car);
		setTitleColor();
		setBackButtonListener();
		setView();
		mAdapter.priceSum = 0.00D;
		layout_ShopCar = (LinearLayout) findViewById(R.id.layout_ShopCar);
		layout_noShopCar = (LinearLayout) findViewById(R.id.layout_noShopCar);
		listview = (XListView) findViewById(R.id.listView_record);
		// Both pull gestures start enabled; an empty cart later turns load-more off and a
		// non-empty one turns it back on.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new ShopCarAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

		price_sum = (TextView) findViewById(R.id.price_sum);

		ch_selectAll = (CheckBox) findViewById(R.id.ch_selectAll);
		ch_selectAll
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The total is rebuilt from zero, so unticking all leaves it at 0.00.
						// Ticking all adds Price times Amount for each row, for example 12.5 × 2
						// adds 25.00.
						mAdapter.priceSum = 0.00D;
						if (isChecked) {
							// The loop runs to the size of isSelect and reads service at the same
							// index, so both must have the same length, as LoadDataTask
							// guarantees.
							for (int i = 0; i < mAdapter.isSelect.size(); i++) {
								mAdapter.isSelect.set(i, true);
								mAdapter.priceSum += service.optJSONObject(i).optDouble("Price") * service.optJSONObject(i).optInt("Amount");
							}
							mAdapter.notifyDataSetChanged();
						} else {
							for (int i = 0; i < mAdapter.isSelect.size(); i++) {
								mAdapter.isSelect.set(i, false);
							}
							mAdapter.notifyDataSetChanged();
						}
						// With "%.2f", a total of 25.0 is shown as "25.00".
						price_sum.setText(String.format("%.2f", mAdapter.priceSum));
					}
				});

		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so ids from an earlier click are not sent again.
				shopCarIds = "";
				// Rows with an empty id are skipped, and each ticked id gets a trailing comma.
				// Ticking ids 7 and 9 gives "7,9,".
				for (int i = 0; i < mAdapter.shopCarIds.size(); i++) {
					if (!mAdapter.shopCarIds.get(i).equals("")
							&& mAdapter.isSelect.get(i)) {
						shopCarIds += mAdapter.shopCarIds.get(i) + ",";
					}
				}
				// If nothing is ticked, a toast asks the user to choose an item and no request is
				// sent.
				if (shopCarIds.equals("")) {
					showLongToast("请选择商品");
				} else {
					// Cutting at the last comma drops the trailing separator, so "7,9," is sent as
					// "7,9".
					new DeleteTask().execute(shopCarIds.substring(0,
							shopCarIds.lastIndexOf(",")));
				}

			}
		});

		btnJiesuan = (ImageButton) findViewById(R.id.btnJiesuan);
		btnJiesuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shopCarIds = "";
				// Builds the id list with the same rule as delete: non-empty ids of ticked rows,
				// joined by commas.
				for (int i = 0; i < mAdapter.shopCarIds.size(); i++) {
					if (!mAdapter.shopCarIds.get(i).equals("")
							&& mAdapter.isSelect.get(i)) {
						shopCarIds += mAdapter.shopCarIds.get(i) + ",";
					}
				}
				if (shopCarIds.equals("")) {
					showLongToast("请选择商品");
				} else {
					// The trimmed id list, for example "7,9", becomes JiesuanTask's only
					// parameter.
					new JiesuanTask().execute(shopCarIds.substring(0,
							shopCarIds.lastIndexOf(",")));
				}
			}
		});

		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the cart, then uses MainActivity's static radio button and tab host to
				// switch to the "tab_native" tab.
				finish();
				MainActivity.radioNative.setChecked(true);
				MainActivity.mTabHost.setCurrentTabByTag("tab_native");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including just after onCreate, so the cart is
		// refetched each time.
		loadData();
	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadData() {
		// The wait dialog opened here is closed in LoadDataTask.onPostExecute, whatever the
		// outcome; the "" argument is not read.
		AlertDialogUtil.showAlertDialog(mActivity,
				mActivity.getString(R.string.message_title_tip),
				mActivity.getString(R.string.message_wait_load_data));
		new LoadDataTask().execute("");
	}

	/**
	 * Sends a quantity for one service; when the server answers with status true, the whole cart
	 * is reloaded.
	 */
	public void option(String serviceId, String amount) {
		new OptionTask().execute(serviceId, amount);
	}

	/**
	 * Posts memberid, the server key, serviceId, type "2" and amount to BuyCarAdd. Any exception,
	 * from the network or from JSON parsing, is logged and becomes a null result, which
	 * onPostExecute reports with the generic error toast.
	 */
	private class OptionTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair goodsId = new BasicNameValuePair("serviceId",
						params[0]);
				NameValuePair type = new BasicNameValuePair("type", "2");
				NameValuePair amount = new BasicNameValuePair("amount",
						params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/BuyCarAdd.ashx",
						uid, key, goodsId, type, amount);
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
					// A missing status or msg key throws JSONException, and its message is shown
					// as a toast.
					if (response.getBoolean("status")) {
						new LoadDataTask().execute("");
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Takes one argument, the comma-joined cart ids, and posts it as shopCarId to BuyCarDelete
	 * under a wait dialog.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair shopCarId = new BasicNameValuePair("shopCarId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/BuyCarDelete.ashx",
						uid, key, shopCarId);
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
					if (response.getBoolean("status")) {
						// The total is zeroed before reloading because deleted rows may have been
						// part of it.
						mAdapter.priceSum = 0.00D;
						price_sum.setText(String.format("%.2f", mAdapter.priceSum));
						new LoadDataTask().execute("");
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Posts the ticked cart ids to SubOrder. On success, msg carries the created order ids,
	 * separated by commas.
	 */
	private class JiesuanTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair shopCarId = new BasicNameValuePair("shopCarId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/SubOrder.ashx",
						uid, key, shopCarId);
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
					if (response.getBoolean("status")) {
						String orderIds = response.getString("msg");
						// An empty or absent id string ends the handler without opening PayOrder.
						if (orderIds == null || orderIds.equals("")) {
							return;
						}
						String orderId[] = null;
						if (orderIds.indexOf(orderIds) == -1) {
							orderId[0] = orderIds;
						} else {
							// A reply of "12,13" becomes two order ids, one for each ticked row.
							orderId = orderIds.split(",");
						}
						// start from an empty list so earlier checkouts are not resent
						orderlist = new JSONArray();
						// i walks every row while j counts only ticked rows, so the j-th order id
						// goes with the j-th ticked row. This relies on the server returning one
						// id per submitted row, in the same order.
						for (int i = 0, j = 0; i < mAdapter.isSelect.size(); i++) {
							if (mAdapter.isSelect.get(i)) {
								JSONObject order = new JSONObject();
								order.put("OrderId", orderId[j]);
								order.put("ServiceLog", service.getJSONObject(i)
										.getString("ServiceLog"));
								order.put("ServiceName", service
										.getJSONObject(i).getString(
												"ServiceName"));
								order.put("Price",
										service.getJSONObject(i).getString(
												"Price"));
								order.put("Amount",
										service.getJSONObject(i).getString(
												"Amount"));
								orderlist.put(order);
								j++;
							}
						}
						// The list is passed to PayOrder as the "orderList" extra, in JSON text
						// form.
						NameValuePair orderList = new BasicNameValuePair(
								"orderList", orderlist.toString());
						IntentUtil.pushActivityAndValues(mActivity,
								PayOrder.class, orderList);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// The pull indicators are stopped at once, before the new data arrives.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Raised before loading; a failed load lowers it again so the same page is asked for next
		// time.
		pageIndex = pageIndex + 1;
		loadData();
	}

	/**
	 * Posts memberid and the server key to BuyCarList and rebuilds all cart state from the reply.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/BuyCarList.ashx",
						uid, key);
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
					if (response.getBoolean("status")) {
						// A reply without shopCarInfo throws here, skips the rebuild and shows the
						// exception message.
						service = response.getJSONArray("shopCarInfo");
						// An empty cart clears the adapter, disables the list and load-more, and
						// swaps in the empty-cart layout.
						if (service == null || service.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							layout_ShopCar.setVisibility(View.GONE);
							layout_noShopCar.setVisibility(View.VISIBLE);
						} else {
							layout_ShopCar.setVisibility(View.VISIBLE);
							layout_noShopCar.setVisibility(View.GONE);
							mAdapter.setDatas(service);
							// Both lists are cleared before refilling, so each ends up with
							// exactly one entry per service row, all unticked.
							mAdapter.isSelect.clear();
							mAdapter.shopCarIds.clear();
							mAdapter.priceSum = 0.00D;
							price_sum.setText(String.format("%.2f", mAdapter.priceSum));
							for (int i = 0; i < service.length(); i++) {
								mAdapter.isSelect.add(false);
								mAdapter.shopCarIds.add(service.getJSONObject(
										i).getString("ShopCarId"));
							}
							// If the box was checked, unchecking it fires its listener, which
							// clears the new flags and writes 0.00 again.
							ch_selectAll.setChecked(false);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
					} else {
						// Roll back the page on a server-side failure, keeping it at least 1.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The adapter row is looked up at position minus one, so list position 1 opens the
			// first cart entry.
			JSONObject goods = (JSONObject) mAdapter.getItem(position - 1);
			NameValuePair merchantGoodsId = new BasicNameValuePair(
					"merchantGoodsId", goods.getString("ServiceId"));
			NameValuePair MerchantShopId = new BasicNameValuePair(
					"merchantShopId", goods.getString("MerchantShopId"));
			IntentUtil.pushActivityAndValues(mActivity,
					MerchantGoodsDetail.class, merchantGoodsId, MerchantShopId);
		} catch (JSONException e) {
			// A row lacking ServiceId or MerchantShopId only prints the stack trace, and no detail
			// screen opens.
			e.printStackTrace();
		}

	}
}
