/*
 * Holds a Context so subclasses can open an app-private SharedPreferences file by name, which
 * getSharedPreferences opens with MODE_PRIVATE.
 */
package com.elnerel.jinxiang.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferencesUtil {
	Context context;

	public BaseSharedPreferencesUtil(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	protected SharedPreferences getSharedPreferences(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

}
