/*
 * Drives the shop screens under Robolectric against the in-memory Backend, and checks that what
 * they show matches the seeded shop data and that taps change the server state: pushes, carts,
 * favourites and favourite shops. Each test logs in, starts an activity and waits until its list
 * or title has been filled. It then reads views by id and clicks them. Small helpers unwrap
 * pull-to-refresh lists into plain ListViews and count data rows without header or footer views.
 * Purchases and shows are seeded straight into backend.shop before the screens that read them are
 * started.
 */
package com.jallenex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.jallenex.activity.CollectActivity;
import com.jallenex.activity.CollectShopsActivity;
import com.jallenex.activity.ConfirmOrderActivity;
import com.jallenex.activity.FriendShowActivity;
import com.jallenex.activity.FriendShowDetailActivity;
import com.jallenex.activity.ProductDetailActivity;
import com.jallenex.activity.ProductShowMoreActivity;
import com.jallenex.activity.ShopsActivity;
import com.jallenex.activity.XiuGouQiangActivity;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.struct.XiuGouItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Backend;
import server.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Shop browsing: group buys, product detail, favourites, buyers and shows, shops. */
public class ShopTest extends AppTest {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if no view under root has that id; either one fails the test.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searching from the decor view covers the whole window, so ids in the title bar are found as
	 * well as ids in the content.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The id names the pull-to-refresh wrapper, while the adapter and header views belong to the
	 * list inside it. The cast fails if the wrapped view is not a ListView.
	 */
	private static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Counts data rows only, because the adapter's count includes the list's headers and
		// footers: 6 entries with one header and one footer give 4. With no adapter yet it returns
		// 0, so waitFor conditions on it can be polled from the moment the activity starts.
		return ad == null ? 0 : ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row view of a data position (headers skipped), as the list builds it. */
	private static View row(ListView lv, int position) {
		// Passing no view to recycle makes the adapter build a new, detached row from its current
		// data, so a row read before the data changes must be fetched again afterwards.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	/** The data position of the row whose item is the product pid. */
	private static int rowOf(ListView lv, long pid) {
		// rows(lv) is read again on every pass and items that are not XiuGouItem are skipped; the
		// first matching data position is returned.
		for (int i = 0; i < rows(lv); i++) {
			Object o = lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
			if (o instanceof XiuGouItem && ((XiuGouItem) o).getProductid() == pid) {
				return i;
			}
		}
		// Reporting a missing product as an AssertionError makes it read as a test failure that
		// names the product id.
		throw new AssertionError("no row for " + pid);
	}

	@Test
	public void groupBuysShowTheirStateRemindAndOpenTheProductInGroupBuyMode() throws Exception {
		Backend.Account me = loginAs("13900000901", "小购");
		XiuGouQiangActivity qiang = start(XiuGouQiangActivity.class);
		ListView lv = list(qiang, R.id.xiugou_qiang_listview);
		// Waiting on the row count rather than for a fixed time lets the asynchronous load finish
		// before any row is read.
		waitFor(() -> rows(lv) == 4);
		// 502 (滇红功夫茶) starts tomorrow: 提醒我 is stored on the server
		View soon = row(lv, rowOf(lv, 1005));
		assertEquals("即将开始", text(soon, R.id.tv_time));
		assertEquals("提醒我", text(soon, R.id.tv_start));
		click(soon.findViewById(R.id.xiugou_qiang_item_rl_btnqiang));
		// Both the account key and group buy 502 must be in pushes before the test goes on, which
		// proves the reminder reached the server and not just the button.
		waitFor(() -> backend.shop.pushes.containsKey(me.id) && backend.shop.pushes.get(me.id).contains(502L));
		// 503 is sold out, 504 has ended
		assertEquals("已抢光", text(row(lv, rowOf(lv, 1006)), R.id.tv_start));
		assertEquals("已结束", text(row(lv, rowOf(lv, 1003)), R.id.tv_start));
		// 501 (帆布双肩包) is on: 马上抢 opens the product at the group-buy price
		View on = row(lv, rowOf(lv, 1002));
		assertEquals("马上抢", text(on, R.id.tv_start));
		assertEquals("￥99.00", text(on, R.id.tv_newprice));
		click(on.findViewById(R.id.xiugou_qiang_item_rl_btnqiang));
		// follow(qiang) yields the activity that the tap started, which must be the product page.
		Activity detail = follow(qiang);
		assertTrue(detail instanceof ProductDetailActivity);
		waitFor(() -> text(detail, R.id.tv_title).equals("帆布双肩包"));
		assertEquals("￥99.00", text(detail, R.id.tv_newprice));
		assertEquals("￥159.00", text(detail, R.id.tv_oldprice));
		// A product page opened from a group buy hides the add-to-cart button.
		assertEquals(View.GONE, detail.findViewById(R.id.xiugou_menu_rl_jiagouwcbg).getVisibility());
	}

	/** The product page as the 购 tab opens it. */
	private static ProductDetailActivity detail(long pid) {
		// The page is opened with group-buy id 0, unlike the 502 used in rulesOfTheShopServer. The
		// method returns only once the title has been filled, so callers can read the loaded
		// fields straight away.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		i.putExtra("gi", pid);
		i.putExtra("gbid", 0L);
		ProductDetailActivity a = start(ProductDetailActivity.class, i);
		waitFor(() -> !text(a, R.id.tv_title).isEmpty());
		return a;
	}

	/** The view under root showing exactly this text. */
	private static View withText(View root, String s) {
		// The search is depth-first in child order and the first match wins, so with duplicate
		// texts the earlier view is returned. It returns null when no view matches, and clicking
		// that null fails the caller.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), s);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static void confirmDialog() {
		// Waits until a dialog exists, then presses its positive button, which is what commits the
		// delete in the callers.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Swipes row `position` open and taps its 删除. */
	private static void swipeDelete(SwipeMenuListView lv, int position) throws InterruptedException {
		// The position is a data position; the header count is added when the row is rebuilt, so
		// its 删除 menu item can be found by text and clicked.
		lv.openMenu(position);
		click(withText(lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv), "删除"));
	}

	@Test
	public void productDetailShowsPricesSpecsAndAddsTheChosenSkuToTheCart() throws Exception {
		Backend.Account me = loginAs("13900000902", "小详");
		// The stored cart count is read as a baseline, so the test does not depend on how many
		// items earlier tests left behind.
		int before = KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0);
		ProductDetailActivity a = detail(1001);
		assertEquals("纯棉印花T恤", text(a, R.id.tv_title));
		assertEquals("￥79.20", text(a, R.id.tv_newprice));
		assertEquals("￥99.00", text(a, R.id.tv_oldprice));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dot_1).getVisibility());
		assertEquals("颜色、尺码", text(a, R.id.iv_style_xx));
		assertEquals("秀购旗舰店", text(a, R.id.tv_seller));
		waitFor(() -> text(a, R.id.tv_detail_html).contains("纯棉面料"));
		// no spec chosen: 加入购物车 opens the chooser, which asks for the specs
		click(a.findViewById(R.id.xiugou_menu_rl_jiagouwcbg));
		// The chooser is the latest popup the app showed; the same popup object is reused further
		// down, which shows it is not rebuilt when reopened.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		View pop = pw.getContentView();
		click(pop.findViewById(R.id.tv_ok));
		// Tapping OK with no spec chosen names both missing spec groups in a toast and adds
		// nothing to the server cart.
		assertEquals("请选择 颜色 尺码 ", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.shop.carts.of(me.id).isEmpty());
		click(withText(pop, "红色"));
		click(withText(pop, "L"));
		// Once both specs are picked, the chooser's price switches to that SKU's price.
		assertEquals("￥109.00", text(pop, R.id.tv_oldprice));
		click(pop.findViewById(R.id.tv_ok));
		waitFor(() -> KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0) == before + 1);
		assertEquals(1, backend.shop.carts.of(me.id).size());
		assertEquals(10012L, backend.shop.carts.of(me.id).get(0).skuid);
		assertEquals("红色、L", text(a, R.id.iv_style_xx));
		// 立即购买 takes the chosen SKU to the order
		click(a.findViewById(R.id.xiugou_menu_rl_lijigoumaibg));
		// getNextStartedActivity removes the intent it returns. Because of that, the null at the
		// end means the last tap started nothing, rather than returning this order intent again.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10012L, next.getLongExtra("skuid", 0));
		assertEquals(1, next.getIntExtra("confirmtype", 0));
		// a spec taken back in the chooser has to be chosen again
		click(a.findViewById(R.id.ll_style));
		click(withText(pop, "L"));
		// Tapping the transparent area closes the chooser after L has been taken back, which
		// leaves the spec incomplete.
		click(pop.findViewById(R.id.tv_transparent));
		assertFalse(pw.isShowing());
		click(a.findViewById(R.id.xiugou_menu_rl_lijigoumaibg));
		assertTrue(pw.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void favouritesFollowTheProductPageAndAreDeletedBySwipeOrInEditMode() throws Exception {
		Backend.Account me = loginAs("13900000903", "小藏");
		// Each product is favourited on its own page, and the server entry, the toggle and a count
		// of 1 are all awaited before moving to the next one.
		for (long pid : new long[] { 1003, 1004, 1005 }) {
			ProductDetailActivity a = detail(pid);
			click(a.findViewById(R.id.ll_favorite));
			waitFor(() -> backend.shop.favorite(me.id, pid) != null);
			waitFor(() -> ((android.widget.ToggleButton) a.findViewById(R.id.tb_favorite)).isChecked());
			assertEquals("1", text(a, R.id.tv_favorite_cnt));
		}
		// favorites is a flat list for all users, so it is filtered by this account's id.
		assertEquals(3, backend.shop.favorites.stream().filter(f -> f.userid == me.id).count());
		// taking one back on its page
		ProductDetailActivity again = detail(1003);
		assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.tb_favorite)).isChecked());
		click(again.findViewById(R.id.ll_favorite));
		// The second tap removes the favourite on both the server and the toggle. The third tap
		// restores it, so three favourites are still there for the list below.
		waitFor(() -> backend.shop.favorite(me.id, 1003) == null
				&& !((android.widget.ToggleButton) again.findViewById(R.id.tb_favorite)).isChecked());
		click(again.findViewById(R.id.ll_favorite));
		waitFor(() -> backend.shop.favorite(me.id, 1003) != null);

		CollectActivity c = start(CollectActivity.class);
		SwipeMenuListView lv = (SwipeMenuListView) list(c, R.id.collect_listView);
		// The first row is product 1003, which the swipe delete below removes.
		waitFor(() -> rows(lv) == 3);
		assertEquals("保温不锈钢水杯", text(row(lv, 0), R.id.collect_adapter_title));
		swipeDelete(lv, 0);
		confirmDialog();
		// Both conditions are awaited because the list refreshes only after the server has deleted
		// the favourite.
		waitFor(() -> backend.shop.favorite(me.id, 1003) == null && rows(lv) == 2);
		// a swipe delete called off leaves the rows to the edit mode's delete
		swipeDelete(lv, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// edit mode: tick one and delete it, then the rest
		click(c.findViewById(R.id.collect_edit));
		((android.widget.ToggleButton) row(lv, 0).findViewById(R.id.tb_check)).setChecked(true);
		// In edit mode the row's check toggle is set directly, and deleting still asks for
		// confirmation; the first row is 1005 at this point.
		click(c.findViewById(R.id.collect_button_delete));
		confirmDialog();
		waitFor(() -> backend.shop.favorite(me.id, 1005) == null && rows(lv) == 1);
		// After 1005 has gone, the only row left is 1004, which the second edit-mode delete
		// removes.
		assertEquals("普洱生茶饼", text(row(lv, 0), R.id.collect_adapter_title));
		((android.widget.ToggleButton) row(lv, 0).findViewById(R.id.tb_check)).setChecked(true);
		click(c.findViewById(R.id.collect_button_delete));
		confirmDialog();
		waitFor(() -> backend.shop.favorite(me.id, 1004) == null && rows(lv) == 0);
	}

	@Test
	public void buyersWithTheirScoreTheirShowsAndAllShowsOfTheProduct() throws Exception {
		loginAs("13900000904", "小看");
		// newAccount adds accounts without logging them in; they are the buyers whose purchases
		// and shows are seeded next.
		Backend.Account buyer = backend.newAccount("13900000905", "x");
		buyer.nickname = "老王";
		// what the Orders and Shows areas record when buyer pays, scores and shows the product
		Backend.Account other = backend.newAccount("13900000906", "x");
		other.nickname = "小李";
		// Stars 5 and 3 average to 4, which the buyers page shows as 4.0分.
		bought(buyer, 1006, 5);
		bought(other, 1006, 3);
		Shop_show(buyer, 1006, "青瓷很漂亮");
		Shop_show(other, 1006, "还不错");

		Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendShowActivity.class);
		i.putExtra("pid", 1006L);
		FriendShowActivity fs = start(FriendShowActivity.class, i);
		ListView lv = list(fs, R.id.listView);
		waitFor(() -> rows(lv) == 2);
		assertEquals("4.0分", text(fs, R.id.tv_friends));
		View first = row(lv, 0);
		assertEquals("老王", text(first, R.id.tv_nickname));
		click(first.findViewById(R.id.tv_detail_enabled));
		Activity d = follow(fs);
		assertTrue(d instanceof FriendShowDetailActivity);
		assertEquals("老王的晒单", text(d, R.id.tv_title));
		// The detail page lists only the one show seeded for that buyer.
		ListView dl = list(d, R.id.listView);
		waitFor(() -> rows(dl) == 1);
		assertEquals("青瓷很漂亮", text(row(dl, 0), R.id.tv_content));

		Intent m = new Intent(RuntimeEnvironment.getApplication(), ProductShowMoreActivity.class);
		m.putExtra("pid", 1006L);
		ProductShowMoreActivity more = start(ProductShowMoreActivity.class, m);
		ListView ml = list(more, R.id.listView);
		// The more page lists the shows of both buyers for the product.
		waitFor(() -> rows(ml) == 2);
	}

	private static void bought(Backend.Account a, long pid, int star) {
		server.Shop.Purchase p = new server.Shop.Purchase();
		p.userid = a.id;
		p.pid = pid;
		// The first SKU is used, so the product must have at least one.
		p.skuid = backend.shop.product(pid).skus.get(0).id;
		p.cnt = 1;
		p.star = star;
		p.ts = server.Shop.now();
		backend.shop.purchases.add(p);
	}

	private static void Shop_show(Backend.Account a, long pid, String desc) {
		server.Shop.ProductShow s = new server.Shop.ProductShow();
		// Show ids come from the backend's counter, so each seeded show gets a new id.
		s.showid = backend.ids.incrementAndGet();
		s.userid = a.id;
		s.pid = pid;
		s.pic = "";
		s.description = desc;
		s.subimgs = "[]";
		s.ispublic = 1;
		// Adding the list size makes timestamps distinct and rising in insertion order, e.g. now +
		// 0 for the first show and now + 1 for the second.
		s.timestamp = server.Shop.now() + backend.shop.productShows.size();
		backend.shop.productShows.add(s);
	}

	@Test
	public void aShopListsItsProductsAndIsFavouritedAndDeletedFromTheFavouriteShops() throws Exception {
		Backend.Account me = loginAs("13900000907", "小店");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopsActivity.class);
		// si is the shop id that favoriteShop(me.id, 2) is checked against below.
		i.putExtra("si", 2);
		i.putExtra("shop_name", "小林茶铺");
		ShopsActivity s = start(ShopsActivity.class, i);
		ListView lv = list(s, R.id.lv_shops);
		waitFor(() -> rows(lv) == 3);
		assertEquals("小林茶铺", text(s, R.id.tv_shops_name));
		assertEquals("0", text(s, R.id.tv_favorite_cnt));
		click(s.findViewById(R.id.ll_favorite));
		waitFor(() -> text(s, R.id.tv_favorite_cnt).equals("1"));
		assertTrue(backend.shop.favoriteShop(me.id, 2) != null);

		// A second favourite shop, with shop id 1 in pid and addtime 1, so the list is expected to
		// show it after 小林茶铺.
		Shop.Favorite earlier = new Shop.Favorite();
		earlier.userid = me.id;
		earlier.pid = 1;
		earlier.addtime = 1;
		backend.shop.favoriteShops.add(earlier);

		// The activity is built through a controller rather than start, so the test can pause and
		// resume it later to act out coming back to the list.
		ActivityController<CollectShopsActivity> cc = Robolectric.buildActivity(CollectShopsActivity.class).setup();
		CollectShopsActivity c = cc.get();
		SwipeMenuListView cl = (SwipeMenuListView) list(c, R.id.lv_shops_collect);
		waitFor(() -> rows(cl) == 2);
		assertEquals("小林茶铺", text(row(cl, 0), R.id.tv_shop_name));
		// taken back on the shop's own page, it leaves the list when the user comes back, and only it
		cl.performItemClick(row(cl, 0), cl.getHeaderViewsCount(), 0);
		ShopsActivity shop = (ShopsActivity) follow(c);
		waitFor(() -> ((android.widget.ToggleButton) shop.findViewById(R.id.tb_favorite)).isChecked());
		click(shop.findViewById(R.id.ll_favorite));
		waitFor(() -> backend.shop.favoriteShop(me.id, 2) == null
				&& !((android.widget.ToggleButton) shop.findViewById(R.id.tb_favorite)).isChecked());
		// Resuming reloads the list, which drops the shop that was taken back on its page.
		cc.pause().resume();
		waitFor(() -> rows(cl) == 1);
		// A second resume keeps the count at 1, so only that shop was removed.
		cc.pause().resume();
		assertEquals(1, rows(cl));
		assertEquals("秀购旗舰店", text(row(cl, 0), R.id.tv_shop_name));
		swipeDelete(cl, 0);
		// Checked before confirming, so the swipe alone deletes nothing.
		assertTrue(backend.shop.favoriteShop(me.id, 1) != null);
		confirmDialog();
		waitFor(() -> backend.shop.favoriteShop(me.id, 1) == null && rows(cl) == 0);
	}

	@Test
	public void rulesOfTheShopServer() throws Exception {
		Backend.Account me = loginAs("13900000908", "小规");
		ProductDetailActivity a = detail(1006);
		// one SKU, 3 in stock: the fourth can't go into the cart
		int before = KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0);
		click(a.findViewById(R.id.xiugou_menu_rl_jiagouwcbg));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(withText(pop, "一壶四杯"));
		click(pop.findViewById(R.id.tv_ok));
		waitFor(() -> KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0) == before + 1);
		// With the spec already chosen, later taps add one each without the chooser, giving before
		// + 2 and then before + 3.
		for (int n = 2; n <= 3; n++) {
			final int want = before + n;
			click(a.findViewById(R.id.xiugou_menu_rl_jiagouwcbg));
			waitFor(() -> KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0) == want);
		}
		click(a.findViewById(R.id.xiugou_menu_rl_jiagouwcbg));
		// The fourth tap shows the stock error on the page, and the server cart line stays at 3.
		waitFor(() -> "此商品库存不足".equals(text(a, R.id.tv_error_tip)));
		assertEquals(3, backend.shop.carts.of(me.id).get(0).cnt);
		// a group buy whose time has not come can't be bought yet
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		i.putExtra("gi", 1005L);
		i.putExtra("gbid", 502L);
		i.putExtra("qgstatus", 0);
		ProductDetailActivity g = start(ProductDetailActivity.class, i);
		waitFor(() -> text(g, R.id.xiugou_menu_txt_lijigoumai).equals("抢购未开始") || !text(g, R.id.tv_title).isEmpty());
		// 502 needs 2 fans: without them the page sells at the normal price
		assertEquals("￥128.00", text(g, R.id.tv_newprice));
	}

	/** The products the grid holds, by id. */
	private static java.util.Set<Long> shown(android.widget.AdapterView<?> grid) {
		java.util.Set<Long> ids = new java.util.HashSet<Long>();
		// The adapter is checked on every pass, so an empty set is returned before it is set. The
		// set also drops duplicates, so its size equals the catalogue size only when every product
		// has been loaded at least once.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof XiuGouItem) {
				ids.add(((XiuGouItem) grid.getAdapter().getItem(i)).getProductid());
			}
		}
		return ids;
	}

	/** A finger dragging the view up by half its height. */
	private static void dragUp(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// The drag starts three quarters down and takes 10 steps of height/20, ending at one
		// quarter. With a height of 800, for example, it moves from 600 to 200 in 40-pixel steps
		// 20 ms apart, with the up event at 220 ms. Idling 250 ms then runs the scroll work the
		// looper queued.
		float x = v.getWidth() / 2f, y = v.getHeight() * 3 / 4f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y - v.getHeight() / 20f * i, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y - v.getHeight() / 2f, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
	}

	@Test
	public void theGouTabListsEachProductOnceScrollsAndPagesAndATileOpensItsProduct() throws Exception {
		loginAs("13900000909", "小逛");
		Activity main = follow(start(com.jallenex.activity.SplashActivity.class));
		click(main.findViewById(R.id.xiu_menu_rlgou));
		// Robolectric runs no tab's embedded activity: it is started with the 购 tab's intent
		java.lang.reflect.Field tab = main.getClass().getDeclaredField("gouIntent");
		tab.setAccessible(true);
		Activity gou = start(com.jallenex.activity.XiuGouHomeActivity.class, (Intent) tab.get(main));
		com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView gv =
				(com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView) gou.findViewById(R.id.xiugou_home_gv);
		com.jallenex.ui.StaggeredGridView grid = gv.getRefreshableView();
		int all = backend.shop.products.size();
		waitFor(() -> grid.getChildCount() > 0);
		// dragged to the end, it pages on, then a pull-up asks for more
		waitFor(() -> {
			dragUp(grid);
			return shown(grid).size() == all && grid.getLastVisiblePosition() == grid.getCount() - 1;
		});
		// After the pull-up refresh the adapter still holds exactly the catalogue, so no product
		// is added twice.
		assertTrue(gv.pullUpToRefresh());
		waitFor(() -> !gv.isRefreshing());
		assertEquals(all, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, gv.getVisibility());
		View tile = grid.getChildAt(0).findViewById(R.id.xiugou_home_rl_items);
		// The tile's tag carries its item, which is used to check the title on the page the tile
		// opens.
		XiuGouItem item = (XiuGouItem) tile.getTag();
		click(tile);
		Activity detail = follow(gou);
		assertTrue(detail instanceof ProductDetailActivity);
		waitFor(() -> text(detail, R.id.tv_title).equals(item.getTitle()));
		// the shop menu shows the app's own pictures
		click(gou.findViewById(R.id.xiugou_menu_text_menu));
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The menu holds five images, and each must come from a resource whose name starts with
		// xiugou_btn_.
		assertEquals(5, menu.getChildCount());
		for (int i = 0; i < menu.getChildCount(); i++) {
			int id = shadowOf(((android.widget.ImageView) menu.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertTrue(gou.getResources().getResourceEntryName(id).startsWith("xiugou_btn_"));
		}
	}
}
