package com.example.huihui.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.huihui.common.Constants;
import com.example.huihui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择店铺地址：在当前位置附近搜索地点，或直接用输入的地址配当前位置的坐标；
 * 选定后经 Constants.ADDRESS/MAPX(经度)/MAPY(纬度)/LEVEL 交回打开本页的界面。
 * 可带 "address"、"mapX"、"mapY"、"HC"（店铺原有的地址、坐标和地图级别）打开。
 */
public class PoiSearchActivity extends BaseActivity implements BDLocationListener, OnGetPoiSearchResultListener {
	/** 没有原有级别时的地图缩放级别 */
	private static final String MAP_LEVEL = "17";
	private LocationClient mLocClient;
	private PoiSearch mPoiSearch;
	private EditText etKeyword;
	private TextView txtLocation;
	private ArrayAdapter<String> adapter;
	private List<PoiInfo> pois = new ArrayList<PoiInfo>();
	private String mapX, mapY, level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search);
		setTitleColor();
		setBackButtonListener();
		mapX = getIntent().getStringExtra("mapX");
		mapY = getIntent().getStringExtra("mapY");
		level = getIntent().getStringExtra("HC");
		if (TextUtils.isEmpty(level)) {
			level = MAP_LEVEL;
		}
		etKeyword = (EditText) findViewById(R.id.etPoiKeyword);
		etKeyword.setText(getIntent().getStringExtra("address"));
		txtLocation = (TextView) findViewById(R.id.txtPoiLocation);

		ListView listView = (ListView) findViewById(R.id.poiList);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.txtPoiEmpty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo poi = pois.get(position);
				back(poi.address, String.valueOf(poi.location.longitude), String.valueOf(poi.location.latitude));
			}
		});
		findViewById(R.id.btnPoiSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = etKeyword.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showLongToast("请输入地址关键字");
				} else if (TextUtils.isEmpty(mapX) || TextUtils.isEmpty(mapY)) {
					showLongToast("正在定位，请稍候");
				} else {
					hideKeyboard(v);
					mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).radius(5000).pageNum(0)
							.location(new LatLng(Double.parseDouble(mapY), Double.parseDouble(mapX))));
				}
			}
		});
		findViewById(R.id.btnPoiUseInput).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etKeyword.getText().toString().trim();
				if (TextUtils.isEmpty(address)) {
					showLongToast("请输入店铺地址");
				} else if (TextUtils.isEmpty(mapX) || TextUtils.isEmpty(mapY)) {
					showLongToast("正在定位，请稍候");
				} else {
					back(address, mapX, mapY);
				}
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void back(String address, String x, String y) {
		Constants.ADDRESS = address;
		Constants.MAPX = x;
		Constants.MAPY = y;
		Constants.LEVEL = level;
		finish();
	}

	/** 当前位置的坐标取代原有坐标 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		if (!CommonUtil.isLocated(location)) {
			return;
		}
		mLocClient.stop();
		mapX = String.valueOf(location.getLongitude());
		mapY = String.valueOf(location.getLatitude());
		txtLocation.setText("当前位置：纬度 " + mapY + "，经度 " + mapX);
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		pois.clear();
		adapter.clear();
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			for (PoiInfo poi : result.getAllPoi()) {
				if (poi.location != null) {
					pois.add(poi);
					adapter.add(poi.name + "\n" + poi.address);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (pois.isEmpty()) {
			showLongToast("未找到相关地点，可直接使用输入的地址");
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mPoiSearch.destroy();
		super.onDestroy();
	}
}
