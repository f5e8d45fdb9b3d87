/*
 * Shows an order screen whose four tabs each run a separate order-list activity inside a TabHost,
 * switched by a radio group below them. onCreate sets up the title colour, back button and
 * swipe-to-close layout. It then builds the tab intents before registering the tabs, and finally
 * checks the first radio button. A checked radio button is mapped to a tab tag in
 * onCheckedChanged. The TabHost is kept in a public static field so other classes can reach it
 * while this screen is alive.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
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

import com.example.huihui.common.Constants;
import com.example.huihui.layout.SildingFinishLayout;

public class MyMenuOrderMain extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private static final String TAB_TUAN = "tab_tuan";
	private static final String TAB_YUYUE = "tab_yuyue";
	private static final String TAB_PIN = "tab_pin";
	public static final String TAB_WAIMAI = "tab_waimai";
	public static final String TAB_WULIU = "tab_wuliu";

	/**
	 * Static, so it outlives this instance; onDestroy clears it only if it still points at this
	 * activity's host, so a newer instance that has since stored its own host is left alone.
	 */
	public static TabHost mTabHost;
	private RadioButton radioTuan;

	private RadioGroup main_radio;
	private Intent mTuanIntent;
	private Intent mYuyueIntent;
	private Intent mWaimaiIntent;
	private Intent mWuliuIntent;
	private Activity mActivity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_order_main);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();

		main_radio = (RadioGroup) this.findViewById(R.id.radioGroup_list);
		main_radio.setOnCheckedChangeListener(this);

		// 初始化TabHost对象
		prepareIntent();
		// Must follow prepareIntent, because each tab spec's content is one of the intents created
		// there; called earlier, the tabs would get null content.
		setupIntent();
		radioTuan = (RadioButton) this.findViewById(R.id.radio_tuan);
		// The first tab added is current by default, so checking the matching radio button keeps
		// the button row and the visible tab in agreement.
		radioTuan.setChecked(true);
	}

	@Override
	protected void onDestroy() {
		// The identity check avoids nulling out a host that a later instance of this activity has
		// already stored.
		if (mTabHost == getTabHost()) {
			mTabHost = null;
		}
		super.onDestroy();
	}

	private void prepareIntent() {

		mTuanIntent = new Intent(this, MyOrders.class);
		mYuyueIntent = new Intent(this, MyMenuOrderYuyueList.class);
		mWaimaiIntent = new Intent(this, MyMenuOrderWaimaiList.class);
		mWuliuIntent = new Intent(this, MyMenuOrderWuliuList.class);

	}

	private void setupIntent() {
		mTabHost = getTabHost();
		TabHost localTabHost = mTabHost;
		localTabHost.addTab(buildTabSpec(TAB_TUAN, R.string.menu_order_tuan, 0,
				mTuanIntent));
		localTabHost.addTab(buildTabSpec(TAB_YUYUE, R.string.menu_order_yuyue,
				0, mYuyueIntent));
		localTabHost.addTab(buildTabSpec(TAB_WAIMAI, R.string.menu_order_waimai,
				0, mWaimaiIntent));
		localTabHost.addTab(buildTabSpec(TAB_WULIU, R.string.menu_order_wuliu,
				0, mWuliuIntent));

	}

	/**
	 * Reads mTabHost, so it works only after setupIntent has assigned it; the icon argument is not
	 * applied, and the indicator shows only the label text.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {

		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), null)
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to the tag its tab was registered under in setupIntent; unknown ids
		// leave the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_tuan:
			mTabHost.setCurrentTabByTag(TAB_TUAN);
			break;
		case R.id.radio_yuyue:
			mTabHost.setCurrentTabByTag(TAB_YUYUE);
			break;
		case R.id.radio_waimai:
			mTabHost.setCurrentTabByTag(TAB_WAIMAI);
			break;
		case R.id.radio_wuliu:
			mTabHost.setCurrentTabByTag(TAB_WULIU);
			break;
		default:
			break;
		}
	}

	/**
	 * 滑动关闭当前界面
	 */
	protected void setView() {

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.sildingFinishLayout);
		// A swipe on this layout closes the activity the same way the back button does, minus the
		// keyboard hiding and exit animation.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						MyMenuOrderMain.this.finish();
					}
				});

	}

	protected void setTitleColor() {
		FrameLayout titleColor = (FrameLayout) MyMenuOrderMain.this
				.findViewById(R.id.titleColor);

		// 设置标题区域的背景色
		String RGB = Constants.RGB;
		if (RGB != null && !RGB.equals("Rgb")) {

			// Expects "r,g,b"; for example "255, 128, 0" splits into "255", " 128" and " 0",
			// trimmed and parsed to Color.rgb(255, 128, 0). Wrong part counts or empty parts keep
			// the layout's colour, and a part that is not an integer makes Integer.parseInt throw.
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3 && !rgb[0].equals("") && !rgb[1].equals("")
					&& !rgb[2].equals("")) {
				int red = Integer.parseInt(rgb[0].trim());
				int green = Integer.parseInt(rgb[1].trim());
				int blue = Integer.parseInt(rgb[2].trim());
				titleColor.setBackgroundColor(Color.rgb(red, green, blue));
			}
		}
	}

	protected void setBackButtonListener() {
		// back Button
		ImageButton btnTransactionBack = (ImageButton) MyMenuOrderMain.this
				.findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) MyMenuOrderMain.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any open soft keyboard before the window goes away.
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				MyMenuOrderMain.this.finish();
				// Called after finish so the closing screen slides out to the right with no enter
				// animation for the one revealed.
				MyMenuOrderMain.this.overridePendingTransition(0,
						R.anim.base_slide_right_out);
			}
		});
	}

}
