// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: expires_in seconds counted from when it is set.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		setToken(token);
		setExpiresIn(expiresIn);
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresIn(String expiresIn) {
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
