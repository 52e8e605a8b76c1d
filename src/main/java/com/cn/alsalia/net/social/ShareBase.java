/*
 * Abstract base for share targets. It holds the share data and the activity that subclasses read
 * in share(), plus the upload endpoint URLs they send to.
 */
package com.cn.alsalia.net.social;

import android.app.Activity;

import com.cn.alsalia.data.SocialShareData;
import com.cn.alsalia.util.Consts;

public abstract class ShareBase {
	
	protected static final String SINA_CODE_TO_TOKEN_URL = Consts.host("https://api.weibo.com") + "/oauth2/access_token";
	protected static final String SINA_UPLOAD_PIC_URL = Consts.host("https://upload.api.weibo.com") + "/2/statuses/upload.json";
	protected static final String TENCENT_UPLOAD_PIC_URL = Consts.host("https://open.t.qq.com") + "/api/t/add_pic";
	
	protected SocialShareData data;
	protected Activity ac;
	
	protected static final String TENCENT_WEB_BASE_URL = "http://www.sharepage.example/weixin/index.html?url=";
	
	public ShareBase(SocialShareData _data, Activity _ac) {
		data = _data;
		ac = _ac;
	}
	
	public abstract void share();
	
	protected final String buildTransaction(final String type) {
		// Returns the current time in milliseconds, prefixed by type when type is non-null; for
		// example, type "webpage" at time 1000 gives "webpage1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
