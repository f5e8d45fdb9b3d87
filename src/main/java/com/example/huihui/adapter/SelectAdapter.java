/*
 * Lists CarType entries as rows with the insurance name followed by "保险" and a radio button,
 * checking only the row whose position equals the num given at construction.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.redhorse.CarType;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
	private String type;
	private Context context;
	private List<CarType> itemList = new ArrayList<CarType>();

	private int num;
	
	
	public SelectAdapter(Context context, List<CarType> item,int num) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show up once the list is
		// refreshed.
		this.itemList = item;
		this.num=num;
	}

	

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();
		final CarType category = itemList.get(position);
			
			// A new row is inflated on every call and convertView is ignored, so no holder tag is
			// stored.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_item, null);
			data.mNameTextView=(TextView)convertView.findViewById(R.id.name);
			data.mImage=(RadioButton)convertView.findViewById(R.id.check_box);
		
			data.mNameTextView.setText(category.getInsuranceName()+"保险");
			// num is fixed when the adapter is built; a value outside 0..size-1, such as -1,
			// leaves every button unchecked.
			if(num==position){
			data.mImage.setChecked(true);
			}else{
				data.mImage.setChecked(false);
			}
		
		return convertView;
	}

	private class Datalist {
		public TextView mNameTextView;
		public RadioButton mImage;
		public TextView carname;
		public LinearLayout car_layout;
		

	}

}
