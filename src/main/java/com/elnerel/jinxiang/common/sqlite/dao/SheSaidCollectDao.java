/*
 * Records ids in the shesaidcollection table of JX_DB, each with islike "1", and lets callers add,
 * remove, check and clear them. Exceptions are swallowed everywhere, including calls before open()
 * while getSqlDb() is null. Failures are silent, and query then reports false.
 */
package com.elnerel.jinxiang.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SheSaidCollectDao extends BaseDao{

	public SheSaidCollectDao(Context context) {
		super(context);
	}

	public void save(String id) {
		try {
			getSqlDb().insert("shesaidcollection", null, getContentValues(id));
		} catch (Exception e) {
		}
	}
	
	public void delete(String id){
		try {
			getSqlDb().delete("shesaidcollection", "id=?", new String[]{id});
		} catch (Exception e) {
		}
	}
	
	public boolean query(String id){
		boolean b = false;
		try {
			Cursor cursor = getSqlDb().query("shesaidcollection", null, "id=?", new String[]{id}, null, null, null);
			// True when at least one row with this id exists.
			b = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
		}
		return b;
	}
	
	ContentValues getContentValues(String id){
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("islike", "1");
		return values;
	}

	public void deleteAll() {
		try {
			getSqlDb().delete("shesaidcollection", null, null);
		} catch (Exception e) {
		}
	}
}
