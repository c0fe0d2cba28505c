/*
 * Holds one CREATE statement per local table, each built from a name in Table plus a column list.
 * Every column is TEXT and no table declares a key. Because of "if not exists", running a
 * statement again against an existing table does nothing.
 */
package com.elnerel.jinxiang.common.sqlite.table;

/** 
 * @Description:表结构定义
 */
public class CreateTable {
	/**
	 * The user row keeps the access token in its first column, next to profile fields and
	 * counters, all stored as text.
	 */
	public static final String CREATE_USER_INFO = "create table if not exists "
			+ Table.USER_INFO + " (" + "token" + " TEXT," + "id" + " TEXT,"
			+ "email" + " TEXT," + "name" + " TEXT," + "params" + " TEXT,"
			+ "mobile" + " TEXT," + "birthday" + " TEXT," + "avatar_width"
			+ " TEXT," + "avatar_height" + " TEXT," + "avatar_url" + " TEXT,"
			+ "baseGender" + " TEXT," + "omSaleOrderCount" + " TEXT,"
			+ "crmCouponCount" + " TEXT," + "crmUserLikeMallProductCount"
			+ " TEXT) ";

	public static final String CREATE_ADDRESS_CITY = "create table if not exists "
			+ Table.ADDRESS_CITY
			+ " ("
			+ "province"
			+ " TEXT,"
			+ "city"
			+ " TEXT," + "area" + " TEXT," + "id" + " TEXT) ";
	/**
	 * Creates the table named by Table.LIST_COMEFROM, whose value is "listfrom".
	 */
	public static final String CREATE_LIST_CACHE = "create table if not exists "
			+ Table.LIST_COMEFROM
			+ " ("
			+ "jinji"
			+ " TEXT,"
			+ "shesad"
			+ " TEXT,"
			+ "goodthings"
			+ " TEXT,"
			+ "goodlist" + " TEXT," + "id" + " TEXT) ";
	/**
	 * The three collection tables differ only in name, and each holds just an id and an islike
	 * flag.
	 */
	public static final String CREATE_USER_COLLECTION_JINJI = "create table if not exists "
			+ Table.UserCollectionJinJi
			+ " ("
			+ "id"
			+ " TEXT,"
			+ "islike" + " TEXT) ";
	public static final String CREATE_USER_COLLECTION_SHESAID = "create table if not exists "
			+ Table.UserCollectionSheSaid
			+ " ("
			+ "id"
			+ " TEXT,"
			+ "islike" + " TEXT) ";
	public static final String CREATE_USER_COLLECTION_MEIWU = "create table if not exists "
			+Table.UserCollectionMeiWu
			+ " ("
			+ "id"
			+ " TEXT,"
			+ "islike" + " TEXT) ";
	/**
	 * Same pattern written as one literal; the columns are id, name, num, price and url.
	 */
	public static final String CRAETE_USER_ZUJI = "create table if not exists "+Table.UserZuJi+" (id TEXT,name TEXT,num TEXT,price TEXT,url TEXT) ";
	
}
