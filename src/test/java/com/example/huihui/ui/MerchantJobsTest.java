package com.example.huihui.ui;

import static com.example.huihui.TestApp.picture;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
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

	/** Waits for from to start cls (skipping other starts) and starts it as the system would. */
	private static Activity open(Activity from, Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(from).getNextStartedActivity()) != null) {
				if (cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** Picks a choice on a screen that from opened for a result, as that screen would hand it back. */
	private static void answer(Activity from, Class<?> cls, int code, String... extras) {
		Intent asked = TestApp.startedForResult(from, cls), back = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			back.putExtra(extras[i], extras[i + 1]);
		}
		shadowOf(from).receiveResult(asked, code, back);
	}

	private static Adapter rows(Activity a, int id) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	private static void pickItem(Activity a, int field, int item) {
		a.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void pickPicture(Activity a, int button, File picture) {
		a.findViewById(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	private JsonObject merchant(String id) {
		for (JsonElement e : server.store.root.getAsJsonArray("merchants")) {
			if (e.getAsJsonObject().get("MerchantID").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void aMemberAppliesInFourStepsAndTheMerchantIsListedAsProjecting() throws Exception {
		TestApp.logIn(server, "10002");
		Activity record = start(MerchantRecordActivity.class);
		waitFor(() -> record.findViewById(R.id.layout_nomerchant).getVisibility() == View.VISIBLE);
		record.findViewById(R.id.btnAdd).performClick();
		Activity agreement = open(record, MerchantAgreement.class);
		agreement.findViewById(R.id.btnVerify).performClick();
		assertEquals("请先阅读协议并选择同意本协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) agreement.findViewById(R.id.cbAgree)).setChecked(true);
		agreement.findViewById(R.id.btnVerify).performClick();

		Activity base = open(agreement, MerchantBaseInfo.class);
		waitFor(() -> true);
		base.findViewById(R.id.etMerchantType).performClick();
		answer(base, SelectCityActivity.class, Activity.RESULT_OK, "ClassName", "美食", "ClassID", "1");
		base.findViewById(R.id.etStyle).performClick();
		answer(base, SelectCityActivity.class, Activity.RESULT_OK, "ClassName", "火锅", "ClassID", "101");
		base.findViewById(R.id.etCity).performClick();
		answer(base, SelectOneCity.class, Activity.RESULT_OK, "CityName", "无锡", "CityId", "320200");
		type(base, R.id.etAllName, "阿明火锅店");
		type(base, R.id.etSimpleName, "阿明火锅");
		type(base, R.id.etPhone, "13800000002");
		type(base, R.id.etAbstract, "地道重庆火锅");
		base.findViewById(R.id.btnVerify).performClick();

		Activity business = open(base, BuisnessInfo.class);
		type(business, R.id.business_licence_number, "91320200MA1XYZ");
		type(business, R.id.legal_person, "李明");
		type(business, R.id.legal_person_number, "13800000002");
		type(business, R.id.authority_person, "李明");
		type(business, R.id.authority_email, "liming@example.com");
		business.findViewById(R.id.btnVerify).performClick();

		Activity account = open(business, ReceiveMoneyAccount.class);
		pickItem(account, R.id.account_type, 0);
		pickItem(account, R.id.bankName, 1);
		account.findViewById(R.id.bank_net).performClick();
		answer(account, SelectBankStationActivity.class, 100, "OrgName", "中国工商银行无锡中山路支行", "OrgValue", "102302000024");
		type(account, R.id.bank_UserName, "李明");
		type(account, R.id.bank_account, "6222020000000001");
		type(account, R.id.identification_cardNumber, "320202198811200011");
		account.findViewById(R.id.btnVerify).performClick();

		Activity pictures = open(account, MerchantPicture.class);
		File picture = picture("logo.png", 40, 30);
		pictures.findViewById(R.id.btnSuccess).performClick();
		assertEquals("请上传商户Logo", ShadowToast.getTextOfLatestToast());
		pickPicture(pictures, R.id.uploadLogo, picture);
		pickPicture(pictures, R.id.uploadBusiness, picture);
		// With both pictures shown, 完成 stands whole (at the size it asks for) in the window
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View done = pictures.findViewById(R.id.btnSuccess);
		Rect shown = new Rect();
		assertTrue(done.getGlobalVisibleRect(shown) && new Rect(0, 0, 320, 470).contains(shown));
		done.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(done.getMeasuredWidth() + "x" + done.getMeasuredHeight(), shown.width() + "x" + shown.height());
		done.performClick();
		toast("商户资料已保存，请在完善中提交审核");
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1);

		JsonObject m = merchant("2004");
		assertEquals("10002", m.get("MemberID").getAsString());
		assertEquals("Projecting", m.get("Status").getAsString());
		assertEquals("101", m.get("ClassID").getAsString());
		assertEquals("91320200MA1XYZ", m.get("BusinessLicense").getAsString());
		assertEquals("0102", m.get("BankCode").getAsString());
		assertEquals("102302000024", m.get("BranchCode").getAsString());
		assertArrayEquals(Files.readAllBytes(Paths.get(MerchantPicture.SD_CARD_IMAGE_L)), TestApp.served(server, m.get("Logo").getAsString()));
		View row = rows(record, R.id.listView_record).getView(0, null, record.findViewById(R.id.listView_record));
		assertEquals("阿明火锅店", text(row, R.id.mctName));
	}

	/** A copy of merchant 2001 (member 10001's) under another id, status and step, as an unfinished or returned application. */
	private JsonObject another(String id, String memberId, String status, int step) {
		JsonObject m = merchant("2001").deepCopy();
		m.addProperty("MerchantID", id);
		m.addProperty("MemberID", memberId);
		m.addProperty("AllName", "惠惠烘焙坊" + id);
		m.addProperty("Status", status);
		m.addProperty("Step", step);
		server.store.root.getAsJsonArray("merchants").add(m);
		return m;
	}

	private static Activity openRow(Activity list, int id, int position, Class<? extends Activity> cls) {
		((ListView) list.findViewById(id)).performItemClick(null, position + 1, 0);
		return open(list, cls);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits, as a user does, for the list's wait dialog to close, so that a row left from the tab before is not taken. */
	private void waitForRow(Activity list, String key, String value) {
		waitFor(() -> {
			Adapter a = rows(list, R.id.listView_record);
			return !ShadowDialog.getLatestDialog().isShowing() && a.getCount() == 1 && value.equals(((JSONObject) a.getItem(0)).optString(key));
		});
	}

	@Test
	public void merchantDetailSubmitsForAuditEditsDeletesAndChangesTheMenuModel() throws Exception {
		TestApp.logIn(server, "10001");
		another("2010", "10001", "Projecting", 4);
		another("2011", "10001", "Returned", 4);
		Activity record = start(MerchantRecordActivity.class);
		waitForRow(record, "MerchantID", "2010");
		Activity detail = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		assertEquals("惠惠烘焙坊2010", text(detail, R.id.etAllName));
		assertEquals("火锅", text(detail, R.id.etStyle));
		detail.findViewById(R.id.btnVerify).performClick();
		confirm();
		toast("已提交审核");
		assertTrue(detail.isFinishing());
		assertEquals("Processing", merchant("2010").get("Status").getAsString());

		((RadioButton) record.findViewById(R.id.radio_return)).setChecked(true);
		waitForRow(record, "MerchantID", "2011");
		detail = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		String[] values = { "91320200MA2ABC", "张惠", "hh@example.com", "公有账户", "中国建设银行", "中国建设银行无锡分行", "惠惠烘焙坊", "6217000000000002" };
		int[] ids = { R.id.business_licence_number, R.id.legal_person, R.id.authority_email, R.id.account_type, R.id.bankName, R.id.bank_net,
				R.id.bank_UserName, R.id.bank_account };
		for (int i = 0; i < ids.length; i++) {
			type(detail, ids[i], values[i]);
		}
		pickPicture(detail, R.id.uploadLogo, picture("newlogo.png", 64, 48));
		detail.findViewById(R.id.btnEdit).performClick();
		confirm();
		toast("商户信息已修改");
		assertEquals("Projecting", merchant("2011").get("Status").getAsString());
		assertArrayEquals(Files.readAllBytes(Paths.get(MerchantDetailActivity.SD_CARD_IMAGE_L)), TestApp.served(server, merchant("2011").get("Logo").getAsString()));
		assertEquals("91320200MA2ABC", merchant("2011").get("BusinessLicense").getAsString());
		assertEquals("3", merchant("2011").get("AccountCategory").getAsString());

		((RadioButton) record.findViewById(R.id.radio_perfection)).setChecked(true);
		waitForRow(record, "MerchantID", "2011");
		detail = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		// Edited again with a new logo, the row touched again (once the list has reloaded) opens with that logo
		pickPicture(detail, R.id.uploadLogo, picture("newlogo.png", 48, 64));
		ShadowToast.reset();
		detail.findViewById(R.id.btnEdit).performClick();
		confirm();
		toast("商户信息已修改");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		detail = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		assertEquals(server.baseUrl() + merchant("2011").get("Logo").getAsString(),
				new JSONObject(detail.getIntent().getStringExtra("merchant")).getString("Logo"));
		detail.findViewById(R.id.btnDelete).performClick();
		confirm();
		toast("商户已删除");
		assertNull(merchant("2011"));
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 0);

		((RadioButton) record.findViewById(R.id.radio_signed)).setChecked(true);
		waitForRow(record, "MerchantID", "2001");
		Activity signed = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		assertEquals("基础版", text(signed, R.id.mctModel));
		assertEquals(View.GONE, signed.findViewById(R.id.btnDelete).getVisibility());
		TestApp.tap(signed.findViewById(R.id.mctModel));
		// The model's popup, not the picture popup that an earlier step opened
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory) != null);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rootcategory))
				.performItemClick(null, 1, 1);
		toast("模板已更换");
		assertEquals("高级版(点单与订座)", text(signed, R.id.mctModel));
		assertEquals("2", merchant("2001").get("CloudMenuModelID").getAsString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSignedMerchantsDetailOpensAgainOnceItsLogoHasLoaded() throws Exception {
		TestApp.logIn(server, "10001");
		Activity record = start(MerchantRecordActivity.class);
		((RadioButton) record.findViewById(R.id.radio_signed)).setChecked(true);
		waitForRow(record, "MerchantID", "2001");
		for (int i = 0; i < 3; i++) {
			ImageView logo = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class).findViewById(R.id.uploadLogo);
			waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
			assertFalse(((BitmapDrawable) logo.getDrawable()).getBitmap().isRecycled());
		}
	}

	@Test
	public void anUnfinishedApplicationIsContinuedAndCannotBeSubmittedForAudit() throws Exception {
		TestApp.logIn(server, "10002");
		another("2012", "10002", "Projecting", 2);
		Activity base = start(MerchantBaseInfo.class);
		waitFor(() -> "惠惠烘焙坊2012".equals(text(base, R.id.etAllName)));
		assertEquals("美食", text(base, R.id.etMerchantType));
		assertEquals("无锡", text(base, R.id.etCity));
		type(base, R.id.etAllName, "阿明烘焙坊");
		base.findViewById(R.id.btnVerify).performClick();
		Activity business = open(base, BuisnessInfo.class);
		assertEquals("13800000001", text(business, R.id.legal_person_number));
		assertEquals("阿明烘焙坊", merchant("2012").get("AllName").getAsString());
		assertEquals(2, server.store.root.getAsJsonArray("merchants").size());

		Activity record = start(MerchantRecordActivity.class);
		waitForRow(record, "MerchantID", "2012");
		Activity detail = openRow(record, R.id.listView_record, 0, MerchantDetailActivity.class);
		detail.findViewById(R.id.btnVerify).performClick();
		confirm();
		toast("商户资料未填完，不能提交审核");
		assertEquals("Projecting", merchant("2012").get("Status").getAsString());
	}

	@Test
	public void anotherBankAfterABranchWasPickedAsksForABranchOfThatBank() throws Exception {
		TestApp.logIn(server, "10002");
		another("2012", "10002", "Projecting", 2);
		Activity account = start(ReceiveMoneyAccount.class, "registInfo", "{\"MerchantId\":\"2012\"}");
		type(account, R.id.bank_UserName, "李明");
		type(account, R.id.bank_account, "6222020000000001");
		type(account, R.id.identification_cardNumber, "320202198811200011");
		pickItem(account, R.id.account_type, 0);
		pickItem(account, R.id.bankName, 1);
		account.findViewById(R.id.bank_net).performClick();
		answer(account, SelectBankStationActivity.class, 100, "OrgName", "中国工商银行无锡中山路支行", "OrgValue", "102302000024");
		pickItem(account, R.id.bankName, 3);
		account.findViewById(R.id.btnVerify).performClick();
		toast("请输入银行网点");
		assertEquals(2, merchant("2012").get("Step").getAsInt());
	}

	private JsonObject shop(String id) {
		for (JsonElement e : server.store.root.getAsJsonArray("merchantShops")) {
			if (e.getAsJsonObject().get("MerchantShopId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void aMerchantAddsEditsAndDeletesAShop() throws Exception {
		TestApp.logIn(server, "10001");
		Activity shops = start(ShopRecordActivity.class, "merchantId", "2001", "status", "Contracted", "allName", "惠惠生活馆");
		waitForRow(shops, "MerchantShopId", "3001");
		shops.findViewById(R.id.add_shop).performClick();
		Activity add = open(shops, AddShop.class);
		assertEquals("惠惠生活馆", text(add, R.id.mctAllName));
		add.findViewById(R.id.city).performClick();
		answer(add, SelectOneCity.class, Activity.RESULT_OK, "CityName", "无锡", "CityId", "320200");
		add.findViewById(R.id.area).performClick();
		answer(add, SelectCityActivity.class, Activity.RESULT_OK, "CityName", "滨湖区", "CityId", "320211");
		add.findViewById(R.id.towns).performClick();
		answer(add, SelectCityActivity.class, Activity.RESULT_OK, "CityName", "万达商圈", "CityId", "32021101");
		type(add, R.id.shopName, "惠惠生活馆万达店");
		type(add, R.id.shopAddress, "无锡市滨湖区万达广场2楼");
		type(add, R.id.businessInfo, "10:00-22:00");
		type(add, R.id.advisoryTelephone, "051085000009");
		add.findViewById(R.id.btnSubmit).performClick();
		toast("门店已保存");
		waitFor(() -> rows(shops, R.id.listView_record).getCount() == 2);
		JsonObject added = shop("3004");
		assertEquals("2001", added.get("MerchantId").getAsString());
		assertEquals("32021101", added.get("DistrictId").getAsString());
		assertEquals(2, merchant("2001").getAsJsonArray("ShopList").size());

		Activity detail = openRow(shops, R.id.listView_record, 1, ShopDetailActivity.class);
		assertEquals("万达商圈", text(detail, R.id.towns));
		type(detail, R.id.businessInfo, "09:00-21:00");
		ShadowToast.reset();
		detail.findViewById(R.id.btnSubmit).performClick();
		confirm();
		toast("门店已保存");
		assertEquals("09:00-21:00", shop("3004").get("OpeningHours").getAsString());
		assertEquals("惠惠生活馆万达店", shop("3004").get("ShopName").getAsString());

		detail = openRow(shops, R.id.listView_record, 1, ShopDetailActivity.class);
		detail.findViewById(R.id.btnDelete).performClick();
		confirm();
		toast("门店已删除");
		waitFor(() -> rows(shops, R.id.listView_record).getCount() == 1);
		assertNull(shop("3004"));
		assertEquals(1, merchant("2001").getAsJsonArray("ShopList").size());
	}

	private static String merchantExtra(String merchantId, String followed) {
		return "{\"Merchantid\":\"" + merchantId + "\",\"Logo\":\"\",\"Allname\":\"惠惠生活馆\",\"Briefintro\":\"社区生活超市\",\"IsAttion\":\"" + followed + "\"}";
	}

	@Test
	public void aMemberFollowsAndUnfollowsAMerchant() throws Exception {
		TestApp.logIn(server, "10002");
		Activity detail = start(MerchantDetail.class, "merchant", merchantExtra("2001", "0"));
		assertEquals("关注", text(detail, R.id.btnAttention));
		detail.findViewById(R.id.btnAttention).performClick();
		toast("关注成功");
		assertEquals("取消关注", text(detail, R.id.btnAttention));
		assertEquals(1, server.store.root.getAsJsonArray("merchantAttentions").size());

		Activity stale = start(MerchantDetail.class, "merchant", merchantExtra("2001", "0"));
		stale.findViewById(R.id.btnAttention).performClick();
		toast("您已关注该商家");
		assertEquals("关注", text(stale, R.id.btnAttention));

		detail.findViewById(R.id.btnAttention).performClick();
		confirm();
		toast("已取消关注");
		assertEquals("关注", text(detail, R.id.btnAttention));
		assertEquals(0, server.store.root.getAsJsonArray("merchantAttentions").size());
	}

	/** Opens the service record's row at position for editing and goes on through its base info to its prices. */
	private static Activity editPrices(Activity record, int position) {
		((ListView) record.findViewById(R.id.listView_record)).performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity base = open(record, ServiceBaseInfo.class);
		base.findViewById(R.id.btnVerify).performClick();
		return open(base, ServicePriceSet.class);
	}

	/** The posters step of an edit, once its stored posters (and the add cell) all show. */
	private static Activity editPosters(Activity record, int position, int posters) {
		Activity price = editPrices(record, position);
		price.findViewById(R.id.btnVerify).performClick();
		Activity poster = open(price, ServicePosterActivity.class);
		waitFor(() -> ((GridView) poster.findViewById(R.id.noScrollgridview)).getChildCount() == posters + 1);
		return poster;
	}

	@Test
	public void aServiceInDevelopmentIsEditedSubmittedOrDeletedFromTheServiceRecord() throws Exception {
		TestApp.logIn(server, "10001");
		JsonArray services = server.store.root.getAsJsonArray("services");
		services.get(4).getAsJsonObject().addProperty("Status", "Projecting");
		Activity record = start(ServiceRecordActivity.class);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 2);
		View row = rows(record, R.id.listView_record).getView(0, null, record.findViewById(R.id.listView_record));
		assertEquals("会员生日蛋糕", text(row, R.id.svcName));
		// A seeded goods opens with its second-level class and its prices
		assertEquals("158", text(editPrices(record, 1), R.id.etPriceNow));
		editPosters(record, 1, 1);

		GridView grid = pickPicture(editPosters(record, 2, 1), 1);
		TestApp.tap(grid, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((Activity) grid.getContext()).findViewById(R.id.btnVerify).performClick();
		toast("商品已保存，请在开发中提交审核");
		JsonObject cookies = services.get(5).getAsJsonObject();
		JsonArray posters = cookies.getAsJsonArray("Posters");
		assertArrayEquals(TestApp.served(server, "/img/svc-4006.png"), TestApp.served(server, posters.get(0).getAsString()));
		assertEquals(posters.get(1).getAsString(), cookies.get("ServicePic").getAsString());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hotpot.png");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), TestApp.served(server, posters.get(1).getAsString()));
		// Edited again, both posters show; with the first deleted it sends the kept one, now first, as the cover
		GridView again = (GridView) editPosters(record, 2, 2).findViewById(R.id.noScrollgridview);
		TestApp.tap(again, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((Activity) again.getContext()).findViewById(R.id.btnVerify).performClick();
		waitFor(() -> cookies.getAsJsonArray("Posters").size() == 1);
		String kept = cookies.getAsJsonArray("Posters").get(0).getAsString();
		assertEquals(kept, cookies.get("ServicePic").getAsString());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), TestApp.served(server, kept));

		((ListView) record.findViewById(R.id.listView_record)).performItemClick(null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		toast("已提交审核");
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1);
		assertEquals("Auditing", cookies.get("Status").getAsString());

		((ListView) record.findViewById(R.id.listView_record)).performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		toast("商品已删除");
		waitFor(() -> record.findViewById(R.id.layout_noservice).getVisibility() == View.VISIBLE);
		assertEquals(5, services.size());

		((RadioButton) record.findViewById(R.id.radio_audit)).setChecked(true);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1);
		assertEquals("4006", ((JSONObject) rows(record, R.id.listView_record).getItem(0)).optString("ServiceID"));
	}

	@Test
	public void aCoverSetAgainAfterTheFirstPosterIsDeletedIsSent() throws Exception {
		TestApp.logIn(server, "10001");
		Activity record = start(ServiceRecordActivity.class);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1);
		Activity poster = editPosters(record, 1, 1);
		GridView grid = pickPicture(poster, 1);
		TestApp.tap(grid, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.tap(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> grid.getChildCount() == 2);
		TestApp.tap(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		poster.findViewById(R.id.btnVerify).performClick();
		toast("商品已保存，请在开发中提交审核");
		JsonObject cookies = server.store.root.getAsJsonArray("services").get(5).getAsJsonObject();
		assertEquals(1, cookies.getAsJsonArray("Posters").size());
		assertEquals(cookies.getAsJsonArray("Posters").get(0).getAsString(), cookies.get("ServicePic").getAsString());
	}

	private static void popupButton(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Touches the poster grid's add cell (at cell), picks a picture from the gallery and waits for it in the grid. */
	private static GridView pickPicture(Activity poster, int cell) throws Exception {
		File picture = picture("hotpot.png", 90, 56);
		GridView grid = (GridView) poster.findViewById(R.id.noScrollgridview);
		TestApp.tap(grid, cell);
		popupButton(R.id.item_popupwindows_Photo);
		ShadowActivity.IntentForResult pick = shadowOf(poster).getNextStartedActivityForResult();
		shadowOf(poster).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> grid.getChildCount() == cell + 2);
		return grid;
	}

	@Test
	public void aMerchantPublishesAServiceFromATemplateWithAPoster() throws Exception {
		TestApp.logIn(server, "10001");
		Activity record = start(ServiceRecordActivity.class);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1);
		record.findViewById(R.id.add_service).performClick();
		Activity base = open(record, ServiceBaseInfo.class);
		base.findViewById(R.id.etMerchant).performClick();
		Intent merchants = TestApp.startedForResult(base, SelectActivityType.class);
		assertTrue(merchants.getStringExtra("itemArray").contains("\"MerchantID\":\"2001\""));
		shadowOf(base).receiveResult(merchants, 100, new Intent().putExtra("MerchantName", "惠惠生活馆").putExtra("MerchantId", "2001").putExtra("IsSpecial", "0"));
		base.findViewById(R.id.etShop).performClick();
		answer(base, SelectShop.class, 100, "ShopName", "惠惠生活馆中山路店", "ShopId", "3001");
		base.findViewById(R.id.etSvcFirstType).performClick();
		answer(base, SelectCityActivity.class, Activity.RESULT_OK, "ClassName", "美食", "ClassID", "1");
		popupButton(R.id.item_popupwindows_camera);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		waitFor(() -> "双人美食套餐".equals(text(base, R.id.etAllName)));
		assertEquals("需提前预约", text(base, R.id.etExplain));
		base.findViewById(R.id.etSvcSecondType).performClick();
		answer(base, SelectCityActivity.class, Activity.RESULT_OK, "ClassName", "火锅", "ClassID", "101");
		type(base, R.id.etAllName, "双人火锅套餐");
		base.findViewById(R.id.btnVerify).performClick();

		Activity price = open(base, ServicePriceSet.class);
		assertEquals("不支持全返付活动", text(price, R.id.txtSeedActivity));
		assertTrue(price.findViewById(R.id.seed_button).getParent() == price.findViewById(R.id.txtSeedActivity).getParent());
		type(price, R.id.etUnderDate, "2027-06-30");
		type(price, R.id.etPriceOld, "128");
		type(price, R.id.etPriceNow, "98");
		type(price, R.id.etBackRate, "5");
		type(price, R.id.etVaildDateS, "2027-01-01");
		type(price, R.id.etVaildDateE, "2027-06-30");
		type(price, R.id.etNumber, "40");
		price.findViewById(R.id.btnVerify).performClick();

		Activity poster = open(price, ServicePosterActivity.class);
		assertEquals(View.GONE, poster.findViewById(R.id.btnUnder).getVisibility());
		poster.findViewById(R.id.btnVerify).performClick();
		assertEquals("请先上传图片", ShadowToast.getTextOfLatestToast());
		GridView grid = pickPicture(poster, 0);
		TestApp.tap(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		poster.findViewById(R.id.btnVerify).performClick();
		toast("商品已保存，请在开发中提交审核");
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 2);

		JsonObject svc = server.store.root.getAsJsonArray("services").get(6).getAsJsonObject();
		assertEquals("4007", svc.get("ServiceId").getAsString());
		assertEquals("双人火锅套餐", svc.get("ServiceName").getAsString());
		assertEquals("3001", svc.get("MerchantShopId").getAsString());
		assertEquals("101", svc.get("CategoryId").getAsString());
		assertEquals(98.0, svc.get("Price").getAsDouble(), 0.001);
		assertEquals(40, svc.get("Stock").getAsInt());
		assertEquals("Projecting", svc.get("Status").getAsString());
		assertEquals(svc.getAsJsonArray("Posters").get(0), svc.get("ServicePic"));
	}

	/** Clicks the row of the service record that shows serviceId. */
	private static Activity openService(Activity record, String serviceId) {
		Adapter a = rows(record, R.id.listView_record);
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < a.getCount(); i++) {
				if (serviceId.equals(((JSONObject) a.getItem(i)).optString("ServiceID"))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return openRow(record, R.id.listView_record, at[0], ServiceBaseInfo.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aServiceInAuditIsPassedOnSaleAndThenTakenDown() throws Exception {
		TestApp.logIn(server, "10001");
		JsonObject svc = server.store.root.getAsJsonArray("services").get(5).getAsJsonObject();
		svc.addProperty("Status", "Auditing");
		Activity record = start(ServiceRecordActivity.class);
		waitFor(() -> record.findViewById(R.id.layout_noservice).getVisibility() == View.VISIBLE);
		((RadioButton) record.findViewById(R.id.radio_audit)).setChecked(true);
		Activity audit = openService(record, "4006");
		assertEquals("手工曲奇礼盒", text(audit, R.id.etAllName));
		audit.findViewById(R.id.btnModel).performClick();
		popupButton(R.id.item_popupwindows_Photo);
		toast("审核通过，商品已上架");
		assertEquals("OnSale", svc.get("Status").getAsString());

		TestApp.tap(record.findViewById(R.id.radio_sales));
		waitFor(() -> rows(record, R.id.listView_record).getCount() > 1); // 已上架的列表取代了审核中的那一行
		Activity detail = openService(record, "4006");
		detail.findViewById(R.id.btnVerify).performClick();
		Activity price = open(detail, ServicePriceSet.class);
		assertEquals("30", text(price, R.id.etNumber));
		price.findViewById(R.id.btnVerify).performClick();
		Activity poster = open(price, ServicePosterActivity.class);
		assertEquals(View.VISIBLE, poster.findViewById(R.id.btnUnder).getVisibility());
		poster.findViewById(R.id.btnUnder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		toast("商品已下架");
		assertEquals("OffShelf", svc.get("Status").getAsString());
	}

	@Test
	public void anActivityTakesASignedMerchantAndFillsInFromATemplate() throws Exception {
		TestApp.logIn(server, "10001");
		Activity act = start(ActivityBaseInfo.class);
		act.findViewById(R.id.etMerchant).performClick();
		Intent merchants = TestApp.startedForResult(act, SelectActivityType.class);
		assertTrue(merchants.getStringExtra("itemArray").contains("\"MerchantId\":\"2001\""));
		shadowOf(act).receiveResult(merchants, 100, new Intent().putExtra("MerchantName", "惠惠生活馆").putExtra("MerchantId", "2001"));
		act.findViewById(R.id.etActFirstType).performClick();
		answer(act, SelectCityActivity.class, Activity.RESULT_OK, "ClassName", "美食", "ClassID", "1");
		act.findViewById(R.id.etActModel).performClick();
		confirm();
		Intent models = TestApp.startedForResult(act, SelectActivityType.class);
		assertTrue(models.getStringExtra("itemArray").contains("美食节活动模板"));
		shadowOf(act).receiveResult(models, 100, new Intent().putExtra("ModelName", "美食节活动模板").putExtra("ModelId", "2"));
		waitFor(() -> "周末美食节".equals(text(act, R.id.etActName)));
		assertEquals("周末全场八折", text(act, R.id.etActArrange));

		TestApp.logIn(server, "10002");
		Activity other = start(ActivityBaseInfo.class);
		other.findViewById(R.id.etMerchant).performClick();
		toast("您还没有签约的商户");
	}

	/** The class name of the screen from starts next (waits for it). */
	private static String next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMerchantCentreOpensEachEntryAndSendsANonMerchantToApply() throws Exception {
		TestApp.logIn(server, "10001");
		Activity share = start(MyShareActivity.class);
		int[] entries = { R.id.lv_myMct, R.id.lv_myUser, R.id.lv_Agency, R.id.lv_myTicket, R.id.lv_myVIPCard };
		Class<?>[] screens = { MerchantRecordActivity.class, MyUsers.class, ActivityAgency.class, MyPublishTicketList.class, MyCardPublishList.class };
		for (int i = 0; i < entries.length; i++) {
			share.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), next(share));
		}
		share.findViewById(R.id.lv_mySvc).performClick();
		popupButton(R.id.btnCity);
		assertEquals(ServiceRecordActivity.class.getName(), next(share));
		share.findViewById(R.id.lv_myTool).performClick();
		Activity tool = open(share, MyToolActivity.class);
		tool.findViewById(R.id.lv_myAdvert).performClick();
		assertEquals(MyAdvertList.class.getName(), next(tool));
		tool.findViewById(R.id.lv_customService).performClick();
		assertEquals(MyCustomServiceList.class.getName(), next(tool));

		TestApp.logIn(server, "10002");
		Activity other = start(MyShareActivity.class);
		other.findViewById(R.id.lv_myTool).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) instanceof TextView
				&& "您还不是商户，请先入驻".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		assertEquals(MerchantRecordActivity.class.getName(), next(other));
	}

	@Test
	public void aServiceOnSaleIsCopiedAsANewOneInDevelopment() throws Exception {
		TestApp.logIn(server, "10001");
		Activity record = start(ServiceRecordActivity.class);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 1); // 商家信息到了才选开发中，之后再换到销售中
		((RadioButton) record.findViewById(R.id.radio_sales)).setChecked(true);
		Activity detail = openService(record, "4001");
		assertEquals("复制", text(detail, R.id.btnModel));
		detail.findViewById(R.id.btnModel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		toast("已复制为开发中的商品");
		JsonObject copy = server.store.find("services", "ServiceId", "4007");
		assertEquals("双人下午茶套餐|Projecting", copy.get("ServiceName").getAsString() + "|" + copy.get("Status").getAsString());
		((RadioButton) record.findViewById(R.id.radio_development)).setChecked(true);
		waitFor(() -> rows(record, R.id.listView_record).getCount() == 2);
	}
}
