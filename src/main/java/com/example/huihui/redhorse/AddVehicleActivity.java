package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆：品牌车型从车品牌页选，填写车牌号、车架号、购车时间、购车价格和行驶里程
 */
public class AddVehicleActivity extends BaseActivity {

	private static final String TAG = "AddVehicleActivity";
	private static final int REQUEST_BRAND = 1;
	private Activity mActivity = this;
	private ImageView carLogo;
	private TextView carBrand, buyTime;
	private EditText carNo, carVin, carPayment, carMileage;
	private Button btnAdd;
	private String cheId, brandName, logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vehicle);
		setTitleColor();
		setBackButtonListener();
		carLogo = (ImageView) findViewById(R.id.add_car_logo);
		carBrand = (TextView) findViewById(R.id.add_car_brand);
		buyTime = (TextView) findViewById(R.id.add_car_buytime);
		carNo = (EditText) findViewById(R.id.add_car_no);
		carVin = (EditText) findViewById(R.id.add_car_vin);
		carPayment = (EditText) findViewById(R.id.add_car_payment);
		carMileage = (EditText) findViewById(R.id.add_car_mileage);
		carBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivity, CarBrandActivity.class), REQUEST_BRAND);
			}
		});
		buyTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						buyTime.setText(String.format("%d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		btnAdd = (Button) findViewById(R.id.add_car_submit);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String no = carNo.getText().toString().trim();
				String vin = carVin.getText().toString().trim();
				String time = buyTime.getText().toString();
				String payment = carPayment.getText().toString().trim();
				String mileage = carMileage.getText().toString().trim();
				if (cheId == null) {
					showLongToast("请选择车辆品牌");
				} else if (TextUtils.isEmpty(no)) {
					showLongToast("请输入车牌号");
				} else if (TextUtils.isEmpty(vin)) {
					showLongToast("请输入车架号");
				} else if (TextUtils.isEmpty(time)) {
					showLongToast("请选择购车时间");
				} else if (TextUtils.isEmpty(payment)) {
					showLongToast("请输入购车价格");
				} else if (TextUtils.isEmpty(mileage)) {
					showLongToast("请输入行驶里程");
				} else {
					btnAdd.setEnabled(false);
					new AddTask().execute(no, vin, time, payment, mileage);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {
			cheId = data.getStringExtra("carid");
			brandName = data.getStringExtra("name");
			logo = data.getStringExtra("logo");
			carBrand.setText(brandName);
			ImageManager2.from(mActivity).displayImage(carLogo, logo, R.mipmap.nocar);
		}
	}

	private class AddTask extends AsyncTask<String, Integer, JSONObject> {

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
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/AddMyCarInfo.ashx",
						new BasicNameValuePair("MemberId", memberId),
						new BasicNameValuePair("CheID", cheId),
						new BasicNameValuePair("BrandName", brandName),
						new BasicNameValuePair("CarImg", logo),
						new BasicNameValuePair("CarNo", params[0]),
						new BasicNameValuePair("VIN", params[1]),
						new BasicNameValuePair("BuyCarTime", params[2]),
						new BasicNameValuePair("BuyCarPayment", params[3]),
						new BasicNameValuePair("Mileage", params[4]));
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			btnAdd.setEnabled(true);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
				if (response.getBoolean("status")) {
					finish();
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
