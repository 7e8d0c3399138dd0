/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (not served). There is no
 * update service here: the calls do nothing and the listener is never called.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
