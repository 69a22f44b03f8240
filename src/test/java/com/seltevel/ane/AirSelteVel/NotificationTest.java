package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends AirSide {

	private static final String STATS = "https://stats.example/track";

	@Test
	public void scheduledNotificationIsShownWithEscapesParsedAndOpensApp() throws Exception {
		call("SetGoogleAnalyticsId", "UA-7");
		call("SetClientId", "c9");
		call("ScheduleNotification", 1, 60, "Come\\u0021 back", "\\u00e9t\\u00e9 \\u00zz ok", STATS, "puzzle", "1.0.0");

		// The 60 s delay must become an alarm at elapsedRealtime plus 60000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
		Notification _notification = fireAndAwaitNotification();
		assertEquals("Come! back ", _notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("été  ok ", _notification.extras.getString(Notification.EXTRA_TEXT));
		// The stats event is named game.notification_shown.id, here puzzle.notification_shown.1.
		// The analytics hit carries the tracking id and client id set by the first two calls.
		assertNotNull(web.waitFor("GET /stats.example/track?event=puzzle.notification_shown.1", 5000));
		assertNotNull(web.waitFor("GET /www.google-analytics.com/collect?v=1&tid=UA-7&cid=c9&t=event&ec=Notifications&ea=Notification%20Shown&el=1", 5000));

		NotificationAction _action = open(_notification);
		// A normal notification reopens AIR's entry activity, and GetNotificationID then reports
		// the clicked id.
		assertEquals(AppEntry.class.getName(), shadowOf(_action).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, call("GetNotificationID").getAsInt());
		assertNotNull(web.waitFor("GET /stats.example/track?event=puzzle.notification_clicked.1", 5000));
	}

	@Test
	public void newerVersionInConfigShowsUpdateThatOpensStore() throws Exception {
		// The served androidversion 1.1.0 is newer than the 1.0.0 passed to ScheduleNotification,
		// so the fired alarm has to produce the update notification.
		serve("config.example/notifications.xml", ("<notifications><notification keyword=\"app_update\">"
				+ "<androidmarketurl>market://details?id=com.seltevel.ane.AirSelteVel</androidmarketurl>"
				+ "<androidweburl>https://store.example/app</androidweburl><androidversion>1.1.0</androidversion>"
				+ "</notification></notifications>").getBytes("UTF-8"));
		call("SetConfigUrl", "https://config.example/notifications.xml");
		call("ScheduleNotification", 2, 5, "Update", "A new version is out", STATS, "puzzle", "1.0.0");

		Notification _notification = fireAndAwaitNotification();
		assertEquals("Update ", _notification.extras.getString(Notification.EXTRA_TITLE));

		Intent _store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.seltevel.ane.AirSelteVel"));
		// The market intent is made to resolve, so the click goes to the store; the next test
		// covers the web fallback.
		resolvable(_store);

		NotificationAction _action = open(_notification);
		assertEquals(_store.getData(), shadowOf(_action).getNextStartedActivity().getData());
		assertEquals(2, call("GetNotificationID").getAsInt());
	}

	@Test
	public void updateClickWithoutStoreFallsBackToWebAndFinishes() throws Exception {
		// Built by hand without a game name, so the click event is expected as
		// notification_clicked.2 with no prefix.
		Intent _click = new Intent(activity, NotificationAction.class).putExtra("id", 2).putExtra("tracker_path", STATS)
				.putExtra("androidmarketurl", "market://details?id=x").putExtra("androidweburl", "https://store.example/app");
		Intent _web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/app"));
		resolvable(_web);

		NotificationAction _action = Robolectric.buildActivity(NotificationAction.class, _click).setup().get();
		assertEquals(_web.getData(), shadowOf(_action).getNextStartedActivity().getData());
		assertTrue(_action.isFinishing());
		assertNotNull(web.waitFor("GET /stats.example/track?event=notification_clicked.2", 5000));

		// With the market URL removed, nothing is started even though the web URL is still set,
		// and the activity still finishes.
		_action = Robolectric.buildActivity(NotificationAction.class, _click.putExtra("androidmarketurl", (String) null)).setup().get();
		assertNull(shadowOf(_action).getNextStartedActivity());
		assertTrue(_action.isFinishing());
	}

	@Test
	public void updateIsShownOnlyForNewerVersion() throws Exception {
		// Each case is a (config version, current version) pair. The parts are compared as
		// numbers: 1.10.0 beats 1.9.0, which a plain text comparison would get wrong.
		assertFalse(shown("1.2.3", "1.2.3"));
		assertTrue(shown("2.0.0", "1.9.9"));
		assertFalse(shown("1.2.2", "1.2.3"));
		assertTrue(shown("1.10.0", "1.9.0"));
		assertFalse(shown("0.9.9", "1.0.0"));
		assertTrue(shown("1.2.4", "1.2.3"));
		// The three true cases must leave three update notifications.
		await("three updates", () -> notifications().getActiveNotifications().length == 3);
	}

	@Test
	public void activeNotificationsAreListedAndCancelled() throws Exception {
		call("ScheduleNotification", 3, 30, "Hi", "There", STATS, "puzzle", "1.0.0");
		fireAndAwaitNotification();
		call("ScheduleNotification", 1, 30, "Hi", "Again", STATS, "puzzle", "1.0.0");
		call("ScheduleNotification", 3, 60, "Hi", "Later", STATS, "puzzle", "1.0.0");

		// Only the first id-3 schedule was fired. The next two calls only set alarms, so one
		// notification is active.
		assertEquals(1, call("GetActiveNotificationCount").getAsInt());
		int _id = notifications().getActiveNotifications()[0].getId();
		assertEquals("[" + _id + "]", call("GetActiveNotificationList").getAsString());

		call("CancelNotificationById", 3);
		// Cancelling id 3 removes its pending alarm and keeps id 1's.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(1, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));

		call("CancelAllNotifications");
		assertEquals(0, call("GetActiveNotificationCount").getAsInt());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/**
	 * Returns true when tryShowNotificationAppUpdate adds no alarm; a version that is not newer is
	 * expected to add one instead. The id is 10 plus the current alarm count, so each call uses a
	 * different id.
	 */
	private boolean shown(String _version, String _current) {
		int _alarms = alarms().getScheduledAlarms().size();
		Intent _intent = new Intent(activity, NotificationReceiver.class).putExtra("id", 10 + _alarms)
				.putExtra("version_number", _current).putExtra("title", "Update").putExtra("message", "New");
		NotificationReceiver.tryShowNotificationAppUpdate(activity, _intent, "market://x", "https://x", _version);
		return alarms().getScheduledAlarms().size() == _alarms;
	}

	/**
	 * The count is taken before firing, so the new notification is the one at index _before.
	 */
	private Notification fireAndAwaitNotification() throws Exception {
		int _before = notifications().getActiveNotifications().length;
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		await("a notification", () -> notifications().getActiveNotifications().length > _before);
		return shadowOf(notifications()).getAllNotifications().get(_before);
	}

	private NotificationAction open(Notification _notification) {
		// Runs the activity that the notification's PendingIntent holds, using the intent saved in
		// it.
		return Robolectric.buildActivity(NotificationAction.class, shadowOf(_notification.contentIntent).getSavedIntent()).setup().get();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
