package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.startedForResult;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
		TimeZone.setDefault(null);
	}



	/** The shop's menu tab, opened the way the home advert opens it, with its first class loaded. */
	private ActivityCloudMenuList menuOf3001() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCloudMenuMain.class);
		intent.putExtra("shopId", "3001");
		intent.putExtra("shanghuId", "2001");
		ActivityCloudMenuMain main = Robolectric.buildActivity(ActivityCloudMenuMain.class, intent).setup().get();
		ActivityCloudMenuList menu = (ActivityCloudMenuList) TestApp.currentTab(main);
		waitFor(() -> ((ListView) menu.findViewById(R.id.childcategory)).getAdapter().getCount() == 2);
		return menu;
	}

	/** Presses a dish's plus button times times, on the row the list shows for it. */
	private static void plus(ActivityCloudMenuList menu, int dish, int times) {
		ListView lv = menu.findViewById(R.id.childcategory);
		View row = lv.getAdapter().getView(dish, null, lv);
		for (int i = 0; i < times; i++) {
			row.findViewById(R.id.btnPlus).performClick();
		}
	}

	/** Submits the picked dishes in the order window. */
	private static void order(ActivityCloudMenuList menu) {
		menu.findViewById(R.id.btnSubmit).performClick();
		menu.menuWindow.getContentView().findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void orderingDishesAndPayingByBalanceShowsThePaidOrder() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		assertEquals("堂食下单后请到前台取号", text(menu, R.id.notice));
		plus(menu, 0, 2);
		assertEquals("36.0元", text(menu, R.id.totalPrice));
		order(menu);
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(menu);
		waitFor(() -> "36.00元".equals(text(pay, R.id.orderPrice)));
		assertEquals("(余额：58.00元)", text(pay, R.id.memberBalance));
		JsonObject order = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject();
		assertEquals("0", order.get("Status").getAsString());
		assertEquals("1", server.store.find("menus", "CloudMenuID", "9001").get("XGAmount").getAsString());

		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order.get("Status").getAsString());
		assertEquals(22.0, server.store.member("10002").get("balance").getAsDouble(), 0.001);

		MyMenuOrderMain orders = Robolectric.buildActivity(MyMenuOrderMain.class).setup().get();
		((RadioButton) orders.findViewById(R.id.radio_yuyue)).setChecked(true);
		Activity yuyue = TestApp.currentTab(orders);
		ListView lv = yuyue.findViewById(R.id.listView_record);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("未消费", ((TextView) row.findViewById(R.id.orderStatus)).getText().toString());
		assertEquals("￥36.00", ((TextView) row.findViewById(R.id.orderPrice)).getText().toString());
		TestApp.tap(lv, 1);
		View detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertFalse(detail.findViewById(R.id.btnPay).isShown() || detail.findViewById(R.id.btnCancle).isShown());
		((RadioButton) orders.findViewById(R.id.radio_waimai)).setChecked(true);
		Activity waimai = TestApp.currentTab(orders);
		waitFor(() -> waimai.findViewById(R.id.layout_noorder).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aDishBeyondItsStockIsRefusedAndTheDiscountAndBalanceRulesHold() throws Exception {
		TestApp.logIn(server, "10003");
		ActivityCloudMenuList menu = menuOf3001();
		plus(menu, 0, 4);
		order(menu);
		waitFor(() -> "红烧肉只剩3份了".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(server.store.root.getAsJsonArray("menuOrders").isEmpty());

		ActivityCloudMenuList again = menuOf3001();
		plus(again, 0, 3);
		plus(again, 1, 4);
		order(again);
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(again);
		waitFor(() -> "92.00元".equals(text(pay, R.id.orderPrice)));
		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray orders = server.store.root.getAsJsonArray("menuOrders");
		assertEquals("0", orders.get(0).getAsJsonObject().get("Status").getAsString());
		assertEquals(0.0, server.store.member("10003").get("balance").getAsDouble(), 0.001);
	}

	/** The merchant's own menu screen, its classes and first class's dishes loaded. */
	private MyCloudMenuList myMenu(String memberId) {
		TestApp.logIn(server, memberId);
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "MerchantId", "2001");
		return Robolectric.buildActivity(MyCloudMenuList.class).setup().get();
	}

	private static ListAdapter dishes(Activity list) {
		return ((ListView) list.findViewById(R.id.childcategory)).getAdapter();
	}

	@Test
	public void aMerchantAddsADishAndItsMenuListsIt() throws Exception {
		MyCloudMenuList list = myMenu("10001");
		waitFor(() -> dishes(list).getCount() == 3);
		ListView lv = list.findViewById(R.id.childcategory);
		TestApp.tap((View) list.findViewById(R.id.btnMenuAdd).getParent()); // 添加菜单一行按钮旁的空处：不是菜品，什么也不做
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.btnMenuAdd).performClick();
		MyCloudMenuAdd add = (MyCloudMenuAdd) follow(list);
		((EditText) add.findViewById(R.id.etMenuName)).setText("糖醋排骨");
		((EditText) add.findViewById(R.id.etMenuPrice)).setText("32");
		((EditText) add.findViewById(R.id.etMenuCCPrice)).setText("30");
		((CheckBox) add.findViewById(R.id.checkBox_toshop)).setChecked(true);

		add.findViewById(R.id.menuShop).performClick();
		Intent pick = startedForResult(add, SelectShop.class);
		SelectShop select = Robolectric.buildActivity(SelectShop.class, pick).setup().get();
		ListView shops = select.findViewById(R.id.listView);
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.lv_shop).performClick();
		select.findViewById(R.id.btnSave).performClick();
		shadowOf(add).receiveResult(pick, 100, shadowOf(select).getResultIntent());
		assertEquals("惠惠生活馆中山路店", text(add, R.id.menuShop));

		add.findViewById(R.id.ivLogo).performClick();
		PopupWindow photo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		photo.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("dish", ".png");
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		TestApp.tap(add.findViewById(R.id.commission_button));
		TestApp.type(add, R.id.etAvai, "60");
		ListView levels = add.findViewById(R.id.buju);
		waitFor(() -> levels.getChildCount() == 2);
		for (String ratio : new String[] { "5", "6" }) {
			EditText first = levels.getChildAt(0).findViewById(R.id.dengjinumber);
			TestApp.tap(first);
			first.setText(ratio);
			TestApp.tap(add.findViewById(R.id.etAvai));
		}

		add.findViewById(R.id.btnSubmit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JsonObject dish = server.store.find("menus", "MenuName", "糖醋排骨");
		assertEquals("801", dish.get("CloudMenuClassID").getAsString());
		assertEquals("3001", dish.getAsJsonArray("MctShopList").get(0).getAsJsonObject().get("MctShopID").getAsString());
		assertEquals("[{\"YongJinLevelID\":\"1\",\"BiLi\":\"6\"}]", dish.get("YongJinigLevelList").toString());
		assertArrayEquals(Files.readAllBytes(new File(MyCloudMenuAdd.SD_CARD_IMAGE_L).toPath()), TestApp.served(server, dish.get("MenuImage").getAsString()));
		waitFor(() -> dishes(list).getCount() == 4);
		View row = dishes(list).getView(2, null, lv);
		assertEquals("糖醋排骨", ((TextView) row.findViewById(R.id.mctName)).getText().toString());
	}

	@Test
	public void onlyTheMerchantsManagerSeesItsMenuAndADishNeedsAPicture() throws Exception {
		myMenu("10002");
		waitFor(() -> "您不是该商户的管理员".equals(ShadowToast.getTextOfLatestToast()));

		MyCloudMenuList list = myMenu("10001");
		waitFor(() -> dishes(list).getCount() == 3);
		Intent intent = new Intent(list, MyCloudMenuAdd.class).putExtra("infokey", "0").putExtra("menuClassId", "801");
		MyCloudMenuAdd add = Robolectric.buildActivity(MyCloudMenuAdd.class, intent).setup().get();
		((EditText) add.findViewById(R.id.etMenuName)).setText("糖醋排骨");
		((EditText) add.findViewById(R.id.etMenuPrice)).setText("32");
		((EditText) add.findViewById(R.id.etMenuCCPrice)).setText("30");
		((TextView) add.findViewById(R.id.menuShop)).setText("惠惠生活馆中山路店");
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("menus", "MenuName", "糖醋排骨"));
	}

	@Test
	public void aNewDishsSwitchesEachStandBesideWordsForTheirState() throws Exception {
		MyCloudMenuList list = myMenu("10001");
		Intent intent = new Intent(list, MyCloudMenuAdd.class).putExtra("infokey", "0").putExtra("menuClassId", "801");
		MyCloudMenuAdd add = Robolectric.buildActivity(MyCloudMenuAdd.class, intent).setup().get();
		int[][] pairs = { { R.id.seed_button, R.id.txtSeedActivity }, { R.id.public_button, R.id.txtPublic }, { R.id.limit_button, R.id.txtLimit },
				{ R.id.special_button, R.id.txtSpecial }, { R.id.vip_button, R.id.txtVipActivity }, { R.id.limitday_button, R.id.txtLimitDay } };
		StringBuilder words = new StringBuilder();
		for (int[] p : pairs) {
			assertTrue(add.findViewById(p[0]).getParent() == add.findViewById(p[1]).getParent());
			words.append(text(add, p[1])).append('|');
		}
		assertEquals("不支持全返付活动|对所有用户公开|不限制购买|不推荐到特价区|不参与会员活动|不限制频率|", words.toString());
		assertFalse(add.findViewById(R.id.noScrollgridview).isShown() || add.findViewById(R.id.lv_vipPrice).isShown());
		TestApp.tap(add.findViewById(R.id.limit_button));
		assertEquals("限制购买", text(add, R.id.txtLimit));
		assertTrue(add.findViewById(R.id.etTotalNum).isShown());
	}

	@Test
	public void theDishPageShowsADishAndAddsItToTheOrder() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		ListView lv = menu.findViewById(R.id.childcategory);
		TestApp.tap(lv, 0);
		ActivityMenuDetail detail = (ActivityMenuDetail) follow(menu);
		assertEquals("1/2", text(detail, R.id.txtSelect));
		int shown = ((ViewPager) detail.findViewById(R.id.order_page)).getCurrentItem();
		View page = ReflectionHelpers.<List<View>>getField(detail, "listViews").get(shown);
		assertEquals("红烧肉", text(page, R.id.menuName));
		assertEquals("18元", text(page, R.id.price));
		page.findViewById(R.id.btnPlus).performClick();
		assertTrue(detail.isFinishing());
		assertEquals("18.0元", text(menu, R.id.totalPrice));
		TestApp.tap(lv, 0); // the counted dish's row, its count shown, opens its page again, which counts on from 1
		ActivityMenuDetail again = (ActivityMenuDetail) follow(menu);
		assertEquals("1/2", text(again, R.id.txtSelect));
		ReflectionHelpers.<List<View>>getField(again, "listViews").get(0).findViewById(R.id.btnPlus).performClick();
		assertEquals("36.0元", text(menu, R.id.totalPrice));
		order(menu);
		follow(menu);
		JsonObject line = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().getAsJsonArray("DetailList").get(0).getAsJsonObject();
		assertEquals("红烧肉", line.get("MenuName").getAsString());
		assertEquals("2", line.get("MenuAmount").getAsString());
	}

	@Test
	public void aDishPlusTappedAfterSwipingCountsTheShownDish() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		ListView lv = menu.findViewById(R.id.childcategory);
		TestApp.tap(lv, 0);
		ActivityMenuDetail detail = (ActivityMenuDetail) follow(menu);
		((ViewPager) detail.findViewById(R.id.order_page)).setCurrentItem(1);
		ReflectionHelpers.<List<View>>getField(detail, "listViews").get(1).findViewById(R.id.btnPlus).performClick();
		assertEquals("12.0元", text(menu, R.id.totalPrice));
		assertEquals("红烧肉", text(lv.getAdapter().getView(0, null, lv), R.id.mctName));
		assertEquals("清炒时蔬", text(lv.getAdapter().getView(1, null, lv), R.id.mctName));
	}

	/** Shop 3001 delivers, with 3 yuan off a first order; member 10002's menu shows its one dish for delivery. */
	private ActivityCloudMenuList firstBuyDeliveryMenu() throws Exception {
		JsonObject shop = server.store.find("menuShops", "MerchantShopID", "3001");
		shop.addProperty("ModelType", "0");
		shop.addProperty("IsZCWaiMai", "1");
		shop.addProperty("IsZCFirstBuy", "1");
		shop.addProperty("FirstBuyYHPrice", "3");
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuTab();
		clickInDialog(R.id.ivDeliverGoods);
		waitFor(() -> dishes(menu).getCount() == 1);
		return menu;
	}

	/** The shop's menu tab, opened the way the home advert opens it, before any class loads. */
	private ActivityCloudMenuList menuTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCloudMenuMain.class);
		intent.putExtra("shopId", "3001");
		intent.putExtra("shanghuId", "2001");
		ActivityCloudMenuMain main = Robolectric.buildActivity(ActivityCloudMenuMain.class, intent).setup().get();
		return (ActivityCloudMenuList) TestApp.currentTab(main);
	}

	/** Waits for the dialog whose own layout holds id, and clicks that view. */
	private static void clickInDialog(int id) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	@Test
	public void bookingATableTimeAndPayingAtTheShopShowsTheBooking() throws Exception {
		server.store.find("menuShops", "MerchantShopID", "3001").addProperty("ModelType", "0");
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		plus(menu, 1, 2);
		order(menu);
		View time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) time.findViewById(R.id.radio_tomorrow)).setChecked(true);
		GridView afternoon = time.findViewById(R.id.gridview_afternoon);
		afternoon.getAdapter().getView(0, null, afternoon).findViewById(R.id.btnCate).performClick();
		assertEquals("4-6人", text(time, R.id.btn2));
		TestApp.tap(time.findViewById(R.id.btn2));
		TestApp.tap(time.findViewById(R.id.btnSubmit));
		clickInDialog(R.id.btn_cancel);
		ActivityOrderMenuSuccess done = (ActivityOrderMenuSuccess) follow(menu);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		c.add(Calendar.DAY_OF_MONTH, 1);
		String when = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " 12:30:00";
		waitFor(() -> when.equals(text(done, R.id.txtDate)));
		assertEquals("预订人数", text(done, R.id.orderPeople));
		assertEquals("4-6人", text(done, R.id.txtName));
		assertEquals("惠惠生活馆中山路店", text(done, R.id.txtShop));
		assertEquals("无锡市梁溪区中山路18号", text(done, R.id.txtAddress));
		JsonObject order = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject();
		assertEquals("0", order.get("Status").getAsString());
		assertEquals(when, order.get("BookDateTime").getAsString());
		assertEquals("4-6人", order.get("CloudMenuPerson").getAsString());
		assertEquals("24.00", order.get("PriceAmount").getAsString());
	}

	@Test
	public void aDeliveryChoosesTheServiceMeetsTheMinimumPriceAndTakesADeliveryTime() throws Exception {
		// The stand-in offers delivery times from an hour ahead until 22:00: the clock reads 9 in the morning here.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(9 - utc + 12, 24) - 12)));
		ActivityCloudMenuList menu = firstBuyDeliveryMenu();
		plus(menu, 0, 1);
		menu.findViewById(R.id.btnSubmit).performClick();
		assertEquals("此商户起送价为20元,还差8.0元", ShadowToast.getTextOfLatestToast());
		plus(menu, 0, 1);
		order(menu);
		ActivityMenuWaimaiOrder delivery = (ActivityMenuWaimaiOrder) follow(menu);
		waitFor(() -> "李明".equals(text(delivery, R.id.txtName)));
		assertEquals("首次购买立减3元", text(delivery, R.id.youhui));
		assertEquals("21.0元", text(delivery, R.id.AllPrice));
		delivery.findViewById(R.id.lv_arriveTime).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
		ListView times = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
		times.performItemClick(null, 0, 0);
		String picked = text(delivery, R.id.arriveTime).substring(2);
		delivery.findViewById(R.id.btnSubmit).performClick();
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(delivery);
		waitFor(() -> "21.00元".equals(text(pay, R.id.orderPrice)));
		JsonObject order = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject();
		assertEquals("2", order.get("Kind").getAsString());
		assertTrue(order.get("PeiSongTime").getAsString().endsWith(" " + picked));
		assertEquals("江苏省无锡市滨湖区太湖大道8号", order.get("Address").getAsString());
		assertEquals("13800000002", order.get("LinkPhone").getAsString());
	}

	@Test
	public void aFirstBuyersDeliveryKeepsItsDiscountWhenADishIsAdded() throws Exception {
		ActivityCloudMenuList menu = firstBuyDeliveryMenu();
		plus(menu, 0, 2);
		order(menu);
		ActivityMenuWaimaiOrder delivery = (ActivityMenuWaimaiOrder) follow(menu);
		assertEquals("21.0元", text(delivery, R.id.AllPrice));
		((ViewGroup) delivery.findViewById(R.id.key_list_panel)).getChildAt(0).findViewById(R.id.btnPlus).performClick();
		assertEquals("33.0元", text(delivery, R.id.AllPrice));
	}

	@Test
	public void cancellingAnUnpaidMenuOrderShowsItCancelledAndReturnsItsDishes() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		plus(menu, 0, 2);
		order(menu);
		follow(menu);
		assertEquals("1", server.store.find("menus", "CloudMenuID", "9001").get("XGAmount").getAsString());
		MyMenuOrderMain orders = Robolectric.buildActivity(MyMenuOrderMain.class).setup().get();
		((RadioButton) orders.findViewById(R.id.radio_yuyue)).setChecked(true);
		Activity yuyue = TestApp.currentTab(orders);
		ListView lv = yuyue.findViewById(R.id.listView_record);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 1, 1);
		View detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("取消订单", text(detail, R.id.btnCancle));
		detail.findViewById(R.id.btnCancle).performClick();
		TestApp.toast("订单已取消");
		waitFor(() -> lv.getAdapter().getCount() == 3 && "已取消".equals(text(lv.getAdapter().getView(1, null, lv), R.id.orderStatus)));
		assertEquals("2", server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().get("Status").getAsString());
		assertEquals("3", server.store.find("menus", "CloudMenuID", "9001").get("XGAmount").getAsString());
	}

	@Test
	public void aDishWithCustomAttributesIsOrderedWithTheChosenValues() throws Exception {
		server.store.find("menus", "CloudMenuID", "9003").add("AttributeList", JsonParser.parseString("[{\"AttributeID\":\"\",\"AttributeName\":\"温度\","
				+ "\"AttributeType\":\"\",\"ValueList\":[{\"ValueID\":\"\",\"Value\":\"热\",\"ValueType\":\"\"},{\"ValueID\":\"\",\"Value\":\"冰\",\"ValueType\":\"\"},"
				+ "{\"ValueID\":\"\",\"Value\":\"温\",\"ValueType\":\"\"},{\"ValueID\":\"\",\"Value\":\"常温\",\"ValueType\":\"\"}]}]"));
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		((ListView) menu.findViewById(R.id.rootcategory)).performItemClick(null, 1, 1);
		waitFor(() -> dishes(menu).getCount() == 1);
		plus(menu, 0, 1);
		ActivityCloudMenuCustom custom = (ActivityCloudMenuCustom) follow(menu);
		assertEquals("现磨咖啡", text(custom, R.id.menuName));
		ListView attrs = custom.findViewById(R.id.listView);
		View attr = attrs.getChildAt(0);
		assertEquals("温度", text(attr, R.id.txtCategory));
		GridView values = attr.findViewById(R.id.listview_item_gridview);
		assertEquals(values.getChildAt(0).getTop(), values.getChildAt(2).getTop());
		assertTrue(values.getChildAt(3).getTop() > values.getChildAt(0).getTop());
		values.getChildAt(1).findViewById(R.id.btnCate).performClick();
		custom.findViewById(R.id.btnPlus).performClick();
		custom.findViewById(R.id.btnSave).performClick();
		assertEquals("44.0元", text(menu, R.id.totalPrice));
		menu.findViewById(R.id.btnSubmit).performClick();
		ListView picked = menu.menuWindow.getContentView().findViewById(R.id.listView);
		View line = picked.getAdapter().getView(0, null, picked);
		assertEquals("冰", text(line, R.id.txtValue));
		assertEquals("2", text(line, R.id.menuNumber));
		menu.menuWindow.getContentView().findViewById(R.id.btnSubmit).performClick();
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(menu);
		waitFor(() -> "44.00元".equals(text(pay, R.id.orderPrice)));
		JsonObject ordered = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().getAsJsonArray("DetailList").get(0).getAsJsonObject();
		assertEquals("温度,冰", ordered.get("Attribute").getAsString());
		assertEquals("2", ordered.get("MenuAmount").getAsString());
	}

	@Test
	public void aCustomDishIsChargedForTheQuantityTypedAndNotWhenLeftUnsaved() throws Exception {
		server.store.find("menus", "CloudMenuID", "9003").add("AttributeList", JsonParser.parseString("[{\"AttributeID\":\"\",\"AttributeName\":\"温度\","
				+ "\"AttributeType\":\"\",\"ValueList\":[{\"ValueID\":\"\",\"Value\":\"热\",\"ValueType\":\"\"},{\"ValueID\":\"\",\"Value\":\"冰\",\"ValueType\":\"\"}]}]"));
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		((ListView) menu.findViewById(R.id.rootcategory)).performItemClick(null, 1, 1);
		waitFor(() -> dishes(menu).getCount() == 1);
		plus(menu, 0, 1);
		ActivityController<ActivityCloudMenuCustom> left = Robolectric.buildActivity(ActivityCloudMenuCustom.class, shadowOf(menu).getNextStartedActivity()).setup();
		left.get().findViewById(R.id.btnPlus).performClick();
		left.get().finish();
		left.pause().stop().destroy();
		assertEquals("0.0元", text(menu, R.id.totalPrice));
		plus(menu, 0, 1);
		ActivityCloudMenuCustom custom = (ActivityCloudMenuCustom) follow(menu);
		GridView values = ((ListView) custom.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.listview_item_gridview);
		values.getChildAt(1).findViewById(R.id.btnCate).performClick();
		((EditText) custom.findViewById(R.id.menuNumber)).setText("3");
		custom.findViewById(R.id.btnSave).performClick();
		assertEquals("66.0元", text(menu, R.id.totalPrice));
	}
}
