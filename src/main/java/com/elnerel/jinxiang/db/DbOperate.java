/*
 * Offers the same cache write, read and clear operations on the cache table as CacheDao, but with
 * its own Database helper and connection. Each public method opens the connection, works inside a
 * transaction, and closes it in finally.
 */
package com.elnerel.jinxiang.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类
 *
 */
public class DbOperate {
    Database database;
    SQLiteDatabase sqlDb;
    final String DB_NAME = "JX_DB";
    final int DB_VERSION = 1;

    public DbOperate(Context context) {
        database = new Database(context, DB_NAME, null, DB_VERSION);
    }

    void open() {
        if (sqlDb == null || !sqlDb.isOpen()) {
            sqlDb = database.getWritableDatabase();
        }
    }

    void close() {
        if (sqlDb != null) {
            sqlDb.close();
        }
    }

    /**
     * Inserts a new row every time, so one url can end up with several rows; getCache then returns
     * whichever matching row the query yields first.
     */
    public void saveCache(String url, String result) {
        open();
        sqlDb.beginTransaction();

        try {
            sqlDb.execSQL("insert into " + Table.CACHE + " (url,result) values (?,?)", new Object[]{url, result});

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
            c = sqlDb.query(Table.CACHE, new String[]{"result"}, "url=?", new String[]{url}, null, null, null);
            // The first matching row decides the result, and the finally block still runs after
            // the return to end the transaction and close the database.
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
            if (c != null) {
                c.close();
            }
            sqlDb.endTransaction();
            close();
        }
        // null means no row matched url or the query failed.
        return null;
    }

    public void clearCache() {
        open();
        sqlDb.beginTransaction();
        try {
            sqlDb.execSQL("delete from " + Table.CACHE);
            sqlDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlDb.endTransaction();
            close();
        }
    }
}
