package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.PriMsgHomeListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.List;

/**
 * Reads conversation rows off the UI thread. execute(0, showid, fid) hands the listener the
 * List<PriMsgHomeListItem> of that show and partner.
 */
public class PriMsgHomeDBAsyncTask extends KKeyeAsyncTask<Long, Void, List<PriMsgHomeListItem>> {

    private static final String TAG = PriMsgHomeDBAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected List<PriMsgHomeListItem> doInBackground(Long... parms) {
        try {
            if (parms[0].intValue() == 0) {
                return PriMsgDBHelper.getInstance().getPriMsgHomeList(parms[1].toString(), parms[2].toString());
            }
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<PriMsgHomeListItem> result) {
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
