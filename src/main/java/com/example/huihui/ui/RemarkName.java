/*
 * Edits the remark name the current member keeps for another member. onCreate prefills the text
 * field from the "remarkname" extra and keeps the "tomemberid" extra. Save starts
 * ChangeMessageTask, which posts the remark, target ID, stored member ID and server key. On status
 * true it stores the trimmed remark in shared preferences and closes the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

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

public class RemarkName extends BaseActivity{

	private static String TAG=RemarkName.class.getSimpleName();
	private Activity mActivity=this;
	private EditText etNickName;
	private String name1;
	private Button btnSave;
	private String toid;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_name);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		// Passed unchanged as toMemberId, so a missing extra sends a null value.
		toid=getIntent().getStringExtra("tomemberid");
		name1=getIntent().getStringExtra("remarkname");
		etNickName=(EditText)findViewById(R.id.etNickname);
		etNickName.setText(name1);
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				name=etNickName.getText().toString();
				// Parameter order matters: params[0] is the remark and params[1] the target member
				// ID in doInBackground.
				new ChangeMessageTask().execute(name,toid);
			}});
	}
	private class ChangeMessageTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The caller's own ID is read from shared preferences under Constants.MEMBER_ID.
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid=new BasicNameValuePair("memberId", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair nickName=new BasicNameValuePair("remarkName", params[0]);
				NameValuePair tomember=new BasicNameValuePair("toMemberId", params[1]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MemberReNameUpdate.ashx", uid,key,nickName,tomember);
				// A response that is not valid JSON throws here; the catch logs it and json stays
				// null.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity, getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// Reads the field again and trims it, so the stored value can differ from
						// the untrimmed text that was posted.
						setSharedPreferenceValue(Constants.REMARK, etNickName.getText().toString().trim());
						RemarkName.this.finish();
					}else{
						//如果失败则为错误原因（String）
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
					
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
		
	}
}
