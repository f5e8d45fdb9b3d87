package com.example.huihui.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.CommonUtil;

/**
 * 位置页：带 "latitude"/"longitude"/"address" 打开时显示该位置；
 * 不带坐标打开时定位当前位置，点确定后经 Constants.MAPX/MAPY/LEVEL/ADDRESS 交回（MapX 为经度，MapY 为纬度）。
 */
public class BaiduMapActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

	/** 选点时地图的缩放级别 */
	private static final String MAP_LEVEL = "17";
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	private TextView tvAddress, tvLocation;
	private Button btnSend;
	private double latitude, longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_baidu_map);
		setTitleColor();
		setBackButtonListener();
		tvAddress = (TextView) findViewById(R.id.map_address);
		tvLocation = (TextView) findViewById(R.id.map_location);
		btnSend = (Button) findViewById(R.id.map_send);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		if (latitude != 0) {
			longitude = getIntent().getDoubleExtra("longitude", 0);
			address = getIntent().getStringExtra("address");
			show();
			return;
		}
		tvAddress.setText("正在定位...");
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.MAPX = String.valueOf(longitude);
				Constants.MAPY = String.valueOf(latitude);
				Constants.LEVEL = MAP_LEVEL;
				Constants.ADDRESS = address;
				finish();
			}
		});
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void show() {
		tvAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
		tvAddress.setText(address);
		tvLocation.setText("纬度：" + latitude + "\n经度：" + longitude);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		if (!CommonUtil.isLocated(location)) {
			return;
		}
		mLocClient.stop();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		tvLocation.setText("纬度：" + latitude + "\n经度：" + longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || TextUtils.isEmpty(result.getAddress())) {
			tvAddress.setText("无法获取当前地址");
			return;
		}
		address = result.getAddress();
		show();
		btnSend.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
			mSearch.destroy();
		}
		super.onDestroy();
	}
}
