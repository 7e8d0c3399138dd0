/*
 * Looks up a single conversation through PriMsgDBHelper.getPriMsgHomeList and hands its row to an
 * optional listener. doInBackground keeps only the first row of the returned list. An empty list,
 * a mode other than "1" or any exception all give null, which onPostExecute reports as
 * dataDownloadFailed.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.PriMsgHomeListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.List;

/**
 * Reads the state of one conversation off the UI thread. execute("1", showid, fid) hands the
 * listener its PriMsgHomeListItem (whether the user may still poke, and the public flag), or
 * reports dataDownloadFailed when the conversation is not stored.
 */
public class PriMsgHomeStateTask extends KKeyeAsyncTask<String, Void, PriMsgHomeListItem> {

    private static final String TAG = PriMsgHomeStateTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected PriMsgHomeListItem doInBackground(String... parms) {
        try {
            // The constant is compared against parms[0], so a null mode fails the test instead of
            // throwing.
            if ("1".equals(parms[0])) {
                List<PriMsgHomeListItem> list = PriMsgDBHelper.getInstance().getPriMsgHomeList(parms[1], parms[2]);
                // Rows after the first are ignored. A null list throws here and is caught below,
                // so it also ends as failure.
                if (list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(PriMsgHomeListItem result) {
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
