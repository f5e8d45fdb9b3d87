package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static com.example.huihui.ui.CarJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.TestApp;
import com.example.huihui.fans.FansMainActivity;
import com.example.huihui.fans.FansShopDetailActivity;
import com.example.huihui.fans.PacketDetailActivity;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.game.GameDetailsActivity;
import com.example.huihui.game.MyTeamActivity;
import com.example.huihui.game.NewGameRechargeActivity;
import com.example.huihui.merchantred.MerchantFansMainActivity;
import com.example.huihui.my.AgentOrderActivity;
import com.example.huihui.my.GameAgentActivity;
import com.example.huihui.my.PurchasingAgentActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.walletgold.FansRecordsActivity;
import com.example.huihui.walletgold.MyGoldActivity;
import com.example.huihui.walletgold.RechangeOtherGActivity;
import com.example.huihui.walletgold.SellGoldActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameJobsTest.TextToastWithView.class)
public class GameJobsTest {
	/**
	 * 应用的 targetSdkVersion 是 22：系统给它的文字 Toast 带着 getView()（一个 LinearLayout），领红包的提示往里加图。
	 * Robolectric 的文字 Toast 没有视图，这里照系统那样给一个。
	 */
	@Implements(Toast.class)
	public static class TextToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		TestApp.logIn(server, "10001");
		// 本类用到的余额、黄金和游戏钱包，定在这里，不随共用的种子数据变
		server.store.member("10001").addProperty("balance", 1280.5);
		server.store.member("10001").addProperty("gold", "150");
		server.store.member("10002").addProperty("balance", 58.0);
		setGameWallet(30.0);
	}

	private void setGameWallet(double balance) {
		root().getAsJsonArray("walletAccounts").forEach(e -> {
			JsonObject w = e.getAsJsonObject();
			if (w.get("memberId").getAsString().equals("10001") && w.get("Type").getAsString().equals("3")) {
				w.addProperty("Balance", balance);
			}
		});
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private JsonObject root() {
		return server.store.root;
	}




	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** 列表第 i 行画出来，点其中的 id 视图（行里的按钮由适配器挂监听） */
	private static void clickInRow(ListView list, int i, int id) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		View row = a.getView(i, null, list);
		row.findViewById(id).performClick();
	}

	private double gameWallet(String memberId) {
		for (JsonElement e : root().getAsJsonArray("walletAccounts")) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("memberId").getAsString().equals(memberId) && w.get("Type").getAsString().equals("3")) {
				return w.get("Balance").getAsDouble();
			}
		}
		return -1;
	}

	private JsonObject gameAccount(String gameId) {
		for (JsonElement e : root().getAsJsonArray("gameAccounts")) {
			if (e.getAsJsonObject().get("gameId").getAsString().equals(gameId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Dialog bindDialog(GameDetailsActivity details, String gameId) {
		details.findViewById(R.id.gameid).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.id_edit)).setText(gameId);
		return d;
	}

	// ---------- 游戏 ----------

	@Test
	public void aBoundGameIdIsRechargedFromTheGameWallet() {
		AllGameMainActivity home = Robolectric.buildActivity(AllGameMainActivity.class).setup().get();
		waitFor(() -> "30.00".equals(text(home, R.id.balance_txt)) && ((GridView) home.findViewById(R.id.listview_item_gridview)).getAdapter() != null);
		((GridView) home.findViewById(R.id.listview_item_gridview)).performItemClick(null, 0, 0);
		GameDetailsActivity details = (GameDetailsActivity) follow(home);
		waitFor(() -> "欢乐棋牌".equals(text(details, R.id.gamename)));
		details.findViewById(R.id.recharange_btn).performClick();
		assertEquals("你还没有绑定游戏ID，去绑定吧", ShadowToast.getTextOfLatestToast());
		Dialog d = bindDialog(details, "880002");
		waitFor(() -> "惠惠棋手".equals(((TextView) d.findViewById(R.id.id_name)).getText().toString()));
		d.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "880002".equals(text(details, R.id.gameid)));
		assertEquals("10001", gameAccount("880002").get("memberId").getAsString());
		assertEquals("欢乐豆", text(details, R.id.banlancename));

		details.findViewById(R.id.recharange_btn).performClick();
		NewGameRechargeActivity recharge = (NewGameRechargeActivity) follow(details);
		waitFor(() -> text(recharge, R.id.recharge_balance).endsWith("30.00"));
		((GridView) recharge.findViewById(R.id.recharge_grid)).performItemClick(null, 1, 1);
		recharge.findViewById(R.id.btn_recharge).performClick();
		waitFor(recharge::isFinishing);
		assertEquals(10.0, gameWallet("10001"), 0.001);
		assertEquals(20.0, gameAccount("880002").get("coins").getAsDouble(), 0.001);

		details.findViewById(R.id.give_btn).performClick();
		RechangeOtherGActivity give = (RechangeOtherGActivity) follow(details);
		type(give, R.id.id_edit, "880001");
		waitFor(() -> "棋牌小王".equals(text(give, R.id.nickname1)));
		type(give, R.id.num_edit, "5");
		give.findViewById(R.id.btn_rechange).performClick();
		waitFor(give::isFinishing);
		assertEquals(5.0, gameWallet("10001"), 0.001);
		assertEquals(105.0, gameAccount("880001").get("coins").getAsDouble(), 0.001);
	}

	@Test
	public void aGameIdMustExistBeFreeAndTheWalletCoverTheRecharge() {
		GameDetailsActivity details = Robolectric.buildActivity(GameDetailsActivity.class,
				intent(GameDetailsActivity.class).putExtra("gameid", "1").putExtra("account", "30.00")).setup().get();
		waitFor(() -> "欢乐棋牌".equals(text(details, R.id.gamename)));
		Dialog d = bindDialog(details, "123");
		waitFor(() -> "游戏ID不存在".equals(((TextView) d.findViewById(R.id.id_name)).getText().toString()));
		((EditText) d.findViewById(R.id.id_edit)).setText("880001");
		d.findViewById(R.id.btn_submit).performClick();
		toast("该游戏ID已被其他会员绑定");
		assertEquals("10002", gameAccount("880001").get("memberId").getAsString());

		Intent other = intent(RechangeOtherGActivity.class).putExtra("gameCategoryId", "1").putExtra("balancename", "30.00")
				.putExtra("type", "欢乐豆");
		RechangeOtherGActivity give = Robolectric.buildActivity(RechangeOtherGActivity.class, other).setup().get();
		type(give, R.id.id_edit, "880001");
		type(give, R.id.num_edit, "50");
		give.findViewById(R.id.btn_rechange).performClick();
		assertEquals("您最多只能赠送30.00给他人！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		setGameWallet(10.0);
		type(give, R.id.num_edit, "20");
		give.findViewById(R.id.btn_rechange).performClick();
		toast("游戏账户余额不足");
		assertFalse(give.isFinishing());
		assertEquals(100.0, gameAccount("880001").get("coins").getAsDouble(), 0.001);
		assertEquals(10.0, gameWallet("10001"), 0.001);
	}

	@Test
	public void aLoneDecimalPointIsAskedAgainAndAGiftWithoutAKnownBalanceIsLeftToTheServer() {
		Intent other = intent(RechangeOtherGActivity.class).putExtra("gameCategoryId", "1").putExtra("type", "欢乐豆");
		RechangeOtherGActivity give = Robolectric.buildActivity(RechangeOtherGActivity.class, other).setup().get();
		type(give, R.id.id_edit, "880001");
		type(give, R.id.num_edit, ".");
		give.findViewById(R.id.btn_rechange).performClick();
		toast("请输入赠送数量");
		type(give, R.id.num_edit, "5");
		give.findViewById(R.id.btn_rechange).performClick();
		waitFor(give::isFinishing);
		assertEquals(25.0, gameWallet("10001"), 0.001);
		assertEquals(105.0, gameAccount("880001").get("coins").getAsDouble(), 0.001);
	}

	// ---------- 代理 ----------

	private JsonObject order(String memberId) {
		JsonObject last = null;
		for (JsonElement e : root().getAsJsonArray("agentOrders")) {
			if (e.getAsJsonObject().get("memberId").getAsString().equals(memberId)) {
				last = e.getAsJsonObject();
			}
		}
		return last;
	}

	@Test
	public void buyingAnAgencyByBalanceMakesTheMemberAnAgent() {
		ActivityController<GameAgentActivity> c = Robolectric.buildActivity(GameAgentActivity.class,
				intent(GameAgentActivity.class).putExtra("types", "1")).setup();
		GameAgentActivity agent = c.get();
		ListView become = agent.findViewById(R.id.becomelist);
		waitFor(() -> become.getAdapter() != null && rows(become).contains("初级代理"));
		assertEquals("普通会员", text(agent, R.id.agent));
		ListView games = agent.findViewById(R.id.gamelist);
		waitFor(() -> rows(games).contains("欢乐棋牌") && rows(games).contains("(1)人下载"));
		clickInRow(become, 0, R.id.btnpurchase);
		PurchasingAgentActivity buy = (PurchasingAgentActivity) follow(agent);
		assertEquals("(99.00) 确认充值", text(buy, R.id.btn_rechange));
		((RadioButton) buy.findViewById(R.id.twoyear)).setChecked(true);
		assertEquals("(198.00) 确认充值", text(buy, R.id.btn_rechange));
		buy.findViewById(R.id.btn_rechange).performClick();
		AgentOrderActivity pay = (AgentOrderActivity) follow(buy);
		assertEquals("¥198.00", text(pay, R.id.total_txt));
		assertEquals("0", order("10001").get("paid").getAsString());
		pay.findViewById(R.id.recharge_btn).performClick();
		waitFor(pay::isFinishing);
		assertEquals("1", order("10001").get("paid").getAsString());
		assertEquals(1082.5, server.store.member("10001").get("balance").getAsDouble(), 0.001);
		assertEquals("1", root().getAsJsonObject("hlAgents").getAsJsonObject("10001").get("CategoryId").getAsString());

		c.pause().resume();
		waitFor(() -> "初级代理".equals(text(agent, R.id.agent)));
		((RadioButton) agent.findViewById(R.id.radio_my_team)).setChecked(true);
		ListView team = agent.findViewById(R.id.recordlist1);
		TextView all = team.getAdapter().getView(0, null, team).findViewById(R.id.allpeople);
		waitFor(() -> "2人".equals(all.getText().toString()));
		assertTrue(rows(team).contains("阿明"));
		assertTrue(rows(team).contains("初级代理"));
	}

	@Test
	public void anAgentsCommissionTabListsTodaysCommission() {
		JsonObject recharge = new JsonObject();
		recharge.addProperty("memberId", "10002");
		recharge.addProperty("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		recharge.addProperty("rechargeAmount", 50);
		root().getAsJsonArray("gameRecharges").add(recharge);
		JsonObject grade = new JsonObject();
		grade.addProperty("CategoryId", "1");
		grade.addProperty("Expire", "2099-12-31");
		root().getAsJsonObject("hlAgents").add("10001", grade);
		GameAgentActivity agent = Robolectric.buildActivity(GameAgentActivity.class, intent(GameAgentActivity.class).putExtra("types", "1")).setup().get();
		// the screen loads the member's info on create and again on resume, and each answer opens 成为代理
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> "初级代理".equals(text(agent, R.id.agent)) && System.currentTimeMillis() > settled);
		TestApp.tap(agent.findViewById(R.id.radio_my_commission));
		waitFor(() -> {
			ListView today = agent.findViewById(R.id.fragment_container).findViewById(R.id.recordlist1);
			return today != null && today.getAdapter() != null && rows(today).contains("阿明");
		});
		assertEquals(View.GONE, agent.findViewById(R.id.become_layout).getVisibility());
	}

	@Test
	public void anUpgradeOrderStaysUnpaidByAlipayWeChatOrTooLittleBalance() {
		TestApp.logIn(server, "10002");
		Intent fromList = intent(PurchasingAgentActivity.class).putExtra("price", "299.00").putExtra("chajia", "200.00")
				.putExtra("cid", "2").putExtra("status", "3").putExtra("remark", "");
		PurchasingAgentActivity buy = Robolectric.buildActivity(PurchasingAgentActivity.class, fromList).setup().get();
		buy.findViewById(R.id.btn_rechange).performClick();
		Intent orderScreen = follow(buy).getIntent();
		assertEquals("99.00", orderScreen.getStringExtra("Deductible"));
		assertEquals("200.00", orderScreen.getStringExtra("Total"));

		AgentOrderActivity pay = Robolectric.buildActivity(AgentOrderActivity.class, orderScreen).setup().get();
		pay.findViewById(R.id.zhifubao_layout).performClick();
		pay.findViewById(R.id.recharge_btn).performClick();
		toast("取消支付");
		pay.findViewById(R.id.weixin_layout).performClick();
		pay.findViewById(R.id.recharge_btn).performClick();
		waitFor(pay::isFinishing);
		pay = Robolectric.buildActivity(AgentOrderActivity.class, orderScreen).setup().get();
		pay.findViewById(R.id.recharge_btn).performClick();
		toast("账户余额不足");
		assertEquals("0", order("10002").get("paid").getAsString());
		assertEquals(58.0, server.store.member("10002").get("balance").getAsDouble(), 0.001);
		assertEquals("1", root().getAsJsonObject("hlAgents").getAsJsonObject("10002").get("CategoryId").getAsString());
	}

	// ---------- 黄金 ----------

	@Test
	public void sellingGoldMovesItToTheBalance() {
		MyGoldActivity gold = Robolectric.buildActivity(MyGoldActivity.class).setup().get();
		waitFor(() -> "150".equals(text(gold, R.id.clgold_txt)));
		assertEquals("280.00元/克", text(gold, R.id.gprice_txt));
		assertEquals("42.00", text(gold, R.id.smoney_txt));
		assertEquals("0.12", text(gold, R.id.profit_txt));
		LineChartView chart = gold.findViewById(R.id.line_chart);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(290f, chart.getMaximumViewport().top, 0.01f);
		gold.findViewById(R.id.sell_layout).performClick();
		SellGoldActivity sell = (SellGoldActivity) follow(gold);
		waitFor(() -> "150".equals(text(sell, R.id.goldnum_txt)));
		type(sell, R.id.num_edit, "100");
		assertEquals("折合账户余额28.00元", text(sell, R.id.remark_txt));
		sell.findViewById(R.id.btn_rechange).performClick();
		waitFor(sell::isFinishing);
		assertEquals("卖出成功，28.00元已存入账户余额", ShadowToast.getTextOfLatestToast());
		assertEquals("50", server.store.member("10001").get("gold").getAsString());
		assertEquals(1308.5, server.store.member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void goldCanOnlyBeSoldUpToTheHoldingAtTheCurrentPrice() {
		SellGoldActivity sell = Robolectric.buildActivity(SellGoldActivity.class).setup().get();
		waitFor(() -> "150".equals(text(sell, R.id.goldnum_txt)));
		type(sell, R.id.num_edit, "200");
		sell.findViewById(R.id.btn_rechange).performClick();
		assertEquals("您还没有那么多黄金可兑换，请玩游戏获取呦！", ShadowToast.getTextOfLatestToast());
		JsonObject price = new JsonObject();
		price.addProperty("time", "12-15");
		price.addProperty("goldprice", "281.00");
		root().getAsJsonArray("goldPrices").add(price);
		type(sell, R.id.num_edit, "100");
		sell.findViewById(R.id.btn_rechange).performClick();
		toast("金价已变动，请重新进入");
		assertFalse(sell.isFinishing());
		assertEquals("150", server.store.member("10001").get("gold").getAsString());
		assertEquals(1280.5, server.store.member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void aLoneDecimalPointSellsNoGold() {
		SellGoldActivity sell = Robolectric.buildActivity(SellGoldActivity.class).setup().get();
		waitFor(() -> "150".equals(text(sell, R.id.goldnum_txt)));
		type(sell, R.id.num_edit, ".");
		assertEquals("", text(sell, R.id.remark_txt));
		sell.findViewById(R.id.btn_rechange).performClick();
		assertFalse(sell.isFinishing());
		assertEquals("150", server.store.member("10001").get("gold").getAsString());
	}

	// ---------- 粉丝红包 ----------

	private JsonObject packet(String kind) {
		for (JsonElement e : root().getAsJsonArray("fansPackets")) {
			if (e.getAsJsonObject().get("Kind").getAsString().equals(kind)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void aClaimedFansPacketShowsItsDetailAndInTheWalletRecords() {
		FansMainActivity fans = Robolectric.buildActivity(FansMainActivity.class, intent(FansMainActivity.class).putExtra("agree", "已同意"))
				.setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("今日可领取1.50元红包"));
		assertTrue(rows(list).contains("惠惠生活馆"));
		clickInRow(list, 0, R.id.receive_money);
		toast("领取成功，1.50元已存入粉丝钱包");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("1", packet("fans").get("Canget").getAsString());
		assertEquals(today, packet("fans").get("TransactionDate").getAsString());

		Intent detail = intent(PacketDetailActivity.class).putExtra("time", today).putExtra("account", "1.50").putExtra("mid", "2001");
		PacketDetailActivity packet = Robolectric.buildActivity(PacketDetailActivity.class, detail).setup().get();
		ListView items = packet.findViewById(R.id.detaillist);
		waitFor(() -> rows(items).contains("有机大米"));
		assertTrue(rows(items).contains("鲜牛奶"));

		FansRecordsActivity records = Robolectric.buildActivity(FansRecordsActivity.class).setup().get();
		ListView recs = records.findViewById(R.id.recordlist1);
		waitFor(() -> recs.getAdapter() != null && rows(recs).contains("+1.50"));
		assertTrue(rows(recs).contains("领取粉丝红包"));
		assertEquals(1, root().getAsJsonArray("fansRecords").size());
	}

	@Test
	public void aFansPacketIsClaimedWhenTheGameOpensAfterTheListShows() {
		FansMainActivity fans = Robolectric.buildActivity(FansMainActivity.class, intent(FansMainActivity.class).putExtra("agree", "已同意"))
				.setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("今日可领取1.50元红包"));
		root().getAsJsonObject("fansGame").addProperty("open", true);
		clickInRow(list, 0, R.id.receive_money);
		toast("领取成功，1.50元已存入粉丝钱包");
		assertEquals("1", packet("fans").get("Canget").getAsString());
	}

	@Test
	public void aMerchantPacketIsClaimedOnceADay() {
		MerchantFansMainActivity fans = Robolectric.buildActivity(MerchantFansMainActivity.class,
				intent(MerchantFansMainActivity.class).putExtra("agree", "已同意")).setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("今日可领取2.00元红包"));
		clickInRow(list, 0, R.id.receive_money);
		toast("领取成功，2.00元已存入粉丝钱包");
		clickInRow(list, 0, R.id.receive_money);
		toast("今日红包已领取");
		assertEquals("1", packet("merchant").get("Canget").getAsString());
		assertEquals(1, root().getAsJsonArray("fansRecords").size());
		assertEquals("0", packet("fans").get("Canget").getAsString());
	}

	@Test
	public void anAgentGivesGameCurrencyFromTheAgentCentre() {
		gameAccount("880002").addProperty("memberId", "10001");
		GameAgentActivity agent = Robolectric.buildActivity(GameAgentActivity.class,
				intent(GameAgentActivity.class).putExtra("types", "1")).setup().get();
		waitFor(() -> "880002".equals(text(agent, R.id.idnum)));
		agent.findViewById(R.id.give_other).performClick();
		RechangeOtherGActivity give = (RechangeOtherGActivity) follow(agent);
		assertEquals("游戏账户 30.00 游戏币", text(give, R.id.balance));
		assertEquals("赠送欢乐豆消耗等额游戏币", text(give, R.id.remark_txt));
		type(give, R.id.id_edit, "880001");
		waitFor(() -> "棋牌小王".equals(text(give, R.id.nickname1)));
		type(give, R.id.num_edit, "5");
		give.findViewById(R.id.btn_rechange).performClick();
		waitFor(give::isFinishing);
		assertEquals(25.0, gameWallet("10001"), 0.001);
		assertEquals(105.0, gameAccount("880001").get("coins").getAsDouble(), 0.001);
	}

	@Test
	public void myTeamListsTheMembersOfTheChosenLevel() {
		JsonObject lin = server.store.member("10003").deepCopy();
		lin.addProperty("memberId", "10004");
		lin.addProperty("nick", "小林");
		lin.addProperty("inviter", "10002");
		root().getAsJsonArray("members").add(lin);
		MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		ListView list = team.findViewById(R.id.recordlist1);
		waitFor(() -> "3人".equals(text(team, R.id.allpeople)) && rows(list).contains("小林"));
		assertEquals("1人", text(team, R.id.jianpeople));
		assertTrue(rows(list).contains("阿明") && rows(list).contains("芳芳"));
		team.findViewById(R.id.two_layout).performClick();
		waitFor(() -> !rows(list).contains("阿明"));
		assertTrue(rows(list).contains("小林"));
		team.findViewById(R.id.one_layout).performClick();
		waitFor(() -> !rows(list).contains("小林"));
		assertTrue(rows(list).contains("阿明") && rows(list).contains("芳芳"));
	}

	@Test
	public void aFansShopListsThePacketsClaimedThere() {
		FansMainActivity fans = Robolectric.buildActivity(FansMainActivity.class, intent(FansMainActivity.class).putExtra("agree", "已同意"))
				.setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("今日可领取1.50元红包"));
		clickInRow(list, 0, R.id.receive_money);
		toast("领取成功，1.50元已存入粉丝钱包");
		clickInRow(list, 0, R.id.fans_shop);
		FansShopDetailActivity shop = (FansShopDetailActivity) follow(fans);
		ListView packets = shop.findViewById(R.id.listView_record);
		waitFor(() -> rows(packets).contains("领取粉丝红包"));
		assertTrue(rows(packets).contains("1.50元"));
		assertTrue(rows(packets).contains(root().getAsJsonArray("fansRecords").get(0).getAsJsonObject().get("CreateTime").getAsString()));
		assertEquals("1", text(shop, R.id.TotalPacketNum));
	}

	@Test
	public void aGameIdIsBoundFromTheAgentScreen() {
		GameAgentActivity agent = Robolectric.buildActivity(GameAgentActivity.class, intent(GameAgentActivity.class).putExtra("types", "1")).setup().get();
		waitFor(() -> "普通会员".equals(text(agent, R.id.agent)));
		agent.findViewById(R.id.id_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.id_edit)).setText("880002");
		waitFor(() -> "惠惠棋手".equals(((TextView) d.findViewById(R.id.id_name)).getText().toString()));
		d.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "880002".equals(text(agent, R.id.idnum)));
		assertEquals("10001", gameAccount("880002").get("memberId").getAsString());
		assertEquals(View.VISIBLE, agent.findViewById(R.id.abindid_layout).getVisibility());
	}
}
