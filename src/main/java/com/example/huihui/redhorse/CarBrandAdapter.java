package com.example.huihui.redhorse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import java.util.List;

/**
 * 选中品牌后弹出的车型列表
 */
public class CarBrandAdapter extends BaseAdapter {
	private Context context;
	private List<CarType> list;

	public CarBrandAdapter(Context context, List<CarType> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_name_text, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name_text);
		name.setText(list.get(position).getName());
		return convertView;
	}
}
