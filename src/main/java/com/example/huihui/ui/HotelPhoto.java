package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.control.CustomViewPager;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 酒店图片大图浏览：从点击的第 ID 张开始，左右滑动切换，点击图片返回
 */
public class HotelPhoto extends BaseActivity {
	private Activity mActivity = this;
	private JSONArray pictureList;
	private TextView txtIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_photo_page);
		setTitleColor();
		setBackButtonListener();
		setView();

		int position = getIntent().getIntExtra("ID", 0);
		try {
			pictureList = new JSONArray(getIntent().getStringExtra("picList"));
		} catch (JSONException e) {
			pictureList = new JSONArray();
			e.printStackTrace();
		}
		txtIndex = (TextView) findViewById(R.id.txtIndex);
		CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				txtIndex.setText((index + 1) + "/" + pictureList.length());
			}
		});
		viewPager.setCurrentItem(position);
		txtIndex.setText((position + 1) + "/" + pictureList.length());
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictureList.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mActivity);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			try {
				ImageManager2.from(mActivity).displayImage(iv, pictureList.getJSONObject(position).getString("Url"),
						R.mipmap.invite_reg_no_photo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
