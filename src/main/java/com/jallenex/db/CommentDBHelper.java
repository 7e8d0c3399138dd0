/*
 * Unlike the table helpers, this class is neither synchronized nor holding a connection: each call
 * builds its own CommentTableDBHelper, so parallel calls use separate helper objects. Each method
 * opens within its own call and closes in finally, even when the operation throws.
 */
package com.jallenex.db;

import com.jallenex.struct.CommentItem;

import java.util.List;

/**
 * Singleton facade over CommentTableDBHelper. Every method opens a fresh table helper, runs one
 * operation and closes it.
 */
public class CommentDBHelper {

    private static CommentDBHelper instance = null;

    public synchronized static CommentDBHelper getInstance() {
        if (instance == null) {
            instance = new CommentDBHelper();
        }
        return instance;
    }

    private CommentDBHelper() {
    }

    /**
     * A page of up to 10 comments from offset num, newest first; null when there are none.
     */
    public List<CommentItem> getItemList(int num) {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openReadable();
        try {
            // num is a row offset, not a page number, so 0, 10 and 20 read the first three pages.
            return tmpdb.select(num);
        } finally {
            tmpdb.close();
        }
    }

    /**
     * Comments whose PLINFOID is above maxplid, newest first; null when there are none.
     */
    public List<CommentItem> getNewItemList(String maxplid) {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openReadable();
        try {
            return tmpdb.selectNewMsg(maxplid);
        } finally {
            tmpdb.close();
        }
    }

    /**
     * Stores one message (a comment or a like on a show) under its thread, the one of the same
     * show and PLFID, which is made when there is none yet.
     */
    public void addItem(CommentItem pl) {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openWritable();
        try {
            // Looks up the thread for this show and PLFID; 0 means none exists yet.
            long plid = tmpdb.SelectPLid(pl.getPL_SHOWID(), pl.getPL_FID());
            if (plid == 0) {
                // The new thread's row id becomes its plid, so the next message for the same show
                // and PLFID finds this thread instead of making another.
                plid = tmpdb.insert(pl);
            }
            // Also set on the caller's object, so after the call pl carries the thread id it was
            // stored under.
            pl.setPLINFO_PLID(String.valueOf(plid));
            // Every message becomes one info row, even the first one, which also made the thread.
            tmpdb.insertInfo(pl);
        } finally {
            tmpdb.close();
        }
    }

    public void deleteItem(String plinfoid, String plid, String showID) {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openWritable();
        try {
            tmpdb.delete(plinfoid, plid, showID);
        } finally {
            tmpdb.close();
        }
    }

    public void updateRead(String showid) {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openWritable();
        try {
            tmpdb.UpdateRead(showid);
        } finally {
            tmpdb.close();
        }
    }

    public void updateAllRead() {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openWritable();
        try {
            tmpdb.UpdateAllRead();
        } finally {
            tmpdb.close();
        }
    }

    public void deleteAll() {
        CommentTableDBHelper tmpdb = new CommentTableDBHelper();
        tmpdb.openWritable();
        try {
            tmpdb.deleteAll();
        } finally {
            tmpdb.close();
        }
    }
}
