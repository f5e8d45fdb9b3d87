/*
 * Shows a hub of tappable rows and, right after creation, asks the server for the member's
 * contracted merchant list to learn whether the member is a merchant, caching the answer in the
 * three-state flag. The coupon, on-site coupon and marketing-tool rows are gated on that flag.
 * While it is still null, a tap records the wanted destination in infokey and reruns the request,
 * and onPostExecute then routes there or shows the "not a merchant" dialog before clearing
 * infokey. The other rows open their screens directly, and the goods row opens a bottom popup
 * menu.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//分享中心
public class MyShareActivity extends BaseActivity{
	private static String TAG = "MyShareActivity";
	/**
	 * Captured at construction so the anonymous listeners, the task and the popup can all use the
	 * activity as their Context.
	 */
	private Activity mActivity = this;

	/**
	 * Replaced with a new popup on every tap of the goods row.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类

	//我的商家、我的服务、我的使用者、店铺推荐
	private LinearLayout lv_myMct,lv_mySvc,lv_myUser,lv_Agency,lv_myTicket,lv_myVIPCard,lv_myTool;
	/**
	 * Null until a request returns status true; then true when merchantInfo is non-empty, false
	 * otherwise. It stays null after a failed request or a status-false reply, so gated rows retry
	 * the check on their next tap.
	 */
	private Boolean flag = null;
	/**
	 * Pending destination for the next merchant check: "1" coupon list, "2" on-site coupon list,
	 * "3" marketing tools. Null or "" means no pending navigation.
	 */
	private String infokey;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Must run before the listener registrations below, because the row fields are null until
		// it assigns them.
		init();
		
		// Initial check; infokey is still null, so its result only sets flag and navigates
		// nowhere.
		new LoadMerchantDataTask().execute("");
		//注册 我的服务 监听器
		lv_myMct.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MerchantRecordActivity.class);
			}
		});
		//注册 我的商品 监听器
		lv_mySvc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(mActivity);
				//显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.main), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
		});
		//发布优惠券
		lv_myTicket.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// No answer yet: remember destination "1" and query again; onPostExecute performs
				// the navigation or shows the dialog.
				if(flag == null){
					infokey = "1";
					new LoadMerchantDataTask().execute("");
					return;
				}
				// Flag is non-null at this point, so unboxing it for the comparison cannot throw.
				if(flag == false ){
					showDialog();
				}else{
					IntentUtil.pushActivity(mActivity, MyPublishTicketList.class);	
				}
			}
		});
		//发布现场优惠券
		lv_myVIPCard.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Same gating as the coupon row, with pending destination "2".
				if(flag == null){
					infokey = "2";
					new LoadMerchantDataTask().execute("");
					return;
				}
				if(flag == false){
					showDialog();
				}else{
					IntentUtil.pushActivity(mActivity, MyCardPublishList.class);
				}
			}
		});
		//我的使用者
		lv_myUser.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyUsers.class);
			}
		});
		
		//营销工具
		lv_myTool.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same gating, with pending destination "3".
				if(flag == null){
					infokey = "3";
					new LoadMerchantDataTask().execute("");
					return;
				}
				if(flag == false){
					showDialog();
				}else{
					IntentUtil.pushActivity(mActivity, MyToolActivity.class);
				}
			}
		});

		//注册 代理商招募 监听器
		lv_Agency.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, ActivityAgency.class);
			}
		});
	}

	/**
	 * Looks up the row views in the layout set by setContentView; the lookups return null if
	 * called before it.
	 */
	private void init(){
		//我的服务
		lv_myMct =  (LinearLayout)findViewById(R.id.lv_myMct);
		//我的商品
		lv_mySvc =  (LinearLayout)findViewById(R.id.lv_mySvc);
		//我的使用者
		lv_myUser =  (LinearLayout)findViewById(R.id.lv_myUser);
		//店铺推荐
		lv_Agency =  (LinearLayout)findViewById(R.id.lv_Agency);
		//我的发布
		lv_myTicket =  (LinearLayout)findViewById(R.id.lv_myTicket);
		//我的VIP卡
		lv_myVIPCard =  (LinearLayout)findViewById(R.id.lv_myVIPCard);
		//我的营销工具
		lv_myTool =  (LinearLayout)findViewById(R.id.lv_myTool);
	}
	/**
	 * Shows a non-cancelable prompt that reuses the card-transaction dialog layout with its three
	 * detail fields hidden; confirming opens the merchant sign-up screen. It is skipped when the
	 * activity is finishing, for example when the task result arrives after the user has left.
	 */
	private void showDialog(){
		if(!mActivity.isFinishing())
		{
			LayoutInflater inflater = LayoutInflater.from(MyShareActivity.this);
			// 通过inflater获取常用活动布局
			LinearLayout contextView = (LinearLayout) inflater
					.inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
			// The back key cannot close it, so only the two buttons dismiss it.
			conflictBuilder.setCancelable(false);
			// The window content is replaced after show(), so the inflated custom layout is
			// displayed in place of the dialog's default content.
			conflictBuilder.show();
			conflictBuilder.getWindow().setContentView(contextView);
			TextView title = (TextView)contextView.findViewById(R.id.title);
			TextView mct =  (TextView)contextView.findViewById(R.id.alert_mct);
			TextView shop =  (TextView)contextView.findViewById(R.id.alert_shop);
			TextView money =  (TextView)contextView.findViewById(R.id.alert_money);
			View v  = contextView.findViewById(R.id.view);
			Button btnSubmit = (Button)contextView.findViewById(R.id.btn_submit);
			Button btnCancel = (Button)contextView.findViewById(R.id.btn_cancel);
			title.setText("您还不是商户，请先入驻");
			
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			
			btnCancel.setText("取消");
			btnSubmit.setText("确定");
			btnSubmit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					IntentUtil.pushActivity(mActivity, MerchantRecordActivity.class);
				}
			});
			btnCancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
				}
			});
		}
	}
	/**
	 * Posts the member id, the server key and status "Contracted", and returns the parsed reply.
	 * Any network or parse failure yields null.
	 */
	private class LoadMerchantDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A wait dialog covers the screen until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), 
					mActivity.getString(R.string.message_wait_load_data));
		}

		protected JSONObject doInBackground(String... pwd) {
			JSONObject json = null;
			try {
				String userId =  SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair("memberId", userId);
				NameValuePair nameValuePair2 = CommonUtil.getServerKey(mActivity);
				NameValuePair nameValuePair3 = new BasicNameValuePair("status", "Contracted");
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/MemberMerchantList_1_0.ashx", nameValuePair1,nameValuePair2,nameValuePair3);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// On a null reply only a generic error toast is shown; flag and infokey keep their
			// values.
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if(response.getBoolean("status")){
						JSONArray merchantInfo =  response.getJSONArray("merchantInfo");
						// Example: merchantInfo [] gives false and a one-entry array gives true;
						// either value makes later taps act without a request.
						if(merchantInfo != null && merchantInfo.length() != 0){
							flag = true;
						}else{
							flag = false;
						}
						// Only runs when a gated row started this request; the load from onCreate
						// leaves infokey null.
						if(infokey!=null && !infokey.equals("")){
							if(!flag){
								showDialog();
							}else if(infokey.equals("1")){
								//信息发布优惠券
								IntentUtil.pushActivity(mActivity, MyPublishTicketList.class);
							}else if(infokey.equals("2")){
								//发布现场优惠券
								IntentUtil.pushActivity(mActivity, MyCardPublishList.class);
							}else if(infokey.equals("3")){
								//营销工具
								IntentUtil.pushActivity(mActivity, MyToolActivity.class);
							}
							// Cleared so that a later check not started by a tap does not navigate
							// again.
							infokey = "";
						}
					}else{
						// Status false: the server's msg is shown and flag stays unchanged.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}

				} catch (JSONException e) {
					// Missing or mistyped keys end here after the wait dialog is closed, leaving
					// flag as it was if the exception came before the assignment.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 我的商品 popwindow
	 *
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;
		@SuppressWarnings("deprecation")
		public SelectPicPopupWindow(Activity context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the popup's size comes from setWidth/setHeight below
			// rather than the layout root.
			mMenuView = inflater.inflate(R.layout.item_service_windows, null);
			Button bt1 = (Button) mMenuView.findViewById(R.id.btnSkyCity);
			bt1.setText("我的天城商品");
			Button bt2 = (Button) mMenuView.findViewById(R.id.btnCity);
			bt2.setText("我的团购商品");
			Button bt3 = (Button) mMenuView.findViewById(R.id.btnMenu);
			bt3.setText("我的点单商品");
			Button bt4 = (Button) mMenuView.findViewById(R.id.btnCancel);
			//bt1确定按钮
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			//bt2确定按钮
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the target screen first and then closes the menu.
					IntentUtil.pushActivity(mActivity, ServiceRecordActivity.class);
					dismiss();
				}
			});
			//bt3确定按钮
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IntentUtil.pushActivity(mActivity,MyCloudMenuList.class);
					dismiss();
				}
			});
			//bt4取消按钮
			bt4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					dismiss();
				}
			});
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000); 
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {
				// Closes the popup on ACTION_UP above the top edge of ll_popup, which is the
				// translucent area over the screen. Example: with the panel's top at 600, a
				// release at y=200 dismisses it and one at y=700 does not. Returning true consumes
				// every touch on the menu view.
				public boolean onTouch(View v, MotionEvent event) {
					final int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					final int y = (int) event.getY();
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
}
