package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员的卡与 KEY：会员卡置顶、删除、红包转余额，商户的会员卡等级，已付款订单的 KEY 与退款。
 * KEY 记在订单（ShopHandlers 的 orders）里的 KeyList：订单付款后第一次被读到时按购买数量生成，每件一个。
 */
class VipHandlers {
	private final Store s;

	VipHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/SetTopVIPCard.ashx", p -> top(p, "1", "置顶成功"));
		r.put("/HuiHuiApple/CancelTopVIPCard.ashx", p -> top(p, "0", "已取消置顶"));
		r.put("/HuiHuiApple/DeleteVIPCard.ashx", this::deleteCard);
		r.put("/HuiHuiApple/VIPRPToMemInfo.ashx", this::redInfo);
		r.put("/HuiHuiApple/CalculateJifen.ashx", this::calcJifen);
		r.put("/HuiHuiApple/VIPRPToMemAccount.ashx", this::redToBalance);
		r.put("/HuiHuiApple/VIPCardGradeList.ashx", this::grades);
		r.put("/HuiHuiApple/VIPCardGrade.ashx", this::saveGrade);
		r.put("/HuiHuiApple/SetVIPCardMemberGrade_2.ashx", this::setGrade);
		r.put("/HuiHuiApple/MyKeyList.ashx", this::keyList);
		r.put("/HuiHuiApple/MyKeys.ashx", this::keys);
		r.put("/HuiHuiApple/MyKeyReturned_1.ashx", this::refund);
		r.put("/HuiHuiApple/VIPAccountList.ashx", this::cardLog);
		r.put("/HuiHuiApple/GetVIPCardTransactionRecords.ashx", this::cardConsume);
		r.put("/HuiHuiApple/VIPCardMemberZHHistory.ashx", this::memberHistory);
		r.put("/HuiHuiApple/IntegralRecordList.ashx", this::points);
		r.put("/HuiHuiApple/CreditsTransaction.ashx", this::exchange);
		r.put("/HuiHuiApple/GetHuaHuaTranList.ashx", this::flowers);
		r.put("/HuiHuiApple/MyOrderNoUsed.ashx", this::unusedGoods);
		r.put("/HuiHuiApple/AgencyRelationshipList.ashx", this::agency);
		// 同一份收支明细，只是会员编号写作 memberid（字段名不分大小写）
		r.putIfAbsent("/HuiHuiApple/TransactionRecords_1.ashx", r.get("/HuiHuiApple/TransactionRecords_2.ashx"));
		// 订单列表里的已付款订单带上它们的 KEY（订单详情页直接显示）
		HuiServer.Handler orders = r.get("/HuiHuiApple/MemberOrderList_1.ashx");
		r.put("/HuiHuiApple/MemberOrderList_1.ashx", p -> {
			for (JsonElement e : s.list("orders")) {
				keysOf(e.getAsJsonObject());
			}
			return orders.handle(p);
		});
		// 商户看持卡会员的账户：订单同该会员自己在本商户的 MyVipGoods 列表
		HuiServer.Handler member = r.get("/HuiHuiApple/VIPCardMemberZHDetail.ashx");
		r.put("/HuiHuiApple/VIPCardMemberZHDetail.ashx", p -> {
			JsonObject out = member.handle(p), mct = s.find("merchants", "MemberID", p.get("MemberId"));
			JsonObject goods = unusedGoods(Map.of("memberid", p.get("xMemberID"), "merchantId", Store.str(mct, "MerchantID")));
			out.add("OrderList", goods.get("orderList"));
			out.add("OrderDetailList", goods.get("orderDetailList"));
			return out;
		});
	}

	private static int pageIndex(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 收支明细记一笔（字段同 WalletHandlers 的 balanceLog） */
	private void log(JsonObject m, String op, String type, double amount, String desc) {
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "T" + System.currentTimeMillis() + s.list("balanceLog").size());
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", op);
		l.addProperty("transactionType", type);
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", amount);
		l.addProperty("description", desc);
		s.list("balanceLog").add(l);
	}

	// ---------- 会员卡 ----------

	/** 会员自己的领卡记录 */
	private JsonObject record(String memberId, String recordId) {
		s.member(memberId);
		JsonObject r = s.find("vipCardRecords", "recordId", recordId == null ? "" : recordId);
		if (r == null || !Store.str(r, "memberId").equals(memberId)) {
			throw new Store.Fail("会员卡不存在");
		}
		return r;
	}

	/** memberid, vipCardRecordId → IsZD 置为 flag */
	private JsonObject top(Map<String, String> p, String flag, String msg) {
		JsonObject r = record(p.get("memberid"), p.get("vipCardRecordId"));
		if (Store.str(r, "IsZD").equals(flag)) {
			throw new Store.Fail("1".equals(flag) ? "该会员卡已置顶" : "该会员卡未置顶");
		}
		r.addProperty("IsZD", flag);
		JsonObject out = Store.ok();
		out.addProperty("msg", msg);
		return out;
	}

	/** memberid, vipCardRecordId → 从我的会员卡中删去 */
	private JsonObject deleteCard(Map<String, String> p) {
		s.list("vipCardRecords").remove(record(p.get("memberid"), p.get("vipCardRecordId")));
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	private int perYuan() {
		return s.obj("hongBaoRule").get("jiFenPerYuan").getAsInt();
	}

	private String ruleDesc() {
		return "红包转入余额，每转出1元扣除" + perYuan() + "积分";
	}

	/** 转出 amount 元所需的积分 */
	private long jifenFor(String amount) {
		double a;
		try {
			a = Double.parseDouble(amount == null ? "" : amount.trim());
		} catch (NumberFormatException e) {
			throw new Store.Fail("请输入正确的金额");
		}
		if (a <= 0) {
			throw new Store.Fail("转出金额须大于0");
		}
		return (long) Math.ceil(round(a) * perYuan());
	}

	/** memberId, vipCardRecordId → HongBaoBalance, jiFen（卡内红包与积分）, Desc（规则） */
	private JsonObject redInfo(Map<String, String> p) {
		JsonObject r = record(p.get("memberId"), p.get("vipCardRecordId")), out = Store.ok();
		out.addProperty("HongBaoBalance", money(r.get("HongBao").getAsDouble()));
		out.addProperty("jiFen", Store.str(r, "JiFen"));
		out.addProperty("Desc", ruleDesc());
		return out;
	}

	/** amount → jiFen（所需积分）, Desc */
	private JsonObject calcJifen(Map<String, String> p) {
		long need = jifenFor(p.get("amount"));
		JsonObject out = Store.ok();
		out.addProperty("jiFen", String.valueOf(need));
		out.addProperty("Desc", "本次转出需扣除" + need + "积分");
		return out;
	}

	/** memberId, vipCardRecordId, Amount, Jifen → 卡内红包转到会员余额，扣卡内积分（按规则重算） */
	private JsonObject redToBalance(Map<String, String> p) {
		JsonObject r = record(p.get("memberId"), p.get("vipCardRecordId")), m = s.member(p.get("memberId"));
		long need = jifenFor(p.get("Amount"));
		double amount = round(Double.parseDouble(p.get("Amount").trim())), red = r.get("HongBao").getAsDouble();
		if (amount > red) {
			throw new Store.Fail("红包余额不足，最多可转出" + money(red) + "元");
		}
		long have = Long.parseLong(Store.str(r, "JiFen"));
		if (need > have) {
			throw new Store.Fail("积分不足，本次需" + need + "积分");
		}
		r.addProperty("HongBao", round(red - amount));
		r.addProperty("JiFen", String.valueOf(have - need));
		m.addProperty("balance", round(m.get("balance").getAsDouble() + amount));
		log(m, "Income", "红包转出", amount, "会员卡" + Store.str(r, "cardNumber") + "红包转入余额");
		String no = "R" + System.currentTimeMillis();
		cardLog(r, "2", amount, "红包转入余额", no);
		cardLog(r, "1", need, "红包转出扣积分", no);
		JsonObject out = Store.ok();
		out.addProperty("msg", "成功转出" + money(amount) + "元到余额，扣除" + need + "积分");
		return out;
	}

	// ---------- 会员卡等级 ----------

	/** 会员管理的商户 */
	private JsonObject myMerchant(String memberId) {
		s.member(memberId);
		JsonObject m = s.find("merchants", "MemberID", memberId == null ? "" : memberId);
		if (m == null) {
			throw new Store.Fail("您不是商户管理员");
		}
		return m;
	}

	/** memberid → GradeList：本商户的会员卡等级，按等级排 */
	private JsonObject grades(Map<String, String> p) {
		String mct = Store.str(myMerchant(p.get("memberid")), "MerchantID");
		JsonArray a = new JsonArray();
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("vipCardGrades")) {
			JsonObject g = e.getAsJsonObject();
			if (Store.str(g, "merchantId").equals(mct)) {
				JsonObject o = g.deepCopy();
				o.remove("merchantId");
				all.add(o);
			}
		}
		all.sort(Comparator.comparingInt(o -> o.get("GradeLevel").getAsInt()));
		all.forEach(a::add);
		JsonObject out = Store.ok();
		out.add("GradeList", a);
		return out;
	}

	/** memberid, GradeName, GradeLevel, Description, Type（Add/Modify）, VIPCardGradeID */
	private JsonObject saveGrade(Map<String, String> p) {
		String mct = Store.str(myMerchant(p.get("memberid")), "MerchantID");
		String name = p.getOrDefault("GradeName", "").trim(), desc = p.getOrDefault("Description", "").trim();
		int level;
		try {
			level = Integer.parseInt(p.getOrDefault("GradeLevel", "").trim());
		} catch (NumberFormatException e) {
			level = 0;
		}
		if (name.isEmpty() || desc.isEmpty() || level <= 0) {
			throw new Store.Fail(name.isEmpty() ? "请填写等级名称" : desc.isEmpty() ? "请填写等级说明" : "等级须为正整数");
		}
		JsonObject g = null;
		String id = p.getOrDefault("VIPCardGradeID", "");
		for (JsonElement e : s.list("vipCardGrades")) {
			JsonObject x = e.getAsJsonObject();
			if (Store.str(x, "merchantId").equals(mct) && !Store.str(x, "VIPCardGradeID").equals(id)
					&& (Store.str(x, "GradeName").equals(name) || x.get("GradeLevel").getAsInt() == level)) {
				throw new Store.Fail("已有同名或同级的会员卡等级");
			}
		}
		if ("Add".equals(p.get("Type"))) {
			g = new JsonObject();
			int max = 0;
			for (JsonElement e : s.list("vipCardGrades")) {
				max = Math.max(max, e.getAsJsonObject().get("VIPCardGradeID").getAsInt());
			}
			g.addProperty("VIPCardGradeID", String.valueOf(max + 1));
			g.addProperty("merchantId", mct);
			s.list("vipCardGrades").add(g);
		} else {
			g = s.find("vipCardGrades", "VIPCardGradeID", id);
			if (g == null || !Store.str(g, "merchantId").equals(mct)) {
				throw new Store.Fail("会员卡等级不存在");
			}
			// 已是该等级的会员随之改名
			for (JsonElement e : s.list("vipCardRecords")) {
				JsonObject rec = e.getAsJsonObject();
				if (id.equals(Store.str(rec, "gradeId"))) {
					rec.addProperty("GradeName", name);
				}
			}
		}
		g.addProperty("GradeName", name);
		g.addProperty("GradeLevel", String.valueOf(level));
		g.addProperty("Description", desc);
		JsonObject out = Store.ok();
		out.addProperty("msg", "保存成功");
		return out;
	}

	/** MemberID（商户管理员）, xMemberID, VIPCardGradeID → 该会员在本商户的卡改为此等级 */
	private JsonObject setGrade(Map<String, String> p) {
		String mct = Store.str(myMerchant(p.get("MemberID")), "MerchantID");
		String who = Store.str(s.member(p.get("xMemberID")), "memberId");
		JsonObject g = s.find("vipCardGrades", "VIPCardGradeID", p.getOrDefault("VIPCardGradeID", ""));
		if (g == null || !Store.str(g, "merchantId").equals(mct)) {
			throw new Store.Fail("会员卡等级不存在");
		}
		boolean found = false;
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject(), c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			if (c != null && Store.str(c, "merchantId").equals(mct) && Store.str(r, "memberId").equals(who)) {
				r.addProperty("gradeId", Store.str(g, "VIPCardGradeID"));
				r.addProperty("GradeName", Store.str(g, "GradeName"));
				found = true;
			}
		}
		if (!found) {
			throw new Store.Fail("该会员没有本商户的会员卡");
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "设置成功");
		return out;
	}

	// ---------- KEY ----------

	/** 已付款订单的 KEY：没有时生成，过了有效期的未用 KEY 记为已过期 */
	private JsonArray keysOf(JsonObject o) {
		if (!"HasBeenPaid".equals(Store.str(o, "Status"))) {
			return null;
		}
		if (!o.has("KeyList")) {
			JsonObject svc = s.find("services", "ServiceId", Store.str(o, "ServiceID"));
			JsonArray a = new JsonArray();
			for (int i = 1; i <= o.get("Amount").getAsInt(); i++) {
				JsonObject k = new JsonObject();
				k.addProperty("MemberKeysID", Store.str(o, "OrdersID") + "-" + i);
				k.addProperty("KeyVal", String.format("%s%04d", Store.str(o, "OrdersID"), (Store.str(o, "PayTime").hashCode() & 0x7fff) % 9000 + 1000 + i));
				k.addProperty("KeyStatus", "0");
				k.addProperty("KeyValid", Store.str(o, "KeyVaildDateE"));
				a.add(k);
			}
			o.add("KeyList", a);
			o.addProperty("IsAnyTimeReturn", svc == null ? "0" : "1".equals(Store.str(svc, "IsAnyTimeReturn")) ? "1" : "0");
		}
		for (JsonElement e : o.getAsJsonArray("KeyList")) {
			JsonObject k = e.getAsJsonObject();
			if ("0".equals(Store.str(k, "KeyStatus")) && LocalDate.now().toString().compareTo(Store.str(k, "KeyValid")) > 0) {
				k.addProperty("KeyStatus", "3");
			}
		}
		return o.getAsJsonArray("KeyList");
	}

	private static boolean mine(JsonObject o, String memberId) {
		return Store.str(o, "MemberId").equals(memberId);
	}

	private String shopName(JsonObject o) {
		JsonObject shop = s.find("merchantShops", "MerchantShopId",
				Store.str(o.getAsJsonArray("MerchantShopList").get(0).getAsJsonObject(), "MerchantShopID"));
		return shop == null ? "" : Store.str(shop, "ShopName");
	}

	/** memberid, keyType（Service 商品，Activity 活动，Rush 抢购）→ myKeysList：每种资源一行 */
	private JsonObject keyList(Map<String, String> p) {
		String who = Store.str(s.member(p.get("memberid")), "memberId");
		JsonArray a = new JsonArray();
		if ("Service".equals(p.get("keyType"))) {
			Map<String, JsonObject> rows = new LinkedHashMap<>();
			for (JsonElement e : s.list("orders")) {
				JsonObject o = e.getAsJsonObject();
				JsonArray keys = mine(o, who) ? keysOf(o) : null;
				if (keys == null) {
					continue;
				}
				JsonObject row = rows.get(Store.str(o, "ServiceID"));
				if (row == null) {
					row = new JsonObject();
					row.addProperty("keyType", "Service");
					row.addProperty("serviceId", Store.str(o, "ServiceID"));
					row.addProperty("svcName", Store.str(o, "ServiceName"));
					row.addProperty("allName", shopName(o));
					row.addProperty("keyNum", 0);
					rows.put(Store.str(o, "ServiceID"), row);
					a.add(row);
				}
				row.addProperty("keyNum", row.get("keyNum").getAsInt() + keys.size());
			}
		} else if ("Activity".equals(p.get("keyType"))) { // 报名了的活动（CardHandlers 的 activities.members）与退了款的活动，每次报名一个 KEY
			for (JsonElement e : s.list("activities")) {
				JsonObject act = e.getAsJsonObject(), row = new JsonObject();
				if (actKey(act, who) != null) {
					row.addProperty("keyType", "Activity");
					row.addProperty("activityId", Store.str(act, "ActivityID"));
					row.addProperty("activityName", Store.str(act, "ActivityName"));
					row.addProperty("allName", Store.str(s.find("merchants", "MerchantID", Store.str(act, "MerchantID")), "MerchantName"));
					row.addProperty("keyNum", 1);
					a.add(row);
				}
			}
		} else if ("Rush".equals(p.get("keyType"))) { // 付了款的抢购（PayHandlers 的 panicOrders），每单一个 KEY
			Map<String, JsonObject> rows = new LinkedHashMap<>();
			for (JsonElement e : s.list("panicOrders")) {
				JsonObject o = e.getAsJsonObject(), g = s.find("panicGoods", "PanicBuyGoodID", Store.str(o, "PanicBuyGoodID"));
				if (!Store.str(o, "memberId").equals(who) || !"Paid".equals(Store.str(o, "Status"))) {
					continue;
				}
				JsonObject row = rows.computeIfAbsent(Store.str(o, "PanicBuyGoodID"), id -> {
					JsonObject x = new JsonObject();
					x.addProperty("keyType", "Rush");
					x.addProperty("panicBuyGoodID", id);
					x.addProperty("goodName", Store.str(g, "GoodName"));
					x.addProperty("allName", Store.str(s.find("merchantShops", "MerchantShopId", Store.str(g, "MerchantShopId")), "ShopName"));
					x.addProperty("keyNum", 0);
					a.add(x);
					return x;
				});
				row.addProperty("keyNum", row.get("keyNum").getAsInt() + 1);
			}
		}
		JsonObject out = Store.ok();
		out.add("myKeysList", a);
		return out;
	}

	/** 活动的随时退：种子数据存 "Yes"，应用发布活动时存 "True" */
	private static boolean anyTime(JsonObject act) {
		return Store.str(act, "IsAnyTimeReturn").matches("Yes|True");
	}

	/** memberid, keyType, resId → myKeys：该资源的全部 KEY（mkey）与资源信息；活动每次报名一个 KEY，抢购每单一个 KEY */
	private JsonObject keys(Map<String, String> p) {
		String who = Store.str(s.member(p.get("memberid")), "memberId"), id = p.getOrDefault("resId", "");
		JsonArray mkey = new JsonArray();
		JsonObject o = new JsonObject(), out = Store.ok();
		if ("Activity".equals(p.get("keyType"))) {
			JsonObject act = s.find("activities", "ActivityID", id), key = act == null ? null : actKey(act, who);
			if (key != null) {
				mkey.add(key);
				o.addProperty("log", s.url(Store.str(act, "Poster")));
				o.addProperty("allName", Store.str(s.find("merchants", "MerchantID", Store.str(act, "MerchantID")), "MerchantName"));
				o.addProperty("activityName", Store.str(act, "ActivityName"));
				o.addProperty("price", act.get("Price").getAsDouble());
				o.addProperty("ACTIsAnyTimeReturn", anyTime(act) ? "Yes" : "No");
			}
		} else if ("Rush".equals(p.get("keyType"))) {
			JsonObject g = s.find("panicGoods", "PanicBuyGoodID", id);
			for (JsonElement e : s.list("panicOrders")) {
				JsonObject r = e.getAsJsonObject();
				if (Store.str(r, "memberId").equals(who) && "Paid".equals(Store.str(r, "Status")) && Store.str(r, "PanicBuyGoodID").equals(id)) {
					mkey.add(key(Store.str(r, "OrderNo"), Store.str(r, "OrderNo"), "0", Store.str(g, "PanicBuyDateTimeE").substring(0, 10)));
					o.addProperty("log", s.url(Store.str(g, "FrontCover")));
					o.addProperty("allName", Store.str(s.find("merchantShops", "MerchantShopId", Store.str(g, "MerchantShopId")), "ShopName"));
					o.addProperty("goodName", Store.str(g, "GoodName"));
					o.addProperty("price", g.get("Price").getAsDouble());
					o.addProperty("QGIsAnyTimeReturn", "No");
				}
			}
		}
		for (JsonElement e : s.list("orders")) {
			JsonObject r = e.getAsJsonObject();
			JsonArray keys = mine(r, who) && Store.str(r, "ServiceID").equals(id) ? keysOf(r) : null;
			if (keys == null || !"Service".equals(p.get("keyType"))) {
				continue;
			}
			o.addProperty("log", s.url(Store.str(r, "MidPoster")));
			o.addProperty("allName", shopName(r));
			o.addProperty("svcName", Store.str(r, "ServiceName"));
			o.addProperty("price", r.get("UnitPrice").getAsDouble());
			o.addProperty("SVCIsAnyTimeReturn", "1".equals(Store.str(r, "IsAnyTimeReturn")) ? "Yes" : "No");
			for (JsonElement k : keys) {
				JsonObject x = k.getAsJsonObject();
				mkey.add(key(Store.str(x, "MemberKeysID"), Store.str(x, "KeyVal"), Store.str(x, "KeyStatus"), Store.str(x, "KeyValid")));
			}
		}
		if (mkey.size() == 0) {
			throw new Store.Fail("您没有该资源的KEY");
		}
		boolean unused = false;
		for (JsonElement k : mkey) {
			unused |= "0".equals(Store.str(k.getAsJsonObject(), "keyStatus"));
		}
		o.addProperty("keyNum", String.valueOf(mkey.size()));
		o.addProperty("isreturn", unused ? "1" : "0");
		o.add("mkey", mkey);
		out.add("myKeys", o);
		return out;
	}

	/** MyKeyInfoActivity 的一个 KEY；过了有效期的未用 KEY 为已过期（3） */
	private static JsonObject key(String id, String val, String status, String valid) {
		JsonObject k = new JsonObject();
		k.addProperty("memberKeysId", id);
		k.addProperty("keyVal", val);
		k.addProperty("keyStatus", "0".equals(status) && LocalDate.now().toString().compareTo(valid) > 0 ? "3" : status);
		k.addProperty("expirationDate", valid);
		return k;
	}

	/** 活动的 KEY：报名了的未使用（0），退了款的（activities.refunded）已退款（2）；都不是时 null */
	private static JsonObject actKey(JsonObject act, String who) {
		boolean in = Store.has(act.getAsJsonArray("members"), who), out = act.has("refunded") && Store.has(act.getAsJsonArray("refunded"), who);
		String id = Store.str(act, "ActivityID");
		return in || out ? key(id + "-" + who, id + who, in ? "0" : "2", Store.str(act, "ActEndDate")) : null;
	}

	/** memberid, memberKeysID → 未使用的 KEY 退款：单价退回余额，KEY 记为已退款；活动的 KEY 退款后会员退出报名，记在 refunded */
	private JsonObject refund(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			JsonArray keys = mine(o, Store.str(m, "memberId")) ? keysOf(o) : null;
			for (JsonElement k : keys == null ? new JsonArray() : keys) {
				JsonObject key = k.getAsJsonObject();
				if (!Store.str(key, "MemberKeysID").equals(p.get("memberKeysID"))) {
					continue;
				}
				if (!"1".equals(Store.str(o, "IsAnyTimeReturn"))) {
					throw new Store.Fail("该资源不支持随时退款");
				}
				if (!"0".equals(Store.str(key, "KeyStatus"))) {
					throw new Store.Fail("该KEY已使用、已退款或已过期，不能退款");
				}
				double price = o.get("UnitPrice").getAsDouble();
				key.addProperty("KeyStatus", "2");
				m.addProperty("balance", round(m.get("balance").getAsDouble() + price));
				log(m, "Income", "退款", price, Store.str(o, "ServiceName") + "退款");
				JsonObject out = Store.ok();
				out.addProperty("msg", "退款成功，" + money(price) + "元已退回余额");
				return out;
			}
		}
		for (JsonElement e : s.list("activities")) {
			JsonObject act = e.getAsJsonObject(), key = actKey(act, Store.str(m, "memberId"));
			if (key == null || !Store.str(key, "memberKeysId").equals(p.get("memberKeysID"))) {
				continue;
			}
			if (!anyTime(act)) {
				throw new Store.Fail("该资源不支持随时退款");
			}
			if (!"0".equals(Store.str(key, "keyStatus"))) {
				throw new Store.Fail("该KEY已使用、已退款或已过期，不能退款");
			}
			double price = act.get("Price").getAsDouble();
			act.getAsJsonArray("members").remove(new JsonPrimitive(Store.str(m, "memberId")));
			if (!act.has("refunded")) {
				act.add("refunded", new JsonArray());
			}
			act.getAsJsonArray("refunded").add(Store.str(m, "memberId"));
			m.addProperty("balance", round(m.get("balance").getAsDouble() + price));
			log(m, "Income", "退款", price, Store.str(act, "ActivityName") + "退款");
			JsonObject out = Store.ok();
			out.addProperty("msg", "退款成功，" + money(price) + "元已退回余额");
			return out;
		}
		throw new Store.Fail("KEY不存在");
	}

	// ---------- 会员卡流水（vipCardLog：kind 1 积分，2 红包，3 余额；op Income/Expediture） ----------

	private static final String[] KINDS = { "", "积分", "红包", "余额" };

	/** 记一笔卡内支出 */
	private void cardLog(JsonObject r, String kind, double amount, String title, String no) {
		JsonObject l = new JsonObject();
		l.addProperty("recordId", Store.str(r, "recordId"));
		l.addProperty("kind", kind);
		l.addProperty("op", "Expediture");
		l.addProperty("amount", amount);
		l.addProperty("title", title);
		l.addProperty("date", Store.now());
		l.addProperty("orderNo", no);
		l.addProperty("shopId", "");
		s.list("vipCardLog").add(l);
	}

	/** 某张卡某类的流水，新的在前，取第 pageIndex 页 */
	private List<JsonObject> logs(JsonObject r, String kind, Map<String, String> p, int size) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("vipCardLog")) {
			JsonObject l = e.getAsJsonObject();
			if (Store.str(l, "recordId").equals(Store.str(r, "recordId")) && Store.str(l, "kind").equals(kind)) {
				all.add(0, l);
			}
		}
		int page = pageIndex(p);
		return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
	}

	private String shopOf(JsonObject l) {
		JsonObject shop = s.find("merchantShops", "MerchantShopId", Store.str(l, "shopId"));
		return shop == null ? "" : Store.str(shop, "ShopName");
	}

	/** 余额流水的类别名：充值或消费 */
	private static String balanceType(JsonObject l) {
		return "Income".equals(Store.str(l, "op")) ? "充值" : "消费";
	}

	/** memberId, vipCardRecordId, Types（1 积分，2 红包，3 余额）, pageIndex → ListVIPRecord */
	private JsonObject cardLog(Map<String, String> p) {
		JsonObject r = record(p.get("memberId"), p.get("vipCardRecordId"));
		String kind = p.getOrDefault("Types", "");
		if (!kind.matches("[123]")) {
			throw new Store.Fail("记录类型错误");
		}
		JsonObject card = s.find("vipCards", "cardId", Store.str(r, "cardId"));
		JsonObject mct = s.find("merchants", "MerchantID", Store.str(card, "merchantId"));
		JsonArray a = new JsonArray();
		for (JsonObject l : logs(r, kind, p, 10)) {
			JsonObject o = new JsonObject();
			String amount = "1".equals(kind) ? String.valueOf(Math.round(l.get("amount").getAsDouble())) : money(l.get("amount").getAsDouble());
			o.addProperty("TransactionType", Store.str(l, "op"));
			o.addProperty("Amount", amount);
			o.addProperty("Title", Store.str(l, "title"));
			o.addProperty("Date", Store.str(l, "date"));
			o.addProperty("icon", s.url(Store.str(mct, "Logo")));
			o.addProperty("name", Store.str(mct, "MerchantName"));
			o.addProperty("count", amount);
			o.addProperty("status", "已完成");
			o.addProperty("CostDesc", Store.str(l, "title"));
			o.addProperty("TranType", KINDS[Integer.parseInt(kind)]);
			o.addProperty("GoodsDesc", shopOf(l));
			o.addProperty("CreateTime", Store.str(l, "date"));
			o.addProperty("OrderNo", Store.str(l, "orderNo"));
			o.addProperty("TradingOperations", Store.str(l, "op"));
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.add("ListVIPRecord", a);
		return out;
	}

	/** memberid, vipCardRecordId, pageIndex, pageSize → recordList：卡内余额的充值与消费 */
	private JsonObject cardConsume(Map<String, String> p) {
		JsonObject r = record(p.get("memberid"), p.get("vipCardRecordId"));
		int size;
		try {
			size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
		} catch (NumberFormatException e) {
			size = 10;
		}
		JsonArray a = new JsonArray();
		for (JsonObject l : logs(r, "3", p, size)) {
			JsonObject o = new JsonObject();
			o.addProperty("transTypeName", balanceType(l));
			o.addProperty("amount", money(l.get("amount").getAsDouble()));
			o.addProperty("transDate", Store.str(l, "date"));
			o.addProperty("shopName", shopOf(l));
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.add("recordList", a);
		return out;
	}

	/** MemberID（商户管理员）, xMemberID → RecordList：该会员在本商户卡内余额的充值与消费 */
	private JsonObject memberHistory(Map<String, String> p) {
		String mct = Store.str(myMerchant(p.get("MemberID")), "MerchantID");
		String who = Store.str(s.member(p.get("xMemberID")), "memberId");
		JsonArray a = new JsonArray();
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject(), c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			if (c == null || !Store.str(c, "merchantId").equals(mct) || !Store.str(r, "memberId").equals(who)) {
				continue;
			}
			for (JsonObject l : logs(r, "3", Map.of(), Integer.MAX_VALUE)) {
				JsonObject o = new JsonObject();
				o.addProperty("Amount", money(l.get("amount").getAsDouble()));
				o.addProperty("TransDate", Store.str(l, "date"));
				o.addProperty("TransactionNumber", Store.str(l, "orderNo"));
				o.addProperty("TransTypeName", balanceType(l));
				a.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("RecordList", a);
		return out;
	}

	// ---------- 会员积分与花花 ----------

	/** memberid, tradingOperations（Income/Expenditure）, pageIndex → Balance（积分）, integralRecord，新的在前 */
	private JsonObject points(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("pointsLog")) {
			JsonObject l = e.getAsJsonObject();
			if (Store.str(l, "memberId").equals(Store.str(m, "memberId")) && Store.str(l, "TradingOperations").equals(p.get("tradingOperations"))) {
				all.add(0, l);
			}
		}
		JsonArray a = new JsonArray();
		int page = pageIndex(p);
		for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
			JsonObject o = all.get(i).deepCopy();
			o.remove("memberId");
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.addProperty("Balance", Double.parseDouble(Store.str(m, "points")));
		out.add("integralRecord", a);
		return out;
	}

	/** memberId, integralValue → 积分按整份（exchangeUnit 分）兑换成余额 */
	private JsonObject exchange(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), rule = s.obj("pointsRule");
		long unit = rule.get("exchangeUnit").getAsLong(), v, have = Long.parseLong(Store.str(m, "points"));
		try {
			v = Math.round(Double.parseDouble(p.getOrDefault("integralValue", "").trim()));
		} catch (NumberFormatException e) {
			v = 0;
		}
		if (v <= 0 || v % unit != 0) {
			throw new Store.Fail("兑换的积分必须是" + unit + "的倍数");
		}
		if (v > have) {
			throw new Store.Fail("积分不足，您当前有" + have + "积分");
		}
		double yuan = v / unit * rule.get("yuanPerUnit").getAsDouble();
		m.addProperty("points", String.valueOf(have - v));
		m.addProperty("balance", round(m.get("balance").getAsDouble() + yuan));
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("IntegralVal", v);
		l.addProperty("Source", "兑换余额" + money(yuan) + "元");
		l.addProperty("Description", v + "积分兑换余额" + money(yuan) + "元");
		l.addProperty("TradingOperations", "Expenditure");
		l.addProperty("TransactionDate", Store.now());
		s.list("pointsLog").add(l);
		log(m, "Income", "积分兑换", yuan, v + "积分兑换余额");
		JsonObject out = Store.ok();
		out.addProperty("msg", "兑换成功，" + money(yuan) + "元已存入余额");
		return out;
	}

	/** memberid → ybtrList：花花的收入（flowerLog）与花花付款的订单（支出），新的在前 */
	private JsonObject flowers(Map<String, String> p) {
		String who = Store.str(s.member(p.get("memberid")), "memberId");
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : s.list("flowerLog")) {
			JsonObject l = e.getAsJsonObject();
			if (Store.str(l, "memberId").equals(who)) {
				JsonObject o = new JsonObject();
				o.addProperty("TransactionType", "1");
				o.addProperty("YongBei", money(l.get("amount").getAsDouble()));
				o.addProperty("MerchantID", Store.str(l, "source"));
				o.addProperty("CreateDate", Store.str(l, "date"));
				all.add(o);
			}
		}
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (mine(o, who) && "花花".equals(Store.str(o, "PayType"))) {
				JsonObject x = new JsonObject();
				x.addProperty("TransactionType", "2");
				x.addProperty("YongBei", money(o.get("TotalAmount").getAsDouble()));
				x.addProperty("MerchantID", shopName(o));
				x.addProperty("CreateDate", Store.str(o, "PayTime"));
				all.add(x);
			}
		}
		all.sort((a, b) -> Store.str(b, "CreateDate").compareTo(Store.str(a, "CreateDate")));
		JsonArray a = new JsonArray();
		all.forEach(a::add);
		JsonObject out = Store.ok();
		out.add("ybtrList", a);
		return out;
	}

	// ---------- 会员卡商品、代理关系 ----------

	/**
	 * memberid, merchantId → 会员在该商户已付款未消费的点单（MenuHandlers 的 menuOrders，Status 1）：
	 * orderList 按订单列菜，orderDetailList 按菜列份数（本服务不记核销，已用 0 份）
	 */
	private JsonObject unusedGoods(Map<String, String> p) {
		String who = Store.str(s.member(p.get("memberid")), "memberId");
		JsonArray orders = new JsonArray(), dishes = new JsonArray();
		Map<String, JsonObject> byDish = new LinkedHashMap<>();
		for (JsonElement e : s.list("menuOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (!Store.str(o, "MemberID").equals(who) || !Store.str(o, "MerchantID").equals(p.get("merchantId")) || !"1".equals(Store.str(o, "Status"))) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("OrderNumber", Store.str(o, "OrderNumber"));
			row.addProperty("CreateDate", Store.str(o, "CreateDate"));
			row.addProperty("PriceAmount", Store.str(o, "PriceAmount"));
			JsonArray lines = new JsonArray();
			for (JsonElement d : o.getAsJsonArray("DetailList")) {
				JsonObject x = d.getAsJsonObject(), line = new JsonObject();
				for (String k : new String[] { "MenuName", "MenuPrice", "MenuAmount" }) {
					line.addProperty(k, Store.str(x, k));
				}
				lines.add(line);
				JsonObject dish = byDish.get(Store.str(x, "CloudMenuID"));
				if (dish == null) {
					dish = new JsonObject();
					dish.addProperty("MenuName", Store.str(x, "MenuName"));
					dish.addProperty("CreateDate", Store.str(o, "CreateDate"));
					dish.addProperty("UsedAmount", "0");
					dish.addProperty("MenuAmount", "0");
					dish.add("RecordsList", new JsonArray());
					byDish.put(Store.str(x, "CloudMenuID"), dish);
					dishes.add(dish);
				}
				dish.addProperty("MenuAmount", String.valueOf(dish.get("MenuAmount").getAsInt() + Integer.parseInt(Store.str(x, "MenuAmount"))));
			}
			row.add("detailList", lines);
			orders.add(row);
		}
		JsonObject out = Store.ok();
		out.add("orderList", orders);
		out.add("orderDetailList", dishes);
		return out;
	}

	/** 会员 m 在代理关系里的一行 */
	private JsonObject agent(JsonObject m) {
		JsonObject info = s.obj("agencyInfo").getAsJsonObject(Store.str(m, "memberId")), o = new JsonObject();
		o.addProperty("NickName", Store.str(m, "nick"));
		o.addProperty("PhotoMidUrl", s.url(Store.str(m, "photo")));
		o.addProperty("DaiLiLevel", info == null ? "DaiLiLevel_0" : Store.str(info, "DaiLiLevel"));
		o.addProperty("IsJieSuan", info == null ? "0" : Store.str(info, "IsJieSuan"));
		return o;
	}

	private List<JsonObject> invitees(String memberId) {
		List<JsonObject> a = new ArrayList<>();
		for (JsonElement e : s.list("members")) {
			if (Store.str(e.getAsJsonObject(), "inviter").equals(memberId)) {
				a.add(e.getAsJsonObject());
			}
		}
		return a;
	}

	/** memberid → ARelationshipList：我邀请的会员，各带他邀请的会员（SecARelationshipList） */
	private JsonObject agency(Map<String, String> p) {
		String who = Store.str(s.member(p.get("memberid")), "memberId");
		JsonArray a = new JsonArray();
		for (JsonObject m : invitees(who)) {
			JsonObject o = agent(m);
			JsonArray sec = new JsonArray();
			for (JsonObject x : invitees(Store.str(m, "memberId"))) {
				sec.add(agent(x));
			}
			o.addProperty("DaiLiCount", String.valueOf(sec.size()));
			o.add("SecARelationshipList", sec);
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.add("ARelationshipList", a);
		return out;
	}
}
