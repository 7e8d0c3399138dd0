/*
 * Reads the installed package's versionCode through MainApplication, returning 0 if the lookup
 * throws.
 */
package com.jallenex.utils;

import com.jallenex.MainApplication;

public class VersionUtils {

	// 当前应用versionCode，取不到时返回0
	public static int getVersionCode() {
		try {
			MainApplication app = MainApplication.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
