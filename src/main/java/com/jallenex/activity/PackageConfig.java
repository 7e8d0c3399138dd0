/*
 * Holds constants read across the app: the package name, the platform tag sent with requests, the
 * server time offset, the share picture address and the text typeface.
 */
package com.jallenex.activity;

import com.jallenex.net.UrlConfig;

/**
 * Build-wide settings of the app package.
 */
public class PackageConfig {

	public static final String PackageName = "com.jallenex";

	/** Sent as "suc" (the source platform) with every request. */
	public static final String Sourcce = "android";

	/** Server times are ms since 2014-01-01 00:00 +08:00; add this to get epoch ms. */
	public static final long timestamp = 1388505600000L;

	/** Picture shown with invitations shared to other apps (a URL). */
	public static String ShareLogo = UrlConfig.HOST + "images/share_logo.png";

	/** Font of the text drawn on posters and picture labels. */
	public static android.graphics.Typeface Typeface = android.graphics.Typeface.DEFAULT;
}
