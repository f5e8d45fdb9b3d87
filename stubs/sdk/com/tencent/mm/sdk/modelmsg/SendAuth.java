// Stand-in for the messenger SDK's sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
