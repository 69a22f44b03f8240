/*
 * Returns the publisher's installed apps, from NativeCalls.GetTutoApps, to AIR as a JSON string of
 * {packageName, version} objects; on an exception it logs and returns null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class GetAllTutoAppsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			return FREObject.newObject(NativeCalls.GetTutoApps(_context.getActivity()).toString());
		} catch (Exception e) {
			Logger.d("AirSelteVel", "GetAllTutoAppsFunction:Exception " + e);
		}
		return null;
	}
}
