/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Sina Weibo SDK (not served). There is no
 * Weibo sign-in here: the result of a sign-in activity is not used.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
