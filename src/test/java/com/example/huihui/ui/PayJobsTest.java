package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static com.example.huihui.ui.ShopJobsTest.goodsPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.example.huihui.TestApp;
import com.example.huihui.fans.FansShopDetailActivity;
import com.example.huihui.fans.MerchantPacketDetailActivity;
import com.example.huihui.fans.RedEnvelopeDetails;
import com.example.huihui.server.HuiServer;
import com.example.huihui.ui.wxapi.WXPayEntryActivity;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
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

	/** A card of member 10001 in the shape BankCarAdd.ashx stores. */
	private JsonObject card(String id, String number, String status, boolean isDefault) {
		JsonObject c = new JsonObject();
		c.addProperty("MemberBankCardId", id);
		c.addProperty("memberId", "10001");
		c.addProperty("OrgCode", "0102");
		c.addProperty("BankName", "中国工商银行无锡中山路支行");
		c.addProperty("CardNumber", number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4));
		c.addProperty("Membercardnumber", number);
		c.addProperty("IDCard", "3202**********0027");
		c.addProperty("IsDefault", isDefault);
		c.addProperty("Status", status);
		server.store.root.getAsJsonArray("bankCards").add(c);
		return c;
	}

	/** Waits for the dialog the screen asks or answers with (not a task's progress dialog) and takes it. */
	private static AlertDialog asked() {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		asked().getButton(button).performClick();
		waitFor(() -> true);
	}

	private JsonObject member(String id) {
		return server.store.member(id);
	}

	@Test
	public void verifyingACardBySmsCodeMarksItVerified() {
		JsonObject c = card("9001", "6222020302001234567", "PaySucc", true);
		MyBankListActivity list = Robolectric.buildActivity(MyBankListActivity.class).setup().get();
		LinearLayout rows = list.findViewById(R.id.rootView);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("状态：待验证", text(rows.getChildAt(0), R.id.txtbankStatus));
		rows.getChildAt(0).findViewById(R.id.btnVerify).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		Activity phone = follow(list);
		assertEquals("中国工商银行储蓄卡", text(phone, R.id.cardtype));
		type(phone, R.id.phone, "13912345678");
		phone.findViewById(R.id.btnSubmit).performClick();
		Activity code = follow(phone);
		assertEquals(VerificationCodeActivity.class, code.getClass());
		assertEquals("请输入手机139****5678收到的短信验证码", text(code, R.id.txtphone22));
		waitFor(() -> c.has("SmsCode"));
		assertEquals("Verification", c.get("Status").getAsString());
		type(code, R.id.phone, c.get("SmsCode").getAsString());
		code.findViewById(R.id.btnSubmit).performClick();
		toast("银行卡验证成功");
		assertEquals("VerificationSucc", c.get("Status").getAsString());
		Intent next = shadowOf(code).getNextStartedActivity();
		assertEquals(AddSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("银行卡验证成功", next.getStringExtra("tip"));
		assertTrue(code.isFinishing());
	}

	@Test
	public void wrongSmsCodesLockTheCardOnTheThirdTry() {
		JsonObject c = card("9001", "6222020302001234567", "PaySucc", true);
		Intent in = new Intent().putExtra("number", "139****5678").putExtra("bankid", "9001")
				.putExtra("banknumber", "6222020302001234567").putExtra("number1", "13912345678");
		VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, in).setup().get();
		type(code, R.id.phone, "123456");
		code.findViewById(R.id.btnSubmit).performClick();
		toast("请先获取短信验证码");
		code.findViewById(R.id.get_code_btn1).performClick();
		waitFor(() -> c.has("SmsCode"));
		String wrong = c.get("SmsCode").getAsString().equals("000000") ? "111111" : "000000";
		String[] answers = { "验证码错误，还可输入2次", "验证码错误，还可输入1次", "验证码错误次数过多，银行卡已锁定" };
		for (String answer : answers) {
			type(code, R.id.phone, wrong);
			code.findViewById(R.id.btnSubmit).performClick();
			toast(answer);
		}
		assertEquals("Locked", c.get("Status").getAsString());
		assertFalse(code.isFinishing());
	}

	@Test
	public void aVerifiedCardBecomesDefaultAndACardIsDeleted() {
		JsonObject first = card("9001", "6222020302001234567", "VerificationSucc", true);
		JsonObject second = card("9002", "6222020302007654321", "VerificationSucc", false);
		MyBankListActivity list = Robolectric.buildActivity(MyBankListActivity.class).setup().get();
		LinearLayout rows = list.findViewById(R.id.rootView);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("已绑定的银行卡（2）", text(list, R.id.labInfo));
		rows.getChildAt(1).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading instanceof ProgressDialog);
		waitFor(() -> !loading.isShowing());
		assertTrue(second.get("IsDefault").getAsBoolean());
		assertFalse(first.get("IsDefault").getAsBoolean());
		assertEquals(R.mipmap.panel_bank_card_selected, shadowOf(rows.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.mipmap.panel_bank_card, shadowOf(rows.getChildAt(0).getBackground()).getCreatedFromResId());

		rows.getChildAt(1).performClick();
		click(DialogInterface.BUTTON_NEUTRAL);
		click(DialogInterface.BUTTON_POSITIVE);
		toast("银行卡已删除");
		waitFor(() -> rows.getChildCount() == 1 && text(list, R.id.labInfo).equals("已绑定的银行卡（1）"));
		assertEquals("6222 **** **** 4567", text(rows.getChildAt(0), R.id.bankCardNo));
		assertEquals(1, server.store.root.getAsJsonArray("bankCards").size());
		assertTrue(first.get("IsDefault").getAsBoolean());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void panicBuyingWithBalanceBuysOneFromTheListAndDetail() throws Exception {
		server.store.images.put("/img/panic-9101.png", Files.readAllBytes(TestApp.picture("cover.png", 480, 360).toPath()));
		PanicBuyingGoods goods = Robolectric.buildActivity(PanicBuyingGoods.class).setup().get();
		ListView list = goods.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter().getCount() > 2);
		TestApp.tap(list, 1);
		Activity detail = follow(goods);
		waitFor(() -> text(detail, R.id.goodsName).equals("有机大米5kg"));
		assertEquals("19.90", text(detail, R.id.price_now));
		assertEquals("3人已购买", text(detail, R.id.soldNum));
		waitFor(() -> text(detail, R.id.shopName).equals("惠惠生活馆中山路店"));
		detail.findViewById(R.id.btnBuyNow).performClick();
		Activity now = follow(detail);
		assertEquals(PanicBuyingNow.class, now.getClass());
		assertEquals("有机大米5kg", text(now, R.id.goodsName));
		ImageView cover = now.findViewById(R.id.goodsLogo);
		waitFor(() -> cover.getHeight() == 360);
		TestApp.tap(now.findViewById(R.id.checkBox_huihui));
		assertTrue(((CheckBox) now.findViewById(R.id.checkBox_huihui)).isChecked());
		type(now, R.id.input_pay_password, "000000");
		TestApp.tap(now.findViewById(R.id.btnSubmit));
		toast("支付密码错误");
		type(now, R.id.input_pay_password, "112233");
		TestApp.tap(now.findViewById(R.id.btnSubmit));
		toast("抢购成功");
		assertTrue(now.isFinishing());
		assertEquals(1260.60, member("10001").get("balance").getAsDouble(), 0.001);
		JsonObject g = server.store.root.getAsJsonArray("panicGoods").get(0).getAsJsonObject();
		assertEquals(4, g.get("BuyedQuantity").getAsInt());
		JsonObject order = server.store.root.getAsJsonArray("panicOrders").get(0).getAsJsonObject();
		assertEquals("Paid", order.get("Status").getAsString());
	}

	@Test
	public void panicBuyingFromTheListBuysTheTappedGoodsThoughTheListDrawsAnotherRowMeanwhile() {
		PanicBuyingGoods goods = Robolectric.buildActivity(PanicBuyingGoods.class).setup().get();
		ListView list = goods.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter().getCount() > 2);
		TestApp.inner(list).getView(0, null, list).findViewById(R.id.btnPanicBuying).performClick();
		TestApp.inner(list).getView(1, null, list);
		Activity now = follow(goods);
		assertEquals("9101", now.getIntent().getStringExtra("panicBuyGoodID"));
		assertEquals("有机大米5kg", now.getIntent().getStringExtra("name"));
	}

	@Test
	public void panicBuyingNeedsTokensAndUnionPayStaysUnpaid() {
		Intent in = new Intent().putExtra("merchantGoodsId", "9102");
		PanicBuyGoodsDetail detail = Robolectric.buildActivity(PanicBuyGoodsDetail.class, in).setup().get();
		waitFor(() -> text(detail, R.id.goodsName).equals("鲜牛奶年卡"));
		detail.findViewById(R.id.btnBuyNow).performClick();
		toast("您的邀请令牌不足，可邀请好友获得令牌！");

		Intent buy = new Intent().putExtra("panicBuyGoodID", "9101").putExtra("price", "19.9").putExtra("name", "有机大米5kg")
				.putExtra("logo", "").putExtra("TokenUse", "0");
		PanicBuyingNow now = Robolectric.buildActivity(PanicBuyingNow.class, buy).setup().get();
		((CheckBox) now.findViewById(R.id.checkBox_yinlian)).setChecked(true);
		now.findViewById(R.id.btnSubmit).performClick();
		Intent pay = TestApp.startedForResult(now, com.unionpay.uppay.PayActivity.class);
		JsonObject order = server.store.root.getAsJsonArray("panicOrders").get(0).getAsJsonObject();
		assertEquals(order.get("OrderNo").getAsString(), pay.getStringExtra("tn"));
		assertEquals("Unpaid", order.get("Status").getAsString());
		assertEquals(3, server.store.root.getAsJsonArray("panicGoods").get(0).getAsJsonObject().get("BuyedQuantity").getAsInt());
		assertEquals(1280.50, member("10001").get("balance").getAsDouble(), 0.001);
	}

	/** An unpaid order of member 10001 for amount pieces of service 4001 (88.00 each), as Buy_2.ashx makes it. */
	private JsonObject order(String id, int amount) {
		JsonObject o = new JsonObject();
		o.addProperty("OrdersID", id);
		o.addProperty("MemberId", "10001");
		o.addProperty("ServiceID", "4001");
		o.addProperty("ServiceName", "双人下午茶套餐");
		o.addProperty("UnitPrice", 88.0);
		o.addProperty("Amount", amount);
		o.addProperty("TotalAmount", 88.0 * amount);
		o.addProperty("Status", "ToBePaid");
		server.store.root.getAsJsonArray("orders").add(o);
		return o;
	}

	@Test
	public void payingAnOrderWithFlowersNeedsEnoughFlowers() {
		JsonObject o = order("990001", 1);
		Intent in = new Intent().putExtra("typess", "1").putExtra("isAlipay", "0").putExtra("alipayUrl", "").putExtra("orderId", "990001")
				.putExtra("goodsId", "4001").putExtra("name", "双人下午茶套餐").putExtra("price", "88.00").putExtra("number", "1").putExtra("sum", "￥88.00");
		MerchantBuyPay pay = Robolectric.buildActivity(MerchantBuyPay.class, in).setup().get();
		((CheckBox) pay.findViewById(R.id.checkBox_huahua)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		toast("花花余额不足，当前花花36.00");
		assertEquals("ToBePaid", o.get("Status").getAsString());

		member("10001").addProperty("flowers", 100.0);
		pay.findViewById(R.id.btnSubmit).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		toast("花花支付成功，共88.00");
		assertEquals("HasBeenPaid", o.get("Status").getAsString());
		assertEquals(12.0, member("10001").get("flowers").getAsDouble(), 0.001);
		assertEquals(49, server.store.root.getAsJsonArray("services").get(0).getAsJsonObject().get("Stock").getAsInt());
		assertEquals(1280.50, member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void goodsThatTakeAlipayArePaidByItFromTheirPageByTouch() {
		Activity page = goodsPage("4004", "3003");
		TestApp.tap(page.findViewById(R.id.btnBuyNow));
		Activity buy = follow(page);
		TestApp.tap(buy.findViewById(R.id.btnSubmit));
		Activity pay = follow(buy);
		String order = server.store.root.getAsJsonArray("orders").get(0).getAsJsonObject().get("OrdersID").getAsString();
		TestApp.tap(pay.findViewById(R.id.checkBox_zhifubao));
		assertTrue(((CheckBox) pay.findViewById(R.id.checkBox_zhifubao)).isChecked());
		TestApp.tap(pay.findViewById(R.id.btnSubmit));
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/alipay?ordIds=" + order, web.getStringExtra("url"));
	}

	@Test
	public void weChatPayResultShowsCancelledAndTheRechargeStaysUnpaid() {
		JsonObject r = new JsonObject();
		r.addProperty("orderId", "CZ1");
		r.addProperty("memberId", "10001");
		r.addProperty("amount", 50.0);
		r.addProperty("status", "Unpaid");
		server.store.root.getAsJsonArray("rechargeOrders").add(r);
		SharedPreferenceUtil.setSharedPreferenceValue(org.robolectric.RuntimeEnvironment.getApplication(), "ID", "CZ1");
		SharedPreferenceUtil.setSharedPreferenceValue(org.robolectric.RuntimeEnvironment.getApplication(), "TYPE", "rechange");
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		assertEquals("支付取消", text(wx, R.id.alert_message));
		wx.ok(null);
		assertTrue(wx.isFinishing());
		waitFor(() -> true);
		assertEquals("Unpaid", r.get("status").getAsString());
		assertEquals(1280.50, member("10001").get("balance").getAsDouble(), 0.001);
	}

	/** Member 10001 takes today's packet of merchant 2001 as the red-packet screens do (FansGetMoney_2 / MctRPGetMoney). */
	private void claim(String path, String amount) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("Memberid=10001&MerchantID=2001&AccountTotal=" + amount).getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":true"));
	}

	/** The screen's own rows (without XListView's header and footer), drawn as the list would. */
	private static View row(ListView list, int i) {
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return a.getView(i, null, list);
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFanSeesAMerchantsPacketsQuotaIncomeAndRebates() throws Exception {
		claim("/HuiHuiApple/FansGetMoney_2.ashx", "1.50");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		Intent in = new Intent().putExtra("mid", "2001").putExtra("name", "惠惠生活馆");
		FansShopDetailActivity shop = Robolectric.buildActivity(FansShopDetailActivity.class, in).setup().get();
		waitFor(() -> text(shop, R.id.TodayNum).equals("1.50"));
		assertEquals("总红包：1.50元", text(shop, R.id.TotalNum));
		assertEquals("1", text(shop, R.id.TotalPacketNum));
		assertEquals("1", text(shop, R.id.ActivityNum));

		shop.findViewById(R.id.TotalNum).performClick();
		Activity quota = follow(shop);
		assertEquals(QuotaDetailsActivity.class, quota.getClass());
		ListView quotaList = quota.findViewById(R.id.recordlist);
		waitFor(() -> rows(quotaList) == 2);
		assertEquals("+0.90", text(row(quotaList, 0), R.id.jine));
		assertEquals("有机大米", text(row(quotaList, 0), R.id.shangpin));
		assertEquals(today, text(row(quotaList, 1), R.id.riqi));

		shop.findViewById(R.id.TodayNum).performClick();
		Activity profit = follow(shop);
		ListView profitList = profit.findViewById(R.id.detaillist);
		waitFor(() -> rows(profitList) == 1);
		assertEquals("领取粉丝红包", text(row(profitList, 0), R.id.name));
		assertEquals("+1.50", text(row(profitList, 0), R.id.money22));

		JsonArray more = server.store.root.getAsJsonArray("fansRebates");
		for (String m : new String[] { "2,12,核实中", "4,30,", "1,27,", "3,3,核实中", "4,30,", "2,12,核实中" }) { // 倒着列出，种子那笔在最后
			String[] f = m.split(",", -1);
			JsonObject o = more.get(0).getAsJsonObject().deepCopy();
			o.addProperty("TranStatus", f[0]);
			o.addProperty("GetAccount", f[1]);
			o.addProperty("liyou", f[2]);
			more.add(o);
		}
		shop.findViewById(R.id.detail_packet).performClick();
		Activity rebates = follow(shop);
		assertEquals(RedEnvelopeDetails.class, rebates.getClass());
		ListView rebateList = rebates.findViewById(R.id.listView_record);
		waitFor(() -> rows(rebateList) == 7);
		View r = row(rebateList, 6);
		assertEquals("订单号:FR20241101001", text(r, R.id.number));
		assertEquals("25.0%", text(r, R.id.progress));
		assertEquals("进行中", text(r, R.id.txt));
		rebateList.setSelection(5); // 翻下去，翻出的行用的是翻走的行的视图
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String seen = "";
		for (int i = 0; i < rebateList.getChildCount(); i++) {
			View row = rebateList.getChildAt(i);
			ViewGroup bar = row.findViewById(R.id.lin1);
			if (bar != null) { // 每行的条在它自己的百分比上，没有理由的行不显示理由
				assertEquals(row.getWidth(), bar.getChildAt(0).getWidth()); // 条和行一样宽
				seen += ((ProgressBar) bar.getChildAt(0)).getProgress() / 1000f + "%=" + text(row, R.id.progress)
						+ " " + text(row, R.id.txt) + " " + text(row, R.id.remark) + "|";
			}
		}
		assertEquals("100.0%=100.0% 已完成 |40.0%=40.0% 已暂停 核实中|", seen);
	}

	@Test
	public void dailyIncomeOpensThatDaysPacketsByMerchant() throws Exception {
		claim("/HuiHuiApple/FansGetMoney_2.ashx", "1.50");
		claim("/HuiHuiApple/MctRPGetMoney.ashx", "2.00");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		ProfitDetaicActivity profit = Robolectric.buildActivity(ProfitDetaicActivity.class, new Intent().putExtra("type", "0")).setup().get();
		ListView list = profit.findViewById(R.id.detaillist);
		waitFor(() -> rows(list) == 1);
		assertEquals(today, text(row(list, 0), R.id.date22));
		assertEquals("+1.50", text(row(list, 0), R.id.money22));
		list.performItemClick(null, 2, 0);
		Activity day = follow(profit);
		assertEquals(MerchantPacketDetailActivity.class, day.getClass());
		ListView merchants = day.findViewById(R.id.detaillist);
		waitFor(() -> rows(merchants) == 1);
		assertEquals("惠惠生活馆", text(row(merchants, 0), R.id.shopname));
		assertEquals("+1.50", text(row(merchants, 0), R.id.money));
		assertEquals("小惠共领取", text(merchants, R.id.peoplename));

		MoneyLogActivity log = Robolectric.buildActivity(MoneyLogActivity.class, new Intent().putExtra("mid", "2001")).setup().get();
		ListView logList = log.findViewById(R.id.listView_record);
		waitFor(() -> rows(logList) == 1);
		assertEquals("领取粉丝红包", text(row(logList, 0), R.id.log_type));
		assertEquals("+1.50", text(row(logList, 0), R.id.log_money));
	}

	/** ApplyAgentNow for member 10002 with level row 'level' chosen and referrer 13800000001 checked. */
	private ApplyAgentNow applyAgent(int level) {
		TestApp.logIn(server, "10002");
		ApplyAgentNow apply = Robolectric.buildActivity(ApplyAgentNow.class).setup().get();
		waitFor(() -> text(apply, R.id.txtName).equals("李明"));
		apply.findViewById(R.id.btnSelectAgent).performClick();
		ListView levels = shadowOf(apply.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory);
		assertEquals(2, levels.getAdapter().getCount());
		levels.performItemClick(null, level, 0);
		type(apply, R.id.etPhone, "13800000001");
		apply.findViewById(R.id.btnCheck).performClick();
		waitFor(() -> text(apply, R.id.recommendName).equals("张惠(小惠)"));
		apply.findViewById(R.id.btnSubmit).performClick();
		return apply;
	}

	@Test
	public void applyingToBeAnAgentPaidByBalance() {
		ApplyAgentNow apply = applyAgent(0);
		Activity pay = follow(apply);
		assertEquals(SelectPayType.class, pay.getClass());
		assertEquals("体验代理", text(pay, R.id.orderName));
		assertEquals("￥38.00", text(pay, R.id.orderPrice));
		assertFalse(pay.findViewById(R.id.lv_password).isShown()); // 只有余额支付问密码
		TestApp.tap(pay.findViewById(R.id.checkBox_huihui));
		assertTrue(pay.findViewById(R.id.lv_password).isShown());
		type(pay, R.id.input_pay_password, "445566");
		pay.findViewById(R.id.btnSubmit).performClick();
		toast("代理申请成功");
		assertTrue(pay.isFinishing());
		assertEquals("1", member("10002").get("isAgent").getAsString());
		assertEquals(20.0, member("10002").get("balance").getAsDouble(), 0.001);
		JsonObject o = server.store.root.getAsJsonArray("agentApplications").get(0).getAsJsonObject();
		assertEquals("Paid", o.get("status").getAsString());
		assertEquals("601", o.get("addId").getAsString());
	}

	@Test
	public void anAgentFeeAboveTheBalanceCannotBePaidByBalanceAndUnionPayStaysUnpaid() {
		ApplyAgentNow apply = applyAgent(1);
		Activity pay = follow(apply);
		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		type(pay, R.id.input_pay_password, "445566");
		pay.findViewById(R.id.btnSubmit).performClick();
		AlertDialog answer = asked();
		assertEquals("您的账户余额不足，是否立即充值", shadowOf(answer).getMessage().toString());
		answer.dismiss();

		((CheckBox) pay.findViewById(R.id.checkBox_yinlian)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		Intent union = TestApp.startedForResult(pay, com.unionpay.uppay.PayActivity.class);
		JsonObject t = server.store.root.getAsJsonArray("unionPayments").get(0).getAsJsonObject();
		assertEquals(t.get("tn").getAsString(), union.getStringExtra("tn"));
		assertEquals("Unpaid", t.get("status").getAsString());
		assertEquals("Unpaid", server.store.root.getAsJsonArray("agentApplications").get(0).getAsJsonObject().get("status").getAsString());
		assertEquals("0", member("10002").get("isAgent").getAsString());
		assertEquals(58.0, member("10002").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void rechargingFromAVerifiedCardWaitsForTheBank() {
		card("9001", "6222020302001234567", "PaySucc", false);
		card("9002", "6222020302007654321", "VerificationSucc", true);
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		waitFor(() -> recharge.findViewById(R.id.bankPage).getVisibility() == View.VISIBLE);
		TestApp.tap(recharge.findViewById(R.id.btnSendSms));
		waitFor(() -> server.store.root.getAsJsonObject("smsCodes").has("13800000001"));
		type(recharge, R.id.txtRechargeValue, "200");
		type(recharge, R.id.txtPassword, "000000");
		type(recharge, R.id.txtSms, server.store.root.getAsJsonObject("smsCodes").get("13800000001").getAsString());
		TestApp.tap(recharge.findViewById(R.id.btnSubmit));
		toast("支付密码错误");
		type(recharge, R.id.txtPassword, "112233");
		TestApp.tap(recharge.findViewById(R.id.btnSubmit));
		toast("充值申请已提交，银行扣款成功后到账");
		assertTrue(recharge.isFinishing());
		JsonObject o = server.store.root.getAsJsonArray("rechargeOrders").get(0).getAsJsonObject();
		assertEquals("Unpaid", o.get("status").getAsString());
		assertEquals("银行卡6222 **** **** 4321", o.get("channel").getAsString());
		assertEquals(1280.50, member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void aRechargeAmountThatIsNoNumberIsAskedAgain() {
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		type(recharge, R.id.txtRechargeValue, ".");
		TestApp.tap(recharge.findViewById(R.id.btnSubmit));
		toast("请输入正确的充值金额");
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void payingByWeChatAnOrderPaidMeanwhileSaysSo() {
		order("990002", 2).addProperty("Status", "HasBeenPaid");
		Intent in = new Intent().putExtra("orderList",
				"[{\"OrderId\":\"990002\",\"ServiceName\":\"双人下午茶套餐\",\"Price\":\"88.00\",\"Amount\":\"2\",\"ServiceLog\":\"\"}]");
		PayOrder pay = Robolectric.buildActivity(PayOrder.class, in).setup().get();
		toast("订单不存在或已支付");
		((CheckBox) pay.findViewById(R.id.checkBox_weixin)).setChecked(true);
		pay.findViewById(R.id.btnPay).performClick();
		toast("服务器响应错误");
	}

	@Test
	public void payingGoodsOrdersByUnionPayLeavesThemUnpaid() {
		JsonObject o = order("990002", 2);
		Intent in = new Intent().putExtra("orderList",
				"[{\"OrderId\":\"990002\",\"ServiceName\":\"双人下午茶套餐\",\"Price\":\"88.00\",\"Amount\":\"2\",\"ServiceLog\":\"\"}]");
		PayOrder pay = Robolectric.buildActivity(PayOrder.class, in).setup().get();
		waitFor(() -> text(pay, R.id.price_heji).equals("176.00"));
		((CheckBox) pay.findViewById(R.id.checkBox_yinlian)).setChecked(true);
		pay.findViewById(R.id.btnPay).performClick();
		toast("请在银联支付插件中完成付款");
		JsonObject t = server.store.root.getAsJsonArray("unionPayments").get(0).getAsJsonObject();
		assertEquals("990002", t.get("ordersId").getAsString());
		assertEquals("Unpaid", t.get("status").getAsString());
		assertEquals("ToBePaid", o.get("Status").getAsString());

		Intent buy = new Intent().putExtra("typess", "1").putExtra("isAlipay", "0").putExtra("alipayUrl", "").putExtra("orderId", "990002")
				.putExtra("goodsId", "4001").putExtra("name", "双人下午茶套餐").putExtra("price", "88.00").putExtra("number", "2").putExtra("sum", "￥176.00");
		MerchantBuyPay now = Robolectric.buildActivity(MerchantBuyPay.class, buy).setup().get();
		((CheckBox) now.findViewById(R.id.checkBox_yinlian)).setChecked(true);
		now.findViewById(R.id.btnSubmit).performClick();
		Intent union = TestApp.startedForResult(now, com.unionpay.uppay.PayActivity.class);
		JsonObject t2 = server.store.root.getAsJsonArray("unionPayments").get(1).getAsJsonObject();
		assertEquals(t2.get("tn").getAsString(), union.getStringExtra("tn"));
		assertEquals("Unpaid", t2.get("status").getAsString());
		assertEquals("ToBePaid", o.get("Status").getAsString());
		assertEquals(1280.50, member("10001").get("balance").getAsDouble(), 0.001);
	}
}
