/*
 * Wraps Toast.makeText unchanged; callers must still call show() on the returned toast.
 */
package com.jallenex.utils;

import android.content.Context;
import android.widget.Toast;

// 应用内提示
public class JalleNexToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
