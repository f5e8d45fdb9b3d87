package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 支付相关：银行卡短信验证、默认卡与删卡（卡在 bankCards）；限时抢购（panicGoods，成交记在 panicOrders）；
 * 花花（flowers）付商品订单；银联、微信的下单与到账确认：到账只认支付方回调，替身从不回调，订单一直未付。
 */
class PayHandlers {
	private final Store s;
	private final Random random = new Random();
	private final RegisterHandlers sms;
	private int seq;

	PayHandlers(Store s) {
		this.s = s;
		sms = new RegisterHandlers(s);
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/BankCarAddMsg.ashx", this::sendCode);
		r.put("/HuiHuiApple/BankCardVerification.ashx", this::verifyCard);
		r.put("/CityPay/DefaultBank.ashx", this::defaultCard);
		r.put("/HuiHuiApple/BankCardDelete.ashx", this::deleteCard);
		r.put("/HuiHuiApple/WisdomBuyList.ashx", this::panicList);
		r.put("/HuiHuiApple/WisdomInfo.ashx", this::panicInfo);
		r.put("/HuiHuiApple/WisdomBuyShopList.ashx", this::panicShop);
		r.put("/HuiHuiApple/WisdomPaymentCheck_1.ashx", p -> panicCheck(p, false));
		r.put("/HuiHuiApple/WisdomPaymentCheck_2.ashx", p -> panicCheck(p, true));
		r.put("/HuiHuiApple/WisdomBuy.ashx", this::panicBuy);
		r.put("/WisdomBuyUniPay.ashx", this::panicUnionPay);
		r.put("/HuiHuiApple/PaymentCheck_huahua.ashx", this::payByFlowers);
		r.put("/UnionMobileRechargeBuy.ashx", p -> orderUnionPay(p, false));
		r.put("/HuiHuiApple/UnionMobileRechargeBuy.ashx", p -> orderUnionPay(p, true));
		r.put("/HuiHuiApple/AddMX_Order_OK.ashx", p -> paidCheck(p, "rechargeOrders", "orderId", "status", "Paid"));
		r.put("/HLChess/Recharge_weixin_Order_OK_1.ashx", p -> paidCheck(p, "agentOrders", "orderNumber", "paid", "1"));
		for (String[] k : new String[][] { { "Fans", "fans" }, { "MctRP", "merchant" } }) {
			r.put("/HuiHuiApple/" + k[0] + "GetMoneyTranMember.ashx", p -> byDay(p, k[1]));
			r.put("/HuiHuiApple/" + k[0] + "GetMoneyMerchantTran.ashx", p -> byMerchant(p, k[1]));
			r.put("/HuiHuiApple/" + k[0] + "MemMerchantPacket.ashx", p -> oneDay(p, k[1]));
		}
		r.put("/HuiHuiApple/FansMemShouyiIndex_1.ashx", p -> quota(p, "fans"));
		r.put("/HuiHuiApple/MctRPMemShouyiIndex.ashx", p -> quota(p, "merchant"));
		r.put("/HuiHuiApple/FansMemMerTranList_1.ashx", this::rebates);
		r.put("/HuiHuiApple/GetDaiLiLevel.ashx", p -> {
			JsonObject out = Store.ok();
			out.add("daiLiLevelList", s.list("daiLiLevels").deepCopy());
			return out;
		});
		r.put("/HuiHuiApple/CloudMenuPeiSongTime.ashx", this::defaultAddress);
		r.put("/HuiHuiApple/DaiLiTuiJianJianCe.ashx", this::referrer);
		r.put("/HuiHuiApple/CCPDaiLiShenQing_1.ashx", this::applyAgent);
		r.put("/HuiHuiApple/YCDaiLiPayJianCe.ashx", this::agentPayCheck);
		r.put("/HuiHuiApple/YCDaiLiPay.ashx", this::agentPay);
		r.put("/CCPDaiLiShenQing.ashx", this::agentUnionPay);
		r.putIfAbsent("/HuiHuiApple/MobileSMSCode.ashx", p -> sms.sendCode(Store.str(s.member(p.get("memberid")), "account")));
		r.put("/HuiHuiApple/Recharge.ashx", this::bankRecharge);
	}

	/** 会员自己的一张银行卡 */
	private JsonObject card(JsonObject m, String field, String value) {
		for (JsonElement e : s.list("bankCards")) {
			JsonObject c = e.getAsJsonObject();
			if (Store.str(c, "memberId").equals(Store.str(m, "memberId")) && Store.str(c, field).equals(value == null ? "" : value)) {
				return c;
			}
		}
		throw new Store.Fail("银行卡不存在");
	}

	/** memberId, cardNumber, Account（银行预留手机号）→ 给待验证的卡发一个六位短信验证码，卡转为验证中 */
	private JsonObject sendCode(Map<String, String> p) {
		JsonObject c = card(s.member(p.get("memberId")), "Membercardnumber", p.get("cardNumber"));
		String phone = p.getOrDefault("Account", "");
		if (!phone.matches("1[34578]\\d{9}")) {
			throw new Store.Fail("请正确输入11位手机号码");
		}
		String status = Store.str(c, "Status");
		if (status.equals("VerificationSucc") || status.equals("Locked")) {
			throw new Store.Fail(status.equals("Locked") ? "银行卡已锁定，请联系客服" : "银行卡已验证");
		}
		c.addProperty("Status", "Verification");
		c.addProperty("ReservedPhone", phone);
		c.addProperty("SmsCode", String.format("%06d", random.nextInt(1000000)));
		c.addProperty("VerifyTries", 0);
		JsonObject out = Store.ok();
		out.addProperty("msg", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
		return out;
	}

	/** memberId, memberBankCardId, playMoney（收到的验证码）→ 对上则卡验证成功，错三次锁卡 */
	private JsonObject verifyCard(Map<String, String> p) {
		JsonObject c = card(s.member(p.get("memberId")), "MemberBankCardId", p.get("memberBankCardId"));
		if (!Store.str(c, "Status").equals("Verification") || !c.has("SmsCode")) {
			throw new Store.Fail("请先获取短信验证码");
		}
		if (!Store.str(c, "SmsCode").equals(p.getOrDefault("playMoney", "").trim())) {
			int tries = c.get("VerifyTries").getAsInt() + 1;
			c.addProperty("VerifyTries", tries);
			if (tries >= 3) {
				c.addProperty("Status", "Locked");
				c.remove("SmsCode");
				throw new Store.Fail("验证码错误次数过多，银行卡已锁定");
			}
			throw new Store.Fail("验证码错误，还可输入" + (3 - tries) + "次");
		}
		c.addProperty("Status", "VerificationSucc");
		c.remove("SmsCode");
		JsonObject out = Store.ok();
		out.addProperty("msg", "银行卡验证成功");
		return out;
	}

	/** memberid, MemberBankCardId → 把一张验证成功的卡设为默认卡 */
	private JsonObject defaultCard(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), c = card(m, "MemberBankCardId", p.get("MemberBankCardId"));
		if (!Store.str(c, "Status").equals("VerificationSucc")) {
			throw new Store.Fail("银行卡验证成功后才能设为默认");
		}
		for (JsonElement e : s.list("bankCards")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "memberId").equals(Store.str(m, "memberId"))) {
				o.addProperty("IsDefault", o == c);
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "已设为默认银行卡");
		return out;
	}

	/** memberid, MemberBankCardId → 删除银行卡；删的是默认卡时余下的第一张成为默认卡 */
	private JsonObject deleteCard(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), c = card(m, "MemberBankCardId", p.get("MemberBankCardId"));
		s.list("bankCards").remove(c);
		if (c.get("IsDefault").getAsBoolean()) {
			for (JsonElement e : s.list("bankCards")) {
				if (Store.str(e.getAsJsonObject(), "memberId").equals(Store.str(m, "memberId"))) {
					e.getAsJsonObject().addProperty("IsDefault", true);
					break;
				}
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "银行卡已删除");
		return out;
	}

	/** 抢购商品发出的样子：加上服务端此刻 NowDateTime */
	private JsonObject panicRow(JsonObject g) {
		JsonObject o = s.out(g).getAsJsonObject();
		o.addProperty("NowDateTime", Store.now());
		return o;
	}

	private JsonObject panicGoods(String id) {
		return s.find("panicGoods", "PanicBuyGoodID", id == null ? "" : id);
	}

	/** memberid → PanicBuyGoodList：未结束的抢购商品 */
	private JsonObject panicList(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("panicGoods")) {
			if (Store.str(e.getAsJsonObject(), "PanicBuyDateTimeE").compareTo(Store.now()) > 0) {
				list.add(panicRow(e.getAsJsonObject()));
			}
		}
		JsonObject out = Store.ok();
		out.add("PanicBuyGoodList", list);
		return out;
	}

	/** memberId, panicBuyGoodID → PanBuyGood，ServiceList 为同一门店在售的其他商品 */
	private JsonObject panicInfo(Map<String, String> p) {
		s.member(p.get("memberId"));
		JsonObject g = panicGoods(p.get("panicBuyGoodID"));
		if (g == null) {
			throw new Store.Fail("您抢购的商品不存在");
		}
		JsonObject o = panicRow(g);
		JsonArray others = new JsonArray();
		for (JsonElement e : s.list("services")) {
			JsonObject svc = e.getAsJsonObject();
			if (Store.str(svc, "MerchantShopId").equals(Store.str(g, "MerchantShopId")) && Store.str(svc, "Status").equals("OnSale")) {
				JsonObject k = new JsonObject();
				k.addProperty("ServiceId", Store.str(svc, "ServiceId"));
				k.addProperty("ServiceName", Store.str(svc, "ServiceName"));
				others.add(k);
			}
		}
		o.add("ServiceList", others);
		JsonObject out = Store.ok();
		out.add("PanBuyGood", o);
		return out;
	}

	/** memberId, panicBuyGoodID → merchantShop：商品所在门店（其 merchantShop 为门店全部资料，供地图用） */
	private JsonObject panicShop(Map<String, String> p) {
		s.member(p.get("memberId"));
		JsonObject g = panicGoods(p.get("panicBuyGoodID"));
		if (g == null) {
			throw new Store.Fail("您抢购的商品不存在");
		}
		JsonObject shop = s.find("merchantShops", "MerchantShopId", Store.str(g, "MerchantShopId")), o = new JsonObject();
		for (String k : new String[] { "ShopName", "Address", "OpeningHours", "Phone" }) {
			o.addProperty(k, Store.str(shop, k));
		}
		o.add("merchantShop", s.out(shop));
		JsonArray list = new JsonArray();
		list.add(o);
		JsonObject out = Store.ok();
		out.add("merchantShop", list);
		return out;
	}

	/** 抢购不成时的答复：应用按 ErrorCode 另作提示 */
	private static JsonObject refuse(int code, String msg) {
		JsonObject out = Store.fail(msg);
		out.addProperty("ErrorCode", String.valueOf(code));
		return out;
	}

	/** 商品此刻能否被该会员抢购：null 可以，否则为拒绝的答复 */
	private JsonObject panicRefusal(JsonObject m, JsonObject g) {
		String now = Store.now();
		if (m == null) {
			return refuse(0, "会员不存在，请重新登录");
		}
		if (g == null) {
			return refuse(2, "商品不存在");
		}
		if (now.compareTo(Store.str(g, "PanicBuyDateTimeS")) < 0) {
			return refuse(3, "抢购尚未开始");
		}
		if (now.compareTo(Store.str(g, "PanicBuyDateTimeE")) > 0) {
			return refuse(4, "抢购已结束");
		}
		if (g.get("BuyedQuantity").getAsInt() >= g.get("Quantity").getAsInt()) {
			return refuse(5, "商品已抢光");
		}
		if (tokens(m) < g.get("InviteTokenUse").getAsInt()) {
			return refuse(7, "邀请令牌不足");
		}
		return null;
	}

	private static int tokens(JsonObject m) {
		return m.has("inviteTokens") ? m.get("inviteTokens").getAsInt() : 0;
	}

	/** memberid, panicBuyGoodID → 能否抢购；withBalance 时另查支付密码（ErrorCode 1）和余额（2） */
	private JsonObject panicCheck(Map<String, String> p, boolean withBalance) {
		JsonObject m = s.find("members", "memberId", p.getOrDefault("memberid", "")), g = panicGoods(p.get("panicBuyGoodID"));
		JsonObject no = panicRefusal(m, g);
		if (no != null || !withBalance) {
			return no != null ? no : Store.ok();
		}
		if (Store.str(m, "payPassword").isEmpty()) {
			return refuse(1, "请先设置支付密码");
		}
		if (m.get("balance").getAsDouble() < g.get("Price").getAsDouble()) {
			JsonObject out = refuse(2, "余额不足");
			out.addProperty("RealNameAuStatus", Store.str(m, "realAuStatus"));
			return out;
		}
		return Store.ok();
	}

	/** memberid, password, panicBuyGoodID → 用余额抢购一件：扣余额和所需令牌，记一笔抢购订单和收支明细 */
	private JsonObject panicBuy(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), g = panicGoods(p.get("panicBuyGoodID"));
		JsonObject no = panicRefusal(m, g);
		if (no != null) {
			return no;
		}
		if (!Store.str(m, "payPassword").equals(p.get("password"))) {
			throw new Store.Fail("支付密码错误");
		}
		double price = g.get("Price").getAsDouble();
		if (m.get("balance").getAsDouble() < price) {
			throw new Store.Fail("余额不足");
		}
		m.addProperty("balance", Math.round((m.get("balance").getAsDouble() - price) * 100) / 100.0);
		m.addProperty("inviteTokens", tokens(m) - g.get("InviteTokenUse").getAsInt());
		g.addProperty("BuyedQuantity", g.get("BuyedQuantity").getAsInt() + 1);
		panicOrder(m, g, "Paid");
		log(m, price, "抢购" + Store.str(g, "GoodName"));
		JsonObject out = Store.ok();
		out.addProperty("msg", "抢购成功");
		return out;
	}

	/** memberId, amount（分）, panicBuyGoodID → 记一笔待银联付款的抢购订单，msg 为交易流水号 */
	private JsonObject panicUnionPay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), g = panicGoods(p.get("panicBuyGoodID"));
		JsonObject no = panicRefusal(m, g);
		if (no != null) {
			return no;
		}
		if (!fen(p.get("amount"), g.get("Price").getAsDouble())) {
			throw new Store.Fail("金额有误");
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", Store.str(panicOrder(m, g, "Unpaid"), "OrderNo"));
		return out;
	}

	private JsonObject panicOrder(JsonObject m, JsonObject g, String status) {
		JsonObject o = new JsonObject();
		o.addProperty("OrderNo", "QG" + System.currentTimeMillis() + (++seq));
		o.addProperty("memberId", Store.str(m, "memberId"));
		o.addProperty("PanicBuyGoodID", Store.str(g, "PanicBuyGoodID"));
		o.addProperty("Amount", g.get("Price").getAsDouble());
		o.addProperty("Status", status);
		o.addProperty("CreateTime", Store.now());
		s.list("panicOrders").add(o);
		return o;
	}

	/** ids（逗号分隔）里会员自己的待付款商品订单 */
	private List<JsonObject> unpaid(JsonObject m, String ids) {
		List<JsonObject> list = new ArrayList<>();
		for (String id : (ids == null ? "" : ids).split(",")) {
			JsonObject o = s.find("orders", "OrdersID", id.trim());
			if (o == null || !Store.str(o, "MemberId").equals(Store.str(m, "memberId")) || !Store.str(o, "Status").equals("ToBePaid")) {
				throw new Store.Fail("订单不存在或已支付");
			}
			list.add(o);
		}
		return list;
	}

	private static double total(List<JsonObject> orders) {
		double t = 0;
		for (JsonObject o : orders) {
			t += o.get("TotalAmount").getAsDouble();
		}
		return Math.round(t * 100) / 100.0;
	}

	/** memberId, orderID（逗号分隔）→ 用花花余额付清这些待付款订单 */
	private JsonObject payByFlowers(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		List<JsonObject> orders = unpaid(m, p.get("orderID"));
		double total = total(orders), flowers = m.get("flowers").getAsDouble();
		if (flowers < total) {
			throw new Store.Fail("花花余额不足，当前花花" + String.format("%.2f", flowers));
		}
		for (JsonObject o : orders) {
			JsonObject svc = s.find("services", "ServiceId", Store.str(o, "ServiceID"));
			if (svc.get("Stock").getAsInt() < o.get("Amount").getAsInt()) {
				throw new Store.Fail(Store.str(o, "ServiceName") + "库存不足");
			}
		}
		for (JsonObject o : orders) {
			JsonObject svc = s.find("services", "ServiceId", Store.str(o, "ServiceID"));
			svc.addProperty("Stock", svc.get("Stock").getAsInt() - o.get("Amount").getAsInt());
			o.addProperty("Status", "HasBeenPaid");
			o.addProperty("PayTime", Store.now());
			o.addProperty("PayType", "花花");
		}
		m.addProperty("flowers", Math.round((flowers - total) * 100) / 100.0);
		JsonObject out = Store.ok();
		out.addProperty("msg", "花花支付成功，共" + String.format("%.2f", total));
		return out;
	}

	/**
	 * memberId, amount, ordersId → 为待付款订单记一笔银联支付流水；付款只能由银联回调。
	 * 控件版（amount 以分计）msg 为流水号；旧版（HuiHuiApple，amount 以元计）另给插件用的 respXml 和 tranEnvironment
	 */
	private JsonObject orderUnionPay(Map<String, String> p, boolean old) {
		JsonObject m = s.member(p.get("memberId"));
		List<JsonObject> orders = unpaid(m, p.get("ordersId"));
		double total = total(orders);
		if (old ? Math.abs(amountOf(p.get("amount")) - total) > 0.001 : !fen(p.get("amount"), total)) {
			throw new Store.Fail("金额有误");
		}
		JsonObject t = new JsonObject();
		t.addProperty("tn", "YL" + System.currentTimeMillis() + (++seq));
		t.addProperty("memberId", Store.str(m, "memberId"));
		t.addProperty("ordersId", p.get("ordersId"));
		t.addProperty("amount", total);
		t.addProperty("status", "Unpaid");
		s.list("unionPayments").add(t);
		JsonObject out = Store.ok();
		out.addProperty("msg", old ? "请在银联支付插件中完成付款" : Store.str(t, "tn"));
		if (old) {
			out.addProperty("respXml", "<upomp application=\"LanchPay.Req\"><merchantOrderId>" + Store.str(t, "tn")
					+ "</merchantOrderId><merchantOrderAmt>" + Math.round(total * 100) + "</merchantOrderAmt></upomp>");
			out.addProperty("tranEnvironment", "0");
		}
		return out;
	}

	private static double amountOf(String v) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** ordernumber（应用带单引号）→ 该订单是否已由支付方确认到账 */
	private JsonObject paidCheck(Map<String, String> p, String list, String idField, String flag, String paid) {
		JsonObject o = s.find(list, idField, p.getOrDefault("ordernumber", "").replace("'", ""));
		if (o == null) {
			throw new Store.Fail("订单不存在");
		}
		if (!Store.str(o, flag).equals(paid)) {
			throw new Store.Fail("订单尚未支付");
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "已到账");
		return out;
	}

	/** 以分计的 amount 须合 yuan 元（应用把元乘 100 后截成整数，差不到一分） */
	private static boolean fen(String amount, double yuan) {
		try {
			return Math.abs(Long.parseLong(amount == null ? "" : amount.trim()) - yuan * 100) < 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 会员领到的（粉丝或商家）红包记录，merchantId 为空时不限商家，新的在前 */
	private List<JsonObject> claims(String memberId, String kind, String merchantId) {
		String name = kind.equals("fans") ? "领取粉丝红包" : "领取商家红包";
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.list("fansRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (Store.str(r, "MemberID").equals(memberId) && Store.str(r, "StatusName").equals(name)
					&& (merchantId == null || merchantId.isEmpty() || Store.str(r, "MerchantID").equals(merchantId))) {
				list.add(0, r);
			}
		}
		return list;
	}

	private static double sum(List<JsonObject> claims) {
		double t = 0;
		for (JsonObject r : claims) {
			t += Double.parseDouble(Store.str(r, "count"));
		}
		return Math.round(t * 100) / 100.0;
	}

	/** 按页（从 1 起，每页 10 条）取出 */
	private static JsonArray page(List<JsonObject> all, String pageIndex) {
		int from;
		try {
			from = (Integer.parseInt(pageIndex == null ? "" : pageIndex.trim()) - 1) * 10;
		} catch (NumberFormatException e) {
			from = 0;
		}
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, from); i < all.size() && i < from + 10; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonObject row(String type, String date, double account) {
		JsonObject o = new JsonObject();
		o.addProperty("TransactionType", type);
		o.addProperty("TransactionDate", date);
		o.addProperty("Account", String.format("%.2f", account));
		return o;
	}

	/** Memberid, pageIndex → totalaccount（领到的总额），ybtrList：按天合计，新的在前 */
	private JsonObject byDay(Map<String, String> p, String kind) {
		s.member(p.get("Memberid"));
		List<JsonObject> claims = claims(p.get("Memberid"), kind, null), days = new ArrayList<>();
		Map<String, Double> total = new java.util.LinkedHashMap<>();
		for (JsonObject r : claims) {
			total.merge(Store.str(r, "CreateTime").substring(0, 10), Double.parseDouble(Store.str(r, "count")), Double::sum);
		}
		total.forEach((day, v) -> days.add(row(kind.equals("fans") ? "粉丝红包" : "商家红包", day, v)));
		JsonObject out = Store.ok();
		out.addProperty("totalaccount", String.format("%.2f", sum(claims)));
		out.add("ybtrList", page(days, p.get("pageIndex")));
		return out;
	}

	/** Memberid, MerchantID（可空）, pageIndex → totalaccount, ybtrList：在该商家领到的每个红包 */
	private JsonObject byMerchant(Map<String, String> p, String kind) {
		s.member(p.get("Memberid"));
		List<JsonObject> claims = claims(p.get("Memberid"), kind, p.get("MerchantID")), rows = new ArrayList<>();
		for (JsonObject r : claims) {
			rows.add(row(Store.str(r, "StatusName"), Store.str(r, "CreateTime").substring(0, 10), Double.parseDouble(Store.str(r, "count"))));
		}
		JsonObject out = Store.ok();
		out.addProperty("totalaccount", String.format("%.2f", sum(claims)));
		out.add("ybtrList", page(rows, p.get("pageIndex")));
		return out;
	}

	/** Memberid, TransactionDate → Name、MemLogo（会员）, ybtrList：该日从哪些商家领到多少 */
	private JsonObject oneDay(Map<String, String> p, String kind) {
		JsonObject m = s.member(p.get("Memberid"));
		JsonArray list = new JsonArray();
		for (JsonObject r : claims(p.get("Memberid"), kind, null)) {
			if (Store.str(r, "CreateTime").startsWith(p.getOrDefault("TransactionDate", "-"))) {
				JsonObject o = row(Store.str(r, "StatusName"), Store.str(r, "CreateTime").substring(0, 10), Double.parseDouble(Store.str(r, "count")));
				o.addProperty("MerchantName", Store.str(r, "name"));
				o.addProperty("Logo", s.url(Store.str(r, "icon")));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("Name", Store.str(m, "nick"));
		out.addProperty("MemLogo", s.url(Store.str(m, "photo")));
		out.add("ybtrList", list);
		return out;
	}

	/** memberid, MerchantID（空时为各商家）, pageIndex → ybtrList：该商家红包由哪些消费构成（Allaccount 为该笔所得） */
	private JsonObject quota(Map<String, String> p, String kind) {
		s.member(p.get("memberid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : s.list("fansPackets")) {
			JsonObject pk = e.getAsJsonObject();
			if (Store.str(pk, "Kind").equals(kind) && Store.str(pk, "MemberID").equals(p.get("memberid"))
					&& (p.getOrDefault("MerchantID", "").isEmpty() || Store.str(pk, "MerchantID").equals(p.get("MerchantID")))) {
				JsonObject mct = s.find("merchants", "MerchantID", Store.str(pk, "MerchantID"));
				for (JsonElement d : pk.getAsJsonArray("details")) {
					JsonObject o = new JsonObject();
					o.addProperty("Allaccount", Store.str(d.getAsJsonObject(), "Account"));
					o.addProperty("GoodsName", Store.str(d.getAsJsonObject(), "GoodsName"));
					o.addProperty("CreateDate", Store.str(pk, "TransactionDate"));
					o.addProperty("MerchantShopID", Store.str(mct.getAsJsonArray("ShopList").get(0).getAsJsonObject(), "MctShopID"));
					rows.add(o);
				}
			}
		}
		JsonObject out = Store.ok();
		out.add("ybtrList", page(rows, p.get("pageIndex")));
		return out;
	}

	/** Memberid, MerchantID, pageIndex → ybtrList：该商家的返利记录，progress 为已领占总额的比例 */
	private JsonObject rebates(Map<String, String> p) {
		s.member(p.get("Memberid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : s.list("fansRebates")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "MemberID").equals(p.get("Memberid")) && Store.str(o, "MerchantID").equals(p.getOrDefault("MerchantID", ""))) {
				JsonObject r = o.deepCopy();
				r.addProperty("progress", Store.rebateProgress(o));
				rows.add(0, r);
			}
		}
		JsonObject out = Store.ok();
		out.add("ybtrList", page(rows, p.get("pageIndex")));
		return out;
	}

	/** MemberID → DefaultAddress：会员的默认收货地址（没有时为空） */
	private JsonObject defaultAddress(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("DefaultAddress", s.defaultAddress(s.member(p.get("MemberID"))));
		return out;
	}

	/** memberId, tuijianAccount → 推荐人（须是代理，不能是自己）的 TuiJianRenID, RealName, NickName, PhotoUrl */
	private JsonObject referrer(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), tj = s.find("members", "account", p.getOrDefault("tuijianAccount", "").trim());
		if (tj == null || tj == m || !Store.str(tj, "isAgent").equals("1")) {
			throw new Store.Fail(tj == m ? "推荐人不能是自己" : "该手机号不是代理，不能做推荐人");
		}
		JsonObject out = Store.ok();
		out.addProperty("TuiJianRenID", Store.str(tj, "memberId"));
		out.addProperty("RealName", Store.str(tj, "name"));
		out.addProperty("NickName", Store.str(tj, "nick"));
		out.addProperty("PhotoUrl", s.url(Store.str(tj, "photo")));
		return out;
	}

	private JsonObject level(String id) {
		JsonObject l = s.find("daiLiLevels", "DaiLiLevelID", id == null ? "" : id);
		if (l == null) {
			throw new Store.Fail("请选择会员等级");
		}
		return l;
	}

	/** memberId, daiLiLevelID, tjId（推荐人）, addId（收货地址）→ 记一份待付款的代理申请，msg 为申请单号 */
	private JsonObject applyAgent(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), l = level(p.get("daiLiLevelID")), tj = s.find("members", "memberId", p.getOrDefault("tjId", ""));
		if (Store.str(m, "isAgent").equals("1")) {
			throw new Store.Fail("您已是代理");
		}
		if (tj == null || tj == m || !Store.str(tj, "isAgent").equals("1")) {
			throw new Store.Fail("请先验证推荐人");
		}
		JsonObject a = s.find("menuAddresses", "AddressID", p.getOrDefault("addId", ""));
		if (a == null || !Store.str(a, "MemberID").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("请选择地址");
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderCode", "DL" + System.currentTimeMillis() + (++seq));
		o.addProperty("memberId", Store.str(m, "memberId"));
		o.addProperty("DaiLiLevelID", Store.str(l, "DaiLiLevelID"));
		o.addProperty("tjId", Store.str(tj, "memberId"));
		o.addProperty("addId", Store.str(a, "AddressID"));
		o.addProperty("price", Double.parseDouble(Store.str(l, "LevelPrice")));
		o.addProperty("status", "Unpaid");
		o.addProperty("createDate", Store.now());
		s.list("agentApplications").add(o);
		JsonObject out = Store.ok();
		out.addProperty("msg", Store.str(o, "orderCode"));
		return out;
	}

	/** 会员最近一份该等级的待付款代理申请 */
	private JsonObject application(JsonObject m, String levelId) {
		JsonArray all = s.list("agentApplications");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (Store.str(o, "memberId").equals(Store.str(m, "memberId")) && Store.str(o, "DaiLiLevelID").equals(levelId)
					&& Store.str(o, "status").equals("Unpaid")) {
				return o;
			}
		}
		throw new Store.Fail("请先提交代理申请");
	}

	/** memberid, daiLiLeverId → 能否用余额付代理费：msg 1 会员丢失，2 余额不足（另给 RealNameAuStatus），3 未设支付密码 */
	private JsonObject agentPayCheck(Map<String, String> p) {
		JsonObject m = s.find("members", "memberId", p.getOrDefault("memberid", ""));
		if (m == null) {
			return Store.fail("1");
		}
		if (Store.str(m, "payPassword").isEmpty()) {
			return Store.fail("3");
		}
		if (m.get("balance").getAsDouble() < application(m, p.get("daiLiLeverId")).get("price").getAsDouble()) {
			JsonObject out = Store.fail("2");
			out.addProperty("RealNameAuStatus", Store.str(m, "realAuStatus"));
			return out;
		}
		return Store.ok();
	}

	/** memberid, daiLiLevelID, tjId, addId, payPwd → 用余额付清代理申请，会员成为代理 */
	private JsonObject agentPay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), o = application(m, p.get("daiLiLevelID"));
		if (!Store.str(m, "payPassword").equals(p.get("payPwd"))) {
			throw new Store.Fail("支付密码错误");
		}
		double price = o.get("price").getAsDouble();
		if (m.get("balance").getAsDouble() < price) {
			throw new Store.Fail("余额不足");
		}
		m.addProperty("balance", Math.round((m.get("balance").getAsDouble() - price) * 100) / 100.0);
		m.addProperty("isAgent", "1");
		o.addProperty("status", "Paid");
		log(m, price, "申请" + Store.str(level(p.get("daiLiLevelID")), "LevelName"));
		JsonObject out = Store.ok();
		out.addProperty("msg", "代理申请成功");
		return out;
	}

	/** memberId, daiLiLevelID, tjId, addId → 为代理申请记一笔银联支付流水，msg 为流水号；付款只能由银联回调 */
	private JsonObject agentUnionPay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), o = application(m, p.get("daiLiLevelID"));
		JsonObject t = new JsonObject();
		t.addProperty("tn", "YL" + System.currentTimeMillis() + (++seq));
		t.addProperty("memberId", Store.str(m, "memberId"));
		t.addProperty("orderCode", Store.str(o, "orderCode"));
		t.addProperty("amount", o.get("price").getAsDouble());
		t.addProperty("status", "Unpaid");
		s.list("unionPayments").add(t);
		JsonObject out = Store.ok();
		out.addProperty("msg", Store.str(t, "tn"));
		return out;
	}

	/**
	 * memberId, rechargeAmount（不少于 200）, password（支付密码）, smsCode（MobileSMSCode 发到本人手机的）, memberBankCardId（验证成功的卡）
	 * → 记一笔待银行扣款的充值订单；到账要等银行回调，替身从不回调
	 */
	private JsonObject bankRecharge(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), c = card(m, "MemberBankCardId", p.get("memberBankCardId"));
		if (!Store.str(c, "Status").equals("VerificationSucc")) {
			throw new Store.Fail("银行卡未通过验证");
		}
		double amount;
		try {
			amount = Double.parseDouble(p.getOrDefault("rechargeAmount", "").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount < 200 || Math.abs(amount * 100 - Math.round(amount * 100)) > 1e-6) {
			throw new Store.Fail("充值金额不能小于200");
		}
		if (!Store.str(m, "payPassword").equals(p.get("password"))) {
			throw new Store.Fail("支付密码错误");
		}
		sms.checkCode(Store.str(m, "account"), p.getOrDefault("smsCode", "").trim());
		JsonObject o = new JsonObject();
		o.addProperty("orderId", "CZ" + System.currentTimeMillis() + (++seq));
		o.addProperty("memberId", Store.str(m, "memberId"));
		o.addProperty("amount", amount);
		o.addProperty("channel", "银行卡" + Store.str(c, "CardNumber"));
		o.addProperty("status", "Unpaid");
		o.addProperty("createDate", Store.now());
		s.list("rechargeOrders").add(o);
		JsonObject out = Store.ok();
		out.addProperty("msg", "充值申请已提交，银行扣款成功后到账");
		return out;
	}

	/** 记一笔余额支出，字段同 WalletHandlers 的 balanceLog */
	private void log(JsonObject m, double amount, String desc) {
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "T" + System.currentTimeMillis() + (++seq));
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", "Expenditure");
		l.addProperty("transactionType", "消费");
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", amount);
		l.addProperty("description", desc);
		s.list("balanceLog").add(l);
	}
}
