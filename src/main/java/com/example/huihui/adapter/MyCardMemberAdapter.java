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
 * 会员卡的会员列表，按拼音首字母分组
 */
public class MyCardMemberAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<SortModel> list = new ArrayList<SortModel>();

	public MyCardMemberAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setDatas(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 搜索过滤后刷新列表 */
	public void updateListView(List<SortModel> list) {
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
		SortModel member = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_card_member, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.member_catalog);
			holder.photo = (ImageView) convertView.findViewById(R.id.member_photo);
			holder.name = (TextView) convertView.findViewById(R.id.member_name);
			holder.grade = (TextView) convertView.findViewById(R.id.member_grade);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每组的第一个显示首字母
		if (position == getPositionForSection(member.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(member.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(member.getRealName() + "（" + member.getNickName() + "）");
		holder.grade.setText(member.getGradeName());
		ImageManager2.from(mActivity).displayImage(holder.photo, member.getPhotoUrl(), R.mipmap.invite_reg_no_photo);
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
		ImageView photo;
		TextView name;
		TextView grade;
	}
}
