/*
 * Reads the default shared-preferences entry keyed by the app's package name and returns it to AIR
 * as a string. When nothing was stored it returns null, and an exception is logged and also gives
 * null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

/** The referrer that InstallReceiver stored under the app's package name. */
public class GetInstallReferrer implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			Activity _activity = _context.getActivity();
			return FREObject.newObject(PreferenceManager.getDefaultSharedPreferences(_activity).getString(_activity.getPackageName(), null));
		} catch (Exception e) {
			Logger.d("AirSelteVel", "GetInstallReferrer:Exception " + e);
		}
		return null;
	}
}
