/*
 * Search screen with a fixed grid of popular terms and a list of past searches read from a local
 * database. The list header holds the grid and the history caption. The footer holds the clear
 * button and is attached only while history exists. Submitting a term stores it in history if it
 * is new and opens SearchGoodsList with it as svcName; tapping a history row does the same without
 * storing. onResume reloads history and re-syncs the caption and footer.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.adapter.CategoryHistoryAdapter;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品搜索
 */
public class SearchGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static String TAG = SearchGoodsActivity.class.getSimpleName();
	
	private Activity mActivity = this;
	private List<String> categorys = new ArrayList<String>();
	private int type = 0;
	
	private ListView listView;
	private MyListAdapter listAdapter;
	
	private View convertView;
	private View footView;
	private GridView noScrollgridview;
	private CategoryHistoryAdapter maAdapter;
	//输入框
	private EditText etGoodsName;
	private TextView txtSearchHistory;
	private Button btnSearch;
	private Button btnDelete;
	
	private CategoryDBHelper dbHelper;
	private List<String> hisNames;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		
		setTitleColor();
		dbHelper = new CategoryDBHelper(this);
		hisNames = dbHelper.queryHisData();
		// Header and footer are inflated without a parent and attached to the ListView later; the
		// header is added before setAdapter, which older platform versions require.
		convertView = LayoutInflater.from(this).inflate(R.layout.activity_search_top, null);
		footView = LayoutInflater.from(this).inflate(R.layout.activity_search_foot, null);
		setBackButtonListener();
		setView();
		
		//热门搜索
		categorys.add("酸菜鱼");
		// These popular terms are hard-coded, and CategoryHistoryAdapter is given this list, so
		// later changes to it need maAdapter.notifyDataSetChanged.
		categorys.add("火锅");
		categorys.add("自助餐");
		categorys.add("酒店");
		categorys.add("蛋糕");
		categorys.add("电影");
		noScrollgridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
		maAdapter = new CategoryHistoryAdapter(mActivity, categorys);
		noScrollgridview.setAdapter(maAdapter);
		
		//历史记录
		txtSearchHistory = (TextView)convertView.findViewById(R.id.txtSearchHistory);
		btnDelete = (Button)footView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// hisNames is replaced by a new query result. The adapter reads the field
				// directly, so notifyDataSetChanged is enough to show the emptied list.
				dbHelper.deleteHis();
				hisNames = dbHelper.queryHisData();
				listAdapter.notifyDataSetChanged();
				txtSearchHistory.setVisibility(View.GONE);
				listView.removeFooterView(footView);
			}
		});
		
		//输入框
		etGoodsName = (EditText)findViewById(R.id.etGoodsName);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				String name = etGoodsName.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					showLongToast("请输入搜索内容");
				}else{
					// A term is saved only when queryOneData returns null or an empty string for
					// it, which keeps duplicates out of history. The query runs a second time when
					// the first result is non-null.
					if(dbHelper.queryOneData(name) == null || dbHelper.queryOneData(name).equals("")){
						dbHelper.saveHis(name);
					}
					NameValuePair nvp = new BasicNameValuePair("svcName",name);
					IntentUtil.pushActivityAndValues(mActivity, SearchGoodsList.class, nvp);
				}
			}
		});
		
		listAdapter = new MyListAdapter(this);
		listView = (ListView)findViewById(R.id.listView);
		listView.addHeaderView(convertView);
		listView.setAdapter(listAdapter);
		// The footer is added only when history exists, so the clear button is not shown for an
		// empty history.
		if(hisNames.size()==0){
			txtSearchHistory.setVisibility(View.GONE);
		}else{
			txtSearchHistory.setVisibility(View.VISIBLE);
			listView.addFooterView(footView);
		}
		listView.setOnItemClickListener(this);
		listAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		hisNames = dbHelper.queryHisData();
		if(hisNames.size()==0){
			txtSearchHistory.setVisibility(View.GONE);
		}else{
			txtSearchHistory.setVisibility(View.VISIBLE);
			// Removing before adding leaves a single footer; without it, each resume with history
			// would append another copy.
			listView.removeFooterView(footView);
			listView.addFooterView(footView);
		}
		maAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
		super.onResume();
	}
	static class ViewHolder {
		TextView catalog;
	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return hisNames.size();
		}

		@Override
		public Object getItem(int position) {
			return hisNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// 最新的搜索记录显示在最前
			final String cate = hisNames.get(hisNames.size() -1 -position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate( R.layout.search_goods_item, null);
				viewHolder.catalog = (TextView) view.findViewById(R.id.text1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.catalog.setText(cate);
			// The click handler sits on the TextView rather than onItemClick. It is replaced on
			// each bind, so a recycled row opens the term it currently shows.
			viewHolder.catalog.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0){
					NameValuePair nvp = new BasicNameValuePair("svcName",cate);
					IntentUtil.pushActivityAndValues(mActivity, SearchGoodsList.class, nvp);
				}
			});
			return view;
		}
	}
	
	/**
	 * Left empty; row taps are handled by the listener set on each row's TextView in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
