package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.example.huihui.TestApp;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.game.MyCommissionActivity;
import com.example.huihui.game.MyInviteAgentActivity;
import com.example.huihui.my.AcerorCardOrderActivity;
import com.example.huihui.my.AccountFlowActivity;
import com.example.huihui.my.CommissionMarchFragment;
import com.example.huihui.my.CommissiontodayFragment;
import com.example.huihui.my.MyHulaInfoActivity;
import com.example.huihui.redhorse.AllRedhorseMoneyListActivity;
import com.example.huihui.redhorse.AndroidtoJs;
import com.example.huihui.redhorse.CarDetailActivity;
import com.example.huihui.redhorse.CarInsuranceActivity;
import com.example.huihui.redhorse.CarLifeActivity;
import com.example.huihui.redhorse.CarWebActivity;
import com.example.huihui.redhorse.MaintenanceActivity;
import com.example.huihui.redhorse.NearbyShopActivity;
import com.example.huihui.redhorse.NoRedPonyActivity;
import com.example.huihui.redhorse.RedHorseDetailActivity;
import com.example.huihui.redhorse.RedPonyActivity;
import com.example.huihui.redhorse.RedhorseRecordActivity;
import com.example.huihui.redhorse.TyreActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.walletgold.CarRecordsActivity;
import com.example.huihui.walletgold.GameRechargeActivity;
import com.example.huihui.walletgold.GameRecordsActivity;
import com.example.huihui.walletgold.GetCarMoneyActivity;
import com.example.huihui.walletgold.GoldRecordsActivity;
import com.example.huihui.walletgold.MyGameActivity;
import com.example.huihui.walletgold.MyRedhorseCarActivity;
import com.example.huihui.walletgold.RechangeGameActivity;
import com.example.huihui.walletgold.RecordsDetailActivity;
import com.example.huihui.walletgold.SellGoldActivity;
import com.example.huihui.walletgold.TransactionRecordActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HorseJobsTest {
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

	private double wallet(String memberId, String type) {
		for (JsonElement e : list("walletAccounts")) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("memberId").getAsString().equals(memberId) && w.get("Type").getAsString().equals(type)) {
				return w.get("Balance").getAsDouble();
			}
		}
		return 0;
	}

	private Activity start(Class<? extends Activity> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** 向游戏账户充值下单，订单页付款方式选好后确认 */
	private AcerorCardOrderActivity order(String count, int payLayout) {
		Activity recharge = start(GameRechargeActivity.class, "balance", "30.00");
		waitFor(() -> !text(recharge, R.id.remark_txt).isEmpty());
		type(recharge, R.id.num_edit, count);
		recharge.findViewById(R.id.btn_rechange).performClick();
		AcerorCardOrderActivity order = (AcerorCardOrderActivity) follow(recharge);
		order.findViewById(payLayout).performClick();
		order.findViewById(R.id.btn_sure).performClick();
		return order;
	}

	@Test
	public void theGameHomeShowsTheGameWalletAndTheGames() {
		HuihuiApplication.getInstance().setUserName("10001");
		EMChatManager.getInstance().login("10001", "888888", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Activity home = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		waitFor(() -> text(home, R.id.money).equals("30.00"));
		assertEquals("小惠", text(home, R.id.name));
		assertEquals(list("games").size(), ((GridView) home.findViewById(R.id.listview_item_gridview)).getAdapter().getCount());
	}

	@Test
	public void buyingGameCoinsByBalanceFillsTheGameWallet() {
		AcerorCardOrderActivity order = order("100", R.id.balance_layout);
		assertEquals("¥ 90.00", text(order, R.id.all_txt));
		Activity done = follow(order);
		assertEquals(AddSuccessActivity.class, done.getClass());
		assertEquals("购买成功，100游戏币已存入游戏账户", text(done, R.id.tips));
		assertEquals(1190.50, server.store.member("10001").get("balance").getAsDouble(), 0.001);
		assertEquals(130.0, wallet("10001", "3"), 0.001);
		assertEquals("1", list("gameCoinOrders").get(0).getAsJsonObject().get("paid").getAsString());
		JSONObject record = firstRow(start(GameRecordsActivity.class));
		assertEquals("购买游戏币", record.optString("TranType"));
		assertEquals("100.00", record.optString("count"));
		JSONObject recharge = firstRow(start(AccountFlowActivity.class));
		assertEquals("余额购买游戏币", recharge.optString("rechargeTypeName"));
		assertEquals("90.00", recharge.optString("rechargeAmount"));
	}

	@Test
	public void theFansWalletPaysOnlyWhatItHoldsAndAlipayLeavesTheOrderUnpaid() {
		order("200", R.id.fen_layout);
		toast("粉丝钱包余额不足");
		assertEquals("购买成功，50游戏币已存入游戏账户", text(follow(order("50", R.id.fen_layout)), R.id.tips));
		assertEquals(80.0, wallet("10001", "3"), 0.001);
		assertEquals(43.6, wallet("10001", "2"), 0.001);
		order("10", R.id.zhifubao_layout);
		toast("取消支付");
		assertEquals("0", list("gameCoinOrders").get(2).getAsJsonObject().get("paid").getAsString());
		assertEquals(1280.5, server.store.member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void flippingACardSignsInForRedHorseMoneyOnceADay() {
		// 领到钱时放 raw/shake 的声音：告诉 Robolectric 的播放器这段声音有多长
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + R.raw.shake), new ShadowMediaPlayer.MediaInfo(500, 0));
		RedPonyActivity home = (RedPonyActivity) start(RedPonyActivity.class, "type", "已同意");
		waitFor(() -> text(home, R.id.carno).equals("苏B12345"));
		assertEquals("大众 朗逸", text(home, R.id.car_name));
		assertEquals("200.00", text(home, R.id.car_money));
		assertEquals(View.GONE, home.findViewById(R.id.red_layout).getVisibility());
		GridView cards = (GridView) home.findViewById(R.id.image_gridview);
		assertEquals(4, cards.getAdapter().getCount());
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.btn_cancel1).performClick();
		waitFor(() -> list("redHorseMoney").size() == 1);
		assertEquals(122.0, wallet("10001", "1"), 0.001);
		assertEquals("签到领钱", firstRow(start(CarRecordsActivity.class)).optString("StatusName"));
		RedPonyActivity again = (RedPonyActivity) start(RedPonyActivity.class, "type", "已同意");
		waitFor(() -> text(again, R.id.car_redmoney).equals("2.00"));
	}

	@Test
	public void withoutACarOrOnceSignedTodayNoMoreMoneyIsPaid() {
		TestApp.logIn(server, "10002");
		Activity no = start(NoRedPonyActivity.class);
		waitFor(() -> text(no, R.id.tips).equals("每日翻牌签到领现金，加油保养有补助"));
		assertEquals(6, ((GridView) no.findViewById(R.id.listview_item_gridview)).getAdapter().getCount());
		TestApp.logIn(server, "10001");
		JsonObject signed = new JsonObject();
		signed.addProperty("Memberid", "10001");
		signed.addProperty("Num", "2.00");
		signed.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list("redHorseMoney").add(signed);
		SharedPreferenceUtil.setSharedPreferenceValue(no, "www.cityancity.com", "www.example.com/redhorse");
		RedPonyActivity home = (RedPonyActivity) start(RedPonyActivity.class, "type", "已同意");
		waitFor(() -> text(home, R.id.car_redmoney).equals("2.00"));
		GridView cards = (GridView) home.findViewById(R.id.image_gridview);
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		Activity web = follow(home);
		assertEquals(CarWebActivity.class, web.getClass());
		assertEquals("http://www.example.com/redhorse", web.getIntent().getStringExtra("url"));
		assertEquals(1, list("redHorseMoney").size());
		assertEquals(120.0, wallet("10001", "1"), 0.001);
	}

	/** 养车页面里的服务热线：页面脚本在它的线程上调用，先问一声，确定才拨号 */
	@Test
	public void theCarPagesHotlineAsksBeforeItCalls() {
		Activity web = start(CarWebActivity.class, "title", "保养", "url", "http://www.example.com/redhorse", "phone", "4008001234");
		AndroidtoJs page = (AndroidtoJs) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("test");
		AlertDialog ask = TestApp.dialogFromPage(() -> page.telappactivity(""));
		assertEquals("您确定要拨打养车宝服务热线4008001234?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals("tel:4008001234", shadowOf(web).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRecordsListTheSignInMoneyAndTheGrantedSubsidies() {
		JsonObject signed = new JsonObject();
		signed.addProperty("Memberid", "10001");
		signed.addProperty("Num", "2.00");
		signed.addProperty("CreateDate", "2026-12-01 09:00:00");
		list("redHorseMoney").add(signed);
		Activity records = start(RedhorseRecordActivity.class);
		ListView rows = (ListView) records.findViewById(R.id.recordlist1);
		View head = (View) ReflectionHelpers.getField(records, "convertView");
		waitFor(() -> text(head, R.id.allmoney).equals("2.00"));
		assertEquals("签到领钱", row(rows).optString("TransactionType"));
		((RadioButton) records.findViewById(R.id.radio_out_give)).setChecked(true);
		waitFor(() -> text(head, R.id.allmoney).equals("200.00"));
		assertEquals("加油补助", row(rows).optString("TransactionType"));
		assertEquals("累计补贴(元)", text(head, R.id.redname));
		records.findViewById(R.id.allred).performClick();
		Activity packets = follow(records);
		assertEquals(AllRedhorseMoneyListActivity.class, packets.getClass());
		waitFor(() -> ((TextView) ReflectionHelpers.getField(packets, "allmoney")).getText().toString().equals("1.20"));
		assertEquals("双人下午茶套餐", firstRow(packets).optString("Goodsname"));
	}

	/** 记录页（recordlist1）载入后的第一条 */
	private static JSONObject firstRow(Activity records) {
		ListView rows = (ListView) records.findViewById(R.id.recordlist1);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		return row(rows);
	}

	private static JSONObject row(ListView rows) {
		return (JSONObject) rows.getAdapter().getItem(rows.getHeaderViewsCount());
	}

	@Test
	public void aRefusedCarCanBeDeletedFromItsDetail() {
		JsonObject car = list("cars").get(0).getAsJsonObject().deepCopy();
		car.addProperty("ID", "5009");
		car.addProperty("carNo", "苏B99999");
		car.addProperty("CarStatus", "已拒绝");
		list("cars").add(car);
		Activity detail = start(CarDetailActivity.class, "carid", "5009", "status", "已拒绝");
		waitFor(() -> text(detail, R.id.carnumber).equals("苏B99999"));
		assertEquals("大众 朗逸", text(detail, R.id.carname));
		assertEquals("LSVAM4187C2000001", text(detail, R.id.carEngine));
		detail.findViewById(R.id.delete_car).performClick();
		toast("删除成功");
		assertTrue(detail.isFinishing());
		assertEquals(1, list("cars").size());
		Activity approved = start(CarDetailActivity.class, "carid", "5001", "status", "已通过");
		assertEquals(View.GONE, approved.findViewById(R.id.delete_car).getVisibility());
	}

	/** 红马首页进服务页时带上的默认车；"false" 为首页记下的红马车主标记 */
	private Activity service(Class<? extends Activity> cls) {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "false", "1");
		return start(cls, "carname", "大众 朗逸", "caricon", server.baseUrl() + "/img/car-vw.png", "carid", "5001");
	}

	@Test
	public void applyingForCarInsuranceListsTheApplication() {
		Activity insurance = service(CarInsuranceActivity.class);
		waitFor(() -> insurance.findViewById(R.id.layout_no).getVisibility() == View.VISIBLE);
		insurance.findViewById(R.id.apply_btn).performClick();
		Activity apply = follow(insurance);
		waitFor(() -> ReflectionHelpers.getField(apply, "selectlist") != null);
		type(apply, R.id.car_price, "150000");
		type(apply, R.id.car_people, "张惠");
		type(apply, R.id.car_mileage, "35000");
		((RadioButton) apply.findViewById(R.id.two)).setChecked(true);
		apply.findViewById(R.id.car_insurance_type).performClick();
		ListView types = ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.selectlist);
		types.performItemClick(null, 1, 1);
		assertEquals("商业全险", text(apply, R.id.car_insurance_type));
		apply.findViewById(R.id.add_car).performClick();
		toast("申请已提交，请等待办理");
		assertTrue(apply.isFinishing());
		JsonObject a = list("insurances").get(0).getAsJsonObject();
		assertEquals("2", a.get("InsuranceType").getAsString());
		assertEquals("26-40岁", a.get("DrivingAge").getAsString());
		assertEquals("150000.00", a.get("InsuredAmount").getAsString());
		Activity again = service(CarInsuranceActivity.class);
		ListView rows = (ListView) again.findViewById(R.id.listView_record);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals("办理中", row(rows).optString("HandleState"));
	}

	@Test
	public void aMemberWithACarIsOfferedNoApplyButtonOnTheUpkeepScreen() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "false", "1");
		RedPonyActivity home = (RedPonyActivity) start(RedPonyActivity.class, "type", "已同意");
		GridView services = (GridView) home.findViewById(R.id.listview_item_gridview);
		waitFor(() -> text(home, R.id.carno).equals("苏B12345") && services.getAdapter().getCount() > 2);
		TestApp.tap(services, 2);
		Activity upkeep = follow(home);
		assertEquals(MaintenanceActivity.class, upkeep.getClass());
		assertTrue(upkeep.findViewById(R.id.carname).isShown());
		assertFalse(upkeep.findViewById(R.id.apply_btn).isShown());
	}

	@Test
	public void theTyrePageListsTheCarsTyresAndExplainsTheService() {
		Activity tyres = service(TyreActivity.class);
		GridView grid = (GridView) tyres.findViewById(R.id.tyre_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2 && ReflectionHelpers.getField(tyres, "ftitle") != null);
		assertEquals("米其林 205/55R16 前轮", text(grid.getAdapter().getView(0, null, grid), R.id.tyre_title));
		tyres.findViewById(R.id.wenhao).performClick();
		assertEquals("轮胎服务说明", text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));
	}

	@Test
	public void carLifeShowsTheCitysRunningOffers() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityId", "320282");
		Activity life = start(CarLifeActivity.class);
		ListView rows = (ListView) life.findViewById(R.id.listView_record);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("夏季空调免费检测", row(rows).optString("Title"));
		assertTrue(row(rows).optString("RemainingDay").startsWith("剩余"));
	}

	@Test
	public void anInvitersCommissionComesFromTheGameCoinsItsInviteesBuy() {
		TestApp.logIn(server, "10002");
		Activity agent = start(MyHulaInfoActivity.class);
		waitFor(() -> text(agent, R.id.agent).equals("初级代理"));
		assertEquals("2026-06-30", text(agent, R.id.starttime));
		assertEquals("2027-06-30", text(agent, R.id.endtime));
		follow(order("50", R.id.balance_layout));
		assertEquals(13.0, server.store.member("10002").get("balance").getAsDouble(), 0.001);
		TestApp.logIn(server, "10001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommissiontodayFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		JSONObject row = firstRow(host);
		assertEquals("阿明", row.optString("NickName"));
		assertEquals("880001", row.optString("GameID"));
		assertEquals("4.50", row.optString("Price"));
		Activity inviter = start(MyHulaInfoActivity.class);
		waitFor(() -> text(inviter, R.id.allaccount).equals("¥ 4.50"));
	}

	@Test
	public void anAgentsInfoShowsHisGameId() {
		TestApp.logIn(server, "10002");
		Activity agent = start(MyHulaInfoActivity.class);
		waitFor(() -> text(agent, R.id.agent).equals("初级代理"));
		assertEquals("880001", text(agent, R.id.gameid));
	}

	@Test
	public void theInviteLinkCarriesTheMembersCodeAndIsCopied() {
		Activity invite = start(MyInviteAgentActivity.class);
		waitFor(() -> ReflectionHelpers.getField(invite, "url") != null);
		invite.findViewById(R.id.btnCopy).performClick();
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(server.baseUrl() + "/web/register?inviter=HH10001", clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soldGoldShowsUnderSpendingAndThePriceHistoryNewestFirst() {
		SellGoldActivity sell = Robolectric.buildActivity(SellGoldActivity.class).setup().get();
		waitFor(() -> "150".equals(text(sell, R.id.goldnum_txt)));
		type(sell, R.id.num_edit, "100");
		sell.findViewById(R.id.btn_rechange).performClick();
		waitFor(sell::isFinishing);
		Activity records = start(TransactionRecordActivity.class);
		assertEquals("卖出黄金", firstRow(records).optString("typename"));
		((RadioButton) records.findViewById(R.id.radio_in_get)).setChecked(true);
		waitFor(() -> "消费奖励黄金".equals(firstRow(records).optString("typename")));
		((RadioButton) records.findViewById(R.id.radio_out_give)).setChecked(true);
		waitFor(() -> "0.100".equals(firstRow(records).optString("goldnums")));
		assertEquals("280.00", firstRow(start(GoldRecordsActivity.class)).optString("GoldPrice"));
	}

	@Test
	public void theSeedTabsListAllSeedsAndThoseNotGrownYet() {
		Activity all = start(TotalSeedFragment.class);
		ListView rows = (ListView) all.findViewById(R.id.recordlist);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Activity detail = follow(all);
		assertEquals("S20261205002", detail.getIntent().getStringExtra("number"));
		assertEquals("凭证未生效", text(detail, R.id.state));
		assertEquals("3", server.store.find("goldSeeds", "TranRcdsid", "S20261205002").get("status").getAsString());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotGrownFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView young = (ListView) host.findViewById(R.id.recordlist);
		waitFor(() -> young.getAdapter().getCount() > young.getHeaderViewsCount() + young.getFooterViewsCount());
		assertEquals(1, young.getAdapter().getCount() - young.getHeaderViewsCount() - young.getFooterViewsCount());
		assertEquals("1", row(young).optString("cycle"));
	}

	@Test
	public void roomCardsBoughtForAnotherGameIdReachThatAccount() {
		Activity recharge = start(RechangeGameActivity.class, "gameid", "", "peppletype", "2");
		type(recharge, R.id.num_edit, "10");
		type(recharge, R.id.id_edit, "999999");
		recharge.findViewById(R.id.btn_rechange).performClick();
		toast("游戏ID不存在");
		type(recharge, R.id.id_edit, "880002");
		waitFor(() -> text(recharge, R.id.nickname1).equals("惠惠棋手"));
		((RadioButton) recharge.findViewById(R.id.card)).setChecked(true);
		recharge.findViewById(R.id.btn_rechange).performClick();
		AcerorCardOrderActivity order = (AcerorCardOrderActivity) follow(recharge);
		assertEquals("¥ 25.00", text(order, R.id.all_txt));
		assertEquals("惠惠棋手", text(order, R.id.gname_txt));
		order.findViewById(R.id.btn_sure).performClick();
		assertEquals("充值成功，已为惠惠棋手充值10房卡", text(follow(order), R.id.tips));
		assertEquals("10", list("gameAccounts").get(1).getAsJsonObject().get("roomcards").getAsString());
		assertEquals(1255.5, server.store.member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void theGameWalletOpensItsRechargeWithTheBalance() {
		Activity wallet = start(MyGameActivity.class);
		waitFor(() -> text(wallet, R.id.myBalance).equals("30.00"));
		wallet.findViewById(R.id.btnRecharge).performClick();
		Activity recharge = follow(wallet);
		assertEquals(GameRechargeActivity.class, recharge.getClass());
		assertEquals("30.00", text(recharge, R.id.amount_txt));
		type(recharge, R.id.num_edit, "20");
		recharge.findViewById(R.id.btn_rechange).performClick();
		AcerorCardOrderActivity order = (AcerorCardOrderActivity) follow(recharge);
		assertEquals("¥ 18.00", text(order, R.id.all_txt));
		assertEquals("20", list("gameCoinOrders").get(0).getAsJsonObject().get("count").getAsString());
	}

	@Test
	public void myCommissionShowsTodaysAndThisMonthsRows() {
		TestApp.logIn(server, "10002");
		follow(order("50", R.id.balance_layout));
		TestApp.logIn(server, "10001");
		FragmentActivity mine = (FragmentActivity) start(MyCommissionActivity.class);
		waitFor(() -> mine.findViewById(R.id.recordlist1) != null);
		assertEquals("4.50", firstRow(mine).optString("Price"));
		((RadioButton) mine.findViewById(R.id.radio_march)).performClick();
		waitFor(() -> mine.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CommissionMarchFragment);
		assertEquals("阿明", firstRow(mine).optString("NickName"));
		assertEquals("4.50", firstRow(mine).optString("Price"));
	}

	@Test
	public void aPacketFromTheRecordsOpensItsDetail() {
		Activity records = start(RedhorseRecordActivity.class);
		records.findViewById(R.id.allred).performClick();
		Activity packets = follow(records);
		ListView rows = (ListView) packets.findViewById(R.id.recordlist1);
		firstRow(packets);
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Activity detail = follow(packets);
		assertEquals(RedHorseDetailActivity.class, detail.getClass());
		JsonObject p = list("redHorsePackets").get(0).getAsJsonObject();
		assertEquals(p.get("TranID").getAsString(), text(detail, R.id.number));
		assertEquals("+1.20", text(detail, R.id.jinzhongzi));
		assertEquals("10003|大众 朗逸|惠惠生活馆中山路店|3|3.60|苏B12345", String.join("|", text(detail, R.id.user), text(detail, R.id.name),
				text(detail, R.id.shop), text(detail, R.id.fanaccount), text(detail, R.id.account), text(detail, R.id.carno)));
	}

	@Test
	public void tappingThePacketsTotalOpensNothing() {
		Activity packets = start(AllRedhorseMoneyListActivity.class);
		ListView rows = (ListView) packets.findViewById(R.id.recordlist1);
		firstRow(packets);
		TestApp.tap(rows, rows.getHeaderViewsCount() - 1);
		assertEquals(null, shadowOf(packets).getNextStartedActivity());
	}

	@Test
	public void theCarsEarningsListTheSignInMoneyAndTheirSum() {
		for (String day : new String[] { "2026-12-01 09:00:00", "2026-12-02 09:00:00" }) {
			JsonObject signed = new JsonObject();
			signed.addProperty("Memberid", "10001");
			signed.addProperty("Num", "2.00");
			signed.addProperty("CreateDate", day);
			list("redHorseMoney").add(signed);
		}
		Activity car = start(MyRedhorseCarActivity.class);
		car.findViewById(R.id.get_layout).performClick();
		Activity earned = follow(car);
		assertEquals(GetCarMoneyActivity.class, earned.getClass());
		assertEquals("2026-12-02 09:00:00", firstRow(earned).optString("TransactionDate"));
		View head = (View) ReflectionHelpers.getField(earned, "convertView");
		assertEquals("4.00", text(head, R.id.allmoney));
		assertEquals("累计收益(元)", text(head, R.id.redname));
		ListView rows = (ListView) earned.findViewById(R.id.recordlist1);
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View shown = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("+2.00", text(shown, R.id.money));
		assertEquals("签到领钱", text(shown, R.id.name));
	}

	@Test
	public void aGameRecordOpensItsDetail() {
		follow(order("100", R.id.balance_layout));
		Activity records = start(GameRecordsActivity.class);
		JSONObject first = firstRow(records);
		ListView rows = (ListView) records.findViewById(R.id.recordlist1);
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Activity detail = follow(records);
		assertEquals(RecordsDetailActivity.class, detail.getClass());
		JsonObject stored = list("walletRecords").get(0).getAsJsonObject();
		assertEquals(stored.get("OrderNo").getAsString(), text(detail, R.id.order));
		assertEquals(first.optString("OrderNo"), text(detail, R.id.order));
		assertEquals("+100.00", text(detail, R.id.amount));
		assertEquals("交易成功", text(detail, R.id.type));
		assertEquals("购买游戏币", text(detail, R.id.transaction));
		assertEquals("游戏钱包", text(detail, R.id.name));
	}

	@Test
	public void theNearby4SShopsAreSearchedAroundTheCity() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapX", "31.5747");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapY", "120.2960");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "false", "1");
		Activity upkeep = start(MaintenanceActivity.class, "title", "2", "carname", "大众 朗逸", "caricon", "", "carid", "5001");
		upkeep.findViewById(R.id.neary_layout).performClick();
		Activity near = follow(upkeep);
		assertEquals(NearbyShopActivity.class, near.getClass());
		assertEquals("附近的4S店", text(near, R.id.txtTitle));
		toast("暂未找到更多结果");
	}
}
