/*
 * Static helpers that show a Toast from a string or a string-resource id, for a short or long
 * duration. One more helper shows a short toast with the fixed network-failure message.
 */
package com.elnerel.jinxiang.common.util;

import android.content.Context;
import android.widget.Toast;

import com.elnerel.jinxiang.R;

public class ToastUtil {

	public static void showShort(Context c, String string) {
		Toast.makeText(c, string, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context c, int res) {
		Toast.makeText(c, res, Toast.LENGTH_SHORT).show();
	}

	public static void showNetError(Context c) {
		Toast.makeText(c, R.string.network_request_failure, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showLong(Context c, String string) {
		Toast.makeText(c, string, Toast.LENGTH_LONG).show();
	}

	public static void showLong(Context c, int res) {
		Toast.makeText(c, res, Toast.LENGTH_LONG).show();
	}

}
