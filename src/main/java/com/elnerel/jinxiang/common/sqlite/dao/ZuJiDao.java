/*
 * Keeps a ranked history of goods in the userzuji table, where num 1 is the most recent entry.
 * Rank 20 is dropped when a new id arrives and 20 or more rows already exist. save() creates the
 * table if needed, removes the goods' earlier row, shifts newer rows down one rank and inserts the
 * goods at rank 1. Unlike the collection DAOs, exceptions reach the caller, so open() must be
 * called first.
 */
package com.elnerel.jinxiang.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.bean.ZuJi;

import java.util.ArrayList;

public class ZuJiDao extends BaseDao {

	public ZuJiDao(Context context) {
		super(context);
	}

	public void save(GoodsDetail goods) {
		getSqlDb().execSQL(
				"create table if not exists userzuji"
						+ " (id TEXT," + "name TEXT," + "num TEXT,"
						+ "price TEXT," + "url TEXT) ");
		// Stays -1 for an id not yet stored; otherwise it takes that row's old rank.
		int k = -1;
		Cursor cursor = getSqlDb().query("userzuji", null,
				"id=?", new String[] { goods.getId() }, null, null, null);
		if (cursor.moveToNext()) {
			// For example, goods at rank 4 lose their row, ranks 3, 2 and 1 become 4, 3 and 2, and
			// the goods return at rank 1. Ranks above 4 are untouched.
			k = cursor.getInt(cursor.getColumnIndex("num"));
			getSqlDb().delete("userzuji", "id=?",
					new String[] { goods.getId() });
		}
		// Rows newer than this one (num below k), or all rows for a new id, move one place down;
		// a new id drops the 20th (oldest) row first.
		int count = k != -1 ? k - 1 : (int) DatabaseUtils.queryNumEntries(getSqlDb(), "userzuji");
		// For example, with 20 rows and a new id, the rank-20 row is deleted and count becomes 19,
		// so ranks 19 down to 1 shift to 20 down to 2.
		if (k == -1 && count >= 20) {
			getSqlDb().delete("userzuji", "num=?", new String[] { "20" });
			count = 19;
		}
		// Runs from the highest rank down, so each update targets a rank already vacated.
		// Ascending order would move rank 1 to 2, then move both rows from 2 to 3.
		for (int i = count; i >= 1; i--) {
			ContentValues values = new ContentValues();
			values.put("num", i + 1);
			getSqlDb().update("userzuji", values, "num=?", new String[] { String.valueOf(i) });
		}
		ContentValues values = new ContentValues();
		values.put("id", goods.getId());
		values.put("name", goods.getName());
		// Without a cover, url stays unset and get() reads null for it.
		if (goods.getCover() != null) {
			values.put("url", goods.getCover().getAbsoluteMediaUrl());
		}
		values.put("num", 1);
		// The price is stored as text.
		values.put("price", goods.getSalePrice() + "");

		getSqlDb().insert("userzuji", null, values);
		cursor.close();
	}

	public ArrayList<ZuJi> get() {
		ArrayList<ZuJi> zujis = new ArrayList<ZuJi>();
		Cursor cursor = getSqlDb().query("userzuji", null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			ZuJi zuJi = new ZuJi();
			zuJi.setId(cursor.getString(cursor.getColumnIndex("id")));
			zuJi.setName(cursor.getString(cursor.getColumnIndex("name")));
			zuJi.setImageUrl(cursor.getString(cursor.getColumnIndex("url")));
			zuJi.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			zujis.add(zuJi);
		}
		cursor.close();
		// newest entries first
		ArrayList<ZuJi> zujis2 = new ArrayList<ZuJi>();
		// Reverses the order in which the query returned the rows.
		for (int i = zujis.size() - 1; i >= 0; i--) {
			zujis2.add(zujis.get(i));
		}
		return zujis2;
	}

}
