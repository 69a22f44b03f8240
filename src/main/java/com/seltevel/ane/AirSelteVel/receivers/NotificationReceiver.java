/*
 * Handles alarm broadcasts that carry a notification id and tracking extras. Ids 1 and 3 build a
 * notification at once through CreateNotificationTask and report it to TutoStatsTracker and
 * GoogleAnalytics. Id 2 starts a NotificationReader with the intent's config URL. The static
 * methods take a market URL, a web URL and a version, and decide whether to show an app update
 * notification. They compare dotted version numbers, and when no newer version is found or data is
 * missing, rescheduleNotification sets a new alarm for the same intent one day later.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.seltevel.ane.AirSelteVel.CreateNotificationTask;
import com.seltevel.ane.AirSelteVel.GoogleAnalytics;
import com.seltevel.ane.AirSelteVel.NotificationReader;
import com.seltevel.ane.AirSelteVel.TutoStatsTracker;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context _context, Intent _intent) {
        try {
            Logger.d("AirSelteVel", "NotificationReceiver:onReceive");

            // A missing id defaults to 0, which the switch treats as nothing to do. Missing string
            // extras come back as null and are passed on as they are.
            int _notification_id = _intent.getIntExtra("id", 0);
            String _ga_id = _intent.getStringExtra("ga_id");
            String _cid = _intent.getStringExtra("cid");
            String _tracker_path = _intent.getStringExtra("tracker_path");
            String _tracker_prefix = _intent.getStringExtra("tracker_prefix");

            // Cases 1 and 3 run the same steps. Case 2 shows nothing here and only starts the
            // reader.
            switch (_notification_id) {
                case 0:
                    break;
                /*
                 Notification is inactive 24 hours
                 */
                case 1:
                    new CreateNotificationTask(_context, _intent).execute();
                    TutoStatsTracker.onNotificationShown(_tracker_path, _tracker_prefix, _notification_id);
                    GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
                    Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
                    break;
                /*
                 Notification is about new app update
                 */
                case 2:
                    NotificationReader _notification_reader = new NotificationReader();
                    // The reader receives context and intent through public fields, assigned
                    // before execute() starts it.
                    _notification_reader.context = _context;
                    _notification_reader.intent  = _intent;

                    // The config URL and two fixed strings are passed as three parameters in this
                    // order. The URL is null if the intent lacks a config_url extra.
                    _notification_reader.execute( new String[] { _intent.getStringExtra("config_url"), "notification", "notification_app_update"} );
                    break;
                case 3:
                    new CreateNotificationTask(_context, _intent).execute();
                    TutoStatsTracker.onNotificationShown(_tracker_path, _tracker_prefix, _notification_id);
                    GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
                    Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
                    break;
                // Ids outside 0–3 only log; no alarm is set again for them.
                default:
                    Logger.d("AirSelteVel", "NotificationReceiver:Notification is not defined");
                    break;
            }





        } catch (Exception e) {
            // Any exception from the cases is swallowed, so the broadcast always finishes
            // normally.
            e.printStackTrace();
        }

    }


    /**
     * Compares a newer version against the intent's version_number extra, part by part. For
     * example, "1.4.0" against "1.3.9" has equal majors and 4 > 3, so the notification is shown.
     * "1.3.9" against itself is rescheduled. "2" against "1.9.9" shows after comparing index 0
     * only. "1.3" against "1.3.1" reaches index 2 of a two-part array, which throws
     * ArrayIndexOutOfBoundsException and reschedules.
     */
    public static void tryShowNotificationAppUpdate(Context _context, Intent _intent, String _market_url, String _web_url, String _version) {
        if ( _web_url != null && _market_url != null && _version != null && _intent.getStringExtra("version_number") != null ) {
            String _current_version = _intent.getStringExtra("version_number");

            // split takes a regular expression, so the dot is escaped to split on literal dots.
            String[] _string_version_arr = _version.split("\\.");

            String[] _string_current_version_arr = _current_version.split("\\.");

            // StringArrToIntArr returns null for a non-numeric part. Indexing that null then
            // throws a NullPointerException, which the generic catch turns into a reschedule.
            int[] _int_version_arr = StringArrToIntArr(_string_version_arr);

            int[] _int_current_version_arr = StringArrToIntArr(_string_current_version_arr);

            try {
                // Major version
                if (_int_version_arr[0] > _int_current_version_arr[0]) {
                    showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
                }
                // Minor version
                else if (_int_version_arr[0] == _int_current_version_arr[0]
                        && _int_version_arr[1] > _int_current_version_arr[1]) {
                    showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
                }
                // Patch version
                else if (_int_version_arr[0] == _int_current_version_arr[0]
                        && _int_version_arr[1] == _int_current_version_arr[1]
                        && _int_version_arr[2] > _int_current_version_arr[2]) {
                    showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
                } else {
                    rescheduleNotification(_context, _intent);
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.d("AirSelteVel", "NotificationReceiver:tryShowNotificationAppUpdate():ArrayIndexOutOfBoundsException");
                e.printStackTrace();
                rescheduleNotification(_context, _intent);
            } catch (Exception e) {
                Logger.d("AirSelteVel", "NotificationReceiver:tryShowNotificationAppUpdate():Exception");
                e.printStackTrace();
                rescheduleNotification(_context, _intent);
            }
        } else {
            Logger.d("AirSelteVel", "NotificationReceiver:tryShowNotificationAppUpdate():NullPointer");
            rescheduleNotification(_context, _intent);
        }
    }

    public static void showNotificationAppUpdate(Context _context, Intent _intent, String _market_url, String _web_url, String _version) {
        // Unlike tryShowNotificationAppUpdate, empty strings also count as missing here and lead
        // to a reschedule.
        if (_web_url != null && _market_url != null && !_web_url.equals("") && !_market_url.equals("") ) {
            int _notification_id = _intent.getIntExtra("id", 0);
            String _ga_id = _intent.getStringExtra("ga_id");
            String _cid = _intent.getStringExtra("cid");
            String _tracker_path = _intent.getStringExtra("tracker_path");
            String _tracker_prefix = _intent.getStringExtra("tracker_prefix");
            // The URLs are added as extras to the incoming intent itself, which is the object
            // CreateNotificationTask receives.
            _intent.putExtra("androidmarketurl", _market_url);
            _intent.putExtra("androidweburl", _web_url);
            new CreateNotificationTask(_context, _intent).execute();
            TutoStatsTracker.onNotificationShown(_tracker_path, _tracker_prefix, _notification_id);
            GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
            Logger.d("AirSelteVel", "NotificationReceiver:Notification app update was created");
        } else {
            rescheduleNotification(_context, _intent);
        }
    }

    private static void rescheduleNotification(Context _context, Intent _intent) {

        // The request code is the notification id. PendingIntents with the same id and an equal
        // intent resolve to one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
        // Setting the alarm again then replaces the earlier alarm instead of adding another.
        int _notification_id = _intent.getIntExtra( "id", 0 );

        PendingIntent _pending_notification_intent = PendingIntent.getBroadcast(
                _context,
                _notification_id,
                _intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager _alarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The alarm fires about one day after this call.
        _alarm.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, _pending_notification_intent );
        Logger.d("AirSelteVel", "NotificationReceiver:Reschedule Notification");
    }

    /**
     * Parses each part with Integer.parseInt. For example, "1.2b" fails on "2b", and "1..2" fails
     * on the empty middle part. A null array fails on its length. Each such failure is logged and
     * null is returned.
     */
    public static int[] StringArrToIntArr(String[] _string_arr) {
        try {
            int[] _int_arr = new int[ _string_arr.length ];

            for (int i = 0; i < _string_arr.length; i++) {
                _int_arr[i] = Integer.parseInt( _string_arr[i] );
            }
            return _int_arr;
        } catch (NumberFormatException e) {
            Logger.d("AirSelteVel", "NotificationReceiver:StringArrToIntArr():NumberFormatException");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.d("AirSelteVel", "NotificationReceiver:StringArrToIntArr():Exception");
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers get either a complete array or null,
        // never a partial one.
        return null;
    }
}
