/*
 * Maps AddBookListItem objects to and from rows of the FRIENDLIST table through the inherited db
 * handle. Writers encrypt the mobile before storing it, and every reader builds items by column
 * position from FRIEND_LIST_COLUMNS and decrypts the phone column. The two batch methods wrap
 * their statements in one transaction each, so a failure rolls the whole batch back and they
 * report 0. Single-row methods return the row id or affected-row count that SQLiteDatabase
 * reports.
 */
package com.jallenex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.jallenex.bases.KKeyeDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.AESCryptUtils;
import com.jallenex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the FRIENDLIST table. db must be opened with openWritable or openReadable before any
 * call. PHONENUMBER is stored as AESCryptUtils.encrypt output, so every lookup by mobile encrypts
 * its argument and compares ciphertext. Such equality matches only work if encrypt gives the same
 * output for the same input. Readers decrypt it back to the number.
 */
public class FriendTableDBHelper extends KKeyeDBHelper {
	private final String TAG = FriendTableDBHelper.class.getSimpleName();

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example on a constraint
	 * conflict.
	 */
	public long insert(AddBookListItem data)  {
		ContentValues cv = new ContentValues();
		cv.put("ID", data.getId());
		cv.put("PHONENUMBER", AESCryptUtils.encrypt(data.getMobile()));
		cv.put("NICKNAME", data.getNickname());
		cv.put("CONTACTNAME", data.getContactname());
		cv.put("PIC", data.getPic());
		cv.put("SEX", data.getSex());
		cv.put("ISFOLLOWED", data.getIsfollowed());
		cv.put("ISFANS", data.getIsfans());

		return db.insert("FRIENDLIST",null,cv);
	}
	
	public int insertBatch(List<AddBookListItem> data){
		int iret = 0;
		if(data == null || data.size() == 0){
			return iret;
		}
		String insert_sql = String.format("insert into %s (%s,%s,%s,%s,%s,%s,%s,%s)",
				"FRIENDLIST",
				"ID",//	INT,
				"PHONENUMBER",//	TEXT,
				"NICKNAME",//	TEXT,
				"CONTACTNAME",//	TEXT,
				"PIC",//	TEXT,
				"SEX",//	INT,
				"ISFOLLOWED",//	INT,
				"ISFANS"	//INT,
        );
		insert_sql += " values(?,?,?,?,?,?,?,?)";
		
		// The statement is compiled once and rebound for each record, so all eight slots are bound
		// on every pass; otherwise a value left over from the previous record would be reused.
		SQLiteStatement statement = db.compileStatement(insert_sql);
		try {
			db.beginTransaction();
			for(AddBookListItem record: data){

                statement.bindLong(1, record.getId());
				// bindString rejects null, so null strings are stored as empty strings; a null
				// mobile is stored as a plain "" rather than as ciphertext.
				String mobile = record.getMobile()==null?"":AESCryptUtils.encrypt(record.getMobile());
                statement.bindString(2,   mobile);
                String nickname = record.getNickname()==null?"":record.getNickname();
                statement.bindString(3,nickname);
                String contactname = record.getContactname()==null?"":record.getContactname();
                statement.bindString(4,contactname);
				String pic = record.getPic()==null?"":record.getPic();
				statement.bindString(5,pic);

                statement.bindLong(6, record.getSex());
                statement.bindLong(7, record.getIsfollowed());
                statement.bindLong(8, record.getIsfans());

				statement.executeInsert();
			}
			db.setTransactionSuccessful();
			// iret is set only after every insert succeeds; on an exception it stays 0, and
			// endTransaction rolls back all rows inserted so far.
			iret = data.size();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());	
		} finally{
			// endTransaction is wrapped so that a failure there is logged rather than thrown out
			// of insertBatch.
			try{
				db.endTransaction();
			} catch(Exception ep){
				Log.i(TAG, ep.getMessage());
			}
		}
		return iret;
	}

	/**
	 * Rows are matched by encrypted phone number, so neither the mobile nor CONTACTNAME is changed
	 * here; the contact name is written only by insert, insertBatch and updateContactName. Returns
	 * the count of matched rows.
	 */
	public int update(AddBookListItem data){
		String whereClause = "PHONENUMBER =? ";
		String[] whereArgs = {AESCryptUtils.encrypt(data.getMobile())};

		ContentValues cv = new ContentValues();
		cv.put("ID", data.getId());
		cv.put("NICKNAME", data.getNickname());
		cv.put("PIC", data.getPic());
		cv.put("SEX", data.getSex());
		cv.put("ISFOLLOWED", data.getIsfollowed());
		cv.put("ISFANS", data.getIsfans());

		long size = db.update("FRIENDLIST", cv, whereClause, whereArgs);
		return (int)size;
	}



	/**
	 * Both values are formatted into the SQL text with %d instead of being bound; for example,
	 * friendId 42 and IsFollowed 1 give "update FRIENDLIST set ISFOLLOWED=1 where ID=42 ".
	 */
	public void updateIsFollowed(long friendId ,int IsFollowed){
        String sql = String.format("update %s set %s=%d where %s=%d ",
                "FRIENDLIST",
                "ISFOLLOWED",
                IsFollowed,
                "ID",
                friendId
        );
        db.execSQL(sql);
	}

	/**
	 * Returns the number of rows whose stored ciphertext equals the encrypted mobile.
	 */
	public int updateContactName(String mobile , String contactName){
		ContentValues cv = new ContentValues();
		cv.put("CONTACTNAME", contactName);
		String whereCaluse = "PHONENUMBER =? ";
		String[] whereArgs = {AESCryptUtils.encrypt(mobile)};
		long size = db.update("FRIENDLIST", cv, whereCaluse , whereArgs);
		return (int)size;
	}
	
	/**
	 * Returns the number of UPDATE statements run, not the number of rows changed; an id with no
	 * matching row still counts.
	 */
	public int updateBatch(List<AddBookListItem> data){
		int iret = 0;
		if(data == null || data.size() == 0){
			return iret;
		}

		List<String> sqlList = new ArrayList<>();
		for(AddBookListItem item: data){
            // Items need a positive id, and each produces a statement only if its nickname or
            // picture is non-empty. Only those fields are set, so an empty field never blanks a
            // stored value. For example, id 7 with nickname "Al" and an empty pic gives "update
            // FRIENDLIST set  NICKNAME = 'Al'  where ID=7 ".
            if(StringUtils.isNotEmpty(item.getId()) && item.getId()>0){
                String nickName = item.getNickname();
				String pic = item.getPic();

				List<String> xList = new ArrayList<>();
				// values are inlined as SQL literals, so single quotes are doubled
				if(StringUtils.isNotEmpty(nickName)){
					String xx = " NICKNAME = '"+nickName.replace("'", "''")+"' ";
					xList.add(xx);
				}
				if(StringUtils.isNotEmpty(pic)){
					String xx = " PIC = '"+pic.replace("'", "''")+"' ";
					xList.add(xx);
				}
				if(xList.size() > 0 ){
					String sql = "update FRIENDLIST set " + StringUtils.spliceString(xList,",");
					sql += " where ID="+item.getId()+" ";
					sqlList.add(sql);
				}
            }
		}

		// No transaction is opened when no item qualifies.
		if(sqlList.size() == 0){
			return iret;
		}

		// All statements share one transaction, so any failure leaves iret at 0 and rolls back the
		// statements that ran before it.
		db.beginTransaction();
		try {
			for(String sql : sqlList){
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			iret = sqlList.size();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		} finally{
			db.endTransaction();
		}
		
		return iret;
	}
	
	/**
	 * A null where clause removes every row; the return value is the number of rows removed.
	 */
	public int deleteAll(){
		long size = db.delete("FRIENDLIST", null, null);
		return (int)size;
	}

	public int deleteItem(String mobile){
		String whereClause = "PHONENUMBER = ?";
		String[] whereArgs = {AESCryptUtils.encrypt(mobile)};
		long len = db.delete("FRIENDLIST",whereClause,whereArgs);
		return (int)len;
	}

	/**
	 * count(1) yields a single row, so the loop reads once and stops. Any error is swallowed and 0
	 * is returned.
	 */
	public int getItemCount(){
		String sql = "select count(1) as cnt from FRIENDLIST";
		Cursor cursor = null;
		int iret = 0;
		try{
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				iret = cursor.getInt(0);
				break;
			}
		}catch(Exception e){

		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return iret;
	}

	/**
	 * Returns an empty list for an empty table but null if the query or decryption throws, so
	 * callers have to check for both.
	 */
	public List<AddBookListItem> selectAll() {
		List<AddBookListItem> dbItemList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.query("FRIENDLIST", FRIEND_LIST_COLUMNS, null,
					null, null, null, null);
			
			while (cursor.moveToNext()) {
				AddBookListItem data = new AddBookListItem();
                // Column indexes follow FRIEND_LIST_COLUMNS, which must list ID, PHONENUMBER,
                // NICKNAME, CONTACTNAME, PIC, SEX, ISFOLLOWED and ISFANS in this order.
                data.setId(cursor.getInt(0));   // ID,
				data.setMobile(AESCryptUtils.decrypt(cursor.getString(1)));	//PHONENUMBER,
                data.setNickname(cursor.getString(2));	//NICKNAME,
                data.setContactname(cursor.getString(3));	//CONTACTNAME,
				data.setPic(cursor.getString(4));   //PIC,
                data.setSex(cursor.getInt(5));     //SEX,
                data.setIsfollowed(cursor.getInt(6));     //ISFOLLOWED,
                data.setIsfans(cursor.getInt(7));

                dbItemList.add(data);
			}
		} catch (Exception e) {
			dbItemList = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dbItemList;
	}

	/**
	 * The ciphertext is quoted directly into the selection, and only the first matching row is
	 * read. Returns null when no row matches or on error.
	 */
	public AddBookListItem selectByMobile(String mobile) {
		AddBookListItem data = null;
		Cursor cursor = null;
		try {
			cursor = db.query("FRIENDLIST", FRIEND_LIST_COLUMNS, "PHONENUMBER='" + AESCryptUtils.encrypt(mobile)+"'",
					null, null, null, null);
			while (cursor.moveToNext()) {
				data = new AddBookListItem();
                data.setId(cursor.getInt(0));   // ID,
                data.setMobile(AESCryptUtils.decrypt(cursor.getString(1)));	//PHONENUMBER,
                data.setNickname(cursor.getString(2));	//NICKNAME,
                data.setContactname(cursor.getString(3));	//CONTACTNAME,
                data.setPic(cursor.getString(4));   //PIC,
                data.setSex(cursor.getInt(5));     //SEX,
                data.setIsfollowed(cursor.getInt(6));     //ISFOLLOWED,
                data.setIsfans(cursor.getInt(7));
				break;
			}
		} catch (Exception e) {
			data = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}


	/**
	 * Reads rows the same way as selectByMobile, but keys on ID; returns null when there is no
	 * such row or on error.
	 */
	public AddBookListItem selectById(long id) {
		AddBookListItem data = null;
		Cursor cursor = null;
		try {
			cursor = db.query("FRIENDLIST", FRIEND_LIST_COLUMNS, "ID=" + id,
					null, null, null, null);
			while (cursor.moveToNext()) {
				data = new AddBookListItem();
                data.setId(cursor.getInt(0));   // ID,
                data.setMobile(AESCryptUtils.decrypt(cursor.getString(1)));	//PHONENUMBER,
                data.setNickname(cursor.getString(2));	//NICKNAME,
                data.setContactname(cursor.getString(3));	//CONTACTNAME,
                data.setPic(cursor.getString(4));   //PIC,
                data.setSex(cursor.getInt(5));     //SEX,
                data.setIsfollowed(cursor.getInt(6));     //ISFOLLOWED,
                data.setIsfans(cursor.getInt(7));
				break;
			}
		} catch (Exception e) {
			data = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * type is compared against ISFOLLOWED and also picks which name field is searched, ordered by
	 * and copied into sortLetters. Returns null on error, not the partial list.
	 */
	public List<AddBookListItem> query(int  type ,String query ,int skip ,int cnt) {
		List<AddBookListItem> dbDataList = new ArrayList<>();
		Cursor cursor = null;
		try {
            String selection = "ISFOLLOWED = ? " ;
            String orderBy = null;
            List<String> strList = new ArrayList<String>();
            strList.add(""+type);
			// Without a key there is no name filter and no ORDER BY, so rows come back in whatever
			// order the database returns them.
			if(StringUtils.isNotEmpty(query)){
                if(type == 1){
                    selection += " and NICKNAME like ? ";
                    strList.add("%"+query+"%");
                    orderBy = "NICKNAME";
                }else{
                    // The phone number can match only exactly, because stored ciphertext cannot be
                    // searched with LIKE, while the contact name matches any substring. For
                    // example, type 0 with key "Ann" binds "0", "%Ann%" and the encrypted "Ann".
                    selection += " and (CONTACTNAME like ? or PHONENUMBER = ? )";
                    strList.add("%"+query+"%");
					strList.add(AESCryptUtils.encrypt(query));
                    orderBy = "CONTACTNAME";
                }

			}
			String[] selectionArgs = strList.toArray(new String[strList.size()]);
			String limit = null;
			// skip is ignored unless cnt is positive; SQLite reads a limit of "20,10" as offset
			// 20, count 10.
			if(cnt > 0 ){
				if(skip > 0){
					limit = skip+","+cnt;
				}else{
					limit = ""+cnt;
				}
			}


			cursor = db.query("FRIENDLIST", FRIEND_LIST_COLUMNS, selection,
					selectionArgs, null, null, orderBy , limit);
			while (cursor.moveToNext()) {
				AddBookListItem data = new AddBookListItem();
                data.setId(cursor.getInt(0));   // ID,
                data.setMobile(AESCryptUtils.decrypt(cursor.getString(1)));	//PHONENUMBER,
                data.setNickname(cursor.getString(2));	//NICKNAME,
                data.setContactname(cursor.getString(3));	//CONTACTNAME,
                data.setPic(cursor.getString(4));   //PIC,
                data.setSex(cursor.getInt(5));     //SEX,
                data.setIsfollowed(cursor.getInt(6));     //ISFOLLOWED,
                data.setIsfans(cursor.getInt(7));

				// sortLetters comes from the same field that this type searches and orders by.
				if(type == 1){
					data.setSortLetters(data.getNickname());
				}else{
					data.setSortLetters(data.getContactname());
				}

				dbDataList.add(data);

			}
		} catch (Exception e) {
			dbDataList = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dbDataList;
	}
	

}
