/*
 * Takes a one-time position from the fix the network provider last cached, without asking for
 * location updates. Constructing the object does all the work, and the object keeps no state
 * afterwards. The stored pair is written only when a fix exists, so an older pair stays in place
 * otherwise.
 */
package com.jallenex.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;

/**
 * Network location. Constructing it reads the device's last known network location and stores
 * latitude and longitude as strings under KEY_LAT and KEY_LNG, where Http.uploadshowinfo reads
 * them. With no location service, no network provider, no permission or no fix, nothing is stored.
 */
public class NetLocationAmap {

    private static final String TAG = "NetLocationAmap";

    public NetLocationAmap(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            // Returns a cached fix and may be null; no new fix is requested, so the stored pair
            // can be stale.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
                sp.putString(KKeyeKeyConfig.KEY_LAT, String.valueOf(location.getLatitude()));
                sp.putString(KKeyeKeyConfig.KEY_LNG, String.valueOf(location.getLongitude()));
            }
        } catch (SecurityException e) {
            LogDebugUtil.i(TAG, "no location permission");
        } catch (IllegalArgumentException e) {
            LogDebugUtil.i(TAG, "no network location provider");
        }
    }
}
