/*
 * The id is a random UUID stored in KKeyeKeyConfig under KEY_UUID; it stays the same until that
 * stored value is cleared. getDeviceInfo joins the model, release and id with commas.
 */
package com.jallenex.utils;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class DeviceUtil {

	// 设备标识：首次生成UUID并存入配置，以后都用它
	public static String getDeviceId(Context context) {
		KKeyeKeyConfig config = KKeyeKeyConfig.getInstance();
		String uuid = config.getString(KKeyeKeyConfig.KEY_UUID, "");
		// The empty default means nothing has been stored yet, so a new id is created and saved.
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			config.putString(KKeyeKeyConfig.KEY_UUID, uuid);
		}
		return uuid;
	}

	// 设备信息：型号、系统版本、设备标识
	public static String getDeviceInfo(Context context) {
		return Build.MODEL + "," + Build.VERSION.RELEASE + "," + getDeviceId(context);
	}
}
