package com.example.huihui.adapter;

import android.app.Activity;

import com.example.huihui.sortlistview.SortAdapter;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.ui.R;

/**
 * 车品牌列表：车标和品牌名，按拼音首字母分组
 */
public class CarBrandAdapter extends SortAdapter {

	public CarBrandAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected int rowLayout() {
		return R.layout.item_car_brand;
	}

	@Override
	protected String name(SortModel brand) {
		return brand.getName();
	}

	@Override
	protected String photo(SortModel brand) {
		return brand.getCheBiao();
	}

	@Override
	protected int defaultPhoto() {
		return R.mipmap.nocar;
	}
}
