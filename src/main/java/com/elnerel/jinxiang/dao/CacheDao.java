/*
 * Stores and reads cached result strings keyed by url in the cache table. Each public method opens
 * the database, works inside a transaction, then ends the transaction and closes the connection in
 * finally.
 */
package com.elnerel.jinxiang.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnerel.jinxiang.db.Table;

public class CacheDao extends BaseDao {
	public CacheDao(Context context) {
		super(context);
	}

	/**
	 * Replaces any rows already stored for url with a new row. The cache table has no unique
	 * url, so older rows for the same url are removed first.
	 */
	public void saveCache(String url, String result) {
		open();
		sqlDb.beginTransaction();

		try {
			sqlDb.execSQL("delete from " + Table.CACHE + " where url=?", new Object[] { url });
			sqlDb.execSQL("insert into " + Table.CACHE + " (url,result) values (?,?)",
					new Object[] { url, result });
			sqlDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDb.endTransaction();
			close();
		}
	}

	public String getCache(String url) {
		open();
		sqlDb.beginTransaction();
		Cursor c = null;
		String result;
		try {
			c = sqlDb.query(Table.CACHE, new String[] { "result" },
					"url=?", new String[] { url }, null, null, null);
			// Only the first matching row is read; the transaction is marked successful and the
			// result returned from inside the loop, and the finally block still ends the
			// transaction and closes the database.
			while (c.moveToNext()) {
				result = c.getString(c.getColumnIndex("result"));
				if (c != null) {
					c.close();
				}

				sqlDb.setTransactionSuccessful();
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			sqlDb.endTransaction();
			close();
		}
		// Reached when no row matches url or when the query throws.
		return null;
	}

	public void clearCache(){
		open();
		sqlDb.beginTransaction();
		try {
			sqlDb.execSQL("delete from "+Table.CACHE);
			sqlDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDb.endTransaction();
			close();
		}
	}
}
