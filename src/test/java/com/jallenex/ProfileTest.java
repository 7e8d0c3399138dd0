/*
 * Covers the shop profile screens against the backend: editing and validating the address book,
 * points, the balance with its paged history, and the personal-info tools. Helpers read and type
 * into views by id, pick region popup entries by index, and build list rows through the adapter,
 * so rows need not be on screen. Tests check both what the screens show and what backend.profile
 * holds. gou posts the app's JSON envelope directly to fetch a balance summary.
 */
package com.jallenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.activity.AddressManagementActivity;
import com.jallenex.activity.JiFenActivity;
import com.jallenex.activity.PersonalInfoActivity;
import com.jallenex.activity.SelectAddressActivity;
import com.jallenex.activity.XiuGouOrderInfoActivity;
import com.jallenex.activity.YueActivity;
import com.jallenex.activity.YueDetailActivity;
import com.jallenex.adapter.SelectAddressAdapter;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.YueItem;
import com.jallenex.utils.ImageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Backend;
import server.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, points and balance. */
public class ProfileTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Picks entry `index` of the region popup that the button opens. */
	private static void pick(Activity a, int button, int index) throws InterruptedException {
		// The button opens the region popup.
		click(a.findViewById(button));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.area_listview);
		// The row is built with getView and passed to performItemClick, so the popup's item
		// listener runs as it would for a tap on that index.
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
	}

	/** The address screen once the regions have loaded down to the districts. */
	private static AddressManagementActivity regionsLoaded(AddressManagementActivity a) {
		// The district button shows its loading text until the region data has arrived; any other
		// text means the regions are loaded.
		waitFor(() -> !text(a, R.id.btu_xian).equals("加载中..."));
		return a;
	}

	/** The row view of a data position (headers skipped), as the list builds it. */
	private static View row(ListView lv, int position) {
		// getView with a null convertView builds a fresh row, so this works for rows not laid out.
		// Adding the header count maps a data position to an adapter position.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	private static int rows(ListView lv) {
		// Counts data rows only, with header and footer views subtracted. A list with no adapter
		// yet counts 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The address list once the server's list has arrived (its loading dialog closes then). */
	private static SelectAddressActivity addressList() {
		SelectAddressActivity list = start(SelectAddressActivity.class);
		// Relies on a dialog already existing when the screen starts. That dialog closing marks
		// the arrival of the list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		Backend.Account me = loginAs("13800000011", "阿秀");
		SelectAddressActivity list = addressList();
		// With no addresses on the server, the list shows its empty tip.
		assertEquals("暂无数据", text(list, R.id.loading_tip_txt));

		// add: name, phone, 广东省 → 深圳市 → 南山区, street, postcode
		click(list.findViewById(R.id.select_address_submit));
		AddressManagementActivity add = regionsLoaded((AddressManagementActivity) follow(list));
		type(add, R.id.address_management_consignee, "张小秀");
		type(add, R.id.address_management_tel, "13912345678");
		type(add, R.id.address_management_recipients, "科技园一路8号");
		type(add, R.id.address_management_postalcode, "518057");
		// Indices refer to the region lists as loaded. Here 3, then 1, then 2 give 广东省, 深圳市 and
		// 南山区, as the assertions below confirm.
		pick(add, R.id.btu_sheng, 3);
		// The next pick waits until the screen has reacted to this one, shown by the district
		// button returning to its prompt.
		waitFor(() -> text(add, R.id.btu_xian).equals("请选择  县"));
		pick(add, R.id.btu_shi, 1);
		waitFor(() -> text(add, R.id.btu_xian).equals("请选择  县"));
		pick(add, R.id.btu_xian, 2);
		assertEquals("广东省", text(add, R.id.btu_sheng));
		assertEquals("深圳市", text(add, R.id.btu_shi));
		assertEquals("南山区", text(add, R.id.btu_xian));
		click(add.findViewById(R.id.address_management_submit));
		waitFor(add::isFinishing);
		Profile.Address first = backend.profile.defaultAddress(me.id);
		assertEquals("张小秀", first.name);
		// regionid is the picked district's id, and regionpath holds all three levels.
		assertEquals(440305, first.regionid);
		assertEquals(3, first.regionpath.size());
		assertEquals("518057", first.zipcode);

		// a second one, 北京市 → 北京市 → 海淀区, without postcode
		click(list.findViewById(R.id.select_address_submit));
		AddressManagementActivity add2 = regionsLoaded((AddressManagementActivity) follow(list));
		type(add2, R.id.address_management_consignee, "李四");
		// A landline with an area code passes the phone check, unlike the 9- and 10-digit numbers
		// refused in the next test.
		type(add2, R.id.address_management_tel, "010-62345678");
		type(add2, R.id.address_management_recipients, "中关村大街1号");
		pick(add2, R.id.btu_sheng, 0);
		waitFor(() -> text(add2, R.id.btu_xian).equals("请选择  县"));
		pick(add2, R.id.btu_shi, 0);
		waitFor(() -> text(add2, R.id.btu_xian).equals("请选择  县"));
		pick(add2, R.id.btu_xian, 3);
		click(add2.findViewById(R.id.address_management_submit));
		waitFor(add2::isFinishing);
		assertEquals(2, backend.profile.addresses(me.id).size());

		// edit the first one from the list
		list = addressList();
		SwipeMenuListView lv = (SwipeMenuListView) list.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("张小秀", ((XGAddressItem) lv.getAdapter().getItem(0)).getName());
		// row builds the view, so the click needs no layout.
		lv.performItemClick(row(lv, 0), 0, 0);
		AddressManagementActivity edit = regionsLoaded((AddressManagementActivity) follow(list));
		assertEquals("南山区", text(edit, R.id.btu_xian));
		type(edit, R.id.address_management_consignee, "张大秀");
		click(edit.findViewById(R.id.address_management_submit));
		waitFor(edit::isFinishing);
		assertEquals("张大秀", backend.profile.addresses(me.id).get(0).name);
		// The same adapter already shows the new name, so the list reloads once the edit screen
		// finishes.
		assertEquals("张大秀", ((XGAddressItem) lv.getAdapter().getItem(0)).getName());

		// make the second the default by its check mark
		click(row(lv, 1).findViewById(R.id.select_address_default_image));
		// The check mark on data row 1 makes that address the default, and the list then reorders
		// with the default first. This is read through the adapter's static listViewData.
		final SelectAddressActivity shown = list;
		waitFor(() -> "李四".equals(SelectAddressAdapter.listViewData.get(0).getName())
				&& SelectAddressAdapter.listViewData.get(0).getIsdefault() == 1);
		assertEquals("李四", backend.profile.defaultAddress(me.id).name);

		// delete the default by its swipe menu: the next one becomes the default
		lv.openMenu(0);
		ViewGroup swiped = (ViewGroup) row(lv, 0);
		click(findText(swiped, "删除"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the default leaves 张大秀, who becomes the default both in the list and on the
		// server.
		waitFor(() -> SelectAddressAdapter.listViewData.size() == 1
				&& SelectAddressAdapter.listViewData.get(0).getIsdefault() == 1);
		assertEquals("张大秀", SelectAddressAdapter.listViewData.get(0).getName());
		List<Profile.Address> left = backend.profile.addresses(me.id);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).isdefault);

		// back hands the default address to the caller
		click(shown.findViewById(R.id.collect_back));
		Intent result = shadowOf(shown).getResultIntent();
		assertEquals("张大秀", result.getStringExtra("username"));
		assertEquals("广东省  深圳市  南山区  科技园一路8号", result.getStringExtra("address"));
		assertEquals(440305, result.getLongExtra("regionid", 0));
	}

	private static View findText(View v, String text) {
		// Depth-first search for the first TextView whose text equals the string; returns null
		// when none matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aBadPhoneOrAShortNameIsRefusedBeforeSending() throws Exception {
		Backend.Account me = loginAs("13800000012", "小王");
		// Each invalid submit shows its toast and sends nothing. The street stays filled
		// throughout, and each case keeps the earlier fields valid so that only one check fails.
		AddressManagementActivity add = regionsLoaded(start(AddressManagementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressManagementActivity.class).putExtra("Address", 0)));
		type(add, R.id.address_management_recipients, "长安街1号");

		// A one-character name is refused.
		type(add, R.id.address_management_consignee, "王");
		type(add, R.id.address_management_tel, "13912345678");
		click(add.findViewById(R.id.address_management_submit));
		assertEquals("名字字数过少", ShadowToast.getTextOfLatestToast());

		type(add, R.id.address_management_consignee, "王五");
		type(add, R.id.address_management_tel, "139123456");
		click(add.findViewById(R.id.address_management_submit));
		assertEquals("电话号码格式不对", ShadowToast.getTextOfLatestToast());
		// Phone numbers of 9 and 10 digits are both refused.
		type(add, R.id.address_management_tel, "1391234567");
		click(add.findViewById(R.id.address_management_submit));
		assertEquals("电话号码格式不对", ShadowToast.getTextOfLatestToast());

		type(add, R.id.address_management_tel, "13912345678");
		// A 4-digit postcode is refused, although the earlier test shows that an empty postcode is
		// accepted.
		type(add, R.id.address_management_postalcode, "1000");
		click(add.findViewById(R.id.address_management_submit));
		assertEquals("请填写6位邮政编码", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		// None of the refused submits reached the server, and the screen is still open.
		assertTrue(backend.profile.addresses(me.id).isEmpty());
		assertTrue(!add.isFinishing());
	}

	/** Posts a shop call as the app does (XiuGouHttpInternal's envelope). */
	private static String gou(String method, Backend.Account a, String params) throws Exception {
		// params must be a JSON object string. userid and token are added to it, and the request
		// is posted as {method, params} to GouServlet, returning the raw response body.
		com.google.gson.JsonObject p = com.google.gson.JsonParser.parseString(params).getAsJsonObject();
		p.addProperty("userid", String.valueOf(a.id));
		p.addProperty("token", a.token);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.host + "GouServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		c.getOutputStream().write(("{\"method\":\"" + method + "\",\"params\":" + p + "}").getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void pointsShowWhatTheUserDid() throws Exception {
		Backend.Account me = loginAs("13800000015", "积分达人");
		// backend.did records the actions directly, so the points screen starts from known input.
		backend.did(me.id, "login");
		for (int i = 0; i < 7; i++) {
			backend.did(me.id, "show"); // 10 each, 50 a day; 秀豆 2 each, 10 a day
		}
		backend.did(me.id, "shai");
		backend.did(me.id, "comment");
		backend.did(me.id, "like");
		backend.did(me.id, "poke");
		backend.did(me.id, "purchase");
		backend.did(me.id, "purchase");

		JiFenActivity a = start(JiFenActivity.class);
		waitFor(() -> a.findViewById(R.id.rl_jifen_bg).getVisibility() == View.VISIBLE);
		// experience 5 + 50 + 20 + 2 + 1 + 1 + 20 = 99; 秀豆 1 + 10 + 5 + 1 + 1 + 20 = 38
		assertEquals("99", text(a, R.id.tv_jifen_jingyan_total));
		assertEquals("38", text(a, R.id.tv_jifen_dou_total));
		// 雷锋值: 晒单 10 + shows 7 × 2 + comment 1
		assertEquals("25", text(a, R.id.tv_jifen_leifeng_total));
		// Seven shows hit the daily caps of 50 experience and 10 秀豆, so the show task reads full
		// and its bar stands at 50.
		assertEquals("朋友圈排名第1名", text(a, R.id.tv_jifen_jingyan_rankofpyq));
		assertEquals("经验 50/50", text(a, R.id.tv_jifen_jingyan_pubshow));
		assertEquals("秀豆 10/10", text(a, R.id.tv_jifen_dou_pubshow));
		assertEquals(50, ((ProgressBar) a.findViewById(R.id.pb_jifen_pubshow)).getProgress());
		assertEquals("经验 +5", text(a, R.id.tv_jifen_jingyan_login));
		// Two purchases give 20 experience toward a cap of 50, and 20 growth.
		assertEquals("经验 20/50", text(a, R.id.tv_jifen_jingyan_buy));
		assertEquals("成长值 +20", text(a, R.id.tv_jifen_grow_buy));
		// growth 20 reaches VIP 1 (10), not VIP 2 (50)
		assertEquals("成长值 20", text(a, R.id.tv_jifen_vip_grow));
		// Index 2 of getCompoundDrawables is the right-hand drawable, which is set once a VIP
		// level is reached.
		assertTrue(((TextView) a.findViewById(R.id.tv_jifen_vip_level)).getCompoundDrawables()[2] != null);
	}

	@Test
	public void balanceAndItsHistoryArePagedAndRowsOpenTheirOrder() throws Exception {
		Backend.Account me = loginAs("13800000016", "小钱");
		// an order paid by balance, and 24 rebates still pending
		backend.profile.addBalance(me.id, 2, -30.5, 777, 0, "订单支付", "");
		for (int i = 0; i < 24; i++) {
			backend.profile.addBalance(me.id, 4, 1.0, 800 + i, 0, "返利" + i, "");
		}
		// the 我 page opens YueActivity with the GetBalanceSurvey answer
		YueItem survey = new com.google.gson.Gson().fromJson(com.google.gson.JsonParser.parseString(gou("GetBalanceSurvey", me, "{}"))
				.getAsJsonObject().get("result"), YueItem.class);
		YueActivity yue = start(YueActivity.class, new Intent(RuntimeEnvironment.getApplication(), YueActivity.class).putExtra("yue", survey));
		// The total of 93.5 is the available 69.5 plus the 24.0 still pending from the rebates.
		assertEquals(String.format("%.2f 元", 93.5), text(yue, R.id.tv_total));
		assertEquals(String.format("%.2f 元", 69.5), text(yue, R.id.tv_keyong));
		assertEquals(String.format("%.2f 元", 24.0), text(yue, R.id.tv_notarrive));

		// all rows: 20 a page, the next page follows the last row's date
		click(yue.findViewById(R.id.rl_total));
		YueDetailActivity all = (YueDetailActivity) follow(yue);
		PullToRefreshListView plv = (PullToRefreshListView) all.findViewById(R.id.listView);
		ListView lv = plv.getRefreshableView();
		waitFor(() -> rows(lv) == 20);
		// The second page brings the list to 26 rows, so it is added after the first 20 instead of
		// replacing them.
		plv.pullUpToRefresh();
		waitFor(() -> rows(lv) == 26);

		// available rows only: the payment opens its order
		click(yue.findViewById(R.id.rl_keyong));
		YueDetailActivity available = (YueDetailActivity) follow(yue);
		ListView alv = ((PullToRefreshListView) available.findViewById(R.id.listView)).getRefreshableView();
		// Only 2 rows: none of the 24 pending rebates is among them.
		waitFor(() -> rows(alv) == 2);
		View paid = row(alv, 0);
		assertEquals("订单支付", ((TextView) paid.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("-30.50", ((TextView) paid.findViewById(R.id.tv_money)).getText().toString());
		// performItemClick takes the adapter position, so the header count is passed for data row
		// 0.
		alv.performItemClick(paid, alv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(available).getNextStartedActivity();
		assertEquals(XiuGouOrderInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(777, open.getLongExtra("orderid", 0));
	}
	private static void network(int type) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets the active network to a connected NetworkInfo of the given type, so the update
		// check can run once on mobile and once on Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	@Test
	public void personalInfoToolsClearTheCacheCheckForUpdatesOpenTheShopPageAndInvite() throws Exception {
		loginAs("13800000018", "工具人");
		PersonalInfoActivity info = start(PersonalInfoActivity.class);

		// its rows open the points and the addresses
		click(info.findViewById(R.id.rl_dailytask));
		assertEquals(JiFenActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		click(info.findViewById(R.id.rl_layout_address));
		assertEquals(SelectAddressActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// clear the image cache
		java.io.File temp = new java.io.File(ImageUtil.getDir(), "a.jpg");
		java.io.File self = new java.io.File(ImageUtil.getSelfDir(), "b.jpg");
		assertTrue(temp.createNewFile() && self.createNewFile());
		click(info.findViewById(R.id.rl_layout_set4));
		assertTrue(!temp.exists() && !self.exists());
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

		// check for an update: only on Wi-Fi, and the stand-in has nothing newer
		network(android.net.ConnectivityManager.TYPE_MOBILE);
		click(info.findViewById(R.id.rl_layout_set5));
		assertEquals("请连接wifi在更新", ShadowToast.getTextOfLatestToast());
		network(android.net.ConnectivityManager.TYPE_WIFI);
		click(info.findViewById(R.id.rl_layout_set5));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// invite by QQ or WeChat through the share stand-ins
		View invite = info.findViewById(R.id.rl_layout_setyq);
		// The invite row shows the share panel. Choosing QQ hides it again, so it is opened once
		// more before WeChat.
		click(info.findViewById(R.id.rl_layout_set));
		assertEquals(View.VISIBLE, invite.getVisibility());
		click(info.findViewById(R.id.tv_step4_share_qq));
		assertEquals(View.GONE, invite.getVisibility());
		assertEquals("未安装QQ,无法分享", ShadowToast.getTextOfLatestToast());
		click(info.findViewById(R.id.rl_layout_set));
		click(info.findViewById(R.id.tv_step4_share_weixin));
		assertEquals("未安装微信,无法分享", ShadowToast.getTextOfLatestToast());

		// 开店铺: the merchant sign-up page in the in-app browser
		click(info.findViewById(R.id.rl_merchent));
		Activity web = follow(info);
		assertEquals("我要当商家", text(web, R.id.Title_Text));
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(backend.host + "shop/register.html", url);
		// Fetches the page from the backend to check that the URL the browser loaded serves the
		// sign-up form.
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("开店申请"));
	}
}
