package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.redhorse.CarType;
import com.example.huihui.ui.R;

import java.util.List;

/**
 * 单选列表（左右两级选择用）：显示名称，选中的一行高亮
 */
public class SingleCheckedListAdapter extends BaseAdapter {
	private static final int COLOR_CHECKED = 0xFFFFFFFF;
	private static final int COLOR_NORMAL = 0xFFF2F2F2;

	private Context mContext;
	private List<CarType> mList;
	private int mCheckedPosition = -1;
	private View mCheckedView;

	public SingleCheckedListAdapter(Context context, List<CarType> list) {
		this.mContext = context;
		this.mList = list;
	}

	/** 换一组数据，清除选中 */
	public void setData(List<CarType> list) {
		mList = list;
		mCheckedPosition = -1;
		mCheckedView = null;
		notifyDataSetChanged();
	}

	public void setCheckedPosition(int position) {
		mCheckedPosition = position;
	}

	/** 点中的行立即高亮，上一个选中的行恢复 */
	public void setCheckedView(View view) {
		if (mCheckedView != null) {
			mCheckedView.setBackgroundColor(COLOR_NORMAL);
		}
		mCheckedView = view;
		view.setBackgroundColor(COLOR_CHECKED);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name_text, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name_text);
		name.setText(mList.get(position).getName());
		if (position == mCheckedPosition) {
			convertView.setBackgroundColor(COLOR_CHECKED);
			mCheckedView = convertView;
		} else {
			convertView.setBackgroundColor(COLOR_NORMAL);
		}
		return convertView;
	}
}
