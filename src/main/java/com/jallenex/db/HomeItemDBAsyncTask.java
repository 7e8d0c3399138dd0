/*
 * Runs one HomeItemDBHelper operation chosen by the first Integer argument and reports the
 * resulting list to an optional DataDownloadListener. Codes 21, 22 and 23 pass the code and the
 * next two arguments as strings to updateSunInfo. Code 4 loads one item by the id in the second
 * argument, and 11 clears home items of type 3 along with the private message, comment and friend
 * tables. Code 3 loads a page, and any other code loads all items, using the code itself as the
 * type. Update and delete codes return an empty list.
 */
package com.jallenex.db;

import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeItemDBAsyncTask  extends KKeyeAsyncTask<Integer, Integer, List<HomeListItem>> {

    /**
     * The GET codes double as item types, because the fallback branch passes the code straight to
     * getAllSelfCreateItem.
     */
    public static final int GET_DB_DATA = 0;
    public static final int GET_DB_MEDATA = 3;
    public static final int GET_DB_HOTDATA = 2;
    public static final int GET_DB_FDATA = 1;
    public static final int GET_DB_DATAINFO = 4;
    public static final int Delete_DB_DATA = 11;
    public static final int Update_DB_ZAN_JIA = 21;
    public static final int Update_DB_ZAN_JIAN = 22;
    public static final int Update_DB_ZAN_PL = 23;

	DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener){
        this.dataDownloadListener =dataDownloadListener;
    }

    @Override
    protected List<HomeListItem> doInBackground(Integer ...args) {
        List<HomeListItem> result=new ArrayList<>();
        try {
			HomeItemDBHelper db = HomeItemDBHelper.getInstance();
            if (args[0].intValue() == Update_DB_ZAN_JIA) {
                db.updateSunInfo(21, args[1].toString(),args[2].toString());
            } else if (args[0].intValue() == Update_DB_ZAN_JIAN) {
                db.updateSunInfo(22, args[1].toString(),args[2].toString());
            } else   if  (args[0].intValue() == Update_DB_ZAN_PL) {
                db.updateSunInfo(23, args[1].toString(),args[2].toString());
            } else   if  (args[0].intValue() == GET_DB_DATAINFO) {
                result=db.getSunInfo(args[1]);
            }else if (args[0].intValue() == Delete_DB_DATA) {
                db.delAllHomeItem(3);
                PriMsgDBHelper.getInstance().deleteAll();
                CommentDBHelper.getInstance().deleteAll();
                FriendDBHelper.getInstance().deleteAll();
            }else   if  (args[0].intValue()==GET_DB_MEDATA){
                // args[0] is always 3 here, so type 3 is read, with the page number taken from
                // args[1].
                result=db.getAllSelfCreateItemOnPage(args[0].intValue(), args[1]);
            }else{
                result=db.getAllSelfCreateItem(args[0].intValue());
            }
        } catch (Exception e) {
            LogDebugUtil.e("", e.getMessage());
        }
        return result;
    }

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);
        void dataDownloadFailed();
    }

    /**
     * Only a null result, which code 4 returns when the item is not found, triggers
     * dataDownloadFailed; an empty list counts as success.
     */
    @Override
    protected void onPostExecute(List<HomeListItem> result) {
        if (dataDownloadListener != null) {
            if(result!=null){
                dataDownloadListener.dataDownloadedSuccessfully(result);
            }else{
                dataDownloadListener.dataDownloadFailed();
            }
        }
    }

}
