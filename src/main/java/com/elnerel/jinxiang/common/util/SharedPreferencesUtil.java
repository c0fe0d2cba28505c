package com.elnerel.jinxiang.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnerel.jinxiang.R;

/**
 * The pending WeChat action (share, pay, login) and the results its callback leaves: login
 * status and token, pay status. A status of 0 means success.
 */
public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {
    private static final String FILE = "wechat";
    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        super(context);
        preferences = getSharedPreferences(FILE);
    }

    public String getAction() {
        return preferences.getString("action", getContext().getString(R.string.action_nothing));
    }

    public void setAction(String action) {
        preferences.edit().putString("action", action).apply();
    }

    public int getLoginStatus() {
        return preferences.getInt("loginStatus", -1);
    }

    public void setLoginStatus(int status) {
        preferences.edit().putInt("loginStatus", status).apply();
    }

    public String getLoginToken() {
        return preferences.getString("loginToken", "");
    }

    public void setLoginToken(String token) {
        preferences.edit().putString("loginToken", token).apply();
    }

    public int getPayStatus() {
        return preferences.getInt("payStatus", -1);
    }
}
