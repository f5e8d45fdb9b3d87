package com.example.huihui.util;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付：把订单(金额以分计)签名生成 PayReq 交给微信客户端，
 * 支付结果由 wxapi.WXPayEntryActivity 接收；调不起微信时提示。
 */
public class WeixinPayUtil {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_WX_MCH_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";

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

	/** 生成支付请求并调起微信支付 */
	public void loadData() {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = orderId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("body", body);
		params.put("noncestr", req.nonceStr);
		params.put("notify_url", notifyUrl);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		params.put("total_fee", totalFee);
		req.sign = sign(params);
		if (!api.registerApp(APP_ID) || !api.sendReq(req)) {
			ToastUtil.showLongToast(activity, "无法调起微信支付，请确认已安装微信");
		}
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
}
