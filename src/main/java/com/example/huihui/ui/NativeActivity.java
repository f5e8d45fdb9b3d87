/*
 * Drives the city-based home screen: a list header with an auto-flipping merchant ad pager and an
 * icon grid, and a pull-to-refresh list of dynamic entries, each routed on tap to another screen.
 * The city id, name and coordinates are read from shared preferences in onCreate; with none
 * stored, the city picker is opened for a result, and onActivityResult, the geocoder callbacks and
 * the location listener later replace and persist them. Each resume recreates the geocoder if
 * needed, may start location updates, schedules the page flipper and fires background requests
 * that fill hflag, agreered, magree and agreeString. Those fields decide which screen and extras a
 * later tap sends. Each AsyncTask posts form fields and parses the body as JSON in doInBackground,
 * returning null on any exception, then updates views or fields in onPostExecute on the UI thread.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.huihui.adapter.NativeActivityAdapter;
import com.example.huihui.adapter.NativeIconsAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.fans.FansMainActivity;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.merchantred.MerchantFansMainActivity;
import com.example.huihui.redhorse.NoRedPonyActivity;
import com.example.huihui.redhorse.RedPonyActivity;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.GreenWebActivity;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;
import com.example.huihui.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the city selector and search bar, the XListView
 * refresh listener, the list item listener and the geocoder result listener.
 */
public class NativeActivity extends BaseActivity implements OnClickListener,IXListViewListener, OnItemClickListener,OnGetGeoCoderResultListener{
	
	/**
	 * Log tag used by every Log call in this class, including those in the inner tasks.
	 */
	private static String TAG = "NativeActivity";

	/**
	 * Holds the instance most recently passed through onCreate; it stays null until the first
	 * onCreate runs.
	 */
	private static NativeActivity nativeActivity = null;
	
	/**
	 * Kept as a field so anonymous listeners and inner tasks can pass this activity as the
	 * Context, where a bare this would be the listener or task itself.
	 */
	private Activity mActivity = this;
	
	private LinearLayout lvSelCity;
	private Button merchant_all;
	private LinearLayout lv_search;
	
	private XListView listview;
	private TextView txtAddress;
	private TextView txtCity;
	private NativeActivityAdapter mAdapter;
	private LoadingDialog dialog;
	/**
	 * Current city id; it comes from the "CityId" preference, the picker result or a database
	 * lookup after reverse geocoding, and is sent as the cityId form field.
	 */
	private String cityId;
	private String city;
	/**
	 * mapX holds the latitude and mapY the longitude, as strings; every writer takes them from a
	 * location fix, the picker result or a geocode result.
	 */
	private String mapX;
	private String mapY;
	/**
	 * Street text from the picker result or the full address from reverse geocoding; it is shown
	 * in the header address label.
	 */
	private String address;

	/**
	 * Merchant ad pages rebuilt by initAdapter; the flipper handler reads its size, and while it
	 * is null the handler does not reschedule itself.
	 */
	private List<View> pagers;
	private CustomViewPager autoMerchant;
	private LinearLayout mctIndicator;
	private CustomViewPager autoPlatform;
	private LinearLayout pfmIndicator;
	private List<View> pfmPager;
	private ImageView ivMenu;
	private ImageView ivVip;
	
	/**
	 * convertView is the inflated list header holding the ad pager, its dot indicator, the menu
	 * and card icons and the icon grid; bottomview is the list footer.
	 */
	private JSONArray item;
	private View bottomview;
	private View convertView;
	
	/**
	 * Shown in place of the list when the dynamic data request returns null; the retry button is
	 * wired up only after its countdown ends.
	 */
	private LinearLayout layout_nowifi;
	private Button btn_retry;
	private CategoryDBHelper dbHelper;
	
	/**
	 * Created lazily in onResume with this activity as its listener, so forward and reverse
	 * geocode results arrive in the two callback methods below.
	 */
	private GeoCoder mSearch = null; // 搜索模块
	/**
	 * Created by InitLocation; stopped in onPause and once a reverse geocode result yields a city
	 * name.
	 */
	private LocationClient mLocClient;
	private MyListenner myListener;
	
	/**
	 * IsRedHorse value from RedPonyInfoTask; while it is null or "0", icon code 4 and ad type 8
	 * open NoRedPonyActivity instead of RedPonyActivity.
	 */
	private String hflag;
	/**
	 * agreered and magree hold the agreement labels set by RedAgreementDataTask and
	 * MerchantAgreementDataTask, and stay null until those responses arrive; they are passed on as
	 * extras.
	 */
	private String agreered;
	private String magree;
	/**
	 * Set by AgreementDataTask and passed as the "agree" extra to FansMainActivity; as a static
	 * field it is shared by every instance of this activity.
	 */
	private static String agreeString;
	private GridView noScrollgridview;
	private String title;
	
	/**
	 * The tapped icon's Type, Title, LinkUrl and Contents, overwritten on each grid tap before the
	 * switch reads them.
	 */
	private String icontitle;
	private String iconurl;
	private String icontype;
	private NativeIconsAdapter sim_adapter;
	/**
	 * Read by GreenDataTask.onPostExecute when its response arrives, so it holds the Contents of
	 * whichever icon was tapped last at that moment.
	 */
	private String greenurl;
	/**
	 * Type string of the last tapped list row, set in onItemClick.
	 */
	private String classtype;
	
	/**
	 * 单例获取当前的Activity
	 * @return
	 */
	public static NativeActivity getInstance()
	{
		// Returns the static reference, or null before any instance has run onCreate.
		return nativeActivity != null ? nativeActivity : null;
	}
	
	/**
	 * Runs the setup in order: the static reference, StrictMode, view lookup in init, then the
	 * first list request, listeners, stored city state, and finally either the city picker or the
	 * city label and fresh requests.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native);
		// Assigned before any view work, so getInstance returns this activity from here on.
		nativeActivity = this;
		setTitleColor();
		// Installs a thread policy that detects nothing, so StrictMode neither reports nor blocks
		// disk or network calls made on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() 
        .permitAll().build(); 
         StrictMode.setThreadPolicy(policy); 
	
		// init must come first because every later step dereferences views it looks up.
		init();
		loadData();
		
		// Used by onGetReverseGeoCodeResult to turn a city name into a city id.
		dbHelper = new CategoryDBHelper(mActivity);
		
		merchant_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MerchantActivity.class);
			}
		});
		
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, SelectMenuMctList.class);
			}
		});
		ivVip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyCardList.class);
			}
		});
		// Rows are indexed with an offset of two in onItemClick because the list keeps two
		// positions ahead of the adapter rows, one of them the header added here.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new NativeActivityAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		listview.addHeaderView(convertView);
		listview.setOnItemClickListener(this);
		listview.addFooterView(bottomview);
		
		// The footer opens the goods list with an empty cateId.
		bottomview.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				BasicNameValuePair cateId = new BasicNameValuePair("cateId", "");
				IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
			}
		});
		// Keeps the merchant dot indicator in step when the ad pager changes page, whether by
		// swipe or by the flipper handler.
		autoMerchant.setOnPageChangeListener(new ViewPageChangeListener());
		
		// These four keys are written by onActivityResult and the geocoding callbacks, so a city
		// chosen earlier is restored here.
		cityId = getSharedPreferenceValue("CityId");
		city = getSharedPreferenceValue("City");
		mapX = getSharedPreferenceValue("CityMapX");
		mapY = getSharedPreferenceValue("CityMapY");
		lvSelCity.setOnClickListener(this);
		lv_search.setOnClickListener(this);
		// Requests icons and ads for the stored city id, which may be empty on a first run.
		new LoadDataTask().execute(new String[]{cityId});
		
		// Routes an icon tap by its numeric Type; if any of the four fields is missing, the
		// JSONException returns before the switch. Every routed code except 5 also reports the tap
		// through RememberDataTask, and codes with no case do nothing.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 JSONObject icon=((JSONObject) sim_adapter.getItem(position));
				 try {
					icontype=icon.getString("Type");
					icontitle=icon.getString("Title");
					iconurl=icon.getString("LinkUrl");
					greenurl=icon.getString("Contents");
				}catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				switch (Integer.valueOf(icontype)) {
				// agreeString may still be null here when AgreementDataTask has not yet returned.
				case 12:
					BasicNameValuePair type12 = new BasicNameValuePair("agree", agreeString);
					IntentUtil.pushActivityAndValues(mActivity, FansMainActivity.class, type12);
					new RememberDataTask().execute(new String[] { icontype});
					break;
				case 5:
					IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
					break;
				case 8:
					BasicNameValuePair dtitle2 = new BasicNameValuePair("title",icontitle);
					BasicNameValuePair url8 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, dtitle2,url8);
					new RememberDataTask().execute(new String[] { icontype});
					break;
				case 9:
					BasicNameValuePair dtitle3 = new BasicNameValuePair("title",icontitle);
					BasicNameValuePair url9 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, dtitle3,url9);
					new RememberDataTask().execute(new String[] { icontype});
					break;
				case 11:
						IntentUtil.pushActivity(mActivity, HomeMoreTypeActivity.class);
						new RememberDataTask().execute(new String[] { icontype});
					break;	
				// No screen opens yet; GreenDataTask opens the web page only after its login
				// response arrives, using greenurl and the current cityId.
				case 10:
					new GreenDataTask().execute(new String[] {});
					new RememberDataTask().execute(new String[] { icontype});
				break;		
				// Same red-pony rule as ad type 8: a null or "0" hflag opens NoRedPonyActivity,
				// anything else opens RedPonyActivity with agreered as "type".
				case 4:								
						if (hflag == null || hflag.equals("0")) {
							IntentUtil.pushActivity(mActivity, NoRedPonyActivity.class);
						} else {
							BasicNameValuePair type = new BasicNameValuePair("type", agreered);
							IntentUtil.pushActivityAndValues(mActivity, RedPonyActivity.class, type);		
						}
					new RememberDataTask().execute(new String[] { icontype});
				break;
				// Codes 13 to 18, like codes 1, 2 and 3 below, open the goods list with the icon's
				// LinkUrl as the cateId.
				case 16:
				case 15:
				case 14:
				case 13:
				case 17:
				case 18:
					BasicNameValuePair cateId333 = new BasicNameValuePair("cateId",iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class,cateId333);
					new RememberDataTask().execute(new String[] { icontype});
				break;
				case 3:
					BasicNameValuePair cateId3 = new BasicNameValuePair("cateId",iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class,cateId3);
					new RememberDataTask().execute(new String[] { icontype});
				break;
				case 2:
					BasicNameValuePair cateId2 = new BasicNameValuePair("cateId",iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class,cateId2);
					new RememberDataTask().execute(new String[] { icontype});
				break;
				case 1:
					BasicNameValuePair cateId11 = new BasicNameValuePair("cateId",iconurl);
					IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class,cateId11);
					new RememberDataTask().execute(new String[] { icontype});
				break;
					
				case 6:
					BasicNameValuePair title1 = new BasicNameValuePair("title",icontitle);
					BasicNameValuePair url1 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityTrain.class, title1,url1);
					new RememberDataTask().execute(new String[] { icontype});
					break;	
				case 7:
					BasicNameValuePair title2 = new BasicNameValuePair("title",icontitle);
					BasicNameValuePair url2 = new BasicNameValuePair("url", iconurl);
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, title2,url2);
					new RememberDataTask().execute(new String[] { icontype});
					break;	
				case 19:
					BasicNameValuePair type19 = new BasicNameValuePair("agree", magree);
					IntentUtil.pushActivityAndValues(mActivity, MerchantFansMainActivity.class, type19);
					new RememberDataTask().execute(new String[] { icontype});
				break;
			default:				
				break;
			}
		}
		});	
		// With no stored city, the picker opens with request code 101 and infokey "0", and
		// onActivityResult applies the choice; otherwise the stored city is shown and both
		// requests start for it.
		if (cityId == null || cityId.equals("")){
			int reqCode = 101;
			BasicNameValuePair infokey = new BasicNameValuePair("infokey", "0");
			IntentUtil.pushActivityForResult(mActivity, SelectCity.class, reqCode, infokey);
		} else {
			txtCity.setText(city);
			// Without a street address, the label shows the city-centre text built from the city
			// name.
			txtAddress.setText("您当前位置:" + city + "市中心");
			loadData();
			new LoadDataTask().execute(new String[]{cityId});
		}
	}
		
	/**
	 * 百度定位
	 */
	public void InitLocation(){
		// Builds the location client on the parent activity's context and registers MyListenner,
		// which receives each fix.
		mLocClient = new LocationClient(getParent());
		myListener = new MyListenner();
		mLocClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
		// GPS on, coordinates in "bd09ll", and a 1000 ms scan span, so fixes keep arriving about
		// once a second until the client is stopped.
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();    // 开启定位
	}
	
	/**
	 * Handles each fix: a fix that CommonUtil.isLocated accepts starts a reverse geocode of its
	 * point and records its latitude in mapX and longitude in mapY; onGetReverseGeoCodeResult
	 * later compares mapX with the stored value.
	 */
	public class MyListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (CommonUtil.isLocated(location)) {
				LatLng ptCenter = new LatLng(location.getLatitude(),location.getLongitude());
				
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				
				mapX = location.getLatitude() + "";
				mapY = location.getLongitude() + "";
			}
		}
		
		/**
		 * Left empty; only plain location fixes are used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
	   }
	}

	/**
	 * The header and footer are inflated without a parent, so views inside them are found through
	 * convertView while the rest come from the activity layout.
	 */
	private void init() {
		convertView = LayoutInflater.from(this).inflate(R.layout.activity_native_top, null);
		bottomview=LayoutInflater.from(this).inflate(R.layout.bottom_native, null);
		
		txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
		txtCity = (TextView) findViewById(R.id.txtCity);
		lvSelCity = (LinearLayout) findViewById(R.id.lvSelCity);
		merchant_all = (Button)findViewById(R.id.merchant_all);
		lv_search = (LinearLayout) findViewById(R.id.lv_search);
		listview = (XListView) findViewById(R.id.listView_record);
		autoMerchant = (CustomViewPager) convertView.findViewById(R.id.autoMerchant);
		mctIndicator = (LinearLayout) convertView.findViewById(R.id.mctIndicator);
		layout_nowifi=(LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry=(Button) findViewById(R.id.sure_btn);
		ivMenu = (ImageView) convertView.findViewById(R.id.ivMenu);
		ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
		noScrollgridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
		// A transparent selector removes the grid's pressed highlight.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * 加载动态数据
	 */
	private void loadData() {
		// Starts only the dynamic list request; onCreate, onResume, refresh, retry, a city change
		// and geocoding all go through here.
		new LoadDataTask22().execute(new String[] {});
	}
	
	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// The city selector opens the picker with the same request code and infokey as the
		// first-run path in onCreate, so onActivityResult handles both alike.
		switch (v.getId()) {
		// 选择城市
		case R.id.lvSelCity:
			int reqCode = 101;
			BasicNameValuePair infokey = new BasicNameValuePair("infokey", "0");
			IntentUtil.pushActivityForResult(mActivity, SelectCity.class, reqCode, infokey);
			break;
		case R.id.lv_search:
			IntentUtil.pushActivityAndValues(mActivity, SearchGoodsActivity.class);
			break;
		default:
			break;		
		}
	}

	/**
	 * Maps the row to its adapter item with position minus two, then routes on Type "1" to "6";
	 * rows with another Type do nothing, and a missing key shows the exception message as a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		try {
			JSONObject mct = (JSONObject) mAdapter.getItem(position-2);
			classtype=mct.getString("Type");
			
			// Type "1" sends the shared agreement label as the "agree" extra.
			if (classtype.equals("1")) {
				BasicNameValuePair type = new BasicNameValuePair("agree", agreeString);
				IntentUtil.pushActivityAndValues(mActivity, FansMainActivity.class, type);

		} else if (classtype.equals("2")) {
				String cartype = mct.getString("ClassifyType");	
				// For Type "2", ClassifyType "1" opens NoRedPonyActivity; any other value opens
				// RedPonyActivity with agreered.
				if (cartype.equals("1")) {
					IntentUtil.pushActivity(mActivity, NoRedPonyActivity.class);
				} else {
					BasicNameValuePair type = new BasicNameValuePair("type", agreered);
					IntentUtil.pushActivityAndValues(mActivity, RedPonyActivity.class, type);
				}

		} else if (classtype.equals("3")) {
			BasicNameValuePair url3;
			String gametype = mct.getString("ClassifyType");
			String gameurl = mct.getString("ClassifyDesc");
			// For Type "3", ClassifyType "0" opens the game list, and "1" to "4" open the same web
			// game screen with different fixed titles. ClassifyDesc is the base URL and the member
			// id is appended, so base "B" with member "42" becomes "B?memberId=42&app=android".
			if (gametype.equals("0")) {
				IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
			} else if (gametype.equals("1")) {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String urlString = gameurl + "?memberId=" + memberid+"&app=android";
				BasicNameValuePair title3 = new BasicNameValuePair("title","拼手气");
				 url3 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, title3,url3);
			} else if (gametype.equals("2")) {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String urlString = gameurl + "?memberId=" + memberid+"&app=android";
				BasicNameValuePair title3 = new BasicNameValuePair("title","打企鹅");
				 url3 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, title3,url3);
			}else if (gametype.equals("3")) {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String urlString = gameurl + "?memberId=" + memberid+"&app=android";
				BasicNameValuePair title3 = new BasicNameValuePair("title","抽黄金");
				url3 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, title3,url3);
			}else if (gametype.equals("4")) {
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				String urlString = gameurl + "?memberId=" + memberid+"&app=android";
				BasicNameValuePair title3 = new BasicNameValuePair("title","虎啦游戏");
				url3 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, title3,url3);
			}		

		} else if (classtype.equals("4")) {
				String tuitype = mct.getString("ClassifyType");
				String tuiurl = mct.getString("ClassifyDesc");
				// For Type "4", ClassifyType "0" opens ClassifyDesc as is, "1" appends the member
				// id and app query like Type "3", and "2" opens the game list.
				if (tuitype.equals("0")) {
				BasicNameValuePair	url = new BasicNameValuePair("url", tuiurl);
					IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, url);
				} else if (tuitype.equals("1")) {
					String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
					String urlString = tuiurl + "?memberId=" + memberid+"&app=android";
				BasicNameValuePair url = new BasicNameValuePair("url", urlString);
					IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class, url);
				} else if (tuitype.equals("2")) {
					IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
			}
			
		} else if (classtype.equals("5")) {		
				// Type "5" opens the advert screen with the row's own Title and ClassifyDesc URL.
				String huaurl = mct.getString("ClassifyDesc");
				String huatitle = mct.getString("Title");
			BasicNameValuePair	title5 = new BasicNameValuePair("title",huatitle);
			BasicNameValuePair	url5 = new BasicNameValuePair("url", huaurl);
				IntentUtil.pushActivityAndValues(mActivity, AdvertActivity.class, title5, url5);
				
		} else if (classtype.equals("6")) {
				// Type "6" passes the merchant agreement label, which may still be null if its
				// request has not returned.
				BasicNameValuePair type = new BasicNameValuePair("agree", magree);
				IntentUtil.pushActivityAndValues(mActivity, MerchantFansMainActivity.class, type);				
		}
			
		} catch (JSONException e) {
			ToastUtil.showLongToast(mActivity,e.getMessage());
		}
	}

	/**
	 * The pull indicators are closed at once, before the requests run, and then the list and the
	 * ads are both requested again for the current cityId.
	 */
	@Override
	public void onRefresh() {
		listview.stopRefresh();  
		listview.stopLoadMore();  
		listview.setRefreshTime("刚刚");
		loadData();
		new LoadDataTask().execute(new String[]{cityId});
	}

	/**
	 * No paging is done, so a load-more gesture only closes its indicator.
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}

	/**
	 * 商家图片适配
	 */
	private void initAdapter(JSONArray picture) {
		// Builds one full-size ImageView per ad with a placeholder image, swaps in a new pager
		// adapter, and rebuilds one dot per ad with the first one blue. A JSON error ends the
		// method, so an error inside the first loop skips both the adapter swap and the dots.
		try {			
			pagers = new ArrayList<View>();
			LayoutParams img_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			for (int i = 0; i < picture.length(); i++) {
				final JSONObject item = picture.getJSONObject(i);
				String imageUrl = item.getString("AdImg");
				// The title field is overwritten on every pass, so each click handler captures its
				// own final copy in adTitle.
				title = item.getString("AdTitle");
				final String adTitle = title;
				
				final String url = item.getString("AdUrl");
				ImageView iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(iv, imageUrl, R.mipmap.invite_reg_no_photo);		
				iv.setLayoutParams(img_params);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "url:" + url);
						// Tries the markers in the order 3, 5, 7, 8, 9, and the first one found in
						// AdUrl wins. For marker 3, the text after "&merchantShopId=" (16
						// characters) is the shop id, and the text between "&serviceId=" (11
						// characters) and that marker is the goods id. For example,
						// "...&serviceId=77&merchantShopId=9" gives "77" and "9".
						if (url.indexOf("cityandcitytype=3") != -1) {
							String merchantShopId=url.substring(url.indexOf("&merchantShopId=")+16);
							String serviceId=url.substring(url.indexOf("&serviceId=")+11,url.indexOf("&merchantShopId="));
							BasicNameValuePair infokey = new BasicNameValuePair("infokey", "1");
							BasicNameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", serviceId);
							BasicNameValuePair MerchantShopId = new BasicNameValuePair("merchantShopId", merchantShopId);
							BasicNameValuePair logo = new BasicNameValuePair("logo", "");
							BasicNameValuePair type = new BasicNameValuePair("type", "2");
							IntentUtil.pushActivityAndValues(mActivity, MerchantGoodsDetail.class, infokey,merchantGoodsId,MerchantShopId,logo,type);
						}else if(url.indexOf("cityandcitytype=5") != -1){
							try {
								// Stores the ad's Logo before opening the cloud menu for the first
								// entry of ShopList; a missing key or an empty ShopList throws
								// JSONException and shows a toast instead.
								setSharedPreferenceValue(Constants.CARD_LOGO, item.getString("Logo"));
								BasicNameValuePair merchantId = new BasicNameValuePair("shanghuId", item.getString("MerchantID"));
								BasicNameValuePair shopId = new BasicNameValuePair("shopId", item.getJSONArray("ShopList").getJSONObject(0).getString("MctShopID"));
								IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class, shopId,merchantId);
							} catch (JSONException e) {
								ToastUtil.showLongToast(mActivity,e.getMessage());
							}						
						}else if(url.indexOf("cityandcitytype=7") != -1){
							// Builds the Intent directly, with the same "agree" extra that icon
							// code 12 sends through IntentUtil.
							Intent intent = new Intent();  
					        intent.setClass(mActivity, FansMainActivity.class); 
					        intent.putExtra("agree", agreeString);
					        startActivity(intent); 
						}else if(url.indexOf("cityandcitytype=8") != -1){
							if (hflag == null || hflag.equals("0")) {
								IntentUtil.pushActivity(mActivity, NoRedPonyActivity.class);
							} else {
								BasicNameValuePair type = new BasicNameValuePair("type", agreered);
								IntentUtil.pushActivityAndValues(mActivity, RedPonyActivity.class, type);		
							}
						}else if(url.indexOf("cityandcitytype=9") != -1){
							IntentUtil.pushActivity(mActivity, AllGameMainActivity.class);
						} else {
							BasicNameValuePair Title = new BasicNameValuePair("title", adTitle);
							if(url.startsWith("www")){
								BasicNameValuePair Url = new BasicNameValuePair("url", "http://"+url);
								IntentUtil.pushActivityAndValues(mActivity, AdvertActivity.class,Title, Url);
							}else{
								BasicNameValuePair Url = new BasicNameValuePair("url", url);
								IntentUtil.pushActivityAndValues(mActivity, AdvertActivity.class,Title, Url);						
							}
						}																
					}
				});
				pagers.add(iv);																
			}
			// A new adapter over the new list; the flipper handler reads pagers, so it sees the
			// new page count.
			autoMerchant.setAdapter(new ViewPagerAdapter(pagers));
			LayoutParams ind_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Old dots are removed first so a reload does not stack a second set.
			mctIndicator.removeAllViews();
			for (int i = 0; i < picture.length(); i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setBackgroundResource(R.mipmap.blue);
				} else {
					iv.setBackgroundResource(R.mipmap.white);
				}
				// A single LayoutParams object is shared by every dot, each with 5 px left and
				// right margins.
				ind_params.setMargins(5, 0, 5, 0);
				iv.setLayoutParams(ind_params);
				mctIndicator.addView(iv);
			}					
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Creates the geocoder once and starts location only when the "IsLocation" preference is not
	 * "0" and a city id is stored. The local cityId shadows the field and is used only for that
	 * check. It then restarts the flipper chain and the list request, and refreshes the red-pony
	 * flag and the three agreement labels.
	 */
	protected void onResume() {
		super.onResume();
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
		}
		String isLocation = getSharedPreferenceValue("IsLocation");
		String cityId = getSharedPreferenceValue("CityId");
		Log.d(TAG, "isLocation:" + isLocation);
		Log.d(TAG, "cityId:" + cityId);
		if (!isLocation.equals("0") && !cityId.equals("")) { 
			//定位 
			InitLocation();
		}
		// onPause and onStop remove pending flips, so each resume starts one new chain with its
		// first flip 2000 ms later.
		mHandler.sendEmptyMessageDelayed(1, 2000);
		loadData();
		new RedPonyInfoTask().execute(new String[]{""});
		new AgreementDataTask().execute(new String[] {});	
		new RedAgreementDataTask().execute(new String[] {});
		new MerchantAgreementDataTask().execute(new String[] {});
	}
	
	protected void onStop() {
		super.onStop();
		// Clears both message codes, though the handler acts only on code 1.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}
	
	protected void onPause() {
		super.onPause();
		// Stops location updates while the screen is not in the foreground; InitLocation creates a
		// new client on the next qualifying resume.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	/**
	 * 平台图片适配
	 */
	private void pfmAdapter(JSONArray picture) {
		// Builds one page per platform item from its Thumbnails image; Type "ListInfo" opens the
		// panic-buying list, and any other Type opens the detail for PanicBuyGoodID. One dot is
		// appended per item, with the first one blue.
		try {			
			pfmPager = new ArrayList<View>();
			LayoutParams img_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			for (int i = 0; i < picture.length(); i++) {
				JSONObject item = picture.getJSONObject(i);
				String imageUrl = item.getString("Thumbnails");								
				ImageView iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(iv, imageUrl, R.mipmap.invite_reg_no_photo);					
				iv.setLayoutParams(img_params);
				final String goodsId = item.getString("PanicBuyGoodID");
				final String type=item.getString("Type");
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							if(type.equals("ListInfo")){
								IntentUtil.pushActivity(mActivity, PanicBuyingGoods.class);
							}else{
								BasicNameValuePair merchantGoodsId = new BasicNameValuePair("merchantGoodsId", goodsId);
								IntentUtil.pushActivityAndValues(mActivity, PanicBuyGoodsDetail.class, merchantGoodsId);
							}
					}
				});
				pfmPager.add(iv);															
			}						
			LayoutParams ind_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < picture.length(); i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setBackgroundResource(R.mipmap.blue);
				} else {
					iv.setBackgroundResource(R.mipmap.white);
				}
				ind_params.setMargins(5, 0, 5, 0);
				iv.setLayoutParams(ind_params);
				pfmIndicator.addView(iv);
			}		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Ignores requestCode and resultCode; any returned Intent with a non-empty CityId updates the
	 * labels, saves City and CityId, and reloads ads and list. Coordinates supplied with the
	 * result are saved as they are; without them, a forward geocode of the city name fetches them
	 * in onGetGeoCodeResult.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (intent != null) {
			
			cityId = intent.getStringExtra("CityId");
			city = intent.getStringExtra("CityName");
			mapX = intent.getStringExtra("mapX");
			mapY = intent.getStringExtra("mapY");
			address = intent.getStringExtra("street");
			if (cityId != null && !cityId.equals("")) {
				txtCity.setText(city);
				// The street from the picker is shown when present; otherwise the label falls back
				// to the city-centre text.
				if (address != null && !address.equals("")) {
					txtAddress.setText(address);
				} else {
					txtAddress.setText(city + "市中心");
				}
				setSharedPreferenceValue("City", city);
				setSharedPreferenceValue("CityId", cityId);
				new LoadDataTask().execute(new String[]{cityId});
				loadData();
				if (mapX != null && !mapX.equals("")) {
					setSharedPreferenceValue("CityMapX", mapX);
					setSharedPreferenceValue("CityMapY", mapY);
				} else {
					mSearch.geocode(new GeoCodeOption().city(city).address(city));	
				}
			}
		}
	}
	
	/** 地址和经纬度互查 */
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null result or any error code, a toast asks the user to pick the city again and the
		// old coordinates stay in place. On success, latitude goes to mapX and longitude to mapY,
		// both are saved, and the list reloads.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mActivity, "定位失败，请重新选择城市", Toast.LENGTH_LONG).show();
			return;
		}
		mapX = result.getLocation().latitude + "";
		mapY = result.getLocation().longitude + "";
		setSharedPreferenceValue("CityMapX", mapX);
		setSharedPreferenceValue("CityMapY", mapY);
		loadData();
	}
	/**
	 * Needs a non-empty city in the address detail. Three county names found in the full address
	 * override the city; otherwise the last character is dropped, so "苏州市" becomes "苏州". The
	 * address label always updates, but only a city found in the local database updates the city
	 * label and the stored coordinates. The list reloads only when the new latitude string differs
	 * from the stored one, and location updates stop once a city name arrives, whether or not the
	 * lookup matched.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.getAddressDetail() != null) {
			String cityName = result.getAddressDetail().city;
			if (cityName != null && !cityName.equals("")) {

				address = result.getAddress();
				if (address.contains("宜兴")) {
					city = "宜兴";
				} else if (address.contains("靖江")) {
					city = "靖江";
				} else if (address.contains("昆山")) {
					city = "昆山";
				} else {
					city = cityName.substring(0, cityName.length() - 1);
				}
				cityId = dbHelper.queryCityId(city);
				txtAddress.setText(address);
				if (cityId != null && !cityId.equals("")) {
					txtCity.setText(city);	
					String MapX = getSharedPreferenceValue("CityMapX");
					if (!mapX.equals(MapX)) {
						loadData();
					}
					setSharedPreferenceValue("CityMapX", mapX);
					setSharedPreferenceValue("CityMapY", mapY);
				}
				//取消百度定位
				mLocClient.stop();
			}
		}		
	}
	
//=============================================================================================
	
	/**
	 * 平台适配器滑动监听类
	 * 
	 */
	private class PfmViewPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Resets every dot to white, then marks the selected one blue; the dots and the pages come
		 * from the same array, one dot per page.
		 */
		public void onPageSelected(int position) {
			int len = pfmIndicator.getChildCount();
			for (int i = 0; i < len; i++) {
				pfmIndicator.getChildAt(i).setBackgroundResource(R.mipmap.white);
			}
			pfmIndicator.getChildAt(position).setBackgroundResource(R.mipmap.blue);
		}
	}
	/**
	 * viewPager事件监听 商家
	 * 
	 */
	private class ViewPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Same rule as the platform listener; initAdapter rebuilds mctIndicator with one dot per
		 * ad page, so the position indexes a matching dot.
		 */
		public void onPageSelected(int position) {
			int len = mctIndicator.getChildCount();
			for (int i = 0; i < len; i++) {
				mctIndicator.getChildAt(i).setBackgroundResource(R.mipmap.white);
			}
			mctIndicator.getChildAt(position).setBackgroundResource(R.mipmap.blue);
		}
	}

	/**
	 * Serves pre-built views: a page's view is added to the container when the pager instantiates
	 * it and returned as its key, and it is removed on destroy. The same instance is reused when
	 * that page returns.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> mData;

		public ViewPagerAdapter(List<View> mData) {
			this.mData = mData;
		}

		public int getCount() {
			return mData.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View v = mData.get(position);
			container.addView(v);
			return v;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mData.get(position));
		}
	}

	/**
	 * 加载数据异步任务
	 * 
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Posts the stored merchant id, the member id and params[0] as cityId; any network or
		 * parse failure is logged and yields null, which onPostExecute ignores.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String MerchantId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,"MerchantId");
				NameValuePair merchantId = new BasicNameValuePair("merchantId", MerchantId);
				
				
				String mid=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);					
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair CityId = new BasicNameValuePair("cityId", params[0]);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/IndexIconAndAdvertList.ashx",
						merchantId,CityId,uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// On status true, a non-empty icon list gets a new grid adapter and an empty one hides
			// the grid. An empty ad list hides the pager and its dots, while a non-empty one shows
			// them and rebuilds the pages. On status false, the server's msg is shown.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						JSONArray mct = response.getJSONArray("listmctadvert");
						JSONArray IconList = response.getJSONArray("listIcon");
						if (IconList == null || IconList.length() == 0) {
							noScrollgridview.setVisibility(View.GONE);
						} else {
							sim_adapter = new NativeIconsAdapter(mActivity, IconList);
							noScrollgridview.setAdapter(sim_adapter);
						}
						
						if (mct == null || mct.length() == 0) {
							autoMerchant.setVisibility(View.GONE);
							mctIndicator.setVisibility(View.GONE);
						} else {
							autoMerchant.setVisibility(View.VISIBLE);
							mctIndicator.setVisibility(View.VISIBLE);
							initAdapter(mct);
						}
						
						
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
				
			}
		}
	}
	
	/**
	 * 加载数据异步任务分类列表数据
	 * 
	 */
	private class LoadDataTask22 extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Sends only the member id; the response's listData fills the main list.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);					
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/APPIndexDynamicData_1.ashx",
						uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			
			// A null response, from a network error or an unparsable body, swaps the list for the
			// no-network layout and starts a 5 s countdown ticking each second. The label uses
			// integer seconds, so 3400 ms left shows 3.
			if (response == null) {
				listview.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				new CountDownTimer(5000,1000){
					public void onTick(long millisUntilFinished){
						btn_retry.setText(millisUntilFinished / 1000+"秒后重试");
					}
					// Only after the countdown ends does the retry button become enabled and
					// clickable. A click reloads and greys the button; if that request fails too,
					// a new countdown runs.
					public void onFinish(){
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick (View view) {					
								loadData();							
								btn_retry.setEnabled(false);
								btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);															
							}						
						});				
					}
				}.start();
			} else {
				// Any parsed response hides the no-network layout, but the list is made visible
				// again only when listData has rows.
				layout_nowifi.setVisibility(View.GONE);
				try {
					if (response.getBoolean("status")) {
						JSONArray dataList = response.getJSONArray("listData");

						
						// An empty listData clears the adapter and disables and hides the list, so
						// no stale rows or pull gestures remain.
						if (dataList == null || dataList.length() == 0) {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
						} else {
							listview.setVisibility(View.VISIBLE);
							mAdapter.setDatas(dataList);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
						
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	
	// 商家广告每2秒自动翻页
	private	Handler mHandler = new Handler() {
		// Message 1 advances the ad pager by one page and wraps from the last page to the first:
		// with 3 pages, index 2 goes to 0. It reposts itself every 2000 ms only while pagers is
		// set, so a first flip before any ads have loaded ends the chain until the next resume.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (pagers != null) {
					int totalcount = pagers.size();
					int currentItem = autoMerchant.getCurrentItem();
					if (currentItem + 1 == totalcount) {
						currentItem = 0;
					} else {
						currentItem += 1;
					}
					autoMerchant.setCurrentItem(currentItem, true);
					this.sendEmptyMessageDelayed(1, 2000);
				}
				break;
			}
		};
	};
	
	/**
	 * 查询是否有红马
	 * 
	 */
	private class RedPonyInfoTask extends AsyncTask<String, Integer, JSONObject> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/NotCarMemberData.ashx",
						uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		/**
		 * Assigns hflag before writing the preferences, so a missing key later in the response
		 * still leaves hflag updated while the keys after it stay unwritten. A null response or
		 * status false changes nothing.
		 */
		@Override
		protected void onPostExecute(JSONObject response) {

			try {
				if (response != null) {
					if (response.getBoolean("status")) {
						hflag = response.getString("IsRedHorse");//是否有权限
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "IMAGE", response.getString("DropDownImg"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "false", response.getString("IsRedHorse"));//是否有权限
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "tel", response.getString("tel"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "title", response.getString("IsRedTitle"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "www.cityancity.com", response.getString("IsAndroidRedHorseImg"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "introduce", response.getString("introduce"));	
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "horseimage", response.getString("icon"));
						SharedPreferenceUtil.setSharedPreferenceValue(mActivity, "horsename", response.getString("brand"));
					} 
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The three agreement tasks post Memberid with IsAgree "0" to the same endpoint and differ
	 * only in the type value: "7" here, "5" for the red-pony label and "3" for the shared label.
	 * Status true sets the agreed label and false the not-agreed label, while a null response
	 * keeps the previous value.
	 */
	private class MerchantAgreementDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "0");
				NameValuePair type = new BasicNameValuePair("type", "7");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
						uid,isagree,type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						magree = "已同意";
					} else {
						magree = "未同意";
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	/**
	 * Sends type "5"; its label is passed as the "type" extra to RedPonyActivity from the icon
	 * grid, the list and the ads.
	 */
	private class RedAgreementDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "0");
				NameValuePair type = new BasicNameValuePair("type", "5");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
						uid,isagree,type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						agreered = "已同意";
					} else {
						agreered = "未同意";
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	/**
	 * 查询协议是否同意
	 * 
	 */
	
	private class AgreementDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Sends type "3"; the result goes into the static label passed as "agree" to
		 * FansMainActivity.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "0");
				NameValuePair type = new BasicNameValuePair("type", "3");
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
						uid,isagree,type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						agreeString = "已同意";
					} else {
						agreeString = "未同意";
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	/**
	 * 记录提交
	 * 
	 */
	private class RememberDataTask
			extends
				AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reports a tap with the member id and params[0], the icon's Type code.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				NameValuePair ty = new BasicNameValuePair("Type", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ClickIconRecord.ashx",
						uid, ty);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Only reads status; the result is not used further, and a missing key is printed and
			// ignored.
			if (response != null) {
				try {
					response.getBoolean("status");
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}
	}	
	/**
	 * 登录后打开绿色页面
	 * 
	 */
	private class GreenDataTask extends AsyncTask<String, Integer, JSONObject> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Posts the member id to the login endpoint before the web page is opened.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);					
				NameValuePair uid = new BasicNameValuePair("memberid", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/CGLN/LoginByMemberID.ashx",
						uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			// Any parsed response opens the page, whatever its fields. The URL joins greenurl, the
			// member id and the current cityId, so "G" with member "42" and city "7" becomes
			// "G?memberId=42&cityId=7".
			if (response != null) {
				String memberid=SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				String urlString=greenurl+"?memberId="+memberid+"&cityId="+cityId;
				BasicNameValuePair url10 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity, GreenWebActivity.class, url10);	
			}
			}
		}
}
