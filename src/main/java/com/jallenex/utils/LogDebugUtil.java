/*
 * Forwards info and error logs to android.util.Log only when BuildConfig.DEBUG is true.
 */
package com.jallenex.utils;

import android.util.Log;

import com.jallenex.BuildConfig;

// 调试日志，只在调试版输出
public class LogDebugUtil {
	private static final boolean DEBUG = BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null msg into the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
