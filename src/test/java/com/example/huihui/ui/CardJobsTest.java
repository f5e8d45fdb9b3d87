package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.inner;
import static com.example.huihui.TestApp.texts;
import static com.example.huihui.TestApp.startedForResult;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.huihui.TestApp;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** 会员卡、券券、活动：商家发布，会员领取、查看，报名参加 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}



	/** 列表第 i 行显示的文字 */
	private static String row(ListView l, int i) {
		return texts(inner(l).getView(i, null, l));
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}



	/** 点列表的第 i 项（列表头占第 0 位） */
	private static void click(ListView l, int i) {
		l.performItemClick(null, i + 1, i);
	}

	private static String qr(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 在 from 打开的选店页里勾上第一家店，保存，把结果交回 from */
	private static void pickFirstShop(Activity from) {
		Intent asked = startedForResult(from, SelectShop.class);
		SelectShop pick = Robolectric.buildActivity(SelectShop.class, asked).setup().get();
		ListView l = list(pick, R.id.listView);
		l.getAdapter().getView(0, null, l).findViewById(R.id.lv_shop).performClick();
		pick.findViewById(R.id.btnSave).performClick();
		assertTrue(pick.isFinishing());
		shadowOf(from).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}


	private void merchantLogIn(String memberId) {
		TestApp.logIn(server, memberId);
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "MerchantId", "2001");
	}


	// ---------- 1. 商家发布会员卡、券券 ----------

	@Test
	public void aMerchantPublishesAVipCardAndSeesItInItsList() {
		merchantLogIn("10001");
		ActivityController<MyCardPublishList> c = Robolectric.buildActivity(MyCardPublishList.class).setup();
		MyCardPublishList cards = c.get();
		ListView l = list(cards, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("惠惠生活馆金卡|支持1家门店|共1名会员|", row(l, 0));

		cards.findViewById(R.id.btnAdd).performClick();
		Activity pub = follow(cards);
		assertEquals(PublishVIPCard.class, pub.getClass());
		type(pub, R.id.etTitle, "惠惠生活馆银卡");
		type(pub, R.id.etDetail, "开卡即送二十积分");
		TestApp.tap(pub.findViewById(R.id.etShop));
		pickFirstShop(pub);
		assertEquals("惠惠生活馆中山路店", text(pub, R.id.etShop));
		pub.findViewById(R.id.btnSubmit).performClick();
		toast("会员卡发布成功");

		JsonObject card = server.store.find("vipCards", "cardTitle", "惠惠生活馆银卡");
		assertEquals("开卡即送二十积分", card.get("description").getAsString());
		assertEquals("[\"3001\"]", card.get("shopIds").toString());
		c.pause().resume();
		waitFor(() -> inner(l).getCount() == 2);
		assertEquals("惠惠生活馆银卡|支持1家门店|共0名会员|", row(l, 1));
	}

	@Test
	public void editingAVipCardChangesItAndOnlyTheMerchantsManagerMayPublish() {
		merchantLogIn("10001");
		MyCardPublishList cards = Robolectric.buildActivity(MyCardPublishList.class).setup().get();
		ListView l = list(cards, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		click(l, 0);
		Activity edit = follow(cards);
		assertEquals("惠惠生活馆金卡", text(edit, R.id.etTitle));
		assertEquals("惠惠生活馆中山路店", text(edit, R.id.etShop));
		type(edit, R.id.etTitle, "惠惠生活馆钻石卡");
		edit.findViewById(R.id.btnSubmit).performClick();
		toast("会员卡修改成功");
		assertTrue(edit.isFinishing());
		assertEquals(1, server.store.root.getAsJsonArray("vipCards").size());
		assertEquals("惠惠生活馆钻石卡", server.store.find("vipCards", "cardId", "5001").get("cardTitle").getAsString());

		merchantLogIn("10002");
		MyCardPublishList other = Robolectric.buildActivity(MyCardPublishList.class).setup().get();
		toast("您不是该商户的管理员");
		assertEquals(0, inner(list(other, R.id.listView_record)).getCount());
	}

	@Test
	public void aMerchantPublishesACouponAndSeesItWithItsState() {
		merchantLogIn("10001");
		ActivityController<MyPublishTicketList> c = Robolectric.buildActivity(MyPublishTicketList.class).setup();
		MyPublishTicketList tickets = c.get();
		ListView l = list(tickets, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 2);
		assertTrue(row(l, 0).startsWith("满100减20代金券|有效期:2024-05-01-2099-12-31|进行中"));
		assertTrue(row(l, 1).endsWith("已结束|"));

		tickets.findViewById(R.id.btnPublish).performClick();
		Activity pub = follow(tickets);
		type(pub, R.id.etTitle, "周一会员日八折券");
		type(pub, R.id.etDetail, "每周一到店消费八折");
		type(pub, R.id.etVaildDateS, "2099-01-01");
		type(pub, R.id.etVaildDateE, "2098-12-31");
		type(pub, R.id.etTotal, "30");
		type(pub, R.id.etEachNumber, "1");
		TestApp.tap(pub.findViewById(R.id.etShop));
		pickFirstShop(pub);
		pub.findViewById(R.id.btnPublish).performClick();
		toast("失效时间不能早于生效时间");
		assertFalse(pub.isFinishing());

		type(pub, R.id.etVaildDateE, "2099-12-31");
		pub.findViewById(R.id.btnPublish).performClick();
		toast("券券发布成功");
		assertTrue(pub.isFinishing());
		JsonObject v = server.store.find("vouchers", "Title", "周一会员日八折券");
		assertEquals("30", v.get("Amount").getAsString());
		assertEquals("2001", v.get("merchantId").getAsString());
		c.pause().resume();
		waitFor(() -> inner(l).getCount() == 3);
		assertTrue(row(l, 2).startsWith("周一会员日八折券|有效期:2099-01-01-2099-12-31|未开始"));

		// 券券详情页（应用里还没有入口）带着列表的这一行打开，编辑进入发布页
		Activity shown = Robolectric.buildActivity(MyTicketDetail.class, new Intent().putExtra("ticket", inner(l).getItem(0).toString())).setup().get();
		assertEquals("满100减20代金券", text(shown, R.id.ticketName));
		shown.findViewById(R.id.btnEdit).performClick();
		assertEquals("满100减20代金券", text(follow(shown), R.id.etTitle));

		click(l, 1);
		Activity ended = follow(tickets);
		assertEquals("春季饮品买一送一", text(ended, R.id.etTitle));
		ended.findViewById(R.id.btnSubmit).performClick();
		toast("删除成功");
		assertNull(server.store.find("vouchers", "VouchersID", "7002"));
		assertNull(server.store.find("voucherHolds", "voucherId", "7002"));
	}

	// ---------- 2. 会员领取会员卡，在我的会员卡里看卡和二维码 ----------

	@Test
	public void aMemberTakesAVipCardAndSeesItWithItsQrCode() {
		TestApp.logIn(server, "10002");
		ActivityController<MyCardList> c = Robolectric.buildActivity(MyCardList.class).setup();
		MyCardList mine = c.get();
		waitFor(() -> mine.findViewById(R.id.layout_nocard).getVisibility() == View.VISIBLE);

		mine.findViewById(R.id.btnAdd).performClick();
		Activity select = follow(mine);
		ListView sl = list(select, R.id.listView);
		waitFor(() -> inner(sl).getCount() == 1);
		assertEquals("惠惠生活馆|惠惠生活馆金卡|", row(sl, 0));
		click(sl, 0);
		Activity detail = follow(select);
		assertEquals("惠惠生活馆", text(detail, R.id.cardName));
		assertEquals("持卡消费享九折，积分可抵现金", text(detail, R.id.txtDetail));
		detail.findViewById(R.id.btnAdd).performClick();
		toast("领取成功，可在我的会员卡中查看");
		JsonObject rec = null;
		for (JsonElement e : server.store.root.getAsJsonArray("vipCardRecords")) {
			if (e.getAsJsonObject().get("memberId").getAsString().equals("10002")) {
				rec = e.getAsJsonObject();
			}
		}
		assertEquals("5001", rec.get("cardId").getAsString());

		c.pause().resume();
		ListView l = list(mine, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("惠惠生活馆|惠惠生活馆金卡|", row(l, 0));
		click(l, 0);
		Activity card = follow(mine);
		assertEquals(MyCardDetail.class, card.getClass());
		assertEquals(rec.get("cardNumber").getAsString(), text(card, R.id.cardNum));
		assertEquals("余额：￥0.00", text(card, R.id.cardBlance));
		assertEquals(rec.get("QRCode").getAsString(), qr((ImageView) card.findViewById(R.id.cardCode)));

		String old = rec.get("QRCode").getAsString();
		card.findViewById(R.id.btnRefresh).performClick();
		JsonObject r = rec;
		waitFor(() -> !old.equals(r.get("QRCode").getAsString()));
		waitFor(() -> r.get("QRCode").getAsString().equals(qr((ImageView) card.findViewById(R.id.cardCode))));

		// 李明在本店付过款、还没消费的一张云菜单订单
		server.store.root.getAsJsonArray("menuOrders").add(JsonParser.parseString("{\"MemberID\":\"10002\",\"MerchantID\":\"2001\",\"Status\":\"1\","
				+ "\"OrderNumber\":\"CM20261201001\",\"CreateDate\":\"2026-12-01 12:00:00\",\"PriceAmount\":\"36.00\","
				+ "\"DetailList\":[{\"CloudMenuID\":\"9001\",\"MenuName\":\"红烧肉\",\"MenuPrice\":\"18.00\",\"MenuAmount\":\"2\"}]}"));
		merchantLogIn("10001");
		MyCardMember members = Robolectric.buildActivity(MyCardMember.class, new Intent().putExtra("cardId", "5001")).setup().get();
		ListView ml = list(members, R.id.listView);
		waitFor(() -> inner(ml).getCount() == 2);
		assertTrue(row(ml, 0).contains("李明（阿明）|普通会员|"));
		click(ml, 0);
		Activity tab = TestApp.currentTab((VIPCardMemberDetailMain) follow(members));
		assertEquals(ActivityAccountDetail.class, tab.getClass());
		ExpandableListView orders = (ExpandableListView) tab.findViewById(R.id.expandablelist);
		waitFor(() -> orders.getAdapter() != null);
		assertTrue(texts(orders.getAdapter().getView(0, null, orders)).contains("李明|" + rec.get("cardNumber").getAsString() + "|0.00|普通会员|"));
		assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
		String order = texts(orders.getExpandableListAdapter().getGroupView(0, false, null, orders));
		// 本店堂食不订座：按菜列已用和共几份
		assertTrue(order, order.startsWith("红烧肉|") && order.contains("0/2|"));
	}

	@Test
	public void aCardIsTakenOnceAndThenNoLongerOffered() {
		TestApp.logIn(server, "10003");
		SelectVIPCardListActivity select = Robolectric.buildActivity(SelectVIPCardListActivity.class,
				new Intent().putExtra("infokey", "0")).setup().get();
		waitFor(() -> select.findViewById(R.id.txt_noshop).getVisibility() == View.VISIBLE);
		assertEquals(0, inner(list(select, R.id.listView)).getCount());

		String held = "{\"VipCardID\":\"5001\",\"AllName\":\"惠惠生活馆\",\"CardTitle\":\"惠惠生活馆金卡\",\"Description\":\"\","
				+ "\"LogoMidUrl\":\"\",\"ShopList\":[{\"MerchantShopId\":\"3001\",\"ShopName\":\"惠惠生活馆中山路店\",\"disrictName\":\"梁溪区\"}]}";
		Activity detail = Robolectric.buildActivity(SelectVIPCardDetail.class, new Intent().putExtra("card", held)).setup().get();
		detail.findViewById(R.id.btnAdd).performClick();
		toast("您已领取过该会员卡");
		assertEquals(1, server.store.root.getAsJsonArray("vipCardRecords").size());
	}

	// ---------- 3. 我的券券与券券详情 ----------

	@Test
	public void aMemberSeesHisCouponsAndACouponsDetailWithItsCode() {
		TestApp.logIn(server, "10002");
		MyTicketListActivity mine = Robolectric.buildActivity(MyTicketListActivity.class).setup().get();
		ListView l = list(mine, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("满100减20代金券|截止日期:2099-12-31|可用份数:1|", row(l, 0));
		TestApp.tap(l, 1);
		Activity detail = follow(mine);
		assertEquals(TicketDetailActivity.class, detail.getClass());
		waitFor(() -> "满100减20代金券".equals(text(detail, R.id.ticketName)));
		assertEquals("惠惠生活馆", text(detail, R.id.mctName));
		assertEquals("有效期：2024-05-01-2099-12-31", text(detail, R.id.ticketVaildDate));
		assertEquals("V7001-10002", text(detail, R.id.ticketCode));
		assertEquals("V7001-10002", qr((ImageView) detail.findViewById(R.id.ticketScanCode)));

		((RadioButton) mine.findViewById(R.id.radio_hasuse)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 1 && row(l, 0).startsWith("春季饮品买一送一|"));
	}

	/** 取消收藏：待领用的券从列表和服务端都去掉；已领用的不能取消 */
	@Test
	public void anUnusedCouponCanBeDroppedAndAUsedOneCannot() {
		TestApp.logIn(server, "10002");
		MyTicketListActivity mine = Robolectric.buildActivity(MyTicketListActivity.class).setup().get();
		ListView l = list(mine, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		inner(l).getView(0, null, l).findViewById(R.id.ivCollect).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		toast("已取消收藏");
		assertEquals(0, inner(l).getCount());
		assertEquals(1, server.store.root.getAsJsonArray("voucherHolds").size());

		((RadioButton) mine.findViewById(R.id.radio_hasuse)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 1);
		inner(l).getView(0, null, l).findViewById(R.id.ivCollect).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		toast("已使用的券不能取消");
		assertEquals(1, inner(l).getCount());
		assertEquals(1, server.store.root.getAsJsonArray("voucherHolds").size());
	}

	// ---------- 4. 活动：列表、详情、报名、报名成员 ----------

	private Activity applyScreen(String activityId) {
		PlanningActivityDetail detail = Robolectric.buildActivity(PlanningActivityDetail.class,
				new Intent().putExtra("activityId", activityId).putExtra("actType", "Activity")).setup().get();
		waitFor(() -> !text(detail, R.id.activityName).isEmpty());
		detail.findViewById(R.id.btnJoin).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return detail;
	}

	@Test
	public void aMemberJoinsAnActivityAndTheOrganizerSeesHim() {
		TestApp.logIn(server, "10002");
		double before = server.store.member("10002").get("balance").getAsDouble();
		PlanningActivity plans = Robolectric.buildActivity(PlanningActivity.class,
				new Intent().putExtra("infokey", "0")).setup().get();
		ListView l = list(plans, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 2);
		assertTrue(row(l, 0).startsWith("周末亲子烘焙课|2099-06-01~2099-06-01 14:00至16:00|"));
		assertTrue(row(l, 1).startsWith("茶艺体验沙龙|"));
		click(l, 0);
		Activity detail = follow(plans);
		assertEquals(PlanningActivityDetail.class, detail.getClass());
		waitFor(() -> "周末亲子烘焙课".equals(text(detail, R.id.activityName)));
		assertEquals("惠惠生活馆", text(detail, R.id.activityMct));
		assertEquals("￥29.90", text(detail, R.id.price));
		detail.findViewById(R.id.btnJoin).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity apply = follow(detail);
		assertEquals(ActivityApply.class, apply.getClass());
		assertEquals("￥29.90", text(apply, R.id.price_now));
		type(apply, R.id.input_pay_password, "445566");
		apply.findViewById(R.id.btnSubmit).performClick();
		toast("报名成功");
		assertTrue(apply.isFinishing());
		assertEquals("[\"10002\"]", server.store.find("activities", "ActivityID", "8001").get("members").toString());
		assertEquals(before - 29.90, server.store.member("10002").get("balance").getAsDouble(), 0.001);

		TestApp.logIn(server, "10001");
		ActivityMembers who = Robolectric.buildActivity(ActivityMembers.class,
				new Intent().putExtra("activityId", "8001").putExtra("actType", "Activity")).setup().get();
		ListView ml = list(who, R.id.listView_record);
		waitFor(() -> inner(ml).getCount() == 1);
		assertTrue(row(ml, 0).contains("阿明|13800000002|"));
	}

	@Test
	public void joiningIsRefusedTwiceWhenFullWithoutPasswordOrMoneyAndWithAWrongPassword() {
		TestApp.logIn(server, "10002");
		double before = server.store.member("10002").get("balance").getAsDouble();
		Activity detail = applyScreen("8001");
		Activity apply = follow(detail);
		type(apply, R.id.input_pay_password, "000000");
		apply.findViewById(R.id.btnSubmit).performClick();
		toast("支付密码不正确");
		assertEquals(before, server.store.member("10002").get("balance").getAsDouble(), 0.001);
		type(apply, R.id.input_pay_password, "445566");
		apply.findViewById(R.id.btnSubmit).performClick();
		toast("报名成功");
		apply.findViewById(R.id.btnSubmit).performClick();
		toast("该订单已支付成功，请勿重复支付，如需购买请重新下单");
		Activity again = applyScreen("8001");
		toast("您已报名该活动");
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(before - 29.90, server.store.member("10002").get("balance").getAsDouble(), 0.001);

		applyScreen("8002");
		toast("报名人数已满");

		TestApp.logIn(server, "10003");
		server.store.member("10003").remove("payPassword");
		Activity noPassword = applyScreen("8001");
		toast("请先设置支付密码");
		assertEquals(SecuritySetting.class.getName(), shadowOf(noPassword).getNextStartedActivity().getComponent().getClassName());
		server.store.member("10003").addProperty("payPassword", "778899");
		server.store.member("10003").addProperty("balance", 5.00);
		applyScreen("8001");
		toast("您的账户余额不足");
		assertEquals("[\"10002\"]", server.store.find("activities", "ActivityID", "8001").get("members").toString());

		ActivityMembers who = Robolectric.buildActivity(ActivityMembers.class,
				new Intent().putExtra("activityId", "8001").putExtra("actType", "Activity")).setup().get();
		toast("只有活动发起人可以查看报名成员");
		assertEquals(0, inner(list(who, R.id.listView_record)).getCount());
	}

	@Test
	public void aCouponsShopsShowTheirAddressHoursAndPhone() {
		TestApp.logIn(server, "10002");
		Activity detail = Robolectric.buildActivity(TicketDetailActivity.class, new Intent().putExtra("ticketId", "7001")).setup().get();
		waitFor(() -> "满100减20代金券".equals(text(detail, R.id.ticketName)));
		TestApp.tap(detail.findViewById(R.id.lv_mct));
		Activity chat = follow(detail);
		assertEquals(MctChatActivity.class, chat.getClass());
		assertEquals("3001", chat.getIntent().getStringExtra("merchantShopId"));
		TestApp.tap(detail.findViewById(R.id.lv_shop));
		Activity shops = follow(detail);
		assertEquals(MerchantShop.class, shops.getClass());
		ListView l = list(shops, R.id.listView_record);
		assertEquals(1, inner(l).getCount());
		JsonObject shop = server.store.find("merchantShops", "MerchantShopId", "3001");
		String shown = row(l, 0);
		assertTrue(shown, shown.startsWith("惠惠生活馆中山路店|" + shop.get("Address").getAsString() + "|"));
		assertTrue(shown, shown.contains("咨询电话：" + shop.get("Phone").getAsString() + "|"));
		assertTrue(shown, shown.contains("营业时间：" + shop.get("OpeningHours").getAsString() + "|"));
	}

	/** 券券已不在（商家删了）：详情页说不存在，点商户、门店两行什么也不开，不闪退 */
	@Test
	public void aGoneCouponsRowsOpenNothing() {
		TestApp.logIn(server, "10002");
		Activity detail = Robolectric.buildActivity(TicketDetailActivity.class, new Intent().putExtra("ticketId", "7999")).setup().get();
		toast("券券不存在");
		TestApp.tap(detail.findViewById(R.id.lv_mct));
		TestApp.tap(detail.findViewById(R.id.lv_shop));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aMemberCollectsACouponFromTheCouponList() {
		TestApp.logIn(server, "10003");
		TicketListActivity t = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		ListView l = list(t, R.id.listView);
		waitFor(() -> inner(l).getCount() == 2);
		waitFor(() -> l.getChildCount() > 2);
		// 列表头、商户行之后的第一张券：点它那一行（已摆上屏）的收藏
		l.getChildAt(2 - l.getFirstVisiblePosition()).findViewById(R.id.ivCollect).performClick();
		toast("收藏成功");
		JsonObject h = server.store.root.getAsJsonArray("voucherHolds").get(2).getAsJsonObject();
		assertEquals("7001|10003", h.get("voucherId").getAsString() + "|" + h.get("memberId").getAsString());
		t.findViewById(R.id.total_category).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth() > 0);
	}

	/** 头一回打开券券、没选过城市：定位到宜兴，列表换成宜兴的（宜兴没有券），城市记下 */
	@Test
	public void theCouponListFirstOpenedFollowsTheLocatedCity() throws Exception {
		TestApp.logIn(server, "10002");
		new CategoryDBHelper(RuntimeEnvironment.getApplication()).updateData(new JSONArray(server.store.root.getAsJsonArray("cities").toString()),
				"city", server.store.root.get("cityVersion").getAsString());
		System.setProperty("huihui.city", "无锡市");
		System.setProperty("huihui.address", "江苏省无锡市宜兴市人民路1号");
		try {
			TicketListActivity t = Robolectric.buildActivity(TicketListActivity.class).setup().get();
			waitFor(() -> "宜兴券券".equals(text(t, R.id.txtTitle)) && t.findViewById(R.id.layout_noticket).getVisibility() == View.VISIBLE);
		} finally {
			System.clearProperty("huihui.city");
			System.clearProperty("huihui.address");
		}
		assertEquals("320282", SharedPreferenceUtil.getSharedPreferenceValue(RuntimeEnvironment.getApplication(), "TicketCityId"));
	}

	@Test
	public void aMerchantSeesHisCardsRightAfterLoggingIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userName, "13800000001");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class, follow(login).getClass());
		assertEquals("2001", SharedPreferenceUtil.getSharedPreferenceValue(login, "MerchantId"));
		MyCardPublishList cards = Robolectric.buildActivity(MyCardPublishList.class).setup().get();
		ListView l = list(cards, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("惠惠生活馆金卡|支持1家门店|共1名会员|", row(l, 0));
	}

	@Test
	public void theFirstRefreshOfASeededCardGivesANewCode() {
		TestApp.logIn(server, "10003");
		MyCardList mine = Robolectric.buildActivity(MyCardList.class).setup().get();
		ListView l = list(mine, R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		click(l, 0);
		Activity card = follow(mine);
		JsonObject rec = server.store.find("vipCardRecords", "recordId", "6001");
		String old = rec.get("QRCode").getAsString();
		waitFor(() -> old.equals(qr((ImageView) card.findViewById(R.id.cardCode))));
		card.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> !old.equals(qr((ImageView) card.findViewById(R.id.cardCode))));
		assertEquals(rec.get("QRCode").getAsString(), qr((ImageView) card.findViewById(R.id.cardCode)));
	}

	@Test
	public void cardsToTakeAreFilteredByTheMerchantsCategory() throws Exception {
		TestApp.logIn(server, "10002");
		SelectVIPCardListActivity select = Robolectric.buildActivity(SelectVIPCardListActivity.class,
				new Intent().putExtra("infokey", "0")).setup().get();
		new CategoryDBHelper(select).updateData(new JSONArray(server.store.root.getAsJsonArray("categories").toString()), "category", "1");
		ListView l = list(select, R.id.listView);
		waitFor(() -> inner(l).getCount() == 1);
		String[] picks = { "休闲娱乐", "美食" };
		for (int i = 0; i < 2; i++) {
			select.findViewById(R.id.total_category).performClick();
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			((ListView) pop.findViewById(R.id.rootcategory)).performItemClick(null, 2 - i, 2 - i);
			((ListView) pop.findViewById(R.id.childcategory)).performItemClick(null, 0, 0);
			assertEquals(picks[i], text(select, R.id.text_category));
			int rows = i;
			waitFor(() -> inner(l).getCount() == rows && select.findViewById(R.id.txt_noshop).getVisibility() == (rows == 0 ? View.VISIBLE : View.GONE));
		}
		assertEquals("惠惠生活馆|惠惠生活馆金卡|", row(l, 0));
	}

	/** 可领的卡多过一页（20 张）：列表底下的“查看更多”载入第 21 张 */
	@Test
	public void cardsToTakeBeyondAFullPageLoadFromTheListsFoot() {
		TestApp.logIn(server, "10002");
		for (int i = 1; i <= 20; i++) {
			JsonObject card = server.store.find("vipCards", "cardId", "5001").deepCopy();
			card.addProperty("cardId", String.valueOf(5100 + i));
			server.store.root.getAsJsonArray("vipCards").add(card);
		}
		SelectVIPCardListActivity select = Robolectric.buildActivity(SelectVIPCardListActivity.class,
				new Intent().putExtra("infokey", "0")).setup().get();
		ListView l = list(select, R.id.listView);
		waitFor(() -> inner(l).getCount() == 20);
		TestApp.tap(l, 21);
		waitFor(() -> inner(l).getCount() == 21);
	}
}
