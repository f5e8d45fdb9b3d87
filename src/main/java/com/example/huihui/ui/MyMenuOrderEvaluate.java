/*
 * Collects a goods rating, a delivery rating and optional text for the order whose id arrives in
 * the "orderId" extra, and posts them to the server. The submit button checks both ratings and
 * starts LoadDataTask. The task shows a wait dialog, sends the request off the UI thread and
 * closes the screen once the server reports success.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 评价订单的Activity
 */
public class MyMenuOrderEvaluate extends BaseActivity {

	private static final String TAG = "MyMenuOrderEvaluate";
	/**
	 * Outer reference that the task's callbacks use for dialogs, toasts, preferences and finishing
	 * the activity.
	 */
	private Activity mActivity = this;
	private EditText et_evaluate;
	private Button btnSubmit;
	private String orderId;
	private RatingBar goodsRank;
	private RatingBar wuliuRank;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_order_evaluate);
		
		setTitleColor(); //设置标题颜色和状态栏颜色
		setBackButtonListener(); //设置返回按钮监听器
		setView();

		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		goodsRank = (RatingBar) findViewById(R.id.goodsRank);
		wuliuRank = (RatingBar) findViewById(R.id.wuliuRank);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		// 评价的点击监听
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取评论内容和进行校验
				int goodsrank = (int) goodsRank.getRating();
				int wuliurank = (int) wuliuRank.getRating();
				
				if (goodsrank == 0) {
					showLongToast("请您对商品做出评价");
					return;
				}
				if (wuliurank == 0) {
					showLongToast("请您对配送服务做出评价");
					return;
				}
				// The comment may be empty after trimming; only the two ratings are required.
				String say = et_evaluate.getText().toString().trim();
				// doInBackground reads these by position: order id, goods score, delivery score,
				// then text.
				new LoadDataTask().execute(orderId,goodsrank + "",wuliurank + "", say);
			}
		});
	}


	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度对话框，并设置文字提示
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any network or parse failure, and onPostExecute reports that as a
			// response error.
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair CloudMenuOrderID = new BasicNameValuePair("CloudMenuOrderID",params[0]);
				NameValuePair Score = new BasicNameValuePair("Score",params[1]);
				NameValuePair WLScore = new BasicNameValuePair("WLScore",	params[2]);
				NameValuePair Description = new BasicNameValuePair("Description",	params[3]);
				// 使用HttpClient发送post请求，并返回json
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/AddCloudMenuScore.ashx", uid, key, CloudMenuOrderID,
								Score,WLScore,Description);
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
					// Success shows the server message and finishes the activity; failure shows
					// msg and keeps the form open for another try.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						mActivity.finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply without status or msg shows the JSON exception message as a toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
