/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served). Analytics
 * calls do nothing. getConfigParams answers the "online config" setting from this machine instead of
 * Umeng's server: for key K it returns the Java system property "umeng.K" if set, else the
 * environment variable "UMENG_" + K in upper case (e.g. UMENG_HOST for "host"), else "".
 * Setting "host" (-Dumeng.host=<the backend replacement's base URL, ending in '/'>, or UMENG_HOST)
 * is how a run points UrlConfig.HOST at the backend replacement; MainApplication reads it at start.
 */
package com.umeng.analytics;

import java.util.Locale;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		String value = System.getProperty("umeng." + key);
		if (value == null) {
			value = System.getenv("UMENG_" + key.toUpperCase(Locale.US));
		}
		return value == null ? "" : value;
	}
}
