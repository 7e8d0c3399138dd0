/*
 * Reads and writes config rows as KKeyeConfigItem objects. Every public method is synchronized on
 * the one instance and opens and closes the database itself, so calls from several threads run one
 * at a time and none leaves a handle open for the next. Inserts write all four columns through
 * values, while updates write only MVALUE, so the TYPE and DESCRIBE set at insert time are kept.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.KKeyeConfigItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the MIMICONFIG table (key MKEY, value MVALUE, TYPE, DESCRIBE). Each method opens
 * the database, does its work and closes it again. Rows are found by MKEY.
 */
public class KKeyeKyeConfigDBHelper extends KKeyeDBHelper {
	private static final String TAG = KKeyeKyeConfigDBHelper.class.getSimpleName();

	private static KKeyeKyeConfigDBHelper instance = null;

	/**
	 * Synchronized so that two threads calling first at the same time cannot create two instances.
	 */
	public synchronized static KKeyeKyeConfigDBHelper getInstance() {
		if (instance == null) {
			instance = new KKeyeKyeConfigDBHelper();
		}
		return instance;
	}

	private KKeyeKyeConfigDBHelper() {
	}

	/**
	 * Every row in ID order. An empty list, never null, when the table is empty or unreadable.
	 */
	public synchronized List<KKeyeConfigItem> selectAll() {
		List<KKeyeConfigItem> list = new ArrayList<KKeyeConfigItem>();
		Cursor cursor = null;
		openReadable();
		try {
			// The order of this projection fixes the indexes 0 to 3 read below.
			cursor = db.query(TABLE_CONFIG, new String[] { CFIG_MKEY, CFIG_MVAL, CFIG_TYPE, CFIG_DESCRIBE },
					null, null, null, null, CFIG_ID);
			while (cursor.moveToNext()) {
				KKeyeConfigItem item = new KKeyeConfigItem();
				item.setCFIG_MKEY(cursor.getString(0));
				item.setCFIG_MVAL(cursor.getString(1));
				item.setCFIG_TYPE(cursor.getString(2));
				item.setCFIG_DESCRIBE(cursor.getString(3));
				list.add(item);
			}
		} catch (Exception e) {
			LogDebugUtil.e(TAG, "" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The database is closed here even when the query throws.
			close();
		}
		return list;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public synchronized long insert(KKeyeConfigItem item) {
		long iret = -1;
		openWritable();
		try {
			// A failed insert gives -1 from db.insert or an exception; either way -1 is returned.
			iret = db.insert(TABLE_CONFIG, null, values(item));
		} catch (Exception e) {
			LogDebugUtil.e(TAG, "" + e.getMessage());
		} finally {
			close();
		}
		return iret;
	}

	/**
	 * All items in one transaction. Returns the number inserted, or 0 if any insert failed and all
	 * were rolled back.
	 */
	public synchronized int insertList(List<KKeyeConfigItem> itemList) {
		int iret = 0;
		// A null or empty list returns 0 without opening the database.
		if (itemList == null || itemList.size() == 0) {
			return iret;
		}
		openWritable();
		try {
			db.beginTransaction();
			try {
				// The loop runs over a snapshot of the caller's list.
				for (KKeyeConfigItem item : new ArrayList<KKeyeConfigItem>(itemList)) {
					// A -1 is turned into an exception so the transaction ends without
					// setTransactionSuccessful. Example: if the third of five inserts fails, the
					// first two are rolled back and 0 is returned.
					if (db.insert(TABLE_CONFIG, null, values(item)) < 0) {
						throw new IllegalStateException("insert " + item.getCFIG_MKEY());
					}
					iret++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			// The count is reset because every row counted before the failure was rolled back.
			iret = 0;
			LogDebugUtil.e(TAG, "" + e.getMessage());
		} finally {
			close();
		}
		return iret;
	}

	/**
	 * Writes the value of the item's key. Returns the number of rows changed.
	 */
	public synchronized int update(KKeyeConfigItem item) {
		int iret = 0;
		openWritable();
		try {
			ContentValues cv = new ContentValues();
			cv.put(CFIG_MVAL, item.getCFIG_MVAL());
			// A key with no row changes nothing and returns 0; no row is inserted for it.
			iret = db.update(TABLE_CONFIG, cv, CFIG_MKEY + "=?", new String[] { item.getCFIG_MKEY() });
		} catch (Exception e) {
			LogDebugUtil.e(TAG, "" + e.getMessage());
		} finally {
			close();
		}
		return iret;
	}

	/**
	 * Writes the values of all items in one transaction. Returns the number of rows changed, or 0
	 * if a write failed and all were rolled back.
	 */
	public synchronized int updateList(List<KKeyeConfigItem> itemList) {
		int iret = 0;
		if (itemList == null || itemList.size() == 0) {
			return iret;
		}
		openWritable();
		try {
			db.beginTransaction();
			try {
				for (KKeyeConfigItem item : itemList) {
					ContentValues cv = new ContentValues();
					cv.put(CFIG_MVAL, item.getCFIG_MVAL());
					// Keys without a row add 0, so the total can fall below the list size without
					// the call failing.
					iret += db.update(TABLE_CONFIG, cv, CFIG_MKEY + "=?", new String[] { item.getCFIG_MKEY() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			iret = 0;
			LogDebugUtil.e(TAG, "" + e.getMessage());
		} finally {
			close();
		}
		return iret;
	}

	/**
	 * Builds a full row; both insert and insertList use it, so the two always write the same
	 * columns.
	 */
	private ContentValues values(KKeyeConfigItem item) {
		ContentValues cv = new ContentValues();
		cv.put(CFIG_MKEY, item.getCFIG_MKEY());
		cv.put(CFIG_MVAL, item.getCFIG_MVAL());
		cv.put(CFIG_TYPE, item.getCFIG_TYPE());
		cv.put(CFIG_DESCRIBE, item.CFIG_DESCRIBE);
		return cv;
	}
}
