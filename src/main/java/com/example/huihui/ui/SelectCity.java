/*
 * Lets the user pick a city, either from a locally stored list sorted and sectioned by letter or
 * from the device's current location, and returns it with result code 101. On create it first
 * syncs city and category data: it sends the locally stored version numbers to the server, saves
 * any newer data in the database, then fills the list from the database. Meanwhile a location
 * client reports fixes every second, and each fix is reverse geocoded. Once the resulting name
 * matches a stored city, the header button shows it, location stops and a switch dialog may
 * appear. The "IsLocation" preference records which path the user took.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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

/**
 * 选择城市
 */
public class SelectCity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {

	private static String TAG = SelectCity.class.getSimpleName();
	private ListView listView;
	/**
	 * Sorted rows for the adapter; the header view takes list position 0, so list position p maps
	 * to item p-1.
	 */
	private List<SortModel> item = new ArrayList<SortModel>();
	private MyListAdapter listAdapter;

	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private View convertView;
	private Button btnCity;
	private LocationClient mLocClient;
	/**
	 * city stays null until a located name matches the database, and the header button checks
	 * that; cityId holds the saved id, the "1" fallback or the located id.
	 */
	private String cityId, city;
	private CategoryDBHelper dbHelper;
	private String infokey;
	private MyLocationListenner myListener;

	private Activity mActivity = this;
	private GeoCoder mSearch = null;
	private String mapX, mapY, address;
	private List<Category> categorys;

	/**
	 * With 0 the top back button is hidden and the back key does nothing here; with 1 both work.
	 */
	private int req = 0;// 0：本地没有已选城市，返回键不可用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_city);
		setTitleColor();
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		infokey = getIntent().getStringExtra("infokey");

		cityId = getSharedPreferenceValue("CityId");
		// With no saved city, "1" is used as the id and the user cannot leave without choosing.
		if (cityId == null || cityId.equals("")) {
			req = 0;
			cityId = "1";
			btnTransactionBack.setVisibility(View.GONE);
		} else {
			req = 1;
			btnTransactionBack.setVisibility(View.VISIBLE);
			setView();
		}
		convertView = LayoutInflater.from(this).inflate(R.layout.select_city_top, null);
		dbHelper = new CategoryDBHelper(this);
		btnCity = (Button) convertView.findViewById(R.id.btnCity);
		// The header button stays disabled while its text is still the layout's placeholder for
		// locating.
		if ("正在定位...".equals(btnCity.getText().toString())) {
			btnCity.setEnabled(false);
		} else {
			btnCity.setEnabled(true);
		}
		btnCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until a located city has been matched.
				if (city == null) {
					return;
				}
				setSharedPreferenceValue("IsLocation", "1");
				Intent intent = new Intent();
				intent.putExtra("CityId", cityId);
				intent.putExtra("CityName", city);
				intent.putExtra("mapX", mapX);
				intent.putExtra("mapY", mapY);
				// The located path fills the coordinates and street, which the list path sends as
				// empty strings.
				intent.putExtra("street", address);
				setResult(101, intent);
				System.out.println("定位：" + cityId + ",,," + city + ",,,," + mapX + mapY + "，，" + address);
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
					// The +1 skips the header view, since adapter positions exclude it.
					listView.setSelection(position + 1);
				}
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(convertView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// The city sync starts before location because matching a located name relies on
		// dbHelper.queryCityId finding stored cities.
		loadCity();
		InitLocation();
	}

	public void loadCity() {
		Map<String, String> versions = dbHelper.queryVersion();
		String cityVer = versions.get("city");
		// A missing version is sent as "-1".
		if (cityVer == null) {
			cityVer = "-1";
		}
		String categoryVer = versions.get("category");
		if (categoryVer == null) {
			categoryVer = "-1";
		}
		new LoadCityandClassTask().execute(cityVer, categoryVer);
	}

	private void showLocalCity() {
		// Rows are appended without clearing item, so each call adds the whole stored list again;
		// sorting runs only when something was read.
		categorys = dbHelper.queryCity();
		for (int i = 0; i < categorys.size(); i++) {
			item.add(SortModel.ofCity(categorys.get(i)));
		}
		if (categorys != null && categorys.size() != 0) {
			Collections.sort(item, pinyinComparator);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header with the located city, which is handled by its own button.
		if (position < 1) {
			return;
		}
		// "0" marks a city chosen from the list, and the located paths store "1".
		setSharedPreferenceValue("IsLocation", "0");
		SortModel sort = (SortModel) listAdapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.putExtra("CityId", sort.getMemberID());
		intent.putExtra("CityName", sort.getNickName());
		intent.putExtra("mapX", "");
		intent.putExtra("mapY", "");
		intent.putExtra("street", "");
		setResult(101, intent);
		finish();
	}

	public void InitLocation() {
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Fixes repeat every 1000 ms until a located city matches and the client is stopped.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mLocClient.setLocOption(option);
		mLocClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.getAddressDetail() != null) {
			String cityName = result.getAddressDetail().city;
			if (cityName != null && !cityName.equals("")) {
				address = result.getAddress();
				String locatedCity;
				// Three names are searched in the full address before the city field. An address
				// containing one of them uses that name instead of the trimmed city.
				if (address.contains("宜兴")) {
					locatedCity = "宜兴";
				} else if (address.contains("靖江")) {
					locatedCity = "靖江";
				} else if (address.contains("昆山")) {
					locatedCity = "昆山";
				} else {
					// Drops the last character of the city field, so a 3-character name becomes
					// its first 2 characters before the database lookup.
					locatedCity = cityName.substring(0, cityName.length() - 1);
				}
				String locatedId = dbHelper.queryCityId(locatedCity);
				// If the name is not in the database nothing changes and the client keeps running,
				// so the next fix tries again.
				if (locatedId != null && !locatedId.equals("")) {
					city = locatedCity;
					cityId = locatedId;
					mLocClient.stop();
					btnCity.setText(city);
					// The switch dialog appears only when the caller passed infokey "0".
					if (infokey.equals("0")) {
						showDialog();
					}
				}
			}
		}
	}

	private void showDialog() {
		// Skips the dialog if the activity is already closing, since reverse-geocode results can
		// arrive late.
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
			// Not cancelable, so the user must press switch or cancel.
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			// The custom layout is set on the window after show() and replaces the dialog's
			// default content.
			conflictBuilder.getWindow().setContentView(layout);
			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			View view = layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			title.setText("提示");
			mct.setText("已为您成功定位，是否切换到" + address);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			btnSubmit.setText("切换");
			btnCancel.setText("取消");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					setSharedPreferenceValue("IsLocation", "1");
					Intent intent = new Intent();
					intent.putExtra("CityId", cityId);
					intent.putExtra("CityName", city);
					intent.putExtra("mapX", mapX);
					intent.putExtra("mapY", mapY);
					intent.putExtra("street", address);
					setResult(101, intent);
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					// After a successful location the button text is the city name, so this
					// re-enables the header button.
					if ("正在定位...".equals(btnCity.getText().toString())) {
						btnCity.setEnabled(false);
					} else {
						btnCity.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The back key finishes only when a saved city existed at start; with req 0 it is
			// ignored.
			if (req != 0) {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the geocoder so no callbacks reach the finished
		// activity.
		mLocClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

	private class LoadCityandClassTask extends AsyncTask<String, Integer, JSONObject> {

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
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/MerchantCityandClass.ashx", uid, key, cityVer,
						categoryVer);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response, such as a failed request, falls back to the stored cities; a false
			// status only shows the server message.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						JSONArray versionList = response.getJSONArray("version");
						if (versionList == null || versionList.length() == 0) {
							showLocalCity();
						} else {
							// A value of 0 means the server sent no newer data for that type.
							int cityVersion = 0;
							int categoryVersion = 0;
							for (int i = 0; i < versionList.length(); i++) {
								JSONObject version = versionList.getJSONObject(i);
								String type = version.getString("VersionType");
								if ("VersionCity".equals(type)) {
									cityVersion = version.getInt("VersionNum");
								}
								if ("VersionClass".equals(type)) {
									categoryVersion = version.getInt("VersionNum");
								}
							}
							// City data is saved before showLocalCity so the list reflects the new
							// rows. Category data is saved afterwards and does not affect this
							// list.
							if (cityVersion > 0) {
								JSONArray cityList = response.getJSONArray("city");
								dbHelper.updateData(cityList, "city", String.valueOf(cityVersion));
							}
							showLocalCity();
							if (categoryVersion > 0) {
								JSONArray cityList = response.getJSONArray("category");
								dbHelper.updateData(cityList, "category", String.valueOf(categoryVersion));
							}
						}
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				showLocalCity();
			}
		}
	}

	/**
	 * Caches a row's two text views in the view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView catalog;
		TextView cityName;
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
			SortModel ss = item.get(position);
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
			int section = getSectionForPosition(position);
			// The letter heading shows only on the first row with that letter; for sorted letters
			// A, A, B, rows 0 and 2 show it.
			if (position == getPositionForSection(section)) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(ss.getSortLetters());
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			viewHolder.cityName.setText(ss.getNickName());
			return convertView;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascill值
		 */
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's first sort letter, which the side-bar
			// handler also passes in as a character.
			return item.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// A linear scan that upper-cases each first letter before comparing, returning the
			// first match or -1 when no row has that letter.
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

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
				// The reverse-geocode result arrives later in onGetReverseGeoCodeResult. mapX
				// stores the latitude and mapY the longitude, as text.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				mapX = location.getLatitude() + "";
				mapY = location.getLongitude() + "";
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
