/*
 * init must run once, early, to capture the previous default handler and install this one. On a
 * crash, uncaughtException records the stack trace in KKeyeKeyConfig under BUGCRASH, then passes
 * the exception on to the captured handler.
 */
package com.jallenex.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

// 未捕获异常：把异常信息存入配置"Crash"，再交给系统默认处理
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The current default is read before it is replaced; without it the crash could not be
		// passed on.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Errors while saving are swallowed so the crash still reaches the previous handler.
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			KKeyeKeyConfig.getInstance().putString(KKeyeKeyConfig.BUGCRASH, sw.toString());
		} catch (Exception e) {
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
