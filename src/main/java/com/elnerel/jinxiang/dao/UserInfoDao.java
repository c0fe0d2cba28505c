/*
 * Persists one user's profile as text columns in the user_info table and reads it back into a
 * UserInfo. Unlike the cache methods, none of these methods opens or closes the connection. The
 * caller must call open() before using them, since sqlDb is null until then, and must call close()
 * afterwards.
 */
package com.elnerel.jinxiang.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.db.Table;

public class UserInfoDao extends BaseDao {
	public UserInfoDao(Context context) {
		super(context);
	}

	/**
	 * Returns true as soon as the cursor yields any row whose id column equals the user's id; the
	 * loop stops after the first row.
	 */
	public boolean exists(UserInfo userInfo) {
		boolean exists = false;
		Cursor c = sqlDb.query(Table.USER_INFO, null, "id=?",
				new String[] { userInfo.getId() }, null, null, null);
		while (c.moveToNext()) {
			exists = true;
			break;
		}
		c.close();
		return exists;
	}

	/**
	 * Adds a row without checking for an existing id, and getUserInfo reads only the first row
	 * returned. An exception inside the try leaves the transaction unmarked, so endTransaction
	 * rolls it back.
	 */
	public void saveUserInfo(UserInfo userInfo) {
		sqlDb.beginTransaction();
		try {
			sqlDb.insert(Table.USER_INFO, null, getValues(userInfo));

			sqlDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDb.endTransaction();
		}
	}

	/**
	 * Maps each UserInfo getter to the user_info column of the same name from CREATE_USER_INFO;
	 * getUserInfo reads the same fourteen columns back.
	 */
	ContentValues getValues(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("token", userInfo.getToken());
		values.put("id", userInfo.getId());
		values.put("email", userInfo.getEmail());
		values.put("name", userInfo.getName());
		values.put("params", userInfo.getParams());
		values.put("mobile", userInfo.getMobile());
		values.put("birthday", userInfo.getBirthday());
		values.put("avatar_width", userInfo.getAvatar_width());
		values.put("avatar_height", userInfo.getAvatar_height());
		values.put("avatar_url", userInfo.getAvatar_url());
		values.put("baseGender", userInfo.getBaseGender());
		values.put("omSaleOrderCount", userInfo.getOmSaleOrderCount());
		values.put("crmCouponCount", userInfo.getCrmCouponCount());
		values.put("crmUserLikeMallProductCount",
				userInfo.getCrmUserLikeMallProductCount());

		return values;
	}

	/**
	 * Reads only the first row, with no ordering. An empty table yields a new UserInfo with
	 * nothing set, while an exception yields null.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();

		sqlDb.beginTransaction();
		try {
			Cursor c = sqlDb.query(Table.USER_INFO, null, null, null, null,
					null, null);
			if (c.moveToNext()) {
				userInfo.setToken(c.getString(c.getColumnIndex("token")));
				userInfo.setId(c.getString(c.getColumnIndex("id")));
				userInfo.setEmail(c.getString(c.getColumnIndex("email")));
				userInfo.setName(c.getString(c.getColumnIndex("name")));
				userInfo.setParams(c.getString(c.getColumnIndex("params")));
				userInfo.setMobile(c.getString(c.getColumnIndex("mobile")));
				userInfo.setBirthday(c.getString(c.getColumnIndex("birthday")));
				userInfo.setAvatar_width(c.getString(c
						.getColumnIndex("avatar_width")));
				userInfo.setAvatar_height(c.getString(c
						.getColumnIndex("avatar_height")));
				userInfo.setAvatar_url(c.getString(c
						.getColumnIndex("avatar_url")));
				userInfo.setBaseGender(c.getString(c
						.getColumnIndex("baseGender")));
				userInfo.setOmSaleOrderCount(c.getString(c
						.getColumnIndex("omSaleOrderCount")));
				userInfo.setCrmCouponCount(c.getString(c
						.getColumnIndex("crmCouponCount")));
				userInfo.setCrmUserLikeMallProductCount(c.getString(c
						.getColumnIndex("crmUserLikeMallProductCount")));
			}
			c.close();
			sqlDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			sqlDb.endTransaction();
		}
		return userInfo;
	}

	/**
	 * Deletes every user_info row inside a transaction and leaves the connection open.
	 */
	public void clearUserInfo() {
		sqlDb.beginTransaction();
		try {
			sqlDb.delete(Table.USER_INFO, null, null);
			sqlDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDb.endTransaction();
		}
	}
}
