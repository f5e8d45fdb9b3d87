package com.example.huihui.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 转账到会员账户：按手机号转给其他会员；从好友列表进入时带 friendId、name，转给该好友
 */
public class TransferToAccountActivity extends BaseActivity {

	private static final String TAG = "TransferToAccountActivity";
	private Activity mActivity = this;
	private EditText txtPhone, txtAmount, txtPassword;
	private Button btnTransfer;
	private String friendId, friendName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_to_account);
		setTitleColor();
		setBackButtonListener();
		friendId = getIntent().getStringExtra("friendId");
		friendName = getIntent().getStringExtra("name");
		txtPhone = (EditText) findViewById(R.id.transfer_phone);
		txtAmount = (EditText) findViewById(R.id.transfer_amount);
		txtPassword = (EditText) findViewById(R.id.transfer_password);
		TextView txtFriend = (TextView) findViewById(R.id.transfer_friend);
		if (friendId != null) {
			txtPhone.setVisibility(View.GONE);
			txtFriend.setVisibility(View.VISIBLE);
			txtFriend.setText("转给好友：" + friendName);
		}
		btnTransfer = (Button) findViewById(R.id.btn_transfer);
		btnTransfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = txtPhone.getText().toString().trim();
				final String amount = txtAmount.getText().toString().trim();
				final String password = txtPassword.getText().toString().trim();
				if (friendId == null && phone.length() != 11) {
					showLongToast("请输入对方的11位手机号码");
				} else if (TextUtils.isEmpty(amount) || !CommonUtil.isNumber(amount) || Double.parseDouble(amount) <= 0) {
					showLongToast("请输入转账金额");
				} else if (TextUtils.isEmpty(password)) {
					showLongToast("请输入支付密码");
				} else {
					String to = friendId == null ? phone : friendName;
					AlertDialogUtil.showConfirmDialog(mActivity, "提示", "确定向" + to + "转账" + amount + "元？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									btnTransfer.setEnabled(false);
									new TransferTask().execute(phone, amount, password);
								}
							});
				}
			}
		});
	}

	/** 转账 */
	private class TransferTask extends AsyncTask<String, Integer, JSONObject> {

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
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair to = friendId == null ? new BasicNameValuePair("phone", params[0])
						: new BasicNameValuePair("friendId", friendId);
				NameValuePair amount = new BasicNameValuePair("amount", params[1]);
				NameValuePair password = new BasicNameValuePair("password", params[2]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberTransfer.ashx", uid, key, to, amount, password);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			btnTransfer.setEnabled(true);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				if (response.getBoolean("status")) {
					mActivity.finish();
					NameValuePair tip = new BasicNameValuePair("tip", response.getString("msg"));
					IntentUtil.pushActivityAndValues(mActivity, AddSuccessActivity.class, tip);
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
