/*
 * Shows the signed-in member's takeout menu orders as a paged, pull-to-refresh list filtered by a
 * status code, and offers per-order actions in a bottom popup. Choosing a status radio button
 * resets to page 1 and runs LoadDataTask, which posts member id, status, page index and page size
 * to the server. Its result either replaces the adapter data (page 1) or appends to it (later
 * pages). Tapping a row opens SelectMenuPopupWindow, which copies that order's ids into the
 * activity's fields; its buttons read those fields to open pay, refund, evaluate or shop screens
 * or to run CancleTask. CancleTask reloads page 1 after a successful cancel.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.R;
import com.example.huihui.adapter.MenuOrderDetailAdapter;
import com.example.huihui.adapter.MenuOrderWaimaiAdapter;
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

/**
 * Acts as its own row-click and pull-refresh/load-more listener, so the list drives paging through
 * onRefresh and onLoadMore below.
 */
public class MyMenuOrderWaimaiList extends BaseActivity implements 
	OnItemClickListener,IXListViewListener
{
	private static String TAG = "MyMenuOrderList";
	private Activity mActivity = this;
	private XListView listview;
	/**
	 * Last page array from the server; replaced on every successful LoadDataTask.
	 */
	private JSONArray item;
	private MenuOrderWaimaiAdapter mAdapter;
	private RadioGroup radioGroup_list;
	private RadioButton radioAll;
	/**
	 * Status code sent as the "status" parameter; set only by the radio listener and reused by
	 * CancleTask's reload.
	 */
	private String keyType;
	private String merchantId;
	/**
	 * Together with merchantId and shopId, filled from the row tapped most recently, so opening
	 * another popup overwrites them.
	 */
	private String orderId;
	private String shopId;
	/**
	 * 1-based page number; incremented before a load-more request and rolled back if that page
	 * fails or comes back empty.
	 */
	private int pageIndex = 1;
	private LinearLayout txt;
	private SelectMenuPopupWindow menuWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_order_waimai);

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MenuOrderWaimaiAdapter(mActivity);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
	
		txt= (LinearLayout) findViewById(R.id.layout_noorder);
		
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);

		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{
						// A filter change always restarts paging so new results replace the list
						// instead of being appended.
						pageIndex = 1;
						switch (checkedId) 
						{
						case R.id.radio_all:
							keyType = "0";
							loadData();
							break;
						case R.id.radio_no_pay:
							keyType = "1";
							loadData();
							break;
						case R.id.radio_no_evaluate:
							keyType = "3";
							loadData();
							break;
						case R.id.radio_return:
							keyType = "4";
							loadData();
							break;
						case R.id.radio_no_send:
							keyType = "2";
							loadData();
							break;
						default:
							break;
						}
					}
				}); 
		
		
		
		
		radioAll = (RadioButton) findViewById(R.id.radio_all);
		
		 // Checking the "all" button goes through the group listener whenever it changes the
		 // checked button, which sets keyType to "0" and starts the first load.
		 checkMyKey();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 加载数据
	public void loadData() 
	{
		// The wait dialog shown here is dismissed in LoadDataTask.onPostExecute on every outcome.
		AlertDialogUtil.showAlertDialog(mActivity, mActivity
				.getString(R.string.message_title_tip), mActivity
				.getString(R.string.message_wait_load_data));

		new LoadDataTask().execute(new String[] 
		{ keyType,String.valueOf(pageIndex) });
	}

	public void checkMyKey() {
	
		// Sets the "all" status filter as the checked one.
		radioAll.setChecked(true);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		protected JSONObject doInBackground(String... params) 
		{
			JSONObject response = null;
			try 
			{
				// The server identifies the member by the id stored in shared preferences plus the
				// key from CommonUtil.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair status = new BasicNameValuePair("status",params[0]);
				NameValuePair PageIndex = new BasicNameValuePair("PageIndex",params[1]);
				// Fixed page size of 10, so page n covers orders 10(n-1)+1 through 10n.
				NameValuePair PageSize = new BasicNameValuePair("PageSize", "10");
				NameValuePair key = CommonUtil.getServerKey(mActivity);
			
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/GetMyCloudMenuOrder2.ashx", uid,status,PageIndex,PageSize,key);
				response = new JSONObject(resJson);
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "网络请求失败", e);
			}
			// Null means the request or JSON parsing threw; onPostExecute treats that as a network
			// error.
			return response;
		}

		protected void onPostExecute(JSONObject response) 
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// Undo the load-more increment so the next pull asks for the same page again, e.g. a
			// failed page 3 leaves pageIndex at 2.
			if (response == null) 
			{
				if (pageIndex > 1) 
				{
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} 
			else 
			{
				try 
				{
					// The server flags success with a boolean "status"; on false its "msg" text is
					// shown instead.
					if (response.getBoolean("status")) 
					{
						item = response.getJSONArray("orderList");
						if (pageIndex == 1) 
						{// 第一页
							// An empty first page hides the list, disables it and load-more, and
							// shows the no-order layout.
							if (item == null|| item.length() == 0) 
							{
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								txt.setVisibility(View.VISIBLE);
							} 
							else 
							{
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								mAdapter.setDatas(item);
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
							}
						} 
						else 
						{// 加载更多
							// An empty later page means no more data: step back to the last filled
							// page and stop offering load-more, e.g. empty page 4 leaves pageIndex
							// 3.
							if (item == null|| item.length() == 0) 
							{
								pageIndex--;
								listview.setPullLoadEnable(false);
								listview.setEnabled(true);
							} 
							else 
							{
								mAdapter.addDatas(item);
								listview.setPullLoadEnable(true);
								listview.setEnabled(true);
							}
						}
					} 
					else 
					{
						// Same rollback as a null response, so a failed load-more can be retried.
						if (pageIndex > 1) 
						{
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The adapter index is one less than the clicked list position.
		JSONObject item = (JSONObject) mAdapter.getItem(position - 1);
	
		menuWindow = new SelectMenuPopupWindow(mActivity, item);
		menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
// 订单操作
	public class SelectMenuPopupWindow extends PopupWindow 
	{

		private View mMenuView;
		private ListView rootList;
		private Button btnPay,btnCancle,btnReturn;
		private LinearLayout lv_bottom,lv_shop;
		private MenuOrderDetailAdapter selAdapter;
		private String status;

		@SuppressLint("InflateParams")
		public SelectMenuPopupWindow(Activity context, JSONObject item) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_menu_order_detail_list, null);
			rootList = (ListView) mMenuView.findViewById(R.id.listView);
			btnPay = (Button) mMenuView.findViewById(R.id.btnPay);
			btnCancle = (Button) mMenuView.findViewById(R.id.btnCancle);
			btnReturn = (Button) mMenuView.findViewById(R.id.btnReturn);
			lv_bottom = (LinearLayout) mMenuView	.findViewById(R.id.lv_bottom);
		    lv_shop = (LinearLayout) mMenuView.findViewById(R.id.lv_shop);
		    
			WindowManager manager = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm); 
			int height = dm.heightPixels;
			// 列表高度取屏幕高度的一半
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rootList.getLayoutParams();
			// Caps the detail list at half the screen, e.g. 1920 pixels high gives 960.
			linearParams.height = height/2;
			rootList.setLayoutParams(linearParams);
			
			
			selAdapter = new MenuOrderDetailAdapter(context);
			rootList.setAdapter(selAdapter);
			
			try {
				// These writes go to the activity's fields, which the button listeners below read
				// when tapped.
				status	= item.getString("Status");
				orderId = item.getString("CloudMenuOrderID");
				merchantId = item.getString("MerchantID");
				shopId = item.getString("MerchantShopID");
				  selAdapter.setDatas(item.getJSONArray("DetailList"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Status "0" shows the cancel and pay bar; "3" and "1" show one button for evaluate or
			// refund; any other value hides all actions.
			if (status.equals("0")) {
				lv_bottom.setVisibility(View.VISIBLE);
				btnReturn.setVisibility(View.GONE);
				btnCancle.setText("取消订单");
				btnPay.setText("立即支付");
			} else if (status.equals("3")) {
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("立即评价");
			}else if (status.equals("1")) {
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("退款");
			} else {
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.GONE);
			}
		
			// 立即支付
			btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Pay and shop screens get the shop id and order id through IntentUtil.
					NameValuePair ShopId = new BasicNameValuePair("shopId", shopId);
					NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
					IntentUtil.pushActivityAndValues(mActivity,	ActivityMenuOrderPay.class,ShopId,OrderId);
					dismiss();
				}
			});
			// 退款或评价
			btnReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reuses the single btnReturn for two actions, choosing by the status captured
					// when the popup opened.
					if (status.equals("1")) {
						NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
						IntentUtil.pushActivityAndValues(mActivity,	MyMenuOrderReturn.class,OrderId);
					} else if (status.equals("3")) {
						NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
						IntentUtil.pushActivityAndValues(mActivity,	MyMenuOrderEvaluate.class,OrderId);
					}
					dismiss();
				}
			});
			//取消
			btnCancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel posts the order id in the background and closes the popup straight
					// away, without waiting for the result.
					new CancleTask().execute(new String[] { orderId});
					dismiss();
				}
			});
			//去掌柜点菜
			lv_shop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {				
					NameValuePair ShopId = new BasicNameValuePair("shopId", shopId);
					IntentUtil.pushActivityAndValues(mActivity	,ActivityCloudMenuMain.class,ShopId);
					dismiss();
				}
			});

			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);

			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() 
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Touches above the top of ll_popup, the dimmed area, count as outside the
					// panel.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (y < height)
						{
							dismiss();
						}
					}
					// Consumes every touch, so only a release above the panel closes the window.
					return true;
				}
			});

		}
	}
	/**
	 * 取消
	 */
	private class CancleTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair cloudMenuOrderId = new BasicNameValuePair(
						"cloudMenuOrderId", params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Posts member id, order id and key to the delete endpoint; a null result again
				// signals an exception.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/DeleteCloudMenuOrder.ashx", uid,cloudMenuOrderId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						// After a successful cancel the current filter is reloaded from page 1 so
						// the cancelled order's new state shows.
						pageIndex = 1;
						new LoadDataTask().execute(new String[] {
								keyType,String.valueOf(pageIndex) });
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onRefresh() {
		// Indicators are stopped at once rather than after the load; the wait dialog covers the
		// request instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Page advances before the request; LoadDataTask decrements it again if the page turns out
		// empty or fails.
		pageIndex += 1;
		loadData();
	}
}
