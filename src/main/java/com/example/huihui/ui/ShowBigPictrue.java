/*
 * Shows large pictures in a full-screen pager. onCreate parses the "picList" extra as a JSON
 * array, copies each element's BigImgUrl into picsFormNet, then builds the adapter and jumps to
 * the index from the "position" extra. Each page is a PictrueFragment made from one URL, and
 * clickHelp finishes the activity when it is called with the pager's id.
 */
package com.example.huihui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.huihui.R;
import com.example.huihui.util.ListItemClickHelp;
import com.example.huihui.widget.HackyViewPager;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowBigPictrue extends FragmentActivity {
	private HackyViewPager viewPager;
	private String[] picsFormNet;
	private String url;
	private int position = 0;
	private JSONArray picList;
	/**
	 * Only the pager's id closes the screen; any other which value does nothing.
	 */
	ListItemClickHelp clickHelp = new ListItemClickHelp() {
		@Override
		public void onClick(View item, ViewGroup parent, int position, int which) {
			switch (which) {
				case R.id.viewPager_show_bigPic:
					finish();
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pictrue);
		Intent intent = getIntent();
		// Defaults to 0, the first picture.
		position = intent.getIntExtra("position", 0);
		url = intent.getStringExtra("picList");
		try {
			picList = new JSONArray(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		picsFormNet = new String[picList.length()];
		for(int i = 0; i < picList.length();i++){
			try {
				// An element without BigImgUrl is logged and leaves null at that index.
				picsFormNet[i] = picList.getJSONObject(i).getString("BigImgUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initViewPager();
	}
	
	private void initViewPager() {
		viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic);
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), clickHelp, viewPager);
		viewPager.setAdapter(adapter);
		// Called after setAdapter so the index is checked against the adapter's count.
		viewPager.setCurrentItem(position);
	}
	
	/**
	 * FragmentStatePagerAdapter destroys the fragments of pages that move out of reach and keeps
	 * only their saved state.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private HackyViewPager viewPager;
		private ListItemClickHelp callback;

		public ViewPagerAdapter(FragmentManager fm, ListItemClickHelp click, HackyViewPager view) {
			super(fm);
			callback = click;
			viewPager = view;
		}

		@Override
		public Fragment getItem(int position) {  
			
			// position indexes picsFormNet directly and runs from 0 to getCount() - 1.
			String show_resId = picsFormNet[position];
			return new PictrueFragment(show_resId);
		}
		
		@Override
		public int getCount() {
			return picsFormNet.length;
		}

		/**
		 * Puts a click listener on the whole pager that calls callback with the pager's id, which
		 * clickHelp turns into finish(), then returns the pager itself.
		 */
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			viewPager.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.onClick(convertView, parent, position,
							R.id.viewPager_show_bigPic);
				}
			});
			return viewPager;
		}
	}

}
