/*
 * Stores and reads back the shop-list filter choices (brand ID, class ID, and low and high sale
 * prices) in one preferences store opened in the constructor. Each save method writes a single key
 * through an editor with apply(), which updates the in-memory values at once and writes to disk in
 * the background, so a get right after a save already sees the new value. When nothing has been
 * stored, the getters fall back to an empty string for the IDs and 0 for the prices.
 */
package com.elnerel.jinxiang.goodthings.filter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnerel.jinxiang.common.util.BaseSharedPreferencesUtil;

/*********************************************************************************************
 * 一个帮助类，快速获取存储好的商铺列表筛选数据
 ********************************************************************************************/
public class FilterSharedPreferences extends BaseSharedPreferencesUtil {

    /**
     * Name of the single store that holds every key below; changing it means previously saved
     * filters are no longer found.
     */
    final String FILTER_INFO = "filter_info";

    final String MALL_PRODUCT_BRAND_ID = "mallProductBrandId";

    final String MALL_PRODUCT_CLASS_ID = "mallProductClassId";

    final String SALE_PRICE_LOW = "salePriceLow";

    final String SALE_PRICE_HIGH = "salePriceHigh";

    final String KEYWORD = "keyword";

    SharedPreferences filterInfo;

    public FilterSharedPreferences(Context context) {
        super(context);
        // Fetched once through the base class and shared by every getter and setter in this class.
        this.filterInfo = getSharedPreferences(FILTER_INFO);
    }

    /*****************************************************************
     * 存储品牌的ID
     *
     * @param brandId
     */
    public void saveBrandId(String brandId) {
        filterInfo.edit().putString(MALL_PRODUCT_BRAND_ID, brandId).apply();
    }

    /******************************************************************
     * 获取存储的品牌的ID
     *
     * @return
     */
    public String getBrandId() {
        // Returns "" rather than null when no brand was saved, so callers can test with isEmpty
        // instead of checking for null.
        return filterInfo.getString(MALL_PRODUCT_BRAND_ID, "");
    }

    /******************************************************************
     * 存储分类的ID
     *
     * @param classId
     */
    public void saveClassId(String classId) {
        filterInfo.edit().putString(MALL_PRODUCT_CLASS_ID, classId).apply();
    }

    /*******************************************************************
     * 获取存储的分类的ID
     *
     * @return
     */
    public String getClassId() {
        return filterInfo.getString(MALL_PRODUCT_CLASS_ID, "");
    }

    /*******************************************************************
     * 存储低价的值
     *
     * @param salePriceLow
     */
    public void saveSalePriceLow(int salePriceLow) {
        filterInfo.edit().putInt(SALE_PRICE_LOW, salePriceLow).apply();
    }

    /*******************************************************************
     * 获取存储的低价的值
     *
     * @return
     */
    public int getSalePriceLow() {
        // 0 comes back both when nothing is stored and when 0 was saved, so the two cases look the
        // same to callers.
        return filterInfo.getInt(SALE_PRICE_LOW, 0);
    }

    /******************************************************************
     * 存储高价的值
     *
     * @param salePriceHigh
     */
    public void saveSalePriceHigh(int salePriceHigh) {
        filterInfo.edit().putInt(SALE_PRICE_HIGH, salePriceHigh).apply();
    }

    /******************************************************************
     * 获取存储的高价的值
     *
     * @return
     */
    public int getSalePriceHigh() {
        return filterInfo.getInt(SALE_PRICE_HIGH, 0);
    }
}
