/*
 * Lets the user pick a city from a locally stored table, sorted by pinyin with a letter side bar,
 * or take the city found from the device location. Cities come from CategoryDBHelper, are wrapped
 * as SortModel objects and sorted once in onCreate. The adapter reads the shared item list and
 * uses each entry's first sort letter to decide where a section heading goes. A header view holds
 * a button that returns the located city with its coordinates and address. Location runs through
 * Baidu's LocationClient, and each fix is reverse-geocoded by GeoCoder; once the city name matches
 * a table entry the client stops. Both ways of choosing finish with result code 101.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市 城市列表
 */
public class SelectXiechengCity extends BaseActivity implements AdapterView.OnItemClickListener,OnGetGeoCoderResultListener{
    private static String TAG ="SelectXiechengCity";
	private Activity mActivity = this;
    private SideBar sideBar;
    private TextView dialog;
    private ListView listView;
    private Button btnCity;
    private List<Category> categorys;
    private MyListAdapter listAdapter;	
    private CategoryDBHelper dbHelper;
    /**
     * Sorted list behind the adapter; adapter index i is list position i + 1, because the header
     * view takes position 0.
     */
    private List<SortModel> item = new ArrayList<SortModel>();
    private PinyinComparator pinyinComparator;//排序
    private View convertView;
    
    private	LocationClient	mLocClient;
	private	MyLocationListenner  myListener;
	/**
	 * mapX holds the latitude and mapY the longitude, both stored as text from each location fix.
	 */
	private String mapX;
	private	String mapY;
	/**
	 * Table id of the located city; it stays null until reverse geocoding yields a name the table
	 * knows, and the header button returns whatever value is current at that moment.
	 */
	private String cityId;
	private String city;
	private String address;
	private int req = 0;
	private GeoCoder mSearch = null;	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		// The header view is inflated on its own and btnCity is looked up inside it, not in the
		// activity layout.
		convertView = LayoutInflater.from(this).inflate(R.layout.select_xiechengcity_top, null);
		dbHelper = new CategoryDBHelper(this);
		
		btnCity = (Button)convertView.findViewById(R.id.btnCity);
		btnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("CityId", cityId);
				intent.putExtra("CityName",city);
				intent.putExtra("mapX", mapX);
				intent.putExtra("mapY", mapY);
				intent.putExtra("address", address);
				SelectXiechengCity.this.setResult(101, intent);	
				SelectXiechengCity.this.finish();
				
			}
		});
		
		pinyinComparator = new PinyinComparator();
        listAdapter = new MyListAdapter(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        listView = (ListView) findViewById(R.id.listView);  
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The section passed in is the letter's character code, and -1 means no city
				// starts with that letter.
				int position = listAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adding 1 skips the header row, because setSelection counts list positions
					// including headers; for example, a first B city at adapter index 4 sits at
					// list position 5.
					listView.setSelection(position + 1);
				}
			}
		});
        
        listView = (ListView)this.findViewById(R.id.listView); 
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(convertView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        
        this.categorys = this.dbHelper.queryXiechengCity();
        for(int i = 0; i < categorys.size(); i++){
			// Each table row becomes a SortModel through ofCity, and the list is then sorted in
			// place.
			this.item.add(SortModel.ofCity(this.categorys.get(i)));
        }
        // 根据a-z进行排序源数据
 		if (categorys != null && categorys.size() != 0) {
 			// The sort happens after the adapter is already set, so notifyDataSetChanged redraws
 			// the bound list in the new order.
 			Collections.sort(item, pinyinComparator);
            listAdapter.notifyDataSetChanged();   		
 		}
 		InitLocation();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps on the header row are ignored here; its button handles its own clicks.
		if (arg2 < listView.getHeaderViewsCount()) {
			return;
		}
		// Subtracting 1 turns the list position into an adapter index, which relies on exactly the
		// one header added in onCreate.
		SortModel sort = (SortModel) listAdapter.getItem(arg2 - 1);
		Intent intent = new Intent();
		// The SortModel's member id and nick name carry the city id and city name here; mapX, mapY
		// and address go back empty because a picked city has no coordinates.
		intent.putExtra("CityId", sort.getMemberID());
		intent.putExtra("CityName",sort.getNickName());
		intent.putExtra("mapX", "");
		intent.putExtra("mapY", "");
		intent.putExtra("address", "");
		this.setResult(101, intent);	
		this.finish();
	}
	
	/**
	 * 初始化并启动定位服务
	 */
	public void InitLocation(){		
		this.mLocClient = new LocationClient(this);//声明LocationClient类
		this.myListener = new MyLocationListenner();
		this.mLocClient.registerLocationListener(myListener);
					
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		// bd09ll asks for Baidu latitude and longitude, and the 1000 ms scan span delivers a fix
		// every second until stop() is called.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		this.mLocClient.setLocOption(option);
		mLocClient.start();
        
		mSearch = GeoCoder.newInstance();
        // Reverse geocoding results come back to this activity's onGetReverseGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.getAddressDetail() != null) {			
			String cityName = result.getAddressDetail().city;
			// An empty or missing city name keeps the previous values, and location keeps running.
			if(cityName == null || cityName.equals("")){
				return;
			}else{
				// address and city are overwritten on every fix that has a city name, even when no
				// table id matches.
				address = result.getAddress();
				// The last character of the name is dropped before the lookup, so a
				// three-character name keeps its first two characters.
				city = cityName.substring(0,cityName.length()-1);
				this.cityId = this.dbHelper.queryXiechengCityId(this.city);
				// With no match, location keeps running and the next fix tries again; a match
				// stops updates and relabels the header button.
				if(this.cityId == null || this.cityId.equals("")){
					
				}else{
					//找到当前城市
					mLocClient.stop();
					this.btnCity.setText("我附近的酒店");
				}
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		mLocClient.stop();
		//释放地理编码检索实例
		mSearch.destroy();
		super.onDestroy();
	}
	
	/**
	 * Keeps a row's two text views in the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
	    TextView catalog;
	    TextView cityName;
    }
	
    /**
     * 列表adapter
     */
    private class MyListAdapter extends BaseAdapter {
        
        private Context context;
        
        private MyListAdapter(Context context) {
            this.context = context;
        }
        public int getCount() {
            return item.size();
        }

        public Object getItem(int position) {
        	return item.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	SortModel sort = item.get(position);        
        	ViewHolder viewHolder = null; 
            if (convertView == null) {  
            	viewHolder = new ViewHolder();  
            	convertView = LayoutInflater.from(context).inflate(R.layout.select_city_item, null);
            	viewHolder.catalog = (TextView)convertView.findViewById(R.id.catalog);
            	viewHolder.cityName = (TextView)convertView.findViewById(R.id.cityName);
            	convertView.setTag(viewHolder);  
            } else {  
            	viewHolder = (ViewHolder) convertView.getTag(); 
            }
            
            int section = getSectionForPosition(position);
        	// A heading appears only on the first row of each letter group, because
        	// getPositionForSection returns the first index whose upper-cased first letter equals
        	// this row's letter; for rows A, A, B, headings show at 0 and 2.
        	if(position == getPositionForSection(section)){
        		viewHolder.catalog.setVisibility(View.VISIBLE);
        		viewHolder.catalog.setText(sort.getSortLetters());
        	} else {  
        		viewHolder.catalog.setVisibility(View.GONE); 
        	}      	
        	viewHolder.cityName.setText(sort.getNickName());  
            return convertView;
        }
        
        public int getSectionForPosition(int position){
			// Returns the character code of the first sort letter rather than a section index.
			return item.get(position).getSortLetters().charAt(0);
		}
        
		public int getPositionForSection(int section) {
			// Linear scan over all items, run for each row drawn and for each side bar touch.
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
		// A null fix is ignored, and the next scan tries again.
		if (location == null)
			return ;			
			//定位成功，反编码地址
			LatLng ptCenter = new LatLng(location.getLatitude(),location.getLongitude());			    
			// The lookup result arrives later in onGetReverseGeoCodeResult, while the coordinates
			// below are stored at once.
			mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(ptCenter));
			 
			mapX = "" + location.getLatitude();
			mapY = "" + location.getLongitude();
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
			//此处仅实现地址编码功能,暂不处理模糊匹配返回的地址信息
		}
	}    
}
