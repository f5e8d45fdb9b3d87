package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.followTo;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.example.huihui.TestApp;
import com.example.huihui.pic.Bimp;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.AsyncImageLoader;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuManageJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}


	private static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types name into the open name dialog and presses its submit button. */
	private static void nameDialog(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etMoney)).setText(name);
		d.findViewById(R.id.btn_submit).performClick();
	}

	/** Presses a button (edit: camera, delete: Photo) of the edit/delete window just shown. */
	private static void popup(int button) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		w.getContentView().findViewById(button).performClick();
	}

	private static int count(Activity a, int id) {
		AdapterView<?> v = a.findViewById(id);
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void aMerchantAddsRenamesAndDeletesTables() throws Exception {
		TestApp.logIn(server, "10001");
		ActivityMenuSeatManage seats = start(ActivityMenuSeatManage.class, "shopId", "3001");
		AdapterView<?> grid = seats.findViewById(R.id.noScrollgridview);
		waitFor(() -> count(seats, R.id.noScrollgridview) == 3);
		grid.performItemClick(null, 2, 2);
		nameDialog("兰花包厢");
		toast("添加成功");
		waitFor(() -> count(seats, R.id.noScrollgridview) == 4);
		assertEquals("兰花包厢", text(grid.getAdapter().getView(2, null, grid), R.id.txtCate));

		grid.performItemClick(null, 0, 0);
		popup(R.id.item_popupwindows_camera);
		nameDialog("大厅窗边桌");
		toast("修改成功");
		grid.performItemClick(null, 1, 1);
		popup(R.id.item_popupwindows_Photo);
		toast("删除成功");
		waitFor(() -> count(seats, R.id.noScrollgridview) == 3);
		assertEquals("大厅窗边桌", server.store.find("seats", "SeatId", "701").get("SeatName").getAsString());
		assertNull(server.store.find("seats", "SeatId", "702"));
		assertEquals("3001", server.store.find("seats", "SeatName", "兰花包厢").get("MerchantShopID").getAsString());
	}

	@Test
	public void tablesAreTheShopManagersOnlyAndTheirNamesUnique() throws Exception {
		TestApp.logIn(server, "10001");
		ActivityMenuSeatManage seats = start(ActivityMenuSeatManage.class, "shopId", "3001");
		waitFor(() -> count(seats, R.id.noScrollgridview) == 3);
		((AdapterView<?>) seats.findViewById(R.id.noScrollgridview)).performItemClick(null, 2, 2);
		nameDialog("牡丹包厢");
		toast("已有同名的座位包厢");
		assertEquals(2, server.store.root.getAsJsonArray("seats").size());

		TestApp.logIn(server, "10002");
		start(ActivityMenuSeatManage.class, "shopId", "3001");
		toast("您不是该门店的管理员");
	}

	/** The merchant's own menu screen, its classes and first class's dishes loaded. */
	private MyCloudMenuList myMenu() {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "MerchantId", "2001");
		MyCloudMenuList list = Robolectric.buildActivity(MyCloudMenuList.class).setup().get();
		waitFor(() -> count(list, R.id.childcategory) == 3);
		return list;
	}

	@Test
	public void aMerchantRenamesAClassAndDeletesItsDishAndThenTheEmptyClass() throws Exception {
		MyCloudMenuList list = myMenu();
		ListView classes = list.findViewById(R.id.rootcategory);
		classes.getOnItemLongClickListener().onItemLongClick(classes, null, 1, 1);
		popup(R.id.item_popupwindows_camera);
		nameDialog("咖啡茶饮");
		toast("修改成功");
		assertEquals("咖啡茶饮", server.store.find("menuClasses", "CloudMenuClassID", "802").get("MenuClassName").getAsString());

		classes.performItemClick(null, 1, 1);
		waitFor(() -> count(list, R.id.childcategory) == 2);
		ListView dishes = list.findViewById(R.id.childcategory);
		dishes.performItemClick(null, 0, 0);
		popup(R.id.item_popupwindows_Photo);
		toast("删除成功");
		waitFor(() -> count(list, R.id.childcategory) == 1);
		assertNull(server.store.find("menus", "CloudMenuID", "9003"));

		classes.getOnItemLongClickListener().onItemLongClick(classes, null, 1, 1);
		popup(R.id.item_popupwindows_Photo);
		toast("删除成功");
		waitFor(() -> count(list, R.id.rootcategory) == 2);
		assertNull(server.store.find("menuClasses", "CloudMenuClassID", "802"));
	}

	@Test
	public void aMerchantEditsADishAndItKeepsItsPictureAndTheRatiosNotTyped() throws Exception {
		JsonObject dish = server.store.find("menus", "CloudMenuID", "9002");
		dish.addProperty("IsFuWuXiangMu", "1");
		dish.addProperty("ShiChang", "30");
		dish.add("YongJinigLevelList", JsonParser.parseString("[{\"YongJinLevelID\":\"1\",\"BiLi\":\"9\"},{\"YongJinLevelID\":\"2\",\"BiLi\":\"2.5\"}]"));
		MyCloudMenuList list = myMenu();
		((ListView) list.findViewById(R.id.childcategory)).performItemClick(null, 1, 1);
		popup(R.id.item_popupwindows_camera);
		MyCloudMenuAdd edit = (MyCloudMenuAdd) follow(list);
		assertEquals("清炒时蔬", text(edit, R.id.etMenuName));
		TestApp.type(edit, R.id.etMenuName, "清炒时令蔬菜");
		TestApp.type(edit, R.id.etMenuPrice, "14");
		ListView levels = edit.findViewById(R.id.buju);
		waitFor(() -> levels.getChildCount() == 2);
		EditText second = levels.getChildAt(1).findViewById(R.id.dengjinumber);
		TestApp.tap(second);
		second.setText("3");
		TestApp.tap(edit.findViewById(R.id.etMenuPrice));
		edit.findViewById(R.id.btnSubmit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("清炒时令蔬菜", dish.get("MenuName").getAsString());
		assertEquals("[{\"YongJinLevelID\":\"1\",\"BiLi\":\"9\"},{\"YongJinLevelID\":\"2\",\"BiLi\":\"3\"}]", dish.get("YongJinigLevelList").toString());
		assertEquals("14", dish.get("MenuPrice").getAsString());
		assertEquals("1", dish.get("IsHomeDelivery").getAsString());
		assertEquals("/img/menu-9002.png", dish.get("MenuImageS").getAsString());
		waitFor(() -> "清炒时令蔬菜".equals(text(dishes(list).getView(1, null, list.findViewById(R.id.childcategory)), R.id.mctName)));
	}

	@Test
	public void anEditedDishKeepsItsAttributesAndFrequencyLimit() throws Exception {
		JsonObject dish = server.store.find("menus", "CloudMenuID", "9002");
		JsonArray attrs = JsonParser.parseString("[{\"AttributeID\":\"1\",\"AttributeName\":\"辣度\",\"AttributeType\":\"\","
				+ "\"ValueList\":[{\"ValueID\":\"1\",\"Value\":\"微辣\",\"ValueType\":\"\"}]}]").getAsJsonArray();
		dish.add("AttributeList", attrs);
		dish.addProperty("IsXZPL", "1");
		dish.addProperty("XZDays", "7");
		MyCloudMenuList list = myMenu();
		((ListView) list.findViewById(R.id.childcategory)).performItemClick(null, 1, 1);
		popup(R.id.item_popupwindows_camera);
		MyCloudMenuAdd edit = (MyCloudMenuAdd) follow(list);
		edit.findViewById(R.id.btnSubmit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(attrs, dish.get("AttributeList"));
		assertEquals("1", dish.get("IsXZPL").getAsString());
		assertEquals("7", dish.get("XZDays").getAsString());
	}

	private static ListAdapter dishes(Activity list) {
		return ((ListView) list.findViewById(R.id.childcategory)).getAdapter();
	}

	@Test
	public void aMerchantSetsTheMenusDiscounts() throws Exception {
		TestApp.logIn(server, "10001");
		MyCloudMenuSet set = Robolectric.buildActivity(MyCloudMenuSet.class).setup().get();
		waitFor(() -> "100".equals(text(set, R.id.etPrice)));
		assertEquals("堂食下单后请到前台取号", text(set, R.id.etNotice));
		TestApp.tap(set.findViewById(R.id.checkBox_first));
		TestApp.type(set, R.id.etFirst, "5");
		TestApp.type(set, R.id.etMinusPrice, "15");
		set.findViewById(R.id.btnSet).performClick();
		waitFor(set::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		JsonObject shop = server.store.find("menuShops", "MerchantShopID", "3001");
		assertEquals("1", shop.get("IsZCFirstBuy").getAsString());
		assertEquals("5", shop.get("FirstBuyYHPrice").getAsString());
		assertEquals("15", shop.get("MinuesPrice").getAsString());
		assertEquals("100", shop.get("MoreThanPrice").getAsString());
	}

	@Test
	public void aClassWithDishesAndADiscountAboveItsThresholdAreRefused() throws Exception {
		MyCloudMenuList list = myMenu();
		ListView classes = list.findViewById(R.id.rootcategory);
		classes.getOnItemLongClickListener().onItemLongClick(classes, null, 0, 0);
		popup(R.id.item_popupwindows_Photo);
		toast("该类别下还有菜品，请先删除菜品");
		assertEquals("招牌菜", server.store.find("menuClasses", "CloudMenuClassID", "801").get("MenuClassName").getAsString());

		MyCloudMenuSet set = Robolectric.buildActivity(MyCloudMenuSet.class).setup().get();
		waitFor(() -> "100".equals(text(set, R.id.etPrice)));
		TestApp.type(set, R.id.etMinusPrice, "100");
		set.findViewById(R.id.btnSet).performClick();
		toast("立减金额须小于消费金额");
		assertEquals("10", server.store.find("menuShops", "MerchantShopID", "3001").get("MinuesPrice").getAsString());
	}

	private static ListAdapter rows(Activity a, int id) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aMemberAddsAnAddressAndDeletesIt() throws Exception {
		TestApp.logIn(server, "10002");
		MyAddressList list = Robolectric.buildActivity(MyAddressList.class).setup().get();
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 1);
		list.findViewById(R.id.btnAdd).performClick();
		MyAddressAdd add = (MyAddressAdd) follow(list);
		TestApp.type(add, R.id.etName, "李明");
		TestApp.type(add, R.id.etPhone, "13900000002");
		TestApp.tap(add.findViewById(R.id.etCity));
		assertEquals("请选择省份", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.txtTitle));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		TestApp.type(add, R.id.etCity, "江苏省无锡市梁溪区");
		TestApp.type(add, R.id.etDetailAddress, "中山路100号");
		TestApp.type(add, R.id.etPostCode, "214001");
		((CheckBox) add.findViewById(R.id.checkBox_default)).setChecked(true);
		add.findViewById(R.id.btnSave).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 2);
		ListView lv = list.findViewById(R.id.listView_record);
		assertEquals("13900000002", text(rows(list, R.id.listView_record).getView(0, null, lv), R.id.address_phone));
		assertEquals("0", server.store.find("menuAddresses", "AddressID", "601").get("IsDefault").getAsString());

		lv.performItemClick(null, 2, 2);
		MyAddressAdd edit = (MyAddressAdd) follow(list);
		assertEquals("江苏省无锡市滨湖区", text(edit, R.id.etCity));
		edit.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 1);
		assertNull(server.store.find("menuAddresses", "AddressID", "601"));
		assertEquals("1", server.store.find("menuAddresses", "LinkPhone", "13900000002").get("IsDefault").getAsString());

		list.findViewById(R.id.btnAdd).performClick();
		MyAddressAdd second = (MyAddressAdd) follow(list);
		TestApp.type(second, R.id.etName, "李明");
		TestApp.type(second, R.id.etPhone, "13900000003");
		TestApp.type(second, R.id.etCity, "江苏省无锡市滨湖区");
		TestApp.type(second, R.id.etDetailAddress, "太湖大道9号");
		TestApp.type(second, R.id.etPostCode, "214000");
		second.findViewById(R.id.btnSave).performClick();
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 2);
		assertEquals("13900000002", text(rows(list, R.id.listView_record).getView(0, null, lv), R.id.address_phone));
		assertEquals("0", server.store.find("menuAddresses", "LinkPhone", "13900000003").get("IsDefault").getAsString());
		assertEquals("1", server.store.find("menuAddresses", "LinkPhone", "13900000002").get("IsDefault").getAsString());
	}

	/** The shop's menu tab, opened the way the home advert opens it. */
	private ActivityCloudMenuList menuOf3001(int dishes) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCloudMenuMain.class);
		intent.putExtra("shopId", "3001");
		intent.putExtra("shanghuId", "2001");
		ActivityCloudMenuMain main = Robolectric.buildActivity(ActivityCloudMenuMain.class, intent).setup().get();
		ActivityCloudMenuList menu = (ActivityCloudMenuList) TestApp.currentTab(main);
		waitFor(() -> count(menu, R.id.childcategory) == dishes);
		return menu;
	}

	/** Picks times of the dish shown at row dish and submits them in the order window. */
	private static void order(ActivityCloudMenuList menu, int dish, int times) {
		ListView lv = menu.findViewById(R.id.childcategory);
		View row = lv.getAdapter().getView(dish, null, lv);
		for (int i = 0; i < times; i++) {
			row.findViewById(R.id.btnPlus).performClick();
		}
		menu.findViewById(R.id.btnSubmit).performClick();
		menu.menuWindow.getContentView().findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void aMemberOrdersADeliveryToHisDefaultAddress() throws Exception {
		JsonObject shop = server.store.find("menuShops", "MerchantShopID", "3001");
		shop.addProperty("ModelType", "2");
		shop.addProperty("IsZCWaiMai", "1");
		TestApp.logIn(server, "10002");
		ActivityCloudMenuList menu = menuOf3001(1);
		order(menu, 0, 2);
		ActivityMenuWaimaiOrder waimai = (ActivityMenuWaimaiOrder) follow(menu);
		waitFor(() -> "李明".equals(text(waimai, R.id.txtName)));
		assertEquals("江苏省无锡市滨湖区太湖大道8号", text(waimai, R.id.txtAddress));
		assertEquals("24.0元", text(waimai, R.id.AllPrice));
		assertFalse(waimai.findViewById(R.id.jian).isShown()); // 不到满减的门槛：不减
		waimai.findViewById(R.id.btnSubmit).performClick();
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(waimai);
		waitFor(() -> "24.00元".equals(text(pay, R.id.orderPrice)));
		JsonObject o = server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject();
		assertEquals("3", o.get("Kind").getAsString());
		assertEquals("13800000002", o.get("LinkPhone").getAsString());
		assertEquals("江苏省无锡市滨湖区太湖大道8号", o.get("Address").getAsString());
	}

	@Test
	public void aMemberPaysAMenuOrderWithHisVipCard() throws Exception {
		TestApp.logIn(server, "10003");
		ActivityCloudMenuList menu = menuOf3001(2);
		order(menu, 0, 2);
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(menu);
		waitFor(() -> "(余额：200.00元)".equals(text(pay, R.id.balance)));
		((CheckBox) pay.findViewById(R.id.checkBox_vip)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		ActivityOrderMenuSuccess done = (ActivityOrderMenuSuccess) follow(pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("惠惠生活馆中山路店", text(done, R.id.txtShop));
		assertEquals("无锡市梁溪区中山路18号", text(done, R.id.txtAddress));
		assertEquals(164.0, server.store.find("vipCardRecords", "recordId", "6001").get("balance").getAsDouble(), 0.001);
		assertEquals("1", server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().get("Status").getAsString());
		assertEquals(0.0, server.store.member("10003").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void aCardPaymentNeedsTheShopsCardAndEnoughOnIt() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(menuAndOrder());
		((CheckBox) pay.findViewById(R.id.checkBox_vip)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.findViewById(R.id.alert_mct) != null && "您还没有该商户的会员卡，是否立即领取？".equals(text(d.getWindow().getDecorView(), R.id.title));
		});
		assertEquals("0", server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().get("Status").getAsString());

		TestApp.logIn(server, "10003");
		server.store.find("vipCardRecords", "recordId", "6001").addProperty("balance", 10.0);
		ActivityMenuOrderPay pay2 = (ActivityMenuOrderPay) follow(menuAndOrder());
		((CheckBox) pay2.findViewById(R.id.checkBox_vip)).setChecked(true);
		pay2.findViewById(R.id.btnSubmit).performClick();
		toast("会员卡余额不足");
		assertEquals(10.0, server.store.find("vipCardRecords", "recordId", "6001").get("balance").getAsDouble(), 0.001);
	}

	private ActivityCloudMenuList menuAndOrder() {
		ActivityCloudMenuList menu = menuOf3001(2);
		order(menu, 1, 1);
		return menu;
	}

	/** A paid delivery of 10002's from shop 3001, in the given state. */
	private String delivery(String status) {
		JsonArray orders = server.store.root.getAsJsonArray("menuOrders");
		String id = String.valueOf(90001 + orders.size());
		orders.add(JsonParser.parseString("{\"CloudMenuOrderID\":\"" + id + "\",\"OrderNumber\":\"CM" + id + "\",\"MemberID\":\"10002\","
				+ "\"MerchantID\":\"2001\",\"MerchantShopID\":\"3001\",\"Kind\":\"3\",\"Status\":\"" + status + "\",\"PriceAmount\":\"24.00\","
				+ "\"CreateDate\":\"2026-01-10 12:00:00\",\"LinkName\":\"李明\",\"LinkPhone\":\"13800000002\",\"Address\":\"太湖大道8号\","
				+ "\"DetailList\":[{\"CloudMenuID\":\"9002\",\"MenuName\":\"清炒时蔬\",\"MenuPrice\":\"12\",\"MenuAmount\":\"2\","
				+ "\"MenuImageS\":\"/img/menu-9002.png\",\"Attribute\":\"\"}]}"));
		return id;
	}

	private static PopupWindow orderWindow(MyMenuOrderWuliuList list, int row) {
		waitFor(() -> rows(list, R.id.listView_record).getCount() > row);
		((ListView) list.findViewById(R.id.listView_record)).performItemClick(null, row + 1, row + 1);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aMemberConfirmsADeliveryEvaluatesItAndTheShopsScoreTabShowsIt() throws Exception {
		TestApp.logIn(server, "10002");
		delivery("3");
		delivery("1");
		delivery("7");
		String id = delivery("6");
		MyMenuOrderWuliuList list = Robolectric.buildActivity(MyMenuOrderWuliuList.class).setup().get();
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 4);
		// More orders than fit: the list shows its first order and the tab row stays whole in the window
		int shown = ((ListView) list.findViewById(R.id.listView_record)).getLastVisiblePosition();
		View tabs = (View) list.findViewById(R.id.radioGroup_list).getParent();
		int[] at = new int[2];
		tabs.getLocationInWindow(at);
		assertTrue(shown + " " + at[1] + "+" + tabs.getHeight(),
				shown >= 1 && tabs.getHeight() > 0 && at[1] >= 0 && at[1] + tabs.getHeight() <= tabs.getRootView().getHeight());
		TestApp.tap(list.findViewById(R.id.radio_no_receive));
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 1);
		assertEquals("CM" + id, text(rows(list, R.id.listView_record).getView(0, null, list.findViewById(R.id.listView_record)), R.id.orderCode));
		TestApp.tap(list.findViewById(R.id.radio_all));
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 4);
		orderWindow(list, 0).getContentView().findViewById(R.id.btnCancle).performClick();
		toast("已确认收货");
		assertEquals("3", server.store.find("menuOrders", "CloudMenuOrderID", id).get("Status").getAsString());
		waitFor(() -> "待评价".equals(text(rows(list, R.id.listView_record).getView(0, null, list.findViewById(R.id.listView_record)), R.id.orderStatus)));

		orderWindow(list, 0).getContentView().findViewById(R.id.btnReturn).performClick();
		MyMenuOrderEvaluate evaluate = (MyMenuOrderEvaluate) follow(list);
		((RatingBar) evaluate.findViewById(R.id.goodsRank)).setRating(3);
		((RatingBar) evaluate.findViewById(R.id.wuliuRank)).setRating(5);
		TestApp.type(evaluate, R.id.et_evaluate, "送得很快，菜有点咸");
		evaluate.findViewById(R.id.btnSubmit).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("8", server.store.find("menuOrders", "CloudMenuOrderID", id).get("Status").getAsString());

		ActivityCloudMenuEvaluateList scores = start(ActivityCloudMenuEvaluateList.class, "shopId", "3001");
		waitFor(() -> "全部(2)".equals(text(scores, R.id.radio_all)));
		assertEquals("中评(1)", text(scores, R.id.radio_mid));
		assertEquals("4.0", text(scores, R.id.goodsEvaluate));
		assertEquals("4.5", text(scores, R.id.serviceEvaluate));
		ListView lv = scores.findViewById(R.id.listView_record);
		assertEquals("送得很快，菜有点咸", text(rows(scores, R.id.listView_record).getView(0, null, lv), R.id.content));
		assertEquals("阿明", text(rows(scores, R.id.listView_record).getView(0, null, lv), R.id.nick));
	}

	@Test
	public void aMemberAsksForARefundOfAPaidDelivery() throws Exception {
		TestApp.logIn(server, "10002");
		String id = delivery("1");
		MyMenuOrderWuliuList list = Robolectric.buildActivity(MyMenuOrderWuliuList.class).setup().get();
		orderWindow(list, 0).getContentView().findViewById(R.id.btnReturn).performClick();
		MyMenuOrderReturn refund = (MyMenuOrderReturn) follow(list);
		TestApp.type(refund, R.id.et_evaluate, "下错单了");
		refund.findViewById(R.id.btnSubmit).performClick();
		waitFor(refund::isFinishing);
		assertEquals("退款申请已提交，请等待商家处理", ShadowToast.getTextOfLatestToast());
		JsonObject o = server.store.find("menuOrders", "CloudMenuOrderID", id);
		assertEquals("7", o.get("Status").getAsString());
		assertEquals("下错单了", o.get("RefundReason").getAsString());
	}

	@Test
	public void theShopInfoTabShowsTheShopAndItsSales() throws Exception {
		TestApp.logIn(server, "10002");
		delivery("8");
		ActivityCloudMenuMct info = start(ActivityCloudMenuMct.class, "shopId", "3001");
		waitFor(() -> "惠惠生活馆中山路店".equals(text(info, R.id.shopName)));
		assertEquals("无锡市梁溪区中山路18号", text(info, R.id.address));
		assertEquals("营业时间：09:00-22:00", text(info, R.id.shopHours));
		assertEquals("总销量1", text(info, R.id.menu_detail));
		assertEquals("满100减10", text(info, R.id.youhui));
		assertEquals("4.5", text(info, R.id.evaluate));
	}

	/** Fills the time-and-place form of an activity or party, picking city, area and business district the way the pickers answer. */
	private static void timeAndPlace(Activity form, String peopleMax) {
		TestApp.type(form, R.id.etEndtime, "2099-09-01");
		TestApp.type(form, R.id.etDateS, "2099-09-05");
		TestApp.type(form, R.id.etDateE, "2099-09-05");
		TestApp.type(form, R.id.etTimeS, "09:00");
		TestApp.type(form, R.id.etTimeE, "11:00");
		String[][] picks = { { "无锡市", "320200" }, { "梁溪区", "320213" }, { "崇安寺", "32021301" } };
		int[] fields = { R.id.etCity, R.id.etArea, R.id.etMerchant };
		for (int i = 0; i < 3; i++) {
			TestApp.tap(form.findViewById(fields[i]));
			Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CityName", picks[i][0]).putExtra("CityId", picks[i][1]));
		}
		TestApp.type(form, R.id.etAddress, "中山路18号");
		TestApp.type(form, R.id.etPeopleMin, "2");
		TestApp.type(form, R.id.etPeopleMax, peopleMax);
		TestApp.type(form, R.id.etOldMin, "18");
		TestApp.type(form, R.id.etOldMax, "50");
		TestApp.type(form, R.id.etSex, "不限");
		form.findViewById(R.id.btnVerify).performClick();
	}

	private static final String ACTIVITY = "{\"mctId\":\"2001\",\"modelId\":\"\",\"classIDTxt\":\"101\",\"activityName\":\"亲子手工课\",\"actModel\":\"\","
			+ "\"summary\":\"社区生活馆\",\"content\":\"做陶艺\",\"explain\":\"自带围裙\",\"isSpecial\":\"0\",\"originalPrice\":\"80\",\"price\":\"50\","
			+ "\"brokerage\":\"10\",\"keyVaildDateS\":\"2099-09-05\",\"keyVaildDateE\":\"2099-09-30\",\"isAnyTimeReturn\":\"Yes\","
			+ "\"isExpiredReturn\":\"No\",\"isReservation\":\"Yes\"}";

	/** Bimp keeps the picked pictures statically: a test that picks starts with none, as after a fresh start. */
	private static void noPicturesPicked() {
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.mImage_bs.clear();
		Bimp.max = 0;
	}

	/** Member 10002 fills in a new activity and reaches its poster screen, with no pictures picked yet. */
	private PublishedActivity newActivitysPosters() throws Exception {
		TestApp.logIn(server, "10002");
		noPicturesPicked();
		ActivityTimeSet form = start(ActivityTimeSet.class, "registInfo", ACTIVITY);
		timeAndPlace(form, "8");
		return (PublishedActivity) followTo(form, PublishedActivity.class);
	}

	@Test
	public void aMemberPublishesAnActivityWithAPosterAndFindsItAmongHisPlannedOnes() throws Exception {
		PublishedActivity posters = newActivitysPosters();
		String id = posters.getIntent().getStringExtra("actId");
		JsonObject a = server.store.find("activities", "ActivityID", id);
		assertEquals("亲子手工课", a.get("ActivityName").getAsString());
		assertEquals("10002", a.get("OrganizerId").getAsString());
		assertEquals("320213", a.get("AreaID").getAsString());
		assertEquals("50.00", a.get("Price").getAsString());
		assertEquals(2.5, a.get("LifDarenRbt").getAsDouble(), 0.001);

		byte[] picked = pickPoster(posters, 0);
		coverAndSave(posters, 0);
		String poster = a.getAsJsonArray("PosterList").get(0).getAsJsonObject().get("BigPoster").getAsString();
		assertEquals(poster, a.get("Poster").getAsString());
		assertArrayEquals(picked, TestApp.served(server, poster));

		MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 1);
		View row = rows(mine, R.id.listView_record).getView(0, null, mine.findViewById(R.id.listView_record));
		assertEquals("亲子手工课", text(row, R.id.activityName));
		assertEquals("最少2人最多8人/年龄18-50岁/性别：不限", text(row, R.id.demand));
	}

	@Test
	public void aMemberDeletesThePosterBeforeTheCoverSetsAnotherCoverAndAddsOneMore() throws Exception {
		PublishedActivity posters = newActivitysPosters();
		GridView grid = (GridView) posters.findViewById(R.id.noScrollgridview);
		pickPoster(posters, 0);
		byte[] second = pickPoster(posters, 1);
		TestApp.tap(grid, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.tap(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> grid.getChildCount() == 2);
		// 删后再添一张：留下的那张不被新添的顶替
		byte[] third = pickPoster(posters, 1);
		coverAndSave(posters, 0);
		JsonArray list = server.store.find("activities", "ActivityID", posters.getIntent().getStringExtra("actId")).getAsJsonArray("PosterList");
		assertEquals(2, list.size());
		assertArrayEquals(second, TestApp.served(server, list.get(0).getAsJsonObject().get("BigPoster").getAsString()));
		assertArrayEquals(third, TestApp.served(server, list.get(1).getAsJsonObject().get("BigPoster").getAsString()));
	}

	private static int picks;

	/** Touches the poster grid's add cell (at cell), picks a picture from the gallery as the crop writes it (each pick a width of its own) and waits for it in the grid; gives its bytes. */
	private static byte[] pickPoster(PublishedActivity posters, int cell) throws Exception {
		GridView grid = (GridView) posters.findViewById(R.id.noScrollgridview);
		TestApp.tap(grid, cell);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(posters).getNextStartedActivityForResult().intent;
		shadowOf(posters).getNextStartedActivity(); // the same start, off the list that followTo reads
		Uri crop = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(crop.getPath())) {
			Bitmap.createBitmap(450 - 5 * (picks++ % 40), 280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new Instrumentation().callActivityOnRestart(posters);
		shadowOf(posters).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		waitFor(() -> grid.getChildCount() == cell + 2);
		return Files.readAllBytes(Paths.get(crop.getPath()));
	}

	/** Sets the poster at cell as the cover and saves the posters. */
	private static void coverAndSave(PublishedActivity posters, int cell) {
		TestApp.tap(posters.findViewById(R.id.noScrollgridview), cell);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		posters.findViewById(R.id.btnVerify).performClick();
		toast("发布成功");
	}

	@Test
	public void aPlannedActivityNeedsAPosterBeforeReviewCanBeDeletedAndItsFormIsChecked() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityTimeSet form = start(ActivityTimeSet.class, "registInfo", ACTIVITY);
		timeAndPlace(form, "1");
		toast("最少人数须在 1 和最多人数之间");
		timeAndPlace(form, "8");
		followTo(form, PublishedActivity.class);

		MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 1);
		((ListView) mine.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		toast("请先上传海报");
		((ListView) mine.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		toast("删除成功");
		waitFor(() -> mine.findViewById(R.id.listView_record).getVisibility() == View.GONE);
		assertNull(server.store.find("activities", "ActivityName", "亲子手工课"));
	}

	@Test
	public void aMemberPublishesAPartyAndFindsItInHisParties() throws Exception {
		TestApp.logIn(server, "10003");
		JuhuiTimeSet form = start(JuhuiTimeSet.class, "registInfo",
				"{\"classIDTxt\":\"5\",\"activityName\":\"读书分享会\",\"fee\":\"AA制\",\"content\":\"各带一本书\",\"explain\":\"限20人\"}");
		timeAndPlace(form, "20");
		PublishedActivity posters = (PublishedActivity) followTo(form, PublishedActivity.class);
		assertEquals("Juhui", posters.getIntent().getStringExtra("infokey"));
		JsonObject a = server.store.find("activities", "ActivityName", "读书分享会");
		assertEquals("1", a.get("ActType").getAsString());
		assertEquals("AA制", a.get("Fee").getAsString());

		MyJuhui mine = Robolectric.buildActivity(MyJuhui.class).setup().get();
		waitFor(() -> rows(mine, R.id.listView_record).getCount() == 1);
		View row = rows(mine, R.id.listView_record).getView(0, null, mine.findViewById(R.id.listView_record));
		assertEquals("读书分享会", text(row, R.id.activityName));
		assertEquals("AA制", text(row, R.id.price_now));
	}

	@Test
	public void aMemberJoinsAPartyOnce() throws Exception {
		TestApp.logIn(server, "10002");
		PlanningActivityDetail party = start(PlanningActivityDetail.class, "activityId", "8003", "actType", "Juhui");
		waitFor(() -> "太湖边周末烧烤聚会".equals(text(party, R.id.activityName)));
		party.findViewById(R.id.btnJoin).performClick();
		toast("报名成功");
		assertEquals("[\"10002\"]", server.store.find("activities", "ActivityID", "8003").get("members").toString());
		party.findViewById(R.id.btnJoin).performClick();
		toast("您已在该聚会中");
		assertEquals(58.0, server.store.member("10002").get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void aMemberSendsTheShopASuggestion() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityOrderMenuSuggestion advice = start(ActivityOrderMenuSuggestion.class, "shopId", "3001");
		TestApp.type(advice, R.id.et_evaluate, "希望增加儿童餐和少油少盐的菜品，周末人多时增加服务员");
		advice.findViewById(R.id.btnSubmit).performClick();
		waitFor(advice::isFinishing);
		assertEquals("提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		JsonObject a = server.store.root.getAsJsonArray("menuAdvices").get(0).getAsJsonObject();
		assertEquals("希望增加儿童餐和少油少盐的菜品，周末人多时增加服务员", a.get("Description").getAsString());
		assertEquals("10002", a.get("MemberID").getAsString());
	}

	@Test
	public void theOrderingShopListShowsShopsOfTheMembersCity() throws Exception {
		TestApp.logIn(server, "10002");
		android.content.Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setSharedPreferenceValue(c, "CityId", "320200");
		SharedPreferenceUtil.setSharedPreferenceValue(c, "CityMapX", "31.5747");
		SharedPreferenceUtil.setSharedPreferenceValue(c, "CityMapY", "120.3155");
		SelectMenuMctList shops = Robolectric.buildActivity(SelectMenuMctList.class).setup().get();
		waitFor(() -> rows(shops, R.id.listView).getCount() == 1);
		View row = rows(shops, R.id.listView).getView(0, null, shops.findViewById(R.id.listView));
		assertEquals("惠惠生活馆中山路店", text(row, R.id.shopName));
		assertTrue(text(row, R.id.distance), text(row, R.id.distance).startsWith("9"));
		shops.findViewById(R.id.total_category).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth() > 0);
		TestApp.tap(shops.findViewById(R.id.listView), 1);
		Activity menu = follow(shops);
		assertEquals(ActivityCloudMenuMain.class, menu.getClass());
		assertEquals("3001|2001", menu.getIntent().getStringExtra("shopId") + "|" + menu.getIntent().getStringExtra("shanghuId"));

		SharedPreferenceUtil.setSharedPreferenceValue(c, "CityId", "320500");
		SelectMenuMctList none = Robolectric.buildActivity(SelectMenuMctList.class).setup().get();
		waitFor(() -> none.findViewById(R.id.txt_noshop).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theOrderResultPageShowsADeliverysDetails() throws Exception {
		TestApp.logIn(server, "10002");
		String id = delivery("0");
		ActivityOrderMenuSuccess done = start(ActivityOrderMenuSuccess.class, "infokey", "0", "orderId", id, "IsSelectSeat", "0");
		waitFor(() -> "太湖大道8号".equals(text(done, R.id.txtPeisongAddress)));
		assertEquals("13800000002", text(done, R.id.txtPhone));
		assertEquals(View.VISIBLE, done.findViewById(R.id.lv_waimai).getVisibility());
	}

	@Test
	public void anUnpaidDineInOrderIsPaidByCardFromTheBookingsList() throws Exception {
		TestApp.logIn(server, "10003");
		ActivityCloudMenuList menu = menuOf3001(2);
		order(menu, 0, 1);
		follow(menu);
		MyMenuOrderMain orders = start(MyMenuOrderMain.class);
		((RadioButton) orders.findViewById(R.id.radio_yuyue)).setChecked(true);
		Activity bookings = TestApp.currentTab(orders);
		ListView lv = bookings.findViewById(R.id.listView_record);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		TestApp.tap(lv, 1);
		TestApp.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPay));
		ActivityMenuOrderPay pay = (ActivityMenuOrderPay) follow(bookings);
		waitFor(() -> "(余额：200.00元)".equals(text(pay, R.id.balance)));
		((CheckBox) pay.findViewById(R.id.checkBox_vip)).setChecked(true);
		pay.findViewById(R.id.btnSubmit).performClick();
		ActivityOrderMenuSuccess done = (ActivityOrderMenuSuccess) follow(pay);
		assertEquals("预订人", text(done, R.id.orderPeople));
		assertEquals("惠惠生活馆中山路店", text(done, R.id.txtShop));
		assertEquals(182.0, server.store.find("vipCardRecords", "recordId", "6001").get("balance").getAsDouble(), 0.001);
		assertEquals("1", server.store.root.getAsJsonArray("menuOrders").get(0).getAsJsonObject().get("Status").getAsString());
	}

	/** Picks a class on the category picker that field opens, as the picker hands it back. */
	private static void pickClass(Activity form, int field, String name, String id) {
		TestApp.tap(form.findViewById(field));
		Intent asked = TestApp.startedForResult(form, SelectCityActivity.class);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("ClassName", name).putExtra("ClassID", id));
	}

	private static View firstRow(Activity list) {
		waitFor(() -> rows(list, R.id.listView_record).getCount() == 1);
		return rows(list, R.id.listView_record).getView(0, null, list.findViewById(R.id.listView_record));
	}

	@Test
	public void aMerchantPlansAnActivityThroughItsBaseInfoAndPrices() throws Exception {
		TestApp.logIn(server, "10001");
		PlanningActivity plans = start(PlanningActivity.class, "infokey", "0");
		TestApp.tap(plans.findViewById(R.id.btnjoin));
		Activity mine = follow(plans);
		mine.findViewById(R.id.btnPlanning).performClick();
		Activity base = followTo(mine, ActivityBaseInfo.class);
		TestApp.tap(base.findViewById(R.id.etMerchant));
		Intent asked = TestApp.startedForResult(base, SelectActivityType.class);
		SelectActivityType merchants = Robolectric.buildActivity(SelectActivityType.class, asked).setup().get();
		((ListView) merchants.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		shadowOf(base).receiveResult(asked, shadowOf(merchants).getResultCode(), shadowOf(merchants).getResultIntent());
		pickClass(base, R.id.etActFirstType, "美食", "1");
		pickClass(base, R.id.etActSecondType, "火锅", "101");
		TestApp.type(base, R.id.etActName, "火锅品鉴会");
		TestApp.type(base, R.id.etActIntrodution, "老街火锅");
		TestApp.type(base, R.id.etActArrange, "品鉴五种锅底");
		TestApp.type(base, R.id.etActExplain, "不含酒水");
		base.findViewById(R.id.btnVerify).performClick();
		Activity price = followTo(base, ActivityPriceSet.class);
		TestApp.type(price, R.id.etPriceOld, "100");
		TestApp.type(price, R.id.etPriceNow, "80");
		TestApp.type(price, R.id.etBackRate, "10");
		TestApp.type(price, R.id.etVaildDateS, "2099-09-05");
		TestApp.type(price, R.id.etVaildDateE, "2099-09-30");
		((CheckBox) price.findViewById(R.id.cbIsAnyTimeReturn)).setChecked(true);
		price.findViewById(R.id.btnVerify).performClick();
		Activity time = followTo(price, ActivityTimeSet.class);
		timeAndPlace(time, "8");
		followTo(time, PublishedActivity.class);
		JsonObject a = server.store.find("activities", "ActivityName", "火锅品鉴会");
		assertEquals("2001|80.00|10|True|False|2099-09-30", String.join("|", a.get("MerchantID").getAsString(), a.get("Price").getAsString(),
				a.get("Brokerage").getAsString(), a.get("IsAnyTimeReturn").getAsString(), a.get("IsExpiredReturn").getAsString(), a.get("KeyDateE").getAsString()));
		MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("美食-火锅", text(firstRow(again), R.id.activityType));
	}

	@Test
	public void aPlannedActivityIsEditedFromItsFilledInForms() throws Exception {
		TestApp.logIn(server, "10002");
		ActivityTimeSet form = start(ActivityTimeSet.class, "registInfo", ACTIVITY);
		timeAndPlace(form, "8");
		PublishedActivity first = (PublishedActivity) followTo(form, PublishedActivity.class);
		String id = first.getIntent().getStringExtra("actId");
		noPicturesPicked();
		byte[][] picked = { pickPoster(first, 0), pickPoster(first, 1) };
		coverAndSave(first, 1);
		MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
		firstRow(mine);
		((ListView) mine.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity base = followTo(mine, ActivityBaseInfo.class);
		waitFor(() -> "亲子手工课".equals(text(base, R.id.etActName)));
		assertEquals("惠惠生活馆|美食|火锅", text(base, R.id.etMerchant) + "|" + text(base, R.id.etActFirstType) + "|" + text(base, R.id.etActSecondType));
		base.findViewById(R.id.btnVerify).performClick();
		Activity price = followTo(base, ActivityPriceSet.class);
		assertEquals("80.00|2099-09-30|10", text(price, R.id.etPriceOld) + "|" + text(price, R.id.etVaildDateE) + "|" + text(price, R.id.etBackRate));
		TestApp.type(price, R.id.etBackRate, "0");
		toast("您还不是特殊商户，返利比例不能为0");
		assertEquals("1", text(price, R.id.etBackRate));
		TestApp.type(price, R.id.etPriceNow, "45");
		price.findViewById(R.id.btnVerify).performClick();
		Activity time = followTo(price, ActivityTimeSet.class);
		assertEquals("无锡|梁溪区|中山路商圈|中山路18号", String.join("|", text(time, R.id.etCity), text(time, R.id.etArea), text(time, R.id.etMerchant), text(time, R.id.etAddress)));
		time.findViewById(R.id.btnVerify).performClick();
		PublishedActivity again = (PublishedActivity) followTo(time, PublishedActivity.class);
		JsonObject a = server.store.find("activities", "ActivityID", id);
		assertEquals("45.00|320213", a.get("Price").getAsString() + "|" + a.get("AreaID").getAsString());
		// The poster step shows both stored posters, and saved unchanged it sends them again in their order, with their cover
		// once it has loaded them: until then the grid still shows the first edit's picks
		List<String> kept = new ArrayList<>();
		a.getAsJsonArray("PosterList").forEach(p -> kept.add(AsyncImageLoader.keptPath(p.getAsJsonObject().get("BigPoster").getAsString())));
		waitFor(() -> Bimp.drr.equals(kept) && ((GridView) again.findViewById(R.id.noScrollgridview)).getChildCount() == 3);
		again.findViewById(R.id.btnVerify).performClick();
		toast("发布成功");
		JsonArray stored = a.getAsJsonArray("PosterList");
		assertEquals(2, stored.size());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(picked[i], TestApp.served(server, stored.get(i).getAsJsonObject().get("BigPoster").getAsString()));
		}
		assertEquals(stored.get(1).getAsJsonObject().get("BigPoster").getAsString(), a.get("Poster").getAsString());
	}

	@Test
	public void aMemberPlansAPartyThroughItsBaseInfoAndEditsIt() throws Exception {
		TestApp.logIn(server, "10003");
		MyJuhui mine = Robolectric.buildActivity(MyJuhui.class).setup().get();
		mine.findViewById(R.id.btnPlanning).performClick();
		Activity base = followTo(mine, JuhuiBaseInfo.class);
		pickClass(base, R.id.etJuhuiFirstType, "休闲娱乐", "2");
		pickClass(base, R.id.etJuhuiSecondType, "KTV", "201");
		TestApp.type(base, R.id.etJuhuiName, "周五K歌");
		TestApp.type(base, R.id.etPerCapita, "AA制");
		TestApp.type(base, R.id.etJuhuiArrange, "唱到十点");
		TestApp.type(base, R.id.etExplain, "自带零食");
		base.findViewById(R.id.btnVerify).performClick();
		Activity time = followTo(base, JuhuiTimeSet.class);
		timeAndPlace(time, "6");
		followTo(time, PublishedActivity.class);
		JsonObject a = server.store.find("activities", "ActivityName", "周五K歌");
		assertEquals("1|AA制|201", a.get("ActType").getAsString() + "|" + a.get("Fee").getAsString() + "|" + a.get("SecondClassID").getAsString());
		MyJuhui again = Robolectric.buildActivity(MyJuhui.class).setup().get();
		assertEquals("休闲娱乐-KTV", text(firstRow(again), R.id.activityType));

		((ListView) again.findViewById(R.id.listView_record)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity edit = followTo(again, JuhuiBaseInfo.class);
		waitFor(() -> "周五K歌".equals(text(edit, R.id.etJuhuiName)));
		assertEquals("休闲娱乐|KTV", text(edit, R.id.etJuhuiFirstType) + "|" + text(edit, R.id.etJuhuiSecondType));
		TestApp.type(edit, R.id.etPerCapita, "每人50元");
		edit.findViewById(R.id.btnVerify).performClick();
		Activity time2 = followTo(edit, JuhuiTimeSet.class);
		assertEquals("6", text(time2, R.id.etPeopleMax));
		time2.findViewById(R.id.btnVerify).performClick();
		followTo(time2, PublishedActivity.class);
		assertEquals("每人50元", a.get("Fee").getAsString());
	}
}
