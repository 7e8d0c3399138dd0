package com.jallenex.bases;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks (database and upload work): doInBackground runs off the UI
 * thread and onPostExecute hands the result back on it.
 */
public abstract class KKeyeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
