package com.example.huihui.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilsTest {
	private HttpServer server;
	private String base;
	private String seen; // 服务器收到的 方法 路径?参数 类型 正文

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			byte[] reply = "{\"status\":true,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		System.clearProperty("huihui.server");
		server.stop(0);
	}

	@Test
	public void postsUtf8FormToTheServerNamedByTheSetting() throws Exception {
		System.setProperty("huihui.server", base);
		String body = HttpUtils.postByHttpClient(null, "http://203.0.113.5:8010/HuiHuiApple/Login.ashx?v=1",
				new BasicNameValuePair("account", "张三"), new BasicNameValuePair("pwd", "a&b=c d"));
		assertEquals("{\"status\":true,\"msg\":\"成功\"}", body);
		assertEquals("POST /HuiHuiApple/Login.ashx?v=1 application/x-www-form-urlencoded; charset=UTF-8 "
				+ "account=%E5%BC%A0%E4%B8%89&pwd=a%26b%3Dc+d", seen);
	}

	@Test
	public void onlyAddressesOn203_0_113AreRewritten() throws Exception {
		// 非 203.0.113 的地址照原样访问：设置指向一个没人监听的端口也不受影响
		System.setProperty("huihui.server", "http://127.0.0.1:1");
		HttpUtils.postByHttpClient(null, base + "/direct", new BasicNameValuePair("a", "1"));
		assertEquals("POST /direct application/x-www-form-urlencoded; charset=UTF-8 a=1", seen);
		// 203.0.113 的地址换成设置的服务器，路径与参数保留
		System.setProperty("huihui.server", base);
		read(HttpUtils.getStreamFromURL("http://203.0.113.77:8016/pic/1.png?s=2"));
		assertEquals("GET /pic/1.png?s=2 null ", seen);
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
