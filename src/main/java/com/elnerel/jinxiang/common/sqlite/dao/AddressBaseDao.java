/*
 * Holds a writable handle to the ADDRESS database (version 1), opened through the Database helper.
 * getSqlDb() returns null until open() is called. open() reopens the handle after close().
 */
package com.elnerel.jinxiang.common.sqlite.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnerel.jinxiang.common.sqlite.database.Database;

/**
 * Each instance wraps its own Database helper for this database.
 */
public class AddressBaseDao {
	final String DB_NAME = "ADDRESS";
	final int DB_VERSION = 1;
	Database database;
	SQLiteDatabase sqlDb;
	
	public AddressBaseDao(Context context) {
		database = new Database(context, DB_NAME, null, DB_VERSION);
	}
	
	public void open(){
		if (sqlDb == null || !sqlDb.isOpen()) {
			sqlDb = database.getWritableDatabase();
		}
	}
	
	public void close() {
		if (sqlDb != null && sqlDb.isOpen()) {
			sqlDb.close();
		}
	}
	
	public SQLiteDatabase getSqlDb() {
		return sqlDb;
	}
}
