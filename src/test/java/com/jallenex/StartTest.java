/*
 * Drives SplashActivity and link intents under Robolectric and checks which activity each one
 * starts next. Login and guide state is set through KKeyeKeyConfig, and the link test waits on
 * backend data for the screens to fill in.
 */
package com.jallenex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallenex.activity.FirstStartActivity;
import com.jallenex.activity.GuanZhuActivity;
import com.jallenex.activity.ProductDetailActivity;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.activity.SplashActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launcher → guide on a first run, else the login entry or the main screen; links in
 * the app's own schemes open their screens.
 */
public class StartTest extends AppTest {

	/**
	 * Pops the next started activity's class name; with none pending, getNextStartedActivity gives
	 * null and the call throws, failing the test.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunShowsGuideWhoseLastPageOpensRegLogin() throws Exception {
		// With no config written yet, the splash counts as a first run and leads to the guide.
		Activity guide = follow(start(SplashActivity.class));
		assertTrue(guide instanceof FirstStartActivity);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages. visible() then finds the first shown tv_start,
		// because the pager can keep neighbouring pages attached and findViewById would take the
		// first match whether shown or not.
		pager.setCurrentItem(3);
		View button = visible(pager, R.id.tv_start);
		button.performClick();
		assertEquals(RegLoginActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void afterTheGuideTheStartOpensRegLoginUnlessLoggedIn() throws Exception {
		KKeyeKeyConfig config = KKeyeKeyConfig.getInstance();
		// showGuide 1 marks the guide as seen. With isLogin unset the splash leads to
		// RegLoginActivity; once isLogin is true, a new splash leads to XiuGouActivity instead.
		config.putInt("showGuide", 1);
		assertEquals(RegLoginActivity.class.getName(), next(start(SplashActivity.class)));
		config.putBoolean("isLogin", true);
		assertEquals(XiuGouActivity.class.getName(), next(start(SplashActivity.class)));
	}

	@Test
	public void linksInTheAppsSchemesOpenTheProductAndTheFollowCard() throws Exception {
		Backend.Account me = loginAs("13600000001", "小林");
		Backend.Account other = backend.newAccount("13600000002", "123456");
		other.nickname = "链接里的人";
		String shop = RuntimeEnvironment.getApplication().getString(R.string.shopscheme);
		Activity product = open(shop + "://?gi=1001&sui=" + me.id);
		assertTrue(product instanceof ProductDetailActivity);
		// The title loads asynchronously, so waitFor polls until the backend's goods 1001 is
		// shown.
		waitFor(() -> "纯棉印花T恤".equals(text(product, R.id.tv_title)));

		String guanzhu = RuntimeEnvironment.getApplication().getString(R.string.showupguanzhu);
		GuanZhuActivity card = (GuanZhuActivity) open(guanzhu + "://?ui=" + other.id);
		waitFor(() -> "链接里的人".equals(text(card, R.id.tv_guanzhu_name)));
		click(card.findViewById(R.id.tv_guanzhu));
		// The tap only counts once the follow from me to other is stored in the backend's social
		// records.
		waitFor(() -> backend.social.find(me.id, other.id) != null);
		// A card opened straight from a link has no screen under it, and the check expects back to
		// lead to the main screen.
		card.onBackPressed();
		assertEquals(XiuGouActivity.class.getName(), next(card));
	}

	/** Opens the link as a browser hands it to the system, which picks the activity. */
	private static Activity open(String link) throws Exception {
		// The browsable category limits resolution to activities that the manifest lets a browser
		// link open, matched by the link's scheme.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		// The intent is made explicit so the activity receives the same component that resolution
		// chose.
		view.setClassName(info.packageName, info.name);
		return start(Class.forName(info.name).asSubclass(Activity.class), view);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first view in depth-first order that has the id and is VISIBLE itself.
	 * Ancestors' visibility is not checked, and it gives null when no such view exists.
	 */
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
