/*
 * Stand-in for com.baidu.android.pushservice.PushManager of the Baidu push SDK (not served). There is
 * no push service here: startWork does nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
