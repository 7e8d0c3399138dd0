/*
 * Only type 0 is handled; any other type, a missing parms[0] or null parms ends in null and the
 * listener's failure callback.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.utils.LogDebugUtil;

import java.util.List;

/**
 * Reads the stored tag texts off the UI thread (parms[0] 0) and hands the List<String> to the
 * listener.
 */
public class BiaoQianAsyncTask extends KKeyeAsyncTask<Integer, Void, List<String>> {

    private static final String TAG = BiaoQianAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected List<String> doInBackground(Integer... parms) {
        try {
            if (parms[0].intValue() == 0) {
                // GetBQList never returns null, so an empty tag table still counts as success with
                // an empty list.
                return BiaoQianDBHelper.getInstance().GetBQList();
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        if (dataDownloadListener != null) {
            // null comes only from an unknown type or an exception.
            if (result != null) {
                dataDownloadListener.dataDownloadedSuccessfully(result);
            } else {
                dataDownloadListener.dataDownloadFailed();
            }
        }
    }

    public interface DataDownloadListener {
        /**
         * data is the List<String> of tag texts, newest first.
         */
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
