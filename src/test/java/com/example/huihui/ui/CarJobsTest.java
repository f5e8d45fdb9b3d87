package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.redhorse.AddVehicleActivity;
import com.example.huihui.redhorse.CarBrandActivity;
import com.example.huihui.redhorse.CarDialog;
import com.example.huihui.redhorse.MaintenanceActivity;
import com.example.huihui.redhorse.OilSubsidyActivity;
import com.example.huihui.redhorse.ReplacementVehicleActivity;
import com.example.huihui.redhorse.SubsidyApplicationActivity;
import com.example.huihui.redhorse.VehicleManagementActivity;
import com.example.huihui.server.HuiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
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

	/** 列表每一行画出来后的全部文字 */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			texts(a.getView(i, null, list), b);
			b.append('\n');
		}
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	private JsonObject car(String no) {
		for (JsonElement e : server.store.root.getAsJsonArray("cars")) {
			if (e.getAsJsonObject().get("carNo").getAsString().equals(no)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}


	/** 从车品牌页选品牌再选车型，结果交回添加车辆页 */
	private void pickBrand(AddVehicleActivity add, String brand, int model) {
		add.findViewById(R.id.add_car_brand).performClick();
		Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, asked).setup().get();
		ListView list = brands.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains(brand));
		String[] names = rows(list).split("\n");
		int i = 0;
		while (!names[i].contains(brand)) {
			i++;
		}
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CarDialog);
		Dialog models = ShadowDialog.getLatestDialog();
		((ListView) models.findViewById(R.id.listView)).performItemClick(null, model, 0);
		assertTrue(brands.isFinishing());
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
	}

	/** 添加车辆页上点品牌打开的品牌页 */
	private static CarBrandActivity brandScreen() {
		AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
		TestApp.tap(add.findViewById(R.id.add_car_brand));
		return Robolectric.buildActivity(CarBrandActivity.class, TestApp.startedForResult(add, CarBrandActivity.class)).setup().get();
	}

	@Test
	public void aLetterTouchedOnTheBrandBarBringsItsFirstBrandToTheTop() {
		for (String name : "奥迪 宝马 丰田 广汽 哈弗 红旗 吉利 凯迪拉克 雷克萨斯 马自达 哪吒 纳智捷 讴歌 奇瑞 日产 斯柯达 特斯拉 五菱 现代 一汽".split(" ")) {
			JsonObject brand = new JsonObject();
			brand.addProperty("CheID", "9" + name.hashCode());
			brand.addProperty("ParentID", "0");
			brand.addProperty("Name", name);
			brand.addProperty("ImageSrc", "/img/brand.png");
			server.store.root.getAsJsonArray("carModels").add(brand);
		}
		CarBrandActivity brands = brandScreen();
		ListView list = brands.findViewById(R.id.listView);
		waitFor(() -> rows(list).contains("一汽"));
		TestApp.tap(brands.findViewById(R.id.sidrbar)); // 字母条正中是 N
		assertEquals("N|哪吒|", TestApp.texts(list.getChildAt(0)));
	}

	@Test
	public void aLevelWithNoBrandsShowsNoLetterBar() {
		server.store.root.add("carModels", new JsonArray());
		CarBrandActivity brands = brandScreen();
		toast("没有找到车型");
		assertFalse(brands.findViewById(R.id.sidrbar).isShown());
	}

	private void fill(AddVehicleActivity add, String no) {
		((EditText) add.findViewById(R.id.add_car_no)).setText(no);
		((EditText) add.findViewById(R.id.add_car_vin)).setText("LFV2A21K0C4000002");
		((TextView) add.findViewById(R.id.add_car_buytime)).setText("2024-03-01");
		((EditText) add.findViewById(R.id.add_car_payment)).setText("150000");
		((EditText) add.findViewById(R.id.add_car_mileage)).setText("1200");
		add.findViewById(R.id.add_car_submit).performClick();
	}

	@Test
	public void addingACarPutsItInTheListUnderReview() {
		ActivityController<VehicleManagementActivity> c = Robolectric.buildActivity(VehicleManagementActivity.class).setup();
		VehicleManagementActivity cars = c.get();
		ListView list = cars.findViewById(R.id.listView_record);
		waitFor(() -> rows(list).contains("苏B12345"));
		cars.findViewById(R.id.add_car).performClick();
		AddVehicleActivity add = (AddVehicleActivity) follow(cars);
		pickBrand(add, "大众", 1);
		assertEquals("大众 速腾", ((TextView) add.findViewById(R.id.add_car_brand)).getText().toString());
		fill(add, "苏B66888");
		waitFor(add::isFinishing);
		assertEquals("添加成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject car = car("苏B66888");
		assertEquals("102", car.get("CheID").getAsString());
		assertEquals("大众 速腾", car.get("BrandName").getAsString());
		assertEquals("审核中", car.get("CarStatus").getAsString());
		assertEquals("0", car.get("DefaultCar").getAsString());
		c.pause().resume();
		waitFor(() -> rows(list).contains("苏B66888"));
		assertTrue(rows(list).contains("大众 速腾"));
	}

	@Test
	public void aCarNeedsABrandAndAPlateNotYetListed() {
		AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
		fill(add, "苏B88888");
		assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());
		pickBrand(add, "本田", 0);
		fill(add, "苏b12345");
		toast("该车牌号已登记");
		assertFalse(add.isFinishing());
		assertEquals(1, server.store.root.getAsJsonArray("cars").size());
	}

	private Intent forCar(Class<?> screen, String carId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("carname", "大众 朗逸").putExtra("caricon", "/img/car-vw.png")
				.putExtra("carid", carId);
	}

	@Test
	public void anOilSubsidyApplicationIsStoredAndListed() {
		ActivityController<OilSubsidyActivity> c = Robolectric.buildActivity(OilSubsidyActivity.class, forCar(OilSubsidyActivity.class, "5001"))
				.setup();
		OilSubsidyActivity oil = c.get();
		ListView list = oil.findViewById(R.id.listView_record);
		waitFor(() -> rows(list).contains("200.00元"));
		oil.findViewById(R.id.apply).performClick();
		Activity apply = follow(oil);
		assertEquals(SubsidyApplicationActivity.class, apply.getClass());
		assertEquals("加油补助申请", ((TextView) apply.findViewById(R.id.txtTitle)).getText().toString());
		((EditText) apply.findViewById(R.id.subsidy_amount)).setText("150");
		apply.findViewById(R.id.subsidy_apply).performClick();
		waitFor(apply::isFinishing);
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject last = server.store.root.getAsJsonArray("subsidies").get(1).getAsJsonObject();
		assertEquals("5001", last.get("CarID").getAsString());
		assertEquals("0", last.get("Type").getAsString());
		assertEquals("150.00", last.get("Amount").getAsString());
		c.pause().resume();
		waitFor(() -> rows(list).contains("150.00元"));
		assertTrue(rows(list).indexOf("150.00元") < rows(list).indexOf("200.00元"));
	}

	@Test
	public void aRepairSubsidyNeedsAnItemAndAnApprovedCar() {
		Intent repair = forCar(MaintenanceActivity.class, "5001").putExtra("title", "3");
		MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class, repair).setup().get();
		screen.findViewById(R.id.apply).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("repair", next.getStringExtra("type"));
		SubsidyApplicationActivity apply = Robolectric.buildActivity(SubsidyApplicationActivity.class, next).setup().get();
		((EditText) apply.findViewById(R.id.subsidy_amount)).setText("300");
		apply.findViewById(R.id.subsidy_apply).performClick();
		assertEquals("请输入服务项目", ShadowToast.getTextOfLatestToast());
		JsonObject pending = car("苏B12345").deepCopy();
		pending.addProperty("ID", "5002");
		pending.addProperty("carNo", "苏B00001");
		pending.addProperty("CarStatus", "审核中");
		server.store.root.getAsJsonArray("cars").add(pending);
		next.putExtra("carid", "5002");
		apply = Robolectric.buildActivity(SubsidyApplicationActivity.class, next).setup().get();
		((EditText) apply.findViewById(R.id.subsidy_amount)).setText("300");
		((EditText) apply.findViewById(R.id.subsidy_item)).setText("更换刹车片");
		apply.findViewById(R.id.subsidy_apply).performClick();
		toast("车辆审核通过后才能申请补助");
		assertFalse(apply.isFinishing());
		assertEquals(1, server.store.root.getAsJsonArray("subsidies").size());
	}

	@Test
	public void aLoneDecimalPointIsNoSubsidyAmount() {
		Intent oil = forCar(SubsidyApplicationActivity.class, "5001").putExtra("type", "oil");
		SubsidyApplicationActivity apply = Robolectric.buildActivity(SubsidyApplicationActivity.class, oil).setup().get();
		((EditText) apply.findViewById(R.id.subsidy_amount)).setText(".");
		apply.findViewById(R.id.subsidy_apply).performClick();
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
	}

	/** 手指在 v 的正中按下又抬起：由窗口把这次触摸分给那里的视图，同用户点屏幕一样 */
	private static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tappingACarsRadioMakesItTheDefaultCar() {
		JsonObject second = car("苏B12345").deepCopy();
		second.addProperty("ID", "5002");
		second.addProperty("carNo", "苏B66888");
		second.addProperty("DefaultCar", "0");
		server.store.root.getAsJsonArray("cars").add(second);
		VehicleManagementActivity cars = Robolectric.buildActivity(VehicleManagementActivity.class).setup().get();
		ListView list = cars.findViewById(R.id.listView_record);
		waitFor(() -> rows(list).contains("苏B66888") && list.getChildCount() > list.getHeaderViewsCount() + 1);
		assertTrue(rows(list).split("\n")[1].contains("选为默认"));
		tap(list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.check_box));
		waitFor(() -> "1".equals(car("苏B66888").get("DefaultCar").getAsString()));
		assertEquals("0", car("苏B12345").get("DefaultCar").getAsString());
		waitFor(() -> rows(list).split("\n")[1].contains("默认车辆"));
		assertTrue(rows(list).split("\n")[0].contains("选为默认"));
	}

	@Test
	public void anotherCarIsChosenForAMaintenanceSubsidy() {
		JsonObject second = car("苏B12345").deepCopy();
		second.addProperty("ID", "5003");
		second.addProperty("carNo", "苏B66888");
		second.addProperty("BrandName", "大众 速腾");
		second.addProperty("DefaultCar", "0");
		server.store.root.getAsJsonArray("cars").add(second);
		Intent upkeep = forCar(MaintenanceActivity.class, "5001").putExtra("title", "2");
		MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class, upkeep).setup().get();
		screen.findViewById(R.id.car_huan).performClick();
		Intent asked = TestApp.startedForResult(screen, ReplacementVehicleActivity.class);
		Activity cars = Robolectric.buildActivity(ReplacementVehicleActivity.class, asked).setup().get();
		ListView list = cars.findViewById(R.id.listView_record);
		waitFor(() -> rows(list).contains("苏B66888"));
		String[] shown = rows(list).split("\n");
		int i = shown[0].contains("苏B66888") ? 0 : 1;
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		assertTrue(cars.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
		assertEquals("大众 速腾", TestApp.text(screen, R.id.carname));
		screen.findViewById(R.id.apply).performClick();
		SubsidyApplicationActivity apply = Robolectric.buildActivity(SubsidyApplicationActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		((EditText) apply.findViewById(R.id.subsidy_amount)).setText("260");
		((EditText) apply.findViewById(R.id.subsidy_item)).setText("更换机油");
		apply.findViewById(R.id.subsidy_apply).performClick();
		waitFor(apply::isFinishing);
		JsonObject last = server.store.root.getAsJsonArray("subsidies").get(1).getAsJsonObject();
		assertEquals("5003|1|260.00", last.get("CarID").getAsString() + "|" + last.get("Type").getAsString() + "|" + last.get("Amount").getAsString());
	}
}
