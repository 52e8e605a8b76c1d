// Stand-in for the Tencent Weibo SDK's Util: settings in a SharedPreferences file, app keys, Wi-Fi address.
package com.tencent.weibo.sdk.android.api.util;

import java.util.Properties;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class Util {
	private static final String PREFS = "tencent_weibo_sdk";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The app's Tencent keys: APP_KEY (numeric) and APP_KEY_SEC. */
	public static Properties getConfig() {
		Properties p = new Properties();
		p.setProperty("APP_KEY", "801000000");
		p.setProperty("APP_KEY_SEC", "YOUR_TENCENT_APP_SECRET");
		return p;
	}

	/** Dotted IPv4 address on Wi-Fi, 0.0.0.0 when there is none. */
	public static String getLocalIPAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
	}
}
