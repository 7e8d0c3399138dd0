/*
 * Stand-in for com.baidu.android.pushservice.PushConstants of the Baidu push SDK (not served).
 */
package com.baidu.android.pushservice;

/**
 * Holds only the one constant the app reads.
 */
public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
