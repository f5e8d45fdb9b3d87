/*
 * Offers two ways to book a hotel. One button opens GoodsListActivity with category "10", and the
 * other opens ActivityHotel with a title and a booking page URL, each passed through
 * IntentUtil.pushActivityAndValues as name-value pairs.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.huihui.util.IntentUtil;

import org.apache.http.message.BasicNameValuePair;

public class ActivityHotelType extends BaseActivity{
	private Button btnTuangou;
	private Button btnOnline;
	private Activity mActivity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_type);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		btnTuangou = (Button)findViewById(R.id.btnTuangou);
		btnTuangou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				// The category id is passed as the string "10" under the key "cateId", not as an
				// integer.
				BasicNameValuePair cateId = new BasicNameValuePair("cateId","10");
				IntentUtil.pushActivityAndValues(mActivity, GoodsListActivity.class, cateId);
			}
		});

		btnOnline = (Button)findViewById(R.id.btnOnline);
		btnOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				BasicNameValuePair title = new BasicNameValuePair("title","酒店预订");
				// ActivityHotel receives the page address under the key "url" and its heading
				// under "title".
				BasicNameValuePair url = new BasicNameValuePair("url","http://m.ly.com/hotel/?refid=YOUR_REFID");
				IntentUtil.pushActivityAndValues(mActivity, ActivityHotel.class, title, url);
			}
		});
	}
}
