/*
 * Wraps a Database helper for the JX_DB database at version 1 and lazily opens its writable
 * connection into sqlDb, which subclasses use for queries between open() and close() calls.
 */
package com.elnerel.jinxiang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnerel.jinxiang.db.Database;

public class BaseDao {
	Database database;
	SQLiteDatabase sqlDb;
	final String DB_NAME = "JX_DB";
	final int DB_VERSION = 1;

	public BaseDao(Context context) {
		database = new Database(context, DB_NAME, null, DB_VERSION);
	}

	public void open() {
		if (sqlDb == null || !sqlDb.isOpen()) {
			sqlDb = database.getWritableDatabase();
		}
	}

	public void close() {
		if (sqlDb != null) {
			sqlDb.close();
		}
	}

	public SQLiteDatabase getSqlDb() {
		return sqlDb;
	}

}
