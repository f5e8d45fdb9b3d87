package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** 首页：城市与分类数据、图标与商家广告、动态、红马资格、协议确认 */
class HomeHandlers {
	private final Store s;

	HomeHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/MerchantCityandClass.ashx", this::cityAndClass);
		r.put("/HuiHuiApple/IndexIconAndAdvertList.ashx", this::iconsAndAdverts);
		r.put("/HuiHuiApple/APPIndexDynamicData_1.ashx", this::feed);
		r.put("/HuiHuiApple/NotCarMemberData.ashx", this::redHorse);
		r.put("/ExtensionBusiness/FistAgreement.ashx", this::agreement);
	}

	/** memberid, key, cityVer, categoryVer → 只给出比应用手上新的那几类：version[{VersionType, VersionNum}]、city、category */
	private JsonObject cityAndClass(Map<String, String> p) {
		JsonObject out = Store.ok();
		JsonArray versions = new JsonArray();
		newer(out, versions, "VersionCity", "cityVersion", p.get("cityVer"), "city", "cities");
		newer(out, versions, "VersionClass", "classVersion", p.get("categoryVer"), "category", "categories");
		out.add("version", versions);
		return out;
	}

	private void newer(JsonObject out, JsonArray versions, String type, String verKey, String had, String outKey, String list) {
		int ver = s.root.get(verKey).getAsInt();
		int old;
		try {
			old = Integer.parseInt(had == null ? "" : had.trim());
		} catch (NumberFormatException e) {
			old = -1;
		}
		if (old < ver) {
			JsonObject v = new JsonObject();
			v.addProperty("VersionType", type);
			v.addProperty("VersionNum", ver);
			versions.add(v);
			out.add(outKey, s.out(s.list(list)));
		}
	}

	/** merchantId, cityId, MemberID → listIcon 与该城市（或不限城市）的 listmctadvert；商家广告带上商家 Logo 和门店 */
	private JsonObject iconsAndAdverts(Map<String, String> p) {
		String cityId = p.getOrDefault("cityId", "");
		JsonArray ads = new JsonArray();
		for (JsonElement e : s.list("adverts")) {
			JsonObject ad = e.getAsJsonObject();
			String adCity = Store.str(ad, "CityId");
			if (!adCity.equals("0") && !adCity.equals(cityId)) {
				continue;
			}
			JsonObject o = s.out(ad).getAsJsonObject();
			JsonObject mct = s.find("merchants", "MerchantID", Store.str(ad, "MerchantID"));
			if (mct != null) {
				o.addProperty("Logo", s.url(Store.str(mct, "Logo")));
				o.add("ShopList", s.out(mct.get("ShopList")));
			}
			ads.add(o);
		}
		JsonObject out = Store.ok();
		out.add("listIcon", s.out(s.list("icons")));
		out.add("listmctadvert", ads);
		return out;
	}

	/** MemberId → listData[{IsImg, Type, ClassifyType, ClassifyDesc, Title, Time, Result, Desc, Icon, ContentImg}] */
	private JsonObject feed(Map<String, String> p) {
		JsonObject out = Store.ok();
		out.add("listData", s.out(s.list("homeFeed")));
		return out;
	}

	/** MemberId → 是否红马车主（IsRedHorse 1/0）、车的品牌与图标，以及红马的介绍 */
	private JsonObject redHorse(Map<String, String> p) {
		JsonObject m = s.member(p.get("MemberId")), car = m.getAsJsonObject("car");
		JsonObject out = Store.ok();
		for (Map.Entry<String, JsonElement> e : s.out(s.obj("site").get("redHorse")).getAsJsonObject().entrySet()) {
			out.add(e.getKey(), e.getValue());
		}
		out.addProperty("IsRedHorse", car == null ? "0" : "1");
		out.addProperty("brand", car == null ? "" : Store.str(car, "brand"));
		out.addProperty("icon", car == null ? "" : s.url(Store.str(car, "icon")));
		return out;
	}

	/** Memberid, IsAgree（1 同意，0 只查询）, type（协议类别）→ status 为是否已同意 */
	private JsonObject agreement(Map<String, String> p) {
		JsonArray agreed = s.member(p.get("Memberid")).getAsJsonArray("agreed");
		String type = p.getOrDefault("type", "");
		if ("1".equals(p.get("IsAgree")) && !Store.has(agreed, type)) {
			agreed.add(type);
		}
		if (!Store.has(agreed, type)) {
			throw new Store.Fail("尚未同意协议");
		}
		return Store.ok();
	}
}
