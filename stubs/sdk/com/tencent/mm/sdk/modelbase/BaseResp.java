// Stand-in for the messenger SDK's response base: the outcome code and the kind of request it answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
