package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** 好友与聊天：好友列表、聊天对象资料、未读提示数 */
class FriendHandlers {
	private static final String[] RED_TIPS = { "DynamicList", "MemberPublicInviteList", "MemberToken", "IntegralRecordList",
			"TransactionRecords", "KeyList", "MemberOrder" };
	private final Store s;

	FriendHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/MemberJoinedList.ashx", this::friends);
		r.put("/HuiHuiApple/ChatUserDetail.ashx", this::chatUser);
		r.put("/HuiHuiApple/RedTip.ashx", this::redTip);
	}

	/** memberid, key → memberJoinedInvite[{MemberID, NickName, RealName, PhotoUrl, PhotoMidUrl}] */
	private JsonObject friends(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement id : s.member(p.get("memberid")).getAsJsonArray("friends")) {
			JsonObject f = s.member(id.getAsString()), o = new JsonObject();
			o.addProperty("MemberID", Store.str(f, "memberId"));
			o.addProperty("NickName", Store.str(f, "nick"));
			o.addProperty("RealName", Store.str(f, "name"));
			o.addProperty("PhotoUrl", s.url(Store.str(f, "photo")));
			o.addProperty("PhotoMidUrl", s.url(Store.str(f, "photo")));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.add("memberJoinedInvite", list);
		return out;
	}

	/** memberid, key, getMemberId → RealName, NickName, PhotoMid */
	private JsonObject chatUser(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject m = s.member(p.get("getMemberId")), out = Store.ok();
		out.addProperty("RealName", Store.str(m, "name"));
		out.addProperty("NickName", Store.str(m, "nick"));
		out.addProperty("PhotoMid", s.url(Store.str(m, "photo")));
		return out;
	}

	/** memberid, key → RedTipCnt：会员各项未读数，存里没有的项为 0 */
	private JsonObject redTip(Map<String, String> p) {
		JsonObject tips = s.member(p.get("memberid")).getAsJsonObject("redTip"), cnt = new JsonObject();
		for (String k : RED_TIPS) {
			cnt.addProperty(k, tips != null && tips.has(k) ? tips.get(k).getAsInt() : 0);
		}
		JsonObject out = Store.ok();
		out.add("RedTipCnt", cnt);
		return out;
	}
}
