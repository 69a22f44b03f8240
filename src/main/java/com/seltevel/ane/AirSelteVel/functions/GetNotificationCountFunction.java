/*
 * Returns to AIR the number of this app's notifications showing now, taken from the notification
 * manager's active list. On an exception it logs and returns null, not zero.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class GetNotificationCountFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			NotificationManager _manager = (NotificationManager) _context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			return FREObject.newObject(_manager.getActiveNotifications().length);
		} catch (Exception e) {
			Logger.d("AirSelteVel", "GetNotificationCountFunction:Exception " + e);
		}
		return null;
	}
}
