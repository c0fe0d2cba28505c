/*
 * Stores one user's profile in the SQLite table user_info and reads it back, through the database
 * handle that BaseDao supplies. getValues maps each UserInfo field to a column of the same name
 * for saveUserInfo, and getUserInfo reads those same column names back, so the two lists must
 * change together. Writes and reads run inside transactions that commit only when no exception is
 * thrown. Failures are printed rather than passed to the caller. exists checks for a row by id,
 * and clearUserInfo empties the table.
 */
package com.elnerel.jinxiang.user.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnerel.jinxiang.common.sqlite.dao.BaseDao;
import com.elnerel.jinxiang.login.bean.UserInfo;

public class UserInfoDao extends BaseDao {

    public UserInfoDao(Context context) {
        super(context);
    }

    /**
     * Matches rows on the id column only. moveToNext is true when at least one row came back, so
     * duplicate rows still give a plain true, and the cursor is closed before returning.
     */
    public boolean exists(UserInfo userInfo) {
        Cursor cursor = getSqlDb() .query("user_info", null,
                " id=?",new String[]{userInfo.getId()}, null, null, null);
        boolean isExist = cursor.moveToNext();
        cursor.close();
        return isExist;
    }

    /**
     * Always inserts a new row, so saving an id that is already stored adds a second row. If
     * insert throws, setTransactionSuccessful is skipped and endTransaction ends the transaction
     * without committing.
     */
    public void  saveUserInfo(UserInfo userInfo) {
        getSqlDb().beginTransaction();
        try {
            getSqlDb().insert("user_info", null, getValues(userInfo));
            getSqlDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getSqlDb().endTransaction();
        }
    }

    /**
     * The column names here are the keys getUserInfo looks up, so a name changed in one place but
     * not the other leaves that field unsaved or unread.
     */
    ContentValues getValues(UserInfo userInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("token", userInfo.getToken());
        contentValues.put("id", userInfo.getId());
        contentValues.put("email", userInfo.getEmail());
        contentValues.put("name", userInfo.getName());
        contentValues.put("params", userInfo.getParams());
        contentValues.put("mobile", userInfo.getMobile());
        contentValues.put("birthday", userInfo.getBirthday());
        contentValues.put("avatar_width", userInfo.getAvatar_width());
        contentValues.put("avatar_height", userInfo.getAvatar_height());
        contentValues.put("avatar_url", userInfo.getAvatar_url());
        contentValues.put("baseGender", userInfo.getBaseGender());
        contentValues.put("omSaleOrderCount", userInfo.getOmSaleOrderCount());
        contentValues.put("crmCouponCount", userInfo.getCrmCouponCount());
        contentValues.put("crmUserLikeMallProductCount", userInfo.getCrmUserLikeMallProductCount());
        return contentValues;
    }

    // Reads the first stored user row; returns null if the query fails
    public UserInfo getUserInfo() {
        // With an empty table no row is read, so the caller gets a UserInfo whose fields were
        // never set rather than null. Null comes only from the catch below.
        UserInfo userInfo = new UserInfo();
        getSqlDb().beginTransaction();
        try {
            Cursor cursor = getSqlDb().query("user_info", null,null, null, null, null, null);
            // Only the first row is used, so any later rows left by repeated saves are ignored.
            if (cursor.moveToNext()) {
                userInfo.setToken(cursor.getString(cursor.getColumnIndex("token")));
                userInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                userInfo.setParams(cursor.getString(cursor.getColumnIndex("params")));
                userInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                userInfo.setAvatar_width(cursor.getString(cursor.getColumnIndex("avatar_width")));
                userInfo.setAvatar_height(cursor.getString(cursor.getColumnIndex("avatar_height")));
                userInfo.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
                userInfo.setBaseGender(cursor.getString(cursor.getColumnIndex("baseGender")));
                userInfo.setOmSaleOrderCount(cursor.getString(cursor.getColumnIndex("omSaleOrderCount")));
                userInfo.setCrmCouponCount(cursor.getString(cursor.getColumnIndex("crmCouponCount")));
                userInfo.setCrmUserLikeMallProductCount(cursor.getString(cursor.getColumnIndex("crmUserLikeMallProductCount")));
            }
            cursor.close();
            getSqlDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            getSqlDb().endTransaction();
        }
        return userInfo;
    }

    public void  clearUserInfo() {
        getSqlDb().beginTransaction();
        try {
            // A null where clause deletes every row in user_info.
            getSqlDb().delete("user_info", null, null);
            getSqlDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getSqlDb().endTransaction();
        }
    }

}
