package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.startedForResult;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		server.stop();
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

		add.findViewById(R.id.btnSubmit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JsonObject dish = server.store.find("menus", "MenuName", "糖醋排骨");
		assertEquals("801", dish.get("CloudMenuClassID").getAsString());
		assertEquals("3001", dish.getAsJsonArray("MctShopList").get(0).getAsJsonObject().get("MctShopID").getAsString());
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
	public void theDishPageShowsADishAndAddsItToTheOrder() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001();
		((ListView) menu.findViewById(R.id.childcategory)).performItemClick(null, 0, 0);
		ActivityMenuDetail detail = (ActivityMenuDetail) follow(menu);
		assertEquals("1/2", text(detail, R.id.txtSelect));
		int shown = ((ViewPager) detail.findViewById(R.id.order_page)).getCurrentItem();
		View page = ReflectionHelpers.<List<View>>getField(detail, "listViews").get(shown);
		assertEquals("红烧肉", text(page, R.id.menuName));
		assertEquals("18元", text(page, R.id.price));
		page.findViewById(R.id.btnPlus).performClick();
		assertTrue(detail.isFinishing());
		assertEquals("18.0元", text(menu, R.id.totalPrice));
		order(menu);
		follow(menu);
		JsonObject line = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().getAsJsonArray("DetailList").get(0).getAsJsonObject();
		assertEquals("红烧肉", line.get("MenuName").getAsString());
		assertEquals("1", line.get("MenuAmount").getAsString());
	}
}
