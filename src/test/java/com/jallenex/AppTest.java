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

	protected static Backend backend;

	static {
		try {
			backend = new Backend().start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
	 * once the app is up, so tests begin after that, with the settings read afresh.
	 */
	@Before
	public void appStarted() throws Exception {
		waitFor(() -> !com.jallenex.db.KKeyeKyeConfigDBHelper.getInstance().selectAll().isEmpty());
		Field f = KKeyeKeyConfig.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void pointAtBackend() {
		UrlConfig.HOST = backend.host;
		UrlConfig.GOUHOST = backend.host + "GouServlet";
		UrlConfig.GOU_IMAGE_URL = backend.host + "shop";
		shareAppKeyUtils.CheckValue();
	}

	@After
	public void endProcess() throws Exception {
		newProcess();
	}

	/** Taps the view as a user who paused first (ClickFilter drops taps within 500 ms). */
	protected static void click(android.view.View v) {
		try {
			Field last = com.jallenex.utils.ClickFilter.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Forgets the app's singletons, as when the process ends; the files stay. */
	protected static void newProcess() throws Exception {
		Field last = com.jallenex.utils.ClickFilter.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		com.jallenex.struct.KKeyeConfigList.keylist = new java.util.ArrayList<com.jallenex.struct.KKeyeConfigItem>();
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** A user of the backend, signed in on this device as the login screen leaves it. */
	protected static Backend.Account loginAs(String mobile, String nickname) {
		Backend.Account a = backend.newAccount(mobile, "123456");
		a.nickname = nickname;
		KKeyeKeyConfig c = KKeyeKeyConfig.getInstance();
		c.putBoolean("isLogin", true);
		c.putString("userid", String.valueOf(a.id));
		c.putString("token", a.token);
		c.putString("mobile", mobile);
		c.putString("NICK", nickname);
		c.putInt("showGuide", 1);
		// the settings are written in the background: the sign-in is in place once they are stored
		waitFor(() -> {
			String token = null, userid = null;
			for (com.jallenex.struct.KKeyeConfigItem item : com.jallenex.db.KKeyeKyeConfigDBHelper.getInstance().selectAll()) {
				if ("token".equals(item.getCFIG_MKEY())) token = item.getCFIG_MVAL();
				if ("userid".equals(item.getCFIG_MKEY())) userid = item.getCFIG_MVAL();
			}
			return a.token.equals(token) && String.valueOf(a.id).equals(userid);
		});
		return a;
	}

	/** Lets the main looper and the app's background work run until cond holds (30 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out");
	}

	/** Starts the activity of the intent, as the system would. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen the activity opened last, started as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail(from.getClass().getSimpleName() + " opened no screen");
		}
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
