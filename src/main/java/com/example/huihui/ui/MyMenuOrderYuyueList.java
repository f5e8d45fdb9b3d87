/*
 * Shows the signed-in member's booked menu orders in a paged, pull-to-refresh list filtered by a
 * status tab, and opens a bottom popup with one order's detail lines and the actions its status
 * allows. Checking a radio button sets keyType, resets pageIndex to 1 and calls loadData, which
 * shows a wait dialog and runs LoadDataTask. Its result either replaces the adapter's data (page
 * 1) or appends to it. onRefresh and onLoadMore use the same path with pageIndex reset or
 * advanced, and failed or empty pages step pageIndex back. Tapping a row builds a
 * SelectMenuPopupWindow, whose cancel button runs CancleTask, which on success reloads page 1 with
 * the current keyType.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.example.huihui.adapter.MenuOrderAdapter;
import com.example.huihui.adapter.MenuOrderDetailAdapter;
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
 * 预约点点的订单列表
 */
public class MyMenuOrderYuyueList extends BaseActivity implements OnItemClickListener, IXListViewListener {
	
	private static String TAG = "MyMenuOrderList";
	
	private Activity mActivity = this;
	
	/**
	 * One-based page number sent as PageIndex; it is raised before a load-more request and lowered
	 * again when that request fails or returns nothing, so it tracks the last page actually shown.
	 */
	private int pageIndex = 1;
	
	private XListView listview;
	private MenuOrderAdapter mAdapter;
	/**
	 * Holds the latest orderList array from the server and is overwritten on each successful
	 * response.
	 */
	private JSONArray item;
	/**
	 * Empty-state layout shown in place of the list when the first page has no orders.
	 */
	private LinearLayout txt;
	
	/**
	 * Status filter sent as the request's status parameter, from "0" (all) to "4" (return), and
	 * set only by the radio group listener.
	 */
	private String keyType;
	private RadioGroup radioGroup_list;
	private RadioButton radioAll;
	private SelectMenuPopupWindow menuWindow;
	/**
	 * merchantId and shopId are written by the popup from the tapped order, so they hold the
	 * values of the last order opened; shopId feeds the pay and shop actions.
	 */
	private String merchantId;
	private String shopId;
	private String type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_order);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MenuOrderAdapter(mActivity);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		txt = (LinearLayout) findViewById(R.id.layout_noorder);
		
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab change restarts at the first page so the new filter's results replace
				// the old list.
				pageIndex = 1;
				switch (checkedId) {
				case R.id.radio_all:
					keyType = "0"; 
					loadData();
					break;
				case R.id.radio_no_pay:
					keyType = "1";
					loadData(); 
					break;
				case R.id.radio_has_pay:
					keyType = "2";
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
				}
			}
		});
		radioAll = (RadioButton) findViewById(R.id.radio_all);
		
		// Checking the all button fires the listener above, so the first load runs with keyType
		// "0"; this must come after the listener is attached or keyType stays null and nothing
		// loads.
		checkMyKey();
	
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	public void checkMyKey()
	{
		radioAll.setChecked(true);
	}
	
	/**
	 * 下啦刷新
	 */
	@Override
	public void onRefresh() {
		// The refresh and load-more indicators stop at once rather than when data arrives; the
		// wait dialog from loadData covers the request instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();		
	}

	/**
	 * 上啦加载
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advanced before the request; onPostExecute undoes this if the page fails or comes back
		// empty.
		pageIndex++;
		loadData();
	}

	/**
	 * 列表点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indices, so tapping row position 3 opens adapter
		// item 2.
		int index = position - 1;
		JSONObject item = (JSONObject) mAdapter.getItem(index);
		
		menuWindow = new SelectMenuPopupWindow(mActivity, item);
	
		// Anchored to the root view R.id.main so the popup appears at the bottom centre of the
		// screen.
		menuWindow.showAtLocation((View) MyMenuOrderYuyueList.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	

	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		// Filter and page travel as task parameters and are read back as params[0] and params[1].
		new LoadDataTask().execute(keyType, String.valueOf(pageIndex));
	}
	
	
	/**
	 * 加载数据类
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if the preference lookup, the HTTP post or the JSON parse throws, and
			// onPostExecute treats null as a network error.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				NameValuePair status = new BasicNameValuePair("status", params[0]);
				NameValuePair PageIndex = new BasicNameValuePair("PageIndex", params[1]);
				// Page size is fixed at 10 orders per request.
				NameValuePair PageSize = new BasicNameValuePair("PageSize", "10");
				
				NameValuePair key = CommonUtil.getServerKey(mActivity);
		   		String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetMyCloudMenuOrder1.ashx", uid,status,PageIndex,PageSize, key);
				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			// A failed request rolls back a load-more advance so the next pull retries the same
			// page; on page 1 the guard keeps pageIndex from dropping below 1.
			if(response == null) {
				if (pageIndex > 1) pageIndex--;
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			
			try 
			{
				// This status is the boolean success flag of the response, separate from the
				// status filter sent with the request.
				if (response.getBoolean("status")) 
				{
					item = response.getJSONArray("orderList");
					//判断是否加载第一页
					if (pageIndex == 1)
					{
						// On page 1, a non-empty list replaces the adapter data and re-enables
						// pull-up loading.
						if (item != null && item.length() != 0) {							
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(item);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);

						}
						else 
						{
							// An empty first page clears old rows, hides the list, shows the
							// empty-state layout and disables pull-up, since there is nothing to
							// page past.
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);//没有订单数据不执行上啦动作
							listview.setVisibility(View.GONE); 
							txt.setVisibility(View.VISIBLE);
							
					}
					} 
					else //若不是第一页
					{
						if (item != null && item.length() != 0) 
						{
							mAdapter.addDatas(item);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);

						} 
						else {
							// An empty later page means the end was reached, so pageIndex returns
							// to the last loaded page and pull-up stays off until a non-empty
							// first page turns it back on.
							pageIndex--;
							listview.setPullLoadEnable(false);
							listview.setEnabled(true);
						}
				} 
			} 
			else
			{
				// A server-side failure also rolls back the page and shows the server's msg text.
				if (pageIndex > 1) pageIndex--;
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
}
	/**
	 * Bottom popup for one order that lists its DetailList lines and shows buttons according to
	 * the order's Status string.
	 */
	public  class SelectMenuPopupWindow extends PopupWindow 
	{	
		private MenuOrderDetailAdapter selAdapter;
		private View mMenuView;//菜单view
		private ListView rootList;
		private Button  btnPay;//确认付款按钮
		private Button btnCancle;//取消预约
		private Button btnReturn;
		private String status;//点点的状态
		private String orderId;//点点的Id
		private LinearLayout lv_bottom;
		private LinearLayout lv_shop;
		
		@SuppressLint("ClickableViewAccessibility")
		
		public SelectMenuPopupWindow(final Activity context, JSONObject item) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(
					R.layout.activity_menu_order_detail_list, null);
			rootList = (ListView) mMenuView.findViewById(R.id.listView);
			btnPay = (Button) mMenuView.findViewById(R.id.btnPay);
			btnCancle = (Button) mMenuView.findViewById(R.id.btnCancle);
			btnReturn = (Button) mMenuView.findViewById(R.id.btnReturn);
			lv_bottom = (LinearLayout)mMenuView.findViewById(R.id.lv_bottom);
			lv_shop = (LinearLayout)mMenuView.findViewById(R.id.lv_shop);
			
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics(); //获取屏幕分辨率
			manager.getDefaultDisplay().getMetrics(dm);
			int height=dm.heightPixels; 
			
			//设置弹出框的高
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) rootList.getLayoutParams(); //取控件rootList当前的布局参数
			// The detail list is sized to half the screen height in pixels; for example, a 1920 px
			// screen gives a 960 px list.
			linearParams.height = height/2;// 控件的高设成屏幕高度的一半
			rootList.setLayoutParams(linearParams);
			
			selAdapter = new MenuOrderDetailAdapter(context);
			rootList.setAdapter(selAdapter);
			
			
			// These values are read before the buttons are configured. merchantId and shopId land
			// in the activity's fields, not in the popup.
			try {
				status=item.getString("Status");
				orderId= item.getString("CloudMenuOrderID");
				merchantId = item.getString("MerchantID");
				shopId = item.getString("MerchantShopID");
				selAdapter.setDatas(item.getJSONArray("DetailList"));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Status "0" shows lv_bottom and relabels the pay and cancel buttons. "3" shows the
			// single button as evaluate, "1" shows it as refund, and any other status hides both.
			if (status.equals("0")) 
			{
			    lv_bottom.setVisibility(View.VISIBLE);	
	
			    btnReturn.setVisibility(View.GONE);
			    btnCancle.setText("取消订单");
			    btnPay.setText("立即支付");
			    
			} else if (status.equals("3")) 
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("立即评价");
			} else if(status.equals("1"))
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("退款");
			} else
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.GONE);
		}
	
			//立即支付
			btnPay.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
						NameValuePair ShopId = new BasicNameValuePair("shopId", shopId);
						NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
						// IsSelectSeat is "1" when the order has a non-empty BookDateTime and "0"
						// otherwise; optString yields an empty string for a missing key.
						NameValuePair isSelectSeat = new BasicNameValuePair("IsSelectSeat", item.optString("BookDateTime").equals("") ? "0" : "1");

						IntentUtil.pushActivityAndValues(mActivity,ActivityMenuOrderPay.class, ShopId, OrderId, isSelectSeat);
					    dismiss();
				}
			});
			//退款或者评价
			btnReturn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// One button serves two actions, chosen by the status captured when the popup
					// was built; for other statuses it only dismisses.
					if(status.equals("1"))
					{
						NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
						IntentUtil.pushActivityAndValues(mActivity, MyMenuOrderReturn.class, OrderId);
						
					}else if(status.equals("3"))
					{
						NameValuePair OrderId = new BasicNameValuePair("orderId", orderId);
						IntentUtil.pushActivityAndValues(mActivity, MyMenuOrderEvaluate.class, OrderId);
						
					}
				    dismiss();
				}
			});
			//取消订单
			btnCancle.setOnClickListener(new OnClickListener() 
			{
				// Starts CancleTask with this order's id and closes the popup at once; the list
				// refreshes only after the task reports success.
				@Override
				public void onClick(View v) 
				{
					// 取消订单数据
					new CancleTask().execute(orderId);
					dismiss();
				}
			});
			//点击商店跳转
			lv_shop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NameValuePair ShopId = new BasicNameValuePair("shopId", shopId);
					IntentUtil.pushActivityAndValues(mActivity,ActivityCloudMenuMain.class, ShopId);
					dismiss();
								}
			});
		
			this.setContentView(mMenuView);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			// Semi-transparent black fill behind the popup content.
			ColorDrawable dw = new ColorDrawable(0xb0000000); 
			this.setBackgroundDrawable(dw);
			
			//触摸关闭
			mMenuView.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches are measured against the top edge of ll_popup, so lifting a finger
					// above that edge, in the dimmed area, closes the popup. Returning true
					// consumes every touch on the root view.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}


	/**
	 * 取消订单
	 */
	private class CancleTask extends AsyncTask<String, Integer, JSONObject>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			// Wait dialog shown before the request; onPostExecute dismisses it on every path.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));	
		}
	
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// The member key is lowercase memberid here, unlike MemberID in the list request.
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair cloudMenuOrderId = new BasicNameValuePair("cloudMenuOrderId", params[0]);
				
				NameValuePair key = CommonUtil.getServerKey(mActivity);
		   		String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/DeleteCloudMenuOrder.ashx", uid, cloudMenuOrderId, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
	
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}
	
		@Override
		protected void onPostExecute(JSONObject response) 
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);	
			if(response == null) 
			{
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));	
			}else 
			{
				try {
					if (response.getBoolean("status")) 
					{
						
						ToastUtil.showLongToast(mActivity, response.getString("msg"));					
					    // After a successful cancel, the list reloads page 1 with the current
					    // filter, starting LoadDataTask directly, so no second wait dialog is
					    // shown.
					    pageIndex = 1;
					    new LoadDataTask().execute(keyType, String.valueOf(pageIndex));
				
					} 
					else 
					{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));	
				
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	

}
