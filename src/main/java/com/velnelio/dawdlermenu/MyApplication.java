/*
 * Keeps process-wide state in static fields: the application context, a flag that activities set
 * through setActivityStarted, and a count of distinct launch days kept in Prefs. onCreate assigns
 * appContext before calling updateUseDays, because the Prefs calls there need it; until onCreate
 * has run, getContext returns null.
 */
package com.velnelio.dawdlermenu;

import android.app.Application;
import android.content.Context;

import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.velnelio.dawdlermenu.d.VersionComparator;

public class MyApplication extends Application {

	private static Context appContext = null;
	private static Boolean activityStarted = false;
	private static int useDays = 0;

	public static Context getContext() {
		return appContext;
	}

	public static void setActivityStarted(Boolean started) {
		VersionComparator.log("App", "Activity started set:" + started);
		activityStarted = started;
	}

	public static Boolean getActivityStarted() {
		VersionComparator.log("App", "Activity started:"
				+ activityStarted);
		return activityStarted;
	}

	public static int getUseDays() {
		VersionComparator.log("App", "getUseDays:" + useDays);
		return useDays;
	}

	// Counts the distinct days on which the app has been launched
	private static void updateUseDays() {
		String today = AppUtils.getTodayDate();

		// -1 is the default when no count was ever stored, so it marks a first launch.
		useDays = Prefs.getInt(appContext, "b1", -1);
		if (useDays == -1) {
			useDays = 1;
			Prefs.putInt(appContext, "b1", useDays);
			Prefs.putString(appContext, "b2", today);
		} else {
			String lastUsedDate = Prefs.getString(appContext, "b2", "");
			// Only a change of date string raises the count, so a stored 3 becomes 4 on a new day
			// but stays 3 for further launches that day.
			if (today.compareTo(lastUsedDate) != 0) {
				useDays += 1;
				Prefs.putInt(appContext, "b1", useDays);
				Prefs.putString(appContext, "b2", today);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		
		updateUseDays();
	}
}
