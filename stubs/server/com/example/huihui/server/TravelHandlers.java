package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 酒店（城市、列表、详情、房态、预订、订单、取消）与机票（查询、订单、返现） */
class TravelHandlers {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	private final Store s;

	TravelHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/CityList.ashx", this::cities);
		r.put("/HotelList.ashx", this::hotels);
		r.put("/HotelDetail.ashx", this::hotel);
		r.put("/CheckHotelAvai.ashx", this::check);
		r.put("/HotelRoomBook.ashx", this::book);
		r.put("/Hotel/GetTCHotelOrderList.ashx", this::hotelOrders);
		r.put("/Hotel/GetTCHotelOrderDetail.ashx", this::hotelOrder);
		r.put("/Hotel/CancelOrder.ashx", this::cancel);
		r.put("/QunarQbSearch.ashx", this::flights);
		r.put("/Flight/GetTCFlightOrderList.ashx", this::flightOrders);
		r.put("/Flight/ApplyFlightRebate.ashx", this::applyRebate);
		r.put("/Flight/FlightRebateList.ashx", this::rebates);
		r.put("/Flight/FlightRebateDetail.ashx", this::rebate);
	}

	/** cityVersion → 应用手上的旧了才给 CityVersion 与 CityListSessions[{CityId, CityName}]，否则 CityVersion 为空 */
	private JsonObject cities(Map<String, String> p) {
		int ver = s.root.get("hotelCityVersion").getAsInt();
		JsonObject out = Store.ok();
		if (num(p.get("cityVersion"), -1) < ver) {
			out.addProperty("CityVersion", String.valueOf(ver));
			out.add("CityListSessions", s.out(s.list("hotelCities")));
		} else {
			out.addProperty("CityVersion", "");
			out.add("CityListSessions", new JsonArray());
		}
		return out;
	}

	/** hotelCityCode, hotelName, latitude, longitude, pageIndex → 该城市的酒店按距离排序，每页 10 家 */
	private JsonObject hotels(Map<String, String> p) {
		String city = p.getOrDefault("hotelCityCode", ""), name = p.getOrDefault("hotelName", "");
		double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("hotels")) {
			JsonObject h = e.getAsJsonObject();
			if (Store.str(h, "CityId").equals(city) && Store.str(h, "HotelName").contains(name)) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "HotelDescriptiveInfoID", "HotelCode", "HotelName", "CtripCommRate", "SegmentCategoryName", "Address" }) {
					o.add(k, h.get(k));
				}
				double min = Double.MAX_VALUE;
				for (JsonElement room : h.getAsJsonArray("HotelRoomList")) {
					min = Math.min(min, room.getAsJsonObject().get("ListPrice").getAsDouble());
				}
				o.addProperty("MinRate", min);
				o.addProperty("Distance", Math.round(metres(lat, lng, h.get("Latitude").getAsDouble(), h.get("Longitude").getAsDouble())));
				o.addProperty("ImgText", s.url(h.getAsJsonArray("HotelPicList").get(0).getAsJsonObject().get("Url").getAsString()));
				found.add(o);
			}
		}
		found.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
		JsonObject out = Store.ok();
		out.add("HotelListSession", page(found, (int) num(p.get("pageIndex"), 1), 10));
		return out;
	}

	/** cityCode, hotelDescriptiveInfoID, startTime, endTime → HotelDetailSession，房型只列这些日子还有空房的 */
	private JsonObject hotel(Map<String, String> p) {
		JsonObject h = hotelById(p.get("hotelDescriptiveInfoID"));
		LocalDate in = day(p.get("startTime")), off = day(p.get("endTime"));
		JsonObject d = s.out(h).getAsJsonObject();
		JsonArray rooms = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("HotelRoomList")) {
			if (free(h, Store.str(e.getAsJsonObject(), "HotelRoomCode"), in, off) > 0) {
				rooms.add(e);
			}
		}
		d.add("HotelRoomList", rooms);
		JsonObject out = Store.ok();
		out.add("HotelDetailSession", d);
		return out;
	}

	/** hotelId, roomTypeCode, roomCount, guestCount, checkinTime, lastCheckInTime（离店日）→ 有没有这么多空房 */
	private JsonObject check(Map<String, String> p) {
		JsonObject h = hotelById(p.get("hotelId"));
		enough(h, p.get("roomTypeCode"), (int) num(p.get("roomCount"), 1), day(p.get("checkinTime")), day(p.get("lastCheckInTime")));
		return Store.ok();
	}

	/** memberid, hotelCode, roomTypeCode, inRoomDate, offRoomDate, contactName, mobilePhone, roomCount, lastCheckInTime… → 存下订单（待确认） */
	private JsonObject book(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberid"));
		JsonObject h = s.find("hotels", "HotelCode", p.getOrDefault("hotelCode", ""));
		if (h == null) {
			throw new Store.Fail("酒店不存在");
		}
		String name = p.getOrDefault("contactName", "").trim(), phone = p.getOrDefault("mobilePhone", "").trim();
		if (name.isEmpty() || !phone.matches("1\\d{10}")) {
			throw new Store.Fail("请填写入住人姓名和正确的手机号");
		}
		LocalDate in = day(p.get("inRoomDate")), off = day(p.get("offRoomDate"));
		int count = (int) num(p.get("roomCount"), 1);
		JsonObject room = enough(h, p.get("roomTypeCode"), count, in, off);
		double amount = room.get("ListPrice").getAsDouble() * count * ChronoUnit.DAYS.between(in, off);
		JsonArray orders = s.list("hotelOrders");
		JsonObject o = new JsonObject();
		o.addProperty("orderId", "HO" + (10001 + orders.size()));
		o.addProperty("bookMobile", Store.str(m, "account"));
		o.addProperty("hotelId", Store.str(h, "HotelDescriptiveInfoID"));
		o.addProperty("roomCode", Store.str(room, "HotelRoomCode"));
		o.addProperty("hotelName", Store.str(h, "HotelName"));
		o.addProperty("roomName", Store.str(room, "RoomTypeName"));
		o.addProperty("roomCount", String.valueOf(count));
		o.addProperty("orderAmount", amount);
		o.addProperty("rebate", Math.round(amount * h.get("RebateRate").getAsDouble() * 100) / 100.0);
		o.addProperty("orderStatus", "1");
		o.addProperty("createDate", Store.now());
		o.addProperty("comeDate", in.toString());
		o.addProperty("leaveDate", off.toString());
		o.addProperty("arriveTime", p.getOrDefault("lastCheckInTime", ""));
		o.addProperty("contactName", name);
		o.addProperty("mobilePhone", phone);
		o.addProperty("hotelAddr", Store.str(h, "Address"));
		o.addProperty("hotelTel", Store.str(h, "Tel"));
		orders.add(o);
		JsonObject out = Store.ok();
		out.addProperty("msg", "预订成功，订单号" + Store.str(o, "orderId"));
		return out;
	}

	/** pageIndex, pageSize, orderStatus（0 全部）, bookMobile → orderList，新的在前 */
	private JsonObject hotelOrders(Map<String, String> p) {
		String status = p.getOrDefault("orderStatus", "0");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : s.list("hotelOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (Store.str(o, "bookMobile").equals(p.getOrDefault("bookMobile", "")) && (status.equals("0") || Store.str(o, "orderStatus").equals(status))) {
				mine.add(0, o);
			}
		}
		JsonObject out = Store.ok();
		out.add("orderList", page(mine, (int) num(p.get("pageIndex"), 1), (int) num(p.get("pageSize"), 20)));
		return out;
	}

	/** orderId → result[订单] */
	private JsonObject hotelOrder(Map<String, String> p) {
		JsonArray result = new JsonArray();
		result.add(s.out(hotelOrderById(p.get("orderId"))));
		JsonObject out = Store.ok();
		out.add("result", result);
		return out;
	}

	/** orderId, cancelType, cancelDes, mobile（预订人账号）→ 订单改为已取消；已取消、已入住的不能取消 */
	private JsonObject cancel(Map<String, String> p) {
		JsonObject o = hotelOrderById(p.get("orderId"));
		if (!Store.str(o, "bookMobile").equals(p.getOrDefault("mobile", ""))) {
			throw new Store.Fail("只能取消自己的订单");
		}
		String st = Store.str(o, "orderStatus");
		if (st.equals("2") || st.equals("4")) {
			throw new Store.Fail(st.equals("2") ? "订单已取消" : "已入住的订单不能取消");
		}
		o.addProperty("orderStatus", "2");
		o.addProperty("cancelType", p.getOrDefault("cancelType", ""));
		JsonObject out = Store.ok();
		out.addProperty("msg", "订单已取消");
		return out;
	}

	/** dptCity, arrCity, dptDate, flightNum → 无航班号时 liebiao（每班最低价），有航班号时 xiangxi（该班各舱位，带下单用的价格与政策） */
	private JsonObject flights(Map<String, String> p) {
		LocalDate date = day(p.get("dptDate"));
		if (date.isBefore(LocalDate.now())) {
			throw new Store.Fail("出发日期不能早于今天");
		}
		String num = p.getOrDefault("flightNum", "");
		JsonArray list = new JsonArray(), detail = new JsonArray();
		for (JsonElement e : s.list("flights")) {
			JsonObject f = e.getAsJsonObject();
			if (!Store.str(f, "dptCity").equals(p.get("dptCity")) || !Store.str(f, "arrCity").equals(p.get("arrCity"))
					|| !num.isEmpty() && !Store.str(f, "flightNum").equals(num)) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (Map.Entry<String, JsonElement> en : f.entrySet()) {
				if (!en.getKey().equals("cabins")) {
					row.add(en.getKey(), en.getValue());
				}
			}
			row.addProperty("dptDate", date.toString());
			JsonObject low = null;
			for (JsonElement c : f.getAsJsonArray("cabins")) {
				JsonObject cabin = c.getAsJsonObject();
				if (low == null || cabin.get("discountPrice").getAsDouble() < low.get("discountPrice").getAsDouble()) {
					low = cabin;
				}
				JsonObject d = row.deepCopy();
				for (Map.Entry<String, JsonElement> en : cabin.entrySet()) {
					d.add(en.getKey(), en.getValue());
				}
				for (Map.Entry<String, JsonElement> en : TripHandlers.offer(f, cabin).entrySet()) {
					d.add(en.getKey(), en.getValue());
				}
				detail.add(d);
			}
			row.addProperty("lowestPrice", Store.str(low, "discountPrice"));
			row.add("lowestDiscount", low.get("discount"));
			list.add(row);
		}
		JsonObject out = Store.ok();
		out.add(num.isEmpty() ? "liebiao" : "xiangxi", num.isEmpty() ? list : detail);
		return out;
	}

	/** pageIndex, pageSize, bookMobile → orderList（同程机票订单） */
	private JsonObject flightOrders(Map<String, String> p) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : s.list("tcFlightOrders")) {
			if (Store.str(e.getAsJsonObject(), "bookMobile").equals(p.getOrDefault("bookMobile", ""))) {
				mine.add(e.getAsJsonObject());
			}
		}
		JsonObject out = Store.ok();
		out.add("orderList", page(mine, (int) num(p.get("pageIndex"), 1), (int) num(p.get("pageSize"), 20)));
		return out;
	}

	/** memberId, orderId → 为自己的已出票订单登记一条返现申请（处理中），每单只能申请一次 */
	private JsonObject applyRebate(Map<String, String> p) {
		JsonObject m = s.member(p.get("memberId"));
		String orderId = p.getOrDefault("orderId", "").trim();
		JsonObject o = s.find("tcFlightOrders", "orderId", orderId);
		if (o == null || !Store.str(o, "bookMobile").equals(Store.str(m, "account"))) {
			throw new Store.Fail("没有找到您的这笔机票订单");
		}
		if (!Store.str(o, "orderStatusName").equals("已出票")) {
			throw new Store.Fail("订单出票后才能申请返现");
		}
		JsonArray rebates = s.list("flightRebates");
		for (JsonElement e : rebates) {
			if (Store.str(e.getAsJsonObject(), "OrderId").equals(orderId)) {
				throw new Store.Fail("该订单已申请过返现");
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("RecordId", String.valueOf(rebates.size() + 1));
		r.addProperty("MemberId", Store.str(m, "memberId"));
		r.addProperty("OrderId", orderId);
		r.addProperty("CreateDate", Store.now());
		r.addProperty("Status", "1");
		r.addProperty("Description", "");
		rebates.add(r);
		JsonObject out = Store.ok();
		out.addProperty("msg", "返现申请已提交");
		return out;
	}

	/** memberId → flightRebateList[{RecordId, OrderId, CreateDate, Status}]，新的在前 */
	private JsonObject rebates(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberId")), "memberId");
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("flightRebates")) {
			if (Store.str(e.getAsJsonObject(), "MemberId").equals(id)) {
				list.add(e);
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newest.add(list.get(i));
		}
		JsonObject out = Store.ok();
		out.add("flightRebateList", newest);
		return out;
	}

	/** recordId, memberId → flightRebate：自己的一条返现申请（退回时 Description 为原因） */
	private JsonObject rebate(Map<String, String> p) {
		String id = Store.str(s.member(p.get("memberId")), "memberId");
		JsonObject r = s.find("flightRebates", "RecordId", p.getOrDefault("recordId", ""));
		if (r == null || !Store.str(r, "MemberId").equals(id)) {
			throw new Store.Fail("返现记录不存在");
		}
		JsonObject out = Store.ok();
		out.add("flightRebate", s.out(r));
		return out;
	}

	private JsonObject hotelById(String id) {
		JsonObject h = s.find("hotels", "HotelDescriptiveInfoID", id == null ? "" : id);
		if (h == null) {
			throw new Store.Fail("酒店不存在");
		}
		return h;
	}

	private JsonObject hotelOrderById(String id) {
		JsonObject o = s.find("hotelOrders", "orderId", id == null ? "" : id);
		if (o == null) {
			throw new Store.Fail("订单不存在");
		}
		return o;
	}

	private static JsonObject room(JsonObject h, String roomCode) {
		for (JsonElement e : h.getAsJsonArray("HotelRoomList")) {
			if (Store.str(e.getAsJsonObject(), "HotelRoomCode").equals(roomCode)) {
				return e.getAsJsonObject();
			}
		}
		throw new Store.Fail("房型不存在");
	}

	/** 该房型在 [in, off) 每晚都还有的间数：总间数减去未取消的、日子有重叠的订单 */
	private int free(JsonObject h, String roomCode, LocalDate in, LocalDate off) {
		int count = room(h, roomCode).get("Count").getAsInt(), least = count;
		for (LocalDate d = in; d.isBefore(off); d = d.plusDays(1)) {
			int left = count;
			for (JsonElement e : s.list("hotelOrders")) {
				JsonObject o = e.getAsJsonObject();
				if (Store.str(o, "hotelId").equals(Store.str(h, "HotelDescriptiveInfoID")) && Store.str(o, "roomCode").equals(roomCode)
						&& !Store.str(o, "orderStatus").equals("2") && !d.isBefore(LocalDate.parse(Store.str(o, "comeDate")))
						&& d.isBefore(LocalDate.parse(Store.str(o, "leaveDate")))) {
					left -= Integer.parseInt(Store.str(o, "roomCount"));
				}
			}
			least = Math.min(least, left);
		}
		return least;
	}

	/** 日期合理且空房够时给出该房型，否则以满房等原因拒绝 */
	private JsonObject enough(JsonObject h, String roomCode, int count, LocalDate in, LocalDate off) {
		if (!off.isAfter(in) || in.isBefore(LocalDate.now())) {
			throw new Store.Fail("入住、离店日期有误");
		}
		if (free(h, roomCode, in, off) < count) {
			throw new Store.Fail("该房型已满房，请选择其他房型或日期");
		}
		return room(h, roomCode);
	}

	private JsonArray page(List<JsonObject> all, int index, int size) {
		JsonArray a = new JsonArray();
		for (int i = (Math.max(index, 1) - 1) * size; i < all.size() && i < index * size; i++) {
			a.add(s.out(all.get(i)));
		}
		return a;
	}

	private static LocalDate day(String v) {
		try {
			return LocalDate.parse(v == null ? "" : v.trim(), DAY);
		} catch (RuntimeException e) {
			throw new Store.Fail("日期格式有误");
		}
	}

	private static double num(String v) {
		return num(v, 0);
	}

	private static double num(String v, double dflt) {
		try {
			return Double.parseDouble(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
