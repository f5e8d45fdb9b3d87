/*
 * Shows one hotel order's details, fetched over HTTP using the "orderId" passed in the launching
 * intent, and lets the user cancel the order or call the hotel. onCreate binds the views, wires
 * the two buttons to bottom popups, then starts LoadDataTask, which fills the views and stores the
 * hotel phone number. The cancel popup sends a fixed reason code through CancelTask, and a
 * successful cancel reloads the details. The activity, its popups and tasks share the orderId and
 * hotelTel fields. The call popup reads hotelTel when it is built, so it shows whatever the most
 * recent successful load stored.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call runs in an AsyncTask that shows a wait dialog before the request and
 * dismisses it when the result arrives.
 */
public class TongchengHotelOrderDetail extends BaseActivity {
	
	/**
	 * Log tag used when a background request throws.
	 */
	private  static  String TAG = TongchengHotelOrderDetail.class.getSimpleName();
	/**
	 * Held so the anonymous listeners, popups and tasks can use the activity as a Context.
	 */
	private Activity mActivity = this;
	private TextView orderBack;
	private TextView total_price ;
	private Button btnCancle;
	private Button btnService;
	private TextView hotelName;
	private TextView orderStatus;
	private TextView roomType;
	private TextView orderNumber;
	private TextView orderDate;
	private TextView rooms;
	private TextView hotelAddress;
	private TextView ruzhuDate;
	private TextView arriveTime;
	/**
	 * Replaced with a new instance on each tap of the cancel button.
	 */
	private SelectPopupWindow menuWindow;
	private SelectTelPopupWindow telWindow;
	/**
	 * Set from the intent extra in onCreate; both tasks send it as the "orderId" form field.
	 */
	private String orderId;
	/**
	 * Null until LoadDataTask succeeds; it is read when a SelectTelPopupWindow is constructed and
	 * when its call button is tapped.
	 */
	private String hotelTel;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.tongcheng_hotel_order_detail);
	     setTitleColor();
		 setBackButtonListener();
	     setView();
	     // init assigns btnCancle and btnService, so it must run before the listener setup below,
	     // which dereferences both buttons.
	     init();
	     Intent in = getIntent();
	     // Read before loadData at the end of onCreate, which passes this value to the detail
	     // request.
	     orderId = in.getStringExtra("orderId");
	     
	     //调取取消弹窗
	     btnCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Building a new window on each tap means each cancel request reads orderId at
				// that moment.
				menuWindow = new SelectPopupWindow(mActivity);
				    //显示窗口
				    menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 
				
			}
		});
	     
	    //调取拨打电话弹窗
	     btnService.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Building the window on each tap lets its call button show the hotelTel
						// stored by the most recent load.
						telWindow = new SelectTelPopupWindow(mActivity);
					    //显示窗口
						telWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 
						
					}
				});
	     
	     // Returns at once; the views stay empty until LoadDataTask's onPostExecute runs on the UI
	     // thread.
	     loadData();
	     
	}
	
	/** 
	 * 拨打电话弹窗
	 */  
	protected void dialog() {  
	    // Asks for confirmation before dialing a fixed service number; the negative button only
	    // closes the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
	    builder.setMessage("您确定要拨打电话？");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss(); 
		          // A "tel:" URI with ACTION_CALL dials directly instead of opening the dialer,
		          // which Android allows only with the CALL_PHONE permission.
		          Uri uri = Uri.parse("tel:"+"400-555-0100");   
		          Intent callIntent = new Intent(Intent.ACTION_CALL, uri);   
		          mActivity.startActivity(callIntent);
		          // Applies the activity's slide animation to the transition into the call screen.
		          overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	        }  
	    });  
	    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    });  
	    builder.create().show();  
	} 
	
	/**
	 * 初始化
	 */
	private void init() {
		total_price =(TextView)findViewById(R.id.total_price);
		orderStatus = (TextView)findViewById(R.id.orderStatus);
		orderNumber = (TextView)findViewById(R.id.orderNumber);
		orderDate =(TextView)findViewById(R.id.orderDate);
		orderBack = (TextView)findViewById(R.id.orderBack);
		rooms = (TextView)findViewById(R.id.rooms);
		hotelName =(TextView)findViewById(R.id.hotelName);
		roomType = (TextView)findViewById(R.id.roomType);
		rooms = (TextView)findViewById(R.id.rooms);
		ruzhuDate = (TextView)findViewById(R.id.ruzhuDate);
		arriveTime =(TextView)findViewById(R.id.arriveTime);
		hotelAddress=(TextView)findViewById(R.id.hotelAddress);
		btnService=(Button)findViewById(R.id.btnService);
		btnCancle =(Button)findViewById(R.id.btnCancle);
		
	}
	/**
	 * 加载订单详情
	 */
	public void loadData() {
		 // The task's doInBackground receives orderId as params[0].
		 new LoadDataTask().execute(orderId);
	}
	/**
	 * 执行取消操作
	 */
	
	public void cancel(String orderId ) {
		new CancelTask().execute(orderId);//执行网络请求
	}
	
	/**
	 * 选择拨打电话弹窗
	 */
	public class SelectTelPopupWindow extends PopupWindow {
		
			/**
			 * Root of the inflated popup layout; it also receives the touches used for the
			 * outside-tap check.
			 */
			private View mMenuView;
			
			public SelectTelPopupWindow(Activity context) {
				
				super(context);
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent because the PopupWindow becomes its container through
				// setContentView.
				mMenuView = inflater.inflate(R.layout.item_hotel_tel_popup, null);
			 
				 Button btnTel = (Button)mMenuView.findViewById(R.id.btnTel);
				 Button btnCancle = (Button)mMenuView.findViewById(R.id.btnCancle);
				 // Sets the label once, with the hotelTel value at construction time.
				 btnTel.setText(hotelTel);
				//拨打电话
				 btnTel.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						 Uri uri = Uri.parse("tel:"+hotelTel);   
				          Intent callIntent = new Intent(Intent.ACTION_CALL, uri);   
				          mActivity.startActivity(callIntent);
				          overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
				          // The popup is dismissed after the call intent has been started.
				          dismiss();
					}
				});
				 //取消
				 btnCancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dismiss();
					}
				});
				
				// 设置弹出窗体的View  
				this.setContentView(mMenuView);
				// 设置弹出窗体的宽 
				this.setWidth(LayoutParams.MATCH_PARENT); 
				// 设置弹出窗体的高  
				this.setHeight(LayoutParams.WRAP_CONTENT);
				// 设置弹出窗体可点击 
				this.setFocusable(true); 
				// 设置弹出窗体动画效果  
				this.setAnimationStyle(R.style.AnimBottom);
				// 实例化一个ColorDrawable颜色为透明  
				ColorDrawable dw = new ColorDrawable(0x00000000);
				// 设置弹出窗体的背景
				this.setBackgroundDrawable(dw);
				// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框 
				mMenuView.setOnTouchListener(new OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
							
						// getTop gives the panel's top edge relative to mMenuView, in the same
						// coordinates as event.getY. With the panel top at 600 px, a tap lifted at
						// y=300 closes the popup, while one at y=700 lands on the panel and leaves
						// it open.
						int height = mMenuView.findViewById(R.id.ll_popup).getTop();
						int y=(int) event.getY();
						if(event.getAction()==MotionEvent.ACTION_UP){
							if(y<height){
								dismiss();
							} 
						}				
						// Consuming every event, ACTION_DOWN included, keeps the gesture on this
						// view so its ACTION_UP arrives here.
						return true;
					}
				});
			}

		}
	
	/**
	 * 选择取消原因弹窗
	 */
	public class SelectPopupWindow extends PopupWindow {

		/**
		 * The inflated reason-list layout; the touch listener below uses it to close the popup on
		 * taps above the panel.
		 */
		private View mMenuView;

		public SelectPopupWindow(Activity context) {

			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_hotel_popup, null);
		 
			// Each reason button sends its own fixed cancelType code with the current orderId. The
			// codes do not follow button order: btnMore sends "2" and btnOther sends "4".
			Button btnChange = (Button)mMenuView.findViewById(R.id.btnChange);
			Button btnBadService = (Button)mMenuView.findViewById(R.id.btnBadService);
			Button btnBookTrouble = (Button)mMenuView.findViewById(R.id.btnBookTrouble);
			Button btnInfoError = (Button)mMenuView.findViewById(R.id.btnInfoError);
			Button btnChangeTrouble = (Button)mMenuView.findViewById(R.id.btnChangeTrouble);
			Button btnMore = (Button)mMenuView.findViewById(R.id.btnMore);
			Button btnOther = (Button)mMenuView.findViewById(R.id.btnOther);
			Button btnCancle = (Button)mMenuView.findViewById(R.id.btnCancle);
			
			//变更行程
			btnChange.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task runs on its own after the popup closes; its result is reported
					// through the activity.
					new CancelTask().execute(orderId,"1");
					dismiss();
				}
			});
		     //态度差
			btnBadService.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"3");
					dismiss();
				}
			});
			//预订不便
			btnBookTrouble.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"6");
					dismiss();
				}
			});
			//信息有误
			btnInfoError.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"5");
					dismiss();
				}
			});
			//变更不便
			btnChangeTrouble.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"7");
					dismiss();
				}
			});
			//价格更高+回头客带朋友
			btnMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"2");
					dismiss();
				}
			});
			//其他
			btnOther.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CancelTask().execute(orderId,"4");
					dismiss();
				}
			});
			//取消
			btnCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dismiss();
				}
			});

			// 设置弹出窗体的View  
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽 
			this.setWidth(LayoutParams.MATCH_PARENT); 
			// 设置弹出窗体的高  
			this.setHeight(400);
			// 设置弹出窗体可点击 
			this.setFocusable(true); 
			// 设置弹出窗体动画效果  
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明  
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框 
			mMenuView.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
						
					// Same outside-tap rule as the call popup: lifting a finger above the ll_popup
					// panel dismisses the window.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						} 
					}				
					return true;
				}
			});
		}

	}
	
	/*****************************************************************************************************
	 * 网络请求数据方法
	 */
	/***************************************************************************************************************************
	 * 执行订单取消操作 
	 */
	private class CancelTask extends AsyncTask<String, Integer,JSONObject> {
		/**
		 * Sends a cancel request. It expects params[0] to be the order id and params[1] to be the
		 * reason code.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示消息对话框
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if anything in the try block throws, and onPostExecute treats null as a
			// failed request.
			JSONObject response = null;
			
			try {
				// The stored account value is sent as the "mobile" field.
				String account=getSharedPreferenceValue(Constants.ACCOUNT);
				BasicNameValuePair param1 = new BasicNameValuePair("orderId", params[0]);
				// Passes the reason code chosen in SelectPopupWindow.
				BasicNameValuePair param2 = new BasicNameValuePair("cancelType",params[1]);
				// The description is always sent empty; only the numeric reason is used.
				BasicNameValuePair param3 = new BasicNameValuePair("cancelDes","");
				BasicNameValuePair param4 = new BasicNameValuePair("mobile",account);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8014/Hotel/CancelOrder.ashx", param1,param2,param3,param4);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
			@Override
			protected void onPostExecute(JSONObject response) {
				//取消消息对话框
				AlertDialogUtil.dismissAlertDialog(mActivity);
				// Null means the request or parsing failed, so a generic error toast is shown.
				if (response == null) {
					ToastUtil.showLongToast(
							mActivity,
							mActivity.getString(R.string.message_response_error));
				} else {
					// 解析网络响应回来的Json数据
					try {

						// A missing or non-boolean "status" throws JSONException. Here it is only
						// printed, so the user sees no toast.
						boolean status = response.getBoolean("status");
						if (status) {
							ToastUtil.showLongToast(mActivity,
									response.getString("msg"));
							// Reloading after a successful cancel refreshes the status text and
							// the cancel button's visibility.
							loadData();//刷新订单详情
							
						} // if ( status )
						else {
							ToastUtil.showLongToast(mActivity,
									response.getString("msg"));

						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	/*********************************************************************
	 * 酒店退、返等详细信息
	 */
	private class LoadDataTask extends AsyncTask<String, Integer,JSONObject> {
		/**
		 * Fetches the order detail and fills every bound view from the first element of the
		 * "result" array.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示消息对话框
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				BasicNameValuePair param1 = new BasicNameValuePair("orderId", params[0]);//将url里面的参数封入到NameValuePair
				// Both flags are always sent as "1".
				BasicNameValuePair param2 = new BasicNameValuePair("isReturnCtrip", "1");
				BasicNameValuePair param3 = new BasicNameValuePair("isReturnCash", "1");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8014/Hotel/GetTCHotelOrderDetail.ashx",
						param1,param2,param3);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
			@Override
			protected void onPostExecute(JSONObject response) {
				//取消消息对话框
				AlertDialogUtil.dismissAlertDialog(mActivity);
				if (response == null) {
					ToastUtil.showLongToast(
							mActivity,
							mActivity.getString(R.string.message_response_error));
				} else {
					// 解析网络响应回来的Json数据
					try {

						boolean status = response.getBoolean("status");
						if (status) {

							 // Only element 0 is used; an empty array throws JSONException, which
							 // the outer catch turns into an error toast.
							 JSONArray array = response.getJSONArray("result");
							 JSONObject hotelOrder = array.getJSONObject(0);
							 // Formats with two decimals, so an amount of 358.5 is shown as
							 // ￥358.50.
							 total_price.setText(String.format("￥%.2f",hotelOrder.getDouble("orderAmount")));
							
							 // The cancel button is hidden only for status 2 and 4 and shown for
							 // 1, 3, 5 and 6. Any other code leaves the status text and button
							 // visibility as they were before this load.
							 if (hotelOrder.getString("orderStatus").equals("1")) {
								orderStatus.setText("待确认");
								btnCancle.setVisibility(View.VISIBLE);
							}  else if (hotelOrder.getString("orderStatus").equals("2")) {
								orderStatus.setText("已取消");
								btnCancle.setVisibility(View.GONE);

							 }   else if (hotelOrder.getString("orderStatus").equals("3")) {
								 orderStatus.setText("已确认");
								 btnCancle.setVisibility(View.VISIBLE);
								 
							 }   else if (hotelOrder.getString("orderStatus").equals("4")) {
								 orderStatus.setText("已入住");
								 btnCancle.setVisibility(View.GONE);
								 
							 }   else if (hotelOrder.getString("orderStatus").equals("5")) {
								 orderStatus.setText("未入住");
								 btnCancle.setVisibility(View.VISIBLE);
								 
							 }   else if (hotelOrder.getString("orderStatus").equals("6")) {
								 orderStatus.setText("暂存");
								 btnCancle.setVisibility(View.VISIBLE);
								 
							 }
						
							 orderNumber.setText(hotelOrder.getString("orderId"));
							 // DateFormat.parse(String) stops after the pattern and ignores
							 // trailing text, so parsing and then formatting removes any
							 // time-of-day part and keeps only the day.
							 SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");//小写的mm表示的是分钟 
							 try {
								 // getTime() gives epoch milliseconds, and format(Object) accepts
								 // that Number.
								 orderDate.setText(sd.format(sd.parse(hotelOrder.getString("createDate")).getTime()));
								 ruzhuDate.setText(sd.format(sd.parse(hotelOrder.getString("comeDate")).getTime())+"--"
											+sd.format(sd.parse(hotelOrder.getString("leaveDate")).getTime()));
								 
							} catch (ParseException e) {
								e.printStackTrace();
							}
							 
							 orderBack.setText(String.format("￥%.2f",hotelOrder.getDouble("rebate")));
							 hotelName.setText(hotelOrder.getString("hotelName"));
							 roomType.setText(hotelOrder.getString("roomName"));
							 // Appends the Chinese unit for rooms, so a count of "2" is shown as
							 // "2间".
							 rooms.setText(hotelOrder.getString("roomCount")+"间");
							
							 arriveTime.setText(hotelOrder.getString("arriveTime"));
							 hotelAddress.setText(hotelOrder.getString("hotelAddr"));
							 // Stored for the call popup; it must be set before that popup is
							 // opened for the popup to show the number.
							 hotelTel = hotelOrder.getString("hotelTel");
							
						} // if ( status )
						else {
							// When status is false, the server's "msg" text is shown as the error.
							ToastUtil.showLongToast(mActivity,
									response.getString("msg"));

						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						// Unlike CancelTask, a malformed detail response also shows the generic
						// error toast.
						ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
					}
				}
			}
	}
			
}
