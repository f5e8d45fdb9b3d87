package com.example.huihui.idcard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.ui.RealAccountStatusActivity;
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
 * 实名认证：提交真实姓名和身份证号，成功后转到认证状态页
 */
public class IdCardActivity extends BaseActivity {
	private static final String TAG = "IdCardActivity";
	private Activity mActivity = this;
	private EditText etRealName, etIdNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_verify);
		setTitleColor();
		setBackButtonListener();
		etRealName = (EditText) findViewById(R.id.etIdCardName);
		etIdNumber = (EditText) findViewById(R.id.etIdCardNumber);
		findViewById(R.id.btnIdCardSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etRealName.getText().toString().trim();
				String idNumber = etIdNumber.getText().toString().trim().toUpperCase();
				if (TextUtils.isEmpty(name)) {
					showLongToast("请输入真实姓名");
				} else if (!idNumber.matches("\\d{17}[\\dX]")) {
					showLongToast("请输入正确的18位身份证号");
				} else {
					new RealAttestationTask().execute(name, idNumber);
				}
			}
		});
	}

	/**
	 * 提交实名认证，params[0] 姓名，params[1] 身份证号
	 */
	private class RealAttestationTask extends AsyncTask<String, Integer, JSONObject> {
		private String name, idNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			name = params[0];
			idNumber = params[1];
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair realName = new BasicNameValuePair("realName", name);
				NameValuePair idNumberNV = new BasicNameValuePair("idNumber", idNumber);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/RealAttestationAdd.ashx", uid, key, realName, idNumberNV);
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
				return;
			}
			try {
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
				if (response.getBoolean("status")) {
					// 与“我的”页从服务器取回时同样保存，提现、绑卡等界面据此判断
					setSharedPreferenceValue("realAuStatus", response.getString("realAuStatus"));
					setSharedPreferenceValue("realAccountName", name);
					setSharedPreferenceValue("realAccountIdcard", idNumber);
					IntentUtil.pushActivity(mActivity, RealAccountStatusActivity.class);
					finish();
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
