/*
 * Lists the installed packages that share this app's first two package-name segments, as a JSON
 * array of {packageName, version} objects that GetAllTutoAppsFunction passes to AIR as a string.
 */
package com.seltevel.ane.AirSelteVel;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCalls {

	/** The installed apps of the publisher: those whose package starts as this app's does ("com.seltevel."). */
	public static JSONArray GetTutoApps(Context _context) {
		String[] _parts = _context.getPackageName().split("\\.");
		// For "com.seltevel.game" the prefix is "com.seltevel."; the trailing dot keeps a package
		// such as "com.seltevelx.app" out.
		String _prefix = _parts[0] + "." + _parts[1] + ".";
		JSONArray _apps = new JSONArray();
		for (PackageInfo _package : _context.getPackageManager().getInstalledPackages(0)) {
			if (_package.packageName.startsWith(_prefix)) {
				try {
					// String.valueOf stores a missing versionName as the text "null".
					_apps.put(new JSONObject().put("packageName", _package.packageName).put("version", String.valueOf(_package.versionName)));
				} catch (JSONException e) {
					Logger.d("AirSelteVel", "NativeCalls:GetTutoApps:JSONException");
				}
			}
		}
		return _apps;
	}
}
