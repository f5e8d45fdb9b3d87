/*
 * Lets the user set a quantity and pick one value per custom attribute for a single menu item,
 * then merges that choice into the shared order held by ActivityCloudMenuList. The item is read
 * from the intent's menuList JSON string at the index in position. MyListAdapter shows one row per
 * AttributeList entry, and each row's CategoryAdapter grid writes the tapped value into valueList
 * at that row's index. Plus and minus change the shared CloudMenuListAdapter.priceSum at once and
 * count those units in addedNum. Save then adds only the remaining units, and onDestroy takes the
 * counted units back off if the screen closes unsaved.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.adapter.CloudMenuListAdapter;
import com.example.huihui.adapter.MenuClassListAdapter;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCloudMenuCustom extends BaseActivity implements AdapterView.OnItemClickListener {
	private static String TAG = "ActivityCloudMenuCustom";
	private Activity mActivity = this;
	private ListView listView;
	private MyListAdapter listAdapter;// 自定义属性 ListView适配器
	private Button btnSave,btnMinus,btnPlus;
	private EditText menuNumber;
	private TextView menuName;
	private CategoryAdapter maAdapter;
	private int pos = -1;
	private JSONObject  item;
	private JSONArray itemList;
	/**
	 * Rebuilt on every save and written to the item as its new AttrList.
	 */
	private JSONArray attributeList = new JSONArray();
	/**
	 * The chosen value object for each attribute row, indexed by row; rows not yet picked are null
	 * gaps or lie past the end.
	 */
	private JSONArray valueList = new JSONArray();
	private ActivityCloudMenuList  acmList;
	private String menuList, ption;
	private int pt;
	/**
	 * Set when a save finds an AttrList entry whose ValueList matches valueList exactly; while
	 * false, a new entry is appended instead.
	 */
	private Boolean flag=false;
	/**
	 * Can go negative: if the user types 5 and presses minus once, it becomes -1, and a save of 4
	 * then adds 4-(-1)=5 units, netting the 4 ordered.
	 */
	private int addedNum = 0;// 加减按钮已计入总价的数量
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_menu_custom);
		setTitleColor();
		setBackButtonListener();
		setView();

		acmList = ActivityCloudMenuList.getInstance();

		menuList = getIntent().getStringExtra("menuList");
		ption = getIntent().getStringExtra("position");
		// A position extra that is not an integer throws NumberFormatException here.
		pt = Integer.parseInt(ption);
		menuName = (TextView) findViewById(R.id.menuName);

		try {
			// itemList is a fresh parse of the extra string, so changes to item reach
			// acmList.totalList only when save writes them back.
			itemList = new JSONArray(menuList);
			item = itemList.getJSONObject(pt);
			menuName.setText(item.getString("MenuName"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String menuNums = menuNumber.getText().toString().trim();// 获得编辑框中的点餐数量
					if (menuNums.equals("")) {
						menuNums = "0";
					}
					// An empty field counts as 0, so minus on an empty field gives -1 and takes
					// the hide branch.
					int sl = Integer.parseInt(menuNums) - 1;
					// When a decrement would drop below 1, the count becomes 0 and the minus
					// controls hide. Any unit prices the buttons added are taken off the total.
					if (sl < 1) {
						menuNumber.setVisibility(View.GONE);
						btnMinus.setVisibility(View.GONE);
						menuNumber.setText("0");
						// 每种商品只有一个减一
						takeOffAdded();
					} else {
						// Removes one unit price from the shared total, e.g. total 30.0 with price
						// 12.5 becomes 17.5.
						BigDecimal bd1 = new BigDecimal(item.getString("MenuPrice"));
						// The sums run in BigDecimal built from each double's string form, so 0.1
						// plus 0.2 gives 0.3 rather than a binary rounding result, and the result
						// is stored back as a double.
						BigDecimal bd2 = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
						CloudMenuListAdapter.priceSum = (bd2.subtract(bd1)).doubleValue();// 计算总价
						addedNum--;
						acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");// 显示的价格
						menuNumber.setText(sl + "");
					}
					// The bottom bar hides only when the total is exactly zero, not merely when
					// this item's count is zero.
					if (CloudMenuListAdapter.priceSum == 0) {
						acmList.lv_bottom.setVisibility(View.GONE);
					}
					if (sl > 0) {
						item.put("count", 1);// 1 被选中 0 未被选中
						item.put("goodsNum", sl);// 点餐数量
					} else {
						item.put("count", 0);// 1 被选中 0 未被选中
						item.put("goodsNum", 0);// 点餐数量
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Plus always reveals the bottom bar and the minus controls, since the count
					// is at least 1 afterwards.
					acmList.lv_bottom.setVisibility(View.VISIBLE);
					menuNumber.setVisibility(View.VISIBLE);
					btnMinus.setVisibility(View.VISIBLE);
					if (menuNumber.getText().toString().equals("")) {
						menuNumber.setText("0");
					}
					String menuNums = menuNumber.getText().toString().trim();
					// 获得编辑框中的点餐数量
					int sl = Integer.parseInt(menuNums) + 1;
					menuNumber.setText(sl + "");
					// 每种商品只有一个加一
					BigDecimal bd1 = new BigDecimal(item.getString("MenuPrice"));
					BigDecimal bd2 = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
					CloudMenuListAdapter.priceSum = (bd2.add(bd1)).doubleValue();// 计算总价
					addedNum++;
					acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");// 显示的价格
					if (sl > 0) {
						item.put("count", 1);// 1 被选中 0 未被选中
						item.put("goodsNum", sl);// 点餐数量
					} else {
						item.put("count", 0);// 1 被选中 0未被选中
						item.put("goodsNum", 0);// 点餐数量
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Starts from an empty array so entries from an earlier failed save attempt
					// are not carried over.
					attributeList = new JSONArray();
					// The saved copy of this item in totalList, used for the goodsNum and AttrList
					// already ordered.
					JSONObject  object1 = acmList.totalList.getJSONObject(MenuClassListAdapter.cur_pos)
							.getJSONArray("MenuList").getJSONObject(pt);// 得到某下标下的菜单
					Log.d(TAG, "object:" + object1);
					String menuNums = menuNumber.getText().toString().trim();
					if (menuNums.equals("")) {
						menuNums = "0";
					}
					// 获得编辑框中的点餐数量
					int sl = Integer.parseInt(menuNums);					
					// Nothing is added or saved when the count is below 1; the toast is the only
					// effect.
					if(sl<1){
						showLongToast("商品的数量不能为0！");
					}
					else if (item.getJSONArray("AttributeList").length() != valueList.length() || hasUnpickedValue()) {
						showLongToast("请选择自定义参数");
					} else {
						BigDecimal bd1 = new BigDecimal(item.getString("MenuPrice"));
						BigDecimal bd2 = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
						// Only the units plus and minus have not already added are counted:
						// starting from 1 and pressing plus once adds p immediately, and saving 2
						// adds p*(2-1), giving 2p in total.
						CloudMenuListAdapter.priceSum = (bd2.add(bd1.multiply(new BigDecimal(sl - addedNum)))).doubleValue();// 计算总价
						// Cleared so that onDestroy, which also runs after finish, does not take
						// these units back off.
						addedNum = 0;
						acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");// 显示的价格
						item.put("count", 1);// 1 被选中 0 未被选中
						// Adds this selection's count to what was already saved for the item
						// rather than replacing it.
						item.put("goodsNum", object1.getInt("goodsNum") + sl);// 点餐数量
						
						if(object1.getJSONArray("AttrList").length()!=0){
							for(int a1=0;a1<object1.getJSONArray("AttrList").length();a1++){
								JSONArray ary1 = object1.getJSONArray("AttrList").getJSONObject(a1).getJSONArray("ValueList");
								// Choices are compared by their JSON text, so the same values must
								// appear in the same order to match an existing entry.
								if (valueList.toString().equals(ary1.toString())) {
									flag=true;
									JSONObject js = new JSONObject();
									js.put("id", object1.getJSONArray("AttrList").getJSONObject(a1).getInt("id"));
									// A matching combination grows its count by sl instead of
									// becoming a second entry.
									js.put("count", object1.getJSONArray("AttrList").getJSONObject(a1).getInt("count")+sl);
									js.put("ValueList", ary1);
									attributeList.put(js);
								}
								else{
									JSONObject js = new JSONObject();
									js.put("id", object1.getJSONArray("AttrList").getJSONObject(a1).getInt("id"));
									js.put("count", object1.getJSONArray("AttrList").getJSONObject(a1).getInt("count"));
									js.put("ValueList", ary1);
									attributeList.put(js);
								}
							}
							if(flag==false){
								JSONObject js = new JSONObject();
								// New entries are numbered one past the current entry count, e.g.
								// 3 when two entries exist.
								js.put("id", object1.getJSONArray("AttrList").length()+1);
								js.put("count", sl);
								js.put("ValueList", valueList);
								attributeList.put(js);
							}
						}
						else{
							JSONObject js = new JSONObject();
							js.put("id", object1.getJSONArray("AttrList").length()+1);
							js.put("count", sl);
							js.put("ValueList", valueList);
							attributeList.put(js);
						}
						item.put("AttrList", attributeList);
						Log.d(TAG, "item:" + item);
						// item is itemList's own element, so writing it back by pt keeps the other
						// items of the list unchanged.
						itemList.put(pt, item);
						JSONObject itemL = new JSONObject();
						itemL.put("MenuList", itemList);
						// Replaces the category entry at cur_pos with a new object whose only key
						// is MenuList.
						acmList.totalList.put(MenuClassListAdapter.cur_pos, itemL);
						// Both the category list and the item list are refreshed so the new counts
						// show before this screen finishes.
						acmList.cla.notifyDataSetChanged();
						acmList.childcla.setDatas(acmList.totalList
								.getJSONObject(MenuClassListAdapter.cur_pos)
								.getJSONArray("MenuList"));
						acmList.lv_bottom.setVisibility(View.VISIBLE);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		menuNumber = (EditText) findViewById(R.id.menuNumber);
		menuNumber.setText("1");

		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a successful save addedNum is 0, so this runs only when the screen closes with
		// unsaved plus or minus presses.
		if (addedNum != 0) {
			try {
				takeOffAdded();
				if (CloudMenuListAdapter.priceSum == 0) {
					acmList.lv_bottom.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			addedNum = 0;
		}
	}

	/** Takes the unit prices that plus and minus added off the shown total. */
	private void takeOffAdded() throws JSONException {
		BigDecimal bd1 = new BigDecimal(item.getString("MenuPrice"));
		BigDecimal bd2 = new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
		// A negative addedNum adds price back, undoing minus presses that lowered the total.
		CloudMenuListAdapter.priceSum = (bd2.subtract(bd1.multiply(new BigDecimal(addedNum)))).doubleValue();
		addedNum = 0;
		acmList.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");// 显示的价格
	}

	private boolean hasUnpickedValue() {
		for (int i = 0; i < valueList.length(); i++) {
			// JSONArray.put at an index past the end pads the skipped slots with nulls, which
			// isNull reports as unpicked.
			if (valueList.isNull(i)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Lists the item's attributes, one row each with its own grid of selectable values.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			int size = 0;
			try {
				// If the item or its AttributeList cannot be read, the list shows no rows.
				size = itemList.getJSONObject(pt).getJSONArray("AttributeList").length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			Object mListObj = null;
			try {
				mListObj = itemList.getJSONObject(pt).getJSONArray("AttributeList").get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mListObj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			try {
				final JSONObject mListObj = itemList.getJSONObject(pt).getJSONArray("AttributeList")
						.getJSONObject(position);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.activity_order_menu_custom_item, null);
					viewHolder.catalog = (TextView) convertView.findViewById(R.id.txtCategory);
					viewHolder.noScrollgridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.catalog.setText(mListObj.getString("AttributeName"));
				// A new grid adapter is made on every bind, carrying the row index so its clicks
				// write into the matching valueList slot.
				maAdapter = new CategoryAdapter(mActivity,mListObj.getJSONArray("ValueList"), position);
				if (maAdapter != null) {
					viewHolder.noScrollgridview.setAdapter(maAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Shared by both adapters: attribute rows fill catalog and noScrollgridview, value buttons
	 * fill btnCate.
	 */
	static class ViewHolder {
		TextView catalog;
		GridView noScrollgridview;
		Button btnCate;
	}

	/**
	 * Shows one button per value of a single attribute and records the tapped value for that
	 * attribute row.
	 */
	public class CategoryAdapter extends BaseAdapter {
		private JSONArray mList = new JSONArray();
		private Activity mContext;
		private int pst;

		public CategoryAdapter(Activity fruitShop, JSONArray mList,int pos) {
			mContext = fruitShop;
			this.mList = mList;
			pst = pos;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = mList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View contentView,ViewGroup parent) {
			try {
				final JSONObject item = mList.getJSONObject(position);
				ViewHolder vh = null;
				if (contentView == null) {
					vh = new ViewHolder();
					contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_menu_category_item,null, false);
					vh.btnCate = (Button) contentView.findViewById(R.id.btnCate);
					contentView.setTag(vh);
				} else {
					vh = (ViewHolder) contentView.getTag();
				}
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vh.btnCate.getLayoutParams(); // 取按钮当前的布局参数
				// 按屏幕宽度计算按钮宽度，每行三个
				if (width <= 320) {
					linearParams.width = (width - 35) / 3;
				} else {
					linearParams.width = (width - 150) / 3;
				}
				vh.btnCate.setLayoutParams(linearParams); // 使设置好的布局参数应用到按钮
				// Each attribute grid highlights the value stored for its own row in valueList.
				if (valueList.optJSONObject(pst) != null
						&& item.optString("Value").equals(valueList.optJSONObject(pst).optString("Value"))) {
					vh.btnCate.setTextColor(mContext.getResources().getColor(R.color.background_blue));
				} else {
					vh.btnCate.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				vh.btnCate.setText(item.getString("Value"));
				vh.btnCate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Each tap rebuilds the grid so the button colors follow the new
							// choice stored below.
							pos = position;
							notifyDataSetChanged();
							JSONObject  value = new JSONObject();
							// Name and ID come from the attribute row pst, while Value and ValueID
							// come from the tapped button's item.
							value.put("AttributeName",
									itemList.getJSONObject(pt).getJSONArray("AttributeList").getJSONObject(pst).getString("AttributeName"));
							value.put("AttributeID",
									itemList.getJSONObject(pt).getJSONArray("AttributeList").getJSONObject(pst).getString("AttributeID"));
							value.put("Value", item.getString("Value"));
							value.put("ValueID", item.getString("ValueID"));
							Log.d(TAG, "pst:" + pst);
							// Writing by row index replaces any earlier choice for this attribute,
							// so each row holds at most one value.
							valueList.put(pst, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return contentView;
		}
	}
}
