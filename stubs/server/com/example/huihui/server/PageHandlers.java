package com.example.huihui.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** 首页图标：点击记录、绿色页面的登录 */
class PageHandlers {
	private final Store s;

	PageHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/ClickIconRecord.ashx", this::clickIcon);
		r.put("/CGLN/LoginByMemberID.ashx", this::greenLogin);
	}

	/** MemberID, Type（图标类型）→ 记下一次点击 */
	private JsonObject clickIcon(Map<String, String> p) {
		s.member(p.get("MemberID"));
		if (s.find("icons", "Type", p.getOrDefault("Type", "")) == null && s.find("moreIcons", "Type", p.getOrDefault("Type", "")) == null) {
			throw new Store.Fail("图标不存在");
		}
		JsonObject c = new JsonObject();
		c.addProperty("MemberID", p.get("MemberID"));
		c.addProperty("Type", p.get("Type"));
		c.addProperty("Time", Store.now());
		s.list("iconClicks").add(c);
		return Store.ok();
	}

	/** memberid → 以该会员登录绿色页面，记下登录时间 */
	private JsonObject greenLogin(Map<String, String> p) {
		s.member(p.get("memberid")).addProperty("greenLogin", Store.now());
		return Store.ok();
	}
}
