/*
 * A process-wide key/value configuration store kept in a static HashMap of KKeyeConfigItem. The
 * map is loaded from the config database on first use and reloaded whenever it is found empty.
 * Typed getters parse the item's string value and fall back to the caller's default on a missing
 * key or any exception. Setters change the cached item and write it back asynchronously only when
 * its CFIG_TYPE is "0". A key missing from the map is added only if it appears in
 * KKeyeConfigList's static template list, while type "1" items are written in one batch by
 * UpdataList.
 */
package com.jallenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallenex.MainApplication;
import com.jallenex.db.KKeyeKeyConfigDBAsyncTask;
import com.jallenex.db.KKeyeKyeConfigDBHelper;
import com.jallenex.struct.KKeyeConfigItem;
import com.jallenex.struct.KKeyeConfigList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KKeyeKeyConfig {
	public static final String TAG = "KKeyeKeyConfig";
	public static final String SP_NAME = "jallenex";
	public static final String KEY_LOGIN_TYPE = "login_type";

	public static final String TIETU_WAN = "tietu_wan";
    public static final String EXITLOGIN="exitlogin";
	public static final String KEY_GOHOME = "gohome";

	public static final String BUGCRASH = "Crash";

	public static final String KEY_CREATESHORTCUT = "createShortCut";
	public static final String KEY_PRIMSG_TIP = "KEYPRIMSGTIP";
	public static final String KEY_SUN_TIP = "KEYSUNTIP";
	public static final String KEY_LOGIN_TIP = "KEY_LOGIN_TIP";

	public static final String KEY_LOGIN_TOKEN = "login_token";
	public static final String CHECKVERTIME = "checkvertime";
	public static final String PUSHPAGE = "PUSHPAGE";

	public static final String KEY_QIANDAO_DATE = "ZIDONG_QIANDAO_DATE";// 用户最后签到时间

	/**
	 * 是否运行
	 */
	public static final String KEY_ISRUNNING = "mimiruning";
	public static final String DELETE_SHOW="delshow";
	public static final String FENSICNT = "FENSICNT";
	public static final String GUANZHUCNT = "GUANZHUCNT";
	public static final String KEY_SHOP_GOODS = "SHOP_GOODS";// 用户店铺商品数量
	public static final String KEY_SHOPPINGCART_COUNT = "SHOPPINGCART_COUNT";// 购物车数量

	public static final String KEY_HAIBAO_COLOR = "HAIBAO_COLOR";
	public static final String KEY_HAIBAO_BACKGROUND_COLOR = "HAIBAO_BACKGROUND_COLOR";
	public static final String KEY_PINGLUN_NIMING = "PINGLUN_NIMING";
	public static final String KEY_MSG_SETSHENGYIN = "MSG_SETSHENGYIN";
	public static final String KEY_MSG_SETZHENDONG = "MSG_SETZHENDONG";
	public static final String LCONTACTVER = "lcver";
	public static final String SCONTACTVER = "scver";
	public static final String TIETUVERL = "tietulver";
	public static final String TIETUVERS = "tietusver";
	public static final String USER_ID = "userid";
	public static final String USER_IMAG = "USERIMAG";
	public static final String USER_NICK = "NICK";
	public static final String USER_SEX = "USEX";
	public static final String MYSUNSHOWID = "MYSUNSHOWID";
	public static final String PRSHOWID = "PRSHOWID";
	public static final String PRFID = "PRFID";
	public static final String MOBILE = "mobile";
	public static final String PASSWORD = "password";
	public static final String TOKEN = "token";

	public static final String KEY_PROVINCE = "KEY_PROVINCE";

	public static final String KEY_CITY = "KEY_CITY";
	public static final String KEY_SHIP_TYPE = "KEY_SHIP_TYPE";
	public static final String KEY_PAY_TYPE = "KEY_PAY_TYPE";
	public static final String KEY_UUID = "UUID";
	public static final String KEY_LAT = "KEY_LAT";
	public static final String KEY_LNG = "KEY_LNG";
	public static final String KEY_LATOLD = "KEY_LATOLD";
	public static final String KEY_LNGOLD = "KEY_LNGOLD";
	public static final String IS_LOGIN = "isLogin";
	public static final String PRODUCT_ID = "tempprduct";

	public static final String KEY_SHOW_GUIDE_DY = "showGuide";
	public static final String SHARE_WXQ = "SHAREWEIXIN";
	public static final String SHARE_WXF = "SHAREWXF";
	public static final String SHARE_QZONE = "SHAREQZONE";
	public static final String SHARE_QQ = "SHAREQQ";
	public static final String SHARE_SINAWEIBO = "SHARESINAWEIBO";
	public static final String PLCNT = "PLCNT";
	public static final String PRCNT = "PRCNT";
	//分享图片存储路径
	public static final String SHARE_PATH="savepath";
	private static KKeyeKeyConfig instance = null;
	// 所有数据
	private static Map<String, KKeyeConfigItem> datalist;

	/**
	 * The map is created and filled in the same locked block, and the instance is published only
	 * then, so no caller (on any thread) gets the map before it is loaded.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			datalist = new HashMap<String, KKeyeConfigItem>();
			getAllData();
			instance = new KKeyeKeyConfig();
		}
	}

	private static void getAllData() {

		// Reads all stored rows on the calling thread and keys them by CFIG_MKEY, so a later
		// duplicate key replaces an earlier one. datalist is static, so the instance qualifier
		// works even while instance is still null inside syncInit.
		List<KKeyeConfigItem> list = KKeyeKyeConfigDBHelper.getInstance().selectAll();
		if (list.size() > 0) {

			for (KKeyeConfigItem ktemp : list) {
				instance.datalist.put(ktemp.getCFIG_MKEY(), ktemp);
			}
		}
	}

	private static void getAllData1() {
		KKeyeConfigItem response = new KKeyeConfigItem();
		response.inputType = 0;
		KKeyeKeyConfigDBAsyncTask task = new KKeyeKeyConfigDBAsyncTask();
		task.setDataDownloadListener(new KKeyeKeyConfigDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				KKeyeConfigItem tempdata = (KKeyeConfigItem) data;
				if (tempdata.result > 0) {
					for (KKeyeConfigItem ktemp : tempdata.itemlist) {
						instance.datalist.put(ktemp.getCFIG_MKEY(), ktemp);
					}

				}
			}

			@Override
			public void dataDownloadFailed() {

			}
		});
		task.execute(response);
	}

	private static void updateData(KKeyeConfigItem up) {
		// The callbacks take no action, so the cached value stays changed whatever the database
		// task reports.
		KKeyeKeyConfigDBAsyncTask task = new KKeyeKeyConfigDBAsyncTask();
		task.setDataDownloadListener(new KKeyeKeyConfigDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				KKeyeConfigItem tempdata = (KKeyeConfigItem) data;
				if (tempdata.result > 0) {

				}
			}

			@Override
			public void dataDownloadFailed() {

			}
		});
		task.execute(up);
	}

	public static KKeyeKeyConfig getInstance() {
		// The unlocked check lets every call after the first skip the lock.
		if (instance == null) {
			syncInit();
		}
		if (datalist.size() == 0)// 如果数据存在问题就再取一次，数据存在就直接返回
		{
			// With no stored rows the map stays empty, so each getInstance call queries the
			// database again.
			getAllData();
		}
		return instance;
	}

	private SharedPreferences getSp() {
		return MainApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 获取int变量
	 */
	public int getInt(String key, int def) {
		// A value that is not a decimal integer, such as "" or "1.5", makes parseInt throw, and
		// def is returned.
		try {
			if (datalist.containsKey(key))
				return Integer.parseInt(datalist.get(key).getCFIG_MVAL());
		} catch (Exception e) {
		}
		return def;
	}

	public void putInt(String key, int val) {
		try {
			// An existing item is changed in place, so putting it back stores the same object.
			// Items of any CFIG_TYPE other than "0" change only in memory here.
			if (datalist.containsKey(key)) {
				KKeyeConfigItem tempval = datalist.get(key);
				tempval.setCFIG_MVAL(StringUtils.convertNumber(val));
				datalist.put(key, tempval);
				if (tempval.getCFIG_TYPE().equals("0"))// 当用户修改底库数据的时候更新数据库
				{
					tempval.inputType = 2;
					updateData(tempval);
				}
			} else {
				InsertItem(key, StringUtils.convertNumber(val));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取long变量
	 */
	public long getLong(String key, long def) {
		// Same rules as getInt, parsed with Long.parseLong.
		try {
			if (datalist.containsKey(key))
				return Long.parseLong(datalist.get(key).getCFIG_MVAL());
		} catch (Exception e) {
		}
		return def;
	}

	public void putLong(String key, long val) {
		try {
			// Mirrors putInt, storing the long as text from StringUtils.convertNumber.
			if (datalist.containsKey(key)) {
				KKeyeConfigItem tempval = datalist.get(key);
				tempval.setCFIG_MVAL(StringUtils.convertNumber(val));
				datalist.put(key, tempval);
				if (tempval.getCFIG_TYPE().equals("0"))// 当用户修改底库数据的时候更新数据库
				{
					tempval.inputType = 2;
					updateData(tempval);
				}
			} else {
				InsertItem(key, StringUtils.convertNumber(val));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取String，值为空时返回默认值
	 */
	public String getString(String key, String def) {
		try {
			// Null and empty values both count as absent, so after putString(key, "") getString
			// returns def.
			if (datalist.containsKey(key) && datalist.get(key).getCFIG_MVAL() != null
					&& datalist.get(key).getCFIG_MVAL().equals("") == false)
				return datalist.get(key).getCFIG_MVAL();

		} catch (Exception e) {
		}
		return def;

	}

	/**
	 * 保存String
	 */
	public void putString(String key, String val) {
		try {
			// A null val is stored as it is, and getString then returns def for the key.
			if (datalist.containsKey(key)) {
				KKeyeConfigItem tempval = datalist.get(key);
				tempval.setCFIG_MVAL(val);
				datalist.put(key, tempval);
				if (tempval.getCFIG_TYPE().equals("0"))// 当用户修改底库数据的时候更新数据库
				{
					tempval.inputType = 2;
					updateData(tempval);
				}
			} else {
				InsertItem(key, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取boolean变量
	 */
	public boolean getBoolean(String key, boolean def) {
		try {
			// A stored "1" reads true and any other non-empty value reads false, while an empty
			// value or a missing key gives def. The empty check runs before the null check, so a
			// null value throws inside the try and def is returned.
			def = datalist.containsKey(key) ? (datalist.get(key).getCFIG_MVAL().equals("") == false
					&& datalist.get(key).getCFIG_MVAL() != null
							? datalist.get(key).getCFIG_MVAL().equals("1") ? true
									: datalist.get(key).getCFIG_MVAL().equals("0") ? false : false : def)
					: def;
		} catch (Exception e) {
		}
		return def;
	}

	public void putBoolean(String key, boolean val) {
		try {
			if (datalist.containsKey(key)) {
				KKeyeConfigItem tempval = datalist.get(key);
				// Booleans are kept as "1" or "0", the forms getBoolean reads.
				tempval.setCFIG_MVAL("0");
				if (val)
					tempval.setCFIG_MVAL("1");
				datalist.put(key, tempval);
				if (tempval.getCFIG_TYPE().equals("0"))// 当用户修改底库数据的时候更新数据库
				{
					tempval.inputType = 2;
					updateData(tempval);
				}
			} else {
				String varstr = "0";
				if (val) {
					varstr = "1";
				}
				InsertItem(key, varstr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the key from SharedPreferences "jallenex" and empties its value in the map and the
	 * database, so every getter returns its default from now on, after a restart too.
	 */
	public void remove(String key) {
		try {
			// The SharedPreferences entry is removed with a synchronous commit. The map item is
			// kept but emptied, so containsKey stays true while the getters fall back to their
			// defaults. Unlike the setters, this database write is issued whatever the item's
			// CFIG_TYPE.
			SharedPreferences sp = getSp();
			if (sp != null) {
				SharedPreferences.Editor e = sp.edit();
				e.remove(key);
				e.commit();
			}
			if (datalist.containsKey(key)) {
				KKeyeConfigItem tempval = datalist.get(key);
				tempval.setCFIG_MVAL("");
				tempval.inputType = 2;
				updateData(tempval);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 插入数据
	private void InsertItem(final String key, String value) {
		try {
			// Nothing is inserted while the map is empty, so a put made then is lost.
			if (datalist.size() < 1)
				return;

			KKeyeConfigList keylist = new KKeyeConfigList();
			KKeyeConfigItem item = new KKeyeConfigItem();
			item.setCFIG_MKEY(key);
			// The template list is searched with an item that carries only the key, so the match
			// depends on KKeyeConfigItem's equals. Keys not found in the template are ignored.
			if (KKeyeConfigList.keylist.contains(item)) {
				KKeyeConfigItem item1 = KKeyeConfigList.keylist.get(KKeyeConfigList.keylist.indexOf(item));
				// Template items of type "3" keep their template value and ignore the one passed
				// in.
				if (!item1.getCFIG_TYPE().equals("3")) {
					item1.setCFIG_MVAL(value);
				}
				item1.inputType = 3;
				// The template item goes into the map before the insert finishes, so reads see the
				// value at once. A failed insert, or one with a result below 1, removes the key
				// again, and the next put for that key tries the insert again.
				datalist.put(key, item1);

				KKeyeKeyConfigDBAsyncTask task = new KKeyeKeyConfigDBAsyncTask();
				task.setDataDownloadListener(new KKeyeKeyConfigDBAsyncTask.DataDownloadListener() {

					@Override
					public void dataDownloadedSuccessfully(Object data) {
						KKeyeConfigItem tempdata = (KKeyeConfigItem) data;
						if (tempdata.result < 1) {
							datalist.remove(key);
						}
					}

					@Override
					public void dataDownloadFailed() {
						datalist.remove(key);
					}
				});
				task.execute(new KKeyeConfigItem[] { item1 });
			}
		} catch (Exception e) {
		}
	}

	public static void UpdataList() {
		try {
			KKeyeConfigList keylist = new KKeyeConfigList();
			// Selects items whose template CFIG_TYPE is "1" and that are already cached, and
			// writes them in one synchronous updateList call. Any exception is swallowed.
			if (keylist.keylist.size() > 0) {
				List<KKeyeConfigItem> ItemList = new ArrayList<KKeyeConfigItem>();
				for (KKeyeConfigItem item : keylist.keylist) {
					if (item.getCFIG_TYPE().equals("1")&&datalist.containsKey(item.getCFIG_MKEY())) {
						ItemList.add(datalist.get(item.getCFIG_MKEY()));
					}
				}
                KKeyeKyeConfigDBHelper.getInstance().updateList(ItemList);
			}

		} catch (Exception e) {

		}

	}
}
