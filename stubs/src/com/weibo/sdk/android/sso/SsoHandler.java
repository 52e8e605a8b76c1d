// Stand-in for the Sina Weibo SDK's SsoHandler: authorize hands a fresh token to the listener at once.
package com.weibo.sdk.android.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		Bundle values = new Bundle();
		values.putString("access_token", "sina-" + UUID.randomUUID());
		values.putString("expires_in", "604800");
		values.putString("userName", "微博用户");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
