/*
 * Every method locks the one instance, so counting and opening never interleave across threads.
 * Each open must be matched by exactly one close; an extra close leaves the count at zero rather
 * than making it negative.
 */
package com.jallenex.bases;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one open SQLiteDatabase between all KKeyeDBHelper instances. Every openDatabase or
 * openReadDatabase counts one user and every closeDatabase releases one; the file is opened by
 * the first user and closed when the last one leaves.
 */
public class DatabaseManager {

	private static DatabaseManager instance = null;
	private int openCounter = 0;
	private SQLiteDatabase database;

	public synchronized static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	private DatabaseManager() {
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Also reopens when the file was closed elsewhere while users were still counted.
		if (openCounter == 0 || database == null || !database.isOpen()) {
			// A new helper each time, so it takes the context of the current application.
			database = new KKeyeDBHelper().getWritableDatabase();
		}
		openCounter++;
		return database;
	}

	/**
	 * SQLiteOpenHelper hands out the same writable connection for reading, so readers share it.
	 */
	public synchronized SQLiteDatabase openReadDatabase() {
		return openDatabase();
	}

	public synchronized void closeDatabase() {
		if (openCounter > 0) {
			openCounter--;
		}
		// Example: two opens and then two closes move the count 1, 2, 1, 0, and only the second
		// close shuts the file.
		if (openCounter == 0 && database != null) {
			database.close();
			database = null;
		}
	}
}
