package com.example.huihui.ui;

import java.util.Map;

/**
 * 支付宝 payV2 的结果：resultStatus 为 9000 表示支付成功，result 为需要验证的同步返回信息。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
