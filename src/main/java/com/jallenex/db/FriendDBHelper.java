/*
 * Gives the rest of the app one shared object for reading and writing the friend list table. Every
 * method creates a fresh FriendTableDBHelper, opens it writable or readable, makes exactly one
 * call on it, closes it and returns that call's result, so no connection or cursor is held between
 * calls. The only shared state is the lazily created singleton. Several write methods reject null
 * or empty input before opening the database and return -1 or 0 instead.
 */
package com.jallenex.db;

import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;

import java.util.List;

public class FriendDBHelper {

    private static FriendDBHelper instance=null;
    /**
     * Synchronized so that two threads calling it for the first time cannot each create their own
     * instance.
     */
    public synchronized static FriendDBHelper getInstance(){
        if(instance==null){
            instance = new FriendDBHelper();
        }
        return instance;
    }


    private FriendDBHelper(){

    }



    /**
     * Returns the number of rows whose stored phone number matches the item's mobile, or -1 when
     * item is null; 0 means no friend with that number is stored.
     */
    public int updateItem(AddBookListItem item) {
        int iret = -1;
        if(item != null){
            FriendTableDBHelper tmpdb = new FriendTableDBHelper();
            tmpdb.openWritable();
            iret = tmpdb.update(item);
            tmpdb.close();
        }
        return iret;
    }

    /**
     * Only positive ids and non-negative flags reach the database; any other values are dropped
     * silently, with no result to tell the caller.
     */
    public void updateIsFollowed(long friendId,int IsFollowed) {
        if(friendId > 0 && IsFollowed >= 0){
            FriendTableDBHelper tmpdb = new FriendTableDBHelper();
            tmpdb.openWritable();
            tmpdb.updateIsFollowed(friendId, IsFollowed);
            tmpdb.close();
        }
    }

    /**
     * Returns -1 without opening the database when StringUtils.isEmpty rejects the mobile;
     * otherwise it returns the count of rows matched by phone number.
     */
    public int updateContactName(String mobile , String contactName){
        int iret = -1;
        if(StringUtils.isEmpty(mobile)){
            return iret;
        }
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openWritable();
        iret =  tmpdb.updateContactName(mobile,contactName);
        tmpdb.close();
        return iret;
    }

    /**
     * Returns 0 for a null or empty list; otherwise it returns the number of UPDATE statements
     * updateBatch ran, which skips items without a positive id or without a nickname or picture.
     */
    public int updateItemList(List<AddBookListItem> ItemList) {
        int iret = 0;
        if(ItemList == null || ItemList.size() == 0){
            return iret;
        }
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openWritable();
        iret =  tmpdb.updateBatch(ItemList);
        tmpdb.close();
        return iret;
    }

    public long addItem(AddBookListItem item) {
        long iret = -1;
        if(item != null){
            FriendTableDBHelper tmpdb = new FriendTableDBHelper();
            tmpdb.openWritable();
            iret = tmpdb.insert(item);
            tmpdb.close();
        }
        return iret;
    }

    /**
     * Nothing is returned, so a failed batch insert, which rolls back and yields 0, is invisible
     * to callers. The database is opened even for an empty list.
     */
    public void addItemList(List<AddBookListItem> ItemList) {
        if(ItemList != null){
            FriendTableDBHelper tmpdb = new FriendTableDBHelper();
            tmpdb.openWritable();
            if (ItemList.size() > 0) {
                tmpdb.insertBatch(ItemList);
            }
            tmpdb.close();
        }
    }
    /**
     * Returns the number of rows removed.
     */
    public int deleteAll() {
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openWritable();
        int size = tmpdb.deleteAll();
        tmpdb.close();

        return size;
    }

    public int deleteItem(String mobile) {
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openWritable();
        int size = tmpdb.deleteItem(mobile);
        tmpdb.close();
        return size;
    }

    /**
     * May return null rather than an empty list when the read fails.
     */
    public List<AddBookListItem> getItemList() {
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openReadable();
        List<AddBookListItem> AddBookListItems = tmpdb.selectAll();
        tmpdb.close();
        return AddBookListItems;
    }

    /**
     * Returns null when no row has this number or the read fails; only the first match is used.
     */
    public AddBookListItem getItemByMobile(String mobile){
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openReadable();
        AddBookListItem item = tmpdb.selectByMobile(mobile);
        tmpdb.close();
        return item;
    }


    public AddBookListItem getItemById(long id){
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openReadable();
        AddBookListItem item = tmpdb.selectById(id);
        tmpdb.close();
        return item;
    }


    /**
     * A skip and count of -1 mean no LIMIT, because the query adds one only when the count is
     * positive.
     */
    public List<AddBookListItem> search(int type, String key){
        return search(type,key,-1,-1);
    }

    public List<AddBookListItem> search(int type, String key,int cnt) {
        return search(type,key,-1,cnt);
    }

    /**
     * Skip takes effect only together with a positive cnt; for example, skip 20 and cnt 10 give
     * LIMIT "20,10", which returns the 21st to 30th rows.
     */
    public List<AddBookListItem> search(int type, String key, int skip, int cnt){
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openReadable();
        List<AddBookListItem> list = tmpdb.query(type,key,skip,cnt);
        tmpdb.close();
        return list;
    }

    /**
     * Returns 0 if counting fails.
     */
    public int getCount(){
        FriendTableDBHelper tmpdb = new FriendTableDBHelper();
        tmpdb.openReadable();
        int iret = tmpdb.getItemCount();
        tmpdb.close();
        return iret;
    }




}
