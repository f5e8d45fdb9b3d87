/*
 * Shows a paged list of cards the signed-in member can receive and lets the user filter it by
 * category, area and sort order before opening one card. Each filter popup writes the chosen codes
 * into the shared areaId, districtId and categoryId fields and then calls LoadData, which restarts
 * at page 1. LoadDataTask posts those fields, the page number and a fixed page size of 20, then
 * either replaces the adapter's rows (page 1) or appends to them. Pull-to-refresh and load-more on
 * the XListView drive the same task, and pageIndex is stepped back whenever a later page fails or
 * comes back empty.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.example.huihui.adapter.SelectVIPCardAdapter;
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

public class SelectVIPCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private static String TAG = "SelectVIPCardListActivity";
	private Activity mActivity = this;
	private TextView txtTitle;
	private XListView listview;
	private SelectVIPCardAdapter mAdapter;
	/**
	 * Page number sent as pageIndex; it is 1-based and is rolled back by onPostExecute when a page
	 * after the first fails, so that load-more can retry the same page.
	 */
	private int pageIndex = 1;// 当前页标
	/**
	 * Filter values actually sent to the server; the popups copy their selections into these just
	 * before each LoadData call. An empty string means no filter on that field.
	 */
	private String cityId = "",city="",areaId="",districtId="",categoryId="";
	private String mapX="",mapY="";
	private TextView txt,text_category,tv_city,tv_price;
	private LinearLayout layout,ly_search;
	private ListView rootList, childList;
	private PopupWindow mPopWin;
	private FrameLayout category,flChild,ofcity,ofprice;
	/**
	 * Name of the first-level category last tapped, used as the header label when the "all" child
	 * row is chosen.
	 */
	private String selectAll;

	private CityListAdapter cityla;
	private ChildListAdapter childcla;
	private PriceListAdapter pla;
	private CategoryListAdapter cla;
	private CityChildListAdapter childcity;

	/**
	 * Area picked in the area popup; null means the whole city, and areaId is then sent as "".
	 */
	private Category selectArea;
	private String selectplace;
	/**
	 * Reused by each popup for the list it is showing, so it holds whichever category, area or
	 * merchant rows were loaded last.
	 */
	private List<Category> categorys = new ArrayList<Category>();
	private List<String> priceList = new ArrayList<String>();

	private String selectMerchant = "";
	private CategoryDBHelper dbHelper;
	/**
	 * Code of the chosen first-level category, and selectProject below holds the chosen
	 * second-level code. When selectProject is non-empty it takes priority and is sent as
	 * categoryId.
	 */
	private String selectCategory = "";
	private String selectProject = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_select_list);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		// The city comes from saved preferences and is not changed anywhere in this screen.
		cityId = getSharedPreferenceValue("CityId");
		dbHelper = new CategoryDBHelper(this);

		listview = (XListView) findViewById(R.id.listView);
		listview.setPullLoadEnable(true);// 允许上拉加载
		listview.setPullRefreshEnable(true);// 允许下拉刷新
		mAdapter = new SelectVIPCardAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);

		txt = (TextView) findViewById(R.id.txt_noshop);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		text_category = (TextView) findViewById(R.id.text_category);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_price = (TextView) findViewById(R.id.tv_price);
		ly_search = (LinearLayout) findViewById(R.id.ly_search);
		category = (FrameLayout) findViewById(R.id.total_category);
		category.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupWindow(ly_search.getWidth(), ly_search.getHeight());
			}
		});
		ofcity = (FrameLayout) findViewById(R.id.ofcity);
		ofcity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCityPopupWindow(ly_search.getWidth(), ly_search.getHeight());
			}
		});
		// The adapters' cur_pos highlight fields are static, so they are reset here to show the
		// first entry as selected. CategoryListAdapter.cur_pos is not reset, so its second-level
		// list can reappear on the next opening.
		PriceListAdapter.cur_pos = 0;
		CityListAdapter.cur_pos = 0;
		ofprice = (FrameLayout) findViewById(R.id.ofprice);
		ofprice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showPricePopupWindow(ly_search.getWidth());
			}
		});
	}

	public void LoadData() {
		// Any filter change starts again at the first page, so the server result replaces the list
		// rather than being appended to it.
		pageIndex = 1;
		LoadDataTask task = new LoadDataTask();
		task.execute(cityId,areaId,districtId,categoryId,mapY,mapX);
	}
	@Override
	public void onResume(){
		// Runs on every resume, including the first, so the list is refetched each time the screen
		// comes back to the front.
		LoadData();
		super.onResume();
	}
	@Override
	public void onRefresh() {
		// The refresh header is closed right away; the wait dialog raised by LoadDataTask is what
		// shows progress.
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		LoadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// pageIndex is advanced before the request. If the page fails or comes back empty,
		// onPostExecute decrements it again, so for example a failed page 3 leaves the index at 2.
		pageIndex++;
		// The six values are read by position in doInBackground, so this order decides which
		// request field each value fills.
		new LoadDataTask().execute(cityId,areaId,districtId,categoryId,mapY,mapX);
	}

	/**
	 * 适配全部分类
	 */
	private void showPopupWindow(final int width, final int height) {
		// The rows are read from the local database each time, with an "all" row at index 0, so
		// list position 0 always means no category filter.
		categorys = dbHelper.queryCategory();
		addAllCategory(categorys);
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		cla = new CategoryListAdapter(mActivity, categorys);
		rootList.setAdapter(cla);
		cla.notifyDataSetChanged();

		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		// A non-zero highlight position means a first-level category is already chosen, so its
		// second-level list is reloaded using the saved selectCategory.
		if (CategoryListAdapter.cur_pos != 0) {
			categorys = dbHelper.queryProject(selectCategory);
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcla = new ChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcla);
			childcla.notifyDataSetChanged();
		}

		// The popup is as wide as the search bar and two thirds of its height. Passing true makes
		// it focusable, and the background drawable lets a tap outside close it.
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final Category category = (Category) cla.getItem(position);
				selectCategory = category.getCode();
				selectAll = category.getName();
				CategoryListAdapter.cur_pos = position;
				cla.notifyDataSetChanged();

				// Row 0 is the "all" row: both category levels are cleared and the list reloads
				// with no class filter, but the area and merchant filters are kept.
				if (position == 0) {
					selectCategory = "";
					selectProject = "";
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					text_category.setText("全部");
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					LoadData();
				} else {
					// A new first-level choice clears any earlier project. The child list is
					// rebuilt for this category and its highlight is set to -1 so that no child
					// row starts selected.
					selectProject = "";
					categorys = dbHelper.queryProject(selectCategory);

					addAllCategory(categorys);
					// 加载二级分类
					flChild.setVisibility(View.VISIBLE);
					childcla = new ChildListAdapter(mActivity, categorys);
					childList.setAdapter(childcla);
					ChildListAdapter.cur_pos=-1;
					childcla.notifyDataSetChanged();
				}
			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final Category category = (Category) childcla.getItem(position);
				selectProject = category.getCode();
				ChildListAdapter.cur_pos = position;
				childcla.notifyDataSetChanged();
				// Child row 0 is the "all" entry of the chosen first-level category, so the filter
				// falls back to selectCategory, because selectProject was just set to that row's
				// empty code.
				if (position == 0) {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					text_category.setText(selectAll);
					

					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					LoadData();
				} else {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					selectplace = category.getName();
					text_category.setText(selectplace);
		
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					// A specific child row filters by its own project code alone.
					categoryId = selectProject;
					LoadData();
				}
			}
		});
	}

	/**
	 * 适配全部区域
	 */
	private void showCityPopupWindow(final int width, final int height) {
		// Areas for the stored city, with a "whole city" row inserted at index 0.
		categorys = dbHelper.queryArea(cityId);
		addAllCity(categorys);
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		cityla = new CityListAdapter(mActivity, categorys);
		rootList.setAdapter(cityla);
		cityla.notifyDataSetChanged();

		flChild = (FrameLayout) layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		flChild.setVisibility(View.INVISIBLE);
		// An area other than row 0 was chosen earlier, so its merchant list is shown again using
		// the selectArea kept from that choice.
		if (CityListAdapter.cur_pos != 0) {
			categorys = dbHelper.queryMerchant(selectArea.getCode());
			addAllCategory(categorys);
			flChild.setVisibility(View.VISIBLE);
			childcity = new CityChildListAdapter(mActivity, categorys);
			childList.setAdapter(childcity);
			childcity.notifyDataSetChanged();

		}
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(category, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final Category category = (Category) cityla.getItem(position);
				selectArea = category;
				CityListAdapter.cur_pos = position;
				cityla.notifyDataSetChanged();

				// "Whole city" clears the area and merchant filters but keeps whichever category
				// filter is current.
				if (position == 0) {
					selectArea = null;
					selectMerchant = "";
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					tv_city.setText("全城");
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					LoadData();
				} else {
					// Picking an area clears the earlier merchant choice and loads that area's
					// merchants into the child list, with no child row highlighted.
					selectMerchant = "";
					categorys = dbHelper.queryMerchant(selectArea.getCode());
					addAllCategory(categorys);
					flChild.setVisibility(View.VISIBLE);
					childcity = new CityChildListAdapter(mActivity, categorys);
					childList.setAdapter(childcity);
					CityChildListAdapter.cur_pos=-1;
					childcity.notifyDataSetChanged();
				}
			}
		});

		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final Category category = (Category) childcity.getItem(position);
				selectMerchant = category.getCode();
				CityChildListAdapter.cur_pos = position;
				childcity.notifyDataSetChanged();
				// Child row 0 is the "all" entry with an empty code, so only the area filter
				// applies and the label shows the area name.
				if (position == 0) {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}

					selectplace = selectArea.getName();
					tv_city.setText(selectplace);
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					LoadData();
				} else {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}

					selectplace = category.getName();

					tv_city.setText(selectplace);
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					LoadData();
				}
			}
		});
	}

	/**
	 * 适配默认排序,离我最近
	 */
	private void showPricePopupWindow(final int width) {
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_price, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		// The list is rebuilt on each opening, so it always holds exactly the two sort options.
		priceList.clear();
		priceList.add("默认排序");
		priceList.add("离我最近");
		pla = new PriceListAdapter(mActivity, priceList);
		rootList.setAdapter(pla);
		pla.notifyDataSetChanged();

		mPopWin = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(ofprice, 5, 1);
		mPopWin.update();

		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				final String name = (String) pla.getItem(position);
				PriceListAdapter.cur_pos = position;
				pla.notifyDataSetChanged();
				if (mPopWin != null) {
					mPopWin.dismiss();
				}
				// The default sort clears the coordinates, so the request carries empty MapX and
				// MapY values.
				if (position == 0) {
					selectplace = name;
					tv_price.setText(selectplace);
					mapX="";
					mapY="";
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					LoadData();
				} else if (position == 1) {
					selectplace = name;
					tv_price.setText(selectplace);
					areaId = (selectArea == null) ? "" : selectArea.getCode();
					districtId = selectMerchant;
					categoryId = selectCategory;
					if(selectProject!= null&& selectProject.length()>0)
					{
						categoryId = selectProject;
					}
					// The "nearest to me" option sends the saved city coordinates; they stay set
					// for later loads until the default sort is chosen again.
					mapX=getSharedPreferenceValue("CityMapX");
					mapY=getSharedPreferenceValue("CityMapY");
					LoadData();
				}
			}
		});
	}

	/**
	 * Inserts a row with an empty code at index 0 of the given list, so the adapters show it first
	 * and its code clears the filter when sent.
	 */
	private void addAllCategory(List<Category> categorys) {
		Category category = new Category();
		category.setCode("");
		category.setName("全部");
		categorys.add(0, category);
	}

	/**
	 * Same as addAllCategory but labelled "whole city", used only for the top-level area list.
	 */
	private void addAllCity(List<Category> categorys) {
		Category category = new Category();
		category.setCode("");
		category.setName("全城");
		categorys.add(0, category);
	}

	/**
	 * Fetches one page of cards for the current filters, showing a wait dialog while it runs. Any
	 * failure in the background step leaves the result null.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 弹出提示框
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
							mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// The member id is read from preferences for each request.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				// A fixed page size of 20; the check on CardsList.length() in onPostExecute
				// depends on this same number.
				NameValuePair pageSize = new BasicNameValuePair("pageSize", "20");
				NameValuePair page = new BasicNameValuePair("pageIndex", String.valueOf(pageIndex));
				NameValuePair keyword = new BasicNameValuePair("keyword", "");
				NameValuePair city = new BasicNameValuePair("cityId", params[0]);
				NameValuePair area = new BasicNameValuePair("areaId", params[1]);
				NameValuePair merchant = new BasicNameValuePair("districtId", params[2]);
				NameValuePair category = new BasicNameValuePair("classId", params[3]);
				NameValuePair mapX = new BasicNameValuePair("MapX", params[4]);
				NameValuePair mapY = new BasicNameValuePair("MapY", params[5]);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/CanReceiveCards.ashx", uid, pageSize,
						page, keyword, city, area, merchant, category, mapX, mapY);
				// Any exception, whether from the network or from parsing, is logged and leaves
				// response null, which onPostExecute shows as a generic error toast.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// On failure, a page after the first is given back so that the next load-more asks for
			// it again. Page 1 never goes below 1.
			if (response == null) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray CardsList = response.getJSONArray("CardsList");
						// Page 1 replaces the adapter contents; later pages append to them.
						if (pageIndex == 1) {
							// An empty first page hides the list, shows the no-results text and
							// turns off load-more, then returns early, so setEnabled(true) below
							// is skipped.
							if (CardsList == null || CardsList.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								txt.setVisibility(View.VISIBLE);
								return;
							}
							listview.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
							mAdapter.setDatas(CardsList);
						} else {
							// An empty later page adds nothing and undoes the increment made in
							// onLoadMore.
							if (CardsList == null || CardsList.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(CardsList);
							}
						}
						// A full page of 20 suggests more rows may exist, so load-more stays
						// enabled. A shorter page, for example 7 rows, turns it off.
						if (CardsList.length() == 20) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);
						}
						listview.setEnabled(true);
					} else {
						// A false status keeps the current rows, rolls back a later page and shows
						// the server's msg text.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// ListView选项的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is offset by one against the adapter index, so tapping position 1
		// opens adapter item 0. The card's JSON is passed to the detail screen as a string extra
		// named "card".
		JSONObject card = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair Card = new BasicNameValuePair("card", card.toString());
		IntentUtil.pushActivityAndValues(mActivity, SelectVIPCardDetail.class, Card);
	}
}
