/*
 * Names of the local tables, concatenated into CreateTable's statements. A changed value only
 * shapes databases created afterwards, because existing files keep their tables and onUpgrade
 * creates none.
 */
package com.elnerel.jinxiang.common.sqlite.table;

/**
 * 
 * @Description:表名
 */
public class Table {
	public static final String USER_INFO = "user_info";
	public static final String ADDRESS_CITY = "address_city";
	public static final String LIST_COMEFROM="listfrom";//列表缓存

	public static final String UserCollectionJinJi = "jinjicollection";// 收藏列表
	public static final String UserCollectionSheSaid = "shesaidcollection";// 收藏列表
	public static final String UserCollectionMeiWu = "meiwucollection";// 美物收藏列表
	public static final String UserZuJi ="userzuji";//本地足迹
}
