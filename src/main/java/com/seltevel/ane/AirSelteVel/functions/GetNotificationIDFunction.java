package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

/** The id of the notification that opened the app; -1 when none did. */
public class GetNotificationIDFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			return FREObject.newObject(Data.notification_id);
		} catch (Exception e) {
			Logger.d("AirSelteVel", "GetNotificationIDFunction:Exception " + e);
		}
		return null;
	}
}
