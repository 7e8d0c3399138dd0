/*
 * Robolectric tests that drive the app's show screens against a test backend reached over HTTP.
 * The static helpers seed that backend the way the app would: call and send post forms and bytes
 * to its servlets, picture uploads an image, and publish builds a whole show from those uploads.
 * Each test logs in, seeds accounts and shows, starts an activity, then uses waitFor to let the
 * app's background requests finish. It then checks the views, the backend's recorded state and the
 * local database cache. row, count and item read list adapters by data position, so header and
 * footer rows never shift the indexes the tests use.
 */
package com.jallenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.activity.CommentActivity;
import com.jallenex.activity.HomeActivity;
import com.jallenex.activity.HomeItemActivity;
import com.jallenex.activity.LoadingImageZoomActivity;
import com.jallenex.activity.PraisedUserActivity;
import com.jallenex.activity.SearchXiuActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.activity.XiuGouHomeActivity;
import com.jallenex.db.HomeItemDBHelper;
import com.jallenex.net.DeviceInfo;
import com.jallenex.net.UrlConfig;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the show screens: feed, detail, likes, comments, likers, voice, zoom, nearby. */
public class ShowsTest extends AppTest {

	/** Posts a social-server request as the account would. */
	static JsonObject call(Backend.Account a, String servlet, String... kv) throws Exception {
		// The account's id and token always lead the form as ui and ut. kv alternates key and
		// value, and an odd length throws at kv[i + 1]. Only values are URL-encoded in UTF-8. For
		// example, call(me, "LikeServlet", "si", "5") sends "ui=<id>&ut=<token>&si=5".
		StringBuilder q = new StringBuilder("ui=" + a.id + "&ut=" + a.token);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The servlet name is appended directly to backend.host, so the servlet argument is a bare
		// path segment.
		return send(backend.host + servlet, "application/x-www-form-urlencoded", q.toString().getBytes("UTF-8"));
	}

	/**
	 * setDoOutput(true) turns the HttpURLConnection request into a POST that carries the body. The
	 * whole reply is read before parsing. An HTTP error status makes getInputStream throw, which
	 * fails the calling test.
	 */
	private static JsonObject send(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = c.getInputStream();
		// getAsJsonObject throws if the reply is valid JSON but not an object, so every servlet
		// used here must answer with an object.
		JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		in.close();
		return o;
	}

	/** A picture put on the server through the upload, as uploadImageAsyncTask.upload sends it. */
	static String picture(Backend.Account a) throws Exception {
		// The bytes come from the app's own drawable, read by a path relative to the working
		// directory. The tests therefore have to run from the module root.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/home_item_dianz.png"));
		// The body is raw bytes, so the credentials and file name travel in the query string. The
		// "url" field of the reply is the picture's address, used later as a cover, sub-picture,
		// voice address or zoom image.
		return send(backend.host + "UploadServlet?ui=" + a.id + "&ut=" + a.token + "&name=home_item_dianz.png",
				"application/octet-stream", png).get("url").getAsString();
	}

	/**
	 * A show of the account published as PushResultAsyncTask does it: each picture through the
	 * upload, then Http.uploadshowinfo's form to ShowServlet (the first picture the cover, the
	 * others in sis). kv: other values of that form (la, lo, vdesc). Answers the show's id.
	 */
	static long publish(Backend.Account a, String desc, int pictures, String... kv) throws Exception {
		// LinkedHashMap keeps the form in the listed order and lets a kv pair replace a default in
		// place instead of adding a duplicate key. For example, "la", "31.2" overwrites the empty
		// la.
		java.util.Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		// The cover is uploaded here, so a show with N pictures makes N uploads in all: this one
		// plus N - 1 in the loop below. ic carries N.
		String[] form = { "type", "1", "desc", desc, "img", picture(a), "ct", "1", "label", "", "la", "", "lo", "",
				"url", "", "is", "1", "ip", "1", "st", "0", "gi", "", "oid", "", "star", "0",
				"ic", String.valueOf(pictures), "vdesc", "", "city", "", "province", "", "fitchina", "",
				"readbooks", "", "readtime", "", "vc", DeviceInfo.getAppVersion(), "suc", DeviceInfo.sourcce };
		for (int i = 0; i < form.length; i += 2) {
			m.put(form[i], form[i + 1]);
		}
		List<PushSunItemImg> sis = new ArrayList<PushSunItemImg>();
		// Index 0 is the cover, so pictures = 2 gives one sis entry, and pictures = 1 gives none.
		for (int i = 1; i < pictures; i++) {
			sis.add(new PushSunItemImg(picture(a)));
		}
		// With a single picture the sis key is left out of the form altogether rather than sent as
		// an empty list.
		if (!sis.isEmpty()) {
			m.put("sis", new Gson().toJson(sis));
		}
		// kv is applied last, so the caller's values always win over the defaults above.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		// The map is flattened back into the alternating key/value array that call expects. A null
		// value, such as a device field, is sent as an empty string.
		List<String> l = new ArrayList<String>();
		for (java.util.Map.Entry<String, String> e : m.entrySet()) {
			l.add(e.getKey());
			l.add(e.getValue() == null ? "" : e.getValue());
		}
		// The show id comes from the "showid" field of ShowServlet's reply.
		return call(a, "ShowServlet", l.toArray(new String[0])).get("showid").getAsLong();
	}

	/**
	 * Creates the account on the backend only; the app stays logged in as whoever loginAs chose.
	 * The nickname is set on the backend's account object.
	 */
	static Backend.Account poster(String mobile, String nick) {
		Backend.Account a = backend.newAccount(mobile, "123456");
		a.nickname = nick;
		return a;
	}

	/**
	 * position counts data rows only; header views are added to reach the adapter index. Passing a
	 * null convertView makes the adapter build a fresh row each time, so a test keeps and clicks
	 * the one View it got.
	 */
	static View row(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	static int count(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Example: an adapter count of 12 with one header and one footer gives 10 shows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static HomeListItem item(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		return (HomeListItem) lv.getAdapter().getItem(position + lv.getHeaderViewsCount());
	}

	static HomeActivity feed() {
		HomeActivity home = start(HomeActivity.class);
		return home;
	}

	static PullToRefreshListView list(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** The detail screen of the show as the feed opens it. */
	static HomeItemActivity detail(HomeListItem show) {
		// The show goes into the intent's extras as a Parcelable under the key "TEMP".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", show);
		intent.putExtras(bundle);
		return start(HomeItemActivity.class, intent);
	}

	static HomeListItem listed(Backend.Account me, long showid) {
		HomeListItem h = new HomeListItem();
		// Looks the show up in the backend's store by id; findFirst().get() throws
		// NoSuchElementException if the id was never published.
		JsonObject s = backend.shows.store.stream().filter(o -> o.get("id").getAsLong() == showid).findFirst().get();
		h.setShowid(String.valueOf(showid));
		h.setOnwerid(s.get("userid").getAsString());
		h.setImgsrc(s.get("img").getAsString());
		h.setContent(s.get("description").getAsString());
		h.setSubimgs(s.get("subimgs").getAsString());
		// Visibility and the praise and comment counts are fixed here, not read from the store.
		// Any count the detail screen shows must therefore come from its own request.
		h.setIspublic(1);
		h.setPraisecount("0");
		h.setDpcount("0");
		h.setNickname(s.get("nickname").getAsString());
		return h;
	}

	@Test
	public void mainScreenShowsXiuThenTheProductWaterfallThenMyPage() throws Exception {
		// The main screen starts on the show tab, switches to the product tab, and sends the "me"
		// tab to another activity.
		loginAs("13900000001", "小秀");
		XiuGouActivity main = start(XiuGouActivity.class);
		TabHost tabs = main.getTabHost();
		assertEquals("TAB_XIU", tabs.getCurrentTabTag());

		click(main.findViewById(R.id.xiu_menu_rlgou));
		assertEquals("TAB_GOU", tabs.getCurrentTabTag());
		// Robolectric does not run a tab's embedded activity: it is started here with the tab's intent
		Intent tab = (Intent) field(main, "gouIntent");
		assertEquals(XiuGouHomeActivity.class.getName(), tab.getComponent().getClassName());
		XiuGouHomeActivity gou = start(XiuGouHomeActivity.class, tab);
		com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView gv =
				(com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView) gou.findViewById(R.id.xiugou_home_gv);
		// The product grid fills asynchronously; the test waits until its adapter exists and has
		// at least one item.
		waitFor(() -> gv.getRefreshableView().getAdapter() != null && gv.getRefreshableView().getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, gv.getVisibility());

		click(main.findViewById(R.id.xiu_menu_rlme));
		// The "me" tab does not switch tabs; it starts CommentActivity, which Robolectric records
		// as the next started activity.
		assertEquals(CommentActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedComesNewestFirstTenAtATimeAndIsShownFromTheCacheOnTheNextStart() throws Exception {
		Backend.Account me = loginAs("13900000002", "我");
		Backend.Account friend = poster("13900000003", "朋友");
		Backend.Account stranger = poster("13900000004", "路人");
		// me follows friend only. The feed then holds 12 shows: my one plus friend's 11. The
		// stranger's show must never appear.
		call(me, "FollowerServlet", "type", "0", "fid", String.valueOf(friend.id));
		publish(stranger, "不在朋友圈", 1);
		for (int i = 1; i <= 11; i++) {
			publish(friend, "朋友的秀" + i, 1);
		}
		publish(me, "我的秀", 1);

		HomeActivity home = feed();
		PullToRefreshListView lv = list(home, R.id.lv_home);
		// A page is 10 shows, newest first. Row 0 is my show, published last, and rows 1 to 9 are
		// friend's shows 11 down to 3.
		waitFor(() -> count(lv) == 10);
		assertEquals("我的秀", item(lv, 0).getContent());
		assertEquals("朋友的秀11", item(lv, 1).getContent());
		assertEquals("朋友的秀3", item(lv, 9).getContent());

		assertTrue(lv.pullUpToRefresh());
		// The second page carries the remaining 2 shows, friend's 2 and 1, which brings the count
		// to 12.
		waitFor(() -> count(lv) == 12);
		assertEquals("朋友的秀1", item(lv, 11).getContent());
		for (int i = 0; i < 12; i++) {
			assertFalse(item(lv, i).getContent().equals("不在朋友圈"));
		}
		// past the end a page comes empty, and the next pull-up still adds nothing
		for (int i = 0; i < 2; i++) {
			assertTrue(lv.pullUpToRefresh());
			waitFor(() -> !lv.isRefreshing());
		}
		assertEquals(12, count(lv));
		// The first page of 10 is written to the local database for type 1, and the next start
		// reads this cache.
		waitFor(() -> HomeItemDBHelper.getInstance().getAllSelfCreateItem(1).size() == 10);

		// next start, the server out of reach: the cached first page shows
		newProcess();
		// Port 1 on localhost refuses connections, so every request from the new process fails.
		UrlConfig.HOST = "http://127.0.0.1:1/xiugou/";
		HomeActivity again = feed();
		PullToRefreshListView cached = list(again, R.id.lv_home);
		waitFor(() -> count(cached) == 10);
		assertEquals("我的秀", item(cached, 0).getContent());
		// Because cached rows were shown, the network error view stays hidden even though the
		// server is out of reach.
		assertEquals(View.GONE, again.findViewById(R.id.rl_network_error).getVisibility());
	}

	@Test
	public void withNothingCachedAnUnreachableServerShowsTheNetworkError() throws Exception {
		loginAs("13900000005", "无网");
		// The same refused host as above, but with nothing cached for this account, so the feed
		// has nothing to show.
		UrlConfig.HOST = "http://127.0.0.1:1/xiugou/";
		HomeActivity home = feed();
		waitFor(() -> home.findViewById(R.id.rl_network_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.lv_home).getVisibility());
	}

	@Test
	public void likeAndUnlikeAnonymouslyOrByName() throws Exception {
		Backend.Account me = loginAs("13900000006", "点赞者");
		long si = publish(me, "求赞", 1);
		HomeActivity home = feed();
		PullToRefreshListView lv = list(home, R.id.lv_home);
		waitFor(() -> count(lv) == 1);

		// A single row view is reused for all three clicks, so its text reflects the adapter's
		// state after each one.
		View row = row(lv, 0);
		click(row.findViewById(R.id.iv_home_item_dianz));
		// The count text changes at once on click, before the server replies. The backend and
		// database checks below wait for the request itself.
		assertEquals("赞 1", ((TextView) row.findViewById(R.id.tv_home_item_diannum)).getText().toString());
		waitFor(() -> backend.shows.likers.getOrDefault(si, java.util.Collections.emptySet()).contains(me.id));
		// No anonymity setting has been stored yet at this point, and the first like is recorded
		// as anonymous.
		assertTrue(backend.shows.anonymousLikers.get(si).contains(me.id));
		waitFor(() -> "1".equals(HomeItemDBHelper.getInstance().getShowInfo(String.valueOf(si)).getPraisecount()));
		assertTrue(HomeItemDBHelper.getInstance().getShowInfo(String.valueOf(si)).getLiked());

		click(row.findViewById(R.id.iv_home_item_dianz));
		// With zero likes the label drops the number and reads just "赞".
		assertEquals("赞", ((TextView) row.findViewById(R.id.tv_home_item_diannum)).getText().toString());
		waitFor(() -> !backend.shows.likers.get(si).contains(me.id));
		waitFor(() -> "0".equals(HomeItemDBHelper.getInstance().getShowInfo(String.valueOf(si)).getPraisecount()));

		// Setting PINGLUN_NIMING to 0 makes the next like go out under the user's name.
		KKeyeKeyConfig.getInstance().putInt("PINGLUN_NIMING", 0);
		click(row.findViewById(R.id.iv_home_item_dianz));
		waitFor(() -> backend.shows.likers.get(si).contains(me.id));
		assertFalse(backend.shows.anonymousLikers.get(si).contains(me.id));
		// Two like requests were sent, the first and the third clicks, and the backend's count for
		// this account is expected to be 2.
		assertEquals(2, backend.count(me.id, "like"));
	}

	@Test
	public void showDetailWithCommentsRepliesAndDeletion() throws Exception {
		Backend.Account me = loginAs("13900000007", "评论者");
		Backend.Account owner = poster("13900000008", "楼主");
		// Two pictures give a cover and one sub-picture, which the picture list below shows as 2
		// rows. The owner's comment and like are made directly on the server before the screen
		// opens.
		long si = publish(owner, "看我的新衣服", 2);
		call(owner, "CommentServlet", "type", "0", "si", String.valueOf(si), "content", "欢迎", "anonymous", "0");
		call(owner, "LikeServlet", "type", "0", "si", String.valueOf(si), "anonymous", "0");

		HomeItemActivity d = detail(listed(me, si));
		PullToRefreshListView lv = list(d, R.id.lv_content_pl);
		int header = lv.getRefreshableView().getHeaderViewsCount();
		ListAdapter comments = lv.getRefreshableView().getAdapter();
		// an empty list shows one no-data row: wait for the server's comment in it
		waitFor(() -> "欢迎".equals(((TextView) comments.getView(header, null, lv.getRefreshableView())
				.findViewById(R.id.tv_home_item_pl_content)).getText().toString()));
		// what the list shows, once the app has had the server's reply
		IntSupplier shown = () -> comments.getCount() - header - lv.getRefreshableView().getFooterViewsCount();
		assertEquals(1, shown.getAsInt());
		assertEquals("看我的新衣服", ((TextView) d.findViewById(R.id.tv_home_item_shuo)).getText().toString());
		// listed set the praise count to "0", so "赞 1" proves the detail screen read the like from
		// the server.
		assertEquals("赞 1", ((TextView) d.findViewById(R.id.tv_home_item_diannum)).getText().toString());
		ListView pictures = (ListView) d.findViewById(R.id.lv_homeitem_img);
		assertEquals(2, pictures.getAdapter().getCount());

		// an anonymous comment, then a reply by name to the owner's comment
		EditText et = (EditText) d.findViewById(R.id.et_content_pl);
		et.setText("好看");
		click(d.findViewById(R.id.tv_pl_send));
		waitFor(() -> comments(si).size() == 2 && shown.getAsInt() == 2);
		// No setting has been changed in this test, so the first comment is sent anonymously,
		// recorded as 1.
		assertEquals(1, comments(si).get(1).anonymous);

		// Toggling the anonymity icon makes the next comment go out by name.
		click(d.findViewById(R.id.iv_niming));
		// Clicking the row at index header, which is the owner's first comment, makes the next
		// comment a reply to it.
		lv.getRefreshableView().performItemClick(null, header, 0);
		et.setText("谢谢分享");
		click(d.findViewById(R.id.tv_pl_send));
		waitFor(() -> comments(si).size() == 3 && shown.getAsInt() == 3);
		server.Shows.Comment reply = comments(si).get(2);
		assertEquals(0, reply.anonymous);
		assertEquals(owner.id, reply.foruserid);
		// The reply points back to the owner as foruserid and to the first comment's id, carried
		// as a string.
		assertEquals(String.valueOf(comments(si).get(0).id), reply.forcommentid);

		// delete my anonymous comment through its long-press menu
		int mine = header + 1;
		lv.getRefreshableView().getOnItemLongClickListener().onItemLongClick(lv.getRefreshableView(),
				comments.getView(mine, null, lv.getRefreshableView()), mine, 1);
		// A bare View carrying the menu item's id stands in for tapping the delete entry of the
		// long-press menu.
		d.onClick(new View(d) {{ setId(R.id.ll_primsg_im_text_longclick_del); }});
		paused();
		// Confirms the dialog opened by the delete entry. Afterwards only the owner's comment and
		// the reply remain, in their original order.
		d.onPositiveButtonClicked(52);
		waitFor(() -> comments(si).size() == 2);
		assertEquals("欢迎", comments(si).get(0).content);
		assertEquals("谢谢分享", comments(si).get(1).content);
	}

	@Test
	public void likersListAndFollowOneOfThem() throws Exception {
		Backend.Account me = loginAs("13900000009", "看客");
		Backend.Account owner = poster("13900000010", "主人");
		Backend.Account fan = poster("13900000011", "粉丝甲");
		Backend.Account shy = poster("13900000012", "害羞");
		long si = publish(owner, "大家来赞", 1);
		// fan likes by name and shy anonymously, so the screen lists one named liker and counts
		// one anonymous like.
		call(fan, "LikeServlet", "type", "0", "si", String.valueOf(si), "anonymous", "0");
		call(shy, "LikeServlet", "type", "0", "si", String.valueOf(si), "anonymous", "1");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PraisedUserActivity.class);
		intent.putExtra("showid", String.valueOf(si));
		PraisedUserActivity p = start(PraisedUserActivity.class, intent);
		PullToRefreshListView lv = list(p, R.id.lv_fensi);
		// Waits until the list has two header views; the anonymous count label is checked right
		// after.
		waitFor(() -> lv.getRefreshableView().getHeaderViewsCount() == 2);
		assertEquals("1个赞", ((TextView) p.findViewById(R.id.mysun_niming_number)).getText().toString());
		// Adapter index 2 is the first data row after the two headers.
		View row = lv.getRefreshableView().getAdapter().getView(2, null, lv.getRefreshableView());
		assertEquals("粉丝甲", ((TextView) row.findViewById(R.id.myhome_guanzhu_item_nick)).getText().toString());
		click(row.findViewById(R.id.mysun_guanzhu_jiaguanzhu));
		// Tapping the follow button records a follow from me to fan on the backend.
		waitFor(() -> backend.social.find(me.id, fan.id) != null);
		// the next page keeps the one anonymous row
		assertTrue(lv.pullUpToRefresh());
		// A pull-up past the last liker must leave the list's header count at 2.
		waitFor(() -> !lv.isRefreshing());
		assertEquals(2, lv.getRefreshableView().getHeaderViewsCount());

		// the profile of the second liker, and from it the likers of a show with only one
		call(poster("13900000018", "粉丝乙"), "LikeServlet", "type", "0", "si", String.valueOf(si), "anonymous", "0");
		// A fresh screen on the same show now lists the two named likers.
		PullToRefreshListView likers = list(start(PraisedUserActivity.class, intent), R.id.lv_fensi);
		waitFor(() -> likers.getRefreshableView().getAdapter() != null && count(likers) == 2);
		// Opens the profile of the second named liker from its head image.
		click(row(likers, 1).findViewById(R.id.iv_search_more_item_head_img));
		long other = publish(owner, "再来赞", 1);
		call(fan, "LikeServlet", "type", "0", "si", String.valueOf(other), "anonymous", "0");
		Intent one = new Intent(RuntimeEnvironment.getApplication(), PraisedUserActivity.class).putExtra("showid", String.valueOf(other));
		// A show with a single named liker lists exactly one row.
		PullToRefreshListView single = list(start(PraisedUserActivity.class, one), R.id.lv_fensi);
		waitFor(() -> single.getRefreshableView().getAdapter() != null && count(single) == 1);
		assertEquals("粉丝甲", ((TextView) row(single, 0).findViewById(R.id.myhome_guanzhu_item_nick)).getText().toString());
	}

	@Test
	public void voiceNotePlaysAndStops() throws Exception {
		Backend.Account me = loginAs("13900000013", "歌手");
		// An uploaded picture's address serves as the voice note address, sent in vdesc.
		String voice = picture(me);
		long si = publish(me, "听我唱", 1, "vdesc", voice);
		// Registers media info for that address, with a 60000 ms duration and no preparation
		// delay, so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
		HomeActivity home = feed();
		PullToRefreshListView lv = list(home, R.id.lv_home);
		waitFor(() -> count(lv) == 1);
		assertEquals(String.valueOf(si), item(lv, 0).getShowid());
		View play = row(lv, 0).findViewById(R.id.iv_playvideo);
		assertEquals(View.VISIBLE, play.getVisibility());
		click(play);
		// While playing, the play button's background switches to the stop drawable; a second
		// click switches it back.
		waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.home_stopvideo);
		click(play);
		waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.home_playvideo);
	}

	@Test
	public void deleteOwnShowAndReportAnothers() throws Exception {
		Backend.Account me = loginAs("13900000014", "删秀");
		Backend.Account other = poster("13900000015", "别人");
		call(me, "FollowerServlet", "type", "0", "fid", String.valueOf(other.id));
		long theirs = publish(other, "别人的秀", 1);
		long mine = publish(me, "我的秀", 1);

		HomeItemActivity d = detail(listed(me, mine));
		waitFor(() -> d.findViewById(R.id.iv_home_item_delete).getVisibility() == View.VISIBLE);
		// Confirms the delete dialog on my own show, after the delete icon has appeared.
		d.onPositiveButtonClicked(50);
		waitFor(() -> backend.shows.deleted.containsKey(mine));

		HomeActivity home = feed();
		PullToRefreshListView lv = list(home, R.id.lv_home);
		// After the deletion, only the followed account's show is left in the feed.
		waitFor(() -> count(lv) == 1);
		assertEquals(String.valueOf(theirs), item(lv, 0).getShowid());

		HomeItemActivity o = detail(listed(me, theirs));
		waitFor(() -> ((TextView) o.findViewById(R.id.tv_home_item_name)).getText().toString().equals("别人"));
		assertEquals(View.GONE, o.findViewById(R.id.iv_home_item_delete).getVisibility());
		// The share menu is built and shown directly on the detail screen. Its report entry is
		// then found by text in the latest popup window.
		com.jallenex.share.ShareMenu menu = new com.jallenex.share.ShareMenu(o, o, 2);
		menu.setContent(new com.jallenex.share.utils.ShareContent("秀", String.valueOf(theirs), null, "", ""));
		menu.showAtLocation(null);
		android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView qubao = findText(pw.getContentView(), "举报");
		assertNotNull(qubao);
		qubao.performClick();
		waitFor(() -> backend.shows.reports.containsKey(theirs) && backend.shows.reports.get(theirs).contains(me.id));
	}

	@Test
	public void nearbyShowsArePaged() throws Exception {
		Backend.Account me = loginAs("13900000016", "附近");
		// The 17 nearby shows sit 0.001 degrees of latitude apart, starting at the stored point.
		// The extra show at 40.0, 116.4 is far away and must not be counted.
		for (int i = 0; i < 17; i++) {
			publish(me, "附近的秀" + i, 1, "la", String.valueOf(31.2 + i * 0.001), "lo", "121.4");
		}
		publish(me, "远方的秀", 1, "la", "40.0", "lo", "116.4");
		KKeyeKeyConfig.getInstance().putString("KEY_LAT", "31.2");
		KKeyeKeyConfig.getInstance().putString("KEY_LNG", "121.4");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchXiuActivity.class);
		SearchXiuActivity s = start(SearchXiuActivity.class, intent);
		click(s.findViewById(R.id.tv_xiu));
		PullToRefreshGridView gv = (PullToRefreshGridView) s.findViewById(R.id.gv_search);
		// The first page holds 15 shows; the pull-up adds the other 2 nearby ones, 17 in all,
		// which leaves out the distant one.
		waitFor(() -> gv.getRefreshableView().getAdapter().getCount() == 15);
		View cell = gv.getRefreshableView().getAdapter().getView(0, null, gv.getRefreshableView());
		// Cell 0 is the show published at the stored point itself, so its distance reads "0m".
		assertEquals("0m", ((TextView) cell.findViewById(R.id.tv_juli)).getText().toString());
		assertTrue(gv.pullUpToRefresh());
		waitFor(() -> gv.getRefreshableView().getAdapter().getCount() == 17);
	}

	@Test
	public void picturesFullScreenAndSaveOne() throws Exception {
		Backend.Account me = loginAs("13900000017", "看图");
		// With storage mounted, the save directory is usable.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		List<String> pics = new ArrayList<String>();
		pics.add(picture(me));
		pics.add(picture(me));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingImageZoomActivity.class);
		intent.putExtra("save", true);
		intent.putStringArrayListExtra("imglist", new ArrayList<String>(pics));
		intent.putExtra("position", 1);
		LoadingImageZoomActivity z = start(LoadingImageZoomActivity.class, intent);
		// position 1 opens the second picture; the index label is one-based, so it reads "2/2".
		assertEquals("2/2", ((TextView) z.findViewById(R.id.tv_pageindex)).getText().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) z.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		java.util.Map<?, ?> loaded = (java.util.Map<?, ?>) field(z, "maps");
		// The maps field keys loaded images by address. The save button is pressed only after the
		// shown picture has loaded.
		waitFor(() -> loaded.containsKey(pics.get(1)));
		click(z.findViewById(R.id.tv_save));
		// The saved file takes the last path segment of the picture's address as its name, inside
		// the app's image save directory.
		File saved = new File(com.jallenex.utils.ImageUtil.getImageSaveDir(), new File(pics.get(1)).getName());
		assertTrue(saved.exists() && saved.length() > 0);
	}

	/** The server's comments of the show. */
	static List<server.Shows.Comment> comments(long si) {
		// Keeps the backend's order, which is the order the comments arrived, filtered to one
		// show.
		List<server.Shows.Comment> l = new ArrayList<server.Shows.Comment>();
		for (server.Shows.Comment c : backend.shows.comments) {
			if (c.showid == si) {
				l.add(c);
			}
		}
		return l;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class. A field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static TextView findText(View v, String text) {
		// Searches depth-first and returns the first view in child order whose text matches
		// exactly, or null if none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
