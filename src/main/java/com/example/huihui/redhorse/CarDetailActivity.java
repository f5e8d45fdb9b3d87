/*
 * Shows one registered car, identified by the "carid" intent extra, and lets the user delete it
 * when its status is the rejected label. onCreate reads the extras, binds the views and shows the
 * delete button only for that status, then starts LoadDataTask. LoadDataTask posts the ID and
 * fills the text fields and two images from the response. DeleteLoadDataTask posts the same ID to
 * the delete endpoint and closes the screen when the server reports success.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详情
 */
public class CarDetailActivity extends BaseActivity {

	private static final String TAG = "CarDetailActivity";

	/** ActivityContext */
	private Activity mActivity = this;

	private ImageView car_logo,carbuy_image;
	private TextView carname,carnumber,carmoney,carmileage,carEngine,cartime;

	private String id,carstatus;
	private Button delete_car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
		setBackButtonListener();
		// The "status" extra must be present, because onCreate calls equals on it without a null
		// check.
		id=getIntent().getStringExtra("carid");
		carstatus=getIntent().getStringExtra("status");
		// Must run before the status check, because it assigns delete_car.
		Init();
		if (carstatus.equals("已拒绝"))
		{
			delete_car.setVisibility(View.VISIBLE);
			delete_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Deletes using the same ID the details were loaded with.
					new DeleteLoadDataTask().execute(id);
				}
			});
		}else {
			delete_car.setVisibility(View.GONE);
		}
		loadData();

	}
	private void Init()
	{
		car_logo=(ImageView)findViewById(R.id.car_logo);
		carbuy_image=(ImageView)findViewById(R.id.carbuy_image);
		carname=(TextView)findViewById(R.id.carname);
		carnumber=(TextView)findViewById(R.id.carnumber);
		carmoney=(TextView)findViewById(R.id.carmoney);
		carEngine=(TextView)findViewById(R.id.carEngine);
		carmileage=(TextView)findViewById(R.id.carmileage);
		cartime=(TextView)findViewById(R.id.cartime);
		delete_car=(Button)findViewById(R.id.delete_car);
	}
	private void loadData() {
		new LoadDataTask().execute(id);
	}
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair uid = new BasicNameValuePair("ID",params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/RedHorse/MyCarInfoDetail.ashx",uid);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
				return;
			}
			try {
				// If status is false, no message is shown and the views keep their layout
				// defaults.
				if(response != null && response.getBoolean("status")){
					carname.setText(response.getString("BrandName"));
					carnumber.setText(response.getString("CarNo"));
					cartime.setText(response.getString("BuyCarTime"));
					carmoney.setText(response.getString("BuyCarPayment"));
					carEngine.setText(response.getString("VIN"));
					carmileage.setText(response.getString("Mileage"));

					// Each image URL is passed with a local drawable, nocar for the car photo and
					// fapiao for the invoice image.
					ImageManager2.from(mActivity).displayImage(car_logo, response.getString("CarImg"), R.mipmap.nocar);
					ImageManager2.from(mActivity).displayImage(carbuy_image, response.getString("CarInvoiceImg"), R.mipmap.fapiao);
				}
			}catch (JSONException e) {
				ToastUtil.showLongToast(mActivity,e.getMessage());
			}
		}
	}

	private class DeleteLoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair uid = new BasicNameValuePair("ID",params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/RedHorse/DelMyCarInfo.ashx",uid);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if(response != null){
				try {
					boolean status = response.getBoolean("status");
					if(status == true){
						// On success the screen finishes and the server's message is still shown
						// as a toast. On failure only the message is shown.
						mActivity.finish();
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}else{
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}

}
