/*
 * Clears every notification the app is showing, then cancels the alarms for ids 1 to 3 with the
 * same helper that CancelNotificationByIdFunction uses. Alarms set for any other id stay
 * scheduled.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/** Removes the app's notifications and the alarms of the ids that NotificationReceiver shows (1, 2, 3). */
public class CancelAllNotificationsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		((NotificationManager) _context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		for (int _notification_id = 1; _notification_id <= 3; _notification_id++) {
			CancelNotificationByIdFunction.cancelAlarm(_context.getActivity(), _notification_id);
		}
		return null;
	}
}
