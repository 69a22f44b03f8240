/*
 * Always answers true to AIR. The catch only covers FREObject.newObject failing, in which case the
 * failure is logged and null is returned.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class IsSupportedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			return FREObject.newObject(true);
		} catch (Exception e) {
			Logger.d("AirSelteVel", "IsSupportedFunction:Exception " + e);
		}
		return null;
	}
}
