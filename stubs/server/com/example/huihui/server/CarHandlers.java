package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/** 小红马：车品牌车型、会员的车辆（添加、列表、默认车）、加油/保养/维修补助的申请与记录 */
class CarHandlers {
	private final Store s;

	CarHandlers(Store s) {
		this.s = s;
	}

	void register(Map<String, HuiServer.Handler> r) {
		r.put("/RedHorse/GetCarModel.ashx", this::models);
		r.put("/RedHorse/AddMyCarInfo.ashx", this::addCar);
		r.put("/Service/MyCarInfoList.ashx", this::cars);
		r.put("/RedHorse/MyCarInfoList.ashx", this::cars);
		r.put("/Service/SetDefaultCar.ashx", this::setDefault);
		r.put("/RedHorse/ApplySubsidy.ashx", this::apply);
		r.put("/RedHorse/FuelList.ashx", p -> subsidies(p, "0"));
		r.put("/RedHorse/MaintainList.ashx", p -> subsidies(p, "1", "2"));
	}

	/** Level（0 品牌，1 车型）, CheID（上级）→ ListTwo[{CheID, Name, ImageSrc, ParentID}] */
	private JsonObject models(Map<String, String> p) {
		String parent = "1".equals(p.get("Level")) ? p.getOrDefault("CheID", "") : "0";
		JsonArray list = new JsonArray();
		for (JsonElement e : s.list("carModels")) {
			if (Store.str(e.getAsJsonObject(), "ParentID").equals(parent)) {
				list.add(s.out(e));
			}
		}
		if (list.size() == 0) {
			throw new Store.Fail("没有找到车型");
		}
		JsonObject out = Store.ok();
		out.add("ListTwo", list);
		return out;
	}

	/** MemberId, CheID（车型）, BrandName, CarImg, CarNo, VIN, BuyCarTime, BuyCarPayment, Mileage → 新车待审核，没有车时设为默认 */
	private JsonObject addCar(Map<String, String> p) {
		String memberId = p.get("MemberId");
		s.member(memberId);
		JsonObject model = s.find("carModels", "CheID", p.getOrDefault("CheID", ""));
		if (model == null || Store.str(model, "ParentID").equals("0")) {
			throw new Store.Fail("请选择车辆品牌");
		}
		String no = p.getOrDefault("CarNo", "").trim().toUpperCase();
		if (no.isEmpty() || p.getOrDefault("VIN", "").trim().isEmpty()) {
			throw new Store.Fail("请填写车牌号和车架号");
		}
		if (s.find("cars", "carNo", no) != null) {
			throw new Store.Fail("该车牌号已登记");
		}
		JsonObject car = new JsonObject();
		car.addProperty("ID", String.valueOf(5000 + s.list("cars").size() + 1));
		car.addProperty("MemberId", memberId);
		car.addProperty("CheID", Store.str(model, "CheID"));
		car.addProperty("BrandName", p.getOrDefault("BrandName", ""));
		car.addProperty("CarImg", p.getOrDefault("CarImg", ""));
		car.addProperty("carNo", no);
		car.addProperty("VIN", p.get("VIN").trim());
		car.addProperty("BuyCarTime", p.getOrDefault("BuyCarTime", ""));
		car.addProperty("BuyCarPayment", p.getOrDefault("BuyCarPayment", ""));
		car.addProperty("Mileage", p.getOrDefault("Mileage", ""));
		car.addProperty("CarStatus", "审核中");
		car.addProperty("DefaultCar", mine(memberId).size() == 0 ? "1" : "0");
		s.list("cars").add(car);
		JsonObject out = Store.ok();
		out.addProperty("msg", "添加成功，请等待审核");
		return out;
	}

	private JsonArray mine(String memberId) {
		JsonArray a = new JsonArray();
		for (JsonElement e : s.list("cars")) {
			if (Store.str(e.getAsJsonObject(), "MemberId").equals(memberId)) {
				a.add(e);
			}
		}
		return a;
	}

	private JsonObject myCar(String memberId, String id) {
		JsonObject car = s.find("cars", "ID", id == null ? "" : id);
		if (car == null || !Store.str(car, "MemberId").equals(memberId)) {
			throw new Store.Fail("车辆不存在");
		}
		return car;
	}

	/** MemberId → listCar[{ID, BrandName, CarImg, carNo, CarStatus, DefaultCar}] */
	private JsonObject cars(Map<String, String> p) {
		s.member(p.get("MemberId"));
		JsonObject out = Store.ok();
		out.add("listCar", s.out(mine(p.get("MemberId"))));
		return out;
	}

	/** MemberId, ID → 该车设为默认，其余取消 */
	private JsonObject setDefault(Map<String, String> p) {
		JsonObject car = myCar(p.get("MemberId"), p.get("ID"));
		for (JsonElement e : mine(p.get("MemberId"))) {
			e.getAsJsonObject().addProperty("DefaultCar", e == car ? "1" : "0");
		}
		return Store.ok();
	}

	/** MemberId, CarID, Type（0 加油，1 保养，2 维修）, Amount, TypeName（服务项目）→ 记一条待审核的补助申请；车辆须已审核通过 */
	private JsonObject apply(Map<String, String> p) {
		String memberId = p.get("MemberId");
		JsonObject car = myCar(memberId, p.get("CarID"));
		if (!Store.str(car, "CarStatus").equals("已通过")) {
			throw new Store.Fail("车辆审核通过后才能申请补助");
		}
		String type = p.getOrDefault("Type", "");
		if (!type.matches("[012]")) {
			throw new Store.Fail("补助类型不正确");
		}
		double amount;
		try {
			amount = Double.parseDouble(p.getOrDefault("Amount", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			throw new Store.Fail("请输入消费金额");
		}
		String item = p.getOrDefault("TypeName", "").trim();
		if (!type.equals("0") && item.isEmpty()) {
			throw new Store.Fail("请输入服务项目");
		}
		JsonObject a = new JsonObject();
		a.addProperty("ID", String.valueOf(6000 + s.list("subsidies").size() + 1));
		a.addProperty("MemberId", memberId);
		a.addProperty("CarID", Store.str(car, "ID"));
		a.addProperty("Type", type);
		a.addProperty("TypeName", item);
		a.addProperty("Amount", String.format("%.2f", amount));
		a.addProperty("State", "审核中");
		a.addProperty("ApplyTime", Store.now());
		s.list("subsidies").add(a);
		JsonObject out = Store.ok();
		out.addProperty("msg", "申请已提交，请等待审核");
		return out;
	}

	/** MemberId, ID（车辆）→ listFule：这辆车给定类型的补助，新的在前 */
	private JsonObject subsidies(Map<String, String> p, String... types) {
		JsonObject car = myCar(p.get("MemberId"), p.get("ID"));
		JsonArray all = s.list("subsidies"), list = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject a = all.get(i).getAsJsonObject();
			if (Store.str(a, "CarID").equals(Store.str(car, "ID")) && Arrays.asList(types).contains(Store.str(a, "Type"))) {
				list.add(s.out(a));
			}
		}
		JsonObject out = Store.ok();
		out.add("listFule", list);
		return out;
	}
}
