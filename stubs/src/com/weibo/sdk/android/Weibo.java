// Stand-in for the Sina Weibo SDK's Weibo: the app settings handed to SsoHandler.
package com.weibo.sdk.android;

public class Weibo {
	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}
}
