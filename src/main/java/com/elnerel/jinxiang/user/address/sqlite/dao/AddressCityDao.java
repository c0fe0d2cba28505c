/*
 * Reads the ADDRESS_CITY table for a step-by-step region choice: provinces, then the cities of one
 * province, then the areas of one city, and finally the id of a chosen province, city and area.
 * Every query except isEmpty goes through list, which collects the first column of each row and
 * closes the cursor. isEmpty lets a caller check whether the table has any rows before using the
 * others.
 */
package com.elnerel.jinxiang.user.address.sqlite.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnerel.jinxiang.common.sqlite.dao.AddressBaseDao;
import com.elnerel.jinxiang.common.sqlite.table.Table;

import java.util.ArrayList;

/**
 * Reads the regions (province, city, area and the area's id) of the ADDRESS database.
 */
public class AddressCityDao extends AddressBaseDao {

    public AddressCityDao(Context context) {
        super(context);
    }

    public boolean isEmpty() {
        Cursor cursor = getSqlDb().rawQuery("select count(*) from " + Table.ADDRESS_CITY, null);
        try {
            // Returns true when the count query yields no row at all or a count of zero.
            return !cursor.moveToFirst() || cursor.getInt(0) == 0;
        } finally {
            cursor.close();
        }
    }

    public ArrayList<String> getProvinces() {
        return list("select distinct province from " + Table.ADDRESS_CITY + " order by rowid", new String[0]);
    }

    public ArrayList<String> getCities(String province) {
        // The province is bound as a ? argument rather than joined into the SQL text, so names
        // containing quotes don't break the query.
        return list("select distinct city from " + Table.ADDRESS_CITY + " where province = ? order by rowid",
                new String[]{province});
    }

    public ArrayList<String> getAreas(String province, String city) {
        // Unlike provinces and cities, areas are not made distinct, so duplicate rows for one city
        // each appear.
        return list("select area from " + Table.ADDRESS_CITY + " where province = ? and city = ? order by rowid",
                new String[]{province, city});
    }

    public String getAreaId(String province, String city, String area) {
        ArrayList<String> ids = list("select id from " + Table.ADDRESS_CITY + " where province = ? and city = ? and area = ?",
                new String[]{province, city, area});
        // When several rows match the triple, the first id returned wins; no match gives null.
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Reads column 0 of every row as a string; the finally closes the cursor even if reading
     * throws. No rows give an empty list, never null.
     */
    private ArrayList<String> list(String sql, String[] args) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = getSqlDb().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
