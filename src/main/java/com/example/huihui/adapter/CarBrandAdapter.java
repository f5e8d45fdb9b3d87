package com.example.huihui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 车品牌列表：车标和品牌名，按拼音首字母分组
 */
public class CarBrandAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<SortModel> list = new ArrayList<SortModel>();

	public CarBrandAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setDatas(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SortModel brand = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_car_brand, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.brand_catalog);
			holder.logo = (ImageView) convertView.findViewById(R.id.brand_logo);
			holder.name = (TextView) convertView.findViewById(R.id.brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每组的第一个显示首字母
		if (position == getPositionForSection(brand.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(brand.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(brand.getName());
		ImageManager2.from(mActivity).displayImage(holder.logo, brand.getCheBiao(), R.mipmap.nocar);
		return convertView;
	}

	/** 首字母第一次出现的位置，没有则为-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView catalog;
		ImageView logo;
		TextView name;
	}
}
