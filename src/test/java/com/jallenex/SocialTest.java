/*
 * Drives the app's social screens under Robolectric and checks both what the screens show and what
 * the backend recorded. Other users are made with user and act through call, which posts form
 * requests to the backend's servlets the way their own app would; the signed-in user acts only
 * through the screens. The local waitFor advances the main looper clock on each poll so delayed
 * posts get to run. items, row and column read list contents through the unwrapped adapter. Follow
 * state is read straight from backend.social, so assertions don't wait on a screen refreshing.
 */
package com.jallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.activity.CommentActivity;
import com.jallenex.activity.FensiActivity;
import com.jallenex.activity.FriendCircleListActivity;
import com.jallenex.activity.GuanZhuActivity;
import com.jallenex.activity.HomeItemActivity;
import com.jallenex.activity.InviteNewFriendActivity;
import com.jallenex.activity.LeiFengValueActivity;
import com.jallenex.activity.LogisticsActivity;
import com.jallenex.activity.MipcaActivityCapture;
import com.jallenex.activity.MyQRcodeActivity;
import com.jallenex.activity.OtherSunActivity;
import com.jallenex.activity.ProductDetailActivity;
import com.jallenex.activity.SearchActivity;
import com.jallenex.activity.SearchDetailActivity;
import com.jallenex.activity.SearchFriendActivity;
import com.jallenex.activity.SearchMoreActivity;
import com.jallenex.activity.SelectFriendActivity;
import com.jallenex.db.CommentDBHelper;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.im.ImService;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.ZxingEncodingHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social jobs: my page, other users, follows, friends, search, invites, QR codes, sharing. */
public class SocialTest extends AppTest {

	/**
	 * Counter shared by every user call in the class, so each made-up account gets its own mobile
	 * number even across tests.
	 */
	private static int phone;

	/** Another user of the backend (not signed in here). */
	private static Backend.Account user(String nick) {
		// The mobile is 13900000000 plus the incremented counter: the first call gives
		// 13900000001, the second 13900000002. All these accounts share the password 123456.
		Backend.Account a = backend.newAccount(String.valueOf(13900000000L + (++phone)), "123456");
		a.nickname = nick;
		return a;
	}

	/** A request of another user's app to the backend. */
	static JsonObject call(Backend.Account who, String servlet, Object... kv) throws Exception {
		// The credentials go first, then kv is read as key, value pairs. An odd-length kv throws
		// ArrayIndexOutOfBoundsException on the last kv[i + 1]. Only values are URL-encoded, so
		// keys must already be form-safe.
		StringBuilder form = new StringBuilder("ui=" + who.id + "&ut=" + who.token);
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		// Setting doOutput and writing a body makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.host + servlet).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// For an HTTP error status, getInputStream throws an IOException, so call fails rather
		// than returning a JSON error. Backend API errors (success false with an errcode) still
		// come back as a parsed object.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop; a blocking read into a
		// non-empty buffer does not return 0.
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		// The body must be a JSON object; any other JSON makes getAsJsonObject throw.
		return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
	}

	/** As waitFor, with the clock running: the screens post delayed work (the first page after 300 ms). */
	protected static void waitFor(java.util.function.BooleanSupplier cond) {
		// Each poll first moves the main looper clock on by 100 ms and runs what falls due. Work
		// posted 300 ms ahead therefore runs by the third poll. This static method hides
		// AppTest.waitFor for every call inside this class.
		AppTest.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	private static boolean follows(Backend.Account a, Backend.Account b) {
		// True when a follows b: the backend keeps one Follow record per direction, so follows(a,
		// b) and follows(b, a) are independent.
		return backend.social.find(a.id, b.id) != null;
	}

	/** The view with the id in row i of the list, as the adapter makes it. */
	private static View row(AbsListView list, int i, int id) {
		// getView is given no view to recycle, so it builds a fresh row from the adapter's current
		// data. Clicks on it run the adapter's listeners although the row is never attached to the
		// list, and a row fetched again reflects state changed since.
		return items(list).getView(i, null, list).findViewById(id);
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	static Adapter items(AbsListView list) {
		// The pull-to-refresh list wraps its adapter with header and footer rows. Unwrapping keeps
		// counts and positions to the data alone: 20 items read as 20, not 22.
		Adapter ad = list.getAdapter();
		return ad instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** Presses the positive button of the dialog on show. */
	private static void confirm() {
		// Waits until a dialog is actually showing, since it appears only after the click's work
		// has run. The cast fails with ClassCastException if that dialog is not an AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void scrolledToEnd(PullToRefreshListView lv) {
		// Delivers both the idle-scroll event a scroll listener may react to and the library's
		// pull-up refresh, so whichever one the screen uses to load the next page fires. The
		// listener step is skipped when none is set.
		AbsListView.OnScrollListener l = shadowOf(lv.getRefreshableView()).getOnScrollListener();
		if (l != null) {
			l.onScrollStateChanged(lv.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		lv.pullUpToRefresh();
	}

	/**
	 * Twenty-five fans make the first page (20) and a second page of 5 loaded through the cursor.
	 * The newest fan is then followed back from the row, and the follow is undone through the
	 * mutual button and its dialog.
	 */
	@Test
	public void fansArePagedAndCanBeFollowedBackAndUnfollowed() throws Exception {
		Backend.Account me = loginAs("13800000001", "我");
		for (int i = 0; i < 25; i++) {
			assertTrue(call(user("粉丝" + i), "FollowerServlet", "type", 0, "fid", me.id).get("success").getAsBoolean());
		}
		FensiActivity a = start(FensiActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_fensi);
		waitFor(() -> items(lv.getRefreshableView()).getCount() == 20);
		scrolledToEnd(lv);
		waitFor(() -> items(lv.getRefreshableView()).getCount() == 25);

		// the newest fan first: follow back
		ListView list = lv.getRefreshableView();
		// Row 0 is the newest fan because the backend walks follows from the end; 粉丝24 was made
		// last. The item's id is a string, hence the parse.
		Backend.Account fan = backend.users.get(Long.parseLong(((com.jallenex.struct.JsonGuanzhuItem) items(list).getItem(0)).id));
		assertEquals("粉丝24", fan.nickname);
		View follow = row(list, 0, R.id.mysun_guanzhu_jiaguanzhu);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		waitFor(() -> follows(me, fan));

		// now mutual: unfollow after the confirm dialog
		View mutual = row(list, 0, R.id.mysun_guanzhu_xianghu);
		assertEquals(View.VISIBLE, mutual.getVisibility());
		mutual.performClick();
		confirm();
		waitFor(() -> !follows(me, fan));
	}

	/**
	 * The page of another user is reached from my fans list by tapping their picture. A second
	 * follow request over the API is refused with errcode 3013 and leaves the follow in place;
	 * unfollowing needs the confirm dialog.
	 */
	@Test
	public void anotherUsersPageShowsTheirShowsAndFollowsAndUnfollows() throws Exception {
		Backend.Account me = loginAs("13800000002", "我");
		Backend.Account other = user("小红");
		// The other user follows me first, so that they appear as the single row of my fans list.
		call(other, "FollowerServlet", "type", 0, "fid", me.id);
		FensiActivity fans = start(FensiActivity.class);
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.lv_fensi)).getRefreshableView();
		waitFor(() -> items(list).getCount() == 1);
		row(list, 0, R.id.iv_search_more_item_head_img).performClick();
		OtherSunActivity page = (OtherSunActivity) follow(fans);
		waitFor(() -> "小红".equals(((android.widget.TextView) page.findViewById(R.id.txt_musun_username)).getText().toString()));

		page.findViewById(R.id.rl_other_jiaguanzhu).performClick();
		waitFor(() -> follows(me, other));
		// following again is taken as done
		JsonObject again = call(me, "FollowerServlet", "type", 0, "fid", other.id);
		assertFalse(again.get("success").getAsBoolean());
		assertEquals(3013, again.get("errcode").getAsInt());
		assertTrue(follows(me, other));

		page.findViewById(R.id.rl_other_quxiaoguanzhu).performClick();
		confirm();
		waitFor(() -> !follows(me, other));
	}

	/**
	 * Twenty-two users whose nicknames hold the keyword each publish one show; 别人 does not match.
	 * An empty keyword shows an error tip and opens nothing. The detail screen previews three
	 * users, and both the users and shows "more" screens page 20 then 22.
	 */
	@Test
	public void aKeywordFindsUsersOnTheServerAndMorePagesThem() throws Exception {
		loginAs("13800000003", "我");
		for (int i = 0; i < 22; i++) {
			show(user("花花" + i), "花花的秀");
		}
		user("别人");
		SearchActivity search = start(SearchActivity.class);
		search.findViewById(R.id.tv_search_btn).performClick();
		assertEquals("文字不能为空哦!!!", ((android.widget.TextView) search.findViewById(R.id.tv_error_tip)).getText().toString());
		assertNull(shadowOf(search).getNextStartedActivity());

		((android.widget.EditText) search.findViewById(R.id.et_search_text)).setText("花花");
		click(search.findViewById(R.id.tv_search_btn));
		SearchDetailActivity detail = (SearchDetailActivity) follow(search);
		ListView users = (ListView) detail.findViewById(R.id.listView_newfriend);
		// The adapter is set only after the search answers, so it is null-checked before being
		// counted.
		waitFor(() -> users.getAdapter() != null && items(users).getCount() == 3);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.view_newfriend).getVisibility());

		click(detail.findViewById(R.id.tv_more_newfriend));
		SearchMoreActivity more = (SearchMoreActivity) follow(detail);
		PullToRefreshListView pages = (PullToRefreshListView) more.findViewById(R.id.listView);
		ListView all = pages.getRefreshableView();
		waitFor(() -> items(all).getCount() == 20);
		scrolledToEnd(pages);
		waitFor(() -> items(all).getCount() == 22);

		// shows page the same way; past the end a page comes empty, and the next pull-up adds nothing
		click(detail.findViewById(R.id.tv_more_show));
		PullToRefreshListView showPages = (PullToRefreshListView) follow(detail).findViewById(R.id.listView);
		ListView shows = showPages.getRefreshableView();
		waitFor(() -> items(shows).getCount() == 20);
		scrolledToEnd(showPages);
		waitFor(() -> items(shows).getCount() == 22);
		// Two more pull-ups past the end, each after a second of clock time and with the looper
		// fully idled, must leave the 22 rows as they are: an empty page neither clears nor
		// duplicates the list.
		for (int i = 0; i < 2; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			scrolledToEnd(showPages);
			waitFor(AppTest::quiet);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(22, items(shows).getCount());
	}

	/** A show of the user, published through the server (ShowServlet type 1). */
	private static long show(Backend.Account who, String text) throws Exception {
		// Returns the new show's id from the server's reply, so tests can like, comment or search
		// for that exact show.
		return call(who, "ShowServlet", "type", 1, "img", backend.shop.pic("3366cc"), "desc", text).get("showid").getAsLong();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts of the view with the id in every row of the list. */
	private static List<String> column(AbsListView list, int id) {
		// Row order follows the adapter, and each row is built fresh through row, so the texts
		// match the current data.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < items(list).getCount(); i++) {
			l.add(text(row(list, i, id)));
		}
		return l;
	}

	/** Runs the started service of the class as Android would, once the app has started it. */
	private static ServiceController<ImService> runImService() {
		Intent svc;
		// Other services the app started are skipped until ImService turns up. The assertion fails
		// once the queue of started services runs out without it.
		do {
			svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("ImService was not started", svc);
		} while (!svc.getComponent().getClassName().equals(ImService.class.getName()));
		// Builds the service from the intent the app used, then runs onCreate and one start
		// command (flags 0, start id 1).
		return Robolectric.buildService(ImService.class, svc).create().startCommand(0, 1);
	}

	/**
	 * Setup gives me two fans (阿粉 and 路人) and one follow (阿粉), hence the counts 2 and 1. 阿粉's like
	 * and comment on my show make two notices for me. My like on 阿粉's show fills 赞过 with exactly
	 * one entry.
	 */
	@Test
	public void myPageShowsMyShowsCountsLikedShowsAndTheNoticesOfMyShows() throws Exception {
		Backend.Account me = loginAs("13800000011", "我");
		Backend.Account fan = user("阿粉");
		call(fan, "FollowerServlet", "type", 0, "fid", me.id);
		call(user("路人"), "FollowerServlet", "type", 0, "fid", me.id);
		call(me, "FollowerServlet", "type", 0, "fid", fan.id);
		long mine = show(me, "我的第一条秀");
		long theirs = show(fan, "阿粉的秀");
		call(me, "LikeServlet", "type", 0, "si", theirs, "anonymous", 0);
		call(fan, "LikeServlet", "type", 0, "si", mine, "anonymous", 0);
		call(fan, "CommentServlet", "type", 0, "si", mine, "toid", me.id, "content", "真好看", "anonymous", 0);

		CommentActivity page = start(CommentActivity.class);
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_mysun_home)).getRefreshableView();
		waitFor(() -> items(list).getCount() == 1);
		assertEquals("我的第一条秀", ((HomeListItem) items(list).getItem(0)).getContent());
		assertEquals("2", text(page.findViewById(R.id.mysunhome_txt_fensicnt)));
		assertEquals("1", text(page.findViewById(R.id.mysunhome_txt_guanzhucnt)));

		// 晒单: the tab lists only 晒单, and I have none
		click(page.findViewById(R.id.rl_mysunhome_txt_shai));
		waitFor(() -> page.findViewById(R.id.ll_data_loading).getVisibility() == View.VISIBLE);
		assertEquals(0, items(list).getCount());

		// 赞过: the show I liked; taking the like back after the confirm dialog
		click(page.findViewById(R.id.rl_mysunhome_txt_zan));
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) page.findViewById(R.id.lv_search_home)).getRefreshableView();
		waitFor(() -> items(grid).getCount() == 1);
		click(row(grid, 0, R.id.myhome_shoucang_del));
		confirm();
		// The like is taken back on the backend; getOrDefault covers a show left with no likers
		// entry.
		waitFor(() -> !backend.shows.likers.getOrDefault(theirs, Collections.<Long>emptySet()).contains(me.id));
		assertEquals(0, items(grid).getCount());

		// 动态: the message service fetches the comment and the like on my show into the local tables
		ServiceController<ImService> im = runImService();
		try {
			// the user opens 动态 once the service has stored them and told the screens
			waitFor(() -> {
				List<?> l = CommentDBHelper.getInstance().getItemList(0);
				return l != null && l.size() == 2 && quiet();
			});
			shadowOf(android.os.Looper.getMainLooper()).idle();
			click(page.findViewById(R.id.rl_mysunhome_txt_dogntai));
			waitFor(() -> items(list).getCount() == 2);
			// Compared as sets because the order of the comment and the like rows is not fixed.
			assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("真好看", "给您点赞了")),
					new java.util.HashSet<String>(column(list, R.id.tv_comment_cov_con)));
			assertEquals(Collections.nCopies(2, "阿粉"), column(list, R.id.tv_comment_cov));
		} finally {
			im.destroy();
		}
	}

	/**
	 * Favouriting a show from its menu goes through ShowServlet type 4, which runs the like
	 * handler, so the show appears under 赞过. The product favourite with id 1003 appears under 收藏
	 * and is deleted there after the confirm dialog.
	 */
	@Test
	public void aShowFavouritedFromItsMenuAndAFavouriteProductAreOnMyPage() throws Exception {
		Backend.Account me = loginAs("13800000021", "我");
		long theirs = show(user("秀主"), "收藏这条秀");
		HomeItemActivity d = ShowsTest.detail(ShowsTest.listed(me, theirs));
		click(d.findViewById(R.id.iv_share));
		click(ShowsTest.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏"));
		waitFor(() -> backend.shows.likers.getOrDefault(theirs, Collections.<Long>emptySet()).contains(me.id));
		Intent product = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		product.putExtra("gi", 1003L);
		ProductDetailActivity p = start(ProductDetailActivity.class, product);
		waitFor(() -> !text(p.findViewById(R.id.tv_title)).isEmpty());
		click(p.findViewById(R.id.ll_favorite));
		waitFor(() -> backend.shop.favorite(me.id, 1003) != null);

		// 赞过 holds the show, 收藏 the product; deleting it there after the confirm dialog
		CommentActivity page = start(CommentActivity.class);
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) page.findViewById(R.id.lv_search_home)).getRefreshableView();
		click(page.findViewById(R.id.rl_mysunhome_txt_zan));
		waitFor(() -> items(grid).getCount() == 1);
		assertEquals("收藏这条秀", ((HomeListItem) items(grid).getItem(0)).getContent());
		click(page.findViewById(R.id.rl_mysunhome_txt_shoucang));
		// The count is 1 both before and after the tab switch, so the wait also checks that the
		// item is now a product favourite rather than the show still listed from 赞过.
		waitFor(() -> items(grid).getCount() == 1 && items(grid).getItem(0) instanceof com.jallenex.struct.XGFavoriteItem);
		click(row(grid, 0, R.id.iv_delete));
		confirm();
		waitFor(() -> backend.shop.favorite(me.id, 1003) == null && items(grid).getCount() == 0);
	}

	@Test
	public void leiFengValueCountsWhatIDidAndWhatMyFansBoughtAfterMe() throws Exception {
		Backend.Account me = loginAs("13800000022", "我");
		Backend.Account fan = user("跟买的粉丝");
		call(fan, "FollowerServlet", "type", 0, "fid", me.id);
		call(me, "FollowerServlet", "type", 0, "fid", fan.id);
		show(me, "秀一");
		show(me, "秀二");
		call(me, "CommentServlet", "type", 0, "si", show(fan, "粉丝的秀"), "toid", fan.id, "content", "好看", "anonymous", 0);
		// a paid order leaves one purchase per product: product 1003 bought by me, then by my fan
		for (Backend.Account who : new Backend.Account[] { me, fan }) {
			server.Shop.Purchase x = new server.Shop.Purchase();
			x.userid = who.id;
			x.pid = 1003;
			x.cnt = 1;
			x.ts = server.Shop.now() + (who == fan ? 1 : 0);
			backend.shop.purchases.add(x);
		}

		CommentActivity page = start(CommentActivity.class);
		// two shows 2 each, one comment 1
		waitFor(() -> "5".equals(text(page.findViewById(R.id.txt_leifeng_val)))
				&& "1".equals(text(page.findViewById(R.id.mysunhome_txt_guanzhucnt))));
		click(page.findViewById(R.id.txt_leifeng_val));
		LeiFengValueActivity a = (LeiFengValueActivity) follow(page);
		waitFor(() -> "1".equals(text(a.findViewById(R.id.tv_count))));
		assertEquals("5", text(a.findViewById(R.id.tv_leifeng_value)));
		assertEquals("1", text(a.findViewById(R.id.tv_cnt)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_baobei).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_default).getVisibility());
	}

	@Test
	public void friendsAreMergedFromTheServerAndGroupedByPinyinInitial() throws Exception {
		Backend.Account me = loginAs("13800000012", "我");
		for (String nick : new String[] { "张三", "阿明", "李四" }) {
			call(me, "FollowerServlet", "type", 0, "fid", user(nick).id);
		}
		SearchFriendActivity a = start(SearchFriendActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> items(list).getCount() == 3);
		assertEquals(java.util.Arrays.asList("阿明", "李四", "张三"), column(list, R.id.tv_nickname));
		assertEquals(java.util.Arrays.asList("A", "L", "Z"), column(list, R.id.catalog));
		assertEquals(3, FriendDBHelper.getInstance().getItemList().size());

		// the side bar: touching Z selects 张三
		View bar = a.findViewById(R.id.sidrbar);
		// The arithmetic takes the bar as 27 equal slots and touches the middle of the 26th, the
		// one the test expects for Z. With a height of 270 that is y 255, inside slot 25, which
		// covers 250 to 260.
		float y = bar.getHeight() * (25.5f / 27);
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Z", text(a.findViewById(R.id.dialog)));
		assertEquals(2, list.getSelectedItemPosition());

		// search among them
		click(a.findViewById(R.id.iv_search));
		SearchActivity search = (SearchActivity) follow(a);
		((android.widget.EditText) search.findViewById(R.id.et_search_text)).setText("李");
		click(search.findViewById(R.id.tv_search_btn));
		SearchDetailActivity detail = (SearchDetailActivity) follow(search);
		ListView friends = (ListView) detail.findViewById(R.id.listView_friend);
		waitFor(() -> friends.getAdapter() != null && items(friends).getCount() == 1);
	}

	/**
	 * Four phone contacts are served through a fake contacts provider, and one of them (王五) is a
	 * member. Syncing from the personal info screen fills the local friend table, and the invite
	 * list shows all four contacts sorted by pinyin. Inviting 赵六 records an SMS text, which
	 * carries my nickname.
	 */
	@Test
	public void aContactNotYetAFriendIsFoundAndInvitedBySmsThroughTheServer() throws Exception {
		loginAs("13800000013", "我");
		Backend.Account member = user("王五");
		Robolectric.setupContentProvider(AccountTest.Contacts.class, android.provider.ContactsContract.AUTHORITY).rows = new Object[][] {
				{ 1L, "王五", member.mobile }, { 2L, "赵六", "13933334444" }, { 3L, "孙七", "13933335555" }, { 4L, "周八", "13933336666" } };
		com.jallenex.activity.PersonalInfoActivity info = start(com.jallenex.activity.PersonalInfoActivity.class);
		click(info.findViewById(R.id.rl_layout_set3)); // 同步通讯录
		waitFor(() -> FriendDBHelper.getInstance().getItemByMobile(member.mobile) != null);
		InviteNewFriendActivity a = start(InviteNewFriendActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> items(list).getCount() > 0);
		assertEquals(java.util.Arrays.asList("孙七", "王五", "赵六", "周八"), column(list, R.id.tv_nickname));

		((android.widget.EditText) a.findViewById(R.id.et_search_text)).setText("赵");
		click(a.findViewById(R.id.tv_search_btn));
		waitFor(() -> items(list).getCount() == 1);
		assertEquals("(13933334444)", text(row(list, 0, R.id.tv_mobile)));
		click(row(list, 0, R.id.tv_invite));
		confirm();
		waitFor(() -> backend.social.invites.containsKey("13933334444"));
		assertTrue(backend.social.invites.get("13933334444").get(0).contains("我"));
	}

	@Test
	public void theContributionRankingIsOfMyFriendCircle() throws Exception {
		Backend.Account me = loginAs("13800000014", "我");
		String[] nicks = { "甲", "乙", "丙", "丁" };
		for (int i = 0; i < nicks.length; i++) {
			Backend.Account f = user(nicks[i]);
			call(me, "FollowerServlet", "type", 0, "fid", f.id);
			for (int n = 0; n < 3 - i; n++) {
				show(f, nicks[i] + "的秀" + n);
			}
		}
		Backend.Account stranger = user("陌生人");
		for (int n = 0; n < 5; n++) {
			show(stranger, "陌生人的秀" + n);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCircleListActivity.class);
		intent.putExtra("followcnt", 4);
		FriendCircleListActivity a = start(FriendCircleListActivity.class, intent);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_friend_circle)).getRefreshableView();
		// me and the four I follow: the top three, then two ranked rows; the stranger is left out
		waitFor(() -> items(list).getCount() == 3);
		View top = items(list).getView(0, null, list);
		assertEquals("甲", text(top.findViewById(R.id.tv_name_one)));
		assertEquals("6", text(top.findViewById(R.id.tv_value_one)));
		assertEquals("乙", text(top.findViewById(R.id.tv_name_two)));
		assertEquals("丙", text(top.findViewById(R.id.tv_name_three)));
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("我", "丁")), new java.util.HashSet<String>(
				java.util.Arrays.asList(text(row(list, 1, R.id.tv_name)), text(row(list, 2, R.id.tv_name)))));
	}

	/** The luminance of the picture centred in a camera preview frame (NV21) of the size. */
	private static byte[] frame(Bitmap pic, int w, int h) {
		// NV21 is a full-size luma plane followed by half as many bytes of interleaved chroma, so
		// 640 x 480 takes 460800 bytes.
		byte[] data = new byte[w * h * 3 / 2];
		// White everywhere, so the code is surrounded by a blank margin.
		java.util.Arrays.fill(data, (byte) 0xff);
		// The code fills a square three quarters of the shorter side: at 640 x 480 that is 360,
		// placed at x offset 140 and y offset 60.
		int side = Math.min(w, h) * 3 / 4;
		int[] px = new int[pic.getWidth() * pic.getHeight()];
		pic.getPixels(px, 0, pic.getWidth(), 0, 0, pic.getWidth(), pic.getHeight());
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Nearest-neighbour scaling: square pixel (x, y) samples picture column x * width
				// / side and row y * height / side.
				int c = px[(y * pic.getHeight() / side) * pic.getWidth() + x * pic.getWidth() / side];
				// Only the low (blue) byte of the ARGB pixel is thresholded, which is enough for a
				// black-and-white code: over 128 becomes white, anything else black.
				data[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) ((c & 0xff) > 128 ? 0xff : 0);
			}
		}
		// 128 in every chroma byte means no colour, so only the luma carries the image.
		java.util.Arrays.fill(data, w * h, data.length, (byte) 128);
		return data;
	}

	/** Scans the picture with the capture screen opened from the friends screen; back on it. */
	private static void scan(SearchFriendActivity friends, Bitmap code) throws Exception {
		click(friends.findViewById(R.id.ll_scan));
		// The intent the friends screen asked to start is reused, both to open the capture screen
		// and, at the end, to match the result back to that request.
		Intent request = shadowOf(friends).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, request);
		SurfaceView sv = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(sv)).getFakeSurfaceHolder();
		// Surface creation is delivered by hand, which makes the capture screen open its camera.
		// The copy of the list lets a callback change the holder's callbacks without breaking the
		// loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// The screen's camera lives in its private field "camera", which is read through
		// reflection so a frame can be fed to its preview callback.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame must match the preview size the camera reports, or its luma would be read with
		// the wrong row width.
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the capture's OK result back to the friends screen as the result of the original
		// request, with no data intent.
		shadowOf(friends).receiveResult(request, Activity.RESULT_OK, null);
	}

	/**
	 * My QR image is decoded with ZXing and must hold QRCODEURL plus qrtype=user and my id.
	 * Scanning another user's code opens a card to follow them, after which the same button opens
	 * their page. Scanning a web link opens the in-app browser with that URL.
	 */
	@Test
	public void myQrCodeHoldsMyLinkAndScanningAUsersCodeOpensGuanZhuThenTheirPage() throws Exception {
		Backend.Account me = loginAs("13800000015", "我");
		MyQRcodeActivity mine = start(MyQRcodeActivity.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_my_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String link = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
		assertEquals(com.jallenex.share.shareAppKeyUtils.QRCODEURL + "qrtype=user&ui=" + me.id, link);

		// a friend's code, as their phone shows it
		Backend.Account other = user("扫到的人");
		SearchFriendActivity friends = start(SearchFriendActivity.class);
		scan(friends, ZxingEncodingHandler.createQRImage(com.jallenex.share.shareAppKeyUtils.QRCODEURL + "qrtype=user&ui=" + other.id));
		GuanZhuActivity card = (GuanZhuActivity) follow(friends);
		waitFor(() -> "扫到的人".equals(text(card.findViewById(R.id.tv_guanzhu_name))));
		click(card.findViewById(R.id.tv_guanzhu));
		// After the follow, the button text changes to 查看个人中心, and clicking it again opens that
		// user's page instead of following.
		waitFor(() -> "查看个人中心".equals(text(card.findViewById(R.id.tv_guanzhu))));
		assertTrue(follows(me, other));
		click(card.findViewById(R.id.tv_guanzhu));
		assertTrue(follow(card) instanceof OtherSunActivity);

		// a web link opens the in-app browser
		String web = backend.host + "shop/register.html";
		scan(friends, ZxingEncodingHandler.createQRImage(web));
		Intent browser = shadowOf(friends).getNextStartedActivity();
		assertEquals(LogisticsActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(web, browser.getStringExtra("url"));
	}

	/**
	 * Sharing my show with my one friend: picking the row and confirming finishes the screen, and
	 * the friend's private messages must then contain the show id.
	 */
	@Test
	public void aShowSharedWithOneFriendArrivesAsAPrivateMessage() throws Exception {
		Backend.Account me = loginAs("13800000016", "我");
		Backend.Account friend = user("好友甲");
		call(me, "FollowerServlet", "type", 0, "fid", friend.id);
		long showid = show(me, "分享这条秀");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendActivity.class);
		intent.putExtra("pic", backend.shop.pic("3366cc"));
		// The show id is passed as a string extra, and tp 0 is passed along as given.
		intent.putExtra("showid", String.valueOf(showid));
		intent.putExtra("tp", 0);
		SelectFriendActivity a = start(SelectFriendActivity.class, intent);
		ListView list = (ListView) a.findViewById(R.id.lv_select_friend);
		waitFor(() -> items(list).getCount() == 1);
		View row = items(list).getView(0, null, list);
		list.performItemClick(row, 0, 0);
		confirm();
		waitFor(a::isFinishing);
		// The friend's inbox is polled over the API until a message mentions the show. A failed
		// request counts as not yet arrived rather than failing the test.
		waitFor(() -> {
			try {
				JsonObject got = call(friend, "PrivateMsgServlet", "tp", 1);
				return got.has("msglist") && got.toString().contains(String.valueOf(showid));
			} catch (Exception e) {
				return false;
			}
		});
	}
}
