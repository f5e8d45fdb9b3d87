/*
 * Collects a merchant's basic registration details (category, sub-category, full and short name,
 * phone, city, introduction), fills them in from any data the server already holds, and submits
 * them as the first registration step. onCreate wires three picker fields that open selection
 * screens with request codes 101, 102 and 103, and onActivityResult writes the chosen names into
 * the fields and the chosen ids into firstId, secondId and CityId. LoadDataTask fetches saved step
 * data into registInfo and the form. onClick validates the form and starts SubmitDataTask, which
 * on success adds the returned merchant id to registInfo and hands it to BuisnessInfo as a JSON
 * string.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请商户信息页面
 */
public class MerchantBaseInfo extends BaseActivity implements View.OnClickListener{
	private static String TAG = MerchantBaseInfo.class.getSimpleName();
	private String firstId;	//商户类别的id,用于选择商户具体类别时传参
	private String secondId;//商户具体类别的id,用于保存
	private String CityId;//城市的ID
	private String merchantType;//商户类型
	private String cityType;//城市
	private int reqCode;//请求码
	private EditText etMerchantType;//商户类别
	private EditText etStyle;//具体类别
	private EditText etAllName;//商户全称
	private EditText etSimpleName;//商户简称
	private EditText etPhone;//联系电话
	private EditText etCity;//所在城市
	private EditText etAbstract;//商户简介
	private Activity mActivity = this;
	/**
	 * Starts empty, so a first-time submit finds no MerchantId and sends "0". LoadDataTask
	 * replaces it with the server's saved step object, and SubmitDataTask adds MerchantId before
	 * forwarding it.
	 */
	private JSONObject registInfo = new JSONObject();//保存注册信息，下一阶段的时候要用
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_baseinfo);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();//设置标题栏的背景颜色
		setBackButtonListener();//设置后退按钮
		setView();
		// init binds the EditText fields. It must run before the listeners below are attached and
		// before LoadDataTask writes into the fields.
		init();
		// Category picker: request code 101 with type "category". Its result also clears the
		// sub-category, because sub-categories belong to one category.
		etMerchantType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reqCode = 101;
				NameValuePair type = new BasicNameValuePair("type", "category");
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, type);
			}
		});
	
		etStyle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reqCode = 102;
				// The sub-category picker opens only once firstId is known, either from the
				// category picker or from loaded data, because the list is filtered by categoryId.
				if (firstId!=null&&!firstId.equals("")) {//如果此处不为空则向下一个Activity传递该值.
					NameValuePair categoryId = new BasicNameValuePair("categoryId", firstId);
					NameValuePair type = new BasicNameValuePair("type", "project");
					IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode,categoryId,type);
				}else {
					showLongToast("请先选择商户一级类别");
				}
			}
		});
		
		// City selection uses a separate picker activity, SelectOneCity, under request code 103.
		etCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reqCode = 103;
				NameValuePair type = new BasicNameValuePair("type", "city");
				IntentUtil.pushActivityForResult(mActivity, SelectOneCity.class, reqCode,type);
			}
		});
		Button btn_next = (Button)findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
		// Prefills the form from the server. It is started after init, since its onPostExecute
		// sets text on the bound fields.
		new LoadDataTask().execute("");
	}

	@Override
	public void onClick(View v) {
		String merchantType = etMerchantType.getText().toString().trim();
		if (TextUtils.isEmpty(merchantType)) {
			showLongToast("请选择商户类别");
		}else {
			String style = etStyle.getText().toString().trim();
			if (TextUtils.isEmpty(style)) {
				showLongToast("请选择商户二级类别");
			}else {
				String allName = etAllName.getText().toString().trim();
				if (TextUtils.isEmpty(allName)) {
					showLongToast("请输入商户全称");
				}else {
					String simpleName = etSimpleName.getText().toString().trim();//简称
					if (TextUtils.isEmpty(simpleName)) {
						showLongToast("请输入商户简称");
					}else {
						String phone = etPhone.getText().toString().trim();//电话
						if (TextUtils.isEmpty(phone)) {
							showLongToast("请输入联系电话");
						}else {
							// Only lengths 11 or 12 pass, e.g. "13800138000" (11) is accepted
							// while a 10- or 13-character entry shows the invalid-phone toast. The
							// content itself is not checked.
							if (phone.length()==11||phone.length()==12) {
								String city = etCity.getText().toString().trim();
								if (TextUtils.isEmpty(city)) {
									showLongToast("请选择城市");
								}else {
									String mctAbstract = etAbstract.getText().toString().trim();//简介
									if (TextUtils.isEmpty(mctAbstract)) {
										showLongToast("请输入商户简介");
									}else {
										String merchantId = null;
										try {
											// Reuses the merchant id saved on the server when
											// registInfo has a non-empty MerchantId; otherwise "0"
											// is sent.
											if (registInfo!=null&&!registInfo.optString("MerchantId").equals("")) {
												merchantId = registInfo.getString("MerchantId");
											} else {
												merchantId = "0";
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The argument order must match the indices read in
										// SubmitDataTask: 0 merchant id, 1 secondId, 2 full name,
										// 3 short name, 4 phone, 5 CityId, 6 introduction.
										new SubmitDataTask().execute(merchantId,secondId,allName,simpleName,phone,CityId,mctAbstract);
									}
								}
							}else {
								showLongToast("请输入正确的联系电话");
							}
						}
					}
				}
			}
		}
	}
	
	private void init() {
		etMerchantType = (EditText)findViewById(R.id.etMerchantType);
		etStyle = (EditText)findViewById(R.id.etStyle);
		etAllName = (EditText)findViewById(R.id.etAllName);
		etSimpleName = (EditText)findViewById(R.id.etSimpleName);
		etPhone = (EditText)findViewById(R.id.etPhone);
		etCity = (EditText)findViewById(R.id.etCity);
		etAbstract = (EditText)findViewById(R.id.etAbstract);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String className = null;
		String cityName = null;
		String classId = null;
		// This local shadows the CityId field and is copied into it only in the city branch below.
		String CityId = null;
		// The intent can be null when the picker returns without setting a result. The ids then
		// stay null and no branch runs, so the form is unchanged.
		if (intent!=null) {
		 className = intent.getStringExtra("ClassName");
		 classId = intent.getStringExtra("ClassID");
		 cityName = intent.getStringExtra("CityName");
		 CityId = intent.getStringExtra("CityId");
	    }
		// After a new category, the sub-category text is emptied, so onClick asks for a
		// sub-category again before anything can be submitted.
		if (requestCode==101&&classId!=null&&!classId.equals("")) {
			etMerchantType.setText(className);
			firstId = classId;//商户类别的id,用于选择商户具体类别时传参
			etStyle.setText("");
			secondId = "";
		}
		if (requestCode==102&&classId!=null&&!classId.equals("")) {
			etStyle.setText(className);
			secondId = classId;//商户具体类别的id,用于保存
		}	
		if (requestCode==103&&CityId!=null&&!CityId.equals("")) {
			etCity.setText(cityName);
			this.CityId = CityId;
		}
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Returns null on any failure, such as a network error or a reply that is not JSON.
			// onPostExecute turns that into the generic response-error toast.
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantAddStep.ashx", uid ,key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null ){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try {
					// With status true, the saved step object replaces registInfo and its ids and
					// texts fill the form. A missing key throws JSONException and stops at that
					// field, leaving later fields as they were. With status false, the server's
					// msg is shown.
					if (response.getBoolean("status")) {
						registInfo  = response.getJSONObject("MerchantShopAddStep");
						if (registInfo!=null) {
							firstId = registInfo.getString("FirstClassId");
							secondId = registInfo.getString("ClassID");
							CityId = registInfo.getString("CityID");
							etMerchantType.setText(registInfo.getString("FirstClassName"));
							etStyle.setText(registInfo.getString("ClassName"));
							etAllName.setText(registInfo.getString("AllName"));
							etSimpleName.setText(registInfo.getString("Abbreviation"));
							etPhone.setText(registInfo.getString("Tel"));
							etCity.setText(registInfo.getString("CityName"));
							etAbstract.setText(registInfo.getString("BriefIntro"));
						}
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	

private class SubmitDataTask extends AsyncTask<String, Integer, JSONObject>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		try {
			String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
			NameValuePair uid = new BasicNameValuePair("memberId", userId);
			NameValuePair key = CommonUtil.getServerKey(mActivity);
			// Reads the seven values in the order onClick passes them. webSite and merchantTags
			// are always sent empty.
			NameValuePair merchantID = new BasicNameValuePair("merchantID", params[0]);
			NameValuePair classID = new BasicNameValuePair("classID", params[1]);
			NameValuePair allName = new BasicNameValuePair("allName", params[2]);
			NameValuePair abbreviation = new BasicNameValuePair("abbreviation", params[3]);
			NameValuePair webSite = new BasicNameValuePair("webSite", "");
			NameValuePair tel = new BasicNameValuePair("tel", params[4]);
			NameValuePair merchantTags = new BasicNameValuePair("merchantTags", "");
			NameValuePair cityID = new BasicNameValuePair("cityID", params[5]);
			NameValuePair briefIntro= new BasicNameValuePair("briefIntro", params[6]);
			String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantAddStep1.ashx", uid ,key
					,merchantID,classID,allName,abbreviation,webSite,tel,merchantTags,cityID,briefIntro);
			// Any exception here, including a non-JSON reply, leaves json null for onPostExecute.
			json = new JSONObject(resJson);
		} catch (Exception e) {
			Log.e(TAG, "网络请求失败", e);
		}
		return json;
	}
	
	@Override
	protected void onPostExecute(JSONObject response) {
		AlertDialogUtil.dismissAlertDialog(mActivity);
		if(response == null ){
			ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
		}else{
			try {
				if (response.getBoolean("status")) {
					// Stores the returned id in registInfo, so the next screen receives it inside
					// the registInfo extra. A later submit from this screen then sends this id
					// instead of "0".
					registInfo.put("MerchantId", response.getString("MerchantID"));
					NameValuePair RegistInfo = new BasicNameValuePair("registInfo", registInfo.toString());
					IntentUtil.pushActivityAndValues(mActivity, BuisnessInfo.class, RegistInfo);
				}else{
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    }
}
