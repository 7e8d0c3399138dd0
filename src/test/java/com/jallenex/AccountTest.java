/*
 * Drives the account screens end to end under Robolectric against an in-process backend. Each test
 * taps through activities, waits for the backend's accounts, codes or files to change, and then
 * checks both the server-side account and the session values kept in the KKeyeKeyConfig store.
 * Helpers type into fields, click and drain the main looper, and follow started activities. backTo
 * hands a finished child's result to its parent, so the parent's onActivityResult runs as on a
 * device. The Contacts provider supplies the address book for the sync tests. The backend is
 * shared, so each test's own user has its own number, and the common friend number is created only
 * when missing.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallenex.activity.LoginStep1Activity;
import com.jallenex.activity.PersonalInfoActivity;
import com.jallenex.activity.PushSunCutPicActivity;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.activity.SplashActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, login, password reset and change, profile, logout and the contacts sync. */
public class AccountTest extends AppTest {

	/**
	 * Every call returns the shared store holding the session keys checked below: isLogin, userid,
	 * token, NICK, USEX, USERIMAG and password.
	 */
	private static KKeyeKeyConfig prefs() {
		return KKeyeKeyConfig.getInstance();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener at once, but anything the listener posts waits in the looper;
	 * idling afterwards lets those steps finish before the test asserts.
	 */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets time pass on the main thread, e.g. until the screens' enter animations end. */
	private static void later() {
		// Advancing the clock by one second lets delayed main-thread messages run, which plain
		// idle() would leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The intent the activity started for a result last (not yet followed). */
	private static Intent requested(Activity from) {
		// Peeking leaves the intent queued, so follow or getNextStartedActivityForResult can still
		// take it afterwards; the result is null when nothing was started for a result.
		ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
		return r == null ? null : r.intent;
	}

	/** The finished child's result goes back to the parent, as the system would hand it. */
	private static void backTo(Activity parent, Intent request, Activity child) {
		// receiveResult matches the request intent to the code it was started with, so the parent
		// gets its own request code back with the child's code and data.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDialog() {
		// The dialog must already be showing; with none, d is null and getButton throws.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static View popup(int id) {
		// Reads from the popup the last tap opened, so it must be called right after the tap that
		// shows it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** A photo in the gallery (the gallery is a device: the test puts the picture there). */
	private static Uri galleryPicture() throws Exception {
		// nanoTime in the name gives each picture its own file, so two picks in one test never
		// share a file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".png");
		// A solid 300x200 bitmap compresses to a non-empty PNG, so the upload checked later has
		// bytes to send.
		Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 40, 120));
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/**
	 * In the popup of the screen, picks a picture from the gallery, crops it (PushSunCutPic) and
	 * hands the cut back, as the app joins these screens.
	 */
	private static void pickAndCrop(Activity screen) throws Exception {
		// The album entry of the popup asks for a picture with ACTION_PICK for a result.
		tap(popup(R.id.ll_pushsunstep1_xc));
		Intent pick = requested(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Taking the pick request off the queue makes the next requested() see the crop request
		// rather than this one.
		shadowOf(screen).getNextStartedActivityForResult();
		// Answers as a gallery would: RESULT_OK with the picture's file URI as data.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen reacts to the picture by starting the crop screen for a result; its intent is
		// kept so the cut can be routed back.
		Intent crop = requested(screen);
		Activity cut = follow(screen);
		assertTrue(cut instanceof PushSunCutPicActivity);
		// ClickFilter's static timer is set back to 0, as in a freshly started process, so the
		// earlier taps' time does not count against the tap on the crop area.
		Field last = ClickFilter.class.getDeclaredField("lastClickTime"); // a new process's click timer
		last.setAccessible(true);
		last.setLong(null, 0);
		// Choosing the area sets the cut as the result and finishes the crop screen, which the
		// next line checks.
		tap(cut, R.id.fl_step2_xuanqu);
		assertTrue(cut.isFinishing());
		backTo(screen, crop, cut);
	}

	/**
	 * Creates the account on the backend and sets nickname and sex directly on it; in these tests
	 * sex 1 goes with the men choice and 2 with the woman icon.
	 */
	private static Backend.Account user(String mobile, String pwd, String nick, int sex) {
		Backend.Account a = backend.newAccount(mobile, pwd);
		a.nickname = nick;
		a.sex = sex;
		return a;
	}

	/**
	 * Opens the entry screen, taps its login entry and returns the login screen it started.
	 */
	private static Activity loginScreen() throws Exception {
		RegLoginActivity entry = start(RegLoginActivity.class);
		tap(entry, R.id.tv_login);
		return follow(entry);
	}

	@Test
	public void registerWithSmsCodeThenNicknameSexAndPicture() throws Exception {
		String phone = "13811110001";
		RegLoginActivity entry = start(RegLoginActivity.class);
		tap(entry, R.id.tv_reg);
		Activity step1 = follow(entry);
		type(step1, R.id.EditTextMobile, phone);
		type(step1, R.id.txtokpwdtrue, "abc123");
		tap(step1, R.id.tv_reg_btn);
		// The sign-up step asks for confirmation in a dialog before the second step starts.
		confirmDialog();
		Activity step2 = follow(step1);
		assertEquals(phone, text(step2, R.id.tv_reg_phone));
		later(); // the code is asked for when the screen has come in
		waitFor(() -> backend.accounts.codes.containsKey(phone));
		// Types the very code the backend issued for this phone, so the server accepts it.
		type(step2, R.id.txtokpwdtrue, backend.accounts.codes.get(phone));
		tap(step2, R.id.tv_reg_btn);
		waitFor(step2::isFinishing);
		assertTrue(prefs().getBoolean("isLogin", false));
		Backend.Account a = backend.accounts.byMobile(phone);
		assertEquals("abc123", a.pwd);
		// The user id is kept as the decimal string of the account id: an id of 7 is stored as
		// "7".
		assertEquals(String.valueOf(a.id), prefs().getString("userid", ""));
		assertEquals(a.token, prefs().getString("token", ""));

		Activity person = follow(step2);
		type(person, R.id.edittext_name, "小美");
		tap(person, R.id.iv_woman);
		tap(person, R.id.tv_circle_next_lvse);
		// The person screen starts the next screen only after the server has stored the nickname
		// and sex, so the account can be checked once that happens.
		waitFor(() -> shadowOf(person).peekNextStartedActivity() != null);
		assertEquals("小美", a.nickname);
		assertEquals(2, a.sex);

		Activity photo = follow(person);
		assertEquals("请先添加头像", text(photo, R.id.tv_tishi_photo));
		tap(photo, R.id.image_photo);
		pickAndCrop(photo);
		// Waits until the upload is done and the same picture address is kept locally.
		waitFor(() -> !a.pic.isEmpty() && a.pic.equals(prefs().getString("USERIMAG", "")));
		assertEquals("头像添加成功", text(photo, R.id.tv_tishi_photo));
		assertTrue(a.pic.startsWith(backend.host + "files/"));
		// The picture address is host + "files/" + an index into backend.files: "files/3" gives
		// index 3, whose stored bytes must not be empty.
		assertTrue(backend.files.get(Integer.parseInt(a.pic.substring((backend.host + "files/").length()))).length > 0);
		tap(photo, R.id.iv_regstep_person);
		assertEquals(XiuGouActivity.class.getName(),
				shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginStoresTheSessionAndOpensTheMainScreen() throws Exception {
		Backend.Account a = user("13811110002", "secret9", "阿强", 1);
		// A picture address on the account lets the check on USERIMAG compare a non-empty value.
		a.pic = backend.host + "files/0";
		RegLoginActivity entry = start(RegLoginActivity.class);
		tap(entry, R.id.tv_login);
		Intent request = requested(entry);
		Activity login = follow(entry);
		type(login, R.id.EditTextMobile, a.mobile);
		type(login, R.id.txtokpwdtrue, "secret9");
		// The count taken before the login shows that exactly one login is recorded for this tap.
		int before = backend.count(a.id, "login");
		tap(login, R.id.tv_login_btn);
		waitFor(login::isFinishing);
		KKeyeKeyConfig c = prefs();
		assertTrue(c.getBoolean("isLogin", false));
		assertEquals(String.valueOf(a.id), c.getString("userid", ""));
		assertEquals(a.token, c.getString("token", ""));
		assertEquals("阿强", c.getString("NICK", ""));
		assertEquals(1, c.getInt("USEX", 0));
		assertEquals(a.pic, c.getString("USERIMAG", ""));
		assertEquals(before + 1, backend.count(a.id, "login"));
		// Handing the login result back to the entry screen makes it open XiuGouActivity.
		backTo(entry, request, login);
		assertEquals(XiuGouActivity.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCodeThenUsedToLogIn() throws Exception {
		Backend.Account a = user("13811110003", "oldpass1", "老李", 1);
		Activity login = loginScreen();
		type(login, R.id.EditTextMobile, a.mobile);
		tap(login, R.id.tv_login_findpwd);
		// The reset screen is started for a result; this request routes the reset's reply back to
		// the login screen.
		Intent request = requested(login);
		Activity reset = follow(login);
		later();
		waitFor(() -> backend.accounts.codes.containsKey(a.mobile));
		type(reset, R.id.et_code, backend.accounts.codes.get(a.mobile));
		type(reset, R.id.et_pwd, "newpass2");
		tap(reset, R.id.tv_login_reset);
		waitFor(reset::isFinishing);
		assertEquals("newpass2", a.pwd);
		backTo(login, request, reset);
		// The reset's result carries the new password, which the login screen fills into its
		// password field.
		assertEquals("newpass2", text(login, R.id.txtokpwdtrue));
		tap(login, R.id.tv_login_btn);
		waitFor(login::isFinishing);
		assertEquals(a.token, prefs().getString("token", ""));
	}

	@Test
	public void profileShowsTheServersInfoAndChangesNicknameSexAndPicture() throws Exception {
		Backend.Account a = loginAs("13811110004", "小张");
		a.sex = 2; // on the server only
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		// The profile asks the server for the account, so the sex set only on the server shows up
		// after a wait.
		waitFor(() -> text(info, R.id.myinfo__musun_xb).equals("女"));
		assertEquals("小张", text(info, R.id.myinfo_musun_nicheng));

		tap(info, R.id.rl_userinfo_nickname);
		Activity nick = follow(info);
		type(nick, R.id.mysun_nick_txt_nick, "张三丰");
		tap(nick, R.id.mysun_nick_nickok);
		waitFor(nick::isFinishing);
		assertEquals("张三丰", a.nickname);
		assertEquals("张三丰", prefs().getString("NICK", ""));

		tap(info, R.id.rl_userinfo_sex);
		// The choice shows on the screen at once; the server and the local store are updated
		// afterwards, hence the wait below.
		tap(popup(R.id.tv_select_men));
		assertEquals("男", text(info, R.id.myinfo__musun_xb));
		waitFor(() -> prefs().getInt("USEX", 0) == 1);
		assertEquals(1, a.sex);

		tap(info, R.id.rl_userinfo_tx);
		pickAndCrop(info);
		waitFor(() -> !a.pic.isEmpty() && a.pic.equals(prefs().getString("USERIMAG", "")));
	}

	@Test
	public void changedPasswordIsCheckedAndUsedAtTheNextLogin() throws Exception {
		Backend.Account a = loginAs("13811110005", "小赵");
		// Logging in through the screen leaves the stored form of the password that the change
		// screen checks against.
		Activity first = loginScreen();
		type(first, R.id.EditTextMobile, a.mobile);
		type(first, R.id.txtokpwdtrue, "123456");
		tap(first, R.id.tv_login_btn);
		waitFor(first::isFinishing);
		// what the login keeps for the check below is not the password itself
		assertFalse(prefs().getString("password", "").contains("123456"));
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		tap(info, R.id.rl_layout_res_pwd);
		Activity change = follow(info);
		assertEquals(a.mobile, text(change, R.id.tx_mobile));
		type(change, R.id.pw_edit_current, "123456");
		type(change, R.id.et_update_pwd, "654321");
		type(change, R.id.et_confirmation_pwd, "654321");
		tap(change, R.id.tv_commit);
		waitFor(change::isFinishing);
		assertEquals("654321", a.pwd);

		Activity login = loginScreen();
		type(login, R.id.EditTextMobile, a.mobile);
		type(login, R.id.txtokpwdtrue, "654321");
		tap(login, R.id.tv_login_btn);
		waitFor(login::isFinishing);
		assertEquals(a.token, prefs().getString("token", ""));
	}

	@Test
	public void logoutClearsTheSessionAndTheNextStartOpensRegLogin() throws Exception {
		loginAs("13811110006", "小钱");
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		tap(info, R.id.myinfo_txt_musun_tc);
		confirmDialog();
		// The defaults given are the opposite of the expected values, so a missing key also fails
		// the check.
		assertFalse(prefs().getBoolean("isLogin", true));
		assertEquals("", prefs().getString("token", ""));
		assertTrue(info.isFinishing());
		assertEquals(RegLoginActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// After the restart the splash screen reads the cleared session and sends the user to
		// RegLoginActivity.
		newProcess();
		assertEquals(RegLoginActivity.class.getName(),
				shadowOf(start(SplashActivity.class)).getNextStartedActivity().getComponent().getClassName());
	}

	/** The phone's address book (a device): rows of contact id, name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Numbers carry spaces, dashes and +86, so the app has to bring them to the plain form the
		 * backend uses, e.g. "+86 139-0000-3333" becomes "13900003333".
		 */
		static final Object[][] ROWS = { { 1L, "老王", "139 0000 2222" }, { 2L, "快递", "+86 139-0000-3333" } };
		/**
		 * Per-instance rows, so a test can replace them on the provider it sets up.
		 */
		Object[][] rows = ROWS;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns follow the order of each row; projection, selection and sort order are
			// ignored, so every query returns all rows.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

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

	@Test
	public void loginSyncsTheContactsAndStoresTheFriendsWhoUseTheApp() throws Exception {
		// The second name holds &, % and + so the test can check it reaches the server unchanged
		// through the form encoding.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).rows = new Object[][] { Contacts.ROWS[0],
				{ 2L, "快递&外卖 100%+", "+86 139-0000-3333" } };
		// The friend may already exist from another test on the shared backend, so it is created
		// only when missing.
		Backend.Account friend = backend.accounts.byMobile("13900002222");
		if (friend == null) {
			friend = user("13900002222", "123456", "王五", 1);
		}
		Backend.Account me = user("13811110007", "123456", "小孙", 2);
		Activity login = loginScreen();
		type(login, R.id.EditTextMobile, me.mobile);
		type(login, R.id.txtokpwdtrue, "123456");
		tap(login, R.id.tv_login_btn);
		waitFor(() -> !FriendDBHelper.getInstance().getItemList().isEmpty());
		// Both address-book rows reach the server, keyed by their plain numbers.
		assertEquals(2, backend.accounts.contacts.get(me.id).size());
		assertEquals("快递&外卖 100%+", backend.accounts.contacts.get(me.id).get("13900003333"));
		List<AddBookListItem> friends = FriendDBHelper.getInstance().getItemList();
		assertEquals(2, friends.size()); // each contact once, those who use the app as the server has them
		AddBookListItem wang = FriendDBHelper.getInstance().getItemByMobile(friend.mobile);
		assertEquals("王五", wang.getNickname());
		// The local friend joins the server's nickname with the name from the address book.
		assertEquals("老王", wang.getContactname());
	}

	@Test
	public void aContactWhoSignsUpLaterIsSyncedAtTheNextStart() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		if (backend.accounts.byMobile("13900002222") == null) {
			user("13900002222", "123456", "王五", 1);
		}
		Backend.Account me = user("13811110013", "123456", "小陈", 1);
		// The plain form of the second contact's number, which must not have an account yet.
		String later = "13900003333";
		assertNull(backend.accounts.byMobile(later));
		Activity login = loginScreen();
		type(login, R.id.EditTextMobile, me.mobile);
		type(login, R.id.txtokpwdtrue, "123456");
		tap(login, R.id.tv_login_btn);
		waitFor(() -> FriendDBHelper.getInstance().getItemByMobile("13900002222") != null);
		int synced = FriendDBHelper.getInstance().getItemList().size();

		// another phone signs the contact up
		post("SMSServlet", "type=1&mobile=" + later);
		post("REGServlet", "mobile=" + later + "&pwd=abc123&code=" + backend.accounts.codes.get(later));
		assertTrue(backend.accounts.byMobile(later) != null);

		// the same user logs in again: the server's contact version is stored, no sync yet
		login = loginScreen();
		type(login, R.id.txtokpwdtrue, "123456");
		tap(login, R.id.tv_login_btn);
		Activity done = login;
		waitFor(done::isFinishing);
		// The contact is kept locally with id 0 until a sync brings the account that now exists.
		assertEquals(0, FriendDBHelper.getInstance().getItemByMobile(later).getId());

		newProcess();
		((MainApplication) RuntimeEnvironment.getApplication()).onCreate(); // the app starts again
		waitFor(() -> FriendDBHelper.getInstance().getItemByMobile(later).getId() == backend.accounts.byMobile(later).id);
		assertEquals("快递", FriendDBHelper.getInstance().getItemByMobile(later).getContactname());
		// The sync updates the existing row rather than adding one, so the count stays the same.
		assertEquals(synced, FriendDBHelper.getInstance().getItemList().size());
	}

	private static void post(String servlet, String form) throws Exception {
		// Sends the form as the request body; any status other than 200 fails the test.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.host + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	// ---- rules and error paths ----

	@Test
	public void aWrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
		String phone = "13811110008";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.jallenex.activity.RegStep2Activity.class);
		i.putExtra("PHONE", phone);
		i.putExtra("PWD", "abc123");
		Activity step2 = start(com.jallenex.activity.RegStep2Activity.class, i);
		later();
		waitFor(() -> backend.accounts.codes.containsKey(phone));
		// Picks a code that differs from the issued one: if the backend sent "0000", "1111" is
		// typed.
		String wrong = backend.accounts.codes.get(phone).equals("0000") ? "1111" : "0000";
		type(step2, R.id.txtokpwdtrue, wrong);
		tap(step2, R.id.tv_reg_btn);
		waitFor(() -> step2.findViewById(R.id.rl_errortip).getVisibility() == View.VISIBLE);
		assertEquals("验证码错误", text(step2, R.id.tv_error_tip));
		// No account exists and no session is stored after the refused code.
		assertNull(backend.accounts.byMobile(phone));
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndStoresNothing() throws Exception {
		Backend.Account a = user("13811110009", "right12", "小周", 1);
		Activity login = loginScreen();
		type(login, R.id.EditTextMobile, a.mobile);
		type(login, R.id.txtokpwdtrue, "wrong12");
		tap(login, R.id.tv_login_btn);
		waitFor(() -> login.findViewById(R.id.rl_errortip).getVisibility() == View.VISIBLE);
		assertEquals("手机号或密码错误", text(login, R.id.tv_error_tip));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("isLogin", false));
		assertEquals("", prefs().getString("userid", ""));
		// A failed login records no login event on the server.
		assertEquals(0, backend.count(a.id, "login"));
	}

	@Test
	public void anAlreadyRegisteredPhoneGetsNoSignUpCode() throws Exception {
		Backend.Account a = user("13811110010", "123456", "小吴", 1);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.jallenex.activity.RegStep2Activity.class);
		i.putExtra("PHONE", a.mobile);
		i.putExtra("PWD", "abc123");
		Activity step2 = start(com.jallenex.activity.RegStep2Activity.class, i);
		later();
		waitFor(() -> step2.findViewById(R.id.rl_errortip).getVisibility() == View.VISIBLE);
		assertEquals("该手机号已注册，请直接登录", text(step2, R.id.tv_error_tip));
		// The server refuses before issuing a code, so none is kept for that phone.
		assertFalse(backend.accounts.codes.containsKey(a.mobile));
	}

	@Test
	public void theCurrentPasswordIsCheckedBeforeAChange() throws Exception {
		Backend.Account a = loginAs("13811110011", "小郑");
		// Stores the password in the hashed form the login screen leaves, so the local check has
		// something to compare against.
		prefs().putString("password", com.jallenex.utils.JalleNexTool.passwordHash(a.mobile, "123456")); // as the login screen leaves it
		Activity change = start(com.jallenex.activity.PersonChagePasswordActivity.class);
		type(change, R.id.pw_edit_current, "999999");
		type(change, R.id.et_update_pwd, "654321");
		type(change, R.id.et_confirmation_pwd, "654321");
		tap(change, R.id.tv_commit);
		// A wrong current password is refused before any request, so the server's password stays
		// and the screen stays open.
		assertEquals("123456", a.pwd);
		assertFalse(change.isFinishing());
		// the server checks it too: a stale local password is refused there
		a.pwd = "changed1";
		type(change, R.id.pw_edit_current, "123456");
		tap(change, R.id.tv_commit);
		// The refusal comes back asynchronously as a toast, so the test waits for its text.
		waitFor(() -> "当前密码不正确".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertEquals("changed1", a.pwd);
		assertFalse(change.isFinishing());
	}

	@Test
	public void aResetNeedsTheCodeSentToThatPhone() throws Exception {
		Backend.Account a = user("13811110012", "oldpass1", "小冯", 1);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.jallenex.activity.LoginStep2Activity.class);
		i.putExtra("PHONE", a.mobile);
		Activity reset = start(com.jallenex.activity.LoginStep2Activity.class, i);
		// The code is typed without one being read from backend.codes for this phone.
		type(reset, R.id.et_code, "12345");
		type(reset, R.id.et_pwd, "newpass2");
		tap(reset, R.id.tv_login_reset);
		waitFor(() -> reset.findViewById(R.id.rl_errortip).getVisibility() == View.VISIBLE);
		assertEquals("验证码错误", text(reset, R.id.tv_error_tip));
		assertEquals("oldpass1", a.pwd);
	}
}
