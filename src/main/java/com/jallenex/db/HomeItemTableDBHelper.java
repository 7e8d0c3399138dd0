/*
 * Keeps shows in a local table keyed by show id and SUNTYPE, so one show can be held once in each
 * list it appears in. insert replaces a single row inside a transaction. select and selectMySun
 * read a whole list or one page of it, and getSunInfo and getPLSunInfo pick a copy by SUNTYPE
 * range. The Update methods change counts and the like flag on every copy at once. All reads go
 * through query, which orders rows by SUNDATE as a number and turns each row back into a
 * HomeListItem; the inherited db is used as it stands, so the caller owns opening and closing it.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the PRODUCTINFOLIST table, the local copy of shows. db must be opened with
 * openWritable or openReadable before any call. A show is kept once per SUNTYPE: rows with a
 * SUNTYPE above 99 are the copies kept for comments, the others are the list copies.
 */
public class HomeItemTableDBHelper extends KKeyeDBHelper {
    private static final String TAG = HomeItemTableDBHelper.class.getSimpleName();
    /**
     * Rows per page in selectMySun; it is both the LIMIT count and the step of the offset.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Replaces the row of the same show and SUNTYPE. Returns the new row id, or -1 on failure.
     */
    public long insert(HomeListItem item) {
        // The values are built before the transaction, so the transaction covers only the delete
        // and the insert. LIKED is written as the text "1" or "0", and query reads it back by
        // comparing with "1".
        ContentValues cv = new ContentValues();
        cv.put(SUN_PRODUCT_ID, item.getShowid());
        cv.put(SUN_PRODUCT_CONTENT, item.getContent());
        cv.put(SUN_PRODUCT_IMGURL, item.getImgsrc());
        cv.put(SUN_PRODUCT_ONWERSEX, item.getOnwersex());
        cv.put(SUN_PRODUCT_SUNDATE, item.getSundate());
        cv.put(SUN_PRODUCT_DIANPINCOUNT, item.getDpcount());
        cv.put(SUN_PRODUCT_PRAISECOUNT, item.getPraisecount());
        cv.put(SUN_PRODUCT_SUNTYPE, item.getSuntype());
        cv.put(SUN_PRODUCT_CANTALK, item.cantalk);
        cv.put(SUN_PRODUCT_FID, item.getOnwerid());
        cv.put(SUN_PRODUCT_LIKED, item.getLiked() ? "1" : "0");
        cv.put(SUN_PRODUCT_LABEL, item.getLabel());
        cv.put(SUN_PRODUCT_CANTALREAL, item.cantalkreal);
        cv.put(SUN_PRODUCT_ISPUBLIC, item.ispublic);
        cv.put(SUN_PRODUCT_HEADIMG, item.getHeadImg());
        cv.put(SUN_PRODUCT_NICKNAME, item.getNickname());
        cv.put(SUN_PRODUCT_LATITUDE, item.latitude);
        cv.put(SUN_PRODUCT_LONGITUDE, item.longitude);
        cv.put(SUN_PRODUCT_TYPE, item.getType());
        cv.put(SUN_PRODUCT_GOODSID, item.getGoodsid());
        cv.put(SUN_PRODUCT_IMGCNT, item.getImgcount());
        long iret = -1;
        db.beginTransaction();
        try {
            // Delete and insert run in one transaction, so if either throws, endTransaction
            // without setTransactionSuccessful rolls both back and the old row stays. Matching on
            // both id and SUNTYPE leaves the copies of the same show in other lists untouched.
            db.delete(TABLE_SUN_PRODUCT, SUN_PRODUCT_ID + "=? and " + SUN_PRODUCT_SUNTYPE + "=?",
                    new String[]{item.getShowid(), String.valueOf(item.getSuntype())});
            iret = db.insert(TABLE_SUN_PRODUCT, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return iret;
    }

    /**
     * Every show of the given SUNTYPE, newest first.
     */
    public List<HomeListItem> select(long ltype) {
        // A null limit makes query return every matching row.
        return query(SUN_PRODUCT_SUNTYPE + "=?", new String[]{String.valueOf(ltype)}, null);
    }

    /**
     * One page of PAGE_SIZE shows of the given SUNTYPE, newest first; page 0 is the first.
     */
    public List<HomeListItem> selectMySun(long ltype, int page) {
        // Negative pages are treated as page 0. Example: page 2 gives skip 20 and the limit
        // "20,10", SQLite's offset,count form, which returns the 21st to 30th newest rows.
        int skip = page > 0 ? page * PAGE_SIZE : 0;
        return query(SUN_PRODUCT_SUNTYPE + "=?", new String[]{String.valueOf(ltype)}, skip + "," + PAGE_SIZE);
    }

    /**
     * Removes every copy of the show. Returns the number of rows removed.
     */
    public long delete(HomeListItem item) {
        // The match is on id alone, so both list and comment copies go.
        return db.delete(TABLE_SUN_PRODUCT, SUN_PRODUCT_ID + "=?", new String[]{item.getShowid()});
    }

    /**
     * Removes every show of one SUNTYPE, clearing that list, and returns the number of rows
     * removed; copies of the same shows under other SUNTYPEs stay.
     */
    public int deleteAll(int type) {
        return db.delete(TABLE_SUN_PRODUCT, SUN_PRODUCT_SUNTYPE + "=?", new String[]{String.valueOf(type)});
    }

    /**
     * The list copy of the show, or null when there is none.
     */
    public HomeListItem getSunInfo(int showid) {
        // CAST compares SUNTYPE as a number even when it is stored as text, so 5 is below 100
        // although "5" sorts above "100" as text. With limit "1" and the newest-first order, the
        // copy with the newest SUNDATE wins when there are several.
        List<HomeListItem> list = query(SUN_PRODUCT_ID + "=? and CAST(" + SUN_PRODUCT_SUNTYPE + " AS INTEGER)<100",
                new String[]{String.valueOf(showid)}, "1");
        // query never returns null, so an empty list is what turns into null here.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The comment copy of the show (SUNTYPE above 99), or null when there is none.
     */
    public HomeListItem getPLSunInfo(int showid) {
        // The bound 99 is the complement of the one in getSunInfo, so every row falls into exactly
        // one of the two lookups.
        List<HomeListItem> list = query(SUN_PRODUCT_ID + "=? and CAST(" + SUN_PRODUCT_SUNTYPE + " AS INTEGER)>99",
                new String[]{String.valueOf(showid)}, "1");
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * type 21 stores a like (LIKED 1) with the praise count val, 22 an unlike (LIKED 0) with the
     * praise count val, 23 the comment count val. Every copy of the show is changed.
     */
    public long UpdateSunInfo(int type, String showid, String val) {
        ContentValues cv = new ContentValues();
        // val is stored as given, without parsing. Any other type returns 0 without touching the
        // database, the same result as when no row matches.
        if (type == 21) {
            cv.put(SUN_PRODUCT_LIKED, "1");
            cv.put(SUN_PRODUCT_PRAISECOUNT, val);
        } else if (type == 22) {
            cv.put(SUN_PRODUCT_LIKED, "0");
            cv.put(SUN_PRODUCT_PRAISECOUNT, val);
        } else if (type == 23) {
            cv.put(SUN_PRODUCT_DIANPINCOUNT, val);
        } else {
            return 0;
        }
        // The match is on id alone, so every SUNTYPE copy gets the same counts. The return value
        // is the number of rows changed.
        return db.update(TABLE_SUN_PRODUCT, cv, SUN_PRODUCT_ID + "=?", new String[]{showid});
    }

    /**
     * Writes the like flag, praise count and comment count together on every copy of the show.
     * liked is stored as given, and only "1" reads back as liked. Returns the number of rows
     * changed.
     */
    public long UpdateSuninfoCnt(String showid, String liked, String zancnt, String dpcnt) {
        ContentValues cv = new ContentValues();
        cv.put(SUN_PRODUCT_LIKED, liked);
        cv.put(SUN_PRODUCT_PRAISECOUNT, zancnt);
        cv.put(SUN_PRODUCT_DIANPINCOUNT, dpcnt);
        return db.update(TABLE_SUN_PRODUCT, cv, SUN_PRODUCT_ID + "=?", new String[]{showid});
    }

    /**
     * Shared read for all select methods. limit goes to SQLite as is: null for all rows, "n", or
     * "offset,count". Errors are logged and the rows read so far are returned, so the list is
     * never null but may be partial.
     */
    private List<HomeListItem> query(String selection, String[] selectionArgs, String limit) {
        List<HomeListItem> list = new ArrayList<HomeListItem>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUN_PRODUCT, null, selection, selectionArgs, null, null,
                    "CAST(" + SUN_PRODUCT_SUNDATE + " AS INTEGER) desc", limit);
            while (cursor.moveToNext()) {
                HomeListItem hl = new HomeListItem();
                // Columns are looked up by name because the null projection selects all of them
                // and their order is not fixed here.
                hl.setShowid(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_ID)));
                hl.setContent(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_CONTENT)));
                hl.setImgsrc(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_IMGURL)));
                hl.setOnwersex(cursor.getLong(cursor.getColumnIndex(SUN_PRODUCT_ONWERSEX)));
                hl.setSundate(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_SUNDATE)));
                hl.setDpcount(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_DIANPINCOUNT)));
                hl.setPraisecount(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_PRAISECOUNT)));
                hl.setSuntype(cursor.getLong(cursor.getColumnIndex(SUN_PRODUCT_SUNTYPE)));
                hl.setCantalk(cursor.getInt(cursor.getColumnIndex(SUN_PRODUCT_CANTALK)));
                hl.setOnwerid(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_FID)));
                // Any stored value other than "1", including null, reads as not liked.
                hl.setLiked("1".equals(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_LIKED))));
                hl.setLabel(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_LABEL)));
                hl.setCantalkReal(cursor.getInt(cursor.getColumnIndex(SUN_PRODUCT_CANTALREAL)));
                hl.setIspublic(cursor.getLong(cursor.getColumnIndex(SUN_PRODUCT_ISPUBLIC)));
                hl.setImg(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_HEADIMG)));
                hl.setNickname(cursor.getString(cursor.getColumnIndex(SUN_PRODUCT_NICKNAME)));
                hl.setLatitude(cursor.getDouble(cursor.getColumnIndex(SUN_PRODUCT_LATITUDE)));
                hl.setLongitude(cursor.getDouble(cursor.getColumnIndex(SUN_PRODUCT_LONGITUDE)));
                hl.setType(cursor.getInt(cursor.getColumnIndex(SUN_PRODUCT_TYPE)));
                hl.setGoodsid(cursor.getLong(cursor.getColumnIndex(SUN_PRODUCT_GOODSID)));
                hl.setImgcount(cursor.getInt(cursor.getColumnIndex(SUN_PRODUCT_IMGCNT)));
                list.add(hl);
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            // Only the cursor is closed; the database stays open for the caller.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
