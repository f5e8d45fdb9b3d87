package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.inner;
import static com.example.huihui.TestApp.texts;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 商家经营：客服成员、评价、广告投放、全反付收听收益、群发短信、首页更多图标、按商家列出的券券 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}



	/** 列表（或格子）里各行显示的文字，一行一段 */
	private static String rows(Activity a, int id) {
		AdapterView<?> l = (AdapterView<?>) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; inner(l) != null && i < inner(l).getCount(); i++) {
			b.append(texts(inner(l).getView(i, null, l))).append("\n");
		}
		return b.toString();
	}

	private static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private JsonObject cs(String memberId) {
		for (JsonElement e : server.store.root.getAsJsonArray("customerServices")) {
			if (e.getAsJsonObject().get("MemberId").getAsString().equals(memberId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String shopServices() {
		return server.store.root.getAsJsonArray("merchantShops").get(0).getAsJsonObject().get("ServiceMembers").toString();
	}

	@Test
	public void aMerchantAddsDisablesAndDeletesACustomerService() throws Exception {
		TestApp.logIn(server, "10001");
		ActivityController<MyCustomServiceList> c = Robolectric.buildActivity(MyCustomServiceList.class).setup();
		MyCustomServiceList list = c.get();
		waitFor(() -> rows(list, R.id.listView).contains("张惠"));
		list.findViewById(R.id.btnAdd).performClick();
		Activity add = follow(list);
		type(add, R.id.etPhone, "13800000002");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("添加成功");
		assertEquals("1", cs("10002").get("Status").getAsString());
		assertEquals("[\"10001\",\"10002\"]", shopServices());

		c.pause().resume();
		waitFor(() -> rows(list, R.id.listView).contains("李明|13800000002|启用"));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 2, 1);
		Activity edit = follow(list);
		assertEquals("13800000002", TestApp.text(edit, R.id.etPhone));
		edit.findViewById(R.id.btnForbidden).performClick();
		toast("已禁用");
		assertEquals("0", cs("10002").get("Status").getAsString());
		assertEquals("[\"10001\"]", shopServices());

		edit.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		toast("删除成功");
		assertEquals(null, cs("10002"));
		c.pause().resume();
		waitFor(() -> !rows(list, R.id.listView).contains("李明"));
	}

	@Test
	public void onlyAMerchantAddsAndOnlyMembersOnceEach() throws Exception {
		TestApp.logIn(server, "10001");
		Activity add = open(MyCustomServiceAdd.class, "infokey", "0");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("请填写会员手机号");
		type(add, R.id.etPhone, "13899999999");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("该手机号还不是会员");
		type(add, R.id.etPhone, "13800000001");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("该会员已是您的客服");
		assertEquals(1, server.store.root.getAsJsonArray("customerServices").size());

		TestApp.logIn(server, "10003");
		open(MyCustomServiceList.class);
		toast("您还不是商家");
	}

	@Test
	public void aMemberEvaluatesAMerchantAndSeesItInTheRecords() throws Exception {
		TestApp.logIn(server, "10002");
		MerchantEvaluate ev = open(MerchantEvaluate.class, "merchantId", "2001");
		type(ev, R.id.et_evaluate, "服务热情，环境干净");
		((RatingBar) ev.findViewById(R.id.merchantRank)).setRating(4);
		ev.findViewById(R.id.btnSubmit).performClick();
		toast("评价成功");
		JsonObject c = server.store.root.getAsJsonArray("merchantComments").get(0).getAsJsonObject();
		assertEquals("2001|10002|2|4|服务热情，环境干净", String.join("|", c.get("MerchantId").getAsString(), c.get("MemberId").getAsString(),
				c.get("Option").getAsString(), c.get("Rank").getAsString(), c.get("Description").getAsString()));

		TestApp.logIn(server, "10001");
		MerchantEvaluateRecord rec = open(MerchantEvaluateRecord.class, "merchantId", "2001");
		waitFor(() -> rows(rec, R.id.listView_record).contains("阿明|"));
		assertTrue(rows(rec, R.id.listView_record).contains("服务热情，环境干净"));
		ListView l = (ListView) rec.findViewById(R.id.listView_record);
		assertEquals(4f, ((RatingBar) inner(l).getView(0, null, l).findViewById(R.id.mctEvaluateRank)).getRating(), 0);
	}

	@Test
	public void aWordToTheMerchantIsKeptButIsNoEvaluationAndAnEvaluationNeedsStars() throws Exception {
		TestApp.logIn(server, "10002");
		MerchantSaySome say = open(MerchantSaySome.class, "merchantId", "2001");
		type(say, R.id.et_say, "周末营业吗");
		say.findViewById(R.id.btnSaySumbit).performClick();
		toast("留言成功");
		assertEquals("1", server.store.root.getAsJsonArray("merchantComments").get(0).getAsJsonObject().get("Option").getAsString());

		MerchantEvaluate ev = open(MerchantEvaluate.class, "merchantId", "2001");
		type(ev, R.id.et_evaluate, "还行");
		ev.findViewById(R.id.btnSubmit).performClick();
		toast("请为商家评分");
		assertEquals(1, server.store.root.getAsJsonArray("merchantComments").size());

		MerchantEvaluateRecord rec = open(MerchantEvaluateRecord.class, "merchantId", "2001");
		waitFor(() -> rec.findViewById(R.id.layout_nomctEvaluate).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theGoodsEvaluationsListNewestFirst() throws Exception {
		TestApp.logIn(server, "10001");
		GoodsEvaluateRecord rec = open(GoodsEvaluateRecord.class, "merchantGoodsId", "4001");
		waitFor(() -> !rows(rec, R.id.listView_record).isEmpty());
		String[] lines = rows(rec, R.id.listView_record).split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].contains("芳芳|") && lines[0].contains("环境好，适合约朋友"));
		assertTrue(lines[1], lines[1].contains("阿明|") && lines[1].contains("蛋糕新鲜，咖啡不错"));
	}

	@Test
	public void theMoreScreenListsAllIconsAndPutsTheOnesUsedFirst() throws Exception {
		TestApp.logIn(server, "10001");
		HomeMoreTypeActivity more = open(HomeMoreTypeActivity.class);
		waitFor(() -> rows(more, R.id.image_gridview).contains("超市|"));
		assertEquals("", rows(more, R.id.listview_item_gridview));
		assertFalse(rows(more, R.id.image_gridview).contains("更多|"));
		AdapterView<?> all = (AdapterView<?>) more.findViewById(R.id.image_gridview);
		all.performItemClick(null, 0, 0);
		Intent goods = shadowOf(more).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("cateId"));
		waitFor(() -> server.store.root.getAsJsonArray("iconClicks").size() == 1);

		HomeMoreTypeActivity again = open(HomeMoreTypeActivity.class);
		waitFor(() -> rows(again, R.id.listview_item_gridview).equals("美食|\n"));
	}

	@Test
	public void theCouponListShowsEachShopsValidCouponsAndACityWithNone() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityController<TicketListActivity> c = Robolectric.buildActivity(TicketListActivity.class).setup();
		TicketListActivity t = c.get();
		waitFor(() -> rows(t, R.id.listView).contains("满100减20代金券"));
		String shown = rows(t, R.id.listView);
		assertTrue(shown, shown.startsWith("惠惠生活馆中山路店|"));
		assertFalse(shown, shown.contains("春季饮品买一送一"));

		Intent city = new Intent().putExtra("CityId", "320282").putExtra("CityName", "宜兴").putExtra("mapX", "31.34").putExtra("mapY", "119.82");
		t.findViewById(R.id.lvSelCity).performClick();
		shadowOf(t).receiveResult(TestApp.startedForResult(t, SelectCity.class), Activity.RESULT_OK, city);
		waitFor(() -> t.findViewById(R.id.layout_noticket).getVisibility() == View.VISIBLE);
		assertEquals("宜兴券券", TestApp.text(t, R.id.txtTitle));
	}

	@Test
	public void theCityPickerListsTheStoredCitiesWhenOnlyTheCategoriesChanged() throws Exception {
		TestApp.logIn(server, "10002");
		TicketListActivity t = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		t.findViewById(R.id.lvSelCity).performClick();
		SelectCity first = Robolectric.buildActivity(SelectCity.class, TestApp.startedForResult(t, SelectCity.class)).setup().get();
		waitFor(() -> inner((ListView) first.findViewById(R.id.listView)).getCount() == 3);
		server.store.root.addProperty("classVersion", 2);
		t.findViewById(R.id.lvSelCity).performClick();
		SelectCity again = Robolectric.buildActivity(SelectCity.class, TestApp.startedForResult(t, SelectCity.class)).setup().get();
		waitFor(() -> inner((ListView) again.findViewById(R.id.listView)).getCount() == 3);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** from 为 requestCode 打开的选择页（列表在 listId）点第 i 项后交回的结果 */
	private static void pick(Activity from, Class<? extends Activity> cls, int listId, int i) {
		Intent asked = TestApp.startedForResult(from, cls);
		Activity page = Robolectric.buildActivity(cls, asked).setup().get();
		ListView l = (ListView) page.findViewById(listId);
		// 有的选择页在载入任务回来后才给列表装上 adapter
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > i);
		l.performItemClick(null, i, i);
		shadowOf(from).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** 商家 2001 唯一的一条广告 */
	private JsonObject onlyAd() {
		JsonObject found = null;
		for (JsonElement e : server.store.root.getAsJsonArray("merchantAdverts")) {
			if (e.getAsJsonObject().get("MerchantId").getAsString().equals("2001")) {
				assertEquals(null, found);
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	@Test
	public void aMerchantPublishesAnAdvertForAServiceInACityAndDeletesIt() throws Exception {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "MerchantId", "2001");
		ActivityController<MyAdvertList> c = Robolectric.buildActivity(MyAdvertList.class).setup();
		MyAdvertList list = c.get();
		waitFor(() -> list.findViewById(R.id.layout_noadvert).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.btnAdd).performClick();
		Activity pub = follow(list);
		assertFalse(pub.findViewById(R.id.etWeb).isShown()); // 没选链接类型时产品和网址都不问
		assertFalse(pub.findViewById(R.id.fl_svc).isShown());
		pub.findViewById(R.id.etPosition).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(pub, R.id.etTitle, "下午茶买一送一");
		TestApp.tap(pub.findViewById(R.id.btnSelectCity));
		pick(pub, SelectAdvertCity.class, R.id.listView, 1);
		assertEquals("无锡", TestApp.text(pub, R.id.etCity));
		// 范围和产品只能选：打进去的字不带 rangeType、svcId，发出去是空的
		assertFalse(pub.findViewById(R.id.etRange).isFocusable() || pub.findViewById(R.id.etSvc).isFocusable());
		pub.findViewById(R.id.btnSelectRange).performClick();
		popup().getContentView().findViewById(R.id.btnApp).performClick();
		TestApp.tap(pub.findViewById(R.id.radio_svc));
		TestApp.tap(pub.findViewById(R.id.btnSelectSvc));
		pick(pub, SelectSvcActivity.class, R.id.listView, 0);
		assertEquals("双人下午茶套餐", TestApp.text(pub, R.id.etSvc));
		assertTrue(pub.findViewById(R.id.etSvc).getParent() == pub.findViewById(R.id.btnSelectSvc).getParent());
		pub.findViewById(R.id.btnLogo).performClick();
		popup().getContentView().findViewById(R.id.btnDelete).performClick();
		File img = File.createTempFile("advert", ".png");
		ImageIO.write(new BufferedImage(720, 320, BufferedImage.TYPE_INT_RGB), "png", img);
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		pub.findViewById(R.id.btnSubmit).performClick();
		waitFor(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject ad = onlyAd();
		assertEquals("下午茶买一送一|320200|gldad|4001|APP|0", String.join("|", ad.get("Title").getAsString(), ad.get("CityID").getAsString(),
				ad.get("Type").getAsString(), ad.get("SvcId").getAsString(), ad.get("DisplayPosition").getAsString(), ad.get("Isdefault").getAsString()));
		assertArrayEquals(Files.readAllBytes(Paths.get(PublishAdvert.SD_CARD_IMAGE_L)), TestApp.served(server, ad.get("OldImgUrl").getAsString()));

		c.pause().resume();
		waitFor(() -> rows(list, R.id.listView_record).contains("下午茶买一送一"));
		ListView l = (ListView) list.findViewById(R.id.listView_record);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("设置成功");
		assertEquals("1", onlyAd().get("Isdefault").getAsString());

		l.performItemClick(null, 1, 1);
		Activity edit = follow(list);
		assertEquals("双人下午茶套餐", TestApp.text(edit, R.id.etSvc));
		assertFalse(edit.findViewById(R.id.etWeb).isShown());
		edit.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals(null, onlyAd());
	}

	@Test
	public void listeningToTheFullBackAdEarnsMoneyThatIsCollectedOnce() throws Exception {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityId", "320200");
		MyFullBackPay pay = open(MyFullBackPay.class, "moneytype", "0", "agree", "已同意");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.advertisement) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.advertisement).performClick();
		Intent ad = shadowOf(pay).getNextStartedActivity();
		assertEquals(AdvertActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("老街火锅全反付|http://www.example.com/hotpot", ad.getStringExtra("title") + "|" + ad.getStringExtra("url"));
		waitFor(() -> server.store.root.getAsJsonArray("adListens").size() == 1);

		// 领取时放一段提示音：替身的播放器要知道这段声音的长短
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		open(MyFullBackPay.class, "moneytype", "1", "agree", "已同意");
		toast("已领取0.50元");
		assertEquals(1281.0, server.store.member("10001").get("balance").getAsDouble(), 0.001);
		JsonArray log = server.store.root.getAsJsonArray("balanceLog");
		assertEquals("Income", log.get(log.size() - 1).getAsJsonObject().get("tradingOperations").getAsString());
		assertEquals(1, server.store.root.getAsJsonArray("adListens").size());

		open(MyFullBackPay.class, "moneytype", "1", "agree", "已同意");
		toast("暂无可领取的收益");
		assertEquals(1281.0, server.store.member("10001").get("balance").getAsDouble(), 0.001);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRebateTabsListTheMembersRebatesSeedsAndTotals() throws Exception {
		TestApp.logIn(server, "10001");
		JsonArray rebates = server.store.root.getAsJsonArray("fansRebates");
		for (String tran : new String[] { "FR20241101002", "FR20241101003" }) { // 两笔冻结的
			JsonObject more = rebates.get(0).getAsJsonObject().deepCopy();
			more.addProperty("TranNum", tran);
			more.addProperty("TranStatus", "2");
			rebates.add(more);
		}
		MyFullBackPay pay = open(MyFullBackPay.class, "moneytype", "0", "agree", "已同意");
		double got = 0;
		for (JsonElement e : server.store.root.getAsJsonArray("fansRebates")) {
			got += e.getAsJsonObject().get("GetAccount").getAsDouble();
		}
		String totals = String.format("%.2f|408.00|0.03|408.00", got);
		waitFor(() -> totals.equals(TestApp.text(pay, R.id.zongshouyi) + "|" + TestApp.text(pay, R.id.zongfan) + "|"
				+ TestApp.text(pay, R.id.lastshouyi) + "|" + TestApp.text(pay, R.id.zongxiaofei)));

		ExpandableListView l = (ExpandableListView) pay.findViewById(R.id.elistview);
		android.widget.ExpandableListAdapter a = l.getExpandableListAdapter();
		waitFor(() -> a.getGroupCount() == 3);
		assertTrue(texts(a.getGroupView(0, false, null, l)).contains("进行中|总返利:¥30.00|"));
		assertTrue(texts(a.getChildView(0, 0, false, null, l)).contains("已返金额：¥ 7.50|未返金额：¥ 22.50|"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ProgressBar quarter = (ProgressBar) ((ViewGroup) l.getChildAt(0).findViewById(R.id.lin1)).getChildAt(0);
		Bitmap drawn = Bitmap.createBitmap(quarter.getWidth(), quarter.getHeight(), Bitmap.Config.ARGB_8888);
		quarter.draw(new Canvas(drawn));
		int green = pay.getResources().getColor(R.color.green);
		assertEquals("25.0|true|false", quarter.getProgress() / 1000f + "|" + (drawn.getPixel(quarter.getWidth() / 10, quarter.getHeight() / 2) == green)
				+ "|" + (drawn.getPixel(quarter.getWidth() * 9 / 10, quarter.getHeight() / 2) == green));
		int[] at = new int[2];
		l.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int k = 0; k <= 12; k++) { // 手指在列表上往上拖
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent drag = MotionEvent.obtain(now, now + k * 16, action, at[0] + l.getWidth() / 2f, at[1] + l.getHeight() - 10 - k * 20, 0);
			pay.getWindow().getDecorView().dispatchTouchEvent(drag);
			drag.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertEquals(2, l.getLastVisiblePosition());
		assertTrue(l.getChildAt(l.getChildCount() - 1).getBottom() <= l.getHeight());
		TestApp.tap(pay.findViewById(R.id.radio_already1));
		waitFor(() -> texts(l.getChildAt(0)).contains("已完成|总返利:¥12.00|"));
		assertEquals(1, a.getGroupCount());
		ViewGroup bar = l.getChildAt(0).findViewById(R.id.lin1);
		assertEquals("1|100.0", bar.getChildCount() + "|" + ((ProgressBar) bar.getChildAt(0)).getProgress() / 1000f);

		((RadioButton) pay.findViewById(R.id.radio_not)).setChecked(true);
		ListView seeds = (ListView) pay.findViewById(R.id.recordlist);
		waitFor(() -> inner(seeds).getCount() == 1);
		assertEquals("(1年期)返利额度:| ¥ 120.00|", texts(inner(seeds).getView(0, null, seeds)));
	}

	@Test
	public void aMerchantTextsTheMembersPicked() throws Exception {
		TestApp.logIn(server, "10001");
		Activity sms = open(SendAllSms.class, "memberIds", "10002,10003,");
		type(sms, R.id.etSms, "本周末全场八折");
		sms.findViewById(R.id.btnVerify).performClick();
		toast("已发送给2位会员");
		JsonArray sent = server.store.root.getAsJsonArray("merchantMessages");
		assertEquals(2, sent.size());
		assertEquals("13800000003|本周末全场八折", sent.get(1).getAsJsonObject().get("to").getAsString() + "|"
				+ sent.get(1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void anIconOfTheMoreListIsRememberedAmongTheUsedOnes() throws Exception {
		TestApp.logIn(server, "10001");
		HomeMoreTypeActivity more = open(HomeMoreTypeActivity.class);
		waitFor(() -> rows(more, R.id.image_gridview).endsWith("超市|\n"));
		AdapterView<?> all = (AdapterView<?>) more.findViewById(R.id.image_gridview);
		all.performItemClick(null, all.getCount() - 1, 0);
		assertEquals("101", shadowOf(more).getNextStartedActivity().getStringExtra("cateId"));
		waitFor(() -> server.store.root.getAsJsonArray("iconClicks").size() == 1);
		assertEquals("13", server.store.root.getAsJsonArray("iconClicks").get(0).getAsJsonObject().get("Type").getAsString());

		HomeMoreTypeActivity again = open(HomeMoreTypeActivity.class);
		waitFor(() -> rows(again, R.id.listview_item_gridview).equals("超市|\n"));
	}

	@Test
	public void aMerchantMailsTheInvitedMemberTicked() throws Exception {
		TestApp.logIn(server, "10001");
		MyUsers users = open(MyUsers.class);
		ListView list = (ListView) users.findViewById(R.id.listView_record);
		waitFor(() -> inner(list).getCount() == 2);
		View fang = inner(list).getView(1, null, list);
		assertTrue(texts(fang).contains("芳芳|"));
		fang.findViewById(R.id.isselected).performClick();
		assertEquals("已选中1人", ((TextView) users.findViewById(R.id.hasSelect)).getText().toString());
		users.findViewById(R.id.btnEmail).performClick();
		SendAllEmail mail = (SendAllEmail) follow(users);
		assertEquals("10003,", mail.getIntent().getStringExtra("memberIds"));
		type(mail, R.id.etEmailTitle, "周末活动");
		type(mail, R.id.etEmailContent, "本周末全场八折");
		mail.findViewById(R.id.btnVerify).performClick();
		toast("已发送给1位会员");
		assertTrue(mail.isFinishing());
		JsonObject sent = server.store.root.getAsJsonArray("merchantMessages").get(0).getAsJsonObject();
		assertEquals("email|wangfang@example.com|周末活动|本周末全场八折", String.join("|", sent.get("kind").getAsString(), sent.get("to").getAsString(),
				sent.get("title").getAsString(), sent.get("content").getAsString()));
	}

	@Test
	public void aMerchantEditsHisAdvertsTitle() throws Exception {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "MerchantId", "2001");
		JsonObject mine = server.store.root.getAsJsonArray("merchantAdverts").get(0).getAsJsonObject().deepCopy();
		mine.addProperty("AppMctIndexID", "2");
		mine.addProperty("MerchantId", "2001");
		server.store.root.getAsJsonArray("merchantAdverts").add(mine);
		MyAdvertList list = Robolectric.buildActivity(MyAdvertList.class).setup().get();
		waitFor(() -> rows(list, R.id.listView_record).contains("老街火锅全反付"));
		((ListView) list.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		Activity edit = follow(list);
		type(edit, R.id.etTitle, "火锅全反付第二季");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("火锅全反付第二季|gldad", onlyAd().get("Title").getAsString() + "|" + onlyAd().get("Type").getAsString());
	}

	@Test
	public void aMerchantReEnablesADisabledCustomerService() throws Exception {
		TestApp.logIn(server, "10001");
		cs("10001").addProperty("Status", "0");
		server.store.root.getAsJsonArray("merchantShops").get(0).getAsJsonObject().add("ServiceMembers", new JsonArray());
		MyCustomServiceList list = Robolectric.buildActivity(MyCustomServiceList.class).setup().get();
		waitFor(() -> rows(list, R.id.listView).contains("张惠|13800000001|禁用"));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		Activity edit = follow(list);
		assertEquals("启用", TestApp.text(edit, R.id.btnForbidden));
		edit.findViewById(R.id.btnForbidden).performClick();
		toast("已启用");
		assertEquals("1", cs("10001").get("Status").getAsString());
		assertEquals("[\"10001\"]", shopServices());
	}

	@Test
	public void anActivitysEvaluationsAreListedFromItsDetail() throws Exception {
		TestApp.logIn(server, "10002");
		Intent i = new Intent().putExtra("activityId", "8001").putExtra("actType", "Activity");
		PlanningActivityDetail detail = Robolectric.buildActivity(PlanningActivityDetail.class, i).setup().get();
		detail.findViewById(R.id.lv_activityEvaluate).performClick();
		Activity record = follow(detail);
		waitFor(() -> rows(record, R.id.listView_record).contains("芳芳"));
		assertTrue(rows(record, R.id.listView_record).contains("孩子玩得很开心|"));
	}
}
