/*
 * Menu screen whose five buttons each open a different order-list activity through
 * IntentUtil.pushActivity.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.huihui.util.IntentUtil;

public class MyOrderType extends BaseActivity {
	/**
	 * Holds this activity so the anonymous listeners can pass it as the source for the push.
	 */
	private Activity mActivity;

	private Button btnCCOrder;
	private Button btnDianpingOrder;
	private Button btnHotelOrder;
	private Button btnScenicOrder;
	private Button btnFlightOrder;

	public MyOrderType() {
		mActivity = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no buttons.
		setContentView(R.layout.my_order_type);
		setTitleColor();
		setBackButtonListener();
		setView();

		btnCCOrder = (Button) findViewById(R.id.btnCCOrder);
		btnCCOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyMenuOrderMain.class);
			}
		});

		btnDianpingOrder = (Button) findViewById(R.id.btnDianpingOrder);
		btnDianpingOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, DianpingOrder.class);
			}
		});

		btnHotelOrder = (Button) findViewById(R.id.btnHotelOrder);
		btnHotelOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, TongchengHotelOrders.class);
			}
		});

		btnScenicOrder = (Button) findViewById(R.id.btnScenicOrder);
		btnScenicOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, TongchengScenicOrders.class);
			}
		});

		btnFlightOrder = (Button) findViewById(R.id.btnFlightOrder);
		btnFlightOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, TongchengFlightOrder.class);
			}
		});
	}
}
