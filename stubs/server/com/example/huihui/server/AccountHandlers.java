package com.example.huihui.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.StringJoiner;

/** 启动与登录：版本检查、站点配置、账号登录、QQ/微信登录检查，以及“我的”页的会员信息 */
class AccountHandlers {
	private final Store s;

	AccountHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/AppsVersion.ashx", this::version);
		r.put("/HuiHuiApple/AppSiteInfo.ashx", this::siteInfo);
		r.put("/HuiHuiApple/Login.ashx", this::login);
		r.put("/HuiHuiApple/WxQqCheck.ashx", this::wxQqCheck);
		r.put("/HuiHuiApple/WxQqBind.ashx", this::wxQqBind);
		r.put("/HuiHuiApple/More_1.ashx", this::more);
		r.put("/HuiHuiApple/RealAttestationAdd.ashx", this::realAdd);
		r.put("/HuiHuiApple/RealAttestation.ashx", this::realStatus);
		r.put("/HuiHuiApple/MemberUpdata.ashx", this::update);
		r.put("/HuiHuiApple/PublicInviteIsExist_1.ashx", this::publicInvite);
	}

	/** versionType → appsVersion{versionNumber, appPkgUrl, coreIntro, IsUpdate} */
	private JsonObject version(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("appsVersion", s.out(s.version(p.get("versionType"))));
		return out;
	}

	/** memberid, key → BtPageConfig{LogoBigUrl, MerchantId（会员自己管理的商户，没有时为空）, Rgb, YunDongYSUrl, MaxBgImg}；key 不校验 */
	private JsonObject siteInfo(Map<String, String> p) {
		JsonObject mct = s.find("merchants", "MemberID", Store.str(s.member(p.get("memberid")), "memberId"));
		JsonObject out = Store.ok(), cfg = s.out(s.obj("BtPageConfig")).getAsJsonObject();
		cfg.addProperty("MerchantId", mct == null ? "" : Store.str(mct, "MerchantID"));
		out.add("BtPageConfig", cfg);
		return out;
	}

	/** account, password, versionType → 会员资料 */
	private JsonObject login(Map<String, String> p) {
		String account = p.getOrDefault("account", "").trim(), password = p.getOrDefault("password", "");
		if (account.isEmpty() || password.isEmpty()) {
			throw new Store.Fail("账号和密码不能为空");
		}
		JsonObject m = s.find("members", "account", account);
		if (m == null) {
			throw new Store.Fail("该账号不存在，请先注册");
		}
		if (!Store.str(m, "password").equals(password)) {
			throw new Store.Fail("密码错误，请重新输入");
		}
		return loggedIn(m);
	}

	/** wxQq（openid）, type（1 QQ，2 微信）→ 绑定了它的会员的资料，同登录 */
	private JsonObject wxQqCheck(Map<String, String> p) {
		String openId = p.getOrDefault("wxQq", ""), type = p.getOrDefault("type", "");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Store.Fail("登录类型错误");
		}
		JsonObject m = openId.isEmpty() ? null : s.find("members", type.equals("1") ? "qqOpenId" : "wxOpenId", openId);
		if (m == null) {
			throw new Store.Fail("该账号尚未绑定手机号");
		}
		return loggedIn(m);
	}

	/** wxQq（openid）, type（1 QQ，2 微信）, account（已注册的手机号）及 QQ/微信资料 → 把 openid 绑到这个会员并登录 */
	private JsonObject wxQqBind(Map<String, String> p) {
		String openId = p.getOrDefault("wxQq", ""), type = p.getOrDefault("type", ""), field = type.equals("1") ? "qqOpenId" : "wxOpenId";
		if (openId.isEmpty() || !type.equals("1") && !type.equals("2")) {
			throw new Store.Fail("登录类型错误");
		}
		JsonObject m = s.find("members", "account", p.getOrDefault("account", "").trim()), bound = s.find("members", field, openId);
		if (m == null) {
			throw new Store.Fail("该手机号尚未注册，请先注册");
		}
		if (bound != null && bound != m || !Store.str(m, field).isEmpty() && !Store.str(m, field).equals(openId)) {
			throw new Store.Fail("该手机号或账号已绑定过");
		}
		m.addProperty(field, openId);
		return loggedIn(m);
	}

	/** 登录成功的回答：sDatetime 是服务器时间（yyyy-MM-dd HH:mm:ss），应用据此算时差 */
	private JsonObject loggedIn(JsonObject m) {
		JsonObject out = Store.ok(), member = new JsonObject(), site = s.obj("site");
		out.addProperty("sDatetime", Store.now());
		for (String k : new String[] { "memberId", "memberCode", "account", "nick", "name", "liveAddress", "email", "birthday", "sex" }) {
			member.addProperty(k, Store.str(m, k));
		}
		member.addProperty("photoMidUrl", s.url(Store.str(m, "photo")));
		out.add("member", member);
		for (String k : new String[] { "ChatRoomPassword", "XiaoFeiFanLiBiLi", "DPRebates" }) {
			out.addProperty(k, Store.str(site, k));
		}
		out.addProperty("IsDaiLiAndMct", Store.str(m, "isAgent"));
		return out;
	}

	/** memberid, key → appMore：实名信息、余额、花花、粉丝宝、积分、奖励金、邀请人数 */
	private JsonObject more(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), a = new JsonObject();
		a.addProperty("memberName", Store.str(m, "name"));
		a.addProperty("realAuIdCard", Store.str(m, "idCard"));
		a.addProperty("realAuStatus", Store.str(m, "realAuStatus"));
		a.addProperty("myBalance", m.get("balance").getAsDouble());
		a.addProperty("MeBalance", m.get("flowers").getAsDouble());
		a.addProperty("Fensibao", Store.str(m, "fans"));
		a.addProperty("Jifen", Store.str(m, "points"));
		a.addProperty("Jianglijin", Store.str(m, "gold"));
		int invited = 0;
		for (JsonElement e : s.list("members")) {
			if (Store.str(e.getAsJsonObject(), "inviter").equals(Store.str(m, "memberId"))) {
				invited++;
			}
		}
		a.addProperty("Yaoqing", String.valueOf(invited));
		JsonObject out = Store.ok();
		out.add("appMore", a);
		return out;
	}

	/** memberid, key, realName, idNumber → 记下姓名与证件号；校验位对得上为 Valid，否则 Invalid（可重新认证） */
	private JsonObject realAdd(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String name = p.getOrDefault("realName", "").trim(), id = p.getOrDefault("idNumber", "").trim().toUpperCase();
		if (Store.str(m, "realAuStatus").equals("Valid")) {
			throw new Store.Fail("您已通过实名认证，无需重复认证");
		}
		if (name.isEmpty() || !id.matches("\\d{17}[\\dX]")) {
			throw new Store.Fail("请填写真实姓名和18位身份证号");
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		String status = "10X98765432".charAt(sum % 11) == id.charAt(17) ? "Valid" : "Invalid";
		m.addProperty("name", name);
		m.addProperty("idCard", id);
		m.addProperty("realAuStatus", status);
		JsonObject out = Store.ok();
		out.addProperty("msg", status.equals("Valid") ? "实名认证成功" : "身份证号校验未通过，请核对后重新认证");
		out.addProperty("realAuStatus", status);
		return out;
	}

	/** memberid, key → realAttestation{VldStatus, RealName, IDNumber}，msg 是给会员的提示 */
	private JsonObject realStatus(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), a = new JsonObject();
		String status = Store.str(m, "realAuStatus");
		a.addProperty("VldStatus", status);
		a.addProperty("RealName", Store.str(m, "name"));
		a.addProperty("IDNumber", Store.str(m, "idCard"));
		JsonObject out = Store.ok();
		out.addProperty("msg", status.equals("Valid") ? "您的账户已通过实名认证" : status.equals("Invalid")
				? "证件信息校验未通过，请重新认证" : "您尚未进行实名认证");
		out.add("realAttestation", a);
		return out;
	}

	/**
	 * memberId, key, nickName, birthday, sex（Male/Female）, liveAddress（ChangeAddress 送 省|市|区 的编号，存成它们的名称）,
	 * 文件 photoMidUrl（头像：字节存在新头像地址下，msg 答 "…|" + 新头像地址）→ 改非空的那几项
	 */
	private JsonObject update(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String[][] fields = { { "nickName", "nick" }, { "birthday", "birthday" }, { "liveAddress", "liveAddress" } };
		if (p.getOrDefault("liveAddress", "").contains("|")) {
			StringJoiner names = new StringJoiner(" ");
			for (String id : p.get("liveAddress").split("\\|")) {
				JsonObject c = s.find("memberCities", "CityId", id);
				if (c == null) {
					throw new Store.Fail("请选择省、市、区");
				}
				names.add(Store.str(c, "CityName"));
			}
			p.put("liveAddress", names.toString());
		}
		String photo = p.getOrDefault("photoMidUrl", "").isEmpty() ? "" : s.keep("member-" + Store.str(m, "memberId"), p.get("photoMidUrl"));
		if (!photo.isEmpty()) {
			m.addProperty("photo", photo);
		}
		String sex = RegisterHandlers.sex(p.get("sex"));
		if (!sex.isEmpty()) {
			m.addProperty("sex", sex);
		}
		boolean changed = !sex.isEmpty() || !photo.isEmpty();
		for (String[] f : fields) {
			String v = p.getOrDefault(f[0], "").trim();
			if (!v.isEmpty()) {
				m.addProperty(f[1], v);
				changed = true;
			}
		}
		if (!changed) {
			throw new Store.Fail("没有要修改的资料");
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", photo.isEmpty() ? "修改成功" : "修改成功|" + s.url(photo));
		return out;
	}

	/**
	 * memberid, key → inviteCode{PublicInviteCodeId, MemberInviteCode（注册链接，应用从第 46 位截出邀请码）, MemberTotal（邀请进城的人数）,
	 * InviteCodeStatus, IsDaiLi, QrCodeUrl, ReturnDescript}；没申请过时 status 为 false，会员不在时 msg 为 "1"
	 */
	private JsonObject publicInvite(Map<String, String> p) {
		String id = p.getOrDefault("memberid", "");
		JsonObject m = s.find("members", "memberId", id), code = s.find("publicInviteCodes", "memberId", id);
		if (m == null) {
			return Store.fail("1");
		}
		if (code == null) {
			return Store.fail("您还未申请过公众邀请码");
		}
		int total = 0;
		for (JsonElement e : s.list("members")) {
			total += Store.str(e.getAsJsonObject(), "inviter").equals(id) ? 1 : 0;
		}
		JsonObject c = new JsonObject(), out = Store.ok();
		c.addProperty("PublicInviteCodeId", String.valueOf(s.list("publicInviteCodes").asList().indexOf(code) + 1));
		c.addProperty("MemberInviteCode", "http://203.0.113.10:8010/Register/?pubInvCode=" + Store.str(code, "code") + "&memberId=" + id);
		c.addProperty("MemberTotal", String.valueOf(total));
		c.addProperty("InviteCodeStatus", Store.str(code, "status"));
		c.addProperty("IsDaiLi", Store.str(m, "isAgent"));
		c.addProperty("QrCodeUrl", s.url(Store.str(m, "photo")));
		c.addProperty("ReturnDescript", Store.str(code, "reason"));
		out.add("inviteCode", c);
		return out;
	}
}
