package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;

import java.util.Map;

/**
 * The tracking links of one ad, by event name. Error reports of an ad whose VAST names no
 * base_ad_error link go to the extension's error link.
 */
public class VASTTracker {

	private final Map<String, String> event_links;

	public VASTTracker(VASTModel _vast_model) {
		event_links = _vast_model.getTrackingEvents();
	}

	public String getEventLink(String _event) {
		if (_event.equals("base_ad_error") && event_links.get(_event) == null) {
			return TutoAds.getErrorEventLink();
		}
		return event_links.get(_event);
	}
}
