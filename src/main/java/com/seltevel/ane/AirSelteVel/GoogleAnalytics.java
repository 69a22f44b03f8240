/*
 * Builds Google Analytics Measurement Protocol "collect" hits and passes them to TrackEvent, which
 * requests each one on its own thread. The two notification helpers always send category
 * Notifications and value 1, and use the notification id as the label.
 */
package com.seltevel.ane.AirSelteVel;

import com.seltevel.ane.AirSelteVel.ads.TrackEvent;

/**
 * Sends Measurement Protocol hits; the values come in already escaped.
 */
public class GoogleAnalytics {

	public static final String COLLECT_URL = "https://www.google-analytics.com/collect";

	public static void TrackNotificationShown(String _ga_id, int _notification_id, String _cid) {
		TrackEvent("1", _ga_id, _cid, "event", "Notifications", "Notification%20Shown", String.valueOf(_notification_id), "1");
	}

	public static void TrackNotificationClicked(String _ga_id, int _notification_id, String _cid) {
		TrackEvent("1", _ga_id, _cid, "event", "Notifications", "Notification%20Clicked", String.valueOf(_notification_id), "1");
	}

	public static void TrackEvent(String v, String tid, String cid, String t, String ec, String ea, String el, String ev) {
		// A hit is sent only when a tracking id is given. Any other null argument is concatenated
		// into the link as the text "null".
		if (tid == null) {
			return;
		}
		TrackEvent.dispatchEvent(COLLECT_URL + "?v=" + v + "&tid=" + tid + "&cid=" + cid + "&t=" + t
				+ "&ec=" + ec + "&ea=" + ea + "&el=" + el + "&ev=" + ev);
	}
}
