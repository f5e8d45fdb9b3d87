/*
 * Shows one flight order, passed in as the JSON string extra "order", and shows the pay button
 * only when the "type" extra is "0". onCreate binds the views through init, tints the header from
 * Constants.RGB when that value parses, then fills each view from the order object.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlaneOrderDetail extends BaseActivity {
	private Activity mActivity = this;
	private TextView txtDate, txtNumber, txtStartTime, txtStartCity,
			txtStartAirport, txtEndTime, txtEndCity, txtEndAirport, txtFlyTime,
			txtTotalPrice, txtOrderNumber, txtName, txtType, txtBirthday,
			txtCardNumber, txtContactName, txtPhone;
	private LinearLayout lvTop;
	private Button btnPay;
	/**
	 * Raw extras: order is the JSON text, and type decides whether the pay button is visible.
	 */
	private String order, type;
	private JSONObject planeOrder;

	private static String TAG = ActivityPlaneOrderDetail.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_order_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must come first, because every view filled below is bound there.
		init();
		order = getIntent().getStringExtra("order");
		type = getIntent().getStringExtra("type");
		// 设置自定义背景
		String RGB = Constants.RGB;
		// Same rule as the booking screen: "Rgb", or anything other than three non-empty
		// comma-separated parts, keeps the layout colour.
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3 && !rgb[0].equals("") && !rgb[1].equals("")
					&& !rgb[2].equals("")) {
				int red = Integer.parseInt(rgb[0].trim());
				int green = Integer.parseInt(rgb[1].trim());
				int blue = Integer.parseInt(rgb[2].trim());
				lvTop.setBackgroundColor(Color.rgb(red, green, blue));
			}
		}
		try {
			// Keys are read in order, so a missing one throws and leaves every later view
			// unfilled; the button visibility below still runs.
			planeOrder = new JSONObject(order);
			txtDate.setText(planeOrder.getString("departureDate"));
			txtNumber.setText(planeOrder.getString("flightNum"));
			txtStartTime.setText(planeOrder.getString("departureTime"));
			txtStartCity.setText(planeOrder.getString("departureCity"));
			txtStartAirport.setText(planeOrder
					.getString("departureAirportName"));
			txtEndTime.setText(planeOrder.getString("arrivalTime"));
			txtEndCity.setText(planeOrder.getString("arrivalCity"));
			txtEndAirport.setText(planeOrder.getString("arrivalAirportName"));
			// An IsJingji of "1" adds the economy label in front. For example, flightTime "2h" and
			// distance "1200" give "经济舱|飞行2h|里程1200公里".
			if (planeOrder.getString("IsJingji").equals("1")) {
				txtFlyTime.setText("经济舱|飞行"
						+ planeOrder.getString("flightTime") + "|里程"
						+ planeOrder.getString("distance") + "公里");
			} else {
				txtFlyTime.setText("飞行"
						+ planeOrder.getString("flightTime") + "|里程"
						+ planeOrder.getString("distance") + "公里");
			}
			txtTotalPrice.setText("￥" + planeOrder.getString("hhPurchasePrice"));
			txtOrderNumber.setText(planeOrder.getString("orderNo"));
			txtName.setText(planeOrder.getString("name"));
			// Every order shown here is labelled as an adult ticket.
			txtType.setText("成人票");
			txtBirthday.setText(planeOrder.getString("birthday"));
			txtCardNumber.setText(planeOrder.getString("cardNumDisplay"));
			// The contact name field shows the passenger's name key; no separate contact name is
			// read.
			txtContactName.setText(planeOrder.getString("name"));
			txtPhone.setText(planeOrder.getString("contactTel"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only type "0" shows the pay button; any other value hides it.
		if(type.equals("0")){
			btnPay.setVisibility(View.VISIBLE);
		}else{
			btnPay.setVisibility(View.GONE);
		}
		btnPay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	private void init() {
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtStartCity = (TextView) findViewById(R.id.txtStartCity);
		txtStartAirport = (TextView) findViewById(R.id.txtStartAirport);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtEndCity = (TextView) findViewById(R.id.txtEndCity);
		txtEndAirport = (TextView) findViewById(R.id.txtEndAirport);
		txtFlyTime = (TextView) findViewById(R.id.txtFlyTime);
		txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
		txtOrderNumber = (TextView) findViewById(R.id.txtOrderNumber);
		txtName = (TextView) findViewById(R.id.txtName);
		txtType = (TextView) findViewById(R.id.txtType);
		txtBirthday = (TextView) findViewById(R.id.txtBirthday);
		txtCardNumber = (TextView) findViewById(R.id.txtCardNumber);
		txtContactName = (TextView) findViewById(R.id.txtContactName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		btnPay = (Button) findViewById(R.id.btnPay);
		lvTop = (LinearLayout) findViewById(R.id.lvTop);

	}
}
