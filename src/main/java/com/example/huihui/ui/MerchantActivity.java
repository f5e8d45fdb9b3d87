/*
 * Shows a pull-to-refresh list of merchant shops, filtered by category, area and sort order. The
 * filter choices come from local category tables, and the shops are fetched from the server in
 * pages. Loading runs in two phases over one shared pageIndex. First, LoadDataTopTask fetches
 * pinned shops page by page until the server reports IsLastPage; it then records topPages and
 * hands off to LoadDataTask, which requests ordinary shops at pageIndex minus topPages and appends
 * them. The three popups only write selection codes into areaId, districtId, categoryId and
 * mapX/mapY, set page to 1 and call loadData, so every filter change restarts from the first
 * pinned page.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.CategoryListAdapter;
import com.example.huihui.adapter.ChildListAdapter;
import com.example.huihui.adapter.CityChildListAdapter;
import com.example.huihui.adapter.CityListAdapter;
import com.example.huihui.adapter.MerchantAdapter;
import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.chat.activity.BaiduMapActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own list listener: tapping a row opens that shop, and pull gestures drive
 * onRefresh and onLoadMore.
 */
public class MerchantActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private static String TAG = MerchantActivity.class.getSimpleName();
	
	private Activity mActivity;

	private XListView listview;

	private MerchantAdapter mAdapter;

	/**
	 * Holds the latest pinned page from LoadDataTopTask. LoadDataTask reads it again so pinned
	 * shops stay ahead of ordinary ones when it rebuilds page one.
	 */
	private JSONArray merchantTopShop;
	private JSONObject merchantShop;
	private Button btnRecome;
	private Button btnjoin;
	/**
	 * One-based page counter shared by both load tasks. Load-more raises it before a request, and
	 * failures or empty pages step it back, so the next pull retries the same page.
	 */
	private int pageIndex;
	private TextView txt;
	private FrameLayout category;
	private TextView text_category;
	private PopupWindow mPopWin;
	private LinearLayout layout;
	private ListView rootList;
	//品类分类
	private CategoryListAdapter cla;
	private PriceListAdapter pla;
	//二级品类分类
	private CityChildListAdapter childcity;
	private ChildListAdapter childcla;
	private CityListAdapter cityla;
	private CategoryDBHelper dbHelper;
	private FrameLayout flChild;
	private ListView childList;
	private LinearLayout ly_search;
	private FrameLayout ofcity;
	private TextView tv_city;
	private FrameLayout ofprice;
	private TextView tv_price;
	/**
	 * Area row chosen in the city popup. Null stands for the whole city and turns into an empty
	 * areaId.
	 */
	private Category selectArea;
	/**
	 * Name of the chosen top category, shown on the header when the child list's "all" row is
	 * picked.
	 */
	private String selectAll;
	
	/**
	 * Filter values sent to the server. An empty string means no filter on that field.
	 */
	private String cityId = "";
	private String areaId = "";
	private String districtId = "";	
	private String categoryId = "";
	private String MctName = "";
	private String mapX="";
	private String mapY = "";
	/**
	 * Every filter handler here sets this to 1 before calling loadData, which sends loadData down
	 * its restart branch.
	 */
	private int page=1;
	/**
	 * Last IsLastPage flag from the pinned endpoint. While it is false, further pages come from
	 * LoadDataTopTask; after that they come from LoadDataTask.
	 */
	private Boolean IsLastPage = false;
	private int topPages;//置顶数据所占的页数，不置顶数据从其后一页起算
	/**
	 * Scratch list reused by both popups. Each opening or root click overwrites it with fresh
	 * query results plus an "all" row at index 0.
	 */
	private List<Category> categorys = new ArrayList<Category>();
	private List<String> priceList = new ArrayList<String>();

	/**
	 * District code picked in the city popup's child list, sent as districtId.
	 */
	private String selectMerchant = "";
	private String selectCategory = "";
	/**
	 * Child category code. When non-empty it replaces selectCategory as categoryId.
	 */
	private String selectProject = "";
	private String selectplace;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop);
		this.mActivity = this;
		pageIndex = 1;
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		// The coordinates start filled from preferences, so the first request carries the saved
		// city position, matching the "nearest" option highlighted below.
		cityId = this.getSharedPreferenceValue("CityId");
		mapX = this.getSharedPreferenceValue("CityMapX");
		mapY = this.getSharedPreferenceValue("CityMapY");
		dbHelper = new CategoryDBHelper(MerchantActivity.this);
		listview = (XListView) this.findViewById(R.id.listView);
		// Both pull directions start enabled; LoadDataTask turns pull-load off when the search
		// finds nothing at all.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MerchantAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		txt = (TextView) this.findViewById(R.id.txt_noshop);
		text_category = (TextView) this.findViewById(R.id.text_category);
		tv_city = (TextView) this.findViewById(R.id.tv_city);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
	
			
		ly_search = (LinearLayout) findViewById(R.id.ly_search);

		category = (FrameLayout) findViewById(R.id.total_category);
		category.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				// Popups are sized from the search bar, so they span its full width.
				showPopupWindow(ly_search.getWidth(),ly_search.getHeight());				
			}
		
		});
		ofcity = (FrameLayout) findViewById(R.id.ofcity);
		ofcity.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				showCityPopupWindow(ly_search.getWidth(),ly_search.getHeight());				
			}
		
		});
		// The adapters keep the highlighted row in static fields, which outlive this activity, so
		// they are reset here. Sorting starts on index 1 ("nearest") and the city list on its "all
		// city" row.
		PriceListAdapter.cur_pos = 1;
		CityListAdapter.cur_pos = 0;
		ofprice = (FrameLayout) findViewById(R.id.ofprice);
		ofprice.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				showPricePopupWindow(ly_search.getWidth());				
			}
		
		});
		
		loadData();
	
	}
	
	/**
	 * Chooses which endpoint serves the next page. With page at 1, as every caller here leaves it,
	 * pageIndex resets and pinned shops load from the start. The other branches advance pageIndex
	 * the same way onLoadMore does.
	 */
	public void loadData() {
		if(page == 1){
			pageIndex = 1;
			LoadTopData();

		}else if(pageIndex != 1){
			pageIndex = pageIndex + 1;
			if(IsLastPage == false){
				LoadTopData();
			}else{			
				LoadData();
			}
		}else{
			LoadTopData();
		}	
	}
	
	public void LoadTopData() {
		// The order of these seven values must match the params indexes read in
		// LoadDataTopTask.doInBackground.
		new LoadDataTopTask().execute(cityId, areaId, districtId,categoryId,mapY,mapX,MctName);
	}

	public void LoadData() {
		// LoadDataTask opens no wait dialog of its own, so it is shown here and closed in that
		// task's onPostExecute.
		AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		new LoadDataTask().execute(cityId, areaId, districtId, categoryId ,mapY,mapX,MctName);
			
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The refresh indicator stops at once rather than when the data arrives; the wait dialog
		// shown by the task covers the request instead.
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		LoadTopData();		
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// pageIndex is raised before the request, and the task lowers it again on failure or an
		// empty page. Example: at pageIndex 2 with IsLastPage true and topPages 1, this asks
		// LoadDataTask for pageIndex 3, which is sent as ordinary page 2.
		pageIndex = pageIndex + 1;
		if(IsLastPage == false){
			LoadTopData();
		}else{
			LoadData();
		}
	}
	/**
	 * Builds the two-level category popup: the "all" row plus top categories on the left and, once
	 * a category is chosen, its projects on the right. Reopening shows the earlier choice again,
	 * because the static cur_pos still points at it and selectCategory still holds its code.
	 */
	private void showPopupWindow(int W,int H) {
		categorys = dbHelper.queryCategory();
		addAllCategory(categorys);
		
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList=(ListView) layout.findViewById(R.id.rootcategory);
		cla = new CategoryListAdapter(mActivity, categorys);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();
		
		flChild = (FrameLayout)layout.findViewById(R.id.child_lay);
		childList =(ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		// A non-zero cur_pos means a real category was picked earlier, so its child list is
		// rebuilt and shown straight away.
		if(CategoryListAdapter.cur_pos!=0){
			categorys = dbHelper.queryProject(selectCategory);
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcla = new ChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcla);
			childcla.notifyDataSetChanged();
		} 
		// The height is two thirds of H in integer math; for example, H of 90 gives 60.
		mPopWin = new PopupWindow(layout, W, H*2/3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category, 5, 1);
		mPopWin.update();
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {
				
					Category category = (Category)cla.getItem(position);
					selectCategory = category.getCode();
					selectAll =category.getName();
					CategoryListAdapter.cur_pos = position;
					cla.notifyDataSetChanged();
					// Row 0 is the inserted "all" row, so the category and project filters are
					// dropped and the list reloads right away.
					if(position == 0){
						selectCategory = "";
						selectProject = "";
						if(mPopWin!=null)mPopWin.dismiss();
						text_category.setText("全部");
						// areaId and districtId are rebuilt from the current place choice, so
						// changing the category keeps the place filter.
						areaId = selectArea==null?"":selectArea.getCode();
						districtId = selectMerchant;
						categoryId = selectCategory;
						page =1;
						
						loadData();	
					}else{
						// A real category only opens its child list; nothing reloads until a child
						// row is picked.
						selectProject="";
						categorys = dbHelper.queryProject(selectCategory);
						addAllCategory(categorys);
						
						flChild.setVisibility(View.VISIBLE);
						childcla= new ChildListAdapter(mActivity,categorys);
						childList.setAdapter(childcla);
						// Setting -1 leaves no child row highlighted for the new list.
						ChildListAdapter.cur_pos=-1;
						childcla.notifyDataSetChanged();
					}
				}
	   });
		
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Category category = (Category)childcla.getItem(position);
				selectProject = category.getCode();
				ChildListAdapter.cur_pos = position;	
				childcla.notifyDataSetChanged();
				// Child row 0 is the "all" row, whose code is empty, so selectProject ends up
				// empty. The filter then falls back to the parent category, and the header shows
				// the parent's name.
				if(position==0){

					if(mPopWin!=null)mPopWin.dismiss();
					
					text_category.setText(selectAll);
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!=null&&selectProject.length()>0){
						categoryId = selectProject;
					}
					page =1;
					
					loadData();
				}else{
					
					if(mPopWin!=null)mPopWin.dismiss();
					selectplace = category.getName();
					
					text_category.setText(selectplace);
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					// A specific project becomes the category filter on its own.
					categoryId = selectProject;
					page =1;
					loadData();
				}
			}
	   });
	}
	
	/**
	 * Builds the same two-level layout for places: areas of the current city with an "all city"
	 * row, then the districts of the chosen area. Like the category popup, it drops below the
	 * category header.
	 */
	private void showCityPopupWindow(int W,int H) {
		categorys = dbHelper.queryArea(cityId);
		addAllCity(categorys);
		
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList=(ListView) layout.findViewById(R.id.rootcategory);
		cityla = new CityListAdapter(mActivity, categorys);
		rootList.setAdapter(cityla);
		cityla.notifyDataSetChanged();
		
		flChild = (FrameLayout)layout.findViewById(R.id.child_lay);
		childList =(ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		// This branch is reached only when a root click has set a non-zero cur_pos, which also
		// sets selectArea to a non-null row.
		if(CityListAdapter.cur_pos!=0){
			categorys = dbHelper.queryMerchant(selectArea.getCode());
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcity = new CityChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcity);
			childcity.notifyDataSetChanged();
		} 
		mPopWin = new PopupWindow(layout, W, H*2/3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category, 5, 1);
		mPopWin.update();
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {
					Category category = (Category)cityla.getItem(position);
					selectArea = category;
					CityListAdapter.cur_pos = position;
					cityla.notifyDataSetChanged();
					// "All city" clears both the area and the district, while keeping the current
					// category or project filter.
					if(position == 0){
						selectArea = null;
						selectMerchant = "";
						if(mPopWin!=null)mPopWin.dismiss();
						tv_city.setText("全城");
						areaId = selectArea==null?"":selectArea.getCode();
						districtId = selectMerchant;
						categoryId = selectCategory;
						if(selectProject!=null&&selectProject.length()>0){
							categoryId = selectProject;
						}
						page =1;
						
						loadData();	
					}else{
						// Choosing an area clears any district, so districtId stays empty until a
						// child row is picked.
						selectMerchant ="";
						categorys = dbHelper.queryMerchant(selectArea.getCode());
						addAllCategory(categorys);
						
						flChild.setVisibility(View.VISIBLE);
						childcity= new CityChildListAdapter(mActivity,categorys);
						childList.setAdapter(childcity);
						CityChildListAdapter.cur_pos=-1;
						childcity.notifyDataSetChanged();
					}
				}
	   });
		
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				Category category = (Category)childcity.getItem(position);
				selectMerchant = category.getCode();
				CityChildListAdapter.cur_pos = position;	
				childcity.notifyDataSetChanged();
				// Child row 0 is the "all" row with an empty code, so districtId is cleared and
				// the header shows the area's name.
				if(position==0){

					if(mPopWin!=null)mPopWin.dismiss();
					
					selectplace =selectArea.getName();
					tv_city.setText(selectplace);
	
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!=null&&selectProject.length()>0){
						categoryId = selectProject;
					}
					page =1;
					
					loadData();
				}else{
					
					if(mPopWin!=null)mPopWin.dismiss();
					selectplace = category.getName();
					tv_city.setText(selectplace);
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					// The category part of the request keeps the chosen project if there is one,
					// and otherwise the chosen category.
					categoryId = selectCategory;
					if(selectProject!=null&&selectProject.length()>0){
						categoryId = selectProject;
					}
					page =1;
					loadData();
				}
			}
	   });
	}
	
	/**
	 * 排序方式选择
	 */
	private void showPricePopupWindow(int W) {
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_price, null);
		rootList=(ListView) layout.findViewById(R.id.rootcategory);
		
		// The two options are rebuilt on each opening, so repeated openings do not stack duplicate
		// rows.
		priceList.clear();
		priceList.add("默认排序");
		priceList.add("离我最近");
		
		pla = new PriceListAdapter(mActivity, priceList);
		rootList.setAdapter(pla);
		pla.notifyDataSetChanged();
		
		// -2 is the WRAP_CONTENT layout value, so the popup is only as tall as its rows.
		mPopWin = new PopupWindow(layout, W, -2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(ofprice, 5, 1);
		mPopWin.update();
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				String price = (String) pla.getItem(position);
				PriceListAdapter.cur_pos = position;
				pla.notifyDataSetChanged();
				
				if(mPopWin!=null)mPopWin.dismiss();
				// The default order sends empty coordinates, leaving the ordering to the server.
				if(position == 0){
					selectplace = price;
					tv_price.setText(selectplace);
					mapX="";
					mapY=""; //默认排序
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!=null&&selectProject.length()>0){
						categoryId = selectProject;
					}
					page =1;
					loadData();
				}else if(position == 1){
					
					selectplace = price;
					tv_price.setText(selectplace);
					areaId = selectArea==null?"":selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!=null&&selectProject.length()>0){
						categoryId = selectProject;
					}
					// Nearest-first reloads the saved city coordinates, since the default option
					// may have emptied them.
					mapX = getSharedPreferenceValue("CityMapX");
					mapY = getSharedPreferenceValue("CityMapY");
					page =1;
					loadData();
				}
				
			}
	   });
	}
	
	/**
	 * Inserts the "all" row at index 0 with an empty code. Every popup handler relies on position
	 * 0 being this row and on its empty code clearing that filter.
	 */
	private void addAllCategory(List<Category> categorys){
		Category category = new Category();
		category.setCode("");
		category.setName("全部");
		categorys.add(0, category);
	}
	/**
	 * Same as addAllCategory, but labelled for the area list.
	 */
	private void addAllCity(List<Category> categorys){
		Category category = new Category();
		category.setCode("");
		category.setName("全城");
		categorys.add(0, category);
	}
	
	/**
	 * Routes the call through a confirmation dialog before anything is dialled.
	 */
	public void callPhone(String phone){
		this.dialog(phone);
	}
	
	public void openMapActivity(JSONObject jsonObject){
		try {
			// MapY is read as latitude and MapX as longitude; the address extra is always sent
			// empty.
			double latitude = Double.parseDouble(jsonObject.getString("MapY"));
			double longitude = Double.parseDouble(jsonObject.getString("MapX"));
			String address = "";
			Intent intent = new Intent(mActivity,BaiduMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			mActivity.startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void interested(JSONObject json){
		// The string argument is not read; the shop comes from the JSON object given to the task.
		new InterestedTask(json).execute("");
	}

	/**
	 * Fetches one page of pinned shops for the current pageIndex, taking params in LoadTopData's
	 * order.
	 */
	private class LoadDataTopTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resJsonObj = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				//以下是自定义参数
				NameValuePair pageIndexParam = new BasicNameValuePair("pageIndex",String.valueOf(pageIndex));
				NameValuePair cityIdParam = new BasicNameValuePair("cityId",params[0]);//cityId
				NameValuePair areaIdParam = new BasicNameValuePair("areaId",params[1]);//areaId
				NameValuePair districtIdParam = new BasicNameValuePair("districtId",params[2]);//商圈parentCode
				NameValuePair categoryIdParam = new BasicNameValuePair("categoryId",params[3]);//商家品牌
				NameValuePair mapYParam = new BasicNameValuePair("mapY",params[4]);
				NameValuePair mapXParam = new BasicNameValuePair("mapX",params[5]);
				NameValuePair allNameParam = new BasicNameValuePair("allName",params[6]);//名字

				
				// memberid and the server key come first, followed by the paging and filter
				// fields.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantListTop_1_0.ashx", uid, key, pageIndexParam, cityIdParam, areaIdParam, districtIdParam, categoryIdParam,mapYParam,mapXParam,allNameParam);

				resJsonObj = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return resJsonObj;
		}

		@Override
		protected void onPostExecute(final JSONObject resultObj) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (resultObj == null) {
				// Stepping pageIndex back keeps the next load-more on the page that failed; page 1
				// is never lowered.
				if(pageIndex > 1){pageIndex -=1;}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {

				try {
					if (resultObj.getBoolean("status")) {
						merchantTopShop = resultObj.getJSONArray("merchantShop");
						IsLastPage = resultObj.getBoolean("IsLastPage");
						// Page one replaces the list contents, while later pages append.
						if(pageIndex == 1){
							if(merchantTopShop != null && merchantTopShop.length() != 0){
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								mAdapter.setDatas(merchantTopShop);
							}else{
								mAdapter.clearData();
							}
						}else{
							if(merchantTopShop != null && merchantTopShop.length() != 0){
								mAdapter.addDatas(merchantTopShop);
							}else{
								// An empty later page undoes the increment made by load-more.
								pageIndex=pageIndex-1;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
		//加载不置顶数据			
						if(IsLastPage ==true){
							topPages = pageIndex - 1;
							// Only four values are passed, matching the params indexes 0 to 3 that
							// LoadDataTask reads.
							new LoadDataTask().execute(cityId, areaId, districtId, categoryId );
						}
					} else {
						if(pageIndex > 1){pageIndex -=1;}
						ToastUtil.showLongToast(mActivity, resultObj.getString("msg"));
					}
				} catch (JSONException e) {
					if(pageIndex > 1){pageIndex -=1;}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Fetches ordinary shops, using a page number counted from where the pinned pages ended.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resJsonObj = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				//以下是自定义参数
				NameValuePair pageIndexParam = new BasicNameValuePair("pageIndex",String.valueOf(pageIndex - topPages));
				NameValuePair cityIdParam = new BasicNameValuePair("cityId",params[0]);//cityId
				NameValuePair areaIdParam = new BasicNameValuePair("areaId",params[1]);//areaId
				NameValuePair districtIdParam = new BasicNameValuePair("districtId",params[2]);//商圈parentCode
				NameValuePair categoryIdParam = new BasicNameValuePair("categoryId",params[3]);//商家品牌

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantList_1_0.ashx", uid, key, pageIndexParam, cityIdParam, areaIdParam, districtIdParam, categoryIdParam);

				resJsonObj = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return resJsonObj;
		}

		@Override
		protected void onPostExecute(final JSONObject resultObj) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (resultObj == null) {
				if(pageIndex > 1){pageIndex -=1;}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {

				try {
					if (resultObj.getBoolean("status")) {
						JSONArray merchantShop = resultObj.getJSONArray("merchantShop");
						// On page one the whole list is rebuilt, with the pinned shops first.
						if(pageIndex == 1){
							if(merchantShop != null && merchantShop.length() != 0){
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								// merchantTopShop is the last pinned page received; it is put back
								// ahead of the ordinary shops added next.
								mAdapter.setDatas(merchantTopShop);
								mAdapter.addDatas(merchantShop);
							}else{
								// With neither pinned nor ordinary shops, the empty notice
								// replaces the list and load-more is disabled; the return skips
								// the re-enabling below.
								if(merchantTopShop==null || merchantTopShop.length() == 0){
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								txt.setVisibility(View.VISIBLE);
								return;
								}else{
									listview.setVisibility(View.VISIBLE);
									txt.setVisibility(View.GONE);
									mAdapter.setDatas(merchantTopShop);
									return;
								}
							}
						}else{
							if(merchantShop != null && merchantShop.length() != 0){
								mAdapter.addDatas(merchantShop);
							}else{
								pageIndex=pageIndex-1;
							}
						}
						// The list and load-more are re-enabled after any successful page, undoing
						// the disabled state left by an earlier empty search.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if(pageIndex > 1){pageIndex -=1;}
						ToastUtil.showLongToast(mActivity, resultObj.getString("msg"));
					}
				} catch (JSONException e) {
					if(pageIndex > 1){pageIndex -=1;}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 呼叫对方
	 */
	protected void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您确定要拨打电话？");
		builder.setTitle("提示");
	
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL starts the call directly with the given number and needs the
				// CALL_PHONE permission.
				Uri uri = Uri.parse("tel:"+phone);
				Intent localIntent = new Intent(Intent.ACTION_CALL, uri);
				mActivity.startActivity(localIntent);
				mActivity.overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// List positions are one ahead of adapter indexes, so position 1 maps to the adapter's
			// first shop.
			merchantShop = (JSONObject)mAdapter.getItem(position-1);
				BasicNameValuePair merchantShopIdParam = new BasicNameValuePair("merchantShopId", merchantShop.getString("MerchantShopId"));
				// The shop id and infokey "0" are passed as extras to MctChatActivity.
				BasicNameValuePair infokeyParam = new BasicNameValuePair("infokey", "0");
				IntentUtil.pushActivityAndValues(mActivity, MctChatActivity.class, merchantShopIdParam,infokeyParam);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts an "interested" mark for one shop. On success it raises the count locally instead of
	 * reloading the list.
	 */
	private class InterestedTask extends AsyncTask<String, Integer, JSONObject> {
		private JSONObject item;
		private InterestedTask(JSONObject jsonObject) {
			this.item = jsonObject;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject resJsonObj = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				//以下是自定义参数
				NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId",item.getString("MerchantShopId"));


				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantShopInterested.ashx", uid, key, merchantShopId);

				resJsonObj = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return resJsonObj;
		}

		@Override
		protected void onPostExecute(final JSONObject resultObj) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (resultObj == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {

				try {
					if (resultObj.getBoolean("status")) {
						
						int interestedCount = item.getInt("InterestedCount");
						// The item JSON object is changed in place, then notifyDataSetChanged asks
						// the list to redraw its rows.
						item.put("InterestedCount", interestedCount+1);
						MerchantActivity.this.mAdapter.notifyDataSetChanged();
					} else {
					
						ToastUtil.showLongToast(mActivity, resultObj.getString("msg"));
						
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
