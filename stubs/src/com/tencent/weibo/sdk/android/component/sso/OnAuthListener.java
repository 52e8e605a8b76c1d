// Stand-in for the Tencent Weibo SDK's sign-in callback.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int code, String msg);

	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();
}
