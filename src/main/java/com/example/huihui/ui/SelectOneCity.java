package com.example.huihui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择一个城市：城市取自本地保存的城市表，按拼音首字母分组，右侧字母条快速定位；
 * 选中后以结果码 101 返回 CityId 和 CityName
 */
public class SelectOneCity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MyListAdapter listAdapter;
	private ListView listView;
	private List<SortModel> item = new ArrayList<SortModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_one_city_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		List<Category> categorys = new CategoryDBHelper(this).queryCity();
		for (Category c : categorys) {
			item.add(SortModel.ofCity(c));
		}
		Collections.sort(item, new PinyinComparator());

		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = listAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel model = (SortModel) listAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("CityId", model.getMemberID());
		intent.putExtra("CityName", model.getNickName());
		setResult(101, intent);
		finish();
	}

	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.select_city_item, null);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			SortModel model = item.get(position);
			// 每组第一行显示字母标题
			if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(model.getSortLetters());
			} else {
				catalog.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.cityName)).setText(model.getNickName());
			return convertView;
		}

		/** 首字母为 section 的第一行位置，没有则返回 -1 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < item.size(); i++) {
				if (item.get(i).getSortLetters().charAt(0) == section) {
					return i;
				}
			}
			return -1;
		}
	}
}
