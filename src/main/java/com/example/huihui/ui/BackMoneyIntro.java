/*
 * Shows a cash-back activity introduction screen whose text comes from the server. onCreate reads
 * intent extras into fields, choosing between a goods-detail set (when the "infokey" extra equals
 * "1") and a title/url set, then starts BackIntroTask to fill the four text views. The buy button
 * either runs PaymentCheckTask with the goods id and, when the server returns a true status,
 * forwards the stored goods extras to MerchantBuyNow, or forwards title and url to
 * DianpingBuyActivity. Both tasks open a wait dialog in onPreExecute and close it in
 * onPostExecute, and both read the member id from shared preferences on the background thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返现活动介绍
 * */
public class BackMoneyIntro extends BaseActivity{

	private static String TAG = "BackMoneyIntro";
	
	private Button btnBuyNow,btnShouYi;
	private Button btnSubmit;
	private Activity mActivity;
	private TextView title1, title2, content1, content2,price;
	private String title,url;
	/**
	 * Filled only when infokey is "1"; PaymentCheckTask's onPostExecute reads these fields back to
	 * rebuild the extras for the purchase screen.
	 */
	private String priceNow,logo,SvcName,merchantGoodsId,infokey,types,IsWuLiu,PeiSongAddressModel;//详情页面的参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
		setContentView(R.layout.back_money_introdution);
		
		setTitleColor();
		
		setBackButtonListener();
		
		setView();
		
		title1 = (TextView) findViewById(R.id.title1);
		
		title2 = (TextView) findViewById(R.id.title2);
		
		content1 = (TextView) findViewById(R.id.content1);
		
		content2 = (TextView) findViewById(R.id.content2);
		price = (TextView) findViewById(R.id.price);
		
		btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
		btnShouYi = (Button) findViewById(R.id.btnShouYi);
		
		// The intent must carry an infokey extra, since the equals calls here and in the buy
		// listener dereference it.
		infokey = getIntent().getStringExtra("infokey");
		  // "1" selects the goods-detail extras; any other value selects the title/url extras.
		  if(infokey.equals("1")){
			  priceNow = getIntent().getStringExtra("priceNow");
			  SvcName = getIntent().getStringExtra("svcName");
			  logo = getIntent().getStringExtra("logo");
			  merchantGoodsId = getIntent().getStringExtra("merchantGoodsId");			    
			  types = getIntent().getStringExtra("types");
			  IsWuLiu = getIntent().getStringExtra("IsWuLiu");
			  PeiSongAddressModel = getIntent().getStringExtra("PeiSongAddressModel");
				price.setText(priceNow);
		  }else{
		  // The "price" extra goes into the same priceNow field, so the price view is set the same
		  // way in both branches.
		  priceNow = getIntent().getStringExtra("price");
		  title = getIntent().getStringExtra("title");
		  url   = getIntent().getStringExtra("url");
		  
		  price.setText(priceNow);
		  }
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//跳转页面
				if(infokey.equals("1")){
					// merchantGoodsId becomes params[0] and is posted as "svcId".
					new PaymentCheckTask().execute(merchantGoodsId);//传入 merchantGoodsId 查询
					 		        
				}else{
					NameValuePair Title = new BasicNameValuePair("title", title);
				   	NameValuePair Url   = new BasicNameValuePair("url", url);
				   	
				   	IntentUtil.pushActivityAndValues(mActivity, DianpingBuyActivity.class, Title,Url);
				}
			}
		});
		
        btnShouYi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//收益明细
				IntentUtil.pushActivity(mActivity, PaymentRecordActivity.class);				
			}
		});
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtil.pushActivity(mActivity, InviteActivity.class);				
			}
		});
		
		// The empty-string argument is never read by doInBackground.
		new BackIntroTask().execute("");
	}

	/**
	 * 获取返现介绍内容 AsyncTask
	 * */
	private class BackIntroTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if the request or JSON parsing throws; onPostExecute treats null as a
			// response error.
			JSONObject response = null;
			
			try {
				
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
				// 添加参数
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				
				// The server key pair from CommonUtil is posted alongside the member id.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				
				// 获取数据
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AppConfigInfo.ashx", uid, key);
				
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
					// A missing "status" key throws JSONException, which is caught below and its
					// message shown as a toast.
					if (response.getBoolean("status")) {
						// Expects an "AppconfigSession" object with Title1, Title2, Content1 and
						// Content2; a missing key stops the remaining setText calls.
						JSONObject data = response.getJSONObject("AppconfigSession");
						
						 title1.setText(data.getString("Title1"));
						 title2.setText(data.getString("Title2"));
						 
						 String text1 = data.getString("Content1");
						 
						 String text2 = data.getString("Content2");
						 
						 content1.setText(text1);
						 content2.setText(text2);
					} else {
						// On a false status the server's "msg" text is shown as is.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 购买前检查商品是否可购买
	 * */
	private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			
			try {
				// 获取待参数的值
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				
				// 添加参数
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				
				NameValuePair goodsId = new BasicNameValuePair("svcId",
						params[0]);
				
				// 获取数据
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PaymentCheck_1.ashx", uid, key,goodsId);
				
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
					// On success the seven goods extras captured in onCreate are passed on
					// unchanged.
					if (response.getBoolean("status")) {
						NameValuePair PriceNow =new BasicNameValuePair("priceNow",priceNow);
						NameValuePair svcName = new BasicNameValuePair("svcName",SvcName);
						NameValuePair Logo= new BasicNameValuePair("logo",logo);
						NameValuePair MerchantGoodsId = new BasicNameValuePair("merchantGoodsId",merchantGoodsId);
						NameValuePair Types = new BasicNameValuePair("types",types);
						NameValuePair isWuLiu = new BasicNameValuePair("IsWuLiu",IsWuLiu);
						NameValuePair address = new BasicNameValuePair("PeiSongAddressModel",PeiSongAddressModel);
						IntentUtil.pushActivityAndValues(mActivity, MerchantBuyNow.class, Types,PriceNow,svcName,Logo,isWuLiu,address,MerchantGoodsId);
					} else {
						// In this task "msg" is a code rather than display text.
						String msg = response.getString("msg");

						// Codes "1" to "5" map to fixed messages; any other value shows nothing,
						// so the user gets no feedback.
						if (msg.equals("1")) {
							ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录");							
						} else if (msg.equals("2")) {
							ToastUtil.showLongToast(mActivity, "商品不存在");							
						} else if (msg.equals("3")) {
							ToastUtil.showLongToast(mActivity, "服务资源不在销售中");					
						}else if(msg.equals("4")){
							ToastUtil.showLongToast(mActivity, "服务资源已下架");
						}else if(msg.equals("5")){
							ToastUtil.showLongToast(mActivity, "服务资源已售完");
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
