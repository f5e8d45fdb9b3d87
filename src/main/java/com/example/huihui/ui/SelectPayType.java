/*
 * Lets the user pay for an order with one of three methods: WeChat, UnionPay or account balance.
 * Each method is chosen with a check box, and checking one box clears the other two. onCreate
 * reads the order code, price, name and the dailiId, recommendId and addressId extras, then wires
 * the boxes and the submit button. Submit dispatches on the checked box. WeChat builds a payment
 * with the price in fen, and UnionPay runs RechargeBuyTask and passes the server's message to the
 * inherited load. Balance runs PaymentCheckTask, whose success starts LoadDataTask with the
 * password and whose failure codes open recharge or password-setup dialogs.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.WeixinPayUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 */
public class SelectPayType extends BaseYinlianActivity{

	private static String TAG="SelectPayType";
	/**
	 * Reference to this activity so anonymous listeners, dialogs and tasks can use it as their
	 * Context.
	 */
	private Activity mActivity=this;
	private SelectClassPopupWindow menuWindow;
	private ListView rootList;
	/**
	 * Labels for the popup list; index 2 is the balance entry, the only one that shows the
	 * password row.
	 */
	private List<String> priceList=new ArrayList<String>(); 
	private PriceListAdapter pla;
	private String orderCode;
	private String price;
	private String addressId;
	private String recommendId;
	private String dailiId;
	private String name;
	private CheckBox ch_yinlian,ch_huihui,ch_weixin;
	private EditText payPassword;
	private Button btnForgetPassword;
	private EditText etPayType;
	private Button btnSelectType;
	private Button btnSubmit;
	/**
	 * Set from the check response when the server returns msg "2", then forwarded by dialog() to
	 * the recharge screen.
	 */
	private String realStatus;
	private LinearLayout lv_password;
	private TextView orderName,orderPrice;

	private WeixinPayUtil weixinPay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_pay_type);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		
		// cur_pos is a static field shared by all PriceListAdapter instances, so it is reset to
		// the first entry each time this screen opens.
		PriceListAdapter.cur_pos=0;
		orderCode=this.getIntent().getStringExtra("orderCode");
		price=this.getIntent().getStringExtra("price");
		recommendId=getIntent().getStringExtra("recommendId");
		addressId=getIntent().getStringExtra("addressId");
		dailiId=getIntent().getStringExtra("dailiId");
		name=getIntent().getStringExtra("name");
		payPassword=(EditText) findViewById(R.id.input_pay_password);
		lv_password=(LinearLayout) findViewById(R.id.lv_password);
		btnForgetPassword=(Button) findViewById(R.id.btnForgetPassword);
		ch_yinlian=(CheckBox) findViewById(R.id.checkBox_yinlian);
		ch_huihui=(CheckBox) findViewById(R.id.checkBox_huihui);
		ch_weixin=(CheckBox) findViewById(R.id.checkBox_weixin);
		orderName=(TextView) findViewById(R.id.orderName);
		orderPrice=(TextView) findViewById(R.id.orderPrice);
		orderName.setText(name);
		orderPrice.setText("￥"+price);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order of these checks sets the precedence WeChat, then UnionPay, then
				// balance if more than one box were ever checked.
				if(ch_yinlian.isChecked()==false&&ch_huihui.isChecked()==false&&ch_weixin.isChecked()==false){
					showLongToast("请选择支付方式");
				}else if(ch_weixin.isChecked()){//微信
					// Records the payment kind "goods" in shared preferences before the WeChat
					// request is built.
					SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "TYPE", "goods");
					//分
					weixinPay=new WeixinPayUtil(mActivity, (int)Math.round(Double.parseDouble(price)*100)+"", orderCode, "http://pay.example/wxpays/mobilenotifyccdl2_url.aspx",name);
					weixinPay.loadData();
				}else if(ch_yinlian.isChecked()){//银联
					// Argument order dailiId, recommendId, addressId must match params[0..2] in
					// RechargeBuyTask.doInBackground.
					new RechargeBuyTask().execute(dailiId,recommendId,addressId);
				}else{//余额支付
					// Here the password is only checked for emptiness; it is read again from the
					// field when the check succeeds and the payment is sent.
					final String password=payPassword.getText().toString().trim();
					if(TextUtils.isEmpty(password)){
						showLongToast("请输入支付密码");
					}else{
						// Balance payment is two-step: the server check runs first, and only its
						// success starts the actual payment.
						new PaymentCheckTask().execute(dailiId);
					}
				}
			}
		});
		
		ch_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked branch acts; unchecking WeChat leaves the other boxes and the
				// password row unchanged.
				if(isChecked){
					lv_password.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
					ch_yinlian.setChecked(false);
				}
				
			}
		});
		ch_yinlian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					lv_password.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
					ch_weixin.setChecked(false);
				}
				
			}
		});
		ch_huihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The balance box is the only one that shows the password row, and unchecking it
				// hides the row again.
				if(isChecked){
					lv_password.setVisibility(View.VISIBLE);
					ch_yinlian.setChecked(false);
					ch_weixin.setChecked(false);
				}else{
					lv_password.setVisibility(View.GONE);
				}
				
			}
		});
		
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, ResetPasswordActivity.class);
				
			}
		});
	}
	/**
	 * Offered when the balance check returns msg "2". The recharge button passes realStatus on to
	 * RechargeType under the key realAuStatus.
	 */
	protected void dialog() {    
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);    
		builder.setMessage("您的账户余额不足，是否立即充值");    
		builder.setTitle("提示");    
		builder.setPositiveButton("充值", new android.content.DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {    
				dialog.dismiss(); 
				NameValuePair withdrawId=new BasicNameValuePair("realAuStatus", realStatus);
				IntentUtil.pushActivityAndValues(mActivity, RechargeType.class, withdrawId);
			}    
		});    
		builder.setNegativeButton("取消",     
				new android.content.DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {    
				dialog.dismiss(); 

			}    
		});    
		builder.create().show();    
	}
	/**
	 * Offered when the balance check returns msg "3"; the set button opens SecuritySetting and
	 * also shows a toast.
	 */
	protected void dialog2() {    
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);    
		builder.setMessage("您还未设置支付密码，是否立即设置");    
		builder.setTitle("提示");    
		builder.setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {    
				dialog.dismiss();    
				IntentUtil.pushActivity(mActivity, SecuritySetting.class);
				ToastUtil.showLongToast(mActivity, "支付密码未设置");
			}    
		});    
		builder.setNegativeButton("取消",     
				new android.content.DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int which) {    
				dialog.dismiss(); 

			}    
		});    
		builder.create().show();    
	}
	/**
	 * Full-screen popup listing the three payment labels. Picking one stores its index in
	 * PriceListAdapter.cur_pos, writes the label into etPayType, shows the password row only for
	 * index 2 and closes the popup.
	 */
	public class SelectClassPopupWindow extends PopupWindow {

		private View mMenuView;
		public SelectClassPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.popup_model,null);
			rootList=(ListView) mMenuView.findViewById(R.id.rootcategory);
			// Cleared first so that building the popup again does not add the three labels twice.
			priceList.clear();
			priceList.add("微信支付");
			priceList.add("银联支付");
			priceList.add("余额支付");
			pla=new PriceListAdapter(mActivity,priceList);
			rootList.setAdapter(pla);
			pla.notifyDataSetChanged();
			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PriceListAdapter.cur_pos=position;
					etPayType.setText(priceList.get(position));
					if(position==2){
						lv_password.setVisibility(View.VISIBLE);
					}else{
						lv_password.setVisibility(View.GONE);
					}
					dismiss();
				}
			});
			//设置SelectClassPopupWindow的View
			this.setContentView(mMenuView);
			//设置SelectClassPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			//设置SelectClassPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			//设置SelectClassPopupWindow弹出窗体可点击
			this.setFocusable(true);
			//设置SelectClassPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimTop2);
			//实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			//设置SelectClassPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// A touch released above the top of ll_popup closes the popup; returning true
					// consumes every touch on the backdrop.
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
	/**
	 * Performs the balance payment. params must be level id, tjId, addId and password, in that
	 * order. On status true the server's msg is shown and the screen closes; otherwise the msg is
	 * only shown.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key=CommonUtil.getServerKey(mActivity);
				NameValuePair daiLiLevelID = new BasicNameValuePair("daiLiLevelID", params[0]);
				NameValuePair tjId = new BasicNameValuePair("tjId", params[1]);
				NameValuePair addId = new BasicNameValuePair("addId", params[2]);
				NameValuePair password = new BasicNameValuePair("payPwd", params[3]);

				String resJson=HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/YCDaiLiPay.ashx",uid,daiLiLevelID, tjId,addId,key,password);
				json=new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);			
			if(response==null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					// getBoolean throws JSONException when status is missing or not a boolean,
					// which ends in a toast of the exception message.
					if(response.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						finish();
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}


		}
	}
	/**
	 * Requests a UnionPay payment for the order; params are level id, tjId and addId.
	 */
	private class RechargeBuyTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key=CommonUtil.getServerKey(mActivity);
				NameValuePair daiLiLevelID = new BasicNameValuePair("daiLiLevelID", params[0]);
				NameValuePair tjId = new BasicNameValuePair("tjId", params[1]);
				NameValuePair addId = new BasicNameValuePair("addId", params[2]);
				String resJson=HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8016/CCPDaiLiShenQing.ashx", uid, key,daiLiLevelID,tjId,addId);
				json=new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);			
			if(response==null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// On success the msg value is handed to the inherited load, which the
						// UnionPay flow continues from.
						load(response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}

		}
	}
	/**
	 * Asks the server whether a balance payment may go ahead for the given level id before any
	 * password is sent.
	 */
	private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key=CommonUtil.getServerKey(mActivity);
				NameValuePair daiLiLeverId = new BasicNameValuePair("daiLiLeverId", params[0]);
				String resJson=HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/YCDaiLiPayJianCe.ashx",uid,key, daiLiLeverId);
				json=new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);			
			if(response==null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						//检测通过，进行余额支付
						new LoadDataTask().execute(dailiId,recommendId,addressId,payPassword.getText().toString().trim());
					}else{

						// msg "1" means the login data is lost, "2" an insufficient balance and
						// "3" no payment password; any other value shows nothing.
						String msg=response.getString("msg");
						if(msg.equals("1")){
							ToastUtil.showLongToast(mActivity,"用户信息丢失，请重新登录");
						}else if(msg.equals("2")){
							// Stored before dialog() runs because its recharge button reads
							// realStatus.
							realStatus=response.getString("RealNameAuStatus");
							dialog();
						}else if(msg.equals("3")){
							dialog2();
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}


		}
	}
	/**
	 * Overrides the base-class hook: it opens the UnionPay PayActivity for transaction number tn
	 * in the given mode, with null for the two middle arguments.
	 */
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

}
