/*
 * Keeps each user's payment methods. insertList replaces a user's whole set with a delete and
 * inserts in one transaction, and getItemList reads the set back in PAY_ID order. Both methods are
 * synchronized on the single instance and open and close the database themselves, so a read never
 * runs while a set is only partly replaced.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.PayMentItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the PAYINf0 table, the payment methods last offered to each user. Each method
 * opens the database, does its work and closes it again.
 */
public class PayInfoDBHelper extends KKeyeDBHelper {
    private static final String TAG = PayInfoDBHelper.class.getSimpleName();

    private static PayInfoDBHelper instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static PayInfoDBHelper getInstance() {
        if (instance == null) {
            instance = new PayInfoDBHelper();
        }
        return instance;
    }

    private PayInfoDBHelper() {
    }

    /**
     * Replaces the user's stored methods with the list, in one transaction. Returns the number
     * stored, or 0 if the write failed and was rolled back.
     */
    public synchronized int insertList(List<PayMentItem> list, long userid) {
        int iret = 0;
        // A null list returns 0 and leaves the stored methods alone. An empty list still runs: it
        // deletes all of the user's methods and returns 0.
        if (list == null) {
            return iret;
        }
        openWritable();
        try {
            db.beginTransaction();
            try {
                // The delete comes first inside the transaction, so the new list replaces the old
                // one instead of adding to it. If anything throws before setTransactionSuccessful,
                // the delete is undone too.
                db.delete(PAYINf0, PAY_USERID + "=?", new String[]{String.valueOf(userid)});
                for (PayMentItem item : list) {
                    ContentValues cv = new ContentValues();
                    cv.put(PAY_USERID, userid);
                    cv.put(PAY_PAYID, item.getPayid());
                    cv.put(PAY_PAYNAME, item.getPayname());
                    // The gateway goes into the PAYTYPE column, and getItemList reads it back with
                    // setGateway.
                    cv.put(PAY_PAYTYPE, item.getGateway());
                    db.insert(PAYINf0, null, cv);
                    iret++;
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
     * The user's stored methods in the order they were stored. Never null.
     */
    public synchronized List<PayMentItem> getItemList(long userid) {
        List<PayMentItem> list = new ArrayList<PayMentItem>();
        Cursor cursor = null;
        openReadable();
        try {
            // PAYINFO_COLUMNS fixes the column order that the _INDEX constants below rely on.
            cursor = db.query(PAYINf0, PAYINFO_COLUMNS, PAY_USERID + "=?",
                    new String[]{String.valueOf(userid)}, null, null, PAY_ID);
            while (cursor.moveToNext()) {
                PayMentItem item = new PayMentItem();
                item.payid = cursor.getInt(PAY_PAYID_INDEX);
                item.payname = cursor.getString(PAY_PAYNAME_INDEX);
                item.setGateway(cursor.getString(PAY_PAYTYPE_INDEX));
                list.add(item);
            }
        } catch (Exception e) {
            // On an error, the rows read so far are returned.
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
