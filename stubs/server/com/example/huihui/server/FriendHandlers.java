package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** 好友与聊天：好友列表、好友资料、按手机号和通讯录找会员、聊天对象资料、未读提示数 */
class FriendHandlers {
	private static final String[] RED_TIPS = { "DynamicList", "MemberPublicInviteList", "MemberToken", "IntegralRecordList",
			"TransactionRecords", "KeyList", "MemberOrder" };
	private final Store s;

	FriendHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/MemberJoinedList.ashx", this::friends);
		r.put("/HuiHuiApple/MemberInviteList.ashx", this::friends);
		r.put("/HuiHuiApple/FriendsDetail.ashx", this::friendDetail);
		r.put("/HuiHuiApple/PhoneSearch.ashx", this::phoneSearch);
		r.put("/HuiHuiApple/ContactsList_1.ashx", this::contacts);
		r.put("/HuiHuiApple/GetMemberDetail.ashx", this::memberDetails);
		r.put("/HuiHuiApple/ChatUserDetail.ashx", this::chatUser);
		r.put("/HuiHuiApple/RedTip.ashx", this::redTip);
	}

	/** memberid, key → memberJoinedInvite[{MemberID, NickName, RealName, PhotoUrl, PhotoMidUrl}] */
	private JsonObject friends(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement id : friendsOf(s.member(p.get("memberid")))) {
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

	private static JsonArray friendsOf(JsonObject m) {
		return m.has("friends") ? m.getAsJsonArray("friends") : new JsonArray();
	}

	/** memberid, key, otherId → friendsInfo：对方资料，IsFrends 为 "1" 时已是好友 */
	private JsonObject friendDetail(Map<String, String> p) {
		JsonObject me = s.member(p.get("memberid")), m = s.member(p.get("otherId")), o = new JsonObject();
		String id = Store.str(m, "memberId");
		JsonObject remarks = me.getAsJsonObject("remarks");
		o.addProperty("IsFrends", Store.has(friendsOf(me), id) ? "1" : "0");
		o.addProperty("NickName", Store.str(m, "nick"));
		o.addProperty("Sex", Store.str(m, "sex").equals("男") ? "Male" : "Female");
		o.addProperty("PR", Store.str(s.obj("memberPR"), id));
		o.addProperty("PhoneNumber", Store.str(m, "account"));
		o.addProperty("LiveAddress", Store.str(m, "liveAddress"));
		o.addProperty("Email", Store.str(m, "email"));
		o.addProperty("Birthday", Store.str(m, "birthday"));
		o.addProperty("Fans", Store.str(m, "fans"));
		o.addProperty("Attention", String.valueOf(friendsOf(m).size()));
		o.addProperty("RemarkName", remarks == null ? "" : Store.str(remarks, id));
		o.addProperty("PhotoBigUrl", s.url(Store.str(m, "photo")));
		o.addProperty("PhotoMidUrl", s.url(Store.str(m, "photo")));
		JsonObject out = Store.ok();
		out.add("friendsInfo", o);
		return out;
	}

	/** 找到的一人：Type 1 是会员可加好友，2 已是好友，3 不是会员可邀请；OtmemId 是会员号 */
	private static JsonObject found(JsonObject me, JsonObject m, String name, String phone, String personId) {
		JsonObject o = new JsonObject();
		String id = m == null ? "" : Store.str(m, "memberId");
		o.addProperty("NickName", name);
		o.addProperty("Phone", phone);
		o.addProperty("PersonId", personId);
		o.addProperty("OtmemId", id);
		o.addProperty("Type", m == null ? "3" : Store.has(friendsOf(me), id) ? "2" : "1");
		return o;
	}

	/** memberId, key, content（手机号）→ attentionInfo[找到的会员]；没有这个会员时 msg 为 "暂无信息！" */
	private JsonObject phoneSearch(Map<String, String> p) {
		JsonObject me = s.member(p.get("memberId"));
		String phone = p.getOrDefault("content", "").trim();
		JsonObject m = s.find("members", "account", phone);
		if (m == null) {
			throw new Store.Fail("暂无信息！");
		}
		JsonArray list = new JsonArray();
		list.add(found(me, m, Store.str(m, "nick"), phone, ""));
		JsonObject out = Store.ok();
		out.add("attentionInfo", list);
		return out;
	}

	/** memberId, key, contacts（"姓名,号码,联系人id" 以 "|" 相连）→ attentionInfo[每个联系人，按号码找会员] */
	private JsonObject contacts(Map<String, String> p) {
		JsonObject me = s.member(p.get("memberId"));
		JsonArray list = new JsonArray();
		for (String c : p.getOrDefault("contacts", "").split("\\|")) {
			String[] f = c.split(",", -1);
			if (f.length == 3) {
				String phone = f[1].replaceAll("[^0-9]", "");
				list.add(found(me, s.find("members", "account", phone), f[0], phone, f[2]));
			}
		}
		JsonObject out = Store.ok();
		out.add("attentionInfo", list);
		return out;
	}

	/** memberid, key, otherIds（逗号分隔）→ friendsInfos[{MemberId, RealName, NickName, PhotoMidUrl}] */
	private JsonObject memberDetails(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonArray list = new JsonArray();
		for (String id : p.getOrDefault("otherIds", "").split(",")) {
			JsonObject m = s.member(id.trim()), o = new JsonObject();
			o.addProperty("MemberId", Store.str(m, "memberId"));
			o.addProperty("RealName", Store.str(m, "name"));
			o.addProperty("NickName", Store.str(m, "nick"));
			o.addProperty("PhotoMidUrl", s.url(Store.str(m, "photo")));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.add("friendsInfos", list);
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
