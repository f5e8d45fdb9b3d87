/*
 * Hosts three tabs for one shop (menu list, reviews and merchant details) and switches between
 * them with a radio group rather than tab indicators. onCreate reads shopId and shanghuId, copies
 * them into one Intent per tab, adds the tabs, then checks the menu radio to show the first tab.
 * The TabHost is kept in a static field that onCheckedChanged uses, and onDestroy clears it. The
 * activity also tints its title bar from Constants.RGB and closes on the back button or a slide
 * gesture.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.layout.SildingFinishLayout;

public class ActivityCloudMenuMain extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private Activity mActivity = this;
	private Intent mMenuIntent, mEvaluateIntent, mMctIntent;
	private RadioButton radioMenu, radioEvaluate, radioMct;
	private RadioGroup main_radio;
	private String shopId, shanghuId,ModelType,IsSelectSeat,IsZCWaiMai;
	private String Jian, Man, YHDescription;
	private final static String TAB_MENU = "tab_menu";
	public static final String TAB_EVALUATE = "tab_evaluate";
	public static final String TAB_MERCHANT = "tab_merchant";
	public static TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_menu_main);
		setTitleColor();
		setBackButtonListener();
		setView();
		shopId = getIntent().getStringExtra("shopId");
		shanghuId = getIntent().getStringExtra("shanghuId");
		main_radio = (RadioGroup) findViewById(R.id.radioGroup_list);
		// Registered before radioMenu.setChecked(true), so that call switches to the menu tab.
		main_radio.setOnCheckedChangeListener(this);
		// Must run after shopId and shanghuId are read, because their values are copied into the
		// tab Intents here. setupIntent must then follow, so that mTabHost is set before any radio
		// check uses it.
		prepareIntent();
		setupIntent();
		radioMenu = (RadioButton) findViewById(R.id.radio_menu);
		radioEvaluate = (RadioButton) findViewById(R.id.radio_evaluate);
		radioMct = (RadioButton) findViewById(R.id.radio_merchant);

		

		radioMenu.setChecked(true);

	}

	@Override
	protected void onDestroy() {
		// Clears the static host only if it still points to this activity's TabHost, so a
		// reference stored by another instance is kept.
		if (mTabHost == getTabHost()) {
			mTabHost = null;
		}
		super.onDestroy();
	}

	/**
	 * Prepare the Intent for the activities in the TabHost.
	 */
	private void prepareIntent() {
		mMenuIntent = new Intent(this, ActivityCloudMenuList.class);
		mMenuIntent.putExtra("shopId", shopId);
		mMenuIntent.putExtra("shanghuId", shanghuId);
		System.out.println("id商户的::"+shanghuId);
	
		mEvaluateIntent = new Intent(this, ActivityCloudMenuEvaluateList.class);
		mEvaluateIntent.putExtra("shopId", shopId);
		
		mMctIntent = new Intent(this, ActivityCloudMenuMct.class);
		mMctIntent.putExtra("shopId", shopId);
	}

	/**
	 * Setup the Intent for each Tab.
	 */
	private void setupIntent() {
		mTabHost = getTabHost();
		TabHost localTabHost = mTabHost;

		localTabHost.addTab(buildTabSpec(TAB_MENU, R.string.menu_tab_menu,
				0, mMenuIntent));
		localTabHost.addTab(buildTabSpec(TAB_EVALUATE,
				R.string.menu_tab_evaluate, 0,
				mEvaluateIntent));
		localTabHost.addTab(buildTabSpec(TAB_MERCHANT, R.string.menu_tab_mct,
				0, mMctIntent));
	}

	/**
	 * Build the {@link TabHost.TabSpec} for this Activity.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label comes from the string resource and the icon is null; each tab runs the
		// activity named in its Intent.
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel), null).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_menu:
			mTabHost.setCurrentTabByTag(TAB_MENU);
			break;
		case R.id.radio_evaluate:
			mTabHost.setCurrentTabByTag(TAB_EVALUATE);		
			break;
		case R.id.radio_merchant:
			mTabHost.setCurrentTabByTag(TAB_MERCHANT);
			break;
		default:
			break;
		}
	}

	protected void setView() {
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						// Sliding the layout away closes the activity.
						ActivityCloudMenuMain.this.finish();
					}
				});
	}

	protected void setTitleColor() {
		FrameLayout titleColor = (FrameLayout) findViewById(R.id.titleColor);
		String RGB = Constants.RGB;
		// Constants.RGB is expected as "r,g,b". For " 255, 128,0" the trimmed split gives "255", "
		// 128", "0", each part is trimmed and parsed, and the result is Color.rgb(255,128,0). The
		// tint is skipped for null, for "Rgb", for any count of parts other than three, or for an
		// empty part. A non-numeric part makes parseInt throw.
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3) {
				if (!rgb[0].equals("") && !rgb[1].equals("")
						&& !rgb[2].equals("")) {
					int red = Integer.parseInt(rgb[0].trim());
					int green = Integer.parseInt(rgb[1].trim());
					int blue = Integer.parseInt(rgb[2].trim());
					titleColor.setBackgroundColor(Color.rgb(red, green, blue));
				}
			}
		}
	}

	protected void setBackButtonListener() {
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before closing. The exit animation is set right after
				// finish so the activity slides out to the right.
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ActivityCloudMenuMain.this.finish();
				ActivityCloudMenuMain.this.overridePendingTransition(0,
						R.anim.base_slide_right_out);
			}
		});
	}

}
