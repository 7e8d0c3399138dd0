/*
 * Keeps a single, lazily created helper for the user-config table. Both methods are synchronized
 * on that instance, and each opens the shared db handle, does its work and closes it in finally.
 * Calls through these two methods therefore never overlap on the handle, and none leaves it open.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the USERCONFIG table, which keeps the users met in private messages: ONWERID is
 * the user id, USERNAME the nickname, SEX and IMAGEURL the picture. Each method opens the
 * database, does its work and closes it again.
 */
public class UserInfoDBHelper extends KKeyeDBHelper {
    private static final String TAG = UserInfoDBHelper.class.getSimpleName();

    private static UserInfoDBHelper instance = null;

    /**
     * Synchronized so that two threads calling it first cannot each build an instance.
     */
    public synchronized static UserInfoDBHelper getInstance() {
        if (instance == null) {
            instance = new UserInfoDBHelper();
        }
        return instance;
    }

    private UserInfoDBHelper() {
    }

    /**
     * Stores the user, replacing an earlier row of the same id. Returns the row id, or -1.
     */
    public synchronized long additem(primsgfrienditem item) {
        long iret = -1;
        if (item == null) {
            return iret;
        }
        // Opened only after the null check, so a null item returns -1 without touching the
        // database.
        openWritable();
        try {
            db.beginTransaction();
            try {
                String uid = String.valueOf(item.getUid());
                // Replaces by id through a delete followed by an insert in one transaction. If
                // either step throws, endTransaction rolls back, the earlier row stays, and -1 is
                // returned.
                db.delete(TABLE_USER_CONFIG, USER_CONFIG_ONWERID + "=?", new String[]{uid});
                ContentValues cv = new ContentValues();
                cv.put(USER_CONFIG_ONWERID, uid);
                cv.put(USER_CONFIG_USERNAME, item.nickname);
                cv.put(USER_CONFIG_SEX, item.sex);
                cv.put(USER_CONFIG_IMAGEURL, item.pic);
                iret = db.insert(TABLE_USER_CONFIG, null, cv);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * Every stored user. Never null.
     */
    public synchronized List<primsgfrienditem> GetFirendInfo() {
        List<primsgfrienditem> list = new ArrayList<primsgfrienditem>();
        Cursor cursor = null;
        openReadable();
        try {
            // No selection and no order, so every row comes back in whatever order SQLite returns.
            cursor = db.query(TABLE_USER_CONFIG, USER_CONFIG_COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                primsgfrienditem item = new primsgfrienditem();
                item.uid = cursor.getLong(USER_CONFIG_ONWERID_INDEX);
                item.nickname = cursor.getString(USER_CONFIG_USERNAME_INDEX);
                item.sex = cursor.getLong(USER_CONFIG_SEX_INDEX);
                item.setPic(cursor.getString(USER_CONFIG_IMAGEURL_INDEX));
                list.add(item);
            }
        } catch (Exception e) {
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
