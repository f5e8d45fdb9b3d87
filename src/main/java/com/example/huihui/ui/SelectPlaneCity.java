/*
 * Lets the user pick a city and returns it to the caller as result code 101 with CityId and
 * CityName extras. On creation a background task sends the locally stored city version to a
 * server. A positive version in the response replaces the stored cities, and the list is then
 * filled from the database, sorted by pinyin and indexed by the side bar. Meanwhile a location
 * client reports fixes and each one is reverse-geocoded; the first city that matches a stored city
 * fills the header button and stops location updates. The IsLocation preference records whether
 * the pick came from that button (1) or from the list (0).
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlaneCity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {
	private ListView listView;
	private Activity mActivity =this;

	private SideBar sideBar;
	private TextView dialog;
	private MyListAdapter listAdapter;
	/**
	 * Header view inflated in onCreate; it holds the located-city button and takes list position
	 * 0.
	 */
	private View convertView;
	
	private GeoCoder mSearch = null;
	private Button btnCity;
    /**
     * Both stay null until reverse geocoding finds a city that is also in the database.
     */
    private String cityId;
    private String city;
    
    private LocationClient mLocClient;
    private MyLocationListenner myListener;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private CategoryDBHelper dbHelper;
	private List<Category> categorys;
	/**
	 * Rows backing the adapter; showLocalCities fills this list on the UI thread.
	 */
	private List<SortModel> item = new ArrayList<SortModel>();
	private int req = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		convertView = LayoutInflater.from(this).inflate(R.layout.select_city_top, null);

		dbHelper = new CategoryDBHelper(this);
		btnCity = (Button) convertView.findViewById(R.id.btnCity);
		btnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a located city has been matched, so the result never
				// carries a null city.
				if (city == null) {
					return;
				}
				setSharedPreferenceValue("IsLocation","1");
				Intent intent = new Intent();
				intent.putExtra("CityId", cityId);
				intent.putExtra("CityName", city);
				setResult(101, intent);
				finish();
			}
		});

		pinyinComparator = new PinyinComparator();
		listAdapter = new MyListAdapter(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		listView = (ListView) findViewById(R.id.listView);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = listAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adds one because the header occupies list position 0. For example, if the
					// first "B" city is at adapter index 4, the list selects row 5.
					listView.setSelection(position+1);
				}
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		// Passing false makes the header unselectable, so it is not treated as a city row.
		listView.addHeaderView(convertView, null, false);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		loadCity();
		
		// Geocoded city names are looked up in the same database that loadCity refreshes.
		InitLocation();
	}
	
	
	public void loadCity() {
		// "-1" is sent when no qunaerCity version has been stored yet.
		String qunerCityVer = "-1";
		Map<String, String> maps = dbHelper.queryVersion();
		if (maps.get("qunaerCity") == null) {
			qunerCityVer = "-1";
		} else {
			qunerCityVer = maps.get("qunaerCity");
		}

		new LoadCityandClassTask().execute(qunerCityVer);
	}

	private static String TAG ="SelectPlaneCity";

	private class LoadCityandClassTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				NameValuePair memberCityVer = new BasicNameValuePair("qunarCityVer", params[0]);
				// Any network or parse failure is logged and yields null, on which onPostExecute
				// shows the cached cities.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8012/QunarCityInfo.ashx", memberCityVer);
				JSONObject response = new JSONObject(resJson);
				return response;
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					boolean status = response
							.getBoolean("status");
					if (status) {
						JSONArray versionList = response.getJSONArray("Version");
						if (versionList != null&& versionList.length() != 0) {
							// Stays 0 if no VersionQunarCity entry exists; if several exist, the
							// last one wins.
							int cityVersion = 0;
							for (int i = 0; i < versionList.length(); i++) {
								JSONObject version = versionList.getJSONObject(i);
								String type = version.getString("VersionType");
								if ("VersionQunarCity".equals(type)) {
									cityVersion = version.getInt("VersionNum");
								}
							}
							// Only a positive version refreshes the stored cities; the list is
							// always rebuilt from the cached rows.
							if(cityVersion>0){
								JSONArray cityList = response.getJSONArray("CityList");
								if (cityList != null && cityList.length() != 0) {
									dbHelper.updateData(cityList,"qunaerCity", String.valueOf(cityVersion));
								}
							}
							showLocalCities();
						}else{
							showLocalCities();
						}
					}else{
						// A false status shows the server message and leaves the list unfilled.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// A malformed response shows the exception message and leaves the list
					// unfilled.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				showLocalCities();
			}
		}

		private void showLocalCities() {
			// Reads the stored cities, wraps each as a SortModel, then sorts them by pinyin letter
			// so the letter groups are contiguous.
			categorys = dbHelper.queryQunaerCity();
			for (int i = 0; i < categorys.size(); i++) {
				item.add(SortModel.ofCity(categorys.get(i)));
			}
			if (categorys != null && categorys.size() != 0) {
				Collections.sort(item, pinyinComparator);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	

	static class ViewHolder {
		TextView catalog;// 分类字母
		TextView cityName;// 城市名称
	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SortModel sort = item.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.select_city_item, null);
				viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows the letter heading only on the first row of its group. If rows 3 and 4 both
			// start with "B", getPositionForSection('B') returns 3, so only row 3 shows "B".
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(sort.getSortLetters());
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			viewHolder.cityName.setText(sort.getNickName());
			return convertView;
		}

		public int getSectionForPosition(int position) {
			// Returns the character code of the row's first sort letter. getPositionForSection
			// compares it with upper-cased letters.
			return item.get(position).getSortLetters().charAt(0);
		}

		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			// Linear scan over all rows. It returns -1 when no row starts with the letter, and the
			// side bar listener then does nothing.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = item.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        setSharedPreferenceValue("IsLocation","0");
		// Subtracts one for the header view, so list row 1 maps to adapter item 0.
		SortModel sort = (SortModel) listAdapter.getItem(arg2-1);
		Intent intent = new Intent();
		intent.putExtra("CityId", sort.getMemberID());
		intent.putExtra("CityName", sort.getNickName());
		setResult(101, intent);
		finish();
	}
	
	
	public void InitLocation(){
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll"); //设置坐标类型
		// Requests a new fix every 1000 ms until a city is matched or the activity is destroyed.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	    mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.getAddressDetail() != null) { 
			String temp = result.getAddressDetail().city;
			if(temp!= null && !temp.equals("")){
				// Drops the final character of the geocoded city name before the lookup; for
				// example, a four-character name is looked up by its first three characters.
				String locatedCity = temp.substring(0, temp.length()-1);
				String locatedId = dbHelper.queryCityId(locatedCity);
			    // An unmatched name leaves the button unchanged, and location updates continue so
			    // later fixes can try again.
			    if(locatedId != null && !locatedId.equals("")){
			    	city = locatedCity;
			    	cityId = locatedId;
				    mLocClient.stop();
			    	btnCity.setText(city);
			    }
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the location client and geocoder created in InitLocation.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
	            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
	            // The lookup is asynchronous, and its result arrives in onGetReverseGeoCodeResult.
	            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
