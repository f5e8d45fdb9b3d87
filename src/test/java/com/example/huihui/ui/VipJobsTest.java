package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.inner;
import static com.example.huihui.TestApp.texts;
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
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** 会员卡的置顶、删除、红包转余额，会员卡等级，已购商品的 KEY 与退款 */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	/** 直接向服务端发一个表单，回它的 JSON */
	private JsonObject post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/HuiHuiApple/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** 会员用余额买下 amount 件商品 4001，回订单 */
	private JsonObject buy(String memberId, int amount) throws Exception {
		JsonObject r = post("Buy_2.ashx", "memberid", memberId, "serviceId", "4001", "amount", String.valueOf(amount));
		String id = r.getAsJsonObject("OrInfoResultSession").get("OrderIds").getAsString();
		assertTrue(post("ConfirmPayment.ashx", "memberid", memberId, "ordIds", id, "password", "112233").get("status").getAsBoolean());
		return server.store.find("orders", "OrdersID", id);
	}


	private double balance(String memberId) {
		return server.store.member(memberId).get("balance").getAsDouble();
	}



	private static String row(ListView l, int i) {
		return texts(inner(l).getView(i, null, l));
	}

	/** 列表第 i 行里 id 那个视图的文字 */
	private static String cell(ListView l, int i, int id) {
		return text(inner(l).getView(i, null, l), id);
	}

	/** 点列表第一行，打开的 KEY 详情：资源名|第一个 KEY（未使用） */
	private static String keyShown(Activity keys, ListView l) {
		l.performItemClick(null, 1, 0);
		Activity info = follow(keys);
		LinearLayout panel = (LinearLayout) info.findViewById(R.id.key_list_panel);
		waitFor(() -> panel.getChildCount() == 1);
		assertTrue(text(panel.getChildAt(0), R.id.txt_key_states).startsWith("未使用-有效期至"));
		return text(info, R.id.tvShow) + "|" + text(panel.getChildAt(0), R.id.txt_key_value);
	}

	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 弹出菜单（PopupWindow 里的列表）点第 i 项 */
	private static void pick(Activity a, int i) {
		waitFor(() -> ReflectionHelpers.getField(a, "rootList") != null);
		ListView list = ReflectionHelpers.getField(a, "rootList");
		list.performItemClick(null, i, i);
	}

	// ---------- 我的KEY：已付款订单的 KEY，查看与退款 ----------

	@Test
	public void aMemberSeesTheKeysOfAPaidOrderAndRefundsOne() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject order = buy("10001", 2);
		double before = balance("10001");
		MyKeyActivity keys = Robolectric.buildActivity(MyKeyActivity.class).setup().get();
		ListView l = (ListView) keys.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertTrue(row(l, 0), row(l, 0).contains("惠惠生活馆中山路店|双人下午茶套餐|"));
		l.performItemClick(null, 1, 0);
		Activity info = follow(keys);
		LinearLayout panel = (LinearLayout) info.findViewById(R.id.key_list_panel);
		waitFor(() -> panel.getChildCount() == 2);
		assertEquals("KEY数量：2", text(info, R.id.tvCount));
		String key0 = order.getAsJsonArray("KeyList").get(0).getAsJsonObject().get("KeyVal").getAsString();
		assertEquals(key0, text(panel.getChildAt(0), R.id.txt_key_value));
		assertTrue(text(panel.getChildAt(0), R.id.txt_key_states).startsWith("未使用-有效期至"));

		panel.getChildAt(0).findViewById(R.id.btn_key_drawback).performClick();
		confirm();
		toast("退款成功，88.00元已退回余额");
		waitFor(() -> text(panel.getChildAt(0), R.id.txt_key_states).equals("已退款"));
		assertEquals(View.GONE, panel.getChildAt(0).findViewById(R.id.btn_key_drawback).getVisibility());
		assertEquals(before + 88, balance("10001"), 0.001);
		assertEquals("2", order.getAsJsonArray("KeyList").get(0).getAsJsonObject().get("KeyStatus").getAsString());
		TestApp.tap(info.findViewById(R.id.checkUse)); // 使用: only the unused KEY
		waitFor(() -> panel.getChildCount() == 1 && text(panel.getChildAt(0), R.id.txt_key_states).startsWith("未使用"));
	}

	/** 订单列表里的已付款订单打开订单详情，显示它的 KEY */
	@Test
	public void aPaidOrderShowsItsKeysInTheOrderDetail() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject order = buy("10001", 1);
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		ListView l = (ListView) orders.findViewById(R.id.listView_record);
		waitFor(() -> l.getAdapter() != null && inner(l).getCount() > 0);
		l.performItemClick(null, 1, 0);
		Activity detail = follow(orders);
		assertEquals(MyOrderDetailActivity.class, detail.getClass());
		LinearLayout panel = (LinearLayout) detail.findViewById(R.id.key_list_panel);
		assertEquals(1, panel.getChildCount());
		assertEquals(order.getAsJsonArray("KeyList").get(0).getAsJsonObject().get("KeyVal").getAsString(),
				text(panel.getChildAt(0), R.id.txt_key_value));
		assertEquals("数量：1", text(detail, R.id.tvCount));
		TestApp.tap(detail.findViewById(R.id.checkUse));
		assertEquals(1, panel.getChildCount());
		TestApp.tap(detail.findViewById(R.id.btnBatch));
		toast("请至少选择一个KEY");
	}

	/** 订单详情里退了款的 KEY 随即显示已退款，不能再退 */
	@Test
	public void aKeyRefundedInTheOrderDetailShowsRefunded() throws Exception {
		TestApp.logIn(server, "10001");
		buy("10001", 1);
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		ListView l = (ListView) orders.findViewById(R.id.listView_record);
		waitFor(() -> l.getAdapter() != null && inner(l).getCount() > 0);
		l.performItemClick(null, 1, 0);
		Activity detail = follow(orders);
		LinearLayout panel = (LinearLayout) detail.findViewById(R.id.key_list_panel);
		panel.getChildAt(0).findViewById(R.id.btn_key_drawback).performClick();
		confirm();
		toast("退款成功，88.00元已退回余额");
		waitFor(() -> text(panel.getChildAt(0), R.id.txt_key_states).equals("已退款"));
		assertEquals(View.GONE, panel.getChildAt(0).findViewById(R.id.btn_key_drawback).getVisibility());
	}

	/** 退款的规则：不能退两次，别人的 KEY 找不到，不支持随时退的商品不能退 */
	@Test
	public void aKeyIsRefundedOnlyOnceOnlyByItsOwnerAndOnlyWhereAllowed() throws Exception {
		JsonObject order = buy("10001", 1);
		post("MyKeyList.ashx", "memberid", "10001", "keyType", "Service");
		String id = order.getAsJsonArray("KeyList").get(0).getAsJsonObject().get("MemberKeysID").getAsString();
		assertEquals("KEY不存在", post("MyKeyReturned_1.ashx", "memberid", "10002", "memberKeysID", id).get("msg").getAsString());
		assertTrue(post("MyKeyReturned_1.ashx", "memberid", "10001", "memberKeysID", id).get("status").getAsBoolean());
		JsonObject again = post("MyKeyReturned_1.ashx", "memberid", "10001", "memberKeysID", id);
		assertFalse(again.get("status").getAsBoolean());
		assertEquals("该KEY已使用、已退款或已过期，不能退款", again.get("msg").getAsString());
		server.store.find("services", "ServiceId", "4001").remove("IsAnyTimeReturn");
		JsonObject other = buy("10001", 1);
		post("MyKeyList.ashx", "memberid", "10001", "keyType", "Service");
		assertEquals("该资源不支持随时退款", post("MyKeyReturned_1.ashx", "memberid", "10001", "memberKeysID",
				other.getAsJsonArray("KeyList").get(0).getAsJsonObject().get("MemberKeysID").getAsString()).get("msg").getAsString());
	}

	// ---------- 我的会员卡：置顶、删除 ----------

	/** 我的 → 会员卡 → 第一张卡 */
	private Activity cardDetail() {
		Activity me = Robolectric.buildActivity(MeNewActivity.class).setup().get();
		TestApp.tap(me.findViewById(R.id.mycard_layout));
		Activity mine = follow(me);
		ListView l = (ListView) mine.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		TestApp.tap(l, 1);
		return follow(mine);
	}

	@Test
	public void aMemberPinsAndDeletesACard() {
		TestApp.logIn(server, "10003");
		JsonObject rec = server.store.find("vipCardRecords", "recordId", "6001");
		Activity card = cardDetail();
		card.findViewById(R.id.btnOption).performClick();
		pick(card, 0);
		toast("置顶成功");
		assertTrue(card.isFinishing());
		assertEquals("1", rec.get("IsZD").getAsString());

		card = cardDetail();
		card.findViewById(R.id.btnOption).performClick();
		pick(card, 1);
		toast("删除成功");
		assertNull(server.store.find("vipCardRecords", "recordId", "6001"));
	}

	// ---------- 会员卡红包转到余额 ----------

	@Test
	public void aMemberTurnsCardRedPacketsIntoBalance() {
		TestApp.logIn(server, "10003");
		Activity turn = Robolectric.buildActivity(CardTurnoutActivity.class, new Intent().putExtra("recordId", "6001")).setup().get();
		waitFor(() -> text(turn, R.id.amount_txt).equals("5.00"));
		assertEquals("120", text(turn, R.id.integral));
		assertEquals("红包转入余额，每转出1元扣除10积分", text(turn, R.id.remark_txt));
		type(turn, R.id.num_edit, "3");
		waitFor(() -> text(turn, R.id.integral_txt).equals("本次转出需扣除30积分"));
		turn.findViewById(R.id.btn_rechange).performClick();
		Activity success = follow(turn);
		assertEquals(AddSuccessActivity.class, success.getClass());
		JsonObject rec = server.store.find("vipCardRecords", "recordId", "6001");
		assertEquals(2.0, rec.get("HongBao").getAsDouble(), 0.001);
		assertEquals("90", rec.get("JiFen").getAsString());
		assertEquals(3.0, balance("10003"), 0.001);
	}

	/** 转出不能超过卡内红包，积分须够 */
	@Test
	public void turningOutNeedsEnoughRedPacketAndPoints() throws Exception {
		JsonObject tooMuch = post("VIPRPToMemAccount.ashx", "memberId", "10003", "vipCardRecordId", "6001", "Amount", "6", "Jifen", "60");
		assertEquals("红包余额不足，最多可转出5.00元", tooMuch.get("msg").getAsString());
		server.store.find("vipCardRecords", "recordId", "6001").addProperty("JiFen", "20");
		JsonObject poor = post("VIPRPToMemAccount.ashx", "memberId", "10003", "vipCardRecordId", "6001", "Amount", "3", "Jifen", "0");
		assertEquals("积分不足，本次需30积分", poor.get("msg").getAsString());
		assertEquals(5.0, server.store.find("vipCardRecords", "recordId", "6001").get("HongBao").getAsDouble(), 0.001);
		assertEquals(0.0, balance("10003"), 0.001);
	}

	// ---------- 商户的会员卡等级，给会员定等级 ----------

	@Test
	public void aMerchantAddsACardGradeAndSetsAMembersGrade() {
		TestApp.logIn(server, "10001");
		MyCardGradeList grades = Robolectric.buildActivity(MyCardGradeList.class).setup().get();
		ListView l = (ListView) grades.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 2);
		grades.findViewById(R.id.btnAdd).performClick();
		Activity add = follow(grades);
		type(add, R.id.etTitle, "钻石会员");
		type(add, R.id.etGrade, "3");
		type(add, R.id.etDetail, "累计消费满5000元，享九折");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("保存成功");
		waitFor(() -> inner(l).getCount() == 3);
		assertTrue(row(l, 2), row(l, 2).contains("钻石会员|"));
		assertEquals("3", server.store.find("vipCardGrades", "GradeName", "钻石会员").get("GradeLevel").getAsString());
		// 新增菜品时按等级填会员价：三个等级各一行
		Intent menu = new Intent().putExtra("infokey", "0").putExtra("menuClassId", "801");
		Activity dish = Robolectric.buildActivity(MyCloudMenuAdd.class, menu).setup().get();
		LinearLayout prices = (LinearLayout) dish.findViewById(R.id.lv_vipPrice);
		waitFor(() -> prices.getChildCount() == 3);
		assertEquals("钻石会员", text(prices.getChildAt(2), R.id.txtVipName));

		Activity member = Robolectric.buildActivity(ActivityAccountDetail.class, new Intent().putExtra("vipMemberId", "10003").putExtra("IsSelectSeat", ""))
				.setup().get();
		TextView level = ReflectionHelpers.getField(member, "txtLevel");
		waitFor(() -> level.getText().toString().equals("银卡会员"));
		level.performClick();
		pick(member, 2);
		waitFor(() -> level.getText().toString().equals("钻石会员"));
		assertEquals("钻石会员", server.store.find("vipCardRecords", "recordId", "6001").get("GradeName").getAsString());
	}

	/** 等级的名称和级别在本商户里不能重复；不是商户管理员不能定等级 */
	@Test
	public void gradesAreUniqueAndOnlyTheMerchantSetsThem() throws Exception {
		JsonObject same = post("VIPCardGrade.ashx", "memberid", "10001", "GradeName", "铂金会员", "GradeLevel", "2", "Description", "说明", "Type", "Add", "VIPCardGradeID", "");
		assertEquals("已有同名或同级的会员卡等级", same.get("msg").getAsString());
		JsonObject edit = post("VIPCardGrade.ashx", "memberid", "10001", "GradeName", "白银会员", "GradeLevel", "1", "Description", "说明", "Type", "Modify", "VIPCardGradeID", "7001");
		assertTrue(edit.get("status").getAsBoolean());
		assertEquals("白银会员", server.store.find("vipCardRecords", "recordId", "6001").get("GradeName").getAsString());
		JsonObject notMine = post("SetVIPCardMemberGrade_2.ashx", "MemberID", "10002", "xMemberID", "10003", "VIPCardGradeID", "7002");
		assertEquals("您不是商户管理员", notMine.get("msg").getAsString());
	}

	// ---------- 会员卡流水 ----------

	/** 会员看一张卡的积分、红包、余额流水，以及卡内消费记录 */
	@Test
	public void aMemberSeesTheRecordsOfACard() {
		TestApp.logIn(server, "10003");
		Activity card = cardDetail();
		TestApp.tap(card.findViewById(R.id.lv_shops));
		assertEquals(View.GONE, card.findViewById(R.id.key_list_panel).getVisibility());
		TestApp.tap(card.findViewById(R.id.lv_transaction));
		Activity records = follow(card);
		ListView l = (ListView) records.findViewById(R.id.recordlist1);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("+120.00", cell(l, 0, R.id.money));
		assertEquals("消费送积分", cell(l, 0, R.id.name));
		((RadioButton) records.findViewById(R.id.radio_balance)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 2);
		assertEquals("-100.00", cell(l, 0, R.id.money));
		assertEquals("双人下午茶套餐", cell(l, 0, R.id.name));

		Activity consume = Robolectric.buildActivity(MyCardConsumeList.class, new Intent().putExtra("recordId", "6001")).setup().get();
		ListView c = (ListView) consume.findViewById(R.id.listView_record);
		waitFor(() -> inner(c).getCount() == 2);
		assertEquals("消费", cell(c, 0, R.id.txtType));
		assertEquals("惠惠生活馆中山路店", cell(c, 0, R.id.txtShop));
		assertEquals("充值", cell(c, 1, R.id.txtType));
	}

	/** 商户看某会员卡内余额的充值与消费，红包转出后积分流水多一笔支出 */
	@Test
	public void aMerchantSeesAMembersCardHistory() throws Exception {
		assertTrue(post("VIPRPToMemAccount.ashx", "memberId", "10003", "vipCardRecordId", "6001", "Amount", "1", "Jifen", "10").get("status").getAsBoolean());
		JsonObject points = post("VIPAccountList.ashx", "memberId", "10003", "vipCardRecordId", "6001", "Types", "1", "pageIndex", "1");
		assertEquals("Expediture", points.getAsJsonArray("ListVIPRecord").get(0).getAsJsonObject().get("TransactionType").getAsString());
		assertEquals("10", points.getAsJsonArray("ListVIPRecord").get(0).getAsJsonObject().get("Amount").getAsString());

		TestApp.logIn(server, "10001");
		Activity his = Robolectric.buildActivity(ActivityAccountHis.class, new Intent().putExtra("vipMemberId", "10003")).setup().get();
		ListView l = (ListView) his.findViewById(R.id.listView);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		assertEquals("100.00", cell(l, 0, R.id.txtMoney));
		assertEquals("消费", cell(l, 0, R.id.txtType));
		assertEquals("C202404010001", cell(l, 1, R.id.txtVipCode));
	}

	// ---------- 收支明细、积分、花花 ----------

	@Test
	public void aMemberSeesPaymentRecords() throws Exception {
		TestApp.logIn(server, "10001");
		buy("10001", 1);
		JsonElement last = server.store.root.getAsJsonArray("balanceLog").get(server.store.root.getAsJsonArray("balanceLog").size() - 1);
		Activity pay = Robolectric.buildActivity(PaymentRecordActivity.class).setup().get();
		((RadioButton) pay.findViewById(R.id.radio_expenditure)).setChecked(true);
		ListView l = (ListView) pay.findViewById(R.id.listView_record);
		String no = last.getAsJsonObject().get("transactionNumber").getAsString();
		waitFor(() -> {
			for (int i = 0; i < inner(l).getCount(); i++) {
				if (texts(inner(l).getView(i, null, l)).contains(no + "|")) {
					return texts(inner(l).getView(i, null, l)).contains("88.00|");
				}
			}
			return false;
		});
	}

	@Test
	public void aMemberSeesPointsAndExchangesThemForBalance() {
		TestApp.logIn(server, "10001");
		server.store.member("10001").addProperty("points", "4860");
		double before = balance("10001");
		Activity grades = Robolectric.buildActivity(GradeRecordActivity.class).setup().get();
		ListView l = (ListView) grades.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		assertEquals("1000.00积分", cell(l, 0, R.id.txt_grade));
		l.performItemClick(null, 1, 0);
		assertEquals("新会员注册赠送1000积分", text(follow(grades), R.id.grade_description));
		grades.findViewById(R.id.exchange).performClick();
		Activity ex = follow(grades);
		assertEquals("4860.00", text(ex, R.id.Mycredit));
		type(ex, R.id.txtCredit, "4000");
		ex.findViewById(R.id.btnExchange).performClick();
		toast("兑换成功，40.00元已存入余额");
		assertEquals("860", server.store.member("10001").get("points").getAsString());
		assertEquals(before + 40, balance("10001"), 0.001);
		JsonArray log = server.store.root.getAsJsonArray("pointsLog");
		assertEquals("4000积分兑换余额40.00元", log.get(log.size() - 1).getAsJsonObject().get("Description").getAsString());
	}

	/** 兑换须是整份，且不超过现有积分 */
	@Test
	public void pointsExchangeInWholeUnitsWithinThePointsHeld() throws Exception {
		assertEquals("兑换的积分必须是2000的倍数", post("CreditsTransaction.ashx", "memberId", "10001", "integralValue", "1500").get("msg").getAsString());
		assertEquals("积分不足，您当前有860积分", post("CreditsTransaction.ashx", "memberId", "10001", "integralValue", "2000").get("msg").getAsString());
		assertEquals("860", server.store.member("10001").get("points").getAsString());
	}

	@Test
	public void aMemberSeesFlowersIncomeAndSpending() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject r = post("Buy_2.ashx", "memberid", "10001", "serviceId", "4002", "amount", "1");
		String id = r.getAsJsonObject("OrInfoResultSession").get("OrderIds").getAsString();
		server.store.member("10001").addProperty("flowers", 300.0);
		assertTrue(post("PaymentCheck_huahua.ashx", "memberId", "10001", "orderID", id).get("status").getAsBoolean());
		Activity flowers = Robolectric.buildActivity(MyFlowers.class).setup().get();
		ListView l = (ListView) flowers.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 2);
		assertEquals("支出：-198.00", cell(l, 0, R.id.txt_grade));
		assertEquals("收入：+36.00", cell(l, 1, R.id.txt_grade));
		assertEquals("惠惠生活馆", cell(l, 1, R.id.txt_from));
	}

	// ---------- 会员卡商品、代理关系 ----------

	/** 开通点单的商户：会员从会员卡看在该商户已付款未消费的点单；没开通的商户只有提示 */
	@Test
	public void aMemberSeesUnusedGoodsOfACard() throws Exception {
		TestApp.logIn(server, "10003");
		server.store.member("10003").addProperty("balance", 100.0);
		JsonObject o = post("AddCloudMenuOrder_3.ashx", "memberid", "10003", "merchantShopId", "3001", "isWaiMai", "0",
				"goods", "{\"goodList\":[{\"menuId\":\"9002\",\"amount\":2,\"attribute\":\"\"}]}");
		assertTrue(post("NewCloudMenuOrderPay_2.ashx", "memberId", "10003", "cloudMenuOrderId", o.get("CloudMenuOrderId").getAsString())
				.get("status").getAsBoolean());
		// 堂食不订座的门店（ModelType 1）按菜列份数，可订座的（ModelType 0）按订单列菜
		ExpandableListView l = goodsOfCard();
		View dish = l.getExpandableListAdapter().getGroupView(0, false, null, l);
		assertEquals("清炒时蔬", text(dish, R.id.orderCode));
		assertEquals("0/2", text(dish, R.id.useNum));
		server.store.root.getAsJsonArray("menuShops").get(0).getAsJsonObject().addProperty("ModelType", "0");
		ExpandableListView orders = goodsOfCard();
		assertEquals("24.00元", text(orders.getExpandableListAdapter().getGroupView(0, false, null, orders), R.id.useNum));
		View line = orders.getExpandableListAdapter().getChildView(0, 0, false, null, orders);
		assertEquals("清炒时蔬", text(line, R.id.goodsName));
		assertEquals("2份", text(line, R.id.num));

		server.store.root.getAsJsonArray("menuShops").remove(0);
		Activity plain = cardDetail();
		TestApp.tap(plain.findViewById(R.id.lv_cardGoods));
		toast("本商户还未有开通云菜单功能");
		assertNull(shadowOf(plain).getNextStartedActivity());
	}

	private ExpandableListView goodsOfCard() {
		Activity card = cardDetail();
		TestApp.tap(card.findViewById(R.id.lv_cardGoods));
		ExpandableListView l = (ExpandableListView) follow(card).findViewById(R.id.expandablelist);
		waitFor(() -> l.getExpandableListAdapter() != null);
		assertEquals(1, l.getExpandableListAdapter().getGroupCount());
		return l;
	}

	@Test
	public void aMemberSeesTheAgentsTheyBroughtIn() {
		TestApp.logIn(server, "10001");
		Activity agency = Robolectric.buildActivity(ActivityAgency.class).setup().get();
		ExpandableListView l = (ExpandableListView) agency.findViewById(R.id.expandablelist);
		waitFor(() -> l.getExpandableListAdapter() != null);
		assertEquals(2, l.getExpandableListAdapter().getGroupCount());
		View first = l.getExpandableListAdapter().getGroupView(0, false, null, l);
		assertEquals("阿明", text(first, R.id.name));
		assertEquals("已结算", text(first, R.id.isJieSuan));
		assertEquals(2.0f, ((RatingBar) first.findViewById(R.id.agencyRank)).getRating(), 0.01);
		assertEquals("未结算", text(l.getExpandableListAdapter().getGroupView(1, false, null, l), R.id.isJieSuan));
	}

	/** 勾选 KEY 批量使用：勾上的 KEY 合成一个二维码，KEY 仍未使用 */
	@Test
	public void keysSelectedForBatchUseMakeOneCode() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject order = buy("10001", 2);
		MyKeyActivity keys = Robolectric.buildActivity(MyKeyActivity.class).setup().get();
		ListView l = (ListView) keys.findViewById(R.id.listView_record);
		waitFor(() -> inner(l).getCount() == 1);
		l.performItemClick(null, 1, 0);
		Activity info = follow(keys);
		LinearLayout panel = (LinearLayout) info.findViewById(R.id.key_list_panel);
		waitFor(() -> panel.getChildCount() == 2);
		JsonArray bought = order.getAsJsonArray("KeyList");
		TestApp.tap(panel.getChildAt(0).findViewById(R.id.btn_key_select));
		TestApp.tap(panel.getChildAt(1).findViewById(R.id.btn_key_select));
		TestApp.tap(info.findViewById(R.id.btnBatch));
		Activity code = follow(info);
		assertEquals(Code.class, code.getClass());
		assertEquals("友情提示：\n内含2个KEY值\n将此二维码给商户扫描即可消费使用", text(code, R.id.txtInfo));
		assertEquals("[" + bought.get(0).getAsJsonObject().get("KeyVal").getAsString() + ", "
				+ bought.get(1).getAsJsonObject().get("KeyVal").getAsString() + "]", code.getIntent().getStringExtra("keys"));
		assertEquals("0", bought.get(1).getAsJsonObject().get("KeyStatus").getAsString());
	}

	/** 报名了的活动与抢购到的商品，在我的KEY的活动、抢购栏各有一行 */
	@Test
	public void aJoinedActivityAndARushBuyShowInTheirKeyTabs() throws Exception {
		TestApp.logIn(server, "10002");
		assertTrue(post("ActivityJoin.ashx", "memberid", "10002", "actId", "8001", "payPassword", "445566").get("status").getAsBoolean());
		assertTrue(post("WisdomBuy.ashx", "memberid", "10002", "panicBuyGoodID", "9101", "password", "445566").get("status").getAsBoolean());
		MyKeyActivity keys = Robolectric.buildActivity(MyKeyActivity.class).setup().get();
		ListView l = (ListView) keys.findViewById(R.id.listView_record);
		((RadioButton) keys.findViewById(R.id.radio_key_activity)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 1 && row(l, 0).contains("周末亲子烘焙课|"));
		assertTrue(row(l, 0), row(l, 0).contains("惠惠生活馆|"));
		assertTrue(server.store.find("activities", "ActivityID", "8001").getAsJsonArray("members").contains(new JsonPrimitive("10002")));
		assertEquals("周末亲子烘焙课|800110002", keyShown(keys, l));
		((RadioButton) keys.findViewById(R.id.radio_key_rush)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 1 && row(l, 0).contains("有机大米5kg|"));
		assertTrue(row(l, 0), row(l, 0).contains("惠惠生活馆中山路店|"));
		JsonObject order = server.store.root.getAsJsonArray("panicOrders").get(0).getAsJsonObject();
		assertEquals("10002", order.get("memberId").getAsString());
		assertEquals("有机大米5kg|" + order.get("OrderNo").getAsString(), keyShown(keys, l));
		assertEquals(View.GONE, keys.findViewById(R.id.layout_nokey).getVisibility());
	}

	/** 可随时退款的活动：在它的 KEY 上退款，报名费退回余额，KEY 显示已退款，会员退出报名 */
	@Test
	public void aJoinedActivityIsRefundedFromItsKey() throws Exception {
		TestApp.logIn(server, "10002");
		server.store.find("activities", "ActivityID", "8001").addProperty("IsAnyTimeReturn", "True"); // as ActivityPriceSet publishes it
		assertTrue(post("ActivityJoin.ashx", "memberid", "10002", "actId", "8001", "payPassword", "445566").get("status").getAsBoolean());
		double before = balance("10002");
		MyKeyActivity keys = Robolectric.buildActivity(MyKeyActivity.class).setup().get();
		ListView l = (ListView) keys.findViewById(R.id.listView_record);
		((RadioButton) keys.findViewById(R.id.radio_key_activity)).setChecked(true);
		waitFor(() -> inner(l).getCount() == 1 && row(l, 0).contains("周末亲子烘焙课|"));
		l.performItemClick(null, 1, 0);
		Activity info = follow(keys);
		LinearLayout panel = (LinearLayout) info.findViewById(R.id.key_list_panel);
		waitFor(() -> panel.getChildCount() == 1);
		assertEquals(View.VISIBLE, panel.getChildAt(0).findViewById(R.id.btn_key_drawback).getVisibility());
		panel.getChildAt(0).findViewById(R.id.btn_key_drawback).performClick();
		confirm();
		toast("退款成功，29.90元已退回余额");
		waitFor(() -> panel.getChildCount() == 1 && text(panel.getChildAt(0), R.id.txt_key_states).equals("已退款"));
		assertEquals("800110002", text(panel.getChildAt(0), R.id.txt_key_value));
		assertEquals(before + 29.90, balance("10002"), 0.001);
		assertFalse(server.store.find("activities", "ActivityID", "8001").getAsJsonArray("members").contains(new JsonPrimitive("10002")));
	}
}
