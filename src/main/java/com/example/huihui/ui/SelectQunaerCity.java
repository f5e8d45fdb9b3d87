/*
 * Shows a city picker: a pinyin-sorted list of cities from the local database, plus a header
 * button filled in by device location. On create, a background request sends the stored city and
 * category version numbers. When the reply carries newer versions, it stores the new data, and the
 * list is then rebuilt from the database. At the same time the Baidu location client reports
 * fixes, and each fix is reverse-geocoded. A located city that has a database id is put on the
 * header button and offered in a dialog. Choosing a list row, the header button or the dialog's
 * switch action ends the activity with result code 101, carrying CityId, CityName, mapX, mapY and
 * street extras.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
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

public class SelectQunaerCity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetGeoCoderResultListener  {
	private static String TAG = "SelectCity";
	private Activity mActivity = this;
	/**
	 * Backing list for the adapter; filled from the database cities and sorted by
	 * pinyinComparator.
	 */
	private List<SortModel> item = new ArrayList<SortModel>();
	private ListView listView;
	private MyListAdapter listAdapter;
	private PinyinComparator pinyinComparator;
	private Button btnCity;
	private View convertView;
	// 百度定位相关声明
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private GeoCoder mSearch = null; // 搜索模块
	private String city;
	private String street;
	private String streetNumber;
	private String mapX;
	private String mapY;
	/**
	 * 1 when a CityId was already saved, else 0; onKeyDown finishes the activity on back only when
	 * it is nonzero.
	 */
	private int req = 0;
	/**
	 * Starts as the saved CityId and is replaced by the located city's database id once reverse
	 * geocoding finds a match.
	 */
	private String cityId;
	private CategoryDBHelper dbHelper;
	private List<Category> categorys;
	private SideBar sideBar;
	private TextView dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		setTitleColor();

		final ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				SelectQunaerCity.this.finish();
			}
		});

		// With a saved city the back button is shown; without one it is hidden, and setView is
		// skipped.
		cityId = getSharedPreferenceValue("CityId");
    	
    	if(cityId!=null && !cityId.equals("")){
    		req = 1;
    		btnTransactionBack.setVisibility(View.VISIBLE);
    		setView();
    	}else{
    		req = 0;
    		btnTransactionBack.setVisibility(View.GONE);
    	}
		
		
		// Header row inflated here and added to the list below, so list positions are shifted by
		// one against the item indexes.
		convertView = LayoutInflater.from(this).inflate(R.layout.select_city_top, null);
		
		
		dbHelper = new CategoryDBHelper(this);
		btnCity = (Button) convertView.findViewById(R.id.btnCity);
		btnCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// city is set only after a reverse-geocoded city matched a database id, so the
				// button does nothing before that.
				if (city == null) {
					return;
				}
				setSharedPreferenceValue("IsLocation", "1");
				Intent intent = new Intent();
				intent.putExtra("CityId", cityId);
				intent.putExtra("CityName", city);
				intent.putExtra("mapX", mapX);
				intent.putExtra("mapY", mapY);
				// Street and number are joined with no separator, and each part may still be null.
				intent.putExtra("street", street+streetNumber);
				setResult(101, intent);
				finish();
			}
		});

		pinyinComparator = new PinyinComparator();
		listAdapter = new MyListAdapter(SelectQunaerCity.this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		listView = (ListView) findViewById(R.id.listView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The section is the char value of the touched letter; +1 skips the header row, so
				// the first city under that letter is selected.
				int position = listAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position+1);
				}
			}
		});



		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(convertView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// 同步数据库内容
		loadCity();
		
		InitLocation();
		
		
	}

	/**
	 * Reads the stored city and category versions and sends them to the server; a missing version
	 * is sent as "-1".
	 */
	public void loadCity() {
		Map<String,String> versions = dbHelper.queryVersion();
		String cityVer = versions.get("city");
		if (cityVer == null) cityVer = "-1";
		String categoryVer = versions.get("category");
		if(categoryVer==null)categoryVer="-1";
		
		new LoadCityandClassTask().execute(cityVer,categoryVer);
	}


	/**
	 * ListView Item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, so it is ignored, and the other positions are shifted
		// down by one to index item.
		if (position < 1) {
			return;
		}
		// IsLocation is set to "0" for a list pick; the header and dialog paths set "1". Map and
		// street extras are empty here.
		setSharedPreferenceValue("IsLocation", "0");
		
		SortModel sort = (SortModel) listAdapter.getItem(position-1);
		
		Intent intent = new Intent();
		intent.putExtra("CityId", sort.getMemberID());
		intent.putExtra("CityName", sort.getNickName());
		intent.putExtra("mapX", "");
		intent.putExtra("mapY", "");
		intent.putExtra("street", "");
		setResult(101, intent);
		finish();
	}


	private class LoadCityandClassTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				
				NameValuePair cityVer = new BasicNameValuePair("cityVer", params[0]);
				NameValuePair categoryVer = new BasicNameValuePair("categoryVer", params[1]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MerchantCityandClass.ashx", uid, key,cityVer,categoryVer);
			    response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
				
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					// A false status only shows the server message; the city list is not filled in
					// that case.
					boolean status = response.getBoolean("status");
					if (status) {
						// 版本信息
						JSONArray versionList = response.getJSONArray("version");
						if(versionList!=null && versionList.length()!=0){
							// Versions stay 0 unless the reply lists a "VersionCity" or
							// "VersionClass" entry, and 0 means that table is left as it is.
							int cityVersion = 0;
							int categoryVersion = 0;
							for(int i = 0; i < versionList.length(); i++) {
								JSONObject version = versionList.getJSONObject(i);
								String type = version.getString("VersionType");
								if("VersionCity".equals(type)) {
									cityVersion = version.getInt("VersionNum");
								}
								if("VersionClass".equals(type)) {
									categoryVersion = version.getInt("VersionNum");
								}
							}
							
							if (cityVersion > 0) {
								JSONArray cityList = response.getJSONArray("city");
				            	
 				            	dbHelper.updateData(cityList, "city", String.valueOf(cityVersion));
							}
							// Called after the city table update but before the category update,
							// so the list reflects the newly stored cities.
							showLocalCities();
							if (categoryVersion > 0) {
								JSONArray cityList = response.getJSONArray("category");
				            	
 				            	dbHelper.updateData(cityList, "category", String.valueOf(categoryVersion));
				            	
							}
						
						}else{						
							showLocalCities();
						}
					}else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				// With no response, the cities already in the database are still shown.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
				showLocalCities();
			}
		}

		/**
		 * Appends every stored city to item as a SortModel, then sorts and refreshes the list when
		 * at least one city was found.
		 */
		private void showLocalCities() {
			categorys = dbHelper.queryCity();
			for (int i=0; i<categorys.size();i++) {
				item.add(SortModel.ofCity(categorys.get(i)));
			}
			if (categorys != null && categorys.size() != 0) {
				// 根据a-z进行排序源数据
				Collections.sort(item, pinyinComparator);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	static class ViewHolder {

		TextView catalog;

		TextView cityName;
	}

	private class MyListAdapter extends BaseAdapter {
		
		private Context context;
		
		private MyListAdapter(Context context) {
			super();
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
				convertView = LayoutInflater.from(this.context).inflate(R.layout.select_city_item, null);
				viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The section is the char of the row's first sort letter; the row shows the letter
			// heading only when it is the first row with that letter. Example: letters A, A, B
			// give headings at rows 0 and 2.
			int section = getSectionForPosition(position);

			if(position == getPositionForSection(section)){
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(sort.getSortLetters());
			}else{
				viewHolder.catalog.setVisibility(View.GONE);
			}

			viewHolder.cityName.setText(sort.getNickName());

			return convertView;

		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			return item.get(position).getSortLetters().charAt(0);
		}	
		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Linear scan that returns the first index whose upper-cased first sort letter equals
			// the section, or -1 if none does.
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

	public void InitLocation() {
		
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		
				
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for repeated fixes about once a second, and each fix starts
		// another reverse geocode until a city is matched.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化搜索模块，注册搜索事件监听
		mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
       

	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if ((result != null) && result.getAddressDetail() != null) {
        	String cityName = result.getAddressDetail().city;
        	if(cityName == null || cityName.equals("")){
        	}else{
        		street = result.getAddressDetail().street;
                streetNumber = result.getAddressDetail().streetNumber;

				// Drops the last character of the geocoded city name before the database lookup;
				// for example, a four-character name is looked up by its first three characters.
				String locatedCity = cityName.substring(0, (cityName.length() - 1));
				String locatedId = dbHelper.queryCityId(locatedCity);
				// With no database id for the located city, nothing changes and location updates
				// keep coming.
				if (locatedId == null || locatedId.equals("")) {
				} else {
					city = locatedCity;
					cityId = locatedId;
					// Stopping here ends the repeated fixes, so the dialog is offered once per
					// successful match.
					mLocClient.stop();
					btnCity.setText(city);
					dialog();
				}

        	}

        }
    }
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			LatLng ptCenter = new LatLng(location.getLatitude(), location
					.getLongitude());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			// mapX takes the latitude and mapY the longitude, and these are the values passed in
			// the result extras.
			mapX = location.getLatitude()+"";
			mapY = location.getLongitude()+"";

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// The message shows the located city followed by street and street number.
		builder.setMessage("已为您成功定位，是否切换到【"+city+"】"+street+streetNumber);
		builder.setTitle("提示");
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				setSharedPreferenceValue("IsLocation", "1");
				
				Intent intent = new Intent();
				intent.putExtra("CityId", cityId);
				intent.putExtra("CityName", city);
				intent.putExtra("mapX", mapX);
				intent.putExtra("mapY", mapY);
				intent.putExtra("street", street+streetNumber);
				setResult(101, intent);
				finish();
			}
		}); 
		builder.create().show();  
	
	}
    @Override
	protected void onDestroy() {
		// Unregisters the listener, stops location and releases the geocoder, so no callback
		// touches the activity after it is destroyed.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes only on the first key event and only when a city was already saved; the
        // method always returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && req != 0) {
            finish();
        }
        return false;
    }
 
}
