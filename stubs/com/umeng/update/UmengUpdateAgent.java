/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (not served). There is no
 * update service here, so no newer version is ever offered: update() tells the listener "no
 * update" (UpdateStatus.No), or UpdateStatus.NoneWifi when checks are limited to Wi-Fi and the
 * device is not on Wi-Fi. No dialog is ever shown.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi;
	private static UmengUpdateListener sListener;

	public static void update(Context context) {
		if (sListener == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		// Called at once, inside update(), in this stub; the SDK answers later, after asking its
		// server.
		sListener.onUpdateReturned(sUpdateOnlyWifi && !wifi ? UpdateStatus.NoneWifi : UpdateStatus.No, null);
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
