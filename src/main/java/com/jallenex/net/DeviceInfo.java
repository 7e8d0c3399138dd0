/*
 * Gathers app and device facts such as the app version, device id, last known location, carrier,
 * IMSI, network type, channel meta-data and a stored city. Most getters catch their own failures
 * and return an empty or zero fallback instead of throwing. Most also reach system services
 * through the MainApplication singleton, so they need the application instance to exist first.
 */
package com.jallenex.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jallenex.MainApplication;
import com.jallenex.activity.PackageConfig;
import com.jallenex.utils.DeviceUtil;
import com.jallenex.utils.KKeyeKeyConfig;

public class DeviceInfo {
    public static String osName = "Android";
    /**
     * These static values are read once when the class loads; sourcce is what CustomerHttpClinet
     * sends as suc.
     */
    public static String osVersion = Build.VERSION.RELEASE;
    public static String deviceName = Build.MODEL;
    public static String appName = PackageConfig.PackageName;
    public static String sourcce = PackageConfig.Sourcce;

    /**
     * Returns this package's versionName, which is sent as vc with requests, or "" if the lookup
     * throws.
     */
    public static String getAppVersion() {

        try {
            String pName = MainApplication.getInstance().getPackageName();
            PackageInfo info = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(pName, 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns the version name into a decimal-looking string by dropping its dots and prefixing 0.,
     * so 2.1.3 becomes 0.213. Any failure, a null versionName included, gives 0.00.
     */
    public static String getFloatVersion() {
        String ver = "";
        try {
            String pName = MainApplication.getInstance().getPackageName();
            PackageInfo info = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(pName, 0);
            ver = info.versionName.replace(".", "");
            ver = "0." + ver;
        } catch (Exception e) {
            ver = "0.00";
        }

        return ver;
    }

    public static String getDeviceId() {
        String device = "";
        try {
            device = DeviceUtil.getDeviceId(MainApplication.getInstance());
        } catch (Exception e) {
        }
        return device;
    }

    /**
     * Returns {longitude, latitude}, preferring the last GPS fix and falling back to the network
     * one. If neither exists, the null loc throws before either slot is written, so the result
     * stays {0.0, 0.0}; a missing location permission ends the same way through the catch.
     */
    public static  Double[] getLocation() {
        Double[] location = new Double[2];
        location[0] = 0.0;
        location[1] = 0.0;
        try {
            LocationManager mgr = (LocationManager) MainApplication.getInstance().getSystemService(
                    Context.LOCATION_SERVICE);
            Location loc = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            location[0] = loc.getLongitude();
            location[1] = loc.getLatitude();
        } catch (Exception e) {
        }
        return location;
    }

    public static String getNetworkOperatorName() {
        String operatorString = "";
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            operatorString = tm.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return operatorString;

    }

    public static String getIMSI() {
        String sim_no = "";
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            sim_no = tm.getSubscriberId();
        } catch (Exception e) {
        }
        return sim_no;
    }

    public static String getNetworkType() {
        String networktype = "";
        try {
            ConnectivityManager cwjManager =
                    (ConnectivityManager) MainApplication.getInstance().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            // No active network gives "" rather than a type name such as WIFI or MOBILE.
            networktype = info == null ? "" : info.getTypeName();
        } catch (Exception e) {
        }
        return networktype;
        
    }

    /**
     * Reads the UMENG_CHANNEL meta-data entry. Only NullPointerException is caught, which a null
     * bundle from getMetaData causes, leaving ""; a bundle without the key yields null from
     * Bundle.getString.
     */
    public static String getUmengChannel(Context ctx){
    	String channel = "";
    	try{
    		Bundle metaData = getMetaData(ctx);
    		channel=metaData.getString("UMENG_CHANNEL");
    		Log.i("","UMENG_CHANNEL,"+channel);
    	}catch(NullPointerException e){
    		e.printStackTrace();
    	}
    	
    	return channel;
    }
   
    private static Bundle getMetaData(Context ctx){
    	try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public static String getCityName(){
      // Reads the stored KEY_CITY string, "" when it is unset.
      return KKeyeKeyConfig.getInstance().getString("KEY_CITY", "");
    }
    
}
