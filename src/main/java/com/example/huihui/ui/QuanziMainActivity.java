/*
 * Shows two tabs, a friend list and a phone search, in a TabHost that is switched by a RadioGroup.
 * onCreate builds the tab intents, adds both tabs, then checks the friend radio button. Two header
 * buttons open a number search and a phone-contact copy screen. The TabHost is also stored in a
 * static field, which onDestroy clears only if it still holds this activity's host.
 */
package com.example.huihui.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.huihui.util.IntentUtil;

/**
 * 圈子界面（联系人、搜索）
 */
public class QuanziMainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Shared across instances; assigned in setupIntent and cleared in onDestroy.
	 */
	public static TabHost mTabHost;
	private RadioGroup main_radio;
	private Intent mPhoneIntent;
	private Intent mFriendIntent;
	private RadioButton radioFriend;
	private Button btnAdd;
	public static final String TAB_PHONE = "tab_phone";
	private static final String TAB_FRIEND = "tab_friend";
	private Button btnCopy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quanzi_main);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is registered before the tabs exist, so setupIntent must run before any
		// radio button is checked.
		main_radio.setOnCheckedChangeListener(this);
		prepareIntent();
		setupIntent();
		radioFriend =(RadioButton) findViewById(R.id.radio_friend);
		// Checking this button fires onCheckedChanged, which selects the friend tab through
		// mTabHost; that is why the tabs are set up first.
		radioFriend.setChecked(true);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(QuanziMainActivity.this, SearchNumber.class);
			}
		});
		btnCopy = (Button) findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(QuanziMainActivity.this, ActivityPhoneCopy.class);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points to this activity's host, so a newer instance's
		// host is left in place.
		if (mTabHost == getTabHost()) {
			mTabHost = null;
		}
		super.onDestroy();
	}

	private void prepareIntent() {
		mFriendIntent = new Intent(this, QuanZiActivity.class);
		mPhoneIntent = new Intent(this, SearchPhone.class);
	}

	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec(TAB_FRIEND, R.string.quanzi_tab_friend,
				R.drawable.tab_friend_btn_bg, this.mFriendIntent));
		localTabHost.addTab(buildTabSpec(TAB_PHONE, R.string.quanzi_tab_phone,
				R.drawable.tab_phone_btn_bg, this.mPhoneIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Each tab uses the given tag, a string-resource label and a drawable icon, and launches
		// the given activity intent as its content.
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button id to its tab tag; any other id is ignored.
		switch (checkedId) {
		case R.id.radio_friend:
			this.mTabHost.setCurrentTabByTag(TAB_FRIEND);
			break;
		case R.id.radio_phone:
			this.mTabHost.setCurrentTabByTag(TAB_PHONE);
			break;
		default:
			break;
		}
	}
}
