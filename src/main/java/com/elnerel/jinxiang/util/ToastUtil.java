/*
 * Shows short or long toasts from a message string or a string resource id; showNetError shows a
 * fixed network-failure message.
 */
package com.elnerel.jinxiang.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShort(Context c,String msg){
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The int overload treats msg as a string resource id, not as a number to print.
	 */
	public static void showShort(Context c,int msg){
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showNetError(Context c){
		Toast.makeText(c, "网络请求失败",Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(Context c,String msg){
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showLong(Context c,int msg){
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}
}
