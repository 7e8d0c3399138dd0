/*
 * Gives every test an app process of its own, pointed at a backend replacement that runs in this
 * JVM. The static block starts the backend once for the whole run. Before each test, appStarted
 * waits for the app's start-up work to settle and pointAtBackend aims the URL statics at the
 * backend. After each test, endProcess waits for all work to end and wipes the listed statics and
 * singletons. The helpers drive screens through Robolectric's paused main looper and poll a
 * condition until background threads have done their part.
 */
package com.jallenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallenex.net.UrlConfig;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import server.Backend;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend replacement runs in-process on a free port and the app is
 * pointed at it the way a run is (the "host" online-config setting); every test starts from a
 * freshly created app, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	/**
	 * Shared by every test and subclass; it holds the accounts, shop, carts, orders and messages
	 * that tests assert on.
	 */
	protected static Backend backend;

	static {
		try {
			// Port 0 lets the system pick a free port, so runs side by side do not clash; the
			// address chosen is read back from backend.host.
			backend = new Backend().start(0);
		} catch (Exception e) {
			// A backend that cannot start leaves no test able to run, so the class fails to load
			// rather than going on.
			throw new RuntimeException(e);
		}
		// Set before any app code runs, so code that reads this property during start-up already
		// gets the backend's address.
		System.setProperty("umeng.host", backend.host);
	}

	/** The app's singletons: a new process starts without them. */
	private static final String[] SINGLETONS = {
			"com.jallenex.utils.KKeyeKeyConfig", "com.jallenex.bases.DatabaseManager",
			"com.jallenex.mgr.KKeyeActivityMgr", "com.jallenex.im.ImOutputThread",
			"com.jallenex.struct.NearList",
			"com.jallenex.struct.TouXiangList", "com.jallenex.struct.ContentFriendList",
			"com.jallenex.struct.TietuList", "com.jallenex.struct.GpuList",
			"com.jallenex.struct.primsgfirendlist", "com.jallenex.db.BiaoQianDBHelper",
			"com.jallenex.db.PayInfoDBHelper", "com.jallenex.db.HomeItemDBHelper",
			"com.jallenex.db.CommentDBHelper", "com.jallenex.db.KKeyeKyeConfigDBHelper",
			"com.jallenex.db.UserInfoDBHelper", "com.jallenex.db.PriMsgDBHelper",
			"com.jallenex.db.FriendDBHelper", "com.jallenex.db.AddBookDBHelper",
			"com.jallenex.utils.KKeyeSharedPreferences" };

	/**
	 * The app fills its settings table in the background on its first start; a user acts only
	 * once the app is up and its start-up work is done, so tests begin after that, with the
	 * settings read afresh.
	 */
	@Before
	public void appStarted() throws Exception {
		// Ready means three things: no work is in flight, every non-null key in
		// KKeyeConfigList.keylist has a row in the settings table, and the table is not empty.
		waitFor(() -> {
			if (!quiet()) {
				return false;
			}
			java.util.Set<String> stored = new java.util.HashSet<String>();
			for (com.jallenex.struct.KKeyeConfigItem item : com.jallenex.db.KKeyeKyeConfigDBHelper.getInstance().selectAll()) {
				stored.add(item.getCFIG_MKEY());
			}
			// Iterates an array copy of keylist rather than the list itself, while background work
			// may still be touching the list.
			for (com.jallenex.struct.KKeyeConfigItem item : com.jallenex.struct.KKeyeConfigList.keylist.toArray(new com.jallenex.struct.KKeyeConfigItem[0])) {
				if (item != null && !stored.contains(item.getCFIG_MKEY())) {
					return false;
				}
			}
			// With an empty keylist the loop above passes at once, so this keeps the wait going
			// until at least one setting has been stored.
			return !stored.isEmpty();
		});
		// Dropping the cached instance makes the next KKeyeKeyConfig.getInstance() build a new
		// one, which reads the stored settings afresh.
		setStatic(KKeyeKeyConfig.class, "instance", null);
	}

	@Before
	public void pointAtBackend() {
		// UrlConfig fields are static, so each test sets them again after newProcess; the shop
		// base and the image base are both derived from the same host.
		UrlConfig.HOST = backend.host;
		UrlConfig.GOUHOST = backend.host + "GouServlet";
		UrlConfig.GOU_IMAGE_URL = backend.host + "shop";
		shareAppKeyUtils.CheckValue();
	}

	/** The threads that were there when the last test's app had ended. */
	private static java.util.Set<Thread> ended = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());

	@After
	public void endProcess() throws Exception {
		newProcess();
	}

	/**
	 * None of the work this test's app started is going on: no background task or request is
	 * running or waiting, and no thread of its own is at work, for a while on end.
	 */
	protected static boolean quiet() {
		// Three passes 30 ms apart, so quiet holds only if nothing was busy for about 90 ms on
		// end; one busy reading returns false at once.
		for (int i = 0; i < 3; i++) {
			try {
				// Reads the androidquery request executor through reflection, because the field is
				// not public; before any request it may be null, which busy counts as idle.
				Field requests = com.androidquery.callback.AbstractAjaxCallback.class.getDeclaredField("fetchExe");
				requests.setAccessible(true);
				if (busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR) || busy(requests.get(null))) {
					return false;
				}
				// Threads already present at the last snapshot are ignored, and so are the threads
				// that existed when this class was initialized, which include the backend's. A new
				// thread that is only WAITING or TIMED_WAITING is also ignored, so idle pool
				// threads do not hold things up.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t != Thread.currentThread() && !ended.contains(t)
							&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
						return false;
					}
				}
				Thread.sleep(30);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/**
	 * An executor counts as busy while a task runs or one waits in its queue; null is not busy.
	 */
	private static boolean busy(Object executor) {
		java.util.concurrent.ThreadPoolExecutor e = (java.util.concurrent.ThreadPoolExecutor) executor;
		return e != null && (e.getActiveCount() > 0 || !e.getQueue().isEmpty());
	}

	/** Taps the view as a user who paused first. */
	protected static void click(android.view.View v) {
		// The filter is reset first, so two clicks in a row inside one test are not dropped as a
		// double tap.
		paused();
		assertTrue(v.performClick());
		// Runs the work the click posted to the main looper before returning, so callers see its
		// effect on the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's pause before the next tap: ClickFilter drops taps within 500 ms of the last. */
	protected static void paused() {
		try {
			Field last = com.jallenex.utils.ClickFilter.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// Setting the last tap to 0 makes any current time at least 500 ms after it.
			last.setLong(null, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ends the process once the work its app started is done (no reply to its requests then
	 * reaches the next process), and forgets the app's statics; the files stay.
	 */
	protected static void newProcess() throws Exception {
		// Waiting first keeps a reply to this process's requests from landing in the statics of
		// the next one.
		waitFor(AppTest::quiet);
		// The threads alive now belong to the ended process and are left out of every later quiet
		// check.
		ended = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		paused();
		// the screens' and adapters' statics, as their classes start
		Object[][] statics = {
				{ com.jallenex.struct.KKeyeConfigList.class, "keylist", new java.util.ArrayList<Object>() },
				{ com.jallenex.activity.XiuGouActivity.class, "dialog", null },
				{ com.jallenex.activity.XiuGouActivity.class, "tpActivity", 0 },
				{ com.jallenex.activity.XiuGouActivity.class, "url", "" },
				{ com.jallenex.bases.BaseActivity.class, "dialog", null },
				{ com.jallenex.activity.SplashActivity.class, "isInit", false },
				{ com.jallenex.activity.HomeActivity.class, "homeAdapter", null },
				{ com.jallenex.activity.HomeActivity.class, "plView", null },
				{ com.jallenex.activity.HomeActivity.class, "hasPopUpUmengUpdateDialog", false },
				{ com.jallenex.activity.XiuGouHomeActivity.class, "homeAdapter", null },
				{ com.jallenex.activity.PriMsgItemActivity.class, "msgCnt", 0 },
				{ com.jallenex.activity.SelectAddressActivity.class, "adapter", null },
				{ com.jallenex.adapter.SelectAddressAdapter.class, "listViewData", new java.util.ArrayList<Object>() },
				{ com.jallenex.adapter.SelectFriendAdapter.class, "tempData", new java.util.ArrayList<Object>() },
				{ com.jallenex.adapter.PayMentAdapter.class, "payid", 0 },
				{ com.jallenex.adapter.PayMentAdapter.class, "type", 0 },
				{ com.jallenex.adapter.PayMentAdapter.class, "balance", 0.0 },
				{ com.jallenex.adapter.PayMentAdapter.class, "ordermoney", 0.0 } };
		// Each entry puts a field back to the value its class starts with, such as an empty list,
		// null, 0 or false.
		for (Object[] s : statics) {
			setStatic((Class<?>) s[0], (String) s[1], s[2]);
		}
		// Class.forName also initializes a class not loaded yet, so a singleton never used still
		// passes through here without error.
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				// Only a static, non-final field whose type is the class itself is cleared; for
				// KKeyeKeyConfig that is its instance field. Other statics, and the database and
				// preference files, stay.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, so an inherited field name throws
	 * NoSuchFieldException; a boxed value such as 0 or false is unboxed into a primitive field.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A user of the backend, signed in on this device as the login screen leaves it. */
	protected static Backend.Account loginAs(String mobile, String nickname) {
		// Every account made here has the password 123456; the nickname is set on the backend's
		// account object after creation.
		Backend.Account a = backend.newAccount(mobile, "123456");
		a.nickname = nickname;
		signedIn(a);
		return a;
	}

	/** The device signed in as a, as the login screen leaves it. */
	protected static void signedIn(Backend.Account a) {
		// These keys and values are what tests rely on as the signed-in state; showGuide is set to
		// 1 as the login screen leaves it.
		KKeyeKeyConfig c = KKeyeKeyConfig.getInstance();
		c.putBoolean("isLogin", true);
		c.putString("userid", String.valueOf(a.id));
		c.putString("token", a.token);
		c.putString("mobile", a.mobile);
		c.putString("NICK", a.nickname);
		c.putInt("showGuide", 1);
		// the settings are written in the background: the sign-in is in place once they are stored
		waitFor(() -> {
			String token = null, userid = null;
			for (com.jallenex.struct.KKeyeConfigItem item : com.jallenex.db.KKeyeKyeConfigDBHelper.getInstance().selectAll()) {
				if ("token".equals(item.getCFIG_MKEY())) token = item.getCFIG_MVAL();
				if ("userid".equals(item.getCFIG_MKEY())) userid = item.getCFIG_MVAL();
			}
			// Both the token and the user id must be stored with this account's values; a row left
			// over from an earlier sign-in does not pass.
			return a.token.equals(token) && String.valueOf(a.id).equals(userid);
		});
	}

	/** Lets the main looper and the app's background work run until cond holds (30 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		// Deadline of 30 s from now; the condition is checked at least once before it passes,
		// because the loop starts right away.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper first lets posted callbacks, such as replies handed back to
			// the UI, run before cond is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				// The 20 ms pause gives background threads time to work between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without checking cond and without failing.
				return;
			}
		}
		// Reached only when cond never held within 30 s.
		fail("timed out");
	}

	/** Starts the activity of the intent, as the system would. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume to visible; the idle
		// afterwards runs the work those steps posted.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// The default intent names only the class and carries no extras, as a launcher start
		// would.
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen the activity opened last, started as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		// Takes the intent off the shadow's queue, so a second follow sees a different intent or
		// none.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail(from.getClass().getSimpleName() + " opened no screen");
		}
		// The screen's class is looked up by the name in the intent's component and started with
		// that same intent, so its extras reach the new screen.
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
