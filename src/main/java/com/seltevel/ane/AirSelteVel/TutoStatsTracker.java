/*
 * Reports a notification being shown or clicked by requesting the tracker path with an added
 * "event" query parameter, sent through TrackEvent on a background thread. With no tracker path,
 * nothing is sent.
 */
package com.seltevel.ane.AirSelteVel;

import android.net.Uri;

import com.seltevel.ane.AirSelteVel.ads.TrackEvent;

/**
 * Reports notification events to the stats tracker whose path the AIR side passes.
 */
public class TutoStatsTracker {

	public static void onNotificationShown(String _tracker_path, String _tracker_prefix, int _notification_id) {
		track(_tracker_path, _tracker_prefix, "notification_shown", _notification_id);
	}

	public static void onNotificationClicked(String _tracker_path, String _tracker_prefix, int _notification_id) {
		track(_tracker_path, _tracker_prefix, "notification_clicked", _notification_id);
	}

	private static void track(String _tracker_path, String _tracker_prefix, String _event, int _notification_id) {
		if (_tracker_path == null) {
			return;
		}
		// Prefix "app", shown and id 2 give "app.notification_shown.2"; with no prefix it is
		// "notification_shown.2".
		String _name = (_tracker_prefix == null ? "" : _tracker_prefix + ".") + _event + "." + _notification_id;
		// Adds with "&" when the path already has a query and with "?" otherwise; Uri.encode
		// escapes the name.
		TrackEvent.dispatchEvent(_tracker_path + (_tracker_path.contains("?") ? "&" : "?") + "event=" + Uri.encode(_name));
	}
}
