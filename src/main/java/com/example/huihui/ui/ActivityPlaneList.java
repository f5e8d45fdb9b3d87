/*
 * Shows the flight list between two cities for one departure date, and lets the user step that
 * date a day forward or back. The date in txtDate/txtWeek is the only date used for requests. The
 * plus and minus buttons each keep a precomputed neighbouring date in their own
 * year/month/day/weekday fields and swap it in when clicked. A date change, pull-to-refresh and
 * the end of onCreate each call loadData, which runs LoadDataTask to post the cities and date off
 * the UI thread and then either fill the adapter or show the empty layout. Tapping a row opens the
 * room list for that flight.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.ActivityPlaneAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlaneList extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private static final String TAG = "ActivityPlaneList";
	/**
	 * Held as a field so the anonymous listeners and the inner task can use the activity as their
	 * Context.
	 */
	private Activity mActivity = this;
	
	private TextView txtTitle;
	private LinearLayout lvDate;
	private TextView txtDate;
	private TextView txtWeek;
	private Button btnDatePlus;
	private Button btnDateMinus;
	/**
	 * Scratch result of splitting the current "yyyy-MM-dd" text; it is reassigned before every
	 * use.
	 */
	private String[] strNow;
	/**
	 * The n* fields hold the day after the shown date, which is the target of btnDatePlus.
	 */
	private String nYear;
	private String nMonth;
	private String nDay;
	private String nWay;
	/**
	 * The m* fields hold the day before the shown date, which is the target of btnDateMinus.
	 */
	private String mYear;
	private String mMonth;
	private String mDay;
	private String mWay;
	/**
	 * Must be "yyyy-MM-dd"; onCreate splits it on "-" and parses three ints, so any other shape
	 * throws during creation.
	 */
	private String selectDate;
	private String selectWeek;
	private LinearLayout layout_noplane;
	private String startCity;
	private String endCity;
	private ActivityPlaneAdapter mAdapter;
	private XListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_list);
		
		setTitleColor();
		setBackButtonListener();
		setView();
		
		//获取上一个页面传递过来的数据信息
		selectDate = getIntent().getStringExtra("selectDate");
		selectWeek = getIntent().getStringExtra("selectWeek");
		// Read once here; used for the title and as the departure and arrival cities of every
		// request.
		startCity = getSharedPreferenceValue(Constants.PLANE_START_CITY);
		endCity = getSharedPreferenceValue(Constants.PLANE_END_CITY);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(startCity+"→"+endCity);
		
		lvDate = (LinearLayout) findViewById(R.id.lvDate);
		String RGB = Constants.RGB;
		if(RGB != null && !RGB.equals("Rgb")) {
			String[] str = RGB.trim().split(",");
			// The colour is applied only when there are exactly three non-empty parts, e.g. "255,
			// 128, 0" gives Color.rgb(255, 128, 0). A non-numeric part still throws
			// NumberFormatException.
			if(str.length == 3 && !str[0].equals("") && !str[1].equals("") && !str[2].equals("")) {
				int r = Integer.parseInt(str[0].trim());
				int g = Integer.parseInt(str[1].trim());
				int b = Integer.parseInt(str[2].trim());
				lvDate.setBackgroundColor(Color.rgb(r, g, b));
			}
		}
		
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate.setText(selectDate);
		
		txtWeek = (TextView) findViewById(R.id.txtWeek);
		txtWeek.setText(selectWeek);
		
		
		btnDatePlus = (Button) findViewById(R.id.btnDatePlus);
		
		//获取当前日期
		strNow = txtDate.getText().toString().split("-");
		//设定日历
		Calendar calendar = Calendar.getInstance();
		//最新的日期
		calendar.set(Integer.parseInt(strNow[0]), (Integer.parseInt(strNow[1])-1), Integer.parseInt(strNow[2]));
		// Calendar is lenient here, so day 31 plus one rolls to the 1st of the next month, and the
		// last day of the year rolls into the next year.
		calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH)+1));
		//日历转字符串
		nYear = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1.
		nMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
		nDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		nWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each value is replaced with its
		// weekday label.
		if("1".equals(nWay)){
			nWay ="周日";
		} else if("2".equals(nWay)){
			nWay ="周一";
		} else if("3".equals(nWay)){
			nWay ="周二";
		} else if("4".equals(nWay)){
			nWay ="周三";
		} else if("5".equals(nWay)){
			nWay ="周四";
		} else if("6".equals(nWay)){
			nWay ="周五";
		} else if("7".equals(nWay)){
			nWay ="周六";
		}
		// Zero-pads single digits, e.g. 3 becomes "03", so txtDate stays "yyyy-MM-dd" for later
		// splits and for the dptDate request value.
		if(Integer.parseInt(nMonth) < 10){
			nMonth = "0"+nMonth;
		}
		if(Integer.parseInt(nDay) < 10){
			nDay = "0"+nDay;
		}
		Log.d(TAG, "date1:" + nYear + "-" + nMonth + "-" + nDay + " " + nWay);
		btnDatePlus.setText(nYear + "-" + nMonth + "-" + nDay + " " + nWay);
		
		//加一按钮触发时间
		btnDatePlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// Today's year, month and day are read in the GMT+8 zone.
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				String currentYear = String.valueOf(cal.get(Calendar.YEAR));
				String currentMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
				String currentDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				
				//加一后时间
				long btnTime = 0;
				try {
					//字符串转时间
					//当前系统时间
					btnTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nYear+"-"+nMonth+"-"+nDay+" "+"00:00:00").getTime() 
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentYear+"-"+currentMonth+"-"+currentDay+" "+"00:00:00").getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//两者天数差距
				long day = btnTime / 24 / 60 / 60/ 1000;
				// Both sides are parsed at midnight, so the difference is whole days. A target 180
				// days after today is accepted and 181 is rejected.
				if(day > 180) {
					showLongToast("查询日期需在六个月之内");
				} else {
					//获取当前日期
					strNow = txtDate.getText().toString().trim().split("-");
					// The shown date becomes the new minus target before the shown date advances,
					// so the minus button returns to it.
					mYear = strNow[0];
					mMonth = strNow[1];
					mDay = strNow[2];
					mWay = txtWeek.getText().toString();
					btnDateMinus.setEnabled(true);
					btnDateMinus.setText(txtDate.getText().toString()+" "+txtWeek.getText().toString());
					
					// txtDate must be updated before it is split again below, because the next
					// plus target is computed from it.
					txtDate.setText(nYear+"-"+nMonth+"-"+nDay);
					txtWeek.setText(nWay);
					
					//获取当前日期
					strNow = txtDate.getText().toString().trim().split("-");
					//设定日历
					Calendar calendar = Calendar.getInstance();
					//最新的日期
					calendar.set(Integer.parseInt(strNow[0]), (Integer.parseInt(strNow[1])-1), Integer.parseInt(strNow[2]));
					// Computes the day after the newly shown date, with the same rollover and
					// padding as in onCreate.
					calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH)+1));
					//日历转字符串
					nYear = String.valueOf(calendar.get(Calendar.YEAR));
					nMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
					nDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
					nWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
					if("1".equals(nWay)){
						nWay ="周日";
					} else if("2".equals(nWay)){
						nWay ="周一";
					} else if("3".equals(nWay)){
						nWay ="周二";
					} else if("4".equals(nWay)){
						nWay ="周三";
					} else if("5".equals(nWay)){
						nWay ="周四";
					} else if("6".equals(nWay)){
						nWay ="周五";
					} else if("7".equals(nWay)){
						nWay ="周六";
					}
					if(Integer.parseInt(nMonth) < 10){
						nMonth = "0"+nMonth;
					}
					if(Integer.parseInt(nDay) < 10){
						nDay = "0"+nDay;
					}
					
					btnDatePlus.setText(nYear+"-"+nMonth+"-"+nDay+" "+nWay);
					
					//加载数据
					loadData();
				}
				
			}
		});

		// The plus listener above reads this field, but only on a click, which cannot happen until
		// onCreate has finished.
		btnDateMinus = (Button) findViewById(R.id.btnDateMinus);
		
		//获取当前日期
		strNow = txtDate.getText().toString().split("-");
		//设定日历
		Calendar calendarNow = Calendar.getInstance();
		//最新的日期
		calendarNow.set(Integer.parseInt(strNow[0]), (Integer.parseInt(strNow[1])-1), Integer.parseInt(strNow[2]));
		// Setting DAY_OF_MONTH to 0 rolls back to the last day of the previous month.
		calendarNow.set(Calendar.DAY_OF_MONTH, (calendarNow.get(Calendar.DAY_OF_MONTH)-1));
		//日历转字符串
		mYear = String.valueOf(calendarNow.get(Calendar.YEAR));
		mMonth = String.valueOf(calendarNow.get(Calendar.MONTH)+1);
		mDay = String.valueOf(calendarNow.get(Calendar.DAY_OF_MONTH));
		mWay = String.valueOf(calendarNow.get(Calendar.DAY_OF_WEEK));
		if("1".equals(mWay)){
			mWay ="周日";
		} else if("2".equals(mWay)){
			mWay ="周一";
		} else if("3".equals(mWay)){
			mWay ="周二";
		} else if("4".equals(mWay)){
			mWay ="周三";
		} else if("5".equals(mWay)){
			mWay ="周四";
		} else if("6".equals(mWay)){
			mWay ="周五";
		} else if("7".equals(mWay)){
			mWay ="周六";
		}
		if(Integer.parseInt(mMonth) < 10){
			mMonth = "0"+mMonth;
		}
		if(Integer.parseInt(mDay) < 10){
			mDay = "0"+mDay;
		}
		Log.d(TAG, "date2:" + mYear + "-" + mMonth + "-" + mDay + " " + mWay);
		btnDateMinus.setText(mYear + "-" + mMonth + "-" + mDay + " " + mWay);
		
		//减一按钮触发时间
		btnDateMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				String currentYear = String.valueOf(cal.get(Calendar.YEAR));
				String currentMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
				String currentDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
				
				//今天与减一后日期的时间差
				long btnTime = 0;
				try {
					//字符串转时间
					btnTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentYear+"-"+currentMonth+"-"+currentDay+" "+"00:00:00").getTime() 
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mYear+"-"+mMonth+"-"+mDay+" "+"00:00:00").getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//两者天数差距
				long day = btnTime / 24 / 60 / 60/ 1000;
				// A positive difference means the target is before today. For example, a target of
				// yesterday gives 1 and is rejected, while a target of today gives 0 and is
				// allowed.
				if(day > 0) {
					showLongToast("查询日期不能小于今天");
				} else {
					//获取当前日期
					strNow = txtDate.getText().toString().trim().split("-");
					// Mirror of the plus handler: the shown date becomes the new plus target
					// before the shown date moves back.
					nYear = strNow[0];
					nMonth = strNow[1];
					nDay = strNow[2];
					nWay = txtWeek.getText().toString();
					btnDatePlus.setEnabled(true);
					btnDatePlus.setText(txtDate.getText().toString()+" "+txtWeek.getText().toString());
					
					// The shown date is updated first so the next minus target is computed from
					// it.
					txtDate.setText(mYear+"-"+mMonth+"-"+mDay);
					txtWeek.setText(mWay);
					
					//获取当前日期
					strNow = txtDate.getText().toString().trim().split("-");
					//设定日历
					Calendar calendarNow = Calendar.getInstance();
					//最新的日期
					calendarNow.set(Integer.parseInt(strNow[0]), (Integer.parseInt(strNow[1])-1), Integer.parseInt(strNow[2]));
					calendarNow.set(Calendar.DAY_OF_MONTH, (calendarNow.get(Calendar.DAY_OF_MONTH)-1));
					//日历转字符串
					mYear = String.valueOf(calendarNow.get(Calendar.YEAR));
					mMonth = String.valueOf(calendarNow.get(Calendar.MONTH)+1);
					mDay = String.valueOf(calendarNow.get(Calendar.DAY_OF_MONTH));
					mWay = String.valueOf(calendarNow.get(Calendar.DAY_OF_WEEK));
					if("1".equals(mWay)){
						mWay ="周日";
					} else if("2".equals(mWay)){
						mWay ="周一";
					} else if("3".equals(mWay)){
						mWay ="周二";
					} else if("4".equals(mWay)){
						mWay ="周三";
					} else if("5".equals(mWay)){
						mWay ="周四";
					} else if("6".equals(mWay)){
						mWay ="周五";
					} else if("7".equals(mWay)){
						mWay ="周六";
					}
					if(Integer.parseInt(mMonth) < 10){
						mMonth = "0"+mMonth;
					}
					if(Integer.parseInt(mDay) < 10){
						mDay = "0"+mDay;
					}
					
					btnDateMinus.setText(mYear+"-"+mMonth+"-"+mDay+" "+mWay);
					
					//加载数据
					loadData();
				}
				
			}
			
		});
		
		
		layout_noplane = (LinearLayout) findViewById(R.id.layout_noplane);
		listview = (XListView) findViewById(R.id.listView_record);
		// Only pull-to-refresh is offered; onLoadMore just closes its indicator.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		mAdapter = new ActivityPlaneAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		
		// Initial request for the date passed in from the previous screen.
		loadData();

	}

	/** 加载网络数据 */
	private void loadData() {
		// Reads txtDate at call time, so the button handlers set txtDate before calling this
		// method.
		new LoadDataTask().execute(startCity, endCity, txtDate.getText().toString());
	}

	@Override
	public void onRefresh() {
		// The refresh indicator is stopped at once; the task's wait dialog covers the actual load.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position is reduced by one before the adapter lookup, so list positions are
			// taken as one ahead of adapter indices.
			JSONObject plane = (JSONObject) mAdapter.getItem(position-1);
			NameValuePair pair1 = new BasicNameValuePair("flightNum", plane.getString("flightNum"));
			NameValuePair pair2 = new BasicNameValuePair("date", txtDate.getText().toString());
			NameValuePair pair3 = new BasicNameValuePair("week", txtWeek.getText().toString());
			// Passes the flight number plus the currently shown date and weekday to the room list.
			IntentUtil.pushActivityAndValues(mActivity, ActivityPlaneRoomList.class, pair1,pair2,pair3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Expects its parameters in the order departure city, arrival city, date, as loadData supplies
	 * them.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts and dismissed in onPostExecute
			// whatever the outcome.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), 
					mActivity.getString(R.string.message_wait_load_data));
		}
		
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				NameValuePair nvp1 = new BasicNameValuePair("dptCity", params[0]);
				NameValuePair nvp2 = new BasicNameValuePair("arrCity", params[1]);
				NameValuePair nvp3 = new BasicNameValuePair("dptDate", params[2]);
				NameValuePair nvp4 = new BasicNameValuePair("flightNum", "");
				
				String response = HttpUtils.postByHttpClient(mActivity, 
						"http://203.0.113.10:8012/QunarQbSearch.ashx", nvp1,nvp2,nvp3,nvp4);
				// Any failure, whether network or JSON parsing, leaves result null, and
				// onPostExecute turns that into an error toast.
				result = new JSONObject(response);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return result;
		}
		
		
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(result == null) {
				ToastUtil.showLongToast(mActivity, 
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing "status" or "liebiao" key throws JSONException, which is caught
					// below and shown as a toast.
					boolean status = result.getBoolean("status");
					if(status) {
						JSONArray data = result.getJSONArray("liebiao");
						// An empty array clears the adapter, hides the list and shows the
						// no-flight layout.
						if(data == null || data.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							//隐藏加载更多
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noplane.setVisibility(View.VISIBLE);
						} else {
							// Restores the list that an earlier empty result may have hidden.
							listview.setEnabled(true);
							listview.setVisibility(View.VISIBLE);
							layout_noplane.setVisibility(View.GONE);
							mAdapter.setDatas(data);
						}
						
					} else {
						// When status is false, the server's "msg" text is shown.
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
		
	}


}
