/*
 * Lets a member enter an amount, asks the server to create an Alipay order for it, then runs the
 * Alipay SDK payment with the returned order string and reports the outcome. A submit click reads
 * the trimmed amount and starts RechargeTask. Its background step posts memberId and price, and
 * onPostExecute either shows the server's message or starts a worker thread that calls
 * PayTask.payV2. The payment result comes back to the main thread as a SDK_PAY_FLAG message to
 * mHandler. mHandler turns the status code into a toast and, on success, closes this screen and
 * opens the success screen.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZFBrechangeActivity extends BaseActivity {
	
	private Activity mActivity=this;
	private EditText txtRechargeValue;
	private String rechargeValue;
	/**
	 * Holds the server's "msg" value from a successful order request, which is passed unchanged to
	 * payV2 as the whole order string.
	 */
	private String orderid="";
	
	/**
	 * Message.what tag that marks a payment result, so mHandler can tell it apart from other
	 * messages.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static String TAG = "ZFBrechangeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfbrechange);
		setTitleColor();
		setBackButtonListener();
		setView();
	
		txtRechargeValue=(EditText) findViewById(R.id.txtRechargeValue);
		txtRechargeValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		Button btnSubmit=(Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and is rejected below.
				// No numeric check is made, so the text is sent to the server as the price exactly
				// as typed.
				rechargeValue=txtRechargeValue.getText().toString().trim();
				if (TextUtils.isEmpty(rechargeValue)) {
					showLongToast("请输入充值金额");
				} else {
					// A new task is created for each click because an AsyncTask instance can
					// execute only once.
					new RechargeTask().execute(rechargeValue);
				}
			}
		});
	}
	
	/**
	 * 请求 支付
	 * 
	 */
	private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog stays up until onPostExecute dismisses it, on both the error path
			// and the success path.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_weixin));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The member id is read from shared preferences and is sent as memberId together
				// with the price.
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair amount=new BasicNameValuePair("price",params[0]);
				
				
				String resJson=HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/AddMXOrder_ALiPay.ashx", amount,uid);
				json=new JSONObject(resJson);
			} catch (Exception e) {
				// Any failure, whether from the network or from JSON parsing, leaves json null,
				// and onPostExecute turns that into a generic error toast.
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status=response.getBoolean("status");					
					if(status){
						// When status is true, "msg" carries the order string. When it is false,
						// the same field carries the error text shown in the else branch.
						orderid=response.getString("msg");
						String orderInfo = orderid;
						
						// payV2 waits for the payment flow to finish, so it runs on its own thread
						// instead of the main thread.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(mActivity);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Log.i("msp", result.toString());

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// The worker thread hands the result map to mHandler, which was
								// created on the main thread, so the toasts and navigation run
								// there.
								mHandler.sendMessage(msg);
							}
						};

						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						payThread.start();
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
	
	

	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					  // finish runs before the success screen is pushed, so pressing back from
					  // that screen does not return to this one.
					  finish();
					  IntentUtil.pushActivityAndValues(mActivity,AddSuccessActivity.class, new BasicNameValuePair("tip", "充值成功"));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();					
					}else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(mActivity, "网络连接出错", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付正在处理中", Toast.LENGTH_SHORT).show();
					}else {
						// 其他值判断为支付失败
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();						
					}
					
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
}
