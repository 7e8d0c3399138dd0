/*
 * Stores and reads one picture url per show, using the db handle inherited from KKeyeDBHelper. The
 * helper neither opens nor closes that handle itself.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.utils.LogDebugUtil;

/**
 * Helper for the SHOWINFO table: the picture url of each show, keyed by showid. db must be opened
 * with openWritable or openReadable before any call.
 */
public class ShowInfoTableDBHelper extends KKeyeDBHelper {
    private static final String TAG = ShowInfoTableDBHelper.class.getSimpleName();

    /**
     * A show that is already stored gets the new url. Returns the row id, or -1 on failure.
     */
    public long insert(String showid, String url) {
        ContentValues cv = new ContentValues();
        cv.put(SHOW_INFO_ID, showid);
        cv.put(SHOW_INFO_URL, url);
        // CONFLICT_REPLACE acts only on a unique or primary-key conflict. It then deletes the old
        // row and inserts the new one, so the returned row id can change.
        return db.insertWithOnConflict(TABLE_SHOW_INFO, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The url stored for the show, or "" when there is none.
     */
    public String select(String showid) {
        String url = "";
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SHOW_INFO, SHOW_INFO_COLUMNS, SHOW_INFO_ID + "=?",
                    new String[]{showid}, null, null, null);
            // Only the first matching row is read, and a stored null url leaves the empty default.
            // A query error is logged and also gives the empty string.
            if (cursor.moveToFirst() && cursor.getString(SHOW_INFO_URL_INDEX) != null) {
                url = cursor.getString(SHOW_INFO_URL_INDEX);
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return url;
    }
}
