/*
 * Sets up the plane-order payment screen. After the usual title, back-button and view setup, it
 * reads the "plane" string extra and tints the main layout with the theme colour held in
 * Constants.RGB.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;

import org.json.JSONObject;

public class ActivityPlaneOrderPay extends BaseActivity {
	private static String TAG = ActivityPlaneOrderDetail.class
			.getSimpleName();
	private Activity mActivity = this;
	private EditText input_pay_password;
	private Button btnSubmit;
	private Button btnRecharge;
	private String cardNumber;
	private JSONObject planeOrder;
	private TextView txtOrderNumber;
	private TextView txtPrice;
	private TextView txtClick;
	private TextView txtPay;
	private LinearLayout lv_click;
	private LinearLayout main;
	private TextView txtCardNumber;
	private TextView txtBalance;

	private TextView txtDate;
	private TextView txtCity;
	private TextView txtName;
	private TextView txtAgent;
	private TextView txtPhone;
	private TextView txtContactName;
	private TextView txtPlane;
	private String plane;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtStartAirport;
	private TextView txtEndAirport;
	private TextView txtFlyTime;
	private String name;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_pay);
		setTitleColor();
		setBackButtonListener();
		setView();
		main = (LinearLayout) findViewById(R.id.main);
		// Read as-is; the value is null if the caller put no "plane" extra.
		plane = getIntent().getStringExtra("plane");

		// The tint is applied only when RGB is set, is not the literal "Rgb", and splits on commas
		// into exactly three non-empty parts. For example, " 255, 128,0 " trims and splits into
		// 255, 128 and 0 for Color.rgb. A non-numeric part makes parseInt throw
		// NumberFormatException.
		String RGB = Constants.RGB;
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");

			if (rgb.length == 3 && (!rgb[0].equals("") && !rgb[1].equals("") && !rgb[2]
					.equals(""))) {
				int color1 = Integer.parseInt(rgb[0].trim());
				int color2 = Integer.parseInt(rgb[1].trim());
				int color3 = Integer.parseInt(rgb[2].trim());
				main.setBackgroundColor(Color.rgb(color1, color2, color3));
			}
		}
	}
}
