/*
 * Shows one merchant's logo, full name and brief introduction from a JSON string passed in the
 * intent extra "merchant", and lets the member follow or unfollow that merchant. The button's own
 * label holds the follow state. It starts from the IsAttion field, where "1" gives the unfollow
 * label, and it flips only after the server answers with a true status. A tap on the unfollow
 * label first asks for confirmation and then runs QuxiaoAttentionTask; any other label runs
 * AttentionTask at once. Both tasks post the stored member id, the server key and merchantId, show
 * a waiting dialog while the request runs, and toast the server's msg.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetail extends BaseActivity {
	private static final String TAG = "MerchantDetail";
	/**
	 * Held as a field so the anonymous listeners and inner task classes can pass the activity as a
	 * Context without qualifying this.
	 */
	private Activity mActivity = this;
	/**
	 * Read from the Merchantid field of the intent JSON and sent by both tasks as the merchantId
	 * request parameter.
	 */
	private String merchantId;
	private Button btnAttention;
	private JSONObject MerchantInfo;
	private ImageView iv_merchantLogo;
	private TextView merchantName, introdution;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must run before the JSON is applied below, because it looks up the views that those
		// lines write to.
		init();
		String merchant = getIntent().getStringExtra("merchant");
		
		try {
			// getString throws JSONException when a key is missing, so every field after a missing
			// one keeps whatever the layout defines.
			MerchantInfo = new JSONObject(merchant);
			merchantId = MerchantInfo.getString("Merchantid");
			//商家logo
			iv_merchantLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(mActivity).displayImage(iv_merchantLogo, MerchantInfo.getString("Logo"), R.mipmap.invite_reg_no_photo);
			
			merchantName.setText(MerchantInfo.getString("Allname"));
			introdution.setText(MerchantInfo.getString("Briefintro"));
			// Only the exact string "1" counts as already followed; any other value gets the plain
			// follow label.
			if(MerchantInfo.getString("IsAttion").equals("1")){
				btnAttention.setText("取消关注");
			}else{
				btnAttention.setText("关注");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		btnAttention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because this branches on the label text, the strings here must match exactly the
				// ones set in onCreate and in both tasks' onPostExecute.
				if(btnAttention.getText().toString().equals("取消关注")){
					dialog();
				}else{
					//关注
					new AttentionTask().execute(merchantId);
				}
				
				
			}
		});
	}
	
	private void init(){
		iv_merchantLogo = (ImageView)findViewById(R.id.iv_merchantLogo);
		merchantName = (TextView)findViewById(R.id.merchantName);
		introdution = (TextView)findViewById(R.id.introdution);
		btnAttention = (Button)findViewById(R.id.btnAttention);
	}
	
	/**
	 * 是否取消对其关注
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("确定取消对其关注？");
		builder.setTitle("提示");
		// Only the positive button starts the unfollow request; the negative one just closes the
		// dialog and leaves the label unchanged.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//取消关注
				new QuxiaoAttentionTask().execute(merchantId);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 关注商家的异步任务类，目前作为一个private的内部类
	 */
	private class AttentionTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if the request or the JSON parsing throws, and onPostExecute turns that
			// into the generic response-error toast.
			JSONObject response = null;

			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				

				// Posts memberid, key and merchantId, with params[0] being the merchant id passed
				// to execute.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantAttentionAdd.ashx", uid, key, merchantId);

				// 服务器返回的是JSON字符串，将该字符串转换成JSONObject对象
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));

			} else {
				try {
					// getBoolean throws JSONException when status is absent or not boolean-like,
					// and that exception's message is toasted instead.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// The label changes only on success, so a failed follow leaves the button
						// offering to follow again.
						btnAttention.setText("取消关注");
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * 取消关注商家的异步任务类，目前作为一个private的内部类
	 */
	private class QuxiaoAttentionTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;

			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);
				
				// Same request shape as AttentionTask, sent to the cancel handler instead of the
				// add handler.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantAttentionCancel.ashx", uid, key, merchantId);

				// 服务器返回的是JSON字符串，将该字符串转换成JSONObject对象
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Restores the follow label so the next tap takes the follow path, with no
						// confirmation dialog.
						btnAttention.setText("关注");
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
