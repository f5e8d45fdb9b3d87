package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** 会员卡、券券与活动：商家发布，会员领取、收藏、报名 */
class CardHandlers {
	private final Store s;
	private int seq = 2; // 种子里的卡已用了 1 号码

	CardHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/MerchantShopDrp.ashx", this::shopDrp);
		r.put("/HuiHuiApple/PubVIPCard.ashx", this::pubCard);
		r.put("/HuiHuiApple/MyPubVIPCard.ashx", this::myPubCards);
		r.put("/HuiHuiApple/CanReceiveCards.ashx", this::canReceive);
		r.put("/HuiHuiApple/GetCards.ashx", this::getCard);
		r.put("/HuiHuiApple/MyVIPCardList_2.ashx", this::myCards);
		r.put("/HuiHuiApple/RefreshQRCode.ashx", this::refreshQr);
		r.put("/HuiHuiApple/VIPCardMemberListAll.ashx", this::cardMembers);
		r.put("/HuiHuiApple/VIPCardMemberZHDetail.ashx", this::cardMemberDetail);
		r.put("/HuiHuiApple/VoucherAdd.ashx", this::voucherAdd);
		r.put("/HuiHuiApple/VocherMctList.ashx", this::voucherMctList);
		r.put("/HuiHuiApple/VoucherDelete.ashx", this::voucherDelete);
		r.put("/HuiHuiApple/VocherFavList.ashx", this::voucherFavList);
		r.put("/HuiHuiApple/VoucherFav.ashx", this::voucherFav);
		r.put("/HuiHuiApple/VoucherDetail.ashx", this::voucherDetail);
		r.put("/HuiHuiApple/ActivityAllListTop.ashx", p -> activities(p, "1"));
		r.put("/HuiHuiApple/ActivityAllList_1_0.ashx", p -> activities(p, "0"));
		r.put("/HuiHuiApple/ActivityDetail.ashx", this::activityDetail);
		r.put("/HuiHuiApple/ActivityJoinCheck.ashx", this::joinCheck);
		r.put("/HuiHuiApple/ActivityJoin.ashx", this::join);
		r.put("/HuiHuiApple/ActivityMemberList.ashx", this::activityMembers);
	}

	/** 会员自己管理的商户：merchantId 为空时取他名下的第一家 */
	private JsonObject myMerchant(String memberId, String merchantId) {
		s.member(memberId);
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "MemberID").equals(memberId)
					&& (merchantId == null || merchantId.isEmpty() || Store.str(m, "MerchantID").equals(merchantId))) {
				return m;
			}
		}
		throw new Store.Fail("您不是该商户的管理员");
	}

	private JsonObject merchant(JsonObject o, String key) {
		return s.find("merchants", "MerchantID", Store.str(o, key));
	}

	private JsonObject shop(JsonObject mct, String shopId) {
		for (JsonElement e : mct.getAsJsonArray("ShopList")) {
			if (Store.str(e.getAsJsonObject(), "MctShopID").equals(shopId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 逗号分隔的门店编号，都须是该商户的门店 */
	private JsonArray shopIds(JsonObject mct, String ids) {
		JsonArray a = new JsonArray();
		for (String id : (ids == null ? "" : ids).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			if (shop(mct, id.trim()) == null) {
				throw new Store.Fail("所选店铺不属于该商户");
			}
			a.add(id.trim());
		}
		if (a.size() == 0) {
			throw new Store.Fail("请选择适用店铺");
		}
		return a;
	}

	private String district(JsonObject shop) {
		JsonObject c = s.find("cities", "CityId", Store.str(shop, "DistrictId"));
		return c == null ? "" : Store.str(c, "CityName");
	}

	/** 门店列表，字段名随接口不同 */
	private JsonArray shops(JsonObject mct, JsonArray ids, String idKey, String nameKey, String districtKey) {
		JsonArray a = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject sh = shop(mct, id.getAsString());
			JsonObject o = new JsonObject();
			o.addProperty(idKey, id.getAsString());
			o.addProperty(nameKey, Store.str(sh, "ShopName"));
			if (districtKey != null) {
				o.addProperty(districtKey, district(sh));
			}
			a.add(o);
		}
		return a;
	}

	private String newId(String list, String key) {
		int max = 0;
		for (JsonElement e : s.list(list)) {
			max = Math.max(max, Integer.parseInt(Store.str(e.getAsJsonObject(), key)));
		}
		return String.valueOf(max + 1);
	}

	private static String need(Map<String, String> p, String k, String msg) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) {
			throw new Store.Fail(msg);
		}
		return v.trim();
	}

	private static int pageIndex(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static JsonArray page(JsonArray all, Map<String, String> p, int size) {
		int index = pageIndex(p);
		JsonArray a = new JsonArray();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
			a.add(all.get(i));
		}
		return a;
	}

	// ---------- 会员卡 ----------

	/** memberid, key, merchantId → merchantShopDrpInfo[{MerchantShopID, ShopName}] */
	private JsonObject shopDrp(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), p.get("merchantId"));
		JsonArray a = new JsonArray();
		for (JsonElement e : mct.getAsJsonArray("ShopList")) {
			JsonObject o = new JsonObject();
			o.addProperty("MerchantShopID", Store.str(e.getAsJsonObject(), "MctShopID"));
			o.addProperty("ShopName", Store.str(e.getAsJsonObject(), "ShopName"));
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.add("merchantShopDrpInfo", a);
		return out;
	}

	/** memberid, merchantId, cardTitle, description, merchantShopId, type(add/modify), vipCardId */
	private JsonObject pubCard(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), need(p, "merchantId", "商户不存在"));
		String title = need(p, "cardTitle", "请填写会员卡标题");
		String desc = need(p, "description", "请填写会员卡的详细说明");
		JsonArray shops = shopIds(mct, p.get("merchantShopId"));
		JsonObject card;
		if ("add".equals(p.get("type"))) {
			card = new JsonObject();
			card.addProperty("cardId", newId("vipCards", "cardId"));
			card.addProperty("merchantId", Store.str(mct, "MerchantID"));
			s.list("vipCards").add(card);
		} else if ("modify".equals(p.get("type"))) {
			card = s.find("vipCards", "cardId", p.getOrDefault("vipCardId", ""));
			if (card == null || !Store.str(card, "merchantId").equals(Store.str(mct, "MerchantID"))) {
				throw new Store.Fail("会员卡不存在");
			}
		} else {
			throw new Store.Fail("操作类型错误");
		}
		card.addProperty("cardTitle", title);
		card.addProperty("description", desc);
		card.add("shopIds", shops);
		JsonObject out = Store.ok();
		out.addProperty("msg", "add".equals(p.get("type")) ? "会员卡发布成功" : "会员卡修改成功");
		return out;
	}

	private int holders(String cardId) {
		int n = 0;
		for (JsonElement e : s.list("vipCardRecords")) {
			n += Store.str(e.getAsJsonObject(), "cardId").equals(cardId) ? 1 : 0;
		}
		return n;
	}

	/** memberid, merchantId → cardList[{cardId, cardTitle, description, merchentShopCount, memberCount, VoucherMctShopList}] */
	private JsonObject myPubCards(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), need(p, "merchantId", "商户不存在"));
		JsonArray a = new JsonArray();
		for (JsonElement e : s.list("vipCards")) {
			JsonObject c = e.getAsJsonObject();
			if (!Store.str(c, "merchantId").equals(Store.str(mct, "MerchantID"))) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("cardId", Store.str(c, "cardId"));
			o.addProperty("cardTitle", Store.str(c, "cardTitle"));
			o.addProperty("description", Store.str(c, "description"));
			o.addProperty("merchentShopCount", c.getAsJsonArray("shopIds").size());
			o.addProperty("memberCount", holders(Store.str(c, "cardId")));
			o.add("VoucherMctShopList", shops(mct, c.getAsJsonArray("shopIds"), "MctShopID", "MctShopName", null));
			a.add(o);
		}
		JsonObject out = Store.ok();
		out.add("cardList", a);
		return out;
	}

	private JsonObject record(String memberId, String cardId) {
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (Store.str(r, "memberId").equals(memberId) && Store.str(r, "cardId").equals(cardId)) {
				return r;
			}
		}
		return null;
	}

	/** memberid, pageIndex, pageSize, cityId, areaId, classId（商户的类别或其上级类别） → CardsList：该会员还没有的会员卡 */
	private JsonObject canReceive(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		String city = p.getOrDefault("cityId", ""), area = p.getOrDefault("areaId", ""), cls = p.getOrDefault("classId", "");
		JsonArray all = new JsonArray();
		for (JsonElement e : s.list("vipCards")) {
			JsonObject c = e.getAsJsonObject(), mct = merchant(c, "merchantId");
			JsonObject kind = mct == null ? null : s.find("categories", "ClassId", Store.str(mct, "ClassID"));
			if (mct == null || record(memberId, Store.str(c, "cardId")) != null
					|| !city.isEmpty() && !Store.str(mct, "CityId").equals(city)
					|| !cls.isEmpty() && !cls.equals(Store.str(mct, "ClassID")) && (kind == null || !cls.equals(Store.str(kind, "ParentId")))) {
				continue;
			}
			JsonArray shops = shops(mct, c.getAsJsonArray("shopIds"), "MerchantShopId", "ShopName", "disrictName");
			boolean inArea = area.isEmpty();
			for (JsonElement id : c.getAsJsonArray("shopIds")) {
				inArea |= Store.str(shop(mct, id.getAsString()), "DistrictId").equals(area);
			}
			if (!inArea) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("VipCardID", Store.str(c, "cardId"));
			o.addProperty("AllName", Store.str(mct, "MerchantName"));
			o.addProperty("CardTitle", Store.str(c, "cardTitle"));
			o.addProperty("Description", Store.str(c, "description"));
			o.addProperty("LogoMidUrl", s.url(Store.str(mct, "Logo")));
			o.add("ShopList", shops);
			all.add(o);
		}
		JsonObject out = Store.ok();
		out.add("CardsList", page(all, p, 20));
		return out;
	}

	/** memberid, vipCardId → 领取会员卡，每人每卡一张 */
	private JsonObject getCard(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		JsonObject card = s.find("vipCards", "cardId", p.getOrDefault("vipCardId", ""));
		if (card == null) {
			throw new Store.Fail("会员卡不存在");
		}
		if (record(memberId, Store.str(card, "cardId")) != null) {
			throw new Store.Fail("您已领取过该会员卡");
		}
		JsonObject r = new JsonObject();
		String id = newId("vipCardRecords", "recordId");
		r.addProperty("recordId", id);
		r.addProperty("cardId", Store.str(card, "cardId"));
		r.addProperty("memberId", memberId);
		r.addProperty("cardNumber", "8800" + Store.str(card, "cardId") + memberId);
		r.addProperty("balance", 0.00);
		r.addProperty("HongBao", 0.00);
		r.addProperty("JiFen", "0");
		r.addProperty("IsZD", "0");
		r.addProperty("GradeName", "普通会员");
		r.addProperty("QRCode", "VIP" + id + "-" + seq++);
		s.list("vipCardRecords").add(r);
		JsonObject out = Store.ok();
		out.addProperty("msg", "领取成功，可在我的会员卡中查看");
		return out;
	}

	/** memberid, pageIndex, pageSize, keyword → cardList：该会员的会员卡，置顶的在前 */
	private JsonObject myCards(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		String keyword = p.getOrDefault("keyword", "");
		int size = 10;
		try {
			size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
		} catch (NumberFormatException e) {
			size = 10;
		}
		JsonArray top = new JsonArray(), rest = new JsonArray();
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject();
			JsonObject c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			JsonObject mct = c == null ? null : merchant(c, "merchantId");
			if (!Store.str(r, "memberId").equals(memberId) || mct == null
					|| !(Store.str(c, "cardTitle") + Store.str(mct, "MerchantName")).contains(keyword)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("vipCardRecordId", Store.str(r, "recordId"));
			o.addProperty("merchantId", Store.str(mct, "MerchantID"));
			o.addProperty("allName", Store.str(mct, "MerchantName"));
			o.addProperty("cardTitle", Store.str(c, "cardTitle"));
			o.addProperty("description", Store.str(c, "description"));
			o.addProperty("logoMidUrl", s.url(Store.str(mct, "Logo")));
			o.addProperty("IsSelectSeat", seat(Store.str(mct, "MerchantID")));
			o.addProperty("cardNumber", Store.str(r, "cardNumber"));
			o.addProperty("balance", String.format("%.2f", r.get("balance").getAsDouble()));
			o.addProperty("HongBao", String.format("%.2f", r.get("HongBao").getAsDouble()));
			o.addProperty("JiFen", Store.str(r, "JiFen"));
			o.addProperty("IsZD", Store.str(r, "IsZD"));
			o.addProperty("QRCode", Store.str(r, "QRCode"));
			o.add("shopList", shops(mct, c.getAsJsonArray("shopIds"), "MctShopID", "MctShopName", "DisrictName"));
			("1".equals(Store.str(r, "IsZD")) ? top : rest).add(o);
		}
		top.addAll(rest);
		JsonObject out = Store.ok();
		out.add("cardList", page(top, p, size));
		return out;
	}

	/** 商户没开通云菜单为空；开通了，点单门店 ModelType 0（可订座）为 "1"，其余为 "0"，与点餐页的读法一致 */
	private String seat(String merchantId) {
		JsonObject shop = s.find("menuShops", "MerchantID", merchantId);
		return shop == null ? "" : "0".equals(Store.str(shop, "ModelType")) ? "1" : "0";
	}

	/** memberid, vipCardRecordId → qrCode：换一个新的付款码，旧码作废 */
	private JsonObject refreshQr(Map<String, String> p) {
		JsonObject r = s.find("vipCardRecords", "recordId", p.getOrDefault("vipCardRecordId", ""));
		if (r == null || !Store.str(r, "memberId").equals(p.get("memberid"))) {
			throw new Store.Fail("会员卡不存在");
		}
		r.addProperty("QRCode", "VIP" + Store.str(r, "recordId") + "-" + seq++);
		JsonObject out = Store.ok();
		out.addProperty("qrCode", Store.str(r, "QRCode"));
		return out;
	}

	/** memberid, key → MemberList：持有本商户任一会员卡的会员；IsSelectSeat 随商户的云菜单 */
	private JsonObject cardMembers(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), null);
		JsonArray list = new JsonArray(), seen = new JsonArray();
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject(), c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			if (c == null || !Store.str(c, "merchantId").equals(Store.str(mct, "MerchantID")) || Store.has(seen, Store.str(r, "memberId"))) {
				continue;
			}
			seen.add(Store.str(r, "memberId"));
			JsonObject m = s.member(Store.str(r, "memberId")), o = new JsonObject();
			o.addProperty("MemberID", Store.str(m, "memberId"));
			o.addProperty("NickName", Store.str(m, "nick"));
			o.addProperty("RealName", Store.str(m, "name"));
			o.addProperty("PhotoBigUrl", s.url(Store.str(m, "photo")));
			o.addProperty("GradeName", Store.str(r, "GradeName"));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.addProperty("IsSelectSeat", seat(Store.str(mct, "MerchantID")));
		out.add("MemberList", list);
		return out;
	}

	/** MemberId（商户管理员）, xMemberID, key → 该会员在本商户的卡；OrderList、OrderDetailList 由 VipHandlers 填上 */
	private JsonObject cardMemberDetail(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("MemberId"), null), m = s.member(p.get("xMemberID"));
		for (JsonElement e : s.list("vipCardRecords")) {
			JsonObject r = e.getAsJsonObject(), c = s.find("vipCards", "cardId", Store.str(r, "cardId"));
			if (c != null && Store.str(c, "merchantId").equals(Store.str(mct, "MerchantID"))
					&& Store.str(r, "memberId").equals(Store.str(m, "memberId"))) {
				JsonObject out = Store.ok();
				out.addProperty("RealName", Store.str(m, "name"));
				out.addProperty("CardNumber", Store.str(r, "cardNumber"));
				out.addProperty("Balance", String.format("%.2f", r.get("balance").getAsDouble()));
				out.addProperty("GradeName", Store.str(r, "GradeName"));
				out.addProperty("PhotoBigUrl", s.url(Store.str(m, "photo")));
				out.add("OrderList", new JsonArray());
				out.add("OrderDetailList", new JsonArray());
				return out;
			}
		}
		throw new Store.Fail("该会员没有本商户的会员卡");
	}

	// ---------- 券券 ----------

	private static Date day(String v) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(v.trim());
		} catch (Exception e) {
			throw new Store.Fail("日期格式不正确：" + v);
		}
	}

	/** 0 未开始，1 进行中，2 已结束 */
	private static String status(JsonObject v) {
		Date today = day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		if (today.before(day(Store.str(v, "MinDateTime")))) {
			return "0";
		}
		return today.after(day(Store.str(v, "MaxDateTime"))) ? "2" : "1";
	}

	private static int positive(Map<String, String> p, String k, String msg) {
		try {
			int n = Integer.parseInt(need(p, k, msg));
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			// 落到下面
		}
		throw new Store.Fail(msg);
	}

	/** memberid, key, title, description, minDateTime, maxDateTime, mctShopIds, amount, allowGetAmount, voucherId（0 为新券） */
	private JsonObject voucherAdd(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), null);
		String title = need(p, "title", "请填写券券标题");
		String desc = need(p, "description", "请填写券券的详细说明");
		String min = need(p, "minDateTime", "请选择券券的生效时间"), max = need(p, "maxDateTime", "请选择券券的失效时间");
		if (day(max).before(day(min))) {
			throw new Store.Fail("失效时间不能早于生效时间");
		}
		JsonArray shops = shopIds(mct, p.get("mctShopIds"));
		int amount = positive(p, "amount", "总份数须为正整数");
		int each = positive(p, "allowGetAmount", "每人可用份数须为正整数");
		if (each > amount) {
			throw new Store.Fail("每人可用份数不能超过总份数");
		}
		String id = p.getOrDefault("voucherId", "0");
		JsonObject v;
		if ("0".equals(id) || id.isEmpty()) {
			v = new JsonObject();
			id = newId("vouchers", "VouchersID");
			v.addProperty("VouchersID", id);
			v.addProperty("merchantId", Store.str(mct, "MerchantID"));
			v.addProperty("KeyValue", "V" + id);
			s.list("vouchers").add(v);
		} else {
			v = s.find("vouchers", "VouchersID", id);
			if (v == null || !Store.str(v, "merchantId").equals(Store.str(mct, "MerchantID"))) {
				throw new Store.Fail("券券不存在");
			}
		}
		v.addProperty("Title", title);
		v.addProperty("Description", desc);
		v.addProperty("MinDateTime", min);
		v.addProperty("MaxDateTime", max);
		v.add("shopIds", shops);
		v.addProperty("Amount", String.valueOf(amount));
		v.addProperty("AllowGetAmount", String.valueOf(each));
		JsonObject out = Store.ok();
		out.addProperty("msg", "券券发布成功");
		return out;
	}

	/** memberid, key, pageIndex → VoucherMctList：会员所管商户发布的券 */
	private JsonObject voucherMctList(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), null);
		JsonArray all = new JsonArray();
		for (JsonElement e : s.list("vouchers")) {
			JsonObject v = e.getAsJsonObject();
			if (!Store.str(v, "merchantId").equals(Store.str(mct, "MerchantID"))) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "VouchersID", "Title", "Description", "MinDateTime", "MaxDateTime", "Amount", "AllowGetAmount" }) {
				o.addProperty(k, Store.str(v, k));
			}
			o.addProperty("Status", status(v));
			o.add("VoucherMctShopList", shops(mct, v.getAsJsonArray("shopIds"), "MctShopID", "MctShopName", null));
			all.add(o);
		}
		JsonObject out = Store.ok();
		out.add("VoucherMctList", page(all, p, 10));
		return out;
	}

	/** memberid, key, voucherId → 删除本商户的券，会员手里的一并作废 */
	private JsonObject voucherDelete(Map<String, String> p) {
		JsonObject mct = myMerchant(p.get("memberid"), null);
		JsonObject v = s.find("vouchers", "VouchersID", p.getOrDefault("voucherId", ""));
		if (v == null || !Store.str(v, "merchantId").equals(Store.str(mct, "MerchantID"))) {
			throw new Store.Fail("券券不存在");
		}
		s.list("vouchers").remove(v);
		JsonArray holds = s.list("voucherHolds");
		for (int i = holds.size() - 1; i >= 0; i--) {
			if (Store.str(holds.get(i).getAsJsonObject(), "voucherId").equals(Store.str(v, "VouchersID"))) {
				holds.remove(i);
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	private JsonObject hold(String memberId, String voucherId) {
		for (JsonElement e : s.list("voucherHolds")) {
			JsonObject h = e.getAsJsonObject();
			if (Store.str(h, "memberId").equals(memberId) && Store.str(h, "voucherId").equals(voucherId)) {
				return h;
			}
		}
		return null;
	}

	/** memberid, option（1 待领用，2 已领用）, key, pageIndex → VoucherFavList */
	private JsonObject voucherFavList(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		boolean used = "2".equals(p.get("option"));
		JsonArray all = new JsonArray();
		for (JsonElement e : s.list("voucherHolds")) {
			JsonObject h = e.getAsJsonObject();
			JsonObject v = s.find("vouchers", "VouchersID", Store.str(h, "voucherId"));
			if (v == null || !Store.str(h, "memberId").equals(memberId) || h.get("used").getAsBoolean() != used) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "VouchersID", "Title", "MinDateTime", "MaxDateTime", "AllowGetAmount" }) {
				o.addProperty(k, Store.str(v, k));
			}
			o.addProperty("LogoMidUrl", s.url(Store.str(merchant(v, "merchantId"), "Logo")));
			o.addProperty("IsFav", "1");
			all.add(o);
		}
		JsonObject out = Store.ok();
		out.add("VoucherFavList", page(all, p, 10));
		return out;
	}

	/** memberid, key, voucherId, option（1 收藏领取，2 取消收藏） */
	private JsonObject voucherFav(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		JsonObject v = s.find("vouchers", "VouchersID", p.getOrDefault("voucherId", ""));
		if (v == null) {
			throw new Store.Fail("券券不存在");
		}
		String id = Store.str(v, "VouchersID");
		JsonObject h = hold(memberId, id);
		JsonObject out = Store.ok();
		if ("1".equals(p.get("option"))) {
			if (h != null) {
				throw new Store.Fail("您已收藏过该券");
			}
			if ("2".equals(status(v))) {
				throw new Store.Fail("该券已过期");
			}
			int taken = 0;
			for (JsonElement e : s.list("voucherHolds")) {
				taken += Store.str(e.getAsJsonObject(), "voucherId").equals(id) ? 1 : 0;
			}
			if (taken >= Integer.parseInt(Store.str(v, "Amount"))) {
				throw new Store.Fail("该券已被领完");
			}
			h = new JsonObject();
			h.addProperty("voucherId", id);
			h.addProperty("memberId", memberId);
			h.addProperty("KeyValue", Store.str(v, "KeyValue") + "-" + memberId);
			h.addProperty("used", false);
			s.list("voucherHolds").add(h);
			out.addProperty("msg", "收藏成功");
		} else if ("2".equals(p.get("option"))) {
			if (h == null) {
				throw new Store.Fail("您没有收藏该券");
			}
			if (h.get("used").getAsBoolean()) {
				throw new Store.Fail("已使用的券不能取消");
			}
			s.list("voucherHolds").remove(h);
			out.addProperty("msg", "已取消收藏");
		} else {
			throw new Store.Fail("操作类型错误");
		}
		return out;
	}

	/** memberid, key, voucherId → VoucherModel；会员领过的给出他自己的券码 */
	private JsonObject voucherDetail(Map<String, String> p) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString();
		JsonObject v = s.find("vouchers", "VouchersID", p.getOrDefault("voucherId", ""));
		if (v == null) {
			throw new Store.Fail("券券不存在");
		}
		JsonObject mct = merchant(v, "merchantId"), h = hold(memberId, Store.str(v, "VouchersID"));
		JsonObject o = new JsonObject();
		for (String k : new String[] { "VouchersID", "Title", "Description", "MinDateTime", "MaxDateTime" }) {
			o.addProperty(k, Store.str(v, k));
		}
		o.addProperty("AllName", Store.str(mct, "MerchantName"));
		o.addProperty("LogoMidUrl", s.url(Store.str(mct, "Logo")));
		o.addProperty("KeyValue", Store.str(h == null ? v : h, "KeyValue"));
		JsonArray shops = shops(mct, v.getAsJsonArray("shopIds"), "MctShopID", "MctShopName", null);
		for (JsonElement e : shops) {
			JsonObject sh = s.find("merchantShops", "MerchantShopId", Store.str(e.getAsJsonObject(), "MctShopID"));
			for (String[] f : new String[][] { { "MctShopAdress", "Address" }, { "MctShopOpeningHours", "OpeningHours" }, { "MctShopPhone", "Phone" }, { "MctShopMapY", "MapY" }, { "MctMapX", "MapX" } }) {
				e.getAsJsonObject().addProperty(f[0], Store.str(sh, f[1]));
			}
		}
		o.add("VouMctShopList", shops);
		JsonObject out = Store.ok();
		out.add("VoucherModel", o);
		return out;
	}

	// ---------- 活动 ----------

	private JsonObject activity(String id) {
		JsonObject a = s.find("activities", "ActivityID", id == null ? "" : id);
		if (a == null) {
			throw new Store.Fail("活动不存在");
		}
		return a;
	}

	/** 列表与详情里都有的字段：除去内部用的几项 */
	private JsonObject actOut(JsonObject a) {
		JsonObject o = s.out(a).getAsJsonObject();
		for (String k : new String[] { "members", "OrganizerId", "MerchantID", "ActType", "IsTop" }) {
			o.remove(k);
		}
		return o;
	}

	/** memberid, activityType, pageIndex, key → ActivityList（置顶或非置顶的一页）；置顶列表另给 IsLastPage */
	private JsonObject activities(Map<String, String> p, String top) {
		s.member(p.get("memberid"));
		JsonArray all = new JsonArray();
		for (JsonElement e : s.list("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (Store.str(a, "ActType").equals(p.getOrDefault("activityType", "0")) && Store.str(a, "IsTop").equals(top)) {
				all.add(actOut(a));
			}
		}
		JsonArray one = page(all, p, 10);
		JsonObject out = Store.ok();
		out.add("ActivityList", one);
		if ("1".equals(top)) {
			out.addProperty("IsLastPage", pageIndex(p) * 10 >= all.size());
		}
		return out;
	}

	/** memberid, key, activityId → Activity，带商户名与同类活动 */
	private JsonObject activityDetail(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject a = activity(p.get("activityId"));
		JsonObject o = actOut(a);
		JsonObject mct = merchant(a, "MerchantID");
		o.addProperty("MerchantAllName", mct == null ? "" : Store.str(mct, "MerchantName"));
		o.addProperty("MerchantId", Store.str(a, "MerchantID"));
		JsonArray similar = new JsonArray();
		for (JsonElement e : s.list("activities")) {
			JsonObject x = e.getAsJsonObject();
			if (x != a && Store.str(x, "ActType").equals(Store.str(a, "ActType"))) {
				JsonObject sim = new JsonObject();
				sim.addProperty("ActivityID", Store.str(x, "ActivityID"));
				sim.addProperty("ActivityName", Store.str(x, "ActivityName"));
				similar.add(sim);
			}
		}
		o.add("SimilarActList", similar);
		JsonObject out = Store.ok();
		out.add("Activity", o);
		return out;
	}

	private static JsonObject failCode(String code, String msg) {
		JsonObject out = Store.fail(msg);
		out.addProperty("ErrorCode", code);
		return out;
	}

	/** 报名前的检查：未报过、未截止、未满员、设了支付密码、余额够 */
	private JsonObject joinCheck(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), a = activity(p.get("actId"));
		JsonArray members = a.getAsJsonArray("members");
		if (Store.has(members, Store.str(m, "memberId"))) {
			return failCode("1", "您已报名该活动");
		}
		if (Store.now().compareTo(Store.str(a, "RegStopTime")) > 0) {
			return failCode("2", "报名已截止");
		}
		if (members.size() >= Integer.parseInt(Store.str(a, "PeoperNumMax"))) {
			return failCode("9", "报名人数已满");
		}
		if (Store.str(m, "payPassword").isEmpty()) {
			return failCode("13", "请先设置支付密码");
		}
		if (m.get("balance").getAsDouble() < a.get("Price").getAsDouble()) {
			JsonObject out = failCode("11", "您的账户余额不足");
			out.addProperty("RealNameAuStatus", Store.str(m, "realAuStatus"));
			return out;
		}
		return Store.ok();
	}

	/** memberid, key, actId, payPassword → 扣余额并记下报名；失败时 msg 是应用认得的编号 */
	private JsonObject join(Map<String, String> p) {
		JsonObject m = s.find("members", "memberId", p.getOrDefault("memberid", ""));
		if (m == null) {
			return Store.fail("1");
		}
		if (Store.str(m, "payPassword").isEmpty()) {
			return Store.fail("2");
		}
		if (!Store.str(m, "payPassword").equals(p.get("payPassword"))) {
			return Store.fail("3");
		}
		JsonObject a = s.find("activities", "ActivityID", p.getOrDefault("actId", ""));
		if (a == null) {
			return Store.fail("6");
		}
		JsonArray members = a.getAsJsonArray("members");
		if (Store.has(members, Store.str(m, "memberId"))) {
			return Store.fail("10");
		}
		if (Store.now().compareTo(Store.str(a, "RegStopTime")) > 0) {
			return Store.fail("7");
		}
		if (members.size() >= Integer.parseInt(Store.str(a, "PeoperNumMax"))) {
			return Store.fail("9");
		}
		double price = a.get("Price").getAsDouble(), balance = m.get("balance").getAsDouble();
		if (balance < price) {
			return Store.fail("5");
		}
		m.addProperty("balance", Math.round((balance - price) * 100) / 100.0);
		members.add(Store.str(m, "memberId"));
		JsonObject out = Store.ok();
		out.addProperty("msg", "报名成功");
		return out;
	}

	/** memberid, key, actId, actType → ActMemberList；只有发起人能看报名者的联系方式 */
	private JsonObject activityMembers(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject a = activity(p.get("actId"));
		if (!Store.str(a, "OrganizerId").equals(p.get("memberid"))) {
			throw new Store.Fail("只有活动发起人可以查看报名成员");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : a.getAsJsonArray("members")) {
			JsonObject m = s.member(e.getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("NickName", Store.str(m, "nick"));
			o.addProperty("Account", Store.str(m, "account"));
			o.addProperty("Email", Store.str(m, "email"));
			o.addProperty("PhotoSmlUrl", s.url(Store.str(m, "photo")));
			list.add(o);
		}
		JsonObject out = Store.ok();
		out.add("ActMemberList", list);
		return out;
	}
}
