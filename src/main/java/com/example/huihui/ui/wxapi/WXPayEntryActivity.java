/*
 * Receives WeChat payment results through the WeChat SDK and shows them on a dialog-style screen.
 * onCreate and onNewIntent both pass the launching intent to api.handleIntent, which calls back
 * onResp. For a successful payment whose stored order type is "rechange", RechargeTask posts the
 * stored order number to the server to confirm the recharge. The ID and TYPE preference values
 * must already be stored when this screen opens. The ok handler closes the screen. For a
 * successful payment of any other order type, ok also opens the order success screen and closes
 * the pay screen.
 */
package com.example.huihui.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.ActivityMenuOrderPay;
import com.example.huihui.ui.ActivityOrderMenuSuccess;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";	
    private IWXAPI api;
    /**
     * Starts at -1 and is set by onResp: 0 for success, -1 for failure, 1 for anything else. ok
     * reads it to decide whether to open the success screen.
     */
    private int code=-1;
	private Activity mActivity=this;
	private String orderid;
	private String id;
	private String ordertype;
	private ActivityMenuOrderPay menuPay;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_dialog);	
		id=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"ID");
		// The stored ID is wrapped in single quotes before it is sent as ordernumber. For example,
		// ID 123 is sent as '123'.
		orderid="'"+id+"'";
		ordertype=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"TYPE");
		// menuPay may be null, so ok checks it before reading orderId or finishing that screen.
		menuPay=ActivityMenuOrderPay.getInstance();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");		
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent pointing at the newest launch before the SDK parses that
		// intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		String result = null;
		TextView textmsg=(TextView) findViewById(R.id.alert_message);
		TextView texttitle=(TextView) findViewById(R.id.title);
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			
			// Only errCode 0 counts as success. -1 is shown as failure, and every other code is
			// shown with the cancel text.
			if (resp.errCode == 0) {
				code=0;
				result = "支付成功";
				if(code==0){
					if(ordertype.equals("rechange")){
						// Only recharge orders are confirmed from here; other order types get no
						// server call from this screen.
						new RechargeTask().execute(orderid);
					}
					
				}
			} else if (resp.errCode == -1) {
				code=-1;
				result = "支付失败";
			} else {
				code=1;
				result = "支付取消";
			}
			System.out.println("支付情况:"+result);
			// The text views are filled only for payment responses, so other response types leave
			// the dialog text unchanged.
			textmsg.setText(result);
			texttitle.setText("提示");
		}
	}
	
	public void ok(View v){
		if(code==0&&menuPay!=null){
			// The success screen is opened only for menu orders. Recharge, Agent and AcerorCard
			// payments just close this screen.
			if(!ordertype.equals("rechange")&&!ordertype.equals("Agent")&&!ordertype.equals("AcerorCard")){
				Class<ActivityOrderMenuSuccess> orderActivity = ActivityOrderMenuSuccess.class;
				IntentUtil.pushActivityAndValues(mActivity, orderActivity, new BasicNameValuePair("infokey", "0"),new BasicNameValuePair("orderId", menuPay.orderId));
				menuPay.finish();
			}
		}
		finish();	
	}
	
	@Override   
	public boolean onTouchEvent(MotionEvent event) {   
	    // Returning true consumes the touch, so a touch that no view handles closes the result
	    // screen without going through ok's navigation.
	    finish();   
	    return true;   
	} 
	/**
	 * 充值记录确认，代理
	 */
	private class AgentRechargeTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair id = new BasicNameValuePair("ordernumber", params[0]);
				// Posts the order number to the agent confirmation endpoint. As in RechargeTask,
				// any exception leaves json null.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Recharge_weixin_Order_OK_1.ashx", id);
				json = new JSONObject(resJson);
			} catch (Exception e) {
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
					response.getBoolean("status");
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
		        
			}
		}
	}
	/**
	 * 充值记录确认
	 */
	private class RechargeTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair id = new BasicNameValuePair("ordernumber", params[0]);
				// Posts the quoted order number to the recharge confirmation endpoint. Any network
				// or parse exception is logged and leaves json null.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/AddMX_Order_OK.ashx", id);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// A null response means the confirmation request failed, and the only feedback is
				// this toast, since the result screen already shows the payment text.
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {		
					response.getBoolean("status");
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
		        
			}
		}
	}
}
