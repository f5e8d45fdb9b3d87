/*
 * Lets the user tick one or more shops from a JSON array passed in the "itemArray" extra. Each
 * row's checkbox adds or removes that shop's name and MerchantShopID in two parallel lists. Save
 * joins both lists into comma-separated strings and returns them with result code 100.
 */
package com.example.huihui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectShop extends BaseActivity {
	private static String TAG = "SelectShop";
	private ListView listView;
	private MyListAdapter listAdapter;
	
	private JSONArray items = new JSONArray();
	private Button btnSave;
	private String shopNames="";
	private String shopIds = "";
	/**
	 * Kept in step with shopId: both lists are added to and removed from together in the checkbox
	 * listener.
	 */
	private List<String> shopName = new ArrayList<String>();
	private List<String> shopId = new ArrayList<String>();
	private TextView  txtTitle ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_shop);
		setTitleColor();
		setBackButtonListener();
		setView();

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		
		//取intent
		Intent intent = getIntent();
		String itemArray = intent.getStringExtra("itemArray");
		
		// 加载店铺数据
		txtTitle.setText("请选择所属店铺");
		// If the extra is missing or is not a JSON array, the error is logged and items stays
		// empty, so no rows are shown.
		try {
			items = new JSONArray(itemArray);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		listAdapter.notifyDataSetChanged();
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(shopName==null || shopName.size()==0){
					showLongToast("请先选择所属店铺");
				}else{
					// Builds the comma-joined strings with no trailing comma; for example, names
					// [A, B] and ids [3, 7] give "A,B" and "3,7".
					for(int i=0;i<shopName.size();i++){
						if(i+1 < shopName.size()){
							shopNames += shopName.get(i)+",";
							shopIds += shopId.get(i)+",";
						}else{
							shopNames += shopName.get(i);
							shopIds += shopId.get(i);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("ShopName", shopNames.toString());
					intent.putExtra("ShopId", shopIds.toString());
					setResult(100, intent);
					finish();
				}
			}
			
		});

	}
	
	private class MyListAdapter extends BaseAdapter {
		
		private Context context;
		
		private MyListAdapter(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the element cannot be read, with the error logged.
			Object o = null;
			try {
				o = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				final JSONObject item = items.getJSONObject(position);
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(R.layout.search_shop_item, null);
				}

				LinearLayout lv_shop = (LinearLayout)convertView.findViewById(R.id.lv_shop);
				final CheckBox isselected = (CheckBox)convertView.findViewById(R.id.isselected);
				TextView textView = (TextView) convertView.findViewById(R.id.text1);
				textView.setText(item.getString("ShopName"));
				// The listener is cleared first so that setting the state of a recycled checkbox
				// does not fire the previous row's listener and change the selection lists.
				isselected.setOnCheckedChangeListener(null);
				// The checked state comes from the selection list, not from the view, so it stays
				// correct when rows are recycled.
				isselected.setChecked(shopId.contains(item.getString("MerchantShopID")));
				
				isselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		            @Override  
		            public void onCheckedChanged(CompoundButton buttonView,  
		                    boolean isChecked) {  
		                try {
		                	if(isChecked == true){
		                		shopName.add(item.getString("ShopName"));
		                    	shopId.add(item.getString("MerchantShopID"));
		                	}else{
		                		// Removal is by value and only when the lists are non-empty;
		                		// remove deletes the first equal entry.
		                		if(shopName==null || shopName.size()==0 || shopId==null || shopId.size()==0){							
		    					}else{
		    						shopName.remove(item.getString("ShopName"));
			                    	shopId.remove(item.getString("MerchantShopID"));
		    					}        		                	
		                	}
						} catch (JSONException e) {
							Log.e(TAG, "", e);
						}
		            }  
		        }); 
				
				// Tapping anywhere on the row flips the checkbox, which goes through the same
				// listener that updates the lists.
				lv_shop.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(isselected.isChecked() == false){
							isselected.setChecked(true);
						}else{
							isselected.setChecked(false);
						}
					}
					
				});
				
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
		
	}
}
