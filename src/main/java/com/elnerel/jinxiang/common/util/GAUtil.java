/*
 * Sends Google Analytics hits through the Tracker held by the activity's JXApplication, so the
 * activity must belong to that application or the cast fails. Two overloads enable advertising-ID
 * collection and then record a screen view, named either from a string resource or from a plain
 * string. The third overload reports the app's UMENG_CHANNEL manifest meta-data value as an event.
 */
package com.elnerel.jinxiang.common.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnerel.jinxiang.common.app.JXApplication;

public class GAUtil {

	public static void addToGA(Activity activity, int resId) {
		Tracker t = ((JXApplication) activity.getApplication()).getTracker();

		// Setting Screen name
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(activity.getString(resId));

		// Sending data
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void addToGA(Activity activity, String string) {
		Tracker t = ((JXApplication) activity.getApplication()).getTracker();

		// Setting Screen name
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(string);

		// Sending data
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void addToGA(Activity activity) {
		Tracker t = ((JXApplication) activity.getApplication()).getTracker();
		ApplicationInfo info = null;
		try {
			info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The channel name is read from the application-level manifest meta-data, which is loaded
		// above with GET_META_DATA.
		String dataName = info.metaData.getString("UMENG_CHANNEL");

		t.send(new HitBuilders.EventBuilder()
				.setCategory("androidchannel").setAction("marketname")
				.setLabel(dataName).build());
	}

}
