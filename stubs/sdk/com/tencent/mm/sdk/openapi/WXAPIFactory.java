// Stand-in for the messenger SDK's factory: an API for an app that is not installed (nothing is sent, payment answers unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** 支付结果的类型 */
	private static final int TYPE_PAY = 5;
	/** 用户取消 */
	private static final int ERR_USER_CANCEL = -2;

	private static class Api implements IWXAPI {

		/** 没装客户端：注册不上 */
		public boolean registerApp(String appId) {
			return false;
		}

		/** 没装客户端：登录、分享、支付请求都发不出去 */
		public boolean sendReq(BaseReq req) {
			return false;
		}

		/** 支付回调页被打开时，只能得到“未支付（用户取消）” */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			BaseResp resp = new BaseResp() {
				public int getType() {
					return TYPE_PAY;
				}
			};
			resp.errCode = ERR_USER_CANCEL;
			handler.onResp(resp);
			return true;
		}
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}
}
