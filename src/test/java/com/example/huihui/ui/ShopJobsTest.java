package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.TestApp;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
public class ShopJobsTest {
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



	private static Activity start(Class<? extends Activity> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list's own adapter, without XListView's header and footer */
	private static Adapter rows(Activity a, int id) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity a, int id, int position) {
		return rows(a, id).getView(position, null, a.findViewById(id));
	}

	private static void click(Activity a, int id, String toast) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JsonArray list(String name) {
		return server.store.root.getAsJsonArray(name);
	}

	private JsonObject goods(String id) {
		for (int i = 0; i < list("services").size(); i++) {
			if (list("services").get(i).getAsJsonObject().get("ServiceId").getAsString().equals(id)) {
				return list("services").get(i).getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	private double balance(String memberId) {
		return server.store.member(memberId).get("balance").getAsDouble();
	}

	/** The goods page as the category list opens it, loaded */
	static Activity goodsPage(String goodsId, String shopId) {
		Activity page = start(MerchantGoodsDetail.class, "infokey", "1", "merchantGoodsId", goodsId, "merchantShopId", shopId,
				"logo", "", "type", "2");
		waitFor(() -> !text(page, R.id.goodsName).isEmpty());
		return page;
	}

	/** Goods page → 立即购买 → amount → 提交订单 → the payment screen, its balance loaded */
	private static Activity payScreen(String goodsId, String shopId, String amount) {
		Activity page = goodsPage(goodsId, shopId);
		page.findViewById(R.id.btnBuyNow).performClick();
		Activity buy = follow(page);
		((EditText) buy.findViewById(R.id.goodsNumber)).setText(amount);
		buy.findViewById(R.id.btnSubmit).performClick();
		Activity pay = follow(buy);
		waitFor(() -> text(pay, R.id.memberBalance).startsWith("余额:"));
		return pay;
	}

	@Test
	public void theMerchantListShowsTheCitysShopsAndARowOpensAChatWithTheShopsService() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityId", "320200");
		Activity shops = start(MerchantActivity.class);
		waitFor(() -> rows(shops, R.id.listView).getCount() == 2);
		View top = row(shops, R.id.listView, 0);
		assertEquals("惠惠生活馆中山路店", text(top, R.id.tvName));
		assertEquals("老街火锅滨湖店", text(row(shops, R.id.listView, 1), R.id.tvName));
		assertEquals("25 人去过\n8 觉得不错", text(top, R.id.tvBeen));
		top.findViewById(R.id.btnPraise).performClick();
		waitFor(() -> text(row(shops, R.id.listView, 0), R.id.tvBeen).endsWith("9 觉得不错"));
		assertEquals(9, list("merchantShops").get(0).getAsJsonObject().get("InterestedCount").getAsInt());

		ListView lv = shops.findViewById(R.id.listView);
		TestApp.tap(lv, 2);
		Activity chat = follow(shops);
		assertEquals(MctChatActivity.class, chat.getClass());
		assertEquals("3002", chat.getIntent().getStringExtra("merchantShopId"));
		waitFor(() -> text(chat, R.id.mct_chat_title).equals("客服：李明"));
		assertTrue(chat.findViewById(R.id.mct_chat_send).isEnabled());
	}

	/** 置顶门店多过一页：查看更多载入其余置顶门店，随后从第一页起载入不置顶的 */
	@Test
	public void topShopsBeyondAPageAreFollowedByTheOtherShopsFromTheirFirstPage() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityId", "320200");
		for (int i = 1; i <= 10; i++) {
			JsonObject shop = list("merchantShops").get(0).getAsJsonObject().deepCopy();
			shop.addProperty("MerchantShopId", String.valueOf(3100 + i));
			list("merchantShops").add(shop);
		}
		Activity shops = start(MerchantActivity.class);
		waitFor(() -> rows(shops, R.id.listView).getCount() == 10);
		TestApp.tap(shops.findViewById(R.id.listView), 11);
		waitFor(() -> rows(shops, R.id.listView).getCount() == 12);
		assertEquals("老街火锅滨湖店", text(row(shops, R.id.listView, 11), R.id.tvName));
	}

	/** 离我最近：选过默认排序后再选，门店又按离会员的远近排 */
	@Test
	public void nearestFirstPickedAfterTheDefaultOrderSortsByDistanceAgain() {
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapX", "119.82");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapY", "31.34");
		list("merchantShops").get(2).getAsJsonObject().addProperty("IsTop", "1");
		Activity shops = start(MerchantActivity.class);
		waitFor(() -> rows(shops, R.id.listView).getCount() == 3 && text(row(shops, R.id.listView, 0), R.id.tvName).equals("丽人美发宜城店"));
		String[] first = { "惠惠生活馆中山路店", "丽人美发宜城店" };
		for (int pick = 0; pick < 2; pick++) {
			shops.findViewById(R.id.ofprice).performClick();
			ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory);
			sorts.performItemClick(null, pick, pick);
			String name = first[pick];
			waitFor(() -> text(row(shops, R.id.listView, 0), R.id.tvName).equals(name));
		}
	}

	@Test
	public void aMerchantsGoodsListOpensTheGoodsPageAtItsShop() {
		Activity goods = start(MerchantGoods.class, "merchantId", "2002", "infokey", "2");
		waitFor(() -> rows(goods, R.id.listView_record).getCount() == 2);
		assertEquals("四人火锅套餐", text(row(goods, R.id.listView_record, 0), R.id.simpleName));
		assertEquals("￥59.90", text(row(goods, R.id.listView_record, 1), R.id.price_now));
		ListView lv = goods.findViewById(R.id.listView_record);
		lv.performItemClick(row(goods, R.id.listView_record, 0), 1, 1);
		Intent detail = shadowOf(goods).getNextStartedActivity();
		assertEquals("4002", detail.getStringExtra("merchantGoodsId"));
		assertEquals("3002", detail.getStringExtra("merchantShopId"));
	}

	@Test
	public void aCategoryListsItsGoodsByShopAndSearchFindsGoodsByName() {
		// 会员在滨湖区：近的门店在前
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapX", "120.27");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "CityMapY", "31.51");
		Activity cate = start(GoodsListActivity.class, "cateId", "1");
		waitFor(() -> rows(cate, R.id.listView_record).getCount() == 5);
		assertEquals("老街火锅滨湖店", text(row(cate, R.id.listView_record, 0), R.id.mctName));
		assertEquals("四人火锅套餐", text(row(cate, R.id.listView_record, 1), R.id.simpleName));
		assertEquals("惠惠生活馆中山路店", text(row(cate, R.id.listView_record, 3), R.id.mctName));
		View tea = row(cate, R.id.listView_record, 4);
		assertEquals("双人下午茶套餐", text(tea, R.id.simpleName));
		assertEquals("￥88.00", text(tea, R.id.price_now));
		TestApp.tap(cate.findViewById(R.id.listView_record), 2);
		Intent detail = shadowOf(cate).getNextStartedActivity();
		assertEquals(MerchantGoodsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("4002", detail.getStringExtra("merchantGoodsId"));
		assertEquals("3002", detail.getStringExtra("merchantShopId"));

		Activity search = start(SearchGoodsActivity.class);
		((EditText) search.findViewById(R.id.etGoodsName)).setText("火锅");
		search.findViewById(R.id.btnSearch).performClick();
		Activity found = follow(search);
		waitFor(() -> rows(found, R.id.listView_record).getCount() == 2);
		assertEquals("四人火锅套餐", text(row(found, R.id.listView_record, 0), R.id.simpleName));
		assertEquals("单人火锅自助", text(row(found, R.id.listView_record, 1), R.id.simpleName));
	}

	@Test
	public void buyingWithTheBalanceMakesAPaidOrderShownInTheOrderList() {
		Activity page = goodsPage("4001", "3001");
		assertEquals("双人下午茶套餐", text(page, R.id.goodsName));
		assertEquals("惠惠生活馆中山路店", text(page, R.id.shopName));
		page.findViewById(R.id.btnBuyNow).performClick();
		Activity buy = follow(page);
		assertEquals(MerchantBuyNow.class, buy.getClass());
		assertFalse(buy.findViewById(R.id.txtnoAddress).isShown()); // 不送货的商品不问收货地址
		buy.findViewById(R.id.num_plus).performClick();
		assertEquals("￥176.0", text(buy, R.id.priceSum));
		buy.findViewById(R.id.btnSubmit).performClick();
		Activity pay = follow(buy);
		waitFor(() -> text(pay, R.id.memberBalance).equals("余额:1280.50"));
		// 这件商品 typess=2、不开支付宝：花花支付和支付宝都不给
		assertFalse(pay.findViewById(R.id.checkBox_huahua).isShown());
		assertFalse(pay.findViewById(R.id.checkBox_zhifubao).isShown());
		assertEquals("ToBePaid", list("orders").get(0).getAsJsonObject().get("Status").getAsString());
		assertFalse(pay.findViewById(R.id.lv_password).isShown());
		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		((EditText) pay.findViewById(R.id.input_pay_password)).setText("112233");
		click(pay, R.id.btnSubmit, "支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(1104.50, balance("10001"), 0.001);
		JsonObject order = list("orders").get(0).getAsJsonObject();
		assertEquals("HasBeenPaid", order.get("Status").getAsString());
		assertEquals(2, order.get("Amount").getAsInt());
		assertEquals(48, goods("4001").get("Stock").getAsInt());

		Activity types = start(MyOrderType.class);
		types.findViewById(R.id.btnCCOrder).performClick();
		Activity orders = TestApp.currentTab((TabActivity) follow(types));
		waitFor(() -> rows(orders, R.id.listView_record).getCount() == 1);
		View paid = row(orders, R.id.listView_record, 0);
		assertEquals("双人下午茶套餐", text(paid, R.id.goodsName));
		assertEquals("未使用", text(paid, R.id.is_use));
		assertEquals("￥176.00", text(paid, R.id.price_pay));
	}

	@Test
	public void shippedGoodsOfferTheMembersSavedAddressAndTheOrderKeepsIt() {
		TestApp.logIn(server, "10002");
		Activity page = goodsPage("4002", "3002");
		TestApp.tap(page.findViewById(R.id.btnBuyNow));
		Activity buy = follow(page);
		assertTrue(buy.findViewById(R.id.lv_hasAddress).isShown());
		assertEquals("李明", text(buy, R.id.txtName));
		assertEquals("江苏省无锡市滨湖区太湖大道8号", text(buy, R.id.txtAddress));
		TestApp.tap(buy.findViewById(R.id.btnSubmit));
		follow(buy);
		JsonObject order = list("orders").get(0).getAsJsonObject();
		assertEquals("13800000002", order.get("LinkPhone").getAsString());
		assertEquals("江苏省无锡市滨湖区太湖大道8号", order.get("LinkAddress").getAsString());
	}

	@Test
	public void theCartListsWhatTheGoodsPageAddedChangesItsAmountAndDeletesIt() {
		Activity page = goodsPage("4002", "3002");
		click(page, R.id.btnAddCar, "已加入购物车");
		assertEquals(1, list("shopCars").size());
		Activity car = start(ShopCar.class);
		waitFor(() -> rows(car, R.id.listView_record).getCount() == 1);
		View line = row(car, R.id.listView_record, 0);
		assertEquals("四人火锅套餐", text(line, R.id.goodsName));
		assertEquals("1", text(line, R.id.goodsNumber));
		TestApp.tap(((ListView) car.findViewById(R.id.listView_record)).getChildAt(1).findViewById(R.id.checkBox_select));
		assertEquals("198.00", text(car, R.id.price_sum));
		line.findViewById(R.id.num_plus).performClick();
		waitFor(() -> text(row(car, R.id.listView_record, 0), R.id.goodsNumber).equals("2"));
		assertEquals(2, list("shopCars").get(0).getAsJsonObject().get("Amount").getAsInt());
		assertEquals("0.00", text(car, R.id.price_sum)); // 重新加载后没有一行勾着
		((CheckBox) row(car, R.id.listView_record, 0).findViewById(R.id.checkBox_select)).setChecked(true);
		assertEquals("396.00", text(car, R.id.price_sum));
		car.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> car.findViewById(R.id.layout_noShopCar).getVisibility() == View.VISIBLE);
		assertEquals(0, list("shopCars").size());
	}

	@Test
	public void deletingOneOfTwoCartRowsClearsTheShownTotal() {
		click(goodsPage("4001", "3001"), R.id.btnAddCar, "已加入购物车");
		click(goodsPage("4004", "3003"), R.id.btnAddCar, "已加入购物车");
		Activity car = start(ShopCar.class);
		waitFor(() -> rows(car, R.id.listView_record).getCount() == 2);
		TestApp.tap(((ListView) car.findViewById(R.id.listView_record)).getChildAt(1).findViewById(R.id.checkBox_select));
		assertEquals("88.00", text(car, R.id.price_sum));
		car.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> list("shopCars").size() == 1 && rows(car, R.id.listView_record).getCount() == 1);
		assertEquals("0.00", text(car, R.id.price_sum));
	}

	@Test
	public void checkingOutTheChosenCartRowsPaysThemAllFromTheBalance() {
		click(goodsPage("4001", "3001"), R.id.btnAddCar, "已加入购物车");
		click(goodsPage("4004", "3003"), R.id.btnAddCar, "已加入购物车");
		Activity car = start(ShopCar.class);
		waitFor(() -> rows(car, R.id.listView_record).getCount() == 2);
		TestApp.tap(car.findViewById(R.id.ch_selectAll));
		assertEquals("156.00", text(car, R.id.price_sum));
		View box = ((ListView) car.findViewById(R.id.listView_record)).getChildAt(1).findViewById(R.id.checkBox_select);
		TestApp.tap(box);
		assertEquals("68.00", text(car, R.id.price_sum));
		TestApp.tap(box);
		TestApp.tap(car.findViewById(R.id.btnJiesuan));
		Activity pay = follow(car);
		assertEquals(PayOrder.class, pay.getClass());
		waitFor(() -> text(pay, R.id.price_sum).equals("￥156.00"));
		assertFalse(pay.findViewById(R.id.checkBox_huahua).isShown());
		assertEquals(0, list("shopCars").size());
		assertFalse(pay.findViewById(R.id.lv_password).isShown());
		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		((EditText) pay.findViewById(R.id.input_pay_password)).setText("112233");
		click(pay, R.id.btnPay, "支付成功");
		assertEquals(1124.50, balance("10001"), 0.001);
		for (int i = 0; i < 2; i++) {
			assertEquals("HasBeenPaid", list("orders").get(i).getAsJsonObject().get("Status").getAsString());
		}
	}

	@Test
	public void collectedGoodsAndShopsShowInTheCollection() {
		Activity page = goodsPage("4004", "3003");
		click(page, R.id.btnCollect, "收藏成功");
		Activity fav = start(CollectionActivity.class);
		waitFor(() -> rows(fav, R.id.listView_record).getCount() == 1);
		assertEquals("精剪造型", text(row(fav, R.id.listView_record, 0), R.id.simpleName));
		fav.findViewById(R.id.radio_shops).performClick();
		waitFor(() -> rows(fav, R.id.listView_shop).getCount() == 1);
		assertEquals("老街火锅", text(row(fav, R.id.listView_shop, 0), R.id.shopName));
		assertEquals(2, list("favorites").size());
	}

	@Test
	public void goodsSoldOutOffTheShelfShortOfStockOrShippedWithoutAnAddressAreNotOrdered() {
		click(goodsPage("4003", "3002"), R.id.btnBuyNow, "服务资源已售完");
		click(goodsPage("4005", "3001"), R.id.btnBuyNow, "服务资源已下架");
		Activity shipped = goodsPage("4002", "3002");
		shipped.findViewById(R.id.btnBuyNow).performClick();
		click(follow(shipped), R.id.btnSubmit, "请选择地址");
		TestApp.logIn(server, "10002");
		Activity page = goodsPage("4002", "3002");
		page.findViewById(R.id.btnBuyNow).performClick();
		Activity buy = follow(page);
		((EditText) buy.findViewById(R.id.goodsNumber)).setText("21");
		click(buy, R.id.btnSubmit, "库存不足，最多还能买20件");
		assertEquals(0, list("orders").size());
	}

	@Test
	public void withoutEnoughBalanceTheRightPasswordOrABalancePaymentTheOrderStaysUnpaid() {
		TestApp.logIn(server, "10002");
		Activity pay = payScreen("4001", "3001", "1");
		assertEquals("余额:58.00", text(pay, R.id.memberBalance));
		click(pay, R.id.btnSubmit, "请选择支付方式");
		((CheckBox) pay.findViewById(R.id.checkBox_huihui)).setChecked(true);
		((EditText) pay.findViewById(R.id.input_pay_password)).setText("445566");
		pay.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您的账户余额不足，是否立即充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		server.store.member("10002").addProperty("balance", 100.0);
		((EditText) pay.findViewById(R.id.input_pay_password)).setText("000000");
		click(pay, R.id.btnSubmit, "支付密码错误");
		((CheckBox) pay.findViewById(R.id.checkBox_weixin)).setChecked(true);
		click(pay, R.id.btnSubmit, "无法调起微信支付，请确认已安装微信");
		assertFalse(pay.isFinishing());
		assertEquals("ToBePaid", list("orders").get(0).getAsJsonObject().get("Status").getAsString());
		assertEquals(100.0, balance("10002"), 0.001);
		assertEquals(50, goods("4001").get("Stock").getAsInt());
	}

	@Test
	public void anUnpaidOrderCanBeCancelledFromTheOrderList() {
		payScreen("4004", "3003", "1");
		Activity orders = start(MyOrders.class);
		waitFor(() -> rows(orders, R.id.listView_record).getCount() == 1);
		View unpaid = row(orders, R.id.listView_record, 0);
		assertEquals("待付款", text(unpaid, R.id.is_use));
		unpaid.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> text(row(orders, R.id.listView_record, 0), R.id.is_use).equals("已取消"));
		assertEquals("HasBeenCanceled", list("orders").get(0).getAsJsonObject().get("Status").getAsString());
	}

	@Test
	public void aShopIsLikedAndAGoodsCollectedOnlyOnce() {
		Activity shops = start(MerchantActivity.class);
		waitFor(() -> rows(shops, R.id.listView).getCount() == 3);
		View top = row(shops, R.id.listView, 0);
		top.findViewById(R.id.btnPraise).performClick();
		waitFor(() -> list("merchantShops").get(0).getAsJsonObject().get("InterestedCount").getAsInt() == 9);
		ShadowToast.reset();
		top.findViewById(R.id.btnPraise).performClick();
		waitFor(() -> "您已经觉得这家店不错了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, list("merchantShops").get(0).getAsJsonObject().get("InterestedCount").getAsInt());

		Activity page = goodsPage("4001", "3001");
		click(page, R.id.btnCollect, "收藏成功");
		click(page, R.id.btnCollect, "您已经收藏过了");
		assertEquals(2, list("favorites").size());
	}

	@Test
	public void theCashBackIntroductionBuysTheGoodsItWasOpenedFrom() {
		Activity page = goodsPage("4001", "3001");
		page.findViewById(R.id.lv_backMoney).performClick();
		Activity intro = follow(page);
		assertEquals(BackMoneyIntro.class, intro.getClass());
		intro.findViewById(R.id.btnBuyNow).performClick();
		Activity buy = follow(intro);
		assertEquals(MerchantBuyNow.class, buy.getClass());
		assertEquals("双人下午茶套餐", text(buy, R.id.svcName));
		assertEquals(View.GONE, buy.findViewById(R.id.lv_address).getVisibility());
		buy.findViewById(R.id.btnSubmit).performClick();
		Activity pay = follow(buy);
		waitFor(() -> text(pay, R.id.memberBalance).equals("余额:1280.50"));
		JsonObject order = list("orders").get(0).getAsJsonObject();
		assertEquals("4001", order.get("ServiceID").getAsString());
		assertEquals("ToBePaid", order.get("Status").getAsString());
	}

	@Test
	public void aShopWithTwoServicesLetsTheMemberChooseWhomToChatWith() {
		list("merchantShops").get(1).getAsJsonObject().getAsJsonArray("ServiceMembers").add("10003");
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		EMChatManager.getInstance().login("10001", "888888", none);
		Activity chat = start(MctChatActivity.class, "merchantShopId", "3002", "infokey", "0");
		Activity services = follow(chat);
		assertEquals(CustomServiceList.class, services.getClass());
		assertTrue(chat.isFinishing());
		waitFor(() -> rows(services, R.id.listView_record).getCount() == 2);
		assertEquals("王芳", text(row(services, R.id.listView_record, 1), R.id.service_name));
		((ListView) services.findViewById(R.id.listView_record)).performItemClick(null, 2, 1);
		Activity withHer = follow(services);
		assertEquals("10003", withHer.getIntent().getStringExtra("userId"));
		((EditText) withHer.findViewById(R.id.mct_chat_edit)).setText("火锅店几点开门？");
		withHer.findViewById(R.id.mct_chat_send).performClick();
		waitFor(() -> ((ListView) withHer.findViewById(R.id.mct_chat_list)).getAdapter().getCount() == 1);
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().login("10003", "888888", none);
		EMMessage got = EMChatManager.getInstance().getConversation("10001").getLastMessage();
		assertEquals("火锅店几点开门？", ((TextMessageBody) got.getBody()).getMessage());
	}
}
