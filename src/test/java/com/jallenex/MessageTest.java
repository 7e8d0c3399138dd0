/*
 * Exercises private messaging end to end. One backend account is signed in on the app, while other
 * accounts act through call, which posts form requests straight to the backend servlets. Tests
 * open PriMsgItemActivity through chat, type or pick content, and compare what the backend holds
 * (held) with the local PriMsgDBHelper rows (sendstats) and the rows on screen (row, count).
 * phoneOf switches to another user's freshly cleared app, and imService starts ImService so that
 * incoming messages are fetched; stopServices destroys every started service after each test. The
 * local waitFor also advances the main looper, so work posted to it runs between checks.
 */
package com.jallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.activity.PriMsgActivity;
import com.jallenex.activity.PriMsgItemActivity;
import com.jallenex.activity.PriMsgShowPicActivity;
import com.jallenex.activity.ProductDetailActivity;
import com.jallenex.activity.SetMsgActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.db.UserInfoDBHelper;
import com.jallenex.im.ImService;
import com.jallenex.net.UrlConfig;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private-message jobs: chats between two users, history, pokes, pictures and cards, settings. */
public class MessageTest extends AppTest {

	/**
	 * Pre-incremented by user, so accounts get the numbers 13700000001, 13700000002 and so on.
	 * Being static, it is not reset between tests.
	 */
	private static int phone;
	/**
	 * Holds every ImService controller that imService creates, so that stopServices can destroy
	 * each one and none outlives its test.
	 */
	private final List<ServiceController<ImService>> services = new ArrayList<ServiceController<ImService>>();

	@After
	public void stopServices() {
		for (ServiceController<ImService> s : services) {
			s.destroy();
		}
	}

	/** Another user of the backend (not signed in here). */
	private static Backend.Account user(String nick) {
		Backend.Account a = backend.newAccount(String.valueOf(13700000000L + (++phone)), "123456");
		a.nickname = nick;
		return a;
	}

	/** The app on a's phone: a new process with no messages and no known users, signed in as a. */
	private static void phoneOf(Backend.Account a) throws Exception {
		// newProcess keeps the database, as ConfigTest shows. The message table and USERCONFIG are
		// therefore emptied by hand, so the previous user's chats and known users do not appear on
		// this phone.
		newProcess();
		PriMsgDBHelper.getInstance().deleteAll();
		android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("jallenex.db", 0, null);
		db.delete("USERCONFIG", null, null);
		db.close();
		signedIn(a);
	}

	/** The message service, as Android runs it once the app has started it. */
	private ImService imService() {
		// create and then startCommand run onCreate and onStartCommand in that order, with flags 0
		// and start id 1, as after a startService call.
		ServiceController<ImService> s = Robolectric.buildService(ImService.class).create().startCommand(0, 1);
		services.add(s);
		return s.get();
	}

	/** A request of another user's app to the backend. */
	private static JsonObject call(Backend.Account who, String servlet, Object... kv) throws Exception {
		// The body opens with the caller's id and token as ui and ut. kv is then read as
		// alternating name and value pairs, and only the values are URL-encoded. kv must have an
		// even length, or kv[i + 1] is out of bounds.
		StringBuilder form = new StringBuilder("ui=" + who.id + "&ut=" + who.token);
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		// The servlet name is appended directly to backend.host, which already ends with the path
		// prefix, as the files/ URLs elsewhere show.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.host + servlet).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws on an error status here, so a failing request fails the test
		// instead of returning JSON.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at end of stream. The loop also stops on 0, which a blocking read
		// returns only for an empty buffer.
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
	}

	/** A message of who's app to toid. */
	private static void send(Backend.Account who, long toid, long showid, int type, String content) throws Exception {
		// tp 0 is the send request. The type values as these tests use them are 0 for text, 1 for
		// a picture URL, 2 for a poke and 4 for a product card JSON.
		assertTrue(call(who, "PrivateMsgServlet", "tp", 0, "toid", toid, "showid", showid, "type", type,
				"content", content).get("success").getAsBoolean());
	}

	/** The messages the server holds from one user to another, oldest first. */
	private static List<Messages.Msg> held(Backend.Account from, Backend.Account to) {
		List<Messages.Msg> l = new ArrayList<Messages.Msg>();
		// Walks the backend's whole message store in its own order, so index 0 is the earliest
		// message between the pair.
		for (Messages.Msg m : backend.messages.all) {
			if (m.fromid == from.id && m.toid == to.id) {
				l.add(m);
			}
		}
		return l;
	}

	/** The conversation, opened the way a show or a user's page opens it. */
	private static PriMsgItemActivity chat(long showid, Backend.Account with, long ispublic) {
		// Builds the OpenPriMsg that PriMsgItemActivity reads from the TEMP extra. In these tests
		// showid 0 is a chat outside any show, ispublic 1 is a chat under names, and ispublic 0
		// with a real showid is the anonymous show chat.
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(String.valueOf(showid));
		opm.setFid(String.valueOf(with.id));
		opm.setHomeImgUrl("");
		opm.setSunType(1L);
		opm.setIspublic(ispublic);
		// isgongkai is read from the local database, so a chat reopened after a mutual poke picks
		// up the revealed state.
		opm.setIsgongkai(PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(String.valueOf(showid), String.valueOf(with.id)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriMsgItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		return start(PriMsgItemActivity.class, intent);
	}

	/** As waitFor, with the clock running, so the screens lay out their rows. */
	protected static void waitFor(java.util.function.BooleanSupplier cond) {
		AppTest.waitFor(() -> {
			// Idles the main looper for 50 ms of virtual time before every check, so posted layout
			// and handler work runs between polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.getAsBoolean();
		});
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_primsg_im_view)).getRefreshableView();
	}

	/** The number of messages the chat shows. */
	private static int count(Activity a) {
		// The pull-to-refresh list adds header and footer views, so its adapter is a
		// HeaderViewListAdapter. The wrapped adapter's count is the messages alone.
		return ((android.widget.HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The chat's row of the message i, laid out on the screen. */
	private static View row(Activity a, int i) {
		ListView lv = list(a);
		// Turns a message index into a list position past the headers. For example, message 0 with
		// one header is position 1.
		int p = i + lv.getHeaderViewsCount();
		waitFor(() -> count(a) > i);
		// Scrolls p into view and waits until it is laid out. ListView holds children only for
		// visible positions, so the child index is p minus the first visible position.
		lv.setSelection(p);
		waitFor(() -> p >= lv.getFirstVisiblePosition() && p <= lv.getLastVisiblePosition());
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void typeAndSend(PriMsgItemActivity a, String text) {
		((EditText) a.findViewById(R.id.et_primsg_im_content)).setText(text);
		// performClick returns true only when a click listener ran, so the assertion also proves
		// the send button is wired.
		assertTrue(a.findViewById(R.id.tv_primsg_im_text_send).performClick());
	}

	/** Presses the positive button of the dialog on show. */
	private static void confirm() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The cast assumes the dialog is an AlertDialog. Its positive button runs the confirmed
		// action.
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static File picture() throws Exception {
		File f = File.createTempFile("pic", ".png");
		// An 8 by 8 PNG written to a temp file gives the picker result a real image file to hand
		// back.
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** A setting as the local database holds it. */
	private static String stored(String key) {
		// Returns null when the key was never written, which keeps a waitFor on it false until the
		// row is stored.
		for (com.jallenex.struct.KKeyeConfigItem item : com.jallenex.db.KKeyeKyeConfigDBHelper.getInstance().selectAll()) {
			if (key.equals(item.getCFIG_MKEY())) {
				return item.getCFIG_MVAL();
			}
		}
		return null;
	}

	private static int sendstats(String showid, Backend.Account with, String text) {
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(showid);
		opm.setFid(String.valueOf(with.id));
		// Finds the local message with exactly this text in the chat for showid and user, and
		// returns its send status. These tests treat 1 as sent and 2 as failed; -1 means no such
		// row, which is how deletion is checked.
		for (PriMsgListItem m : PriMsgDBHelper.getInstance().getPriMsgList(opm)) {
			if (text.equals(m.getMsgInfo())) {
				return m.getSendstats();
			}
		}
		return -1;
	}

	@Test
	public void textAndPictureReachTheOtherUserAndShowInTheirListAndChat() throws Exception {
		Backend.Account me = loginAs("13700100001", "小明");
		Backend.Account her = user("小红");
		// from her page: a chat under names
		PriMsgItemActivity a = chat(0, her, 1);
		typeAndSend(a, "你好，在吗？");
		// The image button only reveals the more panel. The album entry inside it then starts
		// ACTION_PICK for a result.
		click(a.findViewById(R.id.tv_primsg_im_image_send));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_primsg_im_more).getVisibility());
		click(a.findViewById(R.id.tv_primsg_im_picxc));
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Handing the picked file back through receiveResult runs onActivityResult, which uploads
		// the picture and sends it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// The picture is held second, as type 1, and its content is the URL under files/ where the
		// backend stored the upload.
		waitFor(() -> held(me, her).size() == 2);
		assertEquals("你好，在吗？", held(me, her).get(0).content);
		assertEquals(1, held(me, her).get(1).type);
		assertTrue(held(me, her).get(1).content.startsWith(backend.host + "files/"));
		// Waits for the local picture row to reach status 1 before this process is replaced by her
		// phone.
		waitFor(() -> sendstats("0", her, held(me, her).get(1).content) == 1);

		// her phone: the service fetches them, the red dot shows on 消息
		phoneOf(her);
		XiuGouActivity main = start(XiuGouActivity.class);
		// The dot is hidden before the service runs, so a dot seen later comes from the fetch.
		assertFalse(main.findViewById(R.id.image_home_xiaoxi).getVisibility() == View.VISIBLE);
		imService();
		// Both messages share the sender and showid 0, so they make a single home-list entry.
		waitFor(() -> PriMsgDBHelper.getInstance().getPriMsgHomeList().size() == 1);
		waitFor(() -> main.findViewById(R.id.image_home_xiaoxi).getVisibility() == View.VISIBLE);

		click(main.findViewById(R.id.xiu_menu_rlmsg));
		PriMsgActivity home = (PriMsgActivity) follow(main);
		ListView lv = (ListView) home.findViewById(R.id.lv_primsg_home);
		// The row title becomes the sender's nickname only once it is known, so the wait covers
		// that lookup as well as layout.
		waitFor(() -> lv.getChildCount() == 1 && text(lv.getChildAt(0), R.id.tv_primsg_item_two_tip).equals("小明"));
		// The latest message is the picture, so the preview shows the [图片] placeholder instead of
		// the URL.
		assertEquals("[图片]", text(lv.getChildAt(0), R.id.tv_primsg_content));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PriMsgItemActivity chat = (PriMsgItemActivity) follow(home);
		waitFor(() -> count(chat) == 2);
		View first = row(chat, 0);
		assertEquals("你好，在吗？", text(first, R.id.tv_im_chatcontent));
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.iv_im_chatcontent).getVisibility());
		waitFor(() -> text(row(chat, 0), R.id.tv_im_username).equals("小明"));
	}

	@Test
	public void historyStaysAfterARestartMessagesCopyAndDeleteAndAFailedOneIsSentAgain() throws Exception {
		Backend.Account me = loginAs("13700100002", "小明");
		Backend.Account her = user("小红");
		PriMsgItemActivity a = chat(0, her, 1);
		typeAndSend(a, "第一条");
		typeAndSend(a, "第二条");
		// Both messages are on the server and marked sent locally before the restart, so after it
		// the history comes from the database alone.
		waitFor(() -> held(me, her).size() == 2 && sendstats("0", her, "第二条") == 1);

		newProcess();
		// signedIn without phoneOf keeps the local messages of the previous process.
		signedIn(me);
		PriMsgActivity home = start(PriMsgActivity.class);
		ListView lv = (ListView) home.findViewById(R.id.lv_primsg_home);
		waitFor(() -> lv.getChildCount() == 1);
		// The home entry previews the latest message of the conversation.
		assertEquals("第二条", text(lv.getChildAt(0), R.id.tv_primsg_content));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PriMsgItemActivity chat = (PriMsgItemActivity) follow(home);
		// the chat asks for her public profile, and the answer reloads the list: the user, a moment
		// later, acts on the reloaded list
		waitFor(() -> primsgfirendlist.getInstance().getfriend(her.id) != null);
		Thread.sleep(100);
		waitFor(() -> count(chat) == 2);
		assertEquals("第一条", text(row(chat, 0), R.id.tv_im_chatcontent));

		// copy the first
		assertTrue(row(chat, 0).findViewById(R.id.tv_im_chatcontent).performLongClick());
		// The same popup instance is reused for the delete step below, so the second long-click is
		// expected to show this menu again.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertTrue(menu.getContentView().findViewById(R.id.ll_primsg_im_text_longclick_fuzhi).performClick());
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一条", cm.getText().toString());
		// delete the second
		assertTrue(row(chat, 1).findViewById(R.id.tv_im_chatcontent).performLongClick());
		assertTrue(menu.getContentView().findViewById(R.id.ll_primsg_im_text_longclick_del).performClick());
		waitFor(() -> count(chat) == 1);
		// The deleted message is gone from the local database as well (-1), while the first keeps
		// status 1.
		assertEquals(-1, sendstats("0", her, "第二条"));
		assertEquals(1, sendstats("0", her, "第一条"));

		// no network: the message fails, then is sent again
		String host = UrlConfig.HOST;
		// Nothing listens on port 1 of localhost, so the send fails quickly. The finally block
		// restores HOST so later steps reach the backend even if the wait times out.
		UrlConfig.HOST = "http://127.0.0.1:1/xiugou/";
		try {
			typeAndSend(chat, "第三条");
			waitFor(() -> sendstats("0", her, "第三条") == 2);
		} finally {
			UrlConfig.HOST = host;
		}
		// With the second message deleted, the first stays at row 0 and the failed one takes row
		// 1.
		View failed = row(chat, 1).findViewById(R.id.tv_im_sendstatus);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals("发送失败!", ((TextView) failed).getText().toString());
		// Still two on the server, because the failed attempt never reached it.
		assertEquals(2, held(me, her).size());
		// Clicking the failure label resends the message. Success adds a third held message, sets
		// the local status to 1 and hides the label.
		assertTrue(failed.performClick());
		waitFor(() -> held(me, her).size() == 3 && sendstats("0", her, "第三条") == 1);
		assertEquals("第三条", held(me, her).get(2).content);
		waitFor(() -> row(chat, 1).findViewById(R.id.tv_im_sendstatus).getVisibility() == View.GONE);
	}

	@Test
	public void pokeAfterConfirmingAndAMutualPokeShowsTheAnonymousName() throws Exception {
		Backend.Account poster = user("小红");
		// Her show is created through ShowServlet. The showid in the answer ties the chat below to
		// that show.
		JsonObject r = call(poster, "ShowServlet", "type", 1, "img", backend.host + "files/0", "desc", "悄悄话",
				"ip", 0, "ct", 1, "st", 0);
		long showid = r.get("showid").getAsLong();
		Backend.Account me = loginAs("13700100003", "小明");
		// from her anonymous show
		PriMsgItemActivity a = chat(showid, poster, 0);
		assertEquals("匿名好友1", ((TextView) a.findViewById(R.id.tv_im_name)).getText().toString());
		View poke = a.findViewById(R.id.tv_primsg_im_tongta);
		waitFor(() -> poke.getVisibility() == View.VISIBLE);
		assertTrue(poke.performClick());
		// The poke goes out only after the confirmation dialog is accepted.
		confirm();
		waitFor(() -> held(me, poster).size() == 1);
		// The poke is held as type 2 and is counted once under poke for the sender. The poke
		// button hides after use.
		assertEquals(2, held(me, poster).get(0).type);
		assertEquals(1, backend.count(me.id, "poke"));
		assertEquals(View.GONE, poke.getVisibility());
		// still anonymous to each other
		JsonObject pub = call(me, "PrivateMsgServlet", "tp", 3, "key", "[{\"showid\":" + showid + ",\"toid\":" + poster.id + "}]");
		assertFalse(pub.getAsJsonArray("publiclist").get(0).getAsJsonObject().get("ispublic").getAsBoolean());

		// she pokes back: both are shown to each other
		send(poster, me.id, showid, 2, "捅了TA一下");
		// Only the service fetch brings in her poke and her profile, which is saved with her
		// nickname.
		imService();
		waitFor(() -> UserInfoDBHelper.getInstance().GetFirendInfo().size() == 1);
		assertEquals("小红", UserInfoDBHelper.getInstance().GetFirendInfo().get(0).nickname);
		// Once both sides have poked, her name shows as her nickname with her mobile number in
		// parentheses.
		String shown = "小红(" + poster.mobile + ")";
		// Three rows: the sender's poke, her poke, and the row announcing that both identities are
		// now public.
		waitFor(() -> count(a) == 3 && text(row(a, 1), R.id.tv_im_username).equals(shown));
		assertEquals("你们已互相公开了身份", text(row(a, 2), R.id.tv_im_chatcontent));

		// the conversation opened again names her
		a.finish();
		// chat reads isgongkai from the local database, so the reopened conversation's title uses
		// the revealed name.
		PriMsgItemActivity again = chat(showid, poster, 0);
		assertEquals(shown, ((TextView) again.findViewById(R.id.tv_im_name)).getText().toString());
	}

	@Test
	public void aPictureOpensFullScreenAndAProductCardOpensTheProduct() throws Exception {
		Backend.Account me = loginAs("13700100004", "小明");
		Backend.Account her = user("小红");
		backend.files.add(new byte[] { 1, 2, 3 });
		// The new file's URL is files/ followed by its index in backend.files, which is size minus
		// 1 after the add.
		String url = backend.host + "files/" + (backend.files.size() - 1);
		send(her, me.id, 0, 1, url);
		// a product shared as JalleNexTool.ShareShowUp sends it: the conversation of the product
		send(her, me.id, 200001, 4, "{\"pic\":\"" + url + "\",\"showid\":\"200001\",\"tp\":1}");
		imService();
		waitFor(() -> PriMsgDBHelper.getInstance().getPriMsgHomeList().size() == 2);

		PriMsgItemActivity pic = chat(0, her, 1);
		View img = row(pic, 0).findViewById(R.id.iv_im_chatcontent);
		assertTrue(img.performClick());
		// peek leaves the intent queued, so follow can then start that activity.
		Intent next = shadowOf(pic).peekNextStartedActivity();
		assertEquals(PriMsgShowPicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("TEMP"));
		PriMsgShowPicActivity full = (PriMsgShowPicActivity) follow(pic);
		// Tapping the full-size image finishes the viewer.
		assertTrue(full.findViewById(R.id.siv_primsg_im_showpic).performClick());
		assertTrue(full.isFinishing());

		PriMsgItemActivity card = chat(200001, her, 1);
		View share = row(card, 0).findViewById(R.id.rl_im_chatcontent_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertTrue(share.performClick());
		Intent product = shadowOf(card).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// The product screen receives the card's showid as gi and the sender's id as sui.
		assertEquals("200001", product.getStringExtra("gi"));
		assertEquals(String.valueOf(her.id), product.getStringExtra("sui"));
	}

	@Test
	public void soundAndVibrationSettingsAreKeptAndUsedAndClearingEmptiesTheChats() throws Exception {
		Backend.Account me = loginAs("13700100005", "小明");
		Backend.Account her = user("小红");
		send(her, me.id, 0, 0, "在吗");
		imService();
		waitFor(() -> PriMsgDBHelper.getInstance().getPriMsgHomeList().size() == 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// These tests read the new-message notification under id 2.
		waitFor(() -> shadowOf(nm).getNotification(2) != null);
		// at first: no sound, vibration
		Notification n = shadowOf(nm).getNotification(2);
		// Before any setting changes, the defaults include vibration but not sound.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		// Cancelled so that the later wait sees a newly posted notification and not this one.
		nm.cancel(2);

		PriMsgActivity home = start(PriMsgActivity.class);
		click(home.findViewById(R.id.msg_set));
		SetMsgActivity set = (SetMsgActivity) follow(home);
		android.widget.ImageView sound = (android.widget.ImageView) set.findViewById(R.id.msgset_shengyin);
		// getCreatedFromResId shows which drawable the toggle holds; control_close is the off
		// look.
		assertEquals(R.drawable.control_close, shadowOf(sound.getDrawable()).getCreatedFromResId());
		click(sound);
		click(set.findViewById(R.id.msgset_zhendong));
		assertEquals(R.drawable.control_open, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// After the clicks, sound is stored as 0 and vibration as 1. The next notification then
		// has sound and no vibration, so for these keys 0 means on and 1 means off.
		assertEquals(0, KKeyeKeyConfig.getInstance().getInt("MSG_SETSHENGYIN", 1));
		assertEquals(1, KKeyeKeyConfig.getInstance().getInt("MSG_SETZHENDONG", 0));

		// kept after a restart, and used for the next message
		waitFor(() -> "0".equals(stored("MSG_SETSHENGYIN")) && "1".equals(stored("MSG_SETZHENDONG")));
		// The wait just above makes sure both rows are in the database before the restart drops
		// the in-memory state.
		newProcess();
		assertEquals(0, KKeyeKeyConfig.getInstance().getInt("MSG_SETSHENGYIN", 1));
		signedIn(me);
		send(her, me.id, 0, 0, "还在吗");
		// This broadcast to the running service asks it to fetch, which posts the notification for
		// the new message under the restored settings.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jallenex.type").putExtra("IMSERVERKEY", 0));
		waitFor(() -> shadowOf(nm).getNotification(2) != null);
		n = shadowOf(nm).getNotification(2);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);

		// clear all chats
		SetMsgActivity set2 = start(SetMsgActivity.class);
		click(set2.findViewById(R.id.msgset_deleteall));
		confirm();
		// Confirming clears every conversation from the local database, and a new home screen then
		// lists none.
		waitFor(() -> PriMsgDBHelper.getInstance().getPriMsgHomeList().isEmpty());
		PriMsgActivity after = start(PriMsgActivity.class);
		assertEquals(0, ((ListView) after.findViewById(R.id.lv_primsg_home)).getAdapter().getCount());
	}

	@Test
	public void aTextOver140CharactersIsNotSent() throws Exception {
		Backend.Account me = loginAs("13700100006", "小明");
		Backend.Account her = user("小红");
		PriMsgItemActivity a = chat(0, her, 1);
		StringBuilder s = new StringBuilder();
		// 141 characters, one over the limit, only show the toast. Dropping one gives exactly 140,
		// which is sent and held unchanged.
		for (int i = 0; i < 141; i++) {
			s.append('字');
		}
		typeAndSend(a, s.toString());
		assertEquals("只能发140个汉字哦!!!", ShadowToast.getTextOfLatestToast());
		typeAndSend(a, s.substring(1));
		waitFor(() -> held(me, her).size() == 1);
		assertEquals(140, held(me, her).get(0).content.length());
	}
}
