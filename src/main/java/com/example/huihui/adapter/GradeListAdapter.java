package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import java.util.List;

/**
 * 会员卡等级名称列表（选择等级的弹窗）
 */
public class GradeListAdapter extends BaseAdapter {
	private Context context;
	private List<String> itemList;

	public GradeListAdapter(Context context, List<String> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int pos) {
		return itemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_name_text, null);
			name = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(itemList.get(pos));
		return convertView;
	}
}
