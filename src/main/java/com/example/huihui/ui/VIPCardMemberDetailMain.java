/*
 * A tab screen for one VIP member, where each of the two tabs hosts a whole activity:
 * ActivityAccountDetail and ActivityAccountHis. onCreate reads the extras first, builds the
 * intents from them, then adds the tabs. The bottom radio group switches tabs by tag, and the
 * detail tab is checked last. mTabHost is static and set in setupIntent; onDestroy clears it only
 * if it still belongs to this instance. The class extends TabActivity, so it carries its own
 * slide-to-finish, title-color and back-button helpers.
 */
package com.example.huihui.ui;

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

import com.example.huihui.common.Constants;
import com.example.huihui.layout.SildingFinishLayout;

public class VIPCardMemberDetailMain extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String TAB_DETAIL = "tab_detail";
	public static final String TAB_HIS = "tab_his";
	/**
	 * Public and static so other code can switch tabs (for example by TAB_HIS). It holds the host
	 * of the most recently set-up instance.
	 */
	public static TabHost mTabHost;
	
	private RadioGroup main_radio;
	private RadioButton radioDetail;
	private Intent mDetailIntent,mHisIntent;
	
	private String vipMemberId;
	private String IsSelectSeat;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip_member_detail);
		setBackButtonListener();
		setView();
		setTitleColor();
		
		//获取跳转参数
		vipMemberId = getIntent().getStringExtra("vipMemberId");
		// IsSelectSeat is forwarded only to the detail tab; the history tab receives just
		// vipMemberId.
		IsSelectSeat = getIntent().getStringExtra("IsSelectSeat");
		
		
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(this);

		// 准备要装TAB的INTENT
		prepareIntent();

		// Has to follow prepareIntent, because each tab spec takes its intent at addTab time and a
		// null intent would give an empty tab.
		setupIntent();

		//设置默认选中明细标签
		radioDetail = (RadioButton) findViewById(R.id.radio_detail);
		// If the button is not already checked, this fires onCheckedChanged, which selects
		// TAB_DETAIL.
		radioDetail.setChecked(true);
	}

	private void prepareIntent() {
		mDetailIntent = new Intent(this, ActivityAccountDetail.class);
		mDetailIntent.putExtra("vipMemberId", vipMemberId);
		mDetailIntent.putExtra("IsSelectSeat", IsSelectSeat);
		
		mHisIntent = new Intent(this, ActivityAccountHis.class);
		mHisIntent.putExtra("vipMemberId", vipMemberId);
		
	}

	// 设置TABHOST的Intent
	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		localTabHost.addTab(buildTabSpec(TAB_DETAIL, R.string.quanzi_tab_friend,
				R.drawable.tab_friend_btn_bg, mDetailIntent));
		localTabHost.addTab(buildTabSpec(TAB_HIS, R.string.quanzi_tab_phone,
				R.drawable.tab_phone_btn_bg, mHisIntent));
	}

	/**
	 * The content is an Intent, so selecting the tab starts that activity inside the tab's content
	 * area. The label and icon come from resource ids.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {

		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps radio ids to tab tags; any other id leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_detail:
			this.mTabHost.setCurrentTabByTag(TAB_DETAIL);
			break;
		case R.id.radio_his:
			this.mTabHost.setCurrentTabByTag(TAB_HIS);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// The comparison keeps a newer instance's host from being cleared when an older instance
		// is destroyed.
		if (mTabHost == getTabHost()) {
			mTabHost = null;
		}
		super.onDestroy();
	}

	protected void setView(){
		SildingFinishLayout mSildingFinishLayout =(SildingFinishLayout)findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				VIPCardMemberDetailMain.this.finish();
			}
		});
	}

	protected void setTitleColor(){
		FrameLayout titleColor = (FrameLayout) findViewById(R.id.titleColor);
		String RGB = Constants.RGB;
		// Constants.RGB is expected as "r,g,b"; for example, "255, 128,0" trims to
		// Color.rgb(255,128,0). split drops trailing empty strings, so "255,128," gives 2 parts
		// and the color is left unchanged. Each part has to parse as an int.
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3) {
				if (!rgb[0].equals("") && !rgb[1].equals("") && !rgb[2].equals("")) {
					int red = Integer.parseInt(rgb[0].trim());
					int green = Integer.parseInt(rgb[1].trim());
					int blue = Integer.parseInt(rgb[2].trim());
					titleColor.setBackgroundColor(Color.rgb(red, green, blue));
				}
			}
		}
	}
	
	/** 返回上一界面事件绑定 */
	protected void setBackButtonListener() {
		// 返回上一页
		ImageButton btnTransactionBack = (ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 2 is InputMethodManager.HIDE_NOT_ALWAYS. The keyboard is closed before finishing
				// so it does not stay over the previous screen.
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
				VIPCardMemberDetailMain.this.finish();
				// 0 means the screen underneath enters with no animation, while this one slides
				// out to the right.
				VIPCardMemberDetailMain.this.overridePendingTransition(0, R.anim.base_slide_right_out); 
			}
		});
	}
}
