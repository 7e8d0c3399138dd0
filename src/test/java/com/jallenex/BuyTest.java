/*
 * Drives the buying screens end to end under Robolectric against the in-process backend and checks
 * both what the screens show and what the backend stored. Helpers send the same requests a screen
 * would (through Http with a Sink whose callbacks do nothing) and then poll the backend until the
 * change shows there. Tests find list rows by data position, answer the app's "simple_dialog"
 * fragments, and follow started intents from screen to screen. Backend prices, stock and the ship
 * delay are read from the backend's seeded shop. Each test makes a new buyer so that carts, orders
 * and balances start empty.
 */
package com.jallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.jallenex.activity.AddressManagementActivity;
import com.jallenex.activity.ApplyForReturnedActivity;
import com.jallenex.activity.CartActivity;
import com.jallenex.activity.ConfirmOrderActivity;
import com.jallenex.activity.LogisticsActivity;
import com.jallenex.activity.PayAndShipActivity;
import com.jallenex.activity.PayMentActivity;
import com.jallenex.activity.PriMsgItemActivity;
import com.jallenex.activity.PurchaseSucceedActivity;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.activity.XiuGouOrderActivity;
import com.jallenex.activity.XiuGouOrderInfoActivity;
import com.jallenex.net.Http;
import com.jallenex.net.UrlConfig;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.wxapi.WXPayEntryActivity;
import com.jallenex.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.Carts;
import server.Orders;
import server.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying: cart, confirm order, balance payment, my orders, order detail and returns, logistics. */
public class BuyTest extends AppTest {

	/**
	 * Counts up for the whole class, so each buyer gets a mobile number not used before: the first
	 * is 13800100001, the second 13800100002.
	 */
	private static int phone = 0;

	/** Takes the replies of the requests a test sends as the screens do. */
	public static class Sink {
		/**
		 * The replies are ignored; tests learn the outcome by polling the backend instead.
		 */
		public void addToShoppingCartSuccess(Boolean ok) {
		}

		public void AddAdressSuccess(Long id) {
		}
	}

	/** The next screen the activity started of this class (others it started skipped). */
	private static Intent started(Activity a, Class<?> cls) {
		// Intents of other classes are taken off the queue and dropped, so a later call sees only
		// screens started after the match; null means none matched.
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/** A signed-in buyer. */
	private static Backend.Account buyer() {
		return loginAs("1380010" + String.format("%04d", ++phone), "买家" + phone);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// The id may name a plain ListView or a pull-to-refresh wrapper; for the wrapper the inner
		// list is returned.
		return v instanceof ListView ? (ListView) v : (ListView) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
	}

	private static int rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Counts data rows only: an adapter of 4 items with one header and no footer gives 3; a
		// list with no adapter yet gives 0.
		return ad == null ? 0 : ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row of a data position: the one on screen, else as the list builds it. */
	private static View row(ListView lv, int position) {
		// Children are numbered from the first visible row, so position 2 with one header and
		// first visible 0 is child 3. It is null when the row is off-screen or not laid out.
		View v = lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		// A row built this way is not attached to the list, but its views carry the adapter's
		// listeners, so clicks on them still reach the screen.
		return v != null ? v : lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	/** Presses a button of the dialog the screen shows. */
	private static void answerDialog(FragmentActivity a, int which) {
		// The dialog is shown through the fragment manager and may appear only after background
		// work, hence the wait for the fragment tag.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("simple_dialog");
		((AlertDialog) f.getDialog()).getButton(which).performClick();
		// A condition that holds at once gives one idle of the main looper, so the work the button
		// posted runs before the caller goes on.
		waitFor(() -> true);
	}

	/** What ProductDetail sends for 加入购物车. */
	private static void addToCart(Backend.Account a, long pid, long skuid, int cnt) {
		// Counts cart lines before sending, so a new line can be told apart from a line that was
		// already there.
		int before = backend.shop.carts.of(a.id).size();
		new Http(new Sink(), null).addToShoppingCart(pid, cnt, skuid);
		// Done when the SKU's line reaches cnt or when a line has been added; cartCnt gives -1
		// while the SKU has no line.
		waitFor(() -> cartCnt(a, skuid) >= cnt || backend.shop.carts.of(a.id).size() > before);
	}

	private static int cartCnt(Backend.Account a, long skuid) {
		for (Carts.Line l : backend.shop.carts.of(a.id)) {
			if (l.skuid == skuid) {
				return l.cnt;
			}
		}
		// -1 rather than 0, so tests can tell "no line" from a line with a count of 0.
		return -1;
	}

	/** What the address screen sends: a delivery address (the user's first one is the default). */
	private static void addAddress(Backend.Account a) {
		XGAddressItem ad = new XGAddressItem();
		ad.setName("张三");
		ad.setMobile("13800000000");
		ad.setAdress("长安街1号");
		ad.setRegionid(110101);
		new Http(new Sink(), null).AddAdress(ad);
		// defaultAddress stays null until the request has been stored, because the first address a
		// user adds becomes the default.
		waitFor(() -> backend.profile.defaultAddress(a.id) != null);
	}

	private static Orders.Order lastOrder(Backend.Account a) {
		Orders.Order last = null;
		for (Orders.Order o : backend.orders.orders.values()) {
			// Keeps the order with the greatest timestamp; on equal timestamps the first one met
			// is kept, and null is returned if the user has none.
			if (o.userid == a.id && (last == null || o.timestamp > last.timestamp)) {
				last = o;
			}
		}
		return last;
	}

	/** 立即购买 of a SKU, then 提交订单: the payment screen of the new order. */
	private static PayMentActivity buyNow(Backend.Account a, long pid, long skuid, int cnt) throws Exception {
		// Extras as the product screen sends them for an immediate purchase: product, SKU and
		// count, with gbid 0.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
		i.putExtra("confirmtype", 1);
		i.putExtra("pid", pid);
		i.putExtra("cnt", cnt);
		i.putExtra("skuid", skuid);
		i.putExtra("gbid", 0L);
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, i);
		// One row means the confirm screen has loaded the product; tapping before that would
		// submit an empty order.
		waitFor(() -> rows(list(confirm, R.id.listView)) == 1);
		int before = backend.orders.orders.size();
		click(confirm.findViewById(R.id.tv_confirm));
		// peek leaves the started intent in the queue so that follow can take it next.
		waitFor(() -> backend.orders.orders.size() > before && shadowOf(confirm).peekNextStartedActivity() != null);
		PayMentActivity pay = (PayMentActivity) follow(confirm);
		// The payment screen is ready once its three payment methods are listed and
		// PayMentAdapter.type has reached 1.
		waitFor(() -> rows(list(pay, R.id.lv_payment)) == 3 && com.jallenex.adapter.PayMentAdapter.type == 1);
		return pay;
	}

	/** The payment screen has opened the gateway: every screen started is recorded, the latest last. */
	private static boolean gatewayOpened(Activity pay) {
		ShadowActivity.IntentForResult next = shadowOf(pay).peekNextStartedActivityForResult();
		// peek does not consume, so the test can still take this intent afterwards.
		return next != null && WXPayEntryActivity.class.getName().equals(next.intent.getComponent().getClassName());
	}

	private static int rowOfGateway(ListView lv, String gateway) {
		for (int i = 0; i < rows(lv); i++) {
			// Uses the plain index as the adapter position, so it assumes the payment list has no
			// header; -1 if no method has this gateway.
			if (gateway.equals(((com.jallenex.struct.PayMentItem) lv.getAdapter().getItem(i)).getGateway())) {
				return i;
			}
		}
		return -1;
	}

	/** Chooses the balance and enters the payment password. */
	private static void payWithBalance(PayMentActivity pay, String pin) throws Exception {
		ListView lv = list(pay, R.id.lv_payment);
		int yue = rowOfGateway(lv, "advanceaccount");
		// The same index serves as position and id; the row view comes from row(), so the list's
		// item click listener runs as for a real tap.
		lv.performItemClick(row(lv, yue), yue, yue);
		click(pay.findViewById(R.id.tv_ok));
		// The password entry is a popup window, not part of the activity's layout, so it is found
		// as the application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.yue_pwd_pwdedit)).setText(pin);
		click(popup.findViewById(R.id.yue_pwd_ok));
	}

	@Test
	public void cartMergesServerCartChangesCountsWithinStockAndDeletes() throws Exception {
		Backend.Account a = buyer();
		addToCart(a, 1001, 10012, 1); // 109 × 0.8, stock 5
		addToCart(a, 1003, 10031, 2); // 69
		CartActivity cart = start(CartActivity.class);
		ListView lv = list(cart, R.id.listView);
		waitFor(() -> rows(lv) == 2);
		// Two lines of 109 × 0.8 = 87.20 and 2 × 69 = 138 give 225.20; the 结算 label counts pieces,
		// 1 + 2 = 3.
		waitFor(() -> text(cart.getWindow().getDecorView(), R.id.tv_total).equals("￥225.20"));
		assertEquals("结算（3）", text(cart.getWindow().getDecorView(), R.id.xiugou_menu_txt_jiesuan));

		// The order of cart rows is not fixed, so the T-shirt's row is picked by its title.
		int tee = text(row(lv, 0), R.id.tv_title).equals("纯棉印花T恤") ? 0 : 1;
		click(row(lv, tee).findViewById(R.id.rl_plus));
		waitFor(() -> cartCnt(a, 10012) == 2);
		// Plus raises the T-shirt to 2 on the backend first, so the total becomes 2 × 87.20 + 138
		// = 312.40.
		waitFor(() -> text(cart.getWindow().getDecorView(), R.id.tv_total).equals("￥312.40"));
		// typing more than the stock is refused before anything is sent
		click(row(lv, tee).findViewById(R.id.tv_cnt));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_cnt_pop)).setText("6");
		click(pop.findViewById(R.id.tv_ok));
		assertEquals("购买数量不能超过库存量", ShadowToast.getTextOfLatestToast());
		// 6 is more than the stock of 5, so the backend still holds 2.
		assertEquals(2, cartCnt(a, 10012));

		// unchecking an item leaves it out of the total
		click(row(lv, tee).findViewById(R.id.ll_check));
		// With the T-shirt unchecked only 2 × 69 = 138.00 is left in the total.
		assertEquals("￥138.00", text(cart.getWindow().getDecorView(), R.id.tv_total));

		// edit mode: tick the T-shirt, delete it after the dialog
		click(cart.findViewById(R.id.tv_edit));
		click(row(lv, tee).findViewById(R.id.ll_check));
		click(cart.findViewById(R.id.xiugou_menu_rl_deletebg));
		answerDialog(cart, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> backend.shop.carts.of(a.id).size() == 1 && rows(lv) == 1);
		assertEquals(-1, cartCnt(a, 10012));

		// swipe the last one away
		((com.baoyz.swipemenulistview.SwipeMenuListView) lv).openMenu(0);
		cart.onMenuItemClick(0, null, 0);
		answerDialog(cart, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> backend.shop.carts.of(a.id).isEmpty() && cart.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cartAsksForLoginWhenSignedOut() {
		CartActivity cart = start(CartActivity.class);
		// Here the buyer is never signed in, so the cart screen opens the login screen and
		// finishes itself.
		assertEquals(RegLoginActivity.class.getName(),
				shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void confirmOrderFromCartWithShipTypeAndServerShippingOpensPayment() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		addToCart(a, 1003, 10031, 2); // 2 × 69 = 138 → 快递 10, EMS 20
		// Stock is read before ordering, so the assertion at the end can show the order took
		// exactly 2.
		int stock = backend.shop.sku(backend.shop.product(1003), 10031).stock;
		CartActivity cart = start(CartActivity.class);
		waitFor(() -> rows(list(cart, R.id.listView)) == 1);
		click(cart.findViewById(R.id.xiugou_menu_rl_jiesuanbg));
		ConfirmOrderActivity confirm = (ConfirmOrderActivity) follow(cart);
		waitFor(() -> rows(list(confirm, R.id.listView)) == 1);
		View root = confirm.getWindow().getDecorView();
		assertEquals("张三", text(root, R.id.tv_username));
		assertEquals("快递￥10.00", text(root, R.id.tv_ship_price));
		// 2 × 69 = 138 plus 快递 10 gives 148.00.
		assertEquals("￥148.00", text(root, R.id.tv_total));

		// 支付及配送方式: EMS
		click(root.findViewById(R.id.rl_pay_ship_type));
		ShadowActivity.IntentForResult forResult = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(PayAndShipActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// The ship-type screen is started with the intent that confirm asked a result for, and its
		// result is handed back below as the system would.
		PayAndShipActivity ps = start(PayAndShipActivity.class, forResult.intent);
		android.view.ViewGroup ships = (android.view.ViewGroup) ps.findViewById(R.id.fl_shiptype);
		waitFor(() -> ships.getChildCount() == 2);
		click(ships.getChildAt(1).findViewById(R.id.ll_shipitem));
		click(ps.findViewById(R.id.tv_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(ps).getResultCode());
		// Passes PayAndShipActivity's result code and intent into confirm's onActivityResult.
		shadowOf(confirm).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(ps).getResultIntent());
		waitFor(() -> text(root, R.id.tv_ship_price).equals("快递￥20.00"));
		// The EMS shipping of 20 on 138 gives 158.00.
		assertEquals("￥158.00", text(root, R.id.tv_total));
		assertTrue(text(root, R.id.tv_pay_ship_type).contains("EMS"));

		click(root.findViewById(R.id.tv_confirm));
		waitFor(() -> backend.orders.orders.values().stream().anyMatch(x -> x.userid == a.id));
		Intent next = null;
		// started() takes intents off the queue, so each pass idles once and checks only new
		// starts, for 5 s at most.
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end;) {
			waitFor(() -> true);
			next = started(confirm, PayMentActivity.class);
		}
		assertNotNull(next);
		Orders.Order o = lastOrder(a);
		assertEquals(o.orderid, ((XiuGouOrderItem) next.getSerializableExtra("oid")).getOrderid());
		assertEquals(158.0, o.orderprice, 0.001);
		assertEquals(stock - 2, backend.shop.sku(backend.shop.product(1003), 10031).stock);
		// Placing the order takes the ordered stock from the SKU and empties the buyer's cart.
		assertTrue(backend.shop.carts.of(a.id).isEmpty());
	}

	@Test
	public void confirmOrderWithoutAddressAsksForOne() throws Exception {
		// The buyer has no address, so submitting is refused with a toast before any order is
		// made.
		buyer();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
		i.putExtra("confirmtype", 1);
		i.putExtra("pid", 1003L);
		i.putExtra("cnt", 1);
		i.putExtra("skuid", 10031L);
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, i);
		waitFor(() -> rows(list(confirm, R.id.listView)) == 1);
		click(confirm.findViewById(R.id.tv_confirm));
		assertEquals("请选择 收货地址", ShadowToast.getTextOfLatestToast());
		click(confirm.findViewById(R.id.rl_address));
		assertEquals(AddressManagementActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void balancePaymentChecksPasswordAndPaysTheOrder() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		PayMentActivity pay = buyNow(a, 1003, 10031, 1); // 69 + 快递 10
		Orders.Order o = lastOrder(a);
		// 69 + 快递 10 = 79.
		assertEquals(79.0, o.orderprice, 0.001);

		payWithBalance(pay, "654321");
		waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
		// After the wrong password the dialog is shown and nothing changes: the order is still at
		// payment status 0 and the balance at 100.
		assertEquals(0, o.paymentstatus);
		assertEquals(100.0, backend.profile.available(a.id), 0.001);

		payWithBalance(pay, "123456");
		waitFor(() -> o.paymentstatus == 2);
		Intent done = null;
		for (long end = System.currentTimeMillis() + 5000; done == null && System.currentTimeMillis() < end;) {
			waitFor(() -> true);
			done = started(pay, PurchaseSucceedActivity.class);
		}
		assertEquals(o.orderid, done.getLongExtra("orderid", 0));
		// The right password pays the order: status 2, and the balance falls from 100 to 100 − 79
		// = 21, with one purchase record.
		assertEquals(21.0, backend.profile.available(a.id), 0.001);
		assertEquals(1, backend.count(a.id, "purchase"));
	}

	@Test
	public void balanceBelowThePriceIsNotOfferedAndPingppLeavesTheOrderUnpaid() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		PayMentActivity pay = buyNow(a, 1002, 10021, 1); // 143.10 + 10 > 100
		ListView lv = list(pay, R.id.lv_payment);
		int yue = rowOfGateway(lv, "advanceaccount");
		// 143.10 + 10 = 153.10 is more than the 100 balance, so the balance row shows its
		// shortfall marker.
		assertEquals(View.VISIBLE, row(lv, yue).findViewById(R.id.rl_payment_yuebuzu).getVisibility());
		lv.performItemClick(row(lv, yue), yue, yue);
		// Tapping that row does not make it the chosen method: PayMentAdapter.payid differs from
		// the row's payid.
		assertFalse(((com.jallenex.struct.PayMentItem) lv.getAdapter().getItem(yue)).getPayid() == com.jallenex.adapter.PayMentAdapter.payid);

		int wx = rowOfGateway(lv, "wechat");
		lv.performItemClick(row(lv, wx), wx, wx);
		click(pay.findViewById(R.id.tv_ok));
		waitFor(() -> gatewayOpened(pay));
		ShadowActivity.IntentForResult charge = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(WXPayEntryActivity.class.getName(), charge.intent.getComponent().getClassName());
		// The gateway screen is built from the intent the payment screen sent, and its result is
		// handed back; here that result is a failure, and the order stays unpaid with no success
		// screen.
		WXPayEntryActivity gateway = Robolectric.buildActivity(WXPayEntryActivity.class, charge.intent).setup().get();
		shadowOf(pay).receiveResult(charge.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
		assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(started(pay, PurchaseSucceedActivity.class));
		assertEquals(0, lastOrder(a).paymentstatus);
	}

	/** The payment screen, noting the charges handed to its own listener. */
	public static class ChargedPayMentActivity extends PayMentActivity {
		final List<String> charges = new ArrayList<String>();

		@Override
		public void dataDownloadedSuccessfully(Object data) {
			// Records the reply before the payment screen handles it, so the test can read the
			// charge the screen was given.
			charges.add(data.toString());
			super.dataDownloadedSuccessfully(data);
		}
	}

	@Test
	public void aGatewayChargeReachesThePaymentScreensListenerWhichOpensTheGateway() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		// A second payment screen for the same order, started with the first one's intent, so the
		// recording subclass receives the charge.
		ChargedPayMentActivity pay = start(ChargedPayMentActivity.class, buyNow(a, 1003, 10031, 1).getIntent());
		ListView lv = list(pay, R.id.lv_payment);
		waitFor(() -> rows(lv) == 3);
		int wx = rowOfGateway(lv, "wechat");
		lv.performItemClick(row(lv, wx), wx, wx);
		click(pay.findViewById(R.id.tv_ok));
		waitFor(() -> gatewayOpened(pay));
		com.google.gson.JsonObject charge = com.google.gson.JsonParser.parseString(pay.charges.get(0)).getAsJsonObject();
		assertEquals(String.valueOf(lastOrder(a).orderid), charge.get("order_no").getAsString());
		assertEquals("wechat", charge.get("channel").getAsString());
		// Amount in 分: (69 + 10) × 100 = 7900.
		assertEquals(7900, charge.get("amount").getAsLong()); // 69 + 快递 10, in 分
		ShadowActivity.IntentForResult opened = shadowOf(pay).getNextStartedActivityForResult();
		// The gateway receives the same charge text the listener was given, unchanged.
		assertEquals(pay.charges.get(0), opened.intent.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE));
		WXPayEntryActivity gateway = Robolectric.buildActivity(WXPayEntryActivity.class, opened.intent).setup().get();
		shadowOf(pay).receiveResult(opened.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
		assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lastOrder(a).paymentstatus);
	}

	private static XiuGouOrderActivity orders() {
		XiuGouOrderActivity act = start(XiuGouOrderActivity.class);
		return act;
	}

	private static List<XiuGouOrderItem> shown(XiuGouOrderActivity act) {
		ListView lv = list(act, R.id.xiugou_order_listview);
		List<XiuGouOrderItem> l = new ArrayList<XiuGouOrderItem>();
		for (int i = 0; i < rows(lv); i++) {
			// Unlike rowOfGateway, this skips the list's headers when reading adapter items.
			l.add((XiuGouOrderItem) lv.getAdapter().getItem(i + lv.getHeaderViewsCount()));
		}
		return l;
	}

	private static View orderRow(XiuGouOrderActivity act, long orderid) {
		ListView lv = list(act, R.id.xiugou_order_listview);
		List<XiuGouOrderItem> l = shown(act);
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).getOrderid() == orderid) {
				return row(lv, i);
			}
		}
		// Fails the test when the order is not in the current tab's list.
		throw new AssertionError("order not shown");
	}

	@Test
	public void myOrdersTabsPayCancelDeleteAndConfirmReceipt() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		PayMentActivity pay = buyNow(a, 1003, 10031, 1);
		Orders.Order paid = lastOrder(a);
		payWithBalance(pay, "123456");
		// the paid order's screen opens PurchaseSucceedActivity once the answer is handled
		waitFor(() -> paid.paymentstatus == 2 && shadowOf(pay).peekNextStartedActivity() != null);
		// Drains the success screen's intent from the first payment screen.
		shadowOf(pay).getNextStartedActivity();
		buyNow(a, 1003, 10032, 1);
		Orders.Order open = lastOrder(a);
		int stock = backend.shop.sku(backend.shop.product(1003), 10032).stock;

		XiuGouOrderActivity act = orders();
		waitFor(() -> shown(act).size() == 2);
		click(act.findViewById(R.id.order_rl_daifu));
		waitFor(() -> shown(act).size() == 1 && shown(act).get(0).getOrderid() == open.orderid);
		// Two orders exist: 待付 shows only the unpaid one and counts 1, and 待发 shows only the paid
		// one.
		assertEquals("1", text(act.getWindow().getDecorView(), R.id.tv_daifu_number));
		click(act.findViewById(R.id.order_rl_daifa));
		waitFor(() -> shown(act).size() == 1 && shown(act).get(0).getOrderid() == paid.orderid);

		// pay an unpaid order from the list
		click(act.findViewById(R.id.order_rl_quanbu));
		waitFor(() -> shown(act).size() == 2);
		click(orderRow(act, open.orderid).findViewById(R.id.xiugou_order_item_btnfk));
		Intent toPay = shadowOf(act).getNextStartedActivity();
		assertEquals(PayMentActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(open.orderid, ((XiuGouOrderItem) toPay.getSerializableExtra("oid")).getOrderid());

		// cancel it, then delete it
		click(orderRow(act, open.orderid).findViewById(R.id.xiugou_order_item_btnqx));
		answerDialog(act, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> open.orderstatus == -1);
		// Cancelling sets orderstatus to -1 and puts the 1 ordered piece back, so stock returns to
		// its value after ordering plus 1.
		assertEquals(stock + 1, backend.shop.sku(backend.shop.product(1003), 10032).stock);
		waitFor(() -> shown(act).size() == 2 && shown(act).stream().anyMatch(o -> o.getOrderstatus() == -1));
		click(orderRow(act, open.orderid).findViewById(R.id.xiugou_order_item_btnsq));
		answerDialog(act, DialogInterface.BUTTON_POSITIVE);
		// Delete marks the order deleted on the backend, and the list drops to the paid order
		// only.
		waitFor(() -> open.deleted && shown(act).size() == 1);

		// the seller ships paid orders (shipDelay after payment); then confirm receipt
		long delay = backend.orders.shipDelay;
		// With no delay the backend ships the paid order at once; the old value is restored in
		// finally so later tests see the usual delay even if this part fails.
		backend.orders.shipDelay = 0;
		try {
			click(act.findViewById(R.id.order_rl_daishou));
			waitFor(() -> shown(act).size() == 1 && shown(act).get(0).getShippingstatus() == 2);
			click(orderRow(act, paid.orderid).findViewById(R.id.xiugou_order_item_btnqr));
			// Confirming receipt moves the order from shipping status 2 to 3 and shows the toast.
			waitFor(() -> paid.shippingstatus == 3 && "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.orders.shipDelay = delay;
		}
	}

	@Test
	public void orderDetailShowsTheReturnAfterApplying() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		PayMentActivity pay = buyNow(a, 1001, 10011, 1);
		Orders.Order o = lastOrder(a);
		payWithBalance(pay, "123456");
		waitFor(() -> o.paymentstatus == 2);
		long delay = backend.orders.shipDelay;
		// Shipped at once, so the detail screen shows the item as returnable.
		backend.orders.shipDelay = 0;
		try {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), XiuGouOrderInfoActivity.class);
			i.putExtra("orderid", o.orderid);
			XiuGouOrderInfoActivity info = start(XiuGouOrderInfoActivity.class, i);
			MyListView lv = (MyListView) info.findViewById(R.id.xiugou_order_listview);
			waitFor(() -> rows(lv) == 1);
			View root = info.getWindow().getDecorView();
			assertEquals("张三", text(root, R.id.xiugou_orderinfo_name));
			assertEquals("￥89.20", text(root, R.id.xiugou_orderinfo_txtordp));
			assertEquals("余额支付", text(root, R.id.xiugou_orderinfo_txtzf)); // submitted with 微信支付
			View item = row(lv, 0);
			assertEquals("申请退货", text(item, R.id.xiugou_order_item_tuohuo));
			click(item.findViewById(R.id.xiugou_order_item_tuohuo));
			ShadowActivity.IntentForResult ret = shadowOf(info).getNextStartedActivityForResult();
			ApplyForReturnedActivity apply = start(ApplyForReturnedActivity.class, ret.intent);

			click(apply.findViewById(R.id.apply_returned_submit));
			assertEquals("请填写退货理由", ShadowToast.getTextOfLatestToast());
			// Without a reason the toast is shown and no confirm dialog is opened.
			assertNull(apply.getSupportFragmentManager().findFragmentByTag("simple_dialog"));

			((EditText) apply.findViewById(R.id.apply_returned_edittext)).setText("尺码不合适");
			click(apply.findViewById(R.id.apply_returned_submit));
			answerDialog(apply, DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> apply.isFinishing());
			// After the dialog the screen finishes with result code 101, and the backend stores
			// return status 0 and the reason on the first item.
			assertEquals(101, shadowOf(apply).getResultCode());
			assertEquals(Integer.valueOf(0), o.items.get(0).returnstatus);
			assertEquals("尺码不合适", o.items.get(0).returnreason);

			// A new detail screen reloads from the backend and now labels the item's return as in
			// progress.
			XiuGouOrderInfoActivity again = start(XiuGouOrderInfoActivity.class, i);
			MyListView lv2 = (MyListView) again.findViewById(R.id.xiugou_order_listview);
			waitFor(() -> rows(lv2) == 1);
			assertEquals("退货处理中", text(row(lv2, 0), R.id.xiugou_order_item_tuohuo));
		} finally {
			backend.orders.shipDelay = delay;
		}
	}

	@Test
	public void logisticsLoadsTheExpressPageOfTheOrder() throws Exception {
		Backend.Account a = buyer();
		addAddress(a);
		buyNow(a, 1003, 10031, 1);
		Orders.Order o = lastOrder(a);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LogisticsActivity.class);
		i.putExtra("oid", o.orderid);
		LogisticsActivity act = start(LogisticsActivity.class, i);
		String url = shadowOf((android.webkit.WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL is built from the shop image base, the order id as oid and the buyer's user
		// id as ui.
		assertEquals(UrlConfig.GOU_IMAGE_URL + "/MShop/order/ExpressForAPP2?oid=" + o.orderid + "&ui=" + a.id, url);
		String page;
		// Fetches the same URL straight from the backend over HTTP, to check it is the order's
		// tracking page.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains(o.ordercode));
		assertTrue(page.contains("订单已提交"));
	}

	@Test
	public void messageTheSellerFromAnOrder() throws Exception {
		// The seller is the seeded owner of the shop that sells product 1004.
		Backend.Account seller = backend.shop.shop(backend.shop.product(1004).shopid).seller; // seeded
		Backend.Account a = buyer();
		addAddress(a);
		buyNow(a, 1004, 10041, 1);
		Orders.Order o = lastOrder(a);
		XiuGouOrderActivity act = orders();
		waitFor(() -> shown(act).size() == 1);
		View button = orderRow(act, o.orderid).findViewById(R.id.xiugou_order_item_gotushop);
		assertEquals(View.VISIBLE, button.getVisibility());
		click(button);
		// Kept without being consumed so that follow can start the chat, and so the same intent
		// can open the chat again later on the buyer's phone.
		Intent toSeller = shadowOf(act).peekNextStartedActivity();
		say((PriMsgItemActivity) follow(act), "什么时候发货？");
		waitFor(() -> backend.messages.all.stream().anyMatch(m -> m.fromid == a.id && m.toid == seller.id));

		// the seller's phone: the chat with the buyer, as the seller's message list opens it
		newProcess();
		signedIn(seller);
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid("0");
		opm.setFid(String.valueOf(a.id));
		opm.setHomeImgUrl("");
		opm.setSunType(1);
		opm.setIspublic(1);
		// The chat screen reads its partner from the TEMP extra; fid is the buyer's user id.
		Intent toBuyer = new Intent(RuntimeEnvironment.getApplication(), PriMsgItemActivity.class).putExtra("TEMP", opm);
		say(start(PriMsgItemActivity.class, toBuyer), "明天发货");
		waitFor(() -> backend.messages.all.stream().anyMatch(m -> m.fromid == seller.id && m.toid == a.id));

		// the buyer's phone: the message service brings the reply into the open chat
		newProcess();
		signedIn(a);
		PriMsgItemActivity chat = start(PriMsgItemActivity.class, toSeller);
		// The message service is created directly; it brings the seller's reply into the open
		// chat.
		org.robolectric.android.controller.ServiceController<com.jallenex.im.ImService> im = Robolectric.buildService(com.jallenex.im.ImService.class).create();
		try {
			ListView lv = list(chat, R.id.lv_primsg_im_view);
			waitFor(() -> {
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					if (lv.getAdapter().getItem(i) instanceof com.jallenex.struct.PriMsgListItem m
							&& m.getFromID().equals(String.valueOf(seller.id)) && "明天发货".equals(m.getMsgInfo())) {
						return true;
					}
				}
				return false;
			});
		} finally {
			// Destroyed in finally, so the service does not outlive this test's process.
			im.destroy();
		}
	}

	private static void say(PriMsgItemActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_primsg_im_content)).setText(text);
		// Uses click(), so the click filter is reset and the send's posted work has run before the
		// caller polls the backend.
		click(chat.findViewById(R.id.tv_primsg_im_text_send));
	}
}
