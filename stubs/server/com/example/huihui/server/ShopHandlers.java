package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** 商家与商品：商家列表、分类与搜索的商品列表、商品详情、下单与会惠余额支付、订单、购物车、收藏 */
class ShopHandlers {
	/** 商品不能买的原因，下标即 PaymentCheck_1 回的 msg 代码 */
	private static final String[] CHECK_MSG = { "", "用户信息丢失，请重新登录", "商品不存在", "服务资源不在销售中", "服务资源已下架", "服务资源已售完" };
	/** 商品列表一行的字段 */
	private static final String[] ROW = { "ServiceId", "MerchantShopId", "ServiceName", "Detail", "Rank", "Price", "OriginalPrice", "ServicePic" };
	private final Store s;
	private int nextId = 1;

	ShopHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/HuiHuiApple/MerchantListTop_1_0.ashx", p -> merchants(p, true));
		r.put("/HuiHuiApple/MerchantList_1_0.ashx", p -> merchants(p, false));
		r.put("/HuiHuiApple/MerchantShopInterested.ashx", this::interested);
		r.put("/HuiHuiApple/CustomerServiceList.ashx", this::customerServices);
		r.put("/HuiHuiApple/NearServiceList.ashx", this::nearServices);
		r.put("/HuiHuiApple/ServiceList.ashx", this::merchantServices);
		r.put("/HuiHuiApple/SearchServiceList.ashx", this::search);
		r.put("/HuiHuiApple/ServiceDetail.ashx", this::detail);
		r.put("/HuiHuiApple/PaymentCheck_1.ashx", this::checkGoods);
		r.put("/HuiHuiApple/Buy_2.ashx", this::buy);
		// 支付宝网页支付的替身：不收款，订单照旧待付款
		r.put("/alipay", p -> Store.fail("支付宝未付款，订单" + p.getOrDefault("ordIds", "") + "仍待付款"));
		r.put("/HuiHuiApple/MemberBalance.ashx", this::balance);
		r.put("/HuiHuiApple/PaymentCheck_2.ashx", this::checkBalance);
		r.put("/HuiHuiApple/ConfirmPayment.ashx", this::pay);
		r.put("/HuiHuiApple/MemberOrderList_1.ashx", this::orders);
		r.put("/HuiHuiApple/DianpingOrderList.ashx", this::dealOrders);
		r.put("/v1/deal/get_single_deal", this::deal);
		r.put("/HuiHuiApple/MemberCancelOrder.ashx", this::cancel);
		r.put("/HuiHuiApple/BuyCarAdd.ashx", this::carAdd);
		r.put("/HuiHuiApple/BuyCarList.ashx", this::carList);
		r.put("/HuiHuiApple/BuyCarDelete.ashx", this::carDelete);
		r.put("/HuiHuiApple/SubOrder.ashx", this::subOrder);
		r.put("/HuiHuiApple/Favorites.ashx", this::favorite);
		r.put("/HuiHuiApple/FavSvcList.ashx", this::favServices);
		r.put("/HuiHuiApple/FavMerchantShopList.ashx", this::favShops);
	}

	/** memberid, pageIndex, cityId, areaId, districtId, categoryId, allName（置顶列表另有 mapX, mapY）→ merchantShop；置顶列表另给 IsLastPage */
	private JsonObject merchants(Map<String, String> p, boolean top) {
		s.member(p.get("memberid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject();
			if (Store.str(shop, "IsTop").equals(top ? "1" : "0") && same(p.get("cityId"), shop, "CityId") && same(p.get("areaId"), shop, "AreaId")
					&& same(p.get("districtId"), shop, "DistrictId") && inCategory(shop, p.get("categoryId"))
					&& Store.str(shop, "ShopName").contains(p.getOrDefault("allName", "").trim())) {
				found.add(shop);
			}
		}
		nearFirst(found, p);
		int page = page(p.get("pageIndex"));
		JsonObject out = Store.ok();
		out.add("merchantShop", page(found, page, 10));
		if (top) {
			out.addProperty("IsLastPage", found.size() <= page * 10);
		}
		return out;
	}

	/** memberid, merchantShopId → 会员觉得这家店不错，InterestedCount 加一；每位会员一次 */
	private JsonObject interested(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), shop = shop(p.get("merchantShopId"));
		if (!m.has("interestedShops")) {
			m.add("interestedShops", new JsonArray());
		}
		JsonArray mine = m.getAsJsonArray("interestedShops");
		if (Store.has(mine, Store.str(shop, "MerchantShopId"))) {
			throw new Store.Fail("您已经觉得这家店不错了");
		}
		mine.add(Store.str(shop, "MerchantShopId"));
		shop.addProperty("InterestedCount", shop.get("InterestedCount").getAsInt() + 1);
		return Store.ok();
	}

	/** memberid, merchantShopId 或 merchantId → CusServiceMemberList[{MemberId, RealName, PhotoSmlUrl}]、MerchantId：该门店（或商家各门店）的客服会员 */
	private JsonObject customerServices(Map<String, String> p) {
		s.member(p.get("memberid"));
		String shopId = p.getOrDefault("merchantShopId", ""), mctId = blank(shopId) ? p.getOrDefault("merchantId", "") : Store.str(shop(shopId), "MerchantId");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("merchantShops")) {
			JsonObject shop = e.getAsJsonObject();
			if (blank(shopId) ? Store.str(shop, "MerchantId").equals(mctId) : Store.str(shop, "MerchantShopId").equals(shopId)) {
				for (JsonElement id : shop.getAsJsonArray("ServiceMembers")) {
					JsonObject m = s.member(id.getAsString()), o = new JsonObject();
					o.addProperty("MemberId", Store.str(m, "memberId"));
					o.addProperty("RealName", Store.str(m, "name"));
					o.addProperty("PhotoSmlUrl", s.url(Store.str(m, "photo")));
					if (!list.contains(o)) {
						list.add(o);
					}
				}
			}
		}
		JsonObject out = Store.ok();
		out.add("CusServiceMemberList", list);
		out.addProperty("MerchantId", mctId);
		return out;
	}

	/** memberid, pageIndex, cityId, categoryId, mapX, mapY → merchantList[{MctName, MerchantShopId, SvcList[商品行]}]：在售商品按门店分组 */
	private JsonObject nearServices(Map<String, String> p) {
		s.member(p.get("memberid"));
		List<JsonObject> shops = new ArrayList<>(), found = new ArrayList<>();
		s.list("merchantShops").forEach(e -> shops.add(e.getAsJsonObject()));
		nearFirst(shops, p);
		for (JsonObject shop : shops) {
			JsonObject o = new JsonObject();
			JsonArray svcs = new JsonArray();
			for (JsonObject svc : onSale(shop, p.get("cityId"))) {
				if (inCategory(svc, p.get("categoryId"))) {
					svcs.add(row(svc));
				}
			}
			if (svcs.size() > 0) {
				o.addProperty("MctName", Store.str(shop, "ShopName"));
				o.addProperty("MerchantShopId", Store.str(shop, "MerchantShopId"));
				o.add("SvcList", svcs);
				found.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("merchantList", page(found, page(p.get("pageIndex")), 10));
		return out;
	}

	/** memberid, merchantId, pageIndex → service[{ServiceID, SvcSimpleName, SvcName, Rank, Price, OriginalPrice, SmlPoster, MctList[{MerchantShopID}]}]：该商家各门店的在售商品 */
	private JsonObject merchantServices(Map<String, String> p) {
		s.member(p.get("memberid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("merchantShops")) {
			if (Store.str(e.getAsJsonObject(), "MerchantId").equals(p.getOrDefault("merchantId", ""))) {
				for (JsonObject svc : onSale(e.getAsJsonObject(), null)) {
					JsonObject o = new JsonObject(), shop = new JsonObject();
					JsonArray shops = new JsonArray();
					o.addProperty("ServiceID", Store.str(svc, "ServiceId"));
					o.addProperty("SvcSimpleName", Store.str(svc, "ServiceName"));
					o.addProperty("SvcName", Store.str(svc, "Detail"));
					o.add("Rank", svc.get("Rank"));
					o.add("Price", svc.get("Price"));
					o.add("OriginalPrice", svc.get("OriginalPrice"));
					o.addProperty("SmlPoster", Store.str(svc, "ServicePic"));
					shop.addProperty("MerchantShopID", Store.str(svc, "MerchantShopId"));
					shops.add(shop);
					o.add("MctList", shops);
					found.add(o);
				}
			}
		}
		JsonObject out = Store.ok();
		out.add("service", page(found, page(p.get("pageIndex")), 10));
		return out;
	}

	/** memberid, pageIndex, cityId, svcName → service[商品行]：名称或简介含 svcName 的在售商品 */
	private JsonObject search(Map<String, String> p) {
		s.member(p.get("memberid"));
		String name = p.getOrDefault("svcName", "").trim();
		if (name.isEmpty()) {
			throw new Store.Fail("请输入搜索内容");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("merchantShops")) {
			for (JsonObject svc : onSale(e.getAsJsonObject(), p.get("cityId"))) {
				if (Store.str(svc, "ServiceName").contains(name) || Store.str(svc, "Detail").contains(name)) {
					found.add(row(svc));
				}
			}
		}
		JsonObject out = Store.ok();
		out.add("service", page(found, page(p.get("pageIndex")), 10));
		return out;
	}

	/** memberid, serviceId, merchantShopId → service{SvcName, Price, OriginalPrice, Introduction, Explain, SmlPoster, IsWuLiu, PeiSongAddressModel}, svcPoster[{BigPoster}], merchantShop{ShopName, Address, Phone} */
	private JsonObject detail(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), svc = goods(p.get("serviceId")), shop = shop(Store.str(svc, "MerchantShopId"));
		JsonObject o = new JsonObject(), sh = new JsonObject();
		o.addProperty("SvcName", Store.str(svc, "ServiceName"));
		o.add("Price", svc.get("Price"));
		o.add("OriginalPrice", svc.get("OriginalPrice"));
		o.addProperty("Introduction", Store.str(svc, "Introduction"));
		o.addProperty("Explain", Store.str(svc, "Explain"));
		o.addProperty("SmlPoster", s.url(Store.str(svc, "ServicePic")));
		o.addProperty("IsWuLiu", Store.str(svc, "IsWuLiu"));
		// 配送地址：会员的默认收货地址（没有默认时第一个），没有地址时 AddressID 为空
		JsonArray addresses = s.addresses(m);
		JsonObject address = new JsonObject();
		address.addProperty("AddressID", "");
		o.add("PeiSongAddressModel", addresses.isEmpty() ? address : addresses.get(0));
		JsonArray posters = new JsonArray();
		for (JsonElement e : svc.getAsJsonArray("Posters")) {
			JsonObject poster = new JsonObject();
			poster.addProperty("BigPoster", s.url(e.getAsString()));
			posters.add(poster);
		}
		for (String k : new String[] { "ShopName", "Address", "Phone" }) {
			sh.addProperty(k, Store.str(shop, k));
		}
		JsonObject out = Store.ok();
		out.add("service", o);
		out.add("svcPoster", posters);
		out.add("merchantShop", sh);
		return out;
	}

	/** memberid, svcId → 能买时 status true，否则 msg 为代码 1–5（见 CHECK_MSG） */
	private JsonObject checkGoods(Map<String, String> p) {
		int code = s.find("members", "memberId", p.getOrDefault("memberid", "")) == null ? 1 : check(p.get("svcId"));
		if (code > 0) {
			throw new Store.Fail(String.valueOf(code));
		}
		return Store.ok();
	}

	/** memberid, serviceId, type, amount, linkName, linkPhone, linkAddress → 生成待付款订单，OrInfoResultSession{IsAlipay, AlipayUrl, OrderIds}：商品收支付宝（IsAlipay 1）时 AlipayUrl 是本服务为这笔订单给的支付宝页 */
	private JsonObject buy(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonObject order = order(m, p.get("serviceId"), p.get("amount"));
		for (String[] k : new String[][] { { "linkName", "LinkName" }, { "linkPhone", "LinkPhone" }, { "linkAddress", "LinkAddress" } }) {
			order.addProperty(k[1], p.getOrDefault(k[0], ""));
		}
		JsonObject session = new JsonObject(), out = Store.ok();
		boolean alipay = Store.str(goods(p.get("serviceId")), "IsAlipay").equals("1");
		session.addProperty("IsAlipay", alipay ? "1" : "0");
		session.addProperty("AlipayUrl", alipay ? s.url("/alipay?ordIds=" + Store.str(order, "OrdersID")) : "");
		session.addProperty("OrderIds", Store.str(order, "OrdersID"));
		out.add("OrInfoResultSession", session);
		return out;
	}

	/** memberid, ordIds（逗号分隔）→ memberBalanceInfo{Balance, Huahuabalance, Total} */
	private JsonObject balance(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), info = new JsonObject(), out = Store.ok();
		info.addProperty("Balance", String.format("%.2f", m.get("balance").getAsDouble()));
		info.addProperty("Huahuabalance", String.format("%.2f", m.get("flowers").getAsDouble()));
		info.addProperty("Total", String.format("%.2f", total(unpaid(m, p.get("ordIds")))));
		out.add("memberBalanceInfo", info);
		return out;
	}

	/** memberid, svcId → 会员该商品最新的待付款订单能否用余额付：msg 1 会员不存在，2 余额不足（带 RealNameAuStatus），3 未设支付密码 */
	private JsonObject checkBalance(Map<String, String> p) {
		JsonObject m = s.find("members", "memberId", p.getOrDefault("memberid", ""));
		if (m == null) {
			throw new Store.Fail("1");
		}
		JsonObject order = null;
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (mine(o, m) && Store.str(o, "Status").equals("ToBePaid") && Store.str(o, "ServiceID").equals(p.getOrDefault("svcId", ""))) {
				order = o;
			}
		}
		if (order == null) {
			throw new Store.Fail("没有待付款的订单");
		}
		if (m.get("balance").getAsDouble() < order.get("TotalAmount").getAsDouble()) {
			JsonObject out = Store.fail("2");
			out.addProperty("RealNameAuStatus", Store.str(m, "realAuStatus"));
			return out;
		}
		if (Store.str(m, "payPassword").isEmpty()) {
			throw new Store.Fail("3");
		}
		return Store.ok();
	}

	/** memberid, ordIds, password → 以会惠余额付清这些待付款订单：扣余额、减库存、订单转为已付款 */
	private JsonObject pay(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		List<JsonObject> orders = unpaid(m, p.get("ordIds"));
		if (Store.str(m, "payPassword").isEmpty()) {
			JsonObject out = Store.fail("支付密码未设置，请先设置！");
			out.addProperty("ErrorCode", "1");
			return out;
		}
		if (!Store.str(m, "payPassword").equals(p.get("password"))) {
			throw new Store.Fail("支付密码错误");
		}
		double total = total(orders);
		if (m.get("balance").getAsDouble() < total) {
			throw new Store.Fail("余额不足，请先充值");
		}
		for (JsonObject o : orders) {
			JsonObject svc = goods(Store.str(o, "ServiceID"));
			if (svc.get("Stock").getAsInt() < o.get("Amount").getAsInt()) {
				throw new Store.Fail(Store.str(o, "ServiceName") + "库存不足");
			}
		}
		for (JsonObject o : orders) {
			JsonObject svc = goods(Store.str(o, "ServiceID"));
			svc.addProperty("Stock", svc.get("Stock").getAsInt() - o.get("Amount").getAsInt());
			o.addProperty("Status", "HasBeenPaid");
			o.addProperty("PayTime", Store.now());
		}
		m.addProperty("balance", Math.round((m.get("balance").getAsDouble() - total) * 100) / 100.0);
		// 记进钱包的收支明细（字段同 WalletHandlers 的 balanceLog）
		JsonObject l = new JsonObject();
		l.addProperty("memberId", Store.str(m, "memberId"));
		l.addProperty("transactionNumber", "T" + System.currentTimeMillis() + Store.str(orders.get(0), "OrdersID"));
		l.addProperty("transactionDate", Store.now());
		l.addProperty("tradingOperations", "Expenditure");
		l.addProperty("transactionType", "消费");
		l.addProperty("status", "HasCompleted");
		l.addProperty("amount", total);
		l.addProperty("description", "购买" + Store.str(orders.get(0), "ServiceName") + (orders.size() > 1 ? "等商品" : ""));
		s.list("balanceLog").add(l);
		JsonObject out = Store.ok();
		out.addProperty("msg", "支付成功");
		return out;
	}

	/** memberid, Status（0 全部，ToBePaid，HasBeenPaid）, PageIndex, PageSize → OrderList，新的在前 */
	private JsonObject orders(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		String status = p.getOrDefault("Status", "0");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (mine(o, m) && (status.equals("0") || Store.str(o, "Status").equals(status))) {
				found.add(0, o);
			}
		}
		JsonObject out = Store.ok();
		out.add("OrderList", page(found, page(p.get("PageIndex")), page(p.get("PageSize"))));
		return out;
	}

	/** memberid, pageIndex → 会员的点评团购订单 orderList，新的在前 */
	private JsonObject dealOrders(Map<String, String> p) {
		s.member(p.get("memberid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("dianpingOrders")) {
			if (Store.str(e.getAsJsonObject(), "memberId").equals(p.get("memberid"))) {
				found.add(0, e.getAsJsonObject());
			}
		}
		JsonObject out = Store.ok();
		out.add("orderList", page(found, page(p.get("pageIndex")), 10));
		return out;
	}

	/** deal_id → 点评团购的一项：status 为 "OK"，deals[{title, current_price, list_price, description, notice, deal_h5_url, image_url}] */
	private JsonObject deal(Map<String, String> p) {
		JsonObject d = s.find("deals", "deal_id", p.getOrDefault("deal_id", ""));
		if (d == null) {
			throw new Store.Fail("团购不存在");
		}
		JsonArray deals = new JsonArray();
		deals.add(s.out(d));
		JsonObject out = new JsonObject();
		out.addProperty("status", "OK");
		out.add("deals", deals);
		return out;
	}

	/** memberid, orderId → 待付款订单转为已取消 */
	private JsonObject cancel(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid")), o = s.find("orders", "OrdersID", p.getOrDefault("orderId", ""));
		if (o == null || !mine(o, m)) {
			throw new Store.Fail("订单不存在");
		}
		if (!Store.str(o, "Status").equals("ToBePaid")) {
			throw new Store.Fail("只能取消待付款的订单");
		}
		o.addProperty("Status", "HasBeenCanceled");
		JsonObject out = Store.ok();
		out.addProperty("msg", "订单已取消");
		return out;
	}

	/** memberid, serviceId, type, amount → 购物车里没有时加入，已有时把数量改为 amount */
	private JsonObject carAdd(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		int code = check(p.get("serviceId")), amount = amount(p.get("amount"));
		if (code > 0) {
			throw new Store.Fail(CHECK_MSG[code]);
		}
		JsonObject row = null;
		for (JsonElement e : s.list("shopCars")) {
			JsonObject c = e.getAsJsonObject();
			if (mine(c, m) && Store.str(c, "ServiceId").equals(p.get("serviceId"))) {
				row = c;
			}
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("ShopCarId", "C" + nextId++);
			row.addProperty("MemberId", Store.str(m, "memberId"));
			row.addProperty("ServiceId", p.get("serviceId"));
			s.list("shopCars").add(row);
		}
		row.addProperty("Amount", amount);
		return Store.ok();
	}

	/** memberid → shopCarInfo[{ShopCarId, ServiceId, MerchantShopId, ServiceName, ServiceLog, Price, OldPric, Amount}] */
	private JsonObject carList(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.list("shopCars")) {
			JsonObject c = e.getAsJsonObject();
			if (mine(c, m)) {
				JsonObject svc = goods(Store.str(c, "ServiceId")), o = new JsonObject();
				o.addProperty("ShopCarId", Store.str(c, "ShopCarId"));
				o.addProperty("ServiceId", Store.str(svc, "ServiceId"));
				o.addProperty("MerchantShopId", Store.str(svc, "MerchantShopId"));
				o.addProperty("ServiceName", Store.str(svc, "ServiceName"));
				o.addProperty("ServiceLog", s.url(Store.str(svc, "ServicePic")));
				o.addProperty("Price", String.format("%.2f", svc.get("Price").getAsDouble()));
				o.addProperty("OldPric", String.format("%.2f", svc.get("OriginalPrice").getAsDouble()));
				o.addProperty("Amount", Store.str(c, "Amount"));
				rows.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("shopCarInfo", rows);
		return out;
	}

	/** memberid, shopCarId（逗号分隔）→ 从购物车删去 */
	private JsonObject carDelete(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		for (JsonObject c : carRows(m, p.get("shopCarId"))) {
			s.list("shopCars").remove(c);
		}
		return Store.ok();
	}

	/** memberid, shopCarId（逗号分隔）→ 每行生成一张待付款订单并移出购物车，msg 为按同样顺序逗号分隔的订单号 */
	private JsonObject subOrder(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		List<JsonObject> rows = carRows(m, p.get("shopCarId"));
		for (JsonObject c : rows) {
			int code = check(Store.str(c, "ServiceId"));
			if (code > 0) {
				throw new Store.Fail(goods(Store.str(c, "ServiceId")).get("ServiceName").getAsString() + "：" + CHECK_MSG[code]);
			}
		}
		List<String> ids = new ArrayList<>();
		for (JsonObject c : rows) {
			ids.add(Store.str(order(m, Store.str(c, "ServiceId"), Store.str(c, "Amount")), "OrdersID"));
			s.list("shopCars").remove(c);
		}
		JsonObject out = Store.ok();
		out.addProperty("msg", String.join(",", ids));
		return out;
	}

	/** memberId, optionType（1 收藏，0 取消）, serviceId, merchantId, merchantShopId → serviceId 为空或 0 时收藏的是门店 */
	private JsonObject favorite(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String svcId = p.getOrDefault("serviceId", ""), shopId = p.getOrDefault("merchantShopId", "");
		boolean isShop = blank(svcId) || svcId.equals("0");
		JsonObject fav = null;
		for (JsonElement e : s.list("favorites")) {
			JsonObject f = e.getAsJsonObject();
			if (mine(f, m) && (isShop ? !f.has("ServiceId") && Store.str(f, "MerchantShopId").equals(shopId) : Store.str(f, "ServiceId").equals(svcId))) {
				fav = f;
			}
		}
		JsonObject out = Store.ok();
		if ("0".equals(p.get("optionType"))) {
			if (fav == null) {
				throw new Store.Fail("收藏不存在");
			}
			s.list("favorites").remove(fav);
			out.addProperty("msg", "已取消收藏");
			return out;
		}
		if (fav != null) {
			throw new Store.Fail("您已经收藏过了");
		}
		fav = new JsonObject();
		fav.addProperty("MemberId", Store.str(m, "memberId"));
		if (isShop) {
			fav.addProperty("MerchantShopId", Store.str(shop(shopId), "MerchantShopId"));
		} else {
			JsonObject svc = goods(svcId);
			fav.addProperty("ServiceId", svcId);
			fav.addProperty("MerchantShopId", Store.str(svc, "MerchantShopId"));
		}
		s.list("favorites").add(fav);
		out.addProperty("msg", "收藏成功");
		return out;
	}

	/** memberId → serviceList[商品行]：收藏的商品 */
	private JsonObject favServices(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.list("favorites")) {
			JsonObject f = e.getAsJsonObject();
			if (mine(f, m) && f.has("ServiceId")) {
				rows.add(row(goods(Store.str(f, "ServiceId"))));
			}
		}
		JsonObject out = Store.ok();
		out.add("serviceList", rows);
		return out;
	}

	/** memberId → merchantShop[{MerchantShopId, MerchantId, MctName, Address, Phone, LogoBigUrl}]：收藏的门店 */
	private JsonObject favShops(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.list("favorites")) {
			JsonObject f = e.getAsJsonObject();
			if (mine(f, m) && !f.has("ServiceId")) {
				JsonObject shop = shop(Store.str(f, "MerchantShopId")), o = new JsonObject();
				for (String k : new String[] { "MerchantShopId", "MerchantId", "MctName", "Address", "Phone", "LogoBigUrl" }) {
					o.addProperty(k, s.url(Store.str(shop, k)));
				}
				rows.add(o);
			}
		}
		JsonObject out = Store.ok();
		out.add("merchantShop", rows);
		return out;
	}

	/** 为会员生成一张待付款订单（数量 amount 件），放进 orders */
	private JsonObject order(JsonObject m, String svcId, String amountText) {
		int code = check(svcId), amount = amount(amountText);
		if (code > 0) {
			throw new Store.Fail(CHECK_MSG[code]);
		}
		JsonObject svc = goods(svcId), o = new JsonObject(), shop = new JsonObject();
		if (svc.get("Stock").getAsInt() < amount) {
			throw new Store.Fail("库存不足，最多还能买" + svc.get("Stock").getAsInt() + "件");
		}
		double price = svc.get("Price").getAsDouble();
		o.addProperty("OrdersID", String.valueOf(900000 + nextId++));
		o.addProperty("MemberId", Store.str(m, "memberId"));
		o.addProperty("ServiceID", svcId);
		o.addProperty("ServiceName", Store.str(svc, "ServiceName"));
		o.addProperty("MidPoster", Store.str(svc, "ServicePic"));
		o.addProperty("UnitPrice", price);
		o.addProperty("Amount", amount);
		o.addProperty("TotalAmount", Math.round(price * amount * 100) / 100.0);
		o.addProperty("Status", "ToBePaid");
		o.addProperty("OrderStatus", "0");
		o.addProperty("KeyVaildDateS", LocalDate.now().toString());
		o.addProperty("KeyVaildDateE", LocalDate.now().plusDays(90).toString());
		shop.addProperty("MerchantShopID", Store.str(svc, "MerchantShopId"));
		JsonArray shops = new JsonArray();
		shops.add(shop);
		o.add("MerchantShopList", shops);
		o.addProperty("CreateTime", Store.now());
		s.list("orders").add(o);
		return o;
	}

	/** 商品能否购买：0 可以，否则为 CHECK_MSG 的下标 */
	private int check(String svcId) {
		JsonObject svc = s.find("services", "ServiceId", svcId == null ? "" : svcId);
		if (svc == null) {
			return 2;
		}
		String status = Store.str(svc, "Status");
		return status.equals("OffShelf") ? 4 : !status.equals("OnSale") ? 3 : svc.get("Stock").getAsInt() <= 0 ? 5 : 0;
	}

	/** ids（逗号分隔）里会员自己的待付款订单 */
	private List<JsonObject> unpaid(JsonObject m, String ids) {
		List<JsonObject> orders = new ArrayList<>();
		for (String id : (ids == null ? "" : ids).split(",")) {
			JsonObject o = s.find("orders", "OrdersID", id.trim());
			if (o == null || !mine(o, m) || !Store.str(o, "Status").equals("ToBePaid")) {
				throw new Store.Fail("订单不存在或已支付");
			}
			orders.add(o);
		}
		return orders;
	}

	/** ids（逗号分隔）里会员自己的购物车行 */
	private List<JsonObject> carRows(JsonObject m, String ids) {
		List<JsonObject> rows = new ArrayList<>();
		for (String id : (ids == null ? "" : ids).split(",")) {
			JsonObject c = s.find("shopCars", "ShopCarId", id.trim());
			if (c == null || !mine(c, m)) {
				throw new Store.Fail("购物车中没有该商品");
			}
			rows.add(c);
		}
		return rows;
	}

	private static double total(List<JsonObject> orders) {
		double total = 0;
		for (JsonObject o : orders) {
			total += o.get("TotalAmount").getAsDouble();
		}
		return Math.round(total * 100) / 100.0;
	}

	private static int amount(String text) {
		try {
			int n = Integer.parseInt(text == null ? "" : text.trim());
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			// 下面统一回答
		}
		throw new Store.Fail("商品数量至少为1");
	}

	/** 门店里城市相符的在售商品（cityId 为空时不限城市） */
	private List<JsonObject> onSale(JsonObject shop, String cityId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("services")) {
			JsonObject svc = e.getAsJsonObject();
			if (Store.str(svc, "MerchantShopId").equals(Store.str(shop, "MerchantShopId")) && Store.str(svc, "Status").equals("OnSale")
					&& same(cityId, shop, "CityId")) {
				found.add(svc);
			}
		}
		return found;
	}

	private JsonObject row(JsonObject svc) {
		JsonObject o = new JsonObject();
		for (String k : ROW) {
			o.add(k, s.out(svc.get(k)));
		}
		return o;
	}

	private JsonObject goods(String id) {
		JsonObject svc = s.find("services", "ServiceId", id == null ? "" : id);
		if (svc == null) {
			throw new Store.Fail("商品不存在");
		}
		return svc;
	}

	private JsonObject shop(String id) {
		JsonObject shop = s.find("merchantShops", "MerchantShopId", id == null ? "" : id);
		if (shop == null) {
			throw new Store.Fail("商家不存在");
		}
		return shop;
	}

	/** o 的 CategoryId 是 cateId 或其下的分类（cateId 为空时不限） */
	private boolean inCategory(JsonObject o, String cateId) {
		String c = Store.str(o, "CategoryId");
		while (!blank(cateId) && !c.equals(cateId)) {
			JsonObject cat = s.find("categories", "ClassId", c);
			if (cat == null || Store.str(cat, "ParentId").equals("0")) {
				return false;
			}
			c = Store.str(cat, "ParentId");
		}
		return true;
	}

	/** 带了会员所在的 mapX, mapY 时，门店按远近排 */
	private static void nearFirst(List<JsonObject> shops, Map<String, String> p) {
		if (!blank(p.get("mapX")) && !blank(p.get("mapY"))) {
			double x = Double.parseDouble(p.get("mapX")), y = Double.parseDouble(p.get("mapY"));
			shops.sort(Comparator.comparingDouble(o -> Math.hypot(num(o, "MapX") - x, num(o, "MapY") - y)));
		}
	}

	private static boolean mine(JsonObject o, JsonObject m) {
		return Store.str(o, "MemberId").equals(Store.str(m, "memberId"));
	}

	private static boolean same(String want, JsonObject o, String field) {
		return blank(want) || Store.str(o, field).equals(want.trim());
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static double num(JsonObject o, String field) {
		return Double.parseDouble(Store.str(o, field));
	}

	private static int page(String v) {
		try {
			return Math.max(1, Integer.parseInt(v == null ? "" : v.trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			a.add(s.out(all.get(i)));
		}
		return a;
	}
}
