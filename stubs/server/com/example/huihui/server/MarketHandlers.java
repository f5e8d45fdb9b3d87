package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 商家经营：客服成员、评价、广告投放与全反付收听收益、群发短信邮件、首页更多图标、按商家列出的券券 */
class MarketHandlers {
	private final Store s;

	MarketHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/AddCustomerService.ashx", this::addService);
		r.put("/HuiHuiApple/GetCustomerServiceList.ashx", this::services);
		r.put("/HuiHuiApple/ChangeCustomerServiceStatus.ashx", this::serviceStatus);
		r.put("/HuiHuiApple/DeleteCustomerService.ashx", this::deleteService);
		r.put("/HuiHuiApple/MerchantComment.ashx", this::comment);
		r.put("/HuiHuiApple/MerchantEvaluateList.ashx", p -> evaluations(p, "merchantComments", "MerchantId", p.get("merchantId"), "mctEvaluate"));
		r.put("/HuiHuiApple/ServiceEvaluateList.ashx", p -> evaluations(p, "serviceEvaluations", "ServiceId", p.get("serviceId"), "svcEvaluate"));
		r.put("/api/ActivityEvaluateList.ashx", p -> evaluations(p, "activityEvaluations", "ActivityId", p.get("actId"), "ActEvaluateList"));
		r.put("/HuiHuiApple/IndexIconMore.ashx", this::moreIcons);
		r.put("/HuiHuiApple/AppHashData.ashx", this::hashData);
		r.put("/HuiHuiApple/VoucherMerchantList.ashx", this::voucherShops);
		r.put("/HuiHuiApple/UpAdCity.ashx", this::adCities);
		r.put("/HuiHuiApple/UpAdServiceList.ashx", this::adServices);
		r.put("/HuiHuiApple/UpAdServiceAdd_2.ashx", this::publishAd);
		r.put("/HuiHuiApple/UpAdList_2.ashx", this::myAds);
		r.put("/HuiHuiApple/UpAdDelete.ashx", this::deleteAd);
		r.put("/HuiHuiApple/ADSet_quanfanfu.ashx", this::defaultAd);
		r.put("/HuiHuiApple/ADList_quanfanfu.ashx", this::fullBackAds);
		r.put("/HuiHuiApple/AdOffList.ashx", this::officialAds);
		r.put("/HuiHuiApple/AdListening.ashx", this::listen);
		r.put("/HuiHuiApple/CanGetMoney.ashx", this::canCollect);
		r.put("/HuiHuiApple/FanLiDetail.ashx", this::rebateDetail);
		r.put("/HuiHuiApple/FanLiIndex1.ashx", this::rebateTotals);
		r.put("/HuiHuiApple/ChangeStateByMenberId.ashx", this::collect);
		r.put("/HuiHuiApple/NewYearAD.ashx", p -> list("NewYearADList", "newYearAds"));
		r.put("/HuiHuiApple/AppConfigInfo.ashx", this::backMoneyIntro);
		r.put("/HuiHuiApple/CityAndCityType13.ashx", this::merchantPage);
		r.put("/HuiHuiApple/SendEmails.ashx", p -> send(p, "email", p.get("title"), p.get("emailContent")));
		r.put("/HuiHuiApple/SendSms.ashx", p -> send(p, "sms", "", p.get("smsContent")));
	}

	/** 会员所开的商家 */
	private JsonObject merchantOf(String memberId) {
		JsonObject mct = s.find("merchants", "MemberID", Store.str(s.member(memberId), "memberId"));
		if (mct == null) {
			throw new Store.Fail("您还不是商家");
		}
		return mct;
	}

	/** 本商家的一位客服，CustomerServiceID 不对时报错 */
	private JsonObject service(JsonObject mct, String id) {
		JsonObject cs = s.find("customerServices", "CustomerServiceID", id == null ? "" : id);
		if (cs == null || !Store.str(cs, "MerchantId").equals(Store.str(mct, "MerchantID"))) {
			throw new Store.Fail("客服不存在");
		}
		return cs;
	}

	/** 启用的客服列在商家各门店的 ServiceMembers 里，停用或删除即移出 */
	private void serving(JsonObject cs, boolean on) {
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject();
			if (Store.str(shop, "MerchantId").equals(Store.str(cs, "MerchantId"))) {
				JsonArray ids = shop.getAsJsonArray("ServiceMembers");
				ids.remove(new JsonPrimitive(Store.str(cs, "MemberId")));
				if (on) {
					ids.add(Store.str(cs, "MemberId"));
				}
			}
		}
	}

	/** memberId, Account（会员手机号）→ 该会员成为本商家的客服 */
	private JsonObject addService(Map<String, String> p) {
		JsonObject mct = merchantOf(p.get("memberId"));
		JsonObject m = s.find("members", "account", p.getOrDefault("Account", "").trim());
		if (m == null) {
			throw new Store.Fail("该手机号还不是会员");
		}
		for (JsonElement e : s.list("customerServices")) {
			JsonObject cs = e.getAsJsonObject();
			if (Store.str(cs, "MerchantId").equals(Store.str(mct, "MerchantID")) && Store.str(cs, "MemberId").equals(Store.str(m, "memberId"))) {
				throw new Store.Fail("该会员已是您的客服");
			}
		}
		JsonObject cs = new JsonObject();
		cs.addProperty("CustomerServiceID", String.valueOf(nextId("customerServices", "CustomerServiceID")));
		cs.addProperty("MerchantId", Store.str(mct, "MerchantID"));
		cs.addProperty("MemberId", Store.str(m, "memberId"));
		cs.addProperty("Status", "1");
		s.list("customerServices").add(cs);
		serving(cs, true);
		JsonObject out = Store.ok();
		out.addProperty("msg", "添加成功");
		return out;
	}

	/** MemberID → CustomerServiceList[{CustomerServiceID, Account, RealName, PhotoSmlUrl, Status（1 启用，0 禁用）, StatusName}] */
	private JsonObject services(Map<String, String> p) {
		JsonObject mct = merchantOf(p.get("MemberID"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("customerServices")) {
			JsonObject cs = e.getAsJsonObject();
			if (Store.str(cs, "MerchantId").equals(Store.str(mct, "MerchantID"))) {
				JsonObject m = s.member(Store.str(cs, "MemberId")), o = new JsonObject();
				o.addProperty("CustomerServiceID", Store.str(cs, "CustomerServiceID"));
				o.addProperty("Account", Store.str(m, "account"));
				o.addProperty("RealName", Store.str(m, "name"));
				o.addProperty("PhotoSmlUrl", s.url(Store.str(m, "photo")));
				o.addProperty("Status", Store.str(cs, "Status"));
				o.addProperty("StatusName", Store.str(cs, "Status").equals("1") ? "启用" : "禁用");
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("CustomerServiceList", list);
		return out;
	}

	/** memberID, CustomerServiceID, Status（1 启用，0 禁用） */
	private JsonObject serviceStatus(Map<String, String> p) {
		JsonObject cs = service(merchantOf(p.get("memberID")), p.get("CustomerServiceID"));
		String status = p.getOrDefault("Status", "");
		if (!status.equals("1") && !status.equals("0")) {
			throw new Store.Fail("状态不正确");
		}
		cs.addProperty("Status", status);
		serving(cs, status.equals("1"));
		JsonObject out = Store.ok();
		out.addProperty("msg", status.equals("1") ? "已启用" : "已禁用");
		return out;
	}

	/** memberId, CustomerServiceID → 删除该客服 */
	private JsonObject deleteService(Map<String, String> p) {
		JsonObject cs = service(merchantOf(p.get("memberId")), p.get("CustomerServiceID"));
		serving(cs, false);
		s.list("customerServices").remove(cs);
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	/** memberid, merchantId, mess, option（1 对商家说的话，2 评价）, rank（评价的星级 1-5） */
	private JsonObject comment(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		if (s.find("merchants", "MerchantID", p.getOrDefault("merchantId", "")) == null) {
			throw new Store.Fail("商家不存在");
		}
		String mess = p.getOrDefault("mess", "").trim(), option = p.getOrDefault("option", "");
		int rank;
		try {
			rank = Integer.parseInt(p.getOrDefault("rank", ""));
		} catch (NumberFormatException e) {
			rank = -1;
		}
		if (mess.isEmpty()) {
			throw new Store.Fail("请输入想说的内容");
		}
		if (!option.equals("1") && !option.equals("2")) {
			throw new Store.Fail("评论类型不正确");
		}
		if (option.equals("2") && (rank < 1 || rank > 5)) {
			throw new Store.Fail("请为商家评分");
		}
		JsonObject c = new JsonObject();
		c.addProperty("MerchantId", p.get("merchantId"));
		c.addProperty("MemberId", Store.str(m, "memberId"));
		c.addProperty("Option", option);
		c.addProperty("Rank", String.valueOf(option.equals("2") ? rank : 0));
		c.addProperty("Description", mess);
		c.addProperty("CreateDate", Store.now());
		s.list("merchantComments").add(c);
		JsonObject out = Store.ok();
		out.addProperty("msg", option.equals("2") ? "评价成功" : "留言成功");
		return out;
	}

	/** memberid, 对象编号, pageIndex → 该对象的评价，新的在前，每页 10 条：[{Nick, Rank, CreateDate, Description, Logo}] */
	private JsonObject evaluations(Map<String, String> p, String list, String field, String id, String outKey) {
		s.member(p.get("memberid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list(list)) {
			JsonObject c = e.getAsJsonObject();
			if (Store.str(c, field).equals(id == null ? "" : id) && !Store.str(c, "Option").equals("1")) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "CreateDate")).reversed());
		JsonArray rows = new JsonArray();
		int page = Math.max(1, parse(p.get("pageIndex"), 1));
		for (int i = (page - 1) * 10; i < found.size() && i < page * 10; i++) {
			JsonObject c = found.get(i), m = s.member(Store.str(c, "MemberId")), o = new JsonObject();
			o.addProperty("Nick", Store.str(m, "nick"));
			o.addProperty("Rank", Store.str(c, "Rank"));
			o.addProperty("CreateDate", Store.str(c, "CreateDate"));
			o.addProperty("Description", Store.str(c, "Description"));
			o.addProperty("Logo", s.url(Store.str(m, "photo")));
			rows.add(o);
		}
		JsonObject out = Store.ok();
		out.add(outKey, rows);
		return out;
	}

	/** MemberID → listIcon：该会员点过的图标，点得多的在前；AllListIcon：全部图标（不含“更多”本身） */
	private JsonObject moreIcons(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("MemberID")), "memberId");
		List<JsonObject> all = new ArrayList<>();
		for (String list : new String[] { "icons", "moreIcons" }) {
			for (JsonElement e : s.list(list)) {
				if (!Store.str(e.getAsJsonObject(), "Type").equals("11")) {
					all.add(e.getAsJsonObject());
				}
			}
		}
		Map<JsonObject, Integer> clicks = new LinkedHashMap<>();
		for (JsonElement e : s.list("iconClicks")) {
			JsonObject c = e.getAsJsonObject();
			for (JsonObject icon : all) {
				if (Store.str(c, "MemberID").equals(memberId) && Store.str(icon, "Type").equals(Store.str(c, "Type"))) {
					clicks.merge(icon, 1, Integer::sum);
				}
			}
		}
		List<JsonObject> used = new ArrayList<>(clicks.keySet());
		used.sort(Comparator.comparing((JsonObject icon) -> clicks.get(icon)).reversed());
		JsonArray mine = new JsonArray(), every = new JsonArray();
		used.forEach(icon -> mine.add(s.out(icon)));
		all.forEach(icon -> every.add(s.out(icon)));
		JsonObject out = Store.ok();
		out.add("listIcon", mine);
		out.add("AllListIcon", every);
		return out;
	}

	/** 券券页顶部的四个入口：HashDataConfgList[{Title, Url, IconUrl180}] */
	private JsonObject hashData(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("HashDataConfgList", s.out(s.list("hashData")));
		return out;
	}

	/**
	 * memberid, pageIndex, cityId, areaId, districtId, categoryId, mapX（经度）, mapY（纬度）→ VouMctList：有未过期券的门店，近的在前，
	 * 每页 10 家 [{MerchantShopId, MctShopName, LogoMidUrl, MctVouList[{VouchersID, Title, MaxDateTime, AllowGetAmount, IsFav}]}]
	 */
	private JsonObject voucherShops(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberid")), "memberId"), today = Store.now().substring(0, 10);
		List<JsonObject> shops = new ArrayList<>();
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject();
			if (!same(p.get("cityId"), shop, "CityId") || !same(p.get("areaId"), shop, "AreaId") || !same(p.get("districtId"), shop, "DistrictId")
					|| !same(p.get("categoryId"), shop, "CategoryId")) {
				continue;
			}
			JsonArray vous = new JsonArray();
			for (JsonElement v : s.list("vouchers")) {
				JsonObject vou = v.getAsJsonObject();
				if (vou.getAsJsonArray("shopIds").contains(shop.get("MerchantShopId")) && Store.str(vou, "MaxDateTime").compareTo(today) >= 0) {
					JsonObject o = new JsonObject();
					for (String k : new String[] { "VouchersID", "Title", "MaxDateTime", "AllowGetAmount" }) {
						o.addProperty(k, Store.str(vou, k));
					}
					boolean fav = false;
					for (JsonElement h : s.list("voucherHolds")) {
						fav |= Store.str(h.getAsJsonObject(), "voucherId").equals(Store.str(vou, "VouchersID"))
								&& Store.str(h.getAsJsonObject(), "memberId").equals(memberId);
					}
					o.addProperty("IsFav", fav ? "1" : "0");
					vous.add(o);
				}
			}
			if (vous.size() > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("MerchantShopId", Store.str(shop, "MerchantShopId"));
				o.addProperty("MctShopName", Store.str(shop, "ShopName"));
				o.addProperty("LogoMidUrl", s.url(Store.str(shop, "LogoMidUrl")));
				o.add("MctVouList", vous);
				o.addProperty("distance", distance(p, shop));
				shops.add(o);
			}
		}
		shops.sort(Comparator.comparing((JsonObject o) -> o.get("distance").getAsDouble()));
		JsonArray rows = new JsonArray();
		int page = Math.max(1, parse(p.get("pageIndex"), 1));
		for (int i = (page - 1) * 10; i < shops.size() && i < page * 10; i++) {
			shops.get(i).remove("distance");
			rows.add(shops.get(i));
		}
		JsonObject out = Store.ok();
		out.add("VouMctList", rows);
		return out;
	}

	/** 可投放广告的城市：UpAdCityList[{CityId, CityName}] */
	private JsonObject adCities(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("cities")) {
			if (Store.str(e.getAsJsonObject(), "ParentId").equals("0")) {
				JsonObject o = new JsonObject();
				o.addProperty("CityId", Store.str(e.getAsJsonObject(), "CityId"));
				o.addProperty("CityName", Store.str(e.getAsJsonObject(), "CityName"));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("UpAdCityList", list);
		return out;
	}

	private JsonObject merchant(String id) {
		JsonObject mct = s.find("merchants", "MerchantID", id == null ? "" : id);
		if (mct == null) {
			throw new Store.Fail("商家不存在");
		}
		return mct;
	}

	/** 商家门店里的商品，没有时为 null */
	private JsonObject serviceOf(JsonObject mct, String svcId) {
		JsonObject svc = s.find("services", "ServiceId", svcId == null ? "" : svcId);
		JsonObject shop = svc == null ? null : s.find("merchantShops", "MerchantShopId", Store.str(svc, "MerchantShopId"));
		return shop != null && Store.str(shop, "MerchantId").equals(Store.str(mct, "MerchantID")) ? svc : null;
	}

	/** merchantId → 可做广告的在售商品：UpAdServiceList[{SvcId, SvcName}] */
	private JsonObject adServices(Map<String, String> p) {
		JsonObject mct = merchant(p.get("merchantId"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("services")) {
			JsonObject svc = e.getAsJsonObject();
			if (serviceOf(mct, Store.str(svc, "ServiceId")) != null && Store.str(svc, "Status").equals("OnSale")) {
				JsonObject o = new JsonObject();
				o.addProperty("SvcId", Store.str(svc, "ServiceId"));
				o.addProperty("SvcName", Store.str(svc, "ServiceName"));
				list.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("UpAdServiceList", list);
		return out;
	}

	/**
	 * merchantId, cityId, serviceId, appMctIndexID, operation（1 新增，2 修改）, isChange（1 换了图片）, title, urlType（0 商品，1 网址，2 菜单）,
	 * url, displayPosition（ALL/APP/WWZ）, gldtype（0 首页，1 粉丝宝，2 商户红包）, 文件 oldImgUrl
	 */
	private JsonObject publishAd(Map<String, String> p) {
		JsonObject mct = merchant(p.get("merchantId"));
		JsonObject city = s.find("cities", "CityId", p.getOrDefault("cityId", ""));
		String urlType = p.getOrDefault("urlType", ""), title = p.getOrDefault("title", "").trim();
		int type = parse(p.get("gldtype"), -1);
		boolean isNew = "1".equals(p.get("operation"));
		JsonObject svc = serviceOf(mct, p.get("serviceId"));
		if (title.isEmpty() || city == null || type < 0 || type > 2) {
			throw new Store.Fail("请填写完整的广告信息");
		}
		if (urlType.equals("0") ? svc == null : urlType.equals("1") ? p.getOrDefault("url", "").trim().isEmpty() : !urlType.equals("2")) {
			throw new Store.Fail("请选择链接地址");
		}
		if ("1".equals(p.get("isChange")) && p.getOrDefault("oldImgUrl", "").isEmpty() || isNew && !"1".equals(p.get("isChange"))) {
			throw new Store.Fail("请上传图片");
		}
		JsonObject ad;
		if (isNew) {
			ad = new JsonObject();
			ad.addProperty("AppMctIndexID", String.valueOf(nextId("merchantAdverts", "AppMctIndexID")));
			ad.addProperty("MerchantId", Store.str(mct, "MerchantID"));
			ad.addProperty("Isdefault", "0");
			s.list("merchantAdverts").add(ad);
		} else {
			ad = s.find("merchantAdverts", "AppMctIndexID", p.getOrDefault("appMctIndexID", ""));
			if (ad == null || !Store.str(ad, "MerchantId").equals(Store.str(mct, "MerchantID"))) {
				throw new Store.Fail("广告不存在");
			}
		}
		if ("1".equals(p.get("isChange"))) {
			ad.addProperty("OldImgUrl", s.keep("upad-" + Store.str(ad, "AppMctIndexID"), p.get("oldImgUrl")));
		}
		ad.addProperty("Title", title);
		ad.addProperty("CityID", Store.str(city, "CityId"));
		ad.addProperty("CityName", Store.str(city, "CityName"));
		ad.addProperty("Type", new String[] { "up-ad", "gldad", "merchantad" }[type]);
		ad.addProperty("IsWebUrl", urlType);
		ad.addProperty("Url", urlType.equals("1") ? p.get("url").trim() : "");
		ad.addProperty("SvcId", svc == null || !urlType.equals("0") ? "" : Store.str(svc, "ServiceId"));
		ad.addProperty("SvcName", svc == null || !urlType.equals("0") ? "" : Store.str(svc, "ServiceName"));
		ad.addProperty("DisplayPosition", p.getOrDefault("displayPosition", "ALL"));
		JsonObject out = Store.ok();
		out.addProperty("msg", isNew ? "发布成功" : "修改成功");
		return out;
	}

	/** merchantId → UpAdModelList：商家发布的广告 */
	private JsonObject myAds(Map<String, String> p) {
		JsonObject mct = merchant(p.get("merchantId"));
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("merchantAdverts")) {
			if (Store.str(e.getAsJsonObject(), "MerchantId").equals(Store.str(mct, "MerchantID"))) {
				list.add(s.out(e));
			}
		}
		JsonObject out = Store.ok();
		out.add("UpAdModelList", list);
		return out;
	}

	private JsonObject ad(Map<String, String> p) {
		JsonObject ad = s.find("merchantAdverts", "AppMctIndexID", p.getOrDefault("appMctIndexID", ""));
		if (ad == null) {
			throw new Store.Fail("广告不存在");
		}
		return ad;
	}

	/** appMctIndexID → 删除该广告 */
	private JsonObject deleteAd(Map<String, String> p) {
		s.list("merchantAdverts").remove(ad(p));
		JsonObject out = Store.ok();
		out.addProperty("msg", "删除成功");
		return out;
	}

	/** appMctIndexID → 该粉丝宝广告成为商家的默认广告，商家其余粉丝宝广告不再默认 */
	private JsonObject defaultAd(Map<String, String> p) {
		JsonObject ad = ad(p);
		if (!Store.str(ad, "Type").equals("gldad")) {
			throw new Store.Fail("只有粉丝宝广告可设为默认");
		}
		for (JsonElement e : s.list("merchantAdverts")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "MerchantId").equals(Store.str(ad, "MerchantId")) && Store.str(o, "Type").equals("gldad")) {
				o.addProperty("Isdefault", o == ad ? "1" : "0");
			}
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "设置成功");
		return out;
	}

	/** 广告在全反付弹窗里的样子：AdImg, AdUrl, AdTitle, AdRemark, lefttime（秒）, 商家的 MerchantID、Logo、ShopList */
	private JsonObject popupAd(JsonObject ad) {
		JsonObject o = new JsonObject(), mct = s.find("merchants", "MerchantID", Store.str(ad, "MerchantId"));
		o.addProperty("AdImg", s.url(Store.str(ad, "OldImgUrl")));
		o.addProperty("AdUrl", Store.str(ad, "Url"));
		o.addProperty("AdTitle", Store.str(ad, "Title"));
		o.addProperty("AdRemark", Store.str(ad, "Remark"));
		o.addProperty("lefttime", s.obj("fullBack").get("seconds").getAsString());
		o.addProperty("MerchantID", Store.str(ad, "MerchantId"));
		o.addProperty("Logo", mct == null ? "" : s.url(Store.str(mct, "Logo")));
		o.add("ShopList", mct == null ? new JsonArray() : s.out(mct.get("ShopList")));
		return o;
	}

	private static JsonObject adList(JsonArray ads) {
		JsonObject out = Store.ok(), idx = new JsonObject();
		idx.add("AdgldAdList", ads);
		out.add("MctIndex", idx);
		return out;
	}

	/** merchantId, cityId → MctIndex.AdgldAdList：该城市商家设为默认的粉丝宝（全反付）广告，本商家的在前 */
	private JsonObject fullBackAds(Map<String, String> p) {
		JsonArray ads = new JsonArray(), others = new JsonArray();
		for (JsonElement e : s.list("merchantAdverts")) {
			JsonObject ad = e.getAsJsonObject();
			if (Store.str(ad, "Type").equals("gldad") && Store.str(ad, "Isdefault").equals("1") && Store.str(ad, "CityID").equals(p.getOrDefault("cityId", ""))) {
				(Store.str(ad, "MerchantId").equals(p.getOrDefault("merchantId", "")) ? ads : others).add(popupAd(ad));
			}
		}
		ads.addAll(others);
		if (ads.size() == 0) {
			throw new Store.Fail("本城市暂无全反付广告");
		}
		return adList(ads);
	}

	/** cityId → 官方广告：IsExit（有无，1/0）、PLink（拼手气游戏）、MctIndex.AdgldAdList */
	private JsonObject officialAds(Map<String, String> p) {
		JsonArray ads = new JsonArray();
		for (JsonElement e : s.obj("fullBack").getAsJsonArray("official")) {
			String city = Store.str(e.getAsJsonObject(), "CityId");
			if (city.equals("0") || city.equals(p.getOrDefault("cityId", ""))) {
				ads.add(s.out(e));
			}
		}
		JsonObject out = ads.size() == 0 ? Store.fail("暂无官方广告") : adList(ads);
		out.addProperty("IsExit", ads.size() == 0 ? "0" : "1");
		out.addProperty("PLink", s.url(Store.str(s.obj("fansGame"), "gamelink")));
		return out;
	}

	/** memberid → 收听了今天的全反付广告，每天一次，记下一笔待领取的收益 */
	private JsonObject listen(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberid")), "memberId"), today = Store.now().substring(0, 10);
		for (JsonElement e : s.list("adListens")) {
			if (Store.str(e.getAsJsonObject(), "memberId").equals(memberId) && Store.str(e.getAsJsonObject(), "time").startsWith(today)) {
				throw new Store.Fail("今天已收听过广告");
			}
		}
		JsonObject l = new JsonObject();
		l.addProperty("memberId", memberId);
		l.addProperty("time", Store.now());
		l.addProperty("amount", s.obj("fullBack").get("reward").getAsDouble());
		l.addProperty("collected", false);
		s.list("adListens").add(l);
		return Store.ok();
	}

	/** 会员的返利记录（fansRebates）与金种子（goldSeeds） */
	private List<JsonObject> mine(String list, String field, String memberId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list(list)) {
			if (Store.str(e.getAsJsonObject(), field).equals(memberId)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** 返利按天均分在 CreateDate 到 EndDate 之间：总天数与已过天数 */
	private static long[] days(JsonObject r) {
		LocalDate start = LocalDate.parse(Store.str(r, "CreateDate")), end = LocalDate.parse(Store.str(r, "EndDate"));
		long all = ChronoUnit.DAYS.between(start, end);
		return new long[] { all, Math.min(all, Math.max(0, ChronoUnit.DAYS.between(start, LocalDate.now()))) };
	}

	/**
	 * memberId, status（1 进行中（含暂停的，显示为已冻结），2 已完成，3 尚未成长的金种子）→ ybtrList：
	 * 返利 [{Status, progress, totaledu, Total, Leftnum, Days, LeftDays, StartDate, EndDate, Source}]，金种子 [{totaledu, cycle}]
	 */
	private JsonObject rebateDetail(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberId")), "memberId"), status = p.getOrDefault("status", "");
		JsonArray rows = new JsonArray();
		if (status.equals("3")) {
			for (JsonObject g : mine("goldSeeds", "memberId", memberId)) {
				if (Store.str(g, "status").equals("3")) {
					rows.add(s.out(g));
				}
			}
		} else if (status.equals("1") || status.equals("2")) {
			for (JsonObject r : mine("fansRebates", "MemberID", memberId)) {
				String tran = Store.str(r, "TranStatus");
				if (status.equals("1") ? tran.equals("1") || tran.equals("2") : tran.equals("4")) {
					long[] d = days(r);
					JsonObject o = new JsonObject();
					o.addProperty("Status", tran.equals("4") ? "已完成" : tran.equals("1") ? "进行中" : "已冻结");
					o.addProperty("progress", Store.rebateProgress(r));
					o.addProperty("totaledu", Store.str(r, "Allaccount"));
					o.addProperty("Total", Store.str(r, "GetAccount"));
					o.addProperty("Leftnum", String.format("%.2f", Double.parseDouble(Store.str(r, "Allaccount")) - Double.parseDouble(Store.str(r, "GetAccount"))));
					o.addProperty("Days", String.valueOf(tran.equals("4") ? d[0] : d[1]));
					o.addProperty("LeftDays", String.valueOf(tran.equals("4") ? 0 : d[0] - d[1]));
					o.addProperty("StartDate", Store.str(r, "CreateDate"));
					o.addProperty("EndDate", Store.str(r, "EndDate"));
					o.addProperty("Source", Store.str(r, "Souce"));
					rows.add(o);
				}
			}
		} else {
			throw new Store.Fail("返利状态不正确");
		}
		JsonObject out = Store.ok();
		out.add("ybtrList", rows);
		return out;
	}

	/** memberId → ybtrList{Shouyi（已返总额）, Jinzhongzi（金种子总额度）, Lastday（昨日返利：进行中的返利每天一份）, TranAccount（得种子的消费总额）} */
	private JsonObject rebateTotals(Map<String, String> p) {
		String memberId = Store.str(s.member(p.get("memberId")), "memberId");
		double got = 0, seeds = 0, lastDay = 0, spent = 0;
		for (JsonObject r : mine("fansRebates", "MemberID", memberId)) {
			got += Double.parseDouble(Store.str(r, "GetAccount"));
			if (Store.str(r, "TranStatus").equals("1")) {
				lastDay += Double.parseDouble(Store.str(r, "Allaccount")) / days(r)[0];
			}
		}
		for (JsonObject g : mine("goldSeeds", "memberId", memberId)) {
			seeds += Double.parseDouble(Store.str(g, "totaledu"));
			spent += Double.parseDouble(Store.str(g, "allaccount"));
		}
		JsonObject t = new JsonObject(), out = Store.ok();
		t.addProperty("Shouyi", String.format("%.2f", got));
		t.addProperty("Jinzhongzi", String.format("%.2f", seeds));
		t.addProperty("Lastday", String.format("%.2f", lastDay));
		t.addProperty("TranAccount", String.format("%.2f", spent));
		out.add("ybtrList", t);
		return out;
	}

	private List<JsonObject> uncollected(String memberId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("adListens")) {
			JsonObject l = e.getAsJsonObject();
			if (Store.str(l, "memberId").equals(memberId) && !l.get("collected").getAsBoolean()) {
				found.add(l);
			}
		}
		if (found.isEmpty()) {
			throw new Store.Fail("暂无可领取的收益");
		}
		return found;
	}

	/** memberid → 有待领取的收听收益时 status 为 true */
	private JsonObject canCollect(Map<String, String> p) {
		uncollected(Store.str(s.member(p.get("memberid")), "memberId"));
		return Store.ok();
	}

	/** memberid → 领取全部收听收益，记入余额与收支明细 */
	private JsonObject collect(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		double sum = 0;
		for (JsonObject l : uncollected(Store.str(m, "memberId"))) {
			sum += l.get("amount").getAsDouble();
			l.addProperty("collected", true);
		}
		sum = Math.round(sum * 100) / 100.0;
		m.addProperty("balance", Math.round((m.get("balance").getAsDouble() + sum) * 100) / 100.0);
		JsonObject log = new JsonObject();
		log.addProperty("memberId", Store.str(m, "memberId"));
		log.addProperty("transactionNumber", "T" + System.nanoTime());
		log.addProperty("transactionDate", Store.now());
		log.addProperty("tradingOperations", "Income");
		log.addProperty("transactionType", "全反付");
		log.addProperty("status", "HasCompleted");
		log.addProperty("amount", sum);
		log.addProperty("description", "收听广告收益");
		s.list("balanceLog").add(log);
		JsonObject out = Store.ok();
		out.addProperty("msg", String.format("已领取%.2f元", sum));
		return out;
	}

	private JsonObject list(String outKey, String list) {
		JsonObject out = Store.ok();
		out.add(outKey, s.out(s.list(list)));
		return out;
	}

	/** memberid → 返现活动介绍 AppconfigSession{Title1, Content1, Title2, Content2} */
	private JsonObject backMoneyIntro(Map<String, String> p) {
		s.member(p.get("memberid"));
		JsonObject out = Store.ok();
		out.add("AppconfigSession", s.out(s.obj("backMoneyIntro")));
		return out;
	}

	/** merchantId → 商家云菜单入口 CACT13SesionModel{MerchantID, MerchantName, Logo, ShopList} */
	private JsonObject merchantPage(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("CACT13SesionModel", s.out(merchant(p.get("merchantId"))));
		return out;
	}

	/** memberId（商家会员）, toMemberIds（逗号分隔）, 标题与内容 → 给每位会员发一封邮件或一条短信，记在 merchantMessages */
	private JsonObject send(Map<String, String> p, String kind, String title, String content) {
		JsonObject mct = merchantOf(p.get("memberId"));
		List<JsonObject> to = new ArrayList<>();
		for (String id : p.getOrDefault("toMemberIds", "").split(",")) {
			if (!id.trim().isEmpty()) {
				to.add(s.member(id.trim()));
			}
		}
		if (to.isEmpty()) {
			throw new Store.Fail("请选择会员");
		}
		if (content == null || content.trim().isEmpty() || kind.equals("email") && (title == null || title.trim().isEmpty())) {
			throw new Store.Fail(kind.equals("email") ? "请输入邮件标题和内容" : "请输入短信内容");
		}
		for (JsonObject m : to) {
			JsonObject msg = new JsonObject();
			msg.addProperty("MerchantId", Store.str(mct, "MerchantID"));
			msg.addProperty("kind", kind);
			msg.addProperty("to", Store.str(m, kind.equals("email") ? "email" : "account"));
			msg.addProperty("title", title.trim());
			msg.addProperty("content", content.trim());
			msg.addProperty("time", Store.now());
			s.list("merchantMessages").add(msg);
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "已发送给" + to.size() + "位会员");
		return out;
	}

	/** 条件为空或等于门店的该字段 */
	private static boolean same(String want, JsonObject shop, String field) {
		return want == null || want.trim().isEmpty() || want.trim().equals(Store.str(shop, field));
	}

	/** 到门店的经纬度距离（平方），没有位置时为 0 */
	private static double distance(Map<String, String> p, JsonObject shop) {
		try {
			double dx = Double.parseDouble(p.get("mapX")) - Double.parseDouble(Store.str(shop, "MapX"));
			double dy = Double.parseDouble(p.get("mapY")) - Double.parseDouble(Store.str(shop, "MapY"));
			return dx * dx + dy * dy;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int parse(String v, int dflt) {
		try {
			return Integer.parseInt(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private int nextId(String list, String field) {
		int max = 0;
		for (JsonElement e : s.list(list)) {
			max = Math.max(max, parse(Store.str(e.getAsJsonObject(), field), 0));
		}
		return max + 1;
	}
}
