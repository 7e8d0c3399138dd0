/*
 * AddBQ and GetBQList are synchronized on the singleton, so an insert and a read never overlap.
 * Each opens db, does its work and closes it in finally, so db is closed between calls.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the BIAOQIAN table, the text tags the user has typed. Each method opens the
 * database, does its work and closes it again.
 */
public class BiaoQianDBHelper extends KKeyeDBHelper {
    private static final String TAG = BiaoQianDBHelper.class.getSimpleName();

    private static BiaoQianDBHelper instance = null;

    public synchronized static BiaoQianDBHelper getInstance() {
        if (instance == null) {
            instance = new BiaoQianDBHelper();
        }
        return instance;
    }

    private BiaoQianDBHelper() {
    }

    /**
     * Stores a tag text. Returns the new row id, or -1 on failure.
     */
    public synchronized long AddBQ(String text) {
        long iret = -1;
        openWritable();
        try {
            ContentValues cv = new ContentValues();
            cv.put(BQ_TEXT, text);
            // insert itself returns the row id or -1; the catch keeps -1 when something throws.
            iret = db.insert(TABLE_BIAOQIAN, null, cv);
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            // Closes on every path, pairing with openWritable above.
            close();
        }
        return iret;
    }

    /**
     * Every stored tag text, the last added first. Never null.
     */
    public synchronized List<String> GetBQList() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        openReadable();
        try {
            // Sorted by BQ_ID descending; duplicates are not merged, so a text added twice appears
            // twice.
            cursor = db.query(TABLE_BIAOQIAN, new String[]{BQ_TEXT}, null, null, null, null, BQ_ID + " desc");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // A failed query returns what was read so far, usually an empty list, never null.
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return list;
    }
}
