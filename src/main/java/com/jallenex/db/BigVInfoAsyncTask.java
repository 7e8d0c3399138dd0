/*
 * doInBackground opens one private table helper, dispatches on parms[0] and closes the helper in
 * finally, so both operations share one open and one close. The listener gets the new row id for
 * an insert and the list for a select. An insert that returns -1 still counts as success, while an
 * unknown type or an exception reports failure.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.BigVInfoItem;
import com.jallenex.struct.ShopBigVItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in BIGVINFO which sharer (VUSERID) brought the user to a shop, off the UI thread.
 * execute(0, BigVInfoItem) stores the item (one row per user and shop, a later sharer replaces an
 * earlier one). execute(1, List<Long> shopIds) hands the listener the List<ShopBigVItem> stored
 * for the signed-in user and those shops.
 */
public class BigVInfoAsyncTask extends KKeyeAsyncTask<Object, Void, Object> {

    private static final String TAG = BigVInfoAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... parms) {
        BigVTable table = new BigVTable();
        // Opened before the try; the finally closes it whichever branch runs.
        table.openWritable();
        try {
            // Unboxing throws if parms[0] is not an Integer, and the catch turns that into a
            // failure report.
            int type = (Integer) parms[0];
            if (type == 0) {
                return table.insert((BigVInfoItem) parms[1]);
            } else if (type == 1) {
                String userid = KKeyeKeyConfig.getInstance().getString("userid", "");
                // The shop id list is an unchecked cast; a null list gives an empty result, which
                // still counts as success.
                return table.select(userid, (List<Long>) parms[1]);
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            table.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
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

    private static class BigVTable extends KKeyeDBHelper {

        Long insert(BigVInfoItem item) {
            ContentValues cv = new ContentValues();
            cv.put(BIGVINFO_USERID, item.userid);
            cv.put(BIGVINFO_VUSERID, item.vuserid);
            cv.put(BIGVINFO_SHOPID, item.shopid);
            // Returns the row id, or -1 when SQLite rejects the row; either value is non-null, so
            // the listener is told of success.
            return db.insert(TABLE_BIGVINFO_LIST, null, cv);
        }

        List<ShopBigVItem> select(String userid, List<Long> shopIds) {
            List<ShopBigVItem> list = new ArrayList<ShopBigVItem>();
            if (shopIds == null) {
                return list;
            }
            for (Long shopid : shopIds) {
                // One query per shop id, so n shops run n queries, each reading at most its first
                // row.
                Cursor cursor = db.query(TABLE_BIGVINFO_LIST, new String[]{BIGVINFO_SHOPID, BIGVINFO_VUSERID},
                        BIGVINFO_USERID + "=? and " + BIGVINFO_SHOPID + "=?",
                        new String[]{userid, String.valueOf(shopid)}, null, null, null);
                try {
                    // Shops with no stored sharer are left out, so the result can be shorter than
                    // shopIds; where several rows match, only the first is used.
                    if (cursor.moveToFirst()) {
                        ShopBigVItem item = new ShopBigVItem();
                        item.shopid = cursor.getString(0);
                        item.vuserid = cursor.getString(1);
                        list.add(item);
                    }
                } finally {
                    // Closed in finally so an exception while reading does not leave the cursor
                    // open across later iterations.
                    cursor.close();
                }
            }
            return list;
        }
    }
}
