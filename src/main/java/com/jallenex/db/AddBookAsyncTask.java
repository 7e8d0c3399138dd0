/*
 * doInBackground does all the work and only records in synced and serverVer what onPostExecute
 * needs. lcver is written on the UI thread before the listener runs, and only after a full sync
 * has succeeded, so a failed upload or fetch is tried again next time. The local MOBLIELIST copy
 * is replaced before any server step, so it is refreshed even when no sync happens.
 */
package com.jallenex.db;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jallenex.MainApplication;
import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address book sync off the UI thread. The phone's contacts are read into MOBLIELIST. Then, for a
 * signed-in user, the numbers are uploaded (FriendServlet, "al" is a JSON array of
 * {"mobile","name"}), the friends the server finds among them are fetched (FollowerServlet
 * "users") and every contact is stored in FRIENDLIST with its name in the phone as contact name:
 * the server's row for one who uses the app, else a row of number and name only (ID 0, not
 * followed) that the invite list shows. A number is one row, the later insert replacing it.
 * parms[0] 1 always syncs with the server; 0 (app start) syncs only when the server's contact
 * version (scver) differs from the one last synced (lcver).
 * The listener gets the friend list (or, when the server is not asked, the contacts); a failed
 * sync with the server reports dataDownloadFailed.
 */
public class AddBookAsyncTask extends KKeyeAsyncTask<Integer, Void, Object> {

    private static final String TAG = AddBookAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;
    /**
     * Set only at the end of a complete sync; onPostExecute reads it to decide whether to record
     * the version.
     */
    private boolean synced = false;
    /**
     * The server's contact version read at the start, saved as lcver once the sync finishes.
     */
    private int serverVer = 0;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    @Override
    protected Object doInBackground(Integer... parms) {
        try {
            // A missing argument counts as 0, the conditional sync.
            int type = parms != null && parms.length > 0 ? parms[0].intValue() : 0;
            List<AddBookListItem> contacts = readContacts();
            // Runs before the sync decision, so the phone's book is stored even when the server is
            // skipped; an unreadable book stores an empty table.
            AddBookDBHelper.getInstance().replaceAll(contacts);

            KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
            serverVer = sp.getInt("scver", 0);
            // Example: type 0 with a userid set, scver 5 and lcver 5 skips the server; with lcver
            // 4, or with type 1, the sync runs. Without a userid, type 0 always skips.
            if (type == 0 && (StringUtils.isEmpty(sp.getString("userid", ""))
                    || serverVer == sp.getInt("lcver", 0))) {
                return contacts;
            }

            // Maps each number to the contact's name so the friends returned by the server get the
            // name from the phone; a number listed twice keeps the last name.
            Map<String, String> names = new HashMap<String, String>();
            // One plain row per contact, with the friends appended after them, so in FRIENDLIST
            // the server's row for a number takes the place of its plain row.
            List<AddBookListItem> rows = new ArrayList<AddBookListItem>();
            JsonArray al = new JsonArray();
            for (AddBookListItem c : contacts) {
                names.put(c.getMobile(), c.getNickname());
                AddBookListItem row = new AddBookListItem();
                row.setMobile(c.getMobile());
                row.setContactname(c.getNickname());
                rows.add(row);
                JsonObject o = new JsonObject();
                o.addProperty("mobile", c.getMobile());
                o.addProperty("name", c.getNickname());
                al.add(o);
            }
            Http http = new Http((Activity) null);
            if (!http.uploadAddBook(al.toString())) {
                // A failed upload skips the fetch, leaves synced false and reports failure.
                return null;
            }
            HttpJsonResponse response = http.getAddBook();
            if (response == null) {
                return null;
            }
            List<AddBookListItem> friends = null;
            JsonArray users = response.getBodyArray("users");
            if (users != null) {
                friends = new Gson().fromJson(users, new TypeToken<List<AddBookListItem>>() {
                }.getType());
            }
            // A response without a users array counts as no friends and is still a successful
            // sync.
            if (friends == null) {
                friends = new ArrayList<AddBookListItem>();
            }
            for (AddBookListItem f : friends) {
                // A friend whose number is not in the phone gets a null contact name.
                f.setContactname(names.get(f.getMobile()));
            }
            rows.addAll(friends);
            FriendDBHelper.getInstance().addItemList(rows);
            synced = true;
            return friends;
        } catch (Exception e) {
            LogDebugUtil.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    /**
     * Each phone number of each contact, as digits only (a leading 86 country code dropped from
     * 13-digit numbers). id is the contact id and nickname the contact's name.
     */
    private List<AddBookListItem> readContacts() {
        List<AddBookListItem> list = new ArrayList<AddBookListItem>();
        Cursor cursor = null;
        try {
            cursor = MainApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }
                // Keeps digits only: "+86 139 1234 5678" becomes "8613912345678", 13 digits
                // starting with 86, so the next step leaves "13912345678".
                number = number.replaceAll("[^0-9]", "");
                // Only 13-digit numbers lose the prefix, so an 11-digit number starting with 86 is
                // kept whole.
                if (number.length() == 13 && number.startsWith("86")) {
                    number = number.substring(2);
                }
                // A number with no digits at all is dropped.
                if (number.length() == 0) {
                    continue;
                }
                AddBookListItem item = new AddBookListItem();
                item.setId(cursor.getLong(0));
                item.setNickname(cursor.getString(1));
                item.setMobile(number);
                list.add(item);
            }
        } catch (Exception e) {
            // No permission or no contacts provider: the address book is taken as empty.
            LogDebugUtil.e(TAG, "" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (synced) {
            // Recorded before the listener runs, so a listener that reads lcver sees the new
            // version.
            KKeyeKeyConfig.getInstance().putInt("lcver", serverVer);
        }
        if (dataDownloadListener != null) {
            // A failed upload, a failed fetch or an exception gives null; a skipped sync returns
            // the contacts, which may be an empty list and still count as success.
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
