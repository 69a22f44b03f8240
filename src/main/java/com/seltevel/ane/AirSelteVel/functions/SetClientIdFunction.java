/*
 * Stores the first argument string in Data.client_id, which ScheduleNotificationFunction copies
 * into every notification it schedules afterwards. Failures are logged and leave the old value.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class SetClientIdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			Data.client_id = _args[0].getAsString();
		} catch (Exception e) {
			Logger.d("AirSelteVel", "SetClientIdFunction:Exception " + e);
		}
		return null;
	}
}
