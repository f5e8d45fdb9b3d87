/*
 * Shows GridInfo titles as selectable buttons styled by each item's isSelect flag; the list passed
 * in is used directly, so a caller that flips flags must call notifyDataSetChanged to restyle the
 * cells.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.widget.GridInfo;

import java.util.ArrayList;
import java.util.List;

public class NewGameRechargeAdapter extends BaseAdapter {

	private List<GridInfo> mList = new ArrayList<GridInfo>();
	private Context mContext;

	public NewGameRechargeAdapter(Context context, List<GridInfo> list) {
		mContext = context;
		// Replaces the initial empty list with the caller's; a null list makes getCount throw
		// NullPointerException.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GridInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolderOne holder = null;
		if (convertView == null) {
			// Inflating against parent without attaching gives the cell the grid's layout params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.newgamerecharge_item, parent, false);
			holder = new ChildHolderOne();
			holder.select_btn = (TextView) convertView
					.findViewById(R.id.select_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolderOne) convertView.getTag();
		}
		GridInfo info = mList.get(position);
		// Both branches set background and text colour, since a recycled cell may still carry the
		// other state.
		if (info.isSelect()) {
			holder.select_btn.setBackgroundResource(R.drawable.bg_btn);
			holder.select_btn.setTextColor(mContext.getResources().getColor(
					R.color.background_blue));
		} else {
			holder.select_btn.setBackgroundResource(R.drawable.bg_btn6);
			holder.select_btn.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		String number = info.getTitle();
		holder.select_btn.setText(number);
		return convertView;
	}

	class ChildHolderOne {
		TextView select_btn;
	}

}
