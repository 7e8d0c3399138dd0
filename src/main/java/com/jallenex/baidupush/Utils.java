/*
 * Looks up one manifest meta-data entry for the running package and returns any value type in its
 * string form.
 */
package com.jallenex.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers for the push service.
 */
public class Utils {

    /**
     * Reads a meta-data value of the application from the manifest, e.g. "api_key".
     * Returns null when the context is null or the value is not there.
     */
    public static String getMetaValue(Context context, String metaKey) {
        String apiKey = null;
        // Checked first so getPackageManager is never called on a null context, and a null key is
        // never looked up.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                Object value = metaData.get(metaKey);
                if (value != null) {
                    // String.valueOf keeps non-string entries usable; for example, an integer
                    // entry of 12 comes back as "12".
                    apiKey = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no such package: no value
        }
        return apiKey;
    }
}
