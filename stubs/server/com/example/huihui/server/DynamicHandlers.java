package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子动态：好友动态、我的动态、某人的动态、发表与转发、评论、赞、换封面、删除、举报评论。
 * 存里的动态（dynamics）带 pics（图片地址）、praise（赞过的会员）、comments（评论），转发的以 FormDynamicID 指向原动态。
 */
class DynamicHandlers {
	private static final int PAGE_SIZE = 10;
	private static final String[] FORM_FIELDS = { "FormMemberID:MemberID", "FormDynamicType:DynamicType", "FormTitle:Title",
			"FormSubTitle:SubTitle", "FormWebUrl:WebUrl", "FormSvcId:ServiceID", "FormActId:ActivityID",
			"FormMerchantShopId:MerchantShopID", "FormdealId:DealId", "ForwardingContents:Contents" };
	private final Store s;

	DynamicHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiSpace/DynamicConfig.ashx", this::config);
		r.put("/HuiHuiSpace/DynamicList.ashx", p -> list(p, p.get("memberid"), true));
		r.put("/HuiHuiSpace/DynamicAboutMeList.ashx", p -> list(p, p.get("memberid"), false));
		r.put("/HuiHuiSpace/DynamicAboutOtherList.ashx", p -> list(p, s.member(p.get("otherMemberId")).get("memberId").getAsString(), false));
		r.put("/HuiHuiSpace/DynamicShareAdd.ashx", this::share);
		r.put("/HuiHuiSpace/ForwardingDynamic.ashx", this::forward);
		r.put("/HuiHuiSpace/DynamicComment.ashx", this::comment);
		r.put("/HuiHuiSpace/DynamicCommentDetail.ashx", this::detail);
		r.put("/HuiHuiSpace/Praise.ashx", this::praise);
		r.put("/HuiHuiSpace/PraiseMembers.ashx", this::praiseMembers);
		r.put("/HuiHuiSpace/DynamicConfigAdd.ashx", this::cover);
		r.put("/HuiHuiSpace/DynamicDelete.ashx", this::delete);
		r.put("/HuiHuiSpace/ReportComment.ashx", this::report);
	}

	/** memberid → DynConfig{NickName, PhotoMidUrl, FrontCover}：该会员的昵称、头像与动态封面 */
	private JsonObject config(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), c = new JsonObject();
		c.addProperty("NickName", Store.str(m, "nick"));
		c.addProperty("PhotoMidUrl", s.url(Store.str(m, "photo")));
		c.addProperty("FrontCover", s.url(m.has("frontCover") ? Store.str(m, "frontCover") : "/img/cover-" + Store.str(m, "memberId") + ".png"));
		JsonObject out = Store.ok();
		out.add("DynConfig", c);
		return out;
	}

	/** memberid, pageIndex → DynamicList：owner 的动态（withFriends 时连同其好友的），新的在前，每页 10 条 */
	private JsonObject list(Map<String, String> p, String owner, boolean withFriends) {
		String viewer = s.member(p.get("memberid")).get("memberId").getAsString();
		JsonArray authors = new JsonArray();
		authors.add(owner);
		if (withFriends) {
			authors.addAll(s.member(owner).getAsJsonArray("friends"));
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : s.list("dynamics")) {
			if (Store.has(authors, Store.str(e.getAsJsonObject(), "MemberID"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		mine.sort((a, b) -> Long.compare(id(b), id(a)));
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
			items.add(view(mine.get(i), viewer));
		}
		JsonObject out = Store.ok();
		out.add("DynamicList", items);
		return out;
	}

	/** 多段表单：memberId, contents, dynamicType, source, serviceID, activityID, title, subTitle, webUrl, merchantShopID, dealId, picCount 与文件 picUrl0… */
	private JsonObject share(Map<String, String> p) {
		s.member(p.get("memberId"));
		JsonObject d = newDynamic(p.get("memberId"), p.getOrDefault("dynamicType", "OriginalDyn"), p);
		String[][] fields = { { "ServiceID", "serviceID" }, { "ActivityID", "activityID" }, { "Title", "title" },
				{ "SubTitle", "subTitle" }, { "WebUrl", "webUrl" }, { "MerchantShopID", "merchantShopID" }, { "DealId", "dealId" } };
		for (String[] f : fields) {
			d.addProperty(f[0], p.getOrDefault(f[1], ""));
		}
		int count;
		try {
			count = Integer.parseInt(p.getOrDefault("picCount", "0"));
		} catch (NumberFormatException e) {
			throw new Store.Fail("图片张数有误");
		}
		for (int i = 0; i < count; i++) {
			if (p.getOrDefault("picUrl" + i, "").isEmpty()) {
				throw new Store.Fail("第" + (i + 1) + "张图片上传失败");
			}
			d.getAsJsonArray("pics").add(s.keep("dynamic-" + Store.str(d, "DynamicID") + "-" + i, p.get("picUrl" + i)));
		}
		if (Store.str(d, "Contents").trim().isEmpty() && count == 0) {
			throw new Store.Fail("请输入动态内容或添加图片");
		}
		s.list("dynamics").add(d);
		JsonObject out = Store.ok();
		out.addProperty("msg", "发表成功");
		return out;
	}

	/** memberid, formDynamicID, source, contents → 新的转发动态，指向最初的那条原动态 */
	private JsonObject forward(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject from = dynamic(p.get("formDynamicID"));
		String root = Store.str(from, "FormDynamicID");
		JsonObject d = newDynamic(p.get("memberid"), "ForwardingDyn", p);
		d.addProperty("FormDynamicID", root.isEmpty() ? Store.str(from, "DynamicID") : root);
		s.list("dynamics").add(d);
		JsonObject out = Store.ok();
		out.addProperty("msg", "转发成功");
		return out;
	}

	/** memberid, dynamicID, toMemberID（"0" 为评论动态，否则回复该会员）, contents */
	private JsonObject comment(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject d = dynamic(p.get("dynamicID"));
		String to = p.getOrDefault("toMemberID", "0"), text = p.getOrDefault("contents", "").trim();
		if (!to.equals("0")) {
			s.member(to);
		}
		if (text.isEmpty()) {
			throw new Store.Fail("请输入评论内容");
		}
		JsonArray comments = d.getAsJsonArray("comments");
		JsonObject c = new JsonObject();
		c.addProperty("DynamicCommentsID", String.valueOf(comments.size() + 1));
		c.addProperty("FromMemberID", p.get("memberid"));
		c.addProperty("ToMemberID", to);
		c.addProperty("Contents", text);
		c.addProperty("CreateTime", Store.now());
		comments.add(c);
		JsonObject out = Store.ok();
		out.addProperty("msg", "评论成功");
		return out;
	}

	/** memberid, dynamicID → DynDetail：该动态，含全部评论 DynamicComment */
	private JsonObject detail(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("DynDetail", view(dynamic(p.get("dynamicID")), s.member(p.get("memberid")).get("memberId").getAsString()));
		return out;
	}

	/** memberid, dynamicid → 赞；已赞过的再点为取消 */
	private JsonObject praise(Map<String, String> p) {
		String me = s.member(p.get("memberid")).get("memberId").getAsString();
		JsonArray praise = dynamic(p.get("dynamicid")).getAsJsonArray("praise");
		boolean had = praise.remove(new JsonPrimitive(me));
		if (!had) {
			praise.add(me);
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", had ? "已取消赞" : "点赞成功");
		return out;
	}

	/** memberid, dynamicID → DynPraiseList[{MemberID, NickName, PhotoMidUrl}] */
	private JsonObject praiseMembers(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject out = Store.ok();
		out.add("DynPraiseList", praisers(dynamic(p.get("dynamicID"))));
		return out;
	}

	/** 多段表单：memberid 与文件 frontCover → 该会员动态页的新封面 */
	private JsonObject cover(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		if (p.getOrDefault("frontCover", "").isEmpty()) {
			throw new Store.Fail("封面图片上传失败");
		}
		m.addProperty("frontCover", s.keep("cover-" + Store.str(m, "memberId"), p.get("frontCover")));
		JsonObject out = Store.ok();
		out.addProperty("msg", "封面已更换");
		return out;
	}

	/** memberid, dynamicID → 删除自己的一条动态（转发它的动态不再带原动态） */
	private JsonObject delete(Map<String, String> p) {
		String me = Store.str(s.member(p.get("memberid")), "memberId");
		JsonObject d = dynamic(p.get("dynamicID"));
		if (!Store.str(d, "MemberID").equals(me)) {
			throw new Store.Fail("只能删除自己的动态");
		}
		s.list("dynamics").remove(d);
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	/** memberid, dynamicID, dynamicCommentsID, reportType（0 广告 1 诈骗 2 造谣 3 暴力）→ 记下举报，同一条评论只记一次 */
	private JsonObject report(Map<String, String> p) {
		String me = Store.str(s.member(p.get("memberid")), "memberId"), type = p.getOrDefault("reportType", "");
		JsonObject d = dynamic(p.get("dynamicID")), c = null;
		for (JsonElement e : d.getAsJsonArray("comments")) {
			if (Store.str(e.getAsJsonObject(), "DynamicCommentsID").equals(p.getOrDefault("dynamicCommentsID", ""))) {
				c = e.getAsJsonObject();
			}
		}
		if (c == null) {
			throw new Store.Fail("评论不存在或已删除");
		}
		if (!type.matches("[0-3]")) {
			throw new Store.Fail("请选择举报类型");
		}
		if (Store.str(c, "FromMemberID").equals(me)) {
			throw new Store.Fail("不能举报自己的评论");
		}
		JsonArray reports = s.list("commentReports");
		for (JsonElement e : reports) {
			JsonObject r = e.getAsJsonObject();
			if (Store.str(r, "MemberID").equals(me) && Store.str(r, "DynamicID").equals(Store.str(d, "DynamicID"))
					&& Store.str(r, "DynamicCommentsID").equals(Store.str(c, "DynamicCommentsID"))) {
				throw new Store.Fail("您已举报过这条评论");
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("MemberID", me);
		r.addProperty("DynamicID", Store.str(d, "DynamicID"));
		r.addProperty("DynamicCommentsID", Store.str(c, "DynamicCommentsID"));
		r.addProperty("ReportType", type);
		r.addProperty("CreateTime", Store.now());
		reports.add(r);
		JsonObject out = Store.ok();
		out.addProperty("msg", "举报成功，我们会尽快处理");
		return out;
	}

	private JsonObject newDynamic(String memberId, String type, Map<String, String> p) {
		long max = 50000;
		for (JsonElement e : s.list("dynamics")) {
			max = Math.max(max, id(e.getAsJsonObject()));
		}
		JsonObject d = new JsonObject();
		d.addProperty("DynamicID", String.valueOf(max + 1));
		d.addProperty("MemberID", memberId);
		d.addProperty("DynamicType", type);
		d.addProperty("Contents", p.getOrDefault("contents", ""));
		d.addProperty("Source", p.getOrDefault("source", ""));
		d.addProperty("CreateDate", Store.now());
		d.add("pics", new JsonArray());
		d.add("praise", new JsonArray());
		d.add("comments", new JsonArray());
		return d;
	}

	private JsonObject dynamic(String id) {
		JsonObject d = id == null ? null : s.find("dynamics", "DynamicID", id);
		if (d == null) {
			throw new Store.Fail("动态不存在或已删除");
		}
		return d;
	}

	private static long id(JsonObject d) {
		return Long.parseLong(Store.str(d, "DynamicID"));
	}

	/** 应用读的一条动态：作者昵称头像、图片、赞、评论，转发的带上原动态的 Form… 字段 */
	private JsonObject view(JsonObject d, String viewer) {
		JsonObject o = new JsonObject(), author = s.member(Store.str(d, "MemberID"));
		for (String k : new String[] { "DynamicID", "MemberID", "DynamicType", "Contents", "Source", "CreateDate", "ServiceID",
				"ActivityID", "Title", "SubTitle", "WebUrl", "MerchantShopID", "DealId", "FormDynamicID" }) {
			o.addProperty(k, Store.str(d, k));
		}
		o.addProperty("NickName", Store.str(author, "nick"));
		o.addProperty("PhotoMidUrl", s.url(Store.str(author, "photo")));
		o.addProperty("IsPraise", Store.has(d.getAsJsonArray("praise"), viewer) ? "1" : "0");
		o.add("DynamicPraise", praisers(d));
		o.add("DynamicPicList", pics(d));
		JsonObject from = o.get("FormDynamicID").getAsString().isEmpty() ? null : s.find("dynamics", "DynamicID", Store.str(d, "FormDynamicID"));
		for (String f : FORM_FIELDS) {
			String[] kv = f.split(":");
			o.addProperty(kv[0], from == null ? "" : Store.str(from, kv[1]));
		}
		o.addProperty("FormNickName", from == null ? "" : Store.str(s.member(Store.str(from, "MemberID")), "nick"));
		o.add("ForwardingDynPicList", from == null ? new JsonArray() : pics(from));
		JsonArray comments = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject().deepCopy(), who = s.member(Store.str(c, "FromMemberID"));
			String to = Store.str(c, "ToMemberID");
			c.addProperty("DynamicID", Store.str(d, "DynamicID"));
			c.addProperty("NickName", Store.str(who, "nick"));
			c.addProperty("PhotoMidUrl", s.url(Store.str(who, "photo")));
			c.addProperty("ToNickName", to.equals("0") ? "" : Store.str(s.member(to), "nick"));
			comments.add(c);
		}
		o.add("DynamicComment", comments);
		return o;
	}

	private JsonArray pics(JsonObject d) {
		JsonArray a = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("pics")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("MidImgUrl", s.url(e.getAsString()));
			pic.addProperty("BigImgUrl", s.url(e.getAsString()));
			a.add(pic);
		}
		return a;
	}

	private JsonArray praisers(JsonObject d) {
		JsonArray a = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("praise")) {
			JsonObject m = s.member(e.getAsString()), o = new JsonObject();
			o.addProperty("MemberID", Store.str(m, "memberId"));
			o.addProperty("NickName", Store.str(m, "nick"));
			o.addProperty("PhotoMidUrl", s.url(Store.str(m, "photo")));
			a.add(o);
		}
		return a;
	}
}
