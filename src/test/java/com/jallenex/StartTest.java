package com.jallenex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jallenex.activity.FirstStartActivity;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.activity.SplashActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher → guide on a first run, else the login entry or the main screen. */
public class StartTest extends AppTest {

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunShowsGuideWhoseLastPageOpensRegLogin() throws Exception {
		Activity guide = follow(start(SplashActivity.class));
		assertTrue(guide instanceof FirstStartActivity);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		View button = visible(pager, R.id.tv_start);
		button.performClick();
		assertEquals(RegLoginActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void afterTheGuideTheStartOpensRegLoginUnlessLoggedIn() throws Exception {
		KKeyeKeyConfig config = KKeyeKeyConfig.getInstance();
		config.putInt("showGuide", 1);
		assertEquals(RegLoginActivity.class.getName(), next(start(SplashActivity.class)));
		config.putBoolean("isLogin", true);
		assertEquals(XiuGouActivity.class.getName(), next(start(SplashActivity.class)));
	}

	private static View visible(View v, int id) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = visible(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
