/*
 * Lazily created singleton that reads and writes strings in the private SharedPreferences file
 * named by SP_NAME, looked up through MainApplication's instance on every call.
 */
package com.jallenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallenex.MainApplication;

// SharedPreferences "jallenex" 的读写
public class KKeyeSharedPreferences {
	public static final String SP_NAME = "jallenex";
	private static KKeyeSharedPreferences instance;

	public static synchronized KKeyeSharedPreferences getInstance() {
		if (instance == null) {
			instance = new KKeyeSharedPreferences();
		}
		return instance;
	}

	private SharedPreferences getSp() {
		return MainApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return getSp().getString(key, def);
	}

	public void putString(String key, String val) {
		// commit writes to disk synchronously before returning, so a caller on the UI thread waits
		// for it.
		getSp().edit().putString(key, val).commit();
	}
}
