/*
 * Shows the member's balance for account Type "2" and opens the records, profit detail and
 * transfer-out screens. Each onResume starts two background POSTs. Both read the member ID from
 * shared preferences and send it with Type "2". LoadDataTask stores the LimitAmount in num.
 * BanceDataTask stores Balance in bance and displays it. The transfer-out click reads num when it
 * fires, so it passes whatever the last successful limit response left there. GameDataTask posts
 * the member ID to a game endpoint; it only reports failures and keeps nothing.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.ProfitDetaicActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BaseActivity
{
	/**
	 * bance and num are written only by the tasks' onPostExecute on the UI thread; click handlers
	 * read them there too.
	 */
	private String memberid,bance,num,gameagree;
	private Activity mActivity=this;
	private final String TAG=MyFansActivity.class.getSimpleName();
	private TextView bance_txt;
	private Button records;
	private LinearLayout get_layout,rother_layout,turn_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must run before the listeners below are attached, since records, get_layout and
		// turn_layout are null until it finds them.
		init();
		records.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				IntentUtil.pushActivity(mActivity, FansRecordsActivity.class);
			}
		});
		get_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NameValuePair nvp1=new BasicNameValuePair("type", "0");
				IntentUtil.pushActivityAndValues(mActivity, ProfitDetaicActivity.class,nvp1);
			}
		});

		turn_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// num is read when the click happens, so it is null if no successful limit
				// response has arrived yet.
				NameValuePair value1 =new BasicNameValuePair("num", num);
				// TurnOutActivity gets type "0" from here, while MyGameActivity sends it type "2".
				NameValuePair value2 =new BasicNameValuePair("type", "0");
				IntentUtil.pushActivityAndValues(mActivity, TurnOutActivity.class, value1,value2);
			}
		});
	}
	private void init(){
		bance_txt=(TextView)findViewById(R.id.myBalance);
		records=(Button)findViewById(R.id.records);
		get_layout=(LinearLayout)findViewById(R.id.get_layout);
		turn_layout=(LinearLayout)findViewById(R.id.turn_layout);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Both tasks run on every resume, so the balance and limit refresh after returning from
		// transfer-out. execute() queues them on AsyncTask's default serial executor (API 11+), so
		// the limit request finishes before the balance request starts.
		loadData();
		new BanceDataTask().execute();
	}
	public void loadData()
	{
		new LoadDataTask().execute();
	}
	private class BanceDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair nvp1=new BasicNameValuePair("MemberID",mid );
				// Type "2" here; MyGameActivity posts to the same two endpoints with Type "3".
				NameValuePair type=new BasicNameValuePair("Type","2" );
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/MyBalance.ashx",nvp1,type);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response, from a network or parse failure, shows a generic toast, and a false
			// status shows the server's msg; in both cases the displayed balance keeps its
			// previous text.
			if(response!=null){
				try {
					if (response.getBoolean("status")) {
						// org.json's getString also accepts a numeric Balance and returns its
						// string form, which is shown unchanged.
						bance = response.getString("Balance");
						bance_txt.setText(bance);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}

		}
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
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair nvp1 = new BasicNameValuePair("MemberID", mid);
				NameValuePair type=new BasicNameValuePair("Type","2" );
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CashWithdrawalState_New.ashx",nvp1,type);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Unlike the balance task, a null response here is silent and num keeps its previous
			// value.
			if(response!=null){
				try {
					if (response.getBoolean("status")) {
						num = response.getString("LimitAmount");
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * Posts "memberId" (lowercase) without a Type; a successful response is ignored, and only a
	 * false status or a JSON error reaches the user as a toast.
	 */
	private class GameDataTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// This local memberid shadows the field of the same name; the field is not
				// written.
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,	Constants.MEMBER_ID);
				NameValuePair nvp1=new BasicNameValuePair("memberId",memberid);
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/Game/GameHomeInfo_1.ashx",nvp1);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (!response.getBoolean("status")){
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
