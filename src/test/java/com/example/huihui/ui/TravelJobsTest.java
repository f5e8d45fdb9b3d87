package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		TestApp.logIn(server, "10001");
		System.setProperty("huihui.lat", "31.5747");
		System.setProperty("huihui.lng", "120.2960");
		System.setProperty("huihui.city", "无锡市");
		System.setProperty("huihui.address", "江苏省无锡市梁溪区中山路1号");
	}

	@After
	public void tearDown() {
		for (String k : new String[] { "huihui.lat", "huihui.lng", "huihui.city", "huihui.address" }) {
			System.clearProperty(k);
		}
		TestApp.stop(server);
	}

	private JsonArray list(String name) {
		return server.store.root.getAsJsonArray(name);
	}


	/** The date screen located in Wuxi, with its search done: the hotel list. */
	private ActivityHotelList hotelList() {
		ActivityHotelDate date = Robolectric.buildActivity(ActivityHotelDate.class).setup().get();
		CategoryDBHelper db = new CategoryDBHelper(date);
		waitFor(() -> "0510".equals(db.queryXiechengCityId("无锡")));
		date.findViewById(R.id.btnLocation).performClick();
		waitFor(() -> text(date, R.id.txtNearMe).contains("中山路1号"));
		date.findViewById(R.id.btnSubmit).performClick();
		ActivityHotelList list = (ActivityHotelList) follow(date);
		waitFor(() -> ((ListView) list.findViewById(R.id.listView_record)).getAdapter().getCount() > 3);
		return list;
	}

	/** The detail screen of the list's row (0 = nearest hotel). */
	private ActivityHotelDetail hotelDetail(int row) {
		ActivityHotelList list = hotelList();
		ListView lv = list.findViewById(R.id.listView_record);
		lv.performItemClick(null, row + 2, row + 2);
		ActivityHotelDetail detail = (ActivityHotelDetail) follow(list);
		waitFor(() -> ((LinearLayout) detail.findViewById(R.id.key_list_panel)).getChildCount() > 0);
		return detail;
	}

	private static View roomRow(ActivityHotelDetail detail, int i) {
		return ((LinearLayout) detail.findViewById(R.id.key_list_panel)).getChildAt(i);
	}

	@Test
	public void bookingAHotelRoomStoresItListsItAndCancelsIt() throws Exception {
		ActivityHotelList list = hotelList();
		ListView lv = list.findViewById(R.id.listView_record);
		assertEquals("中山路快捷酒店", ((org.json.JSONObject) lv.getAdapter().getItem(2)).getString("HotelName"));
		lv.performItemClick(null, 3, 3);
		ActivityHotelDetail detail = (ActivityHotelDetail) follow(list);
		waitFor(() -> "太湖花园酒店".equals(text(detail, R.id.hotel_name)));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.key_list_panel)).getChildCount());
		roomRow(detail, 0).findViewById(R.id.btnOrder).performClick();
		ActivityHotelOrder order = (ActivityHotelOrder) follow(detail);
		assertEquals("湖景大床房", text(order, R.id.hotel_style));
		((EditText) order.findViewById(R.id.etName)).setText("张惠");
		((EditText) order.findViewById(R.id.etPhone)).setText("13900001111");
		order.findViewById(R.id.btnSubmit).performClick();
		waitFor(order::isFinishing);
		assertEquals(1, list("hotelOrders").size());
		JsonObject stored = list("hotelOrders").get(0).getAsJsonObject();
		assertEquals("13800000001", stored.get("bookMobile").getAsString());
		assertEquals("张惠", stored.get("contactName").getAsString());
		assertEquals(588.0, stored.get("orderAmount").getAsDouble(), 0.001);

		TongchengHotelOrders orders = Robolectric.buildActivity(TongchengHotelOrders.class).setup().get();
		ListView olv = orders.findViewById(R.id.listView_record);
		waitFor(() -> olv.getAdapter().getCount() > 2);
		View row = olv.getAdapter().getView(1, null, olv);
		assertEquals("太湖花园酒店", ((TextView) row.findViewById(R.id.hotelName)).getText().toString());
		olv.performItemClick(row, 1, 1);
		TongchengHotelOrderDetail od = (TongchengHotelOrderDetail) follow(orders);
		waitFor(() -> "待确认".equals(text(od, R.id.orderStatus)));
		od.findViewById(R.id.btnCancle).performClick();
		PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		reasons.getContentView().findViewById(R.id.btnChange).performClick();
		waitFor(() -> "已取消".equals(text(od, R.id.orderStatus)));
		assertEquals("2", stored.get("orderStatus").getAsString());
	}

	@Test
	public void aRoomTakenMeanwhileIsRefusedAndNoLongerListed() throws Exception {
		ActivityHotelDetail detail = hotelDetail(1);
		String in = SharedPreferenceUtil.getSharedPreferenceValue(detail, Constants.RUZHU_DATE);
		String off = SharedPreferenceUtil.getSharedPreferenceValue(detail, Constants.LIDIAN_DATE);
		JsonObject other = post("/HotelRoomBook.ashx", "memberid", "10002", "hotelCode", "WX501", "roomTypeCode", "501-K",
				"inRoomDate", in, "offRoomDate", off, "contactName", "李明", "mobilePhone", "13800000002", "roomCount", "1");
		assertTrue(other.toString(), other.get("status").getAsBoolean());
		roomRow(detail, 0).findViewById(R.id.btnOrder).performClick();
		waitFor(() -> "该房型已满房，请选择其他房型或日期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(1, list("hotelOrders").size());

		ActivityHotelDetail again = hotelDetail(1);
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.key_list_panel)).getChildCount());
		assertEquals("标准双床房", ((TextView) roomRow(again, 0).findViewById(R.id.hotelName)).getText().toString());
		JsonObject twice = post("/HotelRoomBook.ashx", "memberid", "10002", "hotelCode", "WX501", "roomTypeCode", "501-K",
				"inRoomDate", in, "offRoomDate", in, "contactName", "李明", "mobilePhone", "13800000002", "roomCount", "1");
		assertEquals("入住、离店日期有误", twice.get("msg").getAsString());
	}

	@Test
	public void searchingFlightsListsTheRoutesFlightsAndARebateIsApplied() throws Exception {
		ActivityPlaneSearch search = Robolectric.buildActivity(ActivityPlaneSearch.class).setup().get();
		assertEquals("北京", text(search, R.id.txtStartCity));
		search.findViewById(R.id.btnSubmit).performClick();
		ActivityPlaneList planes = (ActivityPlaneList) follow(search);
		ListView lv = planes.findViewById(R.id.listView_record);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("东方航空", ((TextView) first.findViewById(R.id.txtPlane)).getText().toString());
		assertEquals("￥810", ((TextView) first.findViewById(R.id.txtPrice)).getText().toString());
		assertEquals(2 + 2, lv.getAdapter().getCount());

		TongchengFlightOrder orders = Robolectric.buildActivity(TongchengFlightOrder.class).setup().get();
		ListView olv = orders.findViewById(R.id.listView_record);
		waitFor(() -> olv.getAdapter().getCount() > 2);
		olv.performItemClick(null, 1, 1);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TongchengFlightBackList back = (TongchengFlightBackList) follow(orders);
		ListView blv = back.findViewById(R.id.listView_record);
		waitFor(() -> blv.getAdapter().getCount() > 3);
		View row = blv.getAdapter().getView(2, null, blv);
		assertEquals("TCF20240501001", ((TextView) row.findViewById(R.id.orderCode)).getText().toString());
		assertEquals(1, list("flightRebates").size());
		assertEquals("10001", list("flightRebates").get(0).getAsJsonObject().get("MemberId").getAsString());
		blv.performItemClick(row, 2, 2);
		TongchengFlightBackDetail detail = (TongchengFlightBackDetail) follow(back);
		waitFor(() -> "处理中".equals(text(detail, R.id.orderStatus)));
		assertEquals("TCF20240501001", text(detail, R.id.orderCode));
	}

	@Test
	public void aRebateIsRefusedTwiceBeforeTicketingAndForOthersOrders() throws Exception {
		TongchengFlightBackList back = Robolectric.buildActivity(TongchengFlightBackList.class).setup().get();
		String[][] cases = { { "TCF20240501001", "返现申请已提交" }, { "TCF20240501001", "该订单已申请过返现" },
				{ "TCF20240502002", "订单出票后才能申请返现" }, { "TCF00000000000", "没有找到您的这笔机票订单" } };
		ListView lv = back.findViewById(R.id.listView_record);
		EditText code = lv.findViewById(R.id.etOrderCode);
		for (String[] c : cases) {
			code.setText(c[0]);
			lv.findViewById(R.id.btnApply).performClick();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(1, list("flightRebates").size());
		TestApp.logIn(server, "10002");
		code.setText("TCF20240501001");
		lv.findViewById(R.id.btnApply).performClick();
		waitFor(() -> "没有找到您的这笔机票订单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRouteWithoutFlightsShowsNone() throws Exception {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), Constants.PLANE_START_CITY, "无锡");
		ActivityPlaneSearch search = Robolectric.buildActivity(ActivityPlaneSearch.class).setup().get();
		search.findViewById(R.id.btnSubmit).performClick();
		ActivityPlaneList planes = (ActivityPlaneList) follow(search);
		waitFor(() -> planes.findViewById(R.id.listView_record).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, planes.findViewById(R.id.layout_noplane).getVisibility());
	}

	private JsonObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void aHotelCityPickedFromTheListIsSearched() throws Exception {
		System.setProperty("huihui.city", "北京市");
		ActivityHotelDate date = Robolectric.buildActivity(ActivityHotelDate.class).setup().get();
		CategoryDBHelper db = new CategoryDBHelper(date);
		waitFor(() -> "0510".equals(db.queryXiechengCityId("无锡")));
		date.findViewById(R.id.lv_nearme).performClick();
		android.content.Intent asked = TestApp.startedForResult(date, SelectXiechengCity.class);
		SelectXiechengCity cities = Robolectric.buildActivity(SelectXiechengCity.class, asked).setup().get();
		ListView lv = cities.findViewById(R.id.listView);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("无锡", text(lv.getAdapter().getView(3, null, lv), R.id.cityName));
		lv.performItemClick(null, 3, 3);
		assertTrue(cities.isFinishing());
		shadowOf(date).receiveResult(asked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		waitFor(() -> "无锡".equals(text(date, R.id.txtCity)));
		assertEquals("0510", SharedPreferenceUtil.getSharedPreferenceValue(date, Constants.XIECHENG_CITYID));
		date.findViewById(R.id.btnSubmit).performClick();
		ActivityHotelList list = (ActivityHotelList) follow(date);
		ListView hotels = list.findViewById(R.id.listView_record);
		waitFor(() -> hotels.getAdapter().getCount() > 3);
		for (int i = 0; i < TestApp.inner(hotels).getCount(); i++) {
			String code = ((org.json.JSONObject) TestApp.inner(hotels).getItem(i)).getString("HotelCode");
			assertEquals("0510", server.store.find("hotels", "HotelCode", code).get("CityId").getAsString());
		}
	}
}
