/*
 * Shows a paged list of merchant shops fetched from the server, filtered by category or project,
 * by area or district, and sorted by one of two orders, each chosen from a popup menu. Each popup
 * click stores its choice in selection fields, copies them into the request fields areaId,
 * districtId and categoryId, resets pageIndex to 1 and calls LoadData. LoadData starts
 * LoadDataTask with six arguments whose order must match the indexes read in doInBackground. The
 * task replaces or appends adapter rows and steps pageIndex back when a page fails. The three
 * popups reuse the same layout, list, window and categorys fields, and static cur_pos fields on
 * the adapters keep the chosen row between openings.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.adapter.SelectMenuMctAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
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
 * Serves as its own listener for shop taps and for the pull-to-refresh and load-more callbacks of
 * the XListView.
 */
public class SelectMenuMctList extends BaseActivity
implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = "SelectMenuMctList";
	private Activity mActivity = this;

	private XListView listview;
	private SelectMenuMctAdapter mAdapter;
	private TextView txt,text_category,tv_city,tv_price;
	private LinearLayout ly_search;
	private FrameLayout category,ofcity,ofprice;

	/**
	 * Page to request, starting at 1. The task reads it when doInBackground runs, not when
	 * LoadData is called.
	 */
	private int pageIndex = 1;
	private LinearLayout layout;

	/**
	 * cityId, areaId, districtId, categoryId and the map coordinates are the values sent with the
	 * next request; an empty string is sent when no filter is chosen.
	 */
	private String cityId = "";
	private String areaId = "";
	private String districtId = "";
	private String categoryId = "";
	private String mapX = "";
	private String mapY = "";
	private PopupWindow mPopWin;
	private ListView rootList;
	private ListView childList;
	/**
	 * Area picked in the city popup; null means the whole city.
	 */
	private Category selectArea;
	/**
	 * Category and project codes picked in the category popup; they reach the request only when
	 * copied into categoryId.
	 */
	private String selectCategory = "", selectProject = "";
	private CategoryDBHelper dbHelper;
	/**
	 * Shared list that every popup overwrites with a fresh database result before it builds its
	 * adapter.
	 */
	private List<Category> categorys = new ArrayList<Category>();
	private CategoryListAdapter cla;
	private CityListAdapter cityla;
	private PriceListAdapter pla;
	private List<String> priceList = new ArrayList<String>();  
	private ChildListAdapter childcla;
	private CityChildListAdapter childcity;
	private FrameLayout flChild;
	/**
	 * selectMerchant holds the district code picked in the city popup's child list; selectplace
	 * holds the label last written to a header text view.
	 */
	private String selectMerchant="",selectplace;
	/**
	 * Name of the chosen root category, shown in the header when the child "全部" row is picked.
	 */
	private String selectAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_mct_select_list);
		setTitleColor();
		setBackButtonListener();
		setView();
		cityId = getSharedPreferenceValue("CityId");
		mapX = getSharedPreferenceValue("CityMapX");
		mapY = getSharedPreferenceValue("CityMapY");

		dbHelper = new CategoryDBHelper(this);
		listview = (XListView) findViewById(R.id.listView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);

		mAdapter = new SelectMenuMctAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);

		txt = (TextView)findViewById(R.id.txt_noshop);
		text_category=(TextView) findViewById(R.id.text_category);
		tv_city =(TextView)findViewById(R.id.tv_city);
		tv_price =(TextView)findViewById(R.id.tv_price);
		tv_price.setText("离我最近");
		ly_search =(LinearLayout)findViewById(R.id.ly_search);
		category = (FrameLayout)findViewById(R.id.total_category);
		category.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPopupWindow(ly_search.getWidth(),ly_search.getHeight());
			}
		});
		ofcity = (FrameLayout)findViewById(R.id.ofcity);
		ofcity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCityPopupWindow(ly_search.getWidth(),ly_search.getHeight());
			}
		});
		// Marks row 1 ("离我最近") as the starting sort choice, matching the tv_price text, and row 0
		// ("全城") as the starting area.
		PriceListAdapter.cur_pos=1;
		CityListAdapter.cur_pos=0;
		ofprice = (FrameLayout)findViewById(R.id.ofprice);
		ofprice.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPricePopupWindow(ly_search.getWidth());
			}
		});
		LoadData();
	}

	public void LoadData() {
		// The argument order is cityId, areaId, districtId, categoryId, mapY, mapX, and
		// doInBackground reads them by index 0 to 5.
		new LoadDataTask().execute(cityId, areaId, districtId, categoryId, mapY, mapX);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once; the blocking dialog from LoadDataTask shows progress
		// instead.
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		LoadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Moves to the next page before loading. onPostExecute steps it back if that page fails or
		// comes back empty.
		pageIndex++;
		LoadData();
	}
	private void showPopupWindow(int width,int height) {
		// Reloads root categories from the database, and addAllCategory puts a "全部" row at index
		// 0, so position 0 always means no category filter.
		categorys = dbHelper.queryCategory();
		addAllCategory(categorys);
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList = (ListView)layout.findViewById(R.id.rootcategory);
		cla = new CategoryListAdapter(mActivity,categorys);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();

		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		// Because cur_pos is static and outlives the popup, reopening after a category was picked
		// rebuilds its project list at once.
		if(CategoryListAdapter.cur_pos != 0){
			categorys = dbHelper.queryProject(selectCategory);
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcla = new ChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcla);
			childcla.notifyDataSetChanged();
		}

		// Popup height is two thirds of the search bar height in integer pixels, for example 90
		// becomes 60 and 100 becomes 66.
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category,5,1);
		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category c = (Category) cla.getItem(position);
				selectCategory = c.getCode();
				selectAll = c.getName();
				CategoryListAdapter.cur_pos = position;
				cla.notifyDataSetChanged();
				// Row 0 is the "全部" row with an empty code, so the category and project filters
				// are cleared and the list reloads at once.
				if(position == 0){
					selectCategory = "";
					selectProject = "";
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					text_category.setText("全部");
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					pageIndex = 1;
					LoadData();
				}else {
					selectProject = "";
					categorys = dbHelper.queryProject(selectCategory);
					addAllCategory(categorys);
					flChild.setVisibility(View.VISIBLE);
					childcla = new ChildListAdapter(mActivity, categorys);
					childList.setAdapter(childcla);
					// Clears the child highlight, since the child list now belongs to a new
					// category.
					ChildListAdapter.cur_pos = -1;
					childcla.notifyDataSetChanged();
				}
			}
		});
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category c = (Category) childcla.getItem(position);
				selectProject = c.getCode();
				ChildListAdapter.cur_pos = position;
				childcla.notifyDataSetChanged();
				// Child row 0 is the "全部" row whose code is empty, so selectProject is "" and the
				// check below keeps categoryId at the parent category.
				if(position == 0){
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					text_category.setText(selectAll);
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					pageIndex = 1;
					LoadData();
				}else {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					selectplace = c.getName();
					text_category.setText(selectplace);
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					// A specific project replaces the category code as the filter.
					categoryId = selectProject;
					pageIndex = 1;
					LoadData();
				}
			}
		});
	}
	private void showCityPopupWindow(int width,int height) {
		categorys = dbHelper.queryArea(cityId);
		addAllCity(categorys);
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList = (ListView)layout.findViewById(R.id.rootcategory);
		cityla = new CityListAdapter(mActivity,categorys);
		rootList.setAdapter(cityla);
		cityla.notifyDataSetChanged();

		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		if(CityListAdapter.cur_pos != 0){
			// Relies on selectArea having been set by an earlier root click, since a nonzero
			// cur_pos is only set that way.
			categorys = dbHelper.queryMerchant(selectArea.getCode());
			// Uses addAllCategory, so the district list starts with "全部" while the area list
			// starts with "全城".
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcity = new CityChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcity);
			childcity.notifyDataSetChanged();
		}

		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category,5,1);
		mPopWin.update();
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category c = (Category) cityla.getItem(position);
				selectArea = c;
				CityListAdapter.cur_pos = position;
				cityla.notifyDataSetChanged();
				if(position == 0){
					// Position 0 is the "全城" row. Clearing selectArea and selectMerchant makes
					// areaId and districtId empty below.
					selectArea = null;
					selectMerchant = "";
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					tv_city.setText("全城");
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					pageIndex = 1;
					LoadData();
				}else {
					// Picking another area resets the district and shows that area's districts,
					// reusing the "全部" first row.
					selectMerchant = "";
					categorys = dbHelper.queryMerchant(selectArea.getCode());
					addAllCategory(categorys);
					flChild.setVisibility(View.VISIBLE);
					childcity = new CityChildListAdapter(mActivity, categorys);
					childList.setAdapter(childcity);
					// Clears the district highlight because the child list was rebuilt.
					CityChildListAdapter.cur_pos = -1;
					childcity.notifyDataSetChanged();
				}
			}
		});
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category c = (Category) childcity.getItem(position);
				selectMerchant = c.getCode();
				CityChildListAdapter.cur_pos = position;
				childcity.notifyDataSetChanged();
				if(position == 0){
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					// District row 0 has an empty code, so only the area filters the list and the
					// header shows the area name.
					selectplace=selectArea.getName();
					tv_city.setText(selectplace);
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					pageIndex = 1;
					LoadData();
				}else {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					selectplace = c.getName();
					tv_city.setText(selectplace);
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					pageIndex = 1;
					LoadData();
				}
			}
		});
	}
	private void showPricePopupWindow(int width) {
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_price, null);
		rootList = (ListView)layout.findViewById(R.id.rootcategory);
		// Cleared each time the popup opens so the two entries are not added again.
		priceList.clear();
		priceList.add("默认排序");
		priceList.add("离我最近");
		pla = new PriceListAdapter(mActivity,priceList);
		rootList.setAdapter(pla);
		pla.notifyDataSetChanged();
		// A height of -2 is the platform's wrap-content value, so the window fits the two rows.
		mPopWin = new PopupWindow(layout, width, -2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(ofprice,5,1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String place = (String) pla.getItem(position);
				PriceListAdapter.cur_pos = position;
				pla.notifyDataSetChanged();
				if (mPopWin != null) {
					mPopWin.dismiss();
				}
				// Row 0, "默认排序", clears the coordinates so the request carries empty map values.
				if(position == 0){
					selectplace=place;
					tv_price.setText(selectplace);
					mapX = "";
					mapY = "";
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					pageIndex = 1;
					LoadData();
				}else if (position == 1) {
					selectplace=place;
					tv_price.setText(selectplace);
					areaId = selectArea == null ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if (selectProject != null && selectProject.length() > 0) {
						categoryId = selectProject;
					}
					mapX = getSharedPreferenceValue("CityMapX");
					mapY = getSharedPreferenceValue("CityMapY");
					pageIndex = 1;
					LoadData();
				}
			}
		});
	}
	/**
	 * Inserts an empty-code "全部" entry at index 0 of the list passed in, which changes the
	 * caller's list in place.
	 */
	private void addAllCategory(List<Category> categorys) {
		Category category = new Category();
		category.setCode("");
		category.setName("全部");
		categorys.add(0,category);
	}
	/**
	 * Same as addAllCategory but labels the first entry "全城" for the area list.
	 */
	private void addAllCity(List<Category> categorys) {
		Category category = new Category();
		category.setCode("");
		category.setName("全城");
		categorys.add(0,category);
	}
	/**
	 * 商户数据加载异步任务
	 * 
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String title = mActivity.getString(R.string.message_title_tip);
			String message = mActivity.getString(R.string.message_wait_load_data);
			// Shows a blocking wait dialog; onPostExecute dismisses it whatever the outcome.
			AlertDialogUtil.showAlertDialog(mActivity, title, message);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the post throws or the reply is not valid JSON; onPostExecute treats
			// null as a failed page.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// Pages hold 10 shops, and pageIndex selects which block of 10 is returned.
				NameValuePair pageSize = new BasicNameValuePair("pageSize", "10");
				NameValuePair page = new BasicNameValuePair("pageIndex", String.valueOf(pageIndex));
				NameValuePair keyword = new BasicNameValuePair("keyword","");
				NameValuePair city = new BasicNameValuePair("CityID", params[0]);
				NameValuePair area = new BasicNameValuePair("AreaID", params[1]);
				NameValuePair merchant = new BasicNameValuePair("DistrictID", params[2]);
				NameValuePair category = new BasicNameValuePair("ClassID", params[3]);
				NameValuePair mapX = new BasicNameValuePair("MapX", params[4]);
				NameValuePair mapY = new BasicNameValuePair("MapY", params[5]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/GetMerchantShopCloudMenuList.ashx", uid, pageSize, page, keyword,city,area,merchant,category,mapX,mapY);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == response) {
				// Steps the page back so the next pull asks for the same page again, for example a
				// failed page 3 returns the index to 2, but never goes below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray MerchantList = response.getJSONArray("MsList");
						// The first page replaces the adapter's rows; later pages are appended.
						if (pageIndex == 1) {
							// An empty first page hides the list, shows the "no shop" text and
							// returns before the list is enabled again below, so it stays disabled
							// until a later first page has rows.
							if (null == MerchantList || MerchantList.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								txt.setVisibility(View.VISIBLE);
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								txt.setVisibility(View.GONE);
								mAdapter.setDatas(MerchantList);
							}
						} else {
							if (null == MerchantList || MerchantList.length() == 0) {
								// An empty later page steps back so the index stays on the last
								// page that had rows.
								pageIndex--;
							} else {
								mAdapter.addDatas(MerchantList);
							}
						}
						// Load-more stays on only when a page has more than one row, for example
						// 10 rows keeps it on and a single row turns it off.
						if (MerchantList.length() > 1) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);
						}
						listview.setEnabled(true);
					} else {
						// A reply with a false status is treated like a failed page, and the
						// server's msg text is shown.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					// Missing keys or wrong types in the reply also step the page back, and the
					// parser's message is shown.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The tapped list position is one higher than its adapter index, so row 1 maps to item
			// 0.
			JSONObject mct = (JSONObject) mAdapter.getItem(position - 1);
			// Stores the shop logo in shared preferences before opening the menu screen.
			setSharedPreferenceValue(Constants.CARD_LOGO,mct.getString("Logo"));//获存数据
			NameValuePair  shopId = new BasicNameValuePair("shopId",mct.getString("MerchantShopID"));
			NameValuePair  MenId = new BasicNameValuePair("shanghuId",mct.getString("MerchantID"));
			// Passes the shop ID and merchant ID to ActivityCloudMenuMain as shopId and shanghuId.
			IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class,shopId,MenId);
		} catch (JSONException e) {

			ToastUtil.showLongToast(mActivity,e.getMessage());
		}

	}
}
