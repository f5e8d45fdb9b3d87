package com.example.huihui.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpUtils {
	private static final String BOUNDARY = "----huihuiFormBoundary7MA4YWxk";

	/**
	 * 以UTF-8表单提交参数，返回响应内容
	 */
	public static String postByHttpClient(Context context, String url, NameValuePair... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		} finally {
			out.close();
		}
		return read(conn);
	}

	/**
	 * 带文件上传的提交（multipart/form-data），files 中每项的 name 为字段名，path 为文件路径
	 */
	public static String postByHttpClient(Context context, String url, List<Map<String, String>> files,
			NameValuePair... params) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		try {
			for (NameValuePair p : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			for (Map<String, String> file : files) {
				File f = new File(file.get("path"));
				if (!f.isFile()) { // 没选图片时（如编辑时没换图）不传这一项
					continue;
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.get("name")
						+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		} finally {
			out.close();
		}
		return read(conn);
	}

	/**
	 * 带文件上传的提交，另加一组参数
	 */
	public static String postByHttpClient(Context context, String url, List<Map<String, String>> files,
			List<NameValuePair> pairs, NameValuePair... params) throws IOException {
		List<NameValuePair> all = new ArrayList<NameValuePair>(pairs);
		for (NameValuePair p : params) {
			all.add(p);
		}
		return postByHttpClient(context, url, files, all.toArray(new NameValuePair[all.size()]));
	}

	/**
	 * 打开URL的输入流，失败时返回null
	 */
	public static InputStream getStreamFromURL(String url) {
		try {
			return new URL(address(url)).openStream();
		} catch (IOException e) {
			return null;
		}
	}

	// 设置了 huihui.server 时，把 203.0.113.x 服务器和点评团购接口 api.dianping.com 的地址换成它（保留路径和参数）
	private static String address(String url) {
		String server = System.getProperty("huihui.server");
		if (server == null) {
			return url;
		}
		return url.replaceFirst("^[A-Za-z]+://(203\\.0\\.113\\.\\d+|api\\.dianping\\.com)(:\\d+)?", server);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return body.toString("UTF-8");
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
