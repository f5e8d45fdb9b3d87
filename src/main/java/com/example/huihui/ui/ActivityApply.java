/*
 * Shows one activity's details, which the launching Intent passes as string extras, and lets the
 * member join it by entering a payment password. On submit, a background task posts the member id,
 * a server key pair, the activity id and the password. It then turns the JSON reply into either a
 * success message that closes the screen or a toast chosen by a numeric failure code. The view
 * fields must be bound by init before onCreate fills them or the click handler runs.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.R;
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

public class ActivityApply extends BaseActivity {
	private static final String TAG = "ActivityApply";
	/**
	 * Kept so the inner task can use this screen as its Context.
	 */
	private Activity mActivity = this;
	private String priceNow;
	private String priceOld;
	private String activityName;
	private String activityId;
	private String activityTime;
	private String activityAddress;
	private TextView price_now;
	private TextView price_old;
	private TextView actName;
	private TextView actDate;
	private TextView actAddress;
	private EditText payPassword;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		setTitleColor();
		setBackButtonListener();
		setView();
		// The extras are read after setView; any extra the caller leaves out stays null here.
		priceNow = getIntent().getStringExtra("priceNow");
		priceOld = getIntent().getStringExtra("priceOld");
		activityName = getIntent().getStringExtra("actName");
		activityId = getIntent().getStringExtra("actId");
		activityTime = getIntent().getStringExtra("time");
		activityAddress = getIntent().getStringExtra("address");
		
		// Must run before the setText calls below, since the view fields are null until init binds
		// them.
		init();
		
		actName.setText(activityName);
		actDate.setText(activityTime);
		actAddress.setText(activityAddress);
		price_now.setText(priceNow);
		price_old.setText(priceOld);
		//加上删除线
		price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and shows the prompt
				// instead of sending a request.
				String password = payPassword.getText().toString().trim();
				if(TextUtils.isEmpty(password)){
					ActivityApply.this.showLongToast("请输入支付密码");
				}else{
					// Argument order matters: doInBackground reads the activity id from index 0
					// and the password from index 1.
					new LoadDataTask().execute(activityId,password);
				}
			}
		});
	}

	/**
	 * The wait dialog opens on the UI thread, the request runs off it, and the dialog is closed
	 * and the reply handled back on the UI thread.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			// Any failure, whether network or a reply that is not valid JSON, leaves json null,
			// and onPostExecute reports that as a generic response error.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair memberid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair encrypt = CommonUtil.getServerKey( mActivity );
				
				NameValuePair actId = new  BasicNameValuePair("actId",params[0]);
				NameValuePair paymentPass = new BasicNameValuePair("payPassword", params[1]);
				// Posts four form fields: memberid, the server key pair, actId and payPassword.
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ActivityJoin.ashx", memberid, encrypt,actId,paymentPass);
				json = new JSONObject( resJson );
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// Dismissed before any branch so the dialog closes on every outcome.
			AlertDialogUtil.dismissAlertDialog( mActivity );

			if (jsonObject == null) {
				ToastUtil.showLongToast( mActivity, mActivity.getString( R.string.message_response_error ) );
			} else {
				 try {
						// A reply without a boolean status throws JSONException, which the catch
						// below shows as a toast.
						boolean status = jsonObject.getBoolean("status");
						
						if (status) {
							ToastUtil.showLongToast(mActivity,jsonObject.getString("msg"));
							finish();
						} else {
							// On failure msg holds a code string, for example "3" gives the
							// wrong-password toast.
							String msg = jsonObject.getString("msg");
							if (msg.equals("1")) {
								ToastUtil.showLongToast(mActivity,"用户信息丢失，请重新登录");
							}else if (msg.equals("2")) {
								// Code "2" opens SecuritySetting so the member can set a payment
								// password, and this screen stays open.
								IntentUtil.pushActivity(mActivity, SecuritySetting.class);
								ToastUtil.showLongToast(mActivity,"支付密码未设置");
							}else if (msg.equals("3")) {
								ToastUtil.showLongToast(mActivity,"支付密码不正确");
							}else if (msg.equals("4")) {
								ToastUtil.showLongToast(mActivity,"支付密码锁定中,请3小时后再试");
							}else if (msg.equals("5")) {
								ToastUtil.showLongToast(mActivity,"您的账户余额不足");
							}else if (msg.equals("6")) {
								ToastUtil.showLongToast(mActivity,"商品不存在");
							}else if (msg.equals("7")) {
								ToastUtil.showLongToast(mActivity,"服务资源不在销售中");
							}else if (msg.equals("8")) {
								ToastUtil.showLongToast(mActivity,"服务资源已下架");
							}else if (msg.equals("9")) {
								ToastUtil.showLongToast(mActivity,"服务资源已售完");
							}else if (msg.equals("10")) {
								ToastUtil.showLongToast(mActivity,"该订单已支付成功，请勿重复支付，如需购买请重新下单");
							}else {
								ToastUtil.showLongToast(mActivity,"服务资源只有n个，不足您购买的数量");
							}
							
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity,e.getMessage());
					}
			}
		}
	}
	/**
	 * Binds the views, so it needs setContentView to have run first.
	 */
	private void init(){
		price_now = (TextView) findViewById(R.id.price_now);
		price_old = (TextView) findViewById(R.id.price_old);
		actName = (TextView) findViewById(R.id.actName);
		actDate = (TextView) findViewById(R.id.actDate);
		actAddress = (TextView) findViewById(R.id.actAddress);
		payPassword = (EditText) findViewById(R.id.input_pay_password);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
	}
}
