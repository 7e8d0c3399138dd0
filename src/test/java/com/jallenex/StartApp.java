/*
 * Runs the app from its launch intent until it settles on a screen. Each activity start is
 * followed by draining the application's queue of started services, and then by popping the
 * activity that screen itself started, so control passes through every screen the app opens
 * unprompted. Every service controller is kept in the shared services list until the end. After
 * the loop, the texts of the last activity are dumped, and then every collected service is
 * destroyed.
 */
package com.jallenex;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend replacement (started by AppTest), then MainApplication
 * and the manifest's launcher activity under Robolectric; the services the app starts run as
 * Android would run them. It follows the screens the app opens by itself and prints the screen in
 * front with the texts it shows, then stops the services as the process ends. Not part of the
 * test run (surefire excludes it; -Dtest=StartApp runs it).
 */
public class StartApp extends AppTest {

	/**
	 * Holds one controller per service start intent, in the order they were drained; start appends
	 * to it through startServices and destroys them all only after the screen is printed.
	 */
	private final java.util.List<org.robolectric.android.controller.ServiceController<? extends Service>> services =
			new java.util.ArrayList<org.robolectric.android.controller.ServiceController<? extends Service>>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== backend: " + backend.host);
		// Services that MainApplication starts are queued before any activity exists, so they are
		// created here ahead of the launcher activity.
		startServices(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		// getNextStartedActivity removes the intent it returns, so the loop ends once the front
		// activity started nothing new and front is the screen left showing.
		while (intent != null) {
			front = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			startServices(app);
			intent = shadowOf(front).getNextStartedActivity();
		}
		System.out.println("== screen: " + front.getClass().getName());
		printTexts(front.getWindow().getDecorView());
		for (org.robolectric.android.controller.ServiceController<? extends Service> s : services) {
			s.destroy();
		}
	}

	private void startServices(Application app) throws Exception {
		Intent s;
		// Each queued intent gets its own freshly built controller, so a service started twice is
		// created twice; startCommand passes flags 0 and start id 1 to every one.
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
			services.add(Robolectric.buildService(cls, s).create().startCommand(0, 1));
			System.out.println("== service: " + cls.getName());
		}
	}

	/**
	 * Walks the view tree depth first and prints each non-empty TextView text with three spaces of
	 * indent. A view that is not VISIBLE is skipped together with its whole subtree, so hidden
	 * children never print.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				System.out.println("   " + t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
