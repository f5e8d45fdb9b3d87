/*
 * Lets the member send a free-text message about a merchant whose id arrives in the launching
 * intent as "merchantId". The submit button trims the input, rejects an empty result with a toast,
 * and otherwise runs LoadDataTask with the id and the text. The task posts them together with the
 * member id, the server key and fixed option and rank values, then shows the server's "msg"
 * whether the status is true or false.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSaySome extends BaseActivity{
	private static final String TAG="MerchantSaySome";
	private Activity mActivity=this;
	private String merchantId;
	private EditText et_say;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_say_some);
		setTitleColor();
		setBackButtonListener();
		setView();
		merchantId=getIntent().getStringExtra("merchantId");
		et_say=(EditText)findViewById(R.id.et_say);
		btnSubmit=(Button)findViewById(R.id.btnSaySumbit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String say=et_say.getText().toString().trim();
				// Because the text is trimmed first, input made only of spaces is rejected the
				// same way as empty input.
				if(TextUtils.isEmpty(say)){
					showLongToast("请输入想说的内容");
				}else{
					// Parameter order is relied on by doInBackground: params[0] is the merchant id
					// and params[1] is the message.
					new LoadDataTask().execute(merchantId,say); 
				}
			}
		});
	}
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示等待对话框
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity
									.getString(R.string.message_title_tip),
							mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId=new BasicNameValuePair("merchantId", params[0]);
				NameValuePair mess=new BasicNameValuePair("mess", params[1]);
				// Option and rank are sent with fixed values on every submission, independent of
				// anything the user enters.
				NameValuePair option=new BasicNameValuePair("option", "1");
				NameValuePair rank=new BasicNameValuePair("rank", "0");
				String resJson = HttpUtils
						.postByHttpClient(mActivity,
								"http://203.0.113.1:8010/HuiHuiApple/MerchantComment.ashx", uid,
								key,merchantId,mess,option,rank);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 关闭等待对话框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					// Both branches show "msg"; if that key or "status" is missing, the
					// JSONException's own message is shown instead.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
