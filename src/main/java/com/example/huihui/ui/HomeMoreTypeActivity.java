/*
 * Shows two grids of shortcut icons fetched from the server and sends each tapped icon to a screen
 * chosen by its numeric Type. onResume starts LoadDataTask, which posts the member ID and fills
 * the short grid from listIcon and the full grid from AllListIcon. If the request fails, it shows
 * a no-network panel whose retry button becomes usable only after a five-second countdown. Both
 * grid click listeners copy Type, Title and LinkUrl from the tapped item into shared fields and
 * open the matching activity. For most types they also start RememberDataTask to post the click to
 * the server in the background.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.huihui.adapter.NativeIconsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.fans.FansMainActivity;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.merchantred.MerchantFansMainActivity;
import com.example.huihui.redhorse.NoRedPonyActivity;
import com.example.huihui.redhorse.RedPonyActivity;
import com.example.huihui.redhorse.scrollview.MyListener;
import com.example.huihui.redhorse.scrollview.PullToRefreshLayout;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMoreTypeActivity extends BaseActivity {
	private static final String TAG = "HomeMoreTypeActivity";

	/**
	 * Inner listeners and AsyncTasks use this field as their Context, so they do not have to
	 * qualify this.
	 */
	private Activity mActivity = this;
	private GridView noScrollgridview, imageGridview;
	private Button btn_retry;
	private RelativeLayout layout_all;
	private LinearLayout layout_nowifi;
	/**
	 * Each tap in either grid overwrites these fields. RememberDataTask gets icontype as its
	 * argument, so a later tap cannot change a request that is already queued.
	 */
	private String icontype, icontitle, iconurl, hflag;
	/**
	 * A successful load replaces both adapters. The click listeners read items through these
	 * fields, so a position always indexes the most recently loaded list.
	 */
	private NativeIconsAdapter sim_adapter, gridViewAdapter;
	private PullToRefreshLayout scroll;
	private int num;
	/**
	 * Nothing in this class assigns url, so it is still the empty string when onCreate passes it
	 * to the refresh listener.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_type);

		setTitleColor();
		setBackButtonListener();

		// hflag is read once, at creation. Only the Type 4 branch uses it, to choose which red
		// pony screen opens.
		hflag = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "false");

		// Init must run before the lines below, because they call methods on the views it binds
		// and those fields are null until then.
		Init();

		scroll.setOnRefreshListener(new MyListener(), url);
		// A selector with colour 0 is fully transparent, so the grid draws no highlight behind a
		// pressed cell.
		noScrollgridview.setSelector(new ColorDrawable(0));
		imageGridview.setSelector(new ColorDrawable(0));
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the JSONObject at this position in the listIcon array that the last
				// successful load handed to sim_adapter.
				JSONObject icon = (JSONObject) sim_adapter.getItem(position);
				// If any key is missing, the remaining assignments are skipped. The fields then
				// keep the values from the previous tap, or stay null on the first tap.
				try {
					icontype = icon.getString("Type");
					icontitle = icon.getString("Title");
					iconurl = icon.getString("LinkUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The Type string is parsed to choose a target. For example, "14" takes the shared
				// 13–18 branch, which passes LinkUrl as cateId to GoodsListActivity. Values
				// outside 1–19 hit default, which neither navigates nor records the click.
				switch (Integer.valueOf(icontype)) {
				case 1:
					NameValuePair foodId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, foodId);
					// The click record starts after the activity push. The two are independent, so
					// a failed record does not undo the navigation.
					new RememberDataTask().execute(icontype);
					break;
				case 2:
					NameValuePair cinemaId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cinemaId);
					new RememberDataTask().execute(icontype);
					break;
				case 3:
					NameValuePair ktvId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, ktvId);
					new RememberDataTask().execute(icontype);
					break;
				case 4:
					// A stored flag of "0" opens NoRedPonyActivity. Any other value opens
					// RedPonyActivity with a type extra.
					if (hflag.equals("0")) {
						IntentUtil.pushActivity(mActivity, NoRedPonyActivity.class);
					} else {
						NameValuePair agree = new BasicNameValuePair("type", "已同意");
						IntentUtil.pushActivityAndValues(mActivity, RedPonyActivity.class, agree);
					}
					new RememberDataTask().execute(icontype);
					break;
				case 5:
					// Type 5 opens the game screen without posting a click record.
					IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
					break;
				case 6:
					NameValuePair tit1 = new BasicNameValuePair("title", icontitle);
					NameValuePair url1 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityTrain.class, tit1, url1);
					new RememberDataTask().execute(icontype);
					break;
				case 7:
					NameValuePair tit2 = new BasicNameValuePair("title", icontitle);
					NameValuePair url2 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit2, url2);
					new RememberDataTask().execute(icontype);
					break;
				case 8:
					NameValuePair tit = new BasicNameValuePair("title", icontitle);
					NameValuePair url = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit, url);
					new RememberDataTask().execute(icontype);
					break;
				case 9:
					NameValuePair tit3 = new BasicNameValuePair("title", icontitle);
					NameValuePair url3 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit3, url3);
					new RememberDataTask().execute(icontype);
					break;
				case 10:
					NameValuePair supermarketId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, supermarketId);
					new RememberDataTask().execute(icontype);
					break;
				case 11:
					// Type 11 starts a new instance of this same activity on top of the current
					// one.
					IntentUtil.pushActivity(mActivity, HomeMoreTypeActivity.class);
					new RememberDataTask().execute(icontype);
					break;
				case 12:
					NameValuePair type1 = new BasicNameValuePair("agree", "已同意");
					IntentUtil.pushActivityAndValues(mActivity, FansMainActivity.class, type1);
					new RememberDataTask().execute(icontype);
					break;
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
					NameValuePair cateId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
					new RememberDataTask().execute(icontype);
					break;
				case 19:
					NameValuePair type2 = new BasicNameValuePair("agree", "已同意");
					IntentUtil.pushActivityAndValues(mActivity, MerchantFansMainActivity.class, type2);
					new RememberDataTask().execute(icontype);
					break;
				default:
					break;
				}
			}
		});

		// This listener mirrors the one above but reads from gridViewAdapter, which holds
		// AllListIcon. The only difference is Type 5, which opens GameMainActivity here instead of
		// AllGameMainActivity.
		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject icon = (JSONObject) gridViewAdapter.getItem(position);
				try {
					icontype = icon.getString("Type");
					icontitle = icon.getString("Title");
					iconurl = icon.getString("LinkUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (Integer.valueOf(icontype)) {
				case 1:
					NameValuePair foodId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, foodId);
					new RememberDataTask().execute(icontype);
					break;
				case 2:
					NameValuePair cinemaId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cinemaId);
					new RememberDataTask().execute(icontype);
					break;
				case 3:
					NameValuePair ktvId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, ktvId);
					new RememberDataTask().execute(icontype);
					break;
				case 4:
					if (hflag.equals("0")) {
						IntentUtil.pushActivity(mActivity, NoRedPonyActivity.class);
					} else {
						NameValuePair agree = new BasicNameValuePair("type", "已同意");
						IntentUtil.pushActivityAndValues(mActivity, RedPonyActivity.class, agree);
					}
					new RememberDataTask().execute(icontype);
					break;
				case 5:
					IntentUtil.pushActivity(mActivity, GameMainActivity.class);
					break;
				case 6:
					NameValuePair tit1 = new BasicNameValuePair("title", icontitle);
					NameValuePair url1 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityTrain.class, tit1, url1);
					new RememberDataTask().execute(icontype);
					break;
				case 7:
					NameValuePair tit2 = new BasicNameValuePair("title", icontitle);
					NameValuePair url2 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit2, url2);
					new RememberDataTask().execute(icontype);
					break;
				case 8:
					NameValuePair tit = new BasicNameValuePair("title", icontitle);
					NameValuePair url = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit, url);
					new RememberDataTask().execute(icontype);
					break;
				case 9:
					NameValuePair tit3 = new BasicNameValuePair("title", icontitle);
					NameValuePair url3 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, tit3, url3);
					new RememberDataTask().execute(icontype);
					break;
				case 10:
					NameValuePair supermarketId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, supermarketId);
					new RememberDataTask().execute(icontype);
					break;
				case 11:
					IntentUtil.pushActivity(mActivity, HomeMoreTypeActivity.class);
					new RememberDataTask().execute(icontype);
					break;
				case 12:
					NameValuePair type1 = new BasicNameValuePair("agree", "已同意");
					IntentUtil.pushActivityAndValues(mActivity, FansMainActivity.class, type1);
					new RememberDataTask().execute(icontype);
					break;
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
					NameValuePair cateId = new BasicNameValuePair("cateId", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
					new RememberDataTask().execute(icontype);
					break;
				case 19:
					NameValuePair type2 = new BasicNameValuePair("agree", "已同意");
					IntentUtil.pushActivityAndValues(mActivity, MerchantFansMainActivity.class, type2);
					new RememberDataTask().execute(icontype);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Binds the layout views to fields. Both grids, both panels, the retry button and the
	 * pull-to-refresh container must exist in activity_home_more_type.
	 */
	private void Init() {
		imageGridview = (GridView) findViewById(R.id.image_gridview);
		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		scroll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is fetched on every resume, including the first one after onCreate and each
		// return from a screen opened by an icon. Each fetch rebuilds both adapters.
		loadData();
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	/**
	 * Fetches both icon lists off the UI thread. onPostExecute then chooses between the icon panel
	 * and the no-network panel.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Null is the only failure signal passed to onPostExecute. It covers both a failed
			// request and a reply that is not valid JSON.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/IndexIconMore.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Any exception is caught here, including a JSONException from parsing, so the
				// task always completes and reaches onPostExecute.
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				layout_all.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);

				// Counts down five seconds in one-second ticks. The button label shows the
				// remaining time, and onFinish unlocks the button.
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The label uses integer division of the remaining milliseconds. For
						// example, 3999 ms is shown as 3.
						btn_retry.setText((millisUntilFinished) / 1000 + "秒后重试");
					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						// The click listener is attached only when the countdown ends. A click
						// starts a new load and then disables and greys the button. If that load
						// also fails, this path runs again and starts a fresh countdown.
						btn_retry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					            loadData();
								btn_retry.setEnabled(false);
								btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
							}
						});
					}
				}.start();
			} else {
				// The panels are swapped before the status is checked. A reply with status false
				// still shows the icon panel, and the grids keep their previous adapters.
				layout_all.setVisibility(View.VISIBLE);
				layout_nowifi.setVisibility(View.GONE);
				try {
					// A reply with status true must contain both arrays. If either one is missing,
					// getJSONArray throws and the catch below shows the exception message.
					if (response.getBoolean("status")) {
						JSONArray IconList = response.getJSONArray("listIcon");
						JSONArray AllIconList = response.getJSONArray("AllListIcon");

						// The short list feeds the first grid. The full list feeds the second grid
						// through its own adapter, so each listener resolves positions against its
						// own array.
						sim_adapter = new NativeIconsAdapter(mActivity, IconList);
						noScrollgridview.setAdapter(sim_adapter);

						gridViewAdapter = new NativeIconsAdapter(mActivity, AllIconList);
						imageGridview.setAdapter(gridViewAdapter);

					} else {
						// When status is false, the server's msg text is shown to the user as a
						// long toast.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Posts the member ID and the tapped Type to the click-record endpoint. It does not change
	 * anything on screen whether it succeeds or fails.
	 */
	private class RememberDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				// args[0] is the icontype string passed to execute by a click listener. A call
				// with no argument would have no element at index 0.
				NameValuePair ty = new BasicNameValuePair("Type", args[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ClickIconRecord.ashx", uid, ty);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// A failed record is only logged. By this point the user has already been sent to
				// the target screen.
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The status value is read here but not acted upon. A missing key only prints a stack
			// trace.
			if (response != null) {
				try {
					response.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
