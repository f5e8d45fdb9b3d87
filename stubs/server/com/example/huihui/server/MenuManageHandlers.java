package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 云菜单的其余接口：商户管理餐位包厢、类别和菜品、点餐优惠设置；会员的收货地址、外卖配送时间、
 * 用会员卡付款、下单结果、意见、评价、退款、确认收货；门店的评分和详情、点餐门店列表。
 * 餐位在 seats，收货地址在 menuAddresses，评价在 menuScores，意见在 menuAdvices。会员自己的活动与聚会见 ActivityManageHandlers。
 */
class MenuManageHandlers {
	private final Store s;
	private final MenuHandlers menu;

	MenuManageHandlers(Store s) {
		this.s = s;
		this.menu = new MenuHandlers(s);
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/SeatList.ashx", this::seats);
		r.put("/HuiHuiApple/AddSeat.ashx", p -> saveSeat(p, null));
		r.put("/HuiHuiApple/EditSeat.ashx", p -> saveSeat(p, seat(p)));
		r.put("/HuiHuiApple/DeleteSeat.ashx", this::deleteSeat);
		r.put("/HuiHuiApple/EditCloudMenuClass.ashx", this::editClass);
		r.put("/HuiHuiApple/DeleteCloudMenuClass.ashx", this::deleteClass);
		r.put("/HuiHuiApple/DeleteCloudMenu.ashx", this::deleteMenu);
		r.put("/HuiHuiApple/EditCloudMenu_4.ashx", this::editMenu);
		r.put("/HuiHuiApple/GetMerchantMLJ.ashx", this::settings);
		r.put("/HuiHuiApple/SetCloudMenuActivity_2.ashx", this::setSettings);
		r.put("/HuiHuiApple/CloudMenuAddressList.ashx", p -> list("AddressList", s.addresses(s.member(p.get("memberid")))));
		r.put("/HuiHuiApple/CloudMenuAddress.ashx", this::saveAddress);
		r.put("/HuiHuiApple/DeleteCloudMenuAddress.ashx", this::deleteAddress);
		r.put("/app/CloudMenuPeiSongTime.ashx", this::peiSongTime);
		r.put("/HuiHuiApple/CloudMenuOrderPay_2.ashx", this::payByCard);
		r.put("/HuiHuiApple/SuccessOrderMsg.ashx", p -> orderMsg(order(p, "0", "1", "2", "3", "5", "6", "7", "8")));
		r.put("/HuiHuiApple/AddCloudMenuAdvice.ashx", this::advice);
		r.put("/HuiHuiApple/AddCloudMenuScore.ashx", this::score);
		r.put("/HuiHuiApple/ApplyCloudMenuRefund.ashx", this::refund);
		r.put("/HuiHuiApple/ConfirmReceiving.ashx", this::receive);
		r.put("/HuiHuiApple/GetMerchantShopScore.ashx", this::shopScores);
		r.put("/api/GetMerchantShopInfo.ashx", p -> shopInfo(p, menu.shop(p.get("MerchantShopID"))));
		r.put("/HuiHuiApple/GetMerchantShopCloudMenuList.ashx", this::shops);
		new ActivityManageHandlers(s).register(r);
	}

	/** memberid, merchantShopId → SeatList[{SeatId, SeatName}]：自己门店的餐位包厢 */
	private JsonObject seats(Map<String, String> p) {
		String shopId = myShop(p);
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("seats")) {
			if (Store.str(e.getAsJsonObject(), "MerchantShopID").equals(shopId)) {
				list.add(s.out(e));
			}
		}
		return list("SeatList", list);
	}

	/** memberid, seatName, merchantShopId（改名时另有 seatId）→ 新增或改名，同店不能重名 */
	private JsonObject saveSeat(Map<String, String> p, JsonObject seat) {
		String shopId = myShop(p), name = p.getOrDefault("seatName", "").trim();
		if (name.isEmpty()) {
			throw new Store.Fail("请输入座位包厢名称");
		}
		for (JsonElement e : s.list("seats")) {
			JsonObject o = e.getAsJsonObject();
			if (o != seat && Store.str(o, "MerchantShopID").equals(shopId) && Store.str(o, "SeatName").equals(name)) {
				throw new Store.Fail("已有同名的座位包厢");
			}
		}
		if (seat == null) {
			seat = new JsonObject();
			seat.addProperty("SeatId", next(s, "seats", "SeatId", 701));
			seat.addProperty("MerchantShopID", shopId);
			s.list("seats").add(seat);
		}
		seat.addProperty("SeatName", name);
		return done(p.containsKey("seatId") ? "修改成功" : "添加成功");
	}

	/** memberid, seatId → 删掉自己门店的这个餐位 */
	private JsonObject deleteSeat(Map<String, String> p) {
		s.list("seats").remove(seat(p));
		return done("删除成功");
	}

	private JsonObject seat(Map<String, String> p) {
		JsonObject seat = s.find("seats", "SeatId", p.getOrDefault("seatId", ""));
		if (seat == null || owner(Store.str(seat, "MerchantShopID")) != s.member(p.get("memberid"))) {
			throw new Store.Fail("座位包厢不存在");
		}
		return seat;
	}

	/** 门店 merchantShopId 须是 memberid 管理的商户的 */
	private String myShop(Map<String, String> p) {
		String shopId = p.getOrDefault("merchantShopId", "");
		if (owner(shopId) != s.member(p.get("memberid"))) {
			throw new Store.Fail("您不是该门店的管理员");
		}
		return shopId;
	}

	/** 门店所属商户的管理员，没有时为 null */
	private JsonObject owner(String shopId) {
		for (JsonElement e : s.list("merchants")) {
			for (JsonElement sh : e.getAsJsonObject().getAsJsonArray("ShopList")) {
				if (Store.str(sh.getAsJsonObject(), "MctShopID").equals(shopId)) {
					return s.find("members", "memberId", Store.str(e.getAsJsonObject(), "MemberID"));
				}
			}
		}
		return null;
	}

	/** memberid, menuClassName, cloudMenuClassId → 类别改名，同商户不能重名 */
	private JsonObject editClass(Map<String, String> p) {
		JsonObject c = menu.myClass(p.get("memberid"), p.get("cloudMenuClassId"));
		String name = p.getOrDefault("menuClassName", "").trim();
		if (name.isEmpty()) {
			throw new Store.Fail("请输入类别名称");
		}
		for (JsonElement e : s.list("menuClasses")) {
			JsonObject o = e.getAsJsonObject();
			if (o != c && Store.str(o, "MerchantID").equals(Store.str(c, "MerchantID")) && Store.str(o, "MenuClassName").equals(name)) {
				throw new Store.Fail("已有同名的类别");
			}
		}
		c.addProperty("MenuClassName", name);
		return done("修改成功");
	}

	/** memberid, merchantId, cloudMenuClassID → 删掉没有菜品的类别 */
	private JsonObject deleteClass(Map<String, String> p) {
		JsonObject c = menu.myClass(p.get("memberid"), p.get("cloudMenuClassID"));
		if (s.find("menus", "CloudMenuClassID", Store.str(c, "CloudMenuClassID")) != null) {
			throw new Store.Fail("该类别下还有菜品，请先删除菜品");
		}
		s.list("menuClasses").remove(c);
		return done("删除成功");
	}

	/** memberid, cloudMenuId → 删掉自己商户的菜品 */
	private JsonObject deleteMenu(Map<String, String> p) {
		JsonObject d = myMenu(p.get("memberid"), p.get("cloudMenuId"));
		s.list("menus").remove(d);
		return done("删除成功");
	}

	/** memberId, cloudMenuID, 其余同 AddCloudMenu_4, isChange（1 换了图片）→ 改菜品；没换图片时图片和可用份数以外的都照新的，没送来的佣金等级留着原来的比例 */
	private JsonObject editMenu(Map<String, String> p) {
		JsonObject old = myMenu(p.get("memberId"), p.get("cloudMenuID"));
		JsonObject d = menu.dish(p, s.find("menuClasses", "CloudMenuClassID", Store.str(old, "CloudMenuClassID")), Store.str(old, "CloudMenuID"));
		if (!"1".equals(p.get("isChange")) || p.getOrDefault("menuImage", "").isEmpty()) {
			d.add("MenuImageS", old.get("MenuImageS"));
			d.add("MenuImage", old.get("MenuImage"));
		}
		d.add("YongJinigLevelList", MenuHandlers.byLevel(old.getAsJsonArray("YongJinigLevelList"), d.getAsJsonArray("YongJinigLevelList")));
		for (Map.Entry<String, JsonElement> e : d.entrySet()) {
			old.add(e.getKey(), e.getValue());
		}
		return done("修改成功");
	}

	private JsonObject myMenu(String memberId, String menuId) {
		JsonObject d = s.find("menus", "CloudMenuID", menuId == null ? "" : menuId);
		if (d == null) {
			throw new Store.Fail("菜品不存在");
		}
		menu.myClass(memberId, Store.str(d, "CloudMenuClassID"));
		return d;
	}

	/** MemberID → 自己商户（第一家门店）的点餐设置，满减以 Man/Jian 回 */
	private JsonObject settings(Map<String, String> p) {
		JsonObject shop = myMenuShops(p).get(0), out = Store.ok();
		for (String k : new String[] { "ModelType", "IsZCWaiMai", "QsPrice", "PsPrice", "PsMinutes", "IsZCFirstBuy", "FirstBuyYHPrice", "IsZCHowMuchLess",
				"IsZCMLZ", "ManPrice", "ZengPin", "IsZCNotice", "Notice" }) {
			out.addProperty(k, Store.str(shop, k));
		}
		out.addProperty("Man", Store.str(shop, "MoreThanPrice"));
		out.addProperty("Jian", Store.str(shop, "MinuesPrice"));
		return out;
	}

	/** MemberID, IsZCHowMuchLess, MoreThanPrice, MinuesPrice, IsZCWaiMai, QsPrice, PsPrice, PsMinutes, IsZCFirstBuy, FirstBuyYHPrice, IsZCMLZ, ManPrice, ZengPin, IsZCNotice, Notice → 存入自己商户每家门店 */
	private JsonObject setSettings(Map<String, String> p) {
		List<JsonObject> shops = myMenuShops(p);
		if ("1".equals(p.get("IsZCHowMuchLess")) && num(p.get("MinuesPrice")) >= num(p.get("MoreThanPrice"))) {
			throw new Store.Fail("立减金额须小于消费金额");
		}
		for (JsonObject shop : shops) {
			for (String k : new String[] { "IsZCHowMuchLess", "MoreThanPrice", "MinuesPrice", "IsZCWaiMai", "QsPrice", "PsPrice", "PsMinutes", "IsZCFirstBuy",
					"FirstBuyYHPrice", "IsZCMLZ", "ManPrice", "ZengPin", "IsZCNotice", "Notice" }) {
				if (p.containsKey(k)) {
					shop.addProperty(k, p.get(k).trim());
				}
			}
		}
		return done("设置成功");
	}

	private List<JsonObject> myMenuShops(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("MemberID")), "memberId");
		List<JsonObject> shops = new ArrayList<>();
		for (JsonElement e : s.list("menuShops")) {
			JsonObject mct = s.find("merchants", "MerchantID", Store.str(e.getAsJsonObject(), "MerchantID"));
			if (mct != null && Store.str(mct, "MemberID").equals(memberId)) {
				shops.add(e.getAsJsonObject());
			}
		}
		if (shops.isEmpty()) {
			throw new Store.Fail("您的商户还未开通云菜单");
		}
		return shops;
	}

	/** MemberID, Address, LinkName, LinkPhone, PostalCode, ProvinceID/Name, CityID/Name, AreaID/Name, IsDefault, Type（0 新增，1 修改）, AddressID */
	private JsonObject saveAddress(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberID"));
		JsonObject a = "1".equals(p.get("Type")) ? myAddress(m, p.get("AddressID")) : new JsonObject();
		for (String k : new String[] { "LinkName", "LinkPhone", "Address" }) {
			if (p.getOrDefault(k, "").trim().isEmpty()) {
				throw new Store.Fail("请填写完整的收货信息");
			}
		}
		if (!p.get("LinkPhone").trim().matches("1\\d{10}")) {
			throw new Store.Fail("请填写正确的手机号码");
		}
		if (!a.has("AddressID")) {
			a.addProperty("AddressID", next(s, "menuAddresses", "AddressID", 601));
			a.addProperty("MemberID", Store.str(m, "memberId"));
			s.list("menuAddresses").add(a);
		}
		for (String k : new String[] { "LinkName", "LinkPhone", "Address", "PostalCode", "ProvinceID", "ProvinceName", "CityID", "CityName", "AreaID",
				"AreaName" }) {
			if (!p.getOrDefault(k, "").trim().isEmpty() || !a.has(k)) { // 修改时没重选的地区照旧
				a.addProperty(k, p.getOrDefault(k, "").trim());
			}
		}
		boolean def = "1".equals(p.get("IsDefault")) || s.addresses(m).size() == (a.has("IsDefault") ? 1 : 0); // 会员只有这一个地址
		if (def) {
			for (JsonElement e : s.list("menuAddresses")) {
				if (Store.str(e.getAsJsonObject(), "MemberID").equals(Store.str(m, "memberId"))) {
					e.getAsJsonObject().addProperty("IsDefault", "0");
				}
			}
		}
		a.addProperty("IsDefault", def ? "1" : "0");
		return done("保存成功");
	}

	/** MemberID, AddressID → 删掉自己的地址 */
	private JsonObject deleteAddress(Map<String, String> p) {
		s.list("menuAddresses").remove(myAddress(s.member(p.get("MemberID")), p.get("AddressID")));
		return done("删除成功");
	}

	private JsonObject myAddress(JsonObject m, String id) {
		JsonObject a = s.find("menuAddresses", "AddressID", id == null ? "" : id);
		if (a == null || !Store.str(a, "MemberID").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("地址不存在");
		}
		return a;
	}

	/** MemberID → DefaultAddress（默认地址，没有时为空）和 PsTime{Date, TimesList[{Time}]}：从一小时后起每半小时一档，到 22:00 为止 */
	private JsonObject peiSongTime(Map<String, String> p) {
		JsonArray def = s.defaultAddress(s.member(p.get("MemberID")));
		Calendar c = Calendar.getInstance();
		JsonObject ps = new JsonObject();
		ps.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		c.add(Calendar.MINUTE, 60 + (30 - c.get(Calendar.MINUTE) % 30) % 30);
		JsonArray times = new JsonArray();
		for (int day = c.get(Calendar.DAY_OF_YEAR); c.get(Calendar.DAY_OF_YEAR) == day && c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) <= 22 * 60;
				c.add(Calendar.MINUTE, 30)) {
			JsonObject t = new JsonObject();
			t.addProperty("Time", new SimpleDateFormat("HH:mm").format(c.getTime()));
			times.add(t);
		}
		ps.add("TimesList", times);
		JsonObject out = list("DefaultAddress", def);
		out.add("PsTime", ps);
		return out;
	}

	/** memberid, merchantShopId, cloudMenuOrderId → 从该商户的会员卡余额扣款；没有卡时 msg 为 "提示|会员卡ID" 请他领卡 */
	private JsonObject payByCard(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), o = s.find("menuOrders", "CloudMenuOrderID", p.getOrDefault("cloudMenuOrderId", ""));
		if (o == null || !Store.str(o, "MemberID").equals(Store.str(m, "memberId")) || !Store.str(o, "Status").equals("0")) {
			throw new Store.Fail("该订单不是待支付的订单");
		}
		JsonObject record = null, card = null;
		for (JsonElement e : s.list("vipCards")) {
			if (Store.str(e.getAsJsonObject(), "merchantId").equals(Store.str(o, "MerchantID"))) {
				card = e.getAsJsonObject();
				for (JsonElement r : s.list("vipCardRecords")) {
					if (record == null && Store.str(r.getAsJsonObject(), "cardId").equals(Store.str(card, "cardId"))
							&& Store.str(r.getAsJsonObject(), "memberId").equals(Store.str(m, "memberId"))) {
						record = r.getAsJsonObject();
					}
				}
			}
		}
		if (card == null) {
			throw new Store.Fail("该商户没有会员卡，请选择其他支付方式");
		}
		if (record == null) {
			throw new Store.Fail("您还没有该商户的会员卡，是否立即领取？|" + Store.str(card, "cardId"));
		}
		double amount = num(Store.str(o, "PriceAmount")), balance = record.get("balance").getAsDouble();
		if (balance < amount) {
			throw new Store.Fail("会员卡余额不足");
		}
		record.addProperty("balance", Math.round((balance - amount) * 100) / 100.0);
		o.addProperty("Status", "1");
		o.addProperty("PayDate", Store.now());
		JsonObject out = orderMsg(o);
		out.addProperty("msg", "支付成功");
		return out;
	}

	/** 下单结果页要的：IsWaiMai、预订人或人数、门店名址、预订时间，外卖的联系人、电话、配送时间和地址 */
	private JsonObject orderMsg(JsonObject o) {
		JsonObject out = Store.ok(), shop = s.find("merchantShops", "MerchantShopId", Store.str(o, "MerchantShopID"));
		out.addProperty("CloudMenuOrderID", Store.str(o, "CloudMenuOrderID"));
		out.addProperty("IsWaiMai", Store.str(o, "Kind").equals("1") ? "0" : "1");
		out.addProperty("ShopName", Store.str(menu.shop(Store.str(o, "MerchantShopID")), "MctShopName"));
		out.addProperty("ShopAddress", shop == null ? "" : Store.str(shop, "Address"));
		for (String k : new String[] { "LinkName", "LinkPhone", "CloudMenuPerson", "BookDateTime", "PeiSongTime", "Address", "PriceAmount" }) {
			out.addProperty(k, Store.str(o, k));
		}
		return out;
	}

	/** MemberID, CloudMenuOrderID：自己的、状态在 states 里的订单 */
	private JsonObject order(Map<String, String> p, String... states) {
		JsonObject m = s.member(p.get("MemberID")), o = s.find("menuOrders", "CloudMenuOrderID", p.getOrDefault("CloudMenuOrderID", ""));
		if (o == null || !Store.str(o, "MemberID").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("订单不存在");
		}
		if (!List.of(states).contains(Store.str(o, "Status"))) {
			throw new Store.Fail("该订单当前不能这样操作");
		}
		return o;
	}

	/** MemberID, MerchantShopID, Description → 存一条给门店的意见 */
	private JsonObject advice(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberID")), shop = menu.shop(p.get("MerchantShopID"));
		String text = p.getOrDefault("Description", "").trim();
		if (text.isEmpty()) {
			throw new Store.Fail("请输入您的意见");
		}
		JsonObject a = new JsonObject();
		a.addProperty("MemberID", Store.str(m, "memberId"));
		a.addProperty("MerchantShopID", Store.str(shop, "MerchantShopID"));
		a.addProperty("Description", text);
		a.addProperty("CreateDate", Store.now());
		s.list("menuAdvices").add(a);
		return done("提交成功，感谢您的意见");
	}

	/** MemberID, CloudMenuOrderID, Score, WLScore（1–5）, Description → 待评价的订单记下评价，变为已评价 */
	private JsonObject score(Map<String, String> p) {
		JsonObject o = order(p, "3"), m = s.member(p.get("MemberID"));
		int score = (int) num(p.get("Score")), wl = (int) num(p.get("WLScore"));
		if (score < 1 || score > 5 || wl < 1 || wl > 5) {
			throw new Store.Fail("请为商品和配送打 1 到 5 分");
		}
		JsonObject e = new JsonObject();
		e.addProperty("CloudMenuOrderID", Store.str(o, "CloudMenuOrderID"));
		e.addProperty("MerchantShopID", Store.str(o, "MerchantShopID"));
		e.addProperty("NickName", Store.str(m, "nick"));
		e.addProperty("PhotoMidUrl", Store.str(m, "photo"));
		e.addProperty("CreateDate", Store.now());
		e.addProperty("Score", score);
		e.addProperty("WLScore", wl);
		e.addProperty("Description", p.getOrDefault("Description", "").trim());
		s.list("menuScores").add(e);
		o.addProperty("Status", "8");
		return done("评价成功");
	}

	/** MemberID, CloudMenuOrderID, RefundReason → 已付款未消费或待收货的订单申请退款，变为退款中 */
	private JsonObject refund(Map<String, String> p) {
		JsonObject o = order(p, "1", "6");
		String why = p.getOrDefault("RefundReason", "").trim();
		if (why.isEmpty()) {
			throw new Store.Fail("请输入退款原因");
		}
		o.addProperty("Status", "7");
		o.addProperty("RefundReason", why);
		return done("退款申请已提交，请等待商家处理");
	}

	/** MemberID, CloudMenuOrderID → 待收货的订单确认收货，变为待评价 */
	private JsonObject receive(Map<String, String> p) {
		order(p, "6").addProperty("Status", "3");
		return done("已确认收货");
	}

	/**
	 * MemberID, MerchantShopID, pageIndex, PageSize, IsHaveDesc（1 只要有内容的）, ScoreType（0 全部，1 好评 4–5 分，2 中评 3 分，3 差评 1–2 分）→
	 * 各项平均分、各类条数和这一页的评价，新的在前
	 */
	private JsonObject shopScores(Map<String, String> p) {
		s.member(p.get("MemberID"));
		String shopId = Store.str(menu.shop(p.get("MerchantShopID")), "MerchantShopID");
		double sum = 0, wl = 0;
		int[] count = new int[4];
		List<JsonObject> shown = new ArrayList<>();
		for (JsonElement e : s.list("menuScores")) {
			JsonObject o = e.getAsJsonObject();
			if (!Store.str(o, "MerchantShopID").equals(shopId)) {
				continue;
			}
			int sc = o.get("Score").getAsInt(), type = sc >= 4 ? 1 : sc == 3 ? 2 : 3;
			sum += sc;
			wl += o.get("WLScore").getAsDouble();
			count[0]++;
			count[type]++;
			String want = p.getOrDefault("ScoreType", "0");
			if ((want.equals("0") || want.equals(String.valueOf(type))) && (!"1".equals(p.get("IsHaveDesc")) || !Store.str(o, "Description").isEmpty())) {
				shown.add(0, o);
			}
		}
		int size = (int) Math.max(1, num(p.getOrDefault("PageSize", "10"))), from = (int) (Math.max(1, num(p.getOrDefault("pageIndex", "1"))) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < shown.size() && i < from + size; i++) {
			page.add(s.out(shown.get(i)));
		}
		JsonObject out = list("ScoreList", page);
		out.addProperty("Score", count[0] == 0 ? 0 : sum / count[0]);
		out.addProperty("WLScore", count[0] == 0 ? 0 : wl / count[0]);
		out.addProperty("AvgScore", count[0] == 0 ? 0 : (sum + wl) / count[0] / 2);
		String[] keys = { "AllCount", "HPCount", "ZPCount", "CPCount" };
		for (int i = 0; i < 4; i++) {
			out.addProperty(keys[i], String.valueOf(count[i]));
		}
		return out;
	}

	/** 门店详情和点餐门店列表共用：门店的名址电话、点餐设置、销量、评分、到 MapX/MapY（经度/纬度）的千米数 */
	private JsonObject shopInfo(Map<String, String> p, JsonObject menuShop) {
		JsonObject out = Store.ok(), shop = s.find("merchantShops", "MerchantShopId", Store.str(menuShop, "MerchantShopID"));
		JsonObject mct = s.find("merchants", "MerchantID", Store.str(menuShop, "MerchantID"));
		for (Map.Entry<String, JsonElement> e : menuShop.entrySet()) {
			out.add(e.getKey(), e.getValue());
		}
		out.addProperty("MerchantShopName", Store.str(menuShop, "MctShopName"));
		out.addProperty("Man", Store.str(menuShop, "MoreThanPrice"));
		out.addProperty("Jian", Store.str(menuShop, "MinuesPrice"));
		out.addProperty("FirstBuyDesc", "首次购买立减" + Store.str(menuShop, "FirstBuyYHPrice") + "元");
		out.addProperty("MLZDesc", "满" + Store.str(menuShop, "ManPrice") + "立赠" + Store.str(menuShop, "ZengPin"));
		out.addProperty("Logo", s.url(mct == null ? "" : Store.str(mct, "Logo")));
		out.addProperty("BusinessLicensePhoto", s.url("/img/licence-" + Store.str(menuShop, "MerchantShopID") + ".png"));
		out.addProperty("Tel", shop == null ? "" : Store.str(shop, "Phone"));
		out.addProperty("Address", shop == null ? "" : Store.str(shop, "Address"));
		out.addProperty("OpeningHours", shop == null ? "" : Store.str(shop, "OpeningHours"));
		int sales = 0, lastMonth = 0;
		String monthAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		for (JsonElement e : s.list("menuOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "MerchantShopID").equals(Store.str(menuShop, "MerchantShopID")) && List.of("1", "3", "6", "8").contains(Store.str(o, "Status"))) {
				sales++;
				lastMonth += Store.str(o, "CreateDate").compareTo(monthAgo) >= 0 ? 1 : 0;
			}
		}
		out.addProperty("Sales", String.valueOf(sales));
		out.addProperty("LastMonthSales", String.valueOf(lastMonth));
		Map<String, String> q = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		q.putAll(p);
		q.put("MerchantShopID", Store.str(menuShop, "MerchantShopID"));
		out.addProperty("Score", shopScores(q).get("AvgScore").getAsDouble());
		double km = 0;
		try {
			double lng = Math.toRadians(Double.parseDouble(p.get("MapX"))), lat = Math.toRadians(Double.parseDouble(p.get("MapY")));
			double sLng = Math.toRadians(Double.parseDouble(Store.str(shop, "MapX"))), sLat = Math.toRadians(Double.parseDouble(Store.str(shop, "MapY")));
			km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(sLat) + Math.cos(lat) * Math.cos(sLat) * Math.cos(lng - sLng)));
		} catch (RuntimeException e) {
			km = 0;
		}
		out.addProperty("Distance", String.format("%.2f", km));
		return out;
	}

	/** memberid, pageIndex, pageSize, CityID, AreaID, DistrictID, ClassID, MapX, MapY → MsList：开通云菜单、在这些条件里的门店，近的在前 */
	private JsonObject shops(Map<String, String> p) {
		s.member(p.get("memberid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("menuShops")) {
			JsonObject shop = s.find("merchantShops", "MerchantShopId", Store.str(e.getAsJsonObject(), "MerchantShopID"));
			if (shop != null && same(p.get("CityID"), shop, "CityId") && same(p.get("AreaID"), shop, "AreaId") && same(p.get("DistrictID"), shop, "DistrictId")
					&& same(p.get("ClassID"), shop, "CategoryId")) {
				found.add(shopInfo(p, e.getAsJsonObject()));
			}
		}
		found.sort((a, b) -> Double.compare(num(Store.str(a, "Distance")), num(Store.str(b, "Distance"))));
		int size = (int) Math.max(1, num(p.getOrDefault("pageSize", "10"))), from = (int) (Math.max(1, num(p.getOrDefault("pageIndex", "1"))) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			found.get(i).remove("status");
			found.get(i).remove("msg");
			page.add(found.get(i));
		}
		return list("MsList", page);
	}

	private static boolean same(String want, JsonObject shop, String field) {
		return want == null || want.trim().isEmpty() || want.trim().equals(Store.str(shop, field));
	}

	/** 列表里 field 的最大编号加一，至少为 base；删过的编号不再用 */
	static String next(Store s, String list, String field, int base) {
		int id = base;
		for (JsonElement e : s.list(list)) {
			id = Math.max(id, (int) num(Store.str(e.getAsJsonObject(), field)) + 1);
		}
		return String.valueOf(id);
	}

	private static JsonObject done(String msg) {
		JsonObject out = Store.ok();
		out.addProperty("msg", msg);
		return out;
	}

	private static JsonObject list(String key, JsonArray a) {
		JsonObject out = Store.ok();
		out.add(key, a);
		return out;
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
