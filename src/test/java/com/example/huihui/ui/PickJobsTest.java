package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.huihui.TestApp;
import com.example.huihui.chat.activity.BaiduMapActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PickJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		TestApp.logIn(server, "10001");
		System.setProperty("huihui.lat", "31.5747");
		System.setProperty("huihui.lng", "120.296");
	}

	@After
	public void tearDown() {
		System.clearProperty("huihui.lat");
		System.clearProperty("huihui.lng");
		TestApp.stop(server);
	}

	private InviteActivity invite(Intent intent) {
		InviteActivity screen = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		waitFor(() -> !text(screen, R.id.txtInviteText).isEmpty());
		return screen;
	}

	private static Intent sms(Activity screen) {
		screen.findViewById(R.id.btnInviteSms).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void invitingFromMeSendsTheApprovedPublicCodeBySms() {
		Activity me = Robolectric.buildActivity(MeNewActivity.class).setup().get();
		me.findViewById(R.id.myinvite_layout).performClick();
		InviteActivity screen = (InviteActivity) follow(me);
		waitFor(() -> text(screen, R.id.txtInviteText).contains("GZ10001"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnInviteShare).getVisibility());
		Intent sent = sms(screen);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:", sent.getDataString());
		assertEquals(text(screen, R.id.txtInviteText), sent.getStringExtra("sms_body"));
	}

	@Test
	public void aFriendFoundByPhoneIsNamedAndTexted() {
		Intent intent = new Intent().putExtra("name", "王五").putExtra("phone", "13900000007");
		InviteActivity screen = invite(intent);
		assertTrue(text(screen, R.id.txtInviteText), text(screen, R.id.txtInviteText).startsWith("王五，诚邀您加入"));
		assertEquals("smsto:13900000007", sms(screen).getDataString());
	}

	@Test
	public void withoutAnApprovedCodeTheButtonsStayHidden() {
		String none = "您还没有可分享的公众邀请码，可填写好友的姓名和手机号发送实名邀请。";
		TestApp.logIn(server, "10002");
		InviteActivity screen = invite(new Intent());
		assertEquals(none, text(screen, R.id.txtInviteText));
		assertEquals(View.GONE, screen.findViewById(R.id.btnInviteSms).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btnInviteShare).getVisibility());

		TestApp.logIn(server, "10001");
		server.store.root.getAsJsonArray("publicInviteCodes").get(0).getAsJsonObject()
				.addProperty("status", "PublicInviteCodePending");
		screen = invite(new Intent());
		assertEquals(none, text(screen, R.id.txtInviteText));
		assertEquals(View.GONE, screen.findViewById(R.id.btnInviteSms).getVisibility());
	}

	@Test
	public void aMerchantsTypedAddressComesBackToAddShopWithTheLocation() {
		ActivityController<AddShop> ctl = Robolectric.buildActivity(AddShop.class).setup();
		AddShop add = ctl.get();
		add.findViewById(R.id.shopAddress).performClick();
		PoiSearchActivity poi = (PoiSearchActivity) follow(add);
		waitFor(() -> text(poi, R.id.txtPoiLocation).contains("120.296"));
		type(poi, R.id.etPoiKeyword, "无锡市梁溪区中山路88号");
		poi.findViewById(R.id.btnPoiUseInput).performClick();
		assertTrue(poi.isFinishing());
		ctl.pause().resume();
		assertEquals("无锡市梁溪区中山路88号", text(add, R.id.shopAddress));
		assertEquals("120.296", ReflectionHelpers.getField(add, "mapX"));
		assertEquals("31.5747", ReflectionHelpers.getField(add, "mapY"));
		assertEquals("17", ReflectionHelpers.getField(add, "level"));
		assertEquals("Address", Constants.ADDRESS);
	}

	@Test
	public void anEmptyAddressOrASearchWithNoPlaceStaysOnTheScreen() {
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		poi.findViewById(R.id.btnPoiUseInput).performClick();
		assertEquals("请输入店铺地址", ShadowToast.getTextOfLatestToast());
		poi.findViewById(R.id.btnPoiSearch).performClick();
		assertEquals("请输入地址关键字", ShadowToast.getTextOfLatestToast());
		type(poi, R.id.etPoiKeyword, "中山路");
		poi.findViewById(R.id.btnPoiSearch).performClick();
		TestApp.toast("未找到相关地点，可直接使用输入的地址");
		assertEquals(0, ((ListView) poi.findViewById(R.id.poiList)).getAdapter().getCount());
		assertFalse(poi.isFinishing());
		assertEquals("MapX", Constants.MAPX);
	}

	@Test
	public void aCityPickedFromTheSavedListIsShownOnAddShop() throws Exception {
		ActivityController<AddShop> ctl = Robolectric.buildActivity(AddShop.class).setup();
		AddShop add = ctl.get();
		new CategoryDBHelper(add).updateData(new JSONArray(server.store.root.getAsJsonArray("cities").toString()), "city",
				server.store.root.get("cityVersion").getAsString());
		add.findViewById(R.id.city).performClick();
		SelectOneCity select = (SelectOneCity) follow(add);
		ListView list = select.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		shadowOf(add).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("无锡", text(add, R.id.city));
		add.findViewById(R.id.area).performClick();
		assertEquals("320200", shadowOf(add).getNextStartedActivity().getStringExtra("cityId"));
	}

	/** A hotel's detail screen, opened the way the hotel list opens it, loaded. */
	private ActivityHotelDetail hotelDetail() {
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-M-d");
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.RUZHU_DATE, LocalDate.now().plusDays(1).format(day));
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.LIDIAN_DATE, LocalDate.now().plusDays(2).format(day));
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.ZHU_DAYS, "1");
		Intent intent = new Intent().putExtra("cityId", "0510").putExtra("hotelId", "501").putExtra("hotelCode", "WX501");
		ActivityHotelDetail detail = Robolectric.buildActivity(ActivityHotelDetail.class, intent).setup().get();
		waitFor(() -> "太湖花园酒店".equals(text(detail, R.id.hotel_name)));
		return detail;
	}

	/** The grid of the screen that a touch on one of the hotel detail's entries opens. */
	private GridView hotelGrid(int entry) {
		ActivityHotelDetail detail = hotelDetail();
		detail.findViewById(entry).performClick();
		return follow(detail).findViewById(R.id.listview_item_gridview);
	}

	@Test
	public void aHotelsAddressShowsItsPlaceOnTheMap() {
		ActivityHotelDetail detail = hotelDetail();
		detail.findViewById(R.id.lv_address).performClick();
		BaiduMapActivity map = (BaiduMapActivity) follow(detail);
		assertEquals("纬度：31.531\n经度：120.289", text(map, R.id.map_location));
		assertEquals(View.GONE, map.findViewById(R.id.map_address).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.map_send).getVisibility());
	}

	@Test
	public void aHotelsDetailListsItsFacilities() {
		GridView grid = hotelGrid(R.id.lv_hotelDetail);
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("免费WiFi|停车场|", TestApp.texts(grid));
	}

	@Test
	public void aTappedHotelPictureShowsWithItsCounter() {
		GridView grid = hotelGrid(R.id.fl_picture);
		Activity pictures = (Activity) grid.getContext();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		HotelPhoto photo = (HotelPhoto) follow(pictures);
		CustomViewPager pager = photo.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", text(photo, R.id.txtIndex));
		pager.setCurrentItem(0);
		assertEquals("1/2", text(photo, R.id.txtIndex));
	}

	@Test
	public void aHotelThatFailedToLoadOpensNoPicturesOrDetails() {
		Intent intent = new Intent().putExtra("cityId", "0510").putExtra("hotelId", "599").putExtra("hotelCode", "WX599");
		ActivityHotelDetail detail = Robolectric.buildActivity(ActivityHotelDetail.class, intent).setup().get();
		TestApp.toast("酒店不存在");
		detail.findViewById(R.id.fl_picture).performClick();
		detail.findViewById(R.id.lv_hotelDetail).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
