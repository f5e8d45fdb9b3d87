/*
 * Checkout screen for one flash-sale good, filled from the intent extras price, logo, name,
 * panicBuyGoodID and TokenUse. Two checkboxes, kept mutually exclusive by their listeners, choose
 * the payment path. The balance path runs PaymentCheckTask, and on success runs LoadDataTask with
 * the payment password. The bank path runs RechargeBuyTask with the amount in cents, hands the
 * returned msg to load() and closes the screen. Each task shows a blocking dialog in onPreExecute
 * and dismisses it in onPostExecute.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyingNow extends BaseYinlianActivity{
	
	private static final String TAG="PanicBuyingNow";
	
	private Activity mActivity=this;
	
	private Button btnSubmit;
	private EditText payPassword;
	/**
	 * Read only in start_upomp_pay, where null counts as false.
	 */
	private Boolean flag;
	private ImageView goodsLogo;
	private TextView priceSum , tokenNum , goodsNum, goodsName;
	private CheckBox ch_yinlian , ch_huihui;
	
	/**
	 * Raw extras as the caller passed them. realStatus is filled only by PaymentCheckTask on error
	 * code "2" and is forwarded by dialog().
	 */
	private String price,logo,name,panicBuyGoodID,TokenUse ,realStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_buying_now);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		price=getIntent().getStringExtra("price");
		logo=getIntent().getStringExtra("logo");
		name=getIntent().getStringExtra("name");
		panicBuyGoodID=getIntent().getStringExtra("panicBuyGoodID");
		TokenUse=getIntent().getStringExtra("TokenUse");
		
		init();
		
		goodsLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(goodsLogo,logo, R.mipmap.invite_reg_no_photo);
		goodsName.setText(name);
		// Quantity is fixed at one, so priceSum shows the unit price unchanged.
		goodsNum.setText("1");
		priceSum.setText(price);
		tokenNum.setText(TokenUse);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checked in this order: with neither box ticked the user is prompted; ch_huihui
				// wins if ticked; otherwise the ch_yinlian path runs.
				if (!ch_yinlian.isChecked() && !ch_huihui.isChecked()) {
					showLongToast("请选择支付方式");
				}else if (ch_huihui.isChecked()) {
					String password=payPassword.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						showLongToast("请输入支付密码");
					}else{
						// The password is not sent yet. It is read again from the field once the
						// check succeeds.
						new PaymentCheckTask().execute(panicBuyGoodID);
					}
				}else{
					// Converts to cents with rounding. "19.99" times 100 can come out as
					// 1998.9999999999998 in double arithmetic; Math.round gives 1999, where a cast
					// would give 1998.
					new RechargeBuyTask().execute(String.valueOf(Math.round(Double.parseDouble(price) * 100)),panicBuyGoodID);
				}
				
				
			}
		});
		
		ch_yinlian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Ticking hides the password field and unticks the other box. Unticking this box
				// changes nothing else.
				if (arg1) {
					payPassword.setVisibility(View.GONE);
					ch_huihui.setChecked(false);
				}
				
			}
		});
		
		ch_huihui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The password field is visible exactly while this box is ticked.
				if (arg1) {
					payPassword.setVisibility(View.VISIBLE);
					ch_yinlian.setChecked(false);
				}else{
					payPassword.setVisibility(View.GONE);
				}
				
			}
		});
			
		
		
	}
	
	private void init(){
		goodsLogo=(ImageView) findViewById(R.id.goodsLogo);
		goodsName=(TextView) findViewById(R.id.goodsName);
		goodsNum=(TextView) findViewById(R.id.goodsNum);
		priceSum=(TextView) findViewById(R.id.priceSum);
		tokenNum=(TextView) findViewById(R.id.tokenNum);
		
		payPassword=(EditText) findViewById(R.id.input_pay_password);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		ch_yinlian=(CheckBox) findViewById(R.id.checkBox_yinlian);
		ch_huihui=(CheckBox) findViewById(R.id.checkBox_huihui);
	}
	
	/**
	 * params[0] is the amount in cents and params[1] the good id.
	 */
	private class RechargeBuyTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_bank));//等待银行操作
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// This endpoint gets the key "memberId", while the other requests here send
				// "memberid".
				NameValuePair param_memberId=new BasicNameValuePair("memberId", memberId);//登录ID
				NameValuePair param_serverKey= CommonUtil.getServerKey(mActivity);//请求Key
				NameValuePair param_amount=new BasicNameValuePair("amount", params[0]);//金额
				NameValuePair param_panicBuyGoodID=new BasicNameValuePair("panicBuyGoodID", params[1]);//商品ID
				String resJson= HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8016/WisdomBuyUniPay.ashx", param_memberId, param_serverKey,param_amount,param_panicBuyGoodID);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// The server's msg is passed to load(), which is defined outside this
						// class. The screen then closes.
						load(response.getString("msg"));
						finish();
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
	
	
	/**
	 * Pre-purchase check for the balance path; the password is not part of this request.
	 */
	private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));//等待数据加载
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair param_memberId=new BasicNameValuePair("memberid", memberId);//登录ID
				NameValuePair param_serverKey= CommonUtil.getServerKey(mActivity);//请求Key
				NameValuePair param_panicBuyGoodID=new BasicNameValuePair("panicBuyGoodID", params[0]);//商品ID
				String resJson= HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/WisdomPaymentCheck_2.ashx", param_memberId, param_serverKey,param_panicBuyGoodID);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// The password is read from the field at this moment, so edits made while
						// the check ran are the ones sent.
						new LoadDataTask().execute(panicBuyGoodID, payPassword.getText().toString().trim());
					}else{
						// The server msg is always toasted first. Code "0" adds a re-login hint,
						// "1" opens SecuritySetting, and "2" stores RealNameAuStatus and shows the
						// top-up dialog. A missing ErrorCode throws and is caught below.
						String code=response.getString("ErrorCode");
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						if (code.equals("0")) {
							ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录！");
						}else if(code.equals("1")){
							IntentUtil.pushActivity(mActivity, SecuritySetting.class);
						}else if(code.equals("2")){
							realStatus=response.getString("RealNameAuStatus");
							dialog();
						}else if(code.equals("3")){
							
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Top-up prompt. Confirming forwards realStatus to RechargeType under the key realAuStatus;
	 * cancelling only closes the dialog.
	 */
	protected void dialog() {  
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您的账户余额不足，是否立即充值");  
		builder.setTitle("提示");  
		builder.setPositiveButton("充值",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();    
				NameValuePair param = new BasicNameValuePair("realAuStatus", realStatus);
				IntentUtil.pushActivityAndValues(mActivity , RechargeType.class , param);
 
		      }  
		}); 
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			@Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    dialog.dismiss();    
		    }  
			}); 
		builder.create().show();  
	}  
	
	/**
	 * Encodes LanchPay with the platform's default charset. It then builds a reply handler and a
	 * bundle holding those bytes as "xml", the plugin command, and a test flag.
	 */
	public void start_upomp_pay(Activity thisActivity, final String LanchPay) {
        byte[] to_upomp =LanchPay.getBytes();
        Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				byte[] upomp_return_data= null;  // 桌面客户端返回的数据
		        if (msg.obj != null){
		        	upomp_return_data = (byte[]) msg.obj;

		        	 try {
		        		String to_upomp =(new String(upomp_return_data, "utf-8"));
		 				// Success only if the UTF-8 reply contains the literal respCode element
		 				// with value 0000. A null msg.obj counts as failure.
		 				Boolean flag= to_upomp.indexOf("<respCode>0000</respCode>")!=-1;
		 				if (flag) {
		 					ToastUtil.showShortToast(mActivity, "您已成功购买，正常情况下即时到账，由于网络原因可能会有延时！");
	 					}else{
	 						ToastUtil.showLongToast(mActivity, "交易失败!");
	 					}
			        } catch (Exception e) {
			        	Log.d(TAG, "Exception is " + e);
					}
		        }else{
		        	ToastUtil.showLongToast(mActivity, "交易失败!");
				}
			}
        };

        Bundle	mbundle= new Bundle();
        mbundle.putByteArray("xml", to_upomp);
        mbundle.putString("action_cmd", "cmd_pay_plugin");
        // Test mode is on only when flag is non-null and true.
        mbundle.putBoolean("test", flag != null && flag);
	}
	
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn,String mode) {
		// Starts the UnionPay plugin with the transaction number tn and mode, using PayActivity as
		// the plugin activity and null for the two middle arguments.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,tn, mode);
		
	}
	
	/**
	 * Final balance purchase: params[0] is the good id and params[1] the payment password.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));//等待数据加载
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				String memberId= SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair param_memberId=new BasicNameValuePair("memberid", memberId);//登录ID
				NameValuePair param_serverKey= CommonUtil.getServerKey(mActivity);//请求Key
				NameValuePair param_tradePassword=new BasicNameValuePair("password", params[1]);//支付密码
				NameValuePair param_panicBuyGoodID=new BasicNameValuePair("panicBuyGoodID", params[0]);//商品ID
				String resJson= HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/WisdomBuy.ashx", param_memberId, param_serverKey,param_tradePassword,param_panicBuyGoodID);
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
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try {
					// The msg is toasted in both branches, but only success closes the screen.
					if(response.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						finish();
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
		
	}
}
