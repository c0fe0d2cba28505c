/*
 * Names of the two SQLite tables that the DAO queries use.
 */
package com.elnerel.jinxiang.db;

/**
 * 数据库表管理类
 *
 */
public class Table {
    public static final String CACHE = "cache";
    public static final String USER_INFO = "user_info";
}
