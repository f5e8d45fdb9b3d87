/*
 * Lists the entries the search service returns for one chosen flight, under a summary header. The
 * flight number, date and weekday come from the launching intent, and the departure and arrival
 * cities come from shared preferences. loadData sends all four through LoadDataTask. A non-empty
 * result fills ActivityPlaneRoomAdapter and, from its first entry, the header's date, times,
 * airports, airline and flight time. An empty result hides the list behind a no-flight layout, and
 * pull-to-refresh repeats the same request.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.ActivityPlaneRoomAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 航班列表
public class ActivityPlaneRoomList extends BaseActivity implements
		XListView.IXListViewListener {

	private static final String TAG = "ActivityPlaneRoomList";
	private Activity mActivity = this;

	private TextView txtDate;
	private TextView txtTime;
	private TextView txtAirport;
	private TextView txtPlane;
	private TextView txtFlyTime;
	private String week;
	private TextView txtTitle;

	private XListView listview;
	private String startCity;
	private String endCity;
	private String selectDate;
	private String flightNum;
	private View contentView;
	private LinearLayout layout_noplane;

	private LinearLayout lvTop;

	private ActivityPlaneRoomAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_room_list);

		setTitleColor();
		setBackButtonListener();
		setView();

		flightNum = getIntent().getStringExtra("flightNum");
		selectDate = getIntent().getStringExtra("date");
		week = getIntent().getStringExtra("week");// 星期
		startCity = getSharedPreferenceValue(Constants.PLANE_START_CITY);
		endCity = getSharedPreferenceValue(Constants.PLANE_END_CITY);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(startCity + "→" + endCity);

		// The header is inflated without a parent and added with addHeaderView before setAdapter,
		// the order that older ListView versions require. Its fields are looked up through
		// contentView because they belong to the inflated header.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_plane_room_top, null);
		lvTop = (LinearLayout) contentView.findViewById(R.id.lvTop);

		// The tint goes on the header's lvTop only when RGB is set, is not "Rgb", and has exactly
		// three non-empty comma-separated parts.
		String RGB = Constants.RGB;
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");

			if (rgb.length == 3 && (!rgb[0].equals("") && !rgb[1].equals("") && !rgb[2]
					.equals(""))) {
				int color1 = Integer.parseInt(rgb[0].trim());
				int color2 = Integer.parseInt(rgb[1].trim());
				int color3 = Integer.parseInt(rgb[2].trim());
				lvTop.setBackgroundColor(Color.rgb(color1, color2, color3));
			}
		}
		txtDate = (TextView) contentView.findViewById(R.id.txtDate);
		txtTime = (TextView) contentView.findViewById(R.id.txtTime);
		txtAirport = (TextView) contentView.findViewById(R.id.txtAirport);
		txtPlane = (TextView) contentView.findViewById(R.id.txtPlane);
		txtFlyTime = (TextView) contentView.findViewById(R.id.txtFlyTime);

		layout_noplane = (LinearLayout) findViewById(R.id.layout_noplane);

		listview = (XListView) findViewById(R.id.listView_record);
		// Load-more starts enabled, but onLoadMore only resets the footer, and an empty result
		// disables it.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// The weekday from the intent is handed to the adapter and is also appended to the header
		// date.
		mAdapter = new ActivityPlaneRoomAdapter(this, week);
		listview.setXListViewListener(this);
		listview.addHeaderView(contentView);
		listview.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		// The argument order must match the indices doInBackground reads: 0 departure city, 1
		// arrival city, 2 date, 3 flight number.
		new LoadDataTask().execute(startCity, endCity, selectDate, flightNum);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null after any failure, including a response that cannot be parsed, and
			// onPostExecute then shows the generic error toast.
			JSONObject response = null;
			try {
				NameValuePair dptCity = new BasicNameValuePair("dptCity",
						params[0]);
				NameValuePair arrCity = new BasicNameValuePair("arrCity",
						params[1]);
				NameValuePair dptDate = new BasicNameValuePair("dptDate",
						params[2]);
				NameValuePair flightNum = new BasicNameValuePair("flightNum",
						params[3]);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8012/QunarQbSearch.ashx", dptCity, arrCity, dptDate,
						flightNum);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// A missing "xiangxi" array throws JSONException, and its message is
						// toasted below.
						JSONArray planeList = response.getJSONArray("xiangxi");
						if (planeList == null || planeList.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_noplane.setVisibility(View.VISIBLE);

						} else {
							listview.setVisibility(View.VISIBLE);
							layout_noplane.setVisibility(View.GONE);
							mAdapter.setDatas(planeList);

							// The header shows only the first entry. For example, dptTime "08:00"
							// and arrTime "10:30" give "08:00-10:30", and a distance of "1200"
							// gives the flight time followed by "|相距1200公里".
							JSONObject item = planeList.getJSONObject(0);

							txtDate.setText(item.getString("dptDate") + " "
									+ week);
							txtTime.setText(item.getString("dptTime") + "-"
									+ item.getString("arrTime"));
							txtAirport.setText(item.getString("dptCodeName")
									+ "-" + item.getString("arrCodeName"));
							txtPlane.setText(item.getString("airlineCompany"));
							txtFlyTime.setText(item.getString("flightTime")
									+ "|相距" + item.getString("distance") + "公里");
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// Parse errors show the exception text itself, and the adapter keeps whatever
					// rows it held before.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
