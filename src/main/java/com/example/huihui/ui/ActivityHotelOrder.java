/*
 * Collects guest details and submits a booking for one room of the chosen hotel. Hotel, room and
 * price come from the intent, while check-in date, check-out date and night count are read from
 * shared preferences under Constants keys. init looks up the views before they are filled. The
 * submit handler checks name and phone, builds the latest arrival time from the check-in date and
 * the selected time label, and starts LoadDataTask. That task posts the booking with the member id
 * and closes the screen when the server reports success. Tapping the time row opens a two-choice
 * picker that rewrites the label.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelOrder extends BaseActivity{
	
	
	private Activity mActivity = this;
	private TextView hotel_name;//酒店名称
	private TextView hotel_style;//房型名称
	private TextView ruzhu_date;//入住日期
	private TextView lidian_date;//离店日期
	private TextView days;//住几晚
	private TextView rooms;//客房数
	private TextView time;//最晚达
	private TextView price;
	private EditText etName;
	private EditText etPhone;
	private Button btnSubmit;
	
	private String cityId,hotelCode,hotelName,roomCode,roomPrice,ruzhuDate,lidianDate,zhuDays,roomName;
	private LinearLayout lv_time;
	private static String TAG = "ActivityHotelOrder";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_order);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		cityId=getIntent().getStringExtra("cityId");//城市Id
		hotelCode=getIntent().getStringExtra("hotelCode");//酒店code
		hotelName=getIntent().getStringExtra("hotelName");//酒店名字
		roomCode=getIntent().getStringExtra("roomCode");//房型code
		roomPrice=getIntent().getStringExtra("roomPrice");//房型价格
		roomName=getIntent().getStringExtra("roomName");//房型名字
		/*
		 * 从SharedPreference文件，读取入住，离店时间和住几晚，然后展示到UI上
		 * */
		ruzhuDate=getSharedPreferenceValue(Constants.RUZHU_DATE);//入住日期
		lidianDate=getSharedPreferenceValue(Constants.LIDIAN_DATE);//离店日期
		zhuDays=getSharedPreferenceValue(Constants.ZHU_DAYS);//住几晚
		
		hotel_name.setText(hotelName);
		hotel_style.setText(roomName);
		ruzhu_date.setText("入住："+ruzhuDate);
		lidian_date.setText("离店："+lidianDate);
		days.setText("住"+zhuDays+"晚");
		// Room count is fixed at one here, and the task also sends roomCount as 1.
		rooms.setText("1间");
		// Default latest-arrival label; submit parses this text again, so it must keep the 之前
		// suffix.
		time.setText("20:00之前");
		price.setText(roomPrice);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String name = etName.getText().toString().trim();
				// The checks run in order and stop at the first failure, each showing its own
				// toast.
				if (TextUtils.isEmpty(name)) {
					showLongToast("请输入姓名");
					return;
				}
				
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showLongToast("请输入手机号");
					return;
				}else {
					// Only the length is checked, so any trimmed value of exactly 11 characters
					// passes.
					if (phone.length()!=11) {
						showLongToast("请输入正确的手机号");
						return;
					}
				}				
				// Strips the suffix from the label: in "20:00之前" the 之前 starts at index 5, so
				// substring(0, 5) gives "20:00" and Time becomes the check-in date, a space, then
				// 20:00.
				String Time=ruzhuDate+" "+time.getText().toString().substring(0, time.getText().toString().indexOf("之前"));
				
				LoadDataTask mLoadDataTask=new LoadDataTask();
				// Argument order is the contract with the params indexes 0 to 10 in
				// doInBackground; the name is passed twice and becomes both contactName and
				// customers.
				mLoadDataTask.execute(hotelCode,roomCode,roomPrice,ruzhuDate,lidianDate,name,name,Time,phone,zhuDays,cityId);
				
				
			}
		});
		
		
		//时间更改
		
		lv_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
			
	}
		private void init(){
			hotel_name=(TextView)findViewById(R.id.hotel_name);
			hotel_style=(TextView)findViewById(R.id.hotel_style);
			ruzhu_date=(TextView)findViewById(R.id.ruzhu_date);
			lidian_date=(TextView)findViewById(R.id.lidian_date);
			days=(TextView)findViewById(R.id.days);
			rooms=(TextView)findViewById(R.id.rooms);
			time=(TextView)findViewById(R.id.time);
			price=(TextView)findViewById(R.id.price);
			etName=(EditText)findViewById(R.id.etName);
			etPhone=(EditText)findViewById(R.id.etPhone);
			btnSubmit=(Button)findViewById(R.id.btnSubmit);
			lv_time=(LinearLayout)findViewById(R.id.lv_time);
		}
		
		
		
		protected void dialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			
			// Picker positions 0 and 1 map to these labels in the same order, and both keep the
			// suffix that submit strips.
			String[] arrayPlanning = { "20:00之前", "23:00之前"};
			builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {

			    public void onClick(DialogInterface dialog, int which) {

					if (which == 0) {
						time.setText("20:00之前");
						dialog.dismiss();
					}
					else if (which == 1) {
						time.setText("23:00之前");
						dialog.dismiss();

					}
			    }
			});
			builder.create().show();

			}
 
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
				// 构造需要发送的参数
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);				
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair hotelCode = new BasicNameValuePair("hotelCode", params[0]);
				NameValuePair roomTypeCode = new BasicNameValuePair("roomTypeCode", params[1]);	
				NameValuePair amountBeforeTax = new BasicNameValuePair("amountBeforeTax", params[2]);
				NameValuePair inRoomDate = new BasicNameValuePair("inRoomDate", params[3]);
				NameValuePair offRoomDate = new BasicNameValuePair("offRoomDate", params[4]);
				NameValuePair contactName = new BasicNameValuePair("contactName", params[5]);
				// Email and earliest check-in time are sent empty, while isPerRoom and roomCount
				// are fixed at 1.
				NameValuePair contactEmail = new BasicNameValuePair("contactEmail", "");
				NameValuePair customers = new BasicNameValuePair("customers", params[6]);
				NameValuePair isPerRoom = new BasicNameValuePair("isPerRoom", "1");
				NameValuePair beforeCheckInTime = new BasicNameValuePair("beforeCheckInTime", "");
				NameValuePair lastCheckInTime = new BasicNameValuePair("lastCheckInTime", params[7]);
				NameValuePair mobilePhone = new BasicNameValuePair("mobilePhone", params[8]);
				NameValuePair roomCount = new BasicNameValuePair("roomCount", "1");
				NameValuePair nightCount = new BasicNameValuePair("nightCount", params[9]);
				NameValuePair CityId = new BasicNameValuePair("cityId", params[10]);
						
				// Each pair carries its own name, so listing them in a different order from their
				// construction does not change which value goes under which key.
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.77:8013/HotelRoomBook.ashx",uid,CityId,hotelCode,roomTypeCode,amountBeforeTax,inRoomDate,offRoomDate,contactName,contactEmail,customers,isPerRoom,beforeCheckInTime,lastCheckInTime,roomCount,mobilePhone,nightCount);
						
				// 解析获得json对象
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);			
			}			
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null result means the request or the JSON parse threw in the background.
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the server's msg is shown and the activity finishes; on failure
					// the same field is shown and the form stays open for another try.
					if(result.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
						finish();
					}else{
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}	
			}			
		}
	}	

}
