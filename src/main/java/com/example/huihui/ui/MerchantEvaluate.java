/*
 * Lets the member write a comment on a merchant, pick a star rating and post both to the server,
 * using the merchant id from the intent extra "merchantId". On submit, the click handler checks
 * that the trimmed text is not empty, cuts the rating to a whole number and hands merchantId, text
 * and rank as strings to LoadDataTask. The task shows a waiting dialog, posts the stored member
 * id, the server key and those values, and toasts the server's msg.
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
import android.widget.RatingBar;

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

public class MerchantEvaluate extends BaseActivity {
	private static final String TAG = "MerchantEvaluate";
	private Activity mActivity = this;
	private String merchantId;
	private EditText et_evaluate;
	private Button btnSubmit;
	private RatingBar merchantRank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_evaluate);
		setTitleColor();
		setBackButtonListener();
		setView();
		merchantId = getIntent().getStringExtra("merchantId");
		et_evaluate = (EditText)findViewById(R.id.et_evaluate);
		merchantRank = (RatingBar)findViewById(R.id.merchantRank);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming first means input made only of spaces is rejected by the empty check
				// below.
				String say = et_evaluate.getText().toString().trim();
				if(TextUtils.isEmpty(say)){
					showLongToast("请输入想说的内容");
				}else{
					float rating = merchantRank.getRating();
					// The cast drops any fraction, so a rating of 3.5 is sent as 3 and 0.5 as 0.
					// Argument order matters: doInBackground reads params[0] as merchantId,
					// params[1] as mess and params[2] as rank.
					int rank = (int)rating;
					//评论
					new LoadDataTask().execute(merchantId, say, rank+"");;
				}
			}
		});
	}
	
	/**
	 * 商家评价提交的异步任务类，目前作为一个private的内部类
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null when posting or parsing throws, and onPostExecute shows the generic
			// response-error toast for that case.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId = new BasicNameValuePair("merchantId",params[0]);
				NameValuePair mess = new BasicNameValuePair("mess",params[1]);
				NameValuePair option = new BasicNameValuePair("option","2");
				NameValuePair rank = new BasicNameValuePair("rank",params[2]);
				
				// Posts memberid, key, merchantId, mess, option and rank in one form.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantComment.ashx", uid, key, merchantId, mess, option, rank);

				// 服务器返回的是JSON字符串，将该字符串转换成JSONObject对象
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));

			} else {
				try {
					// Both branches toast the server's msg. The text and rating are not cleared,
					// and the screen stays open either way.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// Reached when status is missing or not boolean-like, or when msg is missing.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
