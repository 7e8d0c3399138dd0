/*
 * Android helpers for density conversion and screen sizes, status bar styling, resource and
 * manifest lookups, resolving image URIs to file paths, and checking whether an intent has a
 * handler. Each method stands alone and reads from the Context or Activity passed in.
 */
package com.jallenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.jallenex.R;

public class Utils {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 5px at density 1.5 gives 3.33 + 0.5, truncated to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 状态栏高度
	public static int getStatusBarHeight(Context context) {
		// Looks up the system dimen by name and returns 0 when the platform has none.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	// 沉浸式状态栏（4.4以上），返回是否设置成功；setColor为true时(5.0以上)把状态栏设为color
	public static boolean handleTranslucentStatus(Activity ac, boolean setColor, int color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		Window window = ac.getWindow();
		// Below KitKat nothing changes and false comes back. With setColor on Lollipop or later,
		// the translucent flag just added is cleared again so the solid color from
		// setStatusBarColor shows. True is returned even when only the translucent flag was set.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (setColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
		return true;
	}

	// 按名字取drawable资源id，没有时返回-1 (JiFenActivity 以 > -1 判断有无)
	public static int getDrawableId(String name) {
		try {
			// Reads the static field of that name on R.drawable by reflection; an unknown name
			// throws and maps to -1.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	// 读取manifest中application的meta-data
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					// Any metadata type is returned through toString, so an integer value comes
					// back as its digits. The result is null when the key is absent or the lookup
					// fails.
					return value.toString();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	// 图片Uri转文件路径，取不到时返回""
	public static String getPicPathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme())) {
			// file URIs already hold the path. Others are queried for the MediaStore DATA column,
			// and a missing row, a null column or a query error gives "".
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				return path == null ? "" : path;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	// 是否有应用能处理该Intent
	public static boolean isIntentSafe(Context context, Intent intent) {
		// An empty list of matching activities means no app can handle the intent.
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}
}
