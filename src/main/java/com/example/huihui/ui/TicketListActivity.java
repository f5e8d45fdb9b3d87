/*
 * Shows a paged list of vouchers for one city, narrowed by area or merchant, by category or
 * project, and by an optional nearest-first sort, with a row of four promo images above it. The
 * current filter lives in fields (cityId, areaId, districtId, categoryId, mapX, mapY). Each
 * popup's item handlers rewrite those fields and call LoadData, and LoadDataTask posts them with
 * pageIndex, then replaces or appends the rows in TicketAdapter. The city comes from shared
 * preferences. If none is saved, the location client reports a position, reverse geocoding turns
 * it into a city name, and the local category database turns that into a cityId before the list
 * reloads. A city picked in SelectCity comes back through onActivityResult, which saves it and
 * forward geocodes the city name when no coordinates come with it.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.huihui.adapter.CategoryListAdapter;
import com.example.huihui.adapter.ChildListAdapter;
import com.example.huihui.adapter.CityChildListAdapter;
import com.example.huihui.adapter.CityListAdapter;
import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.adapter.TicketAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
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
 * Acts as its own pull-to-refresh listener and its own geocoder result listener, so list paging
 * and location lookups both report back into this activity's fields.
 */
public class TicketListActivity extends BaseActivity implements OnItemClickListener, 
                  IXListViewListener,OnGetGeoCoderResultListener{
	/**
	 * Set in onCreate to the newest instance and read through getInstance.
	 */
	private static TicketListActivity ticketlist=null;
	private Activity mActivity=this;
	private static String TAG="TicketListActivity";
	/**
	 * One-based page number sent as pageIndex. onLoadMore raises it before the request, and
	 * LoadDataTask lowers it again when a later page fails or comes back empty, so it points back
	 * at the last page that loaded.
	 */
	public int pageIndex = 1;
	private XListView listview;
	private TicketAdapter mAdapter;
	private TextView txtTitle,text_category,tv_city,tv_price;
	private LinearLayout lvSelCity;
	private CategoryDBHelper dbHelper;
	private LinearLayout layout_noticket,ly_search,lv_top; 
	private FrameLayout category,ofcity,ofprice,flChild;
	/**
	 * An empty cityId means no city was saved, and onCreate then starts the location lookup.
	 */
	private String cityId="",city="";
	private String areaId="",districtId="",categoryId="";
	/**
	 * mapX holds latitude and mapY holds longitude (see MyListenner and onGetGeoCodeResult); both
	 * empty means no coordinates are sent.
	 */
	private String mapX="",mapY="";
	private Button btnMyTicket;
	private LocationClient mLocClient;
	private MyListenner myListener;
	
	/**
	 * Returns the activity created most recently, or null before any onCreate has run.
	 */
	public static TicketListActivity getInstance() {
		if(ticketlist != null){
			return ticketlist;
		}else{
			return null;
		}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		ticketlist=this;
		lv_top=(LinearLayout)findViewById(R.id.lv_top);
		ivType1=(ImageView)findViewById(R.id.ivType1);
		ivType2=(ImageView)findViewById(R.id.ivType2);
		ivType3=(ImageView)findViewById(R.id.ivType3);
		ivType4=(ImageView)findViewById(R.id.ivType4);
		// Each of the four images opens ActivityHotel with the Title and Url of the entry at the
		// same index (0 to 3) in item, the array that LoadTopDataTask stores; a JSONException from
		// a missing key is only printed.
		ivType1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NameValuePair param1 = new BasicNameValuePair("title", item.getJSONObject(0).getString("Title"));
					NameValuePair param2 = new BasicNameValuePair("url", item.getJSONObject(0).getString("Url"));
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class,param1,param2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ivType2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NameValuePair param1 = new BasicNameValuePair("title", item.getJSONObject(1).getString("Title"));
					NameValuePair param2 = new BasicNameValuePair("url", item.getJSONObject(1).getString("Url"));
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class,param1,param2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ivType3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NameValuePair param1 = new BasicNameValuePair("title", item.getJSONObject(2).getString("Title"));
					NameValuePair param2 = new BasicNameValuePair("url", item.getJSONObject(2).getString("Url"));
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class,param1,param2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ivType4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NameValuePair param1 = new BasicNameValuePair("title", item.getJSONObject(3).getString("Title"));
					NameValuePair param2 = new BasicNameValuePair("url", item.getJSONObject(3).getString("Url"));
					IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class,param1,param2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Restores the city saved earlier by onActivityResult or onGetReverseGeoCodeResult; it is
		// empty on first use.
		city = getSharedPreferenceValue("TicketCity");
		cityId = getSharedPreferenceValue("TicketCityId");
		dbHelper = new CategoryDBHelper(this);
		listview=(XListView)findViewById(R.id.listView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter =new TicketAdapter(this,listview);
		listview.setAdapter(mAdapter);// 为ListView绑定适配器  
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		layout_noticket=(LinearLayout)findViewById(R.id.layout_noticket);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
        text_category=(TextView)findViewById(R.id.text_category);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_price=(TextView)findViewById(R.id.tv_price);
        ly_search=(LinearLayout)findViewById(R.id.ly_search);
        lvSelCity=(LinearLayout)findViewById(R.id.lvSelCity);
		category = (FrameLayout)findViewById(R.id.total_category);
        category.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(ly_search.getWidth(),ly_search.getHeight());
            }
        });
        
        ofcity = (FrameLayout)findViewById(R.id.ofcity);
        ofcity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showCityPopupWindow(ly_search.getWidth(),ly_search.getHeight()); 
            }
        });
        // These adapters keep their selected row in static fields shared by every instance, so
        // price and area are set back to row 0 for a new screen; the category adapter's position
        // is not reset here.
        PriceListAdapter.cur_pos=0;
        CityListAdapter.cur_pos=0;
        ofprice = (FrameLayout)findViewById(R.id.ofprice);
        ofprice.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		showPricePopupWindow(ly_search.getWidth());
        	}
        });
        
        btnMyTicket=(Button)findViewById(R.id.btnMyTicket);
        btnMyTicket.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		IntentUtil.pushActivity(mActivity, MyTicketListActivity.class);
        	}
        });
        
        lvSelCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SelectCity replies through onActivityResult, which reads only the returned
				// intent and not the request code 102.
				NameValuePair param=new BasicNameValuePair("infokey", "1");// 启动带返回值，该值=1
				int reqCode = 102;
				IntentUtil.pushActivityForResult(mActivity, SelectCity.class,reqCode,param);
			}
		});
        // Without a saved city the title stays unset until reverse geocoding finds one; the first
        // page below still loads with an empty cityId.
        if(cityId.equals("")){
        	this.InitLocation();
        }else{
        	txtTitle.setText(city+"券券");
        }
        // The promo images and the first page are requested at the same time, and neither task
        // waits for the other.
        new LoadTopDataTask().execute("");
        this.LoadData();
	}

	 /**
	  * Resets to page 1 and posts the current filter. The argument order is the order LoadDataTask
	  * reads params, so mapY (longitude) goes out under the key mapX and mapX (latitude) under
	  * mapY.
	  */
	 public void LoadData(){
	   pageIndex = 1;
	   new LoadDataTask().execute(cityId,areaId,districtId,categoryId,mapY,mapX);
	 }
	 
	    @Override
	    public void onResume() {
	        super.onResume();	      
	    }

	    @Override
	    public void onDestroy() {
	        // mLocClient exists only if InitLocation ran, so it is checked for null first.
	        if(mLocClient!=null) mLocClient.stop();
	        super.onDestroy();
	    }
	 public void InitLocation(){
		    LocationClientOption option ;
		 //声明LocationClient类
		    mLocClient = new LocationClient(this);
		    myListener = new MyListenner();
		    // The geocoder is created and given this listener before the client starts, so the
		    // first location callback can reverse geocode with it.
		    mSearch = GeoCoder.newInstance();
	        mSearch.setOnGetGeoCodeResultListener(this);
		    mLocClient.registerLocationListener(myListener);
		    option = new LocationClientOption();
			option.setOpenGps(true);// 是否打开gps进行定位
			option.setCoorType("bd09ll");
			// Asks for a fix every 1000 ms; fixes keep arriving until onGetReverseGeoCodeResult
			// stops the client after it resolves a city name.
			option.setScanSpan(1000);
		    mLocClient.setLocOption(option);
		    mLocClient.start();
      }  

	@Override
    public void onRefresh() {	           
        // Stops the header animation at once; the reload runs on its own and shows its own wait
        // dialog.
        listview.stopRefresh();
        listview.setRefreshTime("刚刚");
        this.pageIndex = 1;
        this.LoadData();
    }

    @Override
    public void onLoadMore() {
        // The page number rises before the request, and LoadDataTask undoes the rise if that page
        // fails or is empty.
        listview.stopLoadMore();
        mAdapter.notifyDataSetChanged();
        this.pageIndex++;
        new LoadDataTask().execute(cityId,areaId,districtId,categoryId,mapY,mapX);
    }
    
    /**
     * The popup, its layout and both list views are rebuilt each time one of the three filter
     * popups opens, so these fields hold only the latest one.
     */
    private PopupWindow mPopWin;
    private LinearLayout layout;
    
    private List<Category> categorys=new ArrayList<Category>();
    private ListView rootList,childList;
    private CategoryListAdapter cla;
    private ChildListAdapter childcla;
    private PriceListAdapter pla;
    private CityListAdapter cityla;
    private CityChildListAdapter childcity;
    private List<String> priceList = new ArrayList<String>();
    /**
     * selectCategory and selectProject hold the chosen category and project codes, and
     * selectMerchant the merchant code under selectArea; an empty string means no choice at that
     * level. selectAll is the name shown when a category is chosen without a project.
     */
    private String selectAll,selectMerchant="",selectCategory="",selectProject="";//选定的分类名称
    private Category selectArea;
    private String selectplace;//选定的分类名称
    
    private ImageView ivType1;
    private ImageView ivType2;
    private ImageView ivType3;
    private ImageView ivType4;
    
    private void showPopupWindow(int width,int height) {   
    	// Each opening reloads the categories from the local database and puts an entry with an
    	// empty code at index 0, so row 0 in either list means no filter at that level.
    	categorys=dbHelper.queryCategory();
    	addAllCategory(categorys);
    	
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_category, null);
        rootList=(ListView)layout.findViewById(R.id.rootcategory);
        cla=new CategoryListAdapter(this,categorys);
        rootList.setAdapter(cla);
        cla.notifyDataSetChanged();
        
        flChild=(FrameLayout)layout.findViewById(R.id.child_lay);
        childList=(ListView)layout.findViewById(R.id.childcategory);	
        flChild.setVisibility(View.INVISIBLE);
        // A nonzero static position means a category was chosen earlier, so its project list is
        // shown again for selectCategory.
        if(CategoryListAdapter.cur_pos!=0){
        	categorys=dbHelper.queryProject(selectCategory);
        	addAllCategory(categorys);
        	flChild.setVisibility(View.VISIBLE);
        	childcla=new ChildListAdapter(this,categorys);
        	childList.setAdapter(childcla);
            childcla.notifyDataSetChanged();
        }

        // The popup is as wide as the search bar and two thirds of its height, with integer
        // division; for example, a height of 100 gives 66.
        mPopWin = new PopupWindow(layout, width, (2*height)/3, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(category,5,1);
        mPopWin.update();
        
        
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Category category = (Category)cla.getItem(position);
				
				selectCategory = category.getCode();
				selectAll = category.getName();				
				CategoryListAdapter.cur_pos = (position);
				cla.notifyDataSetChanged();
				// Row 0 is the inserted all entry. It clears the category and project filters,
				// keeps the area and merchant, and reloads at once.
				if(position==0){
					selectCategory="";
					selectProject="";
					if(mPopWin!=null) mPopWin.dismiss();
		        	text_category.setText("全部");
	        		areaId=(selectArea==null?"":selectArea.getCode());
	        		districtId=selectMerchant;
		    		categoryId=selectCategory;
		    		LoadData();
				}
				else{
					// Any other category keeps the popup open and fills the right list with that
					// category's projects; cur_pos -1 leaves no child row marked until one is
					// tapped.
					selectProject="";
					categorys=dbHelper.queryProject(selectCategory);
					addAllCategory(categorys);
					flChild.setVisibility(View.VISIBLE);
					childcla=new ChildListAdapter(mActivity,categorys);
		        	childList.setAdapter(childcla); 
		        	ChildListAdapter.cur_pos=-1;
		        	childcla.notifyDataSetChanged();
				}
			}
		});
		
		childList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Category category = (Category)childcla.getItem(position);
				selectProject = category.getCode();
				ChildListAdapter.cur_pos=(position);
				childcla.notifyDataSetChanged();
				// Child row 0 is the inserted entry with an empty code, so categoryId falls back
				// to the parent category and the label shows the parent's name.
				if(position==0){
					if(mPopWin!=null) mPopWin.dismiss();
                    text_category.setText(selectAll);
            		areaId=(selectArea==null?"":selectArea.getCode());
            		districtId=selectMerchant;
            		categoryId=selectCategory;
            		if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
            		LoadData();
				}
				else{
					// A real project narrows categoryId to the project code alone.
					if(mPopWin!=null) mPopWin.dismiss();
					selectplace = category.getName();
		        	text_category.setText(selectplace);
	        		areaId=(selectArea==null?"":selectArea.getCode());
	        		districtId=selectMerchant;
		    		categoryId=selectProject;
		    		LoadData();
				}
			}
		});
		
    }
	/**
	 * Mirrors showPopupWindow for location. Root rows are the areas of cityId and child rows are
	 * the merchants in the chosen area, each list with an all entry at index 0. The popup is
	 * anchored under the category filter view.
	 */
	private void showCityPopupWindow(int width,int height) {   
    	categorys=dbHelper.queryArea(cityId);
    	addAllCity(categorys);
    	
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_category, null);
        rootList=(ListView)layout.findViewById(R.id.rootcategory);
        cityla=new CityListAdapter(this,categorys);
        rootList.setAdapter(cityla);
        cityla.notifyDataSetChanged();
        
        flChild=(FrameLayout)layout.findViewById(R.id.child_lay);
        childList=(ListView)layout.findViewById(R.id.childcategory);	
        flChild.setVisibility(View.INVISIBLE);
        // A nonzero area position means selectArea was set by an earlier tap, and its merchants
        // are listed again.
        if(CityListAdapter.cur_pos!=0){
        	categorys=dbHelper.queryMerchant(selectArea.getCode());
        	addAllCategory(categorys);
        	flChild.setVisibility(View.VISIBLE);
        	childcity=new CityChildListAdapter(this,categorys);
        	childList.setAdapter(childcity);
        	childcity.notifyDataSetChanged();
        }

        mPopWin = new PopupWindow(layout, width, (2*height)/3, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(category,5,1);
        mPopWin.update();
        
        
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Category category = (Category)cityla.getItem(position);
				selectArea=category;
				CityListAdapter.cur_pos = (position);
				cityla.notifyDataSetChanged();
				// Row 0 clears the area and merchant. The category filter stays, and a chosen
				// project code takes the place of its category code.
				if(position==0){
					selectArea=null;
					selectMerchant="";
					if(mPopWin!=null) mPopWin.dismiss();
		        	tv_city.setText("全城");
			        areaId=(selectArea==null?"":selectArea.getCode());
			        districtId=selectMerchant;
			        categoryId=selectCategory;
			        if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
			        LoadData();
				}
				else{
					// Choosing an area only fills the merchant list; nothing reloads until a
					// merchant row is tapped.
					selectMerchant="";
					categorys=dbHelper.queryMerchant(selectArea.getCode());
					addAllCategory(categorys);
					flChild.setVisibility(View.VISIBLE);
					childcity=new CityChildListAdapter(mActivity,categorys);
					childList.setAdapter(childcity); 
					CityChildListAdapter.cur_pos=-1;
					childcity.notifyDataSetChanged();
				}
			}
		});
		
		childList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Category category = (Category)childcity.getItem(position);
				selectMerchant = category.getCode();
				CityChildListAdapter.cur_pos=(position);
				childcity.notifyDataSetChanged();
				// Merchant row 0 stands for the whole area. selectMerchant has just taken that
				// entry's empty code, and the label shows the area's name.
				if(position==0){
					if(mPopWin!=null) mPopWin.dismiss();
					selectplace = selectArea.getName();
		        	tv_city.setText(selectplace);
			        areaId=(selectArea==null?"":selectArea.getCode());
			        districtId=selectMerchant;
			        categoryId=selectCategory;
			        if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
			        LoadData();
				}
				else{
					if(mPopWin!=null) mPopWin.dismiss();
					selectplace = category.getName();
		        	tv_city.setText(selectplace);
			        areaId=(selectArea==null?"":selectArea.getCode());
			        districtId=selectMerchant;
			        categoryId=selectCategory;
			        if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
			        LoadData();
				}
			}
		});
		
    }
    
    /**
     * Offers two fixed choices, default order and nearest first, with no database lookup.
     */
    private void showPricePopupWindow(int width) {   
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_price, null);
        rootList=(ListView)layout.findViewById(R.id.rootcategory);
        priceList.clear();
        priceList.add("默认排序");
        priceList.add("离我最近");
        pla=new PriceListAdapter(this,priceList);
        rootList.setAdapter(pla);
        pla.notifyDataSetChanged();

        // The height wraps its content, so the popup fits the two rows.
        mPopWin = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.showAsDropDown(ofprice,5,1);
        mPopWin.update();
        
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String name = (String)pla.getItem(position);
				PriceListAdapter.cur_pos = position;
				pla.notifyDataSetChanged();
				if(mPopWin!=null) mPopWin.dismiss();
				// Default order clears both coordinates, so the server receives empty mapX and
				// mapY.
				if(position==0){
					selectplace = name;
		        	tv_price.setText(selectplace);
		        	mapX="";mapY="";
	        		areaId=(selectArea==null?"":selectArea.getCode());
	        		districtId=selectMerchant;
		    		categoryId=selectCategory;
		    		if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
		    		LoadData();
				}else if(position==1){
					selectplace = name;
		        	tv_price.setText(selectplace);
	        		areaId=(selectArea==null?"":selectArea.getCode());
	        		districtId=selectMerchant;
		    		categoryId=selectCategory;
		    		if(selectProject!=null&&selectProject.length()>0) categoryId=selectProject;
		    		// Nearest first reads the coordinates saved last by the location callback, by
		    		// either geocode result or by onActivityResult.
		    		mapX=getSharedPreferenceValue("TicketCityMapX");
		    		mapY=getSharedPreferenceValue("TicketCityMapY");
		    		LoadData();
				}
			}
		});		
    }
	/**
	 * Inserts at index 0 an entry with an empty code; it changes the list passed in, which is the
	 * same list the adapter is then given.
	 */
	private void addAllCategory(List<Category> categorys){
		Category category=new Category();
		category.setCode("");
		category.setName("全部");
		categorys.add(0, category);
	}
	/**
	 * Same as addAllCategory but with the whole-city label; it is used only for the area list.
	 */
	private void addAllCity(List<Category> categorys){
		Category category=new Category();
		category.setCode("");
		category.setName("全城");
		categorys.add(0, category);
	}

/******************异步线程加载数据***********************/
    
	private class LoadTopDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts with no parameters. Any failure, bad JSON included, is logged and returns null,
		 * which onPostExecute reports with the generic error message.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String url="http://203.0.113.10:8010/HuiHuiApple/AppHashData.ashx";
				String urlPath = url;
				String responseStr = HttpUtils.postByHttpClient(mActivity, urlPath);
				response = new JSONObject(responseStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Only a true status uses the payload; otherwise the server's msg is shown.
					if (response.getBoolean("status")) {
						// Kept in the field item for the image click handlers. A nonempty array
						// has entries 0 to 3 read, and a JSONException from a short array or a
						// missing key is shown as a toast.
						item = response.getJSONArray("HashDataConfgList");
						/////////////////////////////////////////数据加载////////////////////////////
						if(item==null||item.length()==0){
							lv_top.setVisibility(View.GONE);
						}else{
							lv_top.setVisibility(View.VISIBLE);
							ImageManager.from(mActivity).displayImage(ivType1,item.getJSONObject(0).getString("IconUrl180"),R.mipmap.invite_reg_no_photo,90);
							ImageManager.from(mActivity).displayImage(ivType2,item.getJSONObject(1).getString("IconUrl180"),R.mipmap.invite_reg_no_photo,90);
							ImageManager.from(mActivity).displayImage(ivType3,item.getJSONObject(2).getString("IconUrl180"),R.mipmap.invite_reg_no_photo,90);
							ImageManager.from(mActivity).displayImage(ivType4,item.getJSONObject(3).getString("IconUrl180"),R.mipmap.invite_reg_no_photo,90);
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
	private JSONArray item;
	private String []imageurl;
	/*********************************************************数据请求************************************************/
    
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog stays up until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip),
				mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String url="http://203.0.113.10:8010/HuiHuiApple/VoucherMerchantList.ashx";
				// The member id comes from stored preferences, and CommonUtil.getServerKey
				// supplies one more pair, so nine pairs are posted in all.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);	
				NameValuePair param1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair param2 = CommonUtil.getServerKey(mActivity);
				NameValuePair param3 = new BasicNameValuePair("pageIndex", String.valueOf(pageIndex));
				NameValuePair param4 = new BasicNameValuePair("cityId", params[0]);
				NameValuePair param5 = new BasicNameValuePair("areaId", params[1]);
				NameValuePair param6 = new BasicNameValuePair("districtId", params[2]);
				NameValuePair param7 = new BasicNameValuePair("categoryId", params[3]);
				NameValuePair param8 = new BasicNameValuePair("mapX", params[4]);
				NameValuePair param9 = new BasicNameValuePair("mapY", params[5]);
				String urlPath = url;
				String responseStr = HttpUtils.postByHttpClient(mActivity,urlPath, param1, param2, param3, param4,param5,param6,param7,param8,param9);
				response = new JSONObject(responseStr);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// A network or parse failure rolls back a load-more page, so the next pull asks
				// for the same page again.
				if(pageIndex>1) pageIndex--;
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray item = response.getJSONArray("VouMctList");
						/////////////////////////////////////////数据加载////////////////////////////
						if(pageIndex==1){						
							if(item==null||item.length()==0){
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_noticket.setVisibility(View.VISIBLE);
								return ;
							}
							listview.setVisibility(View.VISIBLE);
							layout_noticket.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
						else{
							// An empty later page steps the page number back and appends nothing.
							if(item==null||item.length()==0){
								pageIndex--;
							}else
								mAdapter.addDatas(item);
						}
						//设置pull功能
						if(item.length()==10){
							// A full page of 10 rows may have more behind it, so load-more stays
							// on; fewer rows, for example 7 or 0, turn it off.
							listview.setPullLoadEnable(true);
						}else{
							listview.setPullLoadEnable(false);
						}
						// Turns the list back on after an empty first page has turned it off.
						listview.setEnabled(true);
					} else {
						if(pageIndex>1) pageIndex--;
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					if(pageIndex>1) pageIndex--;
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}	
			}
			
		}

	}
	

	/**
	 * Row taps do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	}
	
	/**
	 * Any non-null intent is read, whatever the request and result codes. CityId, CityName, mapX
	 * and mapY from it replace the fields before any check.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
         if (intent != null) {
	        	cityId = intent.getStringExtra("CityId");
	        	city = intent.getStringExtra("CityName");
	        	mapX = intent.getStringExtra("mapX");
	        	mapY = intent.getStringExtra("mapY");
	        	// Only a nonempty CityId updates the title and the saved preferences.
	        	if(cityId!=null && !cityId.equals("") ){
	        		txtTitle.setText(city+"券券");
	        		setSharedPreferenceValue("TicketCity", city);
	        		setSharedPreferenceValue("TicketCityId", cityId);
	        		// With coordinates the list reloads now. Without them the city name goes to
	        		// forward geocoding, and onGetGeoCodeResult stores the centre point and
	        		// reloads.
	        		if(mapX != null && !mapX.equals("")){
	        			setSharedPreferenceValue("TicketCityMapX", mapX);
	        			setSharedPreferenceValue("TicketCityMapY", mapY);
	        			LoadData();
	        		}
		        	else{
		        		// A new geocoder replaces any that InitLocation made, with this activity
		        		// again as its listener.
		        		mSearch = GeoCoder.newInstance();
	        	        mSearch.setOnGetGeoCodeResultListener(this);
	        	        mSearch.geocode(new GeoCodeOption()
	        	                .city(city)
	        	                .address(city));     
		        	}
	        	}

        }
	}
   
    public class MyListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation( BDLocation location) {
			// CommonUtil.isLocated decides whether a fix is usable. Each usable fix starts a
			// reverse geocode and saves the coordinates. The local mapX and mapY shadow the
			// fields, so only the preferences change, and nearest first picks them up later.
			if (CommonUtil.isLocated(location)){
	            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());

			      // 反Geo搜索
			      mSearch.reverseGeoCode(new ReverseGeoCodeOption()
			              .location(ptCenter));
	            
	            //保存经纬度
	        	String mapX=""+location.getLatitude();
	        	String mapY=""+location.getLongitude();
	    		setSharedPreferenceValue("TicketCityMapX",mapX);
	    		setSharedPreferenceValue("TicketCityMapY",mapY);
            }
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
    }
	 /**
	  * Created in InitLocation or onActivityResult; both register this activity for the results.
	  */
	 private GeoCoder mSearch = null;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed forward geocode shows a toast asking the user to choose the city again, and the
		// list is not reloaded.
		if (result == null || result.error != ERRORNO.NO_ERROR) {
			Toast.makeText(mActivity, "定位失败，请重新选择城市", Toast.LENGTH_LONG).show();
			return;
		}
        // Unlike the location callback, this writes the fields too, so the reload sends the city
        // centre's coordinates.
        mapX=""+result.getLocation().latitude;
    	mapY=""+result.getLocation().longitude;
		setSharedPreferenceValue("TicketCityMapX",mapX);
		setSharedPreferenceValue("TicketCityMapY",mapY);
		LoadData();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null && result.getAddressDetail() != null) {
		    String cityName = result.getAddressDetail().city;
		    if(cityName!=null&&!cityName.equals("")){
		    	String address = result.getAddress();
		    	// Three place names found in the full address override the city name. Otherwise
		    	// the last character is dropped; for example, a four-character name keeps its
		    	// first three.
		    	if(address.contains("宜兴")) cityName ="宜兴";
		    	else if(address.contains("靖江")) cityName ="靖江";
		    	else if(address.contains("昆山")) cityName ="昆山";
		    	else cityName = cityName.substring(0, cityName.length()-1);
		    	//查出cityId
		    	cityId = dbHelper.queryCityId(cityName);
		    	// Only a name that the local database maps to an id becomes the current city and
		    	// triggers a reload.
		    	if(cityId!=null&&!cityId.equals("")){
		    		txtTitle.setText(cityName+"券券");
		    		setSharedPreferenceValue("TicketCity", cityName);
		    		setSharedPreferenceValue("TicketCityId", cityId);
		    		LoadData();
		    	}
		    	// The city field takes the name even when no id was found; then the location
		    	// client is stopped, ending the repeated fixes from InitLocation, where both the
		    	// client and this reverse-geocode listener are set up.
		    	city = cityName;
		    	mLocClient.stop();
		    }
        }
	}
    
}
