// Stand-in for the Umeng update SDK's UmengUpdateAgent: never finds an update, so the listener is not called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
	}
}
