package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Predicate;

/**
 * 钱包首页的游戏列表；购买游戏币、为游戏ID充值（余额或粉丝钱包付款）及其记录、代理佣金与邀请链接；黄金与金种子记录；
 * 红马：首页与翻牌签到领钱、收支记录、车辆详情与删除、轮胎、车险申请、车生活
 */
class HorseHandlers {
	private final Store s;

	HorseHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/Game/GameHomeInfo_1.ashx", this::gameHome);
		r.put("/HLChess/GameAccount/AddOrder.ashx", this::addOrder);
		r.put("/HLChess/Recharge/AddOrder.ashx", this::addOrder);
		r.put("/HuiHuiApple/FansAccountInfo.ashx", p -> {
			JsonObject w = wallet(Store.str(s.member(p.get("MemberID")), "memberId"), "2", false), out = Store.ok();
			out.addProperty("Desc", "粉丝钱包余额" + money(w == null ? 0 : w.get("Balance").getAsDouble()) + "元，可用于支付充值订单");
			return out;
		});
		r.put("/HLChess/GameAccount/Pay_CYC.ashx", p -> pay(p, null));
		r.put("/HLChess/GameAccount/Pay_Fans.ashx", p -> pay(p, "2"));
		r.put("/HLChess/GameAccount/Pay_ALiPay.ashx", this::payByAlipay);
		r.put("/HLChess/GameAccount/Pay_WeChatPay.ashx", this::payByWeChat);
		r.put("/RedHorse/Index.ashx", this::redHorseHome);
		r.put("/RedHorse/RedGetMoney.ashx", this::signIn);
		r.put("/RedHorse/RedGetMoneyTran.ashx", this::signIns);
		r.put("/RedHorse/RedGetMoneyBT.ashx", this::granted);
		r.put("/RedHorse/RedMemTran.ashx", this::packets);
		r.put("/RedHorse/MyCarInfoDetail.ashx", this::carDetail);
		r.put("/RedHorse/DelMyCarInfo.ashx", this::deleteCar);
		r.put("/Service/MyTireList.ashx", this::tires);
		r.put("/Service/GetTireExplain.ashx", this::explain);
		r.put("/RedHorse/GetTireExplain.ashx", this::explain);
		r.put("/RedHorse/MyCarInsuranceDetail.ashx", this::insurances);
		r.put("/RedHorse/InsureanceTypeList.ashx", p -> {
			JsonObject out = Store.ok();
			out.add("ListReInsure", s.out(s.list("insuranceTypes")));
			return out;
		});
		r.put("/RedHorse/ApplyInsurance.ashx", this::applyInsurance);
		r.put("/RedHorse/LifeList.ashx", this::carLife);
		r.put("/HuiHuiApple/MyGameTranList.ashx", p -> walletRecords(p, "3"));
		r.put("/HLChess/GetRechargeRecord.ashx", this::rechargeRecords);
		r.put("/HuiHuiApple/MemAccountToGameYue.ashx", this::balanceToGame);
		r.put("/HLChess/GetMyCommission.ashx", this::commission);
		r.put("/HLChess/GetUrlLink.ashx", this::inviteLink);
		r.put("/HLChess/Mine/Data.ashx", this::agentInfo);
		r.put("/Bonus/GoldHistory.ashx", p -> {
			JsonArray all = s.list("goldPrices"), list = new JsonArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject o = new JsonObject();
				o.addProperty("GoldPrice", Store.str(all.get(i).getAsJsonObject(), "goldprice"));
				o.addProperty("time", Store.str(all.get(i).getAsJsonObject(), "time"));
				list.add(o);
			}
			JsonObject out = Store.ok();
			out.add("gdList", list);
			return out;
		});
		r.put("/Bonus/RecordList.ashx", this::goldRecords);
		r.put("/HuiHuiApple/Gldedu_3.ashx", p -> seeds(p.get("memberid"), null, p.get("pageIndex")));
		r.put("/HuiHuiApple/JinzhongziDetail.ashx", p -> seeds(p.get("memberId"), p.getOrDefault("status", ""), "1"));
		r.put("/HuiHuiApple/MyRHInfoList.ashx", p -> walletRecords(p, "1"));
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 会员的钱包（walletAccounts：1 红马，2 粉丝，3 游戏），create 时没有就开一个 */
	private JsonObject wallet(String memberId, String type, boolean create) {
		for (JsonElement e : s.list("walletAccounts")) {
			JsonObject w = e.getAsJsonObject();
			if (Store.str(w, "memberId").equals(memberId) && Store.str(w, "Type").equals(type)) {
				return w;
			}
		}
		if (!create) {
			return null;
		}
		JsonObject w = new JsonObject();
		w.addProperty("memberId", memberId);
		w.addProperty("Type", type);
		w.addProperty("Balance", 0.0);
		w.addProperty("DayLimit", 50.0);
		s.list("walletAccounts").add(w);
		return w;
	}

	/** 红马（1）或游戏（3）钱包记一笔收入，字段即收支记录页读的字段 */
	private void record(String memberId, String wallet, String orderNo, double count, String tranType, String desc) {
		JsonObject r = new JsonObject();
		r.addProperty("MemberID", memberId);
		r.addProperty("Wallet", wallet);
		r.addProperty("icon", "/img/wallet-" + wallet + ".png");
		r.addProperty("name", wallet.equals("1") ? "红马钱包" : "游戏钱包");
		r.addProperty("count", money(count));
		r.addProperty("status", "HasCompleted");
		r.addProperty("StatusName", tranType);
		r.addProperty("CostDesc", desc);
		r.addProperty("TranType", tranType);
		r.addProperty("GoodsDesc", desc);
		r.addProperty("CreateTime", Store.now());
		r.addProperty("OrderNo", orderNo);
		r.addProperty("TradingOperations", "Income");
		s.list("walletRecords").add(r);
	}

	/** 列表里合 keep 的项，新的在前，第 page 页（每页 10 条） */
	private JsonArray page(String name, String page, Predicate<JsonObject> keep) {
		int from = (page != null && page.matches("\\d{1,4}") ? Math.max(1, Integer.parseInt(page)) - 1 : 0) * 10, n = 0;
		JsonArray all = s.list(name), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
			if (keep.test(all.get(i).getAsJsonObject()) && n++ >= from) {
				list.add(s.out(all.get(i)));
			}
		}
		return list;
	}

	/** MemberID, Type（1 全部，2 收入，3 支出）, pageIndex → 该钱包的 transactionRecords */
	private JsonObject walletRecords(Map<String, String> p, String wallet) {
		String id = Store.str(s.member(p.get("MemberID")), "memberId"), type = p.getOrDefault("Type", "1");
		JsonObject out = Store.ok();
		out.add("transactionRecords", page("walletRecords", p.get("pageIndex"), r -> {
			String op = Store.str(r, "TradingOperations");
			return Store.str(r, "MemberID").equals(id) && Store.str(r, "Wallet").equals(wallet)
					&& (type.equals("1") || type.equals("2") && op.equals("Income") || type.equals("3") && op.equals("Expenditure"));
		}));
		return out;
	}

	// ---------- 游戏 ----------

	/** memberId → MemberID, NickName, MemPhoto, AccountBalance（游戏钱包余额）, listCategory[{GameName, GaneIcon, GameLinkPhtoto, Link, type}] */
	private JsonObject gameHome(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId")), w = wallet(Store.str(m, "memberId"), "3", false);
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("games")) {
			JsonObject g = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("GameName", Store.str(g, "gameName"));
			o.addProperty("GaneIcon", s.url(Store.str(g, "gameIcon")));
			o.addProperty("GameLinkPhtoto", s.url(Store.str(g, "gameIcon")));
			o.addProperty("Link", s.url(Store.str(g, "gameLink")));
			o.addProperty("type", Store.str(g, "gameType"));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.addProperty("MemberID", Store.str(m, "memberId"));
		out.addProperty("NickName", Store.str(m, "nick"));
		out.addProperty("MemPhoto", s.url(Store.str(m, "photo")));
		out.addProperty("AccountBalance", money(w == null ? 0 : w.get("Balance").getAsDouble()));
		out.add("listCategory", list);
		return out;
	}

	/**
	 * memberId, count → 未支付的订单：orderNumber, orderSubject, originalUnitPrice, unitPrice, count, orderPrice。
	 * 给游戏账户买游戏币时没有 type；给游戏ID充值时 type 4 游戏币、5 房卡，tarenGameId 为对方游戏ID（空时为自己绑定的）
	 */
	private JsonObject addOrder(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		String count = p.getOrDefault("count", "").trim(), type = p.get("type");
		if (!count.matches("\\d{1,6}") || Integer.parseInt(count) == 0) {
			throw new Store.Fail("请输入正确的充值数量");
		}
		if (type != null && !type.matches("[45]")) {
			throw new Store.Fail("请选择充值种类");
		}
		JsonObject target = null;
		if (type != null) {
			String gameId = p.getOrDefault("tarenGameId", "").trim(), hl = Store.str(s.obj("gameSite"), "hlGameId");
			for (JsonElement e : s.list("gameAccounts")) {
				JsonObject a = e.getAsJsonObject();
				if (Store.str(a, "gameCategoryId").equals(hl)
						&& (gameId.isEmpty() ? Store.str(a, "memberId").equals(memberId) : Store.str(a, "gameId").equals(gameId))) {
					target = a;
				}
			}
			if (target == null) {
				throw new Store.Fail(gameId.isEmpty() ? "您还没有绑定游戏ID" : "游戏ID不存在");
			}
		}
		JsonObject price = s.obj("5".equals(type) ? "roomCardPrice" : "gameCoinPrice");
		JsonObject order = new JsonObject();
		if (target != null) {
			order.addProperty("targetGameId", Store.str(target, "gameId"));
			order.addProperty("kind", type);
		}
		order.addProperty("orderNumber", "GC" + System.currentTimeMillis() + s.list("gameCoinOrders").size());
		order.addProperty("memberId", memberId);
		order.addProperty("orderSubject", Store.str(price, "orderSubject"));
		order.addProperty("originalUnitPrice", Store.str(price, "originalUnitPrice"));
		order.addProperty("unitPrice", Store.str(price, "unitPrice"));
		order.addProperty("count", String.valueOf(Integer.parseInt(count)));
		order.addProperty("orderPrice", money(Integer.parseInt(count) * Double.parseDouble(Store.str(price, "unitPrice"))));
		order.addProperty("paid", "0");
		s.list("gameCoinOrders").add(order);
		JsonObject out = Store.ok();
		for (String k : new String[] { "orderNumber", "orderSubject", "originalUnitPrice", "unitPrice", "count", "orderPrice" }) {
			out.add(k, order.get(k));
		}
		return out;
	}

	private JsonObject unpaidOrder(Map<String, String> p) {
		JsonObject o = s.find("gameCoinOrders", "orderNumber", p.getOrDefault("orderNumber", ""));
		if (o == null || !Store.str(o, "memberId").equals(p.get("memberId"))) {
			throw new Store.Fail("订单不存在");
		}
		if (Store.str(o, "paid").equals("1")) {
			throw new Store.Fail("订单已支付");
		}
		return o;
	}

	/** memberId, orderNumber → 从账户余额（from 为 null）或粉丝钱包（from "2"）付款，游戏钱包加 count */
	private JsonObject pay(Map<String, String> p, String from) {
		JsonObject order = unpaidOrder(p), m = s.member(p.get("memberId"));
		double total = order.get("orderPrice").getAsDouble();
		if (from == null) {
			if (m.get("balance").getAsDouble() < total) {
				throw new Store.Fail("账户余额不足");
			}
			m.addProperty("balance", round(m.get("balance").getAsDouble() - total));
			JsonObject l = new JsonObject();
			l.addProperty("memberId", Store.str(m, "memberId"));
			l.addProperty("transactionNumber", Store.str(order, "orderNumber"));
			l.addProperty("transactionDate", Store.now());
			l.addProperty("tradingOperations", "Expenditure");
			l.addProperty("transactionType", "购买" + Store.str(order, "orderSubject"));
			l.addProperty("status", "HasCompleted");
			l.addProperty("amount", total);
			l.addProperty("description", Store.str(order, "orderSubject") + Store.str(order, "count") + "个");
			s.list("balanceLog").add(l);
		} else {
			JsonObject w = wallet(Store.str(m, "memberId"), from, false);
			if (w == null || w.get("Balance").getAsDouble() < total) {
				throw new Store.Fail("粉丝钱包余额不足");
			}
			w.addProperty("Balance", round(w.get("Balance").getAsDouble() - total));
		}
		order.addProperty("paid", "1");
		String what = Store.str(order, "orderSubject"), count = Store.str(order, "count");
		JsonObject rc = new JsonObject();
		rc.addProperty("memberId", Store.str(m, "memberId"));
		rc.addProperty("rechargeAmount", money(total));
		rc.addProperty("rechargeTypeName", (from == null ? "余额" : "粉丝钱包") + "购买" + what);
		rc.addProperty("createDate", Store.now());
		s.list("gameRecharges").add(rc);
		if (order.has("targetGameId")) {
			JsonObject a = null;
			for (JsonElement e : s.list("gameAccounts")) {
				a = Store.str(e.getAsJsonObject(), "gameId").equals(Store.str(order, "targetGameId")) ? e.getAsJsonObject() : a;
			}
			if (Store.str(order, "kind").equals("5")) {
				a.addProperty("roomcards", String.valueOf(Integer.parseInt(Store.str(a, "roomcards")) + Integer.parseInt(count)));
			} else {
				a.addProperty("coins", a.get("coins").getAsDouble() + Integer.parseInt(count));
			}
			JsonObject out = Store.ok();
			out.addProperty("msg", "充值成功，已为" + Store.str(a, "nickName") + "充值" + count + what);
			return out;
		}
		JsonObject game = wallet(Store.str(m, "memberId"), "3", true);
		game.addProperty("Balance", round(game.get("Balance").getAsDouble() + Double.parseDouble(count)));
		record(Store.str(m, "memberId"), "3", Store.str(order, "orderNumber"), Double.parseDouble(Store.str(order, "count")), "购买游戏币",
				(from == null ? "账户余额" : "粉丝钱包") + "支付" + money(total) + "元");
		JsonObject out = Store.ok();
		out.addProperty("msg", "购买成功，" + Store.str(order, "count") + "游戏币已存入游戏账户");
		return out;
	}

	/** 支付宝：只把订单信息交给应用，付款结果由支付服务给出，订单仍未支付 */
	private JsonObject payByAlipay(Map<String, String> p) {
		return Store.alipayOrder(unpaidOrder(p));
	}

	/** 微信：预支付参数 strJson，订单仍未支付 */
	private JsonObject payByWeChat(Map<String, String> p) {
		return Store.weChatOrder(unpaidOrder(p));
	}

	/** MemberID, Amount → 账户余额转入游戏钱包 */
	private JsonObject balanceToGame(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberID"));
		double amount;
		try {
			amount = round(Double.parseDouble(p.getOrDefault("Amount", "")));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			throw new Store.Fail("请输入转入金额");
		}
		if (m.get("balance").getAsDouble() < amount) {
			throw new Store.Fail("账户余额不足");
		}
		m.addProperty("balance", round(m.get("balance").getAsDouble() - amount));
		JsonObject game = wallet(Store.str(m, "memberId"), "3", true), rc = new JsonObject();
		game.addProperty("Balance", round(game.get("Balance").getAsDouble() + amount));
		rc.addProperty("memberId", Store.str(m, "memberId"));
		rc.addProperty("rechargeAmount", money(amount));
		rc.addProperty("rechargeTypeName", "余额转入游戏钱包");
		rc.addProperty("createDate", Store.now());
		s.list("gameRecharges").add(rc);
		JsonObject out = Store.ok();
		out.addProperty("msg", money(amount) + "元已转入游戏钱包");
		return out;
	}

	/** MemberID, pageIndex → rechargeRecordList：向游戏账户、游戏ID的充值 */
	private JsonObject rechargeRecords(Map<String, String> p) {
		String id = Store.str(s.member(p.get("MemberID")), "memberId");
		JsonObject out = Store.ok();
		out.add("rechargeRecordList", page("gameRecharges", p.get("pageIndex"), r -> Store.str(r, "memberId").equals(id)));
		return out;
	}

	/**
	 * memberid, typeid（1 今日，2 本月）→ lm[{NickName, GameID, Price（佣金）, RechargeType}]：
	 * 直接邀请的会员向游戏账户充值，按 commissionRate 分给邀请人
	 */
	private JsonObject commission(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		JsonObject out = Store.ok();
		out.add("lm", commissions(id, Store.now().substring(0, "2".equals(p.get("typeid")) ? 7 : 10)));
		return out;
	}

	/** 会员在本平台游戏（gameSite.hlGameId）绑定的游戏账户，绑过几次取最后一个；没有时 null */
	private JsonObject hlAccount(String memberId) {
		JsonObject game = null;
		for (JsonElement e : s.list("gameAccounts")) {
			JsonObject a = e.getAsJsonObject();
			game = Store.str(a, "memberId").equals(memberId)
					&& Store.str(a, "gameCategoryId").equals(Store.str(s.obj("gameSite"), "hlGameId")) ? a : game;
		}
		return game;
	}

	/** 会员自 since（日期前缀，"" 为全部）以来的佣金 */
	private JsonArray commissions(String id, String since) {
		double rate = s.obj("gameCoinPrice").get("commissionRate").getAsDouble();
		JsonArray all = s.list("gameRecharges"), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i).getAsJsonObject();
			JsonObject m = s.find("members", "memberId", Store.str(r, "memberId"));
			if (Store.str(m, "inviter").equals(id) && Store.str(r, "createDate").startsWith(since)) {
				JsonObject game = hlAccount(Store.str(m, "memberId"));
				JsonObject o = new JsonObject();
				o.addProperty("NickName", Store.str(m, "nick"));
				o.addProperty("GameID", game == null ? "" : Store.str(game, "gameId"));
				o.addProperty("Price", money(r.get("rechargeAmount").getAsDouble() * rate));
				o.addProperty("RechargeType", Store.str(r, "rechargeTypeName"));
				list.add(o);
			}
		}
		return list;
	}

	/** memberId → 代理资料：agentCategoryName, nickName, gameId（本平台游戏绑定的游戏ID）, headPic, Shoru（累计佣金）, startDate, endDate（代理有效期） */
	private JsonObject agentInfo(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String id = Store.str(m, "memberId");
		JsonElement e = s.obj("hlAgents").get(id);
		JsonObject ag = e == null ? null : e.getAsJsonObject();
		double total = 0;
		for (JsonElement c : commissions(id, "")) {
			total += c.getAsJsonObject().get("Price").getAsDouble();
		}
		JsonObject out = Store.ok();
		out.addProperty("agentCategoryName", ag == null ? "普通会员"
				: Store.str(s.find("agentCategories", "CategoryId", Store.str(ag, "CategoryId")), "CateGoryName"));
		out.addProperty("nickName", Store.str(m, "nick"));
		JsonObject game = hlAccount(id);
		out.addProperty("gameId", game == null ? "" : Store.str(game, "gameId"));
		out.addProperty("headPic", s.url(Store.str(m, "photo")));
		out.addProperty("Shoru", money(total));
		out.addProperty("startDate", ag == null ? "" : Store.str(ag, "Start"));
		out.addProperty("endDate", ag == null ? "" : Store.str(ag, "Expire"));
		return out;
	}

	/** memberid, typeid（0 全部，1 收入，2 支出）, pageIndex → gdList[{goldnums（克）, recordtime, typename, recordstate}] */
	private JsonObject goldRecords(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId"), type = p.getOrDefault("typeid", "0");
		JsonObject out = Store.ok();
		out.add("gdList", page("goldRecords", p.get("pageIndex"), r -> {
			String op = Store.str(r, "op");
			return Store.str(r, "memberId").equals(id)
					&& (type.equals("0") || type.equals("1") && op.equals("Income") || type.equals("2") && op.equals("Expenditure"));
		}));
		return out;
	}

	/** 会员的金种子记录（status 为 null 时全部，否则只取该状态，3 为尚未成长）：ybtrList */
	private JsonObject seeds(String memberId, String status, String page) {
		String id = Store.str(s.member(memberId), "memberId");
		JsonObject out = Store.ok();
		out.add("ybtrList", page("goldSeeds", page,
				r -> Store.str(r, "memberId").equals(id) && (status == null || Store.str(r, "status").equals(status))));
		for (JsonElement r : out.getAsJsonArray("ybtrList")) { // 应用显示状态的文字；存的是编号：1 已生效，2 已撤销，3 未生效（尚未成长）
			r.getAsJsonObject().addProperty("status", new String[] { "", "已生效", "已撤销", "未生效" }[Integer.parseInt(Store.str(r.getAsJsonObject(), "status"))]);
		}
		return out;
	}

	/** memberid → inviteCode{MemberInviteCode（带会员编号的注册链接）, QrCodeUrl, DuanXin（短信内容）} */
	private JsonObject inviteLink(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), link = s.obj("inviteLink"), code = new JsonObject();
		String url = s.url(Store.str(link, "url") + Store.str(m, "memberCode"));
		code.addProperty("MemberInviteCode", url);
		code.addProperty("QrCodeUrl", s.url("/img/qr-" + Store.str(m, "memberCode") + ".png"));
		code.addProperty("DuanXin", Store.str(m, "nick") + Store.str(link, "sms") + url);
		JsonObject out = Store.ok();
		out.add("inviteCode", code);
		return out;
	}

	// ---------- 红马 ----------

	/** 会员已审核通过的默认车，没有时为 null */
	private JsonObject defaultCar(String memberId) {
		for (JsonElement e : s.list("cars")) {
			JsonObject c = e.getAsJsonObject();
			if (Store.str(c, "MemberId").equals(memberId) && Store.str(c, "DefaultCar").equals("1")
					&& Store.str(c, "CarStatus").equals("已通过")) {
				return c;
			}
		}
		return null;
	}

	private boolean signedToday(String memberId) {
		String today = Store.now().substring(0, 10);
		for (JsonElement e : s.list("redHorseMoney")) {
			JsonObject r = e.getAsJsonObject();
			if (Store.str(r, "Memberid").equals(memberId) && Store.str(r, "CreateDate").startsWith(today)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * MemberId → Icons（服务图标）, ExtField（提示）；红马车主另有默认车 brandmodel, CarBrand（车牌）, CarImg, DefaultCarID,
	 * Nettime（入网日期）, SubMoney（已发放的补助）, GetMoney（签到领到的钱）, Adverds（翻牌卡片，今日未签到时 IsSignIn 为 true）
	 */
	private JsonObject redHorseHome(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberId")), home = s.obj("redHorseHome");
		String id = Store.str(m, "memberId");
		JsonObject car = defaultCar(id);
		double sub = 0, got = 0;
		for (JsonElement e : s.list("subsidies")) {
			JsonObject a = e.getAsJsonObject();
			sub += Store.str(a, "MemberId").equals(id) && Store.str(a, "State").equals("已发放") ? a.get("Amount").getAsDouble() : 0;
		}
		for (JsonElement e : s.list("redHorseMoney")) {
			JsonObject r = e.getAsJsonObject();
			got += Store.str(r, "Memberid").equals(id) ? r.get("Num").getAsDouble() : 0;
		}
		JsonArray cards = new JsonArray();
		for (JsonElement e : home.getAsJsonArray("Cards")) {
			JsonObject c = s.out(e).getAsJsonObject();
			c.addProperty("IsSignIn", String.valueOf(car != null && !signedToday(id)));
			cards.add(c);
		}
		JsonObject out = Store.ok();
		out.add("Icons", s.out(home.get("Icons")));
		out.addProperty("ExtField", Store.str(home, "ExtField"));
		out.add("Adverds", cards);
		out.addProperty("PhotoBigUrl", s.url(Store.str(m, "photo")));
		out.addProperty("brandmodel", car == null ? "" : Store.str(car, "BrandName"));
		out.addProperty("CarBrand", car == null ? "" : Store.str(car, "carNo"));
		out.addProperty("CarImg", car == null ? "" : s.url(Store.str(car, "CarImg")));
		out.addProperty("DefaultCarID", car == null ? "" : Store.str(car, "ID"));
		out.addProperty("Nettime", car == null ? "" : Store.str(car, "NetTime"));
		out.addProperty("SubMoney", sub == 0 ? "0" : money(sub));
		out.addProperty("GetMoney", got == 0 ? "0" : money(got));
		out.addProperty("GameLinkUrl", s.url(Store.str(s.obj("fansGame"), "gamelink")));
		return out;
	}

	/** memberid → 红马车主每日签到一次，领 SignMoney 元进红马钱包，记一条领钱记录 */
	private JsonObject signIn(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		JsonObject car = defaultCar(id);
		if (car == null) {
			throw new Store.Fail("您还没有审核通过的车辆，不能签到领钱");
		}
		if (signedToday(id)) {
			throw new Store.Fail("今天已经签到领过钱了");
		}
		double amount = s.obj("redHorseHome").get("SignMoney").getAsDouble();
		JsonObject w = wallet(id, "1", true);
		w.addProperty("Balance", round(w.get("Balance").getAsDouble() + amount));
		JsonObject r = new JsonObject();
		r.addProperty("TranID", "RH" + System.currentTimeMillis() + s.list("redHorseMoney").size());
		r.addProperty("Memberid", id);
		r.addProperty("CarNo", Store.str(car, "carNo"));
		r.addProperty("Brandname", Store.str(car, "BrandName"));
		r.addProperty("Num", money(amount));
		r.addProperty("CreateDate", Store.now());
		s.list("redHorseMoney").add(r);
		record(id, "1", Store.str(r, "TranID"), amount, "签到领钱", Store.str(car, "carNo") + "翻牌签到");
		JsonObject out = Store.ok();
		out.addProperty("msg", "领钱成功！");
		return out;
	}

	/** 收支记录一行（type 1：Amount, TransactionDate, TransactionType） */
	private static JsonObject row(String amount, String date, String what) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "1");
		o.addProperty("Amount", amount);
		o.addProperty("TransactionDate", date);
		o.addProperty("TransactionType", what);
		return o;
	}

	private static JsonObject records(JsonArray list, double sum) {
		JsonObject out = Store.ok();
		out.addProperty("SumMoney", money(sum));
		out.add("ybtrList", list);
		return out;
	}

	/** memberid → 签到领到的钱：SumMoney, ybtrList，新的在前 */
	private JsonObject signIns(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		JsonArray all = s.list("redHorseMoney"), list = new JsonArray();
		double sum = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i).getAsJsonObject();
			if (Store.str(r, "Memberid").equals(id)) {
				sum += r.get("Num").getAsDouble();
				list.add(row(Store.str(r, "Num"), Store.str(r, "CreateDate"), "签到领钱"));
			}
		}
		return records(list, sum);
	}

	/** memberid → 已发放的加油/保养/维修补助：SumMoney, ybtrList，新的在前 */
	private JsonObject granted(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		String[] names = { "加油补助", "保养补助", "维修补助" };
		JsonArray all = s.list("subsidies"), list = new JsonArray();
		double sum = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject a = all.get(i).getAsJsonObject();
			if (Store.str(a, "MemberId").equals(id) && Store.str(a, "State").equals("已发放")) {
				sum += a.get("Amount").getAsDouble();
				list.add(row(Store.str(a, "Amount"), Store.str(a, "ApplyTime"), names[Integer.parseInt(Store.str(a, "Type"))]));
			}
		}
		return records(list, sum);
	}

	/** Memberid（车主）→ 其他会员消费分给车主的红包：SumMoney, ybtrList（type 2），新的在前 */
	private JsonObject packets(Map<String, String> p) {
		String id = Store.str(s.member(p.get("Memberid")), "memberId");
		JsonArray all = s.list("redHorsePackets"), list = new JsonArray();
		double sum = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i).getAsJsonObject();
			if (Store.str(r, "Owner").equals(id)) {
				sum += r.get("Num").getAsDouble();
				JsonObject o = s.out(r).getAsJsonObject();
				o.addProperty("type", "2");
				list.add(o);
			}
		}
		return records(list, sum);
	}

	private JsonObject car(String id) {
		JsonObject car = s.find("cars", "ID", id == null ? "" : id);
		if (car == null) {
			throw new Store.Fail("车辆不存在");
		}
		return car;
	}

	/** ID → 车辆详情 BrandName, CarNo, BuyCarTime, BuyCarPayment, VIN, Mileage, CarImg, CarInvoiceImg */
	private JsonObject carDetail(Map<String, String> p) {
		JsonObject car = car(p.get("ID")), out = Store.ok();
		for (String k : new String[] { "BrandName", "BuyCarTime", "BuyCarPayment", "VIN", "Mileage" }) {
			out.addProperty(k, Store.str(car, k));
		}
		out.addProperty("CarNo", Store.str(car, "carNo"));
		out.addProperty("CarImg", s.url(Store.str(car, "CarImg")));
		out.addProperty("CarInvoiceImg", s.url(Store.str(car, "CarInvoiceImg")));
		return out;
	}

	/** ID → 删除审核未通过的车辆 */
	private JsonObject deleteCar(Map<String, String> p) {
		JsonObject car = car(p.get("ID"));
		if (!Store.str(car, "CarStatus").equals("已拒绝")) {
			throw new Store.Fail("只能删除审核未通过的车辆");
		}
		s.list("cars").remove(car);
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	/** MemberId, ID（车辆）→ listModel[{Title, PhotoImg}]：这辆车登记的轮胎 */
	private JsonObject tires(Map<String, String> p) {
		String id = Store.str(s.member(p.get("MemberId")), "memberId");
		JsonObject car = car(p.get("ID"));
		if (!Store.str(car, "MemberId").equals(id)) {
			throw new Store.Fail("车辆不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("tires")) {
			if (Store.str(e.getAsJsonObject(), "CarID").equals(Store.str(car, "ID"))) {
				list.add(s.out(e));
			}
		}
		JsonObject out = Store.ok();
		out.add("listModel", list);
		return out;
	}

	/** Type（1 轮胎，2 保险）→ 说明 TireTitle, TireDesc */
	private JsonObject explain(Map<String, String> p) {
		JsonElement e = s.obj("tireExplains").get(p.getOrDefault("Type", ""));
		if (e == null) {
			throw new Store.Fail("说明不存在");
		}
		JsonObject out = Store.ok();
		out.add("TireTitle", e.getAsJsonObject().get("TireTitle"));
		out.add("TireDesc", e.getAsJsonObject().get("TireDesc"));
		return out;
	}

	/** CarID → ListReInsurance：这辆车的投保申请，新的在前 */
	private JsonObject insurances(Map<String, String> p) {
		JsonObject car = car(p.get("CarID"));
		JsonArray all = s.list("insurances"), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (Store.str(all.get(i).getAsJsonObject(), "CarID").equals(Store.str(car, "ID"))) {
				list.add(s.out(all.get(i)));
			}
		}
		JsonObject out = Store.ok();
		out.add("ListReInsurance", list);
		return out;
	}

	/** MemberId, CarID, CarPrices, InsuredName, InsuranceType, DrivingArea（行驶里程）, CarAge, DrivingAge → 记一条办理中的投保申请 */
	private JsonObject applyInsurance(Map<String, String> p) {
		String id = Store.str(s.member(p.get("MemberId")), "memberId");
		JsonObject car = car(p.get("CarID"));
		if (!Store.str(car, "MemberId").equals(id) || !Store.str(car, "CarStatus").equals("已通过")) {
			throw new Store.Fail("车辆审核通过后才能申请保险");
		}
		double price;
		try {
			price = Double.parseDouble(p.getOrDefault("CarPrices", ""));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0) {
			throw new Store.Fail("请输入正确的车辆价格");
		}
		JsonObject type = s.find("insuranceTypes", "ID", p.getOrDefault("InsuranceType", ""));
		if (type == null) {
			throw new Store.Fail("请选择保险种类");
		}
		String name = p.getOrDefault("InsuredName", "").trim();
		String[] drivers = { "18-25岁", "26-40岁", "41岁以上" }, ages = { "1-2年", "3-5年", "6年以上" };
		String driver = p.getOrDefault("DrivingAge", ""), age = p.getOrDefault("CarAge", "");
		if (name.isEmpty() || !driver.matches("[123]") || !age.matches("[123]")) {
			throw new Store.Fail("请填写被保险人、驾驶人年龄和车龄");
		}
		JsonObject a = new JsonObject();
		a.addProperty("MemberId", id);
		a.addProperty("CarID", Store.str(car, "ID"));
		a.addProperty("InsuredName", name);
		a.addProperty("InsuranceType", Store.str(type, "ID"));
		a.addProperty("InsuranceCompany", Store.str(type, "Company") + " " + Store.str(type, "TypeName"));
		a.addProperty("InsuredTime", Store.now().substring(0, 10));
		a.addProperty("InsuredAmount", money(price));
		a.addProperty("CarBrand", Store.str(car, "BrandName"));
		a.addProperty("DrivingArea", p.getOrDefault("DrivingArea", ""));
		a.addProperty("DrivingAge", drivers[Integer.parseInt(driver) - 1]);
		a.addProperty("CarAge", ages[Integer.parseInt(age) - 1]);
		a.addProperty("HandleState", "办理中");
		s.list("insurances").add(a);
		JsonObject out = Store.ok();
		out.addProperty("msg", "申请已提交，请等待办理");
		return out;
	}

	/** MemberId, CityId → listLife：本城（或不限城市）未结束的车生活活动，RemainingDay 为剩余天数 */
	private JsonObject carLife(Map<String, String> p) {
		s.member(p.get("MemberId"));
		java.time.LocalDate today = java.time.LocalDate.now();
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("carLife")) {
			JsonObject l = e.getAsJsonObject();
			String city = Store.str(l, "CityId");
			long left = java.time.temporal.ChronoUnit.DAYS.between(today, java.time.LocalDate.parse(Store.str(l, "EndDate")));
			if (left >= 0 && (city.equals("0") || city.equals(p.get("CityId")))) {
				JsonObject o = s.out(l).getAsJsonObject();
				o.addProperty("RemainingDay", "剩余" + left + "天");
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("listLife", list);
		return out;
	}
}
