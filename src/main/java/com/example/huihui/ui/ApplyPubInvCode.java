/*
 * Shows the public invite code explanation, loaded from the server, in a WebView and offers a
 * button that opens ApplyAgentNow. The activity registers itself with ExitApplication, so
 * ApplyCodeNow's success path can close it through exit(). onCreate immediately starts
 * CodeInfoTask, which posts the member id and server key to the panel endpoint. On a true "status"
 * the task renders the returned "msg" HTML, with every "<dd>" removed. A false status or an error
 * shows a toast instead.
 */
package com.example.huihui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPubInvCode extends BaseActivity {
	private static final String TAG = "ApplyPubInvCode";
	private ApplyPubInvCode mActivity;
	
	//变量定义
	private WebView code_web;
	private Button btnApplyNow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_public_code);
			
		//===============  标题栏设置 ==========================================
		setTitleColor();
		setBackButtonListener();
		//===============  下方菜单栏设置 ======================================
		setView();
		
		// Records this screen so that a later ExitApplication.exit() call finishes it along with
		// the others.
		ExitApplication.getInstance().addActivity(this);
		
		mActivity = this;
		
		// 控件获取
		code_web = (WebView) findViewById(R.id.webView);
    	
		// 申请公共邀请码按钮设置
		btnApplyNow = (Button) findViewById(R.id.btnApplyNow);
		btnApplyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转申请公共邀请码界面，申请码立即使用
				IntentUtil.pushActivity(mActivity, ApplyAgentNow.class);
			}
		});
		
		// 调用请求公共邀请码
		new CodeInfoTask().execute(new String[] {""});
	}
	
	/**
     * 获取公共邀请码的说明信息
     */
	private class CodeInfoTask extends AsyncTask<String, Integer, JSONObject> {
		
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
				// Only the member id and the server key are sent; the endpoint needs nothing from
				// user input.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair nameValuePair2 = CommonUtil.getServerKey(mActivity);		//服务器交互必传值
				
				// 发送请求
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MemberInvitePanel.ashx", 
						nameValuePair1, nameValuePair2);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			// The wait dialog closes first, so it never lingers whatever the outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if(response.getBoolean("status")) {
						// A null base URL means relative links in the HTML do not resolve against
						// any site. The replace removes every "<dd>" occurrence, but leaves
						// "</dd>" in place.
						code_web.loadDataWithBaseURL(null, response.getString("msg").replace("<dd>", ""), "text/html", "UTF-8", null);       
						
					} else {
						// 提示错误信息
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch(JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
			
		}
	}

}
