package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** 游戏（绑定游戏ID、从游戏账户充值）、代理（购买与支付、团队）、黄金（行情、卖出）、粉丝红包（领取、明细、钱包记录） */
class GameHandlers {
	private final Store s;

	GameHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HLChess/Home/Index.ashx", this::gameHome);
		r.put("/HLChess/Game/Detail.ashx", this::gameDetail);
		r.put("/HLChess/Game/CheckGameId.ashx", this::checkGameId);
		r.put("/HLChess/Game/BindGame.ashx", this::bindGame);
		r.put("/HLChess/Bind_TestingNickName.ashx", this::nickName);
		r.put("/HLChess/Game/Recharge.ashx", this::recharge);
		r.put("/HuiHuiApple/MyGaneYueInfo.ashx", this::gameBalance);
		r.put("/HLChess/GetUserInfo.ashx", this::userInfo);
		r.put("/HLChess/GetHLInfo.ashx", this::hlInfo);
		r.put("/HLChess/Mine/Team.ashx", this::team);
		r.put("/HLChess/GetAgentCategoryInfo_1.ashx", this::categories);
		r.put("/HLChess/Agent/AddOrder.ashx", this::addOrder);
		r.put("/HLChess/Agent/Pay_CYC.ashx", this::payByBalance);
		r.put("/HLChess/Agent/Pay_ALiPay.ashx", this::payByAlipay);
		r.put("/HLChess/Agent/Pay_WeChatPay.ashx", this::payByWeChat);
		r.put("/Bonus/BonusIndex.ashx", this::goldIndex);
		r.put("/Bonus/SellLoad.ashx", this::sellLoad);
		r.put("/Bonus/SubmitSell.ashx", this::sellGold);
		r.put("/ExtensionBusiness/Agreement.ashx", this::agreement);
		r.put("/ExtensionBusiness/DataDigration.ashx", p -> {
			s.member(p.get("Memberid"));
			return Store.ok();
		});
		r.put("/Game/GameIsUp.ashx", this::gameIsUp);
		r.put("/HuiHuiApple/ShufflingAdvertiseList.ashx", this::shuffAdverts);
		r.put("/HuiHuiApple/FansGetMerchantList_3.ashx", p -> packets(p, "fans", "ybtrList"));
		r.put("/HuiHuiApple/MctRPGetMerchantList.ashx", p -> packets(p, "merchant", "ybtrList1"));
		r.put("/HuiHuiApple/FansGetMoney_2.ashx", p -> claim(p, "fans"));
		r.put("/HuiHuiApple/MctRPGetMoney.ashx", p -> claim(p, "merchant"));
		r.put("/HuiHuiApple/FansMerchantPacketList.ashx", this::packetDetail);
		r.put("/HuiHuiApple/MyFansTranList.ashx", this::fansRecords);
		r.put("/api/MctRPMemIndex.ashx", p -> merchantIndex(p, "merchant"));
		r.put("/api/FansMemIndex_1.ashx", p -> merchantIndex(p, "fans"));
	}

	// ---------- 公用 ----------

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static double num(String v, String msg) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			throw new Store.Fail(msg);
		}
	}

	private static double balance(JsonObject m) {
		return m.get("balance").getAsDouble();
	}

	/** 第 pageIndex 页（每页 10 条） */
	private static JsonArray page(JsonArray all, String pageIndex) {
		int p = pageIndex == null || !pageIndex.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(pageIndex));
		JsonArray a = new JsonArray();
		for (int i = (p - 1) * 10; i < all.size() && i < p * 10; i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private JsonObject site() {
		return s.obj("gameSite");
	}

	// ---------- 游戏 ----------

	/** 会员的钱包（与钱包页同一份 walletAccounts：2 粉丝钱包，3 游戏钱包），没有时为 null */
	private JsonObject walletOf(String memberId, String type) {
		for (JsonElement e : s.list("walletAccounts")) {
			JsonObject w = e.getAsJsonObject();
			if (Store.str(w, "memberId").equals(memberId) && Store.str(w, "Type").equals(type)) {
				return w;
			}
		}
		return null;
	}

	/** 游戏钱包余额 */
	private double wallet(String memberId) {
		JsonObject w = walletOf(memberId, "3");
		return w == null ? 0 : w.get("Balance").getAsDouble();
	}

	/** 余额的变动记进收支明细 balanceLog（与钱包页同一格式） */
	private void log(JsonObject m, String op, String type, double amount, String desc) {
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "G" + System.currentTimeMillis() + s.list("balanceLog").size());
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", op);
		l.addProperty("transactionType", type);
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", amount);
		l.addProperty("description", desc);
		s.list("balanceLog").add(l);
	}

	private JsonObject game(String id) {
		JsonObject g = s.find("games", "id", id == null ? "" : id);
		if (g == null) {
			throw new Store.Fail("游戏不存在");
		}
		return g;
	}

	private JsonObject account(String category, String gameId) {
		for (JsonElement e : s.list("gameAccounts")) {
			JsonObject a = e.getAsJsonObject();
			if (Store.str(a, "gameCategoryId").equals(category) && Store.str(a, "gameId").equals(gameId == null ? "" : gameId.trim())) {
				return a;
			}
		}
		return null;
	}

	/** 会员在该游戏绑定的游戏ID，没有时为 null */
	private JsonObject bound(String memberId, String category) {
		for (JsonElement e : s.list("gameAccounts")) {
			JsonObject a = e.getAsJsonObject();
			if (Store.str(a, "gameCategoryId").equals(category) && Store.str(a, "memberId").equals(memberId)) {
				return a;
			}
		}
		return null;
	}

	/** memberId → 游戏账户余额、游戏列表、公告、滚动消息、代理级别 */
	private JsonObject gameHome(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		JsonObject out = Store.ok();
		out.addProperty("memberId", memberId);
		out.addProperty("balance", money(wallet(memberId)));
		out.addProperty("noticeListLink", s.url(Store.str(site(), "noticeListLink")));
		out.add("gameList", s.out(s.list("games")));
		out.add("noticeList", s.out(s.list("gameNotices")));
		out.add("messageList", s.out(s.list("gameMessages")));
		out.add("agentCategoryList", categoryList(memberId));
		return out;
	}

	/** memberId, gameId（游戏）→ 游戏信息、绑定的游戏ID与其游戏币 */
	private JsonObject gameDetail(Map<String, String> p) {
		s.member(p.get("memberId"));
		JsonObject g = game(p.get("gameId")), a = bound(p.get("memberId"), Store.str(g, "id"));
		JsonObject out = Store.ok();
		out.addProperty("gameName", Store.str(g, "gameName"));
		out.addProperty("gameIcon", s.url(Store.str(g, "gameIcon")));
		out.addProperty("gameLink", s.url(Store.str(g, "gameLink")));
		out.addProperty("currencyName", Store.str(g, "currencyName"));
		out.addProperty("walkthrough", Store.str(g, "walkthrough"));
		out.addProperty("IsBindGameId", a != null);
		out.addProperty("gameId", a == null ? "" : Store.str(a, "gameId"));
		out.addProperty("balance", a == null ? "0" : money(a.get("coins").getAsDouble()));
		return out;
	}

	/** memberId, gameid（游戏ID）, gameCategoryId → nickName */
	private JsonObject checkGameId(Map<String, String> p) {
		JsonObject a = account(p.getOrDefault("gameCategoryId", ""), p.get("gameid"));
		if (a == null) {
			throw new Store.Fail("游戏ID不存在");
		}
		JsonObject out = Store.ok();
		out.addProperty("nickName", Store.str(a, "nickName"));
		return out;
	}

	/** gameid（本平台游戏的游戏ID）→ NickName */
	private JsonObject nickName(Map<String, String> p) {
		JsonObject a = account(Store.str(site(), "hlGameId"), p.get("gameid"));
		if (a == null) {
			throw new Store.Fail("游戏ID不存在");
		}
		JsonObject out = Store.ok();
		out.addProperty("NickName", Store.str(a, "nickName"));
		return out;
	}

	/** Memberid, gameCategoryId（没有时为本平台的游戏）, GameId → 绑定 */
	private JsonObject bindGame(Map<String, String> p) {
		String memberId = p.get("Memberid");
		s.member(memberId);
		String category = p.getOrDefault("gameCategoryId", Store.str(site(), "hlGameId"));
		JsonObject a = account(category, p.get("GameId"));
		if (a == null) {
			throw new Store.Fail("游戏ID不存在");
		}
		if (bound(memberId, category) != null) {
			throw new Store.Fail("您已绑定过该游戏的ID");
		}
		if (!Store.str(a, "memberId").isEmpty()) {
			throw new Store.Fail("该游戏ID已被其他会员绑定");
		}
		a.addProperty("memberId", memberId);
		JsonObject out = Store.ok();
		out.addProperty("msg", "绑定成功");
		return out;
	}

	/** memberId, gameCategoryId, count, type（游戏币名称）, targetGameId → 从会员游戏账户扣 count，目标游戏ID加 count 游戏币 */
	private JsonObject recharge(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		JsonObject g = game(p.get("gameCategoryId"));
		JsonObject target = account(Store.str(g, "id"), p.get("targetGameId"));
		if (target == null) {
			throw new Store.Fail("游戏ID不存在");
		}
		if (!Store.str(g, "currencyName").equals(p.get("type"))) {
			throw new Store.Fail("游戏币种类不正确");
		}
		double count = num(p.get("count"), "请输入充值数量");
		if (count <= 0) {
			throw new Store.Fail("请输入充值数量");
		}
		if (count > wallet(memberId)) {
			throw new Store.Fail("游戏账户余额不足");
		}
		walletOf(memberId, "3").addProperty("Balance", wallet(memberId) - count);
		target.addProperty("coins", target.get("coins").getAsDouble() + count);
		JsonObject out = Store.ok();
		out.addProperty("msg", "成功为" + Store.str(target, "nickName") + "充值" + (long) count + Store.str(g, "currencyName"));
		return out;
	}

	/** MemberID → Balance（游戏账户余额）, Desc */
	private JsonObject gameBalance(Map<String, String> p) {
		s.member(p.get("MemberID"));
		JsonObject out = Store.ok();
		out.addProperty("Balance", money(wallet(p.get("MemberID"))));
		out.addProperty("Desc", "游戏账户余额可为游戏ID充值");
		return out;
	}

	// ---------- 代理 ----------

	private JsonObject agent(String memberId) {
		JsonElement e = s.obj("hlAgents").get(memberId);
		return e == null ? null : e.getAsJsonObject();
	}

	private int level(String categoryId) {
		JsonArray c = s.list("agentCategories");
		for (int i = 0; i < c.size(); i++) {
			if (Store.str(c.get(i).getAsJsonObject(), "CategoryId").equals(categoryId)) {
				return i;
			}
		}
		return -1;
	}

	/** 各代理级别，带上对该会员的按钮状态：1 购买、2 续费（当前级别）、3 升级（补差价 MatchingPrice）、0 低于当前级别 */
	private JsonArray categoryList(String memberId) {
		JsonObject ag = agent(memberId);
		int mine = ag == null ? -1 : level(Store.str(ag, "CategoryId"));
		JsonArray out = new JsonArray();
		JsonArray c = s.list("agentCategories");
		for (int i = 0; i < c.size(); i++) {
			JsonObject o = s.out(c.get(i)).getAsJsonObject();
			double price = num(Store.str(o, "Price"), "");
			double matching = price;
			String status = "1";
			if (mine == i) {
				status = "2";
			} else if (mine > i) {
				status = "0";
			} else if (mine >= 0) {
				status = "3";
				matching = price - num(Store.str(c.get(mine).getAsJsonObject(), "Price"), "");
			}
			o.addProperty("btnStatus", status);
			o.addProperty("MatchingPrice", money(matching));
			out.add(o);
		}
		return out;
	}

	/** memberId → CateGoryInfoList */
	private JsonObject categories(Map<String, String> p) {
		s.member(p.get("memberId"));
		JsonObject out = Store.ok();
		out.add("CateGoryInfoList", categoryList(p.get("memberId")));
		return out;
	}

	/** memberid → 代理级别、昵称、本平台游戏ID的房卡与游戏币、是否绑定、是否代理，本平台游戏的 gameCategoryId 与 currencyName，游戏钱包余额 GameBalance */
	private JsonObject userInfo(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), ag = agent(p.get("memberid"));
		JsonObject a = bound(p.get("memberid"), Store.str(site(), "hlGameId"));
		JsonObject out = Store.ok();
		out.addProperty("IsAgent", ag != null);
		out.addProperty("AgentGrade", ag == null ? "普通会员"
				: Store.str(s.find("agentCategories", "CategoryId", Store.str(ag, "CategoryId")), "CateGoryName"));
		out.addProperty("NickName", Store.str(m, "nick"));
		out.addProperty("isBindGame", a != null);
		out.addProperty("gameID", a == null ? "" : Store.str(a, "gameId"));
		out.addProperty("RemainingRoomcard", a == null ? "0" : Store.str(a, "roomcards"));
		out.addProperty("RemainingAcer", a == null ? "0" : String.valueOf(a.get("coins").getAsLong()));
		out.addProperty("gameCategoryId", Store.str(site(), "hlGameId"));
		out.addProperty("currencyName", Store.str(game(Store.str(site(), "hlGameId")), "currencyName"));
		out.addProperty("GameBalance", money(wallet(p.get("memberid"))));
		return out;
	}

	/** memberid → bannerPic, gameList[{name, icon, downloadCount（已绑定的人数）}], noticeList, messageList */
	private JsonObject hlInfo(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonArray games = new JsonArray();
		for (JsonElement e : s.list("games")) {
			JsonObject g = e.getAsJsonObject(), o = new JsonObject();
			int n = 0;
			for (JsonElement x : s.list("gameAccounts")) {
				JsonObject a = x.getAsJsonObject();
				n += Store.str(a, "gameCategoryId").equals(Store.str(g, "id")) && !Store.str(a, "memberId").isEmpty() ? 1 : 0;
			}
			o.addProperty("name", Store.str(g, "gameName"));
			o.addProperty("icon", s.url(Store.str(g, "gameIcon")));
			o.addProperty("downloadCount", String.valueOf(n));
			games.add(o);
		}
		JsonObject out = Store.ok();
		out.addProperty("bannerPic", s.url(Store.str(site(), "bannerPic")));
		out.add("gameList", games);
		out.add("noticeList", s.out(s.list("gameNotices")));
		out.add("messageList", s.out(s.list("gameMessages")));
		return out;
	}

	private JsonArray invitees(String memberId) {
		JsonArray a = new JsonArray();
		for (JsonElement e : s.list("members")) {
			if (Store.str(e.getAsJsonObject(), "inviter").equals(memberId)) {
				a.add(e);
			}
		}
		return a;
	}

	/** memberid, type（0 或没有为全部，1–3 为该级）→ 三级团队人数，ailist 为该级的会员[{name, daili, daili_num（其直邀人数）, total_shouyi（其代理订单金额）}] */
	private JsonObject team(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonArray direct = invitees(p.get("memberid")), second = new JsonArray(), third = new JsonArray(), list = new JsonArray();
		for (JsonElement e : direct) {
			second.addAll(invitees(Store.str(e.getAsJsonObject(), "memberId")));
		}
		for (JsonElement e : second) {
			third.addAll(invitees(Store.str(e.getAsJsonObject(), "memberId")));
		}
		String type = p.getOrDefault("type", "0");
		JsonArray shown = type.equals("1") ? direct : type.equals("2") ? second : type.equals("3") ? third : new JsonArray();
		if (type.equals("0")) {
			shown.addAll(direct);
			shown.addAll(second);
			shown.addAll(third);
		}
		for (JsonElement e : shown) {
			JsonObject m = e.getAsJsonObject(), ag = agent(Store.str(m, "memberId"));
			JsonArray sub = invitees(Store.str(m, "memberId"));
			double paid = 0;
			for (JsonElement o : s.list("agentOrders")) {
				JsonObject order = o.getAsJsonObject();
				if (Store.str(order, "memberId").equals(Store.str(m, "memberId")) && Store.str(order, "paid").equals("1")) {
					paid += order.get("orderPrice").getAsDouble();
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("name", Store.str(m, "nick"));
			o.addProperty("daili", ag == null ? "会员"
					: Store.str(s.find("agentCategories", "CategoryId", Store.str(ag, "CategoryId")), "CateGoryName"));
			o.addProperty("daili_num", String.valueOf(sub.size()));
			o.addProperty("total_shouyi", money(paid));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.addProperty("zhijie", String.valueOf(direct.size()));
		out.addProperty("jianjie", String.valueOf(second.size()));
		out.addProperty("sanji", String.valueOf(third.size()));
		out.addProperty("quanbu", String.valueOf(direct.size() + second.size() + third.size()));
		out.add("ailist", list);
		return out;
	}

	/** memberId, count（年数 1-3）, categoryId, type（按钮状态）→ 未支付的订单；升级时第一年只付差价 */
	private JsonObject addOrder(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		JsonObject cat = s.find("agentCategories", "CategoryId", p.getOrDefault("categoryId", ""));
		if (cat == null) {
			throw new Store.Fail("代理级别不存在");
		}
		JsonObject c = null;
		for (JsonElement e : categoryList(memberId)) {
			if (Store.str(e.getAsJsonObject(), "CategoryId").equals(Store.str(cat, "CategoryId"))) {
				c = e.getAsJsonObject();
			}
		}
		String status = Store.str(c, "btnStatus");
		if (status.equals("0")) {
			throw new Store.Fail("不能购买低于当前级别的代理");
		}
		if (!status.equals(p.get("type"))) {
			throw new Store.Fail("代理状态已变化，请刷新后重试");
		}
		String count = p.getOrDefault("count", "");
		if (!count.matches("[123]")) {
			throw new Store.Fail("请选择代理年限");
		}
		double price = num(Store.str(c, "Price"), ""), dk = status.equals("3") ? price - num(Store.str(c, "MatchingPrice"), "") : 0;
		double total = price * Integer.parseInt(count) - dk;
		JsonObject order = new JsonObject();
		order.addProperty("orderNumber", "AG" + System.currentTimeMillis() + s.list("agentOrders").size());
		order.addProperty("memberId", memberId);
		order.addProperty("categoryId", Store.str(cat, "CategoryId"));
		order.addProperty("orderSubject", Store.str(cat, "CateGoryName") + count + "年");
		order.addProperty("originalUnitPrice", Store.str(cat, "OriginalPrice"));
		order.addProperty("unitPrice", money(price));
		order.addProperty("count", count);
		order.addProperty("dkPrice", money(dk));
		order.addProperty("orderPrice", money(total));
		order.addProperty("paid", "0");
		s.list("agentOrders").add(order);
		JsonObject out = Store.ok();
		for (String k : new String[] { "orderNumber", "orderSubject", "originalUnitPrice", "unitPrice", "count", "dkPrice", "orderPrice" }) {
			out.add(k, order.get(k));
		}
		return out;
	}

	private JsonObject unpaidOrder(Map<String, String> p) {
		JsonObject o = s.find("agentOrders", "orderNumber", p.getOrDefault("orderNumber", ""));
		if (o == null || !Store.str(o, "memberId").equals(p.get("memberId"))) {
			throw new Store.Fail("订单不存在");
		}
		if (Store.str(o, "paid").equals("1")) {
			throw new Store.Fail("订单已支付");
		}
		return o;
	}

	/** memberId, orderNumber → 从账户余额付款，成为该级别代理，有效期顺延 count 年 */
	private JsonObject payByBalance(Map<String, String> p) {
		JsonObject order = unpaidOrder(p), m = s.member(p.get("memberId"));
		double total = order.get("orderPrice").getAsDouble();
		if (balance(m) < total) {
			throw new Store.Fail("账户余额不足");
		}
		m.addProperty("balance", Math.round((balance(m) - total) * 100) / 100.0);
		order.addProperty("paid", "1");
		log(m, "Expenditure", "购买代理", total, Store.str(order, "orderSubject"));
		JsonObject ag = agent(p.get("memberId"));
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		if (ag != null && Store.str(ag, "CategoryId").equals(Store.str(order, "categoryId"))) {
			try {
				Date end = f.parse(Store.str(ag, "Expire"));
				if (end.after(c.getTime())) {
					c.setTime(end);
				}
			} catch (java.text.ParseException e) {
				throw new Store.Fail("代理有效期有误");
			}
		}
		c.add(Calendar.YEAR, Integer.parseInt(Store.str(order, "count")));
		JsonObject a = new JsonObject();
		a.addProperty("CategoryId", Store.str(order, "categoryId"));
		a.addProperty("Expire", f.format(c.getTime()));
		a.addProperty("Start", ag != null && ag.has("Start") && Store.str(ag, "CategoryId").equals(Store.str(order, "categoryId"))
				? Store.str(ag, "Start") : Store.now().substring(0, 10));
		s.obj("hlAgents").add(p.get("memberId"), a);
		JsonObject out = Store.ok();
		out.addProperty("msg", "购买成功，代理有效期至" + Store.str(a, "Expire"));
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

	// ---------- 黄金 ----------

	private double goldPrice(int back) {
		JsonArray a = s.list("goldPrices");
		return num(Store.str(a.get(Math.max(0, a.size() - 1 - back)).getAsJsonObject(), "goldprice"), "");
	}

	private static double gold(JsonObject m) {
		return num(Store.str(m, "gold"), "");
	}

	/** memberid → gdList 金价走势, GPrice/GTime 最新金价, clGold 持有黄金（毫克）, sumMoney 折合金额, zrProfit 昨日收益 */
	private JsonObject goldIndex(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonArray a = s.list("goldPrices");
		double g = gold(m);
		JsonObject out = Store.ok();
		out.add("gdList", s.out(a));
		out.addProperty("GPrice", money(goldPrice(0)));
		out.addProperty("GTime", Store.str(a.get(a.size() - 1).getAsJsonObject(), "time"));
		out.addProperty("clGold", Store.str(m, "gold"));
		out.addProperty("sumMoney", money(g * 0.001 * goldPrice(0)));
		out.addProperty("zrProfit", money(g * 0.001 * (goldPrice(0) - goldPrice(1))));
		return out;
	}

	/** memberid → goldprice（元/克）, goldsum（毫克） */
	private JsonObject sellLoad(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonObject out = Store.ok();
		out.addProperty("goldprice", money(goldPrice(0)));
		out.addProperty("goldsum", Store.str(m, "gold"));
		return out;
	}

	/** memberid, GoldNums（毫克）, GoldPrice（应用看到的金价）→ 黄金减少，账户余额加 0.001×毫克×金价 */
	private JsonObject sellGold(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		double n = num(p.get("GoldNums"), "请输入卖出数量");
		if (n <= 0) {
			throw new Store.Fail("请输入卖出数量");
		}
		if (n > gold(m)) {
			throw new Store.Fail("您还没有那么多黄金可兑换");
		}
		if (Math.abs(num(p.get("GoldPrice"), "金价有误") - goldPrice(0)) > 0.001) {
			throw new Store.Fail("金价已变动，请重新进入");
		}
		double income = Math.round(n * 0.001 * goldPrice(0) * 100) / 100.0;
		double left = gold(m) - n;
		m.addProperty("gold", left == Math.rint(left) ? String.valueOf((long) left) : String.valueOf(left));
		m.addProperty("balance", Math.round((balance(m) + income) * 100) / 100.0);
		log(m, "Income", "卖出黄金", income, "卖出黄金" + p.get("GoldNums") + "毫克");
		JsonObject g = new JsonObject();
		g.addProperty("memberId", Store.str(m, "memberId"));
		g.addProperty("goldnums", String.format("%.3f", n / 1000));
		g.addProperty("recordtime", Store.now());
		g.addProperty("typename", "卖出黄金");
		g.addProperty("recordstate", "已完成，收入" + money(income) + "元");
		g.addProperty("op", "Expenditure");
		s.list("goldRecords").add(g);
		JsonObject out = Store.ok();
		out.addProperty("msg", "卖出成功，" + money(income) + "元已存入账户余额");
		return out;
	}

	// ---------- 粉丝红包 ----------

	/** type → 协议的 Title、Content */
	private JsonObject agreement(Map<String, String> p) {
		JsonElement a = s.obj("agreements").get(p.getOrDefault("type", ""));
		if (a == null) {
			throw new Store.Fail("协议不存在");
		}
		JsonObject out = Store.ok();
		out.add("Title", a.getAsJsonObject().get("Title"));
		out.add("Content", a.getAsJsonObject().get("Content"));
		return out;
	}

	/** 当前开放的红包游戏 gamename、gamelink */
	private JsonObject gameIsUp(Map<String, String> p) {
		JsonObject g = s.obj("fansGame");
		if (!g.get("open").getAsBoolean()) {
			throw new Store.Fail("暂无开放的游戏");
		}
		JsonObject out = Store.ok();
		out.addProperty("gamename", Store.str(g, "gamename"));
		out.addProperty("gamelink", s.url(Store.str(g, "gamelink")));
		return out;
	}

	/** Type（页面）, Memberid, CityID → 该页面在该城市（或不限城市）的 listShuffAdver，ShuffTime 轮播秒数 */
	private JsonObject shuffAdverts(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("shuffAdverts")) {
			JsonObject a = e.getAsJsonObject();
			String city = Store.str(a, "CityID");
			if (Store.str(a, "Type").equals(p.get("Type")) && (city.equals("0") || city.equals(p.get("CityID")))) {
				list.add(s.out(a));
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("ShuffTime", Store.str(s.obj("fansGame"), "ShuffTime"));
		out.add("listShuffAdver", list);
		return out;
	}

	/** 红包一行：红包数据加上商家名称、Logo 和首个门店 */
	private JsonObject packetRow(JsonObject pk) {
		JsonObject o = s.out(pk).getAsJsonObject(), mct = s.find("merchants", "MerchantID", Store.str(pk, "MerchantID"));
		o.remove("details");
		o.addProperty("MerchantName", Store.str(mct, "MerchantName"));
		o.addProperty("Logo", s.url(Store.str(mct, "Logo")));
		JsonObject shop = mct.getAsJsonArray("ShopList").get(0).getAsJsonObject();
		o.addProperty("MerchantShopID", Store.str(shop, "MctShopID"));
		o.addProperty("MerchantShopName", Store.str(shop, "ShopName"));
		return o;
	}

	/** Memberid → 会员可领的（粉丝或商家）红包列表，以及两个红包游戏的地址 */
	private JsonObject packets(Map<String, String> p, String kind, String key) {
		s.member(p.get("Memberid"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("fansPackets")) {
			JsonObject pk = e.getAsJsonObject();
			if (Store.str(pk, "Kind").equals(kind) && Store.str(pk, "MemberID").equals(p.get("Memberid"))) {
				list.add(packetRow(pk));
			}
		}
		JsonObject out = Store.ok();
		out.add(key, list);
		out.addProperty("dazhuanpan", s.url(Store.str(s.obj("fansGame"), "dazhuanpan")));
		out.addProperty("daqie", s.url(Store.str(s.obj("fansGame"), "daqie")));
		return out;
	}

	private JsonObject packet(String kind, String memberId, String merchantId) {
		for (JsonElement e : s.list("fansPackets")) {
			JsonObject pk = e.getAsJsonObject();
			if (Store.str(pk, "Kind").equals(kind) && Store.str(pk, "MemberID").equals(memberId)
					&& Store.str(pk, "MerchantID").equals(merchantId)) {
				return pk;
			}
		}
		throw new Store.Fail("没有该商家的红包");
	}

	/** Memberid, MerchantID, AccountTotal → 领取今日红包：进粉丝钱包并记一笔收入；cantogame 为有无开放的红包游戏 */
	private JsonObject claim(Map<String, String> p, String kind) {
		String memberId = p.get("Memberid");
		s.member(memberId);
		JsonObject pk = packet(kind, memberId, p.getOrDefault("MerchantID", ""));
		switch (Store.str(pk, "Canget")) {
		case "0":
			break;
		case "2":
			throw new Store.Fail("红包明日才可领取");
		case "3":
			throw new Store.Fail("该商家红包已暂停");
		default:
			throw new Store.Fail("今日红包已领取");
		}
		double amount = num(Store.str(pk, "AccountTotal"), "");
		if (Math.abs(num(p.get("AccountTotal"), "红包金额有误") - amount) > 0.001) {
			throw new Store.Fail("红包金额有误");
		}
		String now = Store.now();
		pk.addProperty("Canget", "1");
		pk.addProperty("TransactionDate", now.substring(0, 10));
		JsonObject w = walletOf(memberId, "2");
		if (w == null) {
			w = new JsonObject();
			w.addProperty("memberId", memberId);
			w.addProperty("Type", "2");
			w.addProperty("Balance", 0.0);
			w.addProperty("DayLimit", 50.0);
			s.list("walletAccounts").add(w);
		}
		w.addProperty("Balance", Math.round((w.get("Balance").getAsDouble() + amount) * 100) / 100.0);
		JsonObject mct = s.find("merchants", "MerchantID", Store.str(pk, "MerchantID"));
		JsonObject rec = new JsonObject();
		rec.addProperty("MemberID", memberId);
		rec.addProperty("MerchantID", Store.str(pk, "MerchantID"));
		rec.addProperty("icon", Store.str(mct, "Logo"));
		rec.addProperty("name", Store.str(mct, "MerchantName"));
		rec.addProperty("count", money(amount));
		rec.addProperty("status", "HasCompleted");
		rec.addProperty("StatusName", kind.equals("fans") ? "领取粉丝红包" : "领取商家红包");
		rec.addProperty("CostDesc", "红包已存入粉丝钱包");
		rec.addProperty("TranType", "红包");
		rec.addProperty("GoodsDesc", Store.str(mct, "MerchantName") + "红包");
		rec.addProperty("CreateTime", now);
		rec.addProperty("OrderNo", "FP" + now.replaceAll("\\D", "") + s.list("fansRecords").size());
		rec.addProperty("TradingOperations", "Income");
		s.list("fansRecords").add(rec);
		JsonObject out = Store.ok();
		out.addProperty("msg", "领取成功，" + money(amount) + "元已存入粉丝钱包");
		out.addProperty("cantogame", s.obj("fansGame").get("open").getAsBoolean() ? "1" : "0");
		return out;
	}

	/** MerchantID, Memberid, TransactionDate, pageIndex → 该日领到的红包由哪些交易构成：Logo, ybtrList */
	private JsonObject packetDetail(Map<String, String> p) {
		s.member(p.get("Memberid"));
		JsonObject pk = packet("fans", p.get("Memberid"), p.getOrDefault("MerchantID", ""));
		JsonArray list = new JsonArray();
		if (Store.str(pk, "TransactionDate").equals(p.get("TransactionDate"))) {
			for (JsonElement e : pk.getAsJsonArray("details")) {
				JsonObject o = s.out(e).getAsJsonObject();
				o.addProperty("TransactionDate", Store.str(pk, "TransactionDate"));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("Logo", s.url(Store.str(s.find("merchants", "MerchantID", Store.str(pk, "MerchantID")), "Logo")));
		out.add("ybtrList", page(list, p.get("pageIndex")));
		return out;
	}

	/**
	 * Memberid, MerchantID → 会员领过的该商家（kind 为 merchant 时商家红包，fans 时粉丝红包）红包：TodayNum（今日收益）、TotalNum（总额）、TotalPacketNum（个数）、
	 * ActivityNum（该商家进行中、未暂停的红包活动数），ybtrList 为领取记录，新的在前
	 */
	private JsonObject merchantIndex(Map<String, String> p, String kind) {
		String memberId = p.get("Memberid"), mid = p.getOrDefault("MerchantID", "");
		s.member(memberId);
		if (s.find("merchants", "MerchantID", mid) == null) {
			throw new Store.Fail("商家不存在");
		}
		String today = Store.now().substring(0, 10);
		double todayNum = 0, total = 0;
		JsonArray all = s.list("fansRecords"), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i).getAsJsonObject();
			if (Store.str(r, "MemberID").equals(memberId) && Store.str(r, "MerchantID").equals(mid)
					&& Store.str(r, "StatusName").equals(kind.equals("fans") ? "领取粉丝红包" : "领取商家红包")) {
				double v = num(Store.str(r, "count"), "");
				total += v;
				todayNum += Store.str(r, "CreateTime").startsWith(today) ? v : 0;
				list.add(s.out(r));
			}
		}
		int active = 0;
		for (JsonElement e : s.list("fansPackets")) {
			JsonObject pk = e.getAsJsonObject();
			active += Store.str(pk, "Kind").equals(kind) && Store.str(pk, "MerchantID").equals(mid)
					&& Store.str(pk, "MemberID").equals(memberId) && !Store.str(pk, "Canget").equals("3") ? 1 : 0;
		}
		JsonObject out = Store.ok();
		out.addProperty("TodayNum", money(todayNum));
		out.addProperty("TotalNum", money(total));
		out.addProperty("TotalPacketNum", String.valueOf(list.size()));
		out.addProperty("ActivityNum", String.valueOf(active));
		out.add("ybtrList", list);
		return out;
	}

	/** MemberID, Type（1 全部，2 收入，3 支出）, pageIndex → transactionRecords，新的在前 */
	private JsonObject fansRecords(Map<String, String> p) {
		s.member(p.get("MemberID"));
		String type = p.getOrDefault("Type", "1");
		JsonArray all = s.list("fansRecords"), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i).getAsJsonObject();
			String op = Store.str(r, "TradingOperations");
			if (Store.str(r, "MemberID").equals(p.get("MemberID"))
					&& (type.equals("1") || type.equals("2") && op.equals("Income") || type.equals("3") && op.equals("Expenditure"))) {
				list.add(s.out(r));
			}
		}
		JsonObject out = Store.ok();
		out.add("transactionRecords", page(list, p.get("pageIndex")));
		return out;
	}
}
