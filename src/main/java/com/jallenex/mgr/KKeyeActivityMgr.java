package com.jallenex.mgr;

import android.app.Activity;

import com.jallenex.activity.HomeActivity;
import com.jallenex.activity.XiuGouHomeActivity;
import com.jallenex.activity.XiuGouQiangActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理：界面创建时 pushActivity，销毁时 popActivity，按创建顺序保存。
 * 秀圈主界面(HomeActivity)、秀购主界面(XiuGouHomeActivity)是 XiuGouActivity 里的TAB页，
 * 回到它们时只关闭它们上面的独立界面。
 */
public class KKeyeActivityMgr {

	private static KKeyeActivityMgr instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();

	private KKeyeActivityMgr() {
	}

	public static synchronized KKeyeActivityMgr getInstance() {
		if (instance == null) {
			instance = new KKeyeActivityMgr();
		}
		return instance;
	}

	/** 界面创建时入栈 */
	public void pushActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 界面销毁时出栈 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	private Activity find(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity ac = activityStack.get(i);
			if (ac.getClass() == cls && !ac.isFinishing()) {
				return ac;
			}
		}
		return null;
	}

	/** 秀圈主界面，没有返回 null */
	public Activity GetHome() {
		return find(HomeActivity.class);
	}

	/** 秀购主界面，没有返回 null */
	public Activity GetGouHome() {
		return find(XiuGouHomeActivity.class);
	}

	/** 抢购界面，没有返回 null */
	public Activity GetGouQiang() {
		return find(XiuGouQiangActivity.class);
	}

	/**
	 * 关闭 target 上面的独立界面（不是TAB页的界面）。target 为 null 时关闭全部独立界面。
	 */
	private void finishAbove(Activity target) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity ac = activityStack.get(i);
			if (ac == target) {
				break;
			}
			if (ac.getParent() == null && !ac.isFinishing()) {
				ac.finish();
			}
		}
	}

	/** 回到秀圈主界面；没有主界面时关闭全部独立界面，由调用者重新打开主界面 */
	public void goHome() {
		finishAbove(GetHome());
	}

	/** 回到秀圈主界面；没有主界面时什么也不做 */
	public void backHome() {
		Activity home = GetHome();
		if (home != null) {
			finishAbove(home);
		}
	}

	/** 回到秀购主界面；没有时关闭全部独立界面，由调用者重新打开 */
	public void goGouHome() {
		finishAbove(GetGouHome());
	}

	/** 回到抢购界面 */
	public void goGouQiang() {
		Activity qiang = GetGouQiang();
		if (qiang != null) {
			finishAbove(qiang);
		}
	}

	/**
	 * 当前界面的上一个界面名，相对包名，例如 "activity.PayMentActivity"；没有时返回 null。
	 */
	public String getActivityName() {
		if (activityStack.size() < 2) {
			return null;
		}
		return activityStack.get(activityStack.size() - 2).getLocalClassName();
	}

	/** 退出登录：关闭全部界面 */
	public void exitlogin() {
		finishAll();
	}

	/** 退出程序：关闭全部界面 */
	public void errorExit() {
		finishAll();
	}

	private void finishAll() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity ac = activityStack.get(i);
			if (!ac.isFinishing()) {
				ac.finish();
			}
		}
	}
}
