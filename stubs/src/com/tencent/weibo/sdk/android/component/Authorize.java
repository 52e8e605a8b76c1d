// Stand-in for the Tencent Weibo SDK's web sign-in page: stores a fresh token through Util and returns RESULT_OK.
package com.tencent.weibo.sdk.android.component;

import java.util.UUID;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.saveSharePersistent(this, "ACCESS_TOKEN", "tencent-" + UUID.randomUUID());
		Util.saveSharePersistent(this, "EXPIRES_IN", "604800");
		Util.saveSharePersistent(this, "OPEN_ID", UUID.randomUUID().toString().replace("-", ""));
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
		setResult(RESULT_OK);
		finish();
	}
}
