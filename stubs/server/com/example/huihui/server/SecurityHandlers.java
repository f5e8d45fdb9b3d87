package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 账户安全与邀请：支付密码和密保问题、换手机号、绑定邮箱、关于/帮助、好友备注、关注、邀请好友、公众邀请码。
 * 验证码沿用 RegisterHandlers 的 smsCodes（手机号 → 验证码）；会员的密保问题在 securityQuestions 里。
 */
class SecurityHandlers {
	private final Store s;
	private final RegisterHandlers sms;
	private final SecureRandom random = new SecureRandom();

	SecurityHandlers(Store s) {
		this.s = s;
		sms = new RegisterHandlers(s);
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/ChangePayPasswordSendSmsCode.ashx", p -> sms.sendCode(Store.str(s.member(p.get("memberid")), "account")));
		r.put("/HuiHuiApple/MemberSecurityQuestion.ashx", this::questions);
		r.put("/HuiHuiApple/PaymentSecuritySettings.ashx", this::setPayment);
		r.put("/HuiHuiApple/PaymentSafetyTesting.ashx", this::safetyTesting);
		r.put("/HuiHuiApple/ChangePayPassword.ashx", this::changePay);
		r.put("/HuiHuiApple/ForgetPayPassword.ashx", this::forgetPay);
		r.put("/HuiHuiApple/SMSCode.ashx", this::newPhoneSms);
		r.put("/HuiHuiApple/ChangePhoneNumber.ashx", this::changePhone);
		r.put("/HuiHuiApple/BindEmail.ashx", this::bindEmail);
		r.put("/HuiHuiApple/MoreAbout.ashx", this::about);
		r.put("/HuiHuiApple/MemberReNameUpdate.ashx", this::remark);
		r.put("/HuiHuiApple/AttentionAdd.ashx", this::follow);
		r.put("/HuiHuiApple/AttentionAdd_1.ashx", this::follow);
		r.put("/HuiHuiApple/AttentionDelete.ashx", this::unfollow);
		r.put("/HuiHuiApple/NewFriedsList.ashx", this::newFriends);
		r.put("/HuiHuiApple/InviteFriedsList.ashx", this::newFriends);
		r.put("/HuiHuiApple/MemberPublicInviteList.ashx", this::publicInvited);
		r.put("/HuiHuiApple/MemberInvite.ashx", this::invite);
		r.put("/HuiHuiApple/MemberRelationList.ashx", this::invites);
		r.put("/HuiHuiApple/MemberInviteCodeAdd.ashx", this::applyCode);
		r.put("/HuiHuiApple/MemberInvitePanel.ashx", this::invitePanel);
		r.put("/HuiHuiApple/MemberToken.ashx", this::tokens);
		r.put("/HuiHuiApple/MemberCity.ashx", this::memberCities);
		r.put("/HuiHuiApple/AddressBookUp.ashx", this::addressUp);
		r.put("/HuiHuiApple/AddressBookDown.ashx", this::addressDown);
		r.put("/HuiHuiApple/ConfirmVIPCardPay_1.ashx", this::confirmCardPay);
		// 收银台推来的点单由会员确认，即用余额付这几张单：交给云菜单的余额支付
		r.put("/HuiHuiApple/ConfirmUseOrder.ashx", p -> confirmOrders(p, r.get("/HuiHuiApple/NewCloudMenuOrderPay_2.ashx")));
	}

	/** → Questions[{Question, QuestionValue}]：可选的密保问题 */
	private JsonObject questions(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("Questions", s.list("questionBank").deepCopy());
		return out;
	}

	/** memberid, key, password, psdConfirm, questionAnswer（"问题号,答案|…" 三道）, smsCode → 设支付密码并换上这三道密保 */
	private JsonObject setPayment(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String id = Store.str(m, "memberId"), pwd = p.getOrDefault("password", "");
		if (!Store.str(m, "payPassword").isEmpty()) {
			throw new Store.Fail("您已设置过支付密码，请使用修改支付密码");
		}
		checkPay(pwd);
		if (!pwd.equals(p.getOrDefault("psdConfirm", ""))) {
			throw new Store.Fail("两次输入的支付密码不一致");
		}
		JsonArray mine = new JsonArray();
		Set<String> ids = new HashSet<>();
		for (String qa : p.getOrDefault("questionAnswer", "").split("\\|")) {
			String[] f = qa.split(",", 2);
			JsonObject q = f.length < 2 ? null : s.find("questionBank", "QuestionValue", f[0]);
			if (q == null || f[1].trim().isEmpty() || !ids.add(f[0])) {
				throw new Store.Fail("请选择三个不同的密保问题并填写答案");
			}
			JsonObject o = new JsonObject();
			o.addProperty("memberId", id);
			o.addProperty("SecretSecurityId", f[0]);
			o.addProperty("Question", Store.str(q, "Question"));
			o.addProperty("Answer", f[1].trim());
			mine.add(o);
		}
		if (mine.size() != 3) {
			throw new Store.Fail("请选择三个不同的密保问题并填写答案");
		}
		sms.checkCode(Store.str(m, "account"), p.getOrDefault("smsCode", ""));
		s.list("securityQuestions").asList().removeIf(e -> Store.str(e.getAsJsonObject(), "memberId").equals(id));
		s.list("securityQuestions").addAll(mine);
		m.addProperty("payPassword", pwd);
		return msg("支付密码设置成功");
	}

	/** memberid, key → 设过支付密码时 status 为 true */
	private JsonObject safetyTesting(Map<String, String> p) {
		if (Store.str(s.member(p.get("memberid")), "payPassword").isEmpty()) {
			throw new Store.Fail("您还未设置支付密码和密保问题，请先设置");
		}
		return Store.ok();
	}

	/** memberId, key, oriPwd, newPwd, smsCode → 改支付密码 */
	private JsonObject changePay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String pwd = p.getOrDefault("newPwd", "");
		if (Store.str(m, "payPassword").isEmpty() || !Store.str(m, "payPassword").equals(p.getOrDefault("oriPwd", ""))) {
			throw new Store.Fail("原支付密码错误");
		}
		checkPay(pwd);
		sms.checkCode(Store.str(m, "account"), p.getOrDefault("smsCode", ""));
		m.addProperty("payPassword", pwd);
		return msg("支付密码修改成功");
	}

	/** memberId, key, secretSecurityId, answer, newPwd, smsCode → 凭密保和验证码重设支付密码 */
	private JsonObject forgetPay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String pwd = p.getOrDefault("newPwd", "");
		checkAnswer(m, p);
		checkPay(pwd);
		sms.checkCode(Store.str(m, "account"), p.getOrDefault("smsCode", ""));
		m.addProperty("payPassword", pwd);
		return msg("支付密码已重置");
	}

	/** memberid, key, phoneNumber, type → 向要换上的新手机号发验证码 */
	private JsonObject newPhoneSms(Map<String, String> p) {
		s.member(p.get("memberid"));
		return sms.sendCode(freePhone(p.getOrDefault("phoneNumber", "").trim()));
	}

	/** memberId, key, secretSecurityId, answer, phoneNumber, vaildCode, vaildType → 换登录手机号 */
	private JsonObject changePhone(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		checkAnswer(m, p);
		String phone = freePhone(p.getOrDefault("phoneNumber", "").trim());
		sms.checkCode(phone, p.getOrDefault("vaildCode", ""));
		m.addProperty("account", phone);
		return msg("手机号码修改成功");
	}

	/** memberId, key, email, vaildCode, vaildType → 还没有邮箱的会员凭发到手机的验证码绑定邮箱 */
	private JsonObject bindEmail(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String email = p.getOrDefault("email", "").trim();
		if (!Store.str(m, "email").isEmpty()) {
			throw new Store.Fail("您已绑定邮箱，请使用修改邮箱");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			throw new Store.Fail("邮箱格式不正确");
		}
		sms.checkCode(Store.str(m, "account"), p.getOrDefault("vaildCode", ""));
		m.addProperty("email", email);
		return msg("邮箱绑定成功");
	}

	/** memberid, key, infoId（1 关于我们，2 使用帮助）→ infoAbout{Title, Content} */
	private JsonObject about(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject info = s.obj("moreAbout").getAsJsonObject(p.getOrDefault("infoId", ""));
		if (info == null) {
			throw new Store.Fail("信息不存在");
		}
		JsonObject out = Store.ok();
		out.add("infoAbout", s.out(info));
		return out;
	}

	/** memberId, key, remarkName, toMemberId → 给好友记备注名，空的备注名即删掉 */
	private JsonObject remark(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String to = Store.str(s.member(p.get("toMemberId")), "memberId"), name = p.getOrDefault("remarkName", "").trim();
		if (!m.has("remarks")) {
			m.add("remarks", new JsonObject());
		}
		if (name.isEmpty()) {
			m.getAsJsonObject("remarks").remove(to);
		} else if (name.length() > 16) {
			throw new Store.Fail("备注名不能超过16个字");
		} else {
			m.getAsJsonObject("remarks").addProperty(to, name);
		}
		return msg("备注修改成功");
	}

	private JsonArray friends(JsonObject m) {
		if (!m.has("friends")) {
			m.add("friends", new JsonArray());
		}
		return m.getAsJsonArray("friends");
	}

	/** memberid, key, otherId → 关注对方（加进自己的好友） */
	private JsonObject follow(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String other = Store.str(s.member(p.get("otherId")), "memberId");
		if (other.equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("不能关注自己");
		}
		if (Store.has(friends(m), other)) {
			throw new Store.Fail("您已关注过对方");
		}
		friends(m).add(other);
		return msg("关注成功");
	}

	/** memberid, key, otherId → 取消关注 */
	private JsonObject unfollow(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		if (!friends(m).asList().removeIf(e -> e.getAsString().equals(p.get("otherId")))) {
			throw new Store.Fail("您未关注对方");
		}
		return msg("已取消关注");
	}

	/**
	 * memberId, key, contacts（"姓名,号码,联系人id" 以 "|" 相连，可无）→ memberInvite[关注了我、我还没关注的会员 {MemberID, NickName,
	 * PhoneNumber, RealName, PhotoUrl}]，attentionInfo[通讯录里是会员、彼此都还没关注的人 {NickName, Phone, Name, OtmemId}]
	 */
	private JsonObject newFriends(Map<String, String> p) {
		JsonObject me = s.member(p.get("memberId"));
		String id = Store.str(me, "memberId");
		JsonArray fans = new JsonArray(), contacts = new JsonArray();
		for (JsonElement e : s.list("members")) {
			JsonObject m = e.getAsJsonObject(), o = new JsonObject();
			String other = Store.str(m, "memberId");
			if (Store.has(friends(m), id) && !Store.has(friends(me), other)) {
				o.addProperty("MemberID", other);
				o.addProperty("NickName", Store.str(m, "nick"));
				o.addProperty("PhoneNumber", Store.str(m, "account"));
				o.addProperty("RealName", Store.str(m, "name"));
				o.addProperty("PhotoUrl", s.url(Store.str(m, "photo")));
				fans.add(o);
			}
		}
		for (String c : p.getOrDefault("contacts", "").split("\\|")) {
			String[] f = c.split(",", -1);
			JsonObject m = f.length == 3 ? s.find("members", "account", f[1].replaceAll("[^0-9]", "")) : null;
			if (m != null && !Store.str(m, "memberId").equals(id) && !Store.has(friends(me), Store.str(m, "memberId"))
					&& !Store.has(friends(m), id)) {
				JsonObject o = new JsonObject();
				o.addProperty("NickName", Store.str(m, "nick"));
				o.addProperty("Phone", Store.str(m, "account"));
				o.addProperty("Name", f[0]);
				o.addProperty("OtmemId", Store.str(m, "memberId"));
				contacts.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("memberInvite", fans);
		out.add("attentionInfo", contacts);
		return out;
	}

	/** memberid, key, pageIndex（从 1 起，每页 10 人）→ MemPublicInviteList[我邀请进来的会员 {MemberId, NickName, Account, RealName, Email, JoinedDate, InviteState, PhotoBigUrl}] */
	private JsonObject publicInvited(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
		JsonArray list = new JsonArray();
		int n = 0;
		for (JsonElement e : s.list("members")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "inviter").equals(id) && n++ / 10 == page - 1) {
				JsonObject o = new JsonObject();
				o.addProperty("MemberId", Store.str(m, "memberId"));
				o.addProperty("NickName", Store.str(m, "nick"));
				o.addProperty("Account", Store.str(m, "account"));
				o.addProperty("RealName", Store.str(m, "name"));
				o.addProperty("Email", Store.str(m, "email"));
				o.addProperty("JoinedDate", Store.str(m, "joinedDate"));
				o.addProperty("InviteState", "已注册");
				o.addProperty("PhotoBigUrl", s.url(Store.str(m, "photo")));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("MemPublicInviteList", list);
		return out;
	}

	/** memberId, key, name, sex（Male/Female）, phone → 记下一条邀请，msg 是发给对方的邀请短信 */
	private JsonObject invite(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String name = p.getOrDefault("name", "").trim(), phone = freePhone(p.getOrDefault("phone", "").trim());
		String sex = RegisterHandlers.sex(p.get("sex"));
		if (name.isEmpty() || sex.isEmpty()) {
			throw new Store.Fail("请填写被邀请人的姓名和性别");
		}
		int id = 0;
		for (JsonElement e : s.list("memberInvites")) {
			JsonObject o = e.getAsJsonObject();
			id = Math.max(id, o.get("MemberInviteId").getAsInt());
			if (Store.str(o, "phone").equals(phone) && !o.get("used").getAsBoolean() && !expired(o)) {
				throw new Store.Fail("该手机号已在邀请中");
			}
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		}
		JsonObject inv = new JsonObject();
		inv.addProperty("MemberInviteId", id + 1);
		inv.addProperty("inviter", Store.str(m, "memberId"));
		inv.addProperty("name", name);
		inv.addProperty("sex", sex);
		inv.addProperty("phone", phone);
		inv.addProperty("code", code.toString());
		inv.addProperty("used", false);
		inv.addProperty("date", LocalDate.now().toString());
		s.list("memberInvites").add(inv);
		return msg(inviteText(m, inv));
	}

	private static String inviteText(JsonObject m, JsonObject inv) {
		return Store.str(inv, "name") + "您好，您的好友" + Store.str(m, "name") + "邀请您加入，邀请码：" + Store.str(inv, "code");
	}

	/** 邀请发出 7 天后过期；种子里没有日期的邀请不过期 */
	private static boolean expired(JsonObject inv) {
		String d = Store.str(inv, "date");
		return !d.isEmpty() && LocalDate.parse(d).plusDays(7).isBefore(LocalDate.now());
	}

	/** memberid, key → memberInvitationInvite[{InviteName, InviteSex, InvitePhone, InviteStatus（Invitation 邀请中 / Expired）, InviteCodeView}]：还没注册的邀请 */
	private JsonObject invites(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("memberInvites")) {
			JsonObject inv = e.getAsJsonObject(), o = new JsonObject();
			if (Store.str(inv, "inviter").equals(Store.str(m, "memberId")) && !inv.get("used").getAsBoolean()) {
				o.addProperty("InviteName", Store.str(inv, "name"));
				o.addProperty("InviteSex", Store.str(inv, "sex"));
				o.addProperty("InvitePhone", Store.str(inv, "phone"));
				o.addProperty("InviteStatus", expired(inv) ? "Expired" : "Invitation");
				o.addProperty("InviteCodeView", inviteText(m, inv));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("memberInvitationInvite", list);
		return out;
	}

	/**
	 * memberid, key, publicInviteCodeId（"0" 新申请，否则是 PublicInviteIsExist_1 给的编号，申请延期）, maxInvitedNumber,
	 * expirationDate（yyyy-MM-dd）, descript → 公众邀请码进入待审核
	 */
	private JsonObject applyCode(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String id = Store.str(m, "memberId"), codeId = p.getOrDefault("publicInviteCodeId", "0");
		JsonObject code = s.find("publicInviteCodes", "memberId", id);
		if (codeId.equals("0") && code != null) {
			throw new Store.Fail("您已申请过公众邀请码");
		}
		if (!codeId.equals("0") && (code == null || !codeId.equals(String.valueOf(s.list("publicInviteCodes").asList().indexOf(code) + 1)))) {
			throw new Store.Fail("公众邀请码不存在");
		}
		String max = p.getOrDefault("maxInvitedNumber", "").trim(), date = p.getOrDefault("expirationDate", "").trim();
		if (!max.matches("[1-9]\\d{0,5}")) {
			throw new Store.Fail("邀请的最大人数须为正整数");
		}
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || !LocalDate.parse(date).isAfter(LocalDate.now())) {
			throw new Store.Fail("有效期须晚于今天");
		}
		if (code == null) {
			code = new JsonObject();
			code.addProperty("code", "GZ" + id);
			code.addProperty("memberId", id);
			s.list("publicInviteCodes").add(code);
		}
		code.addProperty("status", "PublicInviteCodePending");
		code.addProperty("reason", "");
		code.addProperty("maxInvitedNumber", Integer.parseInt(max));
		code.addProperty("expirationDate", date);
		code.addProperty("descript", p.getOrDefault("descript", "").trim());
		return msg("申请已提交，请等待审核");
	}

	/** memberid, key → msg：公众邀请码说明页（HTML），带上会员眼下的申请状态 */
	private JsonObject invitePanel(Map<String, String> p) {
		JsonObject code = s.find("publicInviteCodes", "memberId", Store.str(s.member(p.get("memberid")), "memberId"));
		JsonObject status = s.obj("invitePanel").getAsJsonObject("status");
		String state = code == null ? "未申请" : Store.str(status, Store.str(code, "status"));
		return msg(Store.str(s.obj("invitePanel"), "html") + "<dd><p>您的公众邀请码：" + state + "</p>");
	}

	/** memberid, key → TokenNoUsedTotal（手上的邀请令牌）, TokenUsedTotal（已付款的抢购用掉的） */
	private JsonObject tokens(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		int used = 0;
		for (JsonElement e : s.list("panicOrders")) {
			JsonObject o = e.getAsJsonObject(), g = s.find("panicGoods", "PanicBuyGoodID", Store.str(o, "PanicBuyGoodID"));
			if (Store.str(o, "memberId").equals(Store.str(m, "memberId")) && Store.str(o, "Status").equals("Paid") && g != null) {
				used += g.get("InviteTokenUse").getAsInt();
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("TokenNoUsedTotal", m.has("inviteTokens") ? m.get("inviteTokens").getAsString() : "0");
		out.addProperty("TokenUsedTotal", String.valueOf(used));
		return out;
	}

	/** memberCityVer → MemberVersion[{VersionType, MemberVersionNum}]，比应用手上的新时另给 memberCity[{CityId, CityName, ParentId}]（省、市、区） */
	private JsonObject memberCities(Map<String, String> p) {
		int ver = s.root.get("memberCityVersion").getAsInt(), had;
		try {
			had = Integer.parseInt(p.getOrDefault("memberCityVer", "").trim());
		} catch (NumberFormatException e) {
			had = -1;
		}
		JsonObject out = Store.ok();
		JsonArray versions = new JsonArray();
		if (had < ver) {
			JsonObject v = new JsonObject();
			v.addProperty("VersionType", "VersionMemberCity");
			v.addProperty("MemberVersionNum", ver);
			versions.add(v);
			out.add("memberCity", s.list("memberCities").deepCopy());
		}
		out.add("MemberVersion", versions);
		return out;
	}

	/** memberid, key, contents（{"ABAddressARR":[{PersonId, PerLastName, ABGetPhones[{Phone}]…}]}）, remark, resouce → 备份通讯录，新的替换旧的 */
	private JsonObject addressUp(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonArray list;
		try {
			list = JsonParser.parseString(p.getOrDefault("contents", "")).getAsJsonObject().getAsJsonArray("ABAddressARR");
		} catch (RuntimeException e) {
			list = null;
		}
		if (list == null || list.isEmpty()) {
			throw new Store.Fail("通讯录里没有可备份的联系人");
		}
		JsonObject book = new JsonObject();
		book.add("ABAddressARR", list);
		m.add("addressBook", book);
		return msg("备份成功，共" + list.size() + "位联系人");
	}

	/** memberid, key, resouce → msg：备份过的通讯录（JSON 字符串） */
	private JsonObject addressDown(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		if (!m.has("addressBook")) {
			throw new Store.Fail("您还没有备份过通讯录");
		}
		return msg(m.get("addressBook").toString());
	}

	/**
	 * memberid, key, cardTranRcdsID, cashierAccountID, desc, type（1 卡余额，2 积分，3 粉丝宝）, add_id → 会员确认收银台发起的这笔会员卡消费：
	 * 从会员卡记录里扣掉，交易记为已付
	 */
	private JsonObject confirmCardPay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), t = s.find("cardTransactions", "cardTranRcdsID", p.getOrDefault("cardTranRcdsID", ""));
		if (t == null || !Store.str(t, "memberId").equals(Store.str(m, "memberId"))
				|| !Store.str(t, "cashierAccountID").equals(p.getOrDefault("cashierAccountID", ""))) {
			throw new Store.Fail("交易不存在");
		}
		if (!Store.str(t, "status").equals("Pending")) {
			throw new Store.Fail("该笔交易已处理");
		}
		String type = p.getOrDefault("type", ""), field = type.equals("1") ? "balance" : type.equals("2") ? "JiFen" : type.equals("3") ? "HongBao" : "";
		JsonObject card = s.find("vipCardRecords", "recordId", Store.str(t, "recordId"));
		if (field.isEmpty() || card == null) {
			throw new Store.Fail("支付方式错误");
		}
		double amount = t.get("amount").getAsDouble(), left = card.get(field).getAsDouble() - amount;
		if (left < 0) {
			throw new Store.Fail(type.equals("1") ? "会员卡余额不足" : type.equals("2") ? "积分不足" : "粉丝宝不足");
		}
		if (field.equals("JiFen")) {
			card.addProperty(field, String.valueOf(Math.round(left)));
		} else {
			card.addProperty(field, Math.round(left * 100) / 100.0);
		}
		t.addProperty("status", "Paid");
		t.addProperty("type", type);
		t.addProperty("desc", p.getOrDefault("desc", ""));
		t.addProperty("add_id", p.getOrDefault("add_id", ""));
		t.addProperty("payTime", Store.now());
		return msg("支付成功");
	}

	/** memberid, key, orders（点单号，多张以 "|" 相连）→ 逐张用余额付 */
	private JsonObject confirmOrders(Map<String, String> p, HuiServer.Handler pay) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		JsonObject out = null;
		for (String order : p.getOrDefault("orders", "").split("\\|")) {
			Map<String, String> q = new HashMap<>();
			q.put("memberId", id);
			q.put("cloudMenuOrderId", order.trim());
			out = pay.handle(q);
		}
		return out;
	}

	private static void checkPay(String pwd) {
		if (!pwd.matches("\\d{6}")) {
			throw new Store.Fail("支付密码须为6位数字");
		}
	}

	/** secretSecurityId 和 answer 对得上会员的一道密保 */
	private void checkAnswer(JsonObject m, Map<String, String> p) {
		for (JsonElement e : s.list("securityQuestions")) {
			JsonObject q = e.getAsJsonObject();
			if (Store.str(q, "memberId").equals(Store.str(m, "memberId"))
					&& Store.str(q, "SecretSecurityId").equals(p.getOrDefault("secretSecurityId", ""))
					&& Store.str(q, "Answer").equals(p.getOrDefault("answer", "").trim())) {
				return;
			}
		}
		throw new Store.Fail("密保问题答案错误");
	}

	/** 格式正确且还没注册的手机号 */
	private String freePhone(String phone) {
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Store.Fail("请输入正确的手机号码");
		}
		if (s.find("members", "account", phone) != null) {
			throw new Store.Fail("该手机号已注册");
		}
		return phone;
	}

	private static JsonObject msg(String text) {
		JsonObject o = Store.ok();
		o.addProperty("msg", text);
		return o;
	}
}
