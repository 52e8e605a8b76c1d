// Stand-in for the WeChat SDK's WXMediaMessage: a shared item with title and thumbnail.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
