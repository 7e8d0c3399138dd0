/*
 * Loads the stored messages of the conversation described by the OpenPriMsg first parameter,
 * through PriMsgDBHelper.getPriMsgList, and hands them to an optional listener. A null return or
 * any exception reaches the listener as dataDownloadFailed. An empty list is reported as success.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.List;

/**
 * Reads the stored messages of the conversation parms[0] off the UI thread and hands the
 * List<PriMsgListItem> (oldest first) to the listener.
 */
public class PriMsgIMDBAsyncTask extends KKeyeAsyncTask<OpenPriMsg, Void, List<PriMsgListItem>> {

    private static final String TAG = PriMsgIMDBAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected List<PriMsgListItem> doInBackground(OpenPriMsg... parms) {
        try {
            // Only parms[0] is read. Calling execute with no argument throws inside the try and
            // ends as failure.
            return PriMsgDBHelper.getInstance().getPriMsgList(parms[0]);
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<PriMsgListItem> result) {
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
