/*
 * Lists shops near the stored city coordinates that match the keyword from the "name" extra, using
 * the Baidu Map SDK nearby POI search one page at a time. nearSearch sends a request and
 * poiListener receives the reply. The listener turns each POI into a CarType and either replaces
 * the NearbyShopAdapter contents (page 1) or appends to them. pageIndex is shared by the listener,
 * refresh and load-more. Tapping a shop asks for confirmation, then opens navigation from the
 * stored position to that shop, in the Baidu Map app when installed or otherwise in a web map.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.huihui.adapter.NearbyShopAdapter;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;

public class NearbyShopActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private final static String TAG = NearbyShopActivity.class
			.getSimpleName();
	private Activity mActivity = this;
	private XListView listview;
	private NearbyShopAdapter mAdapter;
	private TextView txt;
	/**
	 * Current result page. It starts at 1, goes up on load-more and is stepped back when a later
	 * page returns nothing, so the next load-more asks for that page again.
	 */
	private int pageIndex=1;
	private LinearLayout layout_nocard;
	/**
	 * Read from the "CityMapX" and "CityMapY" preferences in onCreate; both must parse as floats
	 * or onCreate throws. Together they are the search centre and the navigation start point.
	 */
	private Float latitude;
	private float longitude;

	private String title;
	private PoiSearch mPoiSearch;
	private PoiNearbySearchOption nearbySearchOption;

	private LatLng start;
	
	/**
	 * SNAME labels the navigation start. CITY and DNAME are overwritten by each item tap.
	 */
	private String SNAME="当前位置";
	private String CITY="苏州";
	private String DNAME="终点";
	private static String SRC="thirdapp.navi.beiing.openlocalmapdemo";
	private static String APP_NAME="城与城";
	private boolean isOpened;
	private ArrayList<CarType> data;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_shop);
		txt = (TextView) findViewById(R.id.txtTitle);
		title=getIntent().getStringExtra("name");
		txt.setText("附近的"+title);
		
		latitude = Float.valueOf(getSharedPreferenceValue("CityMapX"));
		longitude= Float.valueOf(getSharedPreferenceValue("CityMapY"));
		
		mPoiSearch = PoiSearch.newInstance();
		// The listener must be registered before the first nearSearch, since results arrive only
		// through it.
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard1);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);	
		listview.setPullRefreshEnable(true);	
		listview.setXListViewListener(this);	
		mAdapter = new NearbyShopAdapter(this,title);
		listview.setAdapter(mAdapter);
		// Stays disabled until poiListener receives a non-empty result.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		nearSearch(pageIndex);
		
		
	}
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
	    public void onGetPoiResult(PoiResult result) {
	        // 获取POI检索结果
	    	if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(NearbyShopActivity.this, "暂未找到更多结果", Toast.LENGTH_LONG)
						.show();
				// On a null or not-found result the counter is stepped back, never below 1, so it
				// matches the last page that had data.
				if(pageIndex>1){
				pageIndex--;
				}
				return;
			}
	    	// Any other error code falls through with no change to the list or the page counter.
	    	if (result.error == SearchResult.ERRORNO.NO_ERROR) {
	    		 // data is rebuilt from this result alone; the adapter keeps every loaded page, and
	    		 // onItemClick reads the tapped shop from the list.
	    		 data=new ArrayList<CarType>();
					// Only name, address, location and city are kept on each CarType.
					for(int i=0;i<result.getAllPoi().size();i++){
						String poiname = result.getAllPoi().get(i).name;// 获取poi名字
						String poiadd = result.getAllPoi().get(i).address;// 获取poi的地址信息
						String uid = result.getAllPoi().get(i).uid;// 获取poi的UID
						String cityString=result.getAllPoi().get(i).city;//获取城市名字
						String phoneNum=result.getAllPoi().get(i).phoneNum;//获取电话号码
						String postCode=result.getAllPoi().get(i).postCode;//获取邮政编码
						LatLng location=result.getAllPoi().get(i).location;//获取POI的坐标信息
						CarType t=new CarType();
						t.setSname(poiname);
						t.setSaddress(poiadd);
						t.setLocation(location);
						t.setCityname(cityString);
						data.add(t);
					}
					// An empty first page clears the list, disables pulling and shows the empty
					// layout, then returns before the list can be re-enabled.
					if (pageIndex == 1) {// 第一页数据
						if (result.getAllPoi() == null
								|| result.getAllPoi().size() == 0) {
							mAdapter.clearData();// clear the list view
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							layout_nocard.setVisibility(View.VISIBLE);
							return;
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_nocard.setVisibility(View.GONE);
							
								mAdapter.setDatas(data);
							
						}
					} else {// 不是第一页数据
						// An empty later page rolls the counter back. For example, if page 3 is
						// empty pageIndex returns to 2, and the next load-more asks for page 3
						// again.
						if (result.getAllPoi() == null
								|| result.getAllPoi().size() == 0) {
							pageIndex--;

						} else {
							try {
								mAdapter.addDatas(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
					// Reached after any page that had data, which re-enables pulling and taps.
					listview.setPullLoadEnable(true);
					listview.setEnabled(true);
				}
			}
	    // A detail result only replaces the title text with the result's string form.
	    public void onGetPoiDetailResult(PoiDetailResult result) {
	        //获取Place详情页检索结果
	        txt.setText("" + result);
	    }
	};
	
	/**
	 * 检索周边
	 */
	private void nearSearch(int page) {
		// A fresh option is built on each call; within this activity only the page number differs
		// between calls.
		nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(new LatLng(latitude,longitude));
		nearbySearchOption.keyword(title);
		nearbySearchOption.radius(10000);// 检索半径，单位是米
		nearbySearchOption.pageNum(page);
		mPoiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();

		listview.setRefreshTime("刚刚");
		// Resetting to 1 makes the next result replace the list rather than append to it.
		pageIndex = 1;
		nearSearch(pageIndex);
	}

	@Override
	protected void onDestroy() {
		// Releases the PoiSearch created in onCreate before the activity is torn down.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// The page is advanced before the request is sent; poiListener undoes this if that page
		// comes back empty or not found.
		pageIndex++;
		nearSearch(pageIndex);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is cast to CarType, as placed in the adapter by poiListener. Its city and
		// address become the destination details shown in the dialog.
		CarType shop=(CarType) parent.getItemAtPosition(position);
		double endlat=shop.getLocation().latitude;
		double endlong=shop.getLocation().longitude;
		CITY=shop.getCityname();
		DNAME=shop.getSaddress();
		dialog(endlat,endlong,CITY,DNAME);
	}
	
	/**
	 * Checks again that the app is installed, then builds its URI through OpenLocalMapUtil from
	 * the coordinates as strings and starts it. isOpened records whether that intent was started;
	 * a parse or start failure is only printed.
	 */
	private void openBaiduMap(Float slat, Float slon, String sname,
			double dlat, double dlon, String dname,String city){
		if(OpenLocalMapUtil. isBaiduMapInstalled()){
			try {
				Intent intent = Intent.parseUri(OpenLocalMapUtil.getBaiduMapUri(
						String.valueOf(slat),String.valueOf(slon),sname, 
						String.valueOf(dlat), String.valueOf(dlon), dname,city,SRC), 0);
				startActivity(intent);
				isOpened = true;
			} catch (Exception e) {
				isOpened = false;
				e.printStackTrace();
			}
		} else {
			isOpened = false;
		}
	}
	
	private void openWebMap(double slat, double slon, String sname,
			double dlat, double dlon, String dname,String city){
		
		// Opens the web map URI with ACTION_VIEW, so any app that handles the URI shows the route.
		// The Float start coordinates arrive here widened to double.
		Uri mapUri = Uri.parse(OpenLocalMapUtil.getWebBaiduMapUri(						
				String.valueOf(slat),String.valueOf(slon),sname, 
				String.valueOf(dlat), String.valueOf(dlon), dname,city,APP_NAME));
		Intent loction = new Intent(Intent.ACTION_VIEW, mapUri);
		startActivity(loction);
	
		
	}

	private void dialog(final double endlat, final double endlong, final String cITY2,final String dNAME2) {    
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
	    builder.setMessage("您确定要前往此"+title+"?");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    // The app is used when installed and the web map otherwise. The start is always the stored
	    // coordinates and the end is the tapped shop.
	    if(OpenLocalMapUtil. isBaiduMapInstalled()){
			openBaiduMap(latitude,longitude,SNAME,endlat,endlong,dNAME2,cITY2);
	    
	    }else{
	    	openWebMap(latitude,longitude,SNAME,endlat,endlong,dNAME2,cITY2);
	    }
	}
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
	});
	    builder.create().show();
   }
}
