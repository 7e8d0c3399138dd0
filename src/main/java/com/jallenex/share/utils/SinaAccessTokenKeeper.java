/*
 * Clears every entry in the private preferences file named by PREFERENCES_NAME; nothing here reads
 * from or adds to that file.
 */
package com.jallenex.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Sina Weibo access token in the preferences file "com_weibo_sdk_android".
 */
public class SinaAccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * Removes the stored token (uid, access_token, expires_in and all else in the file).
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        pref.edit().clear().commit();
    }
}
