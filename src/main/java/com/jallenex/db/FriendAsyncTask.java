/*
 * Runs friend-list database work off the main thread, either writing a batch of AddBookListItem
 * changes through FriendDBHelper or running one of its three search overloads. The overload is
 * chosen by how many arguments execute receives. The result is passed to the optional
 * DataDownloadListener on the main thread in onPostExecute.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendAsyncTask extends KKeyeAsyncTask<Object, Void, Object> {

    private static final String TAG = FriendAsyncTask.class.getSimpleName();
    /**
     * Optional; when it is not set, results are still computed but discarded.
     */
    DataDownloadListener dataDownloadListener;

    public FriendAsyncTask() {
    }

    public void setDataDownloadListener(
            DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected Object doInBackground(Object... parms) {
        List<AddBookListItem> list = new ArrayList<AddBookListItem>();
        try {
            // Arguments are positional: [type, keyword] searches, [type, keyword, count] adds a
            // limit, and [type, keyword, skip, count] adds an offset. Type 10 instead expects [10,
            // list] and updates rows. Fewer than two arguments return an empty list.
            if (parms != null && parms.length > 1) {
                int type = (Integer) parms[0];
                if (type == 10) {
                    List<AddBookListItem> itemList = (List<AddBookListItem>) parms[1];
                    if (itemList != null && itemList.size() > 0)
                        FriendDBHelper.getInstance().updateItemList(itemList);
                    // The update path returns the empty list, so a listener sees success with no
                    // data.
                    return list;
                }
                String keyword = (String) parms[1];
                if (parms.length > 3) {
                    int skip = (Integer) parms[2];
                    int count = (Integer) parms[3];
                    list = FriendDBHelper.getInstance().search(type, keyword,
                            skip, count);
                } else if (parms.length > 2) {
                    int count = (Integer) parms[2];
                    list = FriendDBHelper.getInstance().search(type, keyword,
                            count);
                } else {
                    list = FriendDBHelper.getInstance().search(type, keyword);
                }
            }

        } catch (Exception e) {
            // A failed cast or query is only logged. The returned list is whatever was assigned
            // before the failure, which is the initial empty list if the search never completed.
            LogDebugUtil.e(TAG, e.getMessage());
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dataDownloadListener != null) {
            // The failure callback fires only when result is null, which here can happen only if a
            // FriendDBHelper search returns null.
            if (result != null) {
                dataDownloadListener.dataDownloadedSuccessfully(result);
            } else {
                dataDownloadListener.dataDownloadFailed();
            }
        }
    }

    public interface DataDownloadListener {
        public void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
