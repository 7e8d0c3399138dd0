/*
 * Loads the stored payment methods on a background thread and hands them to the listener on the UI
 * thread. The user id is read from KKeyeKeyConfig inside doInBackground, and the list read is the
 * one PayInfoDBHelper.insertList stored under that id. When no user id is stored it falls back to
 * -1, which matches only rows stored under -1. An empty list and any exception both end in
 * dataDownloadFailed.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.PayMentItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;

import java.util.List;

/**
 * Reads the payment methods stored for the signed-in user off the UI thread. The listener gets the
 * List<PayMentItem>, or dataDownloadFailed when none are stored.
 */
public class PayInfoDBAsyncTask extends KKeyeAsyncTask<String, Void, List<PayMentItem>> {

    private static final String TAG = PayInfoDBAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected List<PayMentItem> doInBackground(String... parms) {
        try {
            // The same user id PayMentActivity stores the list under.
            long userid = KKeyeKeyConfig.getInstance().getLong("userid", -1);
            List<PayMentItem> list = PayInfoDBHelper.getInstance().getItemList(userid);
            // getItemList never returns null, so an empty list becomes null here to signal
            // failure.
            if (list.size() > 0) {
                return list;
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<PayMentItem> result) {
        // Without a listener the result is dropped.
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
}
