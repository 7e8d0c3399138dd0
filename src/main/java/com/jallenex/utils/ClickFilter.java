/*
 * Rejects a click that comes less than 500 ms after the last accepted one. Rejected clicks don't
 * reset the timer, and one static timestamp covers all callers.
 */
package com.jallenex.utils;

public class ClickFilter {
	// 最小点击时间间隔
	public static final long INTERVAL = 500;

	// 上一次点击时间
	private static long lastClickTime = 0;

	/**
	 * 是否点击过快
	 * 
	 * @return true - 点击过快，false - 正常点击
	 */
	public static boolean filter() {
		long time = System.currentTimeMillis();

		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
