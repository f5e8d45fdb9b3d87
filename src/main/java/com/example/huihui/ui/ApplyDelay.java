/*
 * Edits an existing public invite code, either to extend it or to raise its limit. It shows the
 * code, the member number, the inviting member and a status label, taken from Intent extras and
 * preferences. It then posts a new maximum invitee count, expiry date and description, together
 * with the code's id, to the same endpoint ApplyCodeNow uses. The expiry box starts at today's
 * date and is changed through a Handler-driven DatePickerDialog, as in ApplyCodeNow. Submission
 * validates the three inputs, then CodeAddTask performs the POST in the background. On a true
 * "status" it finishes and opens the main screen.
 */
package com.example.huihui.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDelay extends BaseActivity implements android.view.View.OnClickListener {
	private static final String TAG = "ApplyDelay";
	private ApplyDelay mActivity;
	
	// 变量定义
	private String status;
	private String pubCode;
	/**
	 * Taken from the "pubCodeId" extra and sent as publicInviteCodeId, so the server updates that
	 * code rather than creating one.
	 */
	private String pubCodeId;
	private String invMember;
	private String reason;
	/**
	 * Member code read from shared preferences and shown in vipNumber.
	 */
	private String number;
	
	private TextView vipNumber;
	private TextView txtTitle;
	private TextView public_code;
	private TextView recommendVip;
	private TextView codeStatus;
	private EditText maxInvNum;
	private EditText vaildDate;
	private EditText description;
	
	private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private Button btnSubmit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_delay);
			
		//===============  标题栏设置 ==========================================
		setTitleColor();
		setBackButtonListener();
		//===============  下方菜单栏设置 ======================================
		setView();
		
		mActivity = this;
		
		//接收参数
		status = getIntent().getStringExtra("codeStatus");
		pubCode = getIntent().getStringExtra("pubCode");
		pubCodeId = getIntent().getStringExtra("pubCodeId");
		invMember = getIntent().getStringExtra("invMember");
		// reason is only read when the extra is present, otherwise it stays null; it is shown only
		// for the stopped and returned statuses.
		if(getIntent().getStringExtra("reason") != null) {
			reason = getIntent().getStringExtra("reason");
		}

		//获取控件
		number =SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_CODE);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		public_code = (TextView) findViewById(R.id.public_code);
		public_code.setText(pubCode);	
    	vipNumber = (TextView) findViewById(R.id.vip_number);
    	vipNumber.setText(number);
    	recommendVip = (TextView) findViewById(R.id.recommendVip);
    	recommendVip.setText(invMember);
    	codeStatus = (TextView) findViewById(R.id.codeStatus);
    	// Three status strings are recognised: the passed status also retitles the screen, while
    	// stopped and returned are rendered in red with the reason through Html.fromHtml. Any
    	// other value leaves codeStatus with its layout text.
    	if(status.equals("PublicInviteCodePassed")) {
    		txtTitle.setText("申请扩容或延期");
    		codeStatus.setText("已通过");
    	} else if(status.equals("PublicInviteCodeStopped")) {
    		codeStatus.setText(Html.fromHtml("<font color='#FF0000'>已禁用（原因："+ reason+"）</font>"));
    	} else if(status.equals("PublicInviteCodeReturened")) {
    		codeStatus.setText(Html.fromHtml("<font color='#FF0000'>已退回（原因："+ reason+"）</font>"));
    	}
		maxInvNum = (EditText) findViewById(R.id.maxInvNum);
		vaildDate = (EditText) findViewById(R.id.vaildDate);
		// A click posts a Message to dateandtimeHandler, which in turn opens the date dialog.
		vaildDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message(); 
	            if(vaildDate.equals((EditText)v)){ 
	                m.what = SHOW_DATAPICK; 
	            }     
	            dateandtimeHandler.sendMessage(m); 
			}
		});
		// 获取当前的年月日
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // 显示当前时间
        setDateTime();     
        description = (EditText) findViewById(R.id.description);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

	}
	
	//Handler 显示日期选择对话框
    Handler dateandtimeHandler = new Handler(){ 
        // Acts only on SHOW_DATAPICK; showDialog creates the picker once and reuses it afterwards.
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
            case SHOW_DATAPICK: 
            	showDialog(DATE_DIALOG_ID);
                break; 
            } 
        } 
    }; 
        
    /**
     * Each trimmed field must be non-empty; the first empty one shows a toast and stops before any
     * request is made.
     */
    @Override
    public void onClick(View v) {
    	//获取最大邀请人数的输入值
    	String maxNum = maxInvNum.getText().toString().trim();
    	if(TextUtils.isEmpty(maxNum)) {
    		showLongToast("请输入邀请的最大人数");
    		return;
    	} 
    	//有效期的输入值
    	String vaild = vaildDate.getText().toString().trim();
    	if(TextUtils.isEmpty(vaild)) {
    		showLongToast("请输入有效期");
    		return;
    	}
    	//描述信息输入值
    	String info = description.getText().toString().trim();
    	if(TextUtils.isEmpty(info)) {
    		showLongToast("请输入邀请的最大人数");
    		return;
    	}
    	//请求服务器接口
    	new CodeAddTask().execute(new String[] {pubCodeId, maxNum, vaild, info});
    }
    
    // 设置当前时间
  	private void setDateTime() {
          final Calendar c = Calendar.getInstance();
          mYear = c.get(Calendar.YEAR);
          mMonth = c.get(Calendar.MONTH);
          mDay = c.get(Calendar.DAY_OF_MONTH);

          updateDateDisplay();
      }

      // 当前日期的显示
      private void updateDateDisplay() { 
    	  // Writes year-month-day with month and day padded to two digits: mMonth 10 and mDay 3
    	  // become "11" and "03".
    	  vaildDate.setText(new StringBuilder().append(mYear).append("-")
    	  .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));

      }

      // 日期控件的事件
      private DatePickerDialog.OnDateSetListener mDateSetListener =

      new DatePickerDialog.OnDateSetListener() {
          // monthOfYear arrives zero-based, matching mMonth, so it is stored as is.
          public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
              mYear = year;
              mMonth = monthOfYear;
              mDay = dayOfMonth;
              updateDateDisplay();
          }    
      };
      
      @Override
      protected Dialog onCreateDialog(int id) {
          switch (id) {
          case DATE_DIALOG_ID:
              // Built with the current fields, so the picker first opens on today's date or on the
              // last chosen one.
              return new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
          }
          return null;
      }

      @Override
      protected void onPrepareDialog(int id, Dialog dialog) {
          switch (id) {
              case DATE_DIALOG_ID:
                  ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                  break;
          }
      }
      
    /**
     * 公共邀请码的延期或扩容
     */
	private class CodeAddTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), 
													   mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if any step in the try fails, including a non-JSON reply; onPostExecute
			// treats null as a response error.
			JSONObject response = null;
			
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair nameValuePair2 = CommonUtil.getServerKey(mActivity);		//服务器交互必传值
				// The existing code id comes from params[0], unlike the fixed "0" that
				// ApplyCodeNow sends for a new code.
				NameValuePair nameValuePair3 = new BasicNameValuePair("publicInviteCodeId", params[0]);
				NameValuePair nameValuePair4 = new BasicNameValuePair("maxInvitedNumber", params[1]);
				NameValuePair nameValuePair5 = new BasicNameValuePair("expirationDate", params[2]);
				NameValuePair nameValuePair6 = new BasicNameValuePair("descript", params[3]);
				
				// 发送请求
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MemberInviteCodeAdd.ashx", 
						nameValuePair1, nameValuePair2, nameValuePair3, nameValuePair4, nameValuePair5, nameValuePair6);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismissed before the response is examined, so the wait dialog closes on success, on
			// error and on a parse failure.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing or non-boolean "status", or a missing "msg" in the error branch,
					// raises JSONException, and its message is shown instead.
					if(response.getBoolean("status")) {
						// 修改成功
						ToastUtil.showLongToast(mActivity, "修改成功");

						// 返回主界面
						finish();
						// Unlike ApplyCodeNow, this success path does not call
						// ExitApplication.exit(), so recorded activities stay open beneath
						// MainActivity.
						IntentUtil.pushActivity(mActivity, MainActivity.class);
						
					} else {
						// 提示错误信息
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch(JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
			
		}
	}

}
