/*
 * Stores and queries comment data in two linked SQLite tables. SHOWUPCOMMENT holds one row per
 * comment thread, keyed by PLID. SHOWUPCOMMENTINFO holds that thread's messages, linked by
 * PLINFOPLID = PLID. Inserts write each table separately, while the readers join the two tables,
 * some also left-joining FRIENDLIST on PLFID, and map each row into a CommentItem. Deleters remove
 * child messages before their parent threads, and several also prune PRODUCTINFOLIST rows whose
 * SUNTYPE, cast to an integer, is above 99. PLINFOREAD is a flag where 1 marks an unread message
 * and 0 a read one.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.CommentItem;
import com.jallenex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every statement runs on the db handle inherited from KKeyeDBHelper, and each query opens and
 * closes its own cursor. Only the per-message delete groups its steps in a transaction.
 */
public class CommentTableDBHelper extends KKeyeDBHelper {

    /**
     * Writes the thread row from the item's PL_ fields; PLID is not among the columns written.
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(CommentItem pl) {
        ContentValues cv = new ContentValues();
        cv.put("PLSHOWID", pl.getPL_SHOWID());
        cv.put("PLUID", pl.getPL_UID());
        cv.put("PLSHOWURL", pl.getPL_SHOWURL());
        cv.put("PLTYPE", pl.getPL_TYPE());
        cv.put("PLCANTALK", pl.getPL_CANTALK());
        cv.put("PLGONGKAI", pl.getPL_GONGKAI());
        cv.put("PLSHOWUID", pl.getPL_SHOWUID());
        cv.put("PLFID", pl.getPL_FID());
        cv.put("PLISPUBLIC", pl.getPL_ISPUBLIC());
        cv.put("PLCOMMENTTYPE", pl.getPL_COMMENTTYPE());
        return db.insert("SHOWUPCOMMENT", null, cv);
    }

    /**
     * Writes one message row from the PLINFO_ fields, with PLINFOPLID taken from the item to link
     * it to its thread. PLINFOREAD is forced to 1, so each new message counts as unread until an
     * Update...Read method sets it to 0.
     */
    public long insertInfo(CommentItem infopl) {
        ContentValues cv = new ContentValues();
        cv.put("PLINFOPLID", infopl.getPLINFO_PLID());
        cv.put("PLINFOMSG", infopl.getPLINFO_MSG());
        cv.put("PLINFOTYPE", infopl.getPLINFO_TYPE());
        cv.put("PLINFOTIME", infopl.getPLINFO_TIME());
        cv.put("PLINFOREAD", 1);
        cv.put("PLINFOGONGKAI", infopl.getPLINFO_GONGKAI());
        return db.insert("SHOWUPCOMMENTINFO", null, cv);
    }

    /**
     * Empties all three tables, including every PRODUCTINFOLIST row rather than only those with
     * SUNTYPE above 99 as the other deletes do. The three deletes run as separate statements with
     * no transaction.
     */
    public void deleteAll() {
        db.delete("SHOWUPCOMMENT", null, null);
        db.delete("SHOWUPCOMMENTINFO", null, null);
        db.delete("PRODUCTINFOLIST", null, null);
    }

    /**
     * Removes one message and, when it was the last one in its thread, also removes the thread and
     * that show's PRODUCTINFOLIST rows with SUNTYPE above 99.
     */
    public void delete(String plinfoid, String plid, String showID) {
        db.beginTransaction();
        try {
            // The count is taken before the delete, so it includes the message being removed. For
            // example, cnt 1 means the thread is left empty, while cnt 3 means two messages remain
            // and the parent row stays.
            Cursor cursor = db
                    .rawQuery(
                            "select count(0) cnt  from SHOWUPCOMMENTINFO where PLINFOPLID=?",
                            new String[]{plid});
            cursor.moveToFirst();
            // The count column is read as text and parsed through StringToInt.
            int cnt = StringUtils.StringToInt(cursor.getString(0));
            cursor.close();
            // Deleting by PLINFOID removes exactly the one message; plid is only used to locate
            // its thread.
            db.delete("SHOWUPCOMMENTINFO", "PLINFOID=?", new String[]{plinfoid});
            String sqlShowdel = "";
            // A cnt of 0 also enters this branch, so a plid with no messages still triggers the
            // parent and product deletes.
            if (cnt <= 1) {
                db.delete("SHOWUPCOMMENT", "PLID=?", new String[]{plid});
                sqlShowdel = " CAST(SUNTYPE AS INTEGER) >99 and SHOWID = ?";
                // showID limits the product cleanup to that one show, unlike delete(int), which
                // clears these rows for all shows.
                db.delete("PRODUCTINFOLIST", sqlShowdel, new String[]{showID});
            }

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back every
            // delete made in this call; the error itself is otherwise dropped.
            e.getMessage();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * Clears every thread of one comment type together with its messages; a type of 0 does nothing
     * at all.
     */
    public void delete(int type) {
        if (type != 0) {

            // Codes 102 to 108 map to stored PLCOMMENTTYPE values 0 to 6, so 104 becomes 2. Any
            // other nonzero value is used unchanged as the stored type.
            if (type == 102) {
                type = 0;
            } else if (type == 103) {
                type = 1;
            } else if (type == 104) {
                type = 2;
            } else if (type == 105) {
                type = 3;
            } else if (type == 106) {
                type = 4;
            } else if (type == 107) {
                type = 5;
            } else if (type == 108) {
                type = 6;
            }
            // Messages are deleted first because their subquery finds PLIDs in SHOWUPCOMMENT;
            // deleting the threads first would leave those messages unmatched. The type is
            // concatenated into the SQL rather than bound.
            db.execSQL(
                    "delete from  SHOWUPCOMMENTINFO where PLINFOPLID in( select PLID from SHOWUPCOMMENT where PLCOMMENTTYPE="
                            + type + " )", new String[]{});
            db.execSQL("delete from  SHOWUPCOMMENT where PLCOMMENTTYPE="
                    + type, new String[]{});
            // This branch is reached only for code 102, because a type of 0 on entry skips the
            // whole method. It then removes PRODUCTINFOLIST rows with SUNTYPE above 99 for every
            // show.
            if (type == 0) {
                String sqlShowdel = " CAST(SUNTYPE AS INTEGER) >99";
                db.delete("PRODUCTINFOLIST", sqlShowdel, null);
            }
        }
    }

    /**
     * Sets PLGONGKAI to 1 on every thread matching the show and friend id. Returns the number of
     * rows changed, so 0 means nothing matched.
     */
    public long Update(String showid, String plfid) {
        String whereClauseHome = "PLSHOWID=? and PLFID=? ";
        String[] whereArgsHome = {showid, plfid};
        ContentValues cv = new ContentValues();
        cv.put("PLGONGKAI", 1);
        return db.update("SHOWUPCOMMENT", cv, whereClauseHome, whereArgsHome);
    }

    /**
     * Marks as read every message whose thread belongs to the given show. The return value is
     * always 0, not a row count.
     */
    public long UpdateRead(String showid) {
        db
                .execSQL("update SHOWUPCOMMENTINFO set PLINFOREAD=0 where PLINFOPLID in( select PLID from SHOWUPCOMMENT where  PLSHOWID=? )",
                        new Object[]{showid});
        return 0;
    }

    /**
     * Marks every stored message as read and returns the number of rows updated.
     */
    public long UpdateAllRead() {
        ContentValues cv = new ContentValues();
        cv.put("PLINFOREAD", 0);
        return db.update("SHOWUPCOMMENTINFO", cv, null, null);
    }

    /**
     * Marks as read all messages of one PLINFOTYPE. Code 102 also covers 101, matching the filter
     * in the type-based selects. Always returns 0.
     */
    public long UpdateReadForType(int type) {
        long result = 0;
        if (type == 102) {
            db
                    .execSQL("update SHOWUPCOMMENTINFO set PLINFOREAD=0 where PLINFOTYPE in (102,101)");
        } else {
            db
                    .execSQL("update SHOWUPCOMMENTINFO set PLINFOREAD=0 where PLINFOTYPE="
                            + type);
        }
        return result;
    }

    /**
     * Removes a show's messages, then its threads, then its PRODUCTINFOLIST rows with SUNTYPE
     * above 99. The messages must go first because that delete finds them through SHOWUPCOMMENT.
     * Always returns 0.
     */
    public long DeleteShow(Long showid) {
        long result = 0;
        db
                .execSQL(
                        "delete from  SHOWUPCOMMENTINFO where PLINFOPLID in( select PLID from SHOWUPCOMMENT where PLSHOWID="
                                + showid + " )", new String[]{});
        db.execSQL("delete from  SHOWUPCOMMENT where PLSHOWID=" + showid,
                new String[]{});
        // The product cleanup runs only for positive ids; a zero or negative id still clears any
        // matching comment rows.
        if (showid > 0) {
            String sqlShowdel = " CAST(SUNTYPE AS INTEGER) >99 and SHOWID="
                    + showid;
            db.delete("PRODUCTINFOLIST", sqlShowdel, null);
        }
        return result;
    }

    /**
     * Returns one page of up to 10 joined message rows, newest PLINFOTIME first, where num is the
     * row offset. For example, num 20 yields rows 21 to 30 of the ordered result.
     */
    public List<CommentItem> select(int num) {
        Cursor cursor = db
                .rawQuery(
                        "select * from SHOWUPCOMMENTINFO a,SHOWUPCOMMENT b where a.PLINFOPLID=b.PLID order by a.PLINFOTIME desc limit "
                                + num + ",10", new String[]{});
        // The list stays null when the query has no rows, so callers get null rather than an empty
        // list.
        List<CommentItem> listRet = null;
        if (cursor.getCount() > 0) {
            listRet = new ArrayList<CommentItem>();
        }
        while (cursor.moveToNext()) {
            CommentItem pl = new CommentItem();
            // Columns are looked up by name on the joined row, filling the thread fields first and
            // then the message fields.
            pl.setPL_ID(cursor.getString(cursor.getColumnIndex("PLID")));
            pl.setPL_SHOWID(cursor.getString(cursor.getColumnIndex("PLSHOWID")));
            pl.setPL_UID(cursor.getString(cursor.getColumnIndex("PLUID")));
            pl.setPL_SHOWURL(cursor.getString(cursor
                    .getColumnIndex("PLSHOWURL")));
            pl.setPL_TYPE(cursor.getString(cursor.getColumnIndex("PLTYPE")));
            pl
                    .setPL_CANTALK(cursor.getString(cursor
                            .getColumnIndex("PLCANTALK")));
            pl.setPL_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLGONGKAI")));
            pl
                    .setPL_SHOWUID(cursor.getString(cursor
                            .getColumnIndex("PLSHOWUID")));
            pl.setPL_FID(cursor.getString(cursor.getColumnIndex("PLFID")));
            // PLISPUBLIC and PLCOMMENTTYPE are read as ints; every other column is read as a
            // string.
            pl.setPL_ISPUBLIC(cursor.getInt(cursor
                    .getColumnIndex("PLISPUBLIC")));
            pl.setPL_COMMENTTYPE(cursor.getInt(cursor
                    .getColumnIndex("PLCOMMENTTYPE")));

            pl
                    .setPLINFO_ID(cursor
                            .getString(cursor.getColumnIndex("PLINFOID")));
            pl.setPLINFO_PLID(cursor.getString(cursor
                    .getColumnIndex("PLINFOPLID")));
            pl
                    .setPLINFO_MSG(cursor.getString(cursor
                            .getColumnIndex("PLINFOMSG")));
            pl.setPLINFO_TYPE(cursor.getString(cursor
                    .getColumnIndex("PLINFOTYPE")));
            pl.setPLINFO_TIME(cursor.getString(cursor
                    .getColumnIndex("PLINFOTIME")));
            pl.setPLINFO_READ(cursor.getString(cursor
                    .getColumnIndex("PLINFOREAD")));
            pl.setPLINFO_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLINFOGONGKAI")));
            listRet.add(pl);
        }
        cursor.close();
        return listRet;
    }

    /**
     * @param tag      1-未读数据 0-已读数据
     * @param startCnt 启始下标
     */
    public List<CommentItem> selectUnReadData(int type, int tag, int startCnt) {
        // Type code 102 selects messages of types 101 and 102 together; any other code must match
        // exactly, so 105 appends "and a.PLINFOTYPE =105".
        String sqlwhere = " and a.PLINFOTYPE ";
        if (type == 102) {
            sqlwhere += " in (101,102)";
        } else {
            sqlwhere += " =" + type;
        }
        Cursor cursor = null;
        // Tag 1 returns all unread messages with no paging, while tag 0 returns read messages 10
        // at a time from offset startCnt. Only these two tag values build a query.
        if (tag == 1) {
            cursor = db
                    .rawQuery(
                            "select a.*,b.*,c.NICKNAME,c.PIC,c.CONTACTNAME from SHOWUPCOMMENTINFO a,SHOWUPCOMMENT b " +
                                    "left join FRIENDLIST c on c.ID=b.PLFID  "
                                    + " where a.PLINFOPLID=b.PLID  and a.PLINFOREAD=1"
                                    + sqlwhere + " order by a.PLINFOTIME desc",
                            new String[]{});
        } else if (tag == 0) {
            cursor = db
                    .rawQuery(
                            "select a.*,b.*,c.NICKNAME,c.PIC,c.CONTACTNAME from SHOWUPCOMMENTINFO a,SHOWUPCOMMENT b " +
                                    "left join FRIENDLIST c on c.ID=b.PLFID  "
                                    + " where a.PLINFOPLID=b.PLID  and a.PLINFOREAD=0"
                                    + sqlwhere
                                    + " order by a.PLINFOTIME desc limit " + startCnt + ",10",
                            new String[]{});
        }
        // Unlike select, this list is created before iterating, so a query with no rows returns an
        // empty list.
        List<CommentItem> listRet = new ArrayList<CommentItem>();
        while (cursor.moveToNext()) {
            CommentItem pl = new CommentItem();
            pl.setPL_ID(cursor.getString(cursor.getColumnIndex("PLID")));
            pl.setPL_SHOWID(cursor.getString(cursor.getColumnIndex("PLSHOWID")));
            pl.setPL_UID(cursor.getString(cursor.getColumnIndex("PLUID")));
            pl.setPL_SHOWURL(cursor.getString(cursor
                    .getColumnIndex("PLSHOWURL")));
            pl.setPL_TYPE(cursor.getString(cursor.getColumnIndex("PLTYPE")));
            pl
                    .setPL_CANTALK(cursor.getString(cursor
                            .getColumnIndex("PLCANTALK")));
            pl.setPL_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLGONGKAI")));
            pl
                    .setPL_SHOWUID(cursor.getString(cursor
                            .getColumnIndex("PLSHOWUID")));
            pl.setPL_FID(cursor.getString(cursor.getColumnIndex("PLFID")));
            pl.setPL_ISPUBLIC(cursor.getInt(cursor
                    .getColumnIndex("PLISPUBLIC")));
            pl.setPL_COMMENTTYPE(cursor.getInt(cursor
                    .getColumnIndex("PLCOMMENTTYPE")));
            pl
                    .setPLINFO_ID(cursor
                            .getString(cursor.getColumnIndex("PLINFOID")));
            pl.setPLINFO_PLID(cursor.getString(cursor
                    .getColumnIndex("PLINFOPLID")));
            pl
                    .setPLINFO_MSG(cursor.getString(cursor
                            .getColumnIndex("PLINFOMSG")));
            pl.setPLINFO_TYPE(cursor.getString(cursor
                    .getColumnIndex("PLINFOTYPE")));
            pl.setPLINFO_TIME(cursor.getString(cursor
                    .getColumnIndex("PLINFOTIME")));
            pl.setPLINFO_READ(cursor.getString(cursor
                    .getColumnIndex("PLINFOREAD")));
            pl.setPLINFO_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLINFOGONGKAI")));
            // These FRIENDLIST columns come from a left join, so they are null when no friend row
            // has an ID equal to PLFID.
            pl.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
            pl.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
            pl.setContactName(cursor.getString(cursor.getColumnIndex("CONTACTNAME")));
            listRet.add(pl);
        }
        cursor.close();
        return listRet;
    }

    /**
     * Pages like select(int) but filters by message type, using the same 101/102 grouping, and
     * adds the friend's nickname, picture and contact name. Returns null when the page is empty.
     */
    public List<CommentItem> select(int num, int type) {
        String sqlwhere = " and a.PLINFOTYPE ";
        if (type == 102) {
            sqlwhere += " in (101,102)";
        } else {
            sqlwhere += " =" + type;
        }
        Cursor cursor = db
                .rawQuery(
                        "select a.*,b.*,c.NICKNAME,c.PIC,c.CONTACTNAME from SHOWUPCOMMENTINFO a,SHOWUPCOMMENT b " +
                                "left join FRIENDLIST c on c.ID=b.PLFID  "
                                + " where a.PLINFOPLID=b.PLID  "
                                + sqlwhere
                                + " order by a.PLINFOTIME desc limit " + num
                                + ",10", new String[]{});
        List<CommentItem> listRet = null;
        if (cursor.getCount() > 0) {
            listRet = new ArrayList<CommentItem>();
        }
        while (cursor.moveToNext()) {
            CommentItem pl = new CommentItem();
            pl.setPL_ID(cursor.getString(cursor.getColumnIndex("PLID")));
            pl.setPL_SHOWID(cursor.getString(cursor.getColumnIndex("PLSHOWID")));
            pl.setPL_UID(cursor.getString(cursor.getColumnIndex("PLUID")));
            pl.setPL_SHOWURL(cursor.getString(cursor
                    .getColumnIndex("PLSHOWURL")));
            pl.setPL_TYPE(cursor.getString(cursor.getColumnIndex("PLTYPE")));
            pl
                    .setPL_CANTALK(cursor.getString(cursor
                            .getColumnIndex("PLCANTALK")));
            pl.setPL_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLGONGKAI")));
            pl
                    .setPL_SHOWUID(cursor.getString(cursor
                            .getColumnIndex("PLSHOWUID")));
            pl.setPL_FID(cursor.getString(cursor.getColumnIndex("PLFID")));
            pl.setPL_ISPUBLIC(cursor.getInt(cursor
                    .getColumnIndex("PLISPUBLIC")));
            pl.setPL_COMMENTTYPE(cursor.getInt(cursor
                    .getColumnIndex("PLCOMMENTTYPE")));

            pl
                    .setPLINFO_ID(cursor
                            .getString(cursor.getColumnIndex("PLINFOID")));
            pl.setPLINFO_PLID(cursor.getString(cursor
                    .getColumnIndex("PLINFOPLID")));
            pl
                    .setPLINFO_MSG(cursor.getString(cursor
                            .getColumnIndex("PLINFOMSG")));
            pl.setPLINFO_TYPE(cursor.getString(cursor
                    .getColumnIndex("PLINFOTYPE")));
            pl.setPLINFO_TIME(cursor.getString(cursor
                    .getColumnIndex("PLINFOTIME")));
            pl.setPLINFO_READ(cursor.getString(cursor
                    .getColumnIndex("PLINFOREAD")));
            pl.setPLINFO_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLINFOGONGKAI")));
            pl.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
            pl.setPic(cursor.getString(cursor.getColumnIndex("PIC")));
            pl.setContactName(cursor.getString(cursor.getColumnIndex("CONTACTNAME")));
            listRet.add(pl);
        }
        cursor.close();
        return listRet;
    }

    /**
     * Counts the threads for one show and friend pair. An aggregate count always yields exactly
     * one row, so the first row is read without a check.
     */
    public int SelectCnt(String showid, String plfid) {
        Cursor cursor = db.rawQuery(
                "select count(0) cnt  from SHOWUPCOMMENT where PLSHOWID =? and PLFID=?",
                new String[]{showid, plfid});
        cursor.moveToFirst();
        int cnt = StringUtils.StringToInt(cursor.getString(0));
        cursor.close();
        return cnt;
    }

    /**
     * Returns the PLID of the first matching thread, parsed as an int, or 0 when there is none. If
     * several threads match, the query does not order them, so which one is returned is not fixed.
     */
    public int SelectPLid(String showid, String plfid) {
        Cursor cursor = db.rawQuery(
                "select plid  from SHOWUPCOMMENT where PLSHOWID =? and PLFID=?",
                new String[]{showid, plfid});
        int cnt = 0;
        if (cursor.getCount() <= 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            cnt = StringUtils.StringToInt(cursor.getString(0));
            cursor.close();
        }
        return cnt;
    }

    /**
     * Looks up a single thread by show, friend and comment type, reading only SHOWUPCOMMENT
     * columns, so the result's PLINFO_ fields are not filled. Returns null when nothing matches
     * and uses only the first row otherwise.
     */
    public CommentItem SelectInfo(String showid, String plfid,
                                  String commenttype) {
        Cursor cursor = db.rawQuery(
                "select  *  from SHOWUPCOMMENT where PLSHOWID =? and PLFID=? and PLCOMMENTTYPE=?",
                new String[]{showid, plfid, commenttype});
        com.jallenex.struct.CommentItem ret = null;
        if (cursor.getCount() <= 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            ret = new CommentItem();
            ret.setPL_ID(cursor.getString(cursor.getColumnIndex("PLID")));
            ret.setPL_SHOWID(cursor.getString(cursor.getColumnIndex("PLSHOWID")));
            ret.setPL_UID(cursor.getString(cursor.getColumnIndex("PLUID")));
            ret.setPL_SHOWURL(cursor.getString(cursor
                    .getColumnIndex("PLSHOWURL")));
            ret.setPL_TYPE(cursor.getString(cursor.getColumnIndex("PLTYPE")));
            ret.setPL_CANTALK(cursor.getString(cursor
                    .getColumnIndex("PLCANTALK")));
            ret.setPL_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLGONGKAI")));
            ret.setPL_SHOWUID(cursor.getString(cursor
                    .getColumnIndex("PLSHOWUID")));
            ret.setPL_FID(cursor.getString(cursor.getColumnIndex("PLFID")));
            ret.setPL_ISPUBLIC(cursor.getInt(cursor
                    .getColumnIndex("PLISPUBLIC")));
            ret.setPL_COMMENTTYPE(cursor.getInt(cursor
                    .getColumnIndex("PLCOMMENTTYPE")));
            cursor.close();
        }
        return ret;
    }

    /**
     * Fetches every joined message whose PLINFOID is greater than maxplid, newest first and with
     * no page limit. maxplid is bound as a string parameter, and the method returns null when no
     * rows match.
     */
    public List<CommentItem> selectNewMsg(String maxplid) {
        Cursor cursor = db
                .rawQuery(
                        "select * from SHOWUPCOMMENTINFO a,SHOWUPCOMMENT b where a.PLINFOPLID=b.PLID and a.PLINFOID> ?"
                                + "  order by a.PLINFOTIME desc",
                        new String[]{maxplid});
        List<CommentItem> listRet = null;
        if (cursor.getCount() > 0) {
            listRet = new ArrayList<CommentItem>();
        }
        while (cursor.moveToNext()) {
            CommentItem pl = new CommentItem();
            pl.setPL_ID(cursor.getString(cursor.getColumnIndex("PLID")));
            pl.setPL_SHOWID(cursor.getString(cursor.getColumnIndex("PLSHOWID")));
            pl.setPL_UID(cursor.getString(cursor.getColumnIndex("PLUID")));
            pl.setPL_SHOWURL(cursor.getString(cursor
                    .getColumnIndex("PLSHOWURL")));
            pl.setPL_TYPE(cursor.getString(cursor.getColumnIndex("PLTYPE")));
            pl
                    .setPL_CANTALK(cursor.getString(cursor
                            .getColumnIndex("PLCANTALK")));
            pl.setPL_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLGONGKAI")));
            pl
                    .setPL_SHOWUID(cursor.getString(cursor
                            .getColumnIndex("PLSHOWUID")));
            pl.setPL_FID(cursor.getString(cursor.getColumnIndex("PLFID")));
            pl.setPL_ISPUBLIC(cursor.getInt(cursor
                    .getColumnIndex("PLISPUBLIC")));
            pl.setPL_COMMENTTYPE(cursor.getInt(cursor
                    .getColumnIndex("PLCOMMENTTYPE")));

            pl
                    .setPLINFO_ID(cursor
                            .getString(cursor.getColumnIndex("PLINFOID")));
            pl.setPLINFO_PLID(cursor.getString(cursor
                    .getColumnIndex("PLINFOPLID")));
            pl
                    .setPLINFO_MSG(cursor.getString(cursor
                            .getColumnIndex("PLINFOMSG")));
            pl.setPLINFO_TYPE(cursor.getString(cursor
                    .getColumnIndex("PLINFOTYPE")));
            pl.setPLINFO_TIME(cursor.getString(cursor
                    .getColumnIndex("PLINFOTIME")));
            pl.setPLINFO_READ(cursor.getString(cursor
                    .getColumnIndex("PLINFOREAD")));
            pl.setPLINFO_GONGKAI(cursor.getString(cursor
                    .getColumnIndex("PLINFOGONGKAI")));
            listRet.add(pl);
        }
        cursor.close();
        return listRet;
    }

}
