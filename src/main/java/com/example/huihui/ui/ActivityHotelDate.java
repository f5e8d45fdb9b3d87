/*
 * Drives a hotel booking screen that holds a start date (the m-prefixed fields), an end date (the
 * n-prefixed fields) and a night count req. The minus and plus buttons and a wheel date dialog
 * keep these three consistent, with req held between 1 and 28. The city comes from saved
 * preferences, from a city picker result in onActivityResult, or from the Baidu location client,
 * whose fixes are reverse-geocoded in onGetReverseGeoCodeResult. A forward geocode fills in
 * coordinates for a city that was picked without them. On submit the dates and night count are
 * saved to preferences and the city id, coordinates and address are passed to ActivityHotelList,
 * while a background task keeps the local city table in step with the server's version.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelDate extends BaseActivity implements OnGetGeoCoderResultListener {
	private static String TAG = ActivityHotelDate.class.getSimpleName();
	
	/**
	 * Captured at construction so the listeners, dialogs and the AsyncTask below can pass this
	 * activity as a Context without qualifying the outer class.
	 */
	private Activity mActivity = ActivityHotelDate.this;
	/**
	 * Created in onCreate before any lookup; the city branch in onCreate, loadCity and
	 * onGetReverseGeoCodeResult all read it, so none of them may run before that assignment.
	 */
	private CategoryDBHelper dbHelper;

	private ImageButton btnDateMinus;
	private ImageButton btnDatePlus;
	private Button btnLocation;
	private Button btnSubmit;
	private TextView txtCity;
	private TextView txtNearMe;
	private TextView ruzhuDate;
	private TextView ruzhuWeek;
	private TextView zhuDays;
	private TextView lidianWeek;
	private LinearLayout lv_nearme;
	private LinearLayout lv_ruzhu;
	private LinearLayout lv_lidian;

    /**
     * Stays null when onCreate finds a saved city and the location button is never pressed, which
     * is why onDestroy checks it.
     */
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    /**
     * Serves both directions: reverse geocoding of location fixes in MyLocationListenner and
     * forward geocoding of a city name in onActivityResult. Each setup destroys the previous
     * instance before creating a new one.
     */
    private GeoCoder mSearch = null;
    private String city; // 城市名
    private String cityId; // 城市ID
    private String address; // 详细地址
    private String mapX; // 纬度
    private String mapY; // 经度
    
    /**
     * Start date parts: year, month and day are decimal strings, month and day zero-padded to two
     * digits, and the way field holds a weekday label rather than a number.
     */
    private String mYear, mMonth, mDay, mWay;
    /**
     * End date parts in the same form; every handler rebuilds them as start date plus req days,
     * except the end-date dialog, which sets them directly.
     */
    private String nYear, nMonth, nDay, nWay;
    /**
     * type records which row opened the date dialog ("lv_ruzhu" or "lv_lidian") so the dialog's OK
     * handler knows which date to overwrite; hasTime picks the wheel layout in selectDateAndTime.
     */
    private String type, hasTime = "Date";
    private String format = "yy-MM-dd";
    /**
     * Nights between the two dates. It starts at 1, which is why the minus button starts disabled,
     * and the buttons and dialog keep it in the range 1 to 28.
     */
    private int req = 1; // 间隔天数
    private DateFormat dateFormat;
    /**
     * Built fresh on each selectDateAndTime call and read again when the dialog's OK button is
     * pressed, so it must still refer to the open dialog's picker.
     */
    private WheelMain wheelMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_date);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		
		// Must come after init() and before the saved-city branch, which calls queryCityId on it.
		dbHelper = new CategoryDBHelper(this);

        // An empty saved city means no usable choice is stored; onActivityResult saves an empty
        // city for a nearby pick, so that case also restarts location here on the next launch.
        String cityname = getSharedPreferenceValue(Constants.XIECHENG_CITY);
        if (cityname == null || cityname.equals("")) { // 初始化定位
            txtCity.setVisibility(View.GONE);
            txtNearMe.setVisibility(View.VISIBLE);
        	InitLocation();
        } else {
            txtCity.setVisibility(View.VISIBLE);
            txtNearMe.setVisibility(View.GONE);
            txtCity.setText(cityname);
            // A saved city restores its id from the local table and its coordinates from
            // preferences, so submit can work without a new location fix.
            cityId = dbHelper.queryCityId(cityname);
            mapX = getSharedPreferenceValue(Constants.XIECHENG_MAPX);
            mapY = getSharedPreferenceValue(Constants.XIECHENG_MAPY);
        }

        Calendar c = Calendar.getInstance(); // 今天
        // setTimeZone makes the following get calls report today's fields as seen at UTC+8,
        // whatever the device zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mYear = String.valueOf(c.get(Calendar.YEAR));
        mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Calendar.SUNDAY) to 7 (Calendar.SATURDAY); the chain below
        // swaps the number for its label, so 1 becomes 周日 and 2 becomes 周一.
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
        ruzhuDate.setText("今天");
        // Pads to two digits, so "3" becomes "03"; the submit handler and selectDateAndTime
        // rebuild dates from these padded strings.
        if (Integer.parseInt(mMonth) < 10) {
			mMonth = "0" + mMonth;
		}
        if (Integer.parseInt(mDay) < 10) {
			mDay = "0" + mDay;
		}
        ruzhuWeek.setText(mMonth + "月" + mDay + "日" + "(" + mWay + ")");

        Calendar tomorrow = Calendar.getInstance(); // 明天
        tomorrow.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar is lenient here, so day 31 of a 31-day month plus one rolls over to day 1 of
        // the next month, and year-end rolls the year forward.
        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + 1);
        nYear = String.valueOf(tomorrow.get(Calendar.YEAR));
        nMonth = String.valueOf(tomorrow.get(Calendar.MONTH) + 1);
        nDay = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
        nWay = String.valueOf(tomorrow.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(nWay)) {
            nWay = "周日";
        } else if ("2".equals(nWay)) {
            nWay = "周一";
        } else if ("3".equals(nWay)) {
            nWay = "周二";
        } else if ("4".equals(nWay)) {
            nWay = "周三";
        } else if ("5".equals(nWay)) {
            nWay = "周四";
        } else if ("6".equals(nWay)) {
            nWay = "周五";
        } else if ("7".equals(nWay)) {
            nWay = "周六";
        }
        // The initial state is one night, matching the default req of 1 and an end date exactly
        // one day after the start.
        zhuDays.setText("住" + 1 + "晚");
        if (Integer.parseInt(nMonth) < 10) {
			nMonth = "0" + nMonth;
		}
        if (Integer.parseInt(nDay) < 10) {
			nDay = "0" + nDay;
		}
        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
        
        // 选择入住日期
		lv_ruzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "lv_ruzhu";
				hasTime = "Date";
				format = "yy-MM-dd";
				// Both rows open the same dialog; only type differs, which decides whether the
				// dialog starts from and overwrites the start date or the end date.
				selectDateAndTime(hasTime, format);
			}
		});

        // 选择离店日期
		lv_lidian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "lv_lidian";
				hasTime = "Date";
				format = "yy-MM-dd";
				selectDateAndTime(hasTime, format);
			}
		});
		
		// 选择城市
		lv_nearme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int reqCode = 101;
				// The reply arrives in onActivityResult, which ignores the request code and reads
				// only the intent extras.
				IntentUtil.pushActivityForResult(mActivity, SelectXiechengCity.class, reqCode);
			}
		});
		
		// 定位
		btnLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Restarts location from scratch; InitLocation stops any running client first.
                InitLocation();
			}
		});

        btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.mipmap.hotel_ic_minus_round_disable));
        // With req at its minimum of 1, decreasing is blocked from the start.
        btnDateMinus.setEnabled(false);
		// 入住时间减1
		btnDateMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any decrease leaves room to increase again, so plus is re-enabled before req
				// changes.
				btnDatePlus.setEnabled(true);
				btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_plus));
				req--;
				Calendar tomorrow = Calendar.getInstance(); // 离店日期
		        // The end date is rebuilt from the stored start date plus req rather than stepped
		        // back from the old end date, so both dates stay exactly req days apart. For
		        // example, a start on day 30 of a 30-day month with req 2 lands on day 2 of the
		        // next month. parseInt accepts the padded "03" forms.
		        tomorrow.set(Integer.parseInt(mYear), Integer.parseInt(mMonth)-1, Integer.parseInt(mDay));
		        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + req);
		        nYear = String.valueOf(tomorrow.get(Calendar.YEAR));
		        nMonth = String.valueOf(tomorrow.get(Calendar.MONTH) + 1);
		        nDay = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
		        nWay = String.valueOf(tomorrow.get(Calendar.DAY_OF_WEEK));
		        if ("1".equals(nWay)) {
		            nWay = "周日";
		        } else if ("2".equals(nWay)) {
		            nWay = "周一";
		        } else if ("3".equals(nWay)) {
		            nWay = "周二";
		        } else if ("4".equals(nWay)) {
		            nWay = "周三";
		        } else if ("5".equals(nWay)) {
		            nWay = "周四";
		        } else if ("6".equals(nWay)) {
		            nWay = "周五";
		        } else if ("7".equals(nWay)) {
		            nWay = "周六";
		        }
		        zhuDays.setText("住" + req + "晚");
		        if (Integer.parseInt(nMonth) < 10) {
					nMonth = "0" + nMonth;
				}
		        if (Integer.parseInt(nDay) < 10) {
					nDay = "0" + nDay;
				}
		        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
		        // At req 1 the button is disabled, so one night is the lowest count reachable
		        // here.
		        if (req < 2) {
                    btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.mipmap.hotel_ic_minus_round_disable));
                    btnDateMinus.setEnabled(false);
                } else {
                    btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_minus));
                }
			}
		});

		// 入住时间加1
		btnDatePlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mirror of the minus handler: any increase makes decreasing possible again.
				btnDateMinus.setEnabled(true);
				btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_minus));
				req++;
				Calendar tomorrow = Calendar.getInstance(); // 离店日期
		        tomorrow.set(Integer.parseInt(mYear), Integer.parseInt(mMonth)-1, Integer.parseInt(mDay));
		        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + req);
		        nYear = String.valueOf(tomorrow.get(Calendar.YEAR));
		        nMonth = String.valueOf(tomorrow.get(Calendar.MONTH) + 1);
		        nDay = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
		        nWay = String.valueOf(tomorrow.get(Calendar.DAY_OF_WEEK));
		        if ("1".equals(nWay)) {
		            nWay = "周日";
		        } else if ("2".equals(nWay)) {
		            nWay = "周一";
		        } else if ("3".equals(nWay)) {
		            nWay = "周二";
		        } else if ("4".equals(nWay)) {
		            nWay = "周三";
		        } else if ("5".equals(nWay)) {
		            nWay = "周四";
		        } else if ("6".equals(nWay)) {
		            nWay = "周五";
		        } else if ("7".equals(nWay)) {
		            nWay = "周六";
		        }
		        zhuDays.setText("住" + req + "晚");
		        if (Integer.parseInt(nMonth) < 10) {
					nMonth = "0" + nMonth;
				}
		        if (Integer.parseInt(nDay) < 10) {
					nDay = "0" + nDay;
				}
		        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
		        // Disabling once req passes 27 caps the count at 28 nights, the same upper limit
		        // the end-date dialog enforces.
		        if (req > 27) {
                    btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.mipmap.hotel_ic_plus_round_disable));
                    btnDatePlus.setEnabled(false);
                } else {
                    btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_plus));
                }
			}
		});
	
		// 提交数据
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both an id and a latitude are required. They are filled by the saved-city branch
				// of onCreate, by onActivityResult, by the geocode callback, or by a location fix
				// plus its reverse geocode.
				if (cityId == null || cityId.equals("") || mapX == null || mapX.equals("")) {
                    showLongToast("未定位成功，请手动定位或选择城市");
                } else {
                    // Dates are saved as year-month-day with the padded month and day, for example
                    // a four-digit year, then "03", then "07".
                    setSharedPreferenceValue(Constants.RUZHU_DATE, mYear + "-" + mMonth + "-" + mDay);
                    setSharedPreferenceValue(Constants.LIDIAN_DATE, nYear + "-" + nMonth + "-" + nDay);
                    setSharedPreferenceValue(Constants.ZHU_DAYS, req + "");
                    NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
                    NameValuePair MapX = new BasicNameValuePair("mapX", mapX);
                    NameValuePair MapY = new BasicNameValuePair("mapY", mapY);
                    NameValuePair Address = new BasicNameValuePair("address", address);
                    IntentUtil.pushActivityAndValues(mActivity, ActivityHotelList.class, CityId, MapX, MapY, Address);
                }
			}
		});
		
		loadCity();
	}

	/**
	 * 计算指定天数之后的日期
	 * 
	 * @param d
	 *            计算的参考日期
	 * @param day
	 *            天数
	 * @return Date
	 */
	public static Date getDateAfter(Date d, int day) {
		// Adds the day count through the lenient DATE field, so the month and year roll over and
		// negative counts go backwards. For example, the 30th of a 31-day month plus 5 gives the
		// 4th of the next month.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	public void loadCity() {
        // The version map's "xiechengCity" entry is the city-table version stored locally; when it
        // is missing, "-1" is sent so the server sees a version lower than any real one.
        String cityVer = dbHelper.queryVersion().get("xiechengCity");
        if (cityVer == null) {
            cityVer = "-1";
        }
        // The request runs off the UI thread; the result is handled in
        // LoadCityandClassTask.onPostExecute.
        new LoadCityandClassTask().execute(cityVer);
	}

	private void init() {
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtNearMe = (TextView) findViewById(R.id.txtNearMe);
		ruzhuDate = (TextView) findViewById(R.id.ruzhuDate);
		ruzhuWeek = (TextView) findViewById(R.id.ruzhuWeek);
		zhuDays = (TextView) findViewById(R.id.zhuDays);
		lidianWeek = (TextView) findViewById(R.id.lidianWeek);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnDateMinus = (ImageButton) findViewById(R.id.btnDateMinus);
		btnDatePlus = (ImageButton) findViewById(R.id.btnDatePlus);
		lv_nearme = (LinearLayout) findViewById(R.id.lv_nearme);
		lv_ruzhu = (LinearLayout) findViewById(R.id.lv_ruzhu);
		lv_lidian = (LinearLayout) findViewById(R.id.lv_lidian);
	}
	
	private void selectDateAndTime(String hasTime, String format) {
		// A new picker view and WheelMain are built on every call, so values from an earlier
		// dialog are never reused.
		View timepickerview = LayoutInflater.from(mActivity).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(mActivity);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time;
		// The dialog opens on the date it will edit: the start date for the start row, otherwise
		// the end date.
		if (type.equals("lv_ruzhu")) {
			time = mYear + "-" + mMonth + "-" + mDay;
		} else {
			time = nYear + "-" + nMonth + "-" + nDay;
		}
		Calendar calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(format);

		// If the string is not accepted as a date, calendar keeps the current moment, so the wheel
		// opens on the present time.
		if (JudgeDate.isDate(time, format)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Read even for the date-only layout because the DateAndTime and time-only branches below
		// need them.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if (hasTime.equals("DateAndTime")) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else if (hasTime.equals("Date")) {
			wheelMain.initDateTimePicker(year, month, day);
		} else {
			wheelMain.initDateTimePicker(hour, min);
		}
		new AlertDialog.Builder(mActivity).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Snapshot of all eight date fields, so a rejected choice can be put back
						// by restoreDates.
						String[] prev = {mYear, mMonth, mDay, mWay, nYear, nMonth, nDay, nWay};
						if (type.equals("lv_ruzhu")) { // 入住时间
							// The picker's result is read as dash-separated parts: year, month,
							// day and a weekday label, in that order.
							String date = wheelMain.getTimeAndWeek();
					        mYear = date.split("-")[0];
					        mMonth = date.split("-")[1];
					        mDay = date.split("-")[2];
					        mWay = date.split("-")[3];
					        
					        Calendar c = Calendar.getInstance(); // 今天
					        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					        // Today's date at UTC+8, unpadded; the lenient "yyyy-MM-dd" parse
					        // below still accepts single-digit month and day.
					        String year = String.valueOf(c.get(Calendar.YEAR));
					        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
					        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
					        
					        Calendar tomorrow = Calendar.getInstance(); // 离店日期
					        tomorrow.set(Integer.parseInt(mYear), Integer.parseInt(mMonth)-1, Integer.parseInt(mDay));
					        // A new start date keeps the current night count, so the end date
					        // moves with it and stays req days later.
					        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + req);
					        nYear = String.valueOf(tomorrow.get(Calendar.YEAR));
					        nMonth = String.valueOf(tomorrow.get(Calendar.MONTH) + 1);
					        nDay = String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH));
					        nWay = String.valueOf(tomorrow.get(Calendar.DAY_OF_WEEK));
					        if ("1".equals(nWay)) {
					            nWay = "周日";
					        } else if ("2".equals(nWay)) {
					            nWay = "周一";
					        } else if ("3".equals(nWay)) {
					            nWay = "周二";
					        } else if ("4".equals(nWay)) {
					            nWay = "周三";
					        } else if ("5".equals(nWay)) {
					            nWay = "周四";
					        } else if ("6".equals(nWay)) {
					            nWay = "周五";
					        } else if ("7".equals(nWay)) {
					            nWay = "周六";
					        }
					        if (Integer.parseInt(nMonth) < 10) {
								nMonth = "0" + nMonth;
							}
					        if (Integer.parseInt(nDay) < 10) {
								nDay = "0" + nDay;
							}

					        // Difference in milliseconds between the chosen start day and today,
					        // both at midnight, so whole days divide out exactly. For example, two
					        // days ahead gives 172800000, and dividing by 24, 60, 60 and 1000
					        // gives 2.
					        long time = 0;
							try {
								time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
										   parse(mYear + "-" + mMonth + "-" + mDay + " " + "00:00:00").getTime()
										 - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
										   parse(year + "-" + month + "-" + day + " " + "00:00:00").getTime();
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
							// A day before today is rejected. The text views were not changed on
							// this path, so restoring the fields brings them back in line with
							// what is still shown.
							if (time < 0) {
								showLongToast("预订入住日期不能小于今天");
								restoreDates(prev);
							} else if (time == 0) {
								ruzhuDate.setText("今天");
						        ruzhuWeek.setText(mMonth + "月" + mDay + "日" + "(" + mWay + ")");
						        zhuDays.setText("住" + req + "晚");
						        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
							} else if (time/24/60/60/1000 == 1) {
								ruzhuDate.setText("明天");
						        ruzhuWeek.setText(mMonth + "月" + mDay + "日" + "(" + mWay + ")");
						        zhuDays.setText("住" + req + "晚");
						        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
							} else if (time/24/60/60/1000 == 2) {
								ruzhuDate.setText("后天");
						        ruzhuWeek.setText(mMonth + "月" + mDay + "日" + "(" + mWay + ")");
						        zhuDays.setText("住" + req + "晚");
						        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
							} else if (time/24/60/60/1000 > 180) {
								showLongToast("预订入住日期需在六个月之内");
								restoreDates(prev);
							} else {
								ruzhuDate.setText(mMonth + "月" + mDay + "日");
								ruzhuWeek.setText(mWay);
						        zhuDays.setText("住" + req + "晚");
						        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
							}
						} else { // 离店时间
							String date = wheelMain.getTimeAndWeek();
					        // Only the end date changes here; the start date stays fixed and the
					        // night count is worked out from the gap.
					        nYear = date.split("-")[0];
					        nMonth = date.split("-")[1];
					        nDay = date.split("-")[2];
					        nWay = date.split("-")[3];
					        
							long time = 0;
							try {
								time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
										   parse(nYear + "-" + nMonth + "-" + nDay + " " + "00:00:00").getTime()
										 - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
										   parse(mYear + "-" + mMonth + "-" + mDay + " " + "00:00:00").getTime();
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
							// The whole-day gap must be from 1 to 28. For example, an end date
							// five days after the start sets req to 5, while the same day or 29
							// days later is rejected and the old dates come back.
							if (time/24/60/60/1000 < 1) {
								showLongToast("入住时间不能小于1天");
								restoreDates(prev);
							} else if (time/24/60/60/1000 > 28) {
								showLongToast("入住时间不能大于28天");
								restoreDates(prev);
							} else {
								req = (int) (time/24/60/60/1000);
						        zhuDays.setText("住" + req + "晚");
						        lidianWeek.setText(nMonth + "月" + nDay + "日" + "(" + nWay + ")");
							}
							// Runs on both accepted and rejected choices, so the buttons always
							// match req: minus is disabled at 1, plus is disabled at 28 and above,
							// and both are enabled in between, as the minus and plus handlers do.
							if (req < 2) {
								btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.mipmap.hotel_ic_minus_round_disable));
								btnDateMinus.setEnabled(false);
								btnDatePlus.setEnabled(true);
								btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_plus));
					        } else if (req > 27) {
	                            btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.mipmap.hotel_ic_plus_round_disable));
	                            btnDatePlus.setEnabled(false);
	                            btnDateMinus.setEnabled(true);
								btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_minus));
	                        } else {
	                        	btnDatePlus.setEnabled(true);
								btnDateMinus.setEnabled(true);
								btnDateMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_minus));
								btnDatePlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_date_plus));
	                        }
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Order must match the prev array built in the OK handler: start year, month, day, weekday,
	 * then the same four for the end date. req and the text views are not touched.
	 */
	private void restoreDates(String[] d) {
		mYear = d[0];
		mMonth = d[1];
		mDay = d[2];
		mWay = d[3];
		nYear = d[4];
		nMonth = d[5];
		nDay = d[6];
		nWay = d[7];
	}

	@Override
	protected void onDestroy() {
        // 已保存城市时不会初始化定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
		super.onDestroy();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled picker can return a null intent, and then nothing changes; the request and
		// result codes are not checked.
		if (intent != null) {
			cityId = intent.getStringExtra("CityId");
			city = intent.getStringExtra("CityName");
            mapX = intent.getStringExtra("mapX");
            mapY = intent.getStringExtra("mapY");
            address = intent.getStringExtra("address");

            // Without a city id the pick is ignored, though the fields above have already been
            // overwritten from the extras.
            if (cityId == null || cityId.equals("")) {
                return;
            }
            // No address means a whole-city pick: the city label is shown and the address becomes
            // the city name followed by 市中心 for the hotel list.
            if (address == null || address.equals("")) {
                txtCity.setVisibility(View.VISIBLE);
                txtNearMe.setVisibility(View.GONE);
                address = city + "市中心";
            } else {
                txtCity.setVisibility(View.GONE);
                txtNearMe.setVisibility(View.VISIBLE);
                txtNearMe.setText(Html.fromHtml("我附近的酒店  <font color='#666666'>" + address + "</font>"));
                // A nearby pick clears the city, so the empty value saved next makes onCreate
                // start location again on the next launch.
                city = "";
            }
            setSharedPreferenceValue(Constants.XIECHENG_CITY, city);
            setSharedPreferenceValue(Constants.XIECHENG_CITYID, cityId);
            // mapX holds latitude and mapY longitude. When they are missing, the city name is
            // geocoded and onGetGeoCodeResult fills them in and updates the city label later.
            if (mapX == null || mapX.equals("")) { // 通过城市名搜索
                if (mSearch != null) {
                    mSearch.destroy();
                }
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(this);
                mSearch.geocode(new GeoCodeOption().city(city).address(city));
            } else {
                setSharedPreferenceValue(Constants.XIECHENG_MAPX, mapX);
                setSharedPreferenceValue(Constants.XIECHENG_MAPY, mapY);
                txtCity.setText(city);
            }
        }
	}

    // 定位
    public void InitLocation(){
        // Stopping the old client before replacing it keeps two clients from delivering fixes at
        // once when the location button is pressed repeatedly.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms scan span requests a fix every second until onGetReverseGeoCodeResult finds a
        // known city and stops the client.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 初始化搜索模块，注册地址信息监听
        if (mSearch != null) {
            mSearch.destroy();
        }
        // MyLocationListenner sends each fix to this geocoder, so its callbacks land in
        // onGetReverseGeoCodeResult of this activity.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed lookup leaves the earlier coordinates and the label unchanged.
        if (result == null || result.getLocation() == null) {
            return;
        }
        // Saved to preferences as well, so a later launch with the same saved city can submit
        // without geocoding again.
        mapX = "" + result.getLocation().latitude;
        mapY = "" + result.getLocation().longitude;
        setSharedPreferenceValue(Constants.XIECHENG_MAPX, mapX);
        setSharedPreferenceValue(Constants.XIECHENG_MAPY, mapY);
        txtCity.setText(city);
    }
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null && result.getAddressDetail() != null) {
            String cityName = result.getAddressDetail().city;
            if (cityName != null && !cityName.equals("")) {
                address = result.getAddress();
                // Drops the final character of the returned city name before the lookup; for
                // example, a three-character name is looked up by its first two characters.
                city = cityName.substring(0, cityName.length() - 1);
                cityId = dbHelper.queryXiechengCityId(city);
                // Only a city found in the local table switches the view to the nearby label and
                // stops location; otherwise fixes keep arriving every second and each one is
                // reverse-geocoded again.
                if (cityId != null && !cityId.equals("")) {
                    txtCity.setVisibility(View.GONE);
                    txtNearMe.setVisibility(View.VISIBLE);
                    txtNearMe.setText(Html.fromHtml("我附近的酒店  <font color='#666666'>" + address + "</font>"));
                    mLocClient.stop();
                }
            }
        }
    }

    /**
     * Receives the periodic fixes started in InitLocation and passes them on to the geocoder.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that CommonUtil.isLocated rejects are skipped, so the coordinates stay as they
            // were.
            if (CommonUtil.isLocated(location)) {
                LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                // The reverse geocode is asynchronous and its result is handled in
                // onGetReverseGeoCodeResult; the coordinates below are stored straight away
                // without waiting for it.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                mapX = "" + location.getLatitude();
                mapY = "" + location.getLongitude();
                setSharedPreferenceValue(Constants.XIECHENG_MAPX, mapX);
                setSharedPreferenceValue(Constants.XIECHENG_MAPY, mapY);
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

	private class LoadCityandClassTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the request or the JSON parse throws; onPostExecute turns that null
			// into the generic error toast.
			JSONObject response = null;
			try {
				// Sends the locally stored city-table version that loadCity passed in as the only
				// parameter.
				NameValuePair memberCityVer = new BasicNameValuePair("cityVersion", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8013/CityList.ashx", memberCityVer);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A false status shows the server's "msg" text instead of updating the table.
					if (response.getBoolean("status")) {
						String version = response.getString("CityVersion");
						int cityVersion = 0;
						// An empty version string counts as 0, so nothing is written; the table is
						// updated only for a positive version with a non-empty city list.
						if (version != null && !version.equals("")) {
							cityVersion = Integer.parseInt(version);
						}
						if (cityVersion > 0) {
							JSONArray cityList = response.getJSONArray("CityListSessions");
							if (cityList != null && cityList.length() != 0) {
								// The list is stored under the same "xiechengCity" key that
								// loadCity reads its version from, so the next request sends this
								// new version.
								dbHelper.updateData(cityList, "xiechengCity", String.valueOf(cityVersion));
							}
						}
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing or mistyped field in the response, such as a non-boolean status,
					// surfaces as the exception message in a toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
