package com.elnerel.jinxiang.common.sqlite.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnerel.jinxiang.common.sqlite.database.Database;

/**
 * Shared base for the collection, list-cache and ZuJi DAOs. It opens the JX_DB database (version
 * 1) on demand through Database. Subclasses reach it only via getSqlDb(), which is null before
 * open().
 */
public class BaseDao {
	final String DB_NAME = "JX_DB";
	final int DB_VERSION = 1;
	Database database;
	SQLiteDatabase sqlDb;
	
	public BaseDao(Context context) {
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
