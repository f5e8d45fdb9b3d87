// Stand-in for the messenger SDK's request base: what the app hands to sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
