package com.example.huihui.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的列表（好友等）：每组第一行显示字母，每行显示头像和姓名。
 */
public class SortAdapter extends BaseAdapter {

	private final Context mContext;
	private List<SortModel> list = new ArrayList<SortModel>();

	public SortAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/** 换上新的（已排序的）数据并刷新列表 */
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(rowLayout(), null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sort_catalog);
			viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.sort_photo);
			viewHolder.tvName = (TextView) view.findViewById(R.id.sort_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该组的第一行显示首字母
		if (position == getPositionForSection(mContent.getSortLetters().charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(name(mContent));
		ImageManager2.from(mContext).displayImage(viewHolder.ivPhoto, photo(mContent), defaultPhoto());
		return view;
	}

	/** 行布局：含 sort_catalog、sort_photo、sort_name */
	protected int rowLayout() {
		return R.layout.sort_friend_item;
	}

	/** 行上显示的名字 */
	protected String name(SortModel m) {
		return m.getRealName();
	}

	/** 行上图片的地址 */
	protected String photo(SortModel m) {
		return m.getPhotoUrl();
	}

	/** 图片来之前显示的默认图 */
	protected int defaultPhoto() {
		return R.mipmap.invite_reg_no_photo;
	}

	/** 首字母（char值）第一次出现的位置，没有则返回-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView tvLetter;
		ImageView ivPhoto;
		TextView tvName;
	}
}
