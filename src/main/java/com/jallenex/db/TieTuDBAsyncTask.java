/*
 * Loads sticker entries for one level and parent group on a private TieTuTable helper, which is
 * opened readable and closed in finally. The matching rows are mapped into TietuItem objects and
 * returned. A mode other than "0" or any exception gives null, which onPostExecute reports as
 * dataDownloadFailed. An empty list counts as success.
 */
package com.jallenex.db;

import android.database.Cursor;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.TietuItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads stickers from TIETUCLASS off the UI thread. execute("0", level, fid) hands the listener
 * the List<TietuItem> of that level under group fid, in stored order.
 */
public class TieTuDBAsyncTask extends KKeyeAsyncTask<String, Void, List<TietuItem>> {

    private static final String TAG = TieTuDBAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected List<TietuItem> doInBackground(String... parms) {
        TieTuTable table = new TieTuTable();
        table.openReadable();
        try {
            // The mode is compared as a string, so "0" must be passed exactly. A null first
            // parameter fails the test without throwing.
            if ("0".equals(parms[0])) {
                return table.select(parms[1], parms[2]);
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            table.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<TietuItem> result) {
        if (dataDownloadListener != null) {
            if (result != null) {
                dataDownloadListener.dataDownloadedSuccessfully(result);
            } else {
                dataDownloadListener.dataDownloadFailed();
            }
        }
    }

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }

    private static class TieTuTable extends KKeyeDBHelper {

        List<TietuItem> select(String level, String fid) {
            List<TietuItem> list = new ArrayList<TietuItem>();
            // Both the level and the group filter must match. Ordering by TIE_ID keeps the order
            // the same between calls.
            Cursor cursor = db.query(TABLE_TIETUCLASS, TIETUCLASS_COLUMNS,
                    TIE_LEVELS + "=? and " + TIE_FID + "=?", new String[]{level, fid}, null, null, TIE_ID);
            try {
                while (cursor.moveToNext()) {
                    TietuItem item = new TietuItem();
                    // IDREAL, FPATH and NAME are public fields assigned directly. FID and LEVELS
                    // go through setters and are read back as ints, although they were passed to
                    // the query as strings.
                    item.IDREAL = cursor.getLong(TIE_IDREAL_INDEX);
                    item.FPATH = cursor.getString(TIE_FPATH_INDEX);
                    item.setFID(cursor.getInt(TIE_FID_INDEX));
                    item.setLEVELS(cursor.getInt(TIE_LEVELS_INDEX));
                    item.NAME = cursor.getString(TIE_NAME_INDEX);
                    list.add(item);
                }
            } finally {
                // Closing in finally releases the cursor even when a column read throws. That
                // exception then reaches the catch in doInBackground.
                cursor.close();
            }
            return list;
        }
    }
}
