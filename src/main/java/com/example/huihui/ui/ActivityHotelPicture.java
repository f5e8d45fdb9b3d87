/*
 * Shows a grid of hotel pictures described by a JSON array string from the "picList" extra, and
 * opens HotelPhoto on the tapped picture. onCreate parses that string into pictureList, which the
 * inner adapter reads for its count, its items and each cell's "Url" field. On every getView call,
 * each cell's width is set from the screen width, and the image load is handed to ImageManager2
 * with a placeholder.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotelPicture extends BaseActivity{
	private Activity mActivity = this;
	private GridView gridView;
	private CategoryAdapter mAdapter;
	private JSONArray pictureList;
	private String picList;
	/**
	 * Log tag used by the adapter when a picture entry cannot be read.
	 */
	private static String TAG = "ActivityHotelInfo";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_picture);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		// The raw string is kept so it can be forwarded unchanged to HotelPhoto along with the
		// tapped index.
		picList = getIntent().getStringExtra("picList");
		try {
			pictureList = new JSONArray(picList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gridView = (GridView)findViewById(R.id.listview_item_gridview);
		mAdapter = new CategoryAdapter();
		gridView.setAdapter(mAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mActivity, HotelPhoto.class);
				// The grid position is also the index into the JSON array, so HotelPhoto receives
				// both the whole list and which entry to show.
				intent.putExtra("ID", position);
				intent.putExtra("picList", picList);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
	}
	public class CategoryAdapter extends BaseAdapter {
		
		public int getCount() {
			return pictureList.length();
		}
		public Object getItem(int position) {
			Object obj = null;
			try {
				// Returns null when get throws, for example for an index outside the array.
				obj = pictureList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, final ViewGroup parent) {
			try {
				JSONObject item = pictureList.getJSONObject(position);
				ViewHolder holder = null;
			
				// A new cell is inflated only when there is no view to recycle. The holder stored
				// as its tag saves repeating findViewById for reused cells.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.activity_hotel_pic_item, null, false);
					holder.ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);   
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int widthPixels = dm.widthPixels;
				
				// The cast requires the image's parent in activity_hotel_pic_item to be a
				// LinearLayout, otherwise it throws ClassCastException.
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.ivPicture.getLayoutParams(); //取图片控件当前的布局参数 
				// Sizes four thumbnails per row, with a margin that depends on the screen width. A
				// 320 px screen gives (320-35)/4 = 71, and a 1080 px screen gives (1080-150)/4 =
				// 232 after integer division.
				if(widthPixels <= 320){
					linearParams.width = (widthPixels - 35)/4;// 按屏幕宽度设置图片宽度 
				}else{
					linearParams.width = (widthPixels - 150)/4;// 按屏幕宽度设置图片宽度 
				}
				
				holder.ivPicture.setLayoutParams(linearParams); //使设置好的布局参数应用到图片控件 
				holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// A missing "Url" key throws JSONException, which skips the image load for this
				// cell and is only logged.
				String imageUrl = item.getString("Url");
				holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivPicture, imageUrl,
					R.mipmap.invite_reg_no_photo);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			
			return convertView;
		}
		private class ViewHolder {
			ImageView ivPicture;
		}
	}
}
