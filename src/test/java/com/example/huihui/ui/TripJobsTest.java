package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.huihui.TestApp;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		TestApp.logIn(server, "10001");
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private JsonArray list(String name) {
		return server.store.root.getAsJsonArray(name);
	}

	private static BaseAdapter rows(Activity a, int id) {
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity a, int id, int i) {
		return rows(a, id).getView(i, null, (ListView) a.findViewById(id));
	}

	private static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** 北京→上海今天的航班：点第一班（MU5102），在舱位表里点经济舱 M 的预订 */
	private ActivityPlaneOrder orderScreen() {
		ActivityPlaneSearch search = Robolectric.buildActivity(ActivityPlaneSearch.class).setup().get();
		search.findViewById(R.id.btnSubmit).performClick();
		ActivityPlaneList planes = (ActivityPlaneList) follow(search);
		ListView lv = planes.findViewById(R.id.listView_record);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		lv.performItemClick(null, 1, 1);
		ActivityPlaneRoomList cabins = (ActivityPlaneRoomList) follow(planes);
		waitFor(() -> rows(cabins, R.id.listView_record).getCount() == 2);
		row(cabins, R.id.listView_record, 1).findViewById(R.id.btnOrder).performClick();
		return (ActivityPlaneOrder) follow(cabins);
	}

	/** 点下单页上第一个写着乘机人的入口（还没有乘机人时是添加乘机人，有了是那位乘机人）进乘机人页，填姓名、身份证、性别，交回下单页 */
	private void addPassenger(ActivityPlaneOrder order, String name, String card) {
		ArrayList<View> shown = new ArrayList<>();
		order.getWindow().getDecorView().findViewsWithText(shown, "乘机人", View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		TestApp.tap(shown.get(0));
		Intent asked = TestApp.startedForResult(order, ActivityPlaneAddPeople.class);
		ActivityPlaneAddPeople add = Robolectric.buildActivity(ActivityPlaneAddPeople.class, asked).setup().get();
		type(add, R.id.etName, name);
		type(add, R.id.etCardNumber, card);
		add.findViewById(R.id.lvSex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.btnSubmit).performClick();
		shadowOf(order).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	@Test
	public void aBookedFlightIsStoredAndListedAmongTheUnpaidOrders() throws Exception {
		ActivityPlaneOrder order = orderScreen();
		assertEquals("￥810", text(order, R.id.txtPrice));
		assertEquals("机建+燃油 ￥110", text(order, R.id.txtOtherPrice));
		assertEquals("￥920", text(order, R.id.price));
		addPassenger(order, "张惠", "320202199005010027");
		assertEquals("张惠", text(order, R.id.txtName));
		type(order, R.id.etPhone, "13800000001");
		order.findViewById(R.id.btnSubmit).performClick();
		toast("预订成功，请尽快支付");
		assertEquals(ActivityPlaneOrderPay.class.getName(), lastStarted(order));

		assertEquals(1, list("qunarOrders").size());
		JsonObject stored = list("qunarOrders").get(0).getAsJsonObject();
		assertEquals("10001", stored.get("memberId").getAsString());
		assertEquals("MU5102", stored.get("flightNum").getAsString());
		assertEquals("M", stored.get("cabin").getAsString());
		assertEquals("920", stored.get("hhPurchasePrice").getAsString());
		assertEquals("false", stored.get("gender").getAsString());
		assertEquals("320202********0027", stored.get("cardNumDisplay").getAsString());

		ActivityPlaneOrderList orders = Robolectric.buildActivity(ActivityPlaneOrderList.class).setup().get();
		waitFor(() -> rows(orders, R.id.listView_record).getCount() == 1);
		View row = row(orders, R.id.listView_record, 0);
		assertEquals("北京-上海", text(row, R.id.txtCity));
		assertEquals("东方航空MU5102", text(row, R.id.txtFlyNumber));
		assertEquals("￥920", text(row, R.id.txtPrice));
		orders.findViewById(R.id.radio_has_pay).performClick();
		waitFor(() -> orders.findViewById(R.id.txt_notran).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aBookingIsRefusedForAWrongIdCardOrAChangedFare() throws Exception {
		ActivityPlaneOrder order = orderScreen();
		addPassenger(order, "张惠", "32020219900501");
		type(order, R.id.etPhone, "13800000001");
		order.findViewById(R.id.btnSubmit).performClick();
		toast("请填写乘机人姓名和正确的身份证号");
		list("flights").get(0).getAsJsonObject().getAsJsonArray("cabins").get(1).getAsJsonObject().addProperty("discountPrice", "860");
		addPassenger(order, "张惠", "320202199005010027");
		order.findViewById(R.id.btnSubmit).performClick();
		toast("票价已变动，请重新查询");
		assertEquals(0, list("qunarOrders").size());
		assertEquals(ActivityPlaneAddPeople.class.getName(), lastStarted(order));
	}

	/** 出发城市页：等城市表列出 count 个城市 */
	private SelectPlaneCity cityScreen(ActivityPlaneSearch search, int count) {
		search.findViewById(R.id.lvStartCity).performClick();
		Intent asked = TestApp.startedForResult(search, SelectPlaneCity.class);
		SelectPlaneCity cities = Robolectric.buildActivity(SelectPlaneCity.class, asked).setup().get();
		waitFor(() -> ((ListView) cities.findViewById(R.id.listView)).getAdapter().getCount() == count + 1);
		return cities;
	}

	@Test
	public void aPickedCityBecomesTheDepartureCity() throws Exception {
		ActivityPlaneSearch search = Robolectric.buildActivity(ActivityPlaneSearch.class).setup().get();
		SelectPlaneCity cities = cityScreen(search, 4);
		ListView lv = cities.findViewById(R.id.listView);
		assertEquals("广州", text(lv.getAdapter().getView(2, null, lv), R.id.cityName));
		lv.performItemClick(null, 2, 2);
		assertEquals("CAN", shadowOf(cities).getResultIntent().getStringExtra("CityId"));
		shadowOf(search).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("广州", text(search, R.id.txtStartCity));
	}

	@Test
	public void theCityListIsSentAgainOnlyWhenItsVersionChanges() throws Exception {
		ActivityPlaneSearch search = Robolectric.buildActivity(ActivityPlaneSearch.class).setup().get();
		cityScreen(search, 4);
		JsonObject hangzhou = new JsonObject();
		hangzhou.addProperty("CityID", "HGH");
		hangzhou.addProperty("Name", "杭州");
		list("qunarCities").add(hangzhou);
		cityScreen(search, 4);
		server.store.root.addProperty("qunarCityVersion", 4);
		cityScreen(search, 5);
	}

	private TongchengScenicOrderDetail scenicDetail(String serialId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TongchengScenicOrderDetail.class).putExtra("orderId", serialId);
		return Robolectric.buildActivity(TongchengScenicOrderDetail.class, intent).setup().get();
	}

	@Test
	public void aScenicTicketOrderIsListedOpenedAndCancelled() throws Exception {
		TongchengScenicOrders orders = Robolectric.buildActivity(TongchengScenicOrders.class).setup().get();
		waitFor(() -> rows(orders, R.id.listView_record).getCount() == 2);
		View first = row(orders, R.id.listView_record, 0);
		assertEquals("鼋头渚", text(first, R.id.orderName));
		assertEquals("预订成功", text(first, R.id.orderStatus));
		assertEquals("已使用", text(row(orders, R.id.listView_record, 1), R.id.orderStatus));
		((ListView) orders.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		TongchengScenicOrderDetail detail = (TongchengScenicOrderDetail) follow(orders);
		waitFor(() -> "TCS20240601001".equals(text(detail, R.id.orderCode)));
		assertEquals("￥180.00", text(detail, R.id.orderPrice));
		assertEquals("2张", text(detail, R.id.orderNumber));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnCancle).getVisibility());
		detail.findViewById(R.id.btnCancle).performClick();
		popupClick(R.id.btnWeather);
		toast("订单已取消");
		waitFor(() -> detail.findViewById(R.id.btnCancle).getVisibility() == View.GONE);
		JsonObject stored = server.store.find("scenicOrders", "serialId", "TCS20240601001");
		assertEquals("2", stored.get("payStatus").getAsString());
		assertEquals("17", stored.get("cancelReason").getAsString());
	}

	@Test
	public void onlyTheBookersUnusedScenicOrderCanBeCancelledOnce() throws Exception {
		TongchengScenicOrderDetail used = scenicDetail("TCS20240415002");
		waitFor(() -> "TCS20240415002".equals(text(used, R.id.orderCode)));
		assertEquals(View.GONE, used.findViewById(R.id.btnCancle).getVisibility());
		scenicDetail("TCS20240520003");
		toast("没有找到您的这张门票订单");
		String[][] cases = { { "TCS20240415002", "门票已使用，不能取消" }, { "TCS20240520003", "没有找到您的这张门票订单" },
				{ "TCS20240601001", "订单已取消" }, { "TCS20240601001", "订单已取消" } };
		for (int i = 0; i < cases.length; i++) {
			JsonObject out = post("/Scenery/CancelSceneryOrder.ashx", "serialId", cases[i][0], "cancelReason", "4", "memberId", "10001");
			assertEquals(i == 2, out.get("status").getAsBoolean());
			assertEquals(cases[i][1], out.get("msg").getAsString());
		}
		assertEquals("1", server.store.find("scenicOrders", "serialId", "TCS20240520003").get("payStatus").getAsString());
	}

	@Test
	public void aNewCoverPictureIsUploadedAndShown() throws Exception {
		MyDynamic mine = Robolectric.buildActivity(MyDynamic.class).setup().get();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 1);
		View header = ((ListView) mine.findViewById(R.id.listView_record)).getAdapter().getView(1, null, mine.findViewById(R.id.listView_record));
		header.findViewById(R.id.iv_background).performClick();
		popupClick(R.id.item_popupwindows_Photo);
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File cropped = new File(MyDynamic.SD_CARD_IMAGE_L);
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] sent = Files.readAllBytes(cropped.toPath());
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(() -> server.store.member("10001").has("frontCover"));
		String cover = server.store.member("10001").get("frontCover").getAsString();
		// 上传成功后重新取封面，取到后删掉裁剪的临时图
		waitFor(() -> !cropped.exists());
		JsonObject config = post("/HuiHuiSpace/DynamicConfig.ashx", "memberid", "10001");
		assertEquals(server.baseUrl() + cover, config.getAsJsonObject("DynConfig").get("FrontCover").getAsString());
		assertArrayEquals(sent, TestApp.served(server, cover));
	}

	@Test
	public void aMemberDeletesTheirOwnDynamic() throws Exception {
		TestApp.logIn(server, "10003");
		MyDynamic mine = Robolectric.buildActivity(MyDynamic.class).setup().get();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 2);
		assertEquals("50001", ((JSONObject) rows(mine, R.id.listView_record).getItem(1)).getString("DynamicID"));
		View row = row(mine, R.id.listView_record, 1);
		assertEquals("删除", text(row, R.id.from));
		row.findViewById(R.id.from).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 1);
		assertEquals("50004", ((JSONObject) rows(mine, R.id.listView_record).getItem(0)).getString("DynamicID"));
		assertNull(server.store.find("dynamics", "DynamicID", "50001"));
		JsonObject other = post("/HuiHuiSpace/DynamicDelete.ashx", "memberid", "10003", "dynamicID", "50002");
		assertEquals("只能删除自己的动态", other.get("msg").getAsString());
		assertEquals(3, list("dynamics").size());
	}

	@Test
	public void aCommentIsReportedOnceAndNotByItsAuthor() throws Exception {
		TestApp.logIn(server, "10003");
		FriendDynamic friends = Robolectric.buildActivity(FriendDynamic.class).setup().get();
		waitFor(() -> rows(friends, R.id.listView_record).getCount() == 3);
		row(friends, R.id.listView_record, 2).findViewById(R.id.lvpinglunPeople).performClick();
		PinglunDynamic detail = (PinglunDynamic) follow(friends);
		ListView comments = detail.findViewById(R.id.listView);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		for (String said : new String[] { "举报成功，我们会尽快处理", "您已举报过这条评论" }) {
			comments.performItemClick(null, 1, 1);
			popupClick(R.id.btnJubao);
			popupClick(R.id.btnZapian);
			toast(said);
		}
		assertEquals(1, list("commentReports").size());
		JsonObject report = list("commentReports").get(0).getAsJsonObject();
		assertEquals("10003", report.get("MemberID").getAsString());
		assertEquals("50001", report.get("DynamicID").getAsString());
		assertEquals("1", report.get("ReportType").getAsString());
		JsonObject own = post("/HuiHuiSpace/ReportComment.ashx", "memberid", "10001", "dynamicID", "50001", "dynamicCommentsID", "1", "reportType", "0");
		assertEquals("不能举报自己的评论", own.get("msg").getAsString());
		assertFalse(own.get("status").getAsBoolean());
	}

	/** 最近启动的界面（整个应用共用一张启动表） */
	private static String lastStarted(Activity from) {
		return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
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
	public void aBookedFlightOpensItsPayScreen() throws Exception {
		ActivityPlaneOrder order = orderScreen();
		addPassenger(order, "张惠", "320202199005010027");
		type(order, R.id.etPhone, "13800000001");
		order.findViewById(R.id.btnSubmit).performClick();
		ActivityPlaneOrderPay pay = (ActivityPlaneOrderPay) TestApp.followTo(order, ActivityPlaneOrderPay.class);
		assertEquals(Color.rgb(229, 57, 53), ((ColorDrawable) pay.findViewById(R.id.main).getBackground()).getColor());
		assertEquals("MU5102", new JSONObject(pay.getIntent().getStringExtra("plane")).getString("flightNum"));
		assertEquals("0", list("qunarOrders").get(0).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void aBookedFlightsDetailShowsTheFlightPassengerAndPrice() throws Exception {
		ActivityPlaneOrder order = orderScreen();
		addPassenger(order, "张惠", "320202199005010027");
		type(order, R.id.etPhone, "13800000001");
		order.findViewById(R.id.btnSubmit).performClick();
		toast("预订成功，请尽快支付");
		ActivityPlaneOrderList orders = Robolectric.buildActivity(ActivityPlaneOrderList.class).setup().get();
		waitFor(() -> rows(orders, R.id.listView_record).getCount() == 1);
		TestApp.tap(orders.findViewById(R.id.listView_record), 1);
		ActivityPlaneOrderDetail detail = (ActivityPlaneOrderDetail) follow(orders);
		JsonObject stored = list("qunarOrders").get(0).getAsJsonObject();
		assertEquals(stored.get("orderNo").getAsString(), text(detail, R.id.txtOrderNumber));
		assertEquals(stored.get("departureDate").getAsString(), text(detail, R.id.txtDate));
		assertEquals("MU5102", text(detail, R.id.txtNumber));
		assertEquals("08:00", text(detail, R.id.txtStartTime));
		assertEquals("首都机场T2", text(detail, R.id.txtStartAirport));
		assertEquals("虹桥机场T2", text(detail, R.id.txtEndAirport));
		assertEquals("经济舱|飞行2小时15分|里程1088公里", text(detail, R.id.txtFlyTime));
		assertEquals("￥920", text(detail, R.id.txtTotalPrice));
		assertEquals("张惠", text(detail, R.id.txtName));
		assertEquals("1990-05-01", text(detail, R.id.txtBirthday));
		assertEquals("320202********0027", text(detail, R.id.txtCardNumber));
		assertEquals("13800000001", text(detail, R.id.txtPhone));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPay).getVisibility());
		assertEquals("0", stored.get("status").getAsString());
	}
}
