/*
 * Runs one cart operation per execution against the local cart table, chosen by the mode in
 * parms[0]. doInBackground opens a private CartTable for writing, dispatches to select,
 * replaceAll, delete, update or updateCheckStatus, and closes the table in finally whether the
 * work succeeded or threw. Every write returns an Integer count, so a write that touched zero rows
 * is still non-null and reaches the listener as success. An unknown mode, a wrong argument type or
 * a database error gives null and dataDownloadFailed.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.ShoppingCartItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's cart (CARTLIST), worked on off the UI thread. parms[0] picks the
 * work and parms[1] is the user id (Long):
 * 0 reads the user's rows (the listener gets the List<ShoppingCartItem>);
 * 1 replaces the user's rows with the List<ShoppingCartItem> parms[2];
 * 2 deletes the cart ids of the List<Long> parms[2];
 * 3 writes the ShoppingCartItem parms[2];
 * 4 sets CHECKSTATUS to parms[3] (Integer) on the cart ids of the List<Long> parms[2].
 * Writes hand the listener the number of rows written.
 */
public class ShoppingCartAsyncTask extends KKeyeAsyncTask<Object, Void, Object> {

    private static final String TAG = ShoppingCartAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... parms) {
        // A new helper for every execution, opened writable even for the read in mode 0.
        CartTable table = new CartTable();
        table.openWritable();
        try {
            // parms[0] must be an Integer. Any other type throws ClassCastException, which the
            // catch turns into null.
            int type = (Integer) parms[0];
            // Going through Number lets callers pass the user id as an Integer or a Long. For
            // example, Integer 42 becomes 42L.
            long userid = ((Number) parms[1]).longValue();
            switch (type) {
                case 0:
                    return table.select(userid);
                case 1:
                    return table.replaceAll(userid, (List<ShoppingCartItem>) parms[2]);
                case 2:
                    return table.delete(userid, (List<Long>) parms[2]);
                case 3:
                    return table.update(userid, (ShoppingCartItem) parms[2]);
                case 4:
                    return table.updateCheckStatus(userid, (List<Long>) parms[2], (Integer) parms[3]);
                // Unknown modes leave the switch and reach the null return, which the listener
                // sees as failure.
                default:
                    break;
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            // Runs after the chosen case has computed its return value, so the table is closed
            // only once its work is done.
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

    /**
     * Wraps the table constants and the db handle inherited from KKeyeDBHelper. Every method
     * expects db to be already open.
     */
    private static class CartTable extends KKeyeDBHelper {

        List<ShoppingCartItem> select(long userid) {
            List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
            // Ordered by rowid. update below changes a row in place and keeps its rowid, so an
            // edited item keeps its position in the list.
            Cursor cursor = db.query(TABLE_SHOPPINGCART_LIST, SHOPPINGCART_LIST_COLUMNS,
                    SHOPPINGCART_USERID + "=?", new String[]{String.valueOf(userid)}, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setCartid(cursor.getLong(SHOPPINGCART_CARTID_INDEX));
                    item.setUserid(cursor.getLong(SHOPPINGCART_USERID_INDEX));
                    item.setProductid(cursor.getLong(SHOPPINGCART_PRODUCTID_INDEX));
                    item.setPic(cursor.getString(SHOPPINGCART_PIC_INDEX));
                    item.setTitle(cursor.getString(SHOPPINGCART_TITLE_INDEX));
                    item.setCnt(cursor.getInt(SHOPPINGCART_CNT_INDEX));
                    item.setSkuid(cursor.getLong(SHOPPINGCART_SKUID_INDEX));
                    item.setPrice(cursor.getDouble(SHOPPINGCART_PRICE_INDEX));
                    item.setStock(cursor.getInt(SHOPPINGCART_STOCK_INDEX));
                    item.setSalestatus(cursor.getInt(SHOPPINGCART_SALESTATUS_INDEX));
                    item.setSpecs(cursor.getString(SHOPPINGCART_SPECS_INDEX));
                    item.setCheckstatus(cursor.getInt(SHOPPINGCART_CHECKSTATUS_INDEX));
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
            return list;
        }

        Integer replaceAll(long userid, List<ShoppingCartItem> items) {
            int iret = 0;
            // The delete and the inserts share one transaction. If anything throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the old rows
            // stay.
            db.beginTransaction();
            try {
                db.delete(TABLE_SHOPPINGCART_LIST, SHOPPINGCART_USERID + "=?", new String[]{String.valueOf(userid)});
                // A null list just clears the user's cart and returns 0.
                if (items != null) {
                    for (ShoppingCartItem item : items) {
                        db.insert(TABLE_SHOPPINGCART_LIST, null, values(userid, item));
                        iret++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return iret;
        }

        Integer delete(long userid, List<Long> cartIds) {
            int iret = 0;
            if (cartIds == null) {
                return iret;
            }
            // Each id gets its own delete, limited to this user. Ids that match nothing add 0. For
            // example, ids [5, 9] with only 5 stored return 1.
            for (Long cartid : cartIds) {
                iret += db.delete(TABLE_SHOPPINGCART_LIST, SHOPPINGCART_USERID + "=? and " + SHOPPINGCART_CARTID + "=?",
                        new String[]{String.valueOf(userid), String.valueOf(cartid)});
            }
            return iret;
        }

        /**
         * Updates the row in place so it keeps its place in the list; a row not stored yet is
         * added.
         */
        Integer update(long userid, ShoppingCartItem item) {
            // The match is on cart id alone, and the new values, including the user id, overwrite
            // the row that holds that id.
            int iret = db.update(TABLE_SHOPPINGCART_LIST, values(userid, item), SHOPPINGCART_CARTID + "=?",
                    new String[]{String.valueOf(item.getCartid())});
            // insert returns -1 on failure, so the count becomes 1 only when the fallback insert
            // worked. Otherwise 0 is returned, which is still a non-null result for the listener.
            if (iret == 0 && db.insert(TABLE_SHOPPINGCART_LIST, null, values(userid, item)) >= 0) {
                iret = 1;
            }
            return iret;
        }

        Integer updateCheckStatus(long userid, List<Long> cartIds, int checkstatus) {
            int iret = 0;
            if (cartIds == null) {
                return iret;
            }
            // One ContentValues is reused for every id, since only CHECKSTATUS changes.
            ContentValues cv = new ContentValues();
            cv.put(SHOPPINGCART_CHECKSTATUS, checkstatus);
            for (Long cartid : cartIds) {
                iret += db.update(TABLE_SHOPPINGCART_LIST, cv, SHOPPINGCART_USERID + "=? and " + SHOPPINGCART_CARTID + "=?",
                        new String[]{String.valueOf(userid), String.valueOf(cartid)});
            }
            return iret;
        }

        /**
         * The user id comes from the task parameter, not from the item, so rows are always filed
         * under the caller's user.
         */
        private ContentValues values(long userid, ShoppingCartItem item) {
            ContentValues cv = new ContentValues();
            cv.put(SHOPPINGCART_CARTID, item.getCartid());
            cv.put(SHOPPINGCART_USERID, userid);
            cv.put(SHOPPINGCART_PRODUCTID, item.getProductid());
            cv.put(SHOPPINGCART_PIC, item.getPic());
            cv.put(SHOPPINGCART_TITLE, item.getTitle());
            cv.put(SHOPPINGCART_CNT, item.getCnt());
            cv.put(SHOPPINGCART_SKUID, item.getSkuid());
            cv.put(SHOPPINGCART_PRICE, item.getPrice());
            cv.put(SHOPPINGCART_STOCK, item.getStock());
            cv.put(SHOPPINGCART_SALESTATUS, item.getSalestatus());
            cv.put(SHOPPINGCART_SPECS, item.getSpecs());
            cv.put(SHOPPINGCART_CHECKSTATUS, item.getCheckstatus());
            return cv;
        }
    }
}
