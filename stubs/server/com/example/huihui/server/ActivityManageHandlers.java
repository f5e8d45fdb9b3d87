package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员发布和管理自己的活动（ActType 0）与聚会（ActType 1），上传海报，报名聚会。
 * 新发布的存在 activities 里，同原有各项，另有 Status：1 未开始（可编辑、删除、提交），2 审核中；
 * 原有的没有 Status，按结束日期算进行中（3）或已结束（4）。
 */
class ActivityManageHandlers {
	private final Store s;

	ActivityManageHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/ActivityResAdd.ashx", p -> save(p, "0"));
		r.put("/HuiHuiApple/ActivityLifeAdd.ashx", p -> save(p, "1"));
		r.put("/HuiHuiApple/ActivityList.ashx", this::mine);
		r.put("/HuiHuiApple/ActivityOptions.ashx", this::options);
		r.put("/HuiHuiApple/ActivityPosterList.ashx", this::posters);
		r.put("/HuiHuiApple/ActivityPosterAdd.ashx", this::addPosters);
		r.put("/HuiHuiApple/ActivityLifeJoin.ashx", this::joinParty);
	}

	/**
	 * memberId, actId（operation 1 新增时为 0，2 修改）, classIDTxt, activityName, content, explain, regStopTime, actStartDate, actStartTime,
	 * actEndDate, actEndTime, cityIDTxt, areaIDTxt, districtIDTxt, address, peoperNumMin/Max, ageMin/Max, sexTxt；
	 * 活动另有 mctId, summary, originalPrice, price, brokerage, keyVaildDateS/E, isAnyTimeReturn, isExpiredReturn, isReservation，聚会另有 fee
	 * → ActivityId
	 */
	private JsonObject save(Map<String, String> p, String type) {
		JsonObject m = s.member(p.get("memberId"));
		JsonObject a = "2".equals(p.get("operation")) ? mine(m, p.get("actId"), "1") : new JsonObject();
		if (p.getOrDefault("activityName", "").trim().isEmpty() || p.getOrDefault("address", "").trim().isEmpty()) {
			throw new Store.Fail("请填写活动名称和地址");
		}
		if (num(p.get("peoperNumMin")) < 1 || num(p.get("peoperNumMin")) > num(p.get("peoperNumMax"))) {
			throw new Store.Fail("最少人数须在 1 和最多人数之间");
		}
		if (num(p.get("ageMin")) > num(p.get("ageMax"))) {
			throw new Store.Fail("最小年龄不能大于最大年龄");
		}
		if (p.getOrDefault("actEndDate", "").compareTo(p.getOrDefault("actStartDate", "")) < 0
				|| p.getOrDefault("regStopTime", "").compareTo(p.getOrDefault("actStartDate", "")) > 0) {
			throw new Store.Fail("结束日期不能早于开始日期，报名须在开始前截止");
		}
		if (type.equals("0") && num(p.get("price")) > num(p.get("originalPrice"))) {
			throw new Store.Fail("活动价不能高于原价");
		}
		if (!a.has("ActivityID")) {
			a.addProperty("ActivityID", MenuManageHandlers.next(s, "activities", "ActivityID", 8001));
			a.addProperty("ActType", type);
			a.addProperty("IsTop", "0");
			a.addProperty("OrganizerId", Store.str(m, "memberId"));
			a.addProperty("Status", "1");
			a.addProperty("Rank", 0);
			a.addProperty("ActCommentsNumber", 0);
			a.addProperty("Poster", "");
			a.add("PosterList", new JsonArray());
			a.add("members", new JsonArray());
			s.list("activities").add(a);
		}
		String[][] keys = { { "ActivityName", "activityName" }, { "ActStartDate", "actStartDate" }, { "ActEndDate", "actEndDate" },
				{ "ActStartTime", "actStartTime" }, { "ActEndtTime", "actEndTime" }, { "RegStopTime", "regStopTime" }, { "Sex", "sexTxt" },
				{ "PeoperNumMin", "peoperNumMin" }, { "PeoperNumMax", "peoperNumMax" }, { "AgeMin", "ageMin" }, { "AgeMax", "ageMax" }, { "Address", "address" },
				{ "Content", "content" }, { "Explain", "explain" }, { "SecondClassID", "classIDTxt" }, { "CityID", "cityIDTxt" }, { "AreaID", "areaIDTxt" },
				{ "DistrictID", "districtIDTxt" }, { "MerchantID", "mctId" }, { "Summary", "summary" }, { "Fee", "fee" }, { "KeyDateS", "keyVaildDateS" },
				{ "KeyDateE", "keyVaildDateE" }, { "Brokerage", "brokerage" }, { "IsAnyTimeReturn", "isAnyTimeReturn" }, { "IsExpiredReturn", "isExpiredReturn" },
				{ "IsReservation", "isReservation" } };
		for (String[] k : keys) {
			a.addProperty(k[0], p.getOrDefault(k[1], "").trim());
		}
		// 编辑页读的：一级类别、"一级-二级" 类别名、"市 区 商圈" 地址、商户是否特殊
		JsonObject second = s.find("categories", "ClassId", Store.str(a, "SecondClassID"));
		JsonObject first = second == null ? null : s.find("categories", "ClassId", Store.str(second, "ParentId"));
		a.addProperty("FirstClassID", first == null ? "" : Store.str(first, "ClassId"));
		a.addProperty("ActCatgNames", first == null ? "" : Store.str(first, "ClassName") + "-" + Store.str(second, "ClassName"));
		a.addProperty("AddressDetail", place("cities", a, "CityID") + " " + place("cities", a, "AreaID") + " " + place("districts", a, "DistrictID"));
		JsonObject mct = s.find("merchants", "MerchantID", Store.str(a, "MerchantID"));
		a.addProperty("IsSpecial", mct != null && mct.has("IsSpecial") ? Store.str(mct, "IsSpecial") : "0");
		a.addProperty("Price", type.equals("0") ? fixed(p.get("price")) : "0.00");
		a.addProperty("OriginalPrice", type.equals("0") ? fixed(p.get("originalPrice")) : "0.00");
		// 达人返利：活动价里按佣金比例（%）分给生活达人和资源达人各一半
		double rbt = num(p.get("price")) * num(p.get("brokerage")) / 100 / 2;
		a.addProperty("LifDarenRbt", Math.round(rbt * 100) / 100.0);
		a.addProperty("ResDarenRbt", Math.round(rbt * 100) / 100.0);
		JsonObject out = Store.ok();
		out.addProperty("msg", "保存成功");
		out.addProperty("ActivityId", Store.str(a, "ActivityID"));
		return out;
	}

	/** memberid, activityType, status（1–4）, pageIndex → ActivityList：自己发起的这一类、这一状态的，新的在前，每页 10 条 */
	private JsonObject mine(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberid")), "memberId");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (Store.str(a, "OrganizerId").equals(id) && Store.str(a, "ActType").equals(p.getOrDefault("activityType", "0"))
					&& status(a).equals(p.getOrDefault("status", "1"))) {
				found.add(0, a);
			}
		}
		int from = (int) (Math.max(1, num(p.getOrDefault("pageIndex", "1"))) - 1) * 10;
		JsonArray page = new JsonArray();
		for (int i = from; i < found.size() && i < from + 10; i++) {
			JsonObject o = s.out(found.get(i)).getAsJsonObject();
			o.remove("members");
			page.add(o);
		}
		JsonObject out = Store.ok();
		out.add("ActivityList", page);
		return out;
	}

	private static String status(JsonObject a) {
		return a.has("Status") ? Store.str(a, "Status") : Store.now().compareTo(Store.str(a, "ActEndDate") + " 23:59:59") > 0 ? "4" : "3";
	}

	/** memberid, operation（1 删除，2 提交审核）, actId：只对自己未开始的 */
	private JsonObject options(Map<String, String> p) {
		JsonObject a = mine(s.member(p.get("memberid")), p.get("actId"), "1"), out = Store.ok();
		if ("1".equals(p.get("operation"))) {
			s.list("activities").remove(a);
			out.addProperty("msg", "删除成功");
		} else if ("2".equals(p.get("operation"))) {
			if (Store.str(a, "Poster").isEmpty()) {
				throw new Store.Fail("请先上传海报");
			}
			a.addProperty("Status", "2");
			out.addProperty("msg", "已提交审核");
		} else {
			throw new Store.Fail("未知的操作");
		}
		return out;
	}

	private JsonObject mine(JsonObject m, String actId, String status) {
		JsonObject a = s.find("activities", "ActivityID", actId == null ? "" : actId);
		if (a == null || !Store.str(a, "OrganizerId").equals(Store.str(m, "memberId"))) {
			throw new Store.Fail("活动不存在");
		}
		if (!status(a).equals(status)) {
			throw new Store.Fail("活动已提交，不能再修改");
		}
		return a;
	}

	/** memberId, activityId → ActivityPosterList[{BigPoster, IsFrontCover}] */
	private JsonObject posters(Map<String, String> p) {
		JsonObject a = mine(s.member(p.get("memberId")), p.get("activityId"), "1"), out = Store.ok();
		out.add("ActivityPosterList", s.out(a.getAsJsonArray("PosterList")));
		return out;
	}

	/** memberId, activityId, picCount, IsFrontCoverN（1 为封面）, actBigUrlN/actMidUrlN/actSmlUrlN（图片文件）→ 海报换成这几张，封面作 Poster */
	private JsonObject addPosters(Map<String, String> p) {
		JsonObject a = mine(s.member(p.get("memberId")), p.get("activityId"), "1");
		int n = (int) num(p.get("picCount"));
		JsonArray list = new JsonArray();
		String cover = "";
		for (int i = 1; i <= n; i++) {
			if (p.getOrDefault("actBigUrl" + i, "").isEmpty()) {
				throw new Store.Fail("第" + i + "张图片没有上传成功");
			}
			String url = s.keep("act-" + Store.str(a, "ActivityID") + "-" + i, p.get("actBigUrl" + i));
			JsonObject o = new JsonObject();
			o.addProperty("BigPoster", url);
			o.addProperty("IsFrontCover", "1".equals(p.get("IsFrontCover" + i)) ? "1" : "0");
			list.add(o);
			cover = "1".equals(p.get("IsFrontCover" + i)) ? url : cover;
		}
		if (n < 1 || cover.isEmpty()) {
			throw new Store.Fail("请上传海报并设一张为封面");
		}
		a.add("PosterList", list);
		a.addProperty("Poster", cover);
		JsonObject out = Store.ok();
		out.addProperty("msg", "发布成功");
		return out;
	}

	/** memberid, actId → 报名别人的聚会：不能重复、须在截止前、未满员；费用线下 AA，不扣余额 */
	private JsonObject joinParty(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), a = s.find("activities", "ActivityID", p.getOrDefault("actId", ""));
		if (a == null || !Store.str(a, "ActType").equals("1") || !status(a).equals("3")) {
			throw new Store.Fail("聚会不存在或未开放报名");
		}
		JsonArray members = a.getAsJsonArray("members");
		if (Store.str(a, "OrganizerId").equals(Store.str(m, "memberId")) || Store.has(members, Store.str(m, "memberId"))) {
			throw new Store.Fail("您已在该聚会中");
		}
		if (Store.now().compareTo(Store.str(a, "RegStopTime")) > 0) {
			throw new Store.Fail("报名已截止");
		}
		if (members.size() >= num(Store.str(a, "PeoperNumMax"))) {
			throw new Store.Fail("报名人数已满");
		}
		members.add(Store.str(m, "memberId"));
		JsonObject out = Store.ok();
		out.addProperty("msg", "报名成功");
		return out;
	}

	private String place(String list, JsonObject a, String key) {
		JsonObject c = s.find(list, "CityId", Store.str(a, key));
		return c == null ? "" : Store.str(c, "CityName");
	}

	private static String fixed(String v) {
		return String.format("%.2f", num(v));
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
