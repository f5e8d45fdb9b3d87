/*
 * Shows the racing-money wallet: the balance, a grid of games and links to records, topping up and
 * transferring out. onCreate starts GameDataTask once, which stores the game array in mct and the
 * member id in memberid for the grid's click handler. Each onResume starts LoadDataTask, which
 * stores the withdrawal limit in num for the transfer button, and BanceDataTask, which writes the
 * balance text. The three tasks run independently, so the click handlers read whatever those
 * fields hold at click time: null until the matching reply has arrived.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.GridViewAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.PlayGameActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的赛马钱包
 */

public class MyRedhorseCarActivity extends BaseActivity {

	private LinearLayout get_layout;// 获取赛马钱
	private LinearLayout turn_layout;// 转出
	private String memberid, gameagree, bance, num;
	private TextView bance_txt;
	private Activity mActivity;
	private Button records;
	private GridView noScrollgridview;
	private GridViewAdapter gridViewAdapter;
	private JSONArray mct;
	private final String TAG = "MyRedhorseCarActivity";

	public MyRedhorseCarActivity() {
		mActivity = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_redhorse_car);
		setTitleColor();
		setBackButtonListener();
		setView();
		bance_txt = (TextView) findViewById(R.id.myBalance);

		records = (Button) findViewById(R.id.records);
		records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						CarRecordsActivity.class);
			}
		});
		get_layout = (LinearLayout) findViewById(R.id.get_layout);
		get_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						GetCarMoneyActivity.class);
			}
		});

		turn_layout = (LinearLayout) findViewById(R.id.turn_layout);
		turn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// num holds the withdrawal limit from LoadDataTask and is null until that request
				// succeeds. It is passed on as the num extra together with type 1.
				NameValuePair numlimt = new BasicNameValuePair("num", num);
				NameValuePair type = new BasicNameValuePair("type", "1");
				IntentUtil.pushActivityAndValues(mActivity,
						TurnOutActivity.class, numlimt, type);
			}
		});

		noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
		// A colour of 0 is fully transparent, so grid items show no selection highlight.
		noScrollgridview.setSelector(new ColorDrawable(0));
		// 设置Item点击监听事件
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {

							JSONObject item = null;
							// position indexes mct, the same listCategory array given to the
							// adapter, so the clicked cell and its entry line up. The game's Link
							// L becomes L?memberId=<memberid>&app=android, using the id returned
							// by GameDataTask.
							item = mct.getJSONObject(position);
							// 链接
							String urlString = item.getString("Link");

							// 拼接url
							urlString = urlString + "?" + "memberId="
									+ memberid + "&" + "app=android";

							NameValuePair agree = new BasicNameValuePair(
									"agree", "已同意");
							NameValuePair title = new BasicNameValuePair(
									"title", item.getString("GameName"));
							NameValuePair url = new BasicNameValuePair("url",
									urlString);
							IntentUtil.pushActivityAndValues(mActivity,
									PlayGameActivity.class, title, url, agree);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		// The game list is fetched once per creation, while the limit and balance are refreshed on
		// every resume.
		new GameDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		new BanceDataTask().execute();
	}

	public void loadData() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// 以post形式请求数据
			JSONObject response = null;
			try {
				// A failed request or a non-JSON reply is logged and returns null, and
				// onPostExecute then does nothing.
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				// This endpoint and the balance endpoint use the MemberID and Type keys, while the
				// game endpoint uses memberId.
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair type = new BasicNameValuePair("Type", "1");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CashWithdrawalState_New.ashx", uid, type);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 加载数据

			if (result != null) {
				try {
					if (result.getBoolean("status")) {
						// The limit is kept as the server's string and is forwarded unchanged when
						// the transfer screen opens.
						num = result.getString("LimitAmount");
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private class BanceDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// 以post形式请求数据

			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair type = new BasicNameValuePair("Type", "1");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/MyBalance.ashx", uid, type);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 加载数据

			if (result != null) {
				try {
					if (result.getBoolean("status")) {
						bance = result.getString("Balance");
						// The balance string is shown exactly as the server returned it.
						bance_txt.setText(bance);
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * 加载数据==游艺
	 * 
	 */
	private class GameDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// 以post形式请求数据
			JSONObject response = null;
			// This local variable shadows the memberid field. The field is set only from the
			// MemberID value in the response.
			String memberid;
			try {
				memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/Game/GameHomeInfo_1.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 加载数据
			// 关闭加载动画
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// The loading dialog is dismissed before the result is checked, so it closes whatever
			// the outcome.
			if (result != null) {
				try {
					if (result.getBoolean("status")) {
						// 游戏列表
						mct = result.getJSONArray("listCategory");
						memberid = result.getString("MemberID");
						gridViewAdapter = new GridViewAdapter(mActivity,
								result.getJSONArray("listCategory"), 2);
						noScrollgridview.setAdapter(gridViewAdapter);
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					// Unlike the other two tasks, a JSON error here is shown to the user as a
					// toast with the exception message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				// A null result, meaning the request or parse failed, also shows a toast here,
				// while the other two tasks stay silent.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}

		}
	}

}
