package com.elnerel.jinxiang.shopcart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The number of goods in the cart, kept locally for the cart badge.
 */
public class ShopCartShowUtil {
    private final SharedPreferences preferences;

    public ShopCartShowUtil(Context context) {
        preferences = context.getSharedPreferences("shopcart", Context.MODE_PRIVATE);
    }

    public int getNumber() {
        return preferences.getInt("number", 0);
    }

    public void saveNumber(int number) {
        preferences.edit().putInt("number", number).apply();
    }
}
