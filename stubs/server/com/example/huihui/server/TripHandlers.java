package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/** 机票预订（城市、下单、订单）与景点门票订单（列表、详情、取消） */
class TripHandlers {
	private final Store s;

	TripHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/QunarCityInfo.ashx", this::cities);
		r.put("/QunarQbBook.ashx", this::book);
		r.put("/QunarOrderInfo.ashx", this::orders);
		r.put("/Scenery/GetTCSceneryOrderList.ashx", this::scenicOrders);
		r.put("/Scenery/GetSceneryOrderDetail.ashx", this::scenicOrder);
		r.put("/Scenery/CancelSceneryOrder.ashx", this::cancelScenic);
	}

	/** 某航班某舱位可下单的价格与政策：全价、票面价、含机建燃油的总价（会员价同此） */
	static JsonObject offer(JsonObject flight, JsonObject cabin) {
		int price = cabin.get("discountPrice").getAsInt(), fees = flight.get("constructionFee").getAsInt() + flight.get("fuelTax").getAsInt();
		long full = Math.round(price * 10 / cabin.get("discount").getAsDouble());
		for (JsonElement e : flight.getAsJsonArray("cabins")) {
			if (e.getAsJsonObject().get("discount").getAsDouble() >= 10) {
				full = e.getAsJsonObject().get("discountPrice").getAsLong();
			}
		}
		String policy = Store.str(flight, "flightNum") + "-" + Store.str(cabin, "cabin");
		JsonObject o = new JsonObject();
		o.addProperty("yprice", String.valueOf(full));
		o.addProperty("oriPrice", String.valueOf(price));
		o.addProperty("purchasePrice", String.valueOf(price + fees));
		o.addProperty("hhPurchasePrice", String.valueOf(price + fees));
		o.addProperty("pid", policy);
		o.addProperty("policyId", policy);
		o.addProperty("policyType", "1");
		o.addProperty("clientId", Store.str(flight, "airlineCompany"));
		return o;
	}

	/** qunarCityVer → Version[{VersionType, VersionNum}]，应用手上的版本不是当前的才给 CityList[{CityID, Name}] */
	private JsonObject cities(Map<String, String> p) {
		int ver = s.root.get("qunarCityVersion").getAsInt();
		JsonObject v = new JsonObject();
		v.addProperty("VersionType", "VersionQunarCity");
		v.addProperty("VersionNum", ver);
		JsonArray versions = new JsonArray();
		versions.add(v);
		int have;
		try {
			have = Integer.parseInt(p.getOrDefault("qunarCityVer", "-1").trim());
		} catch (NumberFormatException e) {
			have = -1;
		}
		JsonObject out = Store.ok();
		out.add("Version", versions);
		out.add("CityList", have != ver ? s.out(s.list("qunarCities")) : new JsonArray());
		return out;
	}

	/** memberid, flightNum, cabin, departureDate, departureCity, arrivalCity, realPrice, name, cardNum, gender, contactTel → 存下机票订单（待支付） */
	private JsonObject book(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberid")), "memberId");
		JsonObject f = s.find("flights", "flightNum", p.getOrDefault("flightNum", ""));
		if (f == null || !Store.str(f, "dptCity").equals(p.get("departureCity")) || !Store.str(f, "arrCity").equals(p.get("arrivalCity"))) {
			throw new Store.Fail("航班不存在");
		}
		JsonObject cabin = null;
		for (JsonElement e : f.getAsJsonArray("cabins")) {
			if (Store.str(e.getAsJsonObject(), "cabin").equals(p.get("cabin"))) {
				cabin = e.getAsJsonObject();
			}
		}
		if (cabin == null) {
			throw new Store.Fail("舱位不存在");
		}
		LocalDate date;
		try {
			date = LocalDate.parse(p.getOrDefault("departureDate", ""));
		} catch (RuntimeException e) {
			throw new Store.Fail("出发日期有误");
		}
		if (date.isBefore(LocalDate.now())) {
			throw new Store.Fail("出发日期不能早于今天");
		}
		String name = p.getOrDefault("name", "").trim(), card = p.getOrDefault("cardNum", "").trim(), tel = p.getOrDefault("contactTel", "").trim();
		if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) {
			throw new Store.Fail("请填写乘机人姓名和正确的身份证号");
		}
		if (!tel.matches("1\\d{10}")) {
			throw new Store.Fail("请输入正确的手机号");
		}
		JsonObject offer = offer(f, cabin);
		if (!Store.str(offer, "oriPrice").equals(p.getOrDefault("realPrice", ""))) {
			throw new Store.Fail("票价已变动，请重新查询");
		}
		JsonArray all = s.list("qunarOrders");
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", "QN" + date.toString().replace("-", "") + String.format("%04d", all.size() + 1));
		o.addProperty("memberId", memberId);
		o.addProperty("status", "0");
		o.addProperty("flightNum", Store.str(f, "flightNum"));
		o.addProperty("cabin", Store.str(cabin, "cabin"));
		o.addProperty("shortCompanyName", Store.str(f, "airlineCompany"));
		o.addProperty("departureCity", Store.str(f, "dptCity"));
		o.addProperty("arrivalCity", Store.str(f, "arrCity"));
		o.addProperty("departureAirportName", Store.str(f, "dptCodeName"));
		o.addProperty("arrivalAirportName", Store.str(f, "arrCodeName"));
		o.addProperty("departureDate", date.toString());
		o.addProperty("departureTime", Store.str(f, "dptTime"));
		o.addProperty("arrivalTime", Store.str(f, "arrTime"));
		o.addProperty("flightTime", Store.str(f, "flightTime"));
		o.addProperty("distance", Store.str(f, "distance"));
		o.addProperty("IsJingji", Store.str(cabin, "supplierName").startsWith("经济舱") ? "1" : "0");
		o.addProperty("hhPurchasePrice", Store.str(offer, "hhPurchasePrice"));
		o.addProperty("name", name);
		o.addProperty("gender", p.getOrDefault("gender", ""));
		o.addProperty("birthday", card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14));
		o.addProperty("cardNumDisplay", card.substring(0, 6) + "********" + card.substring(14));
		o.addProperty("contactTel", tel);
		o.addProperty("createDate", Store.now());
		all.add(o);
		JsonObject out = Store.ok();
		out.addProperty("msg", "预订成功，请尽快支付");
		return out;
	}

	/** memberid, status（0 待支付 1 已支付 2 处理中 3 已退款）→ orderList，新的在前 */
	private JsonObject orders(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberid")), "memberId");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("qunarOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "memberId").equals(memberId) && Store.str(o, "status").equals(p.getOrDefault("status", "0"))) {
				list.add(s.out(o));
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newest.add(list.get(i));
		}
		JsonObject out = Store.ok();
		out.add("orderList", newest);
		return out;
	}

	/** bookingMobile, page, pageSize → tcOrderList：该手机号预订的门票订单 */
	private JsonObject scenicOrders(Map<String, String> p) {
		String mobile = p.getOrDefault("bookingMobile", "");
		if (mobile.isEmpty()) {
			throw new Store.Fail("请先登录");
		}
		int page = (int) num(p.get("page"), 1), size = (int) num(p.get("pageSize"), 10), n = 0;
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("scenicOrders")) {
			if (Store.str(e.getAsJsonObject(), "bookingMobile").equals(mobile) && n++ >= (page - 1) * size && list.size() < size) {
				list.add(s.out(e));
			}
		}
		JsonObject out = Store.ok();
		out.add("tcOrderList", list);
		return out;
	}

	/** serialIds, memberId → orderDetail：自己的一张门票订单 */
	private JsonObject scenicOrder(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("orderDetail", s.out(own(p.get("serialIds"), p.get("memberId"))));
		return out;
	}

	/** serialId, cancelReason, memberId → 预订成功的订单改为已取消；已使用、已取消的不能再取消 */
	private JsonObject cancelScenic(Map<String, String> p) {
		JsonObject o = own(p.get("serialId"), p.get("memberId"));
		String reason = p.getOrDefault("cancelReason", "");
		if (reason.isEmpty()) {
			throw new Store.Fail("请选择取消原因");
		}
		String st = Store.str(o, "payStatus");
		if (!st.equals("1")) {
			throw new Store.Fail(st.equals("3") ? "门票已使用，不能取消" : "订单已取消");
		}
		o.addProperty("payStatus", "2");
		o.addProperty("cancelReason", reason);
		JsonObject out = Store.ok();
		out.addProperty("msg", "订单已取消");
		return out;
	}

	private JsonObject own(String serialId, String memberId) {
		JsonObject m = s.member(memberId);
		JsonObject o = s.find("scenicOrders", "serialId", serialId == null ? "" : serialId);
		if (o == null || !Store.str(o, "bookingMobile").equals(Store.str(m, "account"))) {
			throw new Store.Fail("没有找到您的这张门票订单");
		}
		return o;
	}

	private static double num(String v, double dflt) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
