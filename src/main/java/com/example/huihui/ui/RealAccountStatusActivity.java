/*
 * Shows the member's real-name verification status, fetched from the server each time the activity
 * resumes. onCreate binds the views and a redo button that opens IdCardActivity. onResume starts
 * RealAccountStatusTask, which hides the root view, posts the stored member id with a server key,
 * and on success passes the realAttestation object and msg text to setViewValue. setViewValue
 * picks the icon, the name and ID-number labels and the redo button's visibility from VldStatus,
 * then shows the root view again.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.idcard.IdCardActivity;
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
 * 实名帐号认证状态页面
 */
public class RealAccountStatusActivity extends BaseActivity {
	
	private static String TAG="RealAccountStatusActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_account_status);
		setTitleColor();
		
		rootView = this.findViewById(R.id.rootView);
		imageView = (ImageView) this.findViewById(R.id.imageView);
		labName = (TextView) this.findViewById(R.id.labName);
		labIdcard = (TextView) this.findViewById(R.id.labIdcard);
		labInfo = (TextView) this.findViewById(R.id.labInfo);
		btnRedo = (Button) this.findViewById(R.id.btnRedo);
		
		setBackButtonListener();
		setView();
		
		btnRedo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                IntentUtil.pushActivityAndValues(RealAccountStatusActivity.this, IdCardActivity.class);
			}
		});
	}
	
	// 设置页面值
	private void setViewValue(JSONObject jsonObject, String msg) throws JSONException {
		// getString throws if VldStatus is missing; the task's catch turns that into a toast.
		String vldStatus = jsonObject.getString("VldStatus");
		// Not certified: hide the name and ID labels (INVISIBLE keeps their space), then show a
		// warning icon and the redo button.
		if (Constants.VLD_STATUS_NOT_CERTIFIED.equals(vldStatus)) {
			labName.setVisibility(View.INVISIBLE);
			labIdcard.setVisibility(View.INVISIBLE);
			labInfo.setText(String.format("友情提示：\n%s", msg));
			imageView.setImageResource(R.mipmap.icon_warning);
			btnRedo.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			
		} else { // 验证成功、验证失败都有姓名与证件号
			labName.setVisibility(View.VISIBLE);
			labIdcard.setVisibility(View.VISIBLE);
			labName.setText(String.format("姓　名：%s", jsonObject.getString("RealName")));
			labIdcard.setText(String.format("证件号：%s", jsonObject.getString("IDNumber")));
			labInfo.setText(String.format("友情提示：\n%s", msg));
			btnRedo.setVisibility(View.INVISIBLE);
			
			if (Constants.VLD_STATUS_NOT_CERTIFIED.equals(vldStatus)) {
				imageView.setImageResource(R.mipmap.icon_warning);
			} else if (Constants.VLD_STATUS_VALID.equals(vldStatus)) {
				imageView.setImageResource(R.mipmap.icon_success);
			} else if (Constants.VLD_STATUS_INVALID.equals(vldStatus)) {
				imageView.setImageResource(R.mipmap.icon_error);
				btnRedo.setVisibility(View.VISIBLE);
			}

			rootView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from IdCardActivity shows the current status.
        new RealAccountStatusTask().execute("");
    }
    
    private class RealAccountStatusTask extends AsyncTask<String, Integer, JSONObject> {
    	
    	/**
    	 * Context used for the preference read, the HTTP call, dismissing the dialog and the
    	 * toasts.
    	 */
    	private Context mActivity = RealAccountStatusActivity.this;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the page until a result is applied; only the success path through setViewValue
			// makes it visible again.
			rootView.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			
			// Any failure in reading the preference, posting or parsing is logged and returns
			// null.
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/RealAttestation.ashx", uid, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			// Null means the request or parsing failed, so a generic error string is shown and the
			// page stays hidden.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// getBoolean and getJSONObject throw on missing keys, and the catch shows the
					// exception message as a toast.
					if (response.getBoolean("status")) {
						JSONObject jsonObject = response.getJSONObject("realAttestation");
						setViewValue(jsonObject, response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
    }
	
	/**
	 * Assigned in onCreate and read by setViewValue and the task; onCreate runs before onResume
	 * starts the task, so they are set by then.
	 */
	private View rootView;
	private ImageView imageView;
	private TextView labName;
	private TextView labIdcard;
	private TextView labInfo;
	private Button btnRedo;
}
