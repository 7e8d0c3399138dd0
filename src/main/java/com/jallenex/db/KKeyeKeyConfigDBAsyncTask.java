/*
 * Moves a config request off the calling thread. doInBackground picks one KKeyeKyeConfigDBHelper
 * call by inputType, and onPostExecute reports to the listener. The helper opens and closes the
 * database on each call, so the task needs no setup, but the listener must be set before the task
 * finishes or the outcome is dropped.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.KKeyeConfigItem;
import com.jallenex.utils.LogDebugUtil;

/**
 * Runs config table work off the UI thread. The first parameter is the request; its inputType
 * picks the work and its result is set to the number of rows read or written:
 * 0 reads every row into itemlist, 2 writes the item's value, 3 inserts the item,
 * 5 inserts every entry of itemlist. The request itself is handed to the listener.
 */
public class KKeyeKeyConfigDBAsyncTask extends KKeyeAsyncTask<KKeyeConfigItem, Void, Object> {

	private static final String TAG = KKeyeKeyConfigDBAsyncTask.class.getSimpleName();
	DataDownloadListener dataDownloadListener;

	public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
		this.dataDownloadListener = dataDownloadListener;
	}

	@Override
	protected Object doInBackground(KKeyeConfigItem... parms) {
		// A missing request returns null, which reaches the listener as dataDownloadFailed.
		if (parms == null || parms.length == 0 || parms[0] == null) {
			return null;
		}
		KKeyeConfigItem item = parms[0];
		try {
			KKeyeKyeConfigDBHelper db = KKeyeKyeConfigDBHelper.getInstance();
			switch (item.inputType) {
			case 0:
				item.itemlist = db.selectAll();
				// An empty table still counts as success, with result 0.
				item.result = item.itemlist.size();
				break;
			case 2:
				item.result = db.update(item);
				break;
			case 3:
				// The row id from insert is turned into 1 or 0, so result is a count like in the
				// other cases.
				item.result = db.insert(item) >= 0 ? 1 : 0;
				break;
			case 5:
				item.result = db.insertList(item.itemlist);
				break;
			// An unknown inputType still succeeds, with result 0.
			default:
				item.result = 0;
				break;
			}
		} catch (Exception e) {
			LogDebugUtil.e(TAG, "" + e.getMessage());
			// The helper logs and swallows its own database errors, so a failed write usually
			// arrives as success with result 0; only exceptions that escape the helper end here.
			return null;
		}
		return item;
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
}
