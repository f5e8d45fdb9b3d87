/*
 * Provides a form for creating or editing one membership card grade. init reads the "infokey"
 * extra: "1" sets the edit title, parses the "grade" extra into item and fills the three fields;
 * any other value sets the add title. onClick checks the fields in order and picks "Add" or
 * "Modify". It passes five strings to LoadDataTask, which posts them with the member ID and server
 * key. On success it asks the list screen held in myGrade, if one exists, to reload and then
 * closes the form.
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

public class MyCardGradeAdd extends BaseActivity implements View.OnClickListener{
	private static String TAG = "MyCardGradeAdd";
	private EditText etTitle,etDetail,etGrade;
	private Button btnSubmit;
	/**
	 * Mode flag taken from the intent; onClick sends "Add" when it equals "0" and "Modify" for any
	 * other value.
	 */
	private String infokey;
	private String grade;
	private TextView txtTitle;
	/**
	 * Grade parsed from the "grade" extra in edit mode; onClick reads VIPCardGradeID from it for a
	 * modify request.
	 */
	private JSONObject item;
	private Activity mActivity = this;
	private int reqCode;
	/**
	 * List screen captured in onCreate so a successful save can make it reload; null when no list
	 * screen is registered.
	 */
	private MyCardGradeList myGrade;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_grade_add);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Read once, before any submit can happen, so LoadDataTask sees whichever list screen
		// existed when the form opened.
		myGrade = MyCardGradeList.getInstance();
		// init assigns btnSubmit, so it has to run before the click listener is set on the next
		// line.
		init();
		btnSubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v){
		try{
			// Fields are checked in the order title, grade, detail, and the first empty one stops
			// the submit with its own toast; trimming means a whitespace-only entry counts as
			// empty.
			String title = etTitle.getText().toString().trim();
			if(TextUtils.isEmpty(title)){
				showLongToast("请填写会员卡等级标题");
				return;
			}
			String grade = etGrade.getText().toString().trim();
			if(TextUtils.isEmpty(grade)){
				showLongToast("请填写会员卡等级");
				return;
			}
			String detail = etDetail.getText().toString().trim();
			if(TextUtils.isEmpty(detail)){
				showLongToast("请填写会员卡等级的详细说明");
				return;
			}
			String type = "";
			String id = "";
			// A new grade is sent with an empty ID, while a modify request sends the ID of the
			// grade being edited.
			if(infokey.equals("0")){
				type = "Add";
				id = "";
			}else{
				type = "Modify";
				// Throws JSONException if the key is missing; the catch below only prints it, so
				// no request is sent.
				id = item.getString("VIPCardGradeID");
			}
			
			// The order must match params[0..4] in LoadDataTask: name, level, description, type,
			// ID.
			new LoadDataTask().execute(title, grade, detail, type, id);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void init() {
		// Read before the views are looked up, because the branch below depends on it.
		infokey = getIntent().getStringExtra("infokey");
		etTitle=(EditText)findViewById(R.id.etTitle);
		etDetail=(EditText)findViewById(R.id.etDetail);
		etGrade=(EditText)findViewById(R.id.etGrade);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		if(infokey.equals("1")){//修改
			txtTitle.setText("编辑会员卡等级");
			grade = getIntent().getStringExtra("grade");
		try{
			// If the JSON does not parse, or a key is missing, the stack trace is printed and the
			// remaining fields are left blank.
			item = new JSONObject(grade);
			etTitle.setText(item.getString("GradeName"));
			etGrade.setText(item.getString("GradeLevel"));
			etDetail.setText(item.getString("Description"));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else{
			txtTitle.setText("新增会员卡等级");
		}
		
	}
	//选择可用分店
	private class shopTask extends AsyncTask<String, Integer, JSONObject> {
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
				String memberID = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String merchantId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "MerchantId");
				NameValuePair uid = new BasicNameValuePair("memberid", memberID);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair MerchantId = new BasicNameValuePair("merchantId",merchantId);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/MerchantShopDrp.ashx", uid, key,MerchantId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						String itemArray = result.getJSONArray("merchantShopDrpInfo").toString();
						NameValuePair orgCode = new BasicNameValuePair("itemArray", itemArray);
						IntentUtil.pushActivityForResult(mActivity, SelectShop.class, reqCode, orgCode);
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));						
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	//会员卡等级表单提交
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocking wait dialog; onPostExecute dismisses it first in every branch.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether network, exception or a body that is not JSON, is logged and
			// leaves json null, which onPostExecute reports as a response error.
			JSONObject json = null;
			try {
				String memberID = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberID);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair GradeName = new BasicNameValuePair("GradeName", params[0]);
				NameValuePair GradeLevel = new BasicNameValuePair("GradeLevel",params[1]);
				NameValuePair Description = new BasicNameValuePair("Description", params[2]);
				NameValuePair Type = new BasicNameValuePair("Type", params[3]);
				NameValuePair VIPCardGradeID = new BasicNameValuePair("VIPCardGradeID",params[4]);
				// Besides the five form values, the request carries the same two credentials as
				// the other requests: the member ID from shared preferences and the key from
				// CommonUtil.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/VIPCardGrade.ashx", uid, key,GradeName,GradeLevel,Description,Type,VIPCardGradeID);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// When status is true the server message is shown, the list reloads and the
					// form closes. When it is false only the message is shown, and the form stays
					// open with its input for another try.
					if (result.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));												
						// getInstance returns null once the list screen has been destroyed, so the
						// reload is skipped then.
						if (myGrade != null) {
							myGrade.loadData();
						}
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					// Also reached when status or msg is missing from the response.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	//代金券删除
	private class DelDataTask extends AsyncTask<String, Integer, JSONObject> {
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
				String memberID = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberID);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair voucherId = new BasicNameValuePair("voucherId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/VoucherDelete.ashx", uid, key,voucherId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));						
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));	
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
