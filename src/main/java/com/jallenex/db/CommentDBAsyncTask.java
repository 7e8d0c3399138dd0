/*
 * Each call runs exactly one CommentDBHelper operation. A read returns its list or null, while a
 * write returns the type string so the listener still sees success. A read that finds no comments
 * therefore reaches dataDownloadFailed, the same as an exception.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;

/**
 * Runs comment table work off the UI thread. parms[0] picks it:
 * "0" reads the page of 10 from offset parms[1]; "4" reads the comments newer than id parms[1];
 * "1" deletes comment parms[1] of thread parms[2] on show parms[3]; "2" marks the show parms[1]
 * read; "3" marks every comment read. Reads hand the list (null when empty) to the listener.
 */
public class CommentDBAsyncTask extends KKeyeAsyncTask<String, Void, Object> {

    private static final String TAG = CommentDBAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected Object doInBackground(String... parms) {
        try {
            CommentDBHelper db = CommentDBHelper.getInstance();
            String type = parms[0];
            if ("0".equals(type)) {
                // parms[1] is the offset as text; for example, "20" reads the third page of 10.
                return db.getItemList(StringUtils.StringToInt(parms[1]));
            } else if ("4".equals(type)) {
                return db.getNewItemList(parms[1]);
            } else if ("1".equals(type)) {
                db.deleteItem(parms[1], parms[2], parms[3]);
                // Returning the type string, never null, makes a finished write look like success
                // to the listener.
                return type;
            } else if ("2".equals(type)) {
                db.updateRead(parms[1]);
                return type;
            } else if ("3".equals(type)) {
                db.updateAllRead();
                return type;
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        // Unknown types, a too-short parms array and exceptions all end here.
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
        /**
         * data is a List<CommentItem> for reads and the type string for writes.
         */
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
