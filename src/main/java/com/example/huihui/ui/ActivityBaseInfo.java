/*
 * Drives the first step of creating or editing a merchant activity. The user picks a merchant, a
 * first-level and second-level category and an optional template, then fills in the text fields.
 * On Next the values are packed as JSON and handed to ActivityPriceSet. Pickers are opened for
 * result with request codes 101 to 104, which are kept in the shared reqCode field, and
 * onActivityResult routes the returned names and ids back into the form. When an actId extra is
 * present, LoadDataTask pre-fills the form from the server.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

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

public class ActivityBaseInfo extends BaseActivity implements OnClickListener{
	private static String TAG = ActivityBaseInfo.class.getSimpleName();
	private Activity mActivity = this;
	private EditText etMerchant,etActFirstType,etActSecondType,etActModel,etActName,etActIntrodution,etActArrange,etActExplain;
	/**
	 * Request code of the picker the user last tapped. merchantTask and actModelTask read it only
	 * after their network call ends, so it must be set before the task starts.
	 */
	private int reqCode;
	/**
	 * Ids set by pickers or by LoadDataTask. The form sends these ids, not the EditText texts, so
	 * a field's text and its id are always updated together.
	 */
	private String merchantList,firstId,secondId,IsSpecial,merchantId,modelId,modelList,actId;
	/**
	 * Reused on every Next tap, so put overwrites keys from earlier taps. On Android's org.json a
	 * null value removes the key, so modelId is left out when no template was picked.
	 */
	private JSONObject registInfo = new JSONObject();
	/**
	 * Server record of the activity being edited; it stays null when creating a new activity.
	 */
	private JSONObject ActivityInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planning_activity_baseinfo);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		//选择所属商户
		etMerchant.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The merchant list is fetched first, and merchantTask then opens the picker with
				// code 101.
				reqCode = 101;
				new merchantTask().execute("");
			}
		});
		//选择一级类别
		etActFirstType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				reqCode = 102;
				BasicNameValuePair type = new BasicNameValuePair("type","category");
				// Categories open the picker directly, with no prior fetch; type "category"
				// selects the first-level list.
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode,type);
			}
		});
		//选择二级类别
		etActSecondType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 reqCode = 103;
				 // The second-level list depends on the first-level id, so the picker opens only
				 // once firstId is set, either by a code-102 pick or by LoadDataTask.
				 if(firstId!=null && !firstId.equals("")){ 
					 BasicNameValuePair categoryId = new BasicNameValuePair("categoryId", firstId);
					 BasicNameValuePair type = new BasicNameValuePair("type","project");
					 IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode,categoryId,type);
				 }else{
					 showLongToast("请先选择活动一级类别");
				 }
			}
		});
		//选择活动模板
		etActModel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 reqCode = 104;
				 // Templates are fetched per first-level category, so firstId is required here
				 // too.
				 if(firstId!=null && !firstId.equals("")){ 
					dialog();
				 }else{
					 showLongToast("请先选择活动类别");
				 }
			}
		});
		//下一步
		final Button btn_next= (Button)findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}
	//弹出dialog框
	protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("选择模板后将自动为您填写活动名称、活动简介、活动安排和特别提示");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
        		new actModelTask().execute("");        
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	@Override
	//下一步
	public void onClick(View v) {
		try{	
			String merchant = etMerchant.getText().toString().trim();
			if(TextUtils.isEmpty(merchant)){
				showLongToast("请选择所属商户");
			}else{
				String fistType = etActFirstType.getText().toString().trim();
				if(TextUtils.isEmpty(fistType)){
					showLongToast("请选择活动一级类别");
				}else{
					String secondType = etActSecondType.getText().toString().trim();
					if(TextUtils.isEmpty(secondType)){
						showLongToast("请选择活动二级类别");
					}else{
						String actName = etActName.getText().toString().trim();
						if(TextUtils.isEmpty(actName)){
							showLongToast("请输入活动名称");
						}else{
							String actModel = etActModel.getText().toString().trim();
							String introdution = etActIntrodution.getText().toString().trim();
							if(TextUtils.isEmpty(introdution)){
								showLongToast("请输入活动简介");
							}else{
								String arrange = etActArrange.getText().toString().trim();
								if(TextUtils.isEmpty(arrange)){
									showLongToast("请输入活动安排");
								}else{
									String explain = etActExplain.getText().toString().trim();
									if(TextUtils.isEmpty(explain)){
										showLongToast("请输入特别提示");
									}else{
										registInfo.put("mctId",merchantId);
										registInfo.put("modelId",modelId);
										// Only the second-level category id is sent, under
										// classIDTxt; firstId is not included in registInfo.
										registInfo.put("classIDTxt",secondId);
										registInfo.put("activityName",actName);
										registInfo.put("actModel",actModel);
										registInfo.put("summary",introdution);
										registInfo.put("content",arrange);
										registInfo.put("explain",explain);
										registInfo.put("isSpecial",IsSpecial);
										// The whole JSON object travels as one string extra named
										// registInfo.
										BasicNameValuePair registInfoP = new BasicNameValuePair("registInfo",registInfo.toString());
										// In edit mode the loaded server record is passed along as
										// a second extra, activityInfo.
										if(ActivityInfo!= null && !ActivityInfo.toString().equals("")){
											BasicNameValuePair activityInfo = new BasicNameValuePair("activityInfo",ActivityInfo.toString());
											IntentUtil.pushActivityAndValues(mActivity, ActivityPriceSet.class,registInfoP,activityInfo);
										}else{
											IntentUtil.pushActivityAndValues(mActivity, ActivityPriceSet.class,registInfoP);
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(JSONException e){
			// put declares JSONException; if it is thrown the trace is printed and no screen
			// opens.
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after setContentView and before onCreate sets the click listeners, since those
	 * listeners use the EditTexts looked up here.
	 */
	private void init(){
		Intent intent = getIntent();
		actId = intent.getStringExtra("actId");
		etMerchant = (EditText) this.findViewById(R.id.etMerchant);
		etActFirstType = (EditText) this.findViewById(R.id.etActFirstType);
		etActSecondType = (EditText) this.findViewById(R.id.etActSecondType);
		etActName = (EditText) this.findViewById(R.id.etActName);
		etActModel = (EditText) this.findViewById(R.id.etActModel);
		etActIntrodution = (EditText) this.findViewById(R.id.etActIntrodution);
		etActArrange = (EditText) this.findViewById(R.id.etActArrange);
		etActExplain = (EditText) this.findViewById(R.id.etActExplain);
		
		// A non-empty actId means edit mode: the existing activity is loaded asynchronously to
		// fill the form.
		if(actId!=null && !actId.equals("")){
			new LoadDataTask().execute(actId);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String Merchant = null,Model=null,actType=null;
		String MerchantId = null, isSpecial=null,ModelId = null,actTypeId = null;
		// Back press, or a picker that returns no data, gives a null intent or null extras;
		// returning here keeps the current selections.
		if(intent == null || intent.getExtras() == null){
			return;
		}
		if(intent != null){
			// Every extra is read whatever the code; each branch below uses only its own, e.g.
			// code 102 uses ClassName and ClassID.
			Merchant = intent.getStringExtra("MerchantName");
			MerchantId = intent.getStringExtra("MerchantId");
			isSpecial = intent.getStringExtra("IsSpecial");
			Model = intent.getStringExtra("ModelName");
			ModelId = intent.getStringExtra("ModelId");
			actType = intent.getStringExtra("ClassName");
			actTypeId = intent.getStringExtra("ClassID");
		}
		if(requestCode == 101){
			etMerchant.setText(Merchant);
			merchantId = MerchantId;
			IsSpecial = isSpecial;
		}else if(requestCode == 102){
			etActFirstType.setText(actType);
			firstId = actTypeId;
		}else if(requestCode == 103){
			etActSecondType.setText(actType);
			secondId = actTypeId;
		}else if(requestCode == 104){
			etActModel.setText(Model);
			modelId = ModelId;
			Log.d(TAG, "modelId"+modelId);
			// Picking a template at once loads its details, which overwrite the four text fields.
			new modelDetailTask().execute(modelId);
		}
		
	}
	
	/**
	 * Loads an existing activity by id and copies its fields into the form, the id fields and
	 * ActivityInfo. The wait dialog shown before the request is dismissed in onPostExecute.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key =  CommonUtil.getServerKey(mActivity);
				BasicNameValuePair activityId = new BasicNameValuePair("activityId",params[0]);
				// Posts member id, server key and activity id.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/ActivityDetail.ashx", uid,key,activityId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						ActivityInfo = response.getJSONObject("Activity");
						etMerchant.setText(ActivityInfo.getString("MerchantAllName"));
						merchantId = ActivityInfo.getString("MerchantId");
						IsSpecial = ActivityInfo.getString("IsSpecial");
						firstId = ActivityInfo.getString("FirstClassID");
						secondId = ActivityInfo.getString("SecondClassID");
						// ActCatgNames holds both category names joined by '-'; e.g. "Food-Buffet"
						// gives "Food" for the first field and "Buffet" for the second.
						String[] categoryNames =  ActivityInfo.getString("ActCatgNames").split("-");
						etActFirstType.setText(categoryNames[0]);
						etActSecondType.setText(categoryNames[1]);
						etActName.setText(ActivityInfo.getString("ActivityName"));
						etActIntrodution.setText(ActivityInfo.getString("Summary"));
						etActArrange.setText(ActivityInfo.getString("Content"));
						etActExplain.setText(ActivityInfo.getString("Explain"));
						
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	
	//获取模板详情
	private class modelDetailTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Fetches one template's details and writes them into the text fields, replacing
			// whatever the user typed.
			JSONObject json = null;
			try {
				
				// Only the template id is posted, with no member id or server key.
				BasicNameValuePair templateID = new BasicNameValuePair("templateID", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/TemplateDetail.ashx", templateID);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						JSONObject model = response.getJSONObject("TemDetail");
						etActName.setText(model.getString("ActivityName"));
						// The template's ActivityPrecautions value fills the summary box, not the
						// notes box; ActivityExplain fills the notes.
						etActIntrodution.setText(model.getString("ActivityPrecautions"));
						etActArrange.setText(model.getString("ActivityContent"));
						etActExplain.setText(model.getString("ActivityExplain"));
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	
	//获取活动模板
	private class actModelTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject json = null;
			try {
				// Template type and svcClassID are fixed; only the category id varies, taken from
				// firstId at the time the task runs.
				BasicNameValuePair type = new BasicNameValuePair("templateType", "MerchantActivityTemplate");
                BasicNameValuePair svcClassID = new BasicNameValuePair("svcClassID", "0");
                BasicNameValuePair categoryID = new BasicNameValuePair("activityCategoryID",firstId);
				
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/TemplateKeyValue.ashx", type,svcClassID,categoryID);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// The list is serialised to a string because extras are passed as
						// name-value pairs of strings.
						modelList = response.getJSONArray("KeyValueList").toString();
						BasicNameValuePair orgCode = new BasicNameValuePair("itemArray",modelList);
						BasicNameValuePair type = new BasicNameValuePair("type","model");
						// reqCode is still 104 from the tap that started this task, so the chosen
						// template returns to the code-104 branch of onActivityResult.
						IntentUtil.pushActivityForResult(mActivity, SelectActivityType.class, reqCode, orgCode,type);
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
		
	}
	
	
	//获取商户keyvalue
	private class merchantTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key =  CommonUtil.getServerKey(mActivity);
				// Posts member id and server key; the list is tied to the member stored in shared
				// preferences.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/MerchantKeyValue.ashx", uid,key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						// MerchantKeyValueList is forwarded as a JSON string for the picker to
						// parse.
						merchantList = response.getJSONArray("MerchantKeyValueList").toString();
						BasicNameValuePair orgCode = new BasicNameValuePair("itemArray",merchantList);
						BasicNameValuePair type = new BasicNameValuePair("type","merchant");
						// reqCode is 101 here, so the picked merchant fills etMerchant, merchantId
						// and IsSpecial in onActivityResult.
						IntentUtil.pushActivityForResult(mActivity, SelectActivityType.class, reqCode, orgCode,type);
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
			
		}
		
	}

	
}
