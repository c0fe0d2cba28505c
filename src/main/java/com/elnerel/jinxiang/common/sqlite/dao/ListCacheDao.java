/*
 * Caches list strings in a single row of the listfrom table, keyed by id "1". The from argument is
 * used as a column name, so each list source fills its own column of that row. Errors are printed
 * and yield false or null.
 */
package com.elnerel.jinxiang.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ListCacheDao extends BaseDao{
	public ListCacheDao(Context context) {
		super(context);
	}
	
	/**
	 * Matches rows whose column named from holds a non-null value. The value of from must be an
	 * existing column, or the query fails and false is returned.
	 */
	public boolean exists(String from) {
		boolean isExists = false;
		try {
			Cursor cursor = getSqlDb().query("listfrom", null, from + " IS NOT NULL", null, null, null, null);
			isExists = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	public void saveString(String from, String list) {
		SQLiteDatabase db = getSqlDb();
		try {
			// For example, on an empty table saveString("a", x) inserts {id "1", a x}. A later
			// saveString("b", y) finds row 1 and updates only column b, leaving a intact.
			Cursor cursor = db.query("listfrom", null, "id=?", new String[]{"1"}, null, null, null);
			if (cursor.moveToNext()) {
				long result = db.update("listfrom", getValues(from, list), "id=?", new String[]{"1"});
			}else {
				db.insert("listfrom", null, getValues(from, list));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getString(String from){
		String string = null;
		try {
			// Reads whichever row the query returns first; saveString keeps only row "1" in use.
			Cursor cursor = getSqlDb().query("listfrom", null, null, null, null, null, null);
			if (cursor.moveToNext()) {
				string = cursor.getString(cursor.getColumnIndex(from));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * The value of from becomes a column key, so it must name an existing column of listfrom.
	 */
	public ContentValues getValues(String from, String list){
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put(from, list);
		return values;
	}
}
