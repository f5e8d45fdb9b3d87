package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 云菜单：会员在门店点餐、下单、用余额付款、看自己的订单；商户管理菜单类别和菜品。
 * 门店的点餐设置在 menuShops，类别在 menuClasses，菜品在 menus，订单在 menuOrders
 * （Kind：1 到店/预约，2 外卖，3 物流；Status：0 未支付，1 未消费，2 已取消，3 未评价，5 已退款，7 退款中）。
 */
class MenuHandlers {
	private final Store s;

	MenuHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/GetMerchantShopInfo.ashx", this::shopInfo);
		r.put("/HuiHuiApple/GetCloudMenuClassList_2.ashx", this::shopClasses);
		r.put("/HuiHuiApple/GetCloudMenuList_4.ashx", this::shopMenus);
		r.put("/HuiHuiApple/AddCloudMenuOrder_3.ashx", this::addOrder);
		r.put("/app/AddCloudMenuOrder_3.ashx", this::addOrder);
		r.put("/HuiHuiApple/CloudMenuOrderPayCheck_2.ashx", this::payCheck);
		r.put("/HuiHuiApple/NewCloudMenuOrderPay_2.ashx", this::payByBalance);
		r.put("/HuiHuiApple/GetMyCloudMenuOrder1.ashx", p -> orders(p, "1"));
		r.put("/HuiHuiApple/GetMyCloudMenuOrder2.ashx", p -> orders(p, "2"));
		r.put("/HuiHuiApple/GetMyCloudMenuOrder3.ashx", p -> orders(p, "3"));
		r.put("/HuiHuiApple/DeleteCloudMenuOrder.ashx", this::cancelOrder);
		r.put("/HuiHuiApple/CloudMenuClassList.ashx", this::classes);
		r.put("/HuiHuiApple/AddCloudMenuClass.ashx", this::addClass);
		r.put("/HuiHuiApple/CloudMenuList_3.ashx", this::menus);
		r.put("/HuiHuiApple/AddCloudMenu_4.ashx", this::addMenu);
		r.put("/HuiHuiApple/GetYongJinLevelList.ashx", this::levels);
	}

	/** MemberID, MerchantShopID, MapX, MapY → 门店的点餐方式与优惠设置；IsFirstBuy 为 "IsFirstBuy" 表示在这家店还没下过单 */
	private JsonObject shopInfo(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberID")), shop = shop(p.get("MerchantShopID"));
		JsonObject out = Store.ok();
		for (Map.Entry<String, JsonElement> e : shop.entrySet()) {
			out.add(e.getKey(), e.getValue());
		}
		out.addProperty("IsFirstBuy", firstBuy(m, shop) ? "IsFirstBuy" : "NotFirstBuy");
		return out;
	}

	/** MemberID, MerchantShopID → MenuClassList：该店所属商户的菜单类别 */
	private JsonObject shopClasses(Map<String, String> p) {
		s.member(p.get("MemberID"));
		return classesOf(Store.str(shop(p.get("MerchantShopID")), "MerchantID"));
	}

	/** memberid, cloudMenuClassId, merchantShopId, type（1 送货，2 到店）→ MenuList：该类别里这家店在卖、且支持这种方式的菜 */
	private JsonObject shopMenus(Map<String, String> p) {
		s.member(p.get("memberid"));
		String shopId = Store.str(shop(p.get("merchantShopId")), "MerchantShopID"), way = "1".equals(p.get("type")) ? "IsHomeDelivery" : "IsDDXF";
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("menus")) {
			JsonObject d = e.getAsJsonObject();
			if (Store.str(d, "CloudMenuClassID").equals(p.get("cloudMenuClassId")) && sells(d, shopId) && Store.str(d, way).equals("1")) {
				list.add(s.out(d));
			}
		}
		return list("MenuList", list);
	}

	/**
	 * memberid, merchantShopId, goods（{"goodList":[{menuId, amount, attribute}]}）, cloudMenuPerson, bookDateTime, isWaiMai,
	 * peiSongTime, remark, linkName, linkPhone, address → 按店里的价钱和满减算好金额，存下未支付的订单；限量菜扣掉可用份数
	 */
	private JsonObject addOrder(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), shop = shop(p.get("merchantShopId"));
		String shopId = Store.str(shop, "MerchantShopID");
		JsonArray goods;
		try {
			goods = JsonParser.parseString(p.getOrDefault("goods", "")).getAsJsonObject().getAsJsonArray("goodList");
		} catch (RuntimeException e) {
			goods = null;
		}
		if (goods == null || goods.isEmpty()) {
			throw new Store.Fail("您还未选择任何商品，请先选择商品");
		}
		JsonArray details = new JsonArray();
		List<Runnable> takes = new ArrayList<>();
		double sum = 0;
		for (JsonElement g : goods) {
			JsonObject good = g.getAsJsonObject(), d = s.find("menus", "CloudMenuID", Store.str(good, "menuId"));
			int amount = good.get("amount").getAsInt();
			if (d == null || !sells(d, shopId) || amount <= 0) {
				throw new Store.Fail("菜品已下架");
			}
			if (Store.str(d, "IsXG").equals("1")) {
				int left = Integer.parseInt(Store.str(d, "XGAmount"));
				if (left < amount) {
					throw new Store.Fail(Store.str(d, "MenuName") + "只剩" + left + "份了");
				}
				takes.add(() -> d.addProperty("XGAmount", String.valueOf(left - amount)));
			}
			sum += Double.parseDouble(Store.str(d, "MenuPrice")) * amount;
			JsonObject line = new JsonObject();
			line.addProperty("CloudMenuID", Store.str(d, "CloudMenuID"));
			line.addProperty("MenuName", Store.str(d, "MenuName"));
			line.addProperty("MenuPrice", Store.str(d, "MenuPrice"));
			line.addProperty("MenuAmount", String.valueOf(amount));
			line.addProperty("MenuImageS", Store.str(d, "MenuImageS"));
			line.addProperty("Attribute", Store.str(good, "attribute"));
			details.add(line);
		}
		double price = sum;
		if (Store.str(shop, "IsZCHowMuchLess").equals("1") && sum >= num(shop, "MoreThanPrice")) {
			price -= num(shop, "MinuesPrice");
		}
		if (Store.str(shop, "IsZCFirstBuy").equals("1") && firstBuy(m, shop)) {
			price -= num(shop, "FirstBuyYHPrice");
		}
		boolean waiMai = "1".equals(p.get("isWaiMai"));
		JsonArray orders = s.list("menuOrders");
		JsonObject o = new JsonObject();
		o.addProperty("CloudMenuOrderID", String.valueOf(90001 + orders.size()));
		o.addProperty("OrderNumber", "CM" + System.currentTimeMillis() % 100000000 + orders.size());
		o.addProperty("MemberID", Store.str(m, "memberId"));
		o.addProperty("NickName", Store.str(m, "nick"));
		o.addProperty("Account", Store.str(m, "account"));
		o.addProperty("MerchantID", Store.str(shop, "MerchantID"));
		o.addProperty("MerchantShopID", shopId);
		o.addProperty("Kind", !waiMai ? "1" : Store.str(shop, "ModelType").equals("2") ? "3" : "2");
		o.addProperty("Status", "0");
		o.addProperty("PriceAmount", String.format("%.2f", Math.max(price, 0)));
		o.addProperty("CreateDate", Store.now());
		for (String[] k : new String[][] { { "BookDateTime", "bookDateTime" }, { "CloudMenuPerson", "cloudMenuPerson" }, { "PeiSongTime", "peiSongTime" },
				{ "Remark", "remark" }, { "LinkName", "linkName" }, { "LinkPhone", "linkPhone" }, { "Address", "address" } }) {
			o.addProperty(k[0], p.getOrDefault(k[1], ""));
		}
		o.add("DetailList", details);
		takes.forEach(Runnable::run);
		orders.add(o);
		JsonObject out = Store.ok();
		out.addProperty("msg", "下单成功");
		out.addProperty("CloudMenuOrderId", Store.str(o, "CloudMenuOrderID"));
		return out;
	}

	/** memberid, merchantShopId, cloudMenuOrderId → PrizeAmount（应付）、Balance（该商户会员卡余额）、MemBalance（会员余额） */
	private JsonObject payCheck(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), o = unpaid(m, p.get("cloudMenuOrderId"));
		double card = 0;
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject(), c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			if (Store.str(r, "memberId").equals(Store.str(m, "memberId")) && c != null && Store.str(c, "merchantId").equals(Store.str(o, "MerchantID"))) {
				card += r.get("balance").getAsDouble();
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("PrizeAmount", Store.str(o, "PriceAmount"));
		out.addProperty("Balance", String.format("%.2f", card));
		out.addProperty("MemBalance", String.format("%.2f", m.get("balance").getAsDouble()));
		return out;
	}

	/** memberId, cloudMenuOrderId → 从会员余额扣款，订单变为未消费，并记一笔收支明细 */
	private JsonObject payByBalance(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), o = unpaid(m, p.get("cloudMenuOrderId"));
		double amount = Double.parseDouble(Store.str(o, "PriceAmount")), balance = m.get("balance").getAsDouble();
		if (balance < amount) {
			throw new Store.Fail("余额不足");
		}
		m.addProperty("balance", Math.round((balance - amount) * 100) / 100.0);
		o.addProperty("Status", "1");
		o.addProperty("PayDate", Store.now());
		JsonObject shop = shop(Store.str(o, "MerchantShopID"));
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "T" + Store.str(o, "OrderNumber"));
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", "Expenditure");
		l.addProperty("transactionType", "消费");
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", amount);
		l.addProperty("description", Store.str(shop, "MctShopName") + "点单消费");
		s.list("balanceLog").add(l);
		JsonObject out = Store.ok();
		out.addProperty("msg", "支付成功");
		return out;
	}

	/**
	 * MemberID, status（0 全部，1 未支付，2 已支付，3 待评价，4 退款；物流单：1 待付款，2 待发货，3 待收货，4 待评价，5 退款）,
	 * PageIndex, PageSize → orderList：该会员这一类的订单，新的在前
	 */
	private JsonObject orders(Map<String, String> p, String kind) {
		String id = Store.str(s.member(p.get("MemberID")), "memberId");
		String want = p.getOrDefault("status", "0");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : s.list("menuOrders")) {
			JsonObject o = e.getAsJsonObject();
			String st = Store.str(o, "Status");
			boolean keep = switch (kind.equals("3") ? "w" + want : want) {
			case "1", "w1" -> st.equals("0");
			case "2" -> st.equals("1") || st.equals("6");
			case "w2" -> st.equals("1");
			case "w3" -> st.equals("6");
			case "3", "w4" -> st.equals("3");
			case "4", "w5" -> st.equals("5") || st.equals("7");
			default -> true;
			};
			if (keep && Store.str(o, "MemberID").equals(id) && Store.str(o, "Kind").equals(kind)) {
				mine.add(0, o);
			}
		}
		int size = (int) Math.max(1, num(p.get("PageSize"), 10)), from = (int) (Math.max(1, num(p.get("PageIndex"), 1)) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < mine.size() && i < from + size; i++) {
			page.add(s.out(mine.get(i)));
		}
		return list("orderList", page);
	}

	/** memberid, cloudMenuOrderId → 取消自己未支付的订单，限量菜的份数退回 */
	private JsonObject cancelOrder(Map<String, String> p) {
		JsonObject o = unpaid(s.member(p.get("memberid")), p.get("cloudMenuOrderId"));
		o.addProperty("Status", "2");
		for (JsonElement e : o.getAsJsonArray("DetailList")) {
			JsonObject d = s.find("menus", "CloudMenuID", Store.str(e.getAsJsonObject(), "CloudMenuID"));
			if (d != null && Store.str(d, "IsXG").equals("1")) {
				d.addProperty("XGAmount", String.valueOf(Integer.parseInt(Store.str(d, "XGAmount")) + Integer.parseInt(Store.str(e.getAsJsonObject(), "MenuAmount"))));
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "订单已取消");
		return out;
	}

	/** memberid, merchantId → MenuClassList：自己商户的类别 */
	private JsonObject classes(Map<String, String> p) {
		return classesOf(Store.str(myMerchant(p), "MerchantID"));
	}

	/** memberid, merchantId, menuClassName → 新增一个类别，同名的不能再加 */
	private JsonObject addClass(Map<String, String> p) {
		String mct = Store.str(myMerchant(p), "MerchantID"), name = p.getOrDefault("menuClassName", "").trim();
		if (name.isEmpty()) {
			throw new Store.Fail("请输入类别名称");
		}
		for (JsonElement e : classesOf(mct).getAsJsonArray("MenuClassList")) {
			if (Store.str(e.getAsJsonObject(), "MenuClassName").equals(name)) {
				throw new Store.Fail("已有同名的类别");
			}
		}
		JsonArray all = s.list("menuClasses");
		JsonObject c = new JsonObject();
		c.addProperty("CloudMenuClassID", MenuManageHandlers.next(s, "menuClasses", "CloudMenuClassID", 801));
		c.addProperty("MerchantID", mct);
		c.addProperty("MenuClassName", name);
		all.add(c);
		JsonObject out = Store.ok();
		out.addProperty("msg", "添加成功");
		return out;
	}

	/** memberid, cloudMenuClassId → MenuList：自己商户这个类别里的全部菜品（含编辑要用的各项） */
	private JsonObject menus(Map<String, String> p) {
		JsonObject c = myClass(p.get("memberid"), p.get("cloudMenuClassId"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("menus")) {
			if (Store.str(e.getAsJsonObject(), "CloudMenuClassID").equals(Store.str(c, "CloudMenuClassID"))) {
				list.add(s.out(e));
			}
		}
		return list("MenuList", list);
	}

	/**
	 * memberid, menuClassId, menuName, menuPrice, menuPriceCC, merchantShopId（逗号分隔）, description, isDDXF, isHomeDelivery,
	 * packingPrice, isXG, xgAmountTotal, xgAmount, isInside, vipCardGradeID, isZCVIPCardGrade, menuPrices, zdyParameter, isZCTJ,
	 * isXZPL, xzDays, isFuWuXiangMu, shiChang, yongJinBiLis, menuImage（图片文件）→ 新菜品存入该类别
	 */
	private JsonObject addMenu(Map<String, String> p) {
		JsonObject c = myClass(p.get("memberid"), p.get("menuClassId"));
		JsonObject d = dish(p, c, MenuManageHandlers.next(s, "menus", "CloudMenuID", 9001));
		if (p.getOrDefault("menuImage", "").isEmpty()) {
			throw new Store.Fail("请上传图片");
		}
		s.list("menus").add(d);
		JsonObject out = Store.ok();
		out.addProperty("msg", "添加成功");
		return out;
	}

	/** 按表单各项（同 AddCloudMenu_4）做出类别 c 里编号为 menuId 的菜品；EditCloudMenu_4 也用它 */
	JsonObject dish(Map<String, String> p, JsonObject c, String menuId) {
		String name = p.getOrDefault("menuName", "").trim();
		if (name.isEmpty() || num(p.get("menuPrice"), -1) < 0 || num(p.get("menuPriceCC"), -1) < 0) {
			throw new Store.Fail("请填写菜品名称和价格");
		}
		JsonArray shops = new JsonArray();
		for (String id : p.getOrDefault("merchantShopId", "").split(",")) {
			JsonObject mct = s.find("merchants", "MerchantID", Store.str(c, "MerchantID"));
			for (JsonElement e : mct.getAsJsonArray("ShopList")) {
				if (Store.str(e.getAsJsonObject(), "MctShopID").equals(id.trim())) {
					JsonObject sh = new JsonObject();
					sh.addProperty("MctShopID", id.trim());
					sh.addProperty("MctShopName", Store.str(e.getAsJsonObject(), "ShopName"));
					shops.add(sh);
				}
			}
		}
		if (shops.isEmpty()) {
			throw new Store.Fail("请选择店铺");
		}
		JsonObject d = new JsonObject();
		d.addProperty("CloudMenuID", menuId);
		d.addProperty("CloudMenuClassID", Store.str(c, "CloudMenuClassID"));
		d.addProperty("MerchantID", Store.str(c, "MerchantID"));
		d.addProperty("MenuName", name);
		d.addProperty("MenuPrice", p.get("menuPrice").trim());
		d.addProperty("MenuPrices", p.get("menuPrice").trim());
		d.addProperty("MenuPriceCC", p.get("menuPriceCC").trim());
		String image = p.getOrDefault("menuImage", "").isEmpty() ? "" : s.keep("menu-" + menuId, p.get("menuImage"));
		d.addProperty("MenuImageS", image);
		d.addProperty("MenuImage", image);
		d.addProperty("Description", p.getOrDefault("description", ""));
		d.add("MctShopList", shops);
		for (String[] k : new String[][] { { "IsDDXF", "isDDXF" }, { "IsHomeDelivery", "isHomeDelivery" }, { "PackingPrice", "packingPrice" },
				{ "IsXG", "isXG" }, { "XGAmountTotal", "xgAmountTotal" }, { "XGAmount", "xgAmount" }, { "IsInside", "isInside" },
				{ "VIPCardGradeID", "vipCardGradeID" }, { "IsZCVIPCardGrade", "isZCVIPCardGrade" }, { "IsZCTJ", "isZCTJ" }, { "IsXZPL", "isXZPL" },
				{ "XZDays", "xzDays" }, { "IsFuWuXiangMu", "isFuWuXiangMu" }, { "ShiChang", "shiChang" } }) {
			d.addProperty(k[0], p.getOrDefault(k[1], ""));
		}
		JsonArray grades = new JsonArray();
		for (String gp : p.getOrDefault("menuPrices", "").split("\\|")) {
			if (gp.contains(",")) {
				JsonObject g = new JsonObject();
				g.addProperty("VipCardGradeID", gp.split(",")[0]);
				g.addProperty("GradePrice", gp.split(",", 2)[1]);
				grades.add(g);
			}
		}
		d.add("GradePriceList", grades);
		JsonArray attrs = new JsonArray();
		if (!p.getOrDefault("zdyParameter", "").isEmpty()) {
			attrs = JsonParser.parseString(p.get("zdyParameter")).getAsJsonObject().getAsJsonArray("AttributeList");
		}
		d.add("AttributeList", attrs);
		JsonArray list = new JsonArray();
		String sent = p.getOrDefault("yongJinBiLis", "");
		for (JsonElement e : sent.isEmpty() ? new JsonArray() : JsonParser.parseString(sent).getAsJsonArray()) {
			JsonObject l = new JsonObject();
			l.addProperty("YongJinLevelID", Store.str(e.getAsJsonObject(), "YongJinLevelID"));
			l.addProperty("BiLi", Store.str(e.getAsJsonObject(), "YongJinBiLi"));
			list.add(l);
		}
		d.add("YongJinigLevelList", byLevel(list));
		return d;
	}

	/** 把几张佣金比例表按等级合成一张，同一级以后面的比例为准 */
	static JsonArray byLevel(JsonArray... lists) {
		Map<String, JsonElement> levels = new LinkedHashMap<>();
		for (JsonArray list : lists) {
			for (JsonElement e : list) {
				levels.put(Store.str(e.getAsJsonObject(), "YongJinLevelID"), e);
			}
		}
		JsonArray out = new JsonArray();
		levels.values().forEach(out::add);
		return out;
	}

	/** memberID → YongJinigLevelList[{YongJinLevelID, MingCheng}]：服务项目可设佣金的各级 */
	private JsonObject levels(Map<String, String> p) {
		s.member(p.get("memberID"));
		return list("YongJinigLevelList", s.out(s.list("yongJinLevels")).getAsJsonArray());
	}

	JsonObject shop(String id) {
		JsonObject shop = s.find("menuShops", "MerchantShopID", id == null ? "" : id);
		if (shop == null) {
			throw new Store.Fail("该门店未开通云菜单");
		}
		return shop;
	}

	private static boolean sells(JsonObject menu, String shopId) {
		for (JsonElement e : menu.getAsJsonArray("MctShopList")) {
			if (Store.str(e.getAsJsonObject(), "MctShopID").equals(shopId)) {
				return true;
			}
		}
		return false;
	}

	private boolean firstBuy(JsonObject m, JsonObject shop) {
		for (JsonElement e : s.list("menuOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "MemberID").equals(Store.str(m, "memberId")) && Store.str(o, "MerchantShopID").equals(Store.str(shop, "MerchantShopID"))
					&& !Store.str(o, "Status").equals("2")) {
				return false;
			}
		}
		return true;
	}

	private JsonObject unpaid(JsonObject m, String orderId) {
		JsonObject o = s.find("menuOrders", "CloudMenuOrderID", orderId == null ? "" : orderId);
		if (o == null || !Store.str(o, "MemberID").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("订单不存在");
		}
		if (!Store.str(o, "Status").equals("0")) {
			throw new Store.Fail("该订单不是待支付的订单");
		}
		return o;
	}

	/** memberid 管理的商户（merchantId 为空时取他名下第一家） */
	JsonObject myMerchant(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberid")), "memberId"), mct = p.getOrDefault("merchantId", "");
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "MemberID").equals(memberId) && (mct.isEmpty() || Store.str(m, "MerchantID").equals(mct))) {
				return m;
			}
		}
		throw new Store.Fail("您不是该商户的管理员");
	}

	JsonObject myClass(String memberId, String classId) {
		JsonObject c = s.find("menuClasses", "CloudMenuClassID", classId == null ? "" : classId);
		JsonObject mct = c == null ? null : s.find("merchants", "MerchantID", Store.str(c, "MerchantID"));
		if (mct == null || !Store.str(mct, "MemberID").equals(Store.str(s.member(memberId), "memberId"))) {
			throw new Store.Fail("菜单类别不存在");
		}
		return c;
	}

	private JsonObject classesOf(String merchantId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("menuClasses")) {
			if (Store.str(e.getAsJsonObject(), "MerchantID").equals(merchantId)) {
				list.add(s.out(e));
			}
		}
		return list("MenuClassList", list);
	}

	private static JsonObject list(String key, JsonArray a) {
		JsonObject out = Store.ok();
		out.add(key, a);
		return out;
	}

	private static double num(JsonObject o, String k) {
		return num(Store.str(o, k), 0);
	}

	private static double num(String v, double dflt) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
