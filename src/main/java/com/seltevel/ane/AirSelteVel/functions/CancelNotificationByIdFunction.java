/*
 * Cancels the scheduled notification alarm for the id that AIR passes as the first argument. A
 * missing or non-integer argument is logged, and null is returned.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class CancelNotificationByIdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			cancelAlarm(_context.getActivity(), _args[0].getAsInt());
		} catch (Exception e) {
			Logger.d("AirSelteVel", "CancelNotificationByIdFunction:Exception " + e);
		}
		return null;
	}

	/** Cancels the alarm that ScheduleNotification set for that notification id. */
	public static void cancelAlarm(Activity _activity, int _notification_id) {
		AlarmManager _alarm = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager.cancel removes alarms whose PendingIntent matches the one built here. So
		// getPendingIntent must give, for the same id, the PendingIntent that was used when the
		// alarm was scheduled.
		_alarm.cancel(ScheduleNotificationFunction.getPendingIntent(_activity, _notification_id, new Intent(_activity, NotificationReceiver.class)));
	}
}
