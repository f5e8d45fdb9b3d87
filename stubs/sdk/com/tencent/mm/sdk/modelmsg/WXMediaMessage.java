// Stand-in for the messenger SDK's shared message: title, description, thumbnail and the web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public final WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
