/*
 * Every screen adds itself to the activity stack when created and removes itself when destroyed,
 * and reports resume and pause to the analytics agent, so subclasses must call super in these
 * callbacks. The loading dialog is one static slot shared by all screens: showing a new one
 * dismisses whatever was showing, whichever screen opened it.
 */
package com.jallenex.bases;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jallenex.R;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有界面的基类: support-v4 的 FragmentActivity (界面用 getSupportFragmentManager() 弹对话框),
 * 进出界面栈 KKeyeActivityMgr, 公用的载入对话框和沉浸式状态栏
 */
public class BaseActivity extends FragmentActivity {

	/** 配置 (字段初始化时就可用) */
	protected KKeyeKeyConfig SysPreferences = KKeyeKeyConfig.getInstance();

	protected Activity mContext;

	/**
	 * Static and shared by every screen, so at most one loading dialog exists at a time.
	 */
	private static CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Paired with popActivity in onDestroy; a subclass that skips super.onCreate stays out of
		// the stack.
		KKeyeActivityMgr.getInstance().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack no longer lists this screen while it tears
		// down.
		KKeyeActivityMgr.getInstance().popActivity(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// Unchecked cast: T is inferred from the assignment target, and a wrong type fails with
		// ClassCastException at the caller.
		return (T) findViewById(id);
	}

	public View inflateView(int layout) {
		// With no parent, the layout_ attributes of the root are not applied until the view is
		// added somewhere.
		return LayoutInflater.from(this).inflate(layout, null);
	}

	/**
	 * 收起软键盘
	 */
	protected void hideSoftKeyboard(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A view that is not yet attached has a null token, and then nothing happens.
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	protected void hideSoftKeyboard(View view) {
		hideSoftKeyboard(view.getWindowToken());
	}

	/**
	 * 弹出软键盘
	 */
	protected void showSoftKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 切换软键盘
	 */
	protected void toggleSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示载入对话框
	 */
	public static void showDialog(Context context) {
		showDialog(context, "载入中");
	}

	public static void showDialog(Context context, String msg) {
		// Dismisses any dialog already showing, so repeated calls never stack dialogs.
		cancleDialog();
		dialog = new CustomProgressDialog(context, msg);
		dialog.show();
	}

	/**
	 * 取消载入对话框
	 */
	public static void cancleDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * 沉浸式状态栏: 布局顶部的 titlestatus 撑出状态栏的高度
	 */
	protected void resetStatusBar() {
		View title = findViewById(R.id.titlestatus);
		// The spacer is sized only when the layout has titlestatus and
		// Utils.handleTranslucentStatus returns true; otherwise the view keeps its layout values.
		if (title != null && Utils.handleTranslucentStatus(this, false, 0)) {
			ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			title.setLayoutParams(layoutParams);
			title.setVisibility(View.VISIBLE);
		}
	}
}
