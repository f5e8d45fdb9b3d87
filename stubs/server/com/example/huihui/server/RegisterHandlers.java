package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 注册与密码：邀请注册、公众邀请码注册、找回密码、修改登录密码，凭密保问题和验证码改邮箱。
 * 短信验证码“发出”时记在 smsCodes（手机号 → 验证码）里，校验通过后作废。
 */
class RegisterHandlers {
	private final Store s;
	private final SecureRandom random = new SecureRandom();

	RegisterHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/RegInviteVld.ashx", this::inviteVld);
		r.put("/HuiHuiApple/RegInviteVldSMS.ashx", this::inviteSms);
		r.put("/HuiHuiApple/RegInviteSubmit_1.ashx", this::inviteSubmit);
		r.put("/HuiHuiApple/PublicInviteSMSVld.ashx", this::publicSms);
		r.put("/HuiHuiApple/PublicInviteInfoVld_1.ashx", this::publicSubmit);
		r.put("/HuiHuiApple/FindBackSMSCode.ashx", this::findBackSms);
		r.put("/HuiHuiApple/FindBackPassword.ashx", this::findBack);
		r.put("/HuiHuiApple/ChangePassword.ashx", this::changePassword);
		r.put("/HuiHuiApple/PaymentRandomQuestion.ashx", this::question);
		r.put("/HuiHuiApple/EmailSMSCode.ashx", this::emailSms);
		r.put("/HuiHuiApple/ChangeEmailAuth.ashx", this::changeEmail);
	}

	/** phone, inviteCode → regInvite{MemberInviteId, InviteCode, Phone, InviteName, PhotoMidUrl（邀请人头像）, Content} */
	private JsonObject inviteVld(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "").trim();
		JsonObject inv = invite("code", p.getOrDefault("inviteCode", "").trim());
		if (inv == null || !Store.str(inv, "phone").equals(phone)) {
			throw new Store.Fail("邀请码错误或已失效");
		}
		notRegistered(phone);
		JsonObject inviter = s.member(Store.str(inv, "inviter")), r = new JsonObject();
		r.addProperty("MemberInviteId", inv.get("MemberInviteId").getAsInt());
		r.addProperty("InviteCode", Store.str(inv, "code"));
		r.addProperty("Phone", phone);
		r.addProperty("InviteName", Store.str(inv, "name"));
		r.addProperty("PhotoMidUrl", s.url(Store.str(inviter, "photo")));
		r.addProperty("Content", "您的好友 <font color='#E53935'>" + Store.str(inviter, "nick") + "</font> 邀请您加入");
		JsonObject out = Store.ok();
		out.add("regInvite", r);
		return out;
	}

	/** MemberInviteId, phone → 向受邀手机号发验证码 */
	private JsonObject inviteSms(Map<String, String> p) {
		JsonObject inv = invite("MemberInviteId", p.getOrDefault("MemberInviteId", ""));
		String phone = p.getOrDefault("phone", "");
		if (inv == null || !Store.str(inv, "phone").equals(phone)) {
			throw new Store.Fail("邀请信息不存在或已失效");
		}
		notRegistered(phone);
		return sendCode(phone);
	}

	/** inviteCode, realName, email, nickName, password, confirmPassword, smsCode → 以邀请里的手机号开户 */
	private JsonObject inviteSubmit(Map<String, String> p) {
		JsonObject inv = invite("code", p.getOrDefault("inviteCode", "").trim());
		if (inv == null) {
			throw new Store.Fail("邀请码错误或已失效");
		}
		JsonObject m = newMember(Store.str(inv, "phone"), p, Store.str(inv, "sex"), Store.str(inv, "inviter"));
		inv.addProperty("used", true);
		inv.addProperty("memberId", Store.str(m, "memberId"));
		return msg("注册成功，请登录");
	}

	/** phone → 发验证码 */
	private JsonObject publicSms(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "").trim();
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Store.Fail("请输入正确的手机号码");
		}
		notRegistered(phone);
		return sendCode(phone);
	}

	/** pubInvCode, realName, sex（Male/Female）, phoneNumber, email, nickName, password, confirmPassword, smsCode */
	private JsonObject publicSubmit(Map<String, String> p) {
		JsonObject code = s.find("publicInviteCodes", "code", p.getOrDefault("pubInvCode", "").trim());
		if (code == null) {
			throw new Store.Fail("公众邀请码不存在");
		}
		newMember(p.getOrDefault("phoneNumber", "").trim(), p, sex(p.get("sex")), Store.str(code, "memberId"));
		return msg("注册成功，请登录");
	}

	/** phoneNumber, type → 向已注册的手机号发验证码 */
	private JsonObject findBackSms(Map<String, String> p) {
		String phone = p.getOrDefault("phoneNumber", "").trim();
		registered(phone);
		return sendCode(phone);
	}

	/** phoneNumber, newPwd, confirmPwd, smsCode → 重设登录密码 */
	private JsonObject findBack(Map<String, String> p) {
		String phone = p.getOrDefault("phoneNumber", "").trim(), pwd = p.getOrDefault("newPwd", "");
		JsonObject m = registered(phone);
		checkPassword(pwd, p.getOrDefault("confirmPwd", ""));
		checkCode(phone, p.getOrDefault("smsCode", ""));
		m.addProperty("password", pwd);
		return msg("密码已重置，请用新密码登录");
	}

	/** memberId, oriPwd, newPwd, key → 修改登录密码 */
	private JsonObject changePassword(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String pwd = p.getOrDefault("newPwd", "");
		if (!Store.str(m, "password").equals(p.getOrDefault("oriPwd", ""))) {
			throw new Store.Fail("原密码错误，请重新输入");
		}
		checkPassword(pwd, pwd);
		m.addProperty("password", pwd);
		return msg("密码修改成功");
	}

	/** memberid, key, secretSecurityId（眼下那道，"0" 为无）→ randomQuestion{SecretSecurityId, Question}：轮到下一道 */
	private JsonObject question(Map<String, String> p) {
		String id = s.member(p.get("memberid")).get("memberId").getAsString(), current = p.getOrDefault("secretSecurityId", "");
		JsonArray mine = new JsonArray();
		int next = 0;
		for (JsonElement e : s.list("securityQuestions")) {
			if (Store.str(e.getAsJsonObject(), "memberId").equals(id)) {
				mine.add(e);
				if (Store.str(e.getAsJsonObject(), "SecretSecurityId").equals(current)) {
					next = mine.size();
				}
			}
		}
		if (mine.isEmpty()) {
			throw new Store.Fail("您尚未设置密保问题");
		}
		JsonObject q = mine.get(next % mine.size()).getAsJsonObject(), r = new JsonObject();
		r.addProperty("SecretSecurityId", Store.str(q, "SecretSecurityId"));
		r.addProperty("Question", Store.str(q, "Question"));
		JsonObject out = Store.ok();
		out.add("randomQuestion", r);
		return out;
	}

	/** memberid, key, email, type → 向会员的手机号发验证码 */
	private JsonObject emailSms(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		checkEmail(p.getOrDefault("email", "").trim());
		return sendCode(Store.str(m, "account"));
	}

	/** memberId, key, secretSecurityId, answer, email, vaildCode, vaildType → 换绑邮箱 */
	private JsonObject changeEmail(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String email = p.getOrDefault("email", "").trim(), sid = p.getOrDefault("secretSecurityId", "");
		JsonObject q = null;
		for (JsonElement e : s.list("securityQuestions")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "memberId").equals(Store.str(m, "memberId")) && Store.str(o, "SecretSecurityId").equals(sid)) {
				q = o;
			}
		}
		if (q == null || !Store.str(q, "Answer").equals(p.getOrDefault("answer", "").trim())) {
			throw new Store.Fail("密保问题答案错误");
		}
		checkEmail(email);
		checkCode(Store.str(m, "account"), p.getOrDefault("vaildCode", ""));
		m.addProperty("email", email);
		return msg("邮箱修改成功");
	}

	private static void checkEmail(String email) {
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			throw new Store.Fail("邮箱格式不正确");
		}
	}

	private JsonObject invite(String field, String value) {
		JsonObject inv = value.isEmpty() ? null : s.find("memberInvites", field, value);
		return inv == null || inv.get("used").getAsBoolean() ? null : inv;
	}

	private void notRegistered(String phone) {
		if (s.find("members", "account", phone) != null) {
			throw new Store.Fail("该手机号已注册，请直接登录");
		}
	}

	private JsonObject registered(String phone) {
		JsonObject m = phone.isEmpty() ? null : s.find("members", "account", phone);
		if (m == null) {
			throw new Store.Fail("该手机号尚未注册");
		}
		return m;
	}

	private static void checkPassword(String pwd, String confirm) {
		if (pwd.length() < 6) {
			throw new Store.Fail("密码至少6位");
		}
		if (!pwd.equals(confirm)) {
			throw new Store.Fail("两次输入的密码不一致");
		}
	}

	/** 生成 6 位验证码记下（同一手机号再发时换新码），当作已发出 */
	JsonObject sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		s.obj("smsCodes").addProperty(phone, code);
		return msg("验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7) + "，请注意查收");
	}

	void checkCode(String phone, String code) {
		JsonObject codes = s.obj("smsCodes");
		if (code.isEmpty() || !Store.str(codes, phone).equals(code)) {
			throw new Store.Fail("短信验证码错误");
		}
		codes.remove(phone);
	}

	/** 校验注册资料和验证码后开户：新会员未实名，各项余额为 0 */
	private JsonObject newMember(String phone, Map<String, String> p, String sex, String inviter) {
		String nick = p.getOrDefault("nickName", "").trim(), name = p.getOrDefault("realName", "").trim();
		String email = p.getOrDefault("email", "").trim(), pwd = p.getOrDefault("password", "");
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Store.Fail("请输入正确的手机号码");
		}
		notRegistered(phone);
		if (nick.isEmpty() || name.isEmpty()) {
			throw new Store.Fail("姓名和昵称不能为空");
		}
		checkEmail(email);
		checkPassword(pwd, p.getOrDefault("confirmPassword", ""));
		checkCode(phone, p.getOrDefault("smsCode", ""));
		int id = 0;
		for (JsonElement e : s.list("members")) {
			id = Math.max(id, Integer.parseInt(Store.str(e.getAsJsonObject(), "memberId")));
		}
		JsonObject m = new JsonObject();
		m.addProperty("memberId", String.valueOf(id + 1));
		m.addProperty("memberCode", "HH" + (id + 1));
		String[][] fields = { { "account", phone }, { "password", pwd }, { "nick", nick }, { "name", name }, { "sex", sex },
				{ "birthday", "" }, { "email", email }, { "liveAddress", "" }, { "photo", "" }, { "idCard", "" },
				{ "realAuStatus", "NotCertified" }, { "fans", "0" }, { "points", "0" }, { "gold", "0" }, { "isAgent", "0" },
				{ "inviter", inviter }, { "qqOpenId", "" }, { "wxOpenId", "" }, { "joinedDate", Store.now().substring(0, 10) } };
		for (String[] f : fields) {
			m.addProperty(f[0], f[1]);
		}
		m.addProperty("balance", 0.0);
		m.addProperty("flowers", 0.0);
		m.add("friends", new JsonArray());
		m.add("agreed", new JsonArray());
		s.list("members").add(m);
		return m;
	}

	/** 应用传 Male/Female，资料里存“男”/“女” */
	static String sex(String v) {
		return "Male".equals(v) ? "男" : "Female".equals(v) ? "女" : "";
	}

	private static JsonObject msg(String text) {
		JsonObject o = Store.ok();
		o.addProperty("msg", text);
		return o;
	}
}
