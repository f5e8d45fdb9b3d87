/*
 * Edits the price terms of an activity within a multi-screen flow. The previous screen passes a
 * registInfo JSON string, plus an optional activityInfo string when an existing entry is being
 * edited. init() looks up the views and, if activityInfo is present, fills the prices, rebate,
 * dates and the three check boxes from it. The Verify button checks the five text fields in order,
 * adds their values and the check-box flags to registInfo, and opens ActivityTimeSet with the
 * updated registInfo plus activityInfo unchanged. Both date fields open a shared picker dialog,
 * and the type field records which of them receives the pick.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.huihui.R;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.time.JudgeDate;
import com.example.huihui.widget.time.ScreenInfo;
import com.example.huihui.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 产品价格设置 住：特价
 * */
public class ActivityPriceSet extends BaseActivity implements View.OnClickListener {
	private static String TAG = "ActivityPriceSet";
	private Activity mActivity = this;
	private EditText etPriceOld,etPriceNow,etBackRate,etVaildDateS,etVaildDateE;
	private CheckBox cbIsExpiredReturn,cbIsAnyTimeReturn,cbIsReservation;
	/**
	 * Check-box states as the strings "True" or "False", matching the form in which init() reads
	 * the same flags back.
	 */
	private String isExpiredReturn,isAnyTimeReturn,isReservation;
	private WheelMain wheelMain;
    private DateFormat dateFormat;
    private String hasTime = "Date";
	private String format = "yy-MM-dd";
	/**
	 * Either "start" or "end"; set before each picker call and read both when seeding the wheel
	 * and when writing the chosen date.
	 */
	private String type;
	/**
	 * registInfo is replaced by the parsed intent extra in onCreate, and the empty object remains
	 * only if that parse throws. activityInfo stays null unless an existing entry was passed in.
	 */
	private JSONObject registInfo = new JSONObject(),activityInfo;
	/**
	 * ActivityInfo is the raw extra string, forwarded as-is; IsSpecial is registInfo's isSpecial
	 * flag, compared against "True".
	 */
	private String ActivityInfo,IsSpecial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planning_price_set);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init() runs before the registInfo block so that activityInfo is already set when the
		// default rebate is chosen.
		init();
		
		String registInfoStr = getIntent().getStringExtra("registInfo");
		try {
			// registInfo comes from the previous screen. A new activity's rebate rate defaults to 0 when
			// isSpecial is exactly "True", otherwise to 1; an edited one keeps the rate init() filled in.
			registInfo = new JSONObject(registInfoStr);
			IsSpecial = registInfo.getString("isSpecial");
			if(activityInfo == null){
				etBackRate.setText(IsSpecial.equals("True") ? "0" : "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		etVaildDateS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "start";
				hasTime = "Date";
				format = "yy-MM-dd";
				selectDateAndTime(hasTime,format);
			}
			});
		etVaildDateE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "end";
					hasTime = "Date";
					format = "yy-MM-dd";
					selectDateAndTime(hasTime,format);
				}
			});

		etBackRate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For a non-special merchant, a rate that parses to 0 ("0" or "00") is reset to
				// "1" with a toast. setText calls this listener again with "1", which passes.
				// Blank text is skipped so the field can be cleared while typing.
				if(!etBackRate.getText().toString().trim().equals("")){
					int number = Integer.parseInt(etBackRate.getText().toString().trim());
					if(!IsSpecial.equals("True")){
						if(number == 0){
							ToastUtil.showLongToast(mActivity,"您还不是特殊商户，返利比例不能为0");
							etBackRate.setText("1");
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		/*
		 * 验证是否全部输入
		 */
		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(ActivityPriceSet.this);
	}

	/*
	 * 验证是否全部输入
	 */
	@Override
	public void onClick(View v)
	{
		// Fields are checked in screen order and only the first empty one is reported; nothing is
		// written to registInfo until all five are filled.
		try {
			String priceOld = etPriceOld.getText().toString().trim(); 
			if(TextUtils.isEmpty(priceOld)){
				showLongToast("请输入原价格");
			}else{
				String priceNow = etPriceNow.getText().toString().trim(); 
				if(TextUtils.isEmpty(priceNow)){
					showLongToast("请输入城与城价格");
				}else{
					String backRate = etBackRate.getText().toString().trim(); 
					if(TextUtils.isEmpty(backRate)){
						showLongToast("请输入返利比例");
					}else{
						String vaildDateS = etVaildDateS.getText().toString().trim(); 
						if(TextUtils.isEmpty(vaildDateS)){
							showLongToast("请输入开始日期");
						}else{
							String vaildDateE = etVaildDateE.getText().toString().trim(); 
							if(TextUtils.isEmpty(vaildDateE)){
								showLongToast("请输入结束日期");
							}else{
								// Each check box maps to "True" or "False", so all three flags are
								// always sent, even when unchecked.
								if(cbIsAnyTimeReturn.isChecked()){
									isAnyTimeReturn = "True";
								}else{
									isAnyTimeReturn = "False";
								}
								
								if(cbIsExpiredReturn.isChecked()){
									isExpiredReturn = "True";
								}else{
									isExpiredReturn = "False";
								}
								
								if(cbIsReservation.isChecked()){
									isReservation = "True";
								}else{
									isReservation = "False";
								}
								
								// Values go in under lower-camel keys such as originalPrice, while
								// init() reads capitalized keys such as OriginalPrice from
								// activityInfo. put replaces any earlier value, so pressing the
								// button again overwrites these entries rather than adding
								// duplicates.
								registInfo.put("originalPrice", priceOld);
								registInfo.put("price", priceNow);
								registInfo.put("brokerage", backRate);
								registInfo.put("keyVaildDateS", vaildDateS);
								registInfo.put("keyVaildDateE", vaildDateE);
								registInfo.put("isAnyTimeReturn", isAnyTimeReturn);
								registInfo.put("isExpiredReturn", isExpiredReturn);
								registInfo.put("isReservation", isReservation);
								
								NameValuePair registInfoP = new BasicNameValuePair("registInfo", registInfo.toString());
								
								// activityInfo is forwarded only when a non-empty one was
								// received; a new entry sends registInfo alone.
								if(ActivityInfo!=null && !ActivityInfo.equals("")){
									NameValuePair activityInfo = new BasicNameValuePair("activityInfo", ActivityInfo);
									IntentUtil.pushActivityAndValues(mActivity, ActivityTimeSet.class, registInfoP,activityInfo);
								}else{
									IntentUtil.pushActivityAndValues(mActivity, ActivityTimeSet.class, registInfoP);
								}
								
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 初始化 
	 * */
	private void init()
	{
		try {
			etPriceOld = (EditText) findViewById(R.id.etPriceOld);
			etPriceNow = (EditText) findViewById(R.id.etPriceNow);
			etBackRate = (EditText) findViewById(R.id.etBackRate);
			etVaildDateS = (EditText) findViewById(R.id.etVaildDateS);
			etVaildDateE = (EditText) findViewById(R.id.etVaildDateE);
			cbIsExpiredReturn = (CheckBox) findViewById(R.id.cbIsExpiredReturn);
			cbIsAnyTimeReturn = (CheckBox) findViewById(R.id.cbIsAnyTimeReturn);
			cbIsReservation = (CheckBox) findViewById(R.id.cbIsReservation);
			
			// A missing or empty activityInfo leaves every field as the layout defines it. A JSON
			// error stops the fill partway, leaving the fields set before it in place.
			ActivityInfo = getIntent().getStringExtra("activityInfo");
			if(ActivityInfo!=null && !ActivityInfo.equals("")){
				activityInfo = new JSONObject(ActivityInfo);
			    etPriceOld.setText(activityInfo.getString("OriginalPrice"));
			    etPriceNow.setText(activityInfo.getString("Price"));
			    etBackRate.setText(activityInfo.getString("Brokerage"));
			    etVaildDateS.setText(activityInfo.getString("KeyDateS"));
			    etVaildDateE.setText(activityInfo.getString("KeyDateE"));
			    
			    // Only the exact string "True" checks a box; any other value leaves it as laid
			    // out.
			    if(activityInfo.getString("IsExpiredReturn").equals("True")){
			    	cbIsExpiredReturn.setChecked(true);
			    }
			    if(activityInfo.getString("IsAnyTimeReturn").equals("True")){
			    	cbIsAnyTimeReturn.setChecked(true);
			    }
			    if(activityInfo.getString("IsReservation").equals("True")){
			    	cbIsReservation.setChecked(true);
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 时间日期选择器
	 * 参数格式 DateAndTime，Date，Time，为返回的格式
	 */
	private void selectDateAndTime(final String hasTime,String format){
		View timepickerview =LayoutInflater.from(mActivity).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(mActivity);
        wheelMain = new WheelMain(timepickerview,hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		
		// The picker starts from the chosen field's current text; blank or unparseable text leaves
		// calendar at the current moment.
		String time;
		if(type.equals("start")){
			time = etVaildDateS.getText().toString();
		}else{
			time = etVaildDateE.getText().toString();
		}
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
        // Calendar.MONTH is zero-based and is handed to the picker unchanged.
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
				// The text from getTime() is written straight into the field chosen by type, with
				// no range check.
				if(type.equals("start")){
					etVaildDateS.setText(wheelMain.getTime());
				}else{
					etVaildDateE.setText(wheelMain.getTime());
				}
				}
		});
        builder.setNegativeButton("取消",null);
       builder.show();

	}
	
}
