/*
 * Writes go through replaceAll, which rebuilds the whole table, and reads go through
 * GetAddBookInfo, which finds rows by number. Both methods are synchronized on the singleton, so
 * they never overlap with each other.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the MOBLIELIST table, the phone's own address book: ID is the contact id,
 * PHONENUMBER the number and NICK the name the contact has in the phone. Each method opens the
 * database, does its work and closes it again.
 */
public class AddBookDBHelper extends KKeyeDBHelper {
    private static final String TAG = AddBookDBHelper.class.getSimpleName();

    private static AddBookDBHelper instance = null;

    public synchronized static AddBookDBHelper getInstance() {
        if (instance == null) {
            instance = new AddBookDBHelper();
        }
        return instance;
    }

    private AddBookDBHelper() {
    }

    /**
     * Replaces the stored address book with the list, in one transaction. Returns the number of
     * entries stored, or 0 if the write failed and was rolled back.
     */
    public synchronized int replaceAll(List<AddBookListItem> list) {
        int iret = 0;
        // Opened outside the try, so if opening throws, the exception reaches the caller instead
        // of returning 0.
        openWritable();
        try {
            db.beginTransaction();
            try {
                // The delete and the inserts commit together: if anything throws before
                // setTransactionSuccessful, endTransaction rolls the delete back and the old book
                // stays.
                db.delete(TABLE_MOBLIE_LIST, null, null);
                for (AddBookListItem item : list) {
                    ContentValues cv = new ContentValues();
                    cv.put(MOBLIE_ID, item.getId());
                    cv.put(MOBLIE_NUMBER, item.getMobile());
                    cv.put(MOBLIE_NICK, item.getNickname());
                    db.insert(TABLE_MOBLIE_LIST, null, cv);
                    // Counts attempted inserts; db.insert reports a failed row by returning -1
                    // rather than throwing, so such a row is still counted.
                    iret++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Reset so a rolled-back write never reports the rows counted before the failure.
            iret = 0;
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * The address book entries with this number; nickname holds the name in the phone. Never
     * null.
     */
    public synchronized List<AddBookListItem> GetAddBookInfo(String mobile) {
        List<AddBookListItem> list = new ArrayList<AddBookListItem>();
        Cursor cursor = null;
        openReadable();
        try {
            // The number is bound as an argument, so it is matched exactly with no SQL quoting.
            cursor = db.query(TABLE_MOBLIE_LIST, MOBLIE_LIST_COLUMNS, MOBLIE_NUMBER + "=?",
                    new String[]{mobile}, null, null, null);
            // Several contacts can share a number, so every match is returned.
            while (cursor.moveToNext()) {
                AddBookListItem item = new AddBookListItem();
                item.setId(cursor.getLong(MOBLIE_ID_INDEX));
                item.setMobile(cursor.getString(MOBLIE_NUMBER__INDEX));
                item.setNickname(cursor.getString(MOBLIE_NICK_INDEX));
                list.add(item);
            }
        } catch (Exception e) {
            // A failed query yields the rows read so far, often an empty list.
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
