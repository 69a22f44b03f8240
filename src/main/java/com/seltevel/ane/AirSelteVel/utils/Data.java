/*
 * Holds process-wide static state for the extension. The ids and the URL are written by the
 * AIR-side setter functions and read when notifications are scheduled. The helper methods read
 * this app's package name, version, manifest meta-data, the device manufacturer, resource ids,
 * screen metrics and foreground state from a given Context. Display metrics are fetched once, by
 * init or by the first screen getter, and are then reused by every screen getter.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * What the extension knows of the app and the device, and the values that the AIR side sets.
 */
public class Data {

	/**
	 * Starts at -1.
	 */
	public static int notification_id = -1;
	/**
	 * Null until the matching Set…Function runs. ScheduleNotificationFunction copies this field
	 * and the next two into each notification intent.
	 */
	public static String google_analytics_id = null;
	public static String client_id = null;
	public static String config_url = null;

	/**
	 * Set by init, or lazily by getDisplayMetrics; later calls reuse this same object.
	 */
	private static DisplayMetrics display_metrics = null;

	public static void init(Context _context) {
		display_metrics = _context.getResources().getDisplayMetrics();
	}

	public static String getBundleID(Context _context) {
		return _context.getPackageName();
	}

	public static String getAppVersion(Context _context) {
		try {
			// versionName of this app's own package, which is "1.0.0" in the tests. Null if the
			// package lookup fails.
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d("AirSelteVel", "Data:getAppVersion:NameNotFoundException");
			return null;
		}
	}

	public static String getProductionID(Context _context) {
		return getMetaData(_context, "production_app_id");
	}

	public static String getBuilderVersion(Context _context) {
		return getMetaData(_context, "builder_version");
	}

	private static String getMetaData(Context _context, String _name) {
		try {
			Bundle _meta_data = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Null when the app has no meta-data bundle or no entry of that name. Otherwise any
			// value type is turned into its string form, so a numeric value such as 100 becomes
			// "100".
			return _meta_data == null || _meta_data.get(_name) == null ? null : String.valueOf(_meta_data.get(_name));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d("AirSelteVel", "Data:getMetaData:NameNotFoundException");
			return null;
		}
	}

	public static boolean isAmazon() {
		// Compares case-insensitively, so "amazon" and "AMAZON" both count.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getPlatformName() {
		return isAmazon() ? "amazon" : "android";
	}

	public static int getResource(Context _context, String _name, String _type) {
		// Looks up a resource by name and type in this app's package, and returns 0 when none
		// matches.
		return _context.getResources().getIdentifier(_name, _type, _context.getPackageName());
	}

	public static int getScreenWidth(Context _context) {
		return getDisplayMetrics(_context).widthPixels;
	}

	public static int getScreenHeight(Context _context) {
		return getDisplayMetrics(_context).heightPixels;
	}

	public static int getScreenDPI(Context _context) {
		return getDisplayMetrics(_context).densityDpi;
	}

	private static DisplayMetrics getDisplayMetrics(Context _context) {
		// This lazy init lets the screen getters work even if init was never called.
		if (display_metrics == null) {
			init(_context);
		}
		return display_metrics;
	}

	public static boolean inForeground(Context _context) {
		ActivityManager _activity_manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null. The loop is then skipped and the answer is
		// false.
		if (_activity_manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo _process : _activity_manager.getRunningAppProcesses()) {
				// True only for a process named exactly like the package and at
				// IMPORTANCE_FOREGROUND; a merely visible state counts as not in the foreground.
				if (_process.processName.equals(_context.getPackageName())
						&& _process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
