package com.example.huihui.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.example.huihui.ui.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：向微信统一下单接口提交订单(金额以分计)，拿到 prepay_id 后签名生成 PayReq 调起微信，
 * 支付结果由 wxapi.WXPayEntryActivity 接收。
 */
public class WeixinPayUtil {
	private static final String TAG = "WeixinPayUtil";
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_WX_MCH_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	private Activity activity;
	private String totalFee;
	private String orderId;
	private String notifyUrl;
	private String body;
	private IWXAPI api;

	public WeixinPayUtil(Activity activity, String totalFee, String orderId, String notifyUrl, String body) {
		this.activity = activity;
		this.totalFee = totalFee;
		this.orderId = orderId;
		this.notifyUrl = notifyUrl;
		this.body = body;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
	}

	/** 下单并调起微信支付 */
	public void loadData() {
		new PrepayTask().execute();
	}

	/** 微信签名：参数按名排序拼成 k=v&...&key=API_KEY 后取 MD5 大写 */
	private static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return MD5.encode(sb.toString()).toUpperCase();
	}

	private class PrepayTask extends AsyncTask<Void, Integer, String> {
		private String nonceStr = UUID.randomUUID().toString().replace("-", "");

		@Override
		protected void onPreExecute() {
			AlertDialogUtil.showAlertDialog(activity, activity.getString(R.string.message_title_tip),
					activity.getString(R.string.message_wait_load_weixin));
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> order = new TreeMap<String, String>();
			order.put("appid", APP_ID);
			order.put("mch_id", MCH_ID);
			order.put("nonce_str", nonceStr);
			order.put("body", body);
			order.put("out_trade_no", orderId);
			order.put("total_fee", totalFee);
			order.put("spbill_create_ip", "127.0.0.1");
			order.put("notify_url", notifyUrl);
			order.put("trade_type", "APP");
			order.put("sign", sign(order));
			StringBuilder xml = new StringBuilder("<xml>");
			for (Map.Entry<String, String> e : order.entrySet()) {
				xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
						.append("]]></").append(e.getKey()).append('>');
			}
			xml.append("</xml>");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
				conn.setDoOutput(true);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				OutputStream out = conn.getOutputStream();
				out.write(xml.toString().getBytes("UTF-8"));
				out.close();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;) {
					result.write(buf, 0, n);
				}
				in.close();
				conn.disconnect();
				Matcher m = Pattern.compile("<prepay_id>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</prepay_id>")
						.matcher(result.toString("UTF-8"));
				return m.find() ? m.group(1) : null;
			} catch (Exception e) {
				Log.e(TAG, "微信下单失败", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String prepayId) {
			AlertDialogUtil.dismissAlertDialog(activity);
			if (prepayId == null) {
				ToastUtil.showLongToast(activity, "微信支付下单失败");
				return;
			}
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.partnerId = MCH_ID;
			req.prepayId = prepayId;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = nonceStr;
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			Map<String, String> signParams = new TreeMap<String, String>();
			signParams.put("appid", req.appId);
			signParams.put("noncestr", req.nonceStr);
			signParams.put("package", req.packageValue);
			signParams.put("partnerid", req.partnerId);
			signParams.put("prepayid", req.prepayId);
			signParams.put("timestamp", req.timeStamp);
			req.sign = sign(signParams);
			api.registerApp(APP_ID);
			api.sendReq(req);
		}
	}
}
