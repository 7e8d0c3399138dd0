/*
 * Stores private messages and keeps a per-conversation summary in step with them. addPriMsgItem
 * inserts a message and calls updateHome in the same transaction, so the message row and its
 * conversation row change together or not at all. getPriMsgList returns one conversation's
 * messages. getPriMsgHomeList joins each conversation row with its newest stored message.
 * Direction is decided by comparing the sender with the user id in KKeyeKeyConfig, so that id must
 * be stored before messages are added or listed.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgHomeListItem;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the private message tables. PRIVATEMESSAGE holds every message (PRODUCTID is the
 * show, FOWNERID the sender, TOID the receiver, PMSGDATE the time in ms, FIMGURL the show picture).
 * PRIVATEMESAGEHOME holds one row per conversation, that is per show and partner (FOWNERID):
 * the last message and its time, the unread count, the pokes (ISLEFTTT: the user poked,
 * ISRIGHTTT: the partner poked, "1" when set), ISGONGKAI ("1" when both are shown to each other),
 * FOWNERTYPE the show type and TYPE the public flag. Each method opens the database, does its work
 * and closes it again.
 */
public class PriMsgDBHelper extends KKeyeDBHelper {
    private static final String TAG = PriMsgDBHelper.class.getSimpleName();
    /**
     * Finds a conversation row by show id and partner id; the arguments must come in that order.
     */
    private static final String HOME_WHERE = PRIVATE_MESSAGE_HOME_SHOWID + "=? and " + PRIVATE_MESSAGE_HOME_FOWNERID + "=?";

    private static PriMsgDBHelper instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static PriMsgDBHelper getInstance() {
        if (instance == null) {
            instance = new PriMsgDBHelper();
        }
        return instance;
    }

    private PriMsgDBHelper() {
    }

    /**
     * Stores a message sent or received and brings its conversation row up to date. A message id
     * that is already stored is left alone. Returns the row id, or -1 when nothing was stored.
     */
    public synchronized long addPriMsgItem(PriMsgListItem item) {
        long iret = -1;
        // A null item returns -1 without opening the database.
        if (item == null) {
            return iret;
        }
        // A missing user id reads as "", so unless the sender id is also empty, every message
        // counts as incoming.
        String myId = KKeyeKeyConfig.getInstance().getString("userid", "");
        // Example: user "7" sends to "9", so incoming is false and the partner is "9". A reply
        // from "9" gives incoming true and partner "9", so both messages update the same
        // conversation row.
        boolean incoming = !myId.equals(item.getFromID());
        String partner = incoming ? item.getFromID() : item.getToID();
        openWritable();
        try {
            db.beginTransaction();
            try {
                // The check runs inside the transaction of a synchronized method, so the same id
                // cannot be inserted twice. For a duplicate, -1 is returned and updateHome is
                // skipped, so a message delivered again does not raise the unread count again.
                Cursor c = db.query(TABLE_PRIVATE_MESSAGE, new String[]{PRIVATE_MESSAGE_PRIMESSID},
                        PRIVATE_MESSAGE_PRIMESSID + "=?", new String[]{item.getPriMsgID()}, null, null, null);
                boolean exists = c.moveToFirst();
                c.close();
                if (!exists) {
                    ContentValues cv = new ContentValues();
                    cv.put(PRIVATE_MESSAGE_PRIMESSID, item.getPriMsgID());
                    cv.put(PRIVATE_MESSAGE_SHOWID, item.getShowID());
                    cv.put(PRIVATE_MESSAGE_FROMID, item.getFromID());
                    cv.put(PRIVATE_MESSAGE_MSGINFO, item.getMsgInfo());
                    cv.put(PRIVATE_MESSAGE_TOID, item.getToID());
                    cv.put(PRIVATE_MESSAGE_MSGTYPE, item.getMsgType());
                    cv.put(PRIVATE_MESSAGE_SENDSTATS, item.getSendstats());
                    cv.put(PRIVATE_MESSAGE_PMSGDATE, item.getMsgData());
                    cv.put(PRIVATE_MESSAGE_FIMGURL, item.HomeImgUrl);
                    iret = db.insert(TABLE_PRIVATE_MESSAGE, null, cv);
                    // updateHome uses the same open db inside this transaction; if it throws, the
                    // message insert is rolled back too.
                    updateHome(item, partner, incoming);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Reset so that a rolled-back insert does not report its row id.
            iret = -1;
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * Inserts or updates the conversation row for the show and partner. It must run inside
     * addPriMsgItem's open database and transaction. It reads the stored unread count first
     * because the new count is derived from it.
     */
    private void updateHome(PriMsgListItem item, String partner, boolean incoming) {
        String[] args = new String[]{item.getShowID(), partner};
        int unread = 0;
        boolean exists = false;
        Cursor c = db.query(TABLE_PRIVATE_MESSAGE_HOME, new String[]{PRIVATE_MESSAGE_HOME_NOREADMSGNUM},
                HOME_WHERE, args, null, null, null);
        if (c.moveToFirst()) {
            exists = true;
            unread = StringUtils.StringToInt(c.getString(0));
        }
        c.close();

        ContentValues cv = new ContentValues();
        cv.put(PRIVATE_MESSAGE_HOME_MSGLASTINFO, item.getMsgInfo());
        cv.put(PRIVATE_MESSAGE_HOME_MSGLASTDATA, item.getMsgData());
        // The picture is written only when non-empty, so a message without one keeps the stored
        // picture.
        if (StringUtils.isNotEmpty(item.HomeImgUrl)) {
            cv.put(PRIVATE_MESSAGE_HOME_IMGURL, item.HomeImgUrl);
        }
        cv.put(PRIVATE_MESSAGE_HOME_FOWNERTYPE, item.SunType);
        if (incoming) {
            // Only incoming messages raise the count, for example from 2 to 3; an outgoing message
            // leaves the count as it is.
            cv.put(PRIVATE_MESSAGE_HOME_NOREADMSGNUM, unread + 1);
        }
        // The public flag and ISGONGKAI are only ever set here, never cleared: a 0 from a later
        // message leaves the stored value.
        if (item.getIspublic() > 0) {
            cv.put(PRIVATE_MESSAGE_HOME_TYPE, item.getIspublic());
        }
        // A message of type 3 also marks the conversation as public to both.
        if (item.getIsgongkai() > 0 || item.getMsgType() == 3) {
            cv.put(PRIVATE_MESSAGE_HOME_ISGONGKAI, "1");
        }
        // A type 2 message is a poke. It marks the side that sent it, and only the partner's poke
        // also records its time.
        if (item.getMsgType() == 2) {
            if (incoming) {
                cv.put(PRIVATE_MESSAGE_HOME_ISRIGHTTT, "1");
                cv.put(PRIVATE_MESSAGE_HOME_ISRIGHTTTIMET, item.getMsgData());
            } else {
                cv.put(PRIVATE_MESSAGE_HOME_ISLEFTTT, "1");
            }
        }
        // The key columns are written only when the row is created, never on update.
        if (exists) {
            db.update(TABLE_PRIVATE_MESSAGE_HOME, cv, HOME_WHERE, args);
        } else {
            cv.put(PRIVATE_MESSAGE_HOME_SHOWID, item.getShowID());
            cv.put(PRIVATE_MESSAGE_HOME_FOWNERID, partner);
            // A conversation the user starts begins with 0 unread; one the partner starts already
            // has 1 from above.
            if (!incoming) {
                cv.put(PRIVATE_MESSAGE_HOME_NOREADMSGNUM, 0);
            }
            db.insert(TABLE_PRIVATE_MESSAGE_HOME, null, cv);
        }
    }

    /**
     * Writes the send state (and the text, which becomes the picture url once a picture is
     * uploaded) of a stored message.
     */
    public synchronized int updatePriMsgSendstats(PriMsgListItem item) {
        int iret = 0;
        openWritable();
        try {
            ContentValues cv = new ContentValues();
            cv.put(PRIVATE_MESSAGE_SENDSTATS, item.getSendstats());
            cv.put(PRIVATE_MESSAGE_MSGINFO, item.getMsgInfo());
            // The match is by message id. The last-message text of the conversation row is not
            // changed here.
            iret = db.update(TABLE_PRIVATE_MESSAGE, cv, PRIVATE_MESSAGE_PRIMESSID + "=?",
                    new String[]{item.getPriMsgID()});
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * Removes one message by id and returns the number of rows removed. The conversation row keeps
     * its last-message text and unread count.
     */
    public synchronized int delPriMsgItem(PriMsgListItem item) {
        int iret = 0;
        openWritable();
        try {
            iret = db.delete(TABLE_PRIVATE_MESSAGE, PRIVATE_MESSAGE_PRIMESSID + "=?",
                    new String[]{item.getPriMsgID()});
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * Empties both message tables.
     */
    public synchronized void deleteAll() {
        openWritable();
        try {
            // A null where clause removes every row, whatever the user id.
            db.delete(TABLE_PRIVATE_MESSAGE, null, null);
            db.delete(TABLE_PRIVATE_MESSAGE_HOME, null, null);
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Sets the unread count of the conversation and its partner-poked mark (ISRIGHTTT).
     */
    public synchronized int UpdatePrimsgHome(String showid, String fid, int noReadNum, String isRightTT) {
        // isRightTT is stored as given, and "1" is the set value. Returns 0 when no conversation
        // row exists; no row is created.
        int iret = 0;
        openWritable();
        try {
            ContentValues cv = new ContentValues();
            cv.put(PRIVATE_MESSAGE_HOME_NOREADMSGNUM, noReadNum);
            cv.put(PRIVATE_MESSAGE_HOME_ISRIGHTTT, isRightTT);
            iret = db.update(TABLE_PRIVATE_MESSAGE_HOME, cv, HOME_WHERE, new String[]{showid, fid});
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * 1 when the conversation is public to both (ISGONGKAI), else 0.
     */
    public synchronized long getPriMsgGongKaiStatus(String showid, String fid) {
        // Stays 0 when the conversation has no row.
        long iret = 0;
        Cursor cursor = null;
        openReadable();
        try {
            cursor = db.query(TABLE_PRIVATE_MESSAGE_HOME, new String[]{PRIVATE_MESSAGE_HOME_ISGONGKAI},
                    HOME_WHERE, new String[]{showid, fid}, null, null, null);
            if (cursor.moveToFirst()) {
                // Any stored value that parses above 0 counts as public.
                iret = StringUtils.StringToInt(cursor.getString(0)) > 0 ? 1 : 0;
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return iret;
    }

    /**
     * Marks the conversation public to both and returns 0 when no row exists. The numeric ids are
     * turned into text with String.valueOf, so they match only ids stored in that decimal form.
     */
    public synchronized int updateHomeGongKai(long showid, long fid) {
        int iret = 0;
        openWritable();
        try {
            ContentValues cv = new ContentValues();
            cv.put(PRIVATE_MESSAGE_HOME_ISGONGKAI, "1");
            iret = db.update(TABLE_PRIVATE_MESSAGE_HOME, cv, HOME_WHERE,
                    new String[]{String.valueOf(showid), String.valueOf(fid)});
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            close();
        }
        return iret;
    }

    /**
     * The messages of the conversation, oldest first. The show and public flags come from the
     * conversation the screen was opened with. Never null.
     */
    public synchronized List<PriMsgListItem> getPriMsgList(OpenPriMsg pm) {
        List<PriMsgListItem> list = new ArrayList<PriMsgListItem>();
        Cursor cursor = null;
        openReadable();
        try {
            // Matching the partner as either sender or receiver gathers both sides of the
            // conversation.
            cursor = db.query(TABLE_PRIVATE_MESSAGE, PRIVATE_MESSAGE_COLUMNS,
                    PRIVATE_MESSAGE_SHOWID + "=? and (" + PRIVATE_MESSAGE_FROMID + "=? or " + PRIVATE_MESSAGE_TOID + "=?)",
                    new String[]{pm.getShowid(), pm.getFid(), pm.getFid()}, null, null,
                    "CAST(" + PRIVATE_MESSAGE_PMSGDATE + " AS INTEGER)");
            while (cursor.moveToNext()) {
                PriMsgListItem item = new PriMsgListItem();
                item.setPriMsgID(cursor.getString(PRIVATE_MESSAGE_PRIMESSID_INDEX));
                item.setShowID(cursor.getString(PRIVATE_MESSAGE_SHOWID_INDEX));
                item.setFromID(cursor.getString(PRIVATE_MESSAGE_FROMID_INDEX));
                item.setMsgInfo(cursor.getString(PRIVATE_MESSAGE_MSGINFO_INDEX));
                item.setToID(cursor.getString(PRIVATE_MESSAGE_TOID_INDEX));
                item.setMsgType(cursor.getLong(PRIVATE_MESSAGE_MSGTYPE_INDEX));
                item.setSendstats(cursor.getInt(PRIVATE_MESSAGE_SENDSTATS_INDEX));
                item.setMsgData(cursor.getLong(PRIVATE_MESSAGE_PMSGDATE_INDEX));
                item.setHomeImgUrl(cursor.getString(PRIVATE_MESSAGE_FIMGURL_INDEX));
                // These flags come from pm, not from the stored message row.
                item.setSunType(pm.getSunType());
                item.setIsgongkai(pm.getIsgongkai());
                item.setIspublic(pm.getIspublic());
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

    /**
     * One item per conversation, the one whose last message is newest first: its last message,
     * with the show picture, show type and flags of the conversation. Never null.
     */
    public synchronized List<PriMsgListItem> getPriMsgHomeList() {
        List<PriMsgListItem> list = new ArrayList<PriMsgListItem>();
        // Used as the receiver when a conversation has no stored message.
        String myId = KKeyeKeyConfig.getInstance().getString("userid", "");
        Cursor cursor = null;
        openReadable();
        try {
            // Sorted by the time of the last message, so the most recent conversation comes first.
            // Each row triggers one more query below.
            cursor = db.query(TABLE_PRIVATE_MESSAGE_HOME, PRIVATE_MESSAGE_HOME_COLUMNS, null, null, null, null,
                    "CAST(" + PRIVATE_MESSAGE_HOME_MSGLASTDATA + " AS INTEGER) desc");
            while (cursor.moveToNext()) {
                String showid = cursor.getString(PRIVATE_MESSAGE_HOME_SHOWID_INDEX);
                String fid = cursor.getString(PRIVATE_MESSAGE_HOME_FOWNERID_INDEX);
                PriMsgListItem item = new PriMsgListItem();
                // Without stored messages the conversation row alone describes the last one.
                item.setShowID(showid);
                item.setFromID(fid);
                item.setToID(myId);
                item.setMsgInfo(cursor.getString(PRIVATE_MESSAGE_HOME_MSGLASTINFO_INDEX));
                item.setMsgData(cursor.getLong(PRIVATE_MESSAGE_HOME_MSGLASTDATA_INDEX));
                // The descending time order with limit "1" fetches only the newest stored message
                // of this conversation.
                Cursor last = db.query(TABLE_PRIVATE_MESSAGE, PRIVATE_MESSAGE_COLUMNS,
                        PRIVATE_MESSAGE_SHOWID + "=? and (" + PRIVATE_MESSAGE_FROMID + "=? or " + PRIVATE_MESSAGE_TOID + "=?)",
                        new String[]{showid, fid, fid}, null, null,
                        "CAST(" + PRIVATE_MESSAGE_PMSGDATE + " AS INTEGER) desc", "1");
                // When such a message exists, its fields replace the ones taken from the
                // conversation row.
                if (last.moveToFirst()) {
                    item.setPriMsgID(last.getString(PRIVATE_MESSAGE_PRIMESSID_INDEX));
                    item.setFromID(last.getString(PRIVATE_MESSAGE_FROMID_INDEX));
                    item.setToID(last.getString(PRIVATE_MESSAGE_TOID_INDEX));
                    item.setMsgInfo(last.getString(PRIVATE_MESSAGE_MSGINFO_INDEX));
                    item.setMsgType(last.getLong(PRIVATE_MESSAGE_MSGTYPE_INDEX));
                    item.setSendstats(last.getInt(PRIVATE_MESSAGE_SENDSTATS_INDEX));
                    item.setMsgData(last.getLong(PRIVATE_MESSAGE_PMSGDATE_INDEX));
                }
                // The inner cursor is closed on every row so no cursors pile up across the loop.
                last.close();
                // The picture, show type and flags always come from the conversation row, whether
                // or not a message was found.
                item.setHomeImgUrl(cursor.getString(PRIVATE_MESSAGE_HOME_IMGURL_INDEX));
                item.setSunType(cursor.getLong(PRIVATE_MESSAGE_HOME_FOWNERTYPE_INDEX));
                item.setIspublic(cursor.getLong(PRIVATE_MESSAGE_HOME_TYPE_INDEX));
                // ISGONGKAI is reduced to 0 or 1, the same way as in getPriMsgGongKaiStatus.
                item.setIsgongkai(StringUtils.StringToInt(cursor.getString(PRIVATE_MESSAGE_HOME_ISGONGKAI_INDEX)) > 0 ? 1 : 0);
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

    /**
     * The conversation rows of the show and partner. Never null.
     */
    public synchronized List<PriMsgHomeListItem> getPriMsgHomeList(String showid, String fid) {
        List<PriMsgHomeListItem> list = new ArrayList<PriMsgHomeListItem>();
        Cursor cursor = null;
        openReadable();
        try {
            // addPriMsgItem creates at most one row per show and partner, so this list normally
            // holds zero or one item.
            cursor = db.query(TABLE_PRIVATE_MESSAGE_HOME, PRIVATE_MESSAGE_HOME_COLUMNS, HOME_WHERE,
                    new String[]{showid, fid}, null, null, null);
            while (cursor.moveToNext()) {
                PriMsgHomeListItem item = new PriMsgHomeListItem();
                item.ShowID = cursor.getString(PRIVATE_MESSAGE_HOME_SHOWID_INDEX);
                item.FOnwerID = cursor.getString(PRIVATE_MESSAGE_HOME_FOWNERID_INDEX);
                item.Ispublic = cursor.getLong(PRIVATE_MESSAGE_HOME_TYPE_INDEX);
                // The user may poke until the user has poked once.
                item.Tong = "1".equals(cursor.getString(PRIVATE_MESSAGE_HOME_ISLEFTTT_INDEX)) ? 0 : 1;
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
