/*
 * Builds the local SQLite schema when the database file is first created, running every statement
 * from CreateTable inside a single transaction. The version passed to either constructor goes to
 * SQLiteOpenHelper, and onUpgrade leaves existing tables as they are.
 */
package com.elnerel.jinxiang.common.sqlite.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnerel.jinxiang.common.sqlite.table.CreateTable;

/**
 * 
 * @Description:数据库版本控制
 */
public class Database extends SQLiteOpenHelper {

	public Database(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public Database(Context context, String name, CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 在一个事务中建立所有本地表
		db.beginTransaction();
		// The seven statements share one transaction. If any of them throws,
		// setTransactionSuccessful is skipped and the exception is only printed, so endTransaction
		// rolls back every table created so far.
		try {
			db.execSQL(CreateTable.CREATE_USER_INFO);
			db.execSQL(CreateTable.CREATE_ADDRESS_CITY);
			db.execSQL(CreateTable.CREATE_LIST_CACHE);
			db.execSQL(CreateTable.CREATE_USER_COLLECTION_JINJI);
			db.execSQL(CreateTable.CREATE_USER_COLLECTION_SHESAID);
			db.execSQL(CreateTable.CREATE_USER_COLLECTION_MEIWU);
			db.execSQL(CreateTable.CRAETE_USER_ZUJI);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the transaction is always closed, on failure as well as on
			// success.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
