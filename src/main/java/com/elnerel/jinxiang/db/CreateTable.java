/*
 * Holds the CREATE TABLE statements for the cache and user_info tables; "if not exists" makes
 * running them again harmless when the tables are already there.
 */
package com.elnerel.jinxiang.db;

public class CreateTable {
	public static final String CREATE_CACHE = "create table if not exists cache (id integer primary key autoincrement,url TEXT,result TEXT) ";
	public static final String CREATE_USER_INFO = "create table if not exists user_info (token TEXT,id TEXT,email TEXT,name TEXT,params TEXT,mobile TEXT,birthday TEXT,avatar_width TEXT,avatar_height TEXT,avatar_url TEXT,baseGender TEXT,omSaleOrderCount TEXT,crmCouponCount TEXT,crmUserLikeMallProductCount TEXT) ";
}
