/*
 * Shows the member's menu orders in a paged, pull-to-refresh list filtered by a radio group, and
 * lets the user act on one order through a bottom popup. Choosing a filter sets keyType and resets
 * pageIndex to 1. loadData then starts LoadDataTask, whose result replaces the adapter data for
 * page 1 or appends it for later pages. Tapping a row builds SelectMenuPopupWindow, which copies
 * the order's ids into the activity's fields and picks its visible buttons from the order's
 * Status. Those buttons open other activities or run CancleTask or SubmitTask, and both tasks
 * reload page 1 under the current filter when the server reports success.
 */
package com.example.huihui.ui;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.adapter.MenuOrderDetailAdapter;
import com.example.huihui.adapter.MenuOrderWuliuAdapter;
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

public class MyMenuOrderWuliuList extends BaseActivity  implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener{
	private static String TAG = "MyMenuOrderList";

	private Activity mActivity=this;
	private XListView listview;  //订单列表
	private MenuOrderWuliuAdapter mAdapter;  //订单列表adapter
	/**
	 * Holds only the page most recently fetched from the server; the adapter keeps the accumulated
	 * rows.
	 */
	private JSONArray item;    //订单信息
	private LinearLayout txt;
	/**
	 * shopId, orderId and merchantId are written by the popup's constructor and read by its click
	 * listeners, so they describe the order whose popup was opened last.
	 */
	private String shopId;
	private String orderId;
	private String merchantId;
	private SelectMenuPopupWindow menuWindow;   //订单详情对话框
	
	/**
	 * One-based page number sent to the server. It is advanced before a load-more request and
	 * stepped back when that request fails or returns no rows, so it stays on the last page
	 * actually shown.
	 */
	private int pageIndex=1;
	/**
	 * Filter code sent as the status parameter. Only the radio listener sets it, so it stays null
	 * until a radio button is checked.
	 */
	private String keyType;
	private String type;
	
	private RadioGroup radioGroup_list;
	private RadioButton radioAll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_order_taobao);
 
		listview=(XListView)findViewById(R.id.listView_record);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
    
        mAdapter = new MenuOrderWuliuAdapter(mActivity);
        listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		txt=(LinearLayout)findViewById(R.id.layout_noorder);
		
		radioGroup_list=(RadioGroup)findViewById(R.id.radioGroup_list);
		radioGroup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any filter change restarts from page 1, so the new list replaces the old one
				// rather than being appended to it.
				pageIndex=1;
				// Each radio id maps to a filter code: all 0, no_pay 1, no_send 2, no_receive 3,
				// no_evaluate 4, return 5. An id not listed resets pageIndex but loads nothing.
				switch(checkedId)
				{			
				  case R.id.radio_all:
						keyType="0";
						loadData();
					break;
				  case R.id.radio_no_pay:
						keyType="1";
						loadData();
					break;
				  case R.id.radio_no_evaluate:
						keyType="4";
						loadData();
					break;
				  case R.id.radio_return:
						keyType="5";
						loadData();
					break;	
				  case R.id.radio_no_send:
						keyType="2";
						loadData();
					break;
				  case R.id.radio_no_receive:
						keyType="3";
						loadData();
						break;
					
				}
				
			}
		});
		radioAll=(RadioButton)findViewById(R.id.radio_all);
		 // Checking radio_all fires the listener registered above, which sets keyType to 0 and
		 // performs the first load; this depends on the listener being attached before this call.
		 checkMyKey();
	}
	
	public void checkMyKey(){
		radioAll.setChecked(true);
		}
    //订单详情列表
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the row position to get the adapter index, so the first data row is
		// expected at list position 1. The local item shadows the activity's field.
		JSONObject item = (JSONObject) mAdapter.getItem(position-1);
		// Building the popup also overwrites the activity's orderId, shopId and merchantId with
		// this row's values.
		menuWindow=new SelectMenuPopupWindow(mActivity,item); 
		menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows the wait dialog and starts a fetch for the current filter and page. LoadDataTask's
	 * onPostExecute dismisses the dialog first, whatever the response.
	 */
	public void loadData()
	{
		AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		new LoadDataTask().execute(keyType,String.valueOf(pageIndex));
	}
	
	@Override
	public void onRefresh() {
		// The indicators are stopped at once rather than when the response arrives; the list
		// contents change later, when LoadDataTask finishes.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex=1;
		loadData();		
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advancing first means the next page is requested, e.g. PageIndex 2. LoadDataTask rolls
		// it back to 1 if that page is empty or the request fails.
		pageIndex++;
		loadData();
	}
	
/*******************************订单详情对话框******************************************/	
	
public class SelectMenuPopupWindow extends PopupWindow {
		
		private View mMenuView;
		private ListView rootList;
		private MenuOrderDetailAdapter selAdapter;
		private Button btnPay ;
		private Button btnCancle;
		private Button btnReturn ;
		private LinearLayout lv_bottom;
		private LinearLayout lv_shop;
		private String status;

		/**
		 * Reads Status, the ids and DetailList from one order row. From Status it decides which
		 * buttons show, what they say and where each one leads.
		 */
		public SelectMenuPopupWindow(Activity context,JSONObject item) {
			super(context);
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.activity_menu_order_detail_list, null);
	
			rootList=(ListView) mMenuView.findViewById(R.id.listView);
			btnPay=(Button) mMenuView.findViewById(R.id.btnPay);
			btnCancle=(Button) mMenuView.findViewById(R.id.btnCancle);
			btnReturn=(Button) mMenuView.findViewById(R.id.btnReturn);
			lv_bottom=(LinearLayout)mMenuView.findViewById(R.id.lv_bottom);
			lv_shop=(LinearLayout)mMenuView.findViewById(R.id.lv_shop);

		WindowManager manager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Caps the detail list at half the screen height, e.g. 960 px on a display 1920 px tall.
		int height=dm.heightPixels;
	    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) rootList.getLayoutParams();
	    linearParams.height =height/2;
	    rootList.setLayoutParams(linearParams);
	
		selAdapter=new MenuOrderDetailAdapter(context);
		rootList.setAdapter(selAdapter);

		try {
			// These key names must match the fields of each orderList entry returned by
			// GetMyCloudMenuOrder3.
			status=item.getString("Status");
			orderId=item.getString("CloudMenuOrderID");
			merchantId=item.getString("MerchantID");
			shopId=item.getString("MerchantShopID");
			selAdapter.setDatas(item.getJSONArray("DetailList"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			// Status 0 shows pay and cancel. Status 6 reuses those two buttons with
			// confirm-receipt and refund labels. Statuses 1 and 3 show only btnReturn, and any
			// other value shows neither the bottom bar nor btnReturn.
			if(status.equals("0"))
			{
				lv_bottom.setVisibility(View.VISIBLE);
				btnReturn.setVisibility(View.GONE);
				btnCancle.setText("取消订单");
				btnPay.setText("立即支付");
			}
			else if(status.equals("3"))
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("立即评价");
			}
			else if(status.equals("1"))
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				btnReturn.setText("退款");
			}
			else if(status.equals("6"))
			{
				lv_bottom.setVisibility(View.VISIBLE);
				btnReturn.setVisibility(View.GONE);
				btnCancle.setText("确认收货");
				btnPay.setText("退款");
			}
			else
			{
				lv_bottom.setVisibility(View.GONE);
				btnReturn.setVisibility(View.GONE);
			}
		btnPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Status 0 opens ActivityMenuOrderPay with the shop and order ids and closes
					// the popup. Any other status opens MyMenuOrderReturn with the order id.
					if(status.equals("0"))
					{
						NameValuePair ShopId=new BasicNameValuePair("shopId",shopId);
						NameValuePair OrderId=new BasicNameValuePair("orderId",orderId);
						IntentUtil.pushActivityAndValues(mActivity, ActivityMenuOrderPay.class, ShopId,OrderId);
						dismiss();
					}else
					{
						NameValuePair OrderId=new BasicNameValuePair("orderId",orderId);
						IntentUtil.pushActivityAndValues(mActivity, MyMenuOrderReturn.class, OrderId);
					}

				}
			});
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Status 1 goes to MyMenuOrderReturn and status 3 to MyMenuOrderEvaluate; the
                // popup closes in every case.
                if(status.equals("1")){
                	NameValuePair OrderId=new BasicNameValuePair("orderId",orderId);
					IntentUtil.pushActivityAndValues(mActivity, MyMenuOrderReturn.class, OrderId);
                }else if(status.equals("3")){
                	NameValuePair OrderId=new BasicNameValuePair("orderId",orderId);
					IntentUtil.pushActivityAndValues(mActivity, MyMenuOrderEvaluate.class, OrderId);
                }
				dismiss();				
	
			}
		});
		
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 0 deletes the order through CancleTask. Other statuses run SubmitTask,
				// which posts to the confirm-receiving endpoint.
				if(status.equals("0"))
				{
					new CancleTask().execute(orderId);
				}else
				{
					new SubmitTask().execute(orderId);
				}
				dismiss();

			}
		});

		// The shop row opens ActivityCloudMenuMain for the order's shop and closes the popup.
		lv_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NameValuePair ShopId=new BasicNameValuePair("shopId",shopId);
				IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class, ShopId);
				dismiss();

			}
		});
		
		//设置SelectMenuPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectMenuPopupWindow弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		//设置SelectMenuPopupWindow弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置SelectMenuPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置SelectMenuPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Compares the touch against the top edge of ll_popup inside mMenuView; a release
				// above that edge closes the popup.
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch delivered to mMenuView itself.
				return true;
			}
		});
	
	
		}
		
	}

/*******************************获取列表******************************************/	
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
		
			try {
				// The member id from shared preferences and the server key accompany every request
				// made by the tasks in this activity.
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid=new BasicNameValuePair("memberid",memberId);
				NameValuePair status=new BasicNameValuePair("status",params[0]);
				NameValuePair PageIndex=new BasicNameValuePair("PageIndex",params[1]);
				// Page size is fixed at 10 rows per request.
				NameValuePair PageSize=new BasicNameValuePair("PageSize","10");
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetMyCloudMenuOrder3.ashx",uid,status,PageIndex,PageSize,key);
				
				// Any failure, including a body that is not JSON, is caught below and leaves
				// response null; onPostExecute treats null as a response error.
				response = new JSONObject(resJson);
				
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			// On a failed request the page counter is rolled back, so the next load-more asks for
			// the same page again; page 1 is never decremented.
			if (response == null) {
				if(pageIndex>1)
				{
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						item=response.getJSONArray("orderList");
						
					// Page 1 replaces the adapter contents. An empty first page clears the
					// adapter, hides the list and shows the empty-order layout.
					if(pageIndex==1)
					{
					    if(item != null && item.length() != 0)
					    {
					    	listview.setVisibility(View.VISIBLE);
						    txt.setVisibility(View.GONE);
						    mAdapter.setDatas(item);
						    listview.setPullLoadEnable(true);
					        listview.setEnabled(true);
	
					    }else
					    {
					    	mAdapter.clearData();
					    	listview.setEnabled(false);
				        	listview.setPullLoadEnable(false);
				        	listview.setVisibility(View.GONE);
				        	txt.setVisibility(View.VISIBLE);
					    }
					}
					else
					{
						// A later page is appended. An empty one steps pageIndex back and turns
						// off pull-to-load, e.g. page 4 with no rows returns the counter to 3.
						// Load-more stays off until a non-empty page 1 re-enables it.
						if(item != null && item.length() != 0)
						{
							mAdapter.addDatas(item);
					        listview.setPullLoadEnable(true);
					        listview.setEnabled(true);
						}
						else
						{
							pageIndex--;
					        listview.setPullLoadEnable(false);
				        	listview.setEnabled(true);
						}
					}
						
					} else {
						// A false server status rolls the page back in the same way as a failed
						// request, then shows the server's msg.
						if(pageIndex>1)
						{
							pageIndex--;
						}
						String Msg = response.getString("msg");
						ToastUtil.showLongToast(mActivity, Msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/* 取消订单 */
	private class CancleTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This task shows the wait dialog itself because it is started directly, not through
			// loadData.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
		
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid=new BasicNameValuePair("memberid",memberId);
				// The delete endpoint gets lower-case memberid and cloudMenuOrderId keys, unlike
				// the ConfirmReceiving request below.
				NameValuePair cloudMenuOrderId=new BasicNameValuePair("cloudMenuOrderId",params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/DeleteCloudMenuOrder.ashx",uid,cloudMenuOrderId,key);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        // On success the list restarts at page 1 under the current filter.
                        // LoadDataTask is started directly, so no new wait dialog is shown, though
                        // it still calls dismiss when done.
                        pageIndex=1;
                        new LoadDataTask().execute(keyType,String.valueOf(pageIndex));
					} else {
						String Msg = response.getString("msg");
						ToastUtil.showLongToast(mActivity, Msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	
	/* 确认收货*/
	private class SubmitTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
		
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// ConfirmReceiving is sent MemberID and CloudMenuOrderID with this capitalisation.
				NameValuePair uid=new BasicNameValuePair("MemberID",memberId);
				NameValuePair cloudMenuOrderId=new BasicNameValuePair("CloudMenuOrderID",params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/ConfirmReceiving.ashx",uid,cloudMenuOrderId,key);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        // Same reload as after a cancel: page 1 under the current keyType.
                        pageIndex=1;
                        new LoadDataTask().execute(keyType,String.valueOf(pageIndex));
					} else {
						String Msg = response.getString("msg");
						ToastUtil.showLongToast(mActivity, Msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	

}
