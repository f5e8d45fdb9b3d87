/*
 * Lets the user pick a departure city, an arrival city and a travel date, then opens
 * ActivityPlaneList with the chosen date and weekday. Both cities are read from shared preferences
 * in onCreate, seeded with defaults when empty, and saved again whenever they change: after
 * SelectPlaneCity returns a result, or after the swap animation. The date lives in the mYear,
 * mMonth, mDay and mWay fields. onCreate fills them with today in GMT+8. The picker dialog
 * replaces them only when the picked day is from today to 180 days ahead, and the submit button
 * saves them under PLANE_DATE.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 机票查询
 */
public class ActivityPlaneSearch extends BaseActivity {
	private static String TAG = "ActivityPlaneSearch";
	private Activity mActivity = this;
	private TextView txtStartCity,txtEndCity,txtDate,txtWeek;
	private LinearLayout lvSelectDate,lvStartCity,lvEndCity;
    private WheelMain wheelMain;
    private DateFormat dateFormat;
    /**
     * Picker mode and pattern handed to selectDateAndTime; the date row's click handler resets
     * both to these values before every call.
     */
    private String hasTime = "Date";
	private String format = "yy-MM-dd";
	/**
	 * The chosen date as strings: month and day zero-padded to two digits, and mWay a weekday
	 * label. They feed the date label, the picker's starting value and the PLANE_DATE preference.
	 */
	private String mYear,mMonth,mDay,mWay;
	private Button btnSubmit;
	/**
	 * cityId and city hold the last result from SelectPlaneCity; startCity and endCity hold only
	 * the values read at startup.
	 */
	private String startCity,endCity,cityId,city;
	private ImageView ivChange;
	/**
	 * Kept across clicks so that a swap animation still running can be stopped before the next one
	 * starts.
	 */
	private AnimationDrawable animationDrawable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_search);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init() must run before the code below, which writes to the views it looks up.
		init();
		
		// A null or empty saved city falls back to a default, which is also saved so that later
		// reads find it.
		startCity = getSharedPreferenceValue(Constants.PLANE_START_CITY);
		if(startCity!=null && !startCity.equals("")){
			txtStartCity.setText(startCity);			
    	}else{
    		txtStartCity.setText("北京");
    		setSharedPreferenceValue(Constants.PLANE_START_CITY,txtStartCity.getText().toString());
    	}
		
		endCity = getSharedPreferenceValue(Constants.PLANE_END_CITY);
		if(endCity!=null && !endCity.equals("")){
			txtEndCity.setText(endCity);
    	}else{
    		txtEndCity.setText("上海");
    		setSharedPreferenceValue(Constants.PLANE_END_CITY,txtEndCity.getText().toString());
    	}
		
		// 实例化日历  
        Calendar c = Calendar.getInstance();
        // 中国属于东八区
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
        mYear = String.valueOf(c.get(Calendar.YEAR));
        mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the chain below turns it into
        // the matching weekday label.
        mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {  
            mWay = "周日";  
        } else if ("2".equals(mWay)) {  
            mWay = "周一";  
        } else if ("3".equals(mWay)) {  
            mWay = "周二";  
        } else if ("4".equals(mWay)) {  
            mWay = "周三";  
        } else if ("5".equals(mWay)) {  
            mWay = "周四";  
        } else if ("6".equals(mWay)) {  
            mWay = "周五";  
        } else if ("7".equals(mWay)) {  
            mWay = "周六";  
        } 
        // Pad to two digits, e.g. month 3 becomes "03" while day 15 stays "15", so the shown and
        // stored date has fixed-width fields.
        if(Integer.parseInt(mMonth)<10){
        	mMonth = "0" + mMonth;
        }
        
        if(Integer.parseInt(mDay)<10){
        	mDay = "0" + mDay;
        }
        txtDate.setText(mYear + "-" + mMonth +"-" + mDay);
        txtWeek.setText(mWay);
        
        /*
		 * 日期选择器
		 */
		lvSelectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasTime = "Date";
				format = "yy-MM-dd";
				selectDateAndTime(hasTime,format);
			}
		});
		
		lvStartCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request codes 101 (start) and 102 (end) tell onActivityResult which city the
				// returned pick replaces.
				int reqCode = 101;
				IntentUtil.pushActivityForResult(mActivity,SelectPlaneCity.class,reqCode);
			}
		});
		
		lvEndCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int reqCode = 102;
				IntentUtil.pushActivityForResult(mActivity,SelectPlaneCity.class,reqCode);
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference gets the field values while the extras carry the label text; both
				// hold the same date because the label is only ever set from those fields.
				setSharedPreferenceValue(Constants.PLANE_DATE,mYear + "-" + mMonth + "-" + mDay);
				NameValuePair selectDate = new BasicNameValuePair("selectDate", txtDate.getText().toString());
				NameValuePair selectWeek = new BasicNameValuePair("selectWeek", txtWeek.getText().toString());
				IntentUtil.pushActivityAndValues(mActivity, ActivityPlaneList.class, selectDate,selectWeek);
			}
		});
		
		ivChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping a running animation first lets a quick second tap restart it from the
				// beginning.
				if(animationDrawable!=null && animationDrawable.isRunning()){
					animationDrawable.stop();
				}
				
				//设置要改变的背景图片并触发动画
			    ivChange.setBackgroundResource(R.drawable.change_city);
			    // The drawable is fetched after setBackgroundResource so that start() acts on the
			    // newly set animation.
			    animationDrawable = (AnimationDrawable) ivChange.getBackground();
			    animationDrawable.start();
			    
			    /*
				 * 定时器
				 * */
				Handler handler = new Handler();  
		        // The swap runs 500 ms later on the UI thread, after the animation has begun; the
		        // texts are swapped first and then both are saved, so the preferences match the
		        // screen.
		        handler.postDelayed(new Runnable() {  
		            @Override  
		            public void run() {  
		            	String startC = txtStartCity.getText().toString();
		        		String endC = txtEndCity.getText().toString();
		        		txtStartCity.setText(endC);
		        		txtEndCity.setText(startC);
		        		
		        		setSharedPreferenceValue(Constants.PLANE_START_CITY,txtStartCity.getText().toString());
		        		setSharedPreferenceValue(Constants.PLANE_END_CITY,txtEndCity.getText().toString());
		            }
		        }, 500);
				
				
			}
		});
	}
	
	/*
	 * 初始化 
	 * */
	private void init()
	{
		txtStartCity = (TextView) findViewById(R.id.txtStartCity);
		txtEndCity = (TextView) findViewById(R.id.txtEndCity);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtWeek = (TextView) findViewById(R.id.txtWeek);
		ivChange = (ImageView) findViewById(R.id.ivChange);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		lvSelectDate = (LinearLayout) findViewById(R.id.lvSelectDate);
		lvStartCity = (LinearLayout) findViewById(R.id.lvStartCity);
		lvEndCity = (LinearLayout) findViewById(R.id.lvEndCity);
	}
	
	/*
	 * 时间日期选择器
	 * 参数格式 DateAndTime，Date，Time，为返回的格式
	 */
	private void selectDateAndTime(final String hasTime,String format){
		// Builds a wheel picker dialog seeded with the current choice; on OK the pick is checked
		// against today before it replaces the fields.
		View timepickerview =LayoutInflater.from(mActivity).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(mActivity);
        wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		
		// If JudgeDate.isDate rejects this string for the given format, or parsing throws,
		// calendar keeps the current moment as the starting value.
		String time = mYear + "-" + mMonth + "-" + mDay;
        Calendar calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(format);

        if(JudgeDate.isDate(time, format)){
             try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
				e.printStackTrace();
			}
        }
        
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        if(hasTime.equals("DateAndTime")){
		  wheelMain.initDateTimePicker(year,month,day,hour,min);//初始化时间
		}else if(hasTime.equals("Date")){
		  wheelMain.initDateTimePicker(year,month,day);//初始化时间
		}else{
		  wheelMain.initDateTimePicker(hour,min);//初始化时间
		}
	     
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setTitle("选择时间");
        builder.setView(timepickerview);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The getTimeAndWeek string is split on "-" into year, month, day and weekday, in
				// that order.
				String date = wheelMain.getTimeAndWeek();
				String pickYear = date.split("-")[0];
				String pickMonth = date.split("-")[1];
				String pickDay = date.split("-")[2];
				String pickWay = date.split("-")[3];
				
				Calendar c = Calendar.getInstance();
		        // 中国属于东八区
		        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		        String currentYear = String.valueOf(c.get(Calendar.YEAR));
		        String currentMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		        String currentDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	            // d is the gap in milliseconds between the picked day and today, both taken at
	            // midnight. Dividing by 24*60*60*1000 gives whole days, so a pick 181 days ahead
	            // fails the 180-day limit while 180 days passes, and any earlier day gives d < 0.
	            long d = 0;
				try {
					d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pickYear + "-" + pickMonth + "-" + pickDay + " " + "00:00:00").getTime()  
					        - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentYear + "-" + currentMonth + "-" + currentDay + " " + "00:00:00").getTime(); 
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				
		        if(d < 0){
		        	showLongToast("预定入住日期不能小于今天");
		        }else if(d/24/60/60/1000>180){//六个月
		        	showLongToast("预定入住日期需在六个月之内");
		        }else{
		        	// Only an accepted pick reaches the fields, so a rejected one leaves the
		        	// previous date and label as they were.
		        	mYear = pickYear;
		        	mMonth = pickMonth;
		        	mDay = pickDay;
		        	mWay = pickWay;
		        	txtDate.setText(mYear + "-" + mMonth + "-" + mDay);
		        	txtWeek.setText(mWay);
				 }
				}
		});
        builder.setNegativeButton("取消",null);
       builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// With no returned intent, nothing changes.
		if(intent != null){
			cityId = intent.getStringExtra("CityId");
			city = intent.getStringExtra("CityName");
			// Any request code other than 101 updates the arrival city; the name and id are saved
			// together.
			if(requestCode == 101){
				txtStartCity.setText(city);
				setSharedPreferenceValue(Constants.PLANE_START_CITY, city);//出发城市
				setSharedPreferenceValue(Constants.PLANE_START_CITYID, cityId);//出发城市ID
			}else{
				txtEndCity.setText(city);
				setSharedPreferenceValue(Constants.PLANE_END_CITY, city);//到达城市
				setSharedPreferenceValue(Constants.PLANE_END_CITYID, cityId);//到达城市ID
			}
		}
	}
}
