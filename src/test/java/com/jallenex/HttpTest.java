/*
 * Calls Http's reply callbacks directly on a live YueDetailActivity and reads the outcome from its
 * error-tip view, so each case shows what the user would see. balanceHistory opens the screen with
 * type 1. errorTip returns the tip text only while the tip is visible. reply wraps a JSON string
 * in HttpJsonResponse. The second test first lets the backend answer a stale token by itself, then
 * feeds code 1001 by hand through the same callback.
 */
package com.jallenex;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParser;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.activity.YueDetailActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Http's reply handling, seen on a real screen (the balance history) and the backend. */
public class HttpTest extends AppTest {

	private static YueDetailActivity balanceHistory() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YueDetailActivity.class);
		intent.putExtra("type", 1);
		return start(YueDetailActivity.class, intent);
	}

	/**
	 * Returns an empty string when the tip is hidden, so an assertion fails instead of matching
	 * old text left in a hidden view.
	 */
	private static String errorTip(YueDetailActivity a) {
		TextView tip = (TextView) a.findViewById(R.id.tv_error_tip);
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	private static HttpJsonResponse reply(String json) {
		return new HttpJsonResponse(JsonParser.parseString(json).getAsJsonObject());
	}

	@Test
	public void aServerErrorReachesOnHttpErrorWithTheServersMessage() {
		loginAs("13700000002", "小钱");
		YueDetailActivity a = balanceHistory();
		new Http(a).getYueDetailCallback("", reply("{\"success\":false,\"errcode\":3001,\"error\":\"服务器忙\"}"),
				new AjaxStatus(200, "OK"));
		assertEquals("服务器忙", errorTip(a));
		// a transport failure has no body: the method name and the status message show
		new Http(a).getYueDetailCallback("", null, new AjaxStatus(500, "Internal Server Error"));
		assertEquals("getYueDetail:Internal Server Error", errorTip(a));
		// the show lists' handlers log the reply first: with no body they still report the failure
		new Http(a).toplistCallback("", null, new AjaxStatus(500, "Internal Server Error"));
		assertEquals("toplist:Internal Server Error", errorTip(a));
		// Server errors and transport failures leave the session signed in; only the codes in the
		// next test clear isLogin.
		assertEquals(true, KKeyeKeyConfig.getInstance().getBoolean("isLogin", false));
	}

	@Test
	public void codes101And1001EndTheSession() {
		loginAs("13700000003", "小钱");
		KKeyeKeyConfig.getInstance().putString("token", "no-longer-valid");
		YueDetailActivity a = balanceHistory();
		// the backend answers a stale token with code 101
		waitFor(() -> !KKeyeKeyConfig.getInstance().getBoolean("isLogin", true));
		assertEquals(RegLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// isLogin is set back to true so the next assertion proves that code 1001 clears it by
		// itself, and not that it stayed cleared from the 101 reply.
		KKeyeKeyConfig.getInstance().putBoolean("isLogin", true);
		new Http(a).getYueDetailCallback("", reply("{\"success\":false,\"errcode\":1001,\"error\":\"token\"}"),
				new AjaxStatus(200, "OK"));
		assertFalse(KKeyeKeyConfig.getInstance().getBoolean("isLogin", true));
		assertEquals(RegLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
