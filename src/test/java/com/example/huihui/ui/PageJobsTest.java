package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.waitFor;
import static com.example.huihui.ui.CarJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.fans.FansMainActivity;
import com.example.huihui.game.AllGameMainActivity;
import com.example.huihui.merchantred.MerchantFansMainActivity;
import com.example.huihui.merchantred.MerchantRedShopDetailActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.walletgold.AndroidJsG;
import com.example.huihui.walletgold.GreenWebActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameJobsTest.TextToastWithView.class)
public class PageJobsTest {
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

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static void clickInRow(ListView list, int i, int id) {
		rowsOf(list).getView(i, null, list).findViewById(id).performClick();
	}

	private JsonArray agreed(String memberId) {
		return server.store.member(memberId).getAsJsonArray("agreed");
	}

	private static WebView web(Activity screen, int id) {
		return screen.findViewById(id);
	}

	// ---------- 游戏页 ----------

	@Test
	public void aGameOpensAfterItsAgreementIsAccepted() {
		FansMainActivity fans = Robolectric.buildActivity(FansMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FansMainActivity.class).putExtra("agree", "已同意")).setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rowsOf(list).getCount() > 0 && ReflectionHelpers.getField(fans, "gameagree") != null);
		fans.findViewById(R.id.zhuan_game).performClick();
		PlayGameActivity game = (PlayGameActivity) follow(fans);
		assertEquals("未同意", game.getIntent().getStringExtra("agree"));
		assertEquals("拼手气", text(game, R.id.txtTitle));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_txt) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("游戏协议", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		assertNull(shadowOf(web(game, R.id.game_webview)).getLastLoadedUrl());
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals(server.baseUrl() + "/game/dazhuanpan.html?memberId=10001&app=android",
				shadowOf(web(game, R.id.game_webview)).getLastLoadedUrl());
		waitFor(() -> agreed("10001").contains(new JsonPrimitive("4")));
		assertFalse(game.isFinishing());
	}

	@Test
	public void decliningTheGameAgreementClosesTheGameAndAnAgreedMemberGoesStraightIn() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class).putExtra("title", "打企鹅")
				.putExtra("url", server.baseUrl() + "/game/daqie.html?memberId=10001&app=android");
		PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, new Intent(open).putExtra("agree", "未同意")).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(game.isFinishing());
		assertNull(shadowOf(web(game, R.id.game_webview)).getLastLoadedUrl());
		assertFalse(agreed("10001").contains(new JsonPrimitive("4")));

		ShadowDialog.reset();
		PlayGameActivity again = Robolectric.buildActivity(PlayGameActivity.class, new Intent(open).putExtra("agree", "已同意")).setup().get();
		assertEquals(open.getStringExtra("url"), shadowOf(web(again, R.id.game_webview)).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 游戏页脚本开始抽奖而没有机会：它的线程上问一声，前往去玩游戏 */
	@Test
	public void aDrawWithoutAChanceOffersTheGames() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class).putExtra("title", "大转盘")
				.putExtra("url", server.baseUrl() + "/game/dazhuanpan.html?memberId=10001&app=android").putExtra("agree", "已同意");
		PlayGameActivity game = Robolectric.buildActivity(PlayGameActivity.class, open).setup().get();
		AndroidJsG page = (AndroidJsG) shadowOf(web(game, R.id.game_webview)).getJavascriptInterface("android");
		AlertDialog ask = TestApp.dialogFromPage(() -> page.startGoldpage("0"));
		assertEquals("您没有抽奖机会咯，去玩游戏积攒机会吧", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(AllGameMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------- 绿色页面 ----------

	@Test
	public void theGreenIconLogsTheMemberInAndOpensTheGreenPage() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setSharedPreferenceValue(c, "CityId", "320200");
		SharedPreferenceUtil.setSharedPreferenceValue(c, "City", "无锡");
		SharedPreferenceUtil.setSharedPreferenceValue(c, "IsLocation", "0");
		NativeActivity home = Robolectric.buildActivity(NativeActivity.class).setup().get();
		GridView icons = home.findViewById(R.id.listview_item_gridview);
		waitFor(() -> icons.getAdapter() != null);
		int green = -1;
		for (int i = 0; i < icons.getAdapter().getCount(); i++) {
			green = ((JSONObject) icons.getAdapter().getItem(i)).getString("Type").equals("10") ? i : green;
		}
		icons.performItemClick(null, green, green);
		GreenWebActivity page = (GreenWebActivity) follow(home);
		WebView web = web(page, R.id.green_webview);
		String url = server.baseUrl() + "/green/index.html?memberId=10001&cityId=320200";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(server.store.member("10001").has("greenLogin"));
		waitFor(() -> {
			for (JsonElement e : server.store.root.getAsJsonArray("iconClicks")) {
				if (e.getAsJsonObject().get("Type").getAsString().equals("10")) {
					return true;
				}
			}
			return false;
		});

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
		assertEquals(web.getTitle(), text(page, R.id.txtTitle));
		assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/green/shop.html"));
		assertEquals(server.baseUrl() + "/green/shop.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void theHomePagesCategoryGridShowsEveryCategory() {
		NativeActivity home = Robolectric.buildActivity(NativeActivity.class).setup().get();
		GridView icons = home.findViewById(R.id.listview_item_gridview);
		waitFor(() -> icons.getAdapter() != null && icons.getChildCount() > 0 && !icons.isLayoutRequested());
		int seeded = server.store.root.getAsJsonArray("icons").size();
		assertEquals(seeded + "|" + seeded, icons.getAdapter().getCount() + "|" + icons.getChildCount());
		TestApp.showWhole(icons, seeded);
	}

	// ---------- 商家红包店铺 ----------

	@Test
	public void aMerchantsRedPacketShopShowsWhatTheMemberHasClaimedThere() {
		MerchantFansMainActivity fans = Robolectric.buildActivity(MerchantFansMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantFansMainActivity.class).putExtra("agree", "已同意")).setup().get();
		ListView list = fans.findViewById(R.id.listView_record);
		waitFor(() -> list.getAdapter() != null && rowsOf(list).getCount() > 0);
		clickInRow(list, 0, R.id.fans_shop);
		MerchantRedShopDetailActivity shop = (MerchantRedShopDetailActivity) follow(fans);
		assertEquals("惠惠生活馆中山路店", text(shop, R.id.txtTitle));
		waitFor(() -> "0".equals(text(shop, R.id.TotalPacketNum)));
		assertEquals("总红包：0.00元", text(shop, R.id.TotalNum));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.layout_nocard1).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.listView_record).getVisibility());

		clickInRow(list, 0, R.id.receive_money);
		toast("领取成功，2.00元已存入粉丝钱包");
		clickInRow(list, 0, R.id.fans_shop);
		MerchantRedShopDetailActivity after = (MerchantRedShopDetailActivity) follow(fans);
		waitFor(() -> "1".equals(text(after, R.id.TotalPacketNum)));
		assertEquals("2.00", text(after, R.id.TodayNum));
		assertEquals("总红包：2.00元", text(after, R.id.TotalNum));
		assertEquals("1", text(after, R.id.ActivityNum));
		assertEquals(View.GONE, after.findViewById(R.id.layout_nocard1).getVisibility());
		assertEquals(1, rowsOf((ListView) after.findViewById(R.id.listView_record)).getCount());
		assertEquals("2001", server.store.root.getAsJsonArray("fansRecords").get(0).getAsJsonObject().get("MerchantID").getAsString());
	}

	// ---------- 点评团购订单 ----------

	@Test
	public void myOrdersListTheMembersDealOrdersNewestFirst() {
		MyOrderType types = Robolectric.buildActivity(MyOrderType.class).setup().get();
		types.findViewById(R.id.btnDianpingOrder).performClick();
		DianpingOrder orders = (DianpingOrder) follow(types);
		ListView list = orders.findViewById(R.id.listView_record);
		waitFor(() -> rowsOf(list).getCount() == 2);
		String shown = rows(list);
		assertTrue(shown, shown.indexOf("梁溪影城观影券") < shown.indexOf("惠惠生活馆双人套餐"));
		for (String s : new String[] { "数量:2", "￥118.00", "2026-12-10 18:20:00", "已付款", "￥39.90", "已消费" }) {
			assertTrue(shown, shown.contains(s));
		}
		assertEquals(View.GONE, orders.findViewById(R.id.layout_noorder).getVisibility());
	}

	@Test
	public void aMemberWithoutDealOrdersSeesTheNoOrderLayout() {
		TestApp.logIn(server, "10002");
		DianpingOrder orders = Robolectric.buildActivity(DianpingOrder.class).setup().get();
		waitFor(() -> orders.findViewById(R.id.layout_noorder).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, orders.findViewById(R.id.listView_record).getVisibility());
		assertEquals(0, rowsOf((ListView) orders.findViewById(R.id.listView_record)).getCount());
	}

	@Test
	public void aDealOrderOpensItsDealsPageFromTheDealService() throws Exception {
		DianpingOrder orders = Robolectric.buildActivity(DianpingOrder.class).setup().get();
		ListView list = orders.findViewById(R.id.listView_record);
		waitFor(() -> rowsOf(list).getCount() == 2);
		list.performItemClick(null, 1, 0);
		Activity page = follow(orders);
		assertEquals(MerchantGoodsDetail.class, page.getClass());
		waitFor(() -> text(page, R.id.goodsName).equals("梁溪影城观影券"));
		JSONObject deal = new JSONObject(server.store.find("deals", "deal_id", "1-880102").toString());
		assertEquals(String.format("%.2f", deal.optDouble("current_price")), text(page, R.id.price_now));
		assertEquals(deal.optString("description"), text(page, R.id.introdution));
		page.findViewById(R.id.btnBuyNow).performClick();
		Intent buy = shadowOf(page).getNextStartedActivity();
		assertEquals(DianpingBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(deal.optString("deal_h5_url"), buy.getStringExtra("url"));
	}

	// ---------- 酒店、火车票和网页 ----------

	/** Clicks the icon of type in a grid of icons. */
	private static void clickIcon(GridView icons, String type) throws Exception {
		for (int i = 0; i < icons.getAdapter().getCount(); i++) {
			if (((JSONObject) icons.getAdapter().getItem(i)).getString("Type").equals(type)) {
				icons.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no icon " + type);
	}

	@Test
	public void theMorePagesHotelAndTrainIconsOpenTheirPages() throws Exception {
		JsonObject train = new JsonObject();
		train.addProperty("Type", "6");
		train.addProperty("Title", "火车票");
		train.addProperty("LinkUrl", "/web/train");
		train.addProperty("Contents", "");
		train.addProperty("Icon", "/img/icon-train.png");
		server.store.root.getAsJsonArray("moreIcons").add(train);
		HomeMoreTypeActivity more = Robolectric.buildActivity(HomeMoreTypeActivity.class).setup().get();
		GridView all = more.findViewById(R.id.image_gridview);
		waitFor(() -> all.getAdapter() != null);
		clickIcon(all, "8");
		ActivityHotel hotel = (ActivityHotel) follow(more);
		assertEquals("酒店", text(hotel, R.id.txtTitle));
		assertEquals(server.baseUrl() + "/web/hotel", shadowOf(web(hotel, R.id.webView)).getLastLoadedUrl());
		clickIcon(all, "6");
		ActivityTrain trains = (ActivityTrain) follow(more);
		assertEquals("火车票", text(trains, R.id.txtTitle));
		assertEquals(server.baseUrl() + "/web/train", shadowOf(web(trains, R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theCirclesSportsEntryOpensItsPageForTheMember() throws Exception {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "yangSheng",
				server.store.root.getAsJsonObject("BtPageConfig").get("YunDongYSUrl").getAsString().replaceFirst("^/", server.baseUrl() + "/"));
		QuanziMainActivity circle = Robolectric.buildActivity(QuanziMainActivity.class).setup().get();
		ActivityController<QuanZiActivity> tab = Robolectric.buildActivity(QuanZiActivity.class, new Intent(circle, QuanZiActivity.class));
		shadowOf(tab.get()).setParent(circle);
		QuanZiActivity friends = tab.setup().get();
		TestApp.tap(friends.findViewById(R.id.lv_yangsheng));
		WebActivity page = (WebActivity) follow(circle);
		assertEquals("运动养生", text(page, R.id.txtTitle));
		String url = shadowOf(web(page, R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/web/yangsheng?key=") && url.endsWith("&memid=10001"));
	}

	@Test
	public void aWebPageSharedToTheSpaceOpensFromTheMembersDynamics() throws Exception {
		String url = server.baseUrl() + "/web/ad?cityandcitytype=6";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class).putExtra("title", "会惠全反付上线").putExtra("url", url);
		ActivityWeb page = Robolectric.buildActivity(ActivityWeb.class, open).setup().get();
		assertEquals("会惠全反付上线", text(page, R.id.txtTitle));
		assertEquals(url, shadowOf(web(page, R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.btnShare).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_huihuifriend).performClick();
		ShareHuihuiSpace share = (ShareHuihuiSpace) follow(page);
		assertEquals("会惠全反付上线", text(share, R.id.goodsDetail));
		((EditText) share.findViewById(R.id.etSaySome)).setText("天天领收益");
		share.findViewById(R.id.btnShare).performClick();
		waitFor(share::isFinishing);
		JsonArray all = server.store.root.getAsJsonArray("dynamics");
		JsonObject stored = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("WebViewShare", stored.get("DynamicType").getAsString());
		assertEquals(url, stored.get("WebUrl").getAsString());

		MyDynamic mine = Robolectric.buildActivity(MyDynamic.class).setup().get();
		ListView list = mine.findViewById(R.id.listView_record);
		waitFor(() -> rowsOf(list).getCount() == 2);
		View row = rowsOf(list).getView(0, null, list);
		assertEquals("天天领收益", text(row, R.id.content));
		assertEquals("会惠全反付上线", text(row, R.id.goodsDetail));
		row.findViewById(R.id.lv_huihuiShare).performClick();
		ShareWebActivity shared = (ShareWebActivity) follow(mine);
		assertEquals(url, shadowOf(web(shared, R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theOfficialAdvertOfTheFullBackPageOpensItsPage() throws Exception {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityId", "320200");
		MyFullBackPay pay = Robolectric.buildActivity(MyFullBackPay.class, new Intent(RuntimeEnvironment.getApplication(), MyFullBackPay.class)
				.putExtra("moneytype", "0").putExtra("agree", "已同意")).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.advertisement) != null);
		Dialog merchantAd = ShadowDialog.getLatestDialog();
		merchantAd.findViewById(R.id.advertisement).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != merchantAd && ShadowDialog.getLatestDialog().findViewById(R.id.advertisement) != null);
		shadowOf(pay).getNextStartedActivity();
		ShadowDialog.getLatestDialog().findViewById(R.id.advertisement).performClick();
		OfficialAdvertisementActivity ad = (OfficialAdvertisementActivity) follow(pay);
		assertEquals("会惠全反付上线", text(ad, R.id.txtTitle));
		assertEquals("收听广告，天天领收益", text(ad, R.id.remrk));
		waitFor(() -> server.store.root.getAsJsonArray("adListens").size() == 1);
	}
}
