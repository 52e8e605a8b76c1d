/*
 * Persists and checks Sina and Tencent microblog authorization data in shared persistent storage
 * through the SDK Util helpers, with one key set per service. Save methods write the token fields
 * plus the current time, check methods read them back and judge validity, and clear methods
 * overwrite the keys with empty strings. Every public method except getSinaAccessTokenObj
 * serializes on the single static locker, so a save, check or clear never interleaves with
 * another.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Oauth2AccessToken;

public class SocialHelper {
	private static final Object locker = new Object();
	// 新浪微博token，静态复用同一个对象
	private static Oauth2AccessToken accessToken;


	public static boolean checkSinaAuthorizeData(Context context) {
		synchronized (locker) {
			String sinaUserAccessToken = Util.getSharePersistent(context, "SINA_ACCESS_TOKEN");
			String sinaExpiresIn = Util.getSharePersistent(context, "SINA_EXPIRES_IN");
			// Missing keys and keys blanked by the clear methods both read as empty, so either
			// case reports not authorized before any token object is built.
			if (TextUtils.isEmpty(sinaUserAccessToken) || TextUtils.isEmpty(sinaExpiresIn)) {
				return false;
			}
			// Only token and expires-in matter here; the stored SINA_AUTHORIZETIME is not read,
			// and validity comes from the SDK token's isSessionValid.
			Oauth2AccessToken accesstoken = getSinaAccessTokenObj(sinaUserAccessToken, sinaExpiresIn);
			boolean isValid = accesstoken.isSessionValid();
			if (isValid) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean checkTencentAuthorizeData(Context context) {
		synchronized (locker) {
			String tencentUserAccessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
			String tencentExpiresIn = Util.getSharePersistent(context, "EXPIRES_IN");
			String tencentAuthorizeExpiredTime = Util.getSharePersistent(context, "AUTHORIZETIME");
			String tencentOpenId = Util.getSharePersistent(context, "OPEN_ID");
			if (TextUtils.isEmpty(tencentUserAccessToken) || TextUtils.isEmpty(tencentExpiresIn) || TextUtils.isEmpty(tencentAuthorizeExpiredTime) || TextUtils.isEmpty(tencentOpenId)) {
				return false;
			}
			// The result of CommonTools.isTencentAuthorizeExpired for the stored authorize time
			// and expires-in is returned as is.
			boolean isValid = CommonTools.isTencentAuthorizeExpired(context, tencentAuthorizeExpiredTime, tencentExpiresIn);
			if (isValid) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static void clearSinaMicroBlogBindData(Context context) {
		synchronized (locker) {
			Util.saveSharePersistent(context, "SINA_ACCESS_TOKEN", "");
			Util.saveSharePersistent(context, "SINA_USER_NAME", "");
			Util.saveSharePersistent(context, "SINA_EXPIRES_IN", "");
			Util.saveSharePersistent(context, "SINA_AUTHORIZETIME", "");
		}
	}

	public static void clearTencentMicroBlogBindData(Context context) {
		synchronized (locker) {
			// Blanks eight keys, including NAME, NICK, REFRESH_TOKEN and OPEN_KEY, which
			// saveTencentMicroBlogData never writes, so values stored under them by other code are
			// cleared too.
			Util.saveSharePersistent(context, "ACCESS_TOKEN", "");
			Util.saveSharePersistent(context, "OPEN_ID", "");
			Util.saveSharePersistent(context, "EXPIRES_IN", "");
			Util.saveSharePersistent(context, "AUTHORIZETIME", "");
			Util.saveSharePersistent(context, "NAME", "");
			Util.saveSharePersistent(context, "NICK", "");
			Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
			Util.saveSharePersistent(context, "OPEN_KEY", "");
		}
	}

	

	public static Oauth2AccessToken getSinaAccessTokenObj(String token, String expiresIn) {
		// This method takes no lock itself and rewrites the one shared static token in place, so
		// any caller still holding a reference sees the new values.
		if (accessToken == null) {
			accessToken = new Oauth2AccessToken(token, expiresIn);
		} else {
			accessToken.setToken(token);
			accessToken.setExpiresIn(expiresIn);
		}
		return accessToken;
	}

	public static void saveSinaMicroBlogData(Bundle values, Context context) {
		synchronized (locker) {
			Util.saveSharePersistent(context, "SINA_ACCESS_TOKEN", values.getString("access_token"));
			Util.saveSharePersistent(context, "SINA_USER_NAME", values.getString("userName"));
			Util.saveSharePersistent(context, "SINA_EXPIRES_IN", values.getString("expires_in"));
			Util.saveSharePersistent(context, "SINA_AUTHORIZETIME", CommonTools.getCurrentTime4Weibo());
		}
	}

	public static void saveTencentMicroBlogData(WeiboToken token, Context context) {
		synchronized (locker) {
			Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
			// expiresIn is stored as its decimal string, the form checkTencentAuthorizeData reads
			// back.
			Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
			Util.saveSharePersistent(context, "OPEN_ID", token.openID);
			Util.saveSharePersistent(context, "AUTHORIZETIME", CommonTools.getCurrentTime4Weibo());
		}
	}

	

}
