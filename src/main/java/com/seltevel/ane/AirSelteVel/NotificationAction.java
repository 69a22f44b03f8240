/*
 * Handles a tap on a notification: it reads the notification id and tracking values from the
 * launching intent, acts on the id, records the click and then closes itself. Id 1 opens the app's
 * AppEntry activity. Id 2 opens a store URL and falls back to a web URL. Any other id only logs.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.List;

public class NotificationAction extends Activity {

	protected void onCreate(Bundle savedInstanceState) {

		Logger.d("AirSelteVel", "NotificationAction:Notification clicked");

		super.onCreate(savedInstanceState);

		// When the "id" extra is missing this is -1, which goes to the default branch.
		int _notification_id = getIntent().getIntExtra("id", -1);
		String _ga_id = getIntent().getStringExtra("ga_id");
		String _cid = getIntent().getStringExtra("cid");
		String _tracker_path = getIntent().getStringExtra("tracker_path");
		String _tracker_prefix = getIntent().getStringExtra("tracker_prefix");

		Logger.d("AirSelteVel", "_notification_id " + _notification_id);

		Intent _intent;

		switch (_notification_id) {

		case 1:	// Notification inactivehours

			try {
				// The class name is built at runtime, so package "a.b" gives "a.b.AppEntry". If
				// that class cannot be loaded, the exception is printed and the click is still
				// recorded below.
				_intent = new Intent(this, Class.forName(getPackageName()
						+ ".AppEntry"));
				startActivity(_intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Data.notification_id = _notification_id;
			// Log notification clicked
			TutoStatsTracker.onNotificationClicked(_tracker_path,
					_tracker_prefix, _notification_id);

			GoogleAnalytics.TrackNotificationClicked(_ga_id, _notification_id,
					_cid);

			Logger.d("AirSelteVel",
					"NotificationAction:Notification inactive 24 hours clicked");

			break;

		case 2:	// Notification app update

			// These extras are read only for this id.
			String _action_url = getIntent().getStringExtra("androidmarketurl");
			String _action_url_web = getIntent().getStringExtra("androidweburl");

			try {

				if (_action_url != null) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(_action_url));

					// This check lets a store URL that nothing can open take the same catch path
					// as a failed startActivity. When _action_url is null, neither URL is opened,
					// because the web fallback is reached only through the catch.
					if (!isCallable(intent))
						throw new ActivityNotFoundException(_action_url);

					startActivity(intent);
				}
			} catch (ActivityNotFoundException anfe) {
				if (_action_url_web != null) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(_action_url_web));

					// If nothing resolves the web URL either, nothing is opened and no error is
					// raised.
					if (isCallable(intent))
						startActivity(intent);
				}
			}

			// The click is recorded whether or not a URL was opened.
			Data.notification_id = _notification_id;

			// Log notification clicked
			TutoStatsTracker.onNotificationClicked(_tracker_path,
					_tracker_prefix, _notification_id);

			GoogleAnalytics.TrackNotificationClicked(_ga_id, _notification_id,
					_cid);

			Logger.d("AirSelteVel",
					"NotificationAction:Notification app update clicked");
			break;

		default:

			Logger.d("AirSelteVel", "NotificationAction:No action taken");
			break;
		}

		Logger.d("AirSelteVel", "Finished");

		// Every branch ends here, so this activity never stays on screen.
		finish();
	}

	/**
	 * Returns true when at least one activity matches the intent under the default-category rule.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
