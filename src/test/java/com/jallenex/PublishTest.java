/*
 * Drives the app's publishing screens under Robolectric against the test backend. open starts each
 * child screen with the intent its parent asked for, and back passes the child's result to the
 * parent. The Gallery provider serves photos that photo writes to external storage, newest first,
 * so grid positions follow the order photos were made. compose and published pair up through the
 * static pending list, which carries a compose screen's result back through the camera screen to
 * the feed. Each test then checks what reached the backend: show fields, uploaded files, tags,
 * stickers, the cover and, for 晒单, the star score on the purchase.
 */
package com.jallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.activity.HaiBaoEditActivity;
import com.jallenex.activity.HomeActivity;
import com.jallenex.activity.PushSunActivity;
import com.jallenex.activity.PushSunCameraActivity;
import com.jallenex.activity.PushSunCutPicActivity;
import com.jallenex.activity.PushSunEditActivity;
import com.jallenex.activity.PushSunEditTextActivity;
import com.jallenex.activity.PushSunEditTietuActivity;
import com.jallenex.activity.PushSunPreviewActivity;
import com.jallenex.activity.PushSunStep3Activity;
import com.jallenex.activity.XiuGouShaiActivity;
import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.ui.HSuperImageViewBase;
import com.jallenex.utils.ImageUtil;
import com.jallenex.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publishing jobs: publish a show from the gallery, tags on a picture, poster text, stickers,
 * filter, crop and cover, and 晒单 reviews of bought products.
 */
public class PublishTest extends AppTest {

	/**
	 * Static and never reset in this class, so each me() call in one run gets the next number: the
	 * first gives suffix 0001 and nickname 秀友1.
	 */
	private static int phone;

	/** The device's picture gallery (MediaStore's provider): rows of picture files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Absolute paths in the order photo() added them; device() clears the list before each
		 * test, so every test's gallery starts empty.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Walks the list backwards, so the last file added is the first row, and uses the
			// index for both _id and date_modified. With red, green and blue added in that order
			// the rows are blue(2), green(1), red(0). A row is kept only when one of the selection
			// arguments equals its MIME type, which comes from the file suffix.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "mime_type", "date_modified" });
			for (int i = files.size() - 1; i >= 0; i--) {
				String mime = files.get(i).endsWith(".png") ? "image/png" : "image/jpeg";
				for (String a : args) {
					if (a.equals(mime)) {
						c.addRow(new Object[] { i, files.get(i), mime, i });
						break;
					}
				}
			}
			return c;
		}

		/**
		 * The provider is only read: type lookup, insert, delete and update do nothing and return
		 * null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		// Storage must read as mounted before photo() writes under DCIM and before the app looks
		// for pictures there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.files.clear();
		// Registers Gallery under the media store's authority, so the app's queries to MediaStore
		// reach this class.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// the phone's graphics: OpenGL ES 2.0
		android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		// Hands the configuration to the ActivityManager shadow, so getDeviceConfigurationInfo
		// returns it to any code that asks.
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	private static Backend.Account me() {
		// The phone number is the fixed prefix plus the counter padded to four digits; the account
		// comes from loginAs and is the one the later backend lookups filter on.
		return loginAs("1390000" + String.format("%04d", ++phone), "秀友" + phone);
	}

	/** A photo in the camera folder of the gallery. */
	private static String photo(int rgb) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// The hex colour and nanoTime in the name keep two photos of the same colour from
		// overwriting each other.
		File f = new File(dir, "IMG_" + Integer.toHexString(rgb) + "_" + System.nanoTime() + ".png");
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 60; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", f);
		// Added only after the file is written, so a query never lists a path that does not exist
		// yet, and list order equals creation order.
		Gallery.files.add(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	/** The screen the activity opened for a result, started as the system would. */
	private static class Opened<T extends Activity> {
		final T activity;
		/**
		 * The very intent the parent started for a result; back() gives it to receiveResult so the
		 * parent sees the matching request. Entries in pending for the feed carry null here, as
		 * the feed was not opened for a result.
		 */
		final Intent intent;

		Opened(T activity, Intent intent) {
			this.activity = activity;
			this.intent = intent;
		}
	}

	private static <T extends Activity> Opened<T> open(Activity from, Class<T> cls) {
		// Takes and removes the parent's next started-for-result intent. Opening two screens from
		// one parent therefore needs two starts, and a later open cannot see the same intent
		// again.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		// The child is started with the exact intent the parent built, so its extras are what the
		// app passed.
		return new Opened<T>(start(cls, next.intent), next.intent);
	}

	/** The opened screen has finished: its result goes back to the screen that opened it. */
	private static void back(Opened<?> child, Activity parent) {
		// The child must already have finished itself; otherwise its result code and intent are
		// not final.
		assertTrue(child.activity.isFinishing());
		ShadowActivity s = shadowOf(child.activity);
		shadowOf(parent).receiveResult(child.intent, s.getResultCode(), s.getResultIntent());
		// Runs work the parent posted from onActivityResult before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of the adapter view, as the list shows it. */
	private static View row(AdapterView<?> list, int position) {
		// Builds a new row from the unwrapped adapter with no recycled view; clicking a child view
		// of it runs the listeners getView put on it, although the row is not attached to the
		// list.
		return inner(list).getView(position, null, list);
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	private static Adapter inner(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// With header views the list's adapter is a HeaderViewListAdapter; unwrapping it makes
		// position 0 the app's first item rather than the pull-to-refresh header.
		return a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Presses a button of the dialog the screen shows. */
	private static void answerDialog(FragmentActivity a, int which) {
		// The dialog fragment may be added after a posted step, so this polls for the tag
		// "simple_dialog" before pressing the button given by which, such as
		// DialogInterface.BUTTON_POSITIVE.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dialog");
		((AlertDialog) f.getDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records a voice note in the open voice popup: start, one second, stop; the microphone wrote the file. */
	private static void record(View popupRoot) throws Exception {
		click(popupRoot.findViewById(R.id.iv_video_start));
		// The same button starts and stops; moving the main looper's clock by 1100 ms puts just
		// over one second between them, and the compose test reads 时长:1" from that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		click(popupRoot.findViewById(R.id.iv_video_start));
	}

	private static void write(String path, String text) throws Exception {
		// Replaces the file's contents with the UTF-8 bytes of text; later download checks compare
		// the uploaded file with the same text.
		OutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so the name must be
		// declared there, not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static JsonObject lastShow(long userid) {
		JsonObject found = null;
		// Keeps the last matching entry, so the newest show of that user wins; null means nothing
		// from that user has reached the backend yet, which the waits rely on.
		for (JsonObject s : backend.shows.store) {
			if (s.get("userid").getAsLong() == userid) {
				found = s;
			}
		}
		return found;
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until read returns no more bytes and keeps the whole body in memory, so a test can
		// compare an uploaded file byte for byte.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The publish flow from the feed's camera button to the compose screen with the photos picked. */
	private static Opened<PushSunActivity> compose(HomeActivity home, int pick) throws Exception {
		// Starts the same way as a user: feed camera button, camera grid, then waits until the
		// grid holds one cell per gallery photo plus the camera cell at position 0.
		click(home.findViewById(R.id.image_pushsun));
		Opened<PushSunCameraActivity> cam = open(home, PushSunCameraActivity.class);
		GridView grid = ((PullToRefreshGridView) cam.activity.findViewById(R.id.gridView)).getRefreshableView();
		waitFor(() -> inner(grid).getCount() == Gallery.files.size() + 1);
		// Positions 1 to pick are the newest photos, so pick 2 selects the two most recent.
		for (int i = 1; i <= pick; i++) {
			click(row(grid, i).findViewById(R.id.image_select));
		}
		click(cam.activity.findViewById(R.id.tv_finish));
		Opened<PushSunActivity> push = open(cam.activity, PushSunActivity.class);
		// The camera screen goes in before the feed, as published() removes them in that order.
		pending.add(cam);
		pending.add(new Opened<HomeActivity>(home, null));
		return push;
	}

	/**
	 * A queue of camera-and-feed pairs: each compose adds two entries and each published removes
	 * two. published calls must come in the same order as their compose calls, or results go to
	 * the wrong screens.
	 */
	private static final List<Opened<?>> pending = new ArrayList<Opened<?>>();

	/** The compose screen published: its result travels back through the camera to the feed. */
	private static void published(Opened<PushSunActivity> push) {
		Opened<?> cam = pending.remove(0);
		Activity home = pending.remove(0).activity;
		// The compose result must reach the camera screen first, since back(cam, home) requires
		// the camera screen to have finished, and it only finishes after handling that result.
		back(push, cam.activity);
		back(cam, home);
	}

	// ---- job 1: publish ----

	@Test
	public void publishPicturesFromTheGalleryWithTextVoiceAnonymously() throws Exception {
		Backend.Account me = me();
		String red = photo(0xff0000);
		String green = photo(0x00ff00);
		String blue = photo(0x0000ff);
		HomeActivity home = start(HomeActivity.class);

		click(home.findViewById(R.id.image_pushsun));
		Opened<PushSunCameraActivity> cam = open(home, PushSunCameraActivity.class);
		GridView grid = ((PullToRefreshGridView) cam.activity.findViewById(R.id.gridView)).getRefreshableView();
		// Three photos plus the camera cell give four cells.
		waitFor(() -> inner(grid).getCount() == 4);
		// newest first, after the camera cell
		assertEquals(blue, inner(grid).getItem(1));
		click(row(grid, 1).findViewById(R.id.image_select));
		assertEquals("1/9", ((TextView) cam.activity.findViewById(R.id.tv_pageindex)).getText().toString());

		// preview the red photo and take it too
		click(row(grid, 3).findViewById(R.id.rl_image));
		Opened<PushSunPreviewActivity> preview = open(cam.activity, PushSunPreviewActivity.class);
		click(preview.activity.findViewById(R.id.iv_select));
		// In the preview the count includes the blue photo chosen in the grid, so taking red makes
		// it 2.
		assertEquals("2", ((TextView) preview.activity.findViewById(R.id.tv_num)).getText().toString());
		click(preview.activity.findViewById(R.id.ll_finish));
		back(preview, cam.activity);
		assertEquals("2/9", ((TextView) cam.activity.findViewById(R.id.tv_pageindex)).getText().toString());

		click(cam.activity.findViewById(R.id.tv_finish));
		Opened<PushSunActivity> push = open(cam.activity, PushSunActivity.class);
		PushSunActivity p = push.activity;
		assertEquals("分享", ((TextView) p.findViewById(R.id.Title_Text)).getText().toString());
		assertEquals("2", ((TextView) p.findViewById(R.id.tv_num)).getText().toString());
		((EditText) p.findViewById(R.id.et_text)).setText("周末去看海");
		// Sets the show anonymous; the backend later stores it with ispublic 0.
		click(p.findViewById(R.id.iv_isniming));
		// a voice note
		click(p.findViewById(R.id.iv_videorecord));
		record(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// Reads the activity's private RecordVideoPath to find the file the recording was meant to
		// use, then fills it so the uploaded voice file can be checked.
		String voice = (String) field(p, "RecordVideoPath");
		write(voice, "AMR voice");
		// The tip shows the one-second length from record().
		assertTrue(((TextView) p.findViewById(R.id.tv_videorecordtip)).getText().toString().contains("时长:1\""));

		click(p.findViewById(R.id.tv_push));
		back(push, cam.activity);
		back(cam, home);

		// the feed's status bar: 发布中, then 发布成功, and the show is first in the feed
		waitFor(() -> lastShow(me.id) != null
				&& "发布成功".equals(((TextView) home.findViewById(R.id.tv_status_text)).getText().toString()));
		JsonObject show = lastShow(me.id);
		assertEquals("周末去看海", show.get("description").getAsString());
		assertEquals(0, show.get("ispublic").getAsInt());
		// Two pictures went up: the backend counts both in imgcount, but only the one that is not
		// the main picture is listed in subimgs.
		assertEquals(2, show.get("imgcount").getAsInt());
		assertEquals(1, JsonParser.parseString(show.get("subimgs").getAsString()).getAsJsonArray().size());
		// The voice URL downloads to exactly the bytes written earlier, so the recording was
		// uploaded as it was.
		assertEquals("AMR voice", new String(download(show.get("voicedescription").getAsString()), "UTF-8"));
		assertTrue(download(show.get("img").getAsString()).length > 0);
		assertEquals(1, backend.count(me.id, "show"));
		Adapter feed = inner(((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.lv_home))
				.getRefreshableView());
		com.jallenex.struct.HomeListItem first = null;
		// The feed may hold items of other types; the first HomeListItem must be the show just
		// published.
		for (int i = 0; i < feed.getCount() && first == null; i++) {
			if (feed.getItem(i) instanceof com.jallenex.struct.HomeListItem) {
				first = (com.jallenex.struct.HomeListItem) feed.getItem(i);
			}
		}
		assertEquals(show.get("id").getAsString(), first.getShowid());
		// the queue is empty again
		assertEquals(0, new File(ImageUtil.getSelfPushSun()).getParentFile().listFiles().length);
	}

	@Test
	public void aFailedUploadOffersRetryAndCancel() throws Exception {
		Backend.Account me = me();
		photo(0x336699);
		HomeActivity home = start(HomeActivity.class);
		Opened<PushSunActivity> push = compose(home, 1);
		((EditText) push.activity.findViewById(R.id.et_text)).setText("发不出去");
		String host = com.jallenex.net.UrlConfig.HOST;
		// The old host is saved, and the host is pointed at a local port with no server, so the
		// upload fails and the feed shows its retry bar.
		com.jallenex.net.UrlConfig.HOST = "http://127.0.0.1:1/xiugou/";
		try {
			click(push.activity.findViewById(R.id.tv_push));
			published(push);
			waitFor(() -> home.findViewById(R.id.rl_status_repeat).getVisibility() == View.VISIBLE);
		} finally {
			// Restoring in finally gives the retry and later tests the real host, even when a wait
			// above fails.
			com.jallenex.net.UrlConfig.HOST = host;
		}
		// retry: now it goes through
		click(home.findViewById(R.id.iv_status_repeat_chongshi));
		// Moves the main looper's clock 2100 ms so work the retry posts with a delay up to that
		// long runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// the server has it, and the feed has the answer: the status bar says so
		waitFor(() -> lastShow(me.id) != null && home.findViewById(R.id.rl_status_share).getVisibility() == View.VISIBLE);
		assertEquals("发不出去", lastShow(me.id).get("description").getAsString());

		// cancel drops the queued show
		push = compose(home, 1);
		// The second show must fail too, so cancel has a queued show to drop.
		com.jallenex.net.UrlConfig.HOST = "http://127.0.0.1:1/xiugou/";
		try {
			click(push.activity.findViewById(R.id.tv_push));
			published(push);
			waitFor(() -> home.findViewById(R.id.rl_status_repeat).getVisibility() == View.VISIBLE);
		} finally {
			com.jallenex.net.UrlConfig.HOST = host;
		}
		click(home.findViewById(R.id.iv_status_repeat_quxiao));
		waitFor(() -> home.findViewById(R.id.rl_status).getVisibility() == View.GONE);
		assertEquals(0, new File(ImageUtil.getSelfPushSun()).getParentFile().listFiles().length);
		// Only the show sent by the retry reached the backend; the cancelled one never did.
		assertEquals(1, backend.count(me.id, "show"));
	}

	@Test
	public void publishNeedsAPicture() throws Exception {
		me();
		// The intent carries no pictures, unlike one built by the camera screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushSunActivity.class);
		PushSunActivity p = start(PushSunActivity.class, intent);
		click(p.findViewById(R.id.tv_push));
		// With no picture the screen shows a toast and stays open instead of returning a result.
		assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	// ---- job 2: tags ----

	/** Taps the picture at (x, y) of the tag view. */
	private static void tap(BiaoQianView v, float x, float y) throws InterruptedException {
		Thread.sleep(150);
		// A down and an up 50 ms apart at one point, sent through dispatchTouchEvent, so the tag
		// view's own touch handling treats it as a tap; the view is then given time to post its
		// reaction.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(e);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a tag view by (dx, dy). */
	private static void drag(View tag, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The tag's OnTouchListener is called directly rather than through dispatch, with down at
		// (10, 10) and move and up offset by (dx, dy).
		View.OnTouchListener l = touchListener(tag);
		l.onTouch(tag, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouch(tag, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		l.onTouch(tag, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tag view without moving it. */
	private static void tapTag(View tag) {
		long t = SystemClock.uptimeMillis();
		View.OnTouchListener l = touchListener(tag);
		// ClickFilter keeps the last click time in a static field; clearing it makes this tap
		// count however soon it follows an earlier click.
		resetClickFilter();
		l.onTouch(tag, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouch(tag, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View.OnTouchListener touchListener(View v) {
		try {
			// View keeps its listeners in a private ListenerInfo object; its mOnTouchListener is
			// the listener the app set. A view with no listeners has no such object, and the call
			// then fails with a RuntimeException.
			Field f = View.class.getDeclaredField("mListenerInfo");
			f.setAccessible(true);
			Object info = f.get(v);
			Field t = info.getClass().getDeclaredField("mOnTouchListener");
			t.setAccessible(true);
			return (View.OnTouchListener) t.get(info);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void resetClickFilter() {
		try {
			Field last = com.jallenex.utils.ClickFilter.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// setLong with a null target writes the static field.
			last.setLong(null, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static View page(PushSunEditActivity edit) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) edit.findViewById(R.id.viewPager);
		// Pages carry their position as a tag, so the current page is found by its index; this is
		// null until that page has been built, which edit() waits for.
		return pager.findViewWithTag(pager.getCurrentItem());
	}

	/** Opens the picture editor from the compose screen's first picture. */
	private static Opened<PushSunEditActivity> edit(PushSunActivity p) {
		GridView grid = (GridView) p.findViewById(R.id.gridView);
		// Position 0 is the compose screen's first picture; this grid has no camera cell.
		click(row(grid, 0).findViewById(R.id.rl_image));
		Opened<PushSunEditActivity> edit = open(p, PushSunEditActivity.class);
		waitFor(() -> page(edit.activity) != null);
		return edit;
	}

	@Test
	public void textAndVoiceTagsTravelWithTheShow() throws Exception {
		Backend.Account me = me();
		photo(0xcc8844);
		HomeActivity home = start(HomeActivity.class);
		Opened<PushSunActivity> push = compose(home, 1);
		Opened<PushSunEditActivity> edit = edit(push.activity);
		PushSunEditActivity e = edit.activity;
		BiaoQianView tags = (BiaoQianView) page(e).findViewById(R.id.biaoqianview);

		// a text tag: tap the picture, choose 文字, type it
		tap(tags, 40, 60);
		assertEquals(View.VISIBLE, page(e).findViewById(R.id.iv_bq_text).getVisibility());
		click(page(e).findViewById(R.id.iv_bq_text));
		Opened<PushSunEditTextActivity> text = open(e, PushSunEditTextActivity.class);
		((EditText) text.activity.findViewById(R.id.et_bq_text_text)).setText("海边");
		assertEquals("添加标签: 海边", ((TextView) text.activity.findViewById(R.id.tv_add_bq_text)).getText().toString());
		click(text.activity.findViewById(R.id.tv_bq_text_save));
		back(text, e);
		// The saved text becomes the mark of the first tag point.
		assertEquals("海边", tags.addPointList.get(0).getMarkStr());

		// a voice tag
		tap(tags, 160, 200);
		click(page(e).findViewById(R.id.iv_bq_video));
		record(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// Recording on the voice popup adds the second tag point on its own, with no extra screen.
		assertEquals(2, tags.addPointList.size());
		BiaoQianPoint voice = tags.addPointList.get(1);
		assertEquals(BiaoQianView.ISVIDEO, voice.getItype());
		// The voice tag's file is filled so its uploaded copy can be compared later.
		write(voice.getVideoStr(), "voice tag");

		// a third tag, then delete it
		tap(tags, 100, 100);
		click(page(e).findViewById(R.id.iv_bq_text));
		text = open(e, PushSunEditTextActivity.class);
		// the stored tag is offered again
		ListView recent = ((com.handmark.pulltorefresh.library.PullToRefreshListView) text.activity
				.findViewById(R.id.lv_bq_text_home)).getRefreshableView();
		// The text screen lists the one tag stored before, 海边; choosing it adds the third tag and
		// closes the screen.
		waitFor(() -> inner(recent).getCount() == 1);
		click(row(recent, 0).findViewById(R.id.tv_bq_text_content));
		back(text, e);
		assertEquals(3, tags.addPointList.size());
		// Measuring and laying out at 320 by 320 gives the tag views bounds, and fixes the width
		// the drag below is measured against.
		tags.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		tags.layout(0, 0, 320, 320);
		tapTag(tags.getChildAt(2));
		// The positive button confirms the delete, so the count falls back to 2.
		answerDialog(e, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, tags.addPointList.size());

		// move the text tag 30 px right
		float x0 = tags.addPointList.get(0).getX();
		drag(tags.getChildAt(0), 30, 0);
		// Tag positions are kept as fractions of the view, so 30 px on 320 px adds 0.09375 to x,
		// checked within 0.01.
		assertEquals(x0 + 30f / 320, tags.addPointList.get(0).getX(), 0.01);

		click(e.findViewById(R.id.tv_finish));
		back(edit, push.activity);
		click(push.activity.findViewById(R.id.tv_push));
		published(push);
		waitFor(() -> lastShow(me.id) != null);
		JsonArray label = JsonParser.parseString(lastShow(me.id).get("label").getAsString()).getAsJsonArray();
		assertEquals(2, label.size());
		// In the uploaded label JSON each tag's text is under s; the voice tag has t 1 and its
		// file URL under vs.
		assertEquals("海边", label.get(0).getAsJsonObject().get("s").getAsString());
		assertEquals(1, label.get(1).getAsJsonObject().get("t").getAsInt());
		assertEquals("voice tag", new String(download(label.get(1).getAsJsonObject().get("vs").getAsString()), "UTF-8"));
	}

	// ---- job 3: poster, stickers, filter, crop, cover ----

	@Test
	public void posterTextStickersFromTheServerAndCover() throws Exception {
		Backend.Account me = me();
		photo(0x111111);
		photo(0x222222);
		HomeActivity home = start(HomeActivity.class);
		Opened<PushSunActivity> push = compose(home, 2);
		Opened<PushSunEditActivity> edit = edit(push.activity);
		PushSunEditActivity e = edit.activity;

		// poster text, with its colours
		click(e.findViewById(R.id.fl_haibao));
		click(e.findViewById(R.id.rl_haibao_h));
		Opened<HaiBaoEditActivity> hb = open(e, HaiBaoEditActivity.class);
		((EditText) hb.activity.findViewById(R.id.et_content)).setText("夏天");
		click(hb.activity.findViewById(R.id.ll_expand));
		// Moves the clock 400 ms so delayed work from expanding runs before the colour lists are
		// used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ListView colours = (ListView) hb.activity.findViewById(R.id.listview_color);
		ListView bgs = (ListView) hb.activity.findViewById(R.id.listview_bgcolor);
		// Row 4 of the text colours and row 0 of the backgrounds; they come back as the textcolor
		// and textbgcolor extras checked below.
		colours.performItemClick(row(colours, 4), 4, 4);
		bgs.performItemClick(row(bgs, 0), 0, 0);
		click(hb.activity.findViewById(R.id.iv_ok));
		assertEquals("#e4007f", shadowOf(hb.activity).getResultIntent().getStringExtra("textcolor"));
		assertEquals("#00000000", shadowOf(hb.activity).getResultIntent().getStringExtra("textbgcolor"));
		back(hb, e);
		FrameLayout dese = (FrameLayout) page(e).findViewById(R.id.fl_dese);
		// The layer holds the picture and one view per poster text or sticker, so one poster text
		// makes two.
		assertEquals(2, dese.getChildCount());
		assertEquals("夏天", ((HSuperImageViewBase) dese.getChildAt(1)).getPosterItem().getText());
		// the colours are remembered for next time
		assertEquals("#e4007f", com.jallenex.utils.KKeyeKeyConfig.getInstance().getString("HAIBAO_COLOR", ""));

		// stickers: the server's sticker list lands in the sticker table and its pictures are downloaded
		waitFor(() -> stickerFiles(1) == 2);
		click(e.findViewById(R.id.fl_tietu));
		HorizontalListView bar = (HorizontalListView) e.findViewById(R.id.listView);
		// the built-in stickers were shown while the list came down; a built-in one goes on the picture
		waitFor(() -> inner(bar).getCount() > 0);
		bar.performItemClick(row(bar, 0), 0, 0);
		// The built-in sticker adds a third view to the layer.
		assertEquals(3, dese.getChildCount());
		click(e.findViewById(R.id.tv_finish));
		back(edit, push.activity);

		// next time: the server's groups; a group opens its stickers
		edit = edit(push.activity);
		e = edit.activity;
		click(e.findViewById(R.id.fl_tietu));
		HorizontalListView groups = (HorizontalListView) e.findViewById(R.id.listView);
		// Two groups from the server are now listed, the first named 萌宠.
		waitFor(() -> inner(groups).getCount() == 2);
		assertEquals("萌宠", ((com.jallenex.struct.TietuItem) inner(groups).getItem(0)).getNAME());
		groups.performItemClick(row(groups, 0), 0, 0);
		Opened<PushSunEditTietuActivity> tietu = open(e, PushSunEditTietuActivity.class);
		// Waits until both level-2 stickers of the group are downloaded.
		waitFor(() -> stickerFiles(2) == 2);
		tietu.activity.finish();
		// The sticker screen is started again with the same intent, so it now loads a table that
		// holds both downloaded pictures.
		tietu = new Opened<PushSunEditTietuActivity>(start(PushSunEditTietuActivity.class, tietu.intent), tietu.intent);
		PullToRefreshGridView pg = (PullToRefreshGridView) tietu.activity.findViewById(R.id.lv_tietu_select_home);
		waitFor(() -> inner(pg.getRefreshableView()).getCount() == 2);
		assertEquals(View.VISIBLE, pg.getVisibility());
		click(row(pg.getRefreshableView(), 1).findViewById(R.id.iv_search_item_image));
		// The chosen sticker comes back as a file path in the path extra.
		String path = shadowOf(tietu.activity).getResultIntent().getStringExtra("path");
		assertTrue(new File(path).isFile());
		back(tietu, e);
		FrameLayout dese2 = (FrameLayout) page(e).findViewById(R.id.fl_dese);
		// the picture, the poster text and the built-in sticker kept from before, the new sticker
		assertEquals(4, dese2.getChildCount());
		// The fourth view is the new sticker and points at that same file.
		assertEquals(path, ((HSuperImageViewBase) dese2.getChildAt(3)).getPosterItem().getImgurl());

		// the second picture becomes the cover
		click(e.findViewById(R.id.iv_next));
		assertEquals("2/2", ((TextView) e.findViewById(R.id.tv_pageindex)).getText().toString());
		click(e.findViewById(R.id.tv_cover));
		click(e.findViewById(R.id.tv_finish));
		// The editor's result lists the pictures in order; the second now has the main-picture
		// flag, and the first was saved to a temp file with its edits.
		ArrayList<PushSunItemImg> imgs = shadowOf(e).getResultIntent().getParcelableArrayListExtra("SELECTEDLIST");
		assertFalse(imgs.get(0).isMainimg());
		assertTrue(imgs.get(1).isMainimg());
		assertTrue(new File(imgs.get(0).getTempFileName()).isFile());
		back(edit, push.activity);

		click(push.activity.findViewById(R.id.tv_push));
		published(push);
		waitFor(() -> lastShow(me.id) != null);
		JsonObject show = lastShow(me.id);
		// the cover went up as the show's picture, the edited first picture as its other picture
		assertEquals(2, show.get("imgcount").getAsInt());
		JsonArray subs = JsonParser.parseString(show.get("subimgs").getAsString()).getAsJsonArray();
		// subimgs holds the first picture, with index 0, since the second went up as the main
		// picture.
		assertEquals(0, subs.get(0).getAsJsonObject().get("index").getAsInt());
	}

	/** Sticker rows of the level whose picture is on the device. */
	private static int stickerFiles(int level) {
		// A one-element array lets the anonymous class add to the count.
		int[] n = { 0 };
		// An anonymous KKeyeDBHelper subclass gives access to db, openReadable and the sticker
		// table's column constants.
		new KKeyeDBHelper() {
			void count() {
				openReadable();
				try {
					// Only rows of the given level whose stored file path exists are counted;
					// close runs in finally even if the query fails.
					Cursor c = db.query(TABLE_TIETUCLASS, TIETUCLASS_COLUMNS, TIE_LEVELS + "=?",
							new String[] { String.valueOf(level) }, null, null, null);
					while (c.moveToNext()) {
						if (ImageUtil.fileExists(c.getString(TIE_FPATH_INDEX))) {
							n[0]++;
						}
					}
					c.close();
				} finally {
					close();
				}
			}
		}.count();
		return n[0];
	}

	/**
	 * A photo taken with the camera is cropped (PushSunCutPic), gets a filter (PushSunStep3) and is
	 * published. Robolectric has no OpenGL: GPUImage's render is stubs/host's ShadowGPUImage (the
	 * picture unfiltered).
	 */
	@Test
	public void aShotPhotoIsCroppedFilteredTaggedAndPublished() throws Exception {
		Backend.Account me = me();
		com.jallenex.struct.TietuItem groups = new com.jallenex.struct.TietuItem();
		groups.setLEVELS(1);
		// Downloads the level-1 sticker groups before any screen opens, so the sticker bar on the
		// filter screen has groups to show.
		com.jallenex.utils.JalleNexTool.TieTuDown(groups);
		waitFor(() -> stickerFiles(1) == 2);
		HomeActivity home = start(HomeActivity.class);
		click(home.findViewById(R.id.image_pushsun));
		Opened<PushSunCameraActivity> cam = open(home, PushSunCameraActivity.class);
		GridView grid = ((PullToRefreshGridView) cam.activity.findViewById(R.id.gridView)).getRefreshableView();
		// The gallery is empty, so only the camera cell is there.
		waitFor(() -> inner(grid).getCount() == 1);
		// the phone's camera app takes the photo into the file the screen asked for
		Intent shoot = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		// Registering an activity for the capture intent lets it resolve through the package
		// manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(shoot, camera);
		click(row(grid, 0).findViewById(R.id.image_camera));
		// The camera app is not one of this app's screens, so its intent is taken directly rather
		// than through open().
		ShadowActivity.IntentForResult taken = shadowOf(cam.activity).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, taken.intent.getAction());
		Uri out = taken.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// A fresh PNG is copied over the file the screen named in EXTRA_OUTPUT, as if the camera
		// had saved it there.
		java.nio.file.Files.copy(new File(photo(0x884422)).toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// RESULT_OK with no data: the screen must find the photo at the path it chose.
		shadowOf(cam.activity).receiveResult(taken.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		// crop: rotate, black background, choose
		Opened<PushSunCutPicActivity> cut = open(cam.activity, PushSunCutPicActivity.class);
		// The crop screen receives the captured file's path in its url extra.
		assertEquals(out.getPath(), cut.intent.getStringExtra("url"));
		click(cut.activity.findViewById(R.id.fl_step2_xuanzhuan));
		click(cut.activity.findViewById(R.id.fl_step2_dese));
		click(cut.activity.findViewById(R.id.fl_step2_xuanqu));
		Opened<PushSunStep3Activity> step3 = open(cut.activity, PushSunStep3Activity.class);
		// The crop screen passes the cropped file to the filter screen as IMAGETEMP.
		String cropped = step3.intent.getStringExtra("IMAGETEMP");
		android.graphics.Bitmap crop = android.graphics.BitmapFactory.decodeFile(cropped);
		// the square of the crop frame, on the black background chosen
		assertEquals(crop.getWidth(), crop.getHeight());
		assertEquals(0xff000000, crop.getPixel(0, 0));

		// filter: the list of filters, one chosen and set on GPUImage
		PushSunStep3Activity s = step3.activity;
		click(s.findViewById(R.id.fl_step3_gpu));
		HorizontalListView filters = (HorizontalListView) s.findViewById(R.id.pulllist_gpu);
		// Five filters, the fifth named 黑白.
		assertEquals(5, inner(filters).getCount());
		assertEquals("黑白", ((com.jallenex.struct.GpuItem) inner(filters).getItem(4)).getFiltername());
		filters.performItemClick(row(filters, 4), 4, 4);
		// The adapter's private selectIndex and GPUImage's private filter show the choice took
		// effect.
		assertEquals(4, field(inner(filters), "selectIndex"));
		assertTrue(field(field(s, "mGPUImage"), "mFilter") instanceof jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter);

		// a text tag on the picture
		click(s.findViewById(R.id.fl_step3_biaoqian));
		BiaoQianView tags = (BiaoQianView) s.findViewById(R.id.biaoqianview);
		tap(tags, 40, 60);
		click(s.findViewById(R.id.iv_bq_text));
		Opened<PushSunEditTextActivity> text = open(s, PushSunEditTextActivity.class);
		((EditText) text.activity.findViewById(R.id.et_bq_text_text)).setText("老照片");
		click(text.activity.findViewById(R.id.tv_bq_text_save));
		back(text, s);

		// a sticker: its group (the groups came down on an earlier visit) opens the sticker screen,
		// whose chosen picture goes on the photo
		click(s.findViewById(R.id.fl_step3_tietu));
		HorizontalListView stickers = (HorizontalListView) s.findViewById(R.id.pulllist_tietu);
		waitFor(() -> inner(stickers).getCount() > 0);
		stickers.performItemClick(row(stickers, 0), 0, 0);
		// The sticker screen opened is not started; the test replies for it with a 40 by 40 PNG in
		// the path extra.
		ShadowActivity.IntentForResult store = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(PushSunEditTietuActivity.class.getName(), store.intent.getComponent().getClassName());
		File sticker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", sticker);
		shadowOf(s).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("path", sticker.getPath()));
		FrameLayout layer = (FrameLayout) s.findViewById(R.id.ll_step3_dese);
		// The sticker is the last view added to the layer.
		HSuperImageViewBase added = (HSuperImageViewBase) layer.getChildAt(layer.getChildCount() - 1);
		assertEquals(sticker.getPath(), added.getPosterItem().getImgurl());

		// 下一步: the picture and its stickers are combined off the UI thread, then the compose screen
		// opens with the one picture and its tags
		click(s.findViewById(R.id.tv_pushsun3_next));
		// Polls with peek, which leaves the intent in place, so open() can still take it.
		waitFor(() -> shadowOf(s).peekNextStartedActivityForResult() != null);
		Opened<PushSunActivity> push = open(s, PushSunActivity.class);
		assertTrue(new File(push.intent.getStringExtra("IMAGETEMP")).length() > 0);
		// The tags reach the compose screen as text in the BQTEMP extra.
		assertTrue(push.intent.getStringExtra("BQTEMP").contains("老照片"));
		assertEquals("1", ((TextView) push.activity.findViewById(R.id.tv_num)).getText().toString());
		((EditText) push.activity.findViewById(R.id.et_text)).setText("黑白照");
		click(push.activity.findViewById(R.id.tv_push));
		// the publish result travels back through Step3, the crop and the camera to the feed, which uploads
		back(push, s);
		back(step3, cut.activity);
		back(cut, cam.activity);
		back(cam, home);
		waitFor(() -> lastShow(me.id) != null
				&& "发布成功".equals(((TextView) home.findViewById(R.id.tv_status_text)).getText().toString()));
		assertEquals("黑白照", lastShow(me.id).get("description").getAsString());
		assertEquals(1, lastShow(me.id).get("imgcount").getAsInt());
		JsonArray label = JsonParser.parseString(lastShow(me.id).get("label").getAsString()).getAsJsonArray();
		assertEquals(1, label.size());
		assertEquals("老照片", label.get(0).getAsJsonObject().get("s").getAsString());
	}

	// ---- job 4: 晒单 ----

	private static JsonObject post(Backend.Account a, String method, JsonObject params) throws Exception {
		// Every shop request carries the account's userid and token next to its own parameters.
		params.addProperty("userid", a.id);
		params.addProperty("token", a.token);
		JsonObject env = new JsonObject();
		env.addProperty("method", method);
		env.add("params", params);
		// The body is an envelope with the method name and its params, posted to GouServlet.
		return send(backend.host + "GouServlet", env.toString());
	}

	private static JsonObject send(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// The JSON body is posted as UTF-8, and the whole reply is read and parsed as one JSON
		// object.
		c.getOutputStream().write(body.getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
	}

	/** The user bought one of the SKU earlier (address, order, balance payment), as the shop screens do. */
	private static long buy(Backend.Account a, long skuid) throws Exception {
		JsonObject addr = new JsonObject();
		addr.addProperty("name", "张三");
		addr.addProperty("mobile", "13800000000");
		addr.addProperty("adress", "长安街1号");
		addr.addProperty("regionid", 110101);
		// The address id from the reply goes into the order.
		long addrid = post(a, "AddAdress", addr).getAsJsonObject("result").get("adressid").getAsLong();
		JsonObject sub = new JsonObject();
		JsonArray scl = new JsonArray();
		// One scl entry: the SKU id, a bar, then 1.
		scl.add(skuid + "|1");
		sub.add("scl", scl);
		sub.addProperty("addrid", addrid);
		sub.addProperty("shipid", 1);
		sub.addProperty("payid", 1);
		sub.addProperty("gid", 0);
		long orderid = post(a, "SubmitOrder", sub).getAsJsonObject("result").get("orderid").getAsLong();
		// The pay password is the MD5 of the account password's UTF-8 bytes in lowercase hex, two
		// digits per byte, so byte 0x0a becomes "0a".
		byte[] md5 = MessageDigest.getInstance("MD5").digest(a.pwd.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte x : md5) {
			hex.append(String.format("%02x", x));
		}
		JsonObject pay = new JsonObject();
		pay.addProperty("orderid", orderid);
		pay.addProperty("pw", hex.toString());
		// Payment must succeed, or the purchase does not count as bought.
		assertTrue(send(backend.host + "PayServlet", pay.toString()).get("success").getAsBoolean());
		return orderid;
	}

	private static List<com.jallenex.struct.XiuGouShaiItem> shaiList(XiuGouShaiActivity a) {
		PullToRefreshStaggeredGridView gv = (PullToRefreshStaggeredGridView) a.findViewById(R.id.xiugou_shai_gv);
		Adapter ad = inner(gv.getRefreshableView());
		List<com.jallenex.struct.XiuGouShaiItem> l = new ArrayList<com.jallenex.struct.XiuGouShaiItem>();
		for (int i = 0; i < ad.getCount(); i++) {
			// The adapter may hold items of other types, so only XiuGouShaiItem entries are
			// collected.
			if (ad.getItem(i) instanceof com.jallenex.struct.XiuGouShaiItem) {
				l.add((com.jallenex.struct.XiuGouShaiItem) ad.getItem(i));
			}
		}
		return l;
	}

	@Test
	public void shaiDanOfABoughtProductWithStars() throws Exception {
		Backend.Account me = me();
		long orderid = buy(me, 10011);
		photo(0xaa3366);
		HomeActivity home = start(HomeActivity.class);

		XiuGouShaiActivity shai = start(XiuGouShaiActivity.class);
		waitFor(() -> shaiList(shai).size() == 1);
		com.jallenex.struct.XiuGouShaiItem item = shaiList(shai).get(0);
		// The bought item is listed as product 1001 with the new order and no review yet.
		assertEquals(1001, item.getProductid());
		assertEquals(orderid, item.getOrderid());
		assertEquals(0, item.getIsreview());

		// 晒: the feed opens the camera for this product
		PullToRefreshStaggeredGridView gv = (PullToRefreshStaggeredGridView) shai.findViewById(R.id.xiugou_shai_gv);
		click(row(gv.getRefreshableView(), 0).findViewById(R.id.xiugou_shai));
		// The 晒 click leaves tpActivity at 3 and a url in XiuGouActivity's static fields.
		assertEquals(3, com.jallenex.activity.XiuGouActivity.tpActivity);
		Intent shopLink = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		shopLink.setData(Uri.parse(com.jallenex.activity.XiuGouActivity.url));
		// The url is given to the feed as its intent data, then pause, resume and focus run, so
		// the feed reacts as when the user comes back to it; after that it opens the camera.
		home.setIntent(shopLink);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		home.onWindowFocusChanged(true);
		Opened<PushSunCameraActivity> cam = open(home, PushSunCameraActivity.class);
		GridView grid = ((PullToRefreshGridView) cam.activity.findViewById(R.id.gridView)).getRefreshableView();
		// One gallery photo plus the camera cell.
		waitFor(() -> inner(grid).getCount() == 2);
		click(row(grid, 1).findViewById(R.id.image_select));
		click(cam.activity.findViewById(R.id.tv_finish));
		Opened<PushSunActivity> push = open(cam.activity, PushSunActivity.class);
		PushSunActivity p = push.activity;
		assertEquals("晒单", ((TextView) p.findViewById(R.id.Title_Text)).getText().toString());
		// For a 晒单 the compose screen shows the star rating area.
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_dafen).getVisibility());
		((RatingBar) p.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) p.findViewById(R.id.et_text)).setText("T恤很舒服");
		click(p.findViewById(R.id.tv_push));
		back(push, cam.activity);
		back(cam, home);

		// The show alone is not enough; the wait also covers the star score reaching the backend.
		waitFor(() -> lastShow(me.id) != null && backend.publish.stars.size() > 0);
		JsonObject show = lastShow(me.id);
		// The show is stored with type 1 and the product's id and star.
		assertEquals(1, show.get("type").getAsInt());
		assertEquals(1001, show.get("goodsid").getAsLong());
		assertEquals(4, show.get("star").getAsInt());
		assertEquals(1, backend.count(me.id, "shai"));
		// the buyer's score is the product's now, and the show is one of its 晒单
		boolean scored = false;
		// At least one purchase by this user of product 1001 must now carry the 4 stars.
		for (server.Shop.Purchase x : backend.shop.purchases) {
			scored |= x.userid == me.id && x.pid == 1001 && x.star == 4;
		}
		assertTrue(scored);

		// the item has left the list
		XiuGouShaiActivity again = start(XiuGouShaiActivity.class);
		// A new list screen shows the loading view and no items, as the product has been reviewed.
		waitFor(() -> again.findViewById(R.id.ll_data_loading).getVisibility() == View.VISIBLE);
		assertEquals(0, shaiList(again).size());
	}
}
