package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Predicate;

/**
 * 钱包：余额与收支明细、会员间转账、银行卡与提现、粉丝/红马/游戏钱包转出到余额、充值下单。
 * 收支明细记在 balanceLog，提现申请记在 withdrawals，充值订单记在 rechargeOrders（付款由支付方回调，替身从不回调，订单一直未付）。
 */
class WalletHandlers {
	private static final int PAGE_SIZE = 10;
	/** 钱包类型：1 红马（赛马）钱包，2 粉丝钱包，3 游戏钱包 */
	private static final Map<String, String> WALLETS = Map.of("1", "赛马钱包", "2", "粉丝钱包", "3", "游戏钱包");
	private final Store s;
	private int seq;

	WalletHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/WithdrawAccount.ashx", p -> balance(s.member(p.get("memberId"))));
		r.put("/HuiHuiApple/TransactionRecords_2.ashx", this::records);
		r.put("/HuiHuiApple/MemberTransfer.ashx", this::transfer);
		r.putIfAbsent("/HuiHuiApple/MemberInviteList.ashx", r.get("/HuiHuiApple/MemberJoinedList.ashx"));
		r.put("/HuiHuiApple/CNAPSList.ashx", this::branches);
		r.put("/HuiHuiApple/BankCarAdd.ashx", this::addCard);
		r.put("/HuiHuiApple/BankCarList.ashx", this::cards);
		r.put("/HuiHuiApple/CashWithdrawalState.ashx", this::withdrawState);
		r.put("/HuiHuiApple/MemberWithdrawal.ashx", this::withdraw);
		r.put("/HuiHuiApple/MemberWithdrawalsRecord_1.ashx", this::withdrawals);
		r.put("/RedHorse/MyBalance.ashx", this::walletBalance);
		r.put("/HuiHuiApple/CashWithdrawalState_New.ashx", this::turnOutLimit);
		r.put("/RedHorse/TurnOut.ashx", this::turnOut);
		r.put("/UnionMobileRecharge.ashx", p -> recharge(p.get("memberId"), fen(p.get("amount")), "银联", "msg"));
		r.put("/HuiHuiApple/AddMXOrder_ALiPay.ashx", p -> recharge(p.get("memberId"), p.get("price"), "支付宝", "msg"));
		r.put("/HuiHuiApple/AddMX_Order.ashx", p -> recharge(p.get("memberid"), p.get("price"), "微信", "ordenumber"));
	}

	/** memberId → Balance：余额，两位小数 */
	private JsonObject balance(JsonObject m) {
		JsonObject out = Store.ok();
		out.addProperty("Balance", String.format("%.2f", m.get("balance").getAsDouble()));
		return out;
	}

	/** memberId, tradOpt（All、Income、Expenditure）, pageIndex → transactionRecords，新的在前 */
	private JsonObject records(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberId")), "memberId"), opt = p.getOrDefault("tradOpt", "All");
		JsonObject out = Store.ok();
		out.add("transactionRecords", page(s.list("balanceLog"), p.get("pageIndex"),
				e -> Store.str(e, "memberId").equals(id) && (opt.equals("All") || Store.str(e, "tradingOperations").equals(opt))));
		return out;
	}

	/** memberId, phone 或 friendId, amount, password（支付密码）→ 从本人余额转到对方余额 */
	private JsonObject transfer(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		JsonObject to = p.containsKey("friendId") ? s.find("members", "memberId", p.get("friendId"))
				: s.find("members", "account", p.getOrDefault("phone", ""));
		if (to == null) {
			throw new Store.Fail("收款会员不存在");
		}
		if (to == m) {
			throw new Store.Fail("不能给自己转账");
		}
		if (p.containsKey("friendId") && !Store.has(m.getAsJsonArray("friends"), Store.str(to, "memberId"))) {
			throw new Store.Fail("对方不是您的好友");
		}
		double amount = amount(p.get("amount"));
		pay(m, p.get("password"), amount);
		add(to, amount);
		log(m, "Expenditure", "转账", amount, "转账给" + Store.str(to, "name") + "（" + Store.str(to, "account") + "）");
		log(to, "Income", "转账", amount, "收到" + Store.str(m, "name") + "（" + Store.str(m, "account") + "）的转账");
		JsonObject out = Store.ok();
		out.addProperty("msg", "转账成功");
		return out;
	}

	/** 核对支付密码和余额后扣款 */
	private void pay(JsonObject m, String password, double amount) {
		if (!Store.str(m, "payPassword").equals(password)) {
			throw new Store.Fail("支付密码错误");
		}
		if (m.get("balance").getAsDouble() < amount) {
			throw new Store.Fail("余额不足");
		}
		add(m, -amount);
	}

	/** memberId, OrgCode, OrgName（可空，按名称查找）→ cNAPSInfo[{OrgName, OrgValue}]：该银行的网点 */
	private JsonObject branches(Map<String, String> p) {
		s.member(p.get("memberId"));
		String code = p.getOrDefault("OrgCode", ""), name = p.getOrDefault("OrgName", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("bankBranches")) {
			JsonObject b = e.getAsJsonObject();
			if (Store.str(b, "OrgCode").equals(code) && Store.str(b, "OrgName").contains(name)) {
				list.add(b.deepCopy());
			}
		}
		JsonObject out = Store.ok();
		out.add("cNAPSInfo", list);
		return out;
	}

	/** memberId, cardNumber, orgCode, orgValue（网点）→ 绑定一张待验证的银行卡，本人第一张卡为默认卡 */
	private JsonObject addCard(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String no = p.getOrDefault("cardNumber", "");
		if (!"Valid".equals(Store.str(m, "realAuStatus"))) {
			throw new Store.Fail("请先完成实名认证");
		}
		if (!no.matches("\\d{16,20}")) {
			throw new Store.Fail("请正确输入银行卡卡号");
		}
		JsonObject branch = s.find("bankBranches", "OrgValue", p.getOrDefault("orgValue", ""));
		if (branch == null || !Store.str(branch, "OrgCode").equals(p.get("orgCode"))) {
			throw new Store.Fail("请选择银行网点");
		}
		JsonArray cards = s.list("bankCards");
		boolean first = true;
		for (JsonElement e : cards) {
			JsonObject c = e.getAsJsonObject();
			if (Store.str(c, "memberId").equals(Store.str(m, "memberId"))) {
				if (Store.str(c, "Membercardnumber").equals(no)) {
					throw new Store.Fail("此卡已存在！");
				}
				first = false;
			}
		}
		String id = Store.str(m, "idCard");
		JsonObject c = new JsonObject();
		c.addProperty("MemberBankCardId", String.valueOf(9000 + cards.size() + 1));
		c.addProperty("memberId", Store.str(m, "memberId"));
		c.addProperty("OrgCode", Store.str(branch, "OrgCode"));
		c.addProperty("BankName", Store.str(branch, "OrgName"));
		c.addProperty("CardNumber", no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4));
		c.addProperty("Membercardnumber", no);
		c.addProperty("IDCard", id.length() < 8 ? id : id.substring(0, 4) + "**********" + id.substring(id.length() - 4));
		c.addProperty("IsDefault", first);
		c.addProperty("Status", "PaySucc");
		cards.add(c);
		JsonObject out = Store.ok();
		out.addProperty("msg", "银行卡添加成功");
		return out;
	}

	/** memberid, bnkListType（ALL 或某个 Status）→ memberBankCard：本人绑定的银行卡 */
	private JsonObject cards(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId"), type = p.getOrDefault("bnkListType", "ALL");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("bankCards")) {
			if (Store.str(e.getAsJsonObject(), "memberId").equals(id) && (type.equals("ALL") || Store.str(e.getAsJsonObject(), "Status").equals(type))) {
				list.add(e.deepCopy());
			}
		}
		JsonObject out = Store.ok();
		out.add("memberBankCard", list);
		return out;
	}

	/** MemberID → StateID（0 可提现，1 不能提现，只提示 Descs）：未实名认证的会员不能提现 */
	private JsonObject withdrawState(Map<String, String> p) {
		boolean valid = "Valid".equals(Store.str(s.member(p.get("MemberID")), "realAuStatus"));
		JsonObject out = Store.ok();
		out.addProperty("StateID", valid ? "0" : "1");
		out.addProperty("Descs", valid ? "" : "请先完成实名认证再提现");
		return out;
	}

	/** memberId, amount, memberBankCardId → 从余额扣下，记一笔处理中的提现申请 */
	private JsonObject withdraw(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		JsonObject card = s.find("bankCards", "MemberBankCardId", p.getOrDefault("memberBankCardId", ""));
		if (card == null || !Store.str(card, "memberId").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("银行卡不存在");
		}
		double amount = amount(p.get("amount"));
		if (amount < 100) {
			throw new Store.Fail("提现金额不能小于100元");
		}
		if (m.get("balance").getAsDouble() < amount) {
			throw new Store.Fail("余额不足");
		}
		add(m, -amount);
		String no = Store.str(card, "Membercardnumber");
		log(m, "Expenditure", "提现", amount, "提现到尾号" + no.substring(no.length() - 4) + "的银行卡");
		JsonObject w = new JsonObject();
		w.addProperty("memberId", Store.str(m, "memberId"));
		w.addProperty("Amount", amount);
		w.addProperty("Status", "Pending");
		w.addProperty("BankName", Store.str(card, "BankName"));
		w.addProperty("AccountNo", Store.str(card, "CardNumber"));
		w.addProperty("Balance", String.format("%.2f", m.get("balance").getAsDouble()));
		w.addProperty("CreateDate", Store.now());
		w.addProperty("Descript", "提现到尾号" + no.substring(no.length() - 4) + "的银行卡，1至3个工作日到账");
		s.list("withdrawals").add(w);
		JsonObject out = Store.ok();
		out.addProperty("msg", "提现申请已提交");
		return out;
	}

	/** memberid, pageIndex → Income（可提现余额）, Total（累计提现）, WithdrawalsRecord，新的在前 */
	private JsonObject withdrawals(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String id = Store.str(m, "memberId");
		double total = 0;
		for (JsonElement e : s.list("withdrawals")) {
			if (Store.str(e.getAsJsonObject(), "memberId").equals(id)) {
				total += e.getAsJsonObject().get("Amount").getAsDouble();
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("Income", m.get("balance").getAsDouble());
		out.addProperty("Total", total);
		out.add("WithdrawalsRecord", page(s.list("withdrawals"), p.get("pageIndex"), e -> Store.str(e, "memberId").equals(id)));
		return out;
	}

	/** 会员某个钱包（Type 1 红马、2 粉丝、3 游戏），没有开过的不存在 */
	private JsonObject wallet(Map<String, String> p) {
		String id = Store.str(s.member(p.get("MemberID")), "memberId"), type = p.getOrDefault("Type", "");
		for (JsonElement e : s.list("walletAccounts")) {
			JsonObject w = e.getAsJsonObject();
			if (Store.str(w, "memberId").equals(id) && Store.str(w, "Type").equals(type)) {
				return w;
			}
		}
		throw new Store.Fail(WALLETS.containsKey(type) ? "您还没有" + WALLETS.get(type) : "钱包类型错误");
	}

	/** MemberID, Type → Balance：该钱包的余额 */
	private JsonObject walletBalance(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.addProperty("Balance", String.format("%.2f", wallet(p).get("Balance").getAsDouble()));
		return out;
	}

	/** 今天还能从该钱包转出的金额：每日限额减去今天已转出的 */
	private double limit(JsonObject w) {
		String day = Store.now().substring(0, 10), name = WALLETS.get(Store.str(w, "Type")) + "转出";
		double left = w.get("DayLimit").getAsDouble();
		for (JsonElement e : s.list("balanceLog")) {
			JsonObject l = e.getAsJsonObject();
			if (Store.str(l, "memberId").equals(Store.str(w, "memberId")) && Store.str(l, "transactionType").equals(name)
					&& Store.str(l, "transactionDate").startsWith(day)) {
				left -= l.get("amount").getAsDouble();
			}
		}
		return Math.max(0, Math.round(left * 100) / 100.0);
	}

	/** MemberID, Type → LimitAmount：本次最多能转出的金额 */
	private JsonObject turnOutLimit(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.addProperty("LimitAmount", String.format("%.2f", limit(wallet(p))));
		return out;
	}

	/** MemberID, Type, Amount → 在钱包余额和今日限额内转到会员余额 */
	private JsonObject turnOut(Map<String, String> p) {
		JsonObject w = wallet(p), m = s.member(p.get("MemberID"));
		double amount = amount(p.get("Amount"));
		if (amount > w.get("Balance").getAsDouble()) {
			throw new Store.Fail("转出金额不能大于钱包余额");
		}
		if (amount > limit(w)) {
			throw new Store.Fail("超出今日可转出额度" + String.format("%.2f", limit(w)) + "元");
		}
		w.addProperty("Balance", Math.round((w.get("Balance").getAsDouble() - amount) * 100) / 100.0);
		add(m, amount);
		String name = WALLETS.get(Store.str(w, "Type"));
		log(m, "Income", name + "转出", amount, "从" + name + "转入余额");
		JsonObject out = Store.ok();
		out.addProperty("msg", "转出成功，已转入余额");
		return out;
	}

	/** 记一笔未付的充值订单，订单号放在 key 里给应用拿去调起支付；到账要等支付方回调 */
	private JsonObject recharge(String memberId, String price, String channel, String key) {
		JsonObject m = s.member(memberId);
		double amount = amount(price);
		String no = "CZ" + System.currentTimeMillis() + (++seq);
		JsonObject o = new JsonObject();
		o.addProperty("orderId", no);
		o.addProperty("memberId", Store.str(m, "memberId"));
		o.addProperty("amount", amount);
		o.addProperty("channel", channel);
		o.addProperty("status", "Unpaid");
		o.addProperty("createDate", Store.now());
		s.list("rechargeOrders").add(o);
		JsonObject out = Store.ok();
		out.addProperty(key, no);
		return out;
	}

	/** 以分计的金额换成元 */
	private static String fen(String v) {
		try {
			return String.valueOf(Long.parseLong(v == null ? "" : v.trim()) / 100.0);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 大于零、最多两位小数的金额 */
	private static double amount(String v) {
		try {
			double a = Double.parseDouble(v == null ? "" : v.trim());
			if (a > 0 && Math.abs(a * 100 - Math.round(a * 100)) < 1e-6) {
				return a;
			}
		} catch (NumberFormatException e) {
			// 下面统一回答
		}
		throw new Store.Fail("金额有误");
	}

	private static void add(JsonObject m, double amount) {
		m.addProperty("balance", Math.round((m.get("balance").getAsDouble() + amount) * 100) / 100.0);
	}

	/** 记一笔已完成的收支明细，字段即 TransactionRecords_2 的答复 */
	private void log(JsonObject m, String op, String type, double amount, String desc) {
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "T" + System.currentTimeMillis() + (++seq));
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", op);
		l.addProperty("transactionType", type);
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", amount);
		l.addProperty("description", desc);
		s.list("balanceLog").add(l);
	}

	/** 列表里合条件的项，新的在前，按页（从 1 起，每页 PAGE_SIZE 条）取出 */
	private JsonArray page(JsonArray all, String pageIndex, Predicate<JsonObject> keep) {
		int from;
		try {
			from = (Integer.parseInt(pageIndex == null ? "" : pageIndex.trim()) - 1) * PAGE_SIZE;
		} catch (NumberFormatException e) {
			from = 0;
		}
		JsonArray out = new JsonArray();
		int n = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject e = all.get(i).getAsJsonObject();
			if (keep.test(e) && n++ >= from && out.size() < PAGE_SIZE) {
				out.add(s.out(e));
			}
		}
		return out;
	}
}
