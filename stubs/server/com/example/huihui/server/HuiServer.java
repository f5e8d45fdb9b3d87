package com.example.huihui.server;

import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * 应用服务端的替身：在 127.0.0.1 上按路径把请求分派给各接口，收表单字段（或查询串），回 JSON。
 * 应用的 HttpUtils 在设置了 huihui.server 时把 203.0.113.x:801N 和 api.dianping.com 的地址都改到这里，路径和查询串不变。
 */
public class HuiServer {
	interface Handler {
		JsonObject handle(Map<String, String> p);
	}

	/** 图片地址都指回本服务：上传过的回它的字节，其余回一张浅灰色的 PNG */
	private static final byte[] PNG = png(64, 64, 0xDDDDDD);

	public final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();

	private HuiServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store(baseUrl());
		new AccountHandlers(store).register(routes);
		new RegisterHandlers(store).register(routes);
		new FriendHandlers(store).register(routes);
		new HomeHandlers(store).register(routes);
		new GameHandlers(store).register(routes);
		new CarHandlers(store).register(routes);
		new ShopHandlers(store).register(routes);
		new TravelHandlers(store).register(routes);
		new TripHandlers(store).register(routes);
		new MenuHandlers(store).register(routes);
		new MenuManageHandlers(store).register(routes);
		new CardHandlers(store).register(routes);
		new DynamicHandlers(store).register(routes);
		new WalletHandlers(store).register(routes);
		new VipHandlers(store).register(routes); // 在 Shop、Wallet 之后：借用它们的订单列表与收支明细
		new PageHandlers(store).register(routes);
		new MerchantHandlers(store).register(routes);
		new HorseHandlers(store).register(routes);
		new SecurityHandlers(store).register(routes);
		new MarketHandlers(store).register(routes);
		new PayHandlers(store).register(routes);
		// 聊天服务器的替身（com.easemob）里的群也从这份数据来
		for (JsonElement e : store.list("chatGroups")) {
			JsonObject g = e.getAsJsonObject();
			List<String> members = new ArrayList<>();
			g.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
			EMGroupManager.getInstance().seedGroup(Store.str(g, "id"), Store.str(g, "name"), Store.str(g, "owner"), members);
		}
		http.createContext("/", this::serve);
		http.start();
	}

	/** 在空闲端口上启动，供测试和启动命令使用 */
	public static HuiServer start() throws Exception {
		return new HuiServer(0);
	}

	public static void main(String[] args) throws Exception {
		HuiServer s = new HuiServer(args.length > 0 ? Integer.parseInt(args[0]) : 18010);
		System.out.println("huihui.server=" + s.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] body;
		if (path.startsWith("/img/")) {
			body = store.images.getOrDefault(path, PNG);
			type = body.length > 0 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg"; // 上传的是原图（PNG 或 JPEG）或应用存成的 JPEG
		} else {
			Handler h = routes.get(path);
			JsonObject out;
			if (h == null) {
				code = 404;
				out = Store.fail("接口不存在：" + path);
			} else {
				try {
					out = h.handle(fields(ex));
				} catch (Store.Fail f) {
					out = Store.fail(f.getMessage());
				} catch (RuntimeException e) {
					code = 500;
					out = Store.fail("服务器内部错误：" + e);
				}
			}
			body = out.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** 查询串和表单体（UTF-8，application/x-www-form-urlencoded 或 multipart/form-data）里的字段 */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		// 字段名不分大小写，同原服务端（应用对同一字段时写 memberid、时写 memberId）
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] raw = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(p, raw, type.substring(type.indexOf("boundary=") + 9));
			raw = new byte[0];
		}
		String body = new String(raw, StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null) {
				continue;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty()) {
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	/** multipart/form-data 的各段：普通字段按 UTF-8 读，文件段的字节原样放进 ISO-8859-1 字符串 */
	private static void multipart(Map<String, String> p, byte[] raw, String boundary) {
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split("(^|\r\n)--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
			if (head >= 0 && m.find() && m.start() < head) {
				String v = part.substring(head + 4);
				p.put(m.group(1), part.substring(0, head).contains("filename=") ? v
						: new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** 单色 RGB 的 PNG：IHDR、一块 IDAT、IEND */
	private static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * w);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		z = Arrays.copyOf(z, d.deflate(z));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
