/*
 * Schedules a one-shot alarm that, after a delay given in seconds, broadcasts an intent to
 * NotificationReceiver. The intent carries the notification's texts and tracking values together
 * with the analytics id, client id and config URL held in Data. Those Data fields are copied when
 * the alarm is scheduled, so the matching setter functions must run first for their values to
 * travel with the alarm. The notification id doubles as the PendingIntent request code, so each id
 * maps to one PendingIntent.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

/** id, delay in seconds, title, message, tracker_path, tracker_prefix, version_number. */
public class ScheduleNotificationFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			Activity _activity = _context.getActivity();
			// The delay argument is read only later, when the alarm is set.
			int _notification_id = _args[0].getAsInt();
			Intent _intent = new Intent(_activity, NotificationReceiver.class);
			_intent.putExtra("id", _notification_id);
			_intent.putExtra("title", _args[2].getAsString());
			_intent.putExtra("message", _args[3].getAsString());
			_intent.putExtra("tracker_path", _args[4].getAsString());
			_intent.putExtra("tracker_prefix", _args[5].getAsString());
			_intent.putExtra("version_number", _args[6].getAsString());
			// These three are null unless SetGoogleAnalyticsId, SetClientId and SetConfigUrl were
			// called before scheduling.
			_intent.putExtra("ga_id", Data.google_analytics_id);
			_intent.putExtra("cid", Data.client_id);
			_intent.putExtra("config_url", Data.config_url);

			AlarmManager _alarm = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, and wakes the
			// device when the alarm fires. Multiplying by 1000L makes the product a long: a delay
			// of 3600 gives now + 3,600,000 ms, and a large delay in seconds does not overflow
			// int.
			_alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + _args[1].getAsInt() * 1000L,
					getPendingIntent(_activity, _notification_id, _intent));
		} catch (Exception e) {
			Logger.d("AirSelteVel", "ScheduleNotificationFunction:Exception " + e);
		}
		return null;
	}

	/** The broadcast to NotificationReceiver that the alarm of that notification id sends. */
	public static PendingIntent getPendingIntent(Context _context, int _notification_id, Intent _intent) {
		// With FLAG_UPDATE_CURRENT, scheduling the same id again updates the existing
		// PendingIntent's extras. Because AlarmManager.set replaces an alarm for an equal
		// PendingIntent, rescheduling an id replaces its earlier alarm rather than adding a second
		// one.
		return PendingIntent.getBroadcast(_context, _notification_id, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
