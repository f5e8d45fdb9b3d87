/*
 * Shows a list of plain strings as category rows, hides each row's child icon, and gives a light
 * gray background to the row whose index equals the static cur_pos.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PriceListAdapter extends BaseAdapter {
	private Context context;
	private List<String> itemList = new ArrayList<String>();
	/**
	 * Static, so a single highlighted index is shared by every instance. The value -1 matches no
	 * row.
	 */
	public static int cur_pos = -1;

	public PriceListAdapter(Context context, List<String> item) {
		this.context = context;
		// Keeps the caller's list, which replaces the empty ArrayList from the field initializer.
		this.itemList = item;
	}

	private class Datalist {
		public TextView mNameTextView;
		public ImageView mImage;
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();
		String name = itemList.get(pos);
		// A new row is inflated on every call, so the gray background set for cur_pos never
		// carries over to another position.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		data.mNameTextView = (TextView) convertView.findViewById(R.id.name);
		data.mImage = (ImageView) convertView.findViewById(R.id.haschild);
		data.mNameTextView.setText(name);
		data.mImage.setVisibility(View.GONE);
		if (pos == cur_pos) {
			convertView.setBackgroundColor(Color.LTGRAY);
		}
		return convertView;
	}

}
