package com.example.huihui.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务端的内存数据：启动时从同目录的 seed.json 读入，之后由各接口读写。
 * 数据里以 "/" 开头的地址（图片、链接）指回本服务，发出前补上本服务的地址。
 */
public class Store {
	/** 接口答不了时抛出，服务端以应用的错误格式 {"status":false,"msg":…} 回答 */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	public final JsonObject root;
	/** 上传的图片，按它的 /img/ 地址存放；服务端在这个地址回它的字节 */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final String base;

	Store(String base) throws Exception {
		this.base = base;
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	JsonArray list(String name) {
		return root.getAsJsonArray(name);
	}

	JsonObject obj(String name) {
		return root.getAsJsonObject(name);
	}

	/** 某客户端类型登记的最新版本；测试改它的 versionNumber 就能让应用看到新版本 */
	public JsonObject version(String versionType) {
		JsonObject v = obj("appsVersion").getAsJsonObject(versionType == null ? "" : versionType);
		if (v == null) {
			throw new Fail("未知的客户端类型");
		}
		return v;
	}

	/** 列表里 field 等于 value 的第一项，没有时为 null */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject member(String memberId) {
		JsonObject m = memberId == null || memberId.isEmpty() ? null : find("members", "memberId", memberId);
		if (m == null) {
			throw new Fail("会员不存在，请重新登录");
		}
		return m;
	}

	/** 会员的收货地址，默认的在前 */
	JsonArray addresses(JsonObject m) {
		JsonArray list = new JsonArray();
		for (String def : new String[] { "1", "0" }) {
			for (JsonElement e : list("menuAddresses")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "MemberID").equals(str(m, "memberId")) && str(a, "IsDefault").equals(def)) {
					list.add(out(a));
				}
			}
		}
		return list;
	}

	/** 会员的默认收货地址，没有时为空 */
	JsonArray defaultAddress(JsonObject m) {
		JsonArray all = addresses(m), def = new JsonArray();
		if (!all.isEmpty() && str(all.get(0).getAsJsonObject(), "IsDefault").equals("1")) {
			def.add(all.get(0));
		}
		return def;
	}

	/** 上传的文件（字节在 ISO-8859-1 字符串里）存在以 name 起头的新 /img/ 地址下，每次上传一个新地址；答这个地址 */
	String keep(String name, String file) {
		String path = "/img/" + name + "-" + System.nanoTime() + ".jpg";
		images.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
		return path;
	}

	/** 以 "/" 开头的地址补上本服务的地址 */
	String url(String v) {
		return v.startsWith("/") ? base + v : v;
	}

	/** 深拷贝一份数据准备发出，其中的地址都补全 */
	JsonElement out(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				o.add(en.getKey(), out(en.getValue()));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(out(x));
			}
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			return new JsonPrimitive(url(e.getAsString()));
		}
		return e.deepCopy();
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 返利记录已领占总额的比例 */
	static String rebateProgress(JsonObject o) {
		return String.valueOf(Double.parseDouble(str(o, "GetAccount")) / Double.parseDouble(str(o, "Allaccount")));
	}

	static boolean has(JsonArray a, String v) {
		return a.contains(new JsonPrimitive(v));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		o.addProperty("msg", "成功");
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", false);
		o.addProperty("msg", msg);
		return o;
	}

	/** 支付宝下单的回答：订单信息交给应用，付款结果由支付服务给出 */
	static JsonObject alipayOrder(JsonObject order) {
		JsonObject out = ok();
		out.addProperty("msg", "out_trade_no=" + str(order, "orderNumber") + "&subject=" + str(order, "orderSubject")
				+ "&total_amount=" + str(order, "orderPrice"));
		return out;
	}

	/** 微信下单的回答：预支付参数 strJson */
	static JsonObject weChatOrder(JsonObject order) {
		JsonObject j = new JsonObject();
		j.addProperty("appId", "YOUR_WECHAT_APP_ID");
		j.addProperty("paternerId", "YOUR_PARTNER_ID");
		j.addProperty("prepayId", "wx" + str(order, "orderNumber"));
		j.addProperty("nonceStr", Integer.toHexString(str(order, "orderNumber").hashCode()));
		j.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		j.addProperty("package", "Sign=WXPay");
		j.addProperty("sign", Integer.toHexString(j.toString().hashCode()).toUpperCase());
		JsonObject out = ok();
		out.add("strJson", j);
		return out;
	}
}
