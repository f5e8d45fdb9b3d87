package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** 我的商户：入驻申请四步与协议、商户列表与操作、云菜单模板、门店增改删、关注商家、我的服务与其操作 */
class MerchantHandlers {
	/** 商户资料里应用读的字段，没有时给 "" */
	private static final String[] MCT = { "MerchantID", "AllName", "Abbreviation", "Status", "ClassID", "Tel", "CityID", "BriefIntro", "Description",
			"BusinessLicense", "Legal", "OfficialContacts", "OfficialContactsPhone", "OfficialMail", "AccountCategory", "AccountCategoryName", "BankName",
			"BankCode", "BranchCode", "BranchName", "Name", "CardNumber", "IDCard", "MemberBankCardID", "BankID", "Phone", "ProvinceID", "CityCode",
			"Logo", "BusinessLicensePhoto", "CloudMenuModelID", "ModifyDate" };
	/** 各步表单字段与存入的字段 */
	private static final String[][] STEP1 = { { "allName", "AllName" }, { "abbreviation", "Abbreviation" }, { "tel", "Tel" }, { "briefIntro", "BriefIntro" } };
	private static final String[][] STEP2 = { { "businessLicense", "BusinessLicense" }, { "legal", "Legal" }, { "officialContacts", "OfficialContacts" },
			{ "officialContactsPhone", "OfficialContactsPhone" }, { "officialMail", "OfficialMail" } };
	private static final String[][] STEP3 = { { "accountCategory", "AccountCategory" }, { "accountCategoryName", "AccountCategoryName" },
			{ "bankName", "BankName" }, { "bankCode", "BankCode" }, { "branchCode", "BranchCode" }, { "branchName", "BranchName" }, { "name", "Name" },
			{ "cardNumber", "CardNumber" }, { "iDCard", "IDCard" } };
	/** 店铺的表单字段与存入的字段 */
	private static final String[][] SHOP = { { "shopName", "ShopName" }, { "cityID", "CityId" }, { "areaID", "AreaId" }, { "districtID", "DistrictId" },
			{ "address", "Address" }, { "busInfo", "BusInfo" }, { "openingHours", "OpeningHours" }, { "tel", "Phone" }, { "mapX", "MapX" }, { "mapY", "MapY" },
			{ "hc", "HC" } };
	/** 商品存的状态与应用用的状态 */
	private static final String[][] SVC = { { "OnSale", "SVCSelling" }, { "OffShelf", "SVCUnder" }, { "Projecting", "SVCProjecting" },
			{ "Auditing", "SVCAuditing" }, { "Violation", "SVCViolation" } };
	private final Store s;

	MerchantHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/Agreement.ashx", p -> with(Store.ok(), "infoAbout", s.out(s.obj("merchantAgreement"))));
		r.put("/HuiHuiApple/MerchantAddStep.ashx", this::draft);
		r.put("/HuiHuiApple/MerchantAddStep1.ashx", this::step1);
		r.put("/HuiHuiApple/MerchantAddStep2.ashx", this::step2);
		r.put("/HuiHuiApple/MerchantAddStep3.ashx", this::step3);
		r.put("/HuiHuiApple/MerchantAddStep4.ashx", this::step4);
		r.put("/HuiHuiApple/MemberMerchantList_1_0.ashx", this::merchants);
		r.put("/HuiHuiApple/MerchantOptions.ashx", this::options);
		r.put("/HuiHuiApple/MemberMerchantAdd.ashx", this::edit);
		r.put("/HuiHuiApple/CloudMenuModelList.ashx", p -> with(Store.ok(), "modelList", s.out(s.list("cloudMenuModels"))));
		r.put("/HuiHuiApple/ChangeModel.ashx", this::changeModel);
		r.put("/HuiHuiApple/MerchantShopList.ashx", this::shops);
		r.put("/HuiHuiApple/MerchantShopAdd.ashx", this::shopSave);
		r.put("/HuiHuiApple/MerchantShopDelete.ashx", this::shopDelete);
		r.put("/HuiHuiApple/MerchantAttentionAdd.ashx", p -> attention(p, true));
		r.put("/HuiHuiApple/MerchantAttentionCancel.ashx", p -> attention(p, false));
		r.put("/HuiHuiApple/MemberServiceList_1_0.ashx", this::services);
		r.put("/HuiHuiApple/ServiceOptions.ashx", this::serviceOption);
		r.put("/HuiHuiApple/MerchantDrp.ashx", p -> signed(p, "merchantDrpInfo", "AllName", "MerchantID"));
		r.put("/HuiHuiApple/MerchantKeyValue.ashx", p -> signed(p, "MerchantKeyValueList", "MerchantName", "MerchantId"));
		r.put("/HuiHuiApple/TemplateKeyValue.ashx", this::templates);
		r.put("/HuiHuiApple/TemplateDetail.ashx", this::template);
		r.put("/HuiHuiApple/ServiceAdd_1.ashx", this::serviceSave);
		r.put("/HuiHuiApple/ServicePosterList.ashx", this::posters);
		r.put("/HuiHuiApple/SvcAudit.ashx", this::audit);
		r.put("/HuiHuiApple/ServiceCopy.ashx", this::serviceCopy);
	}

	private static JsonObject with(JsonObject o, String k, JsonElement v) {
		o.add(k, v);
		return o;
	}

	private static String need(Map<String, String> p, String k, String msg) {
		String v = p.getOrDefault(k, "").trim();
		if (v.isEmpty()) {
			throw new Store.Fail(msg);
		}
		return v;
	}

	/** 表里 key 的最大值加一；商户号另须大过门店上记的商户号（有的商户只见于门店） */
	private String nextId(String list, String key) {
		int max = 0;
		for (JsonElement e : s.list(list)) {
			max = Math.max(max, Integer.parseInt(Store.str(e.getAsJsonObject(), key)));
		}
		for (JsonElement e : list.equals("merchants") ? s.list("merchantShops") : new JsonArray()) {
			max = Math.max(max, Integer.parseInt(Store.str(e.getAsJsonObject(), "MerchantId")));
		}
		return String.valueOf(max + 1);
	}

	/** 该会员名下的商户 */
	private JsonObject mine(String memberId, String merchantId) {
		s.member(memberId);
		JsonObject m = s.find("merchants", "MerchantID", merchantId == null ? "" : merchantId);
		if (m == null || !Store.str(m, "MemberID").equals(memberId)) {
			throw new Store.Fail("商户不存在");
		}
		return m;
	}

	/** 会员还没填完四步的申请（完善中、Step 不到 4） */
	private JsonObject unfinished(String memberId) {
		s.member(memberId);
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "MemberID").equals(memberId) && Store.str(m, "Status").equals("Projecting") && step(m) < 4) {
				return m;
			}
		}
		return null;
	}

	/** 申请填到第几步；没有记录的（种子里的）商户算填完 */
	private static int step(JsonObject m) {
		return m.has("Step") ? m.get("Step").getAsInt() : 4;
	}

	private static void copy(Map<String, String> p, JsonObject to, String[][] fields) {
		for (String[] f : fields) {
			to.addProperty(f[1], p.getOrDefault(f[0], "").trim());
		}
		to.addProperty("ModifyDate", Store.now());
	}

	private JsonObject named(String list, String idKey, String id) {
		JsonObject o = id == null || id.isEmpty() ? null : s.find(list, idKey, id);
		return o == null ? new JsonObject() : o;
	}

	/** 商户资料，带上类别与城市的名称 */
	private JsonObject view(JsonObject m) {
		JsonObject o = new JsonObject();
		for (String k : MCT) {
			o.addProperty(k, s.url(Store.str(m, k)));
		}
		JsonObject cls = named("categories", "ClassId", Store.str(m, "ClassID")), parent = named("categories", "ClassId", Store.str(cls, "ParentId"));
		o.addProperty("ClassName", Store.str(cls, "ClassName"));
		o.addProperty("FirstClassId", Store.str(parent, "ClassId"));
		o.addProperty("FirstClassName", Store.str(parent, "ClassName"));
		o.addProperty("ClassParentName", Store.str(parent, "ClassName"));
		o.addProperty("CityName", Store.str(named("cities", "CityId", Store.str(m, "CityID")), "CityName"));
		o.addProperty("CloudMenuModelName", Store.str(named("cloudMenuModels", "CloudMenuModelID", Store.str(m, "CloudMenuModelID")), "ModelName"));
		o.addProperty("MerchantId", Store.str(m, "MerchantID"));
		return o;
	}

	/** memberId → MerchantShopAddStep：接着填的申请；没有时不给 */
	private JsonObject draft(Map<String, String> p) {
		JsonObject m = unfinished(p.get("memberId"));
		return m == null ? Store.ok() : with(Store.ok(), "MerchantShopAddStep", view(m));
	}

	/** memberId, merchantID（0 为新申请）, classID, allName, abbreviation, tel, cityID, briefIntro → MerchantID */
	private JsonObject step1(Map<String, String> p) {
		String memberId = p.get("memberId"), id = p.getOrDefault("merchantID", "0");
		JsonObject cls = named("categories", "ClassId", p.get("classID")), city = named("cities", "CityId", p.get("cityID"));
		if (Store.str(cls, "ParentId").isEmpty() || Store.str(cls, "ParentId").equals("0")) {
			throw new Store.Fail("请选择商户二级类别");
		}
		if (city.size() == 0) {
			throw new Store.Fail("请选择城市");
		}
		need(p, "allName", "请输入商户全称");
		JsonObject m;
		if (id.equals("0") || id.isEmpty()) {
			m = new JsonObject();
			m.addProperty("MerchantID", nextId("merchants", "MerchantID"));
			m.addProperty("MemberID", s.member(memberId).get("memberId").getAsString());
			m.addProperty("Status", "Projecting");
			m.addProperty("Step", 1);
			m.add("ShopList", new JsonArray());
			s.list("merchants").add(m);
		} else {
			m = mine(memberId, id);
		}
		copy(p, m, STEP1);
		m.addProperty("ClassID", Store.str(cls, "ClassId"));
		m.addProperty("CityID", Store.str(city, "CityId"));
		m.addProperty("CityId", Store.str(city, "CityId"));
		m.addProperty("MerchantName", Store.str(m, "AllName"));
		JsonObject out = Store.ok();
		out.addProperty("MerchantID", Store.str(m, "MerchantID"));
		return out;
	}

	/** memberId, merchantID, businessLicense, legal, officialContacts, officialContactsPhone, officialMail 等工商信息 */
	private JsonObject step2(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantID"));
		need(p, "businessLicense", "请输入营业执照号");
		copy(p, m, STEP2);
		m.addProperty("Step", Math.max(2, step(m)));
		return Store.ok();
	}

	/** memberId 与收款账户 → MemberBankCardID：记在会员未填完的申请上 */
	private JsonObject step3(Map<String, String> p) {
		JsonObject m = unfinished(p.get("memberId"));
		if (m == null || step(m) < 2) {
			throw new Store.Fail("请先填写商户的工商信息");
		}
		need(p, "cardNumber", "请输入账号");
		need(p, "bankCode", "请选择银行");
		copy(p, m, STEP3);
		m.addProperty("MemberBankCardID", "9" + Store.str(m, "MerchantID"));
		m.addProperty("Step", 3);
		JsonObject out = Store.ok();
		out.addProperty("MemberBankCardID", Store.str(m, "MemberBankCardID"));
		return out;
	}

	/** memberId, merchantId, memberBankCardId, 文件 logoUrl 与 businessLicensePhoto → 申请填完，留在完善中等会员提交审核 */
	private JsonObject step4(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantId"));
		if (!Store.str(m, "MemberBankCardID").equals(p.getOrDefault("memberBankCardId", "")) || step(m) < 3) {
			throw new Store.Fail("请先填写收款账户");
		}
		need(p, "logoUrl", "请上传商户Logo");
		need(p, "businessLicensePhoto", "请上传营业执照的照片");
		String id = Store.str(m, "MerchantID");
		m.addProperty("Logo", s.keep("merchant-" + id, p.get("logoUrl")));
		m.addProperty("BusinessLicensePhoto", s.keep("license-" + id, p.get("businessLicensePhoto")));
		m.addProperty("Step", 4);
		m.addProperty("ModifyDate", Store.now());
		JsonObject out = Store.ok();
		out.addProperty("msg", "商户资料已保存，请在完善中提交审核");
		return out;
	}

	/** memberId, status → merchantInfo：会员名下该状态的商户 */
	private JsonObject merchants(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "MemberID").equals(memberId) && Store.str(m, "Status").equals(p.getOrDefault("status", ""))) {
				list.add(view(m));
			}
		}
		return with(Store.ok(), "merchantInfo", list);
	}

	/** memberId, merchantId, option：1 提交审核（资料须填完），2 删除（已签约的不能删） */
	private JsonObject options(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantId"));
		String status = Store.str(m, "Status");
		JsonObject out = Store.ok();
		if ("1".equals(p.get("option"))) {
			if (!status.equals("Projecting") && !status.equals("Returned") || step(m) < 4) {
				throw new Store.Fail("商户资料未填完，不能提交审核");
			}
			m.addProperty("Status", "Processing");
			out.addProperty("msg", "已提交审核");
		} else if ("2".equals(p.get("option"))) {
			if (status.equals("Contracted")) {
				throw new Store.Fail("已签约的商户不能删除");
			}
			s.list("merchants").remove(m);
			out.addProperty("msg", "商户已删除");
		} else {
			throw new Store.Fail("未知的操作");
		}
		return out;
	}

	/** memberId, merchantId 与全部资料（表单名同各步，另有 classId, cityId, briefintro；换了的图片为文件 logoUrl、businessLicensePhotoUrl）→ 改完的商户回到完善中 */
	private JsonObject edit(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantId"));
		if (!Store.str(m, "Status").equals("Projecting") && !Store.str(m, "Status").equals("Returned")) {
			throw new Store.Fail("该商户现在不能修改");
		}
		JsonObject cls = named("categories", "ClassId", p.get("classId"));
		if (Store.str(cls, "ParentId").isEmpty() || Store.str(cls, "ParentId").equals("0")) {
			throw new Store.Fail("请选择商户二级类别");
		}
		copy(p, m, STEP1);
		copy(p, m, STEP2);
		copy(p, m, STEP3);
		m.addProperty("ClassID", Store.str(cls, "ClassId"));
		m.addProperty("CityID", p.getOrDefault("cityId", ""));
		for (String[] f : new String[][] { { "logoUrl", "Logo", "merchant-" }, { "businessLicensePhotoUrl", "BusinessLicensePhoto", "license-" } }) {
			if (!p.getOrDefault(f[0], "").isEmpty()) {
				m.addProperty(f[1], s.keep(f[2] + Store.str(m, "MerchantID"), p.get(f[0])));
			}
		}
		m.addProperty("Status", "Projecting");
		m.addProperty("MerchantName", Store.str(m, "AllName"));
		JsonObject out = Store.ok();
		out.addProperty("msg", "商户信息已修改");
		return out;
	}

	/** memberid, cloudMenuModelId → 会员已签约的商户都换用该云菜单模板 */
	private JsonObject changeModel(Map<String, String> p) {
		String memberId = p.get("memberid");
		s.member(memberId);
		if (named("cloudMenuModels", "CloudMenuModelID", p.get("cloudMenuModelId")).size() == 0) {
			throw new Store.Fail("模板不存在");
		}
		int n = 0;
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Store.str(m, "MemberID").equals(memberId) && Store.str(m, "Status").equals("Contracted")) {
				m.addProperty("CloudMenuModelID", p.get("cloudMenuModelId"));
				n++;
			}
		}
		if (n == 0) {
			throw new Store.Fail("您还没有签约的商户");
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", "模板已更换");
		return out;
	}

	/** memberId, merchantId, pageIndex → merchantShop：商户的门店，每页 10 个 */
	private JsonObject shops(Map<String, String> p) {
		s.member(p.get("memberId"));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
		JsonArray list = new JsonArray();
		int i = 0;
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject();
			if (Store.str(shop, "MerchantId").equals(p.getOrDefault("merchantId", "")) && i++ / 10 == page - 1) {
				JsonObject o = s.out(shop).getAsJsonObject();
				for (String k : new String[] { "City", "Area", "District" }) {
					o.addProperty(k + "ID", Store.str(shop, k + "Id"));
					JsonObject place = named("cities", "CityId", Store.str(shop, k + "Id"));
					o.addProperty(k + "Name", Store.str(place.size() > 0 ? place : named("districts", "CityId", Store.str(shop, k + "Id")), "CityName"));
				}
				for (String k : new String[] { "BusInfo", "HC", "ModifyDate" }) {
					o.addProperty(k, Store.str(shop, k));
				}
				list.add(o);
			}
		}
		return with(Store.ok(), "merchantShop", list);
	}

	/** memberId, merchantID, merchantShopId（0 为新店）与店铺资料 → 存下门店，商户的 ShopList 跟着改 */
	private JsonObject shopSave(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantID"));
		need(p, "shopName", "请输入门店名称");
		need(p, "address", "请输入门店地址");
		need(p, "tel", "请输入咨询电话");
		String id = p.getOrDefault("merchantShopId", "0");
		JsonObject shop;
		if (id.equals("0") || id.isEmpty()) {
			shop = new JsonObject();
			shop.addProperty("MerchantShopId", nextId("merchantShops", "MerchantShopId"));
			shop.addProperty("MerchantId", Store.str(m, "MerchantID"));
			shop.addProperty("LogoMidUrl", Store.str(m, "Logo"));
			shop.addProperty("LogoBigUrl", Store.str(m, "Logo"));
			shop.addProperty("CategoryId", Store.str(m, "ClassID"));
			shop.add("ServiceMembers", new JsonArray());
			shop.addProperty("IsTop", "0");
			shop.addProperty("BeenCount", 0);
			shop.addProperty("InterestedCount", 0);
			s.list("merchantShops").add(shop);
		} else {
			shop = s.find("merchantShops", "MerchantShopId", id);
			if (shop == null || !Store.str(shop, "MerchantId").equals(Store.str(m, "MerchantID"))) {
				throw new Store.Fail("门店不存在");
			}
		}
		shop.addProperty("MctName", Store.str(m, "AllName").isEmpty() ? Store.str(m, "MerchantName") : Store.str(m, "AllName"));
		copy(p, shop, SHOP);
		shopList(m);
		JsonObject out = Store.ok();
		out.addProperty("msg", "门店已保存");
		return out;
	}

	/** memberId, merchantShopID → 删去自己商户的门店 */
	private JsonObject shopDelete(Map<String, String> p) {
		JsonObject shop = s.find("merchantShops", "MerchantShopId", p.getOrDefault("merchantShopID", ""));
		if (shop == null) {
			throw new Store.Fail("门店不存在");
		}
		JsonObject m = mine(p.get("memberId"), Store.str(shop, "MerchantId"));
		s.list("merchantShops").remove(shop);
		shopList(m);
		JsonObject out = Store.ok();
		out.addProperty("msg", "门店已删除");
		return out;
	}

	/** 商户记录里的门店简表 ShopList 按 merchantShops 重写 */
	private void shopList(JsonObject m) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject(), o = new JsonObject();
			if (Store.str(shop, "MerchantId").equals(Store.str(m, "MerchantID"))) {
				o.addProperty("MctShopID", Store.str(shop, "MerchantShopId"));
				o.addProperty("ShopName", Store.str(shop, "ShopName"));
				o.addProperty("DistrictId", Store.str(shop, "DistrictId"));
				o.addProperty("Address", Store.str(shop, "Address"));
				list.add(o);
			}
		}
		m.add("ShopList", list);
	}

	/** memberid, merchantId → 关注或取消关注商家 */
	private JsonObject attention(Map<String, String> p, boolean add) {
		String memberId = s.member(p.get("memberid")).get("memberId").getAsString(), mctId = p.getOrDefault("merchantId", "");
		if (s.find("merchants", "MerchantID", mctId) == null) {
			throw new Store.Fail("商家不存在");
		}
		JsonObject a = new JsonObject();
		a.addProperty("MemberId", memberId);
		a.addProperty("MerchantId", mctId);
		JsonArray list = s.list("merchantAttentions");
		if (add == list.contains(a)) {
			throw new Store.Fail(add ? "您已关注该商家" : "您未关注该商家");
		}
		if (add) {
			list.add(a);
		} else {
			list.remove(a);
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", add ? "关注成功" : "已取消关注");
		return out;
	}

	private static String svcStatus(String stored, int from) {
		for (String[] st : SVC) {
			if (st[1 - from].equals(stored)) {
				return st[from];
			}
		}
		return "";
	}

	/** 商品所在门店的商户属于该会员时给出商户，否则为 null */
	private JsonObject ownerOf(JsonObject svc, String memberId) {
		JsonObject shop = s.find("merchantShops", "MerchantShopId", Store.str(svc, "MerchantShopId"));
		JsonObject m = shop == null ? null : s.find("merchants", "MerchantID", Store.str(shop, "MerchantId"));
		return m != null && Store.str(m, "MemberID").equals(memberId) ? m : null;
	}

	/** memberId, pageIndex, status（SVC…）→ memberSerivceInfo：会员各商户该状态的商品，每页 10 个 */
	private JsonObject services(Map<String, String> p) {
		String memberId = p.get("memberId");
		s.member(memberId);
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1"))), i = 0;
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("services")) {
			JsonObject svc = e.getAsJsonObject(), m = ownerOf(svc, memberId);
			if (m != null && svcStatus(Store.str(svc, "Status"), 1).equals(p.getOrDefault("status", "")) && i++ / 10 == page - 1) {
				JsonObject o = s.out(svc).getAsJsonObject(), cls = named("categories", "ClassId", Store.str(svc, "CategoryId"));
				o.addProperty("ServiceID", Store.str(svc, "ServiceId"));
				o.addProperty("SvcName", Store.str(svc, "ServiceName"));
				o.addProperty("SvcSimpleName", svc.has("SvcSimpleName") ? Store.str(svc, "SvcSimpleName") : Store.str(svc, "ServiceName"));
				o.addProperty("Status", svcStatus(Store.str(svc, "Status"), 1));
				o.addProperty("CommissionRate", svc.has("CommissionRate") ? Store.str(svc, "CommissionRate") : "0");
				o.addProperty("ModifyDate", Store.str(svc, "ModifyDate"));
				o.addProperty("ViolationDescription", Store.str(svc, "ViolationDescription"));
				o.addProperty("MerchantID", Store.str(m, "MerchantID"));
				o.addProperty("MerchantName", Store.str(m, "MerchantName"));
				o.addProperty("IsSpecial", svc.has("IsSpecial") ? Store.str(svc, "IsSpecial") : "0");
				o.addProperty("ClassID", Store.str(cls, "ClassId"));
				o.addProperty("ClassName", Store.str(cls, "ClassName"));
				o.addProperty("ClassParentID", Store.str(cls, "ParentId"));
				o.addProperty("ClassParentName", Store.str(named("categories", "ClassId", Store.str(cls, "ParentId")), "ClassName"));
				o.addProperty("Quantity", Store.str(svc, "Stock"));
				for (String k : new String[] { "IsExpiredReturn", "IsAnyTimeReturn", "IsReservation" }) {
					o.addProperty(k, Store.str(svc, k).equals("1") ? "Yes" : "No");
				}
				JsonArray shops = new JsonArray();
				for (String id : (svc.has("MctShopIDs") ? Store.str(svc, "MctShopIDs") : Store.str(svc, "MerchantShopId")).split(",")) {
					JsonObject sh = new JsonObject();
					sh.addProperty("MerchantShopId", id);
					sh.addProperty("MerchantShopName", Store.str(named("merchantShops", "MerchantShopId", id), "ShopName"));
					shops.add(sh);
				}
				o.add("ServiceShos", shops);
				list.add(o);
			}
		}
		return with(Store.ok(), "memberSerivceInfo", list);
	}

	/** memberid, serviceId, option：1 提交审核（开发中），2 删除（开发中），3 下架（销售中） */
	private JsonObject serviceOption(Map<String, String> p) {
		JsonObject svc = myService(p, "memberid", null);
		String status = Store.str(svc, "Status"), option = p.getOrDefault("option", "");
		String[] rule = option.equals("1") ? new String[] { "Projecting", "Auditing", "已提交审核" }
				: option.equals("2") ? new String[] { "Projecting", null, "商品已删除" }
				: option.equals("3") ? new String[] { "OnSale", "OffShelf", "商品已下架" } : null;
		if (rule == null) {
			throw new Store.Fail("未知的操作");
		}
		if (!status.equals(rule[0])) {
			throw new Store.Fail("该商品现在不能这样操作");
		}
		if (rule[1] == null) {
			s.list("services").remove(svc);
		} else {
			svc.addProperty("Status", rule[1]);
			svc.addProperty("ModifyDate", Store.now());
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", rule[2]);
		return out;
	}

	/** memberid → 会员已签约的商户（下拉选择用），名称与编号放在调用方读的字段名下 */
	private JsonObject signed(Map<String, String> p, String listName, String nameKey, String idKey) {
		String memberId = p.get("memberid");
		s.member(memberId);
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("merchants")) {
			JsonObject m = e.getAsJsonObject(), o = new JsonObject();
			if (Store.str(m, "MemberID").equals(memberId) && Store.str(m, "Status").equals("Contracted")) {
				o.addProperty(nameKey, Store.str(m, "AllName"));
				o.addProperty(idKey, Store.str(m, "MerchantID"));
				o.addProperty("IsSpecial", m.has("IsSpecial") ? Store.str(m, "IsSpecial") : "0");
				list.add(o);
			}
		}
		if (list.size() == 0) {
			throw new Store.Fail("您还没有签约的商户");
		}
		return with(Store.ok(), listName, list);
	}

	/** templateType, svcClassID（商品模板）或 activityCategoryID（活动模板）→ KeyValueList[{Key, Value}] */
	private JsonObject templates(Map<String, String> p) {
		String type = p.getOrDefault("templateType", "");
		String cls = p.getOrDefault(type.equals("MerchantActivityTemplate") ? "activityCategoryID" : "svcClassID", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("templates")) {
			JsonObject tp = e.getAsJsonObject(), o = new JsonObject();
			if (Store.str(tp, "TemplateType").equals(type) && Store.str(tp, "ClassID").equals(cls)) {
				o.addProperty("Key", Store.str(tp, "Key"));
				o.addProperty("Value", Store.str(tp, "Value"));
				list.add(o);
			}
		}
		return with(Store.ok(), "KeyValueList", list);
	}

	/** templateID → TemDetail：模板里预填的内容 */
	private JsonObject template(Map<String, String> p) {
		JsonObject tp = s.find("templates", "Key", p.getOrDefault("templateID", ""));
		if (tp == null) {
			throw new Store.Fail("模板不存在");
		}
		return with(Store.ok(), "TemDetail", s.out(tp.get("Detail")));
	}

	/** 会员自己的商品，且须是 from 状态 */
	private JsonObject myService(Map<String, String> p, String memberKey, String from) {
		JsonObject svc = s.find("services", "ServiceId", p.getOrDefault("serviceId", ""));
		s.member(p.get(memberKey));
		if (svc == null || ownerOf(svc, p.get(memberKey)) == null) {
			throw new Store.Fail("商品不存在");
		}
		if (from != null && !Store.str(svc, "Status").equals(from)) {
			throw new Store.Fail("该商品现在不能这样操作");
		}
		return svc;
	}

	/**
	 * memberId, serviceId（0 为新商品）, merchantId, mctShopIDs（逗号分隔）, classId, svcName, svcSimpleName, explain, introduction,
	 * shelfTime, price, originalPrice, commissionRate, keyVaildDateS/E, quantity, 各开关, picCount 与每张图的 IsFrontCoverN、photoBigUrlN
	 * → 存成开发中的商品（字段同种子里的商品），图片为 Posters，封面为 ServicePic
	 */
	private JsonObject serviceSave(Map<String, String> p) {
		JsonObject m = mine(p.get("memberId"), p.get("merchantId"));
		if (!Store.str(m, "Status").equals("Contracted")) {
			throw new Store.Fail("商户尚未签约，不能发布商品");
		}
		String[] shopIds = p.getOrDefault("mctShopIDs", "").split(",");
		for (String id : shopIds) {
			JsonObject shop = s.find("merchantShops", "MerchantShopId", id);
			if (shop == null || !Store.str(shop, "MerchantId").equals(Store.str(m, "MerchantID"))) {
				throw new Store.Fail("请选择所属店铺");
			}
		}
		need(p, "svcName", "请输入产品全称");
		double price, original;
		int quantity, pics = Integer.parseInt(p.getOrDefault("picCount", "0"));
		try {
			price = Double.parseDouble(p.getOrDefault("price", ""));
			original = Double.parseDouble(p.getOrDefault("originalPrice", ""));
			quantity = Integer.parseInt(p.getOrDefault("quantity", ""));
		} catch (NumberFormatException e) {
			throw new Store.Fail("请输入正确的价格与数量");
		}
		if (price > original) {
			throw new Store.Fail("城与城价格不能高于原价格");
		}
		if (pics == 0) {
			throw new Store.Fail("请先上传图片");
		}
		String id = p.getOrDefault("serviceId", "0");
		JsonObject svc;
		if (id.equals("0") || id.isEmpty()) {
			svc = new JsonObject();
			svc.addProperty("ServiceId", nextId("services", "ServiceId"));
			svc.addProperty("Rank", "0");
			svc.addProperty("Status", "Projecting");
			s.list("services").add(svc);
		} else {
			svc = myService(p, "memberId", "Projecting");
		}
		id = Store.str(svc, "ServiceId");
		svc.addProperty("MerchantShopId", shopIds[0]);
		svc.addProperty("MctShopIDs", p.get("mctShopIDs"));
		svc.addProperty("ServiceName", p.get("svcName").trim());
		svc.addProperty("SvcSimpleName", p.getOrDefault("svcSimpleName", ""));
		svc.addProperty("Detail", p.getOrDefault("svcSimpleName", ""));
		svc.addProperty("Price", price);
		svc.addProperty("OriginalPrice", original);
		svc.addProperty("CategoryId", p.getOrDefault("classId", ""));
		for (String[] f : new String[][] { { "introduction", "Introduction" }, { "explain", "Explain" }, { "isWuLiu", "IsWuLiu" },
				{ "commissionRate", "CommissionRate" }, { "shelfTime", "ShelfTime" }, { "keyVaildDateS", "KeyVaildDateS" },
				{ "keyVaildDateE", "KeyVaildDateE" }, { "isExpiredReturn", "IsExpiredReturn" }, { "isAnyTimeReturn", "IsAnyTimeReturn" },
				{ "isReservation", "IsReservation" } }) {
			svc.addProperty(f[1], p.getOrDefault(f[0], ""));
		}
		svc.addProperty("Stock", quantity);
		JsonArray posters = new JsonArray();
		String cover = "";
		for (int i = 1; i <= pics; i++) {
			need(p, "photoBigUrl" + i, "请先上传图片");
			String url = s.keep("svc-" + id + "-" + i, p.get("photoBigUrl" + i));
			posters.add(url);
			if ("1".equals(p.get("IsFrontCover" + i))) {
				cover = url;
			}
		}
		if (cover.isEmpty()) {
			throw new Store.Fail("请先设置某一张图片为封面");
		}
		svc.add("Posters", posters);
		svc.addProperty("ServicePic", cover);
		svc.addProperty("ModifyDate", Store.now());
		JsonObject out = Store.ok();
		out.addProperty("msg", "商品已保存，请在开发中提交审核");
		return out;
	}

	/** memberId, serviceId → svcPoster[{BigPoster, IsCover}] */
	private JsonObject posters(Map<String, String> p) {
		JsonObject svc = myService(p, "memberId", null);
		JsonArray list = new JsonArray();
		for (JsonElement e : svc.getAsJsonArray("Posters")) {
			JsonObject o = new JsonObject();
			o.addProperty("BigPoster", s.url(e.getAsString()));
			o.addProperty("IsCover", e.getAsString().equals(Store.str(svc, "ServicePic")) ? "1" : "0");
			list.add(o);
		}
		return with(Store.ok(), "svcPoster", list);
	}

	/** memberId, serviceId → 审核中的商品审核通过，上架销售 */
	private JsonObject audit(Map<String, String> p) {
		JsonObject svc = myService(p, "memberId", "Auditing");
		svc.addProperty("Status", "OnSale");
		svc.addProperty("ModifyDate", Store.now());
		JsonObject out = Store.ok();
		out.addProperty("msg", "审核通过，商品已上架");
		return out;
	}

	/** memberId, serviceId → 复制成一件开发中的新商品 */
	private JsonObject serviceCopy(Map<String, String> p) {
		JsonObject copy = myService(p, "memberId", null).deepCopy();
		copy.addProperty("ServiceId", nextId("services", "ServiceId"));
		copy.addProperty("Status", "Projecting");
		copy.addProperty("ModifyDate", Store.now());
		s.list("services").add(copy);
		JsonObject out = Store.ok();
		out.addProperty("msg", "已复制为开发中的商品");
		return out;
	}
}
