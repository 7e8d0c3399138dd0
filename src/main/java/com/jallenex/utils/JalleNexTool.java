/*
 * Static helpers shared by the screens: date and text formatting, MD5 and PBKDF2 digests, a
 * weighted length check, lookup by field name, counters kept in KKeyeKeyConfig, waking the message
 * service, sending a share as a private message, starting a payment, downloading sticker images in
 * the background, and the shop's page menu. TieTuDown first records stickers newer than the local
 * table, under a lock on TietuItem.class, then downloads the missing images of one class and
 * stores each file path. InitXiuGouMenu needs the activity's layout already set; it keeps its
 * popup as a tag on the menu button, where hideXiuGouMenu finds it.
 */
package com.jallenex.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jallenex.R;
import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.im.ImOutputThread;
import com.jallenex.im.ImService;
import com.jallenex.module.PaymentAsyncTask;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.TietuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class JalleNexTool {
	// 秀购菜单：1秀购首页 2抢购 3晒单 4收藏 5购物车 6订单
	private static final int[] XIUGOU_MENU_ICONS = { R.drawable.xiugou_btn_gou, R.drawable.xiugou_btn_qiang,
			R.drawable.xiugou_btn_shai, R.drawable.xiugou_btn_cang, R.drawable.xiugou_btn_gouwc,
			R.drawable.xiugou_btn_order };

	public static String Format(Date date, String format) {
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads;
		// Locale.CHINA fixes month and day names whatever the device locale.
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	public static String md5Encrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0..255, so each byte prints as exactly two lowercase digits (byte
				// -1 gives "ff") and the result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure yields "", so callers get a string rather than an exception.
			return "";
		}
	}

	// 登录密码只存它的 PBKDF2 摘要（手机号作盐），改密码时比对摘要
	public static String passwordHash(String mobile, String pwd) {
		try {
			// Salt is the mobile number's UTF-8 bytes, with 10000 rounds and a 256-bit result; the
			// same mobile and password always give the same digest, which is what lets the stored
			// value be compared.
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), mobile.getBytes("UTF-8"), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			// "" on failure, which never equals a real digest.
			return "";
		}
	}

	// 长度校验：汉字等非ASCII字符算2个，其他算1个
	public static boolean validateStrByLength(String str, int maxLen) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			// Example: "ab中" counts 1 + 1 + 2 = 4, so it passes with maxLen 4 and fails with 3.
			len += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return len <= maxLen;
	}

	public static <T> T StringToT(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			// Malformed JSON gives null instead of throwing.
			return null;
		}
	}

	// 在列表中找字段值等于value的项
	public static <T> T GetByfield(List<T> list, String fieldName, String value) {
		if (list == null) {
			return null;
		}
		for (T item : list) {
			if (item == null) {
				continue;
			}
			// Walks up from the item's own class, so fields declared in a superclass are found
			// too.
			for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(fieldName);
					f.setAccessible(true);
					// String.valueOf turns a null field into "null", so value "null" matches items
					// whose field is null.
					if (String.valueOf(f.get(item)).equals(value)) {
						return item;
					}
					// Only the first class declaring the field is compared; a mismatch goes
					// straight on to the next item.
					break;
				} catch (NoSuchFieldException e) {
				} catch (Exception e) {
					// Any other failure reading the field skips this item.
					break;
				}
			}
		}
		return null;
	}

	public static String GetCity() {
		return KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.KEY_CITY, "");
	}

	public static String GetProvince() {
		return KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.KEY_PROVINCE, "");
	}

	// 关注数、粉丝数
	public static int GetGuanzhuCnt() {
		return KKeyeKeyConfig.getInstance().getInt(KKeyeKeyConfig.GUANZHUCNT, 0);
	}

	public static void SetGuanzhuCnt(int cnt) {
		KKeyeKeyConfig.getInstance().putInt(KKeyeKeyConfig.GUANZHUCNT, cnt);
	}

	public static int GetFenSiCnt() {
		return KKeyeKeyConfig.getInstance().getInt(KKeyeKeyConfig.FENSICNT, 0);
	}

	public static void SetFenSiCnt(int cnt) {
		KKeyeKeyConfig.getInstance().putInt(KKeyeKeyConfig.FENSICNT, cnt);
	}

	// 未读评论数
	public static void SetPLCnt(int cnt) {
		KKeyeKeyConfig.getInstance().putInt(KKeyeKeyConfig.PLCNT, cnt);
	}

	// 未读私信数
	public static void SetPrCnt(int cnt) {
		KKeyeKeyConfig.getInstance().putInt(KKeyeKeyConfig.PRCNT, cnt);
	}

	// 当前私信的秀ID和对方ID
	public static void SetPrShowID(long showid) {
		KKeyeKeyConfig.getInstance().putLong(KKeyeKeyConfig.PRSHOWID, showid);
	}

	public static void SetPRFID(long fid) {
		KKeyeKeyConfig.getInstance().putLong(KKeyeKeyConfig.PRFID, fid);
	}

	// 让消息服务取私信：确保服务在运行，并让它马上取一次(IMSERVERKEY 0)
	public static void getMsg(Context context) {
		pollImService(context);
	}

	// 让消息服务取评论(新动态)，同上
	public static void getMsgComment(Context context) {
		pollImService(context);
	}

	private static void pollImService(Context context) {
		// The service is started first so the broadcast below has a running receiver; getMsg and
		// getMsgComment both end up here.
		context.startService(new Intent(context, ImService.class));
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		broadCast.putExtra("IMSERVERKEY", 0);
		context.sendBroadcast(broadCast);
	}

	// 把秀(或商品)以分享消息私信给好友
	public static void ShareShowUp(String pic, String toid, String showid, int tp) {
		JsonObject info = new JsonObject();
		info.addProperty("pic", pic);
		info.addProperty("showid", showid);
		info.addProperty("tp", tp);

		PriMsgListItem item = new PriMsgListItem();
		item.setFromID(KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.USER_ID, ""));
		item.setToID(toid);
		// The current time in milliseconds doubles as a local message id.
		item.setPriMsgID(String.valueOf(System.currentTimeMillis()));
		item.setShowID(showid);
		item.setMsgInfo(info.toString());
		// Type 4 marks a share message; msgInfo carries pic, showid and tp as JSON for the
		// receiver to open.
		item.setMsgType(4);
		item.setMsgData(System.currentTimeMillis());
		item.setSendstats(0);
		item.setHomeImgUrl(pic);
		// The item is handed to ImOutputThread, which does the sending.
		ImOutputThread.getInstance().setMsg(item);
	}

	// 保存图片到文件
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(fileName));
		try {
			// JPEG at quality 100; the stream is closed in the finally block even when compress or
			// flush fails.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	// 支付：PaymentAsyncTask做出订单的charge，交给ac(支付界面，它的DataDownloadListener打开支付界面)
	public static void goPayNow(Activity ac, String channel, double amount, long orderid, String body) {
		PaymentAsyncTask task = new PaymentAsyncTask();
		// ac must implement PaymentAsyncTask.DataDownloadListener, or this cast throws
		// ClassCastException.
		task.setDataDownloadListener((PaymentAsyncTask.DataDownloadListener) ac);
		task.execute(channel, amount, orderid, body);
	}

	// 下载这一类贴图中本地还没有文件的图片，并记下文件路径
	public static void TieTuDown(TietuItem item) {
		final int fid = item.FID;
		final int levels = item.LEVELS;
		new Thread(new Runnable() {
			@Override
			public void run() {
				new KKeyeDBHelper() {
					void down() {
						List<String[]> todo = new ArrayList<String[]>();
						// The lock serializes fetchList across download threads, so one thread's
						// max-id read already sees rows inserted by another.
						synchronized (TietuItem.class) {
							fetchList();
						}
						// Rows to fetch are collected first and the database is closed before any
						// network transfer.
						openWritable();
						try {
							Cursor c = db.query(TABLE_TIETUCLASS, new String[] { TIE_IDREAL, TIE_LOGOURL, TIE_FPATH },
									TIE_FID + "=? and " + TIE_LEVELS + "=?",
									new String[] { String.valueOf(fid), String.valueOf(levels) }, null, null, null);
							while (c.moveToNext()) {
								// A row qualifies when its file path does not exist yet and its
								// logo URL is a URL.
								if (!ImageUtil.fileExists(c.getString(2)) && StringUtils.isUrl(c.getString(1))) {
									todo.add(new String[] { c.getString(0), c.getString(1) });
								}
							}
							c.close();
						} finally {
							close();
						}
						for (String[] row : todo) {
							// Each image is stored as tietu/<server id>.png under the app's own
							// directory; only a successful download updates the row's path.
							String path = ImageUtil.getSelfDir() + "/tietu/" + row[0] + ".png";
							if (download(row[1], path)) {
								ContentValues cv = new ContentValues();
								cv.put(TIE_FPATH, path);
								openWritable();
								try {
									db.update(TABLE_TIETUCLASS, cv, TIE_IDREAL + "=?", new String[] { row[0] });
								} finally {
									close();
								}
							}
						}
					}

					// 服务器上比本地新的贴图(id大于本地最大id)记入贴图表，图片稍后下载
					void fetchList() {
						// Starts at 0, which is also what an empty table yields, so the server is
						// asked for its whole list.
						long limit = 0;
						openReadable();
						try {
							Cursor c = db.rawQuery("select max(" + TIE_IDREAL + ") from " + TABLE_TIETUCLASS, null);
							if (c.moveToFirst()) {
								limit = c.getLong(0);
							}
							c.close();
						} finally {
							close();
						}
						com.jallenex.net.HttpJsonResponse jr = new com.jallenex.net.Http((Activity) null)
								.GetTieTu(String.valueOf(limit));
						// A failed reply or one without "tietulist" leaves the table unchanged.
						if (jr == null || !jr.isOk() || jr.getBodyArray("tietulist") == null) {
							return;
						}
						openWritable();
						try {
							for (com.google.gson.JsonElement e : jr.getBodyArray("tietulist")) {
								JsonObject o = e.getAsJsonObject();
								ContentValues cv = new ContentValues();
								cv.put(TIE_IDREAL, jr.getNameLong(o, "id"));
								cv.put(TIE_LOGOURL, jr.getNameString(o, "logourl"));
								// The empty path is what makes down() pick the new row up for
								// downloading.
								cv.put(TIE_FPATH, "");
								cv.put(TIE_FID, jr.getNameLong(o, "fid"));
								cv.put(TIE_LEVELS, jr.getNameLong(o, "levels"));
								cv.put(TIE_NAME, jr.getNameString(o, "name"));
								db.insert(TABLE_TIETUCLASS, null, cv);
							}
						} finally {
							close();
						}
					}
				}.down();
			}
		}).start();
	}

	private static boolean download(String url, String path) {
		File f = new File(path);
		// Creates the tietu directory on first use.
		f.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 gives false before the file is created.
				if (conn.getResponseCode() != 200) {
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(f);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of stream, which ends the loop.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				return true;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// An exception removes any partial file, so fileExists stays false and the next run
			// retries it.
			f.delete();
			return false;
		}
	}

	// 秀购菜单：点菜单按钮弹出各页面入口，当前页面(index)不列出
	public static void InitXiuGouMenu(final Activity ac, int index) {
		View menu = ac.findViewById(R.id.xiugou_menu_text_menu);
		if (menu == null) {
			return;
		}
		final LinearLayout ll = new LinearLayout(ac);
		ll.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow pop = new PopupWindow(ll, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < XIUGOU_MENU_ICONS.length; i++) {
			// Menu items are numbered 1 to 6 in icon order; an index outside that range lists all
			// six.
			final int item = i + 1;
			if (item == index) {
				continue;
			}
			ImageView iv = new ImageView(ac);
			iv.setImageResource(XIUGOU_MENU_ICONS[i]);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					goXiuGouMenu(ac, item);
				}
			});
			ll.addView(iv);
		}
		// Kept on the button under its own id so hideXiuGouMenu can dismiss it later.
		menu.setTag(R.id.xiugou_menu_text_menu, pop);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// The list is measured here because its height is unknown before the popup has
					// been shown.
					ll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					// The negative offset lifts the popup above the button: a 48px button and a
					// 300px list give -348, putting the list's bottom at the button's top.
					pop.showAsDropDown(v, 0, -(v.getHeight() + ll.getMeasuredHeight()));
				}
			}
		});
	}

	private static void goXiuGouMenu(Activity ac, int item) {
		// Numbers follow the icon order; any other value does nothing.
		switch (item) {
		case 1:
			ActivityGoToUtils.GoGouHome(ac);
			break;
		case 2:
			ActivityGoToUtils.GoQiang(ac);
			break;
		case 3:
			ActivityGoToUtils.GoShaiDan(ac);
			break;
		case 4:
			ActivityGoToUtils.GoShoucang(ac);
			break;
		case 5:
			ActivityGoToUtils.GoGouwuche(ac);
			break;
		case 6:
			ActivityGoToUtils.GoShaiOrder(ac);
			break;
		}
	}

	public static void hideXiuGouMenu(Activity ac) {
		View menu = ac.findViewById(R.id.xiugou_menu_text_menu);
		// The instanceof check also covers a missing tag, when InitXiuGouMenu never ran on this
		// screen.
		if (menu != null && menu.getTag(R.id.xiugou_menu_text_menu) instanceof PopupWindow) {
			PopupWindow pop = (PopupWindow) menu.getTag(R.id.xiugou_menu_text_menu);
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}
}
