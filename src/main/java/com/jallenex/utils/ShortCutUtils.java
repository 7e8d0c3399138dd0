/*
 * Broadcasts the launcher's install-shortcut action with the app name, the launcher icon, and an
 * intent that opens SplashActivity as a main launcher entry.
 */
package com.jallenex.utils;

import android.app.Activity;
import android.content.Intent;

import com.jallenex.R;
import com.jallenex.activity.SplashActivity;

// 桌面快捷方式
public class ShortCutUtils {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	public static void addShortCut(Activity ac) {
		Intent launch = new Intent(ac, SplashActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ac.getString(R.string.app_name));
		// duplicate false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(ac, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		ac.sendBroadcast(shortcut);
	}
}
