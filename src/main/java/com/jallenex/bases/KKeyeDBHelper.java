/*
 * Defines the local SQLite schema as table names, column names and column positions, plus the
 * CREATE, ALTER and DROP statements built from them, and runs those statements when
 * SQLiteOpenHelper creates or upgrades the file. onCreate builds all sixteen tables at the current
 * layout in one pass. onUpgradeSql picks one branch from the stored version and runs the steps
 * listed for that range. openWritable or openReadable puts a handle from DatabaseManager into the
 * shared db field, which TransactionSql and insertListString then run SQL through, so an open call
 * must come first and close must follow. Most *_INDEX constants give a column's position in the
 * matching *_COLUMNS array, so they can serve as cursor positions when that array is the query
 * projection.
 */
package com.jallenex.bases;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallenex.MainApplication;
import com.jallenex.struct.KKeyeConfigList;

import java.util.List;

/**
 * sqlite数据格式操作
 */

public class KKeyeDBHelper extends SQLiteOpenHelper{
	/**
	 * Database file name handed to SQLiteOpenHelper; every table below lives in this one file.
	 */
	private static final String NAME = "jallenex.db";
	//********* 数据库表结构版本号
	public static final int VERSION = 13;
	/**
	 * Stays null until openWritable or openReadable runs, so TransactionSql or insertListString
	 * called earlier throws NullPointerException at beginTransaction. onCreate and onUpgrade take
	 * their own db parameter, which shadows this field inside them.
	 */
	protected SQLiteDatabase db;

	/**
	 * Uses the application object from MainApplication as the Context and passes no CursorFactory.
	 * The constructor opens nothing, so the schema work waits until getWritableDatabase or
	 * getReadableDatabase is called on this helper.
	 */
	public KKeyeDBHelper() {
		super(MainApplication.getInstance(), NAME, null, VERSION);
	}

	/**
	 * Open SQLite file at its writable state
	 * ！！！该方法必须与close配对使用
	 */
	public void openWritable() {
		// Overwrites whatever handle db held before with the one DatabaseManager returns; nothing
		// here checks for or counts earlier opens, so pairing each open with close is up to the
		// caller.
		db = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * Open SQLite file at its readable state
	 * ！！！该方法必须与close配对使用
	 */
	public void openReadable() {
		// Same contract as openWritable, with the handle taken from openReadDatabase instead.
		db = DatabaseManager.getInstance().openReadDatabase();
	}
	/**
	 * Close SQLite file
	 * ！！！该方法必须与openReadable or openWritable配对使用
	 */
	@Override
	public void close() {
		// Delegates to DatabaseManager and does not call super.close(), so SQLiteOpenHelper's own
		// close step is skipped here; the db field keeps its old reference after this returns.
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Runs only when the file has no schema yet. SQLiteOpenHelper wraps the call in a transaction,
	 * so if any statement throws, none of the tables are kept and onCreate runs again on the next
	 * open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all sixteen tables at their current layout, so a fresh install never goes
		// through onUpgradeSql; every column that an ALTER statement adds is already part of these
		// CREATE definitions.
		db.execSQL(SQL_CREATE_SUN_PRODUCT);
		db.execSQL(SQL_CREATE_USER_CONFIG);
		db.execSQL(SQL_CREATE_MOBLIE);
		db.execSQL(SQL_CREATE_SHOW_INFO);
		db.execSQL(SQL_CREATE_PRIVATE_MESSAGE);
		db.execSQL(SQL_CREATE_PRIVATE_MESSAGE_HOME);
		db.execSQL(SQL_CREATE_BIAOQIAN);
		db.execSQL(SQL_CREATE_SHOWUPCOMMENT);
		db.execSQL(SQL_CREATE_SHOWUPCOMMENTINFO);
		db.execSQL(SQL_CREATE_TIETUCLASS);
		db.execSQL(SQL_CREATE_CFIG);
        db.execSQL(SQL_CREATE_SELECT_ADDRESS);
		db.execSQL(SQL_CREATE_FRIEND_LIST);
		db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
		db.execSQL(SQL_CREATE_BIGVINFO_LIST);
		db.execSQL(SQL_CREATE_PAYINFO);

		// Seeds rows from KKeyeConfigList.keylist once the tables exist. The call receives no
		// reference to this method's db parameter, so whatever it does runs through its own access
		// rather than through that handle.
		KKeyeConfigList keyeConfig = new KKeyeConfigList();
		keyeConfig.InsertList(KKeyeConfigList.keylist);
	}

	/**
	 * 跟新用户数据格式
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Only oldVersion is passed on; onUpgradeSql treats the current VERSION as the
				// target whatever newVersion says.
				onUpgradeSql(db,oldVersion);
	}

	/**
	 * An else-if chain on the stored version picks one branch, so each branch carries every step
	 * from its own range up to the current version, not just the next one. Example: oldVersion 7
	 * fails the <=3, <=5 and <=6 tests and runs only the <=7 branch, which adds eight product
	 * columns, the comment and message-home columns, four tables and the config seed. When a
	 * version is added, its steps must go into every earlier branch as well as into a new one.
	 */
	private void onUpgradeSql(SQLiteDatabase db , int oldVersion)
	{
		// Every CREATE TABLE here lacks IF NOT EXISTS, and ALTER TABLE ADD fails on a column that
		// already exists. Each step must therefore meet a database that lacks its table or column.
		// The first statement that throws skips the rest of its branch. The exception is printed
		// and rethrown, so SQLiteOpenHelper rolls the upgrade back and keeps the old stored
		// version.
		try {
			// Covers stored versions 1 to 3, the longest branch, because everything from version 4
			// on has to be applied here.
			if (oldVersion<=3)//表示1-3
			{
				// Drops PRIVATEMESAGEHOME and then PRIVATEMESSAGE, discarding their rows, before
				// rebuilding both; DROP TABLE without IF EXISTS throws if either table is missing,
				// which aborts the whole upgrade.
				db.execSQL(SQL_DROP_PRIVATE_MESSAGE_HOME);
				db.execSQL(SQL_DROP_PRIVATE_MESSAGE);
				db.execSQL(SQL_CREATE_PRIVATE_MESSAGE);
				db.execSQL(SQL_CREATE_PRIVATE_MESSAGE_HOME);
				// BIAOQIAN is created only in this branch, so every database from version 4 on is
				// taken to have it already.
				db.execSQL(SQL_CREATE_BIAOQIAN);
				// LABEL is added only for versions up to 3, and CANTALREAL for versions up to 5.
				// ALTER TABLE ADD appends each column at the end, and existing product rows read
				// NULL in these TEXT columns.
				db.execSQL(SQL_ALTER_SUNPRODUCT_LABEL);
				db.execSQL(SQL_ALTER_SUNPRODUCT_CANTALREAL);
				// The comment and message tables created in this branch already hold every column.
				db.execSQL(SQL_CREATE_SHOWUPCOMMENT);
				db.execSQL(SQL_CREATE_SHOWUPCOMMENTINFO);
				// TIETUCLASS is created only in the branches for versions 1 to 6.
				db.execSQL(SQL_CREATE_TIETUCLASS);
				db.execSQL(SQL_ALTER_SUNPRODUCT_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_HEADIMG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_NICKNAME);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LATITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LONGITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_TYPE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_GOODSID);
				db.execSQL(SQL_CREATE_CFIG);
				// IMGCNT carries DEFAULT 0, so existing product rows read 0 for it after the
				// ALTER, unlike the TEXT columns added above, which read NULL.
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				// Runs after MIMICONFIG is created earlier in this branch; the branches for
				// versions 10 to 12 do not make this call.
				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=5)//表示4-5
			{
				// Versions 4 and 5 are taken to have LABEL and BIAOQIAN already, so this branch
				// starts at CANTALREAL, while the comment tables and TIETUCLASS are still created
				// from scratch.
				db.execSQL(SQL_ALTER_SUNPRODUCT_CANTALREAL);
				// The comment tables created here already hold every column.
				db.execSQL(SQL_CREATE_SHOWUPCOMMENT);
				db.execSQL(SQL_CREATE_SHOWUPCOMMENTINFO);
				db.execSQL(SQL_CREATE_TIETUCLASS);
				db.execSQL(SQL_ALTER_SUNPRODUCT_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_HEADIMG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_NICKNAME);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LATITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LONGITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_TYPE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_GOODSID);
				db.execSQL(SQL_CREATE_CFIG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				// PRIVATEMESAGEHOME is kept in this branch, so its TYPE column is added by ALTER
				// rather than by rebuilding the table, and existing rows read 0 through the
				// DEFAULT.
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=6)//表示6
			{
				// From version 6 on, the two comment tables already exist, so their four later
				// columns are added here with ALTER statements instead of coming with CREATE
				// TABLE.
				db.execSQL(SQL_CREATE_TIETUCLASS);
				db.execSQL(SQL_ALTER_SUNPRODUCT_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_HEADIMG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_NICKNAME);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LATITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LONGITUDE);
				// PLINFOREAD and PLISPUBLIC are added only in the version 6 and version 7
				// branches; the version 8 branch starts after them.
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_PLREAD);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENT_PL_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_TYPE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_GOODSID);
				// PLCOMMENTTYPE is added by ALTER for versions 6 to 8; the branches for versions
				// up to 5 get it through SQL_CREATE_SHOWUPCOMMENT instead.
				db.execSQL(SQL_ALTER_SHOWUPCOMMENT_PL_COMMENTTYPE);
				db.execSQL(SQL_CREATE_CFIG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_GONGKAI);
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=7)//表示7
			{
				// Same steps as the version 6 branch without TIETUCLASS, which a version 7
				// database is taken to hold already.
				db.execSQL(SQL_ALTER_SUNPRODUCT_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_HEADIMG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_NICKNAME);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LATITUDE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_LONGITUDE);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_PLREAD);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENT_PL_ISPUBLIC);
				db.execSQL(SQL_ALTER_SUNPRODUCT_TYPE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_GOODSID);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENT_PL_COMMENTTYPE);
				db.execSQL(SQL_CREATE_CFIG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_GONGKAI);
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=8)//表示8
			{
				// Version 8 skips the five product columns from ISPUBLIC to LONGITUDE and the
				// comment columns PLINFOREAD and PLISPUBLIC, and starts at TYPE and GOODSID.
				db.execSQL(SQL_ALTER_SUNPRODUCT_TYPE);
				db.execSQL(SQL_ALTER_SUNPRODUCT_GOODSID);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENT_PL_COMMENTTYPE);
				db.execSQL(SQL_CREATE_CFIG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_GONGKAI);
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=9)//表示9
			{
				// Version 9 starts at MIMICONFIG and IMGCNT; this is the last branch in the chain
				// that seeds the config rows.
				db.execSQL(SQL_CREATE_CFIG);
				db.execSQL(SQL_ALTER_SUNPRODUCT_IMGCNT);
				db.execSQL(SQL_ALTER_SHOWUPCOMMENTINFO_GONGKAI);
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);

				KKeyeConfigList keyeConfig = new KKeyeConfigList();
				keyeConfig.InsertList(KKeyeConfigList.keylist);
			}
			else if(oldVersion<=10)//表示10
			{
				// The version 10 list is TYPE plus four tables; version 11 keeps only its last two
				// steps and version 12 only the last one.
				db.execSQL(SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE);
				db.execSQL(SQL_CREATE_FRIEND_LIST);
				db.execSQL(SQL_CREATE_SHOPPINGCART_LIST);
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);
			}else if(oldVersion<=11)//表示11
			{
				// Version 11 is taken to have FRIENDLIST and CARTLIST already, so only BIGVINFO
				// and PAYINf0 are created.
				db.execSQL(SQL_CREATE_BIGVINFO_LIST);
				db.execSQL(SQL_CREATE_PAYINFO);
			}else if(oldVersion<=12)//表示12
			{
				// Version 12 lacks only PAYINf0, the newest table.
				db.execSQL(SQL_CREATE_PAYINFO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


	/**
	 * Runs the statements in list order inside one transaction: either all of them commit, or the
	 * first one that throws ends the loop before setTransactionSuccessful and the earlier ones are
	 * rolled back. Example: with three statements where the second fails, the first is undone and
	 * the third never runs. The caller is not told which case happened. A null list throws
	 * NullPointerException inside the try and ends like a failed statement.
	 */
	public void TransactionSql(List<String> sqllist) {
		// Called before the try, so a null db field throws straight to the caller and
		// endTransaction is never reached.
		db.beginTransaction();
		try {
			for (String strsql : sqllist) {
				this.db.execSQL(strsql);
			}
			// Reached only when every statement has run; without this mark, endTransaction below
			// rolls back even an empty list's transaction.
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			// The message is read and dropped, so a failure leaves no trace apart from the
			// rollback.
			e.getMessage();
		} finally {
			// Runs on success and on failure alike, committing when the transaction was marked
			// successful and rolling back otherwise, so no transaction is left open on db.
			db.endTransaction();
		}
	}

	/**
	 * Single-statement form of TransactionSql with the same rollback and silent failure; str may
	 * be any SQL that execSQL accepts, not only an insert.
	 */
	public void insertListString(String str) {
		db.beginTransaction();
		try {
			this.db.execSQL(str);
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored table name is PAYINf0, ending in a digit zero, so SQL should name it through this
	 * constant.
	 */
	public static final String PAYINf0 						= "PAYINf0";//支付用户余额显示
	/**
	 * Each PAY_*_INDEX equals its column's position both in PAYINFO_COLUMNS and in the CREATE
	 * statement, so either a projection of that array or a null projection puts the columns at
	 * these positions.
	 */
	public static final String PAY_ID						    = "ID";
	public static final int    PAY_ID_INDEX					    = 0;
	public static final String PAY_USERID						= "USERID";
	public static final int    PAY_USERID_INDEX				    = 1;
	public static final String PAY_PAYID						= "PAYID";
	public static final int    PAY_PAYID_INDEX					= 2;
	public static final String PAY_PAYNAME						= "PAYNAME";
	public static final int    PAY_PAYNAME_INDEX				= 3;
	public static final String PAY_PAYTYPE						= "PAYTYPE";
	public static final int    PAY_PAYTYPE_INDEX			    = 4;
	public static final String PAY_ACCOUNTBALANCE               = "ACCOUNTBALANCE";
	public static final int    PAY_ACCOUNTBALANCE_INDEX         = 5;

	public static final String[] PAYINFO_COLUMNS = new String[] {
			PAY_ID,
			PAY_USERID,
			PAY_PAYID,
			PAY_PAYNAME,
			PAY_PAYTYPE,
			PAY_ACCOUNTBALANCE
	};

	/**
	 * ID is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so a row inserted without ID gets
	 * the next free integer. DOUBLE gives ACCOUNTBALANCE REAL affinity under SQLite's type-name
	 * rules.
	 */
	private static final String SQL_CREATE_PAYINFO = "CREATE TABLE " + PAYINf0 + " ("
			+ PAY_ID						+ " INTEGER PRIMARY KEY,"
			+ PAY_USERID					+ " INTEGER,"
			+ PAY_PAYID						+ " INTEGER,"
			+ PAY_PAYNAME					+ " TEXT,"
			+ PAY_PAYTYPE					+ " TEXT,"
			+ PAY_ACCOUNTBALANCE			+ " DOUBLE "
			+ ")";

	/**
	 * One row per USERID and SHOPID pair, enforced by the composite key in
	 * SQL_CREATE_BIGVINFO_LIST.
	 */
	public static final String TABLE_BIGVINFO_LIST 					= "BIGVINFO";
	public static final String BIGVINFO_USERID 						= "USERID";
	public static final int BIGVINFO_USERID_INDEX					= 0;
	public static final String BIGVINFO_VUSERID 						= "VUSERID";
	public static final int BIGVINFO_VUSERID_INDEX		 			= 1;
	public static final String BIGVINFO_SHOPID 						= "SHOPID";
	public static final int BIGVINFO_SHOPID_INDEX				= 2;
	public static final String BIGVINFO_PRODUCTID 					= "PRODUCTID";
	public static final int BIGVINFO_PRODUCTID_INDEX			 	= 3;
	public static final String BIGVINFO_SHOWID 						= "SHOWID";
	public static final int BIGVINFO_SHOWID_INDEX			        = 4;
	public static final String BIGVINFO_OUTDATE 						= "OUTDATE";
	public static final int BIGVINFO_OUTDATE_INDEX			            = 5;


	/**
	 * Order matches the BIGVINFO_*_INDEX values 0 to 5 and the column order of the CREATE
	 * statement.
	 */
	public static final String[] BIGVINFO_LIST_COLUMNS = new String[] {
			BIGVINFO_USERID,
			BIGVINFO_VUSERID,
			BIGVINFO_SHOPID,
			BIGVINFO_PRODUCTID,
			BIGVINFO_SHOWID,
			BIGVINFO_OUTDATE

	};

	/**
	 * ON CONFLICT REPLACE on the USERID and SHOPID key turns a second insert for the same pair
	 * into a replacement: inserting u1 with s1 twice leaves one row with the later values, while
	 * u1 with s2 is a separate row. The other columns play no part in the key.
	 */
	private static final String SQL_CREATE_BIGVINFO_LIST = "CREATE TABLE " + TABLE_BIGVINFO_LIST + " ("
			+ BIGVINFO_USERID			 				+ " TEXT,"
			+ BIGVINFO_VUSERID		 				+ " TEXT,"
			+ BIGVINFO_SHOPID					+ " TEXT,"
			+ BIGVINFO_PRODUCTID				+ " TEXT,"
			+ BIGVINFO_SHOWID					+ " TEXT,"
			+ BIGVINFO_OUTDATE					+ " TEXT "
			+ ",PRIMARY KEY ([" + BIGVINFO_USERID + "], [" + BIGVINFO_SHOPID + "]) ON CONFLICT REPLACE "
			+ ") ";

	public static final  String TABLE_SHOPPINGCART_LIST = "CARTLIST";
	public static final String SHOPPINGCART_CARTID  = "CARTID";
	public static final int SHOPPINGCART_CARTID_INDEX = 0;
	public static final String SHOPPINGCART_USERID= "USERID";
	public static final int SHOPPINGCART_USERID_INDEX= 1;
	public static final String SHOPPINGCART_PRODUCTID= "PRODUCTID";
	public static final int SHOPPINGCART_PRODUCTID_INDEX= 2;
	public static final String SHOPPINGCART_PIC= "PIC";
	public static final int SHOPPINGCART_PIC_INDEX= 3;
	public static final String SHOPPINGCART_TITLE= "TITLE";
	public static final int SHOPPINGCART_TITLE_INDEX= 4;
	public static final String SHOPPINGCART_CNT= "CNT";
	public static final int SHOPPINGCART_CNT_INDEX= 5;
	public static final String SHOPPINGCART_SKUID= "SKUID";
	public static final int SHOPPINGCART_SKUID_INDEX= 6;
	public static final String SHOPPINGCART_PRICE= "PRICE";
	public static final int SHOPPINGCART_PRICE_INDEX= 7;
	public static final String SHOPPINGCART_STOCK= "STOCK";
	public static final int SHOPPINGCART_STOCK_INDEX= 8;
	public static final String SHOPPINGCART_SALESTATUS= "SALESTATUS";
	public static final int SHOPPINGCART_SALESTATUS_INDEX= 9;
	public static final String SHOPPINGCART_SPECS= "SPECS";
	public static final int SHOPPINGCART_SPECS_INDEX= 10;
	public static final String SHOPPINGCART_CHECKSTATUS= "CHECKSTATUS";
	public static final int SHOPPINGCART_CHECKSTATUS_INDEX= 11;

	/**
	 * Order matches the SHOPPINGCART_*_INDEX values 0 to 11 and the //n markers in
	 * SQL_CREATE_SHOPPINGCART_LIST.
	 */
	public static final String[] SHOPPINGCART_LIST_COLUMNS = new String[] {
			SHOPPINGCART_CARTID,
			SHOPPINGCART_USERID,
			SHOPPINGCART_PRODUCTID,
			SHOPPINGCART_PIC,
			SHOPPINGCART_TITLE,
			SHOPPINGCART_CNT,
			SHOPPINGCART_SKUID,
			SHOPPINGCART_PRICE,
			SHOPPINGCART_STOCK,
			SHOPPINGCART_SALESTATUS,
			SHOPPINGCART_SPECS,
			SHOPPINGCART_CHECKSTATUS
	};

	/**
	 * CARTID is the key with ON CONFLICT REPLACE, so writing an existing cart id replaces the
	 * whole row. Every column, CNT, PRICE and STOCK included, has TEXT affinity, so ORDER BY PRICE
	 * compares as text and puts 10 before 9 unless the query casts.
	 */
	private static final String SQL_CREATE_SHOPPINGCART_LIST = "CREATE TABLE " + TABLE_SHOPPINGCART_LIST + " ("
			+ SHOPPINGCART_CARTID 				+ " TEXT,"//0
			+ SHOPPINGCART_USERID		 				+ " TEXT,"//1
			+ SHOPPINGCART_PRODUCTID					+ " TEXT,"//2
			+ SHOPPINGCART_PIC				+ " TEXT,"//3
			+ SHOPPINGCART_TITLE					+ " TEXT,"//4
			+ SHOPPINGCART_CNT					+ " TEXT,"//5
			+ SHOPPINGCART_SKUID			+ " TEXT,"//6
			+ SHOPPINGCART_PRICE					+ " TEXT,"//7
			+ SHOPPINGCART_STOCK					+ " TEXT,"//8
			+ SHOPPINGCART_SALESTATUS			+ " TEXT,"//9
			+ SHOPPINGCART_SPECS			+ " TEXT," //10
			+ SHOPPINGCART_CHECKSTATUS				+ " TEXT"//11
			+ ",PRIMARY KEY ([" + SHOPPINGCART_CARTID + "]) ON CONFLICT REPLACE "
			+ ")";

	/**
	 * FRIENDLIST is keyed by PHONENUMBER, not by ID, so two entries with different ids but the
	 * same number end up as one row.
	 */
	public static final String TABLE_FRIEND_LIST 					= "FRIENDLIST";
	public static final String FRIEND_ID						    = "ID";
	public static final int    FRIEND_ID_INDEX					    = 0;
	public static final String FRIEND_NUMBER						= "PHONENUMBER";
	public static final int    FRIEND_NUMBER_INDEX				    = 1;
	public static final String FRIEND_NICKNAME						= "NICKNAME";
	/**
	 * The index for NICKNAME is named FRIEND_NICK_INDEX, not FRIEND_NICKNAME_INDEX.
	 */
	public static final int    FRIEND_NICK_INDEX						= 2;
	public static final String FRIEND_CONTACTNAME						= "CONTACTNAME";
	public static final int    FRIEND_CONTACTNAME_INDEX					= 3;
	public static final String FRIEND_PIC						= "PIC";
	public static final int    FRIEND_PIC_INDEX					= 4;
	public static final String FRIEND_SEX						= "SEX";
	public static final int    FRIEND_SEX_INDEX					= 5;
	public static final String FRIEND_ISFOLLOWED						    = "ISFOLLOWED";//是否关注了该好友
	public static final int    FRIEND_ISFOLLOWED_INDEX					    = 6;
	public static final String FRIEND_ISFANS						= "ISFANS";//该好友是否在你的粉丝列表中
	public static final int    FRIEND_ISFANS_INDEX				    = 7;

	/**
	 * Order matches the FRIEND_*_INDEX values 0 to 7.
	 */
	public static final String[] FRIEND_LIST_COLUMNS = new String[] {
			FRIEND_ID,
			FRIEND_NUMBER,
			FRIEND_NICKNAME,
			FRIEND_CONTACTNAME,
			FRIEND_PIC,
			FRIEND_SEX,
			FRIEND_ISFOLLOWED,
			FRIEND_ISFANS

	};

	/**
	 * With ON CONFLICT REPLACE, an insert whose PHONENUMBER is already stored deletes the old row
	 * first, so ISFOLLOWED and ISFANS from the old row are lost unless the new row sets them
	 * again.
	 */
	private static final String SQL_CREATE_FRIEND_LIST = "CREATE TABLE " + TABLE_FRIEND_LIST + " ("
			+ FRIEND_ID 				+ " TEXT,"//0
			+ FRIEND_NUMBER		 				+ " TEXT,"//1
			+ FRIEND_NICKNAME					+ " TEXT,"//2
			+ FRIEND_CONTACTNAME				+ " TEXT,"//3
			+ FRIEND_PIC					+ " TEXT,"//4
			+ FRIEND_SEX					+ " TEXT,"//5
			+ FRIEND_ISFOLLOWED			+ " TEXT,"//6
			+ FRIEND_ISFANS				+ " TEXT"//7
			+ ",PRIMARY KEY ([" + FRIEND_NUMBER + "]) ON CONFLICT REPLACE "
			+ ")";

	/**
	 * MOBLIELIST has no key, so the same PHONENUMBER can be stored more than once.
	 */
	public static final String TABLE_MOBLIE_LIST 					= "MOBLIELIST";
	public static final String MOBLIE_ID						    = "ID";
	public static final int    MOBLIE_ID_INDEX					    = 0;
	public static final String MOBLIE_NUMBER						= "PHONENUMBER";
	/**
	 * The index constant for PHONENUMBER is spelled with a double underscore,
	 * MOBLIE_NUMBER__INDEX.
	 */
	public static final int    MOBLIE_NUMBER__INDEX				    = 1;
	public static final String MOBLIE_NICK						    = "NICK";
	public static final int    MOBLIE_NICK_INDEX					    = 2;

	public static final String[] MOBLIE_LIST_COLUMNS = new String[] {
			MOBLIE_ID,
			MOBLIE_NUMBER,
			MOBLIE_NICK
	};

	private static final String SQL_CREATE_MOBLIE = "CREATE TABLE " + TABLE_MOBLIE_LIST + " ("
			+ MOBLIE_ID 				+ " TEXT,"//0
			+ MOBLIE_NUMBER		 				+ " TEXT,"//1
			+ MOBLIE_NICK					+ " TEXT"//2
			+ ")";

	/**
	 * USERCONFIG has no primary key, so nothing in the schema limits it to one row per ONWERID.
	 */
	public static final String TABLE_USER_CONFIG 					= "USERCONFIG";
	public static final String USER_CONFIG_ONWERID			= "ONWERID";
	public static final int    USER_CONFIG_ONWERID_INDEX		= 0;
	public static final String USER_CONFIG_USERNAME			= "USERNAME";
	public static final int    USER_CONFIG_USERNAME_INDEX	    = 1;
	public static final String USER_CONFIG_SEX						= "SEX";
	public static final int    USER_CONFIG_SEX_INDEX				= 2;
	public static final String USER_CONFIG_AGE						= "AGE";
	public static final int    USER_CONFIG_AGE_INDEX				= 3;
	public static final String USER_CONFIG_IMAGEURL			= "IMAGEURL";
	public static final int    USER_CONFIG_IMAGEURL_INDEX	    = 4;
	public static final String USER_CONFIG_TOKEN			= "TOKEN";
	public static final int    USER_CONFIG_TOKEN_INDEX		    = 5;
	public static final String USER_CONFIG_ISNEARVIEW			= "ISNEARVIEW";
	public static final int    USER_CONFIG_ISNEARVIEW_INDEX	    = 6;

	/**
	 * Order matches the USER_CONFIG_*_INDEX values 0 to 6.
	 */
	public static final String[] USER_CONFIG_COLUMNS = new String[] {
			USER_CONFIG_ONWERID,
			USER_CONFIG_USERNAME,
			USER_CONFIG_SEX,
			USER_CONFIG_AGE,
			USER_CONFIG_IMAGEURL,
			USER_CONFIG_TOKEN,
			USER_CONFIG_ISNEARVIEW
	};

	private static final String SQL_CREATE_USER_CONFIG = "CREATE TABLE " + TABLE_USER_CONFIG + " ("
			+ USER_CONFIG_ONWERID 				+ " TEXT,"//0
			+ USER_CONFIG_USERNAME		 				+ " TEXT,"//1
			+ USER_CONFIG_SEX					+ " TEXT,"//2
			+ USER_CONFIG_AGE	 				+ " TEXT,"//3
			+ USER_CONFIG_IMAGEURL				+ " TEXT,"//4
			+ USER_CONFIG_TOKEN					+ " TEXT,"//5
			+ USER_CONFIG_ISNEARVIEW				+ " TEXT"//6
			+ ")";


	/**
	 * The stored table name is MIMICONFIG; CFIG_MVAL names the column MVALUE.
	 */
	public static final String TABLE_CONFIG 					= "MIMICONFIG";
	public static final String CFIG_ID						= "ID";
	public static final int    CFIG_ID_INDEX		= 0;
	public static final String CFIG_MKEY			= "MKEY";
	public static final int    CFIG_MKEY_INDEX	    = 1;
	public static final String CFIG_MVAL						= "MVALUE";
	public static final int    CFIG_MVAL_INDEX				= 2;
	public static final String CFIG_TYPE				= "TYPE";
	public static final int    CFIG_TYPE_INDEX				= 3;
	public static final String CFIG_DESCRIBE			= "DESCRIBE";
	public static final int    CFIG_DESCRIBE_INDEX	    = 4;

	public static final String[] CFIG_COLUMNS = new String[] {
			CFIG_ID,
			CFIG_MKEY,
			CFIG_MVAL,
			CFIG_TYPE,
			CFIG_DESCRIBE
	};

	/**
	 * ID is the rowid alias and TYPE falls back to 0 when an insert leaves it out. MKEY has no
	 * UNIQUE constraint, so the same key can appear in several rows.
	 */
	private static final String SQL_CREATE_CFIG = "CREATE TABLE " + TABLE_CONFIG + " ("
			+ CFIG_ID 				+ " INTEGER PRIMARY KEY,"//0
			+ CFIG_MKEY		 				+ " TEXT,"//1
			+ CFIG_MVAL					+ " TEXT,"//2
			+ CFIG_TYPE					+ " INTEGER DEFAULT 0,"//3
			+ CFIG_DESCRIBE					+ " TEXT "//4
			+ ")";

	//发布的话题显示
	public static final String TABLE_SUN_PRODUCT 					= "PRODUCTINFOLIST";
	/**
	 * The SQL name of the product id column is SHOWID.
	 */
	public static final String SUN_PRODUCT_ID 						= "SHOWID";
	public static final int SUN_PRODUCT_ID_INDEX					    = 0;
	public static final String SUN_PRODUCT_CONTENT					= "CONTENT";
	public static final int SUN_PRODUCT_CONTENT_INDEX				= 1;
	public static final String SUN_PRODUCT_IMGURL					= "IMGURL";
	public static final int SUN_PRODUCT_IMGURL_INDEX		 	        = 2;
	public static final String SUN_PRODUCT_ONWERSEX 				= "SEX";
	public static final int SUN_PRODUCT_ONWERSEX_INDEX                 = 3;
	public static final String SUN_PRODUCT_SUNDATE 					= "SUNDATE";
	public static final int SUN_PRODUCT_SUNDATE_INDEX			        = 4;
	public static final String SUN_PRODUCT_DIANPINCOUNT  		= "DIANPINCOUNT";
	public static final int SUN_PRODUCT_DIANPINCOUNT_INDEX             = 5;
	public static final String SUN_PRODUCT_PRAISECOUNT 				= "PRAISECOUNT";
	public static final int SUN_PRODUCT_PRAISECOUNT_INDEX              = 6;
	public static final String SUN_PRODUCT_CANTALK 					= "CANTALK"; //记录的话题评论状态
	/**
	 * CANTALK is 8 and SUNTYPE is 7, the reverse of their declaration order here;
	 * SUN_PRODUCT_COLUMNS and the CREATE statement both list SUNTYPE first, matching these values.
	 */
	public static final int SUN_PRODUCT_CANTALK_INDEX                   =8;
	public static final String SUN_PRODUCT_SUNTYPE 					= "SUNTYPE";
	public static final int SUN_PRODUCT_SUNTYPE_INDEX	                =7;
	public static final String SUN_PRODUCT_LIKED 				       = "LIKED";
	public static final int SUN_PRODUCT_LIKED_INDEX                   = 10;
	public static final String SUN_PRODUCT_FID 					= "FID";
	public static final int SUN_PRODUCT_FID_INDEX                    = 9;
	public static final String SUN_PRODUCT_LABEL 					=  "LABEL";
	public static final int SUN_PRODUCT_LABEL_INDEX                    = 11;
	public static final String SUN_PRODUCT_CANTALREAL 					= "CANTALREAL";
	public static final int SUN_PRODUCT_CANTALREAL_INDEX                    = 12;
	public static final String SUN_PRODUCT_ISPUBLIC 					= "ISPUBLIC";
	public static final int SUN_PRODUCT_ISPUBLIC_INDEX                    = 13;
	public static final String SUN_PRODUCT_HEADIMG 					= "HEADIMG";
	public static final int SUN_PRODUCT_HEADIMG_INDEX                    = 14;
	public static final String SUN_PRODUCT_NICKNAME 					= "NICKNAME";
	public static final int SUN_PRODUCT_NICKNAME_INDEX                    = 15;
	public static final String SUN_PRODUCT_LATITUDE 					= "LATITUDE";
	public static final int SUN_PRODUCT_LATITUDE_INDEX                    = 16;
	public static final String SUN_PRODUCT_LONGITUDE 					= "LONGITUDE";
	public static final int SUN_PRODUCT_LONGITUDE_INDEX                    = 17;
	public static final String SUN_PRODUCT_TYPE 					= "TYPE";
	public static final int SUN_PRODUCT_TYPE_INDEX                    = 18;
	public static final String SUN_PRODUCT_GOODSID 					= "GOODSID";
	public static final int SUN_PRODUCT_GOODSID_INDEX                    = 19;
	public static final String SUN_PRODUCT_IMGCNT 					= "IMGCNT";
	public static final int SUN_PRODUCT_IMGCNT_INDEX                    = 20;


	/**
	 * Entries 0 to 19 follow the SUN_PRODUCT_*_INDEX values, with SUNTYPE before CANTALK.
	 */
	public static final String[] SUN_PRODUCT_COLUMNS = new String[] {
			SUN_PRODUCT_ID,
			SUN_PRODUCT_CONTENT,
			SUN_PRODUCT_IMGURL,
			SUN_PRODUCT_ONWERSEX,
			SUN_PRODUCT_SUNDATE,
			SUN_PRODUCT_DIANPINCOUNT,
			SUN_PRODUCT_PRAISECOUNT,
			SUN_PRODUCT_SUNTYPE,
			SUN_PRODUCT_CANTALK,
			SUN_PRODUCT_FID,
			SUN_PRODUCT_LIKED,
			SUN_PRODUCT_LABEL,
			SUN_PRODUCT_CANTALREAL,
			SUN_PRODUCT_ISPUBLIC,
			SUN_PRODUCT_HEADIMG,
			SUN_PRODUCT_NICKNAME,
			SUN_PRODUCT_LATITUDE,
			SUN_PRODUCT_LONGITUDE,
			SUN_PRODUCT_TYPE,
			SUN_PRODUCT_GOODSID
	};

	/**
	 * SHOWID has no key constraint, so saving the same post twice stores two rows. IMGCNT is the
	 * only INTEGER column and defaults to 0; LATITUDE and LONGITUDE are TEXT.
	 */
	private static final String SQL_CREATE_SUN_PRODUCT = "CREATE TABLE " + TABLE_SUN_PRODUCT + " ("
			+ SUN_PRODUCT_ID 				+ " TEXT ,"//0
			+ SUN_PRODUCT_CONTENT		 				+ " TEXT,"//1
			+ SUN_PRODUCT_IMGURL					+ " TEXT,"//2
			+ SUN_PRODUCT_ONWERSEX				+ " TEXT,"//3
			+ SUN_PRODUCT_SUNDATE					+ " TEXT,"//4
			+ SUN_PRODUCT_DIANPINCOUNT					+ " TEXT,"//5
			+ SUN_PRODUCT_PRAISECOUNT			+ " TEXT,"//6
			+ SUN_PRODUCT_SUNTYPE					+ " TEXT,"//7
			+ SUN_PRODUCT_CANTALK				+ " TEXT,"//8
			+ SUN_PRODUCT_FID			+ " TEXT,"//9
			+ SUN_PRODUCT_LIKED			+ " TEXT,"//10
			+ SUN_PRODUCT_LABEL			+ " TEXT," //11
			+ SUN_PRODUCT_CANTALREAL	  + " TEXT," //12
			+ SUN_PRODUCT_ISPUBLIC  	+ " TEXT,"//13
			+ SUN_PRODUCT_HEADIMG   	+ " TEXT,"//14
			+ SUN_PRODUCT_NICKNAME  	+ " TEXT,"//15
			+ SUN_PRODUCT_LATITUDE    + " TEXT,"//16
			+ SUN_PRODUCT_LONGITUDE   + " TEXT,"//17
			+ SUN_PRODUCT_TYPE   + " TEXT,"//18
			+ SUN_PRODUCT_GOODSID   + " TEXT,"//19
			+ SUN_PRODUCT_IMGCNT   + " INTEGER DEFAULT 0 "//20
			+ ")";
	private static final String SQL_DROP_SUN_PRODUCT = "DROP TABLE "+TABLE_SUN_PRODUCT+" ";
	//标签信息
	public static final String TABLE_BIAOQIAN 					= "BIAOQIAN";
	public static final String BQ_ID  							= "BQID";
	public static final int BQ_ID_INDEX							= 0;
	public static final String BQ_TEXT 							= "BQTEXT";
	public static final int BQ_TEXT_INDEX            			= 1;
	public static final String BQ_BACK1 						= "BQBACK1";
	public static final int BQ_BACK1_INDEX                      =2;
	public static final String BQ_BACK2 						= "BQBACK2";
	public static final int BQ_BACK2_INDEX                      =3;
	public static final String BQ_BACK3 						= "BQBACK3";
	public static final int BQ_BACK3_INDEX                      =4;

	/**
	 * Order matches the BQ_*_INDEX values 0 to 4.
	 */
	public static final String[] BIAOQIAN_COLUMNS = new String[] {
			BQ_ID,
			BQ_TEXT,
			BQ_BACK1,
			BQ_BACK2,
			BQ_BACK3
	};

	/**
	 * BQID is INTEGER PRIMARY KEY with no conflict clause, so inserting a BQID that already exists
	 * fails with a constraint error instead of replacing the row.
	 */
	private static final String SQL_CREATE_BIAOQIAN = "CREATE TABLE " + TABLE_BIAOQIAN + " ("
			+ BQ_ID 				+ " INTEGER PRIMARY KEY,"//0
			+ BQ_TEXT		 				+ " TEXT,"//1
			+ BQ_BACK1					+ " TEXT,"//2
			+ BQ_BACK2					+ " TEXT,"//3
			+ BQ_BACK3					+ " TEXT"//4
			+ ")";


	//评论信息
	public static final String TABLE_SHOWUPCOMMENT 					= "SHOWUPCOMMENT";
	public static final String PL_ID  							= "PLID";
	public static final int PL_ID_INDEX							= 0;
	public static final String PL_SHOWID  							= "PLSHOWID";
	public static final int PL_SHOWID_INDEX							= 1;
	public static final String PL_UID 							= "PLUID";
	public static final int PL_UID_INDEX            			= 2;
	public static final String PL_SHOWURL 						= "PLSHOWURL";
	public static final int PL_SHOWURL_INDEX                      =3;
	public static final String PL_TYPE 						= "PLTYPE";
	public static final int PL_TYPE_INDEX                      =4;
	public static final String PL_CANTALK 						= "PLCANTALK";
	public static final int PL_CANTALK_INDEX                      =5;
	public static final String PL_GONGKAI 						= "PLGONGKAI";
	public static final int PL_GONGKAI_INDEX                      =6;
	public static final String PL_SHOWUID 						= "PLSHOWUID";
	public static final int PL_SHOWUID_INDEX                      =7;
	public static final String PL_FID 						= "PLFID";
	public static final int PL_FID_INDEX                      =8;
	public static final String PL_ISPUBLIC 						= "PLISPUBLIC";
	public static final int PL_ISPUBLIC_INDEX                      =9;
	/**
	 * Has no _INDEX constant; it sits at position 10 in SHOWUPCOMMENT_COLUMNS and in the CREATE
	 * statement.
	 */
	public static final String PL_COMMENTTYPE 						= "PLCOMMENTTYPE";

	public static final String[] SHOWUPCOMMENT_COLUMNS = new String[] {
			PL_ID,
			PL_SHOWID,
			PL_UID,
			PL_SHOWURL,
			PL_TYPE,
			PL_CANTALK,
			PL_GONGKAI,
			PL_SHOWUID,
			PL_FID,
			PL_ISPUBLIC,
			PL_COMMENTTYPE
	};

	/**
	 * PLID is the rowid alias. PLISPUBLIC and PLCOMMENTTYPE default to 0, the same defaults the
	 * ALTER statements below use, so fresh and upgraded tables both read 0 for rows that leave
	 * them out.
	 */
	private static final String SQL_CREATE_SHOWUPCOMMENT = "CREATE TABLE " + TABLE_SHOWUPCOMMENT + " ("
			+ PL_ID 				+ " INTEGER PRIMARY KEY,"//0
			+ PL_SHOWID		 				+ " TEXT,"//1
			+ PL_UID					+ " TEXT,"//2
			+ PL_SHOWURL					+ " TEXT,"//3
			+ PL_TYPE					+ " TEXT,"//4
			+ PL_CANTALK					+ " TEXT,"//5
			+ PL_GONGKAI				+ " TEXT,"//6
			+ PL_SHOWUID					+ " TEXT,"//7
			+ PL_FID					+ " TEXT,"//8
			+ PL_ISPUBLIC					+ "  INTEGER DEFAULT 0, "//9
			+ PL_COMMENTTYPE					+ "   INTEGER DEFAULT 0 "//10
			+ ")";

	/**
	 * Used only in the branches for versions 6 and 7; existing rows read 0 afterwards.
	 */
	private static final String SQL_ALTER_SHOWUPCOMMENT_PL_ISPUBLIC = "ALTER TABLE "+TABLE_SHOWUPCOMMENT+" ADD "+PL_ISPUBLIC+" INTEGER  DEFAULT 0 ";
	/**
	 * Used in the branches for versions 6 to 8.
	 */
	private static final String SQL_ALTER_SHOWUPCOMMENT_PL_COMMENTTYPE = "ALTER TABLE "+TABLE_SHOWUPCOMMENT+" ADD "+PL_COMMENTTYPE+" INTEGER  DEFAULT 0 ";



	//评论的子信息
	public static final String TABLE_SHOWUPCOMMENTINFO 					= "SHOWUPCOMMENTINFO";
	public static final String PLINFO_ID  							= "PLINFOID";
	public static final int PLINFO_ID_INDEX							= 0;
	public static final String PLINFO_PLID  							= "PLINFOPLID";
	public static final int PLINFO_PLID_INDEX							= 1;
	public static final String PLINFO_MSG 							= "PLINFOMSG";
	public static final int PLINFO_MSG_INDEX            			= 2;
	public static final String PLINFO_TYPE 						= "PLINFOTYPE";
	public static final int PLINFO_TYPE_INDEX                      =3;
	public static final String PLINFO_TIME 						= "PLINFOTIME";
	public static final int PLINFO_TIME_INDEX                      =4;
	public static final String PLINFO_READ 						= "PLINFOREAD";
	public static final int PLINFO_READ_INDEX                      =5;
	public static final String PLINFO_GONGKAI 						= "PLINFOGONGKAI";
	public static final int PLINFO_GONGKAI_INDEX                      =6;

	/**
	 * Order matches the PLINFO_*_INDEX values 0 to 6.
	 */
	public static final String[] SHOWUPCOMMENT_COLUMNSINFO = new String[] {
			PLINFO_ID,
			PLINFO_PLID,
			PLINFO_MSG,
			PLINFO_TYPE,
			PLINFO_TIME,
			PLINFO_READ,
			PLINFO_GONGKAI
	};

	/**
	 * PLINFOTIME is declared BIGINT, which SQLite's type-name rules map to INTEGER affinity, so a
	 * value above 2147483647 is kept as a 64-bit integer rather than as text.
	 */
	private static final String SQL_CREATE_SHOWUPCOMMENTINFO = "CREATE TABLE " + TABLE_SHOWUPCOMMENTINFO + " ("
			+ PLINFO_ID 				+ " INTEGER PRIMARY KEY,"//0
			+ PLINFO_PLID		 				+ " TEXT,"//1
			+ PLINFO_MSG					+ " TEXT,"//2
			+ PLINFO_TYPE					+ " TEXT,"//3
			+ PLINFO_TIME					+ " BIGINT,"//4
			+ PLINFO_READ				+ " INTEGER DEFAULT 0,"//5
			+ PLINFO_GONGKAI				+ " INTEGER DEFAULT 0 "//6
			+ ")";

	/**
	 * Used only in the branches for versions 6 and 7.
	 */
	private static final String SQL_ALTER_SHOWUPCOMMENTINFO_PLREAD = "ALTER TABLE "+TABLE_SHOWUPCOMMENTINFO+" ADD "+PLINFO_READ+" INTEGER  DEFAULT 0 ";
	/**
	 * Used in the branches for versions 6 to 9.
	 */
	private static final String SQL_ALTER_SHOWUPCOMMENTINFO_GONGKAI = "ALTER TABLE "+TABLE_SHOWUPCOMMENTINFO+" ADD "+PLINFO_GONGKAI+" INTEGER  DEFAULT 0 ";



	//贴图分类
	public static final String TABLE_TIETUCLASS 					= "TIETUCLASS";
	public static final String TIE_IDREAL 						= "TID";
	public static final int TIE_IDREAL_INDEX					    = 0;
	public static final String TIE_LOGOURL					= "TLOGOURL";
	public static final int TIE_LOGOURL_INDEX				= 1;
	public static final String TIE_FPATH					= "TFTATH";
	public static final int TIE_FPATH_INDEX		 	        = 2;
	public static final String TIE_FID 				= "TFID";
	public static final int TIE_FID_INDEX                 = 3;
	public static final String TIE_LEVELS 					= "TLEVELS";
	public static final int TIE_LEVELS_INDEX			        = 4;
	public static final String TIE_NAME  		= "TNAME";
	public static final int TIE_NAME_INDEX             = 5;
	public static final String TIE_ID							= "ID";



	/**
	 * These positions count within this array, not within the table: the table's first column is
	 * the rowid alias ID, named by TIE_ID, which has no _INDEX and is left out here, so TID is 0
	 * in this array but second in SQL_CREATE_TIETUCLASS.
	 */
	public static final String[] TIETUCLASS_COLUMNS = new String[] {
			TIE_IDREAL,
			TIE_LOGOURL,
			TIE_FPATH,
			TIE_FID,
			TIE_LEVELS,
			TIE_NAME
	};

	/**
	 * The //n markers count from ID and so run one higher than the matching TIE_*_INDEX values.
	 */
	private static final String SQL_CREATE_TIETUCLASS = "CREATE TABLE " + TABLE_TIETUCLASS + " ("
			+ TIE_ID 				+ " INTEGER PRIMARY KEY,"//0
			+ TIE_IDREAL		 				+ " INTEGER,"//1
			+ TIE_LOGOURL					+ " TEXT,"//2
			+ TIE_FPATH				+ " TEXT,"//3
			+ TIE_FID					+ " INTEGER,"//4
			+ TIE_LEVELS				+ " INTEGER,"//5
			+ TIE_NAME					+ " TEXT"//6
			+ ")";

	/**
	 * Each ALTER appends one column to PRODUCTINFOLIST and raises a duplicate column error if it
	 * is already there, so each may run only in branches for versions that lack that column.
	 */
	private static final String SQL_ALTER_SUNPRODUCT_NICKNAME = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_NICKNAME+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_HEADIMG = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_HEADIMG+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_LABEL = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_LABEL+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_ISPUBLIC = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_ISPUBLIC+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_CANTALREAL = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_CANTALREAL+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_LATITUDE = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_LATITUDE+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_LONGITUDE = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_LONGITUDE+" TEXT";

	/**
	 * TYPE and GOODSID are added for versions up to 8, IMGCNT for versions up to 9.
	 */
	private static final String SQL_ALTER_SUNPRODUCT_TYPE = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_TYPE+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_GOODSID = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_GOODSID+" TEXT";
	private static final String SQL_ALTER_SUNPRODUCT_IMGCNT = "ALTER TABLE "+TABLE_SUN_PRODUCT+" ADD "+SUN_PRODUCT_IMGCNT+" INTEGER DEFAULT 0";

	/**
	 * Column names in this table are lowercase; SQLite matches column names without regard to
	 * case.
	 */
	public static final String TABLE_SHOW_INFO 					= "SHOWINFO";//主题信息表
	public static final String SHOW_INFO_ID  						= "showid";
	public static final int SHOW_INFO_ID_INDEX						= 0;
	public static final String SHOW_INFO_URL  						= "url";
	public static final int SHOW_INFO_URL_INDEX						= 1;
	public static final String SHOW_INFO_BACK1 						= "back1";
	public static final int SHOW_INFO_BACK1_INDEX            			= 2;
	public static final String SHOW_INFO_BACK2 							= "back2";
	public static final int SHOW_INFO_BACK2_INDEX                      =3;
	public static final String SHOW_INFO_BACK3  							= "back3";
	public static final int SHOW_INFO_BACK3_INDEX						= 4;
	public static final String SHOW_INFO_BACK4  							= "back4";
	public static final int SHOW_INFO_BACK4_INDEX						= 5;
	/**
	 * Lists only showid and url; the back1 to back4 indexes 2 to 5 fit the table's own column
	 * order, which a query with a null projection returns.
	 */
	public static final String[] SHOW_INFO_COLUMNS = new String[] {
			SHOW_INFO_ID ,
			SHOW_INFO_URL
	};

	public static final String SELECT_ADDRESS = "SelectAddress";//收货地址表
	/**
	 * Holds a full column definition with its trailing comma and space, not a column name, so it
	 * works only when spliced in first in SQL_CREATE_SELECT_ADDRESS.
	 */
	public static final String SELECT_ADDRESS_AUTOID = "_id integer primary key autoincrement, ";
	public static final String SELECT_ADDRESS_ADRESSID = "adressid ";
	public static final String SELECT_ADDRESS_NAME = "name";
	public static final String SELECT_ADDRESS_MOBILE = "mobile";
	public static final String SELECT_ADDRESS_ADRESS = "adress";
	public static final String SELECT_ADDRESS_ISDEFAULT = "isdefault";

	private static final String SQL_CREATE_SHOW_INFO = "CREATE TABLE " + TABLE_SHOW_INFO + " ("
			+ SHOW_INFO_ID 				+ " TEXT PRIMARY KEY,"//0
			+ SHOW_INFO_URL		 				+ " TEXT,"//1
			+ SHOW_INFO_BACK1					+ " TEXT,"//2
			+ SHOW_INFO_BACK2					+ " TEXT,"//3
			+ SHOW_INFO_BACK3					+ " TEXT,"//4
			+ SHOW_INFO_BACK4					+ " TEXT"//5
			+ ")";

	/**
	 * Concatenates to: create table SelectAddress (_id integer primary key autoincrement, adressid
	 * integer,name text,mobile text,adress text,isdefault integer). AUTOINCREMENT keeps _id values
	 * from being reused after rows are deleted.
	 */
	public static final String SQL_CREATE_SELECT_ADDRESS = "create table "+SELECT_ADDRESS+" ("+SELECT_ADDRESS_AUTOID+SELECT_ADDRESS_ADRESSID+" integer,"+SELECT_ADDRESS_NAME+" text,"+SELECT_ADDRESS_MOBILE+" text,"+SELECT_ADDRESS_ADRESS+" text,"+SELECT_ADDRESS_ISDEFAULT+" integer)";


	public static final String TABLE_PRIVATE_MESSAGE 					= "PRIVATEMESSAGE";//私信表
	public static final String PRIVATE_MESSAGE_PRIMESSID  				= "PRIMESSID";
	public static final int PRIVATE_MESSAGE_PRIMESSID_INDEX				= 0;
	/**
	 * The constant is named SHOWID, but the SQL column it names is PRODUCTID.
	 */
	public static final String PRIVATE_MESSAGE_SHOWID  					= "PRODUCTID";
	public static final int PRIVATE_MESSAGE_SHOWID_INDEX				= 1;
	public static final String PRIVATE_MESSAGE_FROMID 					= "FOWNERID";
	public static final int PRIVATE_MESSAGE_FROMID_INDEX            	= 2;
	public static final String PRIVATE_MESSAGE_MSGINFO 					= "MSGINFO";
	public static final int PRIVATE_MESSAGE_MSGINFO_INDEX               = 3;
	public static final String PRIVATE_MESSAGE_TOID 					= "TOID";
	public static final int PRIVATE_MESSAGE_TOID_INDEX                  = 4;
	public static final String PRIVATE_MESSAGE_VIDEOURL 				= "VIDEOURL";
	public static final int PRIVATE_MESSAGE_VIDEOURL_INDEX              = 5;
	public static final String PRIVATE_MESSAGE_MSGTYPE 					= "MSGTYPE";
	public static final int PRIVATE_MESSAGE_MSGTYPE_INDEX               = 6;
	public static final String PRIVATE_MESSAGE_SENDSTATS 				= "SENDSTATS";
	public static final int PRIVATE_MESSAGE_SENDSTATS_INDEX             = 7;
	public static final String PRIVATE_MESSAGE_PMSGDATE 				= "PMSGDATE";
	public static final int PRIVATE_MESSAGE_PMSGDATE_INDEX              = 8;
	public static final String PRIVATE_MESSAGE_FIMGURL 					= "FIMGURL";
	public static final int PRIVATE_MESSAGE_FIMGURL_INDEX               = 9;

	/**
	 * Order matches the PRIVATE_MESSAGE_*_INDEX values 0 to 9.
	 */
	public static final String[] PRIVATE_MESSAGE_COLUMNS = new String[] {
			PRIVATE_MESSAGE_PRIMESSID ,
			PRIVATE_MESSAGE_SHOWID,
			PRIVATE_MESSAGE_FROMID,
			PRIVATE_MESSAGE_MSGINFO,
			PRIVATE_MESSAGE_TOID,
			PRIVATE_MESSAGE_VIDEOURL,
			PRIVATE_MESSAGE_MSGTYPE,
			PRIVATE_MESSAGE_SENDSTATS,
			PRIVATE_MESSAGE_PMSGDATE,
			PRIVATE_MESSAGE_FIMGURL
	};

	/**
	 * No primary key, and every column, PMSGDATE included, is TEXT; only the version 1 to 3 branch
	 * of onUpgradeSql rebuilds this table, after dropping it.
	 */
	private static final String SQL_CREATE_PRIVATE_MESSAGE = "CREATE TABLE " + TABLE_PRIVATE_MESSAGE + " ("
			+ PRIVATE_MESSAGE_PRIMESSID 				+ " TEXT,"//0
			+ PRIVATE_MESSAGE_SHOWID	 				+ " TEXT,"//1
			+ PRIVATE_MESSAGE_FROMID					+ " TEXT,"//2
			+ PRIVATE_MESSAGE_MSGINFO					+ " TEXT,"//3
			+ PRIVATE_MESSAGE_TOID				    	+ " TEXT,"//4
			+ PRIVATE_MESSAGE_VIDEOURL					+ " TEXT,"//5
			+ PRIVATE_MESSAGE_MSGTYPE  				    + " TEXT,"//6
			+ PRIVATE_MESSAGE_SENDSTATS				    + " TEXT,"//7
			+ PRIVATE_MESSAGE_PMSGDATE              	+ " TEXT,"//8
			+ PRIVATE_MESSAGE_FIMGURL					+ " TEXT"//9
			+ ")";



	/**
	 * The stored name is PRIVATEMESAGEHOME, with a single S in MESAGE, so SQL should refer to it
	 * through this constant.
	 */
	public static final String TABLE_PRIVATE_MESSAGE_HOME 					= "PRIVATEMESAGEHOME";//私信主题表
	public static final String PRIVATE_MESSAGE_HOME_SHOWID  					= "SHOWID";
	public static final int PRIVATE_MESSAGE_HOME_SHOWID_INDEX				= 0;
	public static final String PRIVATE_MESSAGE_HOME_FOWNERID  					= "FOWNERID";//最近联系的好友
	public static final int PRIVATE_MESSAGE_HOME_FOWNERID_INDEX				= 1;
	public static final String PRIVATE_MESSAGE_HOME_MSGLASTINFO 					= "MSGLASTINFO";
	public static final int PRIVATE_MESSAGE_HOME_MSGLASTINFO_INDEX            	= 2;
	public static final String PRIVATE_MESSAGE_HOME_IMGURL 					= "IMGURL";
	public static final int PRIVATE_MESSAGE_HOME_IMGURL_INDEX               = 3;
	public static final String PRIVATE_MESSAGE_HOME_ISLEFTTT 				= "ISLEFTTT";
	public static final int PRIVATE_MESSAGE_HOME_ISLEFTTT_INDEX             = 4;
	public static final String PRIVATE_MESSAGE_HOME_ISLEFTMSG 					= "ISLEFTMSG";
	public static final int PRIVATE_MESSAGE_HOME_ISLEFTMSG_INDEX            = 5;
	public static final String PRIVATE_MESSAGE_HOME_FOWNERTYPE     				= "FOWNERTYPE";
	public static final int PRIVATE_MESSAGE_HOME_FOWNERTYPE_INDEX              = 6;
	public static final String PRIVATE_MESSAGE_HOME_MSGLASTDATA     				= "MSGLASTDATA";
	public static final int PRIVATE_MESSAGE_HOME_MSGLASTDATA_INDEX              = 7;
	public static final String PRIVATE_MESSAGE_HOME_ISGONGKAI     				= "ISGONGKAI";//是否是公开的
	public static final int PRIVATE_MESSAGE_HOME_ISGONGKAI_INDEX              = 8;
	public static final String PRIVATE_MESSAGE_HOME_FURL     					= "FURL";//好友的图片地址
	public static final int PRIVATE_MESSAGE_HOME_FURL_INDEX              		= 9;
	public static final String PRIVATE_MESSAGE_HOME_NOREADMSGNUM     					= "NOREADMSGNUM";//与好友的私信未读数量
	public static final int PRIVATE_MESSAGE_HOME_NOREADMSGNUM_INDEX              		= 10;
	public static final String PRIVATE_MESSAGE_HOME_ISRIGHTTT     					= "ISRIGHTTT";//是否显示红点
	public static final int PRIVATE_MESSAGE_HOME_ISRIGHTTT_INDEX              		= 11;
	public static final String PRIVATE_MESSAGE_HOME_ISRIGHTTTIMET  				= "ISRIGHTTTIMET";//显示红点时间
	public static final int PRIVATE_MESSAGE_HOME_ISRIGHTTTIMET_INDEX           	= 12;
	public static final String PRIVATE_MESSAGE_HOME_TYPE     								= "TYPE";
	public static final int PRIVATE_MESSAGE_HOME_TYPE_INDEX              	= 13;

	/**
	 * Order matches the PRIVATE_MESSAGE_HOME_*_INDEX values 0 to 13.
	 */
	public static final String[] PRIVATE_MESSAGE_HOME_COLUMNS = new String[] {
			PRIVATE_MESSAGE_HOME_SHOWID ,
			PRIVATE_MESSAGE_HOME_FOWNERID,
			PRIVATE_MESSAGE_HOME_MSGLASTINFO,
			PRIVATE_MESSAGE_HOME_IMGURL,
			PRIVATE_MESSAGE_HOME_ISLEFTTT,
			PRIVATE_MESSAGE_HOME_ISLEFTMSG,
			PRIVATE_MESSAGE_HOME_FOWNERTYPE,
			PRIVATE_MESSAGE_HOME_MSGLASTDATA,
			PRIVATE_MESSAGE_HOME_ISGONGKAI ,
			PRIVATE_MESSAGE_HOME_FURL,
			PRIVATE_MESSAGE_HOME_NOREADMSGNUM,
			PRIVATE_MESSAGE_HOME_ISRIGHTTT,
			PRIVATE_MESSAGE_HOME_ISRIGHTTTIMET,
			PRIVATE_MESSAGE_HOME_TYPE
	};

	/**
	 * TYPE is the last column and the only INTEGER one, defaulting to 0; the ALTER below adds it
	 * at the end with the same default, so upgraded and fresh tables end up with the same column
	 * order.
	 */
	private static final String SQL_CREATE_PRIVATE_MESSAGE_HOME = "CREATE TABLE " + TABLE_PRIVATE_MESSAGE_HOME + " ("
			+ PRIVATE_MESSAGE_HOME_SHOWID 				+ " TEXT,"//0
			+ PRIVATE_MESSAGE_HOME_FOWNERID	 				+ " TEXT,"//1
			+ PRIVATE_MESSAGE_HOME_MSGLASTINFO					+ " TEXT,"//2
			+ PRIVATE_MESSAGE_HOME_IMGURL					+ " TEXT,"//3
			+ PRIVATE_MESSAGE_HOME_ISLEFTTT				    	+ " TEXT,"//4
			+ PRIVATE_MESSAGE_HOME_ISLEFTMSG					+ " TEXT,"//5
			+ PRIVATE_MESSAGE_HOME_FOWNERTYPE  				    + " TEXT,"//6
			+ PRIVATE_MESSAGE_HOME_MSGLASTDATA				    + " TEXT,"//7
			+ PRIVATE_MESSAGE_HOME_ISGONGKAI              		+ " TEXT,"//8
			+ PRIVATE_MESSAGE_HOME_FURL 				+ " TEXT," //9
			+ PRIVATE_MESSAGE_HOME_NOREADMSGNUM 				+ " TEXT," //10
			+ PRIVATE_MESSAGE_HOME_ISRIGHTTT 				+ " TEXT," //11
			+ PRIVATE_MESSAGE_HOME_ISRIGHTTTIMET 				+ " TEXT," //12
			+ PRIVATE_MESSAGE_HOME_TYPE 				+ " INTEGER DEFAULT 0 " //13
			+ ")";

	/**
	 * Used only by the version 1 to 3 branch, which drops this table before PRIVATEMESSAGE and
	 * then recreates both.
	 */
	private static final String SQL_DROP_PRIVATE_MESSAGE_HOME = "DROP TABLE "+TABLE_PRIVATE_MESSAGE_HOME+" ";

	private static final String SQL_DROP_PRIVATE_MESSAGE = "DROP TABLE "+TABLE_PRIVATE_MESSAGE+" ";

	/**
	 * Used in the branches for versions 4 to 10; versions 1 to 3 get TYPE by recreating the table
	 * instead.
	 */
	private static final String SQL_ALTER_PRIVATE_MESSAGE_HOME_TYPE = "ALTER TABLE "+TABLE_PRIVATE_MESSAGE_HOME+" ADD "+PRIVATE_MESSAGE_HOME_TYPE+" INTEGER DEFAULT 0" ;

}
