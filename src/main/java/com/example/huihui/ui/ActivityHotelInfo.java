/*
 * Shows a hotel's description and its list of services, both passed in through the launching
 * intent. onCreate parses the serviceList extra into serviceDesList before the adapter is
 * attached, because every CategoryAdapter call reads that shared array. The description goes into
 * a TextView. The services fill a non-scrolling grid, with one cell per array element showing its
 * DescriptiveText at a width computed from the screen width.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.pic.NoScrollGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelInfo extends BaseActivity {
	
	private TextView hotelInfo;
	private NoScrollGridView gridView;
	private CategoryAdapter mAdapter;
	private Activity mActivity= this;	
	private JSONArray serviceDesList;//服务数组
	private String hotelDetail;//酒店描述
	private String serviceList;//服务列表
	private static String TAG="ActivityHotelInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_info);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		hotelDetail=getIntent().getStringExtra("hotelDetail");//获取酒店描述
		serviceList=getIntent().getStringExtra("serviceList");//获取服务列表json字符串
		try {
			// A parse failure is only printed, and the rest of onCreate still runs.
			serviceDesList=new JSONArray(serviceList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		hotelInfo=(TextView)findViewById(R.id.hotelInfo);
		// The leading spaces act as a first-line indent for the description.
		hotelInfo.setText("        "+hotelDetail);
		
		gridView=(NoScrollGridView)findViewById(R.id.listview_item_gridview);
		mAdapter=new CategoryAdapter();
		gridView.setAdapter(mAdapter);
		
	}
	
	//注册一个内部类
	public class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One grid cell per element of the parsed service array.
			return serviceDesList.length();
		}
		
		
		@Override
		public Object getItem(int position) {
			Object obj=null;
			try {
				// Returns the raw array element, or null when the position cannot be read as JSON.
				obj = serviceDesList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = null;		
				// All binding sits in this one try block, so an element that is not a JSONObject
				// is logged and the rest of the binding is skipped.
				try {
					item = serviceDesList.getJSONObject(position);				
				
			ViewHolder holder = null;
			// The TextView is inflated and looked up once per new cell; recycled cells fetch it
			// back through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(	mActivity).inflate(
						R.layout.activity_hotel_info_item, null, false);
				holder.service=(TextView)convertView.findViewById(R.id.txtSheshi);//服务

				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			/* 屏幕宽度 */
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm=new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm); 
			int screenWidth=dm.widthPixels;
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.service.getLayoutParams(); //取控件textView当前的布局参数
			// Four cells per row. Screens up to 320 px wide use (width-35)/4, so 320 gives 71.
			// Wider screens use (width-150)/4, so 1080 gives 232. Both use integer division.
			if (screenWidth<=320) {
				linearParams.width =(screenWidth-35)/4;
			}else {
				linearParams.width =(screenWidth-150)/4;
			}
			
			
			holder.service.setLayoutParams(linearParams); //使设置好的布局参数应用到控件


			//需要每个条目，绑定实体数据
			holder.service.setText(item.getString("DescriptiveText"));
			
					
			
				} catch (JSONException e) {
					Log.e(TAG, "", e);					
				}
			
			
			return convertView;
		}


		/**
		 * Caches the service TextView so recycled cells skip findViewById.
		 */
		private class ViewHolder {
			TextView service;
		}
	}

}
