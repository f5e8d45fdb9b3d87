/*
 * Looks up members by a typed number or text. The search button posts the trimmed input with the
 * member id and server key. A successful reply with a non-empty attentionInfo array opens
 * SearchResult, passing that array as a JSON string along with the query. An empty array, or a
 * failure reply whose msg equals one fixed no-information message, opens a dialog offering to go
 * to InviteActivity; any other failure shows msg.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码搜索
 */
public class SearchNumber extends BaseActivity {
	private static String TAG = SearchNumber.class.getSimpleName();

	private Activity mActivity = this;
	private EditText txtNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_number);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		txtNumber = (EditText)findViewById(R.id.txtNumber);
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = txtNumber.getText().toString().trim();
				if(TextUtils.isEmpty(number)){
					showLongToast("请输入搜索内容");
				}else{
					new SearchTask().execute(number);
				}
			}
		});
	}
	/**
	 * Builds the not-a-member prompt: the negative button only closes it, while the positive one
	 * closes it and opens InviteActivity.
	 */
	public void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		   builder.setMessage("您输入的搜索信息不是城与城的会员");
		   builder.setTitle("提示");
		   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		    }
		   });
		   builder.setPositiveButton("去邀请", new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     IntentUtil.pushActivity(mActivity,InviteActivity.class);
		    }
		   });
		   builder.create().show();
	}
	/**
	 * 号码搜索
	 */
	private class SearchTask extends AsyncTask<String, Integer, JSONObject> {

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
				NameValuePair nvp1 = new BasicNameValuePair("memberId", memberId);
				NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
				// The search text arrives as the single execute argument from the button handler.
				NameValuePair nvp3 = new BasicNameValuePair("content", params[0]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/PhoneSearch.ashx", 
						nvp1, nvp2, nvp3);
				// Any network or parse failure is caught and leaves json null, which onPostExecute
				// reports as a response error.
				json = new JSONObject(resJson);
			} catch (Exception ex) {
				Log.e(TAG, "网络请求失败", ex);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				boolean status = json.getBoolean("status");
				if (status){
					// getJSONArray throws JSONException when attentionInfo is missing. That case
					// goes to the catch and shows the exception text instead of the dialog.
					JSONArray attention = json.getJSONArray("attentionInfo");
					if(attention == null || attention.length() == 0){
						dialog();
					}else{
						NameValuePair nvp1 = new BasicNameValuePair("attention", attention.toString());
						// The query is read again from the text field when the reply arrives, so
						// an edit made during the request changes what is passed on.
						NameValuePair nvp2 = new BasicNameValuePair("content", txtNumber.getText().toString().trim());
						IntentUtil.pushActivityAndValues(mActivity, SearchResult.class, nvp1,nvp2);
					}
				} else if(json.getString("msg").equals("暂无信息！")){
					dialog();
				}else {
					ToastUtil.showLongToast(mActivity, json.getString("msg"));
				}
			} catch (JSONException ex) {
				ToastUtil.showLongToast(mActivity, ex.getMessage());
				Log.e(TAG, "解析失败", ex);
			}
		}
	}
}
