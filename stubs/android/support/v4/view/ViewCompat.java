/*
 * Calls View directly, without the API-level fallbacks that the support library's ViewCompat uses.
 */
package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for android.support.v4.view.ViewCompat, replacing the one in support-v4 r7 (the only
 * support-v4 that Maven Central serves). Etsy's StaggeredGridView (grid library 1.0.5) calls
 * hasTransientState and postOnAnimation, which r7 lacks; r7's own classes call
 * canScrollHorizontally and getOverScrollMode. These are the members called, handed on to View,
 * which has them all on the Android versions the app runs on.
 */
public class ViewCompat {

	public static boolean canScrollHorizontally(View v, int direction) {
		return v.canScrollHorizontally(direction);
	}

	public static int getOverScrollMode(View v) {
		return v.getOverScrollMode();
	}

	public static boolean hasTransientState(View view) {
		return view.hasTransientState();
	}

	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
