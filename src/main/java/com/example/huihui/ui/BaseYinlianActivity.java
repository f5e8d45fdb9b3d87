package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 银联支付界面的基类：拿到交易流水号(tn)后启动银联插件，并提示支付结果
 */
public abstract class BaseYinlianActivity extends BaseActivity {
	// "00" 正式环境，"01" 测试环境
	private static final String MODE = "00";

	public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

	protected void load(String tn) {
		doStartUnionPayPlugin(this, tn, MODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.getExtras() == null) {
			return;
		}
		String result = data.getExtras().getString("pay_result");
		if ("success".equalsIgnoreCase(result)) {
			showLongToast("支付成功");
		} else if ("fail".equalsIgnoreCase(result)) {
			showLongToast("支付失败");
		} else if ("cancel".equalsIgnoreCase(result)) {
			showLongToast("您取消了支付");
		}
	}
}
